/*
 * Collects per-request performance data into one NetworkPerformanceEntity as the request moves
 * through queueing, interception, sending, parsing and delivery, and most hooks do nothing when
 * the request is a ping-back. Phase timestamps come from SystemClock.elapsedRealtime(), a
 * monotonic clock, so a phase's duration is its end minus its start; sendStandardTime keeps
 * wall-clock time instead. Each hook writes straight into the same entity, so values set earlier
 * stay visible to later readers and to the callback. bizSendEnd, with or without an exception,
 * closes the record and hands the entity to the callback. The HTTP start and end hooks also
 * forward it to callbacks that implement IAPMNetworkMonitorCallback.
 */
package org.velreren.net.performance;

import android.os.SystemClock;

import org.velreren.net.NetworkMonitor;
import org.velreren.net.Request;
import org.velreren.net.httpengine.eventlistener.StatisticsEntity;
import org.velreren.net.toolbox.StringTool;

/**
 * For detailed time statistics
 */
public class NetworkPerformanceListener implements INetworkPerformanceRecord {
    /**
     * The single record that the hooks fill in and getEntity returns. It is created in the
     * constructor and never replaced.
     */
    private NetworkPerformanceEntity entity;
    /**
     * May be null; onRequestFinished and the APM forwarding then report nothing.
     */
    private INetworkPerformanceCallback callback;
    /**
     * Most hooks call request.isPingBack() and return early, so a ping-back request leaves the
     * entity untouched.
     */
    private Request request;

    public NetworkPerformanceListener(Request request, INetworkPerformanceCallback callback) {
        this.request = request;
        this.callback = callback;
        this.entity = new NetworkPerformanceEntity();
    }

    @Override
    public void initTime(long currentTime) {
        // Unlike the other hooks, this one has no ping-back check and stores the caller's time
        // exactly as given.
        entity.initStandardTime = currentTime;
    }

    @Override
    public void bizSendStart() {
        if (request.isPingBack()) {
            return;
        }
        // The wall-clock start is kept for reporting. The elapsed-realtime start beside it is what
        // endTime is measured against: sendElapsedTime 1000 and endTime 1350 give a 350 ms send.
        entity.sendStandardTime = System.currentTimeMillis();
        entity.sendElapsedTime = SystemClock.elapsedRealtime();
    }


    @Override
    public void bizSendEnd() {
        if (request.isPingBack()) {
            return;
        }
        entity.url = StringTool.getUrlWithoutParam(request.getUrl());
        entity.endTime = SystemClock.elapsedRealtime();

        // Cancellation is stored as 1 or 0 rather than as a boolean.
        entity.canceled = request.isCanceled()?1:0;
        entity.network = NetworkMonitor.getInstance().getNetwork();
        // Reporting runs only after url, endTime, canceled and network are set, so the callback
        // sees them filled in.
        onRequestFinished();
    }

    @Override
    public void bizSendEnd(Exception e) {
        if (request.isPingBack()) {
            return;
        }
        entity.url = StringTool.getUrlWithoutParam(request.getUrl());
        entity.endTime = SystemClock.elapsedRealtime();
        entity.canceled = request.isCanceled()?1:0;
        // Replaces any exception stored earlier by deliverError.
        entity.exception = e;
        entity.network = NetworkMonitor.getInstance().getNetwork();
        onRequestFinished();
    }

