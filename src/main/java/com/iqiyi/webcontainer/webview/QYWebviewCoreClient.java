package com.iqiyi.webcontainer.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The page client's base: tells the core's panel when a URL is about to load, when a page starts
 * (origin header, current URL) and when it ends.
 */
public class QYWebviewCoreClient extends WebViewClient {

    private final QYWebviewCore mCore;

    public QYWebviewCoreClient(QYWebviewCore core) {
        mCore = core;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mCore != null && mCore.mHostPanel != null) {
            mCore.mHostPanel.onStartLoadUrl(view, url);
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mCore != null && mCore.mHostPanel != null) {
            mCore.mHostPanel.setOriginView(url);
            mCore.mHostPanel.onPageStart(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCore != null) {
            mCore.setMayBeRedirect(false);
            if (mCore.mHostPanel != null) {
                mCore.mHostPanel.onPageEnd(view, url);
            }
        }
    }
}
