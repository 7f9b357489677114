package com.qiyi.baselib.utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's baselib JsonUtil: null-safe reads from a JSONObject, objects from key and value lists.
 */
public class JsonUtil {

    public static int readInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }

    /** A JSON object with keys[i] set to values[i] (null values as JSON null). */
    public static JSONObject createJsonWithAfferentValue(List<String> keys, List<?> values) {
        JSONObject json = new JSONObject();
        setAfferentValue2JSON(json, keys, values);
        return json;
    }

    /** Sets keys[i] to values[i] in json (null values as JSON null). */
    public static void setAfferentValue2JSON(JSONObject json, List<String> keys, List<?> values) {
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            try {
                json.put(keys.get(i), values.get(i) == null ? JSONObject.NULL : values.get(i));
            } catch (JSONException e) {
                // a NaN or infinite number: the key is left out
            }
        }
    }

    /** The string at key, "" when json is null or has none. */
    public static String readString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    /** The object at key, null when json is null or has none. */
    public static JSONObject readObj(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}
