// Stand-in for the game SDK's GamePlatformInitListener.
package com.iqiyi.sdk.listener;

public interface GamePlatformInitListener {
    void onSuccess();
    void onFail(String msg);
}
