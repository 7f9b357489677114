package org.velreren.android.pingback.params;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.android.pingback.Pingback;

/**
 * Parameters added to every pingback: fixed values or getters read at build time. A later add under
 * the same key replaces the earlier one; a pingback's own value for a key is kept.
 */
public final class GlobalExtraParameters {
    private static final Map<String, Object> PARAMS = new ConcurrentHashMap<>();

    private GlobalExtraParameters() {
    }

    public static void addAll(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            add(e.getKey(), e.getValue());
        }
    }

    public static void add(String key, String value) {
        put(key, value);
    }

    public static void add(String key, StringParamGetter getter) {
        put(key, getter);
    }

    private static void put(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            PARAMS.put(key, value);
        }
    }

    public static void remove(String key) {
        if (key != null) {
            PARAMS.remove(key);
        }
    }

    public static void appendTo(Pingback pingback) {
        for (Map.Entry<String, Object> e : PARAMS.entrySet()) {
            Object v = e.getValue();
            pingback.addParamIfNotContains(e.getKey(),
                    v instanceof StringParamGetter ? ((StringParamGetter) v).get() : (String) v);
        }
    }
}
