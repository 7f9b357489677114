/*
 * Appender that adds the sending network's type and Wi-Fi MAC from PingbackNetworkUtils, unless
 * the pingback already carries those keys.
 */
package org.velreren.android.pingback.baseline.params;

import android.content.Context;
import android.support.annotation.NonNull;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.internal.utils.PingbackNetworkUtils;
import org.velreren.android.pingback.params.BaseCommonParameterAppender;

/**
 * The network the pingback leaves from: its type (net_work) and the Wi-Fi MAC (mac).
 */
public class NetworkSecurityParameters extends BaseCommonParameterAppender {
    @Override
    public boolean appendParameter(@NonNull Pingback pingback) {
        Context context = PingbackContextHolder.getContext();
        // Before PingbackContextHolder has a context there is nothing to query, so nothing is
        // added and false is returned.
        if (context == null) {
            return false;
        }
        // addParamIfNotContains keeps any value a caller already set for net_work or mac.
        pingback.addParamIfNotContains("net_work", PingbackNetworkUtils.getNetworkType(context));
        pingback.addParamIfNotContains("mac", PingbackNetworkUtils.getWifiMac(context));
        return true;
    }
}
