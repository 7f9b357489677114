/*
 * Bridges the LinkedME deep-link SDK and the game's JavaScript layer through a single eagerly
 * built instance. init configures LinkedME to deliver opened links to MiddleActivity, and the
 * lifecycle methods forward to LinkedME with AppActivity.instance. share builds link properties
 * from the game's arguments and reports the generated short link, or the error, back through
 * JSBridge. An incoming link is held in shared state until appInitComplete has also run; whichever
 * of setLaunchLinkProperties and appInitComplete comes second fires the click event. Every string
 * handed to fireAppEvent passes through escapeJsString first.
 */
package com.iqiyi.iqibai.patch;

import android.app.Application;
import android.util.Base64;
import android.util.Log;

import com.microquation.linkedme.android.LinkedME;
import com.microquation.linkedme.android.callback.LMLinkCreateListener;
import com.microquation.linkedme.android.indexing.LMUniversalObject;
import com.microquation.linkedme.android.referral.LMError;
import com.microquation.linkedme.android.util.LinkProperties;

import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class LinkedMeSdk {

    private static final String TAG = "LinkedMeSdk";

    private static final LinkedMeSdk instance = new LinkedMeSdk();

    /**
     * Set by appInitComplete and never reset; together with _launchLinkProperties it gates
     * sendLaunchLinkProperties.
     */
    private boolean _appInited = false;
    /**
     * Properties of the most recent launch link, replaced by each setLaunchLinkProperties call and
     * not cleared after sending, so calling appInitComplete again fires the event again for the
     * same link.
     */
    private LinkProperties _launchLinkProperties = null;

    public static LinkedMeSdk getInstance() {
        return instance;
    }

    /**
     * Must run before the other methods: only this one passes the Application to
     * LinkedME.getInstance, while the rest use the no-argument overload. Immediate handling starts
     * off here and is switched on later in onResume.
     */
    public void init(Application application) {
        LinkedME.getInstance(application);
        LinkedME.getInstance().setImmediate(false);
        LinkedME.getInstance().setHandleActivity(MiddleActivity.class.getName());
    }

    /**
     * Every argument except type and _prefixUrl is tested with isEmpty, so those must be non-null.
     * The short link arrives later in the listener, not as a return value.
     */
    public void share(String type,
                      String carryData,
                      String _prefixUrl,
                      String title,
                      String h5Url,
                      String channel,
                      String feature,
                      String stage) {
        // Empty channel, feature and stage fall back to 微信, Share and Live.
        if (channel.isEmpty()) {
            channel = "微信";
        }
        if (feature.isEmpty()) {
            feature = "Share";
        }
        if (stage.isEmpty()) {
            stage = "Live";
        }

        // base64 encode
        Log.i(TAG, "raw share type=" + type + " carryData=" + carryData);
        // carryData is Base64-encoded with NO_WRAP, so the parameter holds no line breaks, using
        // the platform default charset; for example "ab" becomes "YWI=". An empty string is stored
        // unchanged.
        if (!carryData.isEmpty()) {
            carryData = Base64.encodeToString(carryData.getBytes(), Base64.NO_WRAP);
        }
        Log.i(TAG, "share type=" + carryData);

        LinkProperties linkProperties = new LinkProperties();
        linkProperties.setChannel(channel);
        linkProperties.setFeature(feature);
        linkProperties.setStage(stage);
        // Both control parameters are always added, even when empty; sendLaunchLinkProperties
        // reads them back by the same keys.
        linkProperties.addControlParameter("type", type);
        linkProperties.addControlParameter("carryData", carryData);
        if (!h5Url.isEmpty()) {
            linkProperties.setH5Url(h5Url);
        }

        LMUniversalObject lmUniversalObject = new LMUniversalObject();
        if (!title.isEmpty()) {
            lmUniversalObject.setTitle(title);
        }
        final String prefixUrl = _prefixUrl;
        lmUniversalObject.generateShortUrl(AppActivity.instance, linkProperties, new LMLinkCreateListener() {
            @Override
            public void onLinkCreate(String s, LMError lmError) {
                if (lmError == null) {
                    Log.i(TAG, "创建深度链接成功！创建的深度链接为：" + s);
                    // Prefix and short link are escaped separately, so a quote in either cannot
                    // close the single quotes around the combined argument.
                    JSBridge.fireAppEvent("NATIVE_LINKEDME_LINK_CREATE_SUCCESS", "'%s%s'", escapeJsString(prefixUrl), escapeJsString(s));
                } else {
                    Log.i(TAG, "创建深度链接失败！失败原因：" + lmError.getMessage());
                    JSBridge.fireAppEvent("NATIVE_LINKEDME_LINK_CREATE_FAILED", "'%s'", escapeJsString(lmError.getMessage()));
                }
            }
        });
    }

    public String getDeviceId() {
        return LinkedME.getInstance().getDeviceId();
    }

    /**
     * Called from MiddleActivity with the properties carried by the deep-link intent; the event
     * fires at once only if appInitComplete has already run.
     */
    public void setLaunchLinkProperties(LinkProperties linkProperties) {
        _launchLinkProperties = linkProperties;
        sendLaunchLinkProperties();
    }

    /**
     * Marks the JavaScript side as ready and flushes a link that arrived earlier; without this
     * call a launch link is held and never delivered.
     */
    public void appInitComplete() {
        _appInited = true;
        sendLaunchLinkProperties();
    }

    public void sendLaunchLinkProperties() {
        // check when app inited and LinkProperties ready
        if (!_appInited || _launchLinkProperties == null) {
            return;
        }

        // get result data
        HashMap<String, String> hashMap = _launchLinkProperties.getControlParams();
        // Keys match those written by share; either value is null when the link has no such
        // parameter.
        String type = hashMap.get("type");
        String carryData = hashMap.get("carryData");

        // base64 decode
        if (carryData != null && !carryData.isEmpty()) {
            // CR and LF are stripped first, so Base64 text wrapped over several lines still
            // decodes; bytes are turned back into text with the platform default charset,
            // mirroring share.
            String srcStr = carryData.replaceAll("(\\r|\\n)", "");
            carryData = new String(Base64.decode(srcStr, Base64.NO_WRAP));
        }

        String lmLink = _launchLinkProperties.getLMLink();
        Boolean isNewUser = _launchLinkProperties.isLMNewUser();
        String h5Url = _launchLinkProperties.getH5Url();
        String channel = _launchLinkProperties.getChannel();
        String feature = _launchLinkProperties.getFeature();
        String stage = _launchLinkProperties.getStage();

        // log result
        Log.i(TAG, "type " + type);
        Log.i(TAG, "carryData " + carryData);
        Log.i(TAG, "link(深度链接) " + lmLink);
        Log.i(TAG, "是否为新安装 " + isNewUser);
        Log.i(TAG, "h5Url " + h5Url);
        Log.i(TAG, "channel " + channel);
        Log.i(TAG, "feature " + feature);
        Log.i(TAG, "stage " + stage);

        // trigger javascript event
        JSONObject jsonObject = new JSONObject();
        // A JSONException leaves the object partly filled; the event below still fires with
        // whatever keys were added.
        try {
            jsonObject.put("mLink", lmLink);
            jsonObject.put("isNewUser", isNewUser);
            jsonObject.put("h5Url", h5Url);
            jsonObject.put("channel", channel);
            jsonObject.put("feature", feature);
            jsonObject.put("stage", stage);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Arguments are type, decoded carryData and the JSON text, each escaped; a null value
        // stays null after escaping.
        JSBridge.fireAppEvent("NATIVE_LINKEDME_LINK_CLICKED", "'%s', '%s', '%s'",
                escapeJsString(type), escapeJsString(carryData), escapeJsString(jsonObject.toString()));
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Sixteen extra chars of room for escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    // U+2028 and U+2029 are line terminators in JavaScript source, so they are
                    // escaped like the control characters.
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public void onCreate() {
        LinkedME.getInstance().onLMCreated(AppActivity.instance);
    }

    public void onStart() {
        LinkedME.getInstance().onLMStarted(AppActivity.instance);
    }

    /**
     * Turns immediate handling on after resuming; it has been off since init.
     */
    public void onResume() {
        LinkedME.getInstance().onLMResumed(AppActivity.instance);
        LinkedME.getInstance().setImmediate(true);
    }

    public void onPause() {
        LinkedME.getInstance().onLMPaused(AppActivity.instance);
    }

    public void onStop() {
        LinkedME.getInstance().onLMStoped(AppActivity.instance);
    }

    public void onDestroy() {
        LinkedME.getInstance().onLMDestoryed(AppActivity.instance);
    }
}
