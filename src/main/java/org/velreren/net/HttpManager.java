/*
 * Configures the HTTP layer once and then sends requests through it, either queued or
 * synchronously. initHttpEnvironment reads a Builder and creates the thread pools, a BasicNetwork
 * over one or two HTTP stacks, a DiskBasedCache and a started RequestQueue. sendRequest matches
 * each request's URL against prefix tables copied from the Builder, marking pingbacks, setting
 * priority and lowering thread priority outside the whitelist, then queues it; execute marks
 * pingbacks, numbers the request and runs it on the calling thread through BasicNetwork. The
 * hasInit flag is set last in initHttpEnvironment, and most entry points check it, so
 * initialization must come before sending, adding interceptors or any DNS helper.
 */
package org.velreren.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.net.adapter.NetworkResponse;
import org.velreren.net.cache.Cache;
import org.velreren.net.cache.DiskBasedCache;
import org.velreren.net.cache.ExpiredTimeCache;
import org.velreren.net.callback.IStatisticsCallback;
import org.velreren.net.convert.BuildInConvertFactory;
import org.velreren.net.convert.ConvertFactory;
import org.velreren.net.convert.IResponseConvert;
import org.velreren.net.dispatcher.BasicNetwork;
import org.velreren.net.dispatcher.IHttpInterceptor;
import org.velreren.net.dispatcher.IHttpResponseInterceptor;
import org.velreren.net.dispatcher.RequestQueue;
import org.velreren.net.dispatcher.RetryPolicy;
import org.velreren.net.dns.DnsCacheManager;
import org.velreren.net.dns.httpdns.HttpDnsFetcher;
import org.velreren.net.dns.httpdns.IHttpDns;
import org.velreren.net.exception.ExceptionHandler;
import org.velreren.net.exception.HttpException;
import org.velreren.net.httpengine.IDnsPolicy;
import org.velreren.net.httpengine.IHttpStackFactory;
import org.velreren.net.httpengine.eventlistener.IConnectListener;
import org.velreren.net.httpengine.impl.OkHttpStackThirdXFactory;
import org.velreren.net.httpengine.ipv6.IDnsCustomizer;
import org.velreren.net.performance.INetworkPerformanceCallbackFactory;
import org.velreren.net.thread.INetworkExecutor;
import org.velreren.net.thread.ThreadPoolManager;

/**
 * Http管理者 
 */
public class HttpManager {
    /**
     * Holds the application context, not the Context given to initHttpEnvironment, so the
     * singleton does not pin an Activity.
     */
    private Context mGlobalContext;
    private BasicNetwork mNetwork;
    private RequestQueue mRequestQueue;
    private IStatisticsCallback mStatisticsCallback;
    private List<ConvertFactory> mConvertFactories;
    /**
     * URL prefixes copied from the Builder at init; a request whose URL starts with any of them is
     * marked as a pingback in sendRequest and execute.
     */
    private final Set<String> pingbackUrls = new HashSet<>();
    private final Set<String> whiteListUrls = new HashSet<>();
    /**
     * When true, sendRequest sets thread priority 10 on every request whose URL starts with none
     * of the whiteListUrls prefixes; it can be switched at runtime through
     * enableWhiteList(boolean).
     */
    private boolean enableWhiteList = false;
    /**
     * Prefix-to-priority table; sendRequest stops at the first matching prefix, and HashMap
     * iteration order is unspecified, so when two prefixes match one URL the chosen priority is
     * not fixed.
     */
    private final Map<String, Request.Priority> priorityMap = new HashMap<>();
    /**
     * Cache keys handed out through getPermanentKey; the live set is returned, not a copy.
     */
    private final Set<String> permanentCacheKey = new HashSet<>();
    private Cache mCache;
    /**
     * Set to true only as the last step of initHttpEnvironment, so the checks in sendRequest,
     * execute and the DNS helpers never see a half-built manager.
     */
    private AtomicBoolean hasInit = new AtomicBoolean(false);
    private INetworkExecutor threadPoolExecuter;
    private long mGlobalExpired = 0L;
    private boolean debugMode = false;
    private INetworkPerformanceCallbackFactory performanceCallbackFactory = null;
    /**
     * Wall-clock milliseconds taken near the end of init; each request's performance listener
     * receives it through initTime before sending.
     */
    private long initTime = 0L;
    private boolean retryWithScheduleSystem = false;
    /**
     * Policy taken from the Builder; refreshDns() and the two-argument prefetchDnsAndCreateConn
     * fall back to it when the caller gives none.
     */
    private int httpDnsPolicy = 0;
    private IConnectListener connectListener;
    /**
     * Source of the sequence numbers for synchronous calls; incrementAndGet makes the first
     * execute call get 1, the next 2, and so on.
     */
    private AtomicInteger syncNumGenerator = new AtomicInteger(0);
    private IHttpDns httpDns = null;
    /**
     * Filled from the Builder at init and by addResponseInterceptor; getResponseInterceptors
     * returns this same list.
     */
    private ArrayList<IHttpResponseInterceptor> responseInterceptors = new ArrayList<>();

    /**
     * Holder idiom: the JVM initializes this nested class once, on first access from getInstance,
     * so the instance is created lazily without an explicit lock.
     */
    private static class SingleHolder {
        /**
         * The lint warning concerns the Context the singleton keeps; only the application context
         * is ever stored in it.
         */
        @SuppressLint("StaticFieldLeak")
        private static final HttpManager INSTANCE = new HttpManager();
    }

