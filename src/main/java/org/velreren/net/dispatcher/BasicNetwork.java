/*
 * Sends one request through a pluggable HttpStack and turns the resulting ResponseEntity into a
 * NetworkResponse or an HttpException, retrying under the request's own RetryPolicy.
 * performRequest appends GET parameters and runs the registered interceptors once. It then loops
 * over attempts: each pass adds conditional-cache headers, may rewrite the URL with retry data,
 * picks the regular or the extra stack, and classifies the status code. Success and 304 return at
 * once. Error statuses and transport exceptions fall into catch blocks that set an errno and then
 * either throw or ask attemptRetryOnException, whose throw is what ends a run of retries. Body
 * reading borrows buffers from the shared ByteArrayPool.
 */
package org.velreren.net.dispatcher;

import android.net.Uri;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;

import org.velreren.net.HttpLog;
import org.velreren.net.Request;
import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.adapter.ResponseEntity;
import org.velreren.net.cache.Cache;
import org.velreren.net.exception.AuthFailureException;
import org.velreren.net.exception.Errno;
import org.velreren.net.exception.HttpException;
import org.velreren.net.httpengine.HttpStack;
import org.velreren.net.httpengine.impl.OkHttpStackThirdX;
import org.velreren.net.toolbox.ByteArrayPool;
import org.velreren.net.toolbox.DateUtils;
import org.velreren.net.toolbox.PoolingByteArrayOutputStream;
import org.velreren.net.toolbox.StringTool;

public class BasicNetwork {

    /**
     * Initial size of the default ByteArrayPool; that pool supplies the 1024-byte read buffers and
     * the pooled output storage used by responseToBytes and responseToString.
     */
    private static final int DEFAULT_POOL_SIZE = 4096;
    /**
     * logSlowRequests prints only in debug builds and only when the time since performRequest
     * began is at least 3000 ms; for example, 2999 ms stays silent.
     */
    private static final int SLOW_REQUEST_THRESHOLD_MS = 3000;
    /**
     * Interceptors run in insertion order once per performRequest call, before the retry loop, so
     * retries do not run them again. Copy-on-write means an interceptor added while another thread
     * is iterating only takes part in later calls.
     */
    private final List<IHttpInterceptor> mInterceptors = new CopyOnWriteArrayList();

    protected final HttpStack mHttpStack;
    protected final ByteArrayPool mPool;
    /**
     * When true, each attempt also records System.nanoTime() and passes it to
     * StringTool.modifyUri; when false, 0 is passed instead.
     */
    private boolean reqSnNano = false;

    /**
     * Optional second stack, chosen for an attempt only when it is set, the request's long-connect
     * flag is on and enableAresLongConnect is on.
     */
    protected HttpStack mExtraHttpStack = null;

    /**
     * Global switch set by setEnableAllAresLongConnect; the per-request flag alone does not select
     * mExtraHttpStack.
     */
    private boolean enableAresLongConnect = false;

    public BasicNetwork(HttpStack httpStack) {
        this(httpStack, new ByteArrayPool(DEFAULT_POOL_SIZE));
    }

    public BasicNetwork(HttpStack httpStack, ByteArrayPool pool) {
        mHttpStack = httpStack;
        mPool = pool;
    }

