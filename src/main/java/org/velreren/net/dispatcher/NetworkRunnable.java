/*
 * Runs one queued request on a network pool thread: it sets the thread priority and traffic tag,
 * drops cancelled requests, performs the HTTP call through BasicNetwork, then parses the result.
 * Parsing runs on the parser pool from ThreadPoolManager, or inline on this thread when that pool
 * is null. A parsed success is written to the cache when the request allows it and has a non-empty
 * cache key, then posted through ResponseDelivery. Unsuccessful or converter-rejected results and
 * exceptions are posted as errors, and errors raised before parsing carry the elapsed network
 * time.
 */
package org.velreren.net.dispatcher;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.concurrent.Executor;

import org.velreren.net.HttpLog;
import org.velreren.net.Request;
import org.velreren.net.Response;
import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.cache.Cache;
import org.velreren.net.exception.ExceptionHandler;
import org.velreren.net.exception.HttpException;
import org.velreren.net.thread.ThreadPoolManager;

public class NetworkRunnable implements Runnable {

    /**
     * Parser pool fetched once in the constructor; when null, parsing happens inline in run().
     */
    private final Executor mParseExecutor;

    private Request<?> request;

    private final BasicNetwork network;

    /** The cache to write to. */
    private Cache cache;

    /** For posting responses and errors. */
    private final ResponseDelivery delivery;

    public NetworkRunnable(Request request, BasicNetwork network, Cache cache,
                           ResponseDelivery delivery) {
        this.request = request;
        this.network = network;
        this.cache = cache;
        this.delivery = delivery;
        this.mParseExecutor = ThreadPoolManager.getInstance().getParserThreadPool();
    }

    @Override
    public void run() {
        // Taken before any other step, so the times stamped on errors also cover the priority
        // change and the cancellation check.
        long start = SystemClock.elapsedRealtime();
        // Declared outside the try so the generic catch can pass it to ExceptionHandler; it is
        // still null if performRequest itself threw.
        NetworkResponse networkResponse = null;
        try {
            // A SecurityException thrown from here is caught below, printed in debug builds and
            // posted as an error.
            android.os.Process.setThreadPriority(request.getThreadPriority());
            // Marks the end of the request's wait in the pool queue before any work starts.
            request.getPerformanceListener().queueEnd();
            String name = Thread.currentThread().getName();
            request.addMarker(name);
            HttpLog.v("NetworkThreadPool start to run %s, request = %s",
                    name, request.getUrl());
            // Cancellation is checked before any network traffic; a cancelled request is finished
            // here and nothing is delivered for it.
            if (request.isCanceled()) {
                request.finish("network-discard-cancelled");
                return;
            }
            // The tag is set on the current pool thread, so traffic from the following call is
            // counted under this request's tag.
            addTrafficStatsTag(request);
            // Perform the network request.
            networkResponse = network.performRequest(request);
            request.addMarker("network-http-complete");

            // Records on the performance listener that this attempt was an SSL-error retry.
            if (request.getRetryPolicy().isCurrentSslErrorRetryRequest()) {
                request.getPerformanceListener().setRetrySSLErrorResult(1);
            }

            // If the server returned 304 AND we delivered a response already,
            // we're done -- don't deliver a second identical response.
            if (networkResponse.notModified && request.hasHadResponseDelivered()) {
                request.finish("not-modified");
                return;
            }

            // Once parsing is handed to the executor, run() returns, so parse failures are caught
            // inside parseHttpResponse rather than by the catches below.
            if (mParseExecutor != null) {
                // Final copies are needed because the anonymous Runnable captures them, and the
                // field could otherwise be read after run() has moved on.
                final Request<?> mRequest = request;
                final NetworkResponse networkResponse1 = networkResponse;
                Runnable parseRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (HttpLog.DEBUG) {
                            HttpLog.d("http parse in thread %s",
                                    Thread.currentThread().getName());
                        }
                        NetworkRunnable.this.parseHttpResponse(mRequest, networkResponse1);
                    }
                };
                mParseExecutor.execute(parseRunnable);
            } else {
                parseHttpResponse(request, networkResponse);
            }
        } catch (SecurityException e) {
            if (HttpLog.DEBUG) {
                e.printStackTrace();
            }
            HttpException error = new HttpException(e);
            error.setNetworkTimeMs(SystemClock.elapsedRealtime() - start);
            delivery.postError(request, error);
        } catch (HttpException httpException) {
            httpException.setNetworkTimeMs(SystemClock.elapsedRealtime() - start);
            parseAndDeliverNetworkError(request, httpException);
        } catch (Exception e) {
            HttpLog.e(e, "request url=%s,\nUnhandled exception %s", request.getUrl(), e.toString());
            ExceptionHandler.handleException(request, networkResponse, e);
            HttpException error = new HttpException(e);
            error.setNetworkTimeMs(SystemClock.elapsedRealtime() - start);
            delivery.postError(request, error);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addTrafficStatsTag(Request<?> request) {
        // Tag the request (if API >= 14)
        if (Build.VERSION.SDK_INT >= 14) {
            TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
        }
    }

    /**
     * Turns a raw NetworkResponse into a Response, decides success, caches it if allowed, and
     * posts the result or an error.
     */
    private void parseHttpResponse(Request request, NetworkResponse networkResponse) {
        try {
            request.getPerformanceListener().parseStart();
            // Parse the response here on the worker thread.
            Response<?> response = request.parseNetworkResponse(networkResponse);
            request.addMarker("network-parse-complete");
            request.getPerformanceListener().parseEnd();

            // Failed or unaccepted responses are delivered as errors and never cached.
            if (!response.isSuccess() || (request.getConvert() != null &&
                    !request.getConvert().isSuccessData(response.result))) {
                request.addMarker("network-cache-not-write, not success response");
                // The catch below sets the same errno, so both failure paths report one code.
                request.setErrno(80020201);

                HttpException httpException =
                        new HttpException(networkResponse, "is SuccessData false!");

                delivery.postError(request, httpException);
                return;
            }

            // Write to cache if applicable.
            if (request.shouldCache() && response.cacheEntry != null) {
                if (!TextUtils.isEmpty(request.getCacheKey())) {
                    cache.put(request.getCacheKey(), response.cacheEntry);
                    request.addMarker("network-cache-written");
                } else {
                    request.addMarker("network-cache key is null!");
                }
            } else {
                request.addMarker("network-cache-not-write, no-cache request");
            }
            // Post the response back.
            request.markDelivered();
            delivery.postResponse(request, response);
        } catch (Exception e) {
            // Exceptions from parsing, the converter check or the cache write end here and are
            // posted with the raw networkResponse attached.
            request.setErrno(80020201);

            HttpLog.e(e, "request url=%s,\nUnhandled exception %s", request.getUrl(), e.toString());
            ExceptionHandler.handleException(request, networkResponse, e);
            HttpException httpException = new HttpException(e, networkResponse);
            delivery.postError(request, httpException);
        }
    }

    /**
     * The request may turn the error into a different HttpException before it is posted.
     */
    private void parseAndDeliverNetworkError(Request request, HttpException error) {
        error = request.parseNetworkError(error);
        delivery.postError(request, error);
    }

    public Request<?> getRequest() {
        return request;
    }
}
