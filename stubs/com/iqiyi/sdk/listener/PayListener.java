// Stand-in for the game SDK's PayListener.
package com.iqiyi.sdk.listener;

public interface PayListener {
    void paymentResult(int resultCode);
    void leavePlatform();
}
