package org.velreren.net.dispatcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;
import org.velreren.net.Request;
import org.velreren.net.Response;
import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.cache.Cache;
import org.velreren.net.exception.ExceptionHandler;
import org.velreren.net.exception.HttpException;
import org.velreren.net.thread.ThreadPoolManager;

/**
 * Single thread that triages queued requests against the cache. It serves fresh hits, sends misses
 * and expired entries to the network queue, or fails ONLY_CACHE requests. Parsing runs on the
 * shared parser pool, not on this thread.
 */
public class CacheDispatcher extends Thread {

    /**
     * The queue of request to service.
     */
    private final BlockingQueue<Request<?>> mCacheQueue;
    /**
     * The queue of requests that need the network.
     */
    private final BlockingQueue<Request<?>> mNetworkQueue;
    /**
     * The cache to read from.
     */
    private final Cache mCache;
    /**
     * For posting responses.
     */
    private final ResponseDelivery mDelivery;

    /**
     * The thread parse data from cache, pool
     */
    private final Executor mParseExecutor;
    /**
     * Used for telling us to die.
     */
    private volatile boolean mQuit = false;

    /**
     * Creates a new cache triage dispatcher thread.  You must call {@link #start()} in order to begin processing.
     *
     * @param cacheQueue   Queue of incoming requests for triage
     * @param networkQueue Queue to post requests that require network to
     * @param cache        Cache interface to use for resolution
     * @param delivery     Delivery interface to use for posting responses
     */
    public CacheDispatcher(
            BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue,
            Cache cache, ResponseDelivery delivery) {
        this.mCacheQueue = cacheQueue;
        this.mNetworkQueue = networkQueue;
        this.mCache = cache;
        this.mDelivery = delivery;
        this.mParseExecutor = ThreadPoolManager.getInstance().getParserThreadPool();
        setPriority(Thread.MAX_PRIORITY);
        setName("CacheDispatcher");
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        // The flag is set before interrupting so the InterruptedException handler in run() sees it
        // and exits.
        mQuit = true;
        interrupt();
    }

