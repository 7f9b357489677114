package org.velreren.basecore.jobquequ;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background jobs on a small shared pool.
 */
public class JobManagerUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * @param name names the job's thread while it runs
     */
    public static void postRunnable(final Runnable runnable, final String name) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Thread thread = Thread.currentThread();
                String old = thread.getName();
                thread.setName(name);
                try {
                    runnable.run();
                } finally {
                    thread.setName(old);
                }
            }
        });
    }
}
