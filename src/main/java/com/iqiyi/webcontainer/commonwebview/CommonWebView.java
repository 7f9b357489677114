/*
 * Hosts a routed web container activity that turns whatever launch intent arrives into a
 * CommonWebViewConfiguration and hands it to the base QYWebContainer. onCreate first runs
 * getDataFromIntent, which stores the configuration and calls setWebViewConfiguration and
 * initData. It then runs init for login tracking and the share receiver, and initCommonWebView for
 * orientation, the immersion title bar, going back to the home page and the old JS protocol. Last
 * come a pingback and the scan broadcast registration. The qyWebContainerConf field is shared by
 * the title bar, back and close logic and can be null when the intent carries nothing usable, so
 * each reader checks it first. onDestroy unregisters the receivers registered at creation and
 * notifies the traffic module when the closing page is the flow selection page.
 */
package com.iqiyi.webcontainer.commonwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;
import com.iqiyi.webcontainer.customview_base.webview_base.javascript.CommonJsBridge;
import com.iqiyi.webcontainer.cons.CommonCons;
import com.iqiyi.webcontainer.dependent.DelegateUtil;
import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.interactive.QYWebContainerBridger;
import com.iqiyi.webcontainer.interactive.QYWebContainerBridgerPool;
import com.iqiyi.webcontainer.interactive.QYWebContainerWndClassPool;
import com.iqiyi.webcontainer.utils.ConvertOldWebViewConf2NewConf;
import com.iqiyi.webcontainer.utils.WebBackPopLayerEventListener;
import com.iqiyi.webcontainer.view.QYWebWndClassImpleAll;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.app.IntentUtils;
import com.qiyi.baselib.utils.ui.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.deliver.MessageDelivery;
import org.velreren.android.video.PingbackTool;
import org.velreren.basecore.widget.commonwebview.WebViewCallBack;
import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;
import org.velreren.basecore.widget.commonwebview.websocket.WebSocketFactory;
import org.velreren.basecore.widget.ui.IPermissionsCallBack;
import org.velreren.context.back.BackPopLayerManager;
import org.velreren.context.back.BackPopupInfo;
import org.velreren.context.utils.DeepLinkUtil;
import org.velreren.video.module.api.traffic.ITrafficApi;
import org.velreren.video.module.client.exbean.ClientExBean;
import org.velreren.video.module.deliver.exbean.ClickPingbackNewStatistics;
import org.velreren.video.module.deliver.exbean.ClickPingbackStatistics;
import org.velreren.video.module.event.passport.UserTracker;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.annotation.RouterMap;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;
import org.velreren.webview.R;

/**
 * The router annotation binds this URI to the activity, so router-based starts for it open this
 * container.
 */
@RouterMap(value = "iqiyi://router/common_webview", registry = "100_202")
public class CommonWebView extends QYWebContainer {

    /**
     * Intent extra keys. getDataFromIntent checks them in this order: CONFIGURATION (a
     * CommonWebViewConfiguration), OLD_CONFIGURATION (a legacy WebViewConfiguration, converted),
     * the intent's data URI, LOAD_URL (a bare URL) and REG_KEY (a JSON payload). The first match
     * wins.
     */
    public static final String CONFIGURATION = "_$$_navigation";
    public static final String OLD_CONFIGURATION = "CONFIGURATION";
    public static final String LOAD_URL = "url";
    public static final String REG_KEY = "reg_key";
    private final String TAG = "CommonWebView";
    private WXShareResultReceiver wxShareResultReceiver;
    public CommonWebViewConfiguration qyWebContainerConf;
    /**
     * One-shot flag set through setHookBackPressedEvent: the next back key goes to the JS bridge
     * agent instead of the container, then the flag clears itself.
     */
    private boolean hookBackPressedEvent;
    private CommonWebViewClientImp mCommonWebViewClientImp;
    private ImageView imageViewRight;
    /*沉浸式模式顶部背景图*/
    private ImageView imageViewBackground;
    public UserTracker userTracker;
    /**
     * Read from the intent; when non-empty, sendPingBack routes the page pingback through the VIP
     * pages helper instead of the generic click pingback.
     */
    private String vipPagesFv;
    static {
        //注册窗口类与桥接类
        QYWebContainerWndClassPool.shareIntance().registe("QYWebWndClassImpleAll", QYWebWndClassImpleAll.class);
        QYWebContainerBridgerPool.shareIntance().registe("QYWebWndClassImpleAll", QYWebContainerBridger.class);

        QYWebContainerWndClassPool.shareIntance().registe("QYWebWndClassImple2CouponCenter", QYWebWndClassImple2CouponCenter.class);
        QYWebContainerBridgerPool.shareIntance().registe("QYWebWndClassImple2CouponCenter", QYWebContainerBridger.class);
    }

    @Override
    protected boolean showGetIntentFirst() {
        return true;
    }

    /* 是否从外部第三方打开webview, 是为true, 非第三方" 则为false*/
    private boolean mIsFromThirdParty = false;


