/*
 * Adapts the app's Request objects to OkHttp. The constructor builds one shared OkHttpClient with
 * default timeouts, a connection pool, header-rewriting network interceptors, a layered DNS
 * resolver and global event listeners. performRequest uses that client directly, or derives a
 * per-request copy when the request carries a DNS policy, non-default retry state or a request
 * modifier; the retry state picks one fallback for the attempt, and several of its flags are
 * cleared once used. The OkHttp response is copied into a ResponseEntity whose content stream
 * stays open for the caller, and updateGlobalTimeout swaps in a rebuilt shared client.
 */
package org.velreren.net.httpengine.impl;

import android.content.Context;
import android.net.Proxy;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionPoolCleaner;
import okhttp3.ConnectionPreCreator;
import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.QYConnectionPool;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Version;

import org.velreren.net.HttpLog;
import org.velreren.net.HttpManager;
import org.velreren.net.NetworkMonitor;
import org.velreren.net.Request;
import org.velreren.net.adapter.ResponseEntity;
import org.velreren.net.dispatcher.RetryPolicy;
import org.velreren.net.dispatcher.ScheduleSystemHelper;
import org.velreren.net.dns.DefaultDns;
import org.velreren.net.dns.DnsAddressCache;
import org.velreren.net.dns.DnsCacheManager;
import org.velreren.net.dns.NetworkKeyManager;
import org.velreren.net.dns.TimeoutDns;
import org.velreren.net.dns.httpdns.DefaultHttpDns;
import org.velreren.net.dns.httpdns.IHttpDns;
import org.velreren.net.exception.AuthFailureException;
import org.velreren.net.httpengine.HttpStack;
import org.velreren.net.httpengine.eventlistener.ConnectListenerAdapter;
import org.velreren.net.httpengine.eventlistener.FailRateListener;
import org.velreren.net.httpengine.eventlistener.OkHttpEventListenerFactory;
import org.velreren.net.httpengine.eventlistener.QYEventListener;
import org.velreren.net.httpengine.log.OkHttpLoggingInterceptor;
import org.velreren.net.performance.Constans;
import org.velreren.net.toolbox.HttpsTool;

import qiyi.extension.ConcurrentStreamEntity;
import qiyi.extension.QYDns;
import qiyi.extension.QYInetAddressList;

/**
 * Instances hold state shared by all requests: the current client, the lazily built SSL factory
 * and the lazily created HTTP DNS cache.
 */
public class OkHttpStackThirdX implements HttpStack {

    private static final String USER_AGENT = "User-Agent";
    /**
     * OkHttp's own default User-Agent value; the network interceptor uses it to recognise and
     * strip the header OkHttp adds by itself.
     */
    private final static String DEFAULT_VALUE = Version.userAgent();

    /**
     * Built eagerly from the trusted-certificate config, or lazily from rawCertificate by
     * generateSslSocketFactory; it is applied to a request only when its retry policy asks for an
     * SSL-error retry.
     */
    private SSLSocketFactory mSslSocketFactory;
    /**
     * Kept only when no trusted certificate is configured, and read only by
     * generateSslSocketFactory.
     */
    private int[] rawCertificate;

    private Context mContext;
    /**
     * HTTP DNS resolver, used only by the hijack-retry resolver that performRequest installs.
     */
    private IHttpDns mResolver;

    private OkHttpClient mClient; // We need to reset client when updating timeout.


    /**
     * Created together with networkKeyManager on first hijack lookup, under a lock on this
     * instance; volatile so other threads see the published objects.
     */
    private volatile DnsAddressCache httpDnsCache;
    private volatile NetworkKeyManager networkKeyManager;
    /**
     * Non-null only when DNS cache and connection-pool optimisation are both enabled; it backs the
     * connection pre-creator.
     */
    private QYConnectionPool qyConnectionPool;
    /**
     * When false, the network interceptor removes OkHttp's default User-Agent from outgoing
     * requests.
     */
    private boolean addUserAgent = false;

