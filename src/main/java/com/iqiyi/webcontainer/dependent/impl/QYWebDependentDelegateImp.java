/*
 * Answers the web container's policy questions from stored configuration and passes other work to
 * shared modules. Most checks read a string from shared preferences: flags compare it with "1",
 * and plain lists test it with contains. The native API lists fall back to a cross-process store
 * when the preference is empty. The API whitelist is matched by host and domain suffix, and the
 * blacklist by the URL without its query. Sharing, cookie lookup, activity results and image
 * saving go to the module manager, the bridge callback singleton or the image loader. The download
 * style, location callback and nav colour are plain stored state.
 */
package com.iqiyi.webcontainer.dependent.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.webcontainer.commonwebview.CommonWebView;
import com.iqiyi.webcontainer.commonwebview.CommonWebViewClientImp;
import com.iqiyi.webcontainer.commonwebview.QYWebViewCoreBridgerAgentCallbackImp;
import com.iqiyi.webcontainer.dependent.LocationPermissionCallback;
import com.iqiyi.webcontainer.dependent.QYWebDependentDelegate;
import com.iqiyi.webcontainer.interactive.INewBaseWebViewClient;
import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.model.BottomDownloadViewItem;
import com.iqiyi.webcontainer.utils.CommonWebViewUtils;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.net.NetWorkTypeUtils;
import com.qiyi.baselib.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.deliver.share.ShareBean;
import org.velreren.android.video.PingbackTool;
import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoader;
import org.velreren.basecore.io.multiprocess.ConsistencyDataUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.commonwebview.WebViewCallBack;
import org.velreren.basecore.widget.commonwebview.WebViewShareItem;
import org.velreren.context.QyContext;
import org.velreren.video.module.deliver.exbean.ClickPingbackStatistics;
import org.velreren.video.module.icommunication.ModuleManager;

public class QYWebDependentDelegateImp implements QYWebDependentDelegate {
    public static final String TAG = "QYWebDependentDelegateImp";
    private static final String PS_NAME = "apm_policy";
    private static final String PS_KEY_WEBVIEW_TAUTHCOOKIE = "webViewTauthCookie";

    public BottomDownloadViewItem bottomStyle = null;

    private boolean immersionFlag;

    private LocationPermissionCallback locationPermissionCallback;

