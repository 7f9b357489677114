package com.iqiyi.webcontainer.webview;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A set of page actions. The shared bundle holds the actions window classes register for every
 * page; a panel also has a bundle of its own (QYWebviewCorePanel.conf).
 */
public class QYWebviewCoreBridgerBundle {

    private static final QYWebviewCoreBridgerBundle SHARED = new QYWebviewCoreBridgerBundle();

    private final ConcurrentHashMap<String, QYWebviewCoreBridgerAgent.Callback> mCallbacks = new ConcurrentHashMap<>();

    public static QYWebviewCoreBridgerBundle shareIntance() {
        return SHARED;
    }

    public void register(String action, QYWebviewCoreBridgerAgent.Callback callback) {
        if (action != null && callback != null) {
            mCallbacks.put(action, callback);
        }
    }

    QYWebviewCoreBridgerAgent.Callback get(String action) {
        return action == null ? null : mCallbacks.get(action);
    }
}
