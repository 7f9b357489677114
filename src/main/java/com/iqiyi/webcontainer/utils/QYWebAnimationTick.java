/*
 * Runs onTick on the main looper at a fixed interval through one Runnable that reposts itself.
 * invalidate stops it by clearing mRunning and removing any pending post.
 */
package com.iqiyi.webcontainer.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A ticker on the main thread: once started, calls onTick every interval until invalidated.
 */
public class QYWebAnimationTick {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Callback mCallback;
    private int mInterval;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mRunning) {
                // Reposts before calling onTick, so an invalidate from inside onTick still removes
                // the next tick.
                mHandler.postDelayed(this, mInterval);
                mCallback.onTick();
            }
        }
    };

    public QYWebAnimationTick(Callback callback) {
        mCallback = callback;
    }

    /**
     * @param interval milliseconds between ticks
     */
    public void start(int interval) {
        mInterval = interval;
        mRunning = true;
        // The first tick comes after one interval, not at once; calling start again without
        // invalidate adds a second chain of ticks.
        mHandler.postDelayed(mTick, interval);
    }

    public void invalidate() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    public interface Callback {
        void onTick();
    }
}
