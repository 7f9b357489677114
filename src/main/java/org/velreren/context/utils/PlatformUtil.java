package org.velreren.context.utils;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.context.QyContext;
import org.velreren.context.property.QYProperties;

/**
 * Which of the maker's platforms this build is (told by its package name, see ApkInfoUtil) and the
 * platform codes it sends, which are settings (QYProperties).
 */
public class PlatformUtil {

    public static boolean isGplayPlatform() {
        return ApkInfoUtil.isGlayPackage(QyContext.getAppContext());
    }

    public static boolean isPpsPlatform() {
        return ApkInfoUtil.isPpsPackage(QyContext.getAppContext());
    }

    public static boolean isGpadPlatform() {
        return ApkInfoUtil.isQiyiHdPackage(QyContext.getAppContext());
    }

    /** "GPad" for the pad build, "GPhone" for the phone builds (sent as secure_p). */
    public static String getPlatFormType(Context context) {
        return ApkInfoUtil.isQiyiHdPackage(context) ? "GPad" : "GPhone";
    }

    /** The channel key of the Google Play build; QyContext.isGoogleChannel compares with it. */
    public static String getGoogleChannelKey(Context context) {
        return QYProperties.getInstance().get(context, "google_app_key");
    }

    public static String getAppT(Context context) {
        return QYProperties.getInstance().get(context, "app_t");
    }

    public static String getPlatformId(Context context) {
        return QYProperties.getInstance().get(context, "platform_id");
    }

    public static String getAgentType(Context context) {
        return QYProperties.getInstance().get(context, "agent_type");
    }

    /** The verification values the common parameters carry (secure_v, secure_p), as headers. */
    public static Map<String, String> getSecurityHeaderInfo(Context context) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("secure_v", "1");
        headers.put("secure_p", getPlatFormType(context));
        return headers;
    }
}
