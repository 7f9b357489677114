package com.iqiyi.webcontainer.webview;

import android.content.Context;

/**
 * Hands out the panels' web views. It keeps the last one handed out until it is destroyed
 * (destroy()), so the cache never holds a destroyed view.
 */
public class QYWebviewCoreCache {

    private static final QYWebviewCoreCache INSTANCE = new QYWebviewCoreCache();

    private QYWebviewCore mCore;

    public static QYWebviewCoreCache shareIntance() {
        return INSTANCE;
    }

    public synchronized QYWebviewCore obtain(Context context) {
        mCore = new QYWebviewCore(context);
        return mCore;
    }

    public synchronized void destroy() {
        mCore = null;
    }
}
