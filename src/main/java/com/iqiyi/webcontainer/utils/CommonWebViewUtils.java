/*
 * Builds URLs for web pages. One method wraps a redirect target in a login-state URL on the mobile
 * site. The other appends device, network and location parameters to a page URL. Both use static
 * helpers and keep no state.
 */
package com.iqiyi.webcontainer.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.qiyi.baselib.net.NetWorkTypeUtils;
import com.qiyi.baselib.security.AESAlgorithm;
import com.qiyi.baselib.utils.device.DeviceUtil;

import java.net.URLEncoder;

import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class CommonWebViewUtils {


    /**
     * A non-empty string from the passport module for request 102 is sent as authcookie with
     * overwrite=1; otherwise logout=1 is sent. redirect_url is URL-encoded so its own query
     * characters stay inside one parameter.
     */
    public static String getSecurityURL(String redirect_url) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("https://m.iqiyi.com/user.html?from=qiyi");

        ICommunication communication = ModuleManager.getInstance().getPassportModule();
        PassportExBean bean = PassportExBean.obtain(102);
        String authCookie = (String) communication.getDataFromModule(bean);

        if (!TextUtils.isEmpty(authCookie)) {
            stringBuffer.append("&overwrite=1&authcookie=");
            stringBuffer.append(authCookie);
        } else {
            stringBuffer.append("&logout=1");
        }

        stringBuffer.append("&redirect_url=");
        String encodeUrl = URLEncoder.encode(redirect_url);
        stringBuffer.append(encodeUrl);
        return stringBuffer.toString();
    }

    /**
     * 该方法用于向url 根据传递过来的参数进行拼装处理
     */
    public static String getUrlWithCommonParams(Context context, String url) {
        String deviceId = QyContext.getIMEI(context);
        String network = NetWorkTypeUtils.getNetWorkType(context);
        String ov = DeviceUtil.getOSVersionInfo();
        String location = "";
        // The device id is encrypted only when non-empty.
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = AESAlgorithm.encrypt(deviceId);
        }

        StringBuffer sb = new StringBuffer();
        sb.append("deviceId=");
        sb.append(deviceId);
        sb.append("&qyid=");
        sb.append(QyContext.getQiyiId(context));
        sb.append("&network=");
        sb.append(network);
        sb.append("&ov=");
        sb.append(ov);
        sb.append("&location=");
        location = SharedPreferencesFactory.get(context, "PHONE_TICKETS_GPS_INFO", "0.000000,0.000000");
        sb.append(location);

        // src and platform are added only when the URL lacks them, so values the caller supplied
        // are kept, not duplicated.
        if (Uri.parse(url).getQueryParameter("src") == null) {
            sb.append("&src=");
            sb.append("android");
        }
        if (Uri.parse(url).getQueryParameter("platform") == null) {
            sb.append("&platform=");
            sb.append("GPhone");
        }
        String postfix = sb.toString();
        String urlIdFragment = "";

        //当url中包含#时，参数拼在#之前，#及其后的片段移到末尾
        int index = url.indexOf("#");
        // Example: "page?a=1#top" becomes "page?a=1&deviceId=…&platform=GPhone#top". Without this
        // split the parameters would land inside the fragment.
        if (index > -1) {
            urlIdFragment = url.substring(index);
            url = url.substring(0, index);
            postfix += urlIdFragment;
        }

        if (url.contains("?")) {
            // A URL already ending in "?" or "&" needs no extra separator, so "page?" becomes
            // "page?deviceId=…".
            if (!url.endsWith("?") && !url.endsWith("&")) {
                url = url + "&" + postfix;
            } else {
                url = url + postfix;
            }
        } else {
            url = url + "?" + postfix;
        }
        return url;
    }
}
