package org.velreren.video.v2.util;

import android.content.Context;

import org.velreren.basecore.utils.SharedPreferencesFactory;

public class PrefUtil {
    private static final String KEY_OAID = "key_oaid_info";

    /**
     * The OAID info as the JSON that OaidInfo.toString() writes, or "" when none is stored.
     */
    public static String getOaid(Context context) {
        return SharedPreferencesFactory.get(context, KEY_OAID, "");
    }

    public static void saveOaid(Context context, String oaidJson) {
        SharedPreferencesFactory.set(context, KEY_OAID, oaidJson);
    }
}
