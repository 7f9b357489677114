/*
 * Holds the web container's business rules for page URLs, native playback, sharing, redirects,
 * channel checks and a timing report. urlFilter decides per URL whether the panel keeps its JS
 * bridge, and that choice also gates loadNativeVedio, which hands some player pages to a native
 * activity through a VIEW intent. Many checks first ask the optional delegate in DelegateUtil and
 * fall back to a fixed answer when it is absent. shareToThirdParty gathers a title, link and image
 * for the panel's share popup, through page JavaScript or a favicon lookup. trySendTimingPingback
 * turns the delegate's JsTimingItem into a one-element JSON array, posts it on a worker thread and
 * clears the item.
 */
package com.iqiyi.webcontainer.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.iqiyi.webcontainer.dependent.DelegateUtil;
import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.model.JsTimingItem;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.app.ApkUtil;
import com.qiyi.baselib.utils.device.DeviceUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.constant.ApplicationContext;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.commonwebview.WebViewShareItem;
import org.velreren.basecore.widget.commonwebview.webviewutils.CommonOldWebViewHelper;
import org.velreren.basecore.widget.commonwebview.webviewutils.GetFaviconUtil;
import org.velreren.context.QyContext;

public class QYWebviewBusinessUtil {
    private static String TAG = "QYWebviewBusinessUtil";
    private static final String qiyiHost = ".iqiyi.com";
    private static final String ppsHost = ".pps.tv";
    private static final String qibaiHost = ".iqibai.com";
    private static final String RELEASE_URL = "msg.qy.net";
    /**
     * Volatile because setPingbackHost may write it on any thread while buildPingbackUrl reads it
     * on the pingback worker thread.
     */
    private static volatile String sPingbackHost = RELEASE_URL;

    /**
     * Returns a replacement response for the JS bridge script, or null so the WebView loads the
     * request itself; null also comes back when the URL is null, the "interceptJSSDK" switch is
     * off or the asset can't be read.
     */
    public static WebResourceResponse replaceJS(QYWebviewCorePanel qyWebviewCorePanel, String str) {
        WebResourceResponse webResourceResponse = null;
        // Interception needs a non-null URL, the helper's "interceptJSSDK" switch turned on and a
        // URL containing one of the two bridge script paths.
        if (!(str == null || !CommonOldWebViewHelper.getInstance(qyWebviewCorePanel.mHostActivity.getApplicationContext()).isUseNewWebView2Load("interceptJSSDK") || (!str.contains("statics-web.iqiyi.com/common/jssdk/iqiyiJsBridge") && !str.contains("static.iqiyi.com/js/common/iqiyiJsBridge")))) {
            try {
                // Serves the bundled webview.js asset with the {{{APP_VER}}} placeholder replaced
                // by the app's version code, so the script sees the running build.
                webResourceResponse = new WebResourceResponse("application/x-javascript", "utf-8", getInputStreamFromString(convertStreamToString(qyWebviewCorePanel.mHostActivity.getAssets().open("webview.js")).replace("{{{APP_VER}}}", String.valueOf(ApkUtil.getVersionCode(qyWebviewCorePanel.mHostActivity.getApplicationContext())))));
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Access-Control-Allow-Origin", "*");
                hashMap.put("access-control-allow-headers", "*");
                hashMap.put("access-control-expose-headers", "Content-Length");
                // setResponseHeaders only exists from API 21, so older devices get the script
                // without the cross-origin headers.
                if (Build.VERSION.SDK_INT >= 21) {
                    webResourceResponse.setResponseHeaders(hashMap);
                }
            } catch (IOException e) {
                DebugLog.e(TAG, "intercept fail");
            }
        }
        return webResourceResponse;
    }

    /**
     * Both the panel's own flag and the delegate's switch must be on; with no delegate this is
     * always false.
     */
    private static boolean isFilterToNativePlayer(QYWebviewCorePanel qyWebviewCorePanel) {
        return qyWebviewCorePanel.isFilterToNativePlayer() && isConvertWebToNativeVedio();
    }

