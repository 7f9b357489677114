package org.velreren.net.performance;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.velreren.net.HttpLog;
import org.velreren.net.httpengine.eventlistener.StatisticsEntity;
import org.velreren.net.toolbox.StringTool;

/**
 * Performance record for one request. Request-wide timestamps and flags live in plain fields,
 * while everything measured per network attempt lives in retryEntityList. Getters without an index
 * read the last attempt. The indexed overloads read one attempt, and for an index outside the list
 * they log an error and return a default.
 */
public class NetworkPerformanceEntity {

    /**
     * Values for retrySSLErrorResult. The field starts at 0, which is
     * RETRY_WITH_SSL_ERROR_NO_RETRY, until a setter changes it.
     */
    public static final int RETRY_WITH_SSL_ERROR_NO_RETRY = 0;      // not retry
    public static final int RETRY_WITH_SSL_ERROR_RES_SUCCESSS = 1;  // retry and response succ
    public static final int RETRY_WITH_SSL_ERROR_SSL_EXCEPTION = 2; // retry and get SSLException
    public static final int RETRY_WITH_SSL_ERROR_IOEXCEPTION = 3;   // retry and get IOException

    String url = null;              // request url
    long sendElapsedTime = 0;   // The time when request sent (elapsedTime)
    long sendStandardTime = 0;  // The time when request sent (standardTime)
    long endTime = 0;           // The time when response end
    long queueStartTime = 0;    // The time when request queue start
    long queueEndTime = 0;      // The time when request queue end
    long interceptStartTime = 0;// The time when intercept start
    long interceptEndTime = 0;  // The time when intercept end
    long parseStartTime = 0;    // The time when parse response start
    long parseEndTime = 0;      // The time when parse response end
    long deliverStartTime = 0;  // The time when deliver response start
    long deliverEndTime = 0;    // The time when deliver response end
    int canceled = 0;          // is canceled or not(1:canceled 0:no cancel)
    Exception exception = null; // exception
    boolean duplicate = false;  // Duplicate requests or not
    boolean cache = false;      // Forward to cache or not
    int queueSize = 0;          // The number of waiting task in queue
    long initStandardTime = 0;  // init time
    long reqSn = 0;            // request sn
    long nano = 0;             // nano time
    String network = null;
    /**
     * Kept apart from sendStandardTime and initStandardTime; nothing in this class applies the
     * offset to them.
     */
    long adjStandardTime = 0;   // offset of time
    int sync = 0;              // '1' means synchronous request, '0' means asynchronous request, default 0
    int requestId = 0;         // request id
    String traceId = null;          // trace id
    int retrySSLErrorResult = 0;        // recording the status of retry ssl error.

    // ------------------------------------------------------------------------
    // One entry per attempt of the request; the last one is the latest attempt.
    // ------------------------------------------------------------------------
    List<PerformanceRetryEntity> retryEntityList = new ArrayList<>();

    // ------------------------------------------------------------------------
    // Thread Status
    // ------------------------------------------------------------------------
    int maxThread = 0;
    int currentThread = 0;
    int activeThread = 0;

    public NetworkPerformanceEntity() {
    }

    /////////////////////////////////////
    // --------getterAndSetter--------
    ////////////////////////////////////

    /**
     * get url
     */
    public String getUrl() {
        return url;
    }

    /**
     * get send start time in elapsedTime (ms)
     */
    public long getSendElapsedTime() {
        return sendElapsedTime;
    }

    /**
     * get send start time in sendStandardTime (ms)
     */
    public long getSendStandardTime() {
        return sendStandardTime;
    }

    /**
     * get response end time (ms)
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * get queue start time (ms)
     */
    public long getQueueStartTime() {
        return queueStartTime;
    }

    /**
     * get queue end time (ms)
     */
    public long getQueueEndTime() {
        return queueEndTime;
    }

    /**
     * get queue time (ms)
     */
    public long getQueueTime() {
        // Both ends must be non-zero, otherwise the result is 0 rather than a span against an
        // unset timestamp. For example, start 1000 and end 1250 give 250.
        if (queueEndTime > 0 && queueStartTime > 0) {
            return queueEndTime - queueStartTime;
        } else {
            return 0;
        }
    }

    /**
     * get interceptor start time (ms)
     */
    public long getInterceptStartTime() {
        return interceptStartTime;
    }

