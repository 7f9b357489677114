package org.velreren.context.adapter;

import android.content.Context;

/**
 * Gives the host app's own ("baseline") context for a context that code such as a plugin passes in.
 */
public class ContextProviderMgr {

    /** The application context of the given context, or the context itself when it has none. */
    public static Context getBaseLineContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
