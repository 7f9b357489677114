/*
 * Reports the device's newest cached fix as "longitude,latitude" through one process-wide instance
 * that holds the application context. getGPSLocationStr checks permission first, then asks each
 * enabled provider for its last known fix and keeps the one with the latest time; it never
 * requests a fresh fix.
 */
package org.velreren.android.gps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * The device's location as "longitude,latitude": the newest fix any location provider holds.
 * Without the location permission or a fix it is "".
 */
public class GpsLocByBaiduSDK {

    private static final String TAG = "GpsLocByBaiduSDK";
    private static GpsLocByBaiduSDK sInstance;
    private final Context mContext;

    private GpsLocByBaiduSDK(Context context) {
        // Storing the application context means the shared instance keeps no reference to an
        // activity that was passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized GpsLocByBaiduSDK getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GpsLocByBaiduSDK(context);
        }
        return sInstance;
    }

    /**
     * @param caller who asks, for the log
     */
    public String getGPSLocationStr(String caller) {
        // Either fine or coarse permission is enough; "" is returned only when both are missing.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            DebugLog.v(TAG, caller, ": no location permission");
            return "";
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists only enabled providers; with none enabled, newest stays null
        // and the result is "".
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // A strictly newer fix wins: gps at time 1000 and network at 2000 gives network; on
            // equal times the first one seen is kept.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        // Longitude comes first, joined by a comma in Java's double-to-string form, e.g.
        // "116.4,39.9".
        return newest == null ? "" : newest.getLongitude() + "," + newest.getLatitude();
    }
}