    /**
     * get interceptor end time (ms)
     */
    public long getInterceptEndTime() {
        return interceptEndTime;
    }

    /**
     * get intercept time (ms)
     */
    public long getInterceptTime() {
        // Returns the plain difference with no guard, unlike the queue, parse and deliver times.
        // Both timestamps must be set before this is read.
        return interceptEndTime - interceptStartTime;
    }

    /**
     * get response parse start time (ms)
     */
    public long getParseStartTime() {
        return parseStartTime;
    }

    /**
     * get response parse end time (ms)
     */
    public long getParseEndTime() {
        return parseEndTime;
    }

    /**
     * get parse time (ms)
     */
    public long getParseTime() {
        // Same rule as the queue time: 0 unless both timestamps are set.
        if (parseEndTime > 0 && parseStartTime > 0) {
            return parseEndTime - parseStartTime;
        } else {
            return 0;
        }
    }

    /**
     * get deliver start time (ms)
     */
    public long getDeliverStartTime() {
        return deliverStartTime;
    }

    /**
     * get deliver end time (ms)
     */
    public long getDeliverEndTime() {
        return deliverEndTime;
    }

    /**
     * get deliver time (ms)
     */
    public long getDeliverTime() {
        // Same rule as the queue time: 0 unless both timestamps are set.
        if (deliverEndTime > 0 && deliverStartTime > 0) {
            return deliverEndTime - deliverStartTime;
        } else {
            return 0;
        }
    }

    /**
     * is canceled or not(1:canceled 0:no cancel)
     */
    public int getCanceled() {
        return canceled;
    }

    /**
     * The request-level exception wins. Only when it is null does the last attempt's exception
     * stand in, so this can return null even when an earlier attempt failed.
     */
    public Exception getException() {
        if (exception != null) {
            return exception;
        } else {
            return getRetryException();
        }
    }

    public long getReqSn() {
        return reqSn;
    }

    public long getNano() {
        return nano;
    }

    /**
     * Only the request-level exception and the last attempt count. An earlier attempt that failed
     * before a later one succeeded still reports success. With no attempts and no request-level
     * exception this is true.
     */
    public boolean isSuccess() {
        return (exception == null && getRetryException() == null);
    }

    /**
     * Also true for an out-of-range index or an empty list, because getRetryException(index)
     * returns null in both cases.
     */
    public boolean isSuccess(int index) {
        return getRetryException(index) == null;
    }

