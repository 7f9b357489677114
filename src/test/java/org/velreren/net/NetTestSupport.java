package org.velreren.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.RuntimeEnvironment;
import org.velreren.net.callback.IHttpCallback;
import org.velreren.net.convert.gson.GsonConvertFactory;
import org.velreren.net.exception.HttpException;

/**
 * HttpManager is a process-wide singleton: every test class starts it once with this set-up. The app's start
 * (the manifest's MyApplication) has started it already with its defaults, so it is started again here.
 */
final class NetTestSupport {
    /**
     * Filled by the statistics callback set in init. Nothing here clears it, so it collects errors
     * from every test that runs after init.
     */
    static final List<HttpException> reportedErrors = new CopyOnWriteArrayList<>();
    private static boolean started;

    static void init() {
        // Later calls return at once, so every test class shares the first setup and its temp
        // cache directory.
        if (started) {
            return;
        }
        started = true;
        try {
            // hasInit is read as an AtomicBoolean. Setting it back to false is what lets the
            // initHttpEnvironment call below apply this builder.
            Field hasInit = HttpManager.class.getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            ((AtomicBoolean) hasInit.get(HttpManager.getInstance())).set(false);
        } catch (ReflectiveOperationException e) {
            // Without the field, the setup cannot be done, so the test fails here rather than
            // running against the app's defaults.
            throw new AssertionError(e);
        }
        // Keeps MockWebServer's warnings but drops its INFO lines.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        // The nanoTime suffix gives each run its own cache directory, so nothing cached by an
        // earlier run is read back. The DNS policy maps only "global.test" and gives null for
        // every other host.
        HttpManager.Builder builder = new HttpManager.Builder()
                .cacheDir(new File(System.getProperty("java.io.tmpdir"), "net-test-" + System.nanoTime()))
                .addConvertFactory(GsonConvertFactory.create(new Gson()))
                .setDnsPolicy(host -> "global.test".equals(host) ? "127.0.0.1" : null)
                .dnsCacheConfigure(true, 0)
                .setHttpDnsPolicy(3)
                .enableWhiteList(true)
                .addWhiteListUrl(new HashSet<>(Collections.singleton("http://white.test")))
                .statisticsCallback((request, e) -> reportedErrors.add(e));
        HttpManager.getInstance().initHttpEnvironment(RuntimeEnvironment.getApplication(), builder);
    }

    /** Collects the answer, or the HttpException, of an async request. */
    static <T> IHttpCallback<T> into(AtomicReference<Object> answer) {
        // Both methods write the same reference, so a caller tells success from failure by
        // checking whether the value is an HttpException.
        return new IHttpCallback<T>() {
            @Override
            public void onResponse(T result) {
                answer.set(result);
            }

            @Override
            public void onErrorResponse(HttpException e) {
                answer.set(e);
            }
        };
    }

    /** Runs the main looper, where answers are delivered, until one arrives. */
    static Object await(AtomicReference<Object> answer) throws InterruptedException {
        // At most 1000 rounds of idle plus a 5 ms sleep, so about 5 s in all. The sleep gives
        // other threads time to post their answer, and idle runs it. If an answer lands in round
        // 3, the loop stops there; if none comes, the method returns null.
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer.get();
    }

    private NetTestSupport() {
    }
}
