/*
 * Builds the monitor list: a fresh list with room for the interceptors, holding the shared QoS
 * monitor singleton followed by a new frequency monitor.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import java.util.ArrayList;

import org.velreren.android.pingback.internal.qos.QosMonitor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class Monitors {
    /**
     * Private: only the static factory is used.
     */
    private Monitors() {

    }

    @NonNull
    public static ArrayList<IPingbackMonitor> init(int interceptorsSize) {
        // Capacity is the interceptor count plus two: the QoS and the frequency monitor.
        ArrayList<IPingbackMonitor> MONITORS = new ArrayList<>(interceptorsSize + 2);
        MONITORS.add(QosMonitor.getInstance());
        // A new frequency monitor per call, so each list keeps its own run state.
        MONITORS.add(new PingbackFrequencyMonitor());
        return MONITORS;
    }
}
