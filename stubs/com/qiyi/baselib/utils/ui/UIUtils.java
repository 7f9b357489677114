package com.qiyi.baselib.utils.ui;

import android.content.Context;

/**
 * Stand-in for the maker's baselib UIUtils: dp to pixels.
 */
public class UIUtils {

    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
