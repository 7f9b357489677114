/*
 * No-op implementation of INetworkPerformanceRecord in which every method discards its arguments,
 * addRetryEntity returns 0 and getEntity returns null. Code holding this instance can call the
 * record methods unconditionally. It must not rely on the returned values, because nothing is
 * stored and getEntity yields no NetworkPerformanceEntity to read.
 */
package org.velreren.net.performance;

import org.velreren.net.httpengine.eventlistener.StatisticsEntity;

public class NetworkPerformanceDefaultListener implements INetworkPerformanceRecord {

    /**
     * The start time is ignored, so later markers have nothing to be measured against.
     */
    @Override public void initTime(long reqStartTime) {

    }

    @Override public void recordReqSn(long reqSn) {

    }

    @Override public void setConnectTimeout(int connectTimeout) {

    }

    @Override public void setWriteTimeout(int writeTimeout) {

    }

    @Override public void setReadTimeout(int readTimeout) {

    }

    @Override public void setTraceId(String traceId) {

    }

    @Override public void setActiveThread(int running) {

    }

    @Override
    public void duplicated(boolean duplicated) {

    }

    @Override
    public void fromCached(boolean fromCached) {

    }

    @Override public void setUrl(String url) {

    }

    @Override
    public void setRequestId(int requestId) {
    }

    @Override
    public void interceptorStart() {

    }

    @Override
    public void interceptorEnd() {

    }

    @Override
    public void bizSendStart() {

    }

    @Override
    public void bizSendEnd() {

    }

    @Override
    public void bizSendEnd(Exception exception) {

    }

    @Override
    public void okhttpStatisticsEntity(StatisticsEntity o) {

    }

    @Override
    public int addRetryEntity() {
        // Always 0, whatever was recorded before, since no retry entry is created.
        return 0;
    }

    @Override
    public void setRetryTime(int i) {

    }

    @Override public void setRetrySSLErrorResult(int i) {

    }

    @Override
    public void setFallback(int x) {

    }

    @Override public void recordNano(long nanoTime) {

    }

    @Override public void parseStart() {

    }

    @Override public void parseEnd() {

    }

    @Override public void deliverError(Exception e) {

    }

    @Override public void deliverStart() {

    }

    @Override public void deliverEnd() {

    }

    @Override public void setMaxThread(int max) {

    }

    @Override public void setCurrentThread(int pool) {

    }

    @Override public void setSync(int sync) {

    }

    @Override public void setRequestTime(int requestTime) {

    }

    /**
     * Still overridden because the interface declares it, deprecated or not.
     */
    @Override
    @Deprecated
    public void onHttpRequestStart(int type, int size) {

    }

    @Override public void onHttpRequestStart(int type, String key) {

    }

    @Override public void onHttpRequestEnd(int type, int size) {

    }

    @Override public void queueStart() {

    }

    @Override public void queueEnd() {

    }

    @Override public void queueSize(int size) {

    }

    @Override public NetworkPerformanceEntity getEntity() {
        // Always null, so a caller must null-check the result before reading any field.
        return null;
    }

}
