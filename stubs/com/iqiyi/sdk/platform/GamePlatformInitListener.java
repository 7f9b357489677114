// Stand-in for the region game SDK's GamePlatformInitListener: hears whether the platform came up.
package com.iqiyi.sdk.platform;

public interface GamePlatformInitListener {
    void onSuccess();

    void onFail(String msg);
}
