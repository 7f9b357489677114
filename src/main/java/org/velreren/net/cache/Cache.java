package org.velreren.net.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of response bodies keyed by the request's cache key.
 */
public interface Cache {

    /**
     * May block; called once from the cache dispatcher's own thread.
     */
    void initialize();

    Entry get(String key);

    /**
     * @param stringMode true gives the body as stringData instead of data
     */
    Entry get(String key, boolean stringMode);

    void put(String key, Entry entry);

    void remove(String key);

    void clear();

    long getSize();

    class Entry {
        public byte[] data;

        public String stringData;

        public long contentLength;

        public Map<String, String> responseHeaders = new HashMap<>();

        public Map<String, List<String>> multiHeaders;

        public String etag;

        /**
         * Times in ms since the epoch: the Last-Modified and Date headers, when the entry goes
         * stale by its headers (ttl, softTtl) and when it was stored (cacheTime).
         */
        public long lastModified;

        public long serverDate;

        public long ttl;

        public long softTtl;

        public long cacheTime;

        /**
         * @param expiredTime the request's lifetime for the entry in ms; 0 or less keeps the
         *                    lifetime the response headers gave
         */
        public boolean isExpired(long expiredTime) {
            long now = System.currentTimeMillis();
            return expiredTime > 0 ? now - cacheTime > expiredTime : ttl < now;
        }
    }
}
