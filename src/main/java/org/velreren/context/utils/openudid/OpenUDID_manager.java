package org.velreren.context.utils.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * OpenUDID: an id kept in the app's preferences, taken from ANDROID_ID when that is usable, else a
 * random 64-bit hex value. Once made it never changes.
 */
public class OpenUDID_manager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    /** ANDROID_ID that many devices of one old Android version shared. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static String sOpenUDID;

    public static boolean isInitialized() {
        return sOpenUDID != null;
    }

    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() < 15 || SHARED_ANDROID_ID.equals(id)) {
                id = new BigInteger(64, new SecureRandom()).toString(16);
            }
            prefs.edit().putString(PREF_KEY, id).apply();
        }
        sOpenUDID = id;
    }

    /** The id, or null before sync. */
    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
