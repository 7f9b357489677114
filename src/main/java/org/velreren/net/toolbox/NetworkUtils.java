/*
 * Maps the active connection to a coarse NetworkStatus and checks whether any interface holds a
 * routable IPv6 address; both read system state on each call and keep nothing.
 */
package org.velreren.net.toolbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's network as the DNS caches see it.
 */
public class NetworkUtils {

    public enum NetworkStatus {
        OFF, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, OTHER
    }

    public static NetworkStatus getNetworkStatus(Context context) {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service or a thrown exception leaves info null, which reads as OFF.
            info = cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            // no permission or no service: no network known
        }
        // A known but not yet connected network also counts as OFF.
        if (info == null || !info.isConnected()) {
            return NetworkStatus.OFF;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkStatus.WIFI;
        }
        // Types other than Wi-Fi and mobile, such as Ethernet, become OTHER.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkStatus.OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkStatus.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // NR is grouped with LTE, so 5G also reports MOBILE_4G.
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkStatus.MOBILE_4G;
            default:
                // Every other subtype, including unknown ones and ones such as UMTS or HSPA,
                // becomes MOBILE_3G.
                return NetworkStatus.MOBILE_3G;
        }
    }

    /**
     * True when some interface has a global IPv6 address.
     */
    public static boolean ifSupportIPv6() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Loopback, link-local (fe80::/10) and site-local (fec0::/10) addresses are
                    // excluded, so an interface with only fe80::1 gives false.
                    if (address instanceof Inet6Address && !address.isLoopbackAddress()
                            && !address.isLinkLocalAddress() && !address.isSiteLocalAddress()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        // Also reached when listing interfaces throws.
        return false;
    }
}
