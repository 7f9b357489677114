package org.velreren.android.pingback.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.velreren.android.pingback.nettype.NetworkTypeDelegate;

/**
 * Network questions go to the host's delegate; without one, availability is asked of the
 * ConnectivityManager and type and MAC are unknown ("").
 */
public final class PingbackNetworkUtils {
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
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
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
