package com.qiyi.baselib.utils;

import org.json.JSONObject;

/**
 * Stand-in for the maker's baselib JsonUtil: null-safe reads from a JSONObject.
 */
public class JsonUtil {

    public static int readInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }
}
