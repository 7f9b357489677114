/*
 * Drives the analytics pipeline end to end against a local HttpServer: setUp points the registry's
 * default URL and the manager's host at it and lets the start-up run pass, tests send pingbacks
 * and read what arrived through take, and tearDown stops delivery and empties both content
 * provider tables. The handler decodes a gzip POST body as one query string per line, or a GET
 * query as a single pingback, and answers with the status held in an AtomicInteger, so a test can
 * make sends fail. Background loopers follow the Robolectric clock, so take and await nudge it by
 * 1 ms each round, and start restarts delivery as the next app start would.
 */
package org.velreren.android.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.velreren.android.corejar.deliver.MessageDelivery;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.video.module.deliver.exbean.ClickPingbackStatistics;

/**
 * The analytics library as the app sets it up (PingbackInitHelper with the app's delegate), sending
 * to a local server. The library is process-wide, so it is set up once and each test points it at
 * its own server.
 */
@RunWith(RobolectricTestRunner.class)
public class PingbackManagerTest {
    /** One request: its path and one parameter map per pingback it carried. */
    static class Req {
        /**
         * Request path without its query.
         */
        String path;
        /**
         * One map per line of a POST body, or one map for a GET.
         */
        List<Map<String, String>> pingbacks = new ArrayList<>();
    }

