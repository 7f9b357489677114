/*
 * Keeps a concurrent map from route key to activity class and starts whichever class a URL's route
 * maps to. register and open both build keys through routeOf, so query and fragment never affect
 * the lookup. open turns the URL's query into string extras, adds the QYIntent's own extras and
 * flags, then reports to the optional callback: notFound when no class matches, otherwise
 * beforeOpen followed by either afterOpen or error.
 */
package org.velreren.video.router.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.router.callback.IRouteCallBack;
import org.velreren.video.router.intent.QYIntent;

/**
 * Opens activities by route URL. A route is the URL's scheme, host and path; the activity that
 * carries it in its @RouterMap is registered at start (QYRouterInitializer). The URL's query
 * parameters go along as string extras. A route that no activity carries is answered as not found.
 */
public class ActivityRouter {

    private static final String TAG = "ActivityRouter";
    private static final ActivityRouter INSTANCE = new ActivityRouter();

    /**
     * Route key to activity; a second register for the same route replaces the first, and the
     * concurrent map lets lookups run while registration goes on elsewhere.
     */
    private final ConcurrentHashMap<String, Class<? extends Activity>> mRoutes = new ConcurrentHashMap<>();

    public static ActivityRouter getInstance() {
        return INSTANCE;
    }

    public void register(String url, Class<? extends Activity> activity) {
        mRoutes.put(routeOf(url), activity);
    }

    public void start(Context context, QYIntent intent) {
        open(context, intent, null, false);
    }

    public void start(Context context, String url) {
        open(context, new QYIntent(url), null, false);
    }

    public void start(Context context, String url, IRouteCallBack callBack) {
        open(context, new QYIntent(url), callBack, false);
    }

    public void startForResult(Activity activity, QYIntent intent, IRouteCallBack callBack) {
        open(activity, intent, callBack, true);
    }

    private void open(Context context, QYIntent qyIntent, IRouteCallBack callBack, boolean forResult) {
        String url = qyIntent.getUrl();
        // A null URL takes the not-found path without a lookup.
        Class<? extends Activity> target = url == null ? null : mRoutes.get(routeOf(url));
        if (target == null) {
            DebugLog.w(TAG, "no activity for route ", url);
            if (callBack != null) {
                callBack.notFound(context, url);
            }
            return;
        }
        Intent intent = new Intent(context, target);
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        // Added after the query values, so an extra with the same name as a query parameter
        // overwrites it.
        intent.putExtras(qyIntent.getExtras());
        intent.addFlags(qyIntent.getFlags());
        // Starting an activity from a non-activity context, such as the application, needs a new
        // task or the platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (callBack != null) {
            callBack.beforeOpen(context, url);
        }
        // beforeOpen has already fired; a RuntimeException from the start, such as no activity
        // resolving, goes to error instead of afterOpen.
        try {
            if (forResult) {
                ((Activity) context).startActivityForResult(intent, qyIntent.getRequestCode());
            } else {
                context.startActivity(intent);
            }
        } catch (RuntimeException e) {
            DebugLog.e(TAG, e);
            if (callBack != null) {
                callBack.error(context, url, e);
            }
            return;
        }
        if (callBack != null) {
            callBack.afterOpen(context, url);
        }
    }

    private static String routeOf(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getAuthority() + (uri.getPath() == null ? "" : uri.getPath());
    }
}
