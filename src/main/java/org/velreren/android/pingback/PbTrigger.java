/*
 * Integer codes for what started a scheduling pass, checked at compile time by the Trigger IntDef.
 * InternalScheduler branches on these, and ACCUMULATE_END has no case of its own there.
 */
package org.velreren.android.pingback;

import android.support.annotation.IntDef;
import android.support.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class PbTrigger {

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DELAY_TIME_UP, CLIENT_START, ACCUMULATE_END, ADD, RETRY})
    public @interface Trigger {
    }

    public static final int DELAY_TIME_UP = 0;
    public static final int CLIENT_START = 1;
    public static final int ACCUMULATE_END = 2;
    public static final int ADD = 3;
    public static final int RETRY = 4;
}
