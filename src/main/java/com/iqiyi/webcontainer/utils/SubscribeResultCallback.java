package com.iqiyi.webcontainer.utils;

/**
 * The outcome of a page's event subscription (PhoneSubscribeMarketing): code 10 added to the
 * calendar, 11 the SMS server took it, 12 failed; result is the server's code where there is one.
 */
public interface SubscribeResultCallback {
    void onResult(int code, String result);
}
