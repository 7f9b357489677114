/*
 * Hosts one pooled web view inside a frame layout and wraps it with a caption behind the page, an
 * error page, a thin progress bar and a hidden download bar, adding them as children in that
 * order. Loading, lifecycle, download and image-save work is handed to a QYWebDependent, while
 * page events coming back from the web view client classes are passed to the optional Callback and
 * drive the progress bar. The Activity-only constructor builds everything at once. The
 * two-argument constructor builds nothing until initWebview is called, so loading or touching the
 * web view before that finds a null core. A per-panel JS timing item, installed in the shared
 * DelegateUtil singleton, collects the URL, entrance, start time and ad type of each load.
 */
package com.iqiyi.webcontainer.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;
import com.iqiyi.webcontainer.conf.InitConfig;
import com.iqiyi.webcontainer.dependent.DelegateUtil;
import com.iqiyi.webcontainer.dependent.QYWebDependent;
import com.iqiyi.webcontainer.dependent.QYWebDependentDelegate;
import com.iqiyi.webcontainer.dependent.UIDelegate;
import com.iqiyi.webcontainer.dependent.impl.CommonUIDelegateImpl;
import com.iqiyi.webcontainer.interactive.CommonWebChromeClient;
import com.iqiyi.webcontainer.interactive.CommonWebViewClient;
import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.interactive.QYWebContainerBridgerPool;
import com.iqiyi.webcontainer.interactive.QYWebContainerConf;
import com.iqiyi.webcontainer.interactive.QYWebCustomBottom;
import com.iqiyi.webcontainer.model.BottomDownloadViewItem;
import com.iqiyi.webcontainer.model.DownLoadCacheModel;
import com.iqiyi.webcontainer.model.JsTimingItem;
import com.iqiyi.webcontainer.utils.AdAppDownloadUtils;
import com.iqiyi.webcontainer.utils.QYWebResolution;
import com.iqiyi.webcontainer.utils.QYWebTimer;
import com.qiyi.baselib.utils.JsonUtil;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.app.PermissionUtil;
import com.qiyi.baselib.utils.calc.ColorUtil;
import com.qiyi.baselib.utils.ui.UIUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.io.multiprocess.ConsistencyDataUtils;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.EmptyView;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.basecore.widget.commonwebview.WebViewCallBack;
import org.velreren.basecore.widget.commonwebview.WebViewShareItem;
import org.velreren.basecore.widget.commonwebview.webviewutils.QYWebViewUtils;
import org.velreren.context.QyContext;
import org.velreren.video.module.adappdownload.exbean.AdAppDownloadExBean;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;
import org.velreren.webview.R;

/**
 * 承载内部QYWebViewcore 隔离与外部交互 的具体实现
 */
public final class QYWebviewCorePanel extends FrameLayout {
    /**
     * setUserAgent treats this exact value as a request to append " virtualApp" to the current
     * user agent string instead of replacing the whole string.
     */
    public static final String VIRTUALAPP = "virtualApp";
    private QYWebviewCore mWebCore = null;
    protected CommonWebViewConfiguration webViewConfiguration;
    public Callback mCallback = null;
    private static final String TAG = "QYWebviewCorePanel";
    private TextView mHeadView;
    private View mEmptyPageLayout;
    private TextView mEmptyPageText;

    public Activity mHostActivity = null;
    private QYWebviewCoreProgress mProgress = null;
    private QYWebTimer mProgressTimer = null;
    /**
     * Set when a load has been driven to 100%, either by the 5-second timeout or by scaled
     * progress passing 100. While set, onProgressChange still notifies the Callback but leaves the
     * bar alone, until onPageStart clears it for the next page.
     */
    private boolean mProgressForceFinish = false;
    public WebViewShareItem mWebViewShareItem = null;
    private boolean mIsShouldAddJs = false; // 是否需要注入js
    private boolean mIsEmptyLayout = false;
    private boolean canGoBack = true; //默认true
    /**
     * Set by the web view's key-down listener and cleared in realInitWebView; the download
     * listener only starts an APK download while this is true, except on the one manufacturer it
     * always lets through.
     */
    private boolean isValidClick = false;
    /**
     * URL last passed to a load method through setURL; tryUpdateInitBottom matches it against the
     * download cache, whereas mCurrentPagerUrl is set separately through setOriginView and
     * setCurrentPagerUrl.
     */
    private String mLoadUrl = "";
    public String mCurrentPagerUrl = null;
    /**
     * Filled by goBack with the current page URL just before navigating back, so other code can
     * tell which page was left.
     */
    public String lastPagerUrl = null;
    private String mDownLoadApkUrl;

    private int mIsCommercial; // 是否是商业化内容
    private boolean mFilterToNativePlayer = true;
    private boolean catchJSError = true; // 是否需要监控js错误

    private String mADAppName = "";
    private String mADAppIconUrl = "";
    private String mADMonitorExtra;
    private String mServerId;
    private String mPlaysource = "";
    private String mImgUrl;
    /**
     * Options for image long-press read by the long-click listener: INTERCEPT_LONG_PRESSED turns
     * interception on, and isHideShare plus isHideSave both set to 1 hand the image URL to the
     * core callback instead of saving it.
     */
    private JSONObject mLongPressedEventArguments = null;
    private QYWebCustomBottom bottomLayout;
    private QYWebviewCoreCallback mQYWebviewCoreCallback = null;

    public QYWebviewCoreBridgerBundle mQYWebviewCoreBridgerBundle = null;
    public WebViewCallBack.ISharePopWindow mSharePopWindow;
    private UIDelegate mUiDelegate;//构建错误页面
    private QYWebviewCorePanel(Context context) {
        super(context);
    }
    protected CommonWebViewClient commonWebViewClient;
    protected CommonWebChromeClient commonWebChromeClient;

    /**
     * Builds the full view tree, applies the software-layer rule, installs clients and listeners
     * and styles the bottom bar, in that order, because every later step needs the web core that
     * buildContent obtains.
     */
    public QYWebviewCorePanel(Activity activity) {
        super(activity);
        mHostActivity = activity;
        webDependent = new QYWebDependent();
        buildContent(activity);
        disableHardwareAccelerationInSamsung();
        realInitWebView();
        initBottomBtn();
        initJstimingItem();
    }

    /**
     * Delegate that performs loads, resume, pause, destroy, APK downloads and image saving for
     * this panel; it is created in both public constructors, so it is never null afterwards.
     */
    QYWebDependent webDependent;

