/*
 * Routes a hosted WebView's navigations, resource requests, errors and page lifecycle through one
 * client that adds app policy on top of the base core client. Navigations pass through
 * shouldOverrideUrlLoading. It applies redirect handling, a page-based blocklist, ad-page click
 * rules and a scheme allow list. Then filterUrl hands non-browser schemes to other apps, or swaps
 * an http host for a resolved IP. Resource requests can be answered from an offline cache chosen
 * in initData: either a map of file paths or a map of pre-opened streams that are each served
 * once. Load errors, HTTP status and page timing go to the shared JS timing item, and each
 * callback is also forwarded to the optional INewBaseWebViewClient.
 */
package com.iqiyi.webcontainer.interactive;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.Browser;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.iqiyi.webcontainer.conf.QYWebRemoteDebug;
import com.iqiyi.webcontainer.dependent.DelegateUtil;
import com.iqiyi.webcontainer.webview.QYWebviewBusinessUtil;
import com.iqiyi.webcontainer.webview.QYWebviewCoreCache;
import com.iqiyi.webcontainer.webview.QYWebviewCoreClient;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.utils.InteractTool;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.video.QYApmAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.io.multiprocess.ConsistencyDataUtils;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.CustomDialog;
import org.velreren.basecore.widget.commonwebview.dns.DnsHelper;
import org.velreren.basecore.widget.commonwebview.resclient.ResMap;
import org.velreren.basecore.widget.commonwebview.resclient.WebResMap;
import org.velreren.context.QyContext;
import org.velreren.webview.R;

/**
 * Must be built with a panel whose WebView already exists, because the super constructor takes it
 * and initData reads the panel's host activity.
 */
public class CommonWebViewClient extends QYWebviewCoreClient {
    private static String TAG = "CustomWebViewClient";
    private INewBaseWebViewClient iBaseWebViewClient;
    private QYWebviewCorePanel webviewCorePanel;
    //增加onPageStart、onPageFinish耗时信息
    private String className = "";
    /**
     * Schemes that shouldOverrideUrlLoading lets through; a navigation whose scheme is absent,
     * including a null scheme, is consumed and never loaded.
     */
    private Set<String> allowList = new HashSet<String>();

    /**
     * Schemes that stay inside the WebView; filterUrl sends any other scheme to an external VIEW
     * intent.
     */
    private List<String> browserList = new ArrayList<String>();
    /**
     * Global switch read in onReceivedSslError: when false, every certificate error is cancelled
     * without asking the user.
     */
    public static boolean NEED_SHOW_SSL = false;

    /**
     * Prefix matched against the failing URL in onReceivedError to decide whether the local
     * h5toutiao page replaces the error screen.
     */
    private static final String TOUTIAO_URL = "http://m.toutiao.iqiyi.com/top_";
    /**
     * Offline cache lookup from encoded resource URL to local file path, plus the special
     * h5toutiao key used on load errors.
     */
    private HashMap<String, String> resMap = new HashMap<String, String>();
    /**
     * Pre-opened streams keyed the same way as resMap; entries are removed as they are served.
     */
    private HashMap<String,FileInputStream> resInputStreamMap=new HashMap<String, FileInputStream>();

    public CommonWebViewClient(QYWebviewCorePanel webviewCorePanel) {
        super(webviewCorePanel.getWebview());
        this.webviewCorePanel = webviewCorePanel;
        // Runs after the panel field is set, since getAppWhiteList dereferences
        // webviewCorePanel.mHostActivity.
        initData();
    }

    /**
     * set custom webview client interface
     *
     */
    public void setCustomWebViewClientInterface(INewBaseWebViewClient iBaseWebViewClient) {
        this.iBaseWebViewClient = iBaseWebViewClient;
    }

    public void destroy() {
        if (iBaseWebViewClient != null) {

        }
    }

    /**
     * Extends the allow list after construction; a duplicate scheme is ignored by the set.
     */
    public void addAllowList(String scheme) {
        if (allowList == null) {
            allowList = new HashSet<>();
        }
        allowList.add(scheme);
    }

