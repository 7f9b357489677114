package com.qiyi.baselib.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.qiyi.baselib.utils.device.DeviceUtil;

/**
 * Stand-in for the maker's baselib NetWorkTypeUtils: the active network from the connectivity
 * service.
 */
public class NetWorkTypeUtils {

    public static NetworkStatus getNetworkStatus(Context context) {
        NetworkInfo info = getAvailableNetWorkInfo(context);
        if (info == null) {
            return NetworkStatus.OFF;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkStatus.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkStatus.OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkStatus.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkStatus.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkStatus.MOBILE_5G;
            default:
                return NetworkStatus.MOBILE_3G;
        }
    }

    /** The network kind as the "net_sts" code: -1 none, 1 wifi, 2/3/4/5 the mobile generation, 0 other. */
    public static String getNetWorkType(Context context) {
        switch (getNetworkStatus(context)) {
            case OFF:
                return "-1";
            case WIFI:
                return "1";
            case MOBILE_2G:
                return "2";
            case MOBILE_3G:
                return "3";
            case MOBILE_4G:
                return "4";
            case MOBILE_5G:
                return "5";
            default:
                return "0";
        }
    }

    /** The connected network, or null when there is none. */
    public static NetworkInfo getAvailableNetWorkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /** The connected network's type name ("WIFI", "MOBILE", ...), or null when there is none. */
    public static String getNetWorkApnType(Context context) {
        NetworkInfo info = getAvailableNetWorkInfo(context);
        return info == null ? null : info.getTypeName();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getAvailableNetWorkInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isNetAvailable(Context context) {
        return getNetworkStatus(context) != NetworkStatus.OFF;
    }

    /** The Wi-Fi interface's MAC address as the Wi-Fi service reports it; "" when unknown. */
    public static String getWlanMacAddress(Context context) {
        return DeviceUtil.getMacAddress(context);
    }
}
