package org.velreren.android.pingback.internal;

/**
 * The scheduler's limits.
 */
public final class PingbackConfig {
    private PingbackConfig() {
    }

    /**
     * Milliseconds from start() until stored pingbacks are flushed, so the app's own start goes
     * first.
     */
    public static long getStartDelay() {
        return 5000L;
    }

    /**
     * Most pingbacks loaded from the store for one batch.
     */
    public static int getMaxDbLoadLimitation() {
        return 50;
    }

    /**
     * Accumulating pingbacks go out once this many have gathered.
     */
    public static int getMaxAccumulateCount() {
        return 10;
    }
}
