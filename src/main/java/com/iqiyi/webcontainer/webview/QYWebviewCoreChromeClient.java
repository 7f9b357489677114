/*
 * Forwards the WebView's progress and title callbacks to the panel it was built with, after the
 * platform's own handling. With a null panel it behaves as a plain WebChromeClient. Subclasses
 * reach the panel through mPanel.
 */
package com.iqiyi.webcontainer.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client's base: hands the page's progress and title to its panel.
 */
public class QYWebviewCoreChromeClient extends WebChromeClient {

    protected final QYWebviewCorePanel mPanel;

    public QYWebviewCoreChromeClient(QYWebviewCorePanel panel) {
        mPanel = panel;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mPanel != null) {
            mPanel.onProgressChange(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mPanel != null) {
            mPanel.onTitleChange(title);
        }
    }
}
