package org.velreren.video.router.callback;

import android.content.Context;

/**
 * Hears what became of a route: about to open, opened, no activity for it, or failed.
 */
public interface IRouteCallBack {
    void beforeOpen(Context context, String url);

    void afterOpen(Context context, String url);

    void notFound(Context context, String url);

    void error(Context context, String url, Throwable throwable);
}
