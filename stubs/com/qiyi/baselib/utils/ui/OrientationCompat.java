package com.qiyi.baselib.utils.ui;

import android.app.Activity;

/**
 * Stand-in for the maker's baselib OrientationCompat: asks the screen for an orientation.
 */
public class OrientationCompat {

    public static void requestScreenOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}
