/*
 * Fans each monitor callback out to the list built by Monitors.init(0) when this object is
 * created. It calls each monitor in list order on the caller's thread, so a slow monitor delays
 * the caller. An exception thrown by one monitor ends that call before the monitors after it in
 * the list.
 */
package org.velreren.android.pingback.internal;

import java.util.List;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.monitor.IPingbackMonitor;
import org.velreren.android.pingback.internal.monitor.Monitors;

/**
 * Passes each lifecycle callback on to every registered monitor.
 */
public class PingbackMonitor implements IPingbackMonitor {
    private final List<IPingbackMonitor> mMonitors = Monitors.init(0);

    @Override
    public String getName() {
        return "PingbackMonitor";
    }

    @Override
    public void start() {
        for (IPingbackMonitor m : mMonitors) m.start();
    }

    @Override
    public void onAdd(Pingback pingback) {
        for (IPingbackMonitor m : mMonitors) m.onAdd(pingback);
    }

    @Override
    public void onDiscard(Pingback pingback, int discardReason) {
        for (IPingbackMonitor m : mMonitors) m.onDiscard(pingback, discardReason);
    }

    @Override
    public void onRetry(Pingback pingback, int retryLeft) {
        for (IPingbackMonitor m : mMonitors) m.onRetry(pingback, retryLeft);
    }

    @Override
    public void onHandlePingback(Pingback pingback, int action) {
        for (IPingbackMonitor m : mMonitors) m.onHandlePingback(pingback, action);
    }

    @Override
    public void beforeSend(List<Pingback> pingbacks) {
        // Every monitor receives the same list object, so a monitor that changes the list changes
        // what the monitors after it see.
        for (IPingbackMonitor m : mMonitors) m.beforeSend(pingbacks);
    }

    @Override
    public void onSuccess(List<Pingback> pingbacks) {
        for (IPingbackMonitor m : mMonitors) m.onSuccess(pingbacks);
    }

    @Override
    public void onFailure(List<Pingback> pingbacks) {
        for (IPingbackMonitor m : mMonitors) m.onFailure(pingbacks);
    }

    @Override
    public void reset() {
        for (IPingbackMonitor m : mMonitors) m.reset();
    }
}
