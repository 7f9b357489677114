/*
 * Animates a float from a start value to an end value along a quintic ease-out curve, driven by a
 * QYWebAnimationTick that calls onTick on this object. start cancels any running animation, turns
 * the duration into a tick count and reports onStart and the first value. Each tick reports a
 * value through onCalc, and onFinish fires once the count is exceeded; invalidate stops a running
 * animation and reports onCancel.
 */
package com.iqiyi.webcontainer.utils;

public class QYWebAnimation implements QYWebAnimationTick.Callback {
    private Callback mCallback = null;
    private QYWebAnimationTick mTicker = null;

    private float mStartValue = 0;
    private float mEndValue = 0;
    private int mDuration = 0;

    // current tick
    private int mCurrentTick = 0;

    public QYWebAnimation(Callback callback) {
        mCallback = callback;
    }

    public void start(float startValue, float endValue, int duration) {
        invalidate();

        mCurrentTick = 0;
        // Uses one tick per 20 units of duration, rounded up, so 100 gives 5 ticks and 110 gives
        // 6.
        mDuration = (int) (Math.ceil(duration / 20.0));

        mStartValue = startValue;
        mEndValue = endValue;

        mTicker = new QYWebAnimationTick(this);
        mTicker.start(16);

        // callback
        if (mCallback != null) {
            mCallback.onStart();
            mCallback.onCalc(mStartValue);
        }
    }

    public void invalidate() {
        if (mTicker != null) {
            mTicker.invalidate();
            mTicker = null;

            // callback
            if (mCallback != null) {
                mCallback.onCancel();
            }
        }
    }

    @Override
    public void onTick() {
        float dis = mEndValue - mStartValue;

        // f = 1 + ((x / total) - 1) ^ 5
        float x = mCurrentTick++ / (float) mDuration - 1;
        // With 5 ticks, tick 0 gives x = -1 and factor 0 (the start value), and tick 5 gives x = 0
        // and factor 1 (the end value); the value moves fastest early on.
        float factor = x * x * x * x * x + 1;
        float calc = mStartValue + dis * factor;

        if (mCallback != null) {
            mCallback.onCalc(calc);
        }

        // The ticker is dropped directly rather than through invalidate, so a finished animation
        // reports onFinish but not onCancel.
        if (mCurrentTick > mDuration) {
            if (mTicker != null) {
                mTicker.invalidate();
                mTicker = null;
            }

            if (mCallback != null) {
                mCallback.onFinish();
            }
        }
    }

    public interface Callback {
        public void onStart();
        public void onCalc(float value);
        public void onFinish();
        public void onCancel();
    }
}