    /**
     * Deferred-build constructor: only the delegate and timing item are set up, and the caller
     * must call initWebview before loading, which also leaves time to call setUiDelegate
     * beforehand.
     */
    public QYWebviewCorePanel(Activity activity, boolean isAbTest) {
        super(activity);
        mHostActivity = activity;
        if (isAbTest) {
            DebugLog.d(TAG, "AB test");
        }
        webDependent = new QYWebDependent();
        initJstimingItem();
    }

    /**
     * Runs the same build steps as the one-argument constructor, minus the timing item it already
     * made; it does nothing when no host activity was given.
     */
    public void initWebview(){
        if(mHostActivity == null)
            return;
        buildContent(mHostActivity);
        disableHardwareAccelerationInSamsung();
        realInitWebView();
        initBottomBtn();
    }

    /**
     * Preload is only requested while InitConfig still reports the first load; otherwise the call
     * has no effect and the URL is not recorded.
     */
    public void loadPre(String url){
        if(InitConfig.getInstance().getIsFirstLoad()){
            webDependent.loadUrlPre(this,url);
        }

    }

    /**
     * Completes a load started by loadPre, then records the URL and refreshes the download bar
     * like the other load methods.
     */
    public void loadUrlAfterPre(String url){
        webDependent.loadUrlAfterPre(this,url);
        setURL(url);
        tryUpdateInitBottom();
    }

    /**
     * 底部下载栏
     */
    public QYWebCustomBottom getBottomLayout() {
        return bottomLayout;
    }

    public void setUiDelegate(UIDelegate uiDelegate) {
        this.mUiDelegate = uiDelegate;
    }

    public UIDelegate getUiDelegate() {
        return mUiDelegate;
    }

