/*
 * Runs one pingback request on the calling thread: it lowers the thread to background priority,
 * drops cancelled requests, performs the request through BasicNetwork, and parses and posts the
 * result through ResponseDelivery. Unlike NetworkRunnable, it always parses inline, never writes
 * to a cache and applies no converter success check. HttpExceptions are passed through
 * request.parseNetworkError with the elapsed time. Other exceptions are reported to
 * ExceptionHandler and posted as wrapped errors.
 */
package org.velreren.net.dispatcher;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;

import org.velreren.net.HttpLog;
import org.velreren.net.Request;
import org.velreren.net.Response;
import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.exception.ExceptionHandler;
import org.velreren.net.exception.HttpException;

public class PingBackRunnable implements Runnable {

    private Request<?> request;

    private final BasicNetwork mNetwork;

    /** For posting responses and errors. */
    private final ResponseDelivery mDelivery;


    public PingBackRunnable(Request<?> request, BasicNetwork network, ResponseDelivery delivery) {
        this.request = request;
        this.mNetwork = network;
        this.mDelivery = delivery;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addTrafficStatsTag(Request<?> request) {
        // Tag the request (if API >= 14)
        if (Build.VERSION.SDK_INT >= 14) {
            TrafficStats.setThreadStatsTag(request.getTrafficStatsTag());
        }
    }

    @Override
    public void run() {
        try {
            // If changing the priority is refused, the stack trace is only printed in debug builds
            // and the request still runs.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        } catch (SecurityException e) {

            if (HttpLog.DEBUG) {
                e.printStackTrace();
            }
        }
        // Started after the priority change, so error times cover only the request work.
        long start = SystemClock.elapsedRealtime();
        NetworkResponse networkResponse = null;
        try {
            request.addMarker("pingback-queue-take");
            // A cancelled request is finished before any traffic and gets no delivery.
            if (request.isCanceled()) {
                request.finish("pingback-discard-cancelled");
                return;
            }
            addTrafficStatsTag(request);
            // Perform the network request.
            networkResponse = mNetwork.performRequest(request);
            request.addMarker("pingback-http-complete");

            // Parsing happens on this thread, and its own failures are caught inside
            // parseHttpResponse, so they never reach the catches below.
            parseHttpResponse(request, networkResponse);

        } catch (HttpException httpException) {
            httpException.setNetworkTimeMs(SystemClock.elapsedRealtime() - start);
            parseAndDeliverNetworkError(request, httpException);
        } catch (Exception e) {
            HttpLog.e(e, "request url=%s,\nUnhandled exception %s", request.getUrl(), e.toString());
            ExceptionHandler.handleException(request, networkResponse, e);
            HttpException error = new HttpException(e);
            error.setNetworkTimeMs(SystemClock.elapsedRealtime() - start);
            mDelivery.postError(request, error);
        }
    }


    private void parseHttpResponse(Request<?> request, NetworkResponse networkResponse) {
        try {
            // Parse the response here on the worker thread.
            Response<?> response = request.parseNetworkResponse(networkResponse);
            request.addMarker("pingback-parse-complete");

            // Every parsed response is posted as-is, success or not; ResponseDelivery decides
            // whether it is delivered as a result or an error.
            request.markDelivered();
            mDelivery.postResponse(request, response);
        } catch (Exception e) {

            HttpLog.e(e, "request url=%s,\nUnhandled exception %s", request.getUrl(), e.toString());
            ExceptionHandler.handleException(request, networkResponse, e);

            // Unlike NetworkRunnable, the error is built from the exception alone, without the raw
            // network response.
            HttpException httpException = new HttpException(e);
            mDelivery.postError(request, httpException);
        }
    }

    private void parseAndDeliverNetworkError(Request<?> request, HttpException error) {
        // The request may substitute its own HttpException before the error is posted.
        error = request.parseNetworkError(error);
        mDelivery.postError(request, error);
    }

}
