package com.qiyi.baselib.utils.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's baselib DeviceUtil: device facts from the telephony, wifi and activity
 * services. A value the system refuses (missing permission) or lacks comes back as "" (or -1).
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtil {

    /** MAC addresses the system reports when the real one is hidden or unknown. */
    public static final List<String> FAILMAC = Arrays.asList("02:00:00:00:00:00", "00:00:00:00:00:00");

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : Build.VERSION.SDK_INT >= 26 ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** GSM cell id of the serving cell, -1 when unknown or not allowed. */
    public static int getMobileCellId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            CellLocation location = tm == null ? null : tm.getCellLocation();
            return location instanceof GsmCellLocation ? ((GsmCellLocation) location).getCid() : -1;
        } catch (SecurityException e) {
            return -1;
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return "";
    }

    public static String getOSVersionInfo() {
        return Build.VERSION.RELEASE;
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    /** Memory available to new processes, in bytes (0 when unknown). */
    public static long getAvailMemorySize() {
        return HardwareConfigurationUtils.readMemInfo("MemAvailable:");
    }
}
