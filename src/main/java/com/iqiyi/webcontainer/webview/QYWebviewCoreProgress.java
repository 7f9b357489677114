/*
 * Draws a bar whose filled width is the view's width times mProgress, shaded left to right between
 * the two public colors. setProgress clamps the value and redraws at once. animationProgressTo
 * runs a ValueAnimator from the current value to a clamped target and passes each frame through
 * setProgress. Starting a new animation cancels the running one, so only one runs at a time.
 */
package com.iqiyi.webcontainer.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * The thin loading bar over the page: progress from 0 to 1, drawn as a gradient from mStartColor
 * to mEndColor, and animated towards a target.
 */
public class QYWebviewCoreProgress extends View {

    /**
     * Both colors have the same default, so the bar is one solid color until a caller changes
     * them. A change shows on the next draw.
     */
    public int mStartColor = 0xFF0BBE06;
    public int mEndColor = 0xFF0BBE06;
    private float mProgress = 0f;
    private ValueAnimator mAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QYWebviewCoreProgress(Context context) {
        super(context);
    }

    /**
     * @param progress 0..1; values outside are clamped
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void animationProgressTo(float target, int durationMs, final Callback callback) {
        if (mAnimator != null) {
            // The earlier run's callback receives its cancel here before the new run starts.
            mAnimator.cancel();
        }
        // The animation starts from wherever the bar is now. With progress at 0.3 and a target of
        // 1.4, it runs from 0.3 to 1.0.
        mAnimator = ValueAnimator.ofFloat(mProgress, Math.max(0f, Math.min(1f, target)));
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Float) animation.getAnimatedValue());
            }
        });
        if (callback != null) {
            mAnimator.addListener(new AnimatorListenerAdapter() {
                // Animator.cancel reports onAnimationCancel and then onAnimationEnd, so this flag
                // stops a canceled run from also reporting finish.
                private boolean mCanceled;

                @Override
                public void onAnimationStart(Animator animation) {
                    callback.onAnimationStart();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCanceled = true;
                    callback.onAnimationCancel();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCanceled) {
                        callback.onAnimationFinish();
                    }
                }
            });
        }
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float right = getWidth() * mProgress;
        // At zero progress, or before the view has a width, nothing is drawn.
        if (right <= 0) {
            return;
        }
        // The gradient spans only the filled part, so the full color range shows at any progress.
        mPaint.setShader(new LinearGradient(0, 0, right, 0, mStartColor, mEndColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, right, getHeight(), mPaint);
    }

    public interface Callback {
        void onAnimationStart();

        void onAnimationFinish();

        void onAnimationCancel();
    }
}
