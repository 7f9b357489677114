/*
 * Persists two values in the "webview_sp" SharedPreferences file: a saved timestamp and the last
 * stored Chrome UA string. isInPeriod compares the time since the timestamp written by
 * setCurrentTimeSp with a day count. When nothing has been saved, the getters fall back to 0 and
 * "".
 */
package com.iqiyi.webcontainer.utils;

import android.content.Context;

import org.velreren.basecore.utils.SharedPreferencesFactory;

public class WebViewSpHelper {

    // 混合类prefs名
    private static final String PREFS_NAME = "webview_sp";
    // 用户上一次使用的Chrome UA
    private static String HISTORY_UA = "HISTORY_UA";
    private static String CURRENT_TIME = "CURRENT_TIME";

    /**
     * Elapsed time is truncated to whole days by integer division. A timestamp saved 36 hours ago
     * gives 129600000 / 1000 / 60 / 60 / 24 = 1, so a gap of 1 returns true. With no saved time
     * the baseline is 0, so the day count runs from the epoch and exceeds any small gap.
     */
    public static boolean isInPeriod(Context context, int gap) {
        long currentTime = System.currentTimeMillis();
        long saveTime = getSavedTime(context);
        long gapTime = (currentTime - saveTime) / 1000 / 60 / 60 / 24;
        return gapTime <= gap;
    }

    public static void setCurrentTimeSp(Context context) {
        long currentTime = System.currentTimeMillis();
        SharedPreferencesFactory.set(context, CURRENT_TIME, currentTime, PREFS_NAME);
    }

    public static long getSavedTime(Context context) {
        return SharedPreferencesFactory.get(context, CURRENT_TIME, 0L, PREFS_NAME);
    }


    public static void setChoromeHistoryUA(Context context, String ua) {
        SharedPreferencesFactory.set(context, HISTORY_UA, ua, PREFS_NAME);
    }

    public static String getChoromeHistoryUA(Context context) {
        return SharedPreferencesFactory.get(context, HISTORY_UA, "", PREFS_NAME);
    }


}
