package org.velreren.basecore.io.multiprocess;

import android.content.Context;

import org.velreren.basecore.utils.SharedPreferencesFactory;

/**
 * Reads settings that every process of the app must see alike. The app runs in a single process,
 * so the default preferences file is read directly.
 */
public class ConsistencyDataUtils {

    public static String getValueSync(Context context, String key, String defaultValue) {
        return SharedPreferencesFactory.get(context, key, defaultValue);
    }
}
