/*
 * Checks whether a package is installed, answering false without calling through when the context
 * is null.
 */
package com.iqiyi.webcontainer.utils;

import android.content.Context;

import com.qiyi.baselib.utils.app.ApkUtil;

public class WebDeviceUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        return context != null && ApkUtil.isAppInstalled(context, packageName);
    }
}