    public OkHttpStackThirdX(Context context, final HttpManager.Builder httpManagerBuilder) {
        mContext = context;
        mResolver = new DefaultHttpDns();

        // The trusted-certificate setup takes precedence; the raw certificate is only stored, and
        // its factory is built on the first non-default request.
        if (httpManagerBuilder.getBeliveCertificate() != null) {
            mSslSocketFactory = HttpsTool.getSslSocketFactory(httpManagerBuilder.getBeliveCertificate(),
                    httpManagerBuilder.getSelfCertificate(), httpManagerBuilder.getSelfCertificatePwd());

        } else if (httpManagerBuilder.getRawCertificate() != null) {
            rawCertificate = httpManagerBuilder.getRawCertificate();

        }

        // The interceptor reads addUserAgent at call time, not build time, so assigning it after
        // the client is built still takes effect.
        mClient = initOkHttpClientBuilder(httpManagerBuilder);
        addUserAgent = httpManagerBuilder.isAddUserAgent();
    }

    /**
     * Step order matters: the pool is created first because the event listeners and the
     * pre-creator need it, the DnsCacheManager singleton is initialised before initDns sets its
     * fallback resolver, and the pre-creator needs the finished client.
     */
    protected OkHttpClient initOkHttpClientBuilder(final HttpManager.Builder builder) {
        OkHttpClient.Builder okhttpBuilder = new OkHttpClient.Builder();
        //Default retryPolicy
        RetryPolicy retryPolicy = new RetryPolicy();
        // A fresh RetryPolicy is used only for its default timeouts; requests with a non-default
        // policy override them on a derived client.
        okhttpBuilder.readTimeout(retryPolicy.getCurrentReadTimeout(), TimeUnit.MILLISECONDS);
        okhttpBuilder.connectTimeout(retryPolicy.getCurrentConnectTimeout(), TimeUnit.MILLISECONDS);
        okhttpBuilder.writeTimeout(retryPolicy.getCurrentWriteTimeout(), TimeUnit.MILLISECONDS);

        // No cookie storage at the OkHttp level, so cookies are sent only when a request header
        // carries them.
        okhttpBuilder.cookieJar(CookieJar.NO_COOKIES);
        ConnectionPool connectionPool = this.initConnectionPool(builder, okhttpBuilder);

        addInterceptor(okhttpBuilder);
        // The system proxy is read once here; a null host or non-positive port leaves OkHttp's own
        // proxy selection in place.
        if (builder.onlyProxy) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (host != null && port > 0) {
                HttpLog.d("System default proxy configuration: host=%s, port=%d", host, port);
                InetSocketAddress proxyAddress = new InetSocketAddress(host, port);
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyAddress);
                okhttpBuilder.proxy(proxy);
            }
        }

        this.initDnsCacheManager(builder);
        initDns(builder, okhttpBuilder);
        this.initEventListener(okhttpBuilder, builder, connectionPool);
        final OkHttpClient client = okhttpBuilder.build();

        // qyConnectionPool is set by initConnectionPool under the same two flags, so the null
        // check guards against a pool that was never created.
        if(builder.isDnsCacheEnable() && builder.isConnectionPoolOptimize() && qyConnectionPool != null){
            ConnectionPreCreator preCreator = new ConnectionPreCreator(client, qyConnectionPool, DnsCacheManager.getInstance());
            DnsCacheManager.getInstance().setConnectionPreCreator(preCreator);
        }

        return client;
    }


    /**
     * Builds or reuses a client, maps the Request onto an OkHttp request, runs it synchronously
     * and wraps the response; it can rewrite the Request's URL and clear retry flags as side
     * effects.
     */
    @Override
    public ResponseEntity performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureException {
        OkHttpClient requestClient = mClient;
        // A derived client comes from mClient.newBuilder(), which shares the pool and dispatcher,
        // so connections are still reused across requests.
        if (request.getDnsPolicy() != null || !request.isDefault() || request.getRequestModifier()!= null) {
            OkHttpClient.Builder tmpBuilder = mClient.newBuilder();
            Dns dns = mClient.dns();
            // The per-request policy works only on the OkHttpDns built by initDns, and a hijack or
            // local-DNS resolver set further down replaces it for this attempt.
            if (dns instanceof OkHttpDns) {
                if (request.getDnsPolicy() != null) {
                    tmpBuilder.dns(((OkHttpDns) dns).withDnsPolicy(request.getDnsPolicy()));
                }
            }

            if (!request.isDefault()) {
                tmpBuilder.readTimeout(request.getRetryPolicy().getCurrentReadTimeout(), TimeUnit.MILLISECONDS);
                tmpBuilder.connectTimeout(request.getRetryPolicy().getCurrentConnectTimeout(), TimeUnit.MILLISECONDS);
                tmpBuilder.writeTimeout(request.getRetryPolicy().getCurrentWriteTimeout(), TimeUnit.MILLISECONDS);
                // Protocol policy 1 or the HTTP/1.1 retry flag limits the attempt to HTTP/1.1;
                // that flag is cleared below only if no earlier fallback branch matched.
                if (request.getProtocolPolicy() == 1 || request.getRetryPolicy().isCurrentRetryWithHttp11()) {
                    List<Protocol> protocols = new ArrayList<>();
                    protocols.add(Protocol.HTTP_1_1);
                    tmpBuilder.protocols(protocols);
                }

                // On a hijack retry the normal resolver is bypassed and hosts resolve through the
                // HTTP DNS resolver with its own cache.
                if (request.getRetryPolicy().isCurrentIsDnsHiJackRequest()) {
                    tmpBuilder.dns(new QYDns() {
                        @Override
                        public QYInetAddressList qyLookup(String host) throws UnknownHostException {
                            if (host == null)
                                throw new UnknownHostException("hostname == null");

                            // Double-checked creation: the second null check under the lock stops
                            // two threads from each building a cache.
                            if (OkHttpStackThirdX.this.httpDnsCache == null) {
                                synchronized (OkHttpStackThirdX.this) {
                                    if (OkHttpStackThirdX.this.httpDnsCache == null) {
                                        OkHttpStackThirdX.this.networkKeyManager = new NetworkKeyManager(OkHttpStackThirdX.this.mContext);
                                        OkHttpStackThirdX.this.httpDnsCache = new DnsAddressCache(600L);
                                    }
                                }
                            }

                            // Entries are keyed by the current network key as well as the host, so
                            // a network change yields a separate entry set.
                            QYInetAddressList allInetAddressList = OkHttpStackThirdX.this.httpDnsCache.get(OkHttpStackThirdX.this.networkKeyManager.getCurrentKey(), host, false);
                            if (allInetAddressList == null) {
                                // An IOException from the resolver is dropped here; the null
                                // result then becomes an UnknownHostException, which OkHttp
                                // reports as a DNS failure.
                                try {
                                    allInetAddressList = OkHttpStackThirdX.this.mResolver.qyLookup(host);
                                } catch (IOException e) {
                                    //ignore exception
                                }
                                if (allInetAddressList == null) {
                                    throw new UnknownHostException("httpdns retry failed" );
                                }

                                // Only successful lookups are cached.
                                OkHttpStackThirdX.this.httpDnsCache.update(OkHttpStackThirdX.this.networkKeyManager.getCurrentKey(), host, allInetAddressList);
                            }

                            if (HttpLog.DEBUG) {
                                // Records the first resolved address, or "null" when the list is
                                // empty.
                                request.addMarker("dns loop up ip:" + (allInetAddressList.getOriginalAddressList().size() == 0 ? "null" : allInetAddressList.getOriginalAddressList().get(0)));
                            }

                            return allInetAddressList;
                        }

                        @Override
                        public List<InetAddress> lookup(String host) throws UnknownHostException {
                            // Routing lookup through qyLookup makes both entry points share the
                            // same cache and error handling.
                            return qyLookup(host).getOriginalAddressList();
                        }
                    });
                } else if (request.getRetryPolicy().isSwitchToLocalDns()) {
                    // The flag is cleared before the resolver is installed, so only this attempt
                    // uses it; later attempts return to the configured resolver unless the flag is
                    // set again.
                    request.getRetryPolicy().setSwitchToLocalDns(false);
                    tmpBuilder.dns(new QYDns() {
                        @Override
                        public QYInetAddressList qyLookup(String host) throws UnknownHostException {
                            return DnsCacheManager.getInstance().getDnsByPolicy(host, 0, true);
                        }

                        @Override
                        public List<InetAddress> lookup(String host) throws UnknownHostException {
                            return qyLookup(host).getOriginalAddressList();
                        }
                    });
                }
                // Builds the raw-certificate factory on first need; it stays null when no raw
                // certificate was given.
                if (mSslSocketFactory == null) {
                    generateSslSocketFactory();
                }
                //单独处理okhttp特有的重试策略
                RetryPolicy retryPolicy = request.getRetryPolicy();
                // Third party. The https or http certificate validation
                if (retryPolicy.isCurrentSslErrorRetryRequest() && mSslSocketFactory != null) {
                    // The fallback branches are exclusive and checked in this order, so only the
                    // first matching retry flag acts on each attempt, and the certificate retry
                    // also needs a factory.
                    request.addMarker("certificate retry");
                    tmpBuilder.sslSocketFactory(mSslSocketFactory);
                    request.getPerformanceListener().setFallback(Constans.SSL_CERTIFICATE_RETRY);
                } else if (retryPolicy.isCurrentIsFallbackToHttpRequest() && request.getUrl().
                        startsWith("https")) {
                    //Fall back to http
                    request.addMarker("fallback to http retry");
                    request.reBuildUrl("http" + request.getUrl().substring(5));
                    request.getPerformanceListener().setFallback(Constans.FALLBACK_TO_HTTP_RETRY);
                } else if (retryPolicy.isCurrentIsRetryWithHttp() && request.getUrl().
                        startsWith("https")) {
                    //If timeout, retry with http
                    request.addMarker("Timeout, retry with http");
                    request.reBuildUrl("http" + request.getUrl().substring(5));
                    request.getPerformanceListener().setFallback(Constans.TIMEOUT_HTTP_RETRY);
                } else if (retryPolicy.isCurrentIsRetryWithScheduleSystem()) {
                    request.addMarker("retry with schedule system");
                    // A null schedule URL leaves the request unchanged and records no fallback.
                    String scheduleUrl = ScheduleSystemHelper.generateScheduleSystemUrl(request.getUrl());
                    if (scheduleUrl != null) {
                        request.reBuildUrl(scheduleUrl);
                        request.getPerformanceListener().setFallback(Constans.SCHEDULE_SYSTEM_RETRY);
                    }
                } else if (retryPolicy.isCurrentIsDnsHiJackRequest()) {
                    //Dns is hijacked, retry with httpdns
                    request.addMarker("retry with httpdns");
                    // The recorded fallback is 4 plus the current hijack value, which is then
                    // reset to 0 so the next attempt does not repeat this branch.
                    request.getPerformanceListener().setFallback(4 + request.getRetryPolicy().getCurrentIsDnsHiJackRequest());
                    request.getRetryPolicy().setCurrentIsDnsHiJackRequest(0);
                } else if (retryPolicy.isCurrentRetryWithHttp11()) {
                    // Retry with http1.1
                    request.addMarker("retry with http1.1");
                    request.getPerformanceListener().setFallback(Constans.H2_FALLBACK_TO_H11_RETRY);
                    // The protocol list was already narrowed above for this attempt; clearing the
                    // flag stops later attempts from re-entering this branch.
                    request.getRetryPolicy().setCurrentRetryWithHttp11(false);
                }
            }

            // The modifier runs as a network interceptor, so it sees the request after OkHttp has
            // added its own headers, on each network attempt.
            if(request.getRequestModifier()!= null){
                processFinalModifier(tmpBuilder, request);
            }

            // This client serves only this call; mClient is left unchanged.
            requestClient = tmpBuilder.build();
        }

        okhttp3.Request.Builder okHttpRequestBuilder = new okhttp3.Request.Builder();
        Map<String, String> headers = request.getHeaders();
        // addHeader appends rather than replaces, so a name present in both maps is sent twice.
        for (final String name : headers.keySet()) {
            okHttpRequestBuilder.addHeader(name, headers.get(name));
        }
        for (final String name : additionalHeaders.keySet()) {
            okHttpRequestBuilder.addHeader(name, additionalHeaders.get(name));
        }

        // Sets method and body; an unknown method throws IllegalStateException here, outside the
        // try block below.
        setConnectionParametersForRequest(okHttpRequestBuilder, request);
        if (request.getMaxConcurrentStreams() > 0) {
            // The stream limit is attached as a typed tag only when it is positive.
            okHttpRequestBuilder.tag(ConcurrentStreamEntity.class, new ConcurrentStreamEntity(request.getMaxConcurrentStreams()));

            // The single-stream fallback is recorded only when a stream limit is set; its flag is
            // cleared so it is reported once.
            if (request.getRetryPolicy().isCurrentIsRetryWithSingleStream()) {
                request.addMarker("retry with single stream");
                request.getPerformanceListener().setFallback(Constans.H2_SINGLE_STREAM_RETRY);
                request.getRetryPolicy().setCurrentIsRetryWithSingleStream(false);
            }
        }

        okhttp3.Request okHttpRequest;
        try {
            // A malformed URL makes url() throw IllegalArgumentException, which the catch below
            // handles.
            okHttpRequestBuilder.url(request.getUrl());
            okHttpRequest = okHttpRequestBuilder.build();
            Call call = requestClient.newCall(okHttpRequest);
            // The call's hash code identifies this call to the performance listener.
            request.getPerformanceListener().onHttpRequestStart(request.getSequence(), Integer.toString(call.hashCode()));
            // The statistics entity is handed to the request and the performance listener, then
            // the call's entry is removed from the factory before the call runs.
            QYEventListener l = OkHttpEventListenerFactory.getOkHttpEventListener(call);
            if (l != null) {
                request.setOkHttpStatisticsEntity(l.getStatisticsEntity());
                request.getPerformanceListener().okhttpStatisticsEntity(l.getStatisticsEntity());

                OkHttpEventListenerFactory.removeOkHttpEventListener(call);
            }
            request.addMarker("okhttp3 request start...");
            // Blocks until headers arrive; IOExceptions propagate to the caller unchanged.
            Response response = call.execute();
            request.addMarker("okhttp3 request end.");

            ResponseBody body = response.body();
            ResponseEntity responseEntity = new ResponseEntity(response.code());
            // The body stream is not closed here, so the caller owns it; OkHttp reports a length
            // of -1 when it is unknown.
            responseEntity.content = body.byteStream();
            responseEntity.length = body.contentLength();
            // headers keeps one value per case-insensitive name, while multiHeaders keeps every
            // value.
            responseEntity.headers = convertHeaders(response.headers());
            responseEntity.setHttpVersion(response.protocol());
            responseEntity.setProtocolType(okHttpRequest);
            responseEntity.multiHeaders = response.headers().toMultimap();
            // Taken from the response's request, so it reflects redirects OkHttp followed.
            responseEntity.finalUrl = response.request().url().toString();
            return responseEntity;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | IllegalArgumentException e) {
            if (HttpLog.DEBUG) {
                HttpLog.d("throw exception " + request.getUrl());
                throw e;
            }

            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The interceptor captures the app request so generateNewRequest can rewrite each outgoing
     * OkHttp request from it.
     */
    private void processFinalModifier(OkHttpClient.Builder builder, final Request<?> request){
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(RequestModifierHelper.generateNewRequest(chain.request(), request));
            }
        });
    }

    /**
     * GET, DELETE and HEAD carry no body; POST and PUT get one from createRequestBody.
     */
    private static void setConnectionParametersForRequest(okhttp3.Request.Builder builder,
                                                          Request<?> request) throws IOException, AuthFailureException {
        switch (request.getMethod()) {
            case GET:
                builder.get();
                break;
            case DELETE:
                builder.delete();
                break;
            case POST:
                builder.post(createRequestBody(request));
                break;
            case PUT:
                builder.put(createRequestBody(request));
                break;
            case HEAD:
                builder.head();
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * The content type is set on the post body before create(); with no post body an empty
     * zero-byte body with a null media type is used for POST or PUT.
     */
    private static RequestBody createRequestBody(Request request) throws AuthFailureException {
        if (request.getPostBody() != null) {
            request.getPostBody().setContentType(request.getBodyContentType());
            return request.getPostBody().create();
        }

        return RequestBody.create(null, new byte[0]);
    }

    /**
     * The case-insensitive TreeMap merges names differing only in case; for repeated names the
     * last wins, so "Set-Cookie: a" then "Set-Cookie: b" leaves "b".
     */
    protected static Map<String, String> convertHeaders(Headers headers) {
        Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < headers.size(); i++) {
            final String name = headers.name(i);
            final String value = headers.value(i);
            if (name != null) {
                result.put(name, value);
            }
        }

        return result;
    }

    /**
     * Update global timeout. Note this method will rebuild the current client.
     *
     * @param connectTimeout Milliseconds. Do not update the value if the timeout is not positive.
     * @param readTimeout    Milliseconds. Do not update the value if the timeout is not positive.
     * @param writeTimeout   Milliseconds. Do not update the value if the timeout is not positive.
     */
    public void updateGlobalTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        // The new builder keeps pool, DNS and interceptors; example: (5000, 0, -1) changes only
        // the connect timeout, and derived clients already built from the old client keep their
        // old values.
        OkHttpClient.Builder builder = mClient.newBuilder();
        if (connectTimeout > 0) {
            builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }

        if (readTimeout > 0) {
            builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }

        if (writeTimeout > 0) {
            builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        }

        mClient = builder.build();
    }

    public void initEventListener(OkHttpClient.Builder builder, final HttpManager.Builder httpManagerBuilder, final ConnectionPool connectionPool) {
        OkHttpEventListenerFactory okHttpEventListenerFactory = OkHttpEventListenerFactory.getInstance();
        // listen connect
        if (httpManagerBuilder.getConnectListener() != null) {
            // One adapter instance is shared by every call.
            final EventListener eventListener = new ConnectListenerAdapter(httpManagerBuilder.getConnectListener());
            okHttpEventListenerFactory.registerGlobalEventListenerFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    return eventListener;
                }

            });
        }
        if (httpManagerBuilder.isDnsCacheEnable()) {
            okHttpEventListenerFactory.registerGlobalEventListenerFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    // The DnsCacheManager singleton is itself the listener for every call.
                    return DnsCacheManager.getInstance();
                }

            });
        }
        if (httpManagerBuilder.isReleaseH2OnCancel() || httpManagerBuilder.isReleaseH2OnTimeout()) {
            okHttpEventListenerFactory.registerGlobalEventListenerFactory(new EventListener.Factory() {
                @Override
                public EventListener create(Call call) {
                    // A new FailRateListener is created per call, bound to the client's pool and
                    // the two release flags.
                    return new FailRateListener(connectionPool, httpManagerBuilder.isReleaseH2OnCancel(), httpManagerBuilder.isReleaseH2OnTimeout());
                }

            });
        }
        // Let it work!
        builder.eventListenerFactory(okHttpEventListenerFactory);
    }

    /**
     * A null input gives null; a URL without a host adds a null entry, as Uri.getHost returns null
     * then.
     */
    private Set<String> generatePingbackHostSet(Set<String> pingbackUrls) {
        if (pingbackUrls != null) {
            Set<String> pingbackHostSet = new HashSet<>();
            for (String pingbackUrl : pingbackUrls) {
                String host = Uri.parse(pingbackUrl).getHost();
                pingbackHostSet.add(host);
            }
            return pingbackHostSet;
        }
        return null;
    }

    /**
     * Synchronised with a null check so concurrent first requests build the factory only once;
     * without a raw certificate it does nothing.
     */
    private synchronized void generateSslSocketFactory() {
        if (mSslSocketFactory == null && rawCertificate != null) {
            mSslSocketFactory = HttpsTool.getSslSocketFactory(mContext, rawCertificate);
        }
    }

    /**
     * Network interceptors run once per network request with the connection available, which the
     * socket-based steps below depend on.
     */
    private void addInterceptor(OkHttpClient.Builder okhttpBuilder) {
        okhttpBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Request request = chain.request();
                okhttp3.Request.Builder builder = request.newBuilder();
                // Only the default OkHttp User-Agent is stripped; a caller-set value that doesn't
                // contain it is kept.
                if (!OkHttpStackThirdX.this.addUserAgent && request.header(USER_AGENT).contains(DEFAULT_VALUE)) {
                    builder.removeHeader(USER_AGENT);
                }

                // wsc_header acts as a marker: it appends the socket's local port and local
                // address as wsc_sp and wsc_iip, or empty values without a connection, and the
                // header itself is removed.
                if (request.header("wsc_header") != null) {
                    Socket socket = null;
                    if (chain.connection() != null)
                        socket = chain.connection().socket();

                    HttpUrl.Builder hBuilder = request.url().newBuilder();
                    if (socket != null) {
                        hBuilder.addQueryParameter("wsc_sp", String.valueOf(socket.getLocalPort()));
                        hBuilder.addQueryParameter("wsc_iip", socket.getLocalAddress().getHostAddress());
                    } else {
                        hBuilder.addQueryParameter("wsc_sp", "");
                        hBuilder.addQueryParameter("wsc_iip", "");
                    }
                    builder.url(hBuilder.build()).removeHeader("wsc_header");
                }

                //单个连接，仅设置TCP无延时就够了
                if(chain.connection() != null){
                    // The setting stays on the pooled socket, so the check skips repeat calls on
                    // reuse, and only https sockets are changed.
                    Socket socket = chain.connection().socket();
                    if(socket != null && !socket.getTcpNoDelay() && request.url().isHttps()){
                        socket.setTcpNoDelay(true);
                    }
                }


                // The rebuilt request goes on even when nothing was changed.
                return chain.proceed(builder.build());
            }
        });
        // log
        if (HttpLog.DEBUG && Log.isLoggable(HttpLog.TAG, Log.VERBOSE)) {
            // Request logging is added only when debug is on and the tag is loggable at VERBOSE.
            okhttpBuilder.addNetworkInterceptor(new OkHttpLoggingInterceptor()); // 请求日志
        }
    }

    /**
     * Resolvers are layered as DefaultDns, optionally wrapped by TimeoutDns, optionally behind
     * DnsCacheManager as fallback, all inside OkHttpDns; performRequest relies on the outer
     * OkHttpDns to apply per-request policies.
     */
    private void initDns(final HttpManager.Builder httpManagerBuilder, OkHttpClient.Builder okhttpBuilder) {
        QYDns fallbackDns;
        if (httpManagerBuilder.isDnsTimeoutEnable()) {
            int coreNetThreadNum = httpManagerBuilder.getCoreNetThreadNum();
            int maxNetThreadNum = httpManagerBuilder.getMaxNetThreadNum();
            Set<String> pingbackHostSet = generatePingbackHostSet(httpManagerBuilder.getPingbackUrls());
            fallbackDns = new TimeoutDns(coreNetThreadNum, maxNetThreadNum, httpManagerBuilder.getDnsTimeout(),
                    pingbackHostSet, new DefaultDns());
        } else {
            fallbackDns = new DefaultDns();
        }
        if (httpManagerBuilder.isDnsCacheEnable()) {
            DnsCacheManager.getInstance().setFallbackDns(fallbackDns);
            fallbackDns = DnsCacheManager.getInstance();
        }

        OkHttpDns dns = new OkHttpDns(fallbackDns);
        if (httpManagerBuilder.getDnsPolicy() != null) {
            dns.setDnsPolicy(httpManagerBuilder.getDnsPolicy());
        }
        if (httpManagerBuilder.getDnsCustomizer() != null) {
            dns.setDnsCustomizer(httpManagerBuilder.getDnsCustomizer());
        }
        okhttpBuilder.dns(dns);
    }

    private ConnectionPool initConnectionPool(HttpManager.Builder builder, OkHttpClient.Builder okhttpBuilder) {
        // Values below 5 are ignored: a configured 3 gives 5, a configured 8 gives 8; idle
        // connections are kept for 5 minutes.
        int maxIdleConnections = 5;
        if (builder.getMaxIdleConnections() >= 5) {
            maxIdleConnections = builder.getMaxIdleConnections();
        }

        ConnectionPool pool;

        if(builder.isDnsCacheEnable() && builder.isConnectionPoolOptimize()){
            // The wrapper is stored in qyConnectionPool for the pre-creator, while OkHttp gets the
            // ConnectionPool it wraps.
            pool = (qyConnectionPool = new QYConnectionPool(maxIdleConnections, 5L, TimeUnit.MINUTES)).connectionPool();
        }else{
            pool = new ConnectionPool(maxIdleConnections, 5L, TimeUnit.MINUTES);
        }

        okhttpBuilder.connectionPool(pool);
        if (builder.isEvictConnPoolWhenNetChange()) {
            // The cleaner is registered with NetworkMonitor, which notifies it of network changes.
            ConnectionPoolCleaner cleaner = new ConnectionPoolCleaner(pool);
            NetworkMonitor.getInstance().addNetworkListener(cleaner);
        }

        return pool;
    }

    /**
     * Configures the process-wide DnsCacheManager singleton, so the last stack built sets its
     * blacklist, expiry and HTTP DNS settings.
     */
    private void initDnsCacheManager(HttpManager.Builder builder) {
        DnsCacheManager.Builder dnsCacheBuilder = new DnsCacheManager.Builder();
        dnsCacheBuilder.dnsBlackList(builder.getDnsBlackList())
                .dnsCacheExpiredTime(builder.getDnsCacheExpireTime())
                .httpDnsPolicy(builder.getHttpDnsPolicy())
                .httpDns(builder.getHttpDns());
        DnsCacheManager.getInstance().init(dnsCacheBuilder);
    }
}
