/*
 * Each query copies sDelegate into a local once, so a setDelegate on another thread between the
 * null check and the call cannot change which object is used. There is no ordering requirement:
 * queries work before any delegate is set, through the fallbacks.
 */
package org.velreren.android.pingback.internal.utils;

import android.content.Context;

import com.qiyi.baselib.net.NetWorkTypeUtils;

import org.velreren.android.pingback.nettype.NetworkTypeDelegate;

/**
 * Network questions go to the host's delegate; without one, availability is asked of
 * NetWorkTypeUtils and type and MAC are unknown ("").
 */
public final class PingbackNetworkUtils {
    /**
     * volatile so a delegate set on one thread is seen by queries on others; null until
     * setDelegate is called.
     */
    private static volatile NetworkTypeDelegate sDelegate;

    private PingbackNetworkUtils() {
    }

    public static void setDelegate(NetworkTypeDelegate delegate) {
        sDelegate = delegate;
    }

    public static boolean isNetAvailable(Context context) {
        NetworkTypeDelegate delegate = sDelegate;
        if (delegate != null) {
            return delegate.isNetAvailable(context);
        }
        // The fallback counts the network as available whenever NetWorkTypeUtils returns any
        // network info, that is, when the result is non-null.
        return NetWorkTypeUtils.getAvailableNetWorkInfo(context) != null;
    }

    public static String getNetworkType(Context context) {
        NetworkTypeDelegate delegate = sDelegate;
        return delegate == null ? "" : delegate.getNetworkType(context);
    }

    public static String getWifiMac(Context context) {
        NetworkTypeDelegate delegate = sDelegate;
        return delegate == null ? "" : delegate.getWifiMac(context);
    }
}
