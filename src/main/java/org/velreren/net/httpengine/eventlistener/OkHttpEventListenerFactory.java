/*
 * Serves as okhttp's event listener factory, building for each call one listener that fans every
 * event out, first to a fresh QYEventListener and then to one listener from each registered global
 * factory, in order. The QYEventListener is also stored under its call in a shared map, so the
 * stack can fetch that call's statistics by call; in this class only removeOkHttpEventListener
 * drops the entry. One static instance holds both the map and the factory list.
 */
package org.velreren.net.httpengine.eventlistener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives every okhttp call a QYEventListener for its statistics, kept per call until the stack takes
 * it, plus the listeners of the registered global factories; one listener passes each event to all.
 */
public class OkHttpEventListenerFactory implements EventListener.Factory {

    /**
     * The only instance; the static helpers read its map, so a client must use getInstance for
     * them to see its calls.
     */
    private static final OkHttpEventListenerFactory INSTANCE = new OkHttpEventListenerFactory();

    /**
     * One entry per created call until removed; creating listeners for the same call twice
     * replaces the earlier one.
     */
    private final Map<Call, QYEventListener> listeners = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so registering while create iterates neither fails nor changes that
     * iteration; a factory registered later reaches only calls created afterwards.
     */
    private final List<EventListener.Factory> globalFactories = new CopyOnWriteArrayList<>();

    public static OkHttpEventListenerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the call was never created through this factory or its entry was already removed.
     */
    public static QYEventListener getOkHttpEventListener(Call call) {
        return INSTANCE.listeners.get(call);
    }

    public static void removeOkHttpEventListener(Call call) {
        INSTANCE.listeners.remove(call);
    }

    /**
     * Duplicates are kept, so registering one factory twice gives each call two of its listeners.
     */
    public void registerGlobalEventListenerFactory(EventListener.Factory factory) {
        globalFactories.add(factory);
    }

    @Override
    public EventListener create(Call call) {
        QYEventListener listener = new QYEventListener();
        // Stored before the global factories run, so the entry exists even if one of them throws.
        listeners.put(call, listener);
        List<EventListener> all = new ArrayList<>();
        all.add(listener);
        for (EventListener.Factory factory : globalFactories) {
            all.add(factory.create(call));
        }
        // The QYEventListener sits first, so it sees each event before any global listener.
        return new Composite(all);
    }

    private static class Composite extends EventListener {
        private final List<EventListener> all;

        Composite(List<EventListener> all) {
            this.all = all;
        }

        /**
         * Each event goes to the listeners in list order; an exception from one stops delivery to
         * those after it.
         */
        @Override public void callStart(Call c) { for (EventListener l : all) l.callStart(c); }
        @Override public void dnsStart(Call c, String d) { for (EventListener l : all) l.dnsStart(c, d); }
        @Override public void dnsEnd(Call c, String d, List<InetAddress> a) { for (EventListener l : all) l.dnsEnd(c, d, a); }
        @Override public void connectStart(Call c, InetSocketAddress a, Proxy p) { for (EventListener l : all) l.connectStart(c, a, p); }
        @Override public void secureConnectStart(Call c) { for (EventListener l : all) l.secureConnectStart(c); }
        @Override public void secureConnectEnd(Call c, Handshake h) { for (EventListener l : all) l.secureConnectEnd(c, h); }
        @Override public void connectEnd(Call c, InetSocketAddress a, Proxy p, Protocol pr) { for (EventListener l : all) l.connectEnd(c, a, p, pr); }
        @Override public void connectFailed(Call c, InetSocketAddress a, Proxy p, Protocol pr, IOException e) { for (EventListener l : all) l.connectFailed(c, a, p, pr, e); }
        @Override public void connectionAcquired(Call c, Connection n) { for (EventListener l : all) l.connectionAcquired(c, n); }
        @Override public void connectionReleased(Call c, Connection n) { for (EventListener l : all) l.connectionReleased(c, n); }
        @Override public void requestHeadersStart(Call c) { for (EventListener l : all) l.requestHeadersStart(c); }
        @Override public void requestHeadersEnd(Call c, Request r) { for (EventListener l : all) l.requestHeadersEnd(c, r); }
        @Override public void requestBodyStart(Call c) { for (EventListener l : all) l.requestBodyStart(c); }
        @Override public void requestBodyEnd(Call c, long n) { for (EventListener l : all) l.requestBodyEnd(c, n); }
        @Override public void responseHeadersStart(Call c) { for (EventListener l : all) l.responseHeadersStart(c); }
        @Override public void responseHeadersEnd(Call c, Response r) { for (EventListener l : all) l.responseHeadersEnd(c, r); }
        @Override public void responseBodyStart(Call c) { for (EventListener l : all) l.responseBodyStart(c); }
        @Override public void responseBodyEnd(Call c, long n) { for (EventListener l : all) l.responseBodyEnd(c, n); }
        @Override public void callEnd(Call c) { for (EventListener l : all) l.callEnd(c); }
        @Override public void callFailed(Call c, IOException e) { for (EventListener l : all) l.callFailed(c, e); }
    }
}
