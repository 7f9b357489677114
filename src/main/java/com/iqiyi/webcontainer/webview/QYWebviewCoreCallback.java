package com.iqiyi.webcontainer.webview;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * The way back to the page for one bridge call: invoke hands the handler's answer
 * ({"data":..., "result":...}) to the page's callback. With keep set, the page keeps its callback
 * for later answers to the same call.
 */
public class QYWebviewCoreCallback {

    private final QYWebviewCore mCore;
    private final String mCallbackId;

    QYWebviewCoreCallback(QYWebviewCore core, String callbackId) {
        mCore = core;
        mCallbackId = callbackId;
    }

    public void invoke(JSONObject result, boolean keep) {
        if (mCore == null || mCallbackId == null || mCallbackId.isEmpty()) {
            return;
        }
        final String script = QYWebviewCore.JS_OBJECT + "._callback(" + JSONObject.quote(mCallbackId) + ","
                + (result == null ? "null" : result.toString()) + "," + keep + ");";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCore.evaluateJavascript(script, null);
            }
        });
    }
}
