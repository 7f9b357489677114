/*
 * Dispatches named actions from a web page to subclass hooks and routes their answers back to the
 * same page. bind stores the context and page that invoke and callJsMethod read. invoke turns the
 * action string into an Action constant and calls the matching hook with the page's JSON,
 * unpacking a single field for login, setTitle and openUrl. Answers go through JSModule on the
 * bound page's web view. destroy clears both fields, after which answers are dropped and hooks get
 * a null web view and context, so bind must come first for a page to be served.
 */
package org.velreren.basecore.widget.commonwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.iqiyi.webcontainer.interactive.CommonWebChromeClient;
import com.iqiyi.webview.bridge.JSModule;
import com.iqiyi.webview.bridge.Promise;

import org.json.JSONObject;

/**
 * The common actions a web page calls. invoke hands a page's call of one of the actions below
 * to its hook; a hook answers the page through callJsMethod, at once or later and as often as
 * the action reports (the page's latest call of the action gets the answers, see JSModule).
 * The bridge serves one page at a time, the one bind hands it.
 */
public abstract class AbsCommonJsBridge {

    /** The actions, by the names pages call them. */
    public enum Action {
        /**
         * invoke matches constant names exactly, so renaming one changes the action string a page
         * must send.
         */
        JSBRIDGE_INIT_PAGE, JSBRIDGE_LOGIN, JSBRIDGE_ON_SHARE, JSBRIDGE_SHARE, JSBRIDGE_CHARGE,
        JSBRIDGE_UPLOAD_VIDEO, JSBRIDGE_SYNC_USER, JSBRIDGE_LOAD_PAGE, JSBRIDGE_SHOW_MENU, JSBRIDGE_HIDE_MENU,
        JSBRIDGE_CLOSE_PAGE, JSBRIDGE_SYNC_DATA, JSBRIDGE_SET_TITLE, JSBRIDGE_SCAN_QRCODE, JSBRIDGE_DISMISS_LOADING,
        JSBRIDGE_STATUS_APP, JSBRIDGE_DOWNLOAD_APP, JSBRIDGE_OPEN_APP, JSBRIDGE_INSTALL_APP,
        JSBRIDGE_INQUIRE_APK_ISEXISTS, JSBRIDGE_STATUS_PLUGIN, JSBRIDGE_DOWNLOAD_PLUGIN, JSBRIDGE_OPEN_URL,
        JSBRIDGE_OPEN_VOICE_SEARCH, JSBRIDGE_STOP_VOICE_SEARCH, JSBRIDGE_OPEN_OPPO_APPSTORE,
        JSBRIDGE_OPEN_VIVO_APPSTORE, JSBRIDGE_CLICK_SEND_PINGBACK, JSBRIDGE_CLOSE_TIMER, JSBRIDGE_OPEN_GYROSCOPE,
        JSBRIDGE_STOP_GYROSCOPE, JSBRIDGE_OPEN_PLAYER, JSBRIDGE_ADD_EVENT_CALENDAR,
        JSBRIDGE_OPEN_CAMERA_CAPTURE_VIDEO, JSBRIDGE_GET_COORDINATES, JSBRIDGE_GET_DEVICEID
    }

    /** The screen of the page. */
    protected Context mActivity;
    /** The page itself. */
    protected CommonWebViewNew mCommonWebViewNew;

    /**
     * Replaces any page bound before; from then on every answer goes to the new page's web view.
     */
    public void bind(Context activity, CommonWebViewNew page) {
        mActivity = activity;
        mCommonWebViewNew = page;
    }

    /**
     * Runs the page's call of action with the data the page sent.
     */
    public void invoke(String action, JSONObject data) {
        // Null while nothing is bound; only the open-url and voice-search cases pass it on.
        WebView webView = mCommonWebViewNew == null ? null : mCommonWebViewNew.getWebView();
        // valueOf is case-sensitive and throws IllegalArgumentException for a name outside Action,
        // such as "jsbridge_login", and NullPointerException for a null action.
        switch (Action.valueOf(action)) {
            case JSBRIDGE_INIT_PAGE: initPage(); break;
            // With data present but no returnUrl key, optString gives "" rather than null; only
            // null data gives the hook null.
            case JSBRIDGE_LOGIN: login(data == null ? null : data.optString("returnUrl")); break;
            case JSBRIDGE_ON_SHARE: onShare(data); break;
            case JSBRIDGE_SHARE: share(data); break;
            case JSBRIDGE_CHARGE: charge(data); break;
            case JSBRIDGE_UPLOAD_VIDEO: uploadVideo(data); break;
            case JSBRIDGE_SYNC_USER: updateUserAuthCookie(data); break;
            case JSBRIDGE_LOAD_PAGE: loadPage(data); break;
            case JSBRIDGE_SHOW_MENU: showMenu(data); break;
            case JSBRIDGE_HIDE_MENU: hideMenu(data); break;
            case JSBRIDGE_CLOSE_PAGE: closePage(data); break;
            case JSBRIDGE_SYNC_DATA: syncData(data); break;
            case JSBRIDGE_SET_TITLE: setTitle(data == null ? null : data.optString("title")); break;
            case JSBRIDGE_SCAN_QRCODE: scanQRCode(); break;
            case JSBRIDGE_DISMISS_LOADING: dismissLoading(); break;
            case JSBRIDGE_STATUS_APP: statusApp(data); break;
            case JSBRIDGE_DOWNLOAD_APP: downloadApp(data); break;
            case JSBRIDGE_OPEN_APP: openApp(data); break;
            case JSBRIDGE_INSTALL_APP: installApp(data); break;
            case JSBRIDGE_INQUIRE_APK_ISEXISTS: isAPKExists(data); break;
            case JSBRIDGE_STATUS_PLUGIN: statusPlugin(data); break;
            case JSBRIDGE_DOWNLOAD_PLUGIN: downloadPlugin(data); break;
            // The Promise carries the web view and the action name, so openUrl can answer after
            // invoke has returned.
            case JSBRIDGE_OPEN_URL: openUrl(mActivity, data == null ? null : data.optString("url"), new Promise(webView, action)); break;
            // Requires the bound context to be an Activity; any other Context fails the cast with
            // ClassCastException.
            case JSBRIDGE_OPEN_VOICE_SEARCH: openBaiduVoice(webView, (Activity) mActivity); break;
            case JSBRIDGE_STOP_VOICE_SEARCH: stopBaiduVoice(); break;
            case JSBRIDGE_OPEN_OPPO_APPSTORE: openOPPOAppStore(data); break;
            case JSBRIDGE_OPEN_VIVO_APPSTORE: openVIVOAppStore(data); break;
            case JSBRIDGE_CLICK_SEND_PINGBACK: clickSendPingback(); break;
            case JSBRIDGE_CLOSE_TIMER: closeTimer(); break;
            case JSBRIDGE_OPEN_GYROSCOPE: openGyroscope(data); break;
            case JSBRIDGE_STOP_GYROSCOPE: stopGyroscope(); break;
            case JSBRIDGE_OPEN_PLAYER: openPlayer(data); break;
            case JSBRIDGE_ADD_EVENT_CALENDAR: addEventCalendar(data); break;
            case JSBRIDGE_OPEN_CAMERA_CAPTURE_VIDEO: openCameraCaptureVideo(data); break;
            case JSBRIDGE_GET_COORDINATES: getCoordinates(); break;
            case JSBRIDGE_GET_DEVICEID: getDeviceId(); break;
        }
    }

