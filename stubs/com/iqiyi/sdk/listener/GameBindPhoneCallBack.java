// Stand-in for the game SDK's GameBindPhoneCallBack.
package com.iqiyi.sdk.listener;

public interface GameBindPhoneCallBack {
    void onAlreadyBind();
    void onBindPhoneSuccess();
    void onBindPhoneFail();
}