    /**
     * True only when the webview_sp value is exactly "1"; an unset key gives the empty default and
     * so false.
     */
    @Override
    public boolean isConvertWebToNativeVedio() {
        DebugLog.v(TAG, "value", SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_CONVERT_NATIVE_VIDEO", "", "webview_sp") + "");
        return TextUtils.equals("1", SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_CONVERT_NATIVE_VIDEO", "", "webview_sp"));
    }

    @Override
    public boolean loadNativeVedio(Activity activity, String url) {
        return false;
    }

    /**
     * A URL without a host, or with no configured whitelist, is refused; otherwise the first entry
     * whose domain matches returns true.
     */
    @Override
    public boolean isInAPIInvokeWhiteList(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!StringUtils.isEmpty(host) && getJsBridgeList() != null) {
            String[] jsBridgeList = getJsBridgeList();
            for (String s : jsBridgeList) {
                if (hostMatchesDomain(host, s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ignores case, surrounding spaces in the entry and a leading dot. Example: host
     * "m.Example.com" and entry " .example.com" become "m.example.com" and "example.com" and match
     * through the "." + d suffix. "badexample.com" does not match, because the suffix must begin
     * with a dot.
     */
    private static boolean hostMatchesDomain(String host, String domain) {
        if (StringUtils.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String d = domain.trim().toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        // An entry that is empty after trimming and removing the dot, such as ".", matches no host
        // instead of every host.
        if (d.isEmpty()) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    @Override
    public boolean isInAPIInvokeBlackList(String url) {
        return UrlIsInAPIInvokeBlackList(url, getNativeApiBlackList());
    }

    /**
     * Substring test on the whole stored string: true if the URL appears anywhere in it. The
     * offline and wake-up lists below work the same way.
     */
    @Override
    public boolean isInWhiteList(String url) {
        DebugLog.v(TAG, "value", SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_WHITE_LIST", "") + "");
        return SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_WHITE_LIST", "").contains(url);
    }

    @Override
    public boolean isGlobalOfflineCache() {
        return TextUtils.equals("1", SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_OFFLINE", ""));
    }

    @Override
    public boolean isInOfflineWhiteList(String url) {
        DebugLog.v(TAG, "value", SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_OFFLINE_WHILE_LIST", "") + "");
        return SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_OFFLINE_WHILE_LIST", "").contains(url);
    }

    @Override
    public byte[] readOfflineCacheBuffer(String url) {
        return null;
    }

    @Override
    public boolean isURLCanStartThridAPP(String url) {
        DebugLog.v(TAG, "value", SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_WAKE_WHILE_LIST", "") + "");
        return SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_WAKE_WHILE_LIST", "").contains(url);
    }

    /**
     * Builds two space-led name/version tokens, so the result begins with a space. The app name is
     * chosen by comparing the package name with the constant after its underscores become dots. If
     * the package lookup fails, nothing has been appended and an empty string is returned.
     */
    @Override
    public String initUserAgent() {
        String iqiyi_pkg = "com_qiyi_video";
        String now_pkg = QyContext.getAppContext().getPackageName();

        String appName = now_pkg.equals(iqiyi_pkg.replaceAll("_", ".")) ? "iqiyi" : "pps";
        String appVersion = null;

        StringBuffer str = new StringBuffer();
        try {
            PackageManager manager = QyContext.getAppContext().getPackageManager();
            //获取包的信息
            PackageInfo info = manager.getPackageInfo(QyContext.getAppContext().getPackageName(), 0);
            appVersion = info.versionName;

            str.append(" ");
            str.append("IqiyiApp/");
            str.append(appName);
            str.append(" ");
            str.append("IqiyiVersion/");
            str.append(appVersion);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.d(TAG, e);
        }
        return str.toString();
    }

    /**
     * A null result means no whitelist, which makes isInAPIInvokeWhiteList refuse every URL. split
     * drops trailing empty entries, and empty entries such as the middle one in "a,,b" are
     * rejected later by hostMatchesDomain.
     */
    private String[] getJsBridgeList() {
        String temp = SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_NATIVE_API_WHITE_LIST", "", "webview_sp");
        if (StringUtils.isEmpty(temp)) {
            temp = ConsistencyDataUtils.getValueSync(QyContext.getAppContext(), "_NC_NATIVE_API_WHITE_LIST", "");
            if (StringUtils.isEmpty(temp)) return null;
        }
        try {
            return temp.split(",");
        } catch (PatternSyntaxException e) {
            return null;
        }
    }

    private JSONArray getNativeApiBlackList() {
        try {
            String temp = SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_NATIVE_API_BLACK_LIST", "", "webview_sp");
            if (StringUtils.isEmpty(temp)) {
                temp = ConsistencyDataUtils.getValueSync(QyContext.getAppContext(), "_NC_NATIVE_API_BLACK_LIST", "");
                if (StringUtils.isEmpty(temp)) return null;
            }
            JSONObject jsonObject = new JSONObject(temp);
            JSONArray blacklist = jsonObject.optJSONArray("blacklist");
            return blacklist;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean UrlIsInAPIInvokeBlackList(String url, JSONArray blacklist) {
        if (blacklist != null && url != null) {
            for (int i = 0; i < blacklist.length(); i++) {
                int index = url.contains("?") ? url.indexOf("?") : url.length();
                if (TextUtils.equals(url.substring(0, index), blacklist.optString(i))) return true;
            }
        }
        return false;
    }

    @Override
    public String getCloudControlLoadUrl() {
        return SharedPreferencesFactory.get(QyContext.getAppContext(), "_NC_WEB_LOAD_URL_LIST", "");
    }

    @Override
    public INewBaseWebViewClient getIBaseWebViewClient() {
        return new CommonWebViewClientImp();
    }

    @Override
    public String getNetWorkApnType(Context context) {
        return NetWorkTypeUtils.getNetWorkApnType(context);
    }

    @Override
    public boolean isURLOfflineCache(String url) {
        return false;
    }

    /**
     * 设置沉浸式状态栏
     * @param containerItem 网页容器item
     */

    @Override
    public void setIsImmersionTitleBar(QYWebContainer containerItem) {
        // Only CommonWebView containers get the immersive title bar; other containers are left
        // unchanged.
        if (containerItem instanceof CommonWebView) {
            ((CommonWebView) containerItem).setIsImmersionTitleBar();
        }
    }

    @Override
    public String getTauthcookieSwitch(Context context) {
        // Read from the apm_policy file rather than webview_sp; empty when unset.
        return SharedPreferencesFactory.get(context, PS_KEY_WEBVIEW_TAUTHCOOKIE, "", PS_NAME);
    }

    @Override
    public String getTauthCookie() {
        // Asks the passport module, through the host-process call, for data chosen by a fixed
        // request code; a result that is not a String makes the cast throw.
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(102));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the bridge callback singleton, the same instance that destroy() releases.
        QYWebViewCoreBridgerAgentCallbackImp.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 创建分享popupwindow
     */
    @Override
    public WebViewCallBack.ISharePopWindow createSharePopWindow(QYWebviewCorePanel webviewCorePanel) {
        // Each onShow builds a new ShareBean from the item and sends it to the share module with
        // the panel's host activity as context. It then reports a share_click pingback with the
        // same block.
        return new WebViewCallBack.ISharePopWindow() {
            @Override
            public void onShow(WebViewShareItem item, String block) {
                ShareBean shareBean = new ShareBean();

                shareBean.setTitle(item.getTitle());
                shareBean.setUrl(item.getLink());
                shareBean.setDes(item.getDesc());
                shareBean.setDialogTitle(item.getDialogTitle());

                // When exactly one platform is remembered, that platform is shared directly. With
                // none or several, the item's own platform is used, and a non-null list is still
                // passed below as the custom item set.
                if (item.getLastSharePlatforms() != null
                        && item.getLastSharePlatforms().length == 1) {
                    shareBean.setPlatform(item.getLastSharePlatforms()[0]);
                } else {
                    shareBean.setPlatform(item.getPlatform());
                }
                shareBean.setShareType(item.getShareType());

                shareBean.setShareResultListener(item.getIonShareResultListener());
                shareBean.setMiniAppBundle(item.getMPBundle());
                if (item.getLastSharePlatforms() != null) {
                    shareBean.setCustomizedSharedItems(item.getLastSharePlatforms());
                }
                // Image URL and GIF path are set only when non-empty, so otherwise the bean keeps
                // its defaults.
                if (!StringUtils.isEmpty(item.getImgUrl())) {
                    shareBean.setBitmapUrl(item.getImgUrl());
                }
                if (!StringUtils.isEmpty(item.getGifLocalPath())) {
                    //设置gif图片的本地地址
                    shareBean.setGifImgPath(item.getGifLocalPath());
                }
                // Only the "titlebar" block counts as the webview page; any other block, null
                // included, gets "undefinition_page".
                if ("titlebar".equals(block)) {
                    shareBean.setRpage("webview");
                } else {
                    shareBean.setRpage("undefinition_page");
                }
                shareBean.context = webviewCorePanel.mHostActivity;
                ModuleManager.getInstance().getShareModule().sendDataToModule(shareBean);

                ClickPingbackStatistics clickPingbackStatistics = new ClickPingbackStatistics();
                clickPingbackStatistics.rpage = "webview";
                clickPingbackStatistics.rseat = "share_click";
                clickPingbackStatistics.block = block;
                PingbackTool.deliverClickPingback(webviewCorePanel.mHostActivity, clickPingbackStatistics);
            }
        };
    }

    @Override
    public void destroy() {
        //释放callback
        QYWebViewCoreBridgerAgentCallbackImp.getInstance().destroy();
    }

    //保存到相册
    @Override
    public void saveBitmap2Album(String imgUrl) {
        if (imgUrl == null) {
            return;
        }
        // The bitmap is fetched asynchronously. On success it is inserted into the system image
        // store, titled WEBVIEW plus the local date and time as underscore-joined digits and
        // ".jpg". A failure only logs the status code.
        ImageLoader.getBitmapRawData(QyContext.getAppContext(), imgUrl, true, new AbstractImageLoader.ImageListener() {
            @Override
            public void onSuccessResponse(Bitmap response, String identifier) {
                MediaStore.Images.Media.insertImage(QyContext.getAppContext()
                                .getContentResolver(), response,
                        new SimpleDateFormat("'WEBVIEW'_yyyyMMdd_HHmmss", Locale.CHINA)
                                .format(new Date()) + ".jpg", null);
            }

            @Override
            public void onErrorResponse(int statusCode) {
                DebugLog.e(TAG, statusCode + "");
            }
        });
    }

    //添加通用参数和公共参数
    @Override
    public String addParams(String url) {
        // URLs containing that host are returned without the common parameters; all others get
        // them from CommonWebViewUtils.
        if (url.contains("www.pps.tv")) return url;
        return CommonWebViewUtils.getUrlWithCommonParams(QyContext.getAppContext(), url);
    }

    @Override
    public String getDownloadRemindInterval(Context mContext) {
        return SharedPreferencesFactory.get(mContext, "DOWNLOAD_REMIND_INTERVAL", "", "webview_sp");
    }

    @Override
    public int getWebviewOptimizel(Context mContext) {
        return SharedPreferencesFactory.get(mContext, "SP_KEY_WEBVIEW_OPTIMIZE", 0, "webview_sp");
    }

    /**
     * Fixed colours and a button radius of 15; getBottomDownloadStyle returns null until this has
     * been called.
     */
    @Override
    public void setBottomDownloadStyle() {
        bottomStyle = new BottomDownloadViewItem();
        bottomStyle.backgroundColor = "#f5f5f5";
        bottomStyle.backgroundCoverColor = "#23D41E";
        bottomStyle.textColor = "#333333";
        bottomStyle.textCoverColor = "#FFFFFF";
        bottomStyle.buttonRadius = 15;
    }

    @Override
    public BottomDownloadViewItem getBottomDownloadStyle() {
        return bottomStyle;
    }

    @Override
    public void setLocationPermissionCallback(LocationPermissionCallback locationPermissionCallback) {
        this.locationPermissionCallback = locationPermissionCallback;
    }

    @Override
    public LocationPermissionCallback getLocationPermissionCallback() {
        return locationPermissionCallback;
    }

    /**
     * Stays 0 until setNavBackgroundColor is called.
     */
    private int navBackgroundColor;

    @Override
    public void setNavBackgroundColor(int navBackgroundColor){
        this.navBackgroundColor = navBackgroundColor;
    }

    @Override
    public int getNavBackgroundColor() {
        return navBackgroundColor;
    }
}
