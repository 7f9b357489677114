/*
 * Converts density-independent pixels to pixels through the base library's UIUtils.dip2px.
 */
package com.iqiyi.webcontainer.utils;

import android.content.Context;

import com.qiyi.baselib.utils.ui.UIUtils;

public class QYWebResolution {

    public static int dip2px(Context context, float dp) {
        return UIUtils.dip2px(context, dp);
    }
}