    public static HttpManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * 设置全局的过期时间
     *
     * @param expired 全局过期时间
     */
    public void setGlobalExpired(long expired) {
        if(HttpLog.DEBUG){
            HttpLog.d("setGlobalExpired:%4d",expired);
        }
        // Only stored here; other code reads it back through getGlobalExpired.
        mGlobalExpired = expired;
    }

    public long getGlobalExpired() {
        return mGlobalExpired;
    }

    /**
     * 修改全局超时时间
     *
     * @param connectionTimeout 连接超时时间
     * @param soTimeout         read超时时间
     * @param writeTimeout         write超时时间
     */
    public void setGlobalTimeOut(int connectionTimeout, int soTimeout, int writeTimeout) {
        if(HttpLog.DEBUG){
            HttpLog.d("setGlobalTimeOut:%4d",connectionTimeout, soTimeout, writeTimeout);
        }
        // Each timeout is checked on its own, so a value of 0 or less leaves that default
        // untouched; setGlobalTimeOut(0, 5000, 0) changes only the read timeout default.
        if (connectionTimeout > 0) {
            RetryPolicy.sDefaultConnectTimeOut = connectionTimeout;
        }
        if (soTimeout > 0) {
            RetryPolicy.sDefaultReadTimeOut = soTimeout;
        }
        if (writeTimeout > 0) {
            RetryPolicy.sDefaultWriteTimeOut = writeTimeout;
        }
        // Before init mNetwork is null and only the RetryPolicy defaults change; after init the
        // live network also gets all three values, including any non-positive ones, and
        // BasicNetwork decides how to treat those.
        if (mNetwork != null) {
            mNetwork.updateGlobalTimeout(connectionTimeout, soTimeout, writeTimeout);
        }
    }

    /**
     * 修改全局超时时间
     *
     * @param timeout 修改所有的超时时间为一个值
     */
    public void setGlobalTimeOut(int timeout) {
        // Applies one value to connect, read and write; the same rule holds, so 0 or less changes
        // no default.
        setGlobalTimeOut(timeout, timeout, timeout);
    }

    public void clearCache() {
        clearCache(null);
    }

    /**
     * 清除Http缓存，以及指定目录下的磁盘缓存
     * 清除失败，忽略异常，仅记录下log
     */
    public void clearCache(File externalCacheDir) {
        // Both steps share one try block, so if clearing the main cache throws, the external
        // directory is not cleared either; the error is logged and not rethrown.
        try {
            if (mCache != null) {
                mCache.clear();
            }
            if (externalCacheDir != null && externalCacheDir.exists()) {
                // A throwaway DiskBasedCache built over the given directory with the default size,
                // made only so its clear() empties that directory.
                DiskBasedCache tempCache = new DiskBasedCache(externalCacheDir, Builder.DEFAULT_CACHE_SIZE);
                tempCache.clear();
            }
        } catch (Exception e) {
            HttpLog.e("clear http cache exception");
        }
    }

    /**
     * 返回http的缓存大小
     */
    public long getCacheSize() {
        // Before init there is no cache, so the size reported is 0.
        if (mCache != null) {
            return mCache.getSize();
        }

        return 0l;
    }

    public void setHttpDns(IHttpDns httpDns) {
        // Only forwards once init has run and DnsCacheManager holds a fetcher; a call made before
        // init is dropped and nothing is kept for later.
        if (hasInit.get()) {
            HttpDnsFetcher httpDnsFetcher = DnsCacheManager.getInstance().getHttpDnsFetcher();
            if (httpDnsFetcher != null) {
                httpDnsFetcher.setHttpDns(httpDns);
            }
        }
    }

