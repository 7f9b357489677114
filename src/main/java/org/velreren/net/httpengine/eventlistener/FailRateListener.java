package org.velreren.net.httpengine.eventlistener;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.internal.connection.RealConnection;

/**
 * Per call: when an HTTP/2 call is cancelled or times out, its connection takes no new streams, so
 * the pool closes it once idle and later calls open a fresh one.
 */
public class FailRateListener extends EventListener {

    private final ConnectionPool pool;
    private final boolean releaseOnCancel;
    private final boolean releaseOnTimeout;
    private Connection connection;

    public FailRateListener(ConnectionPool pool, boolean releaseOnCancel, boolean releaseOnTimeout) {
        this.pool = pool;
        this.releaseOnCancel = releaseOnCancel;
        this.releaseOnTimeout = releaseOnTimeout;
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        this.connection = connection;
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        boolean release = (releaseOnCancel && call.isCanceled())
                || (releaseOnTimeout && ioe instanceof SocketTimeoutException);
        if (release && connection instanceof RealConnection && connection.protocol() == Protocol.HTTP_2) {
            synchronized (pool) {
                ((RealConnection) connection).noNewStreams = true;
            }
        }
    }
}
