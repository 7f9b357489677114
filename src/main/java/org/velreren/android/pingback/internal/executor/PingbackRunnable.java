package org.velreren.android.pingback.internal.executor;

import android.support.annotation.Nullable;

import org.velreren.android.pingback.Pingback;

/**
 * A task about one pingback (or none), so a task the executor refuses can still keep its pingback.
 */
public abstract class PingbackRunnable implements Runnable {
    @Nullable
    private final Pingback mPingback;

    public PingbackRunnable(@Nullable Pingback pingback) {
        mPingback = pingback;
    }

    @Nullable
    Pingback getPingback() {
        return mPingback;
    }
}
