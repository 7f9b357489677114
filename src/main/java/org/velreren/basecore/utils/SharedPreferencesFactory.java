package org.velreren.basecore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Typed reads and writes of the app's SharedPreferences. Without a file name the default file
 * {@link #DEFAULT_SP_NAME} is used, the same name QyContextProvider.buildSpUri defaults to.
 */
public class SharedPreferencesFactory {

    public static final String DEFAULT_SP_NAME = "default_sharePreference";

    public static String get(Context context, String key, String defaultValue) {
        return get(context, key, defaultValue, DEFAULT_SP_NAME);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return get(context, key, defaultValue, DEFAULT_SP_NAME);
    }

    public static int get(Context context, String key, int defaultValue) {
        return get(context, key, defaultValue, DEFAULT_SP_NAME);
    }

    public static String get(Context context, String key, String defaultValue, String spName) {
        return sp(context, spName).getString(key, defaultValue);
    }

    public static boolean get(Context context, String key, boolean defaultValue, String spName) {
        return sp(context, spName).getBoolean(key, defaultValue);
    }

    public static int get(Context context, String key, int defaultValue, String spName) {
        return sp(context, spName).getInt(key, defaultValue);
    }

    public static long get(Context context, String key, long defaultValue, String spName) {
        return sp(context, spName).getLong(key, defaultValue);
    }

    public static float get(Context context, String key, float defaultValue, String spName) {
        return sp(context, spName).getFloat(key, defaultValue);
    }

    public static void set(Context context, String key, String value) {
        set(context, key, value, false);
    }

    /** With commitNow the value is on disk when this returns; otherwise it is written in the background. */
    public static void set(Context context, String key, String value, boolean commitNow) {
        SharedPreferences.Editor editor = sp(context, DEFAULT_SP_NAME).edit().putString(key, value);
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void set(Context context, String key, boolean value) {
        sp(context, DEFAULT_SP_NAME).edit().putBoolean(key, value).apply();
    }

    public static void set(Context context, String key, long value) {
        sp(context, DEFAULT_SP_NAME).edit().putLong(key, value).apply();
    }

    public static void set(Context context, String key, String value, String spName) {
        sp(context, spName).edit().putString(key, value).apply();
    }

    public static void set(Context context, String key, long value, String spName) {
        sp(context, spName).edit().putLong(key, value).apply();
    }

    private static SharedPreferences sp(Context context, String spName) {
        return context.getSharedPreferences(TextUtils.isEmpty(spName) ? DEFAULT_SP_NAME : spName, Context.MODE_PRIVATE);
    }
}
