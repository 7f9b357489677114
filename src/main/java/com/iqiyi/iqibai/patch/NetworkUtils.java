/*
 * Reduces the active network from ConnectivityManager to one of four codes, for callers that need
 * online versus offline and the rough kind of link.
 */
package com.iqiyi.iqibai.patch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * 0 offline, 1 Wi-Fi, 2 mobile, 3 any other connection.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, and a network that is present but not connected
        // all count as TYPE_NOT_CONNECTED.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            // Ethernet, VPN, Bluetooth and any other type become TYPE_OTHER (3).
            default:
                return TYPE_OTHER;
        }
    }
}
