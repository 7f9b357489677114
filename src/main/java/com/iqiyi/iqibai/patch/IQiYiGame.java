/*
 * Singleton bridge between the platform SDK's GamePlatform and the JS layer; it registers itself
 * as the init, login, payment and phone-bind listener and turns those callbacks into JSBridge app
 * events. Calls must follow the SDK's order: initSDK leads to onSuccess, which adds the listeners
 * and sets isSdkSuccessed. A userLogin that arrives earlier only records isJsCalledLogin, and
 * onSuccess then starts the deferred login. The last successful login is cached in retCode and
 * gameUser, so a repeat userLogin replays loginResult. isSdkLoginAgain tracks account switches, so
 * a later login under a different uid fires a logout event instead of a success event.
 */
package com.iqiyi.iqibai.patch;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.iqiyi.sdk.listener.GameBindPhoneCallBack;
import com.iqiyi.sdk.listener.GamePlatformInitListener;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.listener.QIYIInfoCallBack;
import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GameUser;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class IQiYiGame implements GamePlatformInitListener, LoginListener, PayListener, GameBindPhoneCallBack {

    private static final String TAG = "IQiYiGame";

    private static final IQiYiGame instance = new IQiYiGame();
    /**
     * Set by userLogin and never cleared, so onSuccess starts a login whenever any userLogin call
     * came first.
     */
    private boolean isJsCalledLogin = false;
    /**
     * True only after onSuccess; until then, login, logout and account-change requests do nothing,
     * and only a pending login is replayed.
     */
    private boolean isSdkSuccessed = false;
    private GameUser gameUser = null;
    /**
     * Stays -1 until a successful login; only the value 1 is ever stored here.
     */
    private int retCode = -1;
    /**
     * Armed after each accepted login and by changeAccount; when armed, the next loginResult with
     * a different uid is reported as a logout.
     */
    private boolean isSdkLoginAgain = false;

    public GameUser getGameUser() {
        return gameUser;
    }

    public static IQiYiGame getInstance() {
        return instance;
    }

    /**
     * Looks up the fixed package name, not necessarily the running one. A missing package or an
     * empty versionName gives "", because the exception is logged and versionName is still "".
     */
    public static String getAppVersionName() {
        String versionName = "";

        try {
            // ---get the package info---
            PackageManager pm = AppActivity.instance.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.iqiyi.iqibai.ddz", 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        Log.d("------versionName=", versionName);

        return versionName;
    }

    /**
     * The version string is passed through to initPlatform; the outcome arrives later through
     * onSuccess or onFail.
     */
    public void initSDK(String version) {
        GamePlatform platform = GamePlatform.getInstance();
        platform.initPlatform(AppActivity.instance, version, this);
    }

    public void userLogin() {
        isJsCalledLogin = true;

        Log.v(TAG, "userLogin");

        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                if (isSdkSuccessed) {
                    GamePlatform platform = GamePlatform.getInstance();
                    // An existing session replays loginResult with the cached code and user,
                    // without opening the SDK login UI; loginResult then runs its uid check again.
                    if (platform.isLogin() && gameUser != null) {
                        loginResult(retCode, gameUser);
                    } else {
                        platform.iqiyiUserLogin(AppActivity.instance);
                    }
                }
            }
        });
    }

    public void userLogout() {

        Log.v(TAG, "iqiyiUserLogout");

        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                if (isSdkSuccessed) {
                    GamePlatform platform = GamePlatform.getInstance();
                    if (platform.iqiyiUserLogout(AppActivity.instance) == 9) {
                        Log.v(TAG, "iqiyi api is null");
                    }
                }
            }
        });
    }

    public void changeAccount() {

        Log.v(TAG, "iqiyiChangeAccount");

        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                if (isSdkSuccessed) {
                    // Armed before the switch is requested, so the loginResult that follows
                    // compares the new uid against the cached user.
                    isSdkLoginAgain = true;
                    GamePlatform platform = GamePlatform.getInstance();
                    if (platform.iqiyiChangeAccount(AppActivity.instance) == 9) {
                        Log.v(TAG, "iqiyi api is null");
                    }
                }
            }
        });
    }

    /**
     * Adds the nickname, adult flag and phone to the SDK's type JSON and sends its text as
     * NATIVE_USERACCOUNT_INFO. The JSON is escaped because it sits inside a single-quoted literal.
     * Nothing is sent when getQIYIType returns null, and errors only print a stack trace.
     */
    private void getUserType(String nickName, String isAdult,
                             String phoneNumber) {
        try {
            //get the user info after login success
            GamePlatform platform = GamePlatform.getInstance();
            JSONObject jsonObj = platform.getQIYIType();
            if (jsonObj != null) {
                jsonObj.put("nickName", nickName);
                jsonObj.put("isAdult", isAdult);
                jsonObj.put("phone", phoneNumber);
                JSBridge.fireAppEvent("NATIVE_USERACCOUNT_INFO", "'%s'", escapeJsString(jsonObj.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a single-quoted JS string literal
    private static String escapeJsString(String value) {
        // Null is returned unchanged, so missing user fields do not throw here.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    public void gameLaunchPhoneBind() {
        GamePlatform.getInstance().launchPhoneBindView(this);
    }

    public void gameBuyIQIYIVip() {
        GamePlatform.getInstance().payForGameVIP(AppActivity.instance);
    }

    /**
     * Sends game-VIP, VIP and VIP-level values as three strings. A missing key throws a
     * JSONException that is swallowed, so no event fires.
     */
    public void getUserInfoRealTime() {
        GamePlatform.getInstance().getQIYIUserInfoRealTime(AppActivity.instance, new QIYIInfoCallBack() {
            @Override
            public void onResult(JSONObject userInfo) {
                try {
                    if (userInfo != null) {
                        JSBridge.fireAppEvent("NATIVE_USERACCOUNT_IS_GAME_VIP", "'%s','%s','%s'",
                                escapeJsString(userInfo.getString("is_game_vip")), escapeJsString(userInfo.getString("is_vip")),
                                escapeJsString(userInfo.getString("vip_level")));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    public void openCustomServer() {
        GamePlatform.getInstance().openCustomServer();
    }

    /**
     * Uses the same event name as getUserInfoRealTime but sends two integers, game-VIP and guest.
     * A null result or a missing key throws inside the try, and no event is sent.
     */
    private void getUserInfo() {
        GamePlatform.getInstance().getQIYIInfoAsync(AppActivity.instance, new QIYIInfoCallBack() {
            @Override
            public void onResult(JSONObject userInfo) {

                try {
                    int is_game_vip = userInfo.getInt("is_game_vip");
                    int is_guest = userInfo.getInt("is_guest");

                    JSBridge.fireAppEvent("NATIVE_USERACCOUNT_IS_GAME_VIP", "'%s','%s'",
                            is_game_vip, is_guest);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The SDK's payment call takes money, role and server in that order, unlike this method's
     * parameters, so changes should keep that mapping.
     */
    public void userPayment(final String _serverId, final String _roleId, final int _money, final String _userData, final String cpOrderId) {

        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.v(TAG, "userPayment");
                GamePlatform platform = GamePlatform.getInstance();
                platform.iqiyiPayment(AppActivity.instance, _money, _roleId,
                        _serverId, _userData, cpOrderId);
            }
        });
    }

    public void createRole(final String serverId) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.v(TAG, "createRole");
                GamePlatform platform = GamePlatform.getInstance();
                platform.createRole(AppActivity.instance, serverId);
            }
        });
    }

    public void enterGame(final String serverId) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.v(TAG, "enterGame");
                GamePlatform platform = GamePlatform.getInstance();
                platform.enterGame(AppActivity.instance, serverId);
            }
        });
    }

    @Override
    public void onFail(String arg0) {
        Log.i("IQiYiGame", "onFail " + arg0);
        Toast.makeText(AppActivity.instance, "插件初始化失败，请联系客服.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {
        Log.i("IQiYiGame", "onSuccess");
        GamePlatform platform = GamePlatform.getInstance();
        // Third-party logins are set up before the listeners are added and before the success flag
        // is set.
        platform.initQQLogin("QQ_APP_ID", "008", "");
        platform.initWeChatLogin("WECHAT_APP_ID", "008");
        platform.addLoginListener(this);
        platform.addPaymentListener(this);
        platform.hideThirdLoginType(false);

        this.isSdkSuccessed = true;
        // Replays a login that JS asked for before init finished.
        if (isJsCalledLogin) {
            platform.iqiyiUserLogin(AppActivity.instance);
        }
    }

    public boolean isLaunchFromGameCenter() {
        boolean result = GamePlatform.getInstance().isLaunchFromGameCenter(AppActivity.instance);

        return result;
    }

    @Override
    public void exitGame() {
        Log.i("Login", "exitGame");
        AppActivity.instance.finish();
    }

    @Override
    public void logout() {
        Log.i("Login", "logout");
        JSBridge.fireAppEvent("NATIVE_ACCOUNT_LOGOUT");
    }

    @Override
    public void loginResult(int resultCode, GameUser user) {
        Log.i("Login", "loginResult");
        if (resultCode == 1 && user != null) {// 登陆成功

            GamePlatform platform = GamePlatform.getInstance();
            platform.initSliderBar(AppActivity.instance);
            if (isSdkLoginAgain){
                // Same account as before, so the switch did not change users and the login goes on
                // as a normal success.
                if (gameUser != null && gameUser.uid.equals(user.uid))
                    isSdkLoginAgain = false;
            }

            this.retCode = resultCode;
            this.gameUser = user;

            if (isSdkLoginAgain) {
                isSdkLoginAgain = false;
                logout();
            } else {
                // Armed here so the next login under another uid is seen as a switch.
                isSdkLoginAgain = true;

                System.out.println("uid : " + user.uid);
                System.out.println("time : " + user.timestamp);
                Toast.makeText(AppActivity.instance, "登录成功", Toast.LENGTH_SHORT).show();
                String type = "";
                String subAccountUID = "";
                try {
                    // type and subAccountUID stay "" when the JSON is null or lacks a key.
                    JSONObject jsonObj = platform.getQIYIType();
                    if (jsonObj != null) {
                        type = jsonObj.getString("type");
                        subAccountUID = jsonObj.getString("subAccountUID");
                    }
                } catch (Exception e) {
                }

                // Fires the account-info event, starts the async VIP query, then sends the success
                // event; the sixth success argument is always "0".
                getUserType(user.nickName, user.isAdult, user.phone);

                getUserInfo();
                JSBridge.fireAppEvent("NATIVE_LOGIN_SUCCESS", "'%s', '%s', '%s', '%s','%s','%s','%s'",
                        escapeJsString(user.uid), escapeJsString(user.name), escapeJsString(user.sign),
                        escapeJsString(user.timestamp + ""), escapeJsString(type), "0", escapeJsString(subAccountUID));
            }
        } else {
            // Any other code, or a null user, reports failure with the code in the message.
            JSBridge.fireAppEvent("NATIVE_LOGIN_FAILED", "'登录失败，resultCode=%d'", resultCode);
        }
    }

    @Override
    public void changeAccountCancle() {
        Log.i("IQiYiGame", "isSdkLoginAgain cancle");
        isSdkLoginAgain = false;
    }

    @Override
    public void leavePlatform() {
        JSBridge.fireAppEvent("NATIVE_PURCHASE_LEAVE");
    }

    @Override
    public void paymentResult(int resultCode) {
        if (resultCode == 2) {
            System.out.println("充值成功");
            Toast.makeText(AppActivity.instance, "充值成功", Toast.LENGTH_SHORT).show();
            JSBridge.fireAppEvent("NATIVE_PURCHASE_SUCCESS");
        } else {
            System.out.println("充值失败");
            Toast.makeText(AppActivity.instance, "充值失败", Toast.LENGTH_SHORT).show();
            JSBridge.fireAppEvent("NATIVE_PURCHASE_FAILED", "'充值失败，result=%d'", resultCode);
        }
    }

    @Override
    public void onAlreadyBind() {
        Toast.makeText(AppActivity.instance, "此手机号已经绑定过了，请换一个手机号绑定", Toast.LENGTH_SHORT).show();
        gameLaunchPhoneBind();
        JSBridge.fireAppEvent("NATIVE_LAUNCH_PHONE_BIND", "'%s'", "2");
    }

    @Override
    public void onBindPhoneSuccess() {
        JSBridge.fireAppEvent("NATIVE_LAUNCH_PHONE_BIND", "'%s'", "1");
        Toast.makeText(AppActivity.instance, "绑定成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBindPhoneFail() {
        JSBridge.fireAppEvent("NATIVE_LAUNCH_PHONE_BIND", "'%s'", "0");
    }

}
