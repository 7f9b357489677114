/*
 * Lazily creates one two-thread pool on first use and hands that same pool to every caller.
 */
package org.velreren.video.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background threads for short lookups.
 */
public class ExecutorUtil {
    private static volatile ExecutorService sFixedExecutors;

    public static ExecutorService getFixedExecutors() {
        // Double-checked with a volatile field, so the lock is taken only while the pool is still
        // unset.
        if (sFixedExecutors == null) {
            synchronized (ExecutorUtil.class) {
                if (sFixedExecutors == null) {
                    sFixedExecutors = Executors.newFixedThreadPool(2);
                }
            }
        }
        return sFixedExecutors;
    }
}
