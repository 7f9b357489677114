/*
 * Keeps one process-wide list of network listeners, ordered by descending priority, and forwards
 * connectivity changes to them. The first addNetworkListener registers a connectivity broadcast
 * receiver on HttpManager's context and records the starting status. If that context is still
 * null, registration waits for a later add. Broadcasts that repeat the last status are ignored;
 * otherwise the listeners are called in list order, from a snapshot, without holding the lock.
 */
package org.velreren.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import org.velreren.net.dns.INetworkListener;
import org.velreren.net.toolbox.NetworkUtils;

/**
 * Watches the connectivity broadcasts of the context HttpManager was started with and tells its
 * listeners when the network status changes, higher priority first.
 */
public class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private final List<INetworkListener> listeners = new ArrayList<>();
    private final List<Integer> priorities = new ArrayList<>();
    private NetworkUtils.NetworkStatus status;
    private boolean registered = false;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the listener with priority 1, before those of priority 0.
     */
    public void addNetworkListener(INetworkListener listener) {
        addNetworkListener(listener, 1);
    }

    public synchronized void addNetworkListener(INetworkListener listener, int priority) {
        register();
        int index = 0;
        // Steps past every listener of equal or higher priority, so equal priorities keep
        // insertion order. For example, with priorities [2,1,0], a new 1 is inserted at index 2.
        while (index < priorities.size() && priorities.get(index) >= priority) {
            index++;
        }
        listeners.add(index, listener);
        priorities.add(index, priority);
    }

    /**
     * The current network status by name, e.g. "WIFI", or null before HttpManager is started.
     */
    public String getNetwork() {
        Context context = HttpManager.getInstance().getContext();
        // Reads the status fresh on each call instead of using the recorded one.
        return context != null ? NetworkUtils.getNetworkStatus(context).name() : null;
    }

    private void register() {
        Context context = HttpManager.getInstance().getContext();
        if (registered || context == null) {
            return;
        }
        // Set before registering, and always under the monitor of addNetworkListener, so the
        // receiver is added at most once.
        registered = true;
        status = NetworkUtils.getNetworkStatus(context);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged(NetworkUtils.getNetworkStatus(context));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void onNetworkChanged(NetworkUtils.NetworkStatus newStatus) {
        List<INetworkListener> toNotify;
        synchronized (this) {
            // Drops broadcasts that leave the status unchanged.
            if (newStatus == status) {
                return;
            }
            status = newStatus;
            // Copies the list under the lock, so listeners can be added during a notification and
            // callbacks run without the monitor.
            toNotify = new ArrayList<>(listeners);
        }
        for (INetworkListener listener : toNotify) {
            listener.onNetworkChanged(newStatus);
        }
    }
}
