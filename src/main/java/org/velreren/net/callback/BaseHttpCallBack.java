/*
 * Adapter for IHttpCallback whose callbacks do nothing by default. A Response is passed down
 * through onResponse(result, headers) to onResponse(result), so subclasses override only the level
 * they need.
 */
package org.velreren.net.callback;

import java.util.Map;

import org.velreren.net.Response;
import org.velreren.net.exception.HttpException;

public abstract class BaseHttpCallBack<T> implements IHttpCallback<T> {

    /**
     * called when parse success
     */
    @Override
    public void onResponse(T result) {

    }

    public void onResponse(T result, Map<String, String> headers) {
        onResponse(result);
    }

    public void onResponse(Response<T> response) {
        Map<String, String> headers = null;
        try {
            if (null != response.cacheEntry) {
                headers = response.cacheEntry.responseHeaders;
            }
            // Headers stay null when the response has no cache entry; any exception thrown by an
            // override is caught and printed here.
            onResponse(response.result, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * override optionally
     */
    @Override
    public void onErrorResponse(HttpException exception) {

    }
}