    /**
     * Answers the page's latest call of action: {"result": result, "msg": msg, "data": data}.
     */
    protected void callJsMethod(String action, int result, String msg, JSONObject data) {
        // Before bind or after destroy the answer is dropped without an error.
        if (mCommonWebViewNew != null) {
            JSModule.invoke(mCommonWebViewNew.getWebView(), action, result, msg, data);
        }
    }

    /**
     * Empty by default, so a subclass overrides only the result callbacks its hooks need.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The page is gone: the bridge lets go of it. */
    public void destroy() {
        // After this, invoke still runs hooks but with a null context and web view, and
        // callJsMethod does nothing; a later bind can attach a new page.
        mActivity = null;
        mCommonWebViewNew = null;
    }

    /**
     * Hooks run on the thread that called invoke; data is whatever the page sent and may be null.
     */
    protected abstract void initPage();
    protected abstract void login(String extra);
    protected abstract void onShare(JSONObject data);
    protected abstract void share(JSONObject data);
    protected abstract void charge(JSONObject data);
    protected abstract void uploadVideo(JSONObject data);
    protected abstract void updateUserAuthCookie(JSONObject data);
    protected abstract void loadPage(JSONObject data);
    protected abstract void showMenu(JSONObject data);
    protected abstract void hideMenu(JSONObject data);
    protected abstract void closePage(JSONObject data);
    protected abstract void syncData(JSONObject data);
    protected abstract void setTitle(String title);
    protected abstract void scanQRCode();
    protected abstract void dismissLoading();
    protected abstract void statusApp(JSONObject data);
    protected abstract void downloadApp(JSONObject data);
    protected abstract void openApp(JSONObject data);
    protected abstract void installApp(JSONObject data);
    protected abstract void statusPlugin(JSONObject data);
    protected abstract void downloadPlugin(JSONObject data);
    protected abstract void buildRequestUrl(String url);
    public abstract String getTauthcookieSwitch(Context context);
    public abstract String getTauthCookie();
    /**
     * Gets the context from bind, null after destroy, and the page's url, or "" when the url key
     * is missing.
     */
    public abstract void openUrl(Context context, String url, Promise promise);
    public abstract void openBaiduVoice(WebView webView, Activity activity);
    public abstract void stopBaiduVoice();
    public abstract void isAPKExists(JSONObject data);
    public abstract void openOPPOAppStore(JSONObject data);
    public abstract void openVIVOAppStore(JSONObject data);
    public abstract void clickSendPingback();
    public abstract void closeTimer();
    public abstract void openGyroscope(JSONObject data);
    public abstract void stopGyroscope();
    public abstract void openPlayer(JSONObject data);
    public abstract void addEventCalendar(JSONObject data);
    public abstract void openCameraCaptureVideo(JSONObject data);
    public abstract void getCoordinates();
    /**
     * Like initPage and scanQRCode, these two get no page data from invoke.
     */
    public abstract void getDeviceId();

    /**
     * The page a bridge serves: its web view, title bar menu, sharing and loading.
     */
    public interface CommonWebViewNew {
        /**
         * The base class itself calls only getWebView; the other members are there for subclass
         * hooks to reach through mCommonWebViewNew.
         */
        boolean isDebugModel();
        String getCurrentUrl();
        WebView getWebView();
        CommonWebChromeClient getWebChromeClient();
        void reload();
        void loadUrlWithOutFilter(String url);
        void setNavigateTitle(String title);
        void dismissLoadingView();
        void setWebViewShareItem(WebViewShareItem item);
        WebViewShareItem getWebViewShareItem();
        void shareToThirdParty(WebViewShareItem item, String block);
        void setShowShareButton(boolean show);
        boolean isRightMenuHaveBeenUsed();
        void showRightMenu();
        void hideRightMenu();
        void addRightMenuItem(View[] items);
        void dismissMorePopUpWindow();
    }
}
