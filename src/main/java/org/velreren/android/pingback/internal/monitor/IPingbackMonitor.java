/*
 * Declares the callbacks a pingback monitor receives: start and reset, per-pingback add, handle,
 * retry and discard events, batch events before and after sending, and a name.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.Nullable;

import java.util.List;

import org.velreren.android.pingback.Pingback;

public interface IPingbackMonitor {
    String getName();

    void start();

    /**
     * Nullable here and on onHandlePingback, so implementations must tolerate a null pingback.
     */
    void onAdd(@Nullable Pingback pingback);

    void onDiscard(Pingback pingback, int discardReason);

    void onRetry(Pingback pingback, int retryLeft);

    void onHandlePingback(@Nullable Pingback pingback, int action);

    void beforeSend(List<Pingback> pingbacks);

    void onSuccess(List<Pingback> pingbacks);

    void onFailure(List<Pingback> pingbacks);

    void reset();
}
