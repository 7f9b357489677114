/*
 * Recording contract for a request's performance data. It has setters for settings such as
 * timeouts, URL, trace id and request id, and paired start and end markers for the interceptor,
 * send, parse, deliver and queue phases. It also takes retry and thread figures and offers
 * getEntity to read back what was collected.
 */
package org.velreren.net.performance;

import org.velreren.net.httpengine.eventlistener.StatisticsEntity;

public interface INetworkPerformanceRecord {
    /**
     * 打点值ms
     */
    void initTime(long reqStartTime);

    void recordReqSn(long reqSn);

    /**
     * 客户端设置的超时时间
     */
    void setConnectTimeout(int connectTimeout);
    void setWriteTimeout(int writeTimeout);
    void setReadTimeout(int readTimeout);

    /**
     * 设置url
     * @param url
     */
    void setUrl(String url);

    /**
     * 设置 traceId
     * @param traceId
     */
    void setTraceId(String traceId);

    void duplicated(boolean duplicated);

    /**
     * 是否是从缓存中取得
     * @param fromIoCache
     */
    void fromCached(boolean fromIoCache);

    /**
     * 当前请求序列号
     * @param requestId
     */
    void setRequestId(int requestId);

    void interceptorStart();
    void interceptorEnd();

    void bizSendStart();
    void bizSendEnd();
    /**
     * Overload for a send that ended with an exception.
     */
    void bizSendEnd(Exception error);
    /**
     * okhttp内部记录的一些打点时间等
     * @param o
     */
    void okhttpStatisticsEntity(StatisticsEntity o);

    int addRetryEntity();

    void setRetryTime(int i);
    void setRetrySSLErrorResult(int i);
    void setActiveThread(int running);

    void setFallback(int x);

    void recordNano(long nanoTime);
    void parseStart();
    void parseEnd();
    void deliverError(Exception e);
    void deliverStart();
    void deliverEnd();
    void setMaxThread(int max);
    void setCurrentThread(int pool);
    void setSync(int sync);
    void setRequestTime(int requestTime);

    /**
     * Deprecated; the String-key overload is declared alongside it.
     */
    @Deprecated
    void onHttpRequestStart(int type, int size);

    void onHttpRequestStart(int type, String key);

    void onHttpRequestEnd(int type, int size);

    void queueStart();

    void queueEnd();

    void queueSize(int size);

    /**
     * May return null, as NetworkPerformanceDefaultListener does, so callers must check the result
     * before use.
     */
    NetworkPerformanceEntity getEntity();
}
