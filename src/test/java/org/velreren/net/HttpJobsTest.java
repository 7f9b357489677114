/*
 * Runs each feature of the HTTP library end to end against a MockWebServer that the JUnit rule
 * starts for every test. Requests are built with Request.Builder, sent asynchronously through
 * sendRequest or synchronously through execute, and the recorded server request is checked for
 * what went on the wire. The answer holder filled through into receives either the parsed result
 * or an HttpException, and await blocks until one is there. Other tests reach DnsCacheManager,
 * DnsResolver, ExpiredTimeCache and cancellation by tag directly, and the public DNS test swaps
 * the server's dispatcher and a system property.
 */
package org.velreren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.velreren.net.NetTestSupport.await;
import static org.velreren.net.NetTestSupport.into;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.net.cache.ExpiredTimeCache;
import org.velreren.net.dns.DnsCacheManager;
import org.velreren.net.exception.HttpException;
import org.velreren.net.httpengine.impl.DnsResolver;
import org.velreren.net.performance.NetworkPerformanceListener;
import org.velreren.net.postfile.MultipartBody;

/** One test per job of the library, through Request and HttpManager against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpJobsTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /**
     * The gson factory fills these package-private fields by name from the JSON body.
     */
    public static class Item {
        String name;
        int count;
    }

    @Before
    public void setUp() {
        NetTestSupport.init();
    }

    /**
     * Builds the request, sends it asynchronously and blocks until the callback has stored either
     * the parsed result or an error, returned as Object.
     */
    private <T> Object send(Request.Builder<T> builder, Class<T> type) throws InterruptedException {
        AtomicReference<Object> answer = new AtomicReference<>();
        builder.build(type).sendRequest(into(answer));
        return await(answer);
    }

    @Test
    public void getDeliversStringAndSendsParamsAndHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        AtomicReference<Object> answer = new AtomicReference<>();
        AtomicReference<List<?>> performance = new AtomicReference<>();
        // The q value holds a space, & and =, so the check below shows they are escaped in the
        // query and decode back unchanged.
        Request<String> request = new Request.Builder<String>().url(server.url("/get").toString())
                .addParam("k", "v").addParam("q", "a b&c=d").addHeader("X-A", "1")
                .setRequestPerformanceDataCallback(performance::set).build(String.class);
        request.sendRequest(into(answer));

        assertEquals("hello", await(answer));
        // performance data reaches its callback without a performance factory
        assertNotNull(performance.get());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("v", recorded.getRequestUrl().queryParameter("k"));
        assertEquals("a b&c=d", recorded.getRequestUrl().queryParameter("q"));
        // req_times is 0 on the first attempt; serverErrorIsRetried sees 1 on the retry.
        assertEquals("0", recorded.getRequestUrl().queryParameter("req_times"));
        // Connections are kept alive, and no User-Agent header is added.
        assertEquals("Keep-Alive", recorded.getHeader("Connection"));
        assertEquals("1", recorded.getHeader("X-A"));
        assertNull(recorded.getHeader("User-Agent"));
        // not in the white list given to the builder
        assertEquals(10, request.getThreadPriority());
    }

    @Test
    public void postSendsFormInItsEncodingAndParsesJson() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":\"A00000\"}"));
        Object answer = send(new Request.Builder<JSONObject>().url(server.url("/post").toString())
                .method(Request.Method.POST).addParam("name", "\u4e2d").paramEncode("GBK"), JSONObject.class);

        assertEquals("A00000", ((JSONObject) answer).getString("code"));
        RecordedRequest recorded = server.takeRequest();
        assertEquals("name=%D6%D0", recorded.getBody().readUtf8());
        assertTrue(recorded.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void postWithoutParamsIsAnsweredAndSetContentTypeIsSent() throws Exception {
        server.enqueue(new MockResponse().setBody("empty"));
        server.enqueue(new MockResponse().setBody("typed"));
        String url = server.url("/post").toString();

        assertEquals("empty", send(new Request.Builder<String>().url(url).method(Request.Method.POST), String.class));
        // A POST with no params is still sent, with an empty body.
        assertEquals(0, server.takeRequest().getBodySize());
        AtomicReference<Object> answer = new AtomicReference<>();
        Request<String> request = new Request.Builder<String>().url(url).method(Request.Method.POST)
                .addParam("a", "1").build(String.class);
        // Set after build, this content type replaces the form encoding that the added param would
        // otherwise bring.
        request.setBodyContentType("text/plain; charset=UTF-8");
        request.sendRequest(into(answer));
        assertEquals("typed", await(answer));
        assertEquals("text/plain; charset=UTF-8", server.takeRequest().getHeader("Content-Type"));
    }

    @Test
    public void gsonFactoryParsesOwnType() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"card\",\"count\":3}"));
        Item item = (Item) send(new Request.Builder<Item>().url(server.url("/item").toString()), Item.class);

        assertEquals("card", item.name);
        assertEquals(3, item.count);
    }

    @Test
    public void executeAnswersOnCallingThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"n\":1}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        Request.Builder<JSONObject> builder = new Request.Builder<JSONObject>().url(server.url("/sync").toString());

        // execute blocks and returns a Response whose result is the parsed JSON.
        assertEquals(1, builder.build(JSONObject.class).execute().result.getInt("n"));
        Request<JSONObject> failing = builder.build(JSONObject.class);
        AtomicInteger ends = new AtomicInteger();
        // The listener is assigned directly so that its end callback can be counted.
        failing.performanceListener = new NetworkPerformanceListener(failing, entity -> ends.incrementAndGet());
        Response<JSONObject> failed = failing.execute();
        // A 500 does not throw: the Response carries the status, and its error holds the body
        // text.
        assertEquals(500, failed.statusCode);
        assertEquals("down", failed.error.networkResponse.stringContent);
        // a failed sync request reports its end once
        assertEquals(1, ends.get());
    }

    @Test
    public void cachedAnswerIsServedThenRevalidatedWith304() throws Exception {
        // A fresh key on each run keeps entries cached by earlier runs or tests from answering.
        String key = "cache-" + System.nanoTime();
        server.enqueue(new MockResponse().setBody("cached").setHeader("ETag", "\"v1\""));
        server.enqueue(new MockResponse().setResponseCode(304));
        String url = server.url("/cache").toString();

        // Nothing is cached yet, so the network answers, and the body is stored under key along
        // with its ETag.
        assertEquals("cached", send(new Request.Builder<String>().url(url)
                .cacheMode(Request.CACHE_MODE.CACHE_AND_NET, key, 60_000), String.class));
        // A second call within the 60 000 ms lifetime is served from cache, so the server count
        // stays at 1.
        assertEquals("cached", send(new Request.Builder<String>().url(url)
                .cacheMode(Request.CACHE_MODE.CACHE_AND_NET, key, 60_000), String.class));
        assertEquals(1, server.getRequestCount());
        assertEquals("cached", ExpiredTimeCache.getCacheContentByKey(key));

        // Sleeping 20 ms makes an entry with a 10 ms lifetime stale, so this call revalidates, and
        // the server's 304 keeps the cached body.
        Thread.sleep(20);
        assertEquals("cached", send(new Request.Builder<String>().url(url)
                .cacheMode(Request.CACHE_MODE.CACHE_AND_NET, key, 10), String.class));
        // Takes the first recorded request off the queue so that the next take returns the
        // revalidation.
        server.takeRequest();
        assertEquals("\"v1\"", server.takeRequest().getHeader("If-None-Match"));

        // ONLY_CACHE with a key never stored fails with HttpException and makes no network call,
        // leaving the count at 2.
        Object miss = send(new Request.Builder<String>().url(url)
                .cacheMode(Request.CACHE_MODE.ONLY_CACHE, key + "-none", 0), String.class);
        assertTrue(miss instanceof HttpException);
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void serverErrorIsRetried() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setBody("ok"));

        assertEquals("ok", send(new Request.Builder<String>().url(server.url("/retry").toString())
                .shouldRetryServerErrors(true).maxRetry(1), String.class));
        server.takeRequest();
        assertEquals("1", server.takeRequest().getRequestUrl().queryParameter("req_times"));
    }

    @Test
    public void errorAnswerReachesOnErrorResponse() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("nope"));
        // reportedErrors is shared across tests, so its growth is measured from the size before
        // this request.
        int reported = NetTestSupport.reportedErrors.size();
        HttpException error = (HttpException) send(new Request.Builder<String>()
                .url(server.url("/missing").toString()), String.class);

        assertEquals(404, error.networkResponse.statusCode);
        assertEquals("nope", error.networkResponse.stringContent);
        assertEquals(reported + 1, NetTestSupport.reportedErrors.size());
    }

    @Test
    public void dnsPoliciesResolveTheirHosts() throws Exception {
        server.enqueue(new MockResponse().setBody("custom"));
        server.enqueue(new MockResponse().setBody("global"));
        int port = server.getPort();

        // The per-request policy maps only custom.test to the loopback address and returns null
        // for any other host.
        assertEquals("custom", send(new Request.Builder<String>().url("http://custom.test:" + port + "/")
                .setDnsPolicy(host -> "custom.test".equals(host) ? "127.0.0.1" : null), String.class));
        // the request's policy stays with that request; the builder's one still serves the rest
        assertEquals("global", send(new Request.Builder<String>().url("http://global.test:" + port + "/"), String.class));
    }

    @Test
    public void multipartUploadSendsFilesAndFields() throws Exception {
        server.enqueue(new MockResponse().setBody("stored"));
        // One file part and one plain field, checked below in the raw multipart text.
        MultipartBody body = new MultipartBody.Builder().addFileInfo("file", "a.txt", "content".getBytes())
                .addParams("k", "v").build();

        assertEquals("stored", send(new Request.Builder<String>().url(server.url("/upload").toString())
                .method(Request.Method.POST).setBody(body), String.class));
        RecordedRequest recorded = server.takeRequest();
        String sent = recorded.getBody().readUtf8();
        assertTrue(recorded.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(sent.contains("name=\"file\"; filename=\"a.txt\"") && sent.contains("content"));
        // A field's value sits alone between CRLFs after its part header.
        assertTrue(sent.contains("name=\"k\"") && sent.contains("\r\nv\r\n"));
    }

    @Test
    public void requestModifierChangesOutgoingRequest() throws Exception {
        server.enqueue(new MockResponse().setBody("modified"));
        assertEquals("modified", send(new Request.Builder<String>().url(server.url("/mod").toString())
                .method(Request.Method.POST).addParam("a", "1").setRequestModifier(entity -> {
                    entity.addHeaders("X-M", "m");
                    entity.addQueryParam("q", "2");
                    entity.addPostBodyParam("b", "3");
                    return entity.getUrl();
                }), String.class));

        RecordedRequest recorded = server.takeRequest();
        assertEquals("m", recorded.getHeader("X-M"));
        assertEquals("2", recorded.getRequestUrl().queryParameter("q"));
        String sent = recorded.getBody().readUtf8();
        // Both the builder's a=1 and the modifier's b=3 reach the form body.
        assertTrue(sent.contains("a=1") && sent.contains("b=3"));
    }

    @Test
    public void publicDnsPrefetchAndRefreshFillTheCache() throws Exception {
        Context context = HttpManager.getInstance().getContext();
        // A SIM operator and a connected LTE mobile network give the library a network for which
        // to read its key.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // the network key is read afresh once the last one is ten minutes old
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        // Paths starting with /d?dn= are DNS lookups and get two addresses; anything else is the
        // page request.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().startsWith("/d?dn=") ? "127.0.0.1;127.0.0.2,60" : "ok");
            }
        });
        // Public DNS lookups go to the mock server here; the finally block sets the property back
        // to 127.0.0.1.
        System.setProperty("velreren.net.publicdns.server", "127.0.0.1:" + server.getPort());
        try {
            HttpManager.getInstance().prefetchDnsAndCreateConn(3, Collections.singletonList("public.test"), null);
            // Prefetching runs asynchronously, so the cache is polled before the request is sent.
            awaitCached("public.test");
            // public.test has no real address, so ok can only arrive through the cached lookup.
            assertEquals("ok", new Request.Builder<String>().url("http://public.test:" + server.getPort() + "/")
                    .build(String.class).execute().result);
            // refreshDns takes the builder's numbering too: 3 is public DNS
            HttpManager.getInstance().refreshDns(3, Collections.singletonList("public2.test"));
            // Both addresses from the lookup answer are kept for the refreshed host.
            assertEquals(2, awaitCached("public2.test").getOriginalAddressList().size());
        } finally {
            System.setProperty("velreren.net.publicdns.server", "127.0.0.1");
        }
    }

    @Test
    public void httpDnsResolverKeepsEveryAddress() throws Exception {
        server.enqueue(new MockResponse().setBody("127.0.0.1;127.0.0.2,60"));
        server.enqueue(new MockResponse().setBody("::1,60"));
        DnsResolver resolver = new DnsResolver("127.0.0.1", "httpdns.test");
        // as if the service had named the local server as its preferred one
        ReflectionHelpers.setField(resolver, "preferServer", "127.0.0.1:" + server.getPort());

        // The two enqueued answers serve the two lookups in order: first two IPv4 addresses
        // separated by a semicolon, both kept in order, then a single IPv6 address.
        assertEquals(Arrays.asList(InetAddress.getByName("127.0.0.1"), InetAddress.getByName("127.0.0.2")),
                resolver.getDomainQYInetAddressList("multi.test").getOriginalAddressList());
        assertEquals(Collections.singletonList(InetAddress.getByName("::1")), resolver.getDomainIpList("v6.test"));
        // Lookups use the /d?dn= path with the bare host name.
        assertEquals("/d?dn=multi.test", server.takeRequest().getPath());
    }

    /**
     * Polls up to 400 times at 5 ms intervals, about 2 s in all, for the host to appear in the
     * shared DNS cache, then fails with the host name as the message.
     */
    private static qiyi.extension.QYInetAddressList awaitCached(String host) throws InterruptedException {
        for (int i = 0; i < 400 && DnsCacheManager.getInstance().get(host) == null; i++) {
            Thread.sleep(5);
        }
        assertNotNull(host, DnsCacheManager.getInstance().get(host));
        return DnsCacheManager.getInstance().get(host);
    }

    @Test
    public void cancelledRequestGetsNoAnswer() throws Exception {
        // The 300 ms body delay keeps the response in flight while the cancel is made.
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(300, TimeUnit.MILLISECONDS));
        AtomicReference<Object> answer = new AtomicReference<>();
        Request<String> request = new Request.Builder<String>().url(server.url("/slow").toString())
                .tag("slow").build(String.class);
        request.sendRequest(into(answer));
        // Waiting until the server records the request ensures the cancel comes after sending.
        server.takeRequest();
        HttpManager.getInstance().cancelRequestByTag("slow");

        // About 600 ms of idling the main looper, longer than the body delay, gives any late
        // delivery a chance to arrive.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(6);
        }
        assertTrue(request.isCanceled());
        // Neither a result nor an error ever reached the callback.
        assertNull(answer.get());
    }
}
