// Stand-in for the game SDK's LoginListener.
package com.iqiyi.sdk.listener;

import com.iqiyi.sdk.platform.GameUser;

public interface LoginListener {
    void loginResult(int resultCode, GameUser user);
    void logout();
    void exitGame();
    void changeAccountCancle();
}
