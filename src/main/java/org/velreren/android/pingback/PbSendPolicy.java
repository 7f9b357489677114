package org.velreren.android.pingback;

import android.support.annotation.RestrictTo;

/**
 * Indicates when can we send a {@link Pingback}.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Deprecated
public enum PbSendPolicy {
    /**
     * The order matches the scheduler's timing policy ints: 0 delay, 1 immediately, 2 accumulate.
     */
    DELAY,
    IMMEDIATELY,
    /**
     * Send a request only when reported pingbacks achieve the maximum accumulation.
     */
    ACCUMULATE;
}
