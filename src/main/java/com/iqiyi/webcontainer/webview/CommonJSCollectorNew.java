/*
 * Takes the error and timing reports that the page's script sends through the JavaScript interface
 * and writes them onto the JsTimingItem that DelegateUtil currently holds. Each entry point looks
 * the item up again on every call and returns when there is none, so reports that arrive while no
 * item exists are dropped. jstiming fills the page-level spans from the navigation timing object,
 * resourceTiming fills comma-separated lists of resource durations, and jserror appends one line
 * per error. As JavaScript interface methods, they run on the WebView's bridge thread, not the
 * main thread.
 */
package com.iqiyi.webcontainer.webview;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.iqiyi.webcontainer.dependent.DelegateUtil;
import com.iqiyi.webcontainer.model.JsTimingItem;
import com.qiyi.baselib.net.NetWorkTypeUtils;
import com.qiyi.baselib.utils.app.ApkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;

/**
 * The page's "qyJsCollector" object: the script CommonWebViewClient injects after each page
 * reports script errors and the page's and its resources' timings here. They fill the current
 * JsTimingItem, which QYWebviewBusinessUtil.trySendTimingPingback sends when the page closes.
 */
public class CommonJSCollectorNew {

    private static final String TAG = "CommonJSCollectorNew";
    private final Context mContext;

    public CommonJSCollectorNew(Activity activity) {
        // The application context is held so the collector does not keep the activity.
        mContext = activity.getApplicationContext();
    }

    @JavascriptInterface
    public void jserror(String msg, String script, String line, String col, String stack) {
        JsTimingItem item = DelegateUtil.getInstance().getJsTimingItem();
        if (item != null) {
            item.htmlerr.add(msg + "@" + script + ":" + line + ":" + col);
        }
    }

    @JavascriptInterface
    public void jstiming(String href, String timing) {
        JsTimingItem item = DelegateUtil.getInstance().getJsTimingItem();
        if (item == null) {
            return;
        }
        try {
            JSONObject t = new JSONObject(timing);
            // start is used only to decide shouldPingback below. optLong gives 0 when the key is
            // missing.
            long start = t.optLong("navigationStart");
            item.pu = href;
            item.v = ApkUtil.getVersionName(mContext);
            item.u = QyContext.getQiyiId(mContext);
            item.ntwk = NetWorkTypeUtils.getNetWorkType(mContext);
            // Each span is a string, and it is empty when a phase did not report (see span).
            item.tltm = span(t, "navigationStart", "loadEventEnd");
            item.dnstm = span(t, "domainLookupStart", "domainLookupEnd");
            item.tcptm = span(t, "connectStart", "connectEnd");
            item.reqtm = span(t, "requestStart", "responseStart");
            item.restm = span(t, "responseStart", "responseEnd");
            item.domtm = span(t, "domLoading", "domComplete");
            item.whitm = span(t, "navigationStart", "responseStart");
            item.ititm = span(t, "navigationStart", "domContentLoadedEventEnd");
            // A zero or missing navigationStart means no real timing arrived, so the item is
            // marked not to be sent. The fields above are still written.
            item.shouldPingback = start > 0;
        } catch (JSONException e) {
            DebugLog.e(TAG, e);
        }
    }

    @JavascriptInterface
    public void resourceTiming(String href, String entries) {
        JsTimingItem item = DelegateUtil.getInstance().getJsTimingItem();
        if (item == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(entries);
            StringBuilder all = new StringBuilder();
            StringBuilder js = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                JSONObject entry = array.optJSONObject(i);
                // Entries that are not objects, or whose entryType is not "resource", are skipped
                // and add nothing to either list.
                if (entry == null || !"resource".equals(entry.optString("entryType"))) {
                    continue;
                }
                // Durations come in fractional milliseconds and are rounded, so 12.6 becomes 13.
                long duration = Math.round(entry.optDouble("duration", 0));
                // The comma goes in only after the first value, so three resources give "13,4,250"
                // with no leading comma.
                all.append(all.length() > 0 ? "," : "").append(duration);
                if ("script".equals(entry.optString("initiatorType"))) {
                    js.append(js.length() > 0 ? "," : "").append(duration);
                }
            }
            // Both lists replace any earlier ones, so a second call overwrites the first call's
            // values rather than adding to them.
            item.resltm = all.toString();
            item.jstm = js.toString();
        } catch (JSONException e) {
            DebugLog.e(TAG, e);
        }
    }

    private static String span(JSONObject timing, String from, String to) {
        long start = timing.optLong(from);
        long end = timing.optLong(to);
        // From 1000 to 1350 this gives "350". A missing or zero start gives "", and so does an end
        // before the start, including a missing end.
        return start > 0 && end >= start ? String.valueOf(end - start) : "";
    }
}
