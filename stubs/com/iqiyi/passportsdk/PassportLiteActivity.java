// Stand-in for the sign-in SDK's lite sign-in screen (route iqiyi://router/passport/lite). It has no
// form and no account server: it signs in the account that setAccount names, through the passport
// module as a sign-in does, and returns; with no account named it returns unsigned.
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.os.Bundle;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.annotation.RouterMap;

@RouterMap("iqiyi://router/passport/lite")
public class PassportLiteActivity extends Activity {

    private static UserInfo sAccount;

    /** The account that the screen signs in; null: nobody can sign in. */
    public static void setAccount(UserInfo account) {
        sAccount = account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sAccount != null) {
            sAccount.setUserStatus(UserInfo.USER_STATUS.LOGIN);
            PassportExBean signIn = PassportExBean.obtain(300);
            signIn.userInfo = sAccount;
            ModuleManager.getInstance().getPassportModule().sendDataToModule(signIn);
        }
        finish();
    }
}
