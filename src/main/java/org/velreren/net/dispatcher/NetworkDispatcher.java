package org.velreren.net.dispatcher;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.velreren.net.HttpLog;
import org.velreren.net.Request;
import org.velreren.net.Response;
import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.cache.Cache;
import org.velreren.net.exception.ExceptionHandler;
import org.velreren.net.exception.HttpException;
import org.velreren.net.thread.ThreadPoolManager;

/**
 * Worker that takes requests from the network queue and performs them. Parsing is handed to the
 * parser pool, or done inline when no pool exists. Core workers block until quit; non-core workers
 * may exit after keepAliveSeconds of idleness.
 */
public class NetworkDispatcher extends Thread {

    /**
     * The queue of request to service.
     */
    private final BlockingQueue<Request<?>> mQueue;
    /**
     * The network used to perform requests.
     */
    private final BasicNetwork mNetwork;
    /**
     * The cache to write responses to.
     */
    private final Cache mCache;
    /**
     * For posting responses and errors.
     */
    private final ResponseDelivery mDelivery;

    /**
     * The thread parse data from network, pool
     */
    private final Executor mParseExecutor;

    /**
     * Used for telling us to die.
     */
    private volatile boolean mQuit = false;

    /**
     * 请求队列，当需要关闭非核心线程的时候，通知该内存队列
     */
    private RequestQueue mRequestQueue;

    /**
     * 该线程是否是核心线程
     */
    private boolean isCoreThread = false;
    /**
     * 非核心线程的存活时间（s）
     */
    private int keepAliveSeconds = 20;

    /**
     * Creates a new network dispatcher thread.  You must call {@link #start()}
     * in order to begin processing.
     *
     * @param requestQueue Request queue notified when a non-core thread quits
     * @param queue        Queue of incoming requests for triage
     * @param network      Network interface to use for performing requests
     * @param cache        Cache interface to use for writing responses to cache
     * @param delivery     Delivery interface to use for posting responses
     * @param threadIndex  Index used in the thread name
     */
    public NetworkDispatcher(RequestQueue requestQueue, BlockingQueue<Request<?>> queue,
                             BasicNetwork network, Cache cache,
                             ResponseDelivery delivery, int threadIndex) {
        this.mQueue = queue;
        this.mNetwork = network;
        this.mCache = cache;
        this.mDelivery = delivery;
        this.mRequestQueue = requestQueue;
        this.mParseExecutor = ThreadPoolManager.getInstance().getParserThreadPool();
        setName("NetworkDispatcher#" + threadIndex);
    }

    /**
     * Forces this dispatcher to quit immediately.  If any requests are still in the queue, they are not guaranteed to be processed.
     */
    public void quit() {
        // mQuit is set before interrupting so the handler in run() returns.
        mQuit = true;
        interrupt();
    }

    public void setCoreThread(boolean coreThread){
        isCoreThread = coreThread;
    }

    public boolean isCoreThread(){
        return isCoreThread;
    }

