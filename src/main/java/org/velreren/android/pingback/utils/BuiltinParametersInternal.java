/*
 * Static helpers that supply session, device and app values for pingback parameters. Session
 * values (citime, De, sid) come from SessionManager, and device identifiers come from DeviceId,
 * with null turned into "". version, androidId, imei and macAddress read the context from
 * PingbackContextHolder and keep the first non-empty result in a volatile static field. An empty
 * result is stored but still counts as a miss, so the next call looks again. The MAC lookup first
 * asks WifiManager and, failing that, enumerates network interfaces. De and Ce are built fresh on
 * every call from the clock and random numbers.
 */
package org.velreren.android.pingback.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Random;

import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.Md5;
import org.velreren.video.DeviceId;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class BuiltinParametersInternal {
    private static final String TAG = BuiltinParametersInternal.class.getSimpleName();

    // 无效的mac地址
    private static final ArrayList<String> INVALID_MAC = new ArrayList<>(2);

    static {
        // A Wi-Fi MAC equal to one of these entries is treated like an empty one, so macAddress()
        // falls back to getMacByConfig().
        INVALID_MAC.add("02:00:00:00:00:00");
        INVALID_MAC.add("0");
    }

    private BuiltinParametersInternal() {

    }

    public static long citime() {
        return SessionManager.getCitime();
    }

    // 获取发送时De
    @NonNull
    public static String de() {
        return SessionManager.getDe();
    }

    // 获取当前 SessionId
    @NonNull
    public static String sid() {
        return SessionManager.getSessionId();
    }

    // 获取当前 SessionId
    @NonNull
    public static String sid(String statisticsSdkKey) {
        return SessionManager.getSessionId(statisticsSdkKey);
    }

    // 获取机型
    public static String model() {
        return android.os.Build.MODEL;
    }

    public static String osv() {
        return android.os.Build.VERSION.RELEASE;
    }

    // 获取IQID
    @NonNull
    public static String iqid(Context context) {
        // A null context returns "" without calling DeviceId. A null from DeviceId is also mapped
        // to "", which keeps the @NonNull promise.
        if (context == null) return "";

        String s = DeviceId.getIQID(context);
        return s == null ? "" : s;
    }

    @NonNull
    public static String biqid(Context context) {
        if (context == null) return "";

        String s = DeviceId.getBaseIQID(context);
        return s == null ? "" : s;
    }

    @NonNull
    public static String oaid(Context context) {
        if (context == null) {
            return "";
        }
        String s = DeviceId.getOAID(context);
        return s == null ? "" : s;
    }

    public static String version() {
        // A cached non-empty name skips the PackageManager lookup. The cache is filled only on
        // success, so a failed lookup is retried on the next call.
        if (!TextUtils.isEmpty(sVersion)) {
            return sVersion;
        }

        Context context = PingbackContextHolder.getContext();
        if (context == null) {
            return "";
        }

        try {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            // The manager and the package info are both null-checked before versionName is read. A
            // missing package is logged and yields "".
            if (packageManager != null && (packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0)) != null) {
                sVersion = packageInfo.versionName;
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            PingbackLog.e(TAG, nameNotFoundException);
        }
        return "";
    }

    // 获取AndroidId
    @SuppressLint("HardwareIds")
    public static String androidId() {
        if (!TextUtils.isEmpty(sAndroidId)) {
            return sAndroidId;
        }
        Context context = PingbackContextHolder.getContext();
        if (context == null) {
            return "";
        }
        try {
            sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (SecurityException e) {
            sAndroidId = "";
        }
        if (sAndroidId == null) {
            sAndroidId = "";
        }
        return sAndroidId;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String imei() {
        // >Android9 拿不到IMEI
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        if (!TextUtils.isEmpty(sImei)) {
            return sImei;
        }

        String imei = "";
        Context context = PingbackContextHolder.getContext();
        if (context == null) {
            return "";
        }

        // The permission is checked for this process's pid and uid first. Without it, the IMEI
        // stays "" and getDeviceId is never called.
        if (hasSelfPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            } catch (SecurityException e) {
                PingbackLog.e(TAG, e);
            }
        }
        if (imei == null) {
            imei = "";
        }
        sImei = imei;
        return imei;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String macAddress() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        if (!TextUtils.isEmpty(sMacAddress)) {
            return sMacAddress;
        }

        String macAddress = "";
        Context context = PingbackContextHolder.getContext();
        if (context == null) {
            return "";
        }

        if (hasSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        macAddress = wifiInfo.getMacAddress();
                    }
                }
            } catch (SecurityException e) {
                PingbackLog.e(TAG, e);
            }
        }
        // The interface fallback also runs when the permission is missing or WifiManager is
        // unavailable, because macAddress is still "" then.
        if (TextUtils.isEmpty(macAddress) || INVALID_MAC.contains(macAddress)) {
            macAddress = getMacByConfig();
        }

        if (macAddress == null) {
            macAddress = "";
        }
        sMacAddress = macAddress;
        return sMacAddress;
    }

    /**
     * wlan0 is tried first and eth0 only if wlan0 gives "". An exception is logged and ends the
     * search with whatever was found before it, usually "".
     */
    private static String getMacByConfig() {
        String macAddress = "";
        final String wlan0 = "wlan0";
        final String eth0 = "eth0";
        try {
            macAddress = getMacAddrByInterfaceName(wlan0);
            PingbackLog.v(TAG, "getMacAddrByInterfaceName: " + wlan0, macAddress);
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = getMacAddrByInterfaceName(eth0);
                PingbackLog.v(TAG, "getMacAddrByInterfaceName: " + eth0, macAddress);
            }

        } catch (IOException | SecurityException e) {
            PingbackLog.e(TAG, e);
        }
        return macAddress;
    }

    /**
     * Builds the MAC as colon-separated uppercase hex. For example, bytes {0x1A, 0xAB} give
     * "1A:AB:", and the trailing colon is then removed to give "1A:AB". An unknown name, or a
     * match with no hardware address, gives "".
     */
    private static String getMacAddrByInterfaceName(String interfaceName) throws SocketException {
        if (TextUtils.isEmpty(interfaceName)) {
            return "";
        }

        StringBuilder macSB = new StringBuilder();
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
            NetworkInterface nif = en.nextElement();
            String interfaceNameTemp = nif.getName();
            if (!TextUtils.isEmpty(interfaceNameTemp) && interfaceNameTemp.equals(interfaceName)) {
                byte[] macByte = nif.getHardwareAddress();
                if (macByte == null || macByte.length == 0) {
                    continue;
                }
                for (byte b : macByte) {
                    // %02X prints each byte, negative ones included, as exactly two hex digits,
                    // because Formatter treats a Byte as unsigned for %X.
                    macSB.append(String.format("%02X:", b));
                }
                if (macSB.length() > 0) {
                    macSB.deleteCharAt(macSB.length() - 1);
                }
                break;
            }
        }
        return macSB.toString();
    }

    /**
     * 生成 De 参数
     */
    @NonNull
    public static String buildDe() {
        // 生成随机数
        double minData = 1E11;
        double maxData = 9E11 - 1;
        // Math.random() is in [0, 1), so tempData lies in [1E11, 1E12 - 1). Cast to a long, that
        // is a twelve-digit decimal number.
        double tempData = Math.random() * maxData + minData;
        // 第一部分36进制de
        long deFirst = (long) tempData;
        String deFirstString = Long.toString(deFirst, 36);

        // 第二部分36进制de
        long time = System.currentTimeMillis();
        // The first part plus the current time in millis becomes the second part. Its base-36 form
        // varies with both the time and the random value.
        long m = deFirst + time;
        String deSecondString = Long.toString(m, 36);

        // The time-based part comes first, followed by the random part, so the random part's
        // base-36 digits are always the suffix.
        String result = deSecondString + deFirstString;
        String finalResult = result.toLowerCase();
        return finalResult;
    }

    /**
     * 生成Ce参数
     * @param userId 用户ID, 可为空
     */
    @NonNull
    public static String buildCe(@Nullable String userId) {
        // The MD5 input joins the user ID (or "" when null), the current millis and a random int.
        // Two calls in the same millisecond for the same user therefore still differ with high
        // probability. A null MD5 result becomes "".
        String ce = Md5.md5((userId == null ? "" : userId) + String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        if (ce == null) ce = "";
        return ce;
    }

    /**
     * Permission is checked against this process's own pid and uid. A null context or an empty
     * permission name counts as not granted.
     */
    private static boolean hasSelfPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }

        int pid = android.os.Process.myPid();
        int uid = android.os.Process.myUid();
        return context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * These caches are shared across threads. volatile makes a stored value visible to later
     * readers, but two threads can still both compute it on first use.
     */
    private static volatile String sAndroidId = null;
    private static volatile String sMacAddress = null;
    private static volatile String sVersion = null;
    private static volatile String sImei = null;
}
