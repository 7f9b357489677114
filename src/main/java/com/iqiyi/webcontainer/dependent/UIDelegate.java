package com.iqiyi.webcontainer.dependent;

import android.view.View;

import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;

import org.velreren.basecore.widget.commonwebview.WebViewCallBack;

/**
 * The container's replaceable UI parts: the error page and what its tap does, the download bar,
 * the share window.
 */
public interface UIDelegate {

    void setErrorPage(View errorPage);

    View getErrorPage();

    void setErrorPageOnclickCallback(ErrorPageOnclickCallback callback);

    ErrorPageOnclickCallback getErrorPageOnclickCallback();

    void seBottomDownloadUI(View bottomDownloadView);

    void destroy();

    void setUIReloadCallback(QYWebviewCorePanel.UIReloadCallback callback);

    QYWebviewCorePanel.UIReloadCallback getUIReloadCallback();

    WebViewCallBack.ISharePopWindow createSharePopWindow(QYWebviewCorePanel panel);

    interface ErrorPageOnclickCallback {
        void callback();
    }
}