    /**
     * 应用启动时调用一次
     *
     * @param builder 参数集合
     */
    synchronized public void initHttpEnvironment(Context context, Builder builder) {
        // The default cache directory is filled in before the double-init check, so the passed
        // Builder is changed even when the call is then rejected.
        if(builder.cacheDir == null){
            builder.cacheDir = new File(context.getApplicationContext().getCacheDir(), "http");
        }
        // A second call throws in debug mode and otherwise logs and returns, keeping the first
        // configuration; the method is synchronized, so two racing first calls cannot both pass
        // this check.
        if (hasInit.get()) {
            if (builder.debugMode) {
                throw new RuntimeException("NetworkLib is initialized twice by " + context.getClass().getSimpleName());
            } else {
                HttpLog.e("NetworkLib is initialized twice by " + context.getClass().getSimpleName());
            }
            return;
        }

        // Whatever executor the Builder holds, null included, becomes the value returned by
        // getThreadPoolExecuterLoader.
        threadPoolExecuter = builder.netExecutors;
        mGlobalContext = context.getApplicationContext();
        mConvertFactories = builder.mConvertFactories;
        // The prefix sets and priority map are copied into the manager's own final collections, so
        // later changes to the Builder have no effect.
        pingbackUrls.addAll(builder.pingBackUrl);
        whiteListUrls.addAll(builder.whiteListUrl);
        permanentCacheKey.addAll(builder.permanentCacheKey);
        priorityMap.putAll(builder.priorityMap);
        enableWhiteList = builder.enableWhiteList;
        mStatisticsCallback = builder.mStatisticsCallback;

        // The single debugMode flag drives both ExceptionHandler.crashMode and HttpLog's debug
        // switch.
        ExceptionHandler.crashMode = builder.debugMode;
        debugMode = builder.debugMode;
        HttpLog.setDebug(debugMode);
        // A null factory on the Builder leaves the field at its null default, not at some
        // fallback.
        if (builder.performanceCallbackFactory != null) {
            performanceCallbackFactory = builder.performanceCallbackFactory;
        }

        // With no factory set, an OkHttpStackThirdXFactory is used; it is written back into the
        // Builder, so the Builder later reports that factory.
        if (builder.httpStackFactory == null) {
            builder.httpStackFactory = new OkHttpStackThirdXFactory();
        }
        // The pools are built before the network and queue; note the argument order here is core
        // then max for each pool.
        ThreadPoolManager.getInstance().buildThreadPool(builder.corePingBackThreadNum, builder.maxPingbackThreadNum,
                builder.coreNetThreadNum, builder.maxNetThreadNum, builder.isNewNetworkThreadPool());
        // The whole Builder goes to createHttpStack, which is where stack-level settings such as
        // certificates, DNS and HTTP/2 options can be read.
        mNetwork = new BasicNetwork(builder.httpStackFactory.createHttpStack(context, builder));
        // The optional second stack is built from the same context and Builder and attached to the
        // same BasicNetwork.
        if(builder.extraHttpStackFactory != null){
            mNetwork.setExtraHttpStack(builder.extraHttpStackFactory.createHttpStack(context, builder));
        }
        mNetwork.setReqSnNano(builder.reqSnNano);
        mNetwork.setEnableAllAresLongConnect(builder.enableAresLongConnect);
        // One DiskBasedCache serves both the RequestQueue and ExpiredTimeCache, so clearCache
        // empties what both of them see.
        mCache = new DiskBasedCache(builder.cacheDir, builder.cacheSize);
        mRequestQueue = new RequestQueue(mCache, mNetwork, builder.maxNetThreadNum, builder.coreNetThreadNum, builder.isNewNetworkThreadPool());
        ExpiredTimeCache.setCache(mCache);
        // The queue starts before interceptors are attached, but no request can reach it yet
        // because hasInit is still false until the last line.
        mRequestQueue.start();
        mNetwork.addInterceptors(builder.interceptorList);
        responseInterceptors.addAll(builder.responseInterceptorList);
        connectListener = builder.connectListener;
        initTime = System.currentTimeMillis();
        retryWithScheduleSystem = builder.retryWithScheduleSystem;
        httpDnsPolicy = builder.httpDnsPolicy;
        // Setting the flag after every field is assigned is what lets the other methods rely on
        // mNetwork, mRequestQueue and mCache being non-null once they see true.
        hasInit.set(true);
    }

    public INetworkExecutor getThreadPoolExecuterLoader() {
        return threadPoolExecuter;
    }

    public void addHttpException(Request<?> request, HttpException exception) {
        // Errors are reported only when a statistics callback was given on the Builder; otherwise
        // they are dropped.
        if (mStatisticsCallback != null) {
            mStatisticsCallback.onHttpRequestError(request, exception);
        }
    }

    public Context getContext() {
        return mGlobalContext;
    }

