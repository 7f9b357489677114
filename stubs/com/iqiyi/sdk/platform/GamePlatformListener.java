// Stand-in for the region game SDK's GamePlatformListener: the answer channel of sign-in and payment
// calls, which only the SDK's plugin calls back; nothing in this build does.
package com.iqiyi.sdk.platform;

public interface GamePlatformListener {
}