    @Override
    public void run() {

        // Make a blocking call to initialize the cache.
        mCache.initialize();

        // initialize() has already returned by this point, so no request is triaged before it
        // completes.
        while (true) {
            try {
                // Get a request from the cache triage queue, blocking until one is available.
                final Request<?> request = mCacheQueue.take();
                request.addMarker("cache-queue-take");

                // If the request has been canceled, don't bother dispatching it.
                if (request.isCanceled()) {
                    request.finish("cache-discard-canceled");
                    continue;
                }

                // Attempt to retrieve this item from cache.
                final Cache.Entry entry = mCache.get(request.getCacheKey(), request.ifCanOptimizeConvert());

                // A miss goes to the network. ONLY_CACHE requests instead get an error response
                // flagged fromCache.
                if (entry == null) {
                    request.addMarker("cache-miss");
                    if (request.getCacheMode() != Request.CACHE_MODE.ONLY_CACHE) {
                        // Cache miss; send off to the network dispatcher.
                        mNetworkQueue.put(request);
                        continue;
                    } else {
                        // Only reading cache but lose hit.

                        Response<?> response = Response.error(new HttpException("only cache,but no cache!"), -1);
                        response.fromCache = true;
                        request.getPerformanceListener().fromCached(true);
                        request.setErrno(80020301);
                        mDelivery.postResponse(request, response);
                        continue;
                    }
                }

                // 如果用户设置了全局过期时间，但是缓存数据的serverDate小于该时间，说明数据过期了，
                // 需要重新请求网络
                if (HttpManager.getInstance().getGlobalExpired() > 0
                        && entry.serverDate < HttpManager.getInstance().getGlobalExpired()) {
                    // The entry is removed before the mode check, so even an ONLY_CACHE request
                    // loses it. A positive global value drops entries whose serverDate is strictly
                    // below it: with a value of 1000, serverDate 999 is removed and 1000 is kept.
                    // A value of 0 disables the check.
                    mCache.remove(request.getCacheKey());
                    if (request.getCacheMode() != Request.CACHE_MODE.ONLY_CACHE) {
                        // Send off to the network dispatcher.
                        request.addMarker("cache-hit but global expired! put in net queue and serverDate:" + entry.serverDate);
                        mNetworkQueue.put(request);
                        continue;
                    } else {
                        request.addMarker("cache-hit but global expired! only cache post error and serverDate:" + entry.serverDate);
                        Response<?> response = Response.error(new HttpException("only cache,and global expired!"), -1);
                        response.fromCache = true;
                        request.getPerformanceListener().fromCached(true);
                        request.setErrno(80020302);
                        mDelivery.postResponse(request, response);
                        continue;
                    }
                }

                // We have a cache hit.
                request.addMarker("cache-hit");

                // entry is captured by this task, so parsing runs on the pool while the loop
                // already takes the next request.
                final Runnable parseSourceTask = new Runnable() {
                    @Override
                    public void run() {
                        if (HttpLog.DEBUG) {
                            HttpLog.d("http parse in thread %s", Thread.currentThread().getName());
                        }
                        parseHttpResponse(request, entry);
                    }
                };

                // Expired entries are still parsed and delivered for ONLY_CACHE or when no network
                // is available. Only an expired entry with network goes to the network queue,
                // unparsed.
                if (!entry.isExpired(request.getCacheExpiredTime())) {
                    request.addMarker("cache-hit not expired");
                    // It is completely fresh, parse and deliver it.
                    mParseExecutor.execute(parseSourceTask);

                } else {

                    // Cache hit, but must refresh，it means expired.
                    if (request.getCacheMode() == Request.CACHE_MODE.ONLY_CACHE) {

                        if (HttpLog.DEBUG)
                            HttpLog.d("cache expired but only cache, try to parse response and deliver!");

                        request.addMarker("cache expired but only_cache, try to parse response and deliver!");
                        mParseExecutor.execute(parseSourceTask);
                        continue;

                    } else {
                        // netWorkIsEnable returns false on any failure, which leads to the
                        // stale-delivery branch.
                        if (netWorkIsEnable()) {
                            request.addMarker("cache expired and has network and not only cache so no need to parse the cache data, just put into network queue!");
                            // carried for the conditional request and its 304
                            request.setCacheEntry(entry);
                            mNetworkQueue.put(request);
                            continue;
                        } else {

                            request.addMarker("cache expired and not only cache, but no network!");
                            mParseExecutor.execute(parseSourceTask);
                            continue;
                        }

                    }
                }

            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    return;
                }
                // Interrupts without mQuit only restart the wait.
                continue;
            }
        }
    }

    /**
     * parse response from Cache
     *
     * @param request request
     * @param entry   cache entry
     */
    private void parseHttpResponse(Request<?> request, Cache.Entry entry) {
        request.addMarker("cache-hit parse begin");
        NetworkResponse networkResponse = null;
        final Response<?> response;
        try {
            // Entries with no bytes but a stringData value are rebuilt from the string with the
            // stored contentLength. All others use data, even when it is null.
            if (entry.data == null && entry.stringData != null) {
                networkResponse = new NetworkResponse(entry.stringData, entry.responseHeaders, entry.contentLength);
            } else {
                networkResponse = new NetworkResponse(entry.data, entry.responseHeaders);
            }

            response = request.parseNetworkResponse(networkResponse);
        } catch (Exception e) {
            request.addMarker("cache-hit but parse with exception");
            //catch inner callback exception
            ExceptionHandler.handleException(request, networkResponse, e);

            // A parse failure falls back to the network unless the mode is ONLY_CACHE, which
            // delivers the error instead.
            if (request.getCacheMode() != Request.CACHE_MODE.ONLY_CACHE) {

                request.addMarker("cache-hit but parse exception, mode is not only_cache,so put into network queue!");
                // Send off to the network dispatcher.
                try {
                    mNetworkQueue.put(request);
                } catch (InterruptedException e1) {
                    request.addMarker("cache-hit and parse exception, add to network queue interrupted");
                    Response<?> errorResponse = Response.error(new HttpException(e, networkResponse), -1);
                    errorResponse.fromCache = true;
                    mDelivery.postResponse(request, errorResponse);
                    // This runs on a pool thread, so the interrupt status is restored on the
                    // current thread, not on the dispatcher thread.
                    Thread.currentThread().interrupt();
                }
            } else {

                request.addMarker("cache-hit but parse exception, mode is only_cache,so post error response!");

                Response<?> errorResponse = Response.error(new HttpException(e, networkResponse), -1);
                request.setErrno(80020201);
                errorResponse.fromCache = true;
                request.getPerformanceListener().fromCached(true);
                mDelivery.postResponse(request, errorResponse);
            }
            return;
        }

        // Hit :successful cache hit.
        request.addMarker("cache-hit parsed success");

        // A null result is still posted, only without the fromCache flag and cache timestamp.
        if (response != null) {
            response.fromCache = true;
            request.getPerformanceListener().fromCached(true);
            response.setCacheTimestamp(entry.cacheTime);

        }
        mDelivery.postResponse(request, response);

    }

    /**
     * Any failure here, such as a missing context or service, counts as no network.
     */
    private boolean netWorkIsEnable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) HttpManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return (info != null && info.isAvailable());
        } catch (Exception e) {
            return false;
        }
    }

}