    /**
     * Fills the fixed scheme lists, adds any remotely configured schemes, and picks which offline
     * cache this client reads.
     */
    private void initData() {
        allowList.add("http");
        allowList.add("https");
        allowList.add("about");
        allowList.add("javascript");
        allowList.add("iqiyi");
        allowList.add("wtai");
        allowList.add("tel");
        allowList.add("iqiyi-phone");
        allowList.add("video");
        allowList.add("qiyimobile");
        allowList.add("qiyinb");
        allowList.add("pps_upload");
        allowList.add("pps_scanfile_pad");
        allowList.add("ppsplay");
        allowList.add("qiyiplug");
        allowList.add("rtsp");
        allowList.add("mms");
        allowList.add("content");
        allowList.add("file");
        allowList.add("ftp");
        allowList.add("tencent206978");
        allowList.add("intent");
        allowList.add("ctrip");
        allowList.add("weixin");
        allowList.add("iqiyipps");

        // Remote entries are added exactly as split, so surrounding spaces stay part of the scheme
        // string.
        String[] whiteArr = getAppWhiteList();
        if (whiteArr.length > 0) {
            allowList.addAll(Arrays.asList(whiteArr));
        }

        browserList.add("http");
        browserList.add("https");
        browserList.add("about");
        browserList.add("javascript");

        // A delegate value of 0 selects the path map from the internal "web" cache dir. Otherwise
        // both maps come from WebResMap, and only if its stream map exists; if not, both stay
        // empty. shouldInterceptRequest reads the stream map only when the same value is 1.
        if(DelegateUtil.getInstance().delegate!=null&&DelegateUtil.getInstance().delegate.getWebviewOptimizel(QyContext.getAppContext())==0){
            resMap = ResMap.getInstance(StorageCheckor.getInternalDataCacheDir(QyContext.getAppContext(), "web").getAbsolutePath()).getResMap();
         }else if(WebResMap.getInstance().getResInputStreamMap()!=null){
            resInputStreamMap=WebResMap.getInstance().getResInputStreamMap();
            resMap=WebResMap.getInstance().getResMap();
           }
    }

    /**
     * Reads a comma-separated scheme list from the webview_sp preferences, falling back to the
     * multi-process store. It returns an empty array when both are empty, so "a,b" gives
     * {"a","b"}.
     */
    private String[] getAppWhiteList() {
        String whiteList = SharedPreferencesFactory.get(webviewCorePanel.mHostActivity.getApplicationContext(), "_NC_WEB_WAKE_WHILE_LIST", "", "webview_sp");
        if (StringUtils.isEmpty(whiteList)) {
            whiteList = ConsistencyDataUtils.getValueSync(webviewCorePanel.mHostActivity.getApplicationContext(), "_NC_WEB_WAKE_WHILE_LIST", "");
            if (StringUtils.isEmpty(whiteList)) {
                return new String[0];
            }
        }

        return whiteList.split(",");
    }

