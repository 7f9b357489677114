package com.iqiyi.webview.bridge;

import android.webkit.WebView;

/**
 * The outcome of a page's call that finishes later: resolve answers the page's call with
 * result 1 and the value, reject with result 0, the message and the code as data.
 */
public class Promise {

    private final WebView mView;
    private final String mAction;

    public Promise(WebView view, String action) {
        mView = view;
        mAction = action;
    }

    public void resolve(Object value) {
        JSModule.invoke(mView, mAction, 1, null, value);
    }

    public void reject(String code, String message) {
        JSModule.invoke(mView, mAction, 0, message, code);
    }
}
