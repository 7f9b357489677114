/*
 * Runs web container jobs that need a network against an HttpServer on a free loopback port,
 * started before each test and stopped after it. Its handler serves a zeroed byte array for paths
 * ending in .apk and a small HTML page for any other path, answers 416 to a Range request that
 * starts at the end of the body, and queues POST bodies. Pages are built with helpers from
 * WebPageTest (prepare, open, game, PAGE, read). waitFor polls while draining the main looper so
 * that posted UI work runs, and network picks the active connection type.
 */
package com.iqiyi.webcontainer;

import static org.junit.Assert.*;
import static com.iqiyi.webcontainer.WebPageTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.iqiyi.webcontainer.commonwebview.CommonWebView;
import com.iqiyi.webcontainer.conf.InitConfig;
import com.iqiyi.webcontainer.model.DownLoadCacheModel;
import com.iqiyi.webcontainer.view.WebDownloadButtonView;
import com.iqiyi.webcontainer.webview.CommonJSCollectorNew;
import com.iqiyi.webcontainer.webview.QYWebviewBusinessUtil;
import com.iqiyi.webcontainer.webview.QYWebviewCore;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;

/** Jobs that reach a server: served here by a local one on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebServerJobsTest {

    /**
     * 50000 zero bytes serve as the package; the length is also passed to the download listener as
     * content length and compared with the installed file.
     */
    static final byte[] APK = new byte[50000];
    Application app;
    HttpServer server;
    String base;
    /**
     * Capacity four; add throws IllegalStateException on a full queue, and that would happen on
     * the server thread, not in the test.
     */
    final BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);

    @Before
    public void startServer() throws Exception {
        app = WebPageTest.prepare();
        // Port 0 lets the system choose a free port, so base can only be built after start; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? APK
                    : "<html><head><meta charset=utf-8><title>t</title></head><body>preloaded</body></html>".getBytes("UTF-8");
            // For the package this matches exactly "bytes=50000-", a range starting past the last
            // byte, and answers 416 with no body.
            if (("bytes=" + body.length + "-").equals(exchange.getRequestHeaders().getFirst("Range"))) {
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            }
            // The content length is fixed, and closing the stream in try-with-resources ends the
            // exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // base has no trailing slash, so tests append paths such as "/wifi.apk" or "/page".
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // urlMap is static, so clearing it keeps download entries from one test out of the next.
        DownLoadCacheModel.urlMap.clear();
    }

    /**
     * Checks the condition first, then sleeps 20 ms and idles the main looper between checks, for
     * up to 10 s; a condition already true returns at once, and a late one fails with "timed out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected active network of the given ConnectivityManager type to
        // any code that reads it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The page offers an app: the user taps the link, confirms, and the package downloads. */
    CommonWebView downloadFromPage(String apkUrl) {
        // setShowBottomBtn(true) gives the panel the bottom layout that holds the download button
        // the tests read.
        CommonWebView page = open(game(PAGE).setShowBottomBtn(true));
        QYWebviewCore web = page.getWebview();
        // A touch-down on the web view comes before the download start, as a user's tap would.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Calls the listener the page registered on the web view, with the package MIME type and
        // APK.length as content length.
        shadowOf(web).getDownloadListener().onDownloadStart(apkUrl, "ua", "", "application/vnd.android.package-archive", APK.length);
        // Confirms the latest dialog, the one raised by the download start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return page;
    }

    @Test
    public void apkLinkFromPageDownloadsAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        CommonWebView page = downloadFromPage(base + "/wifi.apk");
        WebDownloadButtonView button = page.getWebcorePanel().getBottomLayout().webDownloadButtonView;
        // Once the button reaches state 2, clicking it must start an activity whose intent has the
        // package type and whose data URI opens to all 50000 bytes.
        waitFor(() -> button.getState() == 2);
        assertEquals(android.view.View.VISIBLE, page.getWebcorePanel().getBottomLayout().getVisibility());
        button.performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(APK.length, app.getContentResolver().openInputStream(install.getData()).readAllBytes().length);
    }

    @Test
    public void packageFinishedInAnEarlierRunIsKept() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        String url = base + "/whole.apk";
        File dir = app.getExternalFilesDir("apk");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // The full package is written first as the hex of url.hashCode() plus ".apk" in the
        // external "apk" directory; the download must still end in state 2.
        try (FileOutputStream out = new FileOutputStream(new File(dir, Integer.toHexString(url.hashCode()) + ".apk"))) {
            out.write(APK);
        }
        CommonWebView page = downloadFromPage(url);
        WebDownloadButtonView button = page.getWebcorePanel().getBottomLayout().webDownloadButtonView;
        waitFor(() -> button.getState() == 2);
    }

    @Test
    public void onMobileDataDownloadWaitsForTheUser() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // With mobile data not allowed, the button is expected to stay at state 0 behind a dialog;
        // confirming it must reach state 2 and turn the allow flag on.
        QyContext.setAllowMobile(false);
        CommonWebView page = downloadFromPage(base + "/mobile.apk");
        WebDownloadButtonView button = page.getWebcorePanel().getBottomLayout().webDownloadButtonView;
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && button.getState() == 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> button.getState() == 2);
        assertTrue(QyContext.isAllowMobile());
    }

    @Test
    public void firstPageIsPreloadedAndOfflineScriptsAreServed() throws Exception {
        // The optimize value in "webview_sp", the offline switch and the first-load flag are set
        // before opening, and the served HTML must then arrive through loadDataWithBaseURL.
        app.getSharedPreferences("webview_sp", 0).edit().putInt("SP_KEY_WEBVIEW_OPTIMIZE", 1).commit();
        SharedPreferencesFactory.set(app, "_NC_WEB_OFFLINE", "1", true);
        String script = "http://cdn.example/lib.js";
        // The cached script is named by Uri.encode of its URL inside the internal "web" cache
        // directory.
        try (FileOutputStream out = new FileOutputStream(new File(StorageCheckor.getInternalDataCacheDir(app, "web"), Uri.encode(script)))) {
            out.write("var a = 1;".getBytes("UTF-8"));
        }
        InitConfig.getInstance().setIsFirstLoad(true);
        CommonWebView page = open(game(base + "/page"));
        waitFor(() -> shadowOf(page.getWebview()).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page.getWebview()).getLastLoadDataWithBaseURL().data.contains("preloaded"));
        WebResourceResponse offline = page.getNewWebViewClient().shouldInterceptRequest(page.getWebview(), request(script));
        assertEquals("var a = 1;", read(offline.getData()));
        // a reload asks again: the stream is read already, so the script comes from the network
        assertNull(page.getNewWebViewClient().shouldInterceptRequest(page.getWebview(), request(script)));
    }

    /**
     * Only the URL matters for the interception checks: a non-main-frame GET with no gesture, no
     * redirect and null headers.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void pageTimingIsSentWhenThePageCloses() throws Exception {
        // The host is given without its scheme, so timing reports go as POSTs to this server and
        // land in posts.
        QYWebviewBusinessUtil.setPingbackHost(base.substring("http://".length()));
        CommonWebView page = open(game(PAGE));
        CommonJSCollectorNew collector = (CommonJSCollectorNew) shadowOf(page.getWebview()).getJavascriptInterface("qyJsCollector");
        // With navigationStart 1000, responseStart 1200 and loadEventEnd 1900, tltm is 1900 − 1000
        // = 900 and whitm is 1200 − 1000 = 200, as asserted below.
        collector.jstiming(PAGE, "{\"navigationStart\":1000,\"responseStart\":1200,\"loadEventEnd\":1900}");
        page.getWebcorePanel().destroy();
        // poll gives null after 10 s, and URLDecoder.decode then throws NullPointerException, so a
        // report that never arrives fails here.
        String body = URLDecoder.decode(posts.poll(10, TimeUnit.SECONDS), "UTF-8");
        assertTrue(body, body.startsWith("msg=[{"));
        assertTrue(body, body.contains("\"tltm\":\"900\"") && body.contains("\"whitm\":\"200\""));
        // Destroying the panel must also finish the activity.
        assertTrue(page.isFinishing());
    }
}