    /*是否是新沉浸式标题栏模式*/
    private boolean immersionType = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init and initCommonWebView: initCommonWebView reads qyWebContainerConf
        // and returns early when it is still null.
        getDataFromIntent();

        //初始化基础数据和功能
        init();

        //根据配置，做一些调整
        initCommonWebView();

        sendPingBack();

        //注册扫码广播接收器
        registerScanResultBroadcast();
        DebugLog.v("DEBUGCommonWebView", "CommonWebView");
    }

    /**
     * 先判断vipPagesFv字段，如果有则发送带vipPagesFv字段的pingback，没有则走老的逻辑
     */
    public void sendPingBack() {
        // A null or empty vipPagesFv sends a ClickPingbackNewStatistics with t "22" and rpage
        // "webview". Otherwise the same type and page go through PingbackTool together with the fv
        // value.
        if (TextUtils.isEmpty(vipPagesFv)){
            ClickPingbackNewStatistics cps = new ClickPingbackNewStatistics();
            cps.t = "22";
            cps.rpage = "webview";
            MessageDelivery.getInstance().deliver(CommonWebView.this, cps);
        }   else{
            PingbackTool.sendPingbackVipsPages(this, "", "webview", "", vipPagesFv, "22");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The back pop layer is shown on every resume and dismissed on every pause, so it appears
        // only while this activity is in the foreground; showBackPopLayer builds a fresh listener
        // each time.
        showBackPopLayer();
        DebugLog.d(TAG, "onResume");
    }
    @Override
    protected void onPause() {
        super.onPause();
        dismissBackPopLayer();
        DebugLog.d(TAG, "onPause");
    }
    protected void dismissBackPopLayer() {
        BackPopLayerManager.getInstance().dismissBackPopLayer(false);
    }
    @Override
    protected void onDestroy() {
        DebugLog.d(TAG, "onDestroy begin");
        // Receivers and the user tracker are released before super.onDestroy. notifyTrafficIfNeed
        // reads the web view's current URL, so it is called before the base teardown.
        unRegisterWeChatShareResultReceiver();
        //停止监听登录状态
        if (userTracker != null) {
            userTracker.stopTracking();
        }
        unRegisterScanResultBroadcast();
        notifyTrafficIfNeed();
        super.onDestroy();
        DebugLog.d(TAG, "onDestroy end");
    }

    private void notifyTrafficIfNeed(){
        String url = getCurrentUrl();
        if (DebugLog.isDebug()) DebugLog.i(TAG, "notifyTrafficIfNeed url: " + url);
        // Only a URL containing the flow selection page path followed by a query triggers the
        // traffic module request; a null URL (no web view) is skipped by the isEmpty check.
        if (!TextUtils.isEmpty(url) && url.contains("/common/flow_select.html?")){
            getFlowUserIdAndStatusReturnFromOrderPage();
        }
    }

    /**
     * Every branch that completes falls through to setWebViewConfiguration and initData. A null
     * intent, and the early returns inside the URI and REG_KEY branches, skip both calls and leave
     * qyWebContainerConf unchanged. When no source matches at all, null is passed on.
     */
    public void getDataFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            qyWebContainerConf = null;
            DebugLog.log(TAG, "intent is null");
            return;
        } else {
            vipPagesFv = IntentUtils.getStringExtra(intent, "key_vip_pages_fv_push");

            // The jump-extra string marks a launch from another app: it is sent as s2 in a
            // third-party pingback together with the URL. mFinishToMainActivity is forced true so
            // that closing leads back to the main page.
            if (IntentUtils.getParcelableExtra(intent, CommonWebView.CONFIGURATION) instanceof CommonWebViewConfiguration) {
                qyWebContainerConf = (CommonWebViewConfiguration) IntentUtils.getParcelableExtra(intent, CommonWebView.CONFIGURATION);
                //判断是否从其他app中跳转到该页面加载处理过后的URL 如果有这个字段代表有加密的,需要解密处理;审核码打点需求
                String jumpExtra = IntentUtils.getStringExtra(intent, "plugin_intent_jump_extra");
                if (jumpExtra != null) {
                    sendPingbackForThirdParty(qyWebContainerConf.mUrl, jumpExtra);
                    qyWebContainerConf.mFinishToMainActivity = true;

                }
                
                DebugLog.log(TAG, "webViewConfiguration: ", qyWebContainerConf.toString());
            } else if (IntentUtils.getParcelableExtra(intent, CommonWebView.OLD_CONFIGURATION) instanceof WebViewConfiguration) {
                WebViewConfiguration old = (WebViewConfiguration) IntentUtils.getParcelableExtra(intent, CommonWebView.OLD_CONFIGURATION);
                // The legacy parcelable is mapped to the new configuration type and then handled
                // exactly like the new-configuration branch.
                qyWebContainerConf = ConvertOldWebViewConf2NewConf.OldWebViewConf2NewConf(old);
                //判断是否从其他app中跳转到该页面加载处理过后的URL 如果有这个字段代表有加密的,需要解密处理;审核码打点需求
                String jumpExtra = IntentUtils.getStringExtra(intent, "plugin_intent_jump_extra");
                if (jumpExtra != null) {
                    sendPingbackForThirdParty(qyWebContainerConf.mUrl, jumpExtra);
                    qyWebContainerConf.mFinishToMainActivity = true;
                }
                DebugLog.log(TAG, "webViewConfiguration: ", qyWebContainerConf.toString());
            } else if (IntentUtils.getData(intent) != null) {
                /*
                 * 从其他 app 跳转进来
                 */
                String fromType = null;
                String url = null;
                String action = null;
                String content = null;
                String packageName = null;
                String sourceId = null;
                // Deep-link branch. "deeplink" is preferred over "action" when both are present,
                // and "to=0" sets the global back-to-main flag in CommonCons.
                Uri uri = IntentUtils.getData(intent);
                try {
                    url = uri.getQueryParameter("url");
                    fromType = uri.getQueryParameter("fromType");
                    content = uri.getQueryParameter("content");
                    action = uri.getQueryParameter("deeplink");
                    if(TextUtils.isEmpty(action)){
                        action = uri.getQueryParameter("action");
                    }
                    packageName = uri.getQueryParameter("package");
                    sourceId = uri.getQueryParameter("sid");
                    if ("0".equals(uri.getQueryParameter("to"))) {
                        CommonCons.setIsBackToMainPage(true);
                    }
                    DebugLog.log(TAG, "uri=", uri.toString(), "url=", url, "fromType=", fromType, "content=", content, "action=", action);
                } catch (UnsupportedOperationException e) {
                    DebugLog.log(TAG, e);
                }
                // Without a url parameter, the URI itself is loaded only if its scheme starts with
                // "http", which also covers "https". A null or other scheme returns with no
                // configuration.
                if (StringUtils.isEmpty(url)) {
                    //没有url参数且不是http链接时不处理
                    if (uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
                        return;
                    }
                    url = uri.toString();
                }
                //Uri参数(Deeplink/packageName/sourceId), 兼容action
                if (!StringUtils.isEmpty(action) && !StringUtils.isEmpty(content)
                        || !StringUtils.isEmpty(packageName)
                        || !StringUtils.isEmpty(sourceId)){
                    //这种是会拉起第三方APP的。
                    qyWebContainerConf = new CommonWebViewConfiguration.Builder()
                            .setDisableAutoAddParams(true)
                            .setFinishToMainActivity(true)
                            .setTitleBarStyle(3)
                            .setWndClassName("QYWebWndClassImpleAll")
                            .setLoadUrl(url).build();
                    // This branch is reached when action and content are both non-empty, or when a
                    // package or sid is present; && binds before ||, so for example sid alone
                    // qualifies. The flag makes initCommonWebView's back listener return at once
                    // on a hardware back.
                    mIsFromThirdParty = true;
                    //BackPop组件添加Deeplink, 包名, 入参等数据
                    BackPopLayerManager manager = BackPopLayerManager.getInstance();
                    // With a package or sid, the back pop manager receives the package, the sid
                    // and the action. Otherwise it receives action and content as its base info.
                    if (!StringUtils.isEmpty(packageName) || !StringUtils.isEmpty(sourceId)){
                        manager.setPackageName(this, packageName);
                        manager.setSourceId(this, sourceId);
                        manager.setAction(action);//WebView入参强行放入Action
                    } else {
                        manager.setBaseInfo(action, content);
                    }
                }else if (StringUtils.isEmpty(fromType)) {
                    // No fromType: a plain configuration that does not set mFinishToMainActivity,
                    // so closing just finishes the activity.
                    qyWebContainerConf = new CommonWebViewConfiguration.Builder()
                            .setDisableAutoAddParams(true)
                            .setTitleBarStyle(3)
                            .setWndClassName("QYWebWndClassImpleAll")
                            .setLoadUrl(url).build();
                } else {
                    //这种不会拉起第三方APP的。
                    sendPingbackForThirdParty(url, fromType);
                    // With a fromType, a third-party pingback is sent using fromType as s2, and
                    // the configuration finishes to the main page.
                    qyWebContainerConf = new CommonWebViewConfiguration.Builder()
                            .setDisableAutoAddParams(true)
                            .setFinishToMainActivity(true)
                            .setTitleBarStyle(3)
                            .setWndClassName("QYWebWndClassImpleAll")
                            .setLoadUrl(url).build();
                }
                //保存来源信息,埋点用
                handleThirdPartLaunchStat();
            } else if (!StringUtils.isEmpty(IntentUtils.getStringExtra(intent, LOAD_URL))) {
                //此处传入的是url  上面两个都不是
                String loadUrl = IntentUtils.getStringExtra(intent, LOAD_URL);
                // Unlike the deep-link branches, this builder does not call
                // setDisableAutoAddParams(true).
                qyWebContainerConf = new CommonWebViewConfiguration.Builder()
                        .setTitleBarStyle(3)
                        .setWndClassName("QYWebWndClassImpleAll")
                        .setLoadUrl(loadUrl).build();
            } else if (!StringUtils.isEmpty(IntentUtils.getStringExtra(intent, REG_KEY))) {
                // The payload nests biz_params twice. The outer JSON's "biz_params" is itself a
                // JSON string whose "biz_params" (or, if empty, "biz_dynamic_params") is a
                // query-style string. For example, inner params "url=x%2Fy&immersionType=1" give
                // urlStr "x%2Fy" and immersionType true, and the URL is later decoded to "x/y".
                String strJson = IntentUtils.getStringExtra(intent, REG_KEY);
                try {
                    JSONObject remindObj = new JSONObject(strJson);
                    String bizStr = remindObj.optString("biz_params");
                    //装换拉起参数
                    if (!StringUtils.isEmpty(bizStr)) {
                        JSONObject objBiz = new JSONObject(bizStr);
                        String paramsStr = objBiz.optString("biz_params");
                        if (TextUtils.isEmpty(paramsStr)) {
                            paramsStr = objBiz.optString("biz_dynamic_params");
                        }
                        String firstStr = objBiz.optString("firstEntrance");
                        String secondStr = objBiz.optString("secondEntrance");
                        String classStr = objBiz.optString("entrancesClass");
                        String adTypeStr = objBiz.optString("adType");
                        String urlStr = "";
                        if (TextUtils.isEmpty(paramsStr)) {
                            return;
                        }
                        // Each &-separated piece is checked on its own, and a later "url=" piece
                        // overwrites an earlier one. A value is taken by skipping the key's length
                        // from the start of the piece; for example, "immersionType=1" yields "1",
                        // and any other value sets immersionType to false.
                        String[] paramsArr = paramsStr.split("&");
                        for (String str : paramsArr) {
                            if (str.startsWith("url=")) {
                                urlStr = str.substring("url=".length(), str.length());
                            }
                            if (str.contains("_frd=")) {
                                str.substring("_frd=".length(), str.length());
                            }
                            //是否是新沉浸式模式
                            if (str.contains("immersionType=")) {
                                String immersionFrag = str.substring("immersionType=".length(), str.length());
                                if (!StringUtils.isEmpty(immersionFrag) && immersionFrag.equals("1")) {
                                    immersionType = true;
                                } else {
                                    immersionType = false;
                                }
                            }
                        }
                        // Without a url piece the method returns before any configuration is built
                        // or handed to the base container.
                        if (TextUtils.isEmpty(urlStr)) {
                            return;
                        }
                        String biz_extend_params = objBiz.optString("biz_extend_params");
                        if (!StringUtils.isEmpty(biz_extend_params)) {
                            // Only the single character right after the first "to=" is checked.
                            // For "a=1&to=0", startTo is 4, the length 8 meets the bound 4+3+1,
                            // and substring(7,8) is "0", so the back-to-main flag is set.
                            if (biz_extend_params.contains("to=")) {
                                int startTo = biz_extend_params.indexOf("to=");
                                if (biz_extend_params.length() >= startTo + "to=".length() + 1 && "0".equals(biz_extend_params.substring(startTo + "to=".length(), startTo + "to=".length() + 1))) {
                                    CommonCons.setIsBackToMainPage(true);
                                }
                            }
                        }
                        try {
                            // The URL is percent-decoded as UTF-8. If decoding throws, no
                            // configuration is built and the previous value remains.
                            qyWebContainerConf = new CommonWebViewConfiguration.Builder()
                                    .setTitleBarStyle(3)
                                    .setWndClassName("QYWebWndClassImpleAll")
                                    .setFirstEntrance(firstStr)
                                    .setSecondEntrance(secondStr)
                                    .setEntrancesClass(classStr)
                                    .setAdExtrasInfo(adTypeStr)
                                    .setLoadUrl(URLDecoder.decode(urlStr, "UTF-8")).build();
                        } catch (UnsupportedEncodingException e) {
                            DebugLog.log(TAG, e);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed REG_KEY payload is only logged; control still reaches
                    // setWebViewConfiguration with whatever qyWebContainerConf holds.
                    DebugLog.log(TAG, "注册制调起webView失败，" + e.getMessage());
                }


            } else {
                qyWebContainerConf = null;
                DebugLog.log(TAG, "webViewConfiguration is wrong");
            }
        }

        // The base container consumes the chosen configuration, which may be null, and initData
        // runs after it.
        setWebViewConfiguration(qyWebContainerConf);
        initData();
    }

    /**
     * Called from initCommonWebView and on every progress change. immersionType from the REG_KEY
     * payload forces the immersion style every time. Otherwise, with mIsImmersionMode set and both
     * the layout and the panel present, the first page in history uses the immersion style and any
     * page that can go back uses the normal style.
     */
    public void setIsImmersionTitleBar() {
        if (immersionType) {
            setImmersionTitleBar(getWebcorePanel());
            return;
        }
        if (qyWebContainerConf != null
                && qyWebContainerConf.mIsImmersionMode
                && mLinearLayout != null
                && getWebcorePanel() != null) {
            if (getWebcorePanel().isCanGoBack()) {
                setNormalTitleBar(getWebcorePanel());
            } else {
                setImmersionTitleBar(getWebcorePanel());
            }
        }
    }

    @Override
    public void onProgressChange(QYWebviewCorePanel p, int progress) {
        // Re-evaluating on each progress update is what switches the title bar once the user
        // navigates beyond the first page.
        super.onProgressChange(p, progress);
        setIsImmersionTitleBar();
    }

    /**
     * [沉浸式模式] 标题栏变成透明样式。
     *
     * @param p
     */
    public void setImmersionTitleBar(QYWebviewCorePanel p) {
        // The immersion style hides the status and navigation bars, hides the progress bar, stops
        // scroll bounce through setShowOrigin(false), hides the navigation bar view and overlays a
        // background and a close button. The null checks in the two helpers keep repeated calls
        // from adding duplicate views.
        setFullScreen(true);
        if (p != null) {
            p.getProgressBar().setVisibility(View.GONE);
        }
        setShowOrigin(false);//禁止WebView弹性
        getNavigationBar().setVisibility(View.GONE);
        initImmersionModeBackground();

        initAndAddImmersionModeRightView();
    }

    /**
     * [普通模式] 标题栏变成不透明样式
     *
     * @param p
     */
    public void setNormalTitleBar(QYWebviewCorePanel p) {
        //如果当前Activity是全屏的，则让它变成不全屏
        //如果返回到非沉浸式页面了,则删除沉浸式模式
        if (qyWebContainerConf != null && qyWebContainerConf.mIsImmersionMode) {
            if (p != null && p.isCanGoBack()) {
                if (imageViewBackground != null && imageViewRight != null) {
                    mOutterLayout.removeView(imageViewBackground);
                    mOutterLayout.removeView(imageViewRight);
                    imageViewBackground = imageViewRight = null;
                }
                getNavigationBar().setVisibility(View.VISIBLE);
                setFullScreen(false);
                if (p != null) {
                    p.getProgressBar().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * @param fullScreen 是否全屏
     */
    public void setFullScreen(boolean fullScreen) {
        //隐藏状态栏
        if (fullScreen) {
            // The immersive flags are applied only on KitKat or later, while clearing them with 0
            // happens on every level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * 创建标题栏透明样式的背景
     */
    private void initImmersionModeBackground() {
        // Index 1 places the 50dp background above child 0 and below the close button later added
        // at index 2. That call needs mOutterLayout to already hold at least one child, and it is
        // why setImmersionTitleBar adds the background first.
        if (imageViewBackground == null) {
            imageViewBackground = new ImageView(getApplicationContext());
            imageViewBackground.setBackgroundResource(R.drawable.webview_immersion);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(50.0f));
            lp.gravity = Gravity.TOP;
            mOutterLayout.removeView(imageViewBackground);
            mOutterLayout.addView(imageViewBackground, 1, lp);
        }
    }

    /**
     * imageViewBackground 关闭按钮
     */
    private void initAndAddImmersionModeRightView() {
        if (imageViewRight == null) {
            imageViewRight = new ImageView(getApplicationContext());
            imageViewRight.setImageDrawable(getResources().getDrawable(R.drawable.webview_close));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.END | Gravity.TOP;
            lp.setMargins(0, UIUtils.dip2px(10.0f), UIUtils.dip2px(10.0f), 0);
            mOutterLayout.removeView(imageViewRight);
            mOutterLayout.addView(imageViewRight, 2, lp);
            imageViewRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The close button goes to the main page when the configuration asks to finish
                    // to the main activity; otherwise it just finishes this activity.
                    if (qyWebContainerConf != null && qyWebContainerConf.mFinishToMainActivity) {
                        QYIntent quYuIntent = new QYIntent("iqiyi://router/main_page");
                        ActivityRouter.getInstance().start(CommonWebView.this, quYuIntent);
                        overridePendingTransition(0, 0);
                    } else {
                        CommonWebView.this.finish();
                    }
                }
            });
        }
    }

    /**
     * The tracker reacts to user changes. When the passport module query 100 returns true and the
     * new user's status is LOGIN, it replays a successful CommonJsBridge.LOGIN_REQUEST result
     * through onActivityResult with null data.
     */
    @SuppressLint("WrongConstant")
    public void init() {
        //监听用户信息变化
        userTracker = new UserTracker() {
            @Override
            protected void onCurrentUserChanged(UserInfo previousUserInfo, UserInfo currentUserInfo) {
                if (((Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(100))).booleanValue()) {
                    if (currentUserInfo != null && currentUserInfo.getUserStatus() == UserInfo.USER_STATUS.LOGIN) {
                        CommonWebView.this.onActivityResult(CommonJsBridge.LOGIN_REQUEST, Activity.RESULT_OK, null);
                    }
                }
            }
        };
        //注册微信分享广播
        registerWeChatShareResultReceiver();

    }

    public void registerWeChatShareResultReceiver() {
        // A new receiver is created on each call and registered only with the local broadcast
        // manager, so it hears in-process broadcasts only.
        wxShareResultReceiver = new WXShareResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iqiyi.action.ACTION_WEIXIN_SHARE_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(wxShareResultReceiver, intentFilter);
    }

    public void unRegisterWeChatShareResultReceiver() {
        // The null check covers a destroy that happens before init ever ran.
        if (wxShareResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxShareResultReceiver);
        }
    }

    /**
     * Called only from the deep-link branch. It needs a non-empty data string, then sends two
     * client module messages: 173 through requestInitLoginForOuter and 1092 with the schema, start
     * page, referrers and this class's name.
     */
    private void handleThirdPartLaunchStat() {
        Intent homeIntent = getIntent();
        if (homeIntent == null || TextUtils.isEmpty(homeIntent.getDataString())) {
            return;
        }
        String[] source = DeepLinkUtil.getThirdPartLaunchSource(homeIntent);
        // The subtype is source[1] only when source[0] is "27"; otherwise it is "other_pullup".
        String ftype = "27".equals(source[0]) ? source[1] : "other_pullup";
        Uri data = homeIntent.getData();
        String referrer = DeepLinkUtil.getLaunchReferrer(this);
        int startPage = parseStartPage(data);
        // 通知登录统计
        requestInitLoginForOuter("27", ftype, startPage, referrer, source[2]);
        ICommunication mClientInstance = ModuleManager.getInstance().getClientModule();
        ClientExBean senddata = new ClientExBean(1092);
        senddata.mBundle = new Bundle();
        senddata.mBundle.putString("schema", homeIntent.getDataString());   // 记录spec打点口径中的schema
        senddata.mBundle.putInt("start_page", parseStartPage(homeIntent.getData()));
        senddata.mBundle.putString("referrer", DeepLinkUtil.getLaunchReferrer(this));
        senddata.mBundle.putString("app_refer", DeepLinkUtil.getAppReferrer(this));
        senddata.mBundle.putInt("page_type", -1);
        senddata.mBundle.putString("page_name", getClass().getName());
        mClientInstance.sendDataToModule(senddata);
    }

    private int parseStartPage(Uri data) {
        if (data != null) {
            // Without data the start page is 5. Otherwise the pageId query value is converted by
            // StringUtils.toInt with 5 as its default.
            return StringUtils.toInt(data.getQueryParameter("pageId"), 5);
        }

        return 5;
    }

    /**
     * Static so it needs no instance; it packs its five arguments into a bundle under fixed keys
     * and sends client module message 173.
     */
    public static void requestInitLoginForOuter(String ftype, String subtype, int startPage, String referrer, String linkId) {
        ICommunication mClientInstance = ModuleManager.getInstance().getClientModule();
        ClientExBean senddata = new ClientExBean(173);
        senddata.mBundle = new Bundle();
        senddata.mBundle.putString("ftype", ftype);
        senddata.mBundle.putString("subtype", subtype);
        senddata.mBundle.putInt("start_page", startPage);
        senddata.mBundle.putString("referrer", referrer);
        senddata.mBundle.putString("link_id", linkId);
        mClientInstance.sendDataToModule(senddata);
    }

    /**
     * 判断为第三方打开打点
     *
     * @param url
     * @param jumpExtra
     */
    private void sendPingbackForThirdParty(String url, String jumpExtra) {
        // Third-party launch pingback: rseat "invoke", s2 carries the launch source string and
        // purl the target URL.
        ClickPingbackStatistics cps = new ClickPingbackStatistics();
        cps.rpage = "webview";
        cps.rseat = "invoke";
        cps.s2 = jumpExtra;
        cps.purl = url;
        MessageDelivery.getInstance().deliver(CommonWebView.this, cps);
    }

    /**
     * 用来根据配置做一些内部的调整
     */
    private void initCommonWebView() {
        // Without a configuration or a core panel, orientation, title bar, back behavior and old
        // JS handling are all left at their defaults.
        if (qyWebContainerConf == null || getWebcorePanel() == null) {
            return;
        }
        //设置竖横屏
        setScreenOrientation(qyWebContainerConf.mScreenOrientation);
        //判断是否设置沉浸式标题栏或者透明标题栏
        setIsImmersionTitleBar();

        //回首页；
        if (qyWebContainerConf.mFinishToMainActivity) {
            // Always returns false. For a hardware back on a third-party launch it does nothing
            // else. In every other case, when the panel has no history, it first starts the main
            // page with no transition animation.
            setBackClickListener(new WebViewCallBack.IBackClickListener() {
                @Override
                public boolean onBackClick(boolean isKeyEvent) {
                    //来自第三方加载的web页，物理返回直接退出webview页面，不显示webview的返回
                    if (isKeyEvent && mIsFromThirdParty) {
                        return false;
                    }
                    if (getWebcorePanel() != null && !getWebcorePanel().isCanGoBack()) {//webview后面没有任何历史记录，表示它是此app第一个webview，需要返回首页，否则不用处理
                        QYIntent quYuIntent = new QYIntent("iqiyi://router/main_page");
                        ActivityRouter.getInstance().start(CommonWebView.this, quYuIntent);
                        overridePendingTransition(0, 0);
                    }
                    return false;
                }
            });
        }
        //用来处理老js协议的
        if (qyWebContainerConf.mUseOldJavaScriptOrScheme) {
            setUseOldJavaScriptOrScheme();
        }
    }

    private void setUseOldJavaScriptOrScheme() {
        // The client implementation is created once and reused, and it is attached only when the
        // new web view client exists.
        if (mCommonWebViewClientImp == null) {
            mCommonWebViewClientImp = new CommonWebViewClientImp();
        }
        if (getNewWebViewClient() != null) {
            getNewWebViewClient().setCustomWebViewClientInterface(mCommonWebViewClientImp);
        }
    }

    public void injectJS() {
        DebugLog.v(TAG, "" + QYWebViewCoreBridgerAgentCallbackImp.isInject());
        // The common JS bridge is registered only when isInject reports it is not yet injected;
        // the two log lines show the state before and after.
        if (!QYWebViewCoreBridgerAgentCallbackImp.isInject()) {
            QYWebViewCoreBridgerAgentCallbackImp.getInstance().registerCommonJsBridge();
        }
        DebugLog.v(TAG, "" + QYWebViewCoreBridgerAgentCallbackImp.isInject());
    }

    private void setScreenOrientation(String webParam) {
        // Only "portrait", "landscape" and "sensor" are acted on; an empty or any other value
        // leaves the orientation unchanged. setRequestedOrientation is called only when the value
        // differs from the current request.
        if (StringUtils.isEmpty(webParam)) {
            return;
        }
        if (webParam.equals("portrait")) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (webParam.equals("landscape")) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (webParam.equals("sensor")) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.log(TAG, "=====<<<  onConfigurationChanged  >>>=====");
        //监听横竖屏切换
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            DebugLog.log(TAG, "现在是横屏1");
            if (getNavigationBar() != null)
                getNavigationBar().setVisibility(View.GONE);
            if (getCustomNavigationBar() != null)
                getCustomNavigationBar().setVisibility(View.GONE);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DebugLog.log(TAG, "现在是竖屏1");
            if (getNavigationBar() != null)
                getNavigationBar().setVisibility(View.VISIBLE);
            if (getCustomNavigationBar() != null)
                getCustomNavigationBar().setVisibility(View.VISIBLE);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }

    @Override
    protected void shouldClose() {
        // When configured to finish to the main page, that page is started before the base close
        // logic runs.
        if (qyWebContainerConf != null && qyWebContainerConf.mFinishToMainActivity) {
            QYIntent quYuIntent = new QYIntent("iqiyi://router/main_page");
            ActivityRouter.getInstance().start(CommonWebView.this, quYuIntent);
            overridePendingTransition(0, 0);
        }
        super.shouldClose();
    }

    public void onBackKeyClick() {
        // The no-argument form counts as a non-key back.
        onBackKeyClick(false);
    }

    @Override //==物理按键
    public void onBackKeyClick(Boolean isKeyEvent) {
        // A pending hook consumes exactly one back press, then the normal back handling returns.
        if (hookBackPressedEvent) {
            QYWebViewCoreBridgerAgentCallbackImp.getInstance().hookBackPressedEvent();
            hookBackPressedEvent = false;
        } else {
            super.onBackKeyClick(isKeyEvent);
        }
    }

    public void setSupportWebSocket(WebView webView) {
        if (webView != null) {
            // The bridge object is built around getWebview() but is added to the view passed in,
            // under the JavaScript name "WebSocketFactory"; a null view is ignored.
            webView.addJavascriptInterface(new WebSocketFactory(getWebview(), null), "WebSocketFactory");
        }
    }

    public void setHookBackPressedEvent(boolean hookBackPressedEvent) {
        this.hookBackPressedEvent = hookBackPressedEvent;
    }

    /**
     * 三星 Android 4.3 设备上关闭硬件加速
     */
    @SuppressLint("ObsoleteSdkInt")
    private void disableHardwareAccelerationInSamsung() {
        if (Build.MANUFACTURER.toLowerCase().contains("samsung") && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setHardwareAccelerationDisable(true);
        }
    }

    @Override
    public void setShowOrigin(boolean show) {
        // Here "show origin" maps to enabling scrolling on the web view; without a web view it
        // does nothing.
        if (getWebview() != null) {
            getWebview().setScrollEnable(show);
        }
    }

    /**
     * 获取当前webview的url
     *
     * @return
     */
    public String getCurrentUrl() {
        // Returns null when there is no web view, which notifyTrafficIfNeed treats as no match.
        if (getWebview() != null) {
            return getWebview().getUrl();
        }
        return null;
    }

    /**
     * 是否是H5播放页面
     *
     * @return
     */
    public boolean isQYH5Player(String url) {
        boolean isQYH5PlayerPage = false;
        if (!StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // The host must contain the given host string. A URL carrying uid, shareId and
            // shareType is never counted. Otherwise a path starting with /v_, /w_, /V_ or /W_
            // counts unless access is "0"; for example "/v_ab" is true and "/v_ab?access=0" is
            // false.
            if (uri != null && uri.getHost() != null && uri.getHost().lastIndexOf("videoapp.example") != -1) {
                if (uri.getQueryParameterNames() != null && uri.getQueryParameterNames().contains("uid") && uri.getQueryParameterNames().contains("shareId") && uri.getQueryParameterNames().contains("shareType")) {
                    isQYH5PlayerPage = false;
                } else if (uri.getPath() != null && (uri.getPath().startsWith("/v_") || uri.getPath().startsWith("/w_") || uri.getPath().startsWith("/V_") || uri.getPath().startsWith("/W_"))) {
                    isQYH5PlayerPage = !"0".equals(uri.getQueryParameter("access"));
                }
            }
        }
        return isQYH5PlayerPage;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //把权限结果同步给JS桥
        QYWebViewCoreBridgerAgentCallbackImp.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (mPermissionsCallback == null) {
            return;
        }
        // request permission success: 0
        // request permission error : -1
        mPermissionsCallback.onRequestPermissionsResult(permissions, grantResults, requestCode);
        mPermissionsCallback = null;
        if (DelegateUtil.getInstance().singleDelegate != null) {
            DelegateUtil.getInstance().getSingleDelegate().permissionsResultCallback(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Also reached from the user tracker and the scan receiver with synthesized results; this
        // override only passes them to the base.
        super.onActivityResult(requestCode, resultCode, data);

    }

    public void showBackPopLayer() {
        // The listener is tagged with rpage "webview" and with the fsid of the current popup info,
        // or "" when there is none.
        WebBackPopLayerEventListener listener = new WebBackPopLayerEventListener(this);
        listener.setRpage("webview");
        BackPopLayerManager manager = BackPopLayerManager.getInstance();
        BackPopupInfo info = manager.getBackPopupInfo();
        listener.setFsid(info != null ? info.mFsid : "");
        manager.setEventListener(listener);
        manager.showBackPopLayer(this, 
        "Webview");
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition takes effect only when called right after finish, which is why
        // the exit animation follows super.finish().
        exitAnimation();
    }

    protected void exitAnimation() {
        overridePendingTransition(org.velreren.widget.R.anim.slide_in_front_global, org.velreren.widget.R.anim.slide_out_right_global);
    }

    private IPermissionsCallBack mPermissionsCallback;

    public void checkPermissions(int requestCode, String[] permissions, final IPermissionsCallBack callback) {
        // Only one callback is kept: a second request before the result arrives replaces the
        // first, and onRequestPermissionsResult clears it after use.
        mPermissionsCallback = callback;
        ActivityCompat.requestPermissions(CommonWebView.this, permissions, requestCode);
    }

    /**
     * Receives share results over local broadcast. The int extra defaults to -1, which means
     * absent and is ignored. Any other code is passed to the page as a JS call; for example, code
     * 0 runs "javascript:jsBridgeInterface('status:share',0)".
     */
    class WXShareResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int msgResult = intent.getIntExtra("wx_share_res", -1);
            DebugLog.log(TAG, "WXShareResultReceiver:", msgResult);
            if (msgResult != -1) {
                String jsValue = "javascript:jsBridgeInterface('status:share'," + msgResult + ")";
                if (getWebview() != null) {
                    getWebcorePanel().loadUrlWithOutFilter(jsValue);
                }
            }
        }
    }

    /**
     * 扫码广播接收器
     */
    private BroadcastReceiver mScanResultBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the scan-result action is forwarded, as a successful
                // CommonJsBridge.SCAN_REQUEST result carrying the broadcast intent as its data.
                if (intent.getAction() != null && intent.getAction().equals(CommonJsBridge.SCAN_REQUEST_RESULT_ACTION)) {
                    CommonWebView.this.onActivityResult(CommonJsBridge.SCAN_REQUEST, Activity.RESULT_OK, intent);
                }
            }
        }
    };


    /**
     * 注册扫码广播接收器
     */
    public void registerScanResultBroadcast() {
        // Registered and unregistered with the application context's local broadcast manager, so
        // both calls use the same manager instance.
        if (mScanResultBroadcastReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CommonJsBridge.SCAN_REQUEST_RESULT_ACTION);
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mScanResultBroadcastReceiver, filter);
        }
    }

    /**
     * 注销扫码广播接收器
     */
    public void unRegisterScanResultBroadcast() {
        if (mScanResultBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mScanResultBroadcastReceiver);
        }
    }
    public static void getFlowUserIdAndStatusReturnFromOrderPage(){
        // Static: looks up the traffic module by name and asks it to request the order status.
        org.velreren.video.module.v2.ModuleManager.getModule("traffic", ITrafficApi.class).requestOrderStatusFromOrderPage();
    }
}
