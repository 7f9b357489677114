/*
 * Singleton registry of pingback parameter appenders keyed by URL path, plus a default pingback
 * URL and a separate network-security appender. Registration reduces a URL to its path with
 * stripUrl, so host, scheme and query are ignored. getCommonParameter() strips the lookup URL the
 * same way and falls back to the default appender stored under the empty key when no path entry
 * matches.
 */
package org.velreren.android.pingback;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.params.PingbackParameterAppender;

/**
 * A registry to hold mapping between urls and parameters.
 *
 * Parameters could be attached to a url path or be global.
 *
 */
public class PingbackParameterRegistry {

    /**
     * Serves both as the default appender's key and as stripUrl's result for an empty URL, so
     * empty lookups land on the default appender.
     */
    private static final String EMPTY_KEY = "";
    private static volatile PingbackParameterRegistry mInstance;

    private String mDefaultPingbackUrl = null;
    // key is the stripped url path.
    private final Map<String, PingbackParameterAppender> mRegistry = new HashMap<>(4);
    private PingbackParameterAppender mNetworkSecurityParameterAppender;

    /**
     * Double-checked locking on a volatile field creates at most one registry.
     */
    public static PingbackParameterRegistry getInstance() {
        if (mInstance == null) {
            synchronized (PingbackParameterRegistry.class) {
                if (mInstance == null) {
                    mInstance = new PingbackParameterRegistry();
                }
            }
        }
        return mInstance;
    }

    public void registerDefaultUrl(String defaultPingbackUrl) {
        mDefaultPingbackUrl = defaultPingbackUrl;
    }

    public void registerDefaultCommonParameterAppender(PingbackParameterAppender appender) {
        mRegistry.put(EMPTY_KEY, appender);
    }

    public void registerCommonParameterAppender(String url, PingbackParameterAppender appender) {
        if (TextUtils.isEmpty(url) || appender == null) {
            return;
        }
        String strippedUrl = stripUrl(url);
        mRegistry.put(strippedUrl, appender);
    }

    public void registerNetworkSecurityParameterAppender(PingbackParameterAppender appender) {
        mNetworkSecurityParameterAppender = appender;
    }

    @Nullable
    public PingbackParameterAppender getNetworkSecurityParameterAppender() {
        return mNetworkSecurityParameterAppender;
    }

    /**
     * Also removes the default appender, but keeps the default URL and the network-security
     * appender.
     */
    public void clear() {
        mRegistry.clear();
    }

    @Nullable
    /*package*/ PingbackParameterAppender getCommonParameter(String url) {
        String key = stripUrl(url);
        if (TextUtils.isEmpty(key) || !mRegistry.containsKey(key)) {
            key = EMPTY_KEY;
        }
        return mRegistry.get(key);
    }

    /*package*/ String getDefaultPingbackUrl() {
        // An unset URL throws in debug builds; in release the built-in fallback is stored, so
        // later calls return it without rechecking.
        if (TextUtils.isEmpty(mDefaultPingbackUrl)) {
            if (PingbackLog.isDebug()) {
                throw new PingbackRuntimeException("Pingback Default url not set!");
            }

            mDefaultPingbackUrl = "http://stats.example/v5/alt/act";
        }
        return mDefaultPingbackUrl;
    }

    @VisibleForTesting
    /*package*/ String stripUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return EMPTY_KEY;
        }
        char slash = '/';
        // May be protocol is not set.
        int hostStart = url.indexOf("://");
        // Without a scheme, the search for the path slash starts at the beginning of the string.
        if (hostStart < 0) {
            hostStart = 0;
        } else {
            // Skip "://"
            hostStart += 3;
        }

        int totalLen = url.length();
        int pathStart = url.indexOf(slash, hostStart);
        if (pathStart < 0 || pathStart == totalLen - 1) {
            return String.valueOf(slash);
        }

        // Find out path and query separator
        int queryStart = url.indexOf('?', hostStart);
        // No query parameters
        if (queryStart < 0) {
            queryStart = totalLen;
        }

        // Only a slash before the query, or the query starts before any path.
        if (queryStart <= pathStart + 1) {
            return String.valueOf(slash);
        }

        return url.substring(pathStart, queryStart);
    }
}
