package org.velreren.android.pingback.internal.utils;

import org.velreren.android.pingback.bizreport.IBizExceptionReporter;

/**
 * Hands the library's own faults to the host's reporter, when one is set.
 */
public final class PingbackBizExceptionUtils {
    private static volatile IBizExceptionReporter sReporter;

    private PingbackBizExceptionUtils() {
    }

    public static void setReporter(IBizExceptionReporter reporter) {
        sReporter = reporter;
    }

    public static void report(String tag, String detail, int probability) {
        IBizExceptionReporter reporter = sReporter;
        if (reporter != null) {
            reporter.report(tag, detail, null, false, probability);
        }
    }
}
