/*
 * The Builder collects a context and the autoRegister switch, and init() does the work only when
 * both are set. init() asks the package manager for the activities declared in the app's own
 * package and loads each class without initializing it. It passes every class carrying @RouterMap
 * that extends Activity to ActivityRouter under the annotation's value.
 */
package org.velreren.video.router;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.router.annotation.RouterMap;
import org.velreren.video.router.router.ActivityRouter;

/**
 * Sets the router up at start: with autoRegister, every activity the manifest declares that
 * carries a @RouterMap is registered under its route.
 */
public class QYRouterInitializer {

    private static final String TAG = "QYRouterInitializer";
    private final Context mContext;
    private final boolean mAutoRegister;

    private QYRouterInitializer(Builder builder) {
        mContext = builder.mContext;
        mAutoRegister = builder.mAutoRegister;
    }

    public void init() {
        if (!mAutoRegister || mContext == null) {
            return;
        }
        PackageInfo info;
        try {
            // GET_ACTIVITIES is what makes info.activities filled in. If the lookup fails, the
            // error is logged and nothing is registered.
            info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.e(TAG, e);
            return;
        }
        if (info.activities == null) {
            return;
        }
        for (ActivityInfo activity : info.activities) {
            try {
                // Passing false loads the class without running its static initializers, so
                // scanning the manifest does not initialize every activity.
                Class<?> cls = Class.forName(activity.name, false, mContext.getClassLoader());
                RouterMap route = cls.getAnnotation(RouterMap.class);
                // The Activity check keeps asSubclass from throwing for an annotated class that is
                // not an activity.
                if (route != null && Activity.class.isAssignableFrom(cls)) {
                    ActivityRouter.getInstance().register(route.value(), cls.asSubclass(Activity.class));
                }
            } catch (ClassNotFoundException | LinkageError e) {
                DebugLog.e(TAG, e);
            }
        }
    }

    public static class Builder {
        private Context mContext;
        private boolean mAutoRegister;

        public Builder context(Context context) {
            mContext = context;
            return this;
        }

        /**
         * Debug mode only adds to the debug log, which follows DebugLog's own switch.
         */
        public Builder isDebug(boolean debug) {
            return this;
        }

        public Builder autoRegister(boolean autoRegister) {
            mAutoRegister = autoRegister;
            return this;
        }

        public QYRouterInitializer build() {
            return new QYRouterInitializer(this);
        }
    }
}
