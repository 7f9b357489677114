package com.qiyi.baselib.utils.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

/**
 * Stand-in for the maker's utility library (com.qiyi.baselib): intent readers that survive a
 * malformed intent (an extra that cannot be unparcelled reads as absent).
 */
public class IntentUtils {

    public static String getStringExtra(Intent intent, String name) {
        try {
            return intent == null ? null : intent.getStringExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Parcelable getParcelableExtra(Intent intent, String name) {
        try {
            return intent == null ? null : intent.getParcelableExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Uri getData(Intent intent) {
        return intent == null ? null : intent.getData();
    }
}
