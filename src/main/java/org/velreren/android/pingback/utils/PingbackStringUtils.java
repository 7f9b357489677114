/*
 * Splits a URL, or a bare query string, into an unmodifiable key/value map, URL-decoding each
 * value as UTF-8 while leaving keys as written.
 */
package org.velreren.android.pingback.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PingbackStringUtils {
    private PingbackStringUtils() {
    }

    /**
     * Returns the raw text when decoding fails, for example on a malformed "%zz" escape, so one
     * bad value does not drop the pair.
     */
    private static String urlDecoding(String value) {
        try {
            // use UTF-8 by default.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }

        return value;
    }

    @NonNull
    public static Map<String, String> parseQueryParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return Collections.emptyMap();
        }

        final int firstEqual = url.indexOf('=');
        final int firstQ = url.indexOf('?');

        // '?' marks the query only if it comes before the first '='. For "a?b=1&c=2", the query
        // becomes "b=1&c=2". For "x=a?b", the whole string is parsed and gives x -> "a?b".
        final boolean hasQ = (firstQ >= 0) && (firstEqual > firstQ);
        String queryPart = hasQ ? url.substring(firstQ + 1) : url;
        String[] params = queryPart.split("&");

        if (params.length > 0) {
            final Map<String, String> kv = new HashMap<>(params.length);
            for (String p : params) {
                // The limit of 2 keeps any further '=' inside the value. Pairs without '=' or with
                // an empty key are skipped, and a repeated key keeps its last value.
                String[] kvPair = p.split("=", 2);
                if (kvPair.length == 2 && !TextUtils.isEmpty(kvPair[0])) {
                    kv.put(kvPair[0], urlDecoding(kvPair[1]));
                }
            }

            return Collections.unmodifiableMap(kv);
        }

        return Collections.emptyMap();
    }
}
