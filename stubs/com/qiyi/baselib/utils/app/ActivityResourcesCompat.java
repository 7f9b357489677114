package com.qiyi.baselib.utils.app;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Stand-in for the maker's baselib ActivityResourcesCompat: an activity's resources when its own
 * getResources() has none, taken from the application.
 */
public class ActivityResourcesCompat {

    public static Resources getResources(Activity activity) {
        return activity.getApplicationContext().getResources();
    }
}
