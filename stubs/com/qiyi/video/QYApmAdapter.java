package com.qiyi.video;

import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the maker's performance-monitoring (APM) adapter: times a web view's page load from
 * traceEnter to traceLeave and logs the time under the "QYApm" tag.
 */
public class QYApmAdapter {

    private static final Map<WebView, Long> STARTS = new WeakHashMap<>();

    public static synchronized void traceEnter(WebView view, String name) {
        if (view != null) {
            STARTS.put(view, SystemClock.elapsedRealtime());
        }
    }

    public static synchronized void traceLeave(WebView view, String name) {
        Long start = view == null ? null : STARTS.remove(view);
        if (start != null) {
            Log.d("QYApm", name + " page load " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
