/*
 * Schedules a callback once on the main looper after a delay, through one handler shared by all
 * timers.
 */
package com.iqiyi.webcontainer.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer on the main thread (the panel's progress fallback).
 */
public class QYWebTimer {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private final Runnable mRunnable;

    private QYWebTimer(final Callback callback) {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, whatever thread called setTimeout.
                callback.invoke();
            }
        };
    }

    public static QYWebTimer setTimeout(int ms, Callback callback) {
        QYWebTimer timer = new QYWebTimer(callback);
        // Calling invalidate before the delay ends cancels the call; after the callback has run,
        // invalidate does nothing.
        HANDLER.postDelayed(timer.mRunnable, ms);
        return timer;
    }

    public void invalidate() {
        HANDLER.removeCallbacks(mRunnable);
    }

    public interface Callback {
        void invoke();
    }
}
