/*
 * Tests the file-download module under Robolectric against a JDK HttpServer on a loopback port.
 * setUp serves a 200,000-byte body at /app.apk and a fake DNS lookup endpoint at /d. The download
 * helper queues a task through FileDownloadAgent, records callback events, and pumps the main
 * looper until a complete or error event appears. The task-manager tests drive BaseFileTaskManager
 * directly with creators that return no executor for some ids. The DNS test points
 * HttpDnsManager's interceptor at the local server, and tearDown clears that interceptor because
 * the same instance comes back from getInstance() in every test.
 */
package com.iqiyi.video.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.iqiyi.video.download.engine.task.TaskBean;
import com.iqiyi.video.download.engine.task.XBaseTaskExecutor;
import com.iqiyi.video.download.engine.taskmgr.IDownloadTaskCreator;
import com.iqiyi.video.download.filedownload.callback.FileDownloadCallback;
import com.iqiyi.video.download.filedownload.extern.FileDownloadAgent;
import com.iqiyi.video.download.filedownload.http.dns.HttpDnsManager;
import com.iqiyi.video.download.filedownload.http.dns.interceptor.IDnsInterceptor;
import com.iqiyi.video.download.filedownload.taskmgr.BaseFileTaskManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/** The file-download module: agent, task manager, executor and transport against a local server; HTTP DNS. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
    private HttpServer server;
    private String base;
    /**
     * Every byte is set to 7 in setUp, so the downloaded file is compared byte for byte against
     * this array.
     */
    private final byte[] body = new byte[200_000];

    @Before
    public void setUp() throws Exception {
        Arrays.fill(body, (byte) 7);
        // Port 0 lets the system choose a free port, so base can only be built from the bound
        // address after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            // A HEAD request gets the Content-Length header with response length -1, meaning no
            // body, so a size probe does not receive the 200,000 bytes.
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        // Queries naming dn=hd.cloud.iqiyi.com get the local server's host and port back; every
        // other domain gets two addresses joined by a semicolon. The request's Check-Number header
        // is copied onto the response.
        server.createContext("/d", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String answer = query.contains("dn=hd.cloud.iqiyi.com") ? base.substring(7) : "10.1.2.3;10.1.2.4";
            exchange.getResponseHeaders().add("Check-Number", exchange.getRequestHeaders().getFirst("Check-Number"));
            exchange.sendResponseHeaders(200, answer.length());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.getBytes());
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        HttpDnsManager.getInstance().setDnsInterceptor(null);
        server.stop(0);
    }

    /**
     * Returns the callback events in the order they fired. onDownloading is recorded once, so the
     * result does not depend on how many progress callbacks arrive.
     */
    private List<String> download(String url, File file) throws Exception {
        List<String> events = new ArrayList<>();
        FileDownloadObject object = new FileDownloadObject(url, file.getName(), file.getPath());
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        FileDownloadAgent.addFileDownloadTask(activity, object, new FileDownloadCallback() {
            public void onStart(FileDownloadObject o) { events.add("start"); }
            public void onDownloading(FileDownloadObject o) { if (!events.contains("doing")) events.add("doing"); }
            public void onComplete(FileDownloadObject o) { events.add("complete " + (int) o.getDownloadPercent()); }
            public void onError(FileDownloadObject o) { events.add("error " + o.errorCode); }
            public void onAbort(FileDownloadObject o) { events.add("abort"); }
        });
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and stops as soon as any
        // event holds complete or error. Idling the main looper runs callbacks that were posted to
        // it, which would otherwise stay queued.
        for (int i = 0; i < 500 && !String.join(",", events).matches(".*(complete|error).*"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return events;
    }

    @Test
    public void agentDownloadsTheFileWithProgressOnTheMainThread() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/app.apk");
        // The percent is cast to int, so a finished download reads complete 100.
        assertEquals(Arrays.asList("start", "doing", "complete 100"), download(base + "/app.apk", file));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingFileIsReportedAsError() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/none.apk");
        // No context handles /none.apk, so the server answers 404, and the module reports this
        // with error code -1.
        assertEquals(Arrays.asList("start", "error -1"), download(base + "/none.apk", file));
    }

    @Test
    public void tasksWithoutExecutorLeaveTheRunningList() {
        // The creator returns null for every id, so start returns false and nothing stays running.
        // The tasks can still be found by id.
        BaseFileTaskManager<FileDownloadObject> manager = new BaseFileTaskManager<>();
        manager.setDownloadCreator(new IDownloadTaskCreator<FileDownloadObject>() {
            public XBaseTaskExecutor<FileDownloadObject> createDownloadTask(String id) { return null; }
        });
        manager.addTask(new TaskBean<FileDownloadObject>("a", null));
        manager.addTask(new TaskBean<FileDownloadObject>("b", null));
        assertFalse(manager.start());
        assertTrue(manager.getRunningTaskList().isEmpty());
        assertFalse(manager.pause("a"));
        assertFalse(manager.stop());
        assertEquals("a", manager.getTaskById("a").getId());
    }

    @Test
    public void successorWithoutExecutorLeavesTheRunningList() {
        BaseFileTaskManager<FileDownloadObject> manager = new BaseFileTaskManager<>();
        manager.setDownloadCreator(new IDownloadTaskCreator<FileDownloadObject>() {
            public XBaseTaskExecutor<FileDownloadObject> createDownloadTask(String id) {
                if (!"a".equals(id)) return null;
                return new XBaseTaskExecutor<FileDownloadObject>(new FileDownloadObject(base + "/app.apk", "a.apk", null)) {
                    protected boolean onStart() { return true; }
                    protected void onPause() { }
                    protected void onAbort() { }
                };
            }
        });
        // Only task a gets an executor, and its onStart returns true, so start succeeds.
        TaskBean<FileDownloadObject> a = new TaskBean<>("a", null);
        manager.addTask(a);
        assertTrue(manager.start());
        manager.addTask(new TaskBean<FileDownloadObject>("b", null));
        // Finishing a hands control to b, whose creator returns null, so b leaves the running list
        // but remains registered.
        a.setStatus(2);
        manager.notifyTaskFinished(a, false);
        assertFalse(manager.stop());
        assertFalse(manager.pause("b"));
        assertTrue(manager.getRunningTaskList().isEmpty());
        assertEquals("b", manager.getTaskById("b").getId());
    }

    @Test
    public void httpDnsGivesAnIpDirectUrl() {
        HttpDnsManager dns = HttpDnsManager.getInstance();
        // Without an interceptor, the lookup yields an empty string.
        assertEquals("", dns.getIpDirectUrl(RuntimeEnvironment.getApplication(), "http://dl.example.com/a.apk"));
        // The same one-entry server list is used for all four keys, so whichever key is chosen,
        // the lookup goes to the local /d endpoint.
        final ArrayList<String> servers = new ArrayList<>(Arrays.asList(base.substring(7)));
        dns.setDnsInterceptor(new IDnsInterceptor() {
            public HashMap<String, ArrayList<String>> getDnsIpMap() {
                HashMap<String, ArrayList<String>> map = new HashMap<>();
                for (String key : new String[] {"cmcc", "cucc", "ctcc", "unknown"}) map.put(key, servers);
                return map;
            }
        });
        assertEquals("http://10.1.2.3/a.apk", dns.getIpDirectUrl(RuntimeEnvironment.getApplication(), "http://dl.example.com/a.apk"));
        // Only the host is replaced; the same name appearing in the path is kept.
        assertEquals("http://10.1.2.3/dl.example.com/a.apk",
                dns.getIpDirectUrl(RuntimeEnvironment.getApplication(), "http://dl.example.com/dl.example.com/a.apk"));
        assertEquals("", dns.getDomainIp(RuntimeEnvironment.getApplication(), ""));
    }
}
