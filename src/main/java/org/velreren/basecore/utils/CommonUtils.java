package org.velreren.basecore.utils;

import android.content.Context;

/**
 * Stores the device ids ("phone ids") the id helpers compute, in the default preferences file.
 */
public class CommonUtils {

    /** The stored id, "" when none. */
    public static String getPhoneId(Context context, String key) {
        return SharedPreferencesFactory.get(context, key, "");
    }

    public static void savePhoneId(Context context, String key, String value) {
        SharedPreferencesFactory.set(context, key, value);
    }

    /**
     * Whether the online-service page opens in the common web screen: a cloud switch in
     * "webview_sp", on unless it says "0".
     */
    public static boolean isUseCommonOnLineServiceActivity(Context context) {
        return !"0".equals(SharedPreferencesFactory.get(context, "USE_COMMON_ONLINE_SERVICE", "1", "webview_sp"));
    }
}
