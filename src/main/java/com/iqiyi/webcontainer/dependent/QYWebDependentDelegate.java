/*
 * Declares, without implementing, the calls the container makes into the app. The app passes its
 * implementation to DelegateUtil.setDelegate. DelegateUtil's user agent, network type and remind
 * interval getters forward to it, and they return null while no delegate is set. Several members
 * come as set/get pairs whose value the implementation must keep between the two calls.
 */
package com.iqiyi.webcontainer.dependent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.webcontainer.interactive.INewBaseWebViewClient;
import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.model.BottomDownloadViewItem;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;

import org.velreren.basecore.widget.commonwebview.WebViewCallBack;

/**
 * What the container asks of the app: cloud-controlled lists and switches, user agent, common
 * URL parameters, cookies, sharing, saving images, download bar style and result forwarding.
 */
public interface QYWebDependentDelegate {

    boolean isConvertWebToNativeVedio();

    boolean loadNativeVedio(Activity activity, String url);

    boolean isInAPIInvokeWhiteList(String url);

    boolean isInAPIInvokeBlackList(String url);

    boolean isInWhiteList(String url);

    boolean isGlobalOfflineCache();

    boolean isInOfflineWhiteList(String url);

    byte[] readOfflineCacheBuffer(String url);

    boolean isURLCanStartThridAPP(String url);

    String initUserAgent();

    String getCloudControlLoadUrl();

    INewBaseWebViewClient getIBaseWebViewClient();

    String getNetWorkApnType(Context context);

    boolean isURLOfflineCache(String url);

    void setIsImmersionTitleBar(QYWebContainer container);

    String getTauthcookieSwitch(Context context);

    String getTauthCookie();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    WebViewCallBack.ISharePopWindow createSharePopWindow(QYWebviewCorePanel panel);

    void destroy();

    void saveBitmap2Album(String imgUrl);

    String addParams(String url);

    String getDownloadRemindInterval(Context context);

    int getWebviewOptimizel(Context context);

    void setBottomDownloadStyle();

    BottomDownloadViewItem getBottomDownloadStyle();

    /**
     * Stores the callback for a page's location permission request; getLocationPermissionCallback
     * hands it back later.
     */
    void setLocationPermissionCallback(LocationPermissionCallback callback);

    LocationPermissionCallback getLocationPermissionCallback();

    /**
     * The implementation keeps this colour for getNavBackgroundColor; the container's own default
     * bar colour lives separately in QYWebContainerConf.
     */
    void setNavBackgroundColor(int color);

    int getNavBackgroundColor();
}
