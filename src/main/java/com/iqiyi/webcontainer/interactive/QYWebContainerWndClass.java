package com.iqiyi.webcontainer.interactive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerBundle;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;

/**
 * Window class of the container: decorates the title bar and the content and follows the page.
 * The container creates it by name (QYWebContainerWndClassPool) and fills mContext and mHostContainer.
 * Every hook does nothing here; subclasses override what they need.
 */
public class QYWebContainerWndClass {

    public Context mContext;
    public QYWebContainer mHostContainer;

    public Context getContext() {
        return mContext;
    }

    public void decorateTitleBar(QYWebCustomNav nav) {
    }

    public void setBackground(Drawable background) {
    }

    public View buildTitleBar(LinearLayout parent) {
        return null;
    }

    public void buildContent(FrameLayout outterLayout, LinearLayout middleLayout) {
    }

    public void buildComplete(QYWebContainer container, QYWebContainerConf conf, QYWebviewCoreBridgerBundle bundle) {
    }

    public void onTitleChange(QYWebContainer container, String title) {
    }

    public void onProgressChange(QYWebContainer container, int progress) {
    }

    public void onPageStarted(QYWebviewCorePanel panel, WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(QYWebviewCorePanel panel, WebView view, String url) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
