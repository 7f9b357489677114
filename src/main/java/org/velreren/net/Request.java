/*
 * Defines an HTTP request object and the builder that configures it: Builder collects the URL,
 * method, headers, params, body, cache mode, timeouts and retry options, and build() copies them
 * into a Request bound to a result class. A Request is sent asynchronously with sendRequest, which
 * stores the callback and hands the request to HttpManager, or synchronously with execute, which
 * returns a Response directly. Raw network results are turned into typed values by
 * parseNetworkResponse using either the request's own converter or one looked up by result class.
 * Results then pass through the global response interceptors and reach the callback via
 * deliverResponse or deliverError. The request also carries queue ordering (priority, then
 * sequence), an event log, and timing data gathered from a statistics entity and a performance
 * listener.
 */
package org.velreren.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.cache.Cache;
import org.velreren.net.callback.BaseHttpCallBack;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.callback.MultiHeadersHttpCallback;
import org.velreren.net.convert.BaseOptimizeResponseConvert;
import org.velreren.net.convert.IResponseConvert;
import org.velreren.net.dispatcher.IHttpResponseInterceptor;
import org.velreren.net.dispatcher.RequestQueue;
import org.velreren.net.dispatcher.RetryPolicy;
import org.velreren.net.entity.FormBody;
import org.velreren.net.entity.IBody;
import org.velreren.net.entity.JsonBody;
import org.velreren.net.entity.StringBody;
import org.velreren.net.exception.AuthFailureException;
import org.velreren.net.exception.HttpException;
import org.velreren.net.httpengine.IDnsPolicy;
import org.velreren.net.httpengine.IRequestModifier;
import org.velreren.net.httpengine.eventlistener.StatisticsEntity;
import org.velreren.net.performance.INetworkPerformanceCallback;
import org.velreren.net.performance.INetworkPerformanceRecord;
import org.velreren.net.performance.IRequestPerformanceDataCallback;
import org.velreren.net.performance.NetworkPerformanceDefaultListener;
import org.velreren.net.performance.NetworkPerformanceEntity;
import org.velreren.net.performance.NetworkPerformanceListener;
import org.velreren.net.toolbox.HttpHeaderParser;

/**
 * Comparable so that requests can be sorted by priority and then by sequence number; see
 * compareTo.
 */
public class Request<T> implements Comparable<Request<T>> {

    /**
     * shouldCache only reports caching for ONLY_CACHE and CACHE_AND_NET, and only when a non-empty
     * cache key is also set; Builder.cacheMode wipes the key for ONLY_NET.
     */
    public enum CACHE_MODE {
        ONLY_NET, // 直接访问网络
        CACHE_AND_NET, //先访问缓存，再访问网络，得到结果后，更新缓存
        ONLY_CACHE, // 只访问缓存
    }

