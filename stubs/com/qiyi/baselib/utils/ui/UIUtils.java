package com.qiyi.baselib.utils.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * Stand-in for the maker's utility library (com.qiyi.baselib): dp to pixels on this screen.
 */
public class UIUtils {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
