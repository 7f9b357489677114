package org.velreren.android.pingback.context;

import android.content.Context;

/**
 * The application context the library works with, set by the first initializer.
 */
public final class PingbackContextHolder {
    private static volatile Context sContext;

    private PingbackContextHolder() {
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
