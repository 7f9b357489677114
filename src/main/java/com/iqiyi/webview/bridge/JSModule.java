package com.iqiyi.webview.bridge;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;

/**
 * The way back to a page for actions that answer later or more than once: the callback of the
 * page's latest call of an action on a web view is held (hold), and invoke answers it with
 * {"result", "msg", "data"}. An action the page has not called is answered to no one.
 */
public class JSModule {

    private static final String TAG = "JSModule";
    private static final Map<WebView, Map<String, Callback>> CALLBACKS = new WeakHashMap<>();

    public static synchronized void hold(WebView view, String action, Callback callback) {
        Map<String, Callback> callbacks = CALLBACKS.get(view);
        if (callbacks == null) {
            callbacks = new HashMap<>();
            CALLBACKS.put(view, callbacks);
        }
        callbacks.put(action, callback);
    }

    public static void invoke(WebView view, String action, int result, String msg, Object data) {
        Callback callback;
        synchronized (JSModule.class) {
            Map<String, Callback> callbacks = CALLBACKS.get(view);
            callback = callbacks == null ? null : callbacks.get(action);
        }
        if (callback == null) {
            DebugLog.v(TAG, "no page call of ", action, " to answer");
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", result);
            if (!TextUtils.isEmpty(msg)) {
                answer.put("msg", msg);
            }
            answer.put("data", data);
        } catch (JSONException e) {
            DebugLog.e(TAG, e);
        }
        callback.invoke(answer);
    }

    /** Hands an answer to the page. */
    public interface Callback {
        void invoke(JSONObject answer);
    }
}
