package org.velreren.net.callback;

import java.util.List;
import java.util.Map;

import org.velreren.net.Response;

/**
 * 获取response headers 的回调
 */
public abstract class MultiHeadersHttpCallback<T> implements IHttpCallback<T> {

    /**
     * @param result  the parsed result
     * @param headers the response headers, may be null
     */
    public abstract void onResponse(T result, Map<String, List<String>> headers);

    /**
     * Left empty because results for this callback arrive through the overload with multi-value
     * headers.
     */
    @Override
    public void onResponse(T result) {

    }


    /**
     * Delivers the result together with the cached multi-value headers.
     *
     * @param response the response
     */
    public void onResponse(Response<T> response) {
        // headers stays null when the response has no cache entry. Exceptions from the abstract
        // overload are printed and swallowed.
        Map<String, List<String>> headers = null;
        try {
            if (null != response.cacheEntry) {
                headers = response.cacheEntry.multiHeaders;
            }
            onResponse(response.result, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
