/*
 * Keeps one process-wide BackPopupInfo, filled through the setters. It uses that info to put a
 * tappable text button at the bottom-start corner of an activity's content view, and the button
 * launches the app that opened the screen. showBackPopLayer first removes any earlier button. It
 * then builds the return intent from the action, or else from the package's launch intent, and
 * shows nothing when neither gives an intent. Only one button is tracked in mLayer at a time, and
 * the reference is cleared on detach, on dismissBackPopLayer or on a tap.
 */
package org.velreren.context.back;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds this process's back pop-up information; the one instance is filled in place. When a
 * screen was opened by another app (its package or action is known), showBackPopLayer puts a
 * "back" button on the screen that returns to that app.
 */
public class BackPopLayerManager {

    private static final BackPopLayerManager sInstance = new BackPopLayerManager();

    private final BackPopupInfo mBackPopupInfo = new BackPopupInfo();
    private EventListener mEventListener;
    private View mLayer;

    public static BackPopLayerManager getInstance() {
        return sInstance;
    }

    /** Never null; empty until someone fills it. */
    public BackPopupInfo getBackPopupInfo() {
        return mBackPopupInfo;
    }

    public void setPackageName(Context context, String packageName) {
        mBackPopupInfo.setPackage(packageName);
    }

    public void setSourceId(Context context, String sourceId) {
        mBackPopupInfo.setSourceId(sourceId);
    }

    public void setAction(String action) {
        mBackPopupInfo.setAction(action);
    }

    public void setBaseInfo(String action, String content) {
        mBackPopupInfo.setAction(action);
        mBackPopupInfo.setContent(content);
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    /**
     * Shows the back button on the activity when there is an app to go back to.
     */
    public void showBackPopLayer(final Activity activity, String page) {
        // Removes a button left from an earlier call but keeps the target, so repeated calls do
        // not stack tracked buttons.
        dismissBackPopLayer(false);
        final Intent back = backIntent(activity);
        if (back == null) {
            return;
        }
        TextView button = new TextView(activity);
        // Uses a fixed label when no content text was set through setBaseInfo.
        button.setText(TextUtils.isEmpty(mBackPopupInfo.mContent) ? "返回" : mBackPopupInfo.mContent);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x99000000);
        button.setPadding(24, 12, 24, 12);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onClick();
                }
                // Clears the package and action before starting the intent, so a later
                // showBackPopLayer shows nothing until they are set again.
                dismissBackPopLayer(true);
                activity.startActivity(back);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        // Offset Y becomes the margin above the bottom edge of the content view.
        params.bottomMargin = mBackPopupInfo.getOffsetY();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
        mLayer = button;
        button.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clears the reference only when this view is still the tracked one, so a
                // detaching old button cannot drop a newer one.
                if (mLayer == v) {
                    mLayer = null;
                }
            }
        });
        if (mEventListener != null) {
            mEventListener.onShow();
        }
    }

    /**
     * @param clear also forget the app to go back to
     */
    public void dismissBackPopLayer(boolean clear) {
        if (mLayer != null && mLayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        mLayer = null;
        if (clear) {
            mBackPopupInfo.setPackage(null);
            mBackPopupInfo.setAction(null);
        }
    }

    private Intent backIntent(Context context) {
        // An action containing "://" is treated as a URI to view and takes precedence over the
        // package. When no activity resolves it, the result is null rather than the package's
        // launch intent.
        if (!TextUtils.isEmpty(mBackPopupInfo.mAction) && mBackPopupInfo.mAction.contains("://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBackPopupInfo.mAction));
            return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
        }
        if (!TextUtils.isEmpty(mBackPopupInfo.mPackageName)) {
            // getLaunchIntentForPackage gives null when the package is not installed or has no
            // launcher activity, and then no button is shown.
            return context.getPackageManager().getLaunchIntentForPackage(mBackPopupInfo.mPackageName);
        }
        return null;
    }

    /** Hears the back button being shown and tapped. */
    public interface EventListener {
        void onShow();

        void onClick();
    }
}
