/*
 * Host-supplied network answers, installed through PingbackNetworkUtils.setDelegate and asked on
 * every query.
 */
package org.velreren.android.pingback.nettype;

import android.content.Context;

public interface NetworkTypeDelegate {
    boolean isNetAvailable(Context context);

    String getNetworkType(Context context);

    String getWifiMac(Context context);
}
