package com.iqiyi.webcontainer.webview;

import android.content.Context;

/**
 * Hands out the panels' web views: a new one each time, so it never hands out a destroyed view.
 */
public class QYWebviewCoreCache {

    private static final QYWebviewCoreCache INSTANCE = new QYWebviewCoreCache();

    public static QYWebviewCoreCache shareIntance() {
        return INSTANCE;
    }

    public QYWebviewCore obtain(Context context) {
        return new QYWebviewCore(context);
    }

    /** Nothing is kept, so nothing is let go. */
    public void destroy() {
    }
}
