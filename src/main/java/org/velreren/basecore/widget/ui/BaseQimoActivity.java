/*
 * Shows a floating cast icon, a PopupWindow at the bottom right of the decor view, plus an
 * optional one-time tips bubble. Token handling, persisted flags, pingbacks, event wiring and
 * volume forwarding are left to abstract hooks that subclasses implement. onStart updates the
 * protocol and builds the popups through initQimo, onStop tears them down through uninitQimo, and
 * onResume and onPause report visibility. updateSmallWindowAndState moves to the UI thread and
 * calls displayQimoIcon. That method combines SDK level, the mIconAllowed flag, window focus and
 * video validity into one show or hide decision and mirrors it into setSmallWindowExist.
 */
package org.velreren.basecore.widget.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.qiyi.baselib.utils.ui.UIUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.qyactivity.R;

public abstract class BaseQimoActivity extends BasePermissionActivity {
    protected static final String TAG = "BaseQimoActivity";
    protected static final String KEY_SP_CAST_OUT_ICON_FIRST_SHOW = "SP_CAST_OUT_ICON_FIRST_SHOW";
    /**
     * Bubble animation lengths in milliseconds, passed to showBubble and hideBubble.
     */
    private static final long DEFAULT_BUBBLE_IN_ANIM_DURATION = 500;
    private static final long DEFAULT_BUBBLE_OUT_ANIM_DURATION = 400;

    /**
     * uninitQimo calls unregisterEventSubscriber only while this is true and then resets it;
     * subclasses can read and set it through protected access.
     */
    protected boolean mQimoReceiverDone = false;
    /**
     * Icon popup, rebuilt by every initQimo call, which runs on each onStart.
     */
    private PopupWindow mIconForAllActivities;
    private PopupWindow mCastIconFirstShowTips;
    private View mCastIconTipsView;
    /**
     * Taken from isCastIconFirstShow in initQimo and cleared once the tips bubble has been
     * animated in.
     */
    private boolean mIsFirstShow = false;
    /**
     * Cleared by hideQimoIcon and set by showQimoIcon; displayQimoIcon refuses to show the icon
     * while it is false.
     */
    private boolean mIconAllowed = true;

    /**
     * Result codes handled by updateSmallWindowAndState; DLNA_NO_SHOW_ICON (1) is also ORed into
     * the cantShow mask in displayQimoIcon.
     */
    public static final int DLNA_DO_NOTHING = -2;
    public static final int DLNA_NO_TOKEN = -1;
    public static final int DLNA_NO_SHOW_ICON = 1;
    public static final int DLNA_SHOW_ICON = 0;

