package org.velreren.net.dispatcher;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.net.Request;
import org.velreren.net.cache.Cache;
import org.velreren.net.performance.INetworkPerformanceRecord;
import org.velreren.net.thread.ThreadPoolManager;

/**
 * Hands each request to its worker: ping-backs to the ping-back pool, cached requests to the cache
 * dispatcher, the rest to the network dispatchers (or to the network thread pool when it was
 * built). Core dispatchers live for good; extra ones are started while requests queue up, up to
 * maxNetThread, and end when idle.
 */
public class RequestQueue {

    private final AtomicInteger mSequenceGenerator = new AtomicInteger();
    private final AtomicInteger mThreadIndex = new AtomicInteger();
    private final AtomicInteger mActiveNum = new AtomicInteger();
    private final Set<Request<?>> mCurrentRequests = new HashSet<>();
    private final PriorityBlockingQueue<Request<?>> mCacheQueue = new PriorityBlockingQueue<>();
    private final PriorityBlockingQueue<Request<?>> mNetworkQueue = new PriorityBlockingQueue<>();
    private final Cache mCache;
    private final BasicNetwork mNetwork;
    private final ResponseDelivery mDelivery;
    private final int mMaxNetThread;
    private final int mCoreNetThread;
    private final boolean mNewNetworkThreadPool;
    private boolean mUseThreadPool = false;

    public RequestQueue(Cache cache, BasicNetwork network, int maxNetThread, int coreNetThread,
                        boolean newNetworkThreadPool) {
        mCache = cache;
        mNetwork = network;
        mMaxNetThread = maxNetThread;
        mCoreNetThread = coreNetThread;
        mNewNetworkThreadPool = newNetworkThreadPool;
        mDelivery = new ResponseDelivery(new Handler(Looper.getMainLooper()));
    }

    public void start() {
        new CacheDispatcher(mCacheQueue, mNetworkQueue, mCache, mDelivery).start();
        // the pool exists only when it was asked for and the API level allows it
        mUseThreadPool = mNewNetworkThreadPool && ThreadPoolManager.getInstance().getNetworkThreadPool() != null;
        if (mUseThreadPool) {
            new NetworkThreadPoolDispatcher(mNetworkQueue, mNetwork, mCache, mDelivery).start();
        } else {
            for (int i = 0; i < mCoreNetThread; i++) {
                startDispatcher(true);
            }
        }
    }

    private void startDispatcher(boolean core) {
        NetworkDispatcher dispatcher = new NetworkDispatcher(this, mNetworkQueue, mNetwork, mCache, mDelivery,
                mThreadIndex.getAndIncrement());
        dispatcher.setCoreThread(core);
        mActiveNum.incrementAndGet();
        dispatcher.start();
    }

    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        int sequence = mSequenceGenerator.incrementAndGet();
        request.setSequence(sequence);
        INetworkPerformanceRecord record = request.getPerformanceListener();
        record.setRequestId(sequence);
        record.setMaxThread(mMaxNetThread);
        record.queueStart();
        synchronized (mCurrentRequests) {
            // ABORT drops a request while one with the same tag is still running
            if (request.getRepeatType() == Request.REPEATTYPE.ABORT && hasTag(request.getTag())) {
                record.duplicated(true);
                request.addMarker("discard-duplicated");
                return request;
            }
            mCurrentRequests.add(request);
        }
        request.addMarker("add-to-queue");
        if (request.isPingBack()) {
            ThreadPoolManager.getInstance().getPingBackThreadPool().execute(new PingBackRunnable(request, mNetwork, mDelivery));
        } else if (request.shouldCache()) {
            mCacheQueue.add(request);
        } else {
            mNetworkQueue.add(request);
            synchronized (this) {
                // another request still waiting means every dispatcher is busy
                if (!mUseThreadPool && mNetworkQueue.size() > 1 && mActiveNum.get() < mMaxNetThread) {
                    startDispatcher(false);
                }
            }
        }
        return request;
    }

    private boolean hasTag(String tag) {
        for (Request<?> request : mCurrentRequests) {
            if (tag.equals(request.getTag())) {
                return true;
            }
        }
        return false;
    }

    public void cancelAll(String tag) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    public void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

    public void decrementActiveNum() {
        mActiveNum.decrementAndGet();
    }

    /**
     * A non-core dispatcher that found no work may end; a core one may not.
     */
    public synchronized boolean canDieThread(NetworkDispatcher dispatcher) {
        if (dispatcher.isCoreThread()) {
            return false;
        }
        mActiveNum.decrementAndGet();
        return true;
    }
}
