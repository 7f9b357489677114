package org.velreren.basecore.widget.commonwebview.websocket;

import android.webkit.WebView;

/**
 * The page's "WebSocketFactory" object (CommonWebView.setSupportWebSocket). Only its construction
 * is on the container's path; the page-facing socket calls come with the screens that add it.
 */
public class WebSocketFactory {

    private final WebView mWebView;
    private final Object mHandler;

    public WebSocketFactory(WebView webView, Object handler) {
        mWebView = webView;
        mHandler = handler;
    }
}
