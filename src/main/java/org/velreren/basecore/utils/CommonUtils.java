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
}
