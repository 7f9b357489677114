/*
 * Hooks for page loading whose defaults decide nothing; a subclass overrides only the hooks it
 * needs, as CommonHelpCommonResClient does with interceptRequest to serve offline files.
 */
package com.iqiyi.webcontainer.interactive;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;

/**
 * A custom part of the page client that CommonWebViewClient asks first (setCustomWebViewClientInterface).
 * The defaults leave every decision to CommonWebViewClient.
 */
public class INewBaseWebViewClient {

    public boolean urlLoading(QYWebviewCorePanel panel, WebView view, String url) {
        // false leaves the URL to CommonWebViewClient's own handling.
        return false;
    }

    public void pageStarted(QYWebviewCorePanel panel, WebView view, String url, Bitmap favicon) {
    }

    public void pageFinished(QYWebviewCorePanel panel, WebView view, String url) {
    }

    public void receivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void loadResource(WebView view, String url) {
    }

    public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
        // null means this client gives no response, so the request loads as usual from the
        // network.
        return null;
    }
}
