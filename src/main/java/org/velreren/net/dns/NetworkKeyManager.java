/*
 * Produces a string key naming the current network, which the DNS caches use to keep entries apart
 * per network: Wi-Fi gives SSID_BSSID, 3G or 4G gives "[MOBILE_NETWORK]_" plus the SIM operator
 * code, and anything else null. getCurrentKey returns the stored key and refreshes it by age,
 * either inline or on a private HandlerThread. updateCurrentKeySync also lets a network-change
 * listener set the key at once from a known status.
 */
package org.velreren.net.dns;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;
import org.velreren.net.toolbox.NetworkUtils;

public class NetworkKeyManager {
    public static final String MOBILE_NETWORK = "[MOBILE_NETWORK]";


    /**
     * Once the key is older than this, getCurrentKey still returns it but schedules a background
     * recompute.
     */
    private static final long CURRENT_NETWORK_TYPE_EXPIRE_DURATION = 30 * 1000;
    /**
     * Once the key is older than this, getCurrentKey recomputes it on the caller's thread before
     * returning.
     */
    private static final long CURRENT_NETWORK_TYPE_DIRECT_READ_DURATION = 10 * 60 * 1000;

    private static final int MSG_UPDATE_NETWORK_KEY = 1;

    private Context context;
    /**
     * Null until the first update, and whenever the network yields no usable key.
     */
    private volatile String currentKey = null;
    private volatile long lastUpdateTime = 0;

    private Handler handler;
    private HandlerThread handlerThread;

    public NetworkKeyManager(Context context) {
        this.context = context;
        // Updates posted by updateCurrentKeyAsync run on this one thread, one at a time, in the
        // order posted.
        handlerThread = new HandlerThread("NetworkKeyManager");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_UPDATE_NETWORK_KEY) {
                    // msg.obj carries the requesting call's time as a boxed Long; the recompute
                    // reads the network status itself.
                    updateCurrentKeySync((long)msg.obj);
                }
            }
        };
    }


    /**
     * lastUpdateTime starts at 0, so the first call depends on uptime: at 100000 ms since boot the
     * gap is over 30 s but under 10 minutes, so it only posts an update and returns null; at
     * 700000 ms it recomputes inline. Each call inside the async window posts another message
     * until the handler stores a newer time.
     */
    public String getCurrentKey() {
        long currentTime = SystemClock.elapsedRealtime();
        long lastUpdateTime = this.lastUpdateTime;
        if (currentTime - lastUpdateTime > CURRENT_NETWORK_TYPE_DIRECT_READ_DURATION) {
            updateCurrentKeySync(currentTime);
        } else if (currentTime - lastUpdateTime > CURRENT_NETWORK_TYPE_EXPIRE_DURATION) {
            updateCurrentKeyAsync(currentTime);
        }
        HttpLog.v("getCurrentKey costs %s", SystemClock.elapsedRealtime() - currentTime);
        return currentKey;
    }

    /**
     * The stored update time becomes the request time, not the moment the handler runs.
     */
    public void updateCurrentKeyAsync(long currentTime) {
        handler.sendMessage(Message.obtain(handler, MSG_UPDATE_NETWORK_KEY, currentTime));
    }

    public void updateCurrentKeySync(long currentTime) {
        updateCurrentKeySync(currentTime, NetworkUtils.getNetworkStatus(context));
    }

    public void updateCurrentKeySync(long currentTime, NetworkUtils.NetworkStatus networkStatus) {
        // The status comes from the caller or from this object's context, while the key itself is
        // built from HttpManager's context.
        String networkKey = generateCurrentKey(HttpManager.getInstance().getContext(), networkStatus);
        // Key and time change under one lock so they are written as a pair; getCurrentKey reads
        // the volatile fields without taking it.
        synchronized (this) {
            currentKey = networkKey;
            lastUpdateTime = currentTime;
        }
        HttpLog.v("updateCurrentKey costs %s", SystemClock.elapsedRealtime() - currentTime);
    }

    private String generateCurrentKey(Context context, NetworkUtils.NetworkStatus networkStatus) {
        if (networkStatus == NetworkUtils.NetworkStatus.WIFI) {
            return getWifiApKey(context);
        } else if (networkStatus == NetworkUtils.NetworkStatus.MOBILE_4G
                || networkStatus == NetworkUtils.NetworkStatus.MOBILE_3G) {
            return getMobileNetowrkKey(context);
        } else {
            return null;
        }
    }

    /**
     * Needs a BSSID, otherwise there is no key; a missing SSID becomes empty, giving "_" plus the
     * BSSID. An exception from getConnectionInfo is printed and also leads to null.
     */
    private String getWifiApKey(Context context) {
        if (context != null) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                WifiInfo currentInfo = null;
                try {
                    currentInfo = wifiMgr.getConnectionInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentInfo != null) {
                    String ssid = currentInfo.getSSID();
                    String bssid = currentInfo.getBSSID();
                    if (bssid == null) {
                        return null;
                    }
                    return (ssid == null ? "" : ssid) + "_" + bssid;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when the SIM operator code is null or empty.
     */
    private String getMobileNetowrkKey(Context context) {
        if (context != null) {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager != null) {
                String operatorId = mTelephonyManager.getSimOperator();
                if (!TextUtils.isEmpty(operatorId)) {
                    return MOBILE_NETWORK + "_" + operatorId;
                }
            }
        }

        return null;
    }
}