    /**
     * 判断url是否包含视频host黑名单中的某一项
     */
    private boolean getVideoUrlBlackList(String url) {
        // Matches by substring anywhere in the URL, not by host. A list of "video,foo" matches any
        // URL containing "video" or "foo".
        if (webviewCorePanel == null ||
                webviewCorePanel.mHostActivity == null) {
            return false;
        }
        String videoBlackList = null;

        try {
            videoBlackList = SharedPreferencesFactory.get(webviewCorePanel.mHostActivity.getApplicationContext(), "VIDEO_URL_HOST_BLACK_LIST", "", "webview_sp");
        } catch (ActivityNotFoundException e) {
            DebugLog.e(TAG, e);
        }
        // The preference lookup may have thrown or returned empty, so the multi-process store is
        // tried before giving up with false.
        if (StringUtils.isEmpty(videoBlackList)) {
            videoBlackList = ConsistencyDataUtils.getValueSync(webviewCorePanel.mHostActivity.getApplicationContext(), "VIDEO_URL_HOST_BLACK_LIST", "");
            if (StringUtils.isEmpty(videoBlackList)) {
                return false;
            }
        }
        if (url == null) {
            return false;
        }

        String[] hostBlackList = videoBlackList.split(",");
        for (String videoBlackHost : hostBlackList) {
            if (url.contains(videoBlackHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断url是否包含视频host白名单中的某一项
     */
    private boolean getVideoHostUrlWhiteList(String url) {
        // Mirror of the blacklist check. shouldOverrideUrlLoading uses it to exempt pages that
        // also match a whitelist entry from scheme blocking.
        if (webviewCorePanel == null ||
                webviewCorePanel.mHostActivity == null) {
            return false;
        }
        String videoWhiteList = null;

        try {
            videoWhiteList = SharedPreferencesFactory.get(webviewCorePanel.mHostActivity.getApplicationContext(), "VIDEO_URL_HOST_WHITE_LIST", "", "webview_sp");
        } catch (ActivityNotFoundException e) {
            DebugLog.e(TAG, e);
        }
        if (StringUtils.isEmpty(videoWhiteList)) {
            videoWhiteList = ConsistencyDataUtils.getValueSync(QyContext.getAppContext(), "VIDEO_URL_HOST_WHITE_LIST", "");
            if (StringUtils.isEmpty(videoWhiteList)) {
                return false;
            }
        }


        if (url == null) {
            return false;
        }

        // Same substring rule as the blacklist: the first entry contained in the URL returns true.
        String[] hostUrlList = videoWhiteList.split(",");
        for (String videoWhiteHost : hostUrlList) {
            if (url.contains(videoWhiteHost)) {
                return true;
            }
        }

        return false;
    }

    /**
     * source Android common method
     *
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        DebugLog.log(TAG, "shouldOverrideUrlLoading: ", url);
        // Appends at most the first 100 characters of each navigated URL plus a comma, so a
        // 250-character URL adds 101 characters to url302.
        if (DelegateUtil.getInstance().getJsTimingItem() != null) {
            String reduceUrl = "";
            if(url.length()>100){
                reduceUrl=url.substring(0,100);
            }else{
                reduceUrl=url;
            }
            DelegateUtil.getInstance().getJsTimingItem().url302 += reduceUrl + ",";
        }
        QYWebRemoteDebug.sendURL2DebugTool(url);
        // 检测点播播放跳转
        if ((webviewCorePanel != null) && (QYWebviewBusinessUtil.checkRedirect(webviewCorePanel, url))) {
            // A detected playback redirect is handled natively and the WebView load is consumed.
            QYWebviewBusinessUtil.handleRedirect(webviewCorePanel);
            return true;
        } else if (isScheme(url)
                && getVideoUrlBlackList(webviewCorePanel.getURL()) && !getVideoHostUrlWhiteList(webviewCorePanel.getURL())) {
            // Reached for a non-http URL while the current page matches the video blacklist and
            // not the whitelist; the navigation is dropped silently.
            return true;
        }


        final Uri mUri = Uri.parse(url);
        // On devices whose Build.MANUFACTURER contains the checked vendor, commercial pages ask
        // before any non-http navigation, ahead of the forbid and click checks below. The load is
        // consumed either way, and filterUrl runs only on the positive button.
        if (webviewCorePanel.getIsCommercial() == 1 && Build.MANUFACTURER.toLowerCase().contains("samsung") && isScheme(url)) {
            if (webviewCorePanel.mHostActivity != null && !webviewCorePanel.mHostActivity.isFinishing()) {
                new CustomDialog.Builder(webviewCorePanel.mHostActivity).setTitle("爱奇艺将要打开第三方应用")
                        .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                filterUrl(url, webView, mUri);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).showDialog();
            }
            // Returned even when the activity is finishing and no dialog appears, so the link is
            // dropped.
            return true;
        } else if (url.contains("redirect_domain")) {
            // The redirect_domain query value becomes the Referer header of a fresh load. When the
            // value is empty, handling falls through to the checks below.
            Uri uri = Uri.parse(url);
            String domain = uri.getQueryParameter("redirect_domain");
            if (!StringUtils.isEmpty(domain)) {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", domain);
                webView.loadUrl(url, extraHeaders);

                DebugLog.log(TAG, "redirect_domain 请求，加入请求头");
                return true;
            }
        }
        // On commercial pages with mForbidScheme set to 1, non-http navigations without a valid
        // user click are dropped.
        if (this.webviewCorePanel.getIsCommercial() == 1 && webviewCorePanel.getWebViewConfiguration().mForbidScheme == 1
                && !this.webviewCorePanel.getIsValidClick() && isScheme(url)) {
            DebugLog.log(TAG, "广告页，用户主动点击了取消，拦截非主动点击", url);
            return true;
        } else if (this.webviewCorePanel.getIsCommercial() == 1 && webviewCorePanel.getIsValidClick() && isScheme(url)) {
            DebugLog.log(TAG, "广告页，用户主动点击了跳转，不做名单拦截", url);
            // A valid click on a commercial page skips the allow-list check but still needs
            // confirmation. A dialog failure is only logged and the load is still consumed.
            try {
                if (webviewCorePanel.mHostActivity != null && !webviewCorePanel.mHostActivity.isFinishing()) {
                    new CustomDialog.Builder(webviewCorePanel.mHostActivity).setTitle("爱奇艺将要打开第三方应用")
                            .setPositiveButton("打开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    filterUrl(url, webView, mUri);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.cancel_dialog, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).showDialog();
                }
            } catch (Exception e) {
                DebugLog.v(TAG, "dialog show failed");
            }
            return true;
        } else if (!allowList.contains(mUri.getScheme())) {
            // Schemes outside allowList stop here, including ones a page might try to open without
            // passing the ad rules above.
            DebugLog.log(TAG, "not allowed scheme: ", url);
            return true;
        } else if (filterUrl(url, webView, mUri)) {
            return true;
        } else {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    /**
     * source Android common method
     *
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Request-based path for API 21 and up. The order is replaceJS, then the custom client,
        // then the offline cache; the first non-null result wins.
        WebResourceResponse result = QYWebviewBusinessUtil.replaceJS(webviewCorePanel, request.getUrl().toString());
        if (result != null) return result;

        if (iBaseWebViewClient != null) {
            result = iBaseWebViewClient.interceptRequest(view, request);
        }
        // The cache variant follows the delegate value: 1 reads one-shot streams, anything else
        // reads the path map.
        if ((result == null) && QYWebviewBusinessUtil.isGlobalOfflineCache()) {
            if(DelegateUtil.getInstance().delegate!=null&&DelegateUtil.getInstance().delegate.getWebviewOptimizel(QyContext.getAppContext())==1){
                result=replaceResourceWithLocalInputStream(request.getUrl());
            }else{
                result = replaceResourceWithLocal(request.getUrl());
            }
        }
        // A response with a null stream, as replaceResourceWithLocal yields when the file cannot
        // be opened, counts as a miss and goes to the network.
        if ((result != null) && result.getData() != null) {
            DebugLog.v(TAG, "replaceResourceWithLocalInputStream" + request.getUrl().toString());
            return result;
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Pre-API-21 entry point. Besides replaceJS it only consults the offline cache; the custom
     * client's interceptRequest is not called here.
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse result = QYWebviewBusinessUtil.replaceJS(webviewCorePanel, url);
        if (result != null) return result;

        // On API 21 and up the request-based overload does the cache lookups, so this one returns
        // null right after replaceJS.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }

        if (QYWebviewBusinessUtil.isGlobalOfflineCache()) {
            if(DelegateUtil.getInstance().delegate!=null&&DelegateUtil.getInstance().delegate.getWebviewOptimizel(QyContext.getAppContext())==1){
                result=replaceResourceWithLocalInputStream(Uri.parse(url));
            }else{
                result = replaceResourceWithLocal(Uri.parse(url));
            }
            if ((result != null) && result.getData() != null) {
                DebugLog.v(TAG, "replaceResourceWithLocalInputStream" + result.getData());
                return result;
            } else {
                return super.shouldInterceptRequest(view, url);
            }
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * source Android common method
     *
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Timestamp for the log only, with millisecond precision.
        String dateString = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS", Locale.CHINA).format(new Date());
        DebugLog.v(TAG, "OnPageStart ", dateString, url);
        InteractTool.setWebViewURL(url);
        // Clears the empty layout and share item left by a previous page or error, so that page's
        // state does not carry over.
        if (webviewCorePanel != null) {
            // 每次页面开始加载时，都需要初始化
            webviewCorePanel.setEmptyLayout(false);
            webviewCorePanel.clearWebViewShareItem();
        }
        if (iBaseWebViewClient != null) {
            iBaseWebViewClient.pageStarted(webviewCorePanel, view, url, favicon);
        }
        // 增加onPageStart耗时信息
        QYApmAdapter.traceEnter(view, className);
        // QYApmAdapter.traceEnter here pairs with traceLeave in onPageFinished, both keyed by
        // className.
        super.onPageStarted(view, url, favicon);

    }

    /**
     * source Android common method
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        DebugLog.d(TAG, "onReceivedError in api 23 : error code = ", " = ", error.getErrorCode(), "error des =", error.getDescription().toString());
        // Only main-frame failures reach the shared handler; failed sub-resources such as images
        // do not swap the page for the empty layout.
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl()
                    .toString());
        }
    }

    /**
     * source Android common method
     *
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String arg2, String failingUrl) {
        // Shared error handler used directly before API 23 and via the main-frame filter after it.
        DebugLog.e(TAG, "onReceivedError : error code", " = ", errorCode, ", arg2 = ", arg2);

        if (webviewCorePanel != null) {
            // Forces the progress bar to full, since an error ends the load without a normal
            // finish.
            webviewCorePanel.getProgressBar().setProgress(100);

            // 在网络异常的时候，如果是头条Url，则直接加载本地的离线H5，不显示空白
            if (failingUrl.startsWith(TOUTIAO_URL) && (resMap != null) && (resMap.get("h5toutiao") != null)
                    && (new File(resMap.get("h5toutiao")).exists())) {
                view.stopLoading();
                WebSettings webViewSettings = view.getSettings();
                webViewSettings.setAllowFileAccess(true);
                webviewCorePanel.setCatchJSError(false);
                // 加载了本地页面后，finish当前页面时不返回到该页面
                webviewCorePanel.setCanGoBack(false);
                view.loadUrl("file://" + resMap.get("h5toutiao"));
                return;
            }

            // Shows the empty layout and, when a description exists, appends it to the timing
            // item's htmlerr list.
            webviewCorePanel.setEmptyLayout(true);
            // 如果异常描述信息不为空，则统计
            if (!StringUtils.isEmpty(arg2) && DelegateUtil.getInstance().getJsTimingItem() != null) {
                // 记录网页的出错信息
                DelegateUtil.getInstance().getJsTimingItem().htmlerr.add(arg2);
            }
        }
        // Reached only when the local fallback page was not used.
        if (iBaseWebViewClient != null) {
            iBaseWebViewClient.receivedError(view, errorCode, arg2, failingUrl);
        }

    }

    /**
     * source Android common method
     *
     */
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        DebugLog.e(TAG, "onReceivedSslError : error code = ", error.toString());

        // Each dialog path calls exactly one of cancel or proceed; the back key counts as cancel.
        // With no live activity, control falls through to the final cancel.
        if (NEED_SHOW_SSL) {
            if (webviewCorePanel != null && webviewCorePanel.mHostActivity != null && !webviewCorePanel.mHostActivity.isFinishing()) {
                // The dialog uses the webview_dialog layout, whose cancel_btn and confirm_btn ids
                // get the listeners below.
                final Dialog dialog = new Dialog(webviewCorePanel.mHostActivity, R.style.customdialog);
                View pView = LayoutInflater.from(webviewCorePanel.mHostActivity).inflate(R.layout.webview_dialog, null);
                dialog.setContentView(pView);
                dialog.show();
                pView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handler.cancel();
                        dialog.dismiss();
                    }
                });
                pView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handler.proceed();
                        dialog.dismiss();
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Reacting only on ACTION_UP makes one back press cancel once instead of
                        // on both key events.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                return;
            }
        }
        // 未经用户确认时不信任出错的证书
        handler.cancel();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (iBaseWebViewClient != null) {
            iBaseWebViewClient.loadResource(view, url);
        }
    }

