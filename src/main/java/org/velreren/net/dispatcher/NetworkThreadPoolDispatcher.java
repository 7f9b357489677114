/*
 * Runs as a single dispatcher thread that takes requests from a blocking queue and hands each one,
 * wrapped in a NetworkRunnable, to the network pool from ThreadPoolManager. The network, cache and
 * delivery are the same for every runnable. After each handoff it records the queue size and the
 * pool's active and current thread counts on the request's performance listener and in a marker.
 * quit() sets a volatile flag and interrupts the blocking take so the loop can end.
 */
package org.velreren.net.dispatcher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.velreren.net.HttpLog;
import org.velreren.net.Request;
import org.velreren.net.cache.Cache;
import org.velreren.net.thread.ThreadPoolManager;

/**
 * Takes requests from the queue and runs them on the network thread pool.
 */
public class NetworkThreadPoolDispatcher extends Thread {
    private final BlockingQueue<Request<?>> mQueue;

    private final BasicNetwork mNetwork;

    private final Cache mCache;

    private final ResponseDelivery mDelivery;

    /**
     * Volatile so a quit() call from another thread is seen by the loop without extra locking.
     */
    private volatile boolean mQuit = false;

    public NetworkThreadPoolDispatcher(BlockingQueue<Request<?>> queue, BasicNetwork network,
                                       Cache cache, ResponseDelivery delivery) {
        mQueue = queue;
        mNetwork = network;
        mCache = cache;
        mDelivery = delivery;
        setName("NetworkTPDispatcher");
    }

    public void quit() {
        mQuit = true;
        // Interrupting wakes a blocked take(); the catch below then sees the flag and returns.
        interrupt();
    }

    @Override
    public void run() {
        // The dispatcher runs at default priority; each NetworkRunnable sets its own priority on
        // the pool thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        ThreadPoolExecutor threadPoolExecutor =
                ThreadPoolManager.getInstance().getNetworkThreadPool();

        Request<?> request;

        while (!mQuit) {
            try {
                // Blocks until a request is queued or the thread is interrupted.
                request = mQueue.take();
                request.addMarker("network-queue-take");

                NetworkRunnable networkRunnable =
                        new NetworkRunnable(request, mNetwork, mCache, mDelivery);
                threadPoolExecutor.execute(networkRunnable);

                // Read right after execute, so the counts are a snapshot that the newly submitted
                // runnable may not yet appear in.
                int queueSize = mQueue.size();
                request.getPerformanceListener().queueSize(queueSize);

                int activeCount = threadPoolExecutor.getActiveCount();
                int poolSize = threadPoolExecutor.getPoolSize();

                request.getPerformanceListener().setActiveThread(activeCount);
                request.getPerformanceListener().setCurrentThread(poolSize);

                request.addMarker("queue size = " + queueSize + ", active = " +
                        activeCount + ", current = " + poolSize);

                HttpLog.d("NetworkThreadPool queue size = %s, active = %s, current = %s",
                        queueSize, activeCount, poolSize);
            } catch (InterruptedException e) {
                // An interrupt without quit() is ignored and the loop goes back to waiting.
                if (mQuit) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
