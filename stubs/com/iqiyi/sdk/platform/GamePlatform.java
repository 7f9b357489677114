// Stand-in for the game SDK's GamePlatform (sign-in, payment, account screens). It has no screens and no
// server: nobody is signed in until setAccount names the account its login screen would sign in, and
// nothing is ever paid, so every payment and VIP purchase is answered unpaid.
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.sdk.listener.GameBindPhoneCallBack;
import com.iqiyi.sdk.listener.GamePlatformInitListener;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.listener.QIYIInfoCallBack;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlatform {
    public static final int LOGIN_OK = 1;
    public static final int LOGIN_FAILED = 0;
    public static final int PAY_FAILED = 0;
    private static final String TAG = "GamePlatform";
    private static final GamePlatform instance = new GamePlatform();
    private LoginListener loginListener;
    private PayListener payListener;
    private GameUser account;
    private GameUser user;
    private String loginType;

    public static GamePlatform getInstance() {
        return instance;
    }

    public void initApplication(Application application) {
    }

    public void initPlatform(Activity activity, final String gameId, final GamePlatformInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(gameId)) {
                    listener.onFail("game id is empty");
                } else {
                    listener.onSuccess();
                }
            }
        });
    }

    /** The account that the login screen signs in; null: nobody can sign in. */
    public void setAccount(GameUser account) {
        this.account = account;
    }

    public void initQQLogin(String appId, String channel, String extra) {
    }

    public void initWeChatLogin(String appId, String channel) {
    }

    public void hideThirdLoginType(boolean hide) {
    }

    public void addLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public void addPaymentListener(PayListener listener) {
        payListener = listener;
    }

    public boolean isLogin() {
        return user != null;
    }

    public void iqiyiUserLogin(Activity activity) {
        signIn("iqiyi");
    }

    public void weChatOauthResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ERR_OK) {
            signIn("wechat");
        } else if (loginListener != null) {
            loginListener.loginResult(LOGIN_FAILED, null);
        }
    }

    private void signIn(String type) {
        user = account;
        loginType = type;
        if (loginListener != null) {
            loginListener.loginResult(user != null ? LOGIN_OK : LOGIN_FAILED, user);
        }
    }

    public int iqiyiUserLogout(Activity activity) {
        if (user != null) {
            user = null;
            if (loginListener != null) loginListener.logout();
        }
        return 0;
    }

    public int iqiyiChangeAccount(Activity activity) {
        if (account != null) {
            signIn("iqiyi");
        } else if (loginListener != null) {
            loginListener.changeAccountCancle();
        }
        return 0;
    }

    public JSONObject getQIYIType() {
        if (user == null) {
            return null;
        }
        try {
            return new JSONObject().put("type", loginType).put("subAccountUID", user.uid);
        } catch (JSONException e) {
            return null;
        }
    }

    /** There is no bind screen to enter a number on, so binding fails. */
    public void launchPhoneBindView(GameBindPhoneCallBack callBack) {
        callBack.onBindPhoneFail();
    }

    public void payForGameVIP(Activity activity) {
        answerUnpaid();
    }

    public void iqiyiPayment(Activity activity, int money, String roleId, String serverId, String userData, String cpOrderId) {
        Log.i(TAG, "payment of " + money + " for " + roleId + "@" + serverId + " order " + cpOrderId + ": unpaid");
        answerUnpaid();
    }

    /** The pay screen answers on the main thread. */
    private void answerUnpaid() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (payListener != null) payListener.paymentResult(PAY_FAILED);
            }
        });
    }

    public void createRole(Activity activity, String serverId) {
        Log.i(TAG, "createRole " + serverId);
    }

    public void enterGame(Activity activity, String serverId) {
        Log.i(TAG, "enterGame " + serverId);
    }

    public void getQIYIUserInfoRealTime(Activity activity, QIYIInfoCallBack callBack) {
        callBack.onResult(user == null ? null : noVip("is_game_vip", "is_vip", "vip_level"));
    }

    public void getQIYIInfoAsync(Activity activity, QIYIInfoCallBack callBack) {
        callBack.onResult(user == null ? null : noVip("is_game_vip", "is_guest"));
    }

    // nothing is paid, so nobody is a VIP (and a signed-in account is no guest)
    private JSONObject noVip(String... keys) {
        JSONObject o = new JSONObject();
        try {
            for (String key : keys) o.put(key, "0");
        } catch (JSONException e) {
            // keys are never null
        }
        return o;
    }

    public void openCustomServer() {
        Log.i(TAG, "openCustomServer: no customer-service screen in the stand-in");
    }

    /** The stand-in is never started by the game center. */
    public boolean isLaunchFromGameCenter(Activity activity) {
        return false;
    }

    public void initSliderBar(Activity activity) {
    }
}
