package org.velreren.net.httpengine.eventlistener;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Hears of each connection attempt of the library's okhttp client.
 */
public interface IConnectListener {
    void onConnectStart(String host, InetSocketAddress address);

    void onConnectEnd(String host, InetSocketAddress address, String protocol);

    void onConnectFailed(String host, InetSocketAddress address, IOException e);
}
