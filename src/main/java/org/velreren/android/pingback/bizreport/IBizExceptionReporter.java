package org.velreren.android.pingback.bizreport;

/**
 * Receives the library's own faults; probability is out of 100.
 */
public interface IBizExceptionReporter {
    void report(String tag, String detail, Throwable throwable, boolean withStacktrace, int probability);
}