    @Override
    protected void onStart() {
        super.onStart();
        updateCurrentProtocol();
        initQimo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendActivityVisibilityChanged(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendActivityVisibilityChanged(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        uninitQimo();
    }

    /**
     * Inits qimo.
     */
    public void initQimo() {
        // Any exception during setup is only logged. Fields assigned before the failure keep their
        // new values, and loadQimoIcon is skipped.
        try {
            DebugLog.i(TAG, "initQimo #");
            writeQiyiId();
            View v = getLayoutInflater().inflate(R.layout.qimo_popicon, null);
            ImageView iv = (ImageView) v.findViewById(R.id.icon);
            if (iv != null) {
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DebugLog.i(TAG, " Qimo icon was clicked");
                        dismissCastIconTips();
                        // When the subclass reports the click as unhandled (false), the icon is
                        // dismissed as well as the tips.
                        boolean ret = onSmallWindowClicked();
                        DebugLog.i(TAG, " Qimo icon clicked result:", ret);
                        if (!ret) {
                            dismissCastIcon();
                        }
                    }
                    
                });
            }
            // -2 is WRAP_CONTENT for both dimensions, and the popup is created non-focusable.
            mIconForAllActivities = new PopupWindow(v, -2, -2, false);
            mIconForAllActivities.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

            mIsFirstShow = isCastIconFirstShow();
            if (mIsFirstShow) {
                mCastIconTipsView = getLayoutInflater().inflate(R.layout.qimo_popicon_tips, null);
                if (mCastIconTipsView != null) {
                    mCastIconTipsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final View tips = mCastIconTipsView.findViewById(R.id.cast_out_icon_first_show_tips);
                            if (tips != null) {
                                hideBubble(
                                        tips,
                                        Animation.RELATIVE_TO_SELF,
                                        0.87f,
                                        Animation.RELATIVE_TO_SELF,
                                        0f,
                                        new AnimatorListenerAdapter() {

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                tips.setVisibility(View.INVISIBLE);
                                                dismissCastIconTips();
                                            }
                                        }, DEFAULT_BUBBLE_OUT_ANIM_DURATION);
                            }
                        }
                    });
                }
                // The tips popup starts as wrap-content and is then given fixed pixel sizes from
                // dimension resources.
                mCastIconFirstShowTips = new PopupWindow(mCastIconTipsView, -2, -2, false);
                mCastIconFirstShowTips.setWidth(getResources().getDimensionPixelSize(R.dimen.cast_icon_first_show_tips_width));
                mCastIconFirstShowTips.setHeight(getResources().getDimensionPixelSize(R.dimen.cast_icon_first_show_tips_height));
            }
            loadQimoIcon();
        } catch (Exception e) {
            DebugLog.i(TAG, "initQimo # catch exception: ", e.toString());
        }
    }

    public void uninitQimo() {
        DebugLog.i(TAG, "uninitQimo #");
        // The subscriber is unregistered only if one is recorded as registered, so repeated onStop
        // calls do not unregister twice.
        if (mQimoReceiverDone) {
            unregisterEventSubscriber();
            mQimoReceiverDone = false;
        }
        dismissCastIcon();
    }

    public void hideQimoIcon() {
        // The flag is set before dismissing, so later displayQimoIcon calls, such as those from
        // updateSmallWindowAndState or focus changes, keep the icon hidden until showQimoIcon
        // runs.
        mIconAllowed = false;
        dismissCastIcon();
    }

    public void showQimoIcon() {
        mIconAllowed = true;
        loadQimoIcon();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // displayQimoIcon requires window focus, so the icon is reloaded whenever focus returns.
        if (hasFocus) {
            loadQimoIcon();
        }
    }

    protected void dismissCastIcon() {
        DebugLog.d(TAG, "dismissCastIcon #");
        if (mIconForAllActivities != null) {
            DebugLog.d(TAG, "dismissCastIcon # do dismiss");
            mIconForAllActivities.dismiss();
        }

        // 更新QimoIcon状态
        setSmallWindowExist(false);
        // Dismissing the icon also cancels a pending tips show and closes the tips popup.
        dismissCastIconTips();
    }

    private void dismissCastIconTips() {
        if (mCastIconTipsView != null) {
            mCastIconTipsView.removeCallbacks(mShowCastIconTips);
        }
        if (mCastIconFirstShowTips != null) {
            mCastIconFirstShowTips.dismiss();
        }
    }

    /**
     * Posted 500 ms after the icon appears. If the icon is still showing, it animates the bubble
     * in and schedules mHideCastIconTips 5000 ms later. It then clears the first-show flag in
     * memory and through setCastIconFirstShow, so the tips appear once.
     */
    private Runnable mShowCastIconTips = new Runnable() {

        @Override
        public void run() {
            if (mIconForAllActivities != null && mIconForAllActivities.isShowing()) {
                if (mCastIconTipsView != null) {
                    View tips = mCastIconTipsView.findViewById(R.id.cast_out_icon_first_show_tips);
                    if (tips != null) {
                        showBubble(
                                tips,
                                Animation.RELATIVE_TO_SELF,
                                0.87f,
                                Animation.RELATIVE_TO_SELF,
                                0f,
                                DEFAULT_BUBBLE_IN_ANIM_DURATION);
                        mCastIconTipsView.postDelayed(mHideCastIconTips, 5000);
                    }

                    mIsFirstShow = false;
                    setCastIconFirstShow(false);
                }
            }
        }

    };

    /**
     * Auto-hide for the bubble. It runs only while both the icon and the tips popup are showing,
     * scales the bubble out, and dismisses the tips popup when the animation ends.
     */
    private Runnable mHideCastIconTips = new Runnable() {

        @Override
        public void run() {
            if (mIconForAllActivities != null && mIconForAllActivities.isShowing()) {
                if (mCastIconTipsView != null && mCastIconFirstShowTips.isShowing()) {
                    final View tips = mCastIconTipsView.findViewById(R.id.cast_out_icon_first_show_tips);
                    if (tips != null) {
                        hideBubble(
                                tips,
                                Animation.RELATIVE_TO_SELF,
                                0.87f,
                                Animation.RELATIVE_TO_SELF,
                                0f,
                                new AnimatorListenerAdapter() {

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        tips.setVisibility(View.INVISIBLE);
                                        dismissCastIconTips();
                                    }
                                }, DEFAULT_BUBBLE_OUT_ANIM_DURATION);
                    }
                }
            }
        }

    };

    /**
     * cantShow is a mask: each blocking reason ORs in DLNA_NO_SHOW_ICON, so any reason makes it 1.
     * For example, on API 21 with the icon allowed but no window focus, cantShow is 1. Nothing is
     * shown, setSmallWindowExist(false) and dismissCastIcon run, and the token is kept because
     * shouldDelToken stays false.
     */
    private void displayQimoIcon() {
        // 1、版本低于3.0
        int cantShow = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            cantShow |= DLNA_NO_SHOW_ICON;
            DebugLog.i(TAG, " displayQimoIcon # DON'T show it, version=", Build.VERSION.SDK_INT, "");
        }
        // 2、外层调用hide方法隐藏了icon
        if (!mIconAllowed) {
            cantShow |= DLNA_NO_SHOW_ICON;
            DebugLog.i(TAG, " displayQimoIcon # DON'T show it, mIconAllowed false");
        }
        if (!hasWindowFocus()) {
            cantShow |= DLNA_NO_SHOW_ICON;
            DebugLog.i(TAG, " displayQimoIcon # DON'T show it, no window focus");
        }

        boolean shouldDelToken = false;
        if (0 == cantShow) {
            DebugLog.i(TAG, " displayQimoIcon # ");

            if (isVideoOfCurrentDeviceValid()) {
                DebugLog.i(TAG, " displayQimoIcon # show it");

                // If the popup is already showing, no token is requested and no pingback is sent.
                // The earphone check and setSmallWindowExist(true) below still run.
                if (mIconForAllActivities != null && !mIconForAllActivities.isShowing()) {

                    requestCastToken();

                    // Offsets are 5 dp and 155 dp from the bottom-right corner. At density 2.0
                    // that gives x=10 px and y=310 px, and the tips sit 51 dp lower, at
                    // 310-102=208 px.
                    float density = getResources().getDisplayMetrics().density;
                    int offsetX = Math.round(5 * density);
                    int offsetY = Math.round(155 * density);
                    int offsetTipsY = offsetY - UIUtils.dip2px(this, 51f);
                    // isShowing is re-read while holding the popup's lock, so showAtLocation runs
                    // only if the popup is still hidden at that point.
                    synchronized (mIconForAllActivities) {
                        mIconForAllActivities.setFocusable(true);
                        boolean isShowing = mIconForAllActivities.isShowing();
                        mIconForAllActivities.setFocusable(false);
                        if (!isShowing) {
                            mIconForAllActivities.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT,
                                    offsetX, offsetY);
                        }
                    }

                    // The tips popup appears immediately at the right edge (x=0), and its bubble
                    // content is animated in 500 ms later by mShowCastIconTips.
                    if (mIsFirstShow && mCastIconFirstShowTips != null && mCastIconTipsView != null) {
                        mCastIconFirstShowTips.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT,
                                0,
                                offsetTipsY);
                        mCastIconTipsView.postDelayed(mShowCastIconTips, 500);
                    }

                    sendSmallWindowShowedPingback();
                }
            } else {
                // 视频无效，需要释放Token
                cantShow |= DLNA_NO_SHOW_ICON;
                DebugLog.i(TAG, " displayQimoIcon # DON'T show it, video invalid.");
                shouldDelToken = true;
            }
        }

        if (0 == cantShow) {
            // 投屏显示的时候，就把耳机时间给投屏了
            checkEarphoneRequestFocus();
        }

        // 更新QimoIcon状态
        setSmallWindowExist(0 == cantShow);

        if (0 != cantShow) {
            DebugLog.d(TAG, "go dismissCastIcon");
            dismissCastIcon();
            if (shouldDelToken) {
                // The token is released, with closeVideo=true, only in the invalid-video case;
                // focus or SDK refusals keep it.
                releaseCastToken(true);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                // Volume keys are forwarded to the cast module only while it is in use. The event
                // is passed to super.onKeyDown in every case.
                if (getDlnaInUse()) {
                    boolean isUp = (keyCode == KeyEvent.KEYCODE_VOLUME_UP);
                    sendVolumeChangeToDlanModule(isUp);
                }
            }
            break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 根据resultCode更新投屏小窗口图标及状态
     *
     * @param resultCode 投屏请求结果
     */
    protected void updateSmallWindowAndState(final int resultCode) {
        // The work is posted with runOnUiThread because it touches popups and views, so callers
        // may invoke this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.i(TAG, " updtaeSmallWindowAndState # resultCode=", String.valueOf(resultCode));
                switch (resultCode) {
                    // Early returns for a missing popup, content view or icon skip both
                    // displayQimoIcon and setDlnaInUse.
                    case DLNA_SHOW_ICON: {
                        if (null == mIconForAllActivities) {
                            DebugLog.w(TAG, " updtaeSmallWindowAndState # mIconForAllActivities is null #");
                            return;
                        }

                        View v = mIconForAllActivities.getContentView();
                        if (null == v) {
                            DebugLog.w(TAG, " updtaeSmallWindowAndState # View v is null!");
                            return;
                        }

                        ImageView iv = (ImageView) v.findViewById(R.id.icon);
                        if (iv == null) {
                            DebugLog.w(TAG, " updtaeSmallWindowAndState # View icon is null!");
                            return;
                        }

                        //noinspection ResourceAsColor
                        iv.setImageResource(R.drawable.qimo_pop_icon);

                        displayQimoIcon();
                        // In-use status follows video validity, the same test that displayQimoIcon
                        // uses to decide whether the token is kept.
                        setDlnaInUse(isVideoOfCurrentDeviceValid());
                    }
                    break;
                    // DLNA_NO_TOKEN only marks the module as not in use and leaves the icon as it
                    // is; DLNA_NO_SHOW_ICON also dismisses the icon. DLNA_DO_NOTHING and any other
                    // value fall to the default case.
                    case DLNA_NO_TOKEN: {
                        setDlnaInUse(false);
                    }
                    break;
                    case DLNA_NO_SHOW_ICON: {
                        setDlnaInUse(false);
                        dismissCastIcon();
                    }
                    break;
                    default: {
                        DebugLog.w(TAG, " updtaeSmallWindowAndState # do nothing!");
                    }
                    break;
                }
            }
        });
    }

    /**
     * Scales the view from 0 up to 1.1 and back to 1 while fading alpha from 0 to 1, all linear
     * over one duration. The view is made VISIBLE before start, and a null view is ignored.
     */
    @SuppressWarnings("SameParameterValue")
    public static void showBubble(
            View view,
            int pivotXType,
            float pivotXValue,
            int pivotYType,
            float pivotYValue,
            long duration) {

        if (view == null) {
            return;
        }
        BaseQimoActivity.setScalePivot(view, pivotXType, pivotXValue, pivotYType, pivotYValue);
        ObjectAnimator oSX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0, 1.1f, 1);
        ObjectAnimator oSY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0, 1.1f, 1);
        ObjectAnimator oAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(oSX, oSY, oAlpha);
        set.setDuration(duration);
        view.setVisibility(View.VISIBLE);
        set.setInterpolator(new LinearInterpolator());
        set.start();
    }

    /**
     * Runs only if the view is currently VISIBLE; otherwise it returns at once and the listener is
     * not invoked.
     */
    @SuppressWarnings("SameParameterValue")
    public static void hideBubble(
            View view,
            int pivotXType,
            float pivotXValue,
            int pivotYType,
            float pivotYValue,
            @Nullable Animator.AnimatorListener listener,
            long duration) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        setScalePivot(view, pivotXType, pivotXValue, pivotYType, pivotYValue);
        ObjectAnimator oSX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 0);
        ObjectAnimator oSY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 0);
        ObjectAnimator oAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(oSX, oSY, oAlpha);
        set.setDuration(duration);
        set.addListener(listener);
        set.start();
    }

    /**
     * Sets the scale pivot for each axis. ABSOLUTE uses the value as pixels, RELATIVE_TO_SELF
     * multiplies it by the view's measured size, and RELATIVE_TO_PARENT multiplies it by the
     * parent's measured size. Any other type leaves that axis unchanged.
     */
    private static void setScalePivot(View target, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        if (target == null) {
            return;
        }
        switch (pivotXType) {
            case Animation.ABSOLUTE:
                target.setPivotX(pivotXValue);
                break;
            case Animation.RELATIVE_TO_SELF:
                // Measuring with AT_MOST and a huge bound gives the view's natural size even
                // before layout. A 200 px wide view with value 0.87 gets pivotX=174.
                int wSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST);
                int hSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST);
                target.measure(wSpec, hSpec);
                target.setPivotX(target.getMeasuredWidth() * pivotXValue);
                break;
            case Animation.RELATIVE_TO_PARENT:
                ViewParent parent = target.getParent();
                // Uses the parent's last measured width; if the parent is not a View, the pivot is
                // left unchanged.
                if (parent != null && parent instanceof View) {
                    target.setPivotX(((View) parent).getMeasuredWidth() * pivotXValue);
                }
                break;
        }
        switch (pivotYType) {
            case Animation.ABSOLUTE:
                target.setPivotY(pivotYValue);
                break;
            case Animation.RELATIVE_TO_SELF:
                int wSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST);
                int hSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST);
                target.measure(wSpec, hSpec);
                // With the 0f value used by the callers, the pivot is the top edge, so the bubble
                // grows and shrinks toward its top.
                target.setPivotY(target.getMeasuredHeight() * pivotYValue);
                break;
            case Animation.RELATIVE_TO_PARENT:
                ViewParent parent = target.getParent();
                if (parent != null && parent instanceof View) {
                    target.setPivotY(((View) parent).getMeasuredHeight() * pivotYValue);
                }
                break;
        }
    }

    //region 子类实现的方法
    protected abstract void writeQiyiId();

    protected abstract void updateCurrentProtocol();

    protected abstract void checkEarphoneRequestFocus();

    protected abstract void checkSendDevicePingback();

    protected abstract void sendActivityVisibilityChanged(boolean visible);

    protected abstract void sendSmallWindowShowedPingback();

    protected abstract boolean onSmallWindowClicked();

    protected abstract void registerEventSubscriber();

    protected abstract void unregisterEventSubscriber();

    protected abstract void loadQimoIcon();

    /**
     * displayQimoIcon ignores the returned value.
     */
    protected abstract int requestCastToken();

    protected abstract void releaseCastToken(boolean closeVideo);

    /**
     * Called by dismissCastIcon with false and by displayQimoIcon with its final decision.
     */
    protected abstract void setSmallWindowExist(boolean smallWindowExist);

    protected abstract boolean isCastIconFirstShow();

    protected abstract void setCastIconFirstShow(boolean isFirstShow);

    protected abstract void sendVolumeChangeToDlanModule(boolean isUp);

    protected abstract void setDlnaInUse(boolean dlnaInUse);

    /**
     * Gates forwarding of volume keys in onKeyDown.
     */
    protected abstract boolean getDlnaInUse();

    protected abstract boolean isVideoOfCurrentDeviceValid();
    //endregion
}
