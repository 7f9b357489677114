package org.velreren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.velreren.net.NetTestSupport.await;
import static org.velreren.net.NetTestSupport.into;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.net.performance.NetworkPerformanceListener;

/** The performance reporting the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HttpBranchesTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        NetTestSupport.init();
    }

    @Test
    public void failedSyncRequestReportsItsEndOnce() {
        server.enqueue(new MockResponse().setResponseCode(404));
        Request<String> request = new Request.Builder<String>().url(server.url("/gone").toString()).build(String.class);
        AtomicInteger ends = new AtomicInteger();
        request.performanceListener = new NetworkPerformanceListener(request, entity -> ends.incrementAndGet());

        assertEquals(404, request.execute().statusCode);
        assertEquals(1, ends.get());
    }

    @Test
    public void performanceDataReachesCallbackWithoutPerformanceFactory() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        AtomicReference<List<?>> data = new AtomicReference<>();
        AtomicReference<Object> answer = new AtomicReference<>();
        new Request.Builder<String>().url(server.url("/perf").toString())
                .setRequestPerformanceDataCallback(data::set).build(String.class).sendRequest(into(answer));

        assertEquals("ok", await(answer));
        assertNotNull(data.get());
    }
}