    /**
     * Declaration order matters: compareTo ranks by ordinal, and a later constant sorts first, so
     * reordering these constants changes scheduling order.
     */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE,
    }

    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    //运行时重复请求策略
    public enum REPEATTYPE {
        DEFAULT,//默认策略
        ABORT
    }

    /**
     * Set only by sendRequest and cleared by cancel; the deliver methods copy it into a local
     * first so a concurrent cancel cannot null it between the null check and the call.
     */
    private IHttpCallback<T> mHttpCallback;

    private Priority mPriority;

    private final Method mMethod; //request's Method (GET, POST ... etc.)

    private REPEATTYPE mRepeatType;

    private String mUrl; //request's url

    private String mTag;

    /**
     * Computed once from the host of the URL at construction; reBuildUrl does not recompute it.
     */
    private final int mDefaultTrafficStatsTag;

    /**
     * Null until setSequence is called; getSequence maps null to 0, while compareTo and toString
     * read the field directly.
     */
    private Integer mSequence;

    private CACHE_MODE mCacheMode;

    private boolean shouldRetryServerErrors;

    private RetryPolicy mRetryPolicy;

    /**
     * Set through setRequestQueue; finish notifies it only when one has been set.
     */
    private RequestQueue mRequestQueue;

    /**
     * Captured in the constructor, so it is the looper of the thread that called build, or the
     * main looper when that thread has none.
     */
    private Looper mLooper;

    /**
     * Optional; when null, parseNetworkResponse looks up a converter from HttpManager by
     * genericType each time it parses.
     */
    private IResponseConvert<T> mConvert;

    private Class<T> genericType; //parse response to this type;

    /**
     * The Builder's own map, assigned by reference, so headers added here also appear in the
     * Builder's map and in any other Request built from it.
     */
    private Map<String, String> headers;

    /**
     * May be null when no params were added; getPostBody turns a non-empty map into a form body on
     * first use.
     */
    private Map<String, String> params;

    /**
     * Markers are recorded only while HttpLog.MarkerLog.ENABLED is true; see addMarker and finish.
     */
    private final HttpLog.MarkerLog mEventLog = new HttpLog.MarkerLog();

    /**
     * Set by cancel and never reset, so a cancelled request stays cancelled.
     */
    private boolean mCanceled = false;

    private boolean mResponseDelivered = false;

    /**
     * Always false after construction; only setPingBack changes it.
     */
    private boolean isPingBack;

    /**
     * True only when the Builder's callBackOnWorkThread was called; exposed through
     * isCallBackOnWorkThread.
     */
    private boolean runOnWorkThrad;

    private int mThreadPriority;

    /**
     * Empty when the Builder chose ONLY_NET and null when cacheMode was never called; getCacheKey
     * turns null into an empty string.
     */
    private String cacheKey;

    private long expiredTime;

    //携带的cache数据
    private Cache.Entry mCacheEntry = null;

    //是否自动加公共参数
    private boolean autoAddSomeParam;

    //是否自动加入网络安全参数
    private boolean autoAddNetSecParam;

    //当前请求的业务类型
    private String mModule = "";

    /**
     * When non-empty, overrides the body's own content type in getBodyContentType.
     */
    private String mContentType = "";

    /**
     * Can come from the Builder, from setBody or setJsonBody, or be built lazily from params by
     * getPostBody.
     */
    private IBody mBody = null;

    /**
     * Defaults to UTF-8 in the Builder; it is applied only when getPostBody builds a FormBody from
     * params.
     */
    private String mParamsEncoding;

    private IDnsPolicy dnsPolicy = null;

    private IRequestModifier requestModifier = null;

    /**
     * Null until setOkHttpStatisticsEntity is called; until then every timing getter below returns
     * 0 or null.
     */
    private StatisticsEntity okHttpStatisticsEntity = null;

    /**
     * Chosen in the constructor depending on whether HttpManager has a performance callback
     * factory.
     */
    INetworkPerformanceRecord performanceListener = null;

    /**
     * 0 means no error code recorded; deliverError substitutes a fixed code when it is still 0.
     */
    private int errno = 0;

    /**
     * 0 counts as the default protocol policy in isDefault.
     */
    private int protocol = 0;

    //业务自定义请求traceId
    private String traceId = null;

    private IRequestPerformanceDataCallback performanceDataCallback = null;

    private int maxConcurrentStreams = 0;

    private boolean enableAresLongConnect = false;

    public Looper getLooper() {
        return mLooper;
    }

    /**
     * 构建一个请求，传入该请求结果的返回类型 genericType
     *
     * @param builder
     * @param genericType
     */
    Request(Builder<T> builder, Class<T> genericType) {
        mMethod = builder.mMethod;
        mUrl = builder.mUrl;
        mRetryPolicy = builder.mRetryPolicy;
        mCacheMode = builder.mCacheMode;
        mTag = builder.mTag;
        // Derived from the builder's URL, which Builder.url has already normalised with a scheme.
        mDefaultTrafficStatsTag = findDefaultTrafficStatsTag(mUrl);
        mPriority = builder.mPriority;
        headers = builder.headers;
        this.genericType = genericType;
        cacheKey = builder.cacheKey;
        expiredTime = builder.expiredTime;
        shouldRetryServerErrors = builder.mShouldRetryServerErrors;
        // Binds the request to the constructing thread's looper so callers can later post results
        // back to it.
        mLooper = (Looper.myLooper() != null) ? Looper.myLooper() : Looper.getMainLooper();
        isPingBack = false;
        runOnWorkThrad = builder.runOnWorkThread;
        autoAddSomeParam = builder.autoAddSomeParam;
        autoAddNetSecParam = builder.autoAddNetSecParam;
        mConvert = builder.mConvert;
        params = builder.params;
        mRepeatType = builder.mRepeatType;
        // Starts at 0; only the package-private setThreadPriority changes it.
        mThreadPriority = 0; //默认线程优先级为0，和正常线程保持一致
        // Must run after headers is assigned above, because it writes into that map; an explicit
        // Connection header from the builder wins. Example: shouldKeepAlive(false) with no
        // Connection header gives "close".
        addHeaderIfNotExist("Connection", builder.shouldKeepAlive ? "Keep-Alive" : "close");
        dnsPolicy = builder.dnsPolicy;
        requestModifier = builder.requestModifier;
        mBody = builder.body;
        mParamsEncoding = builder.mParmEncode;
        traceId = builder.traceId;
        performanceDataCallback = builder.performanceDataCallback;

        // With a factory, each request gets a fresh callback wrapped in a
        // NetworkPerformanceListener that holds this request; without one, the default listener is
        // used.
        if (HttpManager.getInstance().getPerformanceCallbackFactory() != null) {
            INetworkPerformanceCallback c = HttpManager.getInstance().getPerformanceCallbackFactory().create();
            performanceListener = new NetworkPerformanceListener(this, c);
        } else {
            performanceListener = new NetworkPerformanceDefaultListener();
        }

        enableAresLongConnect = builder.enableAresLongConnect;
    }

    /**
     * True when there is no retry policy or it reports default and the protocol policy is 0.
     * Example: after setProtocolPolicy(1) this is false even with a default retry policy.
     */
    public boolean isDefault() {
        return (mRetryPolicy == null || mRetryPolicy.isDefault()) && getProtocolPolicy() == 0;
    }

    /**
     * Null is ignored, so mModule is never null and toString can print it.
     */
    public void setModule(String module) {
        if (module != null) {
            mModule = module;
        }
    }

    public String getModule() {
        return mModule;
    }

    public IHttpCallback<T> getHttpCallBack() {
        return mHttpCallback;
    }

    public IResponseConvert<T> getConvert() {
        return mConvert;
    }

    public Class<T> getGenericType() {
        return genericType;
    }

    public boolean autoAddSomeParam() {
        return autoAddSomeParam;
    }

    public boolean autoAddNetSecurityParam() {
        return autoAddNetSecParam;
    }

    public boolean isCallBackOnWorkThread() {
        return this.runOnWorkThrad;
    }

    /**
     * Compares the exact class, so a subclass of InputStream passed as the result type is not
     * treated as a stream.
     */
    public boolean isStreamType() {
        return InputStream.class == genericType;
    }

    /**
     * With an empty URL the request is logged and dropped and the callback is never invoked. The
     * callback is stored before handing off so deliverResponse and deliverError can reach it.
     */
    public void sendRequest(IHttpCallback<T> callBack) {
        if (TextUtils.isEmpty(mUrl)) {
            HttpLog.e("request url is empty, so discard this request");
            return;
        }
        mHttpCallback = callBack;
        mEventLog.setUrl(getUrl());
        HttpManager.getInstance().sendRequest(Request.this);
    }

    /**
     * 同步请求接口
     *
     * @return
     */
    public Response<T> execute() {
        if (TextUtils.isEmpty(mUrl)) {
            HttpLog.e("request url is empty, so discard this request");
            return null;
        }

        mEventLog.setSyncRequest(true); //同步请求
        mEventLog.setUrl(getUrl());

        Response<T> response;
        try {
            NetworkResponse networkResponse = HttpManager.getInstance().execute(this);
            // A non-successful status becomes an error Response carrying that status code and the
            // final URL; parse failures fall through to the catch blocks below.
            if (networkResponse.isSuccessful()) {
                response = parseNetworkResponse(networkResponse);
            } else {
                response = Response.error(new HttpException(networkResponse, "error " + networkResponse.statusCode), networkResponse.statusCode, networkResponse.finalUrl);
            }
        } catch (HttpException exception) {
            // No response is available here, so the status code is reported as -1; a thrown
            // HttpException is kept as is, while any other exception is wrapped.
            response = Response.error(exception, -1);
        } catch (Exception networkError) {
            response = Response.error(new HttpException(networkError), -1);
        }

        // Every interceptor sees either the parsed response or the error, never both.
        ArrayList<IHttpResponseInterceptor> list = HttpManager.getInstance().getResponseInterceptors();
        if (list != null) {
            for (IHttpResponseInterceptor interceptor : list) {
                if (response.error == null) {
                    interceptor.intercept(this, response, null);
                } else {
                    interceptor.intercept(this, null, response.error);
                }
            }
        }
        return response;
    }

    public Method getMethod() {
        return mMethod;
    }

    /**
     * Falls back to the URL when no tag is set; Builder.url already fills an empty tag with the
     * URL.
     */
    public String getTag() {
        return TextUtils.isEmpty(mTag) ? getUrl() : mTag;
    }

    public int getTrafficStatsTag() {
        return mDefaultTrafficStatsTag;
    }

    /**
     * 根据域名计算出一个trafficStatsTag
     *
     * @param url
     * @return
     */
    private static int findDefaultTrafficStatsTag(String url) {
        int trafficStatsTag = 0;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                if (host != null) {
                    trafficStatsTag = host.hashCode();
                }
            }
        }
        return trafficStatsTag;
    }

    /**
     * Adds an event to this request's event log; for debugging.
     */
    public void addMarker(String tag) {
        // Does nothing while the marker log is disabled.
        if (HttpLog.MarkerLog.ENABLED) {
            mEventLog.add(tag, Thread.currentThread().getId());
        }
    }

    /**
     * An empty name or value is ignored; an existing value for the same name is overwritten.
     */
    public void addHeader(String name, String value) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            headers.put(name, value);
        }
    }

    // 如果现有的请求头中没有，则将当前传入的键值添加进去
    public void addHeaderIfNotExist(String name, String value) {
        // Keeps any value already present; used by the constructor for the Connection header.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value) && headers.get(name) == null) {
            headers.put(name, value);
        }
    }

    public void setPingBack(boolean isPingBack) {
        this.isPingBack = isPingBack;
    }

    public boolean isPingBack() {
        return isPingBack;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    void setThreadPriority(int priority) {
        mThreadPriority = priority;
    }

    public int getThreadPriority() {
        return mThreadPriority;
    }

    /**
     * Notifies the request queue that this request has finished (successfully or with error).
     *
     * <p>Also dumps all events from this request's event log; for debugging.
     */
    public void finish(final String tag) {
        if (mRequestQueue != null) {
            mRequestQueue.finish(this);
        }
        if (HttpLog.MarkerLog.ENABLED) {
            // Captured before any posting so that the marker records the thread that actually
            // finished the request rather than the main thread.
            final long threadId = Thread.currentThread().getId();
            // 有可能在子线程finish
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        addMarker(Request.this.getDetailMessage());
                        mEventLog.add(tag, threadId);
                        mEventLog.finish(Request.this.toString());
                    }
                });

            } else {
                addMarker(Request.this.getDetailMessage());
                mEventLog.add(tag, threadId);
                mEventLog.finish(Request.this.toString());
            }
        }
    }

    public void setRequestQueue(RequestQueue queue) {
        mRequestQueue = queue;
    }

    public final void setSequence(int sequence) {
        mSequence = Integer.valueOf(sequence);
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * An empty URL is ignored; the new URL skips Builder.url's scheme handling, and the traffic
     * stats tag stays based on the old host.
     */
    public void reBuildUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mUrl = url;
        }
    }

    public String getCacheKey() {
        return (cacheKey == null) ? "" : cacheKey;
    }

    public long getCacheExpiredTime() {
        return expiredTime;
    }

    /**
     * Returns this so the call can be chained.
     */
    public Request<T> setCacheEntry(Cache.Entry entry) {
        this.mCacheEntry = entry;
        return this;
    }

    public Cache.Entry getCacheEntry() {
        return this.mCacheEntry;
    }

    /**
     * Drops the callback so later deliverResponse or deliverError calls skip it; the response
     * interceptors still run in both.
     */
    public void cancel() {
        mCanceled = true;
        mHttpCallback = null;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Reads from the body rather than mParamsEncoding, so it returns null until a body exists, for
     * example before getPostBody has built one from params.
     */
    public String getParamsEncoding() {
        return mBody != null ? mBody.getParamsEncoding() : null;
    }

    /**
     * Has no effect when there is no body yet.
     */
    public void setParamEncode(final String paramEncode) {
        if (!TextUtils.isEmpty(paramEncode) && mBody != null) {
            mBody.setParamsEncoding(paramEncode);
        }
    }

    /**
     * Precedence is the explicit content type, then the body's content type, then URL-encoded form
     * data in UTF-8.
     */
    public String getBodyContentType() {
        if (!TextUtils.isEmpty(mContentType)) {
            return mContentType;
        }
        return mBody != null ? mBody.getContentType() : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public void setBodyContentType(String contentType) {
        if (!TextUtils.isEmpty(contentType)) {
            mContentType = contentType;
        }
    }

    public void setJsonBody(String jsonBody) {
        if (!TextUtils.isEmpty(jsonBody)) {
            mBody = new JsonBody(jsonBody);
        }
    }

    /**
     * && binds tighter than ?:, so a null body fails every instanceof test and yields null. String
     * and JSON bodies use String.getBytes() with the platform default charset, not the body's
     * params encoding. Params-only requests return null until getPostBody has created the
     * FormBody.
     */
    public byte[] getBody() throws AuthFailureException {
        return mBody != null &&
                (mBody instanceof StringBody) ? ((StringBody) mBody).getBody().getBytes()
                : ((mBody instanceof FormBody) ? ((FormBody) mBody).getBody()
                : ((mBody instanceof JsonBody) ? ((JsonBody) mBody).getBody().getBytes()
                : null));
    }

    /**
     * Builds the form body once from params and keeps it in mBody, so later calls, getBody and
     * getParamsEncoding all see the same body; null or empty params give null.
     */
    public IBody getPostBody() {
        if (mBody != null) {
            return mBody;
        } else if (params != null && params.size() > 0) {
            mBody = new FormBody(params);
            mBody.setParamsEncoding(mParamsEncoding);
            return mBody;
        }
        return null;
    }

    /**
     * An empty body is ignored; a content type set through setBodyContentType still takes
     * precedence over the one stored on this body.
     */
    public void setBody(String contentType, String body, String paramsEncoding) {
        if (!TextUtils.isEmpty(body)) {
            mBody = new StringBody(body);
            mBody.setContentType(contentType);
            mBody.setParamsEncoding(paramsEncoding);
        }
    }

    /**
     * 将参数按URL编码组装成字节数组
     */
    public byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // An unknown encoding name becomes an unchecked exception wrapping the original.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * 判断当前是否需要真正的缓存
     *
     * @return
     */
    public final boolean shouldCache() {
        return (((mCacheMode == CACHE_MODE.ONLY_CACHE) || (mCacheMode == CACHE_MODE.CACHE_AND_NET))
                && !TextUtils.isEmpty(cacheKey));
    }

    public final CACHE_MODE getCacheMode() {
        return mCacheMode;
    }

    public int getProtocolPolicy() {
        return protocol;
    }

    public void setProtocolPolicy(int protocol) {
        this.protocol = protocol;
    }

    public Priority getPriority() {
        return mPriority;
    }

    /**
     * Returns the current connect timeout in milliseconds of the retry policy.
     */
    public final int getTimeoutMs() {
        return mRetryPolicy.getCurrentConnectTimeout();
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public REPEATTYPE getRepeatType() {
        return mRepeatType;
    }

    /**
     * Mark this request as having a response delivered on it.
     */
    public void markDelivered() {
        mResponseDelivered = true;
    }

    /**
     * Returns true if this request has had a response delivered for it.
     */
    public boolean hasHadResponseDelivered() {
        return mResponseDelivered;
    }

    /**
     * Parses the raw network response into the request's result type.
     *
     * @param response Response from the network
     * @return The parsed response
     */
    public Response<T> parseNetworkResponse(NetworkResponse response) throws Exception {
        if (isStreamType()) {
            //stream类型不解析
            return Response.success((T) response.content,
                    HttpHeaderParser.parseCacheHeaders(response),
                    response.statusCode,
                    response.contentLength,
                    response.networkTimeMs,
                    response.protocolType,
                    response.httpVersion,
                    response.finalUrl);
        } else {

            T result;
            if (mConvert != null) {
                // ifCanOptimizeConvert returns true with a non-null converter only when it is a
                // BaseOptimizeResponseConvert, so the cast matches; that converter reads the
                // pre-decoded stringContent instead of raw bytes.
                if (Request.this.ifCanOptimizeConvert()) {
                    result = ((BaseOptimizeResponseConvert<T>) mConvert).convert(response.stringContent, HttpHeaderParser.parseCharset(response.headers));
                } else {
                    result = mConvert.convert(response.data, HttpHeaderParser.parseCharset(response.headers));
                }
            } else {
                // Without its own converter the request asks HttpManager for one by result class;
                // the optimized string path is taken only for String or JSONObject results whose
                // converter also supports it.
                IResponseConvert<T> typeConvert = HttpManager.getInstance().getConvert(null, this.genericType);
                if (Request.this.ifCanOptimizeConvert() && typeConvert instanceof BaseOptimizeResponseConvert) {
                    result = ((BaseOptimizeResponseConvert<T>) typeConvert).convert(response.stringContent, HttpHeaderParser.parseCharset(response.headers));
                } else {
                    result = typeConvert.convert(response.data, HttpHeaderParser.parseCharset(response.headers));
                }
            }
            return Response.success(result,
                    HttpHeaderParser.parseCacheHeaders(response),
                    response.statusCode,
                    response.contentLength,
                    response.networkTimeMs,
                    response.protocolType,
                    response.httpVersion,
                    response.finalUrl);
        }

    }

    /**
     * Records the exception with HttpManager for error statistics and returns the same instance
     * unchanged.
     */
    public HttpException parseNetworkError(HttpException volleyError) {
        //做一些错误统计
        HttpManager.getInstance().addHttpException(this, volleyError);
        return volleyError;
    }

    public boolean shouldRetryServerErrors() {
        return shouldRetryServerErrors;
    }

    /**
     * Passes the parsed response to the response interceptors and then to the callback.
     *
     * @param response The parsed response returned by
     *                 {@link #parseNetworkResponse(org.velreren.net.adapter.NetworkResponse)}
     */
    public void deliverResponse(Response<T> response) {

        ArrayList<IHttpResponseInterceptor> list = HttpManager.getInstance().getResponseInterceptors();
        if (list != null) {
            for (IHttpResponseInterceptor interceptor : list) {
                interceptor.intercept(this, response, null);
            }
        }

        IHttpCallback<T> httpCallback = mHttpCallback;
        if (httpCallback != null && response != null) {
            try {
                // BaseHttpCallBack is tested first, so a callback of both types takes this branch;
                // both special types receive the whole Response, while any other callback gets
                // only the result value.
                if (httpCallback instanceof BaseHttpCallBack) {
                    BaseHttpCallBack<T> callBack = (BaseHttpCallBack<T>) httpCallback;
                    callBack.onResponse(response);
                } else if (httpCallback instanceof MultiHeadersHttpCallback) {
                    MultiHeadersHttpCallback<T> callback = (MultiHeadersHttpCallback<T>) httpCallback;
                    callback.onResponse(response);
                } else {
                    httpCallback.onResponse(response.result);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

    /**
     * Passes the error to the response interceptors and then to the callback.
     */
    public void deliverError(HttpException error) {
        ArrayList<IHttpResponseInterceptor> list = HttpManager.getInstance().getResponseInterceptors();
        if (list != null) {
            for (IHttpResponseInterceptor interceptor : list) {
                interceptor.intercept(this, null, error);
            }
        }

        // Assigns the field directly rather than through setErrno, so the statistics entity's
        // errno is not touched by this fallback.
        if (errno == 0) {
            errno = 80010001;
        }
        IHttpCallback<T> httpCallback = mHttpCallback;
        if (httpCallback != null) {
            httpCallback.onErrorResponse(error);
        }
    }

    public IDnsPolicy getDnsPolicy() {
        return dnsPolicy;
    }

    public IRequestModifier getRequestModifier() {
        return requestModifier;
    }

    /**
     * Truth table: own converter that is not optimized gives false; own optimized converter gives
     * true; no converter with String or JSONObject result gives true; no converter with any other
     * result type gives false.
     */
    public boolean ifCanOptimizeConvert() {
        if (mConvert != null && !(mConvert instanceof BaseOptimizeResponseConvert)) {
            return false;
        } else {
            if (mConvert == null && ((this.genericType != String.class) && (this.genericType != JSONObject.class))) {
                return false;
            } else {
                return true;
            }
        }
    }

    public void setOkHttpStatisticsEntity(StatisticsEntity entity) {
        okHttpStatisticsEntity = entity;
    }

    public StatisticsEntity getStatisticsEntity() {
        return okHttpStatisticsEntity;
    }

    public String getServerIP() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.serverIP : null;
    }

    public long getDnsTm() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.dnsDuration : 0;
    }

    public long getConnectTm() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.connectDuration : 0;
    }

    public long getSecureConnectTm() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.secureConnectDuration : 0;
    }

    public long getReqBodyTm() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.requestBodyDuration : 0;
    }

    public long getReqHeaderTm() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.requestHeaderDuration : 0;
    }

    public long getLatencyTm() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.responseHeaderDuration : 0;
    }

    public long getRespReadTm() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.responseBodyDuration : 0;
    }

    public long getCallTm() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.callDuration : 0;
    }

    /**
     * Queue time is the end minus the start recorded by the performance listener's entity, or 0
     * when the listener keeps no entity.
     */
    public long getQueueTm() {
        return performanceListener.getEntity() != null ? performanceListener.getEntity().getQueueEndTime() - performanceListener.getEntity().getQueueStartTime() : 0;
    }

    public String getDetailMessage() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.toString() : "";
    }

    public JSONArray getFollowUpInfo() {
        return okHttpStatisticsEntity != null ? okHttpStatisticsEntity.followUpInfo : null;
    }

    public INetworkPerformanceRecord getPerformanceListener() {
        return performanceListener;
    }

    public int getSequence() {
        return (mSequence == null) ? 0 : mSequence;
    }

    /**
     * The request always takes the new code, but the statistics entity keeps the first non-zero
     * code. Example: setErrno(5) then setErrno(7) leaves the request at 7 and the entity at 5.
     */
    public void setErrno(int errno) {
        this.errno = errno;
        StatisticsEntity entity = getStatisticsEntity();
        if (entity != null) {
            if (entity.errno == 0) {
                entity.errno = errno;
            }
        }
    }

    public int getErrno() {
        return this.errno;
    }

    /**
     * Takes the integer form directly; Builder.antiDnsHiJack maps true to 1 and false to 0.
     */
    public void antiDnsHiJack(int isAntiDNSHiJack) {
        if (mRetryPolicy != null) {
            mRetryPolicy.setDnsHiJack(isAntiDNSHiJack);
        }
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public void setMaxConcurrentStreams(int maxStreams) {
        this.maxConcurrentStreams = maxStreams;
    }

    public int getMaxConcurrentStreams() {
        return this.maxConcurrentStreams;
    }

    public boolean isEnableAresLongConnect() {
        return enableAresLongConnect;
    }

    public void setEnableAresLongConnect(boolean enableAresLongConnect) {
        this.enableAresLongConnect = enableAresLongConnect;
    }

    /**
     * Builds one map per attempt recorded by the performance entity, with getRequestTime() as the
     * attempt count. Per-attempt values are read by index, while request-wide values such as queue
     * size, totals and thread pool figures are repeated in every entry; the keys form the output
     * format.
     */
    public List<HashMap<String, Object>> generatePerformanceData() {
        List<HashMap<String, Object>> performanceData = new ArrayList<>();

        NetworkPerformanceEntity entity = getPerformanceListener().getEntity();
        // the default listener keeps no entity
        if (entity == null) {
            return performanceData;
        }

        int size = entity.getRequestTime();
        for (int i = 0; i < size; i++) {
            HashMap<String, Object> dataItem = new HashMap<>();
            dataItem.put("proto", entity.getProtoType(i));
            dataItem.put("protov", entity.getProtoVersion(i));

            dataItem.put("host", entity.getHost(i));
            dataItem.put("path", entity.getPath(i));
            dataItem.put("query", entity.getQueryParam(i));

            dataItem.put("method", entity.getMethod(i));
            dataItem.put("server_ip", entity.getServerIp(i));
            dataItem.put("comp", entity.getRespComp(i));
            dataItem.put("conn", entity.getConnAlive(i));
            dataItem.put("http_code", entity.getRespCode(i));
            dataItem.put("req_len", entity.getRequestLength(i));
            dataItem.put("resp_len", entity.getResponseLength(i));
            dataItem.put("start_tp", entity.getSendStandardTime());
            dataItem.put("total_tm", entity.getOkHttpTime(i));
            dataItem.put("dns_tm", entity.getDnsTime(i));
            dataItem.put("tcpconn_tm", entity.getConnectTime(i));
            dataItem.put("ssl_tm", entity.getSecConnectTime(i));
            dataItem.put("req_tm", entity.getRequestTotalTime(i));
            // 以下是biz相关埋点
            dataItem.put("biz_queue_s", entity.getQueueSize());
            dataItem.put("biz_queue_t", entity.getQueueTime());
            dataItem.put("biz_interceptor_tm", entity.getInterceptTime());
            dataItem.put("biz_total_tm", entity.getTotalTime());
            dataItem.put("biz_parse_tm", entity.getParseTime());
            dataItem.put("biz_deliver_tm", entity.getDeliverTime());
            dataItem.put("biz_retry", entity.getRetryTime(i));
            dataItem.put("biz_fallback", entity.getFallback(i));
            // Only the last entry reports the overall outcome; earlier entries report each
            // attempt. Example: with 3 attempts, entries 0 and 1 use isSuccess(i) and entry 2 uses
            // isSuccess().
            if (i < size - 1) {
                dataItem.put("biz_success", entity.isSuccess(i) ? 1 : 0);
            } else {
                dataItem.put("biz_success", entity.isSuccess() ? 1 : 0);
            }

            dataItem.put("biz_sys_start_t", entity.getInitStandardTime());
            dataItem.put("biz_cancel", entity.getCanceled());
            dataItem.put("biz_sync", entity.getSync());
            if (i < size - 1) {
                dataItem.put("biz_err", entity.getErrorMsg(i));
            } else {
                // The last entry passes -1 to read the overall error message, matching the overall
                // success flag above.
                dataItem.put("biz_err", entity.getErrorMsg(-1));
            }
            dataItem.put("biz_sequence", entity.getRequestId());
            dataItem.put("biz_respbody_tm", entity.getResponseBodyTime(i));
            dataItem.put("biz_resphead_tm", entity.getResponseHeaderTime(i));
            dataItem.put("biz_latency_tm", entity.getNetworkLatencyTime(i));

            //线程池信息
            dataItem.put("bmaxth", entity.getMaxThread());
            dataItem.put("bcurth", entity.getCurrentThread());
            dataItem.put("bactth", entity.getActiveThread());
            // Earlier attempts use the per-attempt errno from the entity, and the last entry uses
            // the request's own errno, which deliverError may have filled with its fallback.
            if (i < size - 1) {
                dataItem.put("berrno", entity.getErrno(i));
            } else {
                dataItem.put("berrno", getErrno());
            }
            //timeout
            dataItem.put("btimeoutc", entity.getConnectTimeout(i));
            dataItem.put("btimeoutr", entity.getReadTimeout(i));
            dataItem.put("btimeoutw", entity.getWriteTimeout(i));
            dataItem.put("breqtime", entity.getRequestTime(i));
            dataItem.put("blastreq", entity.getLastRequest(i));
            dataItem.put("bdnstype", entity.getDnsType(i));
            //TraceId
            dataItem.put("btraceid", entity.getTraceId());

            //多路复用的连接数量
            dataItem.put("bstream", entity.getStreamNum(i));
            dataItem.put("bcache", entity.isFromCache() ? 1 : 0);
            performanceData.add(dataItem);
        }

        return performanceData;
    }

    public IRequestPerformanceDataCallback getPerformanceDataCallback() {
        return performanceDataCallback;
    }

    /**
     * 优先级相同时，序号小的优先执行
     *
     * @param other other request for compare
     * @return
     */
    @Override
    public int compareTo(@NonNull Request<T> other) {
        Priority left = this.getPriority();
        Priority right = other.getPriority();
        return left == right ?
                this.mSequence - other.mSequence :
                right.ordinal() - left.ordinal();
    }

    @Override
    public String toString() {
        return "mCanceled:" + (mCanceled ? "[YES] " : "[NO] ") +
                " url:" + getUrl() +
                " priority:" + getPriority() +
                " seqence:" + mSequence +
                " module:" + mModule +
                " method:" + mMethod.name() +
                " isDefault:" + isDefault();
    }

    /**
     * Defaults are GET, NORMAL priority, ONLY_NET, UTF-8 params, keep-alive and a fresh
     * RetryPolicy. The headers map, params map and RetryPolicy are passed by reference to each
     * built Request, so building twice from one builder shares them.
     */
    public static class Builder<T> {

        public static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

        private String mUrl;

        private Method mMethod = Method.GET;

        private RetryPolicy mRetryPolicy = new RetryPolicy();

        private Priority mPriority = Priority.NORMAL;

        private CACHE_MODE mCacheMode = CACHE_MODE.ONLY_NET;

        private boolean mShouldRetryServerErrors = false;

        private String mParmEncode = DEFAULT_PARAMS_ENCODING;

        private String mTag;

        private String cacheKey;

        private long expiredTime;

        private Map<String, String> headers = new HashMap<>(3);

        private Map<String, String> params;

        private IResponseConvert<T> mConvert;

        //是否在工作线程回调
        private boolean runOnWorkThread = false;

        //是否自动加公共参数
        private boolean autoAddSomeParam = true;
        //是否自动加入网络安全参数
        private boolean autoAddNetSecParam = false;
        //携带当前的运行时重复请求策略
        private REPEATTYPE mRepeatType = REPEATTYPE.DEFAULT;

        private boolean shouldKeepAlive = true;

        private IDnsPolicy dnsPolicy = null;

        private IRequestModifier requestModifier = null;

        private IBody body = null;

        private String traceId = null;

        private IRequestPerformanceDataCallback performanceDataCallback = null;

        private boolean enableAresLongConnect = false;

        /**
         * The empty tag lets url() fill the tag with the URL unless tag() sets one first.
         */
        public Builder() {
            runOnWorkThread = false;
            autoAddSomeParam = true;
            mTag = "";
        }

        public Builder<T> url(String url) {
            if (url == null) {
                if (HttpLog.DEBUG) {
                    throw new NullPointerException("url==null");
                } else {
                    HttpLog.e("url==null");
                    mUrl = url;
                    return this;
                }
            }

            if (url.length() == 0) {
                if (HttpLog.DEBUG) {
                    throw new IllegalArgumentException("url length==0");
                } else {
                    HttpLog.e("url length==0");
                    mUrl = url;
                    return this;
                }
            }

            // webSocket请求Url先简单替换再走原fetch流程
            if (url.regionMatches(true, 0, "ws:", 0, 3)) {
                url = "http:" + url.substring(3);
            } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
                url = "https:" + url.substring(4);
            }

            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            mUrl = url;

            // Fills the tag only if it is still empty, so a tag() call made before url() is kept,
            // while one made after url() replaces the URL tag.
            if (TextUtils.isEmpty(mTag)) {
                mTag = url;
            }

            return this;
        }

        /**
         * Null or empty is allowed; Request.getTag then falls back to the URL.
         */
        public Builder<T> tag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder<T> antiDnsHiJack(boolean isAntiDNSHiJack) {
            if (mRetryPolicy != null) {
                this.mRetryPolicy.setDnsHiJack((isAntiDNSHiJack) ? 1 : 0);
            }
            return this;
        }

        public Builder<T> method(Method method) {
            mMethod = method;
            return this;
        }

        /**
         * ONLY_NET clears the key and expiry, so shouldCache is false whatever key was passed.
         */
        public Builder<T> cacheMode(CACHE_MODE cacheMode, String cacheKey, long expiredTime) {
            mCacheMode = cacheMode;
            this.expiredTime = expiredTime;
            this.cacheKey = cacheKey;

            // 直接走网络强制没有缓存
            if (cacheMode == Request.CACHE_MODE.ONLY_NET) {
                this.expiredTime = 0;
                this.cacheKey = "";
            }
            return this;
        }

        public Builder<T> shouldRetryServerErrors(boolean shouldRetryServerErrors) {
            mShouldRetryServerErrors = shouldRetryServerErrors;
            return this;
        }

        public Builder<T> priority(Priority priority) {
            mPriority = priority;
            return this;
        }

        public Builder<T> paramEncode(String paramEncode) {
            if (!TextUtils.isEmpty(paramEncode)) {
                this.mParmEncode = paramEncode;
            }
            return this;
        }

        /**
         * Non-positive values are ignored and keep the retry policy's current value; the same rule
         * applies to the read, write and combined timeout setters.
         */
        public Builder<T> connectTimeOut(int timeout) {
            if (timeout > 0) {
                this.mRetryPolicy.setCurrentConnectTimeout(timeout);
            }
            return this;
        }

        public Builder<T> readTimeOut(int timeout) {
            if (timeout > 0) {
                this.mRetryPolicy.setCurrentReadTimeout(timeout);
            }
            return this;
        }

        public Builder<T> writeTimeOut(int timeout) {
            if (timeout > 0) {
                this.mRetryPolicy.setCurrentWriteTimeout(timeout);
            }
            return this;
        }

        public Builder<T> maxRetry(int times) {
            if (mRetryPolicy != null) {
                this.mRetryPolicy.setMaxRetryTimes(times);
            }
            return this;
        }

        public Builder<T> retryOnSslError(boolean retry) {
            if (this.mRetryPolicy != null) {
                this.mRetryPolicy.setRetryOnSslError(retry);
            }
            return this;
        }

        public Builder<T> fallbackToHttp(boolean fallback) {
            if (this.mRetryPolicy != null) {
                this.mRetryPolicy.setFallbackToHttp(fallback);
            }
            return this;
        }

        public Builder<T> addHeader(String name, String value) {
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                headers.put(name, value);
            }
            return this;
        }

        /**
         * An empty name is ignored, a null or empty value is stored as an empty string, and the
         * map is created on first use.
         */
        public Builder<T> addParam(String name, String value) {
            if (!TextUtils.isEmpty(name)) {
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put(name, value);
            }
            return this;
        }

        /**
         * Only values strictly between 0 and 1 are accepted. Example: 0.5 is applied, while 1.5 or
         * 0 leave the policy unchanged.
         */
        public Builder<T> backoffMultiplier(float multiplier) {
            if (multiplier > 0 && multiplier < 1) {
                this.mRetryPolicy.setBackoffMultiplier(multiplier);
            }
            return this;
        }

        public Builder<T> timeOut(int connectTimeout, int readTimeOut, int writeTimeOut) {
            if (connectTimeout > 0) {
                this.mRetryPolicy.setCurrentConnectTimeout(connectTimeout);
            }
            if (readTimeOut > 0) {
                this.mRetryPolicy.setCurrentReadTimeout(readTimeOut);
            }
            if (writeTimeOut > 0) {
                this.mRetryPolicy.setCurrentWriteTimeout(writeTimeOut);
            }
            return this;
        }

        public Builder<T> parser(IResponseConvert<T> responseConvert) {
            mConvert = responseConvert;
            return this;
        }

        public Builder<T> callBackOnWorkThread() {
            runOnWorkThread = true;
            return this;
        }

        public Builder<T> disableAutoAddParams() {
            autoAddSomeParam = false;
            return this;
        }

        public Builder<T> autoAddNetSecurityParams() {

            autoAddNetSecParam = true;
            return this;
        }

        public Builder<T> repeatType(REPEATTYPE repeatType) {
            mRepeatType = repeatType;
            return this;
        }

        public Builder<T> shouldKeepAlive(boolean shouldKeepAlive) {
            this.shouldKeepAlive = shouldKeepAlive;
            return this;
        }

        public Builder<T> setDnsPolicy(IDnsPolicy dnsPolicy) {
            this.dnsPolicy = dnsPolicy;
            return this;
        }

        public Builder<T> setRequestModifier(IRequestModifier requestModifier) {
            this.requestModifier = requestModifier;
            return this;
        }

        public Builder<T> setBody(IBody body) {
            this.body = body;
            return this;
        }

        public Builder<T> retryWithHttp(boolean retryWithHttp) {
            if (this.mRetryPolicy != null) {
                this.mRetryPolicy.setRetryWithHttp(retryWithHttp);
            }
            return this;
        }

        /**
         * Replaces the whole map, discarding earlier addParam entries; later addParam calls then
         * write into the caller's map. Null is ignored.
         */
        public Builder<T> setParams(Map<String, String> params) {
            if (params != null) {
                this.params = params;
            }
            return this;
        }

        /**
         * Replaces the whole map, so headers added earlier with addHeader are lost; later
         * addHeader calls write into the caller's map. Null is ignored.
         */
        public Builder<T> setHeaders(Map<String, String> headers) {
            if (headers != null) {
                this.headers = headers;
            }
            return this;
        }

        /**
         * Enabled only when the caller asks for it and HttpManager also reports it enabled at the
         * time of this call.
         */
        public Builder<T> retryWithScheduleSystem(boolean retry) {
            if (this.mRetryPolicy != null) {
                this.mRetryPolicy.setRetryWithScheduleSystem(retry && HttpManager.getInstance().isRetryWithScheduleSystem());
            }
            return this;
        }

        public Builder<T> retryWithHttp11(boolean retryWithHttp11) {
            if (this.mRetryPolicy != null) {
                this.mRetryPolicy.setRetryWithHttp11(retryWithHttp11);
            }
            return this;
        }

        public Builder<T> setTraceId(String traceId) {
            this.traceId = traceId;
            return this;
        }

        public Builder<T> setRequestPerformanceDataCallback(IRequestPerformanceDataCallback callback) {
            this.performanceDataCallback = callback;
            return this;
        }

        public Builder<T> setEnableAresLongConnect(boolean enable) {
            this.enableAresLongConnect = enable;
            return this;
        }

        /**
         * For stream results the cache mode is forced to ONLY_NET, overriding any earlier
         * cacheMode call; each call creates a new Request that shares this builder's maps and
         * retry policy.
         */
        public Request<T> build(@NonNull Class<T> tClass) {

            //流式请求直接访问网络，不走缓存
            if (tClass == InputStream.class) {
                cacheMode(CACHE_MODE.ONLY_NET, "", 0);
            }
            return new Request<T>(this, tClass);
        }


    }

}
