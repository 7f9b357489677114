/*
 * Holds share-related helpers and shared static share fields. replaceAccessTokenReg rewrites or
 * strips key=value pairs in a query-like string by regex. setPlayerObj parses an optional JSON
 * payload for a base URL and a t_pc value, then appends a fixed set of tracking parameters and the
 * ShareBean's ids, and stores the resulting URL back into the bean. The public static fields are
 * mutable and shared by every caller in the process.
 */
package com.iqiyi.webcontainer.utils;

import android.text.TextUtils;

import com.qiyi.baselib.utils.StringUtils;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.deliver.share.ShareBean;
import org.velreren.context.QyContext;

public class WebShareUtils {
    private static final String TAG = "PlayerShareUtils";

    public static final int FROM_TYPE_WEIXIN = 27;
    public static final int FROM_TYPE_SUB_WEIXIN = 1;

    public static final String WEIXIN_PARAM_MSRC = "3_31_56";

    /**
     * Declared without an initializer, so it stays null until some caller assigns it.
     */
    public static Stack<String> actionURLStack; // 面包屑

    public static String title = "";
    public static String desc = "";
    public static String actionURL = "";
    public static String bitmapUrl = "http://cdn.example/img/default.jpg";
    public static String imgSrc = "";


    /**
     * Each entry in regs is inserted into a regex unescaped, so metacharacters in a key are
     * interpreted. The replacement also passes through replaceAll, so "$" and "\" in it act as
     * group references or escapes.
     */
    public static String replaceAccessTokenReg(String access_token, String[] regs, String replacement) {
        if (StringUtils.isEmpty(access_token)) {
            return access_token;
        }

        for (String item : regs) {
            // Empty replacement deletes the whole pair but keeps its separator. For example,
            // "a=1&b=2" with regs {"a"} becomes "&b=2", and with replacement "x" it becomes
            // "a=x&b=2".
            if (StringUtils.isEmpty(replacement)) {
                access_token = access_token.replaceAll("(" + item + "=[^&]*)", "");
            } else {
                access_token = access_token.replaceAll("(" + item + "=[^&]*)", item + "=" + replacement);
            }
        }
        return access_token;
    }


    public static void setPlayerObj(ShareBean shareBean, String data) {
        String web_url = "";
        String tpc = "";

        // A null, empty or malformed payload leaves web_url and tpc empty. The parse error is only
        // printed, and the URL is still built.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                web_url = obj.optString("web_url", "");
                tpc = obj.optString("t_pc", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        StringBuilder url = new StringBuilder(100);

        String web_url_new = web_url;

        url.append(TextUtils.isEmpty(web_url_new)?"":web_url_new);

        if (url.indexOf("?") < 0) {
            url.append('?');
        } else {
            url.append('&');
        }
        String split = "&";
        url.append("key=").append(QyContext.getAppChannelKey())
        .append(split).append("msrc=").append(WEIXIN_PARAM_MSRC)
        .append(split).append("aid=").append(shareBean.getR())
        .append(split).append("tvid=").append(shareBean.getTvid())
        .append(split).append("cid=").append(shareBean.getC1())
        .append(split).append("identifier=").append("weixinv1")
        .append(split).append("ftype=").append(FROM_TYPE_WEIXIN)
        .append(split).append("subtype=").append(FROM_TYPE_SUB_WEIXIN)
        .append(split).append("vip_pc=").append(shareBean.get_pc())
        .append(split).append("vip_tpc=").append(tpc)
        .append(split).append("isrd=1");

        shareBean.setUrl(url.toString());
    }

}
