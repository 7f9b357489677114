package com.qiyi.baselib.utils.app;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Stand-in for the maker's utility library (com.qiyi.baselib): an activity's resources, taken
 * from the application when the activity has none yet.
 */
public class ActivityResourcesCompat {

    public static Resources getResources(Activity activity) {
        return activity.getApplicationContext().getResources();
    }
}
