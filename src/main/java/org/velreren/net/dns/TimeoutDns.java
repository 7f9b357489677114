/*
 * Bounds how long a caller waits on a slower resolver. Each lookup is submitted to a private pool,
 * and the caller waits on the Future for at most timeout ms, cancelling it on any failure.
 * Failures and timeouts both reach the caller as UnknownHostException, and the resolver's own
 * UnknownHostException passes through unchanged.
 */
package org.velreren.net.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import qiyi.extension.QYDns;
import qiyi.extension.QYInetAddressList;

/**
 * Gives a lookup of the fallback DNS at most timeout ms, running it on a pool of its own. Ping-back
 * hosts are looked up directly, so they never wait for or hold a pool thread.
 */
public class TimeoutDns implements QYDns {

    private final ThreadPoolExecutor executor;
    private final long timeout;
    private final Set<String> pingbackHosts;
    private final QYDns fallback;

    public TimeoutDns(int coreThreads, int maxThreads, long timeout, Set<String> pingbackHosts, QYDns fallback) {
        // Core and maximum size are both the larger argument, and core threads may end after 30 s
        // idle, so the pool holds no threads while unused. The unbounded queue holds any lookups
        // beyond that size.
        this.executor = new ThreadPoolExecutor(Math.max(coreThreads, maxThreads), Math.max(coreThreads, maxThreads), 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        this.executor.allowCoreThreadTimeOut(true);
        this.timeout = timeout;
        this.pingbackHosts = pingbackHosts;
        this.fallback = fallback;
    }

    @Override
    public QYInetAddressList qyLookup(final String hostname) throws UnknownHostException {
        // A timeout of zero or less turns the wrapper off, and the lookup runs on the calling
        // thread.
        if (timeout <= 0 || (pingbackHosts != null && pingbackHosts.contains(hostname))) {
            return fallback.qyLookup(hostname);
        }
        Future<QYInetAddressList> future = executor.submit(new Callable<QYInetAddressList>() {
            @Override
            public QYInetAddressList call() throws Exception {
                return fallback.qyLookup(hostname);
            }
        });
        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // cancel(true) interrupts a lookup that is still running, which frees its thread early
            // if the resolver responds to interrupts.
            future.cancel(true);
            // An ExecutionException carries the resolver's exception as its cause, while a timeout
            // has no cause and is wrapped below.
            if (e.getCause() instanceof UnknownHostException) {
                throw (UnknownHostException) e.getCause();
            }
            UnknownHostException timeoutException = new UnknownHostException("dns lookup of " + hostname + " failed: " + e);
            timeoutException.initCause(e);
            throw timeoutException;
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return qyLookup(hostname).getOriginalAddressList();
    }
}
