package org.velreren.android.pingback;

import android.support.annotation.RestrictTo;

/**
 * Indicates if a {@link Pingback} supports Batch.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Deprecated
public enum PbBatchSupport {
    /**
     * Deprecated and restricted to the library group. The scheduler reads none of these values.
     */
    BATCH,
    NO_BATCH;
}