    /**
     * Returns on a 2xx response, on a streamed 200 or any 206, or on a 304. It throws
     * HttpException when an error is not retried or the retry policy gives up, and
     * RuntimeException for a malformed URL. The loop has no bound of its own: it ends only through
     * a return or a throw.
     */
    public NetworkResponse performRequest(Request<?> request) throws HttpException {
        // Start of the whole call, not of one attempt, so elapsed times in every NetworkResponse
        // and in the slow-request log include earlier failed attempts.
        long requestStart = SystemClock.elapsedRealtime();
        request.getPerformanceListener().interceptorStart();
        // GET parameters are folded into the URL before the interceptors run, so interceptors see
        // the full query string.
        if (request.getMethod() == Request.Method.GET) {
            addParameters(request);
        }
        for (IHttpInterceptor interceptor : mInterceptors) {
            interceptor.intercept(request);
        }
        request.getPerformanceListener().interceptorEnd();
        request.getPerformanceListener().setTraceId(request.getTraceId());
        int requestCount = 0;
        while (true) {
            // An attempt's end is reported only when the next attempt begins; the first pass has
            // nothing to close.
            if (requestCount > 0) {
                request.getPerformanceListener().onHttpRequestEnd(request.getSequence(), requestCount);
            }
            requestCount = requestCount + 1;
            request.getPerformanceListener().addRetryEntity();
            request.getPerformanceListener().setUrl(request.getUrl());
            request.getPerformanceListener().setRequestTime(requestCount);
            request.getPerformanceListener().setRetryTime(request.getRetryPolicy().getCurrentRetryCount());
            request.getPerformanceListener().setConnectTimeout(request.getRetryPolicy().getCurrentConnectTimeout());
            request.getPerformanceListener().setReadTimeout(request.getRetryPolicy().getCurrentReadTimeout());
            request.getPerformanceListener().setWriteTimeout(request.getRetryPolicy().getCurrentWriteTimeout());
            // Reset on every pass so that a response built in a catch block never carries the
            // headers, body or entity of an earlier attempt.
            Map<String, String> map = Collections.emptyMap();
            ResponseEntity entity = null;
            // body of a non-2xx response, kept for the error response
            byte[] errorBytes = null;
            String errorString = null;
            try {
                // Built fresh for each attempt; the cache validators come from the request's
                // current cache entry.
                Map<String, String> headers = new HashMap();
                addCacheHeaders(headers, request.getCacheEntry());
                // The URL is rewritten on every attempt with the current retry count and
                // wall-clock time, so each retry sends its own values.
                if (request.autoAddSomeParam() && request.getRetryPolicy() != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    request.getPerformanceListener().recordReqSn(currentTimeMillis);
                    long nanoTime = 0;
                    if (reqSnNano) {
                        nanoTime = System.nanoTime();
                        request.getPerformanceListener().recordNano(nanoTime);
                    }
                    request.reBuildUrl(StringTool.modifyUri(request.getUrl(), request.getRetryPolicy().getCurrentRetryCount(), currentTimeMillis, nanoTime));
                }
                if (request.autoAddNetSecurityParam()) {
                    headers.put("wsc_header", "wsc");
                }
                // mHttpStack is used unless all three long-connect conditions hold.
                if (mExtraHttpStack == null || (!request.isEnableAresLongConnect() || !enableAresLongConnect)) {
                    entity = mHttpStack.performRequest(request, headers);
                } else {
                    entity = mExtraHttpStack.performRequest(request, headers);
                }
                int statusCode = entity.statusCode;
                request.setErrno(0);
                // A non-200 from the extra stack clears the request's flag and loops again without
                // calling attemptRetryOnException, so this fallback does not consume a retry. The
                // content is closed because this body is discarded.
                if (mExtraHttpStack != null && request.isEnableAresLongConnect() && enableAresLongConnect && statusCode != 200) {
                    // long connection gave no 200, try again over the regular stack
                    request.setEnableAresLongConnect(false);
                    if (entity.content != null) {
                        try {
                            entity.content.close();
                        } catch (IOException e) {
                            HttpLog.v("Error occured when calling consumingContent");
                        }
                    }
                    continue;
                }
                map = entity.headers;
                if (statusCode != 304) {
                    // By operator precedence this is (stream and 200) or 206: any 206 is returned
                    // as a stream, while a 200 is streamed only for stream requests. The stream is
                    // handed over unread and unclosed.
                    if (request.isStreamType() && statusCode == 200 || statusCode == 206) {
                        InputStream stream = entity.stringContent != null ? getStringContent(entity.stringContent) : entity.content;
                        return new NetworkResponse(statusCode, stream, map, false, SystemClock.elapsedRealtime() - requestStart,
                                entity.length, entity.multiHeaders, entity.finalUrl);
                    }
                    // Contents are passed as null, so the size logged here is always "null".
                    logSlowRequests(SystemClock.elapsedRealtime() - requestStart, request, null, statusCode);
                    // Text path: stringContent is used first, a missing stream gives an empty
                    // string, and otherwise the stream is read into a String.
                    if (request.ifCanOptimizeConvert()) {
                        String content;
                        if (entity.stringContent != null) {
                            content = entity.stringContent;
                        } else if (entity.content == null) {
                            content = "";
                        } else {
                            content = responseToString(entity);
                        }
                        if (statusCode >= 200 && statusCode <= 299) {
                            return new NetworkResponse(statusCode, content, map, false, SystemClock.elapsedRealtime() - requestStart,
                                    entity.length, entity.protocolType, entity.httpVersion, entity.multiHeaders, entity.finalUrl);
                        }
                        // This throw lands in the generic IOException handler of the same try.
                        // Because errorString is set, that handler builds a response from the body
                        // instead of treating the failure as a network error.
                        errorString = content;
                        // non-2xx responses are handled as IO errors below
                        throw new IOException();
                    }
                    byte[] data;
                    if (entity.stringContent != null) {
                        // String.getBytes uses the platform default charset.
                        data = entity.stringContent.getBytes();
                    } else if (entity.content != null) {
                        data = responseToBytes(entity);
                    } else {
                        // A response with no body gives an empty array, not null; for example, a
                        // 204 returns zero bytes.
                        data = new byte[0];
                    }
                    if (statusCode >= 200 && statusCode <= 299) {
                        return new NetworkResponse(statusCode, data, map, false, SystemClock.elapsedRealtime() - requestStart,
                                entity.protocolType, entity.httpVersion, entity.multiHeaders, entity.finalUrl);
                    }
                    errorBytes = data;
                    // non-2xx responses are handled as IO errors below
                    throw new IOException();
                } else {
                    // On a 304, every response built in this branch is marked as not modified.
                    Cache.Entry cacheEntry = request.getCacheEntry();
                    if (cacheEntry == null) {
                        // Without a cache entry there is no body to reuse, so the caller receives
                        // a null byte body.
                        return new NetworkResponse(304, (byte[]) null, map, true, SystemClock.elapsedRealtime() - requestStart,
                                entity.protocolType, entity.httpVersion, entity.multiHeaders, entity.finalUrl);
                    }
                    // Headers from the 304 overwrite matching headers of the cache entry in place.
                    cacheEntry.responseHeaders.putAll(map);
                    // When the entry holds text, the text body is returned together with the
                    // cached content length.
                    if (cacheEntry.data == null && cacheEntry.stringData != null) {
                        // an entry read as text keeps its body in stringData
                        return new NetworkResponse(304, cacheEntry.stringData, cacheEntry.responseHeaders, true, SystemClock.elapsedRealtime() - requestStart,
                                cacheEntry.contentLength, entity.protocolType, entity.httpVersion, entity.multiHeaders, entity.finalUrl);
                    }
                    return new NetworkResponse(304, cacheEntry.data, cacheEntry.responseHeaders, true, SystemClock.elapsedRealtime() - requestStart,
                            entity.protocolType, entity.httpVersion, entity.multiHeaders, entity.finalUrl);
                }
            } catch (SocketTimeoutException e) {
                // An errno already recorded by the request's statistics entity is kept; the
                // generic timeout code is used only when that errno is absent or zero.
                if (request.getStatisticsEntity() != null && request.getStatisticsEntity().errno != 0) {
                    request.setErrno(request.getStatisticsEntity().errno);
                } else {
                    request.setErrno(80010701);
                }
                attemptRetryOnException("socket", request, new HttpException("socket timeout!", e));
            } catch (MalformedURLException e) {
                request.setErrno(80010201);
                // A bad URL is never retried and escapes as an unchecked exception rather than an
                // HttpException.
                throw new RuntimeException("Bad URL " + request.getUrl(), e);
            } catch (SSLException e) {
                if (HttpLog.DEBUG) {
                    HttpLog.d("SSLException : " + request.getUrl());
                }
                request.setErrno(80010601);
                // Result 2 here and result 3 in the generic IOException handler tell apart which
                // failure followed an attempt the policy flags as an SSL-error retry.
                if (request.getRetryPolicy().isCurrentSslErrorRetryRequest()) {
                    request.getPerformanceListener().setRetrySSLErrorResult(2);
                }
                attemptRetryOnException("ssl", request, new HttpException("https ssl exception!", e));
            } catch (UnknownHostException e) {
                Errno.setErrno(request, e);
                attemptRetryOnException("DNS", request, new HttpException("UnknownHostException!", e));
            } catch (ConnectException e) {
                request.setErrno(80010501);
                attemptRetryOnException("Connect", request, new HttpException("ConnectException!", e));
            } catch (IOException e) {
                if (request.getRetryPolicy().isCurrentSslErrorRetryRequest()) {
                    request.getPerformanceListener().setRetrySSLErrorResult(3);
                }
                // No entity means the stack failed before any response arrived, and this fails at
                // once without asking the retry policy.
                if (entity == null) {
                    Errno.setErrno(request, e);
                    throw new HttpException(e);
                }
                int statusCode = entity.statusCode;
                // A 4xx or 5xx sets the errno from the status code; otherwise it comes from the
                // exception, for example a read failure after a 200.
                if (statusCode >= 400) {
                    Errno.setServerErrno(request, statusCode);
                } else {
                    Errno.setErrno(request, e);
                }
                if (HttpLog.DEBUG) {
                    HttpLog.e("Unexpected response code %d for %s", Integer.valueOf(statusCode), request.getUrl());
                } else {
                    HttpLog.e("Unexpected response code %d for %s", Integer.valueOf(statusCode), e.getMessage());
                }
                // With no stored body, the failure happened while reading rather than because of
                // an error status, so it is retried as a network error.
                if (errorBytes == null && errorString == null) {
                    attemptRetryOnException("network", request, new HttpException(e));
                    continue;
                }
                NetworkResponse response;
                if (errorBytes != null) {
                    response = new NetworkResponse(statusCode, errorBytes, map, false, SystemClock.elapsedRealtime() - requestStart,
                            entity.protocolType, entity.httpVersion, entity.multiHeaders, entity.finalUrl);
                } else {
                    response = new NetworkResponse(statusCode, errorString, map, false, SystemClock.elapsedRealtime() - requestStart,
                            entity.length, entity.protocolType, entity.httpVersion, entity.multiHeaders, entity.finalUrl);
                }
                // 401 and 403 are retried as authentication failures before the 4xx rule below
                // could reject them.
                if (statusCode == 401 || statusCode == 403) {
                    attemptRetryOnException("auth", request, new AuthFailureException(response));
                    continue;
                }
                if (statusCode >= 400 && statusCode <= 499) {
                    throw new HttpException(response, "Client Error " + statusCode);
                }
                // Reached by statuses outside 400 to 599, which fail without retry; for example, a
                // 302 gives "Error(no retry) 302".
                if (statusCode < 500 || statusCode > 599) {
                    throw new HttpException(response, "Error(no retry) " + statusCode);
                }
                if (!request.shouldRetryServerErrors()) {
                    throw new HttpException(response, "Server Error(no retry) " + statusCode);
                }
                // If the policy allows another try, control leaves the catch and the loop makes a
                // new attempt.
                attemptRetryOnException("server", request, new HttpException(response, "Server Error " + statusCode));
            } catch (OutOfMemoryError e) {
                if (HttpLog.DEBUG) {
                    HttpLog.e("out of memory error and url:%s", request.getUrl());
                }
                // A null entity means memory ran out before any response was received.
                if (entity == null) {
                    request.setErrno(80020101);
                    throw new HttpException("out of memory!", e);
                }
                request.setErrno(80020102);
                // The error carries the status and headers but no body, and it is not retried.
                NetworkResponse response = new NetworkResponse(entity.statusCode, null, map, false, SystemClock.elapsedRealtime() - requestStart,
                        entity.length, entity.protocolType, entity.httpVersion, entity.multiHeaders, entity.finalUrl);
                throw new HttpException(response, e);
            } catch (UnsupportedOperationException e) {
                // The exception is swallowed and the loop makes another attempt without asking the
                // retry policy. When the extra stack was in use, the request's flag is cleared
                // first.
                if (mExtraHttpStack != null && request.isEnableAresLongConnect() && enableAresLongConnect) {
                    request.setEnableAresLongConnect(false);
                }
            }
        }
    }

