/*
 * Static helper around one shared Cache, set through setCache, that reads an entry's cacheTime,
 * replaces an entry's body while keeping its metadata, removes an entry, reads a body as text, or
 * clears everything. Each method first checks that a cache has been set and, except clear, that
 * the key is non-empty. When a check fails it logs and returns 0, null or nothing, so setCache
 * must run before the other calls have any effect.
 */
package org.velreren.net.cache;

import android.text.TextUtils;

import org.velreren.net.HttpLog;
import org.velreren.net.toolbox.ConvertTool;
import org.velreren.net.toolbox.HttpHeaderParser;

public class ExpiredTimeCache {

    public static final boolean DEBUG = HttpLog.DEBUG;

    /**
     * Shared by every caller in the process; stays null until setCache is called, and may be
     * replaced at any time.
     */
    private static Cache mCache;

    public static void setCache(Cache mCache) {
        ExpiredTimeCache.mCache = mCache;
    }

    /**
     * Returns 0 when the cache is unset, the key is null or empty, or no entry exists, so a caller
     * cannot tell a missing entry from a stored cacheTime of 0.
     */
    public static long getCacheExpiredTime(String key) {
        if (mCache != null) {
            if (!TextUtils.isEmpty(key)) {
                Cache.Entry cacheEntry = mCache.get(key);
                if (cacheEntry != null) {
                    if (DEBUG)
                        HttpLog.d("getCacheExpiredTime->key:%s,%4d", key, cacheEntry.cacheTime);
                    return cacheEntry.cacheTime;
                } else {
                    if (DEBUG)
                        HttpLog.d("getCacheExpiredTime->key:%s,no entry!", key);
                }
            } else {
                if (DEBUG)
                    HttpLog.d("getCacheExpiredTime->key:%s,cacheKey is null!", key);
            }
        } else {
            if (DEBUG)
                HttpLog.d("getCacheExpiredTime->key:%s,mCache is null!", key);
        }

        return 0;
    }

    public static void alterCacheContentByKey(String key, byte[] data) {
        if (mCache == null) {
            HttpLog.e("ExpiredTimeCache: alterCacheContent mCache is null!");
            return;
        }

        if (TextUtils.isEmpty(key)) {
            HttpLog.e("ExpiredTimeCache: alterCacheContent mCacheKey is null!");
            return;
        }

        if (data == null) {
            HttpLog.e("ExpiredTimeCache: alterCacheContent data is null!");
            return;
        }

        // A fresh entry is built from the new bytes; the block below copies headers, validators,
        // TTLs and cacheTime from any existing entry, so only the body changes. With no existing
        // entry, the freshly built entry is stored as is.
        Cache.Entry newContent = HttpHeaderParser.createCacheEntry(data);
        Cache.Entry cachedContent = mCache.get(key);

        if (cachedContent != null && newContent != null) {
            newContent.responseHeaders = cachedContent.responseHeaders;
            newContent.serverDate = cachedContent.serverDate;
            newContent.etag = cachedContent.etag;
            newContent.ttl = cachedContent.ttl;
            newContent.softTtl = cachedContent.softTtl;
            newContent.lastModified = cachedContent.lastModified;
            // keep the original cache time
            newContent.cacheTime = cachedContent.cacheTime;
        }
        // The copy block above already skips a null newContent; this check keeps a null entry from
        // being put into the cache.
        if (newContent == null) {
            HttpLog.e("ExpiredTimeCache: alterCacheContent entry is null!");
            return;
        }

        mCache.put(key, newContent);

    }

    public static void removeCacheByKey(String key) {
        if (mCache == null) {
            HttpLog.e("ExpiredTimeCache: removeCacheByKey mCache is null!");
            return;
        }

        if (TextUtils.isEmpty(key)) {
            HttpLog.e("ExpiredTimeCache: removeCacheByKey mCacheKey is null!");
            return;
        }
        mCache.remove(key);
    }

    public static String getCacheContentByKey(String key) {
        if (mCache == null) {
            HttpLog.e("ExpiredTimeCache: getCacheContentByKey mCache is null!");
            return null;
        }
        if (TextUtils.isEmpty(key)) {
            HttpLog.e("ExpiredTimeCache: getCacheContentByKey mCacheKey is null!");
            return null;
        }
        Cache.Entry cacheEntry = mCache.get(key);
        if (cacheEntry == null || cacheEntry.data == null) {
            return null;
        }
        // The bytes are always decoded as UTF-8, whatever charset the original response used.
        return ConvertTool.convertToString(cacheEntry.data, "utf-8");
    }

    public static void clear() {
        if (mCache != null) {
            mCache.clear();
        }
    }

}