    /**
     * Adds a Request to the dispatch queue.
     *
     * @param request The request to service
     */
    protected final void sendRequest(Request request) {
        // Without init a debug build throws naming the request URL, while a release build returns
        // and the request is silently not sent.
        if (!hasInit.get()) {
            if(HttpLog.DEBUG) {
                HttpLog.e("HttpManager has not init!");
                throw new RuntimeException("NetworkLib not init, but send request " + request.getUrl());
            }else{
                return;
            }
        }

        // Every step up to queueing is inside this try, so any exception is logged and the request
        // is never added to the queue.
        try {
            for (String url : pingbackUrls) {
                //url不能为空，防止崩溃
                if (url != null && request.getUrl().startsWith(url)) {
                    request.setPingBack(true);
                    break;
                }
            }

            request.getPerformanceListener().initTime(initTime);
            request.getPerformanceListener().bizSendStart();
            // Sync flag 0 marks the queued path; execute sets 1 for the same listener.
            request.getPerformanceListener().setSync(0);

            // Only the first matching prefix found is applied; with no match the request keeps its
            // own priority.
            for (String url : priorityMap.keySet()) {
                if (url != null && request.getUrl().startsWith(url)) {
                    request.setPriority(priorityMap.get(url));
                    break;
                }
            }

            // The whitelist check runs only when enabled, and then only lowers priority; requests
            // that match keep their thread priority as it was.
            if (enableWhiteList) {
                boolean inWhiteList = false;
                for (String url : whiteListUrls) {
                    //url不能为空，防止崩溃
                    if (url != null && request.getUrl().startsWith(url)) {
                        inWhiteList = true;
                        break;
                    }
                }
                if (!inWhiteList) {
                    //不在白名单中的请求降低线程优先级
                    request.setThreadPriority(10);
                }
            }

            // Once added, the RequestQueue decides whether the cache or the network serves the
            // request and on which thread.
            mRequestQueue.add(request);
        } catch (Exception e) {
            HttpLog.e("HttpManager sendRequest error!");
            if(HttpLog.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add a request to the scheduler (synchronous).
     *
     * @param request The request to service
     * @throws HttpException 请求失败且没有响应数据时抛出
     */
    public NetworkResponse execute(Request request) throws HttpException {
        // Unlike sendRequest, a release build does not return here; it goes on, and with mNetwork
        // still null the method records the end and returns null.
        if (!hasInit.get()) {
            if(HttpLog.DEBUG) {
                HttpLog.e("HttpManager has not init!");
                throw new RuntimeException("NetworkLib not init, but send request " + request.getUrl());
            }
        }

        //是否是ping back请求
        for (String url : pingbackUrls) {
            if (url != null && request.getUrl().startsWith(url)) {
                request.setPingBack(true);
                break;
            }
        }
        // Same performance setup as sendRequest, but with sync flag 1 and a per-call sequence
        // number.
        request.getPerformanceListener().initTime(initTime);
        request.getPerformanceListener().bizSendStart();
        request.getPerformanceListener().setSync(1);
        request.setSequence(syncNumGenerator.incrementAndGet());

        NetworkResponse response = null;
        if (mNetwork != null) {
            try {
                // Runs on the calling thread; nothing passes through the RequestQueue or its cache
                // on this path.
                response = mNetwork.performRequest(request);
            } catch (HttpException e) {
                // The end is recorded with the exception once, before either rethrowing or
                // returning, so the bizSendEnd below is skipped on failure.
                request.getPerformanceListener().bizSendEnd(e);
                // A failure that still carries a response is returned as a normal result, so the
                // caller must inspect that response; only a failure with no response is thrown.
                if (e.getNetworkResponse() == null) {
                    throw e;
                } else {
                    // its end is reported above already
                    return e.getNetworkResponse();
                }
            }
        }

        // Reached on success and when mNetwork is null; in the latter case the returned response
        // is null.
        request.getPerformanceListener().bizSendEnd();
        return response;
    }

    /**
     * 动态添加一个interceptor
     */
    public void addInterceptor(IHttpInterceptor interceptor) {
        // Unlike the DNS helpers, which log and return, this throws, because there is no network
        // to attach the interceptor to before init.
        if (!hasInit.get()) {
            throw new IllegalStateException("HttpManager has not init!");
        }
        mNetwork.addInterceptor(interceptor);
    }

    /**
     * 获取Interceptors
     */
    public List<IHttpInterceptor> getInterceptors() {
        // Returns null before init, not an empty list.
        if (mNetwork != null) {
            return mNetwork.getInterceptors();
        }
        return null;
    }

    /**
     * 修改全局设置，是否开启url白名单
     */
    public void enableWhiteList(boolean enabled){
        // Read anew by each sendRequest, so the change affects only requests sent after the call.
        this.enableWhiteList = enabled;
    }

    public void cancelRequestByTag(String tag){
        // Before init mRequestQueue is null; the resulting exception is caught and printed, so the
        // call does nothing.
        try{
            mRequestQueue.cancelAll(tag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks for a converter for type, starting after skipThis; indexOf gives -1 for null or an
     * absent factory, so start becomes 0 and the search covers every factory in order.
     */
    public <T> IResponseConvert<T> getConvert(ConvertFactory skipThis, Class<T> type) {
        // With factories [built-in, A, B] and skipThis A, start is 2 and only B is asked; the
        // built-in factory is always first, since the Builder constructor adds it.
        int start = mConvertFactories.indexOf(skipThis) + 1;
        for (int i = start, count = mConvertFactories.size(); i < count; i++) {
            ConvertFactory factory = mConvertFactories.get(i);
            IResponseConvert convert = factory.getConvert(type);
            if (convert != null) {
                //noinspection unchecked
                return convert;
            }
        }

        // In debug builds the log lists the factories that were skipped and tried, in list order,
        // to show why no converter matched.
        if(HttpLog.DEBUG){
            StringBuilder builder = new StringBuilder("Could not locate response converter for ").append(type.getName()).append(".\n");
            if (skipThis != null) {
                builder.append("  Skipped:");
                for (int i = 0; i < start; i++) {
                    builder.append("\n   * ").append(mConvertFactories.get(i).getClass().getName());
                }
                builder.append('\n');
            }
            builder.append("  Tried:");
            for (int i = start, count = mConvertFactories.size(); i < count; i++) {
                builder.append("\n   * ").append(mConvertFactories.get(i).getClass().getName());
            }
            HttpLog.d(builder.toString());
        }

        // Returns null when no factory supplies a converter; callers must handle that.
        return null;
    }

    /**
     * 动态添加一个responseInterceptor
     */
    public void addResponseInterceptor(IHttpResponseInterceptor responseInterceptor) {
        // A null interceptor is ignored rather than added.
        if(responseInterceptor == null){
            return;
        }
        responseInterceptors.add(responseInterceptor);
    }

    /**
     * 获取ResponseInterceptors
     */
    public ArrayList<IHttpResponseInterceptor> getResponseInterceptors() {
        // Returns the live list, so a caller adding or removing items changes what the manager
        // holds.
        return responseInterceptors;
    }

    public Set<String> getPermanentKey() {
        return permanentCacheKey;
    }

    public INetworkPerformanceCallbackFactory getPerformanceCallbackFactory() {
        return performanceCallbackFactory;
    }

    public boolean isRetryWithScheduleSystem() {
        return retryWithScheduleSystem;
    }

    /**
     * 按指定的httpdns策略预解析域名并预先建立连接
     *
     * @param httpDnsPolicy httpdns策略
     * @param whiteHostList 用于预解析的域名列表
     * @param httpParams 连接参数
     */
    public void prefetchDnsAndCreateConn(int httpDnsPolicy, List<String> whiteHostList, Map<String, Boolean> httpParams) {
        // The caller's policy is passed to DnsCacheManager as given, unlike refreshDns, which
        // first maps it through toRefreshPolicy.
        if (!hasInit.get()) {
            HttpLog.e("NetworkLib not init.");
            return;
        }
        DnsCacheManager.getInstance().prefetchDnsAndCreateConn(whiteHostList, httpParams, httpDnsPolicy);
    }

    /**
     * 按初始化时的httpdns策略预解析域名并预先建立连接
     *
     * @param whiteHostList 用于预解析的域名列表
     * @param httpParams 连接参数
     */
    public void prefetchDnsAndCreateConn(List<String> whiteHostList, Map<String, Boolean> httpParams) {
        if (!hasInit.get()) {
            HttpLog.e("NetworkLib not init.");
            return;
        }
        // Uses the policy taken from the Builder at init, passed without remapping.
        DnsCacheManager.getInstance().prefetchDnsAndCreateConn(whiteHostList, httpParams, httpDnsPolicy);
    }

    /**
     * 刷新指定域名的域名缓存
     *
     * @param httpDnsPolicy httpdns策略
     * @param whiteHostList 需要刷新的域名列表
     */
    public void refreshDns(int httpDnsPolicy, List<String> whiteHostList) {
        if (!hasInit.get()) {
            HttpLog.e("NetworkLib not init.");
            return;
        }
        // The policy is remapped first, so for example 2 reaches DnsCacheManager as 1.
        DnsCacheManager.getInstance().refreshDns(toRefreshPolicy(httpDnsPolicy), whiteHostList);
    }

    /**
     * 按指定的httpdns策略刷新域名缓存
     *
     * @param httpDnsPolicy httpdns策略
     */
    public void refreshDns(int httpDnsPolicy) {
        if (!hasInit.get()) {
            HttpLog.e("NetworkLib not init.");
            return;
        }
        // Same remapping as above, but without a host list, leaving DnsCacheManager to choose
        // which names to refresh.
        DnsCacheManager.getInstance().refreshDns(toRefreshPolicy(httpDnsPolicy));
    }

    /**
     * Maps a set-up policy to DnsCacheManager.refreshDns's numbering: 2 refreshes with 1 (HTTP DNS),
     * 3 refreshes with 2 (public DNS), and every other value refreshes with 0.
     */
    private static int toRefreshPolicy(int httpDnsPolicy) {
        return httpDnsPolicy == 2 ? 1 : (httpDnsPolicy == 3 ? 2 : 0);
    }

    /**
     * 根据初始化时的httpdns策略刷新域名缓存
     */
    public void refreshDns() {
        if (!hasInit.get()) {
            HttpLog.e("NetworkLib not init.");
            return;
        }
        // Uses the init-time policy through the same remapping; with the default 0 the refresh
        // runs with 0.
        DnsCacheManager.getInstance().refreshDns(toRefreshPolicy(httpDnsPolicy));
    }

    /**
     * 为指定param的域名预先建立连接
     * @param httpParams 连接参数
     */
    public void preCreateConnection(Map<String, Boolean> httpParams) {
        if (!hasInit.get()) {
            HttpLog.e("NetworkLib not init.");
            return;
        }
        // Opens connections from the given params without resolving a supplied host list first.
        DnsCacheManager.getInstance().preCreateConnection(httpParams);
    }

    /**
     * Builder类，处理NetworkLib的一些参数设置
     */
    public static class Builder {
        /**
         * Pool defaults used until netThreadPoolSize or pingbackThreadPoolSize override them; init
         * hands all four to ThreadPoolManager.
         */
        private static final int DEFAULT_MAX_NET_POOL_SIZE = 20;
        private static final int DEFAULT_CORE_NET_POOL_SIZE = 4;
        private static final int DEFAULT_MAX_PINGBACK_POOL_SIZE = 30;
        private static final int DEFAULT_CORE_PINGBACK_POOL_SIZE = 4;
        /**
         * 7 * 1024 * 1024 = 7,340,032, the size given to DiskBasedCache unless cacheSize() changes
         * it, and also the size used for the temporary cache in clearCache(File).
         */
        private static final int DEFAULT_CACHE_SIZE = 7 * 1024 * 1024;
        private boolean enableAresLongConnect = false;
        private int maxNetThreadNum;
        private int coreNetThreadNum;
        private int maxPingbackThreadNum;
        private int corePingBackThreadNum;
        private int cacheSize;
        /**
         * Certificate streams and raw resource ids are only stored here and read back through the
         * getters by whatever builds the HTTP stack.
         */
        private InputStream[] mCertificate;
        private int[] mRawCertificate = null;
        private InputStream bksFile;
        private String password;
        private HashSet<String> pingBackUrl;
        private HashSet<String> whiteListUrl;
        private HashSet<String> permanentCacheKey;
        private Map<String, Request.Priority> priorityMap;
        public boolean onlyProxy = false;
        private IStatisticsCallback mStatisticsCallback;
        private List<ConvertFactory> mConvertFactories;
        private File cacheDir;
        private INetworkExecutor netExecutors;
        private IDnsPolicy dnsPolicy = null;
        private boolean debugMode = false;
        private IHttpStackFactory httpStackFactory = null;
        private IHttpStackFactory extraHttpStackFactory;
        private List<String> h2WhiteList = null;
        private boolean enableWhiteList = false;
        private IDnsCustomizer dnsCustomizer;
        /**
         * Defaults to true; both this and ipv6Timeout are exposed only through getters.
         */
        private boolean v6FallbackV4 = true;
        private int ipv6Timeout;
        private IConnectListener connectListener;
        private List<IHttpInterceptor> interceptorList;
        private List<IHttpResponseInterceptor> responseInterceptorList;
        /**
         * Package-private, unlike the other fields; init copies it to the manager only when it is
         * non-null.
         */
        INetworkPerformanceCallbackFactory performanceCallbackFactory = null;
        private boolean reqSnNano = false;
        private int maxIdleConnections = 0;
        private boolean dnsCacheEnable = false;
        private long dnsCacheExpireTime = 0;
        private List<String> dnsBlackList = null;
        private boolean dnsTimeoutEnable = false;
        private long dnsTimeout = 0;
        private boolean newNetworkThreadPool = false;
        private boolean connectionPoolOptimize = false;
        private boolean retryWithScheduleSystem = false;
        private boolean addUserAgent = false;
        private boolean releaseH2OnTimeout = false;
        private boolean releaseH2OnCancel = false;
        /**
         * Default 0; through toRefreshPolicy any value other than 2 or 3 refreshes with 0.
         */
        private int httpDnsPolicy = 0;
        private boolean evictConnPoolWhenNetChange = false;
        private boolean healthCheckForNewConnection = false;
        private IHttpDns httpDns = null;

        /**
         * The built-in convert factory is added first, so factories added later are asked after it
         * in getConvert.
         */
        public Builder() {
            cacheSize = DEFAULT_CACHE_SIZE;
            mConvertFactories = new ArrayList<>();
            mConvertFactories.add(BuildInConvertFactory.create());
            bksFile = null;
            password = null;
            mCertificate = null;
            pingBackUrl = new HashSet<>(0);
            whiteListUrl = new HashSet<>(0);
            priorityMap = new HashMap<>(0);
            permanentCacheKey = new HashSet<>(0);
            maxNetThreadNum = DEFAULT_MAX_NET_POOL_SIZE;
            coreNetThreadNum = DEFAULT_CORE_NET_POOL_SIZE;
            maxPingbackThreadNum = DEFAULT_MAX_PINGBACK_POOL_SIZE;
            corePingBackThreadNum = DEFAULT_CORE_PINGBACK_POOL_SIZE;
            dnsPolicy = null;
            httpStackFactory = null;
            debugMode = false;
            h2WhiteList = null;
            enableWhiteList = false;
            interceptorList = new ArrayList<>();
            responseInterceptorList = new ArrayList<>();
            connectListener = null;
            dnsCustomizer = null;
            ipv6Timeout = 0;
            v6FallbackV4 = true;
        }

        /**
         * 设置cache path
         *
         * @param cacheDir http的缓存目录
         */
        public Builder cacheDir(File cacheDir) {
            // Left null, init uses an "http" folder under the application cache directory.
            this.cacheDir = cacheDir;
            return this;
        }

        /**
         * 设置cache size
         *
         * @param cacheSize http的缓存大小
         */
        public Builder cacheSize(int cacheSize) {
            // Passed to DiskBasedCache unchecked; no range is enforced here.
            this.cacheSize = cacheSize;
            return this;
        }

        /**
         * 设置网络线程池的参数
         *
         * @param maxNetThreadNum  网络线程池的最大值
         * @param coreNetThreadNum 网络线程池的core值
         */
        public Builder netThreadPoolSize(int coreNetThreadNum, int maxNetThreadNum) {
            // The parameters are core first, then max, while the fields are assigned the other way
            // round; callers must keep that order.
            this.maxNetThreadNum = maxNetThreadNum;
            this.coreNetThreadNum = coreNetThreadNum;
            return this;
        }

        /**
         * Stored as given and returned by getThreadPoolExecuterLoader after init; null when never
         * set.
         */
        public Builder setNetworkThreadPoolLoader(INetworkExecutor loader) {
            this.netExecutors = loader;
            return this;
        }

        public boolean isEnableAresLongConnect() {
            return enableAresLongConnect;
        }

        public Builder setEnableAresLongConnect(boolean enableAresLongConnect) {
            this.enableAresLongConnect = enableAresLongConnect;
            return this;
        }

        /**
         * 设置PingBack线程池的参数
         *
         * @param maxThreadNum  PingBack线程池的最大值
         * @param coreThreadNum PingBack线程池的core值
         */
        public Builder pingbackThreadPoolSize(int coreThreadNum, int maxThreadNum) {
            this.maxPingbackThreadNum = maxThreadNum;
            this.corePingBackThreadNum = coreThreadNum;
            return this;
        }

        /**
         * 设置数据解析器
         */
        public Builder addConvertFactory(ConvertFactory factory) {
            // Null factories are ignored; each added factory goes after those already present,
            // which sets the order getConvert tries them in.
            if (factory != null) {
                mConvertFactories.add(factory);
            }
            return this;
        }

        /**
         * 设置需要信任的证书。
         *
         * @param mBeliveCertificate 证书的数据源的InputStream。
         */
        public Builder beliveCertificate(InputStream... mBeliveCertificate) {
            // A null or empty array leaves any earlier certificates in place instead of clearing
            // them.
            if (mBeliveCertificate != null && mBeliveCertificate.length > 0) {
                this.mCertificate = mBeliveCertificate;
            }
            return this;
        }

        /**
         * 设置需要信任的证书。
         *
         * @param mRawCertificate 证书的在Raw中的资源’R.raw.xxxx‘。
         */
        public Builder beliveCertificateResource(int... mRawCertificate) {
            // Same rule as above: a null or empty id array keeps the earlier value.
            if (mRawCertificate != null && mRawCertificate.length > 0) {
                this.mRawCertificate = mRawCertificate;
            }
            return this;
        }

        /**
         * 设置客户端证书
         */
        public Builder selfCertificate(InputStream bksInput, String password) {
            // Both the stream and a non-empty password are needed; if either is missing the
            // earlier pair, or null, is kept.
            if (bksInput != null && !TextUtils.isEmpty(password)) {
                this.bksFile = bksInput;
                this.password = password;
            }

            return this;
        }

        /**
         * 设置请求的事件回调接口
         */
        public Builder statisticsCallback(IStatisticsCallback statisticsCallback) {
            mStatisticsCallback = statisticsCallback;
            return this;
        }

        /**
         * 设置PingBack的地址
         */
        public Builder addPingBackUrl(HashSet<String> urls) {
            // Merges into the existing set, so repeated calls add up and duplicate prefixes
            // collapse; null or empty input is ignored.
            if (urls != null && urls.size() > 0) {
                pingBackUrl.addAll(urls);
            }

            return this;
        }

        public Builder addWhiteListUrl(HashSet<String> urls) {
            // Same merging as pingback prefixes; these are only consulted when the whitelist is
            // enabled.
            if (urls != null && urls.size() > 0) {
                whiteListUrl.addAll(urls);
            }

            return this;
        }

        /**
         * 设置永久缓存key
         */
        public Builder addPermanentCacheKey(HashSet<String> keys) {
            // Merged like the URL sets and copied into the manager at init.
            if (keys != null && keys.size() > 0) {
                permanentCacheKey.addAll(keys);
            }

            return this;
        }

        /**
         * 特定的url指定请求优先级
         */
        public Builder specifyPriorityForUrl(Map<String, Request.Priority> urls) {
            // putAll lets a later call replace the priority of a prefix already present.
            if (urls != null && urls.size() > 0) {
                priorityMap.putAll(urls);
            }

            return this;
        }

        public Builder setDnsPolicy(IDnsPolicy dnsPolicy) {
            this.dnsPolicy = dnsPolicy;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setHttpStackFactory(IHttpStackFactory httpStackFactory) {
            this.httpStackFactory = httpStackFactory;
            return this;
        }

        public Builder setH2WhiteList(List<String> h2WhiteList) {
            this.h2WhiteList = h2WhiteList;
            return this;
        }

        /**
         * 是否开启url白名单。开启后，不在白名单中的请求降低线程优先级
         *
         * @param enabled true：开启白名单；false：(默认)不开启
         */
        public Builder enableWhiteList(boolean enabled){
            // Sets the starting value; after init it can still be changed with
            // HttpManager.enableWhiteList.
            this.enableWhiteList = enabled;
            return this;
        }

        /**
         * 请求拦截器
         */
        public Builder addRequestInterceptor(IHttpInterceptor interceptor) {
            // Null interceptors are skipped; the list is added to BasicNetwork at init in the
            // order given.
            if (interceptor != null) {
                interceptorList.add(interceptor);
            }
            return this;
        }

        /**
         * 网络响应拦截器
         */
        public Builder addResponseInterceptor(IHttpResponseInterceptor interceptor) {
            // Copied into the manager's list at init; more can be added afterwards through
            // HttpManager.addResponseInterceptor.
            if (interceptor != null) {
                responseInterceptorList.add(interceptor);
            }
            return this;
        }

        public Builder setConnectListener(IConnectListener connectListener) {
            this.connectListener = connectListener;
            return this;
        }

        public Builder setDnsCustomizer(IDnsCustomizer dnsCustomizer) {
            this.dnsCustomizer = dnsCustomizer;
            return this;
        }

        public Builder ipv6ConnectTimeout(int connectTimeout) {
            // Values of 0 or less are ignored, so the timeout stays at its previous value, 0 by
            // default.
            if (connectTimeout > 0) {
                ipv6Timeout = connectTimeout;
            }

            return this;
        }

        public Builder performceCallbackFactory(INetworkPerformanceCallbackFactory callbackFactory) {
            performanceCallbackFactory = callbackFactory;
            return this;
        }

        public Builder maxIdleConnections(int maxIdleConnections) {
            this.maxIdleConnections = maxIdleConnections;
            return this;
        }

        public Builder v6FallbackV4(boolean v6FallbackV4) {
            this.v6FallbackV4 = v6FallbackV4;
            return this;
        }

        public Builder reqSnNano(boolean reqSnNano) {
            this.reqSnNano = reqSnNano;
            return this;
        }

        public Builder dnsCacheConfigure(boolean dnsCacheEnable, long dnsCacheExpireTime) {
            this.dnsCacheEnable = dnsCacheEnable;
            this.dnsCacheExpireTime = dnsCacheExpireTime;
            return this;
        }

        public Builder dnsBlackList(List<String> dnsBlackList) {
            this.dnsBlackList = dnsBlackList;
            return this;
        }

        public Builder dnsTimeoutConfigure(boolean dnsTimeoutEnable, long dnsTimeout) {
            this.dnsTimeoutEnable = dnsTimeoutEnable;
            this.dnsTimeout = dnsTimeout;
            return this;
        }

        /**
         * Read through isNewNetworkThreadPool and passed both to ThreadPoolManager and to
         * RequestQueue at init.
         */
        public Builder newNetworkThreadPool(boolean newNetworkThreadPool) {
            this.newNetworkThreadPool = newNetworkThreadPool;
            return this;
        }

        public Builder connectionPoolOptimize(boolean connectionPoolOptimize) {
            this.connectionPoolOptimize = connectionPoolOptimize;
            return this;
        }

        public Builder retryWithScheduleSystem(boolean retryWithScheduleSystem) {
            this.retryWithScheduleSystem = retryWithScheduleSystem;
            return this;
        }

        /**
         * Becomes the manager's default for refreshDns() and prefetch calls that give no policy.
         */
        public Builder setHttpDnsPolicy(int httpDnsPolicy) {
            this.httpDnsPolicy = httpDnsPolicy;
            return this;
        }

        public Builder releaseH2OnTimeout(boolean releaseH2OnTimeout) {
            this.releaseH2OnTimeout = releaseH2OnTimeout;
            return this;
        }

        public Builder releaseH2OnCancel(boolean releaseH2OnCancel) {
            this.releaseH2OnCancel = releaseH2OnCancel;
            return this;
        }

        public Builder setAddUserAgent(boolean addUserAgent) {
            this.addUserAgent = addUserAgent;
            return this;
        }

        public Builder evictConnPoolWhenNetChanged(boolean evictConnPoolWhenNetChange) {
            this.evictConnPoolWhenNetChange = evictConnPoolWhenNetChange;
            return this;
        }

        public Builder healthCheckForNewConnection(boolean healthCheckForNewConnection) {
            this.healthCheckForNewConnection = healthCheckForNewConnection;
            return this;
        }

        public Builder httpDns(IHttpDns httpDns) {
            this.httpDns = httpDns;
            return this;
        }

        /**
         * Optional; when set, init builds a second stack from it and attaches it to BasicNetwork.
         */
        public Builder setExtraHttpStackFactory(IHttpStackFactory extraHttpStackFactory) {
            this.extraHttpStackFactory = extraHttpStackFactory;
            return this;
        }

        //////////////////////////////////////////////////////////////////////////////////////////////
        public InputStream[] getBeliveCertificate() {
            // These getters expose the collected settings to code that receives the Builder, such
            // as createHttpStack during init.
            return mCertificate;
        }

        public int[] getRawCertificate() {
            return mRawCertificate;
        }

        public InputStream getSelfCertificate() {
            return bksFile;
        }

        public String getSelfCertificatePwd() {
            return password;
        }

        private int getCPUCount() {
            int procCount = Runtime.getRuntime().availableProcessors();
            //少于2个核时取4，多于8个核时取8
            if (procCount < 2) {
                procCount = 4;
            } else if (procCount > 8) {
                procCount = 8;
            }

            return procCount;
        }

        public IDnsPolicy getDnsPolicy() {
            return dnsPolicy;
        }

        public List<String> getH2WhiteList() {
            return h2WhiteList;
        }

        public IDnsCustomizer getDnsCustomizer() {
            return dnsCustomizer;
        }

        public IConnectListener getConnectListener() {
            return connectListener;
        }

        public int getIpv6Timeout() {
            return ipv6Timeout;
        }

        public boolean isV6FallbackV4() {
            return v6FallbackV4;
        }

        public int getMaxIdleConnections() {
            return maxIdleConnections;
        }

        public boolean isDnsCacheEnable() {
            return dnsCacheEnable;
        }

        public long getDnsCacheExpireTime() {
            return dnsCacheExpireTime;
        }

        public boolean isDnsTimeoutEnable() {
            return dnsTimeoutEnable;
        }

        public long getDnsTimeout() {
            return dnsTimeout;
        }

        public int getCoreNetThreadNum() {
            return coreNetThreadNum;
        }

        public int getMaxNetThreadNum() {
            return maxNetThreadNum;
        }

        /**
         * Returns the live set, so changes made through it before init affect the prefixes copied
         * into the manager.
         */
        public Set<String> getPingbackUrls() {
            return pingBackUrl;
        }

        public boolean isNewNetworkThreadPool() {
            return newNetworkThreadPool;
        }

        public boolean isConnectionPoolOptimize() {
            return connectionPoolOptimize;
        }

        public int getHttpDnsPolicy() {
            return httpDnsPolicy;
        }

        public List<String> getDnsBlackList() {
            return dnsBlackList;
        }

        public boolean isAddUserAgent() {
            return addUserAgent;
        }

        public boolean isReleaseH2OnTimeout() {
            return releaseH2OnTimeout;
        }

        public boolean isReleaseH2OnCancel() {
            return releaseH2OnCancel;
        }

        public boolean isEvictConnPoolWhenNetChange() {
            return evictConnPoolWhenNetChange;
        }

        public boolean isHealthCheckForNewConnection() {
            return healthCheckForNewConnection;
        }

        public IHttpStackFactory getExtraHttpStackFactory() {
            return extraHttpStackFactory;
        }

        public IHttpDns getHttpDns() {
            return httpDns;
        }

    }
}