    /**
     * Wraps already-decoded text back into a byte stream, using the platform default charset, for
     * the streaming return path.
     */
    private InputStream getStringContent(String content) {
        return new ByteArrayInputStream(content.getBytes());
    }

    /**
     * The size field shows "null" when responseContents is null.
     */
    private void logSlowRequests(long requestLifetime, Request<?> request, byte[] responseContents, int statusCode) {
        if (HttpLog.DEBUG && requestLifetime >= SLOW_REQUEST_THRESHOLD_MS) {
            HttpLog.d("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]", request, requestLifetime,
                    responseContents != null ? Integer.valueOf(responseContents.length) : "null", statusCode,
                    request.getRetryPolicy().getCurrentRetryCount());
        }
    }

    /**
     * RetryPolicy.retry makes the whole decision. Returning normally allows another attempt, while
     * its exception is tagged with a give-up marker and rethrown to end performRequest. The
     * timeout is read before retry() runs, so both markers show the value as it stood then.
     */
    private static void attemptRetryOnException(String logPrefix, Request<?> request, HttpException exception) throws HttpException {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        int timeoutMs = request.getTimeoutMs();
        try {
            retryPolicy.retry(request, exception);
        } catch (HttpException e) {
            request.addMarker(String.format("%s-timeout-giveup [timeout=%s]", logPrefix, Integer.valueOf(timeoutMs)));
            throw e;
        }
        request.addMarker(String.format("%s-retry [timeout=%s]", logPrefix, Integer.valueOf(timeoutMs)));
    }