    /**
     * The tag applies to sockets opened on this thread and stays in place until the next request
     * sets its own.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addTrafficStatsTag(Request<?> request) {
        // Tag the request (if API >= 14)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
        }
    }

    @Override
    public void run() {
        while (true) {
            // Reset every iteration because the previous request may have changed this thread's
            // priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            Request<?> request;
            // Taken before waiting on the queue, so network time reported on errors includes the
            // time spent waiting for a request.
            long startTimeMs = SystemClock.elapsedRealtime();
            NetworkResponse networkResponse = null;
            try {
                // Take a request from the queue.
                /**
                 * 如果是核心线程，采用take（若队列中没有请求，则线程阻塞）的方式去取请求；
                 *  如果不是核心线程，则去等待队列中取一个请求，若没有取到请求，然后判断是否关闭该线程。
                 */
                if (isCoreThread) {
                    request = mQueue.take();
                } else {
                    request = mQueue.poll(keepAliveSeconds, TimeUnit.SECONDS);
                }
                if (null != request) {
                    request.getPerformanceListener().queueSize(mQueue.size());
                }

            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    // Only the quit path decrements the active count here.
                    mRequestQueue.decrementActiveNum();
                    return;
                }
                continue;
            }

            // null only comes from a timed-out poll on a non-core thread.
            if (null == request) {

                /**
                 * 一段等待时间（20s）后的poll为null的情况下，判断是否可以关闭该非核心线程
                 */
                if (mRequestQueue.canDieThread(this)) {
                    if (HttpLog.DEBUG)
                        HttpLog.d("NetWorkDispatcher Can Die and Name is %s", this.getName());
                    // Returning ends this thread for good.
                    return;
                } else {
                    // 如果不能关闭
                    if (HttpLog.DEBUG)
                        HttpLog.d("NetWorkDispatcher Can't Die and Name is %s", this.getName());
                    // Refused, so the thread polls again with the same timeout.
                    continue;
                }
            }

            try {

                // The priority holds for this thread until the reset at the top of the next
                // iteration.
                Process.setThreadPriority(request.getThreadPriority());

                request.addMarker("network-queue-take");
                request.getPerformanceListener().queueEnd();

                // If the request was cancelled already, do not perform the network request.
                if (request.isCanceled()) {
                    request.finish("network-discard-cancelled");
                    continue;
                }

                addTrafficStatsTag(request);

                // Perform the network request.
                networkResponse = mNetwork.performRequest(request);

                request.addMarker("network-http-complete");
                if (request.getRetryPolicy().isCurrentSslErrorRetryRequest()) {
                    request.getPerformanceListener().setRetrySSLErrorResult(1);
                }
                // If the server returned 304 AND we delivered a response already, we're done
                // - and have already notified its listener.
                if (networkResponse.notModified && request.hasHadResponseDelivered()) {
                    // A 304 after an earlier delivery ends the request without a second callback.
                    // A 304 with nothing delivered yet is still parsed.
                    request.finish("not-modified");
                    continue;
                }

                // Parse the response here on the worker thread.
                if (null != mParseExecutor) {
                    // After hand-off the loop takes the next request at once. Parse errors are
                    // handled inside parseHttpResponse, not by the catches below.
                    final Request mRequest = request;
                    final NetworkResponse nRespons = networkResponse;
                    final Runnable parseSourceTask = new Runnable() {
                        @Override
                        public void run() {
                            if (HttpLog.DEBUG) {
                                HttpLog.d("http parse in thread %s", Thread.currentThread().getName());
                            }
                            parseHttpResponse(mRequest, nRespons);
                        }
                    };
                    mParseExecutor.execute(parseSourceTask);

                } else {
                    // Inline parsing keeps this worker busy until parsing and delivery finish.
                    parseHttpResponse(request, networkResponse);
                }

            } catch (HttpException httpException) {// HttpException is caught before the general Exception

                httpException.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                parseAndDeliverNetworkError(request, httpException);

            } catch (Exception e) {

                // Unexpected failures are logged and posted as a wrapped HttpException, and the
                // worker keeps running.
                HttpLog.e(e, "request url=%s,\nUnhandled exception %s", request.getUrl(), e.toString());
                ExceptionHandler.handleException(request, networkResponse, e);

                HttpException netException = new HttpException(e);
                netException.setNetworkTimeMs(SystemClock.elapsedRealtime() - startTimeMs);
                mDelivery.postError(request, netException);

            }

        }
    }

    /**
     * parse network response,
     */
    private void parseHttpResponse(Request request, NetworkResponse networkResponse) {

        try {
            request.getPerformanceListener().parseStart();

            Response<?> response = request.parseNetworkResponse(networkResponse);
            request.addMarker("network-parse-complete");
            request.getPerformanceListener().parseEnd();

            // Write to cache if applicable.
            if (!response.isSuccess() || (request.getConvert() != null && !request.getConvert().isSuccessData(response.result))) {
                // A failed or rejected result is posted as an error and is never written to the
                // cache.
                request.addMarker("network-cache-not-write, not success response");
                request.setErrno(80020201);
                HttpException httpException = new HttpException(networkResponse, "is SuccessData false!");
                mDelivery.postError(request, httpException);
                return;
            }

            // Caching needs shouldCache, a cache entry and a non-empty key. Missing any of these
            // only skips the write; delivery still happens.
            if (request.shouldCache() && null != response.cacheEntry) {

                if (!TextUtils.isEmpty(request.getCacheKey())) {
                    mCache.put(request.getCacheKey(), response.cacheEntry);
                    request.addMarker("network-cache-written");
                } else {
                    request.addMarker("network-cache key is null!");
                }

            } else {
                request.addMarker("network-cache-not-write, no-cache request");
            }
            // Post the response back.
            request.markDelivered();
            mDelivery.postResponse(request, response);

        } catch (Exception e) {
            // Failures from parsing, the success check or the cache write reach the caller through
            // postError and never escape to the worker loop.
            request.setErrno(80020201);
            HttpLog.e(e, "request url=%s,\nUnhandled exception %s", request.getUrl(), e.toString());
            ExceptionHandler.handleException(request, networkResponse, e);

            // catch the inner callback exception
            HttpException netException = new HttpException(e);
            mDelivery.postError(request, netException);

        }

    }

    /**
     * The request may replace the error before it is posted.
     */
    private void parseAndDeliverNetworkError(Request<?> request, HttpException httpException) {

        HttpException parseException = request.parseNetworkError(httpException);
        mDelivery.postError(request, parseException);
    }

}
