/*
 * Keeps a count of activities that have started and not yet stopped, and starts a session only
 * when that count leaves zero. Moving from one activity to another keeps the count above zero, so
 * it starts nothing.
 */
package org.velreren.android.pingback.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.velreren.android.pingback.utils.SessionManager;

/**
 * Starts a new session (citime, de) each time the app comes to the foreground.
 */
public class PingbackActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private int mStarted = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value. For example, A starts (0 to 1, new session), B
        // starts (1 to 2, none), both stop (back to 0), and the next start opens a new session.
        if (mStarted++ == 0) {
            SessionManager.startSession();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The floor at zero means a stop with no matching start cannot push the count negative,
        // which would hold back the next session.
        if (mStarted > 0) {
            mStarted--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
