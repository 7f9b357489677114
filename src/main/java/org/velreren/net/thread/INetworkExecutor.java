package org.velreren.net.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Lets the app supply the library's thread pools; a null answer makes ThreadPoolManager build its
 * own.
 */
public interface INetworkExecutor {
    Executor createThreadPoolForPingback();

    ThreadPoolExecutor createThreadPoolForNetRequet();

    Executor createThreadPoolForPrefetchDNS();

    Executor createThreadPoolForParser();
}
