/*
 * Creates each executor lazily under the class lock and routes tasks to it. The scheduler always
 * gets its own daemon thread. The other three consult the factory only when first needed, so a
 * factory set afterwards does not replace an executor that already exists. A refused task falls
 * back to writing its pingbacks to the data source on the caller's thread.
 */
package org.velreren.android.pingback.internal.executor;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.executor.PingbackExecutorFactory;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.sender.PingbackSender;
import org.velreren.android.pingback.internal.sender.SenderCallback;

/**
 * The library's threads: one scheduler thread (store reads and writes happen there in order),
 * and preprocess, misc and send executors, which the host may supply through a factory set before
 * first use. A pingback whose task is refused is kept in the store.
 */
public final class PingbackExecutorUtil {
    private static final String TAG = "PingbackManager.Executor";
    /**
     * Read at each executor's creation, so a change affects only executors not yet created.
     */
    private static volatile PingbackExecutorFactory sFactory;
    /**
     * Where refused work is saved. While this is null, a refused pingback is only logged.
     */
    private static volatile PingbackDataSource sDataSource;
    private static ExecutorService sScheduler;
    private static ExecutorService sPreprocess;
    private static ExecutorService sMisc;
    private static ExecutorService sSender;

    private PingbackExecutorUtil() {
    }

    public static void setExecutorFactory(PingbackExecutorFactory factory) {
        sFactory = factory;
    }

    public static void setDataSource(PingbackDataSource dataSource) {
        sDataSource = dataSource;
    }

    private static synchronized ExecutorService scheduler() {
        if (sScheduler == null) sScheduler = create("PingbackScheduler", false);
        return sScheduler;
    }

    private static synchronized ExecutorService preprocessor() {
        if (sPreprocess == null) sPreprocess = create("PingbackPreprocess", true);
        return sPreprocess;
    }

    private static synchronized ExecutorService misc() {
        if (sMisc == null) sMisc = create("PingbackMisc", true);
        return sMisc;
    }

    private static synchronized ExecutorService sender() {
        if (sSender == null) sSender = create("PingbackSender", true);
        return sSender;
    }

    /**
     * fromFactory is false only for the scheduler, so store work always shares that one thread and
     * runs in post order. Each thread is a daemon, so it does not hold up process exit.
     */
    private static ExecutorService create(final String name, boolean fromFactory) {
        PingbackExecutorFactory factory = sFactory;
        if (fromFactory && factory != null) {
            return factory.createExecutor(name);
        }
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    public static void post(Runnable runnable) {
        execute(scheduler(), runnable);
    }

    /**
     * Pingbacks are scheduled in the order posted; no pingback is marked high priority.
     */
    public static void post(PingbackRunnable runnable, boolean highPriority) {
        execute(scheduler(), runnable);
    }

    public static void preprocess(PingbackRunnable runnable) {
        execute(preprocessor(), runnable);
    }

    public static void executeMiscTasks(Runnable runnable) {
        execute(misc(), runnable);
    }

    /**
     * PingbackSender.send reports through the callback once per URL batch. If the sender refuses
     * the task, the whole list is saved on this thread, or only logged if no data source is set.
     */
    public static void sendPingbacks(final List<Pingback> pingbacks, final SenderCallback callback) {
        try {
            sender().execute(() -> PingbackSender.send(pingbacks, callback));
        } catch (RejectedExecutionException e) {
            PingbackLog.e(TAG, e);
            save(pingbacks, sDataSource);
        }
    }

    /**
     * Posting the save to the scheduler orders it after any store work already posted. A null
     * dataSource makes the task do nothing.
     */
    public static void savePingbacks(final List<Pingback> pingbacks, final PingbackDataSource dataSource) {
        post(() -> save(pingbacks, dataSource));
    }

    private static void save(List<Pingback> pingbacks, PingbackDataSource dataSource) {
        if (dataSource != null) {
            dataSource.saveOrUpdateAll(pingbacks);
        }
    }

    private static void execute(ExecutorService executor, Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            PingbackLog.e(TAG, e);
            // Only a PingbackRunnable carries its pingback, so a refused plain Runnable, or one
            // holding null, is only logged.
            Pingback pingback = runnable instanceof PingbackRunnable ? ((PingbackRunnable) runnable).getPingback() : null;
            if (pingback != null && sDataSource != null) {
                sDataSource.saveOrUpdateOne(pingback);
            }
        }
    }
}
