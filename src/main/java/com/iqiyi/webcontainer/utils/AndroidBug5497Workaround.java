/*
 * Keeps the first child of an activity's content frame sized to the visible part of the window,
 * for example when the soft keyboard covers the lower part. assistActivity attaches a global
 * layout listener; on each layout pass the visible height is measured and, if it changed, the
 * child's layout height is reset and a new layout is requested.
 */
package com.iqiyi.webcontainer.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * The new instance is not returned or stored; it stays reachable through the listener it
     * registers. The activity must already have content set, otherwise getChildAt(0) returns null
     * and the constructor throws.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    /**
     * Example: root height 2000 and visible height 1200 hide 800, which is more than 2000 / 4 =
     * 500, so the child becomes 1200 tall; visible height 1800 hides only 200, so the child goes
     * back to the full 2000. usableHeightPrevious starts at 0, so the first pass always sets a
     * height.
     */
    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeightSub = mChildOfContent.getRootView().getHeight() - usableHeightNow;
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            //不可见高度超过根布局高度的四分之一时，按可见高度设置
            if (rootViewHeightSub > (rootViewHeight / 4)) {
                frameLayoutParams.height = rootViewHeight - rootViewHeightSub;
            } else {
                frameLayoutParams.height = mChildOfContent.getRootView().getHeight();
            }
            mChildOfContent.requestLayout();
            // Remembering the measured height stops the layout pass triggered by requestLayout
            // from resizing the child again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
