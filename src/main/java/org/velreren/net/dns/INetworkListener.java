package org.velreren.net.dns;

import org.velreren.net.toolbox.NetworkUtils;

/**
 * Hears from NetworkMonitor when the device's network changes.
 */
public interface INetworkListener {
    void onNetworkChanged(NetworkUtils.NetworkStatus status);
}
