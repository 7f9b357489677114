/*
 * Opens the game-center plugin. GameCenterTransfer packs the server id, package type, channel key,
 * page id, game and login-state JSON into an intent and hands it to the plugin-center module. It
 * also logs its timing and each bundle entry. getUserInfo and isVipValid ask the passport module
 * for login state, profile fields and VIP status, and the resulting JSON becomes the user_info
 * extra.
 */
package com.iqiyi.webcontainer.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.Game;
import org.velreren.context.QyContext;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.plugincenter.exbean.PluginCenterExBean;

public class GameCenterUtils {
    private static final String TAG = GameCenterUtils.class.toString();
    public static final String GAME_KEY = "game";//网页关联游戏
    /**
     * Page ids passed as pageId to GameCenterTransfer and forwarded unchanged in the bundle.
     */
    public static final int GAME_CENTER_MAIN = 0;//webview中跳转到游戏中心首页
    public static final int GAME_CENTER_DETAIL = 1;//webview中跳转到游戏中心的详情页
    public static final int GAME_CENTER_DOWNLOAD = 2;//webview中跳转到游戏下载页
    public static final int GAME_CENTER_H5DETAIL = 3;//跳转到游戏中心的h5详情页
    public static final int GAME_CENTER_SUBSCRIBE = 4;//到游戏中心的预约列表页

    private static final String SERVERID = "serverid";//渠道信息
    private static final String PARTNER = "partner";//渠道key
    private static final String USER_INFO = "user_info";//用户信息
    private static final String APPSTORE_PAGE_ID = "pageId";//跳转页面
    private static final String APP_PT = "app_pt";//PPS标识

    /**
     * 启动游戏中心
     *
     * @param pageId 跳转的界面
     * @param game   跳转的游戏实体类
     */
    public static void GameCenterTransfer(Context mContext, String serverId, Game game, int pageId, Object... param) {
        long startTime = System.currentTimeMillis();
        DebugLog.log(TAG, "appstoreTransfer接口调用开始时间：" + startTime + " ,eventType:" + pageId);
        // 1 when ApkInfoUtil reports the PPS package, otherwise 2.
        int app_pt = ApkInfoUtil.isPpsPackage(mContext) ? 1 : 2;
        String partner = QyContext.getAppChannelKey();
        Bundle bundle = new Bundle();
        bundle.putString(SERVERID, serverId);
        bundle.putInt(APP_PT, app_pt);
        bundle.putString(PARTNER, partner);
        bundle.putInt(APPSTORE_PAGE_ID, pageId);
        bundle.putString(USER_INFO, getUserInfo());
        bundle.putParcelable(GAME_KEY, game);

        Intent intent = new Intent();
        intent.putExtra("plugin_id", "com.qiyi.gamecenter");
        intent.putExtra("plugin_dialog_hidden", false);
        // The bundle entries join plugin_id and plugin_dialog_hidden as extras on the same intent.
        intent.putExtras(bundle);
        for (String key : bundle.keySet()) {
            // 用户信息含登录凭证，不写入日志
            String value = USER_INFO.equals(key) ? "***" : String.valueOf(bundle.get(key));
            DebugLog.log(TAG, "GamecenterTranfer bundle key =" + key + " ,value = " + value);
        }
        startGameCenter(mContext, intent);

        long outTime = System.currentTimeMillis();
        DebugLog.log(TAG, "GamecenterTranfer接口调用结束时间：" + outTime + ",耗时：" + (outTime - startTime));
    }

    private static void startGameCenter(Context mContext, Intent startIntent) {
        // This method only fills the request-105 bean with the context, target package and intent,
        // and sends it to the plugin-center module.
        PluginCenterExBean exBean = PluginCenterExBean.obtain(105);
        exBean.mContext = mContext;
        exBean.packageName = "com.qiyi.gamecenter";
        exBean.startIntent = startIntent;
        ModuleManager.getInstance().getPluginCenterModule().sendDataToModule(exBean);
    }

    public static String getUserInfo() {
        JSONObject jsNode = new JSONObject();
        String userIfStr = "";
        try {
            ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
            PassportExBean exBean = PassportExBean.obtain(100);
            // A missing passport module counts as logged out.
            boolean isLogin = passportModule != null ? ((Boolean) passportModule.getDataFromModule(exBean)) : false;
            // Logged out yields {"code":"1"}. Logged in adds code "2" and profile fields when user
            // info is available, plus isVip and a phone flag.
            if (isLogin) {
                UserInfo userInfo = (UserInfo) passportModule.getDataFromModule(PassportExBean.obtain(101));
                String phoneNumber = "";
                // With null user info, the JSON has no code, only isVip and phone false.
                if (userInfo != null) {
                    String uid = userInfo.getLoginResponse().getUserId();
                    String authCookie = userInfo.getLoginResponse().cookie_qencry;
                    phoneNumber = userInfo.getLoginResponse().phone;
                    jsNode.put("code", "2");
                    jsNode.put("uid", uid);
                    jsNode.put("authCookie", authCookie);
                    jsNode.put("name", userInfo.getLoginResponse().uname);
                    jsNode.put("icon", userInfo.getLoginResponse().icon);
                }
                jsNode.put("isVip", isVipValid());
                // Only whether a phone number exists is sent, as true or false, never the number
                // itself.
                if (TextUtils.isEmpty(phoneNumber)) {
                    jsNode.put("phone", false);
                } else {
                    jsNode.put("phone", true);
                }
            } else {
                jsNode.put("code", "1");
            }
            userIfStr = jsNode.toString();
        } catch (JSONException e) {
            // On a JSON error userIfStr is still empty, so the empty string is returned.
            DebugLog.d(TAG, e);
        }
        return userIfStr;
    }


    //判断当前用户是否是VIP用户
    public static boolean isVipValid() {
        ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
        PassportExBean exBean = PassportExBean.obtain(107);
        // Without a passport module this returns false without a module call; otherwise the
        // module's answer to request 107 is unboxed.
        if (passportModule == null || exBean == null) {
            return false;
        }
        return (boolean) passportModule.getDataFromModule(exBean);
    }
}
