package com.qiyi.baselib.utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's baselib JsonUtil: null-safe reads from a JSONObject.
 */
public class JsonUtil {

    public static int readInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }

    /** A JSON object with keys[i] set to values[i] (null values as JSON null). */
    public static JSONObject createJsonWithAfferentValue(List<String> keys, List<?> values) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            try {
                json.put(keys.get(i), values.get(i) == null ? JSONObject.NULL : values.get(i));
            } catch (JSONException e) {
                // a NaN or infinite number: the key is left out
            }
        }
        return json;
    }
}