    /**
     * Obtains a web core from the shared cache and stacks the children. In a FrameLayout later
     * children draw on top, so the caption sits behind the web view, the error page covers it when
     * shown, and the 2dp progress bar lies over everything.
     */
    private void buildContent(Context context) {
        this.setBackgroundColor(Color.rgb(231, 231, 231));
        // The cached core is bound back to this panel through mHostPanel, so the core can call
        // onPageStart, onProgressChange and the other hooks here.
        this.mWebCore = QYWebviewCoreCache.shareIntance().obtain(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        this.mWebCore.setLayoutParams(params);
        // 一些设置
        mWebCore.mHostPanel = QYWebviewCorePanel.this;
        mWebCore.requestFocus();
        mWebCore.requestFocusFromTouch();
        mWebCore.setFocusable(true);
        mWebCore.setFocusableInTouchMode(true);
        float fDensity = getResources().getDisplayMetrics().density;
        if (mHeadView == null) {
            mHeadView = new TextView(context);
            mHeadView.setTextSize(14);
            mHeadView.setTextColor(Color.rgb(153, 153, 153));
            mHeadView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            mHeadView.setMaxLines(1);
            mHeadView.setBackgroundColor(Color.rgb(231, 231, 231));
            mHeadView.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout.LayoutParams headViewParams = new FrameLayout.LayoutParams(-1, -1);
            // Converts dp to pixels with rounding: at density 2.0, 30dp gives (int)(60 + 0.5) = 60
            // px and 15dp gives 30 px.
            int LEnd_HeadViewPadding = (int) ((float) (30) * fDensity + 0.5f);
            int TEnd_HeadViewPadding = (int) ((float) (15) * fDensity + 0.5f);
            int REnd_HeadViewPadding = (int) ((float) (30) * fDensity + 0.5f);
            mHeadView.setPadding(LEnd_HeadViewPadding, TEnd_HeadViewPadding, REnd_HeadViewPadding, 0);
            mHeadView.setLayoutParams(headViewParams);
        }
        // The caption is added before the web core, so it only shows where the page is transparent
        // or scrolled away; the core also keeps a reference to it.
        addView(mHeadView);
        mWebCore.setHeadView(mHeadView);

        addView(mWebCore);
        // A default UI delegate is only created when none was set before building, and its reload
        // callback routes back to reload() on this panel.
        if (mUiDelegate == null) {
            mUiDelegate = new CommonUIDelegateImpl();
            ((CommonUIDelegateImpl) mUiDelegate).setDefaultEmptyPage(mHostActivity);//传入默认的错误页面
            ((CommonUIDelegateImpl) mUiDelegate).setDefaultErrorPageOnclickCallback();
            mUiDelegate.setUIReloadCallback(new UIReloadCallback() {
                @Override
                public void reloadPage() {
                    reload();
                }
            });
        }
        mEmptyPageLayout = mUiDelegate.getErrorPage();

        // The error page is added whether or not it is showing; setEmptyLayout later toggles its
        // visibility.
        if (mEmptyPageLayout != null) {
            initEmptyLayoutListener();
            addView(mEmptyPageLayout);
        }
        mProgress = new QYWebviewCoreProgress(context);
        ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(-1, QYWebResolution.dip2px(context, 2));
        mProgress.setLayoutParams(progressParams);

        addView(mProgress);
    }

    public void conf(QYWebContainerConf configure) {
        // 初始化宿主桥接, 先从桥接池按名称获取, 取不到再按完整类名反射创建
        if (configure == null) {
            return;
        }
        // Progress colours come straight from the container configuration, and a hidden bar is set
        // to GONE, which also stops onPageStart from starting the 5-second timeout.
        if (null != mProgress) {
            mProgress.mStartColor = configure.mProgressBarStartColor;
            mProgress.mEndColor = configure.mProgressBarEndColor;
            if (!configure.mShowProgressBar) {
                mProgress.setVisibility(View.GONE);
            }
        }
        // The pool is tried first by short name; only if it has no class is the fully qualified
        // name loaded by reflection.
        Class bridgerClass = QYWebContainerBridgerPool.shareIntance().obtain(configure.mBridgerClassName);
        if (null != bridgerClass) {
            try {
                // newInstance needs an accessible no-argument constructor; any failure is logged
                // and the current bridger bundle is kept, as is an instance of any other type.
                Object obj = bridgerClass.newInstance();
                if (obj instanceof QYWebviewCoreBridgerBundle) {
                    setBridgerBundle((QYWebviewCoreBridgerBundle) obj);
                    mQYWebviewCoreBridgerBundle = (QYWebviewCoreBridgerBundle) obj;
                }
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
                DebugLog.v(TAG, e);
            }
        } else {
            try {
                // Class.forName throws for a missing or null name; that exception is caught below,
                // so a bad configuration only leaves the panel without a bridger bundle.
                bridgerClass = Class.forName(configure.mBridgerClassPackageClassName);
                Object obj = bridgerClass.newInstance();
                if (obj instanceof QYWebviewCoreBridgerBundle) {
                    setBridgerBundle((QYWebviewCoreBridgerBundle) obj);
                    mQYWebviewCoreBridgerBundle = (QYWebviewCoreBridgerBundle) obj;
                }
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
                DebugLog.v(TAG, e);
            }
        }
    }

    /**
     * 返回进度条
     */
    public QYWebviewCoreProgress getProgressBar() {
        return this.mProgress;
    }

    /**
     * Forwards the bundle to the web core; after destroy the core is null and the call does
     * nothing.
     */
    public void setBridgerBundle(QYWebviewCoreBridgerBundle bridgerBundle) {
        if (null != mWebCore) {
            mWebCore.setBridgerBundle(bridgerBundle);
        }
    }

    public QYWebviewCore getWebview() {
        DebugLog.v(TAG, mWebCore);
        return mWebCore;
    }

    /**
     * 获取当前加载的Url
     */
    public String getCurrentUrl() {
        // Asks the web view for its own current URL, which can differ from mLoadUrl after
        // redirects or back and forward navigation.
        if (getWebview() != null)
            return getWebview().getUrl();
        else
            return null;
    }

    /**
     * 获取头部文字部分
     */
    public TextView getHeadView() {
        return this.mHeadView;
    }

    public void setHeadView(TextView view) {
        this.mHeadView = view;
    }

    /**
     * 获取空页面布局
     */
    public View getEmptyPageLayout() {
        return mEmptyPageLayout;
    }

    /**
     * The argument must be an EmptyView or the cast throws ClassCastException; the new layout is
     * only stored and is not added as a child.
     */
    public void setEmptyPageLayout(RelativeLayout layout) {
        this.mEmptyPageLayout = (EmptyView) layout;
    }

    public TextView getEmptyPageText() {
        return mEmptyPageText;
    }

    public void setEmptyPageText(TextView view) {
        this.mEmptyPageText = view;
    }


    /**
     * Callback wrapper
     */

    protected void onStartLoadUrl(WebView view, String url) {

        // Called by the web view client as a URL starts loading; the boolean returned by
        // urlLoading is not used here.
        if (null != mCallback) {
            mCallback.urlLoading(this, view, url);
        }
    }

    protected void onPageStart(WebView view, String url, Bitmap fabicon) {
        if (null != mCallback) {
            mCallback.pageStarted(this, view, url, fabicon);
        }
        //WebView加载新页面时，需要重新启动进度条
        mProgressForceFinish = false;
        // Any timer left from the previous page is cancelled first, so an old timeout cannot
        // finish the new page's bar.
        if (null != mProgressTimer) {
            mProgressTimer.invalidate();
        }
        // The timeout guarantees the bar reaches 100% within 5000 ms even if the page never
        // reports completion; when it fires it forces 100 and marks the load finished.
        if (null != mProgress && View.GONE != mProgress.getVisibility()) {
            mProgress.setProgress(0.0f);
            mProgressTimer = QYWebTimer.setTimeout(5000, new QYWebTimer.Callback() {
                public void invoke() {
                    onProgressChange(100);
                    mProgressForceFinish = true;
                    mProgressTimer = null;
                }
            });
        }
    }

    /**
     * Runs when the page finishes: first an optional script tag is injected, then ad SDK scripts
     * are scheduled, then the Callback is told.
     */
    protected void onPageEnd(WebView view, String url) {
        // evaluateJavascript is used only above API 21, so on 21 and below the configured script
        // is not injected.
        if (webViewConfiguration != null && !TextUtils.isEmpty(webViewConfiguration.mInjectJSUrl) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            view.evaluateJavascript("var newscript = document.createElement(\"script\");newscript.src=\"" + webViewConfiguration.mInjectJSUrl + "\";document.body.appendChild(newscript);", null);
        }
        //load 廣告的extrainfo ,sdk注入
        if (webViewConfiguration != null && !StringUtils.isEmpty(webViewConfiguration.mAdExtrasInfo)) {
            // The handler binds to the current thread's looper, so the ad extras are parsed and
            // injected on that thread about 10 ms after the page ends.
            InnerHandler handler = new InnerHandler(mHostActivity);
            handler.postDelayed(new InnnerRunnable(webViewConfiguration.mAdExtrasInfo), 10);
        }
        if (null != mCallback) {
            mCallback.pageFinished(this, view, url);
        }
    }

    /**
     * Exists only to post the delayed injection runnable; it handles no messages.
     */
    static class InnerHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        InnerHandler(Activity mActivity) {
            mActivityReference = new WeakReference<Activity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }


    /**
     * Parses the configuration's ad extras JSON, stores its adInfo value as the ad type in the JS
     * timing item, and injects each URL in lpSdks as a UTF-8 script tag.
     */
    private class InnnerRunnable implements Runnable {
        String mAdExtrasInfo;

        private InnnerRunnable(String info) {
            this.mAdExtrasInfo = info;
        }

        @Override
        public void run() {
            try {
                // Malformed JSON ends up in the JSONException handler below, so no script is
                // injected for that page.
                JSONObject object = new JSONObject(mAdExtrasInfo);
                String atype = object.optString("adInfo");
                if (!StringUtils.isEmpty(atype)) {
                    DebugLog.d(TAG, "广告类型" + atype);
                    if (DelegateUtil.getInstance().getJsTimingItem() != null)
                        DelegateUtil.getInstance().getJsTimingItem().commictype = atype;
                }
                // optJSONArray yields null when lpSdks is missing or not an array, and then
                // nothing is injected.
                JSONArray sdks = object.optJSONArray("lpSdks");

                if (null != sdks && sdks.length() != 0) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        for (int i = 0; i < sdks.length(); i++) {
                            String js = sdks.getString(i);
                            // The loop stops at the first empty entry: for ["a.js", "", "b.js"]
                            // only a.js is injected.
                            if (StringUtils.isEmpty(js)) {
                                break;
                            }
                            DebugLog.d(TAG, "ready inject js for web " + js);
                            StringBuilder sdk = new StringBuilder();
                            sdk.append("var newscript")
                                    .append(" = document.createElement(\"script\");")
                                    .append("newscript.src")
                                    .append("=\"").append(js).append("\";")
                                    .append("newscript.setAttribute")
                                    .append("(\"charset\", \"utf-8\");")
                                    .append("document.body.appendChild(newscript);");
                            // The web core is checked on every entry because the panel may have
                            // been destroyed before the delayed run.
                            if (getWebview() != null) {
                                getWebview().evaluateJavascript(sdk.toString(), null);
                                DebugLog.d(TAG, " real inject js for web " + js);
                            }
                        }
                    }

                }

            } catch (JSONException e) {
                DebugLog.e(TAG,e);
            }
        }
    }

    /**
     * Only forwards the page title to the Callback; the panel itself does not show it.
     */
    public void onTitleChange(String title) {
        if (null != mCallback) {
            mCallback.onTitleChange(this, title);
        }
    }

    /**
     * Reported progress is scaled by 1.3 so the bar leads the real load: 50 becomes 65 and
     * animates to 0.65 over 1500 ms.
     */
    protected void onProgressChange(int iPrecent) {
        DebugLog.v(TAG, "progress = " + iPrecent);
        if (null != mCallback) {
            mCallback.onProgressChange(this, iPrecent);
        }

        // After a forced finish, later reports for the same page are only passed to the Callback
        // so the bar does not move backwards.
        if (mProgressForceFinish) {
            return;
        }
        if (null != mProgress) {
            float progress_l = (float) iPrecent * 1.3f;
            DebugLog.v(TAG, "progress_l orgin= " + progress_l);

            // The clamp starts at 77, because 77 × 1.3 = 100.1, while 76 gives 98.8 and still
            // animates normally.
            if (progress_l > 100f) {
                mProgressForceFinish = true;
                progress_l = 100f;
            }
            if (View.GONE != mProgress.getVisibility()) {
                // At 100 the pending timeout is cancelled, the bar animates to full in 300 ms, and
                // when that animation ends it is hidden and reset to 0 for the next load.
                if (100f == progress_l) {
                    if (null != mProgressTimer) {
                        mProgressTimer.invalidate();
                        mProgressTimer = null;
                    }
                    mProgress.animationProgressTo(1.0f, 300, new QYWebviewCoreProgress.Callback() {
                        @Override
                        public void onAnimationStart() {
                        }

                        @Override
                        public void onAnimationFinish() {
                            mProgress.setVisibility(View.INVISIBLE);
                            mProgress.setProgress(0.0f);
                        }

                        @Override
                        public void onAnimationCancel() {
                        }
                    });
                } else {
                    // Mid-load updates make the bar visible again, since the previous load's
                    // finish animation left it INVISIBLE.
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.animationProgressTo(progress_l / 100, 1500, null);
                }
            }
        }
    }

    /**
     * Resume and pause are delegated entirely to QYWebDependent.
     */
    public void onResume() {
        if (null != this.webDependent) {
            this.webDependent.resume(this);
        }
    }

    public void onPause() {
        if (null != this.webDependent) {
            this.webDependent.pause(this);
        }
    }

    /**
     * Hands the web core to the delegate for teardown and drops the panel's reference; afterwards
     * methods that null-check mWebCore do nothing.
     */
    public void destroy() {
        if (null != this.webDependent) {
            this.webDependent.destroy(this, this.getWebview());
            this.mWebCore = null;
        }
    }

    /**
     * Back is allowed only when the web view has history and the caller-set canGoBack flag is
     * still true.
     */
    public boolean isCanGoBack() {
        if (null != mWebCore) {
            return this.mWebCore.canGoBack() && getCanGoBack();
        }

        return false;
    }

    /**
     * The current page URL is saved as lastPagerUrl and the core is told a redirect may follow
     * before it navigates back; errors from goBack are caught and logged.
     */
    public void goBack() {
        if (null != mWebCore) {
            getWebview().setMayBeRedirect(true);
            setLastPagerUrl(getCurrentPagerUrl());
            try {
                this.mWebCore.goBack();
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
                DebugLog.v(TAG, "GoBack: ", e.getMessage());
            }
        }
    }

    public boolean canGoForward() {
        if (null != mWebCore) {
            return this.mWebCore.canGoForward();
        }

        return false;
    }

    public void goForward() {
        if (null != mWebCore) {
            this.mWebCore.goForward();
        }
    }

    /**
     * Reapplies the custom user-agent suffix first, because setUserAgent("") only appends it when
     * it is not already present.
     */
    public void reload() {
        if (null != mWebCore) {
            setUserAgent("");
            mWebCore.reload();
        }
    }

    public boolean evaluateJavascript(String url) {
        if (null != mWebCore && Build.VERSION.SDK_INT >= 21) {
            mWebCore.evaluateJavascript(url, null);
        }
        return false;
    }

    /**
     * Three cases: null or empty appends the delegate's user-agent suffix once, "virtualApp"
     * appends " virtualApp" to the current string, and any other value replaces the string
     * outright.
     */
    public void setUserAgent(String userAgent) {
        //改用自定义的ua
        if (userAgent == null || "".equals(userAgent)) {
            String UA = mWebCore.getSettings().getUserAgentString();
            // The contains check keeps the suffix from being added again: with "Mozilla/5.0 X" and
            // suffix " App", the first call gives "Mozilla/5.0 X App" and later calls leave it as
            // is.
            if ((DelegateUtil.getInstance().initUserAgent() != null) && (!UA.contains(DelegateUtil.getInstance().initUserAgent()))) {
                mWebCore.getSettings().setUserAgentString(UA + DelegateUtil.getInstance().initUserAgent());
            }
        } else {
            //拼接ua:
            if (userAgent.equals(VIRTUALAPP)) {
                String UA = mWebCore.getSettings().getUserAgentString();
                if (!StringUtils.isEmpty(UA)) {
                    mWebCore.getSettings().setUserAgentString(UA + " " + VIRTUALAPP);
                }
            } else {
                mWebCore.getSettings().setUserAgentString(userAgent);
            }
        }
    }

    /**
     * 三星手机在Android 4.3版本上禁用硬件加速
     */
    private void disableHardwareAccelerationInSamsung() {
        // Matches a single manufacturer on API 18 only and switches the web view to a software
        // layer there.
        if (Build.MANUFACTURER.toLowerCase().contains("samsung") && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setHardwareAccelerationDisable(true);
        }
    }

    /**
     * 禁用硬件加速，改为软件绘制
     */

    public void setHardwareAccelerationDisable(boolean enable) {
        // Passing false does not turn hardware acceleration back on; only true changes the layer
        // type.
        if (enable && null != getWebview()) {
            getWebview().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Tapping the error page reloads only when a network type is reported and the web view still
     * exists; otherwise a "网络未连接" toast is shown and the page stays.
     */
    private void initEmptyLayoutListener() {
        if (null == mEmptyPageLayout) {
            return;
        }
        mEmptyPageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null APN type is the code's sign of no connection.
                if (DelegateUtil.getInstance().getNetWorkApnType(v.getContext()) == null || null == getWebview()) {
                    ToastUtils.defaultToast(QYWebviewCorePanel.this.getContext(), "网络未连接");
                } else {
                    reload();
                    if (mUiDelegate != null && mUiDelegate.getErrorPageOnclickCallback() != null) {
                        mUiDelegate.getErrorPageOnclickCallback().callback();
                    }
                }
            }
        });
    }

    /**
     * Reads a comma-separated host list from the webview_sp preferences, falls back to the
     * multi-process store if that is empty, and reports whether the web view's current URL
     * contains any entry.
     */
    private boolean getVideoUrlBlackList() {

        String black_list = SharedPreferencesFactory.get(mHostActivity.getApplicationContext(), "VIDEO_URL_HOST_BLACK_LIST", "", "webview_sp");
        if (StringUtils.isEmpty(black_list)) {
            String s = ConsistencyDataUtils.getValueSync(QyContext.getAppContext(), "VIDEO_URL_HOST_BLACK_LIST", "");
            if (!StringUtils.isEmpty(s)) {
                black_list = s;
            } else {
                return false;
            }
        }

        if (getCurrentUrl() == null) {
            return false;
        }

        String[] black_list_array = black_list.split(",");
        for (String blackhost : black_list_array) {
            if (getCurrentUrl().contains(blackhost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same lookup as the black list but for the white list key, tested against the given URL; an
     * empty URL or an empty list gives false.
     */
    private boolean getVideoHostUrlWhiteList(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        String white_list = SharedPreferencesFactory.get(mHostActivity.getApplicationContext(), "VIDEO_URL_HOST_WHITE_LIST", "", "webview_sp");
        if (StringUtils.isEmpty(white_list)) {
            String s = ConsistencyDataUtils.getValueSync(QyContext.getAppContext(), "VIDEO_URL_HOST_WHITE_LIST", "");
            if (!StringUtils.isEmpty(s)) {
                white_list = s;
            } else {
                return false;
            }
        }
        String[] white_list_array = white_list.split(",");
        for (String whitehost : white_list_array) {
            if (url.contains(whitehost)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Re-arms the panel for a web core: clears the click flag, applies the user agent, installs
     * both clients and the share window, then adds the download, key-down and long-click listeners
     * and the JS collector.
     */
    public void realInitWebView() {
        this.isValidClick = false;
        this.setUserAgent("");
        setWebViewBothClient();
        // The share popup comes from the delegate, and setting it tells a QYWebContainer host to
        // show its share button.
        setSharePopWindow(webDependent.createSharePopWindow(this));
        if (this.getWebview() != null) {
            // Each download request passes four filters in order, any of which can drop it
            // silently: the business delegate's forbid rule, the channel black list, the video
            // host black list unless the page is white-listed, and the user-input check.
            this.getWebview().setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    DebugLog.v("QYWebDependent", "receive onclick event");
                    if (DelegateUtil.getInstance().baseLineBusinessDelegate != null && DelegateUtil.getInstance().baseLineBusinessDelegate.isForbiddenDownLoad(url, userAgent, contentDisposition, mimetype, contentLength)) {
                        return;
                    }
                    if (QYWebviewBusinessUtil.isCurrentChannelInBlackList(mHostActivity)) {
                        return;
                    }
                    // A black-listed current URL still allows downloads when mCurrentPagerUrl is
                    // on the white list; with no black list configured this filter never blocks.
                    if (getVideoUrlBlackList() && !getVideoHostUrlWhiteList(mCurrentPagerUrl)) {
                        return;
                    }
                    /**
                     * 非三星机型需确认是用户点击触发的下载，三星机型直接放行
                     */
                    if (isValidClick || Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                        // Downloads go through the delegate's confirmation dialog with both the
                        // page URL and the file URL.
                        webDependent.downloadAPKByFWDialog(getCurrentUrl(), url);
                    } else {
                        DebugLog.d("QYWebDependent", "user click,but not deal with");
                        return;
                    }

                    DebugLog.v(TAG, "us:", userAgent, "content:", contentDisposition, "mime:", mimetype, "length:", contentLength);
                }

            });

            // Any key-down on the web view marks later downloads as user-initiated.
            this.getWebview().setOnkeyDownListener(new QYWebviewCore.OnWebViewkeyDownListener() {
                @Override
                public void onKeyDown() {
                    isValidClick = true;
                }
            });
            this.getWebview().setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The hit-test result is stored first so both the callback path and the later
                    // permission result can reuse the image URL.
                    setImgUrl(getWebViewImgUrl(((WebView) v).getHitTestResult()));
                    // Interception needs arguments, a non-zero INTERCEPT_LONG_PRESSED and an image
                    // under the finger; otherwise false lets the web view handle the long press
                    // normally.
                    if ((getLongPressedEventArguments() != null) && (getLongPressedEventArguments().optInt("INTERCEPT_LONG_PRESSED") != 0) && (!TextUtils.isEmpty(getImgUrl()))) {
                        // When both share and save are hidden, the URL is sent to the core
                        // callback wrapped as data with result 1, or result 0 if building the JSON
                        // failed, and the press is consumed.
                        if ((getLongPressedEventArguments().optInt("isHideShare") == 1) && (getLongPressedEventArguments().optInt("isHideSave") == 1)) {
                            if (getQYWebviewCoreCallback() != null) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("url", getImgUrl());
                                    getQYWebviewCoreCallback().invoke(createJsNeedJsonObject(jsonObject, 1), true);
                                } catch (JSONException e) {
                                    DebugLog.log(TAG, e);
                                    getQYWebviewCoreCallback().invoke(createJsNeedJsonObject(jsonObject, 0), true);
                                }
                            }
                            return true;
                        }
                        // Without storage permission a request with code 275 is made, and
                        // onRequestPermissionsResult resumes the save when it is granted.
                        if (PermissionUtil.hasSelfPermission(mHostActivity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (webDependent != null)
                                webDependent.saveBitmap2AlbumDialog(QYWebviewCorePanel.this, getImgUrl());
                        } else {
                            // 275: 保存图片所需的存储权限请求码
                            ActivityCompat.requestPermissions(mHostActivity, new
                                    String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 275);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        // Remote debugging of web contents is enabled only in debug builds on API 19 and above.
        if (DebugLog.isDebug() && Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= 17) {//4.2及以上系统才注入js接口
            // Exposes CommonJSCollectorNew to page scripts as window.qyJsCollector, only on API 17
            // and above.
            this.addJavascriptInterface(new CommonJSCollectorNew(mHostActivity), "qyJsCollector");
        }
    }

    /**
     * 初始化底部按钮
     */
    private void initBottomBtn() {
        // The delegate's style is reset to its default before being read; with no delegate or no
        // style, BottomDownloadViewItem's default item is used.
        BottomDownloadViewItem bottomDownloadViewItem = null;
        if (DelegateUtil.getInstance().delegate != null) {
            QYWebDependentDelegate rd = DelegateUtil.getInstance().delegate;
            rd.setBottomDownloadStyle();//默认样式
            bottomDownloadViewItem = rd.getBottomDownloadStyle();
        }

        if (bottomDownloadViewItem == null) {
            bottomDownloadViewItem = BottomDownloadViewItem.getDefaultItem();
        }
        bottomLayout = new QYWebCustomBottom(this.mHostActivity);
        // Colour strings from the style item are parsed by ColorUtil and the radius is converted
        // from dp to pixels.
        bottomLayout.webDownloadButtonView.setBackgroundColor(ColorUtil.parseColor(bottomDownloadViewItem.backgroundColor));
        bottomLayout.webDownloadButtonView.setBackgroundCoverColor(ColorUtil.parseColor(bottomDownloadViewItem.backgroundCoverColor));
        bottomLayout.webDownloadButtonView.setTextColor(ColorUtil.parseColor(bottomDownloadViewItem.textColor));
        bottomLayout.webDownloadButtonView.setTextCoverColor(ColorUtil.parseColor(bottomDownloadViewItem.textCoverColor));
        bottomLayout.webDownloadButtonView.setButtonRadius(UIUtils.dip2px(bottomDownloadViewItem.buttonRadius));
        // The bar is added last, so it sits on top of every other child, but it starts GONE;
        // setBottomUI shows it when a download URL exists.
        addView(bottomLayout);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the hit-test extra only for image or image-link hits, and null for anything else or
     * a null result.
     */
    public String getWebViewImgUrl(WebView.HitTestResult result) {
        if (null == result)
            return null;
        if ((result.getType() == WebView.HitTestResult.IMAGE_TYPE) || (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            // 获取图片
            return result.getExtra();
        }
        return null;
    }

    /**
     * 设置空界面类型
     *
     * @param isNetworkError 网络错误
     */
    public void setEmptyLayout(boolean isNetworkError) {

        // A network error shows the error page once; the mIsEmptyLayout flag makes repeat calls
        // with the same value no-ops, so true, true shows it only once.
        if (isNetworkError) {
            if (isEmptyLayout()) {
                return;
            }
            setIsEmptyLayout(true);
            if (getEmptyPageLayout() == null) {
                return;
            }
            getEmptyPageLayout().setVisibility(View.VISIBLE);
            // For an EmptyView the net-error state is set and its tips link opens the net error
            // tips route with the current URL.
            if (getEmptyPageLayout() instanceof EmptyView) {
                ((EmptyView) getEmptyPageLayout()).setNetError(true);
                ((EmptyView) getEmptyPageLayout()).setTipsClickListener(new EmptyView.TipsClickListener() {
                    @Override
                    public void onTipsClick() {
                        QYIntent intent = new QYIntent("iqiyi://router/net_error_tips");
                        intent.withParams("url", getCurrentUrl());
                        ActivityRouter.getInstance().start(getContext(), intent);
                    }
                });
            }
        } else {
            // Clearing is skipped unless an error page is currently marked, then the page is
            // hidden.
            if (!isEmptyLayout()) {
                return;
            }
            setIsEmptyLayout(false);
            if (getEmptyPageLayout() == null) {
                return;
            }
            getEmptyPageLayout().setVisibility(View.GONE);
        }
    }

    public void setSharePopWindow(WebViewCallBack.ISharePopWindow mSharePopWindow) {
        this.mSharePopWindow = mSharePopWindow;
        // Any share window, even null, makes a QYWebContainer host show its share button.
        if (mHostActivity instanceof QYWebContainer) {
            ((QYWebContainer) mHostActivity).setShowShareButton(true);
        }
    }

    public WebViewCallBack.ISharePopWindow getSharePopWindow() {
        return mSharePopWindow;
    }

    public void setWebViewShareItem(WebViewShareItem webViewShareItem) {
        this.mWebViewShareItem = webViewShareItem;
    }

    public WebViewShareItem getWebViewShareItem() {
        return mWebViewShareItem;
    }

    public void clearWebViewShareItem() {
        this.mWebViewShareItem = null;
    }

    public void shareToThirdParty(String content) {
        QYWebviewBusinessUtil.shareToThirdParty(this, content);
    }

    public boolean isCatchJSError() {
        return catchJSError;
    }

    public void setCatchJSError(boolean catchJSError) {
        this.catchJSError = catchJSError;
    }

    /**
     * Copies the configuration's fields into the panel's setters; a null configuration is ignored
     * and keeps the previous one.
     */
    public void setWebViewConfiguration(CommonWebViewConfiguration configuration) {
        if (null == configuration) {
            return;
        }
        DebugLog.d(TAG, configuration);
        this.webViewConfiguration = configuration;
        setFilterToNativePlayer(configuration.mFilterToNativePlayer);
        setADAppName(configuration.mADAppName);
        setADAppIconUrl(configuration.mADAppIconUrl);
        setADMonitorExtra(configuration.mADMonitorExtra);
        setServerId(configuration.mServerId);
        setPlaysource(configuration.mPlaySource);
        setDownLoadApkUrl(configuration.mDownloadUrl);
        setIsCommercial(configuration.mIsCommercial);
        setCatchJSError(configuration.mIsCatchJSError);
        // This flag is only ever raised here, so a configuration with mIsShouldAddJs false does
        // not clear an earlier true.
        if (configuration.mIsShouldAddJs) {
            setIsShouldAddJs(true);
        }
        setAllowFileAccess(configuration.mAllowFileAccess);
        // Entrances are stored in the timing item joined as first||second, for example
        // "home||banner".
        if (DelegateUtil.getInstance().getJsTimingItem() != null) {
            DelegateUtil.getInstance().getJsTimingItem().eschm = configuration.mEntrancesClass;
            DelegateUtil.getInstance().getJsTimingItem().entra = configuration.mFirstEntrance + "||" + configuration.mSecondEntrance;
        }
        /**透传底色*/
        if (configuration.mThemeTransparent) {
            // A transparent theme clears both the panel and web core backgrounds, and hides the
            // caption unless mShowOrigin is set.
            this.setBackgroundColor(Color.TRANSPARENT);
            if (null != mWebCore) {
                mWebCore.setBackgroundColor(Color.TRANSPARENT);
            }
            /**传入原网页参数配置*/
            boolean showOrigin = configuration.mShowOrigin;
            if (!showOrigin && null != mHeadView) {
                mHeadView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 设置底部栏的样式
     */
    public void setBottomUI() {
        // The download bar is shown only when a download APK URL is set.
        if (bottomLayout != null) {
            if (!StringUtils.isEmpty(mDownLoadApkUrl)) {
                bottomLayout.setVisibility(View.VISIBLE);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        }
        if (webViewConfiguration == null)
            return;
        // When the configuration shows the progress bar, its colours are reset to the defaults of
        // a fresh QYWebContainerConf, replacing any colours set in conf().
        if (webViewConfiguration.mShowProgressBar) {
            QYWebContainerConf config = new QYWebContainerConf();
            mProgress.mStartColor = config.mProgressBarStartColor;
            mProgress.mEndColor = config.mProgressBarEndColor;
        }
    }

    //绘制底部下载bar
    private void tryUpdateInitBottom() {
        // Finds an earlier download tied to this page in DownLoadCacheModel.urlMap and, if found,
        // draws the bar for it; nothing happens before a URL has been recorded.
        if (StringUtils.isEmpty(mLoadUrl) || webDependent == null) {
            return;
        }
        String previous_url = "";
        DebugLog.d("QYWebDependent", "current downloadlist" + DownLoadCacheModel.urlMap);
        //遍历缓存url
        for (Map.Entry<String, String> entry : DownLoadCacheModel.urlMap.entrySet()) {
            // Each entry is tested by three rules in order, and the first hit ends the search: the
            // key equals the loaded URL, the value equals the configured download URL, or both
            // URLs contain the fixed marker and ".html?" and share the same head.
            if (mLoadUrl != null && mLoadUrl.equals(entry.getKey()) && entry.getValue() != null) {
                previous_url = entry.getValue();
                break;
            }
            if (mDownLoadApkUrl != null && entry.getKey() != null) {
                if (mDownLoadApkUrl.equals(entry.getValue())) {
                    previous_url = entry.getValue();
                    break;
                }
            }
            // split takes a regular expression, so the head compared is the text before the first
            // match of ".html?" in each URL.
            if (mLoadUrl.contains("iqiyi") && mLoadUrl.contains(".html?") && entry.getKey().contains("iqiyi") && entry.getKey().contains(".html?")) {
                String oldHead = mLoadUrl.split(".html?")[0];
                String value = entry.getKey().split(".html?")[0];
                if (oldHead.equals(value)) {
                    previous_url = entry.getValue();
                    break;
                }
            }
        }
        // A cached match only draws the bar when the ad download module still knows that URL; with
        // no match the configured download URL is used if present.
        if (!previous_url.equals("")) {
            if (AdAppDownloadUtils.getDataByUrlOrPackageName(getExBean(previous_url, "")) != null)
                webDependent.initUI(previous_url);
        } else {
            if (!StringUtils.isEmpty(mDownLoadApkUrl)) {
                webDependent.initUI(mDownLoadApkUrl);
            }
        }
    }

    /**
     * 获取配置，为空时返回一个默认实例
     */
    public CommonWebViewConfiguration getWebViewConfiguration() {
        // Without a configuration a new default instance is built on each call and not stored, so
        // changes made to it are lost.
        if (null == webViewConfiguration)
            return new CommonWebViewConfiguration.Builder().build();
        return webViewConfiguration;
    }

    /**
     * Loads through the delegate, records the URL, updates the download bar and stamps the timing
     * item's start time as yyyy-MM-dd HH:mm:ss; the other load variants do not stamp the time.
     */
    public void loadUrl(String url) {
        this.webDependent.loadUrl(this, this.getWebview(), url);
        setURL(url);
        tryUpdateInitBottom();
        if (DelegateUtil.getInstance().getJsTimingItem() != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            DelegateUtil.getInstance().getJsTimingItem().sttime = formatter.format(System.currentTimeMillis());
        }
    }

    /**
     * The header-carrying load skips the start-time stamp but otherwise follows the same recording
     * steps.
     */
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        this.webDependent.loadUrl(this, url, additionalHttpHeaders);
        setURL(url);
        tryUpdateInitBottom();
    }

    public void loadUrlWithOutFilter(String url) {
        this.webDependent.loadUrlWithOutFilter(this, url);
        setURL(url);
        tryUpdateInitBottom();
    }

    /**
     * Fresh client instances are built on each call and kept in fields so permission and activity
     * results can be forwarded to the chrome client.
     */
    public void setWebViewBothClient() {
        commonWebViewClient = new CommonWebViewClient(this);
        commonWebChromeClient = new CommonWebChromeClient(this);
        if (this.getWebview() != null) {
            this.getWebview().setWebViewClient(commonWebViewClient);
            this.getWebview().setWebChromeClient(commonWebChromeClient);
        }
    }

    public CommonWebChromeClient getWebChromeClient() {
        return commonWebChromeClient;
    }

    public CommonWebViewClient getWebViewClient() {
        return commonWebViewClient;
    }


    public boolean isIsShouldAddJs() {
        return mIsShouldAddJs;
    }

    public void setIsShouldAddJs(boolean isShouldAddJs) {

        this.mIsShouldAddJs = isShouldAddJs;
    }

    public boolean isEmptyLayout() {
        return mIsEmptyLayout;
    }

    public void setIsEmptyLayout(boolean isEmptyLayout) {
        this.mIsEmptyLayout = isEmptyLayout;
    }

    public void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    public boolean getCanGoBack() {

        return canGoBack;
    }

    /**
     * Stores the URL as the current page and sets the caption to "网页由<host>提供"; a URL without a
     * host leaves the caption empty.
     */
    public void setOriginView(String url) {
        setCurrentPagerUrl(url);
        Uri uri = Uri.parse(url);
        String host = null;
        if (uri != null)
            host = uri.getHost();
        String msg = TextUtils.isEmpty(host) ? "" : String.format("网页由%1$s提供", new Object[]{host});
        this.getHeadView().setText(msg);
    }

    public String getCurrentPagerUrl() {

        return mCurrentPagerUrl;
    }

    public void setCurrentPagerUrl(String mCurrentPagerUrl) {
        this.mCurrentPagerUrl = mCurrentPagerUrl;
    }

    public String getLastPagerUrl() {
        return lastPagerUrl;
    }
    public void setLastPagerUrl(String p) {
        this.lastPagerUrl = p;
    }

    public void setDownLoadApkUrl(String mDownLoadApkUrl) {
        this.mDownLoadApkUrl = mDownLoadApkUrl;
    }

    /**
     * Null is ignored; the timing URL is not updated for empty URLs or for the script that blanks
     * the page body.
     */
    public void setURL(String url) {
        if (url == null)
            return;
        this.mLoadUrl = url;
        if (DelegateUtil.getInstance().getJsTimingItem() != null) {
            if (!StringUtils.isEmpty(url) && !url.contains("javascript:try{document.body.innerHTML=\"\";}catch(e){}"))
                DelegateUtil.getInstance().getJsTimingItem().url = url;
        }
    }

    public String getURL() {
        return this.mLoadUrl;
    }

    public void setIsCommercial(int isCommercial) {
        this.mIsCommercial = isCommercial;
    }

    public String getDownLoadApkUrl() {
        return this.mDownLoadApkUrl;
    }

    public int getIsCommercial() {
        return this.mIsCommercial;
    }

    public boolean getIsValidClick() {
        return isValidClick;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgurl) {
        this.mImgUrl = imgurl;
    }

    public boolean isFilterToNativePlayer() {
        return mFilterToNativePlayer;
    }

    public void setFilterToNativePlayer(boolean filterToNativePlayer) {
        this.mFilterToNativePlayer = filterToNativePlayer;
    }

    /**
     * Despite the name, the flag is forwarded to the core as scroll enabling.
     */
    public void setShowOrigin(boolean showOrigin) {
        if (getWebview() != null)
            getWebview().setScrollEnable(showOrigin);
    }

    /**
     * File access follows the flag; on API 16 and above file-URL access also follows it, while
     * universal access from file URLs is always set to false.
     */
    public void setAllowFileAccess(boolean allow) {
        if (this.getWebview() != null) {
            this.getWebview().getSettings().setAllowFileAccess(allow);
            if (Build.VERSION.SDK_INT > 15) {
                try {
                    this.getWebview().getSettings().setAllowFileAccessFromFileURLs(allow);
                    this.getWebview().getSettings().setAllowUniversalAccessFromFileURLs(false);
                } catch (Exception e) {
                    ExceptionUtils.printStackTrace(e);
                    DebugLog.e(TAG, e);
                }
            }
        }

    }

    public void hideProgressBar() {
        if (getProgressBar() != null)
            getProgressBar().setVisibility(GONE);
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        this.mServerId = serverId;
    }

    public String getADAppName() {
        return mADAppName;
    }

    public void setADAppName(String ADAppName) {
        // Null names are ignored, so the field keeps its previous value, initially empty.
        if (ADAppName != null)
            this.mADAppName = ADAppName;
    }

    public String getADAppIconUrl() {
        return mADAppIconUrl;
    }

    public void setADAppIconUrl(String mADAppIconUrl) {
        if (mADAppIconUrl != null)
            this.mADAppIconUrl = mADAppIconUrl;
    }

    public String getADMonitorExtra() {
        return mADMonitorExtra;
    }

    public void setADMonitorExtra(String monitorExtra) {
        this.mADMonitorExtra = monitorExtra;
    }

    public String getPlaysource() {
        return mPlaysource;
    }

    public void setPlaysource(String playsource) {
        this.mPlaysource = playsource;
    }

    /**
     * Adds the object to the web core under the given name; the call is skipped when the core is
     * gone.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object object, String name) {
        if (this.getWebview() != null) {
            this.getWebview().addJavascriptInterface(object, name);
        }
    }

    public JSONObject getLongPressedEventArguments() {
        return mLongPressedEventArguments;
    }

    public void setLongPressedEventArguments(JSONObject longPressedEventArguments) {
        this.mLongPressedEventArguments = longPressedEventArguments;
    }


    public void setQYWebviewCoreCallback(QYWebviewCoreCallback qyWebviewCoreCallback) {
        this.mQYWebviewCoreCallback = qyWebviewCoreCallback;
    }

    private QYWebviewCoreCallback getQYWebviewCoreCallback() {
        return mQYWebviewCoreCallback;
    }


    //判断webview是否滑动到顶部
    public boolean isScrollToTop() {
        // Reads mWebCore without a null check.
        return mWebCore.isScrollToTop();
    }


    /**
     * Listener for page events that this panel forwards: it calls the URL, start, finish, progress
     * and title hooks, while the resource, intercept and error hooks are left to other callers.
     */
    public interface Callback {
        boolean urlLoading(QYWebviewCorePanel panel, WebView view, String url);

        void pageStarted(QYWebviewCorePanel panel, WebView view, String url, Bitmap favicon);

        void pageFinished(QYWebviewCorePanel panel, WebView view, String url);

        void onProgressChange(QYWebviewCorePanel panel, int percent);

        void onTitleChange(QYWebviewCorePanel panel, String title);

        void loadResource(WebView view, String url);

        WebResourceResponse interceptRequest(WebView view, WebResourceRequest request);

        void receivedError(WebView view, int errorCode, String description, String failingUrl);

        void receivedError(WebView view, WebResourceRequest request,WebResourceError errorResponse);
    }

    /**
     * Builds the lookup bean that AdAppDownloadUtils uses to find download data by URL or package
     * name.
     */
    private AdAppDownloadExBean getExBean(String url, String packageName) {
        AdAppDownloadExBean adAppDownloadExBean = new AdAppDownloadExBean();
        adAppDownloadExBean.setDownloadUrl(url);
        adAppDownloadExBean.setPackageName(packageName);
        return adAppDownloadExBean;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The chrome client sees every result first, for example for its file chooser; then codes
        // 3 and 275 resume the APK download or the image save, or show a storage-permission toast
        // if denied.
        getWebChromeClient().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 3: 下载apk所需的存储权限请求码
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                webDependent.downloadAPKByFWDialog(getCurrentUrl(), getDownLoadApkUrl());
            } else {
                QYWebViewUtils.defaultLongTimeToast(mHostActivity.getApplicationContext(), mHostActivity.getApplicationContext().getString(R.string.permission_not_grannted_storage));
            }
        }
        // 275: 保存图片所需的存储权限请求码
        if (requestCode == 275) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                webDependent.saveBitmap2AlbumDialog(QYWebviewCorePanel.this, getImgUrl());
            } else {
                QYWebViewUtils.defaultLongTimeToast(mHostActivity.getApplicationContext(), mHostActivity.getApplicationContext().getString(R.string.permission_not_grannted_storage));
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getWebChromeClient().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Produces an object of the form {"data": {...}, "result": 1} for the long-press callback.
     */
    private JSONObject createJsNeedJsonObject(JSONObject jsonData, int result) {
        List<String> keys = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        keys.add("data");
        keys.add("result");
        values.add(jsonData);
        values.add(result);
        return JsonUtil.createJsonWithAfferentValue(keys, values);
    }


    //jstime
    private void initJstimingItem() {
        // Each panel installs a new timing item in the shared singleton, so the most recently
        // created panel's item is the one later updates write to.
        JsTimingItem item = new JsTimingItem();
        DelegateUtil.getInstance().setJsTimingItem(item);
    }

    /**
     * Lets a UI delegate's error page ask the panel to reload; the default delegate maps it to
     * reload().
     */
    public interface UIReloadCallback {
        void reloadPage();
    }
}