    @Override
    public void queueStart() {
        if (request.isPingBack()) {
            return;
        }
        entity.queueStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void duplicated(boolean duplicated) {
        if (request.isPingBack()) {
            return;
        }
        entity.duplicate = duplicated;
    }

    @Override
    public void fromCached(boolean fromCached) {
        if(request.isPingBack()){
            return;
        }
        entity.cache = fromCached;
    }

    @Override
    public void queueEnd() {
        if (request.isPingBack()) {
            return;
        }
        // queueEndTime minus queueStartTime, both on the elapsed-realtime clock, is the time spent
        // waiting in the queue.
        entity.queueEndTime = SystemClock.elapsedRealtime();
    }



    @Override
    public void interceptorStart() {
        if (request.isPingBack()) {
            return;
        }
        entity.interceptStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void interceptorEnd() {
        if (request.isPingBack()) {
            return;
        }
        entity.interceptEndTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void parseStart() {
        if (request.isPingBack()) {
            return;
        }
        entity.parseStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void parseEnd() {
        if (request.isPingBack()) {
            return;
        }
        entity.parseEndTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void deliverStart() {
        if (request.isPingBack()) {
            return;
        }
        entity.deliverStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void deliverEnd() {
        if (request.isPingBack()) {
            return;
        }
        entity.deliverEndTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void queueSize(int size) {
        if (request.isPingBack()) {
            return;
        }
        entity.queueSize = size;
    }

    @Override
    public void deliverError(Exception exception) {
        if (request.isPingBack()) {
            return;
        }
        // An error closes the delivery phase too, so it sets the same deliverEndTime that
        // deliverEnd would.
        entity.deliverEndTime = SystemClock.elapsedRealtime();
        entity.exception = exception;
    }

    @Override
    public void okhttpStatisticsEntity(StatisticsEntity statisticsEntity) {
        if (request.isPingBack()) {
            return;
        }
        entity.setOkHttpStatisticsEntity(statisticsEntity);
    }

    @Override
    public void recordReqSn(long reqSn) {
        if (request.isPingBack()) {
            return;
        }
        entity.reqSn = reqSn;
    }

    @Override
    public void recordNano(long nano) {
        if (request.isPingBack()) {
            return;
        }
        entity.nano = nano;
    }

    @Override
    public void setSync(int sync) {
        if (request.isPingBack()) {
            return;
        }
        this.entity.sync = sync;
    }

    @Override
    public void setFallback(int fallback) {
        if (request.isPingBack()) {
            return;
        }
        entity.setFallback(fallback);
    }

    @Override
    public void setRetryTime(int retryTime) {
        if (request.isPingBack()) {
            return;
        }
        entity.setRetryTime(retryTime);
    }

    @Override
    public void setRetrySSLErrorResult(int result) {
        // This setter has no ping-back check, so it writes to the entity even for ping-back
        // requests.
        entity.setRetrySSLErrorResult(result);
    }

    @Override
    public void setMaxThread(int threadCount) {
        if (request.isPingBack()) {
            return;
        }
        entity.maxThread = threadCount;
    }

    @Override
    public void setActiveThread(int threadCount) {
        if (request.isPingBack()) {
            return;
        }
        entity.activeThread = threadCount;
    }

    @Override
    public void setCurrentThread(int currentThreadCount) {
        if (request.isPingBack()) {
            return;
        }
        entity.currentThread = currentThreadCount;
    }

    private void onRequestFinished() {
        if (callback != null) {
            // lastRequest is set to 1 just before reporting. The callback receives this same
            // entity object, so it and the listener share later changes.
            entity.setLastRequest(1);
            callback.onRequestEnd(entity);
        }
    }

    /**
     * when execute request, onStart
     */
    @Override
    @Deprecated
    public void onHttpRequestStart(int requestId, int callHashCode) {
        // Converts the int hash to its decimal string and delegates, so both overloads store the
        // hash the same way.
        onHttpRequestStart(requestId, String.valueOf(callHashCode));
    }

    @Override
    public void onHttpRequestStart(int requestId, String callHashCode) {
        if (request.isPingBack()) {
            return;
        }
        entity.requestId = requestId;
        entity.setCallHashCode(callHashCode);
       // Only APM callbacks get this start notice, together with the current size of
       // entity.retryEntityList. A plain INetworkPerformanceCallback hears nothing until
       // bizSendEnd.
       if(callback instanceof IAPMNetworkMonitorCallback){
          ((IAPMNetworkMonitorCallback) callback).onHttpRequestStart(entity, entity.retryEntityList.size());
       }
    }

    /**
     * Called when a request finishes
     */
    @Override
    public void onHttpRequestEnd(int requestId, int requestTime) {
        if (request.isPingBack()) {
            return;
        }
        entity.requestId = requestId;
        entity.setRequestTime(requestTime);
        // Forwards the raw requestTime alongside the entity, which now holds the same value.
        if(callback instanceof IAPMNetworkMonitorCallback){
            ((IAPMNetworkMonitorCallback) callback).onHttpRequestEnd(entity, requestTime);
        }
    }

    @Override
    public NetworkPerformanceEntity getEntity() {
        return entity;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        if (request.isPingBack()) {
            return;
        }
        entity.setConnectTimeout(connectTimeout);
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        if (request.isPingBack()) {
            return;
        }
        entity.setReadTimeout(readTimeout);
    }

    @Override
    public void setWriteTimeout(int writeTimeout) {
        if (request.isPingBack()) {
            return;
        }
        entity.setWriteTimeout(writeTimeout);
    }

    @Override
    public int addRetryEntity() {
        if (request.isPingBack()) {
            // -1 means no retry entry was added because the request is a ping-back. Otherwise the
            // entity's own result is passed back.
            return -1;
        }
        return entity.addRetryEntity();
    }

    @Override
    public void setUrl(String url) {
        if (request.isPingBack()) {
            return;
        }
        entity.url = url;
    }

    @Override
    public void setRequestTime(int requestTime) {
        if (request.isPingBack()) {
            return;
        }
        entity.setRequestTime(requestTime);
    }

    @Override
    public void setRequestId(int requestId) {
        if (request.isPingBack()) {
            return;
        }
        entity.requestId = requestId;
    }

    @Override
    public void setTraceId(String traceId) {
        if (request.isPingBack()) {
            return;
        }
        entity.traceId = traceId;
    }
}