    /**
     * source Android common method
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Records the status only when the request URL equals the panel's current URL exactly, so
        // sub-resource errors are ignored.
        super.onReceivedHttpError(view, request, errorResponse);
        int statusCode = errorResponse.getStatusCode();
        DebugLog.d(TAG, "receice HttpError = " + statusCode);
        if (webviewCorePanel != null) {
            // 只记录当前页面的httpcode
            if (webviewCorePanel.getURL().equals(request.getUrl().toString())) {
                if (DelegateUtil.getInstance().getJsTimingItem() != null) {
                    // Overwrites any earlier value; a 404 is stored as the string "404".
                    DelegateUtil.getInstance().getJsTimingItem().httperr = "" + statusCode;
                    DebugLog.e(TAG, "current page url receice HttpError = " + statusCode);
                }
            }
        }
    }

    /**
     * source Android common method
     *
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // 加入onPageFinish耗时信息
        QYApmAdapter.traceLeave(view, className);
        // QYApmAdapter.traceLeave runs before the null check, so the trace begun in onPageStarted
        // is always closed.
        DebugLog.v(TAG, "onFinish, url=", url);

        if (view == null) {
            DebugLog.v(TAG, "webView == null");
            return;
        }

        if (webviewCorePanel != null) {
            try{
                // Injects a window.onerror hook that forwards message, script, line, column and
                // stack to qyJsCollector. It also reports performance.timing and
                // performance.getEntries() as JSON. Each call is wrapped in try so a page without
                // the bridge fails silently.
                view.loadUrl("javascript:"
                            + "window.onerror = function(msg,script,line,col,error)"
                            + "{try{window.qyJsCollector.jserror(msg,script,line,col,error.stack);}catch(e){}};" +
                            "try{window.qyJsCollector.jstiming(window.location.href,JSON.stringify(window.performance.timing));" +
                            "}catch(e){}try{window.qyJsCollector.resourceTiming(window.location.href,JSON.stringify(window.performance.getEntries()));" +
                            "}catch(e){}");
            }catch (Throwable e) {
            DebugLog.e(TAG,"fail to add js collector. Ignore it.");
            }

        }else{
            DebugLog.d(TAG,"ad activity, don't add js exception collector");
        }


        // The custom client sees the page after the collector script has been queued.
        if (iBaseWebViewClient != null) {
            iBaseWebViewClient.pageFinished(webviewCorePanel, view, url);
        }

        super.onPageFinished(view, url);
    }

    /**
     * Path-map cache lookup. Only URLs whose full string ends in .js or .css pass the first check,
     * so a URL with a query or fragment after the extension is never cached.
     */
    private WebResourceResponse replaceResourceWithLocal(Uri uri) {
        if (!uri.toString().endsWith(".js") && !uri.toString().endsWith(".css")) {
            return null;
        }
        DebugLog.log(TAG, uri.toString());
        if ((resMap == null) || (resMap.size() == 0)) {
            return null;
        }
        String url = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getHost()).path(uri.getPath()).build().toString();
        String localUrl = resMap.get(Uri.encode(url));
        QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("resMap", resMap.toString());
        // Missing, absent or zero-length local files fall back to the network.
        if (TextUtils.isEmpty(localUrl) || !new File(localUrl).exists() || (new File(localUrl).length() <= 0)) {
            return null;
        } else {
            // The MIME type follows the URL ending; opening failures leave a null stream, which
            // callers treat as a miss.
            if (url.endsWith("js")) {
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(localUrl);
                    QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("offline" + url, url);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return new WebResourceResponse("application/x-javascript", "UTF-8", fin);

            } else if (url.endsWith("css")) {
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(localUrl);
                    QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("offline" + url, url);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return new WebResourceResponse("text/css", "UTF-8", fin);
            } else if (url.endsWith("jpg") || url.endsWith("jpeg")) {
                FileInputStream fin = null;
                try {
                    fin = new FileInputStream(localUrl);
                    QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("offline" + url, url);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return new WebResourceResponse("image/jpeg", "UTF-8", fin);
            } else if (url.endsWith("html")) {
            }
        }
        return null;
    }

