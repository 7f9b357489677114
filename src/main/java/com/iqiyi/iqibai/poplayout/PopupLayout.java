/*
 * Inflates a layout, wraps it in a title-less PopupDialog, and lets callers set size, rounded
 * clipping and a dismiss listener before show. Width and height stay WRAP_CONTENT until set, and
 * the setters convert dp to pixels at call time from the content's display metrics. The size and
 * gravity reach the window only in show, so later setter calls take effect on the next show.
 */
package com.iqiyi.iqibai.poplayout;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Outline;
import android.support.annotation.LayoutRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

/**
 * Shows a layout as a popup at a position of the screen, with an optional size and rounded corners.
 */
public class PopupLayout {
    public static final int POSITION_CENTER = Gravity.CENTER;
    /**
     * Corner radius in dp; on a density-3 screen it becomes 30 px.
     */
    private static final int RADIUS_DP = 10;

    private final PopupDialog mPopupDialog;
    private final View content;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public interface DismissListener {
        void onDismiss();
    }

    private PopupLayout(Context context, View content) {
        this.content = content;
        mPopupDialog = new PopupDialog(context, content);
    }

    public static PopupLayout init(Context context, @LayoutRes int layoutId) {
        // Inflated with a null parent, so the root's layout_ attributes are dropped and the window
        // size comes from setWidth and setHeight instead.
        return new PopupLayout(context, LayoutInflater.from(context).inflate(layoutId, null));
    }

    public PopupDialog getmPopupDialog() {
        return mPopupDialog;
    }

    public void setUseRadius(boolean useRadius) {
        // The outline provider is installed either way; useRadius only switches clipping, so false
        // keeps square corners. The outline reads the view's size at layout time, so it follows
        // size changes.
        final float radius = px(RADIUS_DP, true);
        content.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        content.setClipToOutline(useRadius);
    }

    /** In dp when dp is set, else in pixels. */
    public void setHeight(int height, boolean dp) {
        // Example: setHeight(200, true) at density 2 stores 400 px, the cast dropping any
        // fraction; with dp false, WRAP_CONTENT (-2) passes through unchanged.
        this.height = (int) px(height, dp);
    }

    /** In dp when dp is set, else in pixels. */
    public void setWidth(int width, boolean dp) {
        this.width = (int) px(width, dp);
    }

    public void show(int position) {
        // Position is a Gravity value such as POSITION_CENTER.
        mPopupDialog.getWindow().setGravity(position);
        mPopupDialog.getWindow().setLayout(width, height);
        mPopupDialog.show();
    }

    public void setDismissListener(final DismissListener listener) {
        mPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on any dismissal, including dismiss() below; the listener must not be null.
                listener.onDismiss();
            }
        });
    }

    public void dismiss() {
        mPopupDialog.dismiss();
    }

    private float px(int value, boolean dp) {
        return dp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, content.getResources().getDisplayMetrics()) : value;
    }
}