    /**
     * Adds conditional GET headers: the ETag becomes If-None-Match, and a positive lastModified in
     * milliseconds becomes an If-Modified-Since date. A lastModified of 0 or less, or a null
     * entry, adds nothing.
     */
    private void addCacheHeaders(Map<String, String> map, Cache.Entry entry) {
        if (entry != null) {
            if (entry.etag != null) {
                map.put("If-None-Match", entry.etag);
            }
            if (entry.lastModified > 0) {
                map.put("If-Modified-Since", DateUtils.formatDate(new Date(entry.lastModified)));
            }
        }
    }

    /**
     * Output storage is presized from entity.length, and the body is read in chunks the size of
     * the pooled buffer. The finally block closes the input stream, returns the buffer to the pool
     * and closes the output stream on both success and failure.
     */
    private byte[] responseToBytes(ResponseEntity entity) throws IOException, HttpException {
        PoolingByteArrayOutputStream byteArrayOutputStream = new PoolingByteArrayOutputStream(mPool, (int) entity.length);
        byte[] buf = null;
        InputStream inputStream = null;
        try {
            inputStream = entity.content;
            if (inputStream == null) {
                throw new HttpException("responseToBytes with empty InputStream");
            }
            buf = mPool.getBuf(1024);
            int count;
            while ((count = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, count);
            }
            return byteArrayOutputStream.toByteArray();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    HttpLog.v("Error occured when calling consumingContent");
                }
            }
            mPool.returnBuf(buf);
            byteArrayOutputStream.close();
        }
    }

    /**
     * Reads the body exactly as responseToBytes does, with the same cleanup, but returns the
     * output stream's toString result.
     */
    private String responseToString(ResponseEntity entity) throws IOException, HttpException {
        PoolingByteArrayOutputStream byteArrayOutputStream = new PoolingByteArrayOutputStream(mPool, (int) entity.length);
        byte[] buf = null;
        InputStream inputStream = null;
        try {
            inputStream = entity.content;
            if (inputStream == null) {
                throw new HttpException("responseToString with empty InputStream");
            }
            buf = mPool.getBuf(1024);
            int count;
            while ((count = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, count);
            }
            return byteArrayOutputStream.toString();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    HttpLog.v("Error occured when calling consumingContent");
                }
            }
            mPool.returnBuf(buf);
            byteArrayOutputStream.close();
        }
    }

    /**
     * Takes effect from the next performRequest call on.
     */
    public void addInterceptor(IHttpInterceptor iHttpInterceptor) {
        mInterceptors.add(iHttpInterceptor);
    }

    public void addInterceptors(List<IHttpInterceptor> interceptors) {
        mInterceptors.addAll(interceptors);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect later requests.
     */
    public List<IHttpInterceptor> getInterceptors() {
        return mInterceptors;
    }

    private static void addParameters(Request<?> request) {
        Map<String, String> params = request.getParams();
        // POST requests leave the URL untouched.
        if (request.getMethod().ordinal() == Request.Method.POST.ordinal()) {
            return;
        }
        if (params != null && params.size() != 0) {
            StringBuilder builder = new StringBuilder(request.getUrl());
            // A URL with no "?" gets one, a URL that ends in "?" gets no separator, and any other
            // URL gets "&".
            if (!request.getUrl().contains("?")) {
                builder.append("?");
            } else if (!request.getUrl().endsWith("?")) {
                builder.append("&");
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey());
                builder.append('=');
                // Only values are encoded; keys are appended as given.
                builder.append(Uri.encode(entry.getValue()));
                builder.append('&');
            }
            // Drops the "&" left after the last pair.
            if (builder.toString().endsWith("&")) {
                builder.deleteCharAt(builder.length() - 1);
            }
            request.reBuildUrl(builder.toString());
        }
    }

    /**
     * Applies only when the regular stack is an OkHttpStackThirdX; otherwise, and for
     * mExtraHttpStack, nothing changes.
     */
    public void updateGlobalTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        HttpStack httpStack = mHttpStack;
        if (httpStack != null && httpStack instanceof OkHttpStackThirdX) {
            ((OkHttpStackThirdX) httpStack).updateGlobalTimeout(connectTimeout, readTimeout, writeTimeout);
        }
    }

    /**
     * Read at every attempt, so a change affects the next URL rewrite.
     */
    public void setReqSnNano(boolean reqSnNano) {
        this.reqSnNano = reqSnNano;
    }

    /**
     * Only used while setEnableAllAresLongConnect(true) is also in effect and the request enables
     * long connections.
     */
    public void setExtraHttpStack(HttpStack httpStack) {
        mExtraHttpStack = httpStack;
    }

    public void setEnableAllAresLongConnect(boolean enable) {
        enableAresLongConnect = enable;
    }

}
