package com.iqiyi.webcontainer.webview;

import android.app.Activity;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The app-wide registry of page actions: a page's bridge call whose action is registered here
 * reaches its Callback (see QYWebviewCore).
 */
public class QYWebviewCoreBridgerAgent {

    private static final QYWebviewCoreBridgerAgent INSTANCE = new QYWebviewCoreBridgerAgent();

    private final ConcurrentHashMap<String, Callback> mCallbacks = new ConcurrentHashMap<>();

    public static QYWebviewCoreBridgerAgent shareIntance() {
        return INSTANCE;
    }

    public void register(String action, Callback callback) {
        if (action != null && callback != null) {
            mCallbacks.put(action, callback);
        }
    }

    Callback get(String action) {
        return action == null ? null : mCallbacks.get(action);
    }

    /**
     * Handles one page action. It runs on the bridge's thread; the answer goes back through
     * the given QYWebviewCoreCallback.
     */
    public interface Callback {
        void invoke(Activity activity, QYWebviewCorePanel panel, JSONObject data, QYWebviewCoreCallback callback);
    }
}
