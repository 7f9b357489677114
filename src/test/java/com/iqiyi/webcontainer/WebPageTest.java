/*
 * Opens CommonWebView screens the way an embedding caller does and checks how they load, talk to
 * the page and navigate. prepare() readies the context, router and web delegate. open() starts the
 * screen from a plain activity, sends its configuration through a Parcel and idles the main
 * looper. pageCalls() and bridgeReceives() deliver a bridge message straight to the WebView's Java
 * interface object. These static helpers, along with PAGE, game() and read(), are also used by
 * CommonJsBridgeTest.
 */
package com.iqiyi.webcontainer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.iqiyi.webcontainer.commonwebview.CommonWebView;
import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;
import com.iqiyi.webcontainer.dependent.DelegateUtil;
import com.iqiyi.webcontainer.dependent.impl.QYWebDependentDelegateImp;
import com.iqiyi.webcontainer.interactive.CommonWebViewClient;
import com.iqiyi.webcontainer.utils.CommonWebViewHelper;
import com.iqiyi.webcontainer.view.QYWebWndClassImpleAll;
import com.iqiyi.webcontainer.webview.QYWebviewCore;
import com.iqiyi.webcontainer.webview.QYWebviewCoreBridgerAgent;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.utils.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.EmptyView;
import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;
import org.velreren.android.corejar.deliver.share.ShareBean;
import org.velreren.basecore.widget.commonwebview.WebViewShareItem;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.QYRouterInitializer;
import org.velreren.video.router.callback.IRouteCallBack;
import org.velreren.video.router.router.ActivityRouter;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * The address most tests load; pages opened on it are the ones whose answers the helpers read.
     */
    static final String PAGE = "http://game.example/rules";

    Application app;

    @Before
    public void setUp() {
        app = prepare();
    }

    /**
     * RuntimeEnvironment gives each test a new application, so the context binding, router and
     * delegate are set up again every time.
     */
    static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        QyContext.bindContext(app);
        // as the app's start does (MyApplication, AppActivity)
        new QYRouterInitializer.Builder().context(app).isDebug(false).autoRegister(true).build().init();
        DelegateUtil.getInstance().setDelegate(new QYWebDependentDelegateImp());
        return app;
    }

    /** Opens a page the way the game does (IQiYiWebview.callShowWebviewByParam). */
    static CommonWebView open(WebViewConfiguration.Builder builder) {
        // A plain activity plays the caller, and the helper starts the web screen from it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebViewHelper.getInstance().explicitInvokeCommonWebViewNewActivity(game, builder.build());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), started.getComponent().getClassName());
        // the configuration crosses to the screen as a parcel
        Parcel parcel = Parcel.obtain();
        // Writing the configuration out and reading it back drops anything the parcel does not
        // carry. The extra is then replaced with the copy read back through
        // CommonWebViewConfiguration.CREATOR.
        started.getParcelableExtra(CommonWebView.CONFIGURATION).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        started.putExtra(CommonWebView.CONFIGURATION, CommonWebViewConfiguration.CREATOR.createFromParcel(parcel));
        // setup() runs create, start and resume; idling then runs the work the screen posted to
        // the main thread.
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static WebViewConfiguration.Builder game(String url) {
        // The common flags for these tests: close button shown, no bottom bar, more-operation view
        // or origin, title bar visible, and addJs on, which untrustedPageReachesNoHandler turns
        // off.
        return new WebViewConfiguration.Builder().setLoadUrl(url).setShowCloseBtn(true).setShowBottomBtn(false)
                .setOrientation(true).setHaveMoreOperationView(false).setShowOrigin(false).setAddJs(true)
                .setTitleBarVisibility(View.VISIBLE);
    }

    @Test
    public void gameOpensPageWithCommonParameters() {
        CommonWebView page = open(game(PAGE).setTitle("Rules").setAllowFileAccess(false));
        QYWebviewCore web = page.getWebview();
        assertFalse(web.getSettings().getAllowFileAccess());
        String loaded = shadowOf(web).getLastLoadedUrl();
        // PAGE has no query, so the appended common parameters begin with ?deviceId= and include a
        // platform parameter.
        assertTrue(loaded, loaded.startsWith(PAGE + "?deviceId="));
        assertTrue(loaded, loaded.contains("&platform=GPhone"));
        // The user agent ends with the delegate's string, so the delegate set in prepare() must be
        // in place before the screen opens.
        assertTrue(web.getSettings().getUserAgentString().endsWith(DelegateUtil.getInstance().initUserAgent()));
        assertEquals("Rules", page.getNavigationBar().mTitleLabel.getText().toString());
        assertTrue(page.mWndClass instanceof QYWebWndClassImpleAll);
    }

    @Test
    public void emptyBarColourInTheAddressStillOpens() {
        // An empty navBgColor value in the address does not close the screen, and the bar stays
        // visible.
        CommonWebView page = open(game(PAGE + "?navBgColor="));
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, page.getNavigationBar().getVisibility());
    }

    @Test
    public void registrationPayloadLoadsItsUrl() throws Exception {
        // biz_params is nested: the outer JSON's biz_params is itself JSON text whose own
        // biz_params holds a url=...&return_url=... query with encoded values.
        String biz = new JSONObject().put("biz_params", "url=" + Uri.encode(PAGE) + "&return_url=" + Uri.encode("http://back.example/")).toString();
        Intent reg = new Intent(app, CommonWebView.class).putExtra(CommonWebView.REG_KEY, new JSONObject().put("biz_params", biz).toString());
        // Opened straight through REG_KEY rather than through open(), with no configuration extra
        // at all.
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, reg).setup().get();
        String loaded = shadowOf(page.getWebview()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PAGE));
    }

    /** What the bridge script does for WebBridge.invoke(action, data, callback). */
    static void pageCalls(QYWebviewCore web, String action, String data) throws Exception {
        // The data is inserted as raw JSON text, so callers pass an object literal. The callbackId
        // cb1 is what answer() and the expected callback script rely on.
        bridgeReceives(web, "{\"action\":\"" + action + "\",\"data\":" + data + ",\"callbackId\":\"cb1\"}");
        // Handlers run on the main thread, so an answer can only be read after idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message reaches the WebView's Java bridge object on the calling thread. */
    static void bridgeReceives(QYWebviewCore web, String message) throws Exception {
        // The object registered under JS_INTERFACE is taken from the shadow, and its
        // invoke(String) is called by reflection, as the page script's call would reach it.
        // setAccessible lets the call through even if the object's class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface(QYWebviewCore.JS_INTERFACE);
        Method invoke = bridge.getClass().getMethod("invoke", String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, message);
    }

    @Test
    public void bridgeCallReachesHandlerAndAnswerReturnsToPage() throws Exception {
        final JSONObject[] seen = new JSONObject[1];
        // Handlers are registered by action name on the shared agent instance; this one records
        // its data and answers with the data and result 1.
        QYWebviewCoreBridgerAgent.shareIntance().register("TEST_ECHO", (activity, panel, data, callback) -> {
            seen[0] = data;
            callback.invoke(JsonUtil.createJsonWithAfferentValue(Arrays.asList("data", "result"), Arrays.asList(data, 1)), true);
        });
        CommonWebView page = open(game(PAGE).setHaveMoreOperationView(true));
        pageCalls(page.getWebview(), "TEST_ECHO", "{\"n\":7}");
        assertEquals(7, seen[0].getInt("n"));
        // The answer goes back as a call of window.WebBridge._callback with the callback id, the
        // JSON answer and true.
        assertEquals("window.WebBridge._callback(\"cb1\",{\"data\":{\"n\":7},\"result\":1},true);",
                shadowOf(page.getWebview()).getLastEvaluatedJavascript());
        // the page calls in on the WebView's bridge thread; the handler runs on the main thread
        final Thread[] ranOn = new Thread[1];
        QYWebviewCoreBridgerAgent.shareIntance().register("TEST_THREAD", (activity, panel, data, callback) -> ranOn[0] = Thread.currentThread());
        // The message is sent from another thread and carries no callbackId. Joining and then
        // idling runs the handler that the call posted.
        Thread javaBridge = new Thread(() -> {
            try {
                bridgeReceives(page.getWebview(), "{\"action\":\"TEST_THREAD\",\"data\":{}}");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        javaBridge.start();
        javaBridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), ranOn[0]);
        // the window class's actions (the page's own bundle) are reached the same way
        page.setShowShareButton(true);
        // A window-class action, reached through the same message path, turns the share button
        // off.
        pageCalls(page.getWebview(), "JSBRIDGE_HIDE_MENU", "{}");
        assertFalse(page.getShowShareButton());
    }

    @Test
    public void shownMenuGoesToTheCallingPage() throws Exception {
        CommonWebView first = open(game(PAGE).setHaveMoreOperationView(true));
        CommonWebView second = open(game(PAGE).setHaveMoreOperationView(true));
        // With two screens open, the menu shows on the first, the one that sent the call, and the
        // second keeps an empty right layout.
        pageCalls(first.getWebview(), "JSBRIDGE_SHOW_MENU", "{\"share\":true}");
        assertEquals(1, ((QYWebWndClassImpleAll) first.mWndClass).getRightRelativeLayoutNew().getChildCount());
        assertEquals(0, ((QYWebWndClassImpleAll) second.mWndClass).getRightRelativeLayoutNew().getChildCount());
    }

    @Test
    public void untrustedPageReachesNoHandler() throws Exception {
        final boolean[] called = {false};
        QYWebviewCoreBridgerAgent.shareIntance().register("TEST_UNTRUSTED", (activity, panel, data, callback) -> called[0] = true);
        // Another host with addJs off: the handler registered above is never called.
        CommonWebView page = open(game("http://other.example/").setAddJs(false));
        pageCalls(page.getWebview(), "TEST_UNTRUSTED", "{}");
        assertFalse(called[0]);
    }

    @Test
    public void navigationPolicy() {
        // Stores mygame as the allowed wake scheme in the webview_sp preferences before the screen
        // opens.
        SharedPreferencesFactory.set(app, "_NC_WEB_WAKE_WHILE_LIST", "mygame", "webview_sp");
        CommonWebView page = open(game(PAGE));
        CommonWebViewClient client = page.getNewWebViewClient();
        QYWebviewCore web = page.getWebview();
        // A plain https address on another host returns false, so the WebView loads it itself. An
        // address with a redirect_domain parameter is taken over and loaded again with that value
        // as the Referer header.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://other.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/a?redirect_domain=http://ref.example"));
        assertEquals("http://ref.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // Each scheme is made resolvable first. unknown resolves but is not in the list, so the
        // load is stopped and nothing is started; mygame is started with its data.
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("unknown://x")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(client.shouldOverrideUrlLoading(web, "unknown://x"));
        assertNull(shadowOf(page).getNextStartedActivity());
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://x")).addCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(client.shouldOverrideUrlLoading(web, "mygame://x"));
        assertEquals("mygame://x", shadowOf(page).getNextStartedActivity().getDataString());
        // tel addresses are taken over and turned into a dial intent.
        resolvable(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10010")));
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10010"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
    }

    /**
     * Registers one matching ResolveInfo with the shadow package manager, so resolving this exact
     * intent finds a handler.
     */
    void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void titleAndProgressReachTheBar() {
        CommonWebView page = open(game(PAGE));
        WebChromeClient chrome = shadowOf(page.getWebview()).getWebChromeClient();
        // A received title goes to the bar, and progress 50 shows the panel's progress bar.
        chrome.onReceivedTitle(page.getWebview(), "Hello");
        assertEquals("Hello", page.getNavigationBar().mTitleLabel.getText().toString());
        chrome.onProgressChanged(page.getWebview(), 50);
        assertEquals(View.VISIBLE, page.getWebcorePanel().getProgressBar().getVisibility());
        // a title given by the caller stays
        CommonWebView locked = open(game(PAGE).setTitle("Rules"));
        shadowOf(locked.getWebview()).getWebChromeClient().onReceivedTitle(locked.getWebview(), "Hello");
        assertEquals("Rules", locked.getNavigationBar().mTitleLabel.getText().toString());
    }

    @Test
    public void failedLoadShowsErrorPage() {
        CommonWebView page = open(game(PAGE));
        QYWebviewCorePanel panel = page.getWebcorePanel();
        WebViewClient client = page.getNewWebViewClient();
        // A host lookup failure puts an EmptyView on the panel and shows it; the next page start
        // hides it again.
        client.onReceivedError(page.getWebview(), WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        assertTrue(panel.getEmptyPageLayout() instanceof EmptyView);
        assertEquals(View.VISIBLE, panel.getEmptyPageLayout().getVisibility());
        client.onPageStarted(page.getWebview(), PAGE, null);
        assertEquals(View.GONE, panel.getEmptyPageLayout().getVisibility());
    }

    @Test
    public void backKeyGoesBackThenClosesAndAsksListenerFirst() {
        CommonWebView page = open(game(PAGE));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        final boolean[] asked = {false};
        // With a listener set, the back key goes to it with isKey true.
        page.setBackClickListener(isKey -> asked[0] = isKey);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(asked[0]);
        page.setBackClickListener(null);
        shadowOf(page.getWebview()).setCanGoBack(true);
        // With the listener removed and history present, back calls goBack once and keeps the
        // screen open. With no history, back finishes the screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page.getWebview()).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(page.getWebview()).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeScriptIsServedFromTheApp() throws Exception {
        CommonWebView page = open(game(PAGE));
        // The bridge script's remote address is intercepted and answered from the app, with the
        // {{{APP_VER}}} placeholder filled in before the script is served.
        WebResourceResponse script = page.getNewWebViewClient().shouldInterceptRequest(page.getWebview(),
                "https://statics-web.iqiyi.com/common/jssdk/iqiyiJsBridge.min.js");
        String js = read(script.getData());
        assertTrue(js.contains("window.WebBridge"));
        assertFalse(js.contains("{{{APP_VER}}}"));
    }

    /**
     * Reads in 4096-byte chunks until -1 and decodes once at the end, so a multi-byte UTF-8
     * character split across two chunks still decodes whole.
     */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void shareGoesToTheShareModule() {
        final Object[] sent = new Object[1];
        // The current share module is saved and put back before the assertions, so a failing check
        // cannot leave the recorder registered.
        ICommunication shareModule = ModuleManager.getInstance().getShareModule();
        ModuleManager.getInstance().registerModule(ModuleManager.SHARE, new ICommunication() {
            public Object getDataFromModule(Object request) { return null; }
            public Object getDataFromHostProcessModule(Object request) { return null; }
            public void sendDataToModule(Object request) { sent[0] = request; }
            public void sendDataToModule(Object request, Callback callback) { }
            public void sendDataToHostProcessModule(Object request) { }
        });
        CommonWebView page = open(game(PAGE));
        WebViewShareItem item = new WebViewShareItem();
        item.setTitle("Win");
        item.setLink(PAGE);
        page.getWebcorePanel().setWebViewShareItem(item);
        // Sharing from the title bar hands the share module a ShareBean built from the item's
        // title and link.
        page.getWebcorePanel().shareToThirdParty("titlebar");
        ModuleManager.getInstance().registerModule(ModuleManager.SHARE, shareModule);
        assertEquals("Win", ((ShareBean) sent[0]).getTitle());
        assertEquals(PAGE, ((ShareBean) sent[0]).getUrl());
    }

    @Test
    public void routeThatNoActivityCarriesIsNotFound() {
        final String[] notFound = new String[1];
        // A route with no activity registered for it reports notFound with the same address and
        // starts nothing.
        ActivityRouter.getInstance().start(app, "app://router/nothing", new IRouteCallBack() {
            public void beforeOpen(android.content.Context context, String url) { }
            public void afterOpen(android.content.Context context, String url) { }
            public void notFound(android.content.Context context, String url) { notFound[0] = url; }
            public void error(android.content.Context context, String url, Throwable throwable) { }
        });
        assertEquals("app://router/nothing", notFound[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
