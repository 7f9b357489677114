/*
 * Holds process-wide web container switches, read once from cloud-control JSON in shared
 * preferences. It also builds router intents that open the common web view, the
 * independent-process web container or the online-service page. The constructor parses the stored
 * JSON and then draws the sampling number, so every later call sees the switches as they were at
 * first use. The web-view launch overloads funnel into InvokeCommonWebViewNewActivity, which
 * converts the old configuration and chooses between start and startForResult. The online-service
 * overloads funnel into the two WithFlagsAndParams methods, whose route depends on the stored
 * online-service switch.
 */
package com.iqiyi.webcontainer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.CommonUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;
import org.velreren.context.QyContext;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public class CommonWebViewHelper {
    public static final String TAG = "CommonWebViewHelper";
    /**
     * Holds the "v940" array from the cloud JSON. It is null when nothing is stored, when the
     * value is not a JSON object, or when that key is absent.
     */
    private JSONArray jsonArray;
    private boolean mIsUseCommonWebView = true;//浏览器独立进程开关
    private boolean mIsUseCommonOnLineServiceActivity = true;//在线客服Activity开关
    private boolean mIsUseQYIndependentWebContainer = true;//独立进程开关
    /**
     * Draw in [0, mSwitchIntValue), made once in the constructor; isUploadMessageForOV compares it
     * with 1.
     */
    private Double mRandomNumber = (double) 0;//上报随机数
    /**
     * First element of the "v960" array. It stays 0 when nothing is stored or the JSON fails to
     * parse, and is -1 when the array is missing or its first element isn't numeric.
     */
    private int mSwitchIntValue = 0;//打开WebView 控制基数

    public static final String IS_PPS = "IS_PPS";

    /**
     * The JVM initialises this holder, and so builds INSTANCE, only on the first getInstance call,
     * and class initialisation is serialised.
     */
    public static class SingleHolder {
        @SuppressLint("StaticFieldLeak")
        private static final CommonWebViewHelper INSTANCE = new CommonWebViewHelper();
    }

    public static CommonWebViewHelper getInstance() {
        return SingleHolder.INSTANCE;
    }

    private CommonWebViewHelper() {
        // Must run before the next line, because the random draw is scaled by mSwitchIntValue and
        // only this call sets it. Reversed, the scale would always be the default 0.
        getCloudControlLoadUrl();
        // Example: with "v960":[10] the draw lies in [0,10), so isUploadMessageForOV is true about
        // one time in ten. With 0 or -1 the product is at most 0, so reporting is always on.
        mRandomNumber = new Random().nextDouble() * mSwitchIntValue;
    }

    /**
     * 初始化 浏览器独立进程 / 默认进程 云控开关
     */
    private void getCloudControlLoadUrl() {
        mIsUseCommonOnLineServiceActivity = CommonUtils.isUseCommonOnLineServiceActivity(QyContext.getAppContext());

        // An empty stored string skips parsing and leaves every switch below at its default.
        if (!TextUtils.isEmpty(SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_LOAD_URL_LIST", "", "webview_sp"))) {
            try {
                // A value that is not a JSON object throws here, before any switch is touched, so
                // all of them keep their defaults.
                JSONObject jsonObject = new JSONObject(SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_LOAD_URL_LIST", "", "webview_sp"));
                jsonArray = jsonObject.optJSONArray("v940");
                // opt(0) returns null on an empty "v940" array, so the switch keeps its default
                // and v960 and v970 are still read. Only the exact string "false" turns the switch
                // off; a JSON boolean false does not match.
                if (jsonArray != null && "false".equals(jsonArray.opt(0))) {
                    mIsUseCommonWebView = false;
                }
                mSwitchIntValue = getSwitchIntValue(jsonObject.optJSONArray("v960"));
                mIsUseQYIndependentWebContainer = isUseQYIndependentWebContainer(jsonObject.optJSONArray("v970"));
                DebugLog.v(TAG, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DebugLog.v(TAG, "CloudControl value is null");
        }
    }

    /**
     * Returns the first element as an int. It returns -1 when the array is missing or that element
     * can't be read as an int.
     */
    private int getSwitchIntValue(JSONArray jsonArray) {
        if (jsonArray != null) {
            DebugLog.v(TAG, "i=" + jsonArray.optInt(0, -1));
            return jsonArray.optInt(0, -1);
        }
        return -1;
    }


    /**
     * @return 数据埋点是否上报
     */
    public boolean isUploadMessageForOV() {
        // True whenever the draw is below 1; the constructor shows how mSwitchIntValue sets the
        // odds.
        return mRandomNumber < 1;
    }

    /**
     * 根据云控字段决断 是否使用独立进程！
     */
    private boolean isUseQYIndependentWebContainer(JSONArray jsonArray) {
        // Defaults to true when the array or its first element is missing. opt(0) does not throw
        // on an empty array.
        return jsonArray == null || !"false".equals(jsonArray.opt(0));
    }

    /**
     * 新开浏览器Activity，带请求码启动
     */
    public void explicitInvokeCommonWebViewNewActivityForResult(Context context, WebViewConfiguration webViewConfiguration, int requestCode) {
        // Flags -1 means none are added. isStartForResult true puts the request code on the intent
        // and makes an Activity context launch with startForResult.
        InvokeCommonWebViewNewActivity(context, webViewConfiguration, -1, true, requestCode, null, null);
    }

    /**
     * 新开浏览器Activity，带Intent flags
     */
    public void explicitInvokeCommonWebViewNewActivityWithFlags(Context context, WebViewConfiguration webViewConfiguration, int flags) {
        // isStartForResult is false here, so the -16 request code is never set on the intent.
        InvokeCommonWebViewNewActivity(context, webViewConfiguration, flags, false, -16, null, null);
    }

    /**
     * 新开浏览器Activity，带Intent flags和一个额外参数
     */
    public void explicitInvokeCommonWebViewNewActivityWithFlagsAndParams(Context context, WebViewConfiguration webViewConfiguration, int flags, String key, String value) {
        InvokeCommonWebViewNewActivity(context, webViewConfiguration, flags, false, -16, key, value);
    }

    /**
     * 以独立进程容器打开浏览器Activity
     */
    public void InvokeCommonWebViewNewActivityWithIndependent(Context context, WebViewConfiguration webViewConfiguration) {
        DebugLog.v(TAG, webViewConfiguration);
        // Unlike the common web view path, this route takes no flags or extras and sets no request
        // code. An Activity context still gets startForResult, and any other context gets a plain
        // start.
        CommonWebViewConfiguration commonWebViewConfiguration = ConvertOldWebViewConf2NewConf.OldWebViewConf2NewConf(webViewConfiguration);
        DebugLog.v(TAG, commonWebViewConfiguration);
        QYIntent qyIntent = new QYIntent("iqiyi://router/qy_independent_web_container");
        qyIntent.withParams("_$$_navigation", commonWebViewConfiguration);
        if (context instanceof Activity) {
            ActivityRouter.getInstance().startForResult((Activity) context, qyIntent, null);
        } else {
            ActivityRouter.getInstance().start(context, qyIntent);
        }
    }

    /**
     * 新开浏览器Activity
     *
     * @param flags            为-1时不设置flags
     * @param isStartForResult 为true且context是Activity时以startForResult启动
     */
    public void InvokeCommonWebViewNewActivity(Context context, WebViewConfiguration webViewConfiguration, int flags, boolean isStartForResult, int requestCode, String key, String value) {
        DebugLog.v(TAG, webViewConfiguration);
        // The converter returns a default configuration when given null, so the navigation
        // parameter is always present.
        CommonWebViewConfiguration commonWebViewConfiguration = ConvertOldWebViewConf2NewConf.OldWebViewConf2NewConf(webViewConfiguration);
        DebugLog.v(TAG, commonWebViewConfiguration);
        QYIntent qyIntent = new QYIntent("iqiyi://router/common_webview");
        qyIntent.withParams("_$$_navigation", commonWebViewConfiguration);
        // A null or empty key skips the extra, even when value is set.
        if (!TextUtils.isEmpty(key)) {
            qyIntent.withParams(key, value);
        }
        if (flags != -1) {
            qyIntent.withFlags(flags);
        }
        if (isStartForResult) {
            // The request code is attached whenever isStartForResult is true, even if the context
            // is not an Activity and the plain start below is used.
            qyIntent.setRequestCode(requestCode);
        }

        if (context instanceof Activity && isStartForResult) {
            ActivityRouter.getInstance().startForResult((Activity) context, qyIntent, null);
        } else {
            ActivityRouter.getInstance().start(context, qyIntent);
        }
    }

    /**
     * 新开浏览器Activity
     */
    public void explicitInvokeCommonWebViewNewActivity(Context context, WebViewConfiguration webViewConfiguration) {
        explicitInvokeCommonWebViewNewActivityWithFlags(context, webViewConfiguration, -1);
    }

    /**
     * 拉起WebView 在线客服Activity
     */
    public void explicitInvokeCommonOnLineServiceActivity(Context context) {
        explicitInvokeCommonOnLineServiceActivityWithParams(context, null, null);
    }

    /**
     * 拉起WebView 在线客服Activity
     */
    public void explicitInvokeCommonOnLineServiceActivityWithFlagsAndParams(Context context, int flags, String key, String value) {
        QYIntent qyIntent;
        // The stored switch picks the route: false opens online_service, and true, the default,
        // opens online_service_new.
        if (!mIsUseCommonOnLineServiceActivity) {
            qyIntent = new QYIntent("iqiyi://router/online_service");
        } else {
            qyIntent = new QYIntent("iqiyi://router/online_service_new");
        }
        if (!TextUtils.isEmpty(key)) {
            qyIntent.withParams(key, value);
        }
        if (flags != -1) {
            qyIntent.withFlags(flags);
        }
        ActivityRouter.getInstance().start(context, qyIntent);
    }

    /**
     * 拉起WebView 在线客服Activity
     */
    public void explicitInvokeCommonOnLineServiceActivityWithParams(Context context, String key, String value) {
        explicitInvokeCommonOnLineServiceActivityWithFlagsAndParams(context, -1, key, value);

    }

    /**
     * 拉起WebView 在线客服Activity
     */
    public void explicitInvokeCommonOnLineServiceActivityWithFlagsAndParams(Context context, int flags, String key, String value, int isPps, CommonWebViewConfiguration commonWebViewConfiguration) {
        QYIntent qyIntent;
        if (!mIsUseCommonOnLineServiceActivity) {
            qyIntent = new QYIntent("iqiyi://router/online_service");
        } else {
            qyIntent = new QYIntent("iqiyi://router/online_service_new");
        }
        if (!TextUtils.isEmpty(key)) {
            qyIntent.withParams(key, value);
        }
        // IS_PPS is always added, while key/value and the configuration are skipped when empty or
        // null.
        qyIntent.withParams(IS_PPS, isPps);

        if (commonWebViewConfiguration != null) {
            qyIntent.withParams("_$$_navigation", commonWebViewConfiguration);
        }

        if (flags != -1) {
            qyIntent.withFlags(flags);
        }
        ActivityRouter.getInstance().start(context, qyIntent);

    }

    /**
     * 拉起WebView 在线客服Activity
     */
    public void explicitInvokeCommonOnLineServiceActivityWithParams(Context context, String key, String value, int isPps, CommonWebViewConfiguration commonWebViewConfiguration) {
        explicitInvokeCommonOnLineServiceActivityWithFlagsAndParams(context, -1, key, value, isPps, commonWebViewConfiguration);

    }

}
