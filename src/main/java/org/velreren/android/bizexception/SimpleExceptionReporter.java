/*
 * Builds one report through chained setters on a new instance from prepare(), then writes it with
 * report(). report() samples first: the report goes out when a random draw from 0 to denominator−1
 * falls below the numerator. With the defaults every report goes out (1 of 1), with empty module,
 * tag and detail.
 */
package org.velreren.android.bizexception;

import java.util.Random;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Reports a library's own faults to the app's error log: prepare(), set what is known, report().
 * A report is written for the given proportion of calls (e.g. 5 of 100).
 */
public class SimpleExceptionReporter {
    private static final Random RANDOM = new Random();
    private String mModule = "";
    private int mLevel;
    private String mTag = "";
    private int mNumerator = 1;
    private int mDenominator = 1;
    private String mDetail = "";
    private Throwable mThrowable;
    private boolean mWithStacktrace;

    private SimpleExceptionReporter() {
    }

    public static SimpleExceptionReporter prepare() {
        return new SimpleExceptionReporter();
    }

    public SimpleExceptionReporter setModule(String module) {
        mModule = module;
        return this;
    }

    public SimpleExceptionReporter setLevel(int level) {
        mLevel = level;
        return this;
    }

    public SimpleExceptionReporter setTag(String tag) {
        mTag = tag;
        return this;
    }

    public SimpleExceptionReporter setProportion(int numerator, int denominator) {
        mNumerator = numerator;
        mDenominator = denominator;
        return this;
    }

    public SimpleExceptionReporter setDetail(String detail) {
        mDetail = detail;
        return this;
    }

    public SimpleExceptionReporter setThrowable(Throwable throwable, boolean withStacktrace) {
        mThrowable = throwable;
        mWithStacktrace = withStacktrace;
        return this;
    }

    public void report() {
        // With 5 of 100, nextInt(100) returns 0 to 99 and only 0 to 4 pass, about 5 in 100. A
        // denominator of zero or below sends nothing, and a numerator at or above the denominator
        // sends every time.
        if (mDenominator <= 0 || RANDOM.nextInt(mDenominator) >= mNumerator) {
            return;
        }
        // With withStacktrace set, the Throwable itself is passed on, so DebugLog writes its full
        // stack trace. Otherwise only its toString line appears.
        Object cause = mThrowable == null ? "" : (mWithStacktrace ? mThrowable : mThrowable.toString());
        // DebugLog.e writes whether or not debug logging is on, so sampled reports always reach
        // logcat.
        DebugLog.e("BizException", "[", mModule, "][level ", mLevel, "][", mTag, "] ", mDetail, " ", cause);
    }
}
