/*
 * Adapts okhttp's connection events to the library's own listener, reducing each to the request
 * host, the socket address and, on success, a protocol string.
 */
package org.velreren.net.httpengine.eventlistener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import org.velreren.net.toolbox.StringTool;

/**
 * Passes okhttp's connect events on to an IConnectListener.
 */
public class ConnectListenerAdapter extends EventListener {

    private final IConnectListener listener;

    public ConnectListenerAdapter(IConnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        // The host comes from the request URL, while the address is the socket being dialled, so
        // one host can show several addresses.
        listener.onConnectStart(call.request().url().host(), inetSocketAddress);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        listener.onConnectEnd(call.request().url().host(), inetSocketAddress, StringTool.getProtocol(protocol));
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol,
                              IOException ioe) {
        // okhttp may go on to another address after this, so a failure is per attempt, not per
        // call.
        listener.onConnectFailed(call.request().url().host(), inetSocketAddress, ioe);
    }
}