    private HttpServer server;
    /**
     * Unbounded; the server thread fills it, and take or poll in the test empty it.
     */
    private final BlockingQueue<Req> requests = new LinkedBlockingQueue<>();
    /**
     * Read for each request; setting 500 makes the server reject sends.
     */
    private final AtomicInteger status = new AtomicInteger(200);
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Req req = new Req();
            req.path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if ("POST".equals(exchange.getRequestMethod())) {
                // POST bodies are gzip-compressed, and each newline-separated line is parsed as a
                // query string.
                for (String line : new String(readAll(new GZIPInputStream(exchange.getRequestBody())),
                        StandardCharsets.UTF_8).split("\n")) {
                    req.pingbacks.add(parse(line));
                }
            } else {
                req.pingbacks.add(parse(query));
            }
            // the answer is fixed before the test can see the request
            int code = status.get();
            requests.add(req);
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        // Both the default URL and the host point here, so path-based sends and host-based ones
        // such as /qos reach this server.
        PingbackParameterRegistry.getInstance().registerDefaultUrl("http://" + host + "/v5/alt/act");
        PingbackManager.setPingbackHost(host);
        // the app's start (MyApplication) has posted its start-up run; it and the flush it schedules go first
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        CountDownLatch started = new CountDownLatch(1);
        // Posting through the delay handler and then the pingback executor, and waiting on the
        // latch, holds each test until both have reached this task; more than 5 s fails setUp.
        SharedEnv.getInstance().getDelayManager().getHandler().post(() -> PingbackExecutorUtil.post(started::countDown));
        assertTrue(started.await(5, TimeUnit.SECONDS));
    }

    @After
    public void tearDown() {
        // Stopping delivery and deleting all rows keeps stored pingbacks and QoS counts from
        // reaching the next test.
        PingbackManager.stop();
        server.stop(0);
        context.getContentResolver().delete(table("pingback_storage"), null, null);
        context.getContentResolver().delete(table("pingback_qos_data"), null, null);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops when read returns -1 at end of stream (and also on 0).
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        // A null query gives an empty map; a pair without '=' is skipped, a limit of 2 keeps later
        // '=' inside the value, and only values are decoded as UTF-8.
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) map.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * Waits, nudging the clock so that a background looper that missed a clock advance wakes up.
     */
    private Req take() throws InterruptedException {
        Req req = null;
        // At most 200 rounds of a 1 ms clock step plus a 50 ms wait: about 10 s of real time and
        // 200 ms of clock time.
        for (int i = 0; i < 200 && req == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            req = requests.poll(50, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no request reached the server", req);
        return req;
    }

    private Uri table(String name) {
        // Content URIs under the pingback provider's authority; the tests use the tables
        // pingback_storage and pingback_qos_data.
        return Uri.parse("content://com.iqiyi.iqibai.ddz.pingback/" + name);
    }

    private int rows(String table) {
        // try-with-resources closes the cursor after counting.
        try (Cursor c = context.getContentResolver().query(table(table), null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Waits up to 5 s, nudging the clock as take() does. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms; it returns quietly on timeout, so callers assert afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            Thread.sleep(50);
        }
    }

    private void awaitRows(String table, int expected) throws InterruptedException {
        await(() -> rows(table) == expected);
        // The final assert makes a timeout fail with the table's name.
        assertEquals(table + " rows", expected, rows(table));
    }

    /** Starts delivery again, as the app's next start does, and lets its start delay pass. */
    private static void start() {
        PingbackManager.stop();
        // Stopping first makes start run its start-up path again; the 6 s advance passes the start
        // delay, as in setUp.
        PingbackManager.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
    }

    private static Pingback pingback(String t) {
        // Each pingback carries t and rpage=home.
        return Pingback.obtain().addParam("t", t).addParam("rpage", "home");
    }

    @Test
    public void sentPingbackReachesServerWithItsAndCommonParameters() throws Exception {
        pingback("20").addParam("rseat", "play").send();
        Req req = take();
        assertEquals("/v5/alt/act", req.path);
        Map<String, String> p = req.pingbacks.get(0);
        assertEquals("20", p.get("t"));
        assertEquals("play", p.get("rseat"));
        // p1, de, pbv, net_work and stime are never set by the test, so they come from the default
        // common-parameter appender.
        assertEquals("2_22_222", p.get("p1"));
        assertFalse(p.get("de").isEmpty());
        assertTrue(p.containsKey("pbv") && p.containsKey("net_work") && p.containsKey("stime"));
    }

    @Test
    public void failedGuaranteedPingbackIsStoredAndSentAgainOnNextStart() throws Exception {
        // With 500 the guaranteed pingback still reaches the server once and is then stored as one
        // row; after 200 and a restart it is sent again and the row goes away.
        status.set(500);
        pingback("21").setGuarantee(true).send();
        assertEquals("21", take().pingbacks.get(0).get("t"));
        awaitRows("pingback_storage", 1);

        status.set(200);
        start();
        assertEquals("21", take().pingbacks.get(0).get("t"));
        awaitRows("pingback_storage", 0);
    }

    @Test
    public void retryPingbackIsStoredUntilItsRetriesAreUsedUp() throws Exception {
        status.set(500);
        // The status stays 500 here, so the resend on start fails too; the row is still removed,
        // because one retry was allowed.
        pingback("22").setMaxRetry(1).send();
        take();
        awaitRows("pingback_storage", 1);
        start();
        assertEquals("22", take().pingbacks.get(0).get("t"));
        awaitRows("pingback_storage", 0);
    }

    @Test
    public void delayedPingbacksGoOutInOneBatchWhenTheirTimeIsUp() throws Exception {
        // Both are stored and nothing is sent within 300 ms; advancing 31 s passes the 30000 ms
        // delay, and one POST then carries both lines, each with p1.
        pingback("20").setTimingPolicy(0).setDelayTimeMillis(30000).send();
        pingback("21").setTimingPolicy(0).setDelayTimeMillis(30000).send();
        awaitRows("pingback_storage", 2);
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        Req req = take();
        assertEquals(2, req.pingbacks.size());
        assertEquals("2_22_222", req.pingbacks.get(1).get("p1"));
        awaitRows("pingback_storage", 0);
    }

    @Test
    public void accumulatingPingbacksGoOutOnceTenHaveGathered() throws Exception {
        for (int i = 0; i < 10; i++) {
            pingback("20").setTimingPolicy(2).addParam("n", String.valueOf(i)).send();
            // After the ninth send, nine rows are stored and nothing has been sent; the tenth must
            // bring one POST with ten lines.
            if (i == 8) {
                awaitRows("pingback_storage", 9);
                assertNull(requests.poll(200, TimeUnit.MILLISECONDS));
            }
        }
        assertEquals(10, take().pingbacks.size());
        awaitRows("pingback_storage", 0);
    }

    @Test
    public void pingbackOlderThanSevenDaysIsDroppedAfterAFailedSend() throws Exception {
        status.set(500);
        Pingback old = pingback("21").setGuarantee(true);
        // Reflection sets mCreateAt eight days back; the failed send (500) still reaches the
        // server but leaves no stored row.
        Field createAt = Pingback.class.getDeclaredField("mCreateAt");
        createAt.setAccessible(true);
        createAt.setLong(old, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        old.send();
        take();
        awaitRows("pingback_storage", 0);
    }

    @Test
    public void offlinePingbackIsStoredAndSentOnStart() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With a null active network the pingback is stored and nothing is sent; once the network
        // is restored and delivery restarts, it goes out.
        shadowOf(cm).setActiveNetworkInfo(null);
        pingback("20").send();
        awaitRows("pingback_storage", 1);
        assertNull(requests.poll(200, TimeUnit.MILLISECONDS));

        shadowOf(cm).setActiveNetworkInfo(online);
        start();
        assertEquals("20", take().pingbacks.get(0).get("t"));
    }

    @Test
    public void registryChoosesCommonParametersByUrlPath() throws Exception {
        String base = "http://" + PingbackManager.getBaseUrl().substring(7);
        PingbackParameterRegistry.getInstance().registerCommonParameterAppender("/other/path",
                pb -> pb.addParam("x", "1") != null);
        pingback("20").replaceUrl(base + "other/path?a=b").send();
        Map<String, String> other = take().pingbacks.get(0);
        assertEquals("1", other.get("x"));
        // p1 missing shows that the default appender did not run for this path.
        assertNull(other.get("p1"));

        // A query before any path falls back to the default appender.
        pingback("20").replaceUrl(base.substring(0, base.length() - 1) + "?src=/a").send();
        Map<String, String> fallback = take().pingbacks.get(0);
        assertEquals("2_22_222", fallback.get("p1"));
        assertNull(fallback.get("x"));
    }

    @Test
    public void blackListedAndEmptyPingbacksAreDropped() throws Exception {
        // Pingbacks whose t is 23 are dropped, an empty one is dropped as well, and only t=20
        // arrives within 300 ms; the configuration is process-wide, so it is reset at the end.
        PingbackManager.updateCloudConfigurations(new JSONObject("{\"black_list\": [\"23\"]}"));
        pingback("23").send();
        Pingback.obtain().send();
        pingback("20").send();
        assertEquals("20", take().pingbacks.get(0).get("t"));
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
        PingbackManager.updateCloudConfigurations(new JSONObject("{}"));
    }

    @Test
    public void olderDeliveryApiSendsActPingbacks() throws Exception {
        ClickPingbackStatistics click = new ClickPingbackStatistics();
        click.rpage = "webview";
        click.rseat = "invoke";
        // The older delivery call turns the click statistics into a t=20 pingback with its rpage
        // and rseat, plus the default common parameters.
        MessageDelivery.getInstance().deliver(context, click);
        Map<String, String> p = take().pingbacks.get(0);
        assertEquals("20", p.get("t"));
        assertEquals("webview", p.get("rpage"));
        assertEquals("invoke", p.get("rseat"));
        assertEquals("2_22_222", p.get("p1"));
    }

    @Test
    public void qosCountsAreSavedSinceTheAppStartedAndSentOnNextStart() throws Exception {
        pingback("20").send();
        take();
        pingback("21").send();
        take();
        // Five clock minutes after two confirmed sends, QoS counts are expected in their table;
        // await does not assert, so a miss shows up later.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        await(() -> rows("pingback_qos_data") > 0);

        start();
        Req req = take();
        // On restart the counts go to /qos as a GET, with a JSON array in the qos parameter; the
        // entry whose category is "normal" is picked out.
        assertEquals("/qos", req.path);
        JSONArray qos = new JSONArray(req.pingbacks.get(0).get("qos"));
        JSONObject normal = null;
        for (int i = 0; i < qos.length(); i++) {
            if ("normal".equals(qos.getJSONObject(i).getString("category"))) normal = qos.getJSONObject(i);
        }
        // The second send's result may come in after the dump.
        assertTrue(normal.getInt("total") >= 2 && normal.getInt("send") >= 2 && normal.getInt("success") >= 1);
        // Sending the counts clears their table.
        awaitRows("pingback_qos_data", 0);
    }
}