    /**
     * Prefers the host recorded for the last attempt, which may be the IP actually hit rather than
     * the host in url. url is parsed only when there is no attempt or that attempt has no
     * statistics.
     */
    public String getHost() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return original url host.
            return Uri.parse(url).getHost();
        }
        // when retry, just try to return the hit ip host.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return Uri.parse(url).getHost();
        }
        return statisticsEntity.host;
    }

    /**
     * Same preference for one attempt. An out-of-range index logs an error and falls back to the
     * host in url.
     */
    public String getHost(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return original url host.
            return Uri.parse(url).getHost();
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return Uri.parse(url).getHost();
            }
            return statisticsEntity.host;
        } else {
            // index out of range.
            HttpLog.e("getHost index error, index = %s, size = ", index, retryEntityList.size());
            return Uri.parse(url).getHost();
        }
    }

    /**
     * Prefers the path recorded for the last attempt. The path in url is used only when there is
     * no attempt or it has no statistics.
     */
    public String getPath() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return original url path.
            return Uri.parse(url).getPath();
        }
        // when retry, just try to return the hit ip path.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return Uri.parse(url).getPath();
        }
        return statisticsEntity.path;
    }

    /**
     * Same preference for one attempt. An out-of-range index logs an error and falls back to the
     * path in url.
     */
    public String getPath(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return original url path.
            return Uri.parse(url).getPath();
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return Uri.parse(url).getPath();
            }
            return statisticsEntity.path;
        } else {
            // index out of range.
            HttpLog.e("getPath index error, index = %s, size = ", index, retryEntityList.size());
            return Uri.parse(url).getPath();
        }
    }

    /**
     * Prefers the query recorded for the last attempt. StringTool extracts it from url only when
     * there is no attempt or it has no statistics.
     */
    public String getQueryParam() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return original url queryParam.
            return StringTool.getQueryParam(url);
        }
        // when retry, just try to return the hit ip queryParam.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return StringTool.getQueryParam(url);
        }
        return statisticsEntity.queryParam;
    }

    /**
     * Same preference for one attempt. An out-of-range index logs an error and falls back to the
     * query in url.
     */
    public String getQueryParam(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return original url queryParam.
            return StringTool.getQueryParam(url);
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return StringTool.getQueryParam(url);
            }
            return statisticsEntity.queryParam;
        } else {
            // index out of range.
            HttpLog.e("getQueryParam index error, index = %s, size = ", index, retryEntityList.size());
            return StringTool.getQueryParam(url);
        }
    }

    /**
     * get TotalTime(endTime - sendElapsedTime)
     */
    public long getTotalTime() {
        // Only endTime is checked. It is measured against sendElapsedTime, so endTime must come
        // from the same elapsed clock, not the standard one. For example, send 5000 and end 5320
        // give 320.
        if (endTime > 0) {
            return endTime - sendElapsedTime;
        } else {
            return 0;
        }
    }

    /**
     * get OkHttp request body length
     */
    public long getRequestLength() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return 0.
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.requestBodyLength;

    }

    /**
     * get OkHttp request body length
     */
    public long getRequestLength(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return 0.
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.requestBodyLength;
        } else {
            // index out of range.
            HttpLog.e("getRequestLength index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get OkHttp response body length
     */
    public long getResponseLength() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return 0.
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.responseBodyLength;

    }

    /**
     * get OkHttp response body length
     */
    public long getResponseLength(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return 0.
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.responseBodyLength;
        } else {
            // index out of range.
            HttpLog.e("getResponseLength index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get OkHttp method
     */
    public String getMethod() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return ""
            return "";
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return "";
        }
        return statisticsEntity.method;
    }

    /**
     * get OkHttp method
     */
    public String getMethod(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return ""
            return "";
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return "";
            }
            return statisticsEntity.method;
        } else {
            // index out of range.
            HttpLog.e("getMethod index error, index = %s, size = ", index, retryEntityList.size());
            return "";
        }
    }

    /**
     * get OkHttp Protocol version
     */
    public String getProtoVersion() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return ""
            return "";
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return "";
        }
        return statisticsEntity.protocol;

    }

    /**
     * get OkHttp Protocol version
     */
    public String getProtoVersion(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return ""
            return "";
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return "";
            }
            return statisticsEntity.protocol;
        } else {
            // index out of range.
            HttpLog.e("getProtoVersion index error, index = %s, size = ", index, retryEntityList.size());
            return "";
        }
    }

    /**
     * get OkHttp Protocol type(http or https)
     */
    public String getProtoType() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return ""
            return "";
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return "";
        }
        return statisticsEntity.scheme;
    }

    /**
     * get OkHttp Protocol type(http or https)
     */
    public String getProtoType(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // not need to retry, just return ""
            return "";
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return "";
            }
            return statisticsEntity.scheme;
        } else {
            // index out of range.
            HttpLog.e("getProtoType index error, index = %s, size = ", index, retryEntityList.size());
            return "";
        }
    }

    /**
     * get OkHttp server IP
     */
    public String getServerIp() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return "";
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return "";
        }
        return statisticsEntity.serverIP;
    }

    /**
     * get OkHttp server IP list
     */
    public String getServerIpList() {
        // Joins the server IPs of all attempts in attempt order, comma-separated, rather than only
        // the last attempt's IP. Attempts without statistics or with an empty IP are skipped, and
        // repeats are kept. Attempts with IPs a, none, a give "a,a".
        if (retryEntityList == null || retryEntityList.size() == 0) {
            // An empty list gives "", the same as attempts that all lack an IP.
            return "";
        } else {
            // when retry, just try to return the server ip list.
            StringBuilder builder = new StringBuilder();
            // Becomes true once something has been appended, so commas go only between entries and
            // never lead.
            boolean firstAppendFlag = false;
            for (PerformanceRetryEntity retryEntity : retryEntityList) {
                StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
                if (statisticsEntity != null && !TextUtils.isEmpty(statisticsEntity.serverIP)) {
                    if (firstAppendFlag) {
                        builder.append(",");
                    }
                    builder.append(statisticsEntity.serverIP);
                    firstAppendFlag = true;
                }
            }
            return builder.toString();
        }
    }

    /**
     * get OkHttp server IP
     */
    public String getServerIp(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return "";
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return "";
            }
            return statisticsEntity.serverIP;
        } else {
            // index out of range.
            HttpLog.e("getServerIp index error, index = %s, size = ", index, retryEntityList.size());
            return "";
        }
    }

    /**
     * get okhttp total time
     */
    public long getOkHttpTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.callDuration;
    }

    /**
     * get okhttp total time
     */
    public long getOkHttpTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.callDuration;
        } else {
            // index out of range.
            HttpLog.e("getOkHttpTime index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get okhttp dns time
     */
    public long getDnsTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.dnsDuration;
    }

    /**
     * get okhttp dns time
     */
    public long getDnsTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.dnsDuration;
        } else {
            // index out of range.
            HttpLog.e("getDnsTime index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get okhttp connect time
     */
    public long getConnectTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.connectDuration;
    }

    /**
     * get okhttp connect time
     */
    public long getConnectTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.connectDuration;
        } else {
            // index out of range.
            HttpLog.e("getConnectTime index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get okhttp Secure Connection time
     */
    public long getSecConnectTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.secureConnectDuration;
    }

    /**
     * get okhttp Secure Connection time
     */
    public long getSecConnectTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.secureConnectDuration;
        } else {
            // index out of range.
            HttpLog.e("getSecConnectTime index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }


    /**
     * get okhttp request header time
     */
    public long getRequestHeaderTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.requestHeaderDuration;

    }

    /**
     * get okhttp request header time
     */
    public long getRequestHeaderTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.requestHeaderDuration;
        } else {
            // index out of range.
            HttpLog.e("getRequestHeaderTime index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get okhttp request body time
     */
    public long getRequestBodyTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.requestBodyDuration;
    }

    /**
     * get okhttp request body time
     */
    public long getRequestBodyTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.requestBodyDuration;
        } else {
            // index out of range.
            HttpLog.e("getRequestBodyTime index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get okhttp request total time = header time + body time
     */
    public long getRequestTotalTime() {
        // Sum of the last attempt's request header and body times. Each part is 0 without
        // statistics. For example, 3 ms of header and 12 ms of body give 15.
        return getRequestHeaderTime() + getRequestBodyTime();
    }

    /**
     * get okhttp request total time
     */
    public long getRequestTotalTime(int index) {
        // Same sum for one attempt. An out-of-range index logs two errors, one from each part, and
        // returns 0.
        return getRequestHeaderTime(index) + getRequestBodyTime(index);
    }

    /**
     * get okhttp networkLatency time
     */
    public long getNetworkLatencyTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.networkLatency;
    }

    /**
     * get okhttp networkLatency time
     */
    public long getNetworkLatencyTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.networkLatency;
        } else {
            // index out of range.
            HttpLog.e("getNetworkLatencyTime index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get okhttp response header time
     */
    public long getResponseHeaderTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.responseHeaderDuration;
    }

    /**
     * get okhttp response header time
     */
    public long getResponseHeaderTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.responseHeaderDuration;
        } else {
            // index out of range.
            HttpLog.e("getResponseHeaderTime index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get okhttp response body time
     */
    public long getResponseBodyTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0L;
        }
        return statisticsEntity.responseBodyDuration;
    }

    /**
     * get okhttp response body time
     */
    public long getResponseBodyTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0L;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0L;
            }
            return statisticsEntity.responseBodyDuration;
        } else {
            // index out of range.
            HttpLog.e("getResponseBodyTime index error, index = %s, size = ", index, retryEntityList.size());
            return 0L;
        }
    }

    /**
     * get respCode
     */
    public int getRespCode() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0;
        }
        return statisticsEntity.respCode;
    }

    /**
     * get respCode
     */
    public int getRespCode(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0;
            }
            return statisticsEntity.respCode;
        } else {
            // index out of range.
            HttpLog.e("getRespCode index error, index = %s, size = ", index, retryEntityList.size());
            return 0;
        }
    }

    /**
     * get RespComp
     */
    public String getRespComp() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return "";
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return "";
        }
        return statisticsEntity.respComp;
    }

    /**
     * get RespComp
     */
    public String getRespComp(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return "";
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return "";
            }
            return statisticsEntity.respComp;
        } else {
            // index out of range.
            HttpLog.e("getRespComp index error, index = %s, size = ", index, retryEntityList.size());
            return "";
        }
    }

    /**
     * get ConnAlive
     */
    public String getConnAlive() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return "";
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return "";
        }
        return statisticsEntity.connAlive;
    }

    /**
     * get ConnAlive
     */
    public String getConnAlive(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return "";
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return "";
            }
            return statisticsEntity.connAlive;
        } else {
            // index out of range.
            HttpLog.e("getConnAlive index error, index = %s, size = ", index, retryEntityList.size());
            return "";
        }
    }

    /**
     * errno of the last attempt, or 0 when there is no attempt or no statistics.
     */
    public int getErrno() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0;
        }
        return statisticsEntity.errno;
    }

    public int getErrno(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0;
            }
            return statisticsEntity.errno;
        } else {
            // index out of range.
            HttpLog.e("getErrno index error, index = %s, size = ", index, retryEntityList.size());
            return 0;
        }
    }

    /**
     * get isDuplicate
     */
    public boolean isDuplicate() {
        return duplicate;
    }

    /**
     * get isFromCache
     */
    public boolean isFromCache() {
        return cache;
    }

    /**
     * Exception of the last attempt only, ignoring the request-level exception. null when there is
     * no attempt or no statistics.
     */
    public Exception getRetryException() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return null;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return null;
        }
        return statisticsEntity.exception;
    }

    /**
     * Also null for an out-of-range index, after an error log.
     */
    public Exception getRetryException(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return null;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return null;
            }
            return statisticsEntity.exception;
        } else {
            // index out of range.
            HttpLog.e("getRetryException index error, index = %s, size = ", index, retryEntityList.size());
            return null;
        }
    }

    /**
     * get queueSize
     */
    public int getQueueSize() {
        return queueSize;
    }

    public long getInitStandardTime() {
        return initStandardTime;
    }

    public void setInitStandardTime(long initStandardTime) {
        this.initStandardTime = initStandardTime;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public long getAdjStandardTime() {
        return adjStandardTime;
    }

    public void setAdjStandardTime(long adjStandardTime) {
        this.adjStandardTime = adjStandardTime;
    }

    public int getSync() {
        return sync;
    }


    public int getRetrySSLErrorResult() {
        return retrySSLErrorResult;
    }

    /**
     * Expects one of the RETRY_WITH_SSL_ERROR_* values. Nothing here checks the range.
     */
    public void setRetrySSLErrorResult(int retrySSLErrorResult) {
        this.retrySSLErrorResult = retrySSLErrorResult;
    }


    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }


    /**
     * The string "-1" stands for "no attempt yet" and comes with an error log.
     */
    public String getCallHashCode() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getCallHashCode");
            return "-1";
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        return retryEntity.callHashCode;
    }

    /**
     * Returns "-1" both for an empty list and for an out-of-range index.
     */
    public String getCallHashCode(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getCallHashCode");
            return "-1";
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            return retryEntity.callHashCode;
        } else {
            // index out of range.
            HttpLog.e("getCallHashCode index error, index = %s, size = ", index, retryEntityList.size());
            return "-1";
        }
    }

    /**
     * Writes to the last attempt. With no attempt the value is dropped after an error log.
     */
    public void setRetryTime(int retryTime) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to setRetryTime");
            return;
        }
        // apply to the last attempt.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        retryEntity.retryTime = retryTime;
    }

    /**
     * -1 means no attempt exists.
     */
    public int getRetryTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getRetryTime");
            return -1;
        }
        // when retry, just try to return the hit ip performance.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        return retryEntity.retryTime;
    }

    public int getRetryTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getRetryTime");
            return -1;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            return retryEntity.retryTime;
        } else {
            // index out of range.
            HttpLog.e("getRetryTime index error, index = %s, size = ", index, retryEntityList.size());
            return -1;
        }
    }

    /**
     * Writes to the last attempt. With no attempt the value is dropped after an error log.
     */
    public void setFallback(int fallback) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to setFallback");
            return;
        }
        // apply to the last attempt.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        retryEntity.fallback = fallback;
    }

    /**
     * Returns 0 when there is no attempt, while the indexed overload returns -1 for an
     * out-of-range index.
     */
    public int getFallback() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getFallback");
            return 0;
        }
        // when retry, just try to return the hit fallback type.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        return retryEntity.fallback;
    }

    public int getFallback(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getFallback");
            return 0;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            return retryEntity.fallback;
        } else {
            // index out of range.
            HttpLog.e("getFallback index error, index = %s, size = ", index, retryEntityList.size());
            // -1 here, unlike the 0 returned for an empty list.
            return -1;
        }
    }

    /**
     * Each timeout setter writes to the last attempt only. Call it after addRetryEntity, or the
     * value is dropped.
     */
    public void setConnectTimeout(int connectTimeout) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to setConnectTimeout");
            return;
        }
        // apply to the last attempt.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        retryEntity.connectTimeout = connectTimeout;
    }

    /**
     * -1 means no attempt exists. The indexed overload also uses -1 for an out-of-range index.
     */
    public int getConnectTimeout() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getConnectTimeout");
            return -1;
        }
        // when retry, just try to return the hit ip connectTimeout.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        return retryEntity.connectTimeout;
    }

    public int getConnectTimeout(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getConnectTimeout");
            return -1;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            return retryEntity.connectTimeout;
        } else {
            // index out of range.
            HttpLog.e("getConnectTimeout index error, index = %s, size = ", index, retryEntityList.size());
            return -1;
        }
    }

    public void setReadTimeout(int readTimeout) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to setReadTimeout");
            return;
        }
        // apply to the last attempt.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        retryEntity.readTimeout = readTimeout;
    }

    public int getReadTimeout() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getReadTimeout");
            return -1;
        }
        // when retry, just try to return the hit ip readTimeout.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        return retryEntity.readTimeout;
    }

    public int getReadTimeout(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getReadTimeout");
            return -1;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            return retryEntity.readTimeout;
        } else {
            // index out of range.
            HttpLog.e("getReadTimeout index error, index = %s, size = ", index, retryEntityList.size());
            return -1;
        }
    }

    public void setWriteTimeout(int writeTimeout) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to setWriteTimeout");
            return;
        }
        // apply to the last attempt.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        retryEntity.writeTimeout = writeTimeout;
    }

    public int getWriteTimeout() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getWriteTimeout");
            return -1;
        }
        // when retry, just try to return the hit ip writeTimeout.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        return retryEntity.writeTimeout;
    }

    public int getWriteTimeout(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getWriteTimeout");
            return -1;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            return retryEntity.writeTimeout;
        } else {
            // index out of range.
            HttpLog.e("getWriteTimeout index error, index = %s, size = ", index, retryEntityList.size());
            return -1;
        }
    }

    public int getMaxThread() {
        return maxThread;
    }

    public int getActiveThread() {
        return activeThread;
    }

    public int getCurrentThread() {
        return currentThread;
    }

    /**
     * Starts a new attempt and returns its index, which is the value the indexed getters expect.
     * Every per-attempt setter writes to the last entry, so this must run before
     * setOkHttpStatisticsEntity, setCallHashCode, setRetryTime and the timeout setters for that
     * attempt. Otherwise their values land on the previous attempt, or are dropped after an error
     * log when no attempt exists yet.
     */
    public int addRetryEntity() {
        // Recreates the list if it was set to null, so the first attempt after that gets index 0.
        if (retryEntityList == null) {
            retryEntityList = new ArrayList<>();
        }
        PerformanceRetryEntity retryEntity = new PerformanceRetryEntity();
        retryEntityList.add(retryEntity);
        return retryEntityList.size() - 1;
    }

    /**
     * Attaches the statistics to the latest attempt only. Until this runs, every statistics getter
     * returns its default for that attempt: 0, "", null, or the host, path and query of url.
     */
    public void setOkHttpStatisticsEntity(StatisticsEntity statisticsEntity) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to setOkHttpStatisticsEntity");
            return;
        }
        // apply to the last attempt.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        retryEntity.okhttpEntity = statisticsEntity;
    }

    /**
     * The hash string belongs to the latest attempt. With no attempt it is dropped after an error
     * log.
     */
    public void setCallHashCode(String callHashCode) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to setCallHashCode");
            return;
        }
        // apply to the last attempt.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        retryEntity.callHashCode = callHashCode;
    }

    /**
     * Writes to the last attempt. With no attempt the value is dropped after an error log.
     */
    public void setRequestTime(int requestTime) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to setRequestTime");
            return;
        }
        // apply to the last attempt.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        retryEntity.requestTime = requestTime;
    }

    /**
     * Returns 0 when there is no attempt, but the indexed overload returns -1 for an out-of-range
     * index.
     */
    public int getRequestTime() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getRequestTime");
            return 0;
        }
        // when retry, just try to return the hit ip requestTime.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        return retryEntity.requestTime;
    }

    public int getRequestTime(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to getRequestTime");
            return 0;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            return retryEntity.requestTime;
        } else {
            // index out of range.
            HttpLog.e("getRequestTime index error, index = %s, size = ", index, retryEntityList.size());
            return -1;
        }
    }

    /**
     * Returns 0 with no attempt and, unlike getRequestTime, logs nothing.
     */
    public int getLastRequest() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        }
        // when retry, just try to return the hit ip  lastRequest.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        return retryEntity.lastRequest;
    }

    public int getLastRequest(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            return retryEntity.lastRequest;
        } else {
            // index out of range.
            HttpLog.e("getLastRequest index error, index = %s, size = ", index, retryEntityList.size());
            // -1 here, unlike the 0 returned for an empty list.
            return -1;
        }
    }

    public void setLastRequest(int lastRequest) {
        // Cached responses never record lastRequest. This check comes before the list check, so a
        // cache hit with no attempt returns quietly instead of logging an error.
        if (cache) {
            HttpLog.v("url = %s from cache, ignore lastRequest", url);
            return;
        }
        if (retryEntityList == null || retryEntityList.size() == 0) {
            HttpLog.e("error to setLastRequest");
            return;
        }
        // apply to the last attempt.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        retryEntity.lastRequest = lastRequest;
    }

    /**
     * dnsType of the last attempt, or 0 when there is no attempt or no statistics.
     */
    public int getDnsType() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        }
        // when retry, just try to return the hit ip dnsType.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0;
        }
        return statisticsEntity.dnsType;
    }

    public int getDnsType(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0;
            }
            return statisticsEntity.dnsType;
        } else {
            // index out of range.
            HttpLog.e("getDnsType index error, index = %s, size = ", index, retryEntityList.size());
            return 0;
        }
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * streamNum of the last attempt, or 0 when there is no attempt or no statistics.
     */
    public int getStreamNum() {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        }
        // when retry, just try to return the hit ip streams.
        PerformanceRetryEntity retryEntity = retryEntityList.get(retryEntityList.size() - 1);
        StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
        if (statisticsEntity == null) {
            return 0;
        }
        return statisticsEntity.streamNum;
    }

    public int getStreamNum(int index) {
        if (retryEntityList == null || retryEntityList.size() == 0) {
            return 0;
        } else if (index >= 0 && retryEntityList.size() > index) {
            PerformanceRetryEntity retryEntity = retryEntityList.get(index);
            StatisticsEntity statisticsEntity = retryEntity.okhttpEntity;
            if (statisticsEntity == null) {
                return 0;
            }
            return statisticsEntity.streamNum;
        } else {
            // index out of range.
            HttpLog.e("getStreamNum index error, index = %s, size = ", index, retryEntityList.size());
            return 0;
        }
    }

    /**
     * index >= 0 returns the stack trace of that attempt's exception, otherwise of getException();
     * the result is cut to 1024 chars.
     */
    public String getErrorMsg(int index) {
        String errorMsg;
        // A non-negative index reads only that attempt and ignores the request-level exception. A
        // negative index goes through getException, which prefers the request-level one.
        if (index >= 0) {
            // Log.getStackTraceString returns an empty string for a null exception, so a
            // successful attempt yields "". Android also returns an empty string when an
            // UnknownHostException is anywhere in the cause chain.
            errorMsg = Log.getStackTraceString(getRetryException(index));
        } else {
            errorMsg = Log.getStackTraceString(getException());
        }

        // Caps the text at 1024 characters. A 3000-character trace keeps only its first 1024.
        if (errorMsg.length() > 1024) {
            return errorMsg.substring(0, 1024);
        }
        return errorMsg;
    }
}
