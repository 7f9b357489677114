package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.video.module.event.passport.UserTracker;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;

/**
 * Stand-in for the sign-in SDK's passport module. There is no account server: nobody is signed
 * in until a caller hands over a signed-in user (action 300); then the module answers with that
 * user. Actions: 100 signed in?, 101 the user, 102 cookie, 103 uid, 104 name, 107 VIP? (nobody
 * has paid: no); 300 set the user (user trackers hear the change), 304 replace the cookie.
 * Sign-in by cookie (200) cannot be checked without the server and never succeeds.
 */
public class PassportModule implements ICommunication {

    private volatile UserInfo mUser;

    @Override
    public Object getDataFromModule(Object request) {
        if (!(request instanceof PassportExBean)) {
            return null;
        }
        UserInfo user = mUser;
        boolean signedIn = user != null && user.getUserStatus() == UserInfo.USER_STATUS.LOGIN;
        UserInfo.LoginResponse login = signedIn ? user.getLoginResponse() : null;
        switch (((PassportExBean) request).action) {
            case 100:
                return signedIn;
            case 101:
                return user != null ? user : new UserInfo();
            case 102:
                return login != null ? login.cookie_qencry : null;
            case 103:
                return login != null ? login.getUserId() : null;
            case 104:
                return login != null ? login.uname : null;
            case 107:
                return false;
            default:
                return null;
        }
    }

    @Override
    public Object getDataFromHostProcessModule(Object request) {
        return getDataFromModule(request);
    }

    @Override
    public void sendDataToModule(Object request) {
        if (!(request instanceof PassportExBean)) {
            return;
        }
        PassportExBean bean = (PassportExBean) request;
        UserInfo user = mUser;
        if (bean.action == 300) {
            mUser = bean.userInfo;
            // trackers get a user object either way, as from action 101: an empty one for nobody
            UserTracker.notifyUserChanged(user != null ? user : new UserInfo(),
                    bean.userInfo != null ? bean.userInfo : new UserInfo());
        } else if (bean.action == 304 && user != null && user.getLoginResponse() != null) {
            user.getLoginResponse().cookie_qencry = bean.authcookie;
        }
    }

    @Override
    public void sendDataToModule(Object request, Callback callback) {
        sendDataToModule(request);
    }

    @Override
    public void sendDataToHostProcessModule(Object request) {
        sendDataToModule(request);
    }
}
