/*
 * Carries either a parsed result or an HttpException, never both, together with the status code,
 * cache entry and final URL. isSuccess depends only on error being null. fromCache, intermediate
 * and cacheTimestamp stay mutable, so the caller can mark a response after it is built.
 */
package org.velreren.net;

import org.velreren.net.cache.Cache;
import org.velreren.net.exception.HttpException;

/**
 * The parsed answer of a request: a result, or an error when it failed.
 */
public class Response<T> {

    public final T result;

    public final HttpException error;

    public final int statusCode;

    public final Cache.Entry cacheEntry;

    public final String finalUrl;

    public boolean fromCache = false;

    /**
     * True for a response that another one will follow; the request is then not finished yet.
     */
    public boolean intermediate = false;

    public long cacheTimestamp;

    private Response(T result, HttpException error, int statusCode, Cache.Entry cacheEntry, String finalUrl) {
        this.result = result;
        this.error = error;
        this.statusCode = statusCode;
        this.cacheEntry = cacheEntry;
        this.finalUrl = finalUrl;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry, int statusCode, long contentLength,
                                          long networkTimeMs, String protocolType, String httpVersion, String finalUrl) {
        return new Response<>(result, null, statusCode, cacheEntry, finalUrl);
    }

    public static <T> Response<T> error(HttpException error, int statusCode) {
        return error(error, statusCode, null);
    }

    public static <T> Response<T> error(HttpException error, int statusCode, String finalUrl) {
        // An error response has neither a result nor a cache entry, so callers read only error,
        // statusCode and finalUrl from it.
        return new Response<>(null, error, statusCode, null, finalUrl);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public void setCacheTimestamp(long cacheTimestamp) {
        this.cacheTimestamp = cacheTimestamp;
    }
}
