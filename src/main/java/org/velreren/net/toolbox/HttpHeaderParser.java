/*
 * Turns a NetworkResponse into a Cache.Entry and extracts the response charset; header lookups are
 * case-insensitive and absent or unparseable dates read as 0. ttl values are absolute epoch
 * milliseconds on the local clock, not durations.
 */
package org.velreren.net.toolbox;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.internal.http.HttpDate;

import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.cache.Cache;

/**
 * Reads cache and charset information from response headers.
 */
public class HttpHeaderParser {

    /**
     * The response as a cache entry. Its lifetime (ttl) comes from Cache-Control max-age, else
     * from Expires minus Date; without either, or with no-cache/no-store, it is stale at once.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate = parseDate(header(headers, "Date"));
        long expires = parseDate(header(headers, "Expires"));
        // Expires minus Date is added to the local clock, so server clock skew does not matter:
        // Date 12:00:00 and Expires 12:05:00 give now + 300000. A missing Date or an Expires
        // before it gives 0.
        long ttl = serverDate > 0 && expires >= serverDate ? now + expires - serverDate : 0;
        String cacheControl = header(headers, "Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                // no-cache or no-store wins over everything: it zeroes ttl and stops the scan,
                // even after a max-age.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    ttl = 0;
                    break;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // max-age=60 gives now + 60000, overriding Expires; a later max-age
                        // overrides an earlier one, and a bad number leaves ttl unchanged.
                        ttl = now + Long.parseLong(token.substring(8)) * 1000;
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.stringData = response.stringContent;
        entry.contentLength = response.contentLength;
        entry.etag = header(headers, "ETag");
        entry.softTtl = ttl;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.lastModified = parseDate(header(headers, "Last-Modified"));
        entry.responseHeaders = headers;
        entry.multiHeaders = response.multiHeaders;
        entry.cacheTime = now;
        return entry;
    }

    /**
     * The charset of the Content-Type header, UTF-8 when it names none.
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = header(headers, "Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=");
                // Content-Type 'text/html; charset="ISO-8859-1"' gives ISO-8859-1; a parameter
                // without '=' or with a second '=' is skipped.
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    /**
     * A fresh entry holding only data, stored now.
     */
    public static Cache.Entry createCacheEntry(byte[] data) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        // data must not be null, since its length is read.
        entry.contentLength = data.length;
        entry.responseHeaders = new HashMap<>();
        entry.cacheTime = System.currentTimeMillis();
        return entry;
    }

    private static String header(Map<String, String> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // The first match in the map's iteration order wins; a null key never matches.
                if (name.equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private static long parseDate(String value) {
        Date date = value != null ? HttpDate.parse(value) : null;
        // 0 means no date, which the ttl check above treats as absent.
        return date != null ? date.getTime() : 0;
    }
}
