package org.velreren.net.toolbox;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Protocol;

/**
 * URL and protocol strings for logs and statistics.
 */
public class StringTool {

    public static String getUrl(Call call) {
        return call != null ? call.request().url().toString() : null;
    }

    /**
     * The query of url, without '?', or null when it has none.
     */
    public static String getQueryParam(String url) {
        int index = url != null ? url.indexOf('?') : -1;
        return index >= 0 ? url.substring(index + 1) : null;
    }

    public static String getUrlWithoutParam(String url) {
        int index = url != null ? url.indexOf('?') : -1;
        return index >= 0 ? url.substring(0, index) : url;
    }

    /**
     * As okhttp names it, e.g. "http/1.1" or "h2".
     */
    public static String getProtocol(Protocol protocol) {
        return protocol != null ? protocol.toString() : null;
    }

    /**
     * Sets the attempt's parameters on url: req_times (retries so far) and req_sn (the send time
     * in ms, followed by "_" and the nano time when one is given). A url okhttp cannot parse stays
     * as it is.
     */
    public static String modifyUri(String url, int retryCount, long currentTimeMillis, long nanoTime) {
        HttpUrl httpUrl = url != null ? HttpUrl.parse(url) : null;
        if (httpUrl == null) {
            return url;
        }
        return httpUrl.newBuilder()
                .setQueryParameter("req_times", String.valueOf(retryCount))
                .setQueryParameter("req_sn", nanoTime != 0 ? currentTimeMillis + "_" + nanoTime : String.valueOf(currentTimeMillis))
                .build().toString();
    }
}