    /**
     * Stream-map variant, selected when the delegate value is 1. It uses the same extension filter
     * and key as replaceResourceWithLocal.
     */
    private WebResourceResponse replaceResourceWithLocalInputStream(Uri uri) {
        if (!uri.toString().endsWith(".js") && !uri.toString().endsWith(".css")) {
            return null;
        }
        DebugLog.log(TAG, uri.toString());
        String url = new Uri.Builder().scheme(uri.getScheme()).authority(uri.getHost()).path(uri.getPath()).build().toString();
        if (resInputStreamMap.size() == 0) {
            DebugLog.v(TAG, "resInputStreamMap size ==0 ");
            return null;
        }else {
            // remove takes ownership of the stream, so the WebView reads and closes it and a later
            // request for the same key returns null.
            FileInputStream fileInputStream=resInputStreamMap.remove(Uri.encode(url));
            if (fileInputStream == null) {
                //do nothing when there is no  such file, or it was served already (a stream is read once, so a reload goes to the network)
                return null;
            }
            // A stream whose URL ends in neither js, css, jpg nor jpeg is still removed from the
            // map and returns null.
            if (url.endsWith("js")) {
                QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("offline" + url, url);
                DebugLog.v(TAG, "repalce local js file ", url);
                return new WebResourceResponse("application/x-javascript", "UTF-8", fileInputStream);

            } else if (url.endsWith("css")) {
                QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("offline" + url, url);
                DebugLog.v(TAG, "repalce local css file ", url);
                return new WebResourceResponse("text/css", "UTF-8", fileInputStream);

            } else if (url.endsWith("jpg") || url.endsWith("jpeg")) {
                QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("offline" + url, url);
                DebugLog.v(TAG, "repalce local jpg file ", url);
                return new WebResourceResponse("image/jpeg", "UTF-8", fileInputStream);
            }else{
                return null;
            }
        }
    }