    private static boolean isConvertWebToNativeVedio() {
        if (DelegateUtil.getInstance().delegate != null) {
            return DelegateUtil.getInstance().delegate.isConvertWebToNativeVedio();
        }
        return false;
    }

    /**
     * Returns true when the URL was taken away from the WebView. The delegate gets the first
     * chance, and only if it declines does the built-in rule for player pages on allow-listed
     * hosts apply.
     */
    public static boolean loadNativeVedio(QYWebviewCorePanel qyWebviewCorePanel, String str) {
        if (DelegateUtil.getInstance().delegate != null && DelegateUtil.getInstance().delegate.loadNativeVedio(qyWebviewCorePanel.mHostActivity, str)) {
            return true;
        }
        if (isFilterToNativePlayer(qyWebviewCorePanel) && isUrlBelongIqiyi(str) && isQYH5Player(str)) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // The page URL is percent-encoded into the h5_url query parameter, so its own '&' and
            // '?' survive inside the player deep link.
            intent.setData(Uri.parse("iqiyi://mobile/player?from_sub_type=25&to=3&h5_url=" + Uri.encode(str)));
            if ((qyWebviewCorePanel.mHostActivity instanceof QYWebContainer) && !TextUtils.isEmpty(qyWebviewCorePanel.getPlaysource())) {
                intent.putExtra("playsource", qyWebviewCorePanel.getPlaysource());
            }
            // Limiting the intent to this app's package keeps the deep link from resolving to
            // another app's activity.
            intent.setPackage(qyWebviewCorePanel.mHostActivity.getPackageName());
            // If no activity in the package handles the deep link, nothing starts and the method
            // returns false, so the WebView loads the page as usual.
            if (intent.resolveActivity(qyWebviewCorePanel.mHostActivity.getPackageManager()) != null) {
                qyWebviewCorePanel.mHostActivity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the script text into UTF-8 bytes; the named-charset path is for platforms below API
     * 19, and if that encoding fails the method logs and returns null.
     */
    private static InputStream getInputStreamFromString(String str) {
        if (Build.VERSION.SDK_INT >= 19) {
            return new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
        }
        try {
            return new ByteArrayInputStream(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DebugLog.e(TAG, e);
            return null;
        }
    }

    /**
     * Decides whether a URL is a web player page: a host containing the checked domain, no share
     * triple, a path starting with /v_, /w_, /V_ or /W_, and no access=0. For example a path
     * "/v_abc.html" gives true, but adding "?access=0" gives false.
     */
    private static boolean isQYH5Player(String str) {
        if (!StringUtils.isEmpty(str)) {
            Uri parse = Uri.parse(str);
            if (!(parse == null || parse.getHost() == null)) {
                if (parse.getHost().lastIndexOf("iqiyi.com") != -1) {
                    // Share links carrying uid, shareId and shareType stay in the web page
                    if (parse.getQueryParameterNames() == null || !parse.getQueryParameterNames().contains("uid") || !parse.getQueryParameterNames().contains("shareId") || !parse.getQueryParameterNames().contains("shareType")) {
                        // The prefix test is case-sensitive, which is why both lower- and
                        // upper-case forms are listed.
                        if (parse.getPath() != null && (parse.getPath().startsWith("/v_") || parse.getPath().startsWith("/w_") || parse.getPath().startsWith("/V_") || parse.getPath().startsWith("/W_"))) {
                            // XOR with true negates: any access value other than "0", including a
                            // missing one, counts as a player page.
                            return true ^ "0".equals(parse.getQueryParameter("access"));
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the whole stream as text, adding '\n' after every line including the last, and closes
     * the stream on every path.
     */
    private static String convertStreamToString(InputStream inputStream) {
        String sb;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine).append('\n');
            }
            // A failed close is only logged; the text already read is still returned.
            try {
                inputStream.close();
                sb = stringBuilder.toString();
            } catch (IOException e) {
                DebugLog.e(TAG, e);
                sb = stringBuilder.toString();
            }
        } catch (IOException e2) {
            DebugLog.e(TAG, e2);
            try {
                inputStream.close();
                sb = stringBuilder.toString();
            } catch (IOException e3) {
                DebugLog.e(TAG, e3);
                sb = stringBuilder.toString();
            }
        } catch (Throwable th) {
            try {
                inputStream.close();
            } catch (IOException e4) {
                DebugLog.e(TAG, e4);
            }
            throw th;
        }
        return sb;
    }

    /**
     * With no delegate installed, global offline caching is reported as off.
     */
    public static boolean isGlobalOfflineCache() {
        if (DelegateUtil.getInstance().delegate != null) {
            return DelegateUtil.getInstance().delegate.isGlobalOfflineCache();
        }
        return false;
    }

    /**
     * Normalises the URL to load and sets the panel's JS bridge state; a null panel or empty URL
     * yields "about:blank", and a null panel returns straight away.
     */
    public static String urlFilter(QYWebviewCorePanel qyWebviewCorePanel, String str) {
        if (StringUtils.isEmpty(str) || qyWebviewCorePanel == null) {
            str = "about:blank";
        }
        if (qyWebviewCorePanel == null) {
            return str;
        }
        // Allow-listed hosts, delegate white-list URLs and bundled rn_web asset pages turn the
        // bridge on; if none match, the panel keeps whatever setting it already had.
        if (isUrlBelongIqiyi(str) || isInAPIInvokeWhiteList(str) || str.startsWith("file:///android_asset/rn_web/")) {
            qyWebviewCorePanel.setIsShouldAddJs(true);
        }
        // The black list is checked after the allow checks, so a URL on both ends up without the
        // bridge.
        if (isInAPIInvokeBlackList(str)) {
            qyWebviewCorePanel.setIsShouldAddJs(false);
        }
        // Without the bridge, native-player handover is turned off and three named JavaScript
        // interfaces are removed from the WebView; a failure while removing them is only printed.
        if (!qyWebviewCorePanel.isIsShouldAddJs()) {
            qyWebviewCorePanel.setFilterToNativePlayer(false);
            try {
                removeJavascriptInterface(qyWebviewCorePanel, "searchBoxJavaBridge_");
                removeJavascriptInterface(qyWebviewCorePanel, "accessibility");
                removeJavascriptInterface(qyWebviewCorePanel, "accessibilityTraversal");
            } catch (Exception e) {
                ExceptionUtils.printStackTrace(e);
            }
        }
        return str;
    }

    /**
     * Falls back to false when no delegate is installed, so only the built-in host list grants the
     * bridge.
     */
    private static boolean isInAPIInvokeWhiteList(String str) {
        if (DelegateUtil.getInstance().delegate != null) {
            return DelegateUtil.getInstance().delegate.isInAPIInvokeWhiteList(str);
        }
        return false;
    }

    /**
     * Matches the host case-insensitively against the suffix list; a URL with no host, such as
     * about:blank, never matches.
     */
    private static boolean isUrlBelongIqiyi(String str) {
        String host = Uri.parse(str).getHost();
        if (!StringUtils.isEmpty(host)) {
            // Locale.ROOT keeps the lower-casing the same on every device locale, which the suffix
            // comparison depends on.
            host = host.toLowerCase(Locale.ROOT);
            for (String allowedHost : getAllowList()) {
                if (host.endsWith(allowedHost)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a fresh list on each call, so callers may change it without affecting later checks.
     * The leading dot in each entry means a host matches only as a subdomain, for example "m"
     * followed by an entry.
     */
    public static List<String> getAllowList() {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(qiyiHost);
        arrayList.add(ppsHost);
        arrayList.add(qibaiHost);
        return arrayList;
    }

    /**
     * Without a delegate nothing is black-listed.
     */
    private static boolean isInAPIInvokeBlackList(String str) {
        if (DelegateUtil.getInstance().delegate != null) {
            return DelegateUtil.getInstance().delegate.isInAPIInvokeBlackList(str);
        }
        return false;
    }

    /**
     * Skips quietly when the panel or its WebView is null.
     */
    private static void removeJavascriptInterface(QYWebviewCorePanel qyWebviewCorePanel, String str) {
        if (!(qyWebviewCorePanel == null || qyWebviewCorePanel.getWebview() == null)) {
            qyWebviewCorePanel.getWebview().removeJavascriptInterface(str);
        }
    }

    /**
     * Opens the share popup; when the panel has no share item yet, one is built from the title and
     * URL and its image is looked up before the popup shows.
     */
    public static void shareToThirdParty(final QYWebviewCorePanel qYWebviewCorePanel, final String str) {
        if (qYWebviewCorePanel != null) {
            // A fresh share item is only built when a popup exists to show it; an existing item is
            // shown as it is.
            if (qYWebviewCorePanel.getWebViewShareItem() == null && qYWebviewCorePanel.getSharePopWindow() != null) {
                final WebViewShareItem mWebViewShareItem = new WebViewShareItem();
                mWebViewShareItem.setTitle(getShareTitleText(qYWebviewCorePanel));
                mWebViewShareItem.setLink(qYWebviewCorePanel.getURL());
                if (qYWebviewCorePanel.getWebview() != null) {
                    // Injects the favicon helper script into the page before the image query below
                    // runs.
                    qYWebviewCorePanel.getWebview().loadUrl(GetFaviconUtil.getIconJS());
                }
                // evaluateJavascript exists from API 19; older devices, and any error while
                // calling it, fall back to the favicon lookup.
                if (Build.VERSION.SDK_INT >= 19) {
                    try {
                        qYWebviewCorePanel.getWebview().evaluateJavascript("getImagesStyle()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // The callback arrives later, so the popup is checked again in
                                // case it was cleared in the meantime.
                                if (qYWebviewCorePanel.getSharePopWindow() == null || mWebViewShareItem == null) {
                                    DebugLog.v(QYWebviewBusinessUtil.TAG, "getImagesStyle onReceiveValue  mSharePopWindow is null");
                                    return;
                                }
                                if (!StringUtils.isEmpty(value)) {
                                    // evaluateJavascript delivers a JSON-encoded value, so a
                                    // returned string arrives wrapped in quotes; stripping them
                                    // leaves the bare image URL, and an empty result leaves the
                                    // image unset.
                                    value = value.replace("\"", "").replace("'", "");
                                    if (!StringUtils.isEmpty(value)) {
                                        mWebViewShareItem.setImgUrl(value);
                                    }
                                }
                                DebugLog.v(QYWebviewBusinessUtil.TAG, new Object[]{"value = ", value});
                                qYWebviewCorePanel.getSharePopWindow().onShow(mWebViewShareItem, str);
                            }
                        });
                    } catch (Throwable th) {
                        getFavicon(qYWebviewCorePanel, str);
                        ExceptionUtils.printStackTrace(th);
                    }
                } else {
                    getFavicon(qYWebviewCorePanel, str);
                }
            } else if (qYWebviewCorePanel.getSharePopWindow() != null) {
                qYWebviewCorePanel.getSharePopWindow().onShow(qYWebviewCorePanel.getWebViewShareItem(), str);
            } else {
                DebugLog.v(TAG, "mSharePopWindow is null");
            }
        }
    }

    /**
     * Prefers the text of the container's navigation-bar title label and falls back to the
     * WebView's page title; returns null when the panel, its host activity or the WebView is
     * missing.
     */
    private static String getShareTitleText(QYWebviewCorePanel qYWebviewCorePanel) {
        if (qYWebviewCorePanel == null || qYWebviewCorePanel.mHostActivity == null) {
            return null;
        }
        if (!(qYWebviewCorePanel.mHostActivity instanceof QYWebContainer) || ((QYWebContainer) qYWebviewCorePanel.mHostActivity).getNavigationBar() == null || ((QYWebContainer) qYWebviewCorePanel.mHostActivity).getNavigationBar().mTitleLabel == null) {
            return qYWebviewCorePanel.getWebview() != null ? qYWebviewCorePanel.getWebview().getTitle() : null;
        } else {
            return ((QYWebContainer) qYWebviewCorePanel.mHostActivity).getNavigationBar().mTitleLabel.getText().toString();
        }
    }

    /**
     * Looks up the current page's favicon as the share image, only for QYWebContainer hosts;
     * others get no popup from this path.
     */
    private static void getFavicon(final QYWebviewCorePanel qYWebviewCorePanel, final String str) {
        if (qYWebviewCorePanel.mHostActivity instanceof QYWebContainer) {
            // The container's isGettingShareData flag lets only one lookup run at a time; extra
            // share taps while one is pending are dropped.
            if (((QYWebContainer) qYWebviewCorePanel.mHostActivity).isGettingShareData()) {
                DebugLog.v(TAG, "IsGettingShareData, ignore the request");
                return;
            }
            ((QYWebContainer) qYWebviewCorePanel.mHostActivity).setIsGettingShareData(true);
            // The flag is set before the request starts and is cleared first thing in the
            // callback, so a response that is then ignored still frees the next request.
            GetFaviconUtil.getInstance().getFaviconByUrl(qYWebviewCorePanel.getCurrentUrl(), new GetFaviconUtil.ICallBack() {
                @Override
                public void onResponse(@Nullable String iconUrl) {
                    ((QYWebContainer) qYWebviewCorePanel.mHostActivity).setIsGettingShareData(false);
                    // The popup is only shown when the panel holds both a share item and a popup
                    // at response time; an empty icon URL leaves the item's image as it was.
                    if (qYWebviewCorePanel.getWebViewShareItem() == null || qYWebviewCorePanel.getSharePopWindow() == null) {
                        DebugLog.log(QYWebviewBusinessUtil.TAG, "getFaviconByUrl response activity is null");
                        return;
                    }
                    if (!StringUtils.isEmpty(iconUrl)) {
                        qYWebviewCorePanel.getWebViewShareItem().setImgUrl(iconUrl);
                    }
                    DebugLog.v(QYWebviewBusinessUtil.TAG, new Object[]{"iconUrl = ", iconUrl});
                    // The popup is posted to the UI thread, so it is shown there whatever thread
                    // delivers the favicon callback.
                    qYWebviewCorePanel.mHostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            qYWebviewCorePanel.getSharePopWindow().onShow(qYWebviewCorePanel.getWebViewShareItem(), str);
                        }
                    });
                }
            });
        }
    }

    /**
     * Steps back out of a redirect: a current URL with a '#' fragment goes back one history entry
     * first, then a QYWebContainer host runs its back-key handler with its own isBackKey flag.
     */
    public static void handleRedirect(QYWebviewCorePanel qYWebviewCorePanel) {
        if (qYWebviewCorePanel.getCurrentPagerUrl() != null && qYWebviewCorePanel.getCurrentPagerUrl().contains("#")) {
            DebugLog.v(TAG, "handleRedirect has #");
            qYWebviewCorePanel.goBack();
        }
        if (qYWebviewCorePanel.mHostActivity instanceof QYWebContainer) {
            ((QYWebContainer) qYWebviewCorePanel.mHostActivity).onBackKeyClick(((QYWebContainer) qYWebviewCorePanel.mHostActivity).isBackKey());
        }
        DebugLog.v(TAG, "handleRedirect go back");
    }

    /**
     * True when the WebView exists, the URL equals the last page URL and the WebView reports a
     * possible redirect; the URL must be non-null.
     */
    public static boolean checkRedirect(QYWebviewCorePanel qYWebviewCorePanel, String str) {
        return qYWebviewCorePanel.getWebview() != null && str.equals(qYWebviewCorePanel.getLastPagerUrl()) && qYWebviewCorePanel.getWebview().isMayBeRedirect();
    }

    /**
     * Lets the delegate append its parameters; without one the URL is returned unchanged.
     */
    public static String addParams(String str) {
        if (DelegateUtil.getInstance().delegate != null) {
            return DelegateUtil.getInstance().delegate.addParams(str);
        }
        return str;
    }

    /**
     * Reads a comma-separated channel list from the "webview_sp" preferences; an empty value gives
     * an empty array.
     */
    private static String[] getChannelBlackList(Context context) {
        String[] strArr;
        String str = SharedPreferencesFactory.get(context.getApplicationContext(), "WEBVIEW_CHANNEL_BLACK_LIST", "", "webview_sp");
        if (StringUtils.isEmpty(str)) {
            strArr = new String[0];
        } else {
            // split drops trailing empty strings, so "a,b," gives two entries, while an empty
            // entry in the middle is kept and skipped by the caller.
            strArr = str.split(",");
        }
        return strArr;
    }

    /**
     * True only when the app's channel key exactly equals one stored entry; for example the list
     * "a,b" with channel "b" returns true.
     */
    public static boolean isCurrentChannelInBlackList(Context context) {
        String[] channelBlackList = getChannelBlackList(context);
        int length = channelBlackList.length;
        boolean found = false;
        if (length == 0) {
            return false;
        }
        // An empty list or an empty channel key short-circuits to false before the loop runs.
        if (StringUtils.isEmpty(QyContext.getAppChannelKey())) {
            return false;
        }
        for (String str : channelBlackList) {
            if (!(StringUtils.isEmpty(str) || !QyContext.getAppChannelKey().equals(str))) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Sends the timing report only when the delegate holds a JsTimingItem marked shouldPingback;
     * the work runs on a new thread so the JSON building and request setup stay off the caller's
     * thread.
     */
    public static void trySendTimingPingback() {
        final JsTimingItem jsTimingItem = DelegateUtil.getInstance().getJsTimingItem();
        if (jsTimingItem != null) {
            if (jsTimingItem.shouldPingback) {
                new Thread("CommonJSCollector") {
                    @Override
                    public void run() {
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            // The end time is stamped on the item itself right before the body is
                            // built, so it is included in the report as entime.
                            jsTimingItem.entime = simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
                            JSONArray buildJSTimingBody = QYWebviewBusinessUtil.buildJSTimingBody(jsTimingItem);
                            if (buildJSTimingBody == null) {
                                DebugLog.d("QYWebDependent", "array == null,不做投递");
                            } else {
                                // The JSON array is sent as a single form field named msg.
                                RequestBody create = FormBody.create(MediaType.parse("application/x-www-form-urlencoded"), "msg=" + buildJSTimingBody.toString());
                                String buildPingbackUrl = QYWebviewBusinessUtil.buildPingbackUrl();
                                new OkHttpClient().newCall(new Request.Builder().url(buildPingbackUrl).post(create).build()).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException iOException) {
                                        DebugLog.d(QYWebviewBusinessUtil.TAG, iOException);
                                        // Failure, success and any thrown error all clear the
                                        // delegate's timing item, so a report that got that far is
                                        // not sent again.
                                        DelegateUtil.getInstance().setJsTimingItem(null);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        DebugLog.d("QYWebDependent", "response code = " + response.code());
                                        // Closing the body releases the connection; the response
                                        // code is only logged.
                                        response.body().close();
                                        DelegateUtil.getInstance().setJsTimingItem(null);
                                    }
                                });
                            }
                        } catch (Throwable th) {
                            DebugLog.d(QYWebviewBusinessUtil.TAG, th);
                            DelegateUtil.getInstance().setJsTimingItem(null);
                            ExceptionUtils.printStackTrace(th);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Builds the report as one JSON object wrapped in a one-element array, or returns null for a
     * null item or a JSON error.
     */
    private static JSONArray buildJSTimingBody(JsTimingItem jsTimingItem) {
        if (jsTimingItem == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("ct", "webv");
            jSONObject.put("pu", jsTimingItem.pu);
            jSONObject.put("p1", "2_22_222");
            jSONObject.put("u", jsTimingItem.u);
            jSONObject.put("v", jsTimingItem.v);
            jSONObject.put("ntwk", jsTimingItem.ntwk);
            // stime is the time the body is built, formatted the same way as entime.
            jSONObject.put("stime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Long.valueOf(System.currentTimeMillis())));
            jSONObject.put("t", "11");
            // An encoding failure here only skips model and brand; the remaining fields are still
            // added.
            try {
                jSONObject.put("model", URLDecoder.decode(DeviceUtil.getMobileModel(), "UTF-8"));
                jSONObject.put("brand", URLEncoder.encode(DeviceUtil.getDeviceName(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(TAG, e);
            }
            jSONObject.put("osv", DeviceUtil.getOSVersionInfo());
            jSONObject.put("eschm", jsTimingItem.eschm);
            jSONObject.put("entra", filterEntra(jsTimingItem.entra));
            jSONObject.put("adtype", jsTimingItem.commictype);
            // mproc is "1" when ApplicationContext.mIsHostPorcess is set, otherwise "0".
            jSONObject.put("mproc", ApplicationContext.mIsHostPorcess ? "1" : "0");
            jSONObject.put("sttime", jsTimingItem.sttime);
            jSONObject.put("entime", jsTimingItem.entime);
            jSONObject.put("url", jsTimingItem.url);
            jSONObject.put("durl", jsTimingItem.durl);
            jSONObject.put("derr", jsTimingItem.derr);
            jSONObject.put("dlog", filterDownloadLog(jsTimingItem.dlog));
            jSONObject.put("url302", filter302Url(jsTimingItem.url302));
            jSONObject.put("api", getStringFromList(jsTimingItem.api));
            jSONObject.put("reqres", "");
            jSONObject.put("resltm", subTimingString(jsTimingItem.resltm));
            jSONObject.put("jstm", subTimingString(jsTimingItem.jstm));
            jSONObject.put("tltm", jsTimingItem.tltm);
            jSONObject.put("dnstm", jsTimingItem.dnstm);
            jSONObject.put("tcptm", jsTimingItem.tcptm);
            jSONObject.put("reqtm", jsTimingItem.reqtm);
            jSONObject.put("restm", jsTimingItem.restm);
            jSONObject.put("domtm", jsTimingItem.domtm);
            jSONObject.put("whitm", jsTimingItem.whitm);
            jSONObject.put("ititm", jsTimingItem.ititm);
            jSONObject.put("httperr", jsTimingItem.httperr);
            jSONObject.put("htmlerr", getStringFromList(jsTimingItem.htmlerr));
            jSONObject.put("long_res_t", jsTimingItem.long_res_t);
            JSONArray jSONArray = new JSONArray();
            jSONArray.put(jSONObject);
            DebugLog.d("QYWebDependent", "send json=" + jSONObject);
            return jSONArray;
        } catch (JSONException e) {
            DebugLog.e("QYWebDependent", e);
            return null;
        }
    }

    /**
     * Points the timing pingback at another host ("host[:port]"); RELEASE_URL by default.
     */
    public static void setPingbackHost(String host) {
        sPingbackHost = host;
    }

    private static String buildPingbackUrl() {
        // The pingback goes over plain HTTP to the pingback host, RELEASE_URL unless set.
        return new StringBuffer().append("http://").append(sPingbackHost).append("/qos").toString();
    }

    /**
     * Joins the list with commas and drops the final comma, so ["a","b"] gives "a,b" and an empty
     * list gives "".
     */
    private static String getStringFromList(List<String> list) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String str : list) {
            stringBuilder.append(str);
            stringBuilder.append(",");
        }
        String str = stringBuilder.toString();
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Caps timing strings at their first 300 characters; null or empty becomes "".
     */
    private static String subTimingString(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        if (str.length() > 300) {
            return str.substring(0, 300);
        }
        return str;
    }

    /**
     * Strips at most one leading and one trailing comma, so ",a,b," becomes "a,b", and a lone ","
     * becomes "".
     */
    private static String filterDownloadLog(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        if (str.equals(",")) {
            return "";
        }
        if (str.startsWith(",")) {
            str = str.substring(1, str.length());
        }
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Drops one trailing comma and caps the result at 500 characters plus "...", so the longest
     * value is 503 characters.
     */
    private static String filter302Url(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        if (str.equals(",")) {
            return "";
        }
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        if (str.length() > 500) {
            return str.substring(0, 500) + "...";
        }
        return str;
    }

    /**
     * A value of exactly "||" is sent as an empty string, like null or empty input.
     */
    private static String filterEntra(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        if (str.equals("||")) {
            return "";
        }
        return str;
    }
}