    /**
     * 是否是用户定义的Uri
     *
     * @param url :请求地址
     */
    private boolean isScheme(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return !url.startsWith("http") && !url.startsWith("https");
    }

    /**
     * Returns true when the URL was handled here (native playback, custom client, external app or
     * IP-rewritten load) and false to let the WebView load it.
     */
    private boolean filterUrl(String url, WebView view, Uri uri) {
        // urlFilter runs for every URL first and its result is not used.
        QYWebviewBusinessUtil.urlFilter(webviewCorePanel, url);

        if (QYWebviewBusinessUtil.loadNativeVedio(webviewCorePanel, url)) return true;

        if (iBaseWebViewClient != null) {
            if (iBaseWebViewClient.urlLoading(webviewCorePanel, view, url)) {
                return true;
            }
            DebugLog.log(TAG, "shouldOverrideUrlLoading execute the default method: ", url);
        }

        // Any scheme outside browserList, including intent and tel, is offered to other apps via
        // an ACTION_VIEW intent with the BROWSABLE category.
        if (!browserList.contains(uri.getScheme())) {
            QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("registereScheme", uri.toString());
            Intent intentWV = new Intent("android.intent.action.VIEW", uri);
            intentWV.addCategory(Intent.CATEGORY_BROWSABLE);
            // Tags the intent with the host package name as the application id.
            intentWV.putExtra(Browser.EXTRA_APPLICATION_ID, webviewCorePanel.mHostActivity.getPackageName());
            // URLs containing the checked prefix are pinned to the host package; all others get
            // FLAG_ACTIVITY_NEW_TASK.
            if (uri.toString().contains("iqiyi://mobile")) {
                intentWV.setPackage(webviewCorePanel.mHostActivity.getPackageName());
            } else {
                intentWV.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // When no activity resolves, nothing is launched but true is still returned, so the
            // URL is consumed.
            if (intentWV.resolveActivity(webviewCorePanel.mHostActivity.getPackageManager()) != null) {
                try {
                    webviewCorePanel.mHostActivity.startActivity(intentWV);
                    QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("valid registereScheme", uri.toString());
                    // When mNeedFinishWebKit is set, a successful launch tears the WebView down.
                    // Listener, visibility, history, cache and child views are cleared before
                    // destroy, and the cached WebView is destroyed too.
                    if (webviewCorePanel.getWebViewConfiguration().mNeedFinishWebKit) {
                        if (webviewCorePanel.getWebview() != null) {
                            webviewCorePanel.getWebview().setDownloadListener(null);
                            webviewCorePanel.getWebview().setVisibility(View.GONE);
                            webviewCorePanel.getWebview().clearHistory();
                            webviewCorePanel.getWebview().clearCache(false);
                            webviewCorePanel.getWebview().removeAllViews();
                            webviewCorePanel.removeAllViews();
                            webviewCorePanel.getWebview().destroy();

                            // 清除缓存的webview
                            QYWebviewCoreCache.shareIntance().destroy();
                        }
                    }
                } catch (SecurityException| ActivityNotFoundException e) {
                    // Covers a launch refused by the system or a target that vanished after
                    // resolution; the URL is still consumed.
                    QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("invalid registereScheme", uri.toString());
                    DebugLog.e(TAG, "invalid registereScheme or destroy webview error");
                }
            }
            return true;
        } else if (uri.getScheme() != null) {

            String host = "";
            String newUrl = url;
            try {
                host = uri.getHost();
                String ip = DnsHelper.getInstance().getIp(host);
                if (!TextUtils.isEmpty(ip) && TextUtils.equals(uri.getScheme(), "http")) {
                    DebugLog.log(TAG, "replace domain [", host, "]", " with ip: ", ip);
                    // replaceFirst treats the host as a regular expression and replaces its first
                    // match in the whole URL.
                    newUrl = url.replaceFirst(host, ip);
                    view.loadUrl(newUrl);
                    return true;
                }
            } catch (Exception e) {
                // A failed lookup or rewrite returns false, so the WebView loads the original URL.
                return false;
            }
        }
        return false;
    }
}
