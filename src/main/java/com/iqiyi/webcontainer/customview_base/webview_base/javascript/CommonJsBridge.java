/*
 * Implements the native side of a web page's JavaScript bridge: JSON requests from the page become
 * Android actions, and answers go back through callJsMethod as an event name, a status, an
 * optional message and an optional JSON payload. Success paths send status 1 and failure paths
 * send 0; a cancelled or failed scan sends 2. Work that waits on the system (permission prompts,
 * scanning, login, APK installs, plugin downloads, the gyroscope and voice recognition) starts
 * here and ends later in onRequestPermissionsResult, onActivityResult, a broadcast receiver, a
 * plugin observer or a listener, which sends the reply. Shared state covers the cached device ids,
 * the pending login URL, the camera direction, the APK directory and path, and one live install
 * receiver, plugin observer and sensor listener, which destroy releases.
 */
package com.iqiyi.webcontainer.customview_base.webview_base.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.qywebcontainer.R;
import com.iqiyi.webcontainer.commonwebview.CommonWebView;
import com.iqiyi.video.download.filedownload.callback.FileDownloadCallback;
import com.iqiyi.video.download.filedownload.extern.FileDownloadAgent;
import com.iqiyi.video.download.filedownload.notification.DownloadFileNotification;
import com.iqiyi.webcontainer.model.WebViewMenuItem;
import com.iqiyi.webcontainer.utils.ModuleFetcher;
import com.iqiyi.webcontainer.utils.PhoneSubscribeMarketing;
import com.iqiyi.webcontainer.utils.SubscribeResultCallback;
import com.iqiyi.webcontainer.utils.WebAdCupidTrackingUtils;
import com.iqiyi.webcontainer.utils.WebPassportUtils;
import com.iqiyi.webcontainer.utils.WebTrafficClientModuleHelper;
import com.iqiyi.webcontainer.view.WNotSupportMWJumpActivity;
import com.iqiyi.webcontainer.view.WScanHelper;
import com.iqiyi.webcontainer.vivoinstaller.VivoInstallerV2;
import com.iqiyi.webview.bridge.JSModule;
import com.iqiyi.webview.bridge.Promise;
import com.qiyi.baselib.multiwindow.MultiWindowManager;
import com.qiyi.baselib.net.NetWorkTypeUtils;
import com.qiyi.baselib.security.AESAlgorithm;
import com.qiyi.baselib.utils.JsonUtil;
import com.qiyi.baselib.utils.StringUtils;
import com.qiyi.baselib.utils.app.ApkUtil;
import com.qiyi.baselib.utils.calc.BitmapUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.deliver.share.ShareBean;
import org.velreren.android.gps.GpsLocByBaiduSDK;
import org.velreren.android.video.pay.thirdparty.bean.PayExBean;
import org.velreren.basecore.io.FileUtils;
import org.velreren.basecore.storage.StorageCheckor;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.basecore.widget.commonwebview.AbsCommonJsBridge;
import org.velreren.basecore.widget.commonwebview.WebViewConfiguration;
import org.velreren.basecore.widget.commonwebview.WebViewShareItem;
import org.velreren.basecore.widget.commonwebview.webviewutils.OppoInstaller;
import org.velreren.context.QyContext;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.video.module.api.search.IVoiceAsrCallback;
import org.velreren.video.module.client.exbean.ClientExBean;
import org.velreren.video.module.download.exbean.FileDownloadObject;
import org.velreren.video.module.event.passport.UserTracker;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.paopao.exbean.PaoPaoExBean;
import org.velreren.video.module.plugincenter.exbean.CertainPlugin;
import org.velreren.video.module.plugincenter.exbean.IPluginObserver;
import org.velreren.video.module.plugincenter.exbean.OnLineInstance;
import org.velreren.video.module.plugincenter.exbean.PluginCenterExBean;
import org.velreren.video.module.plugincenter.exbean.state.InstalledState;
import org.velreren.video.router.callback.IRouteCallBack;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

/**
 * mActivity, mCommonWebViewNew, callJsMethod and the request codes used with them are not declared
 * here, so they come from AbsCommonJsBridge. Each protected or public override below handles one
 * bridge request and replies under a fixed JSBRIDGE_* event name that the page listens for.
 */
public class CommonJsBridge extends AbsCommonJsBridge{

    public static final String SCAN_REQUEST_RESULT_ACTION = "com.qiyi.video.scan.result.action";
    /**
     * Name of the preferences file that maps a package name to the path of its downloaded APK.
     * startDownload's onComplete writes it, getWebApkPath and setWebApkPath prefer it over
     * computed paths, and ChessCardBroadcast reads it to delete the file after installation.
     */
    public static final String SP_NAME = "downloadqipaiapppath";
    /**
     * Request code matched in onActivityResult. It must stay different from SCAN_REQUEST (6429),
     * because both are cases of the same switch.
     */
    public static final int LOGIN_REQUEST = 6428;
    private final int mResultFail = 0;
    private final int mResultSuccess = 1;
    private final int mResultCancel = 2;
    /**
     * Return URL kept by login when it opens the login page. After a LOGIN_REQUEST result with a
     * logged-in user, it is loaded if non-empty; otherwise the current page reloads.
     */
    private String mNextUrl = null;
    /**
     * Payload codes sent to the page under the "downloadapp" or "installapp" keys. Together with
     * the codes at the second constant block (0, 1, 4, 5, 6, 7), each value is distinct, so the
     * page can tell the cases apart.
     */
    private static final int APK_IS_ALREADY_EXIST = 2;
    private static final int APK_IS_NOT_EXIST = 3;

    /**
     * Created lazily by the first loadPage call and reused on later calls; destroy stops tracking
     * and clears it.
     */
    private UserTracker tracker;
    private String mCaptureWebViewPagePath;

    /**
     * Cached on the first initPage call, so later page inits reuse the same raw and AES-encrypted
     * id instead of computing them again.
     */
    private String mDeviceId,mEncryptDeviceId;
    /**
     * Created on first use by startScanActivity and reused for later scans while this bridge
     * lives.
     */
    private WScanHelper mScanHelper;

    /**
     * Builds the init payload for JSBRIDGE_INIT_PAGE. Login fields (P00001 cookie, P00002 profile
     * object, P00003 user id) are added only when the passport module's request-100 answer is true
     * and a login response exists. Device, app and network fields are always added. A
     * JSONException stops filling early, but the reply is still sent with whatever was put so far.
     */
    @Override
    protected void initPage() {

        if (mActivity == null) {
            return;
        }

        JSONObject data = new JSONObject();
        JSONObject p00002 = new JSONObject();
        // The two ids are computed in this order because the encrypted id is derived from
        // mDeviceId.
        if (mDeviceId == null) {
            mDeviceId = QyContext.getQiyiIdV2(mActivity);
        }
        if (mEncryptDeviceId == null) {
            mEncryptDeviceId = AESAlgorithm.encrypt(mDeviceId);
        }
        try {
            if ((Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(100))) {
                UserInfo info = WebPassportUtils.getUserInfo();
                UserInfo.LoginResponse response = info.getLoginResponse();

                if (response != null) {
                    p00002.put("uid", response.getUserId());
                    p00002.put("user_name", response.uname);
                    p00002.put("email", response.email);
                    p00002.put("nickname", response.uname);
                    p00002.put("pru", response.getUserId());
                    p00002.put("type", response.accountType);
                    p00002.put("pnickname", response.uname);
                    // "env" is the web view's debug flag when a web view is attached; with no web
                    // view it is the empty string.
                    p00002.put("env", mCommonWebViewNew != null ? mCommonWebViewNew.isDebugModel() : "");
                    p00002.put("icon", response.icon);
                    p00002.put("gender", response.gender);
                    p00002.put("isvip", WebPassportUtils.isVipValid());
                    // viplevel is written only when the login response carries a vip object;
                    // otherwise the key is absent from P00002.
                    if (response.vip != null) {
                        p00002.put("viplevel", response.vip.level);
                    }

                    data.put("P00001",response.cookie_qencry);
                    data.put("P00002",p00002);
                    data.put("P00003",response.getUserId());
                }
            }
            // From here on, the fields do not depend on login, so a logged-out page still receives
            // the device id, fingerprint, app version, channel key, SIM operator and network
            // status.
            data.put("type", ApkInfoUtil.isPpsPackage(mActivity) ? "pps" : "iqiyi");
            data.put("deviceId", mDeviceId);
            data.put("qyID", QyContext.getQiyiId(mActivity));
            data.put("encryptDeviceId", mEncryptDeviceId);
            data.put("dfp",getFingerPrint());
            data.put("version", ApkUtil.getVersionName(mActivity));
            data.put("key", QyContext.getAppChannelKey());
            data.put("deviceType", "GPhone");
            data.put("provider",getOperator());
            data.put("networkStatus",getNetWorkStatus());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJsMethod("JSBRIDGE_INIT_PAGE", 1, null,data);
    }


    /**
     * Asks the fingerprint module with request 101 and the application context, and casts the
     * result to String. A non-String result would throw ClassCastException here.
     */
    private String getFingerPrint() {
        FingerPrintExBean fingerPrintExBean = new FingerPrintExBean(101);
        fingerPrintExBean.context = QyContext.getAppContext();
        Object obj = ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(fingerPrintExBean);
        return (String)obj;
    }
    /**
     * When the passport module's request-100 answer is false, extra is saved as mNextUrl and the
     * passport login page is routed with the current URL as rpage. When it is true, JSBRIDGE_LOGIN
     * is answered at once with status 0 and "have login", and no page opens.
     */
    @Override
    protected void login(@Nullable String extra) {
        if(!(Boolean)ModuleManager.getInstance().getPassportModule().getDataFromModule(
                PassportExBean.obtain(100))) {
            mNextUrl = extra;

            QYIntent intent = new QYIntent("iqiyi://router/passport/lite");
            intent.withParams("actionid", 1);
            intent.withParams("rpage", mCommonWebViewNew.getCurrentUrl());
            intent.withParams("block", "");
            intent.withParams("rseat", "wbv_dl");

            ActivityRouter.getInstance().start(mActivity, intent);
        }else {
            callJsMethod("JSBRIDGE_LOGIN", 0, "have login", null);
        }
    }


    /**
     * Only stores the share item on the web view for later use. The title-bar and menu share
     * buttons built in createMenuButtonView and createMenuItemView read it back through
     * getWebViewShareItem. Missing fields become empty strings, and shareType defaults to 1. Null
     * data is only logged and gets no reply.
     */
    @Override
    protected void onShare(JSONObject data) {
        if(data == null) {
            DebugLog.v("CommonJsBridge", "share data is null");
            return;
        }
        WebViewShareItem item = new WebViewShareItem();
        item.setLink(data.optString("link"));
        item.setTitle(data.optString("title"));
        item.setDesc(data.optString("desc"));
        item.setImgUrl(data.optString("imgUrl"));
        item.setShareType(data.optInt("shareType", 1));
        mCommonWebViewNew.setWebViewShareItem(item);
    }

    /**
     * Shares at once, unlike onShare. The image comes either from a fresh capture of the page
     * (isLocalImg == 1) or from imgUrl. Platforms listed in shareArray are removed from the share
     * module's list by createLastPlatforms before the item goes to shareToThirdParty.
     */
    @Override
    protected void share(JSONObject data) {
        if(data == null) {
            DebugLog.v("CommonJsBridge", "share data is null");
            callJsMethod("JSBRIDGE_SHARE", 0, "share data is null", null);
            return;
        }
        WebViewShareItem item = new WebViewShareItem();
        item.setLink(data.optString("link"));
        item.setTitle(data.optString("title"));
        item.setDesc(data.optString("desc"));
        int isLocalImg = data.optInt("isLocalImg", 0);
        if(isLocalImg == 1) {
            // Capturing draws the whole visible web view into a bitmap and writes it as a JPEG.
            // The returned path is null when no web chrome client exists, and that null becomes
            // the image URL.
            item.setImgUrl(createCaptureWebViewPagePath());
        } else {
            item.setImgUrl(data.optString("imgUrl"));
        }
        item.setShareType(data.optInt("shareType", 1));
        item.setLastSharePlatforms(createLastPlatforms(data.optJSONArray("shareArray")));
        mCommonWebViewNew.shareToThirdParty(item, "undefinition_block");
    }

    /**
     * With null data, fr, fc and page stay empty, so the call falls through to the pay module
     * branch. The ad "fv" value is stored before branching, so it is recorded for both the wallet
     * and the pay paths.
     */
    @Override
    protected void charge(JSONObject data) {
        String fr = "";
        String fc = "";
        String page = "";
        if(data != null) {
            fr = data.optString("fr", "");
            fc = data.optString("fc", "");
            page = data.optString("page", "");
            WebAdCupidTrackingUtils.setLocalAdFv(data.optString("fv",""));
        }
        if(page.equals("wallet")){
            Intent intent = new Intent();
            // Starts an explicit component in this app's own package by class name, so the
            // activity must exist in the same APK for startActivity to succeed.
            intent.setComponent(new ComponentName(mActivity.getPackageName(),"com.qiyi.wallet.MyWalletActivity"));
            mActivity.startActivity(intent);
        } else {
            ICommunication payModule = ModuleManager.getInstance().getPayModule();
            PayExBean payExBean = PayExBean.obtain(100);
            payExBean.albumId = "";
            payExBean.isFromMyTab = false;
            payExBean.fr = fr;
            payExBean.fc = fc;
            payModule.sendDataToModule(payExBean);
        }
    }

    /**
     * Sends the activity id and title to the PaoPao module as the "cameraJson" string. When data
     * is null, both values are null, and org.json's put with a null value removes the key, so the
     * module receives "{}".
     */
    @Override
    protected void uploadVideo(JSONObject data) {
        String actId = null;
        String actTitle = null;
        if(data != null) {
            actId = data.optString("id");
            actTitle = data.optString("title");
            data.optString("returnUrl");
        }
        JSONObject extrasJson = new JSONObject();
        try {
            extrasJson.put("key_activity_id",actId);
            extrasJson.put("key_activity_title",actTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.v("CommonJsBridge","json = ",extrasJson.toString());
        PaoPaoExBean exBean = new PaoPaoExBean(106);
        exBean.mContext = mActivity;
        exBean.sValue1 = "cameraJson";
        exBean.sValue2 = extrasJson.toString();
        ModuleManager.getInstance().getPaoPaoModule().sendDataToModule(exBean);
    }

    /**
     * When the passport module's request-100 answer is false, the method returns without any reply
     * to the page. Otherwise a non-empty authcookie is sent to the passport module as request 304,
     * the VIP suspend state is reset and status 1 is returned. An empty or missing cookie gets
     * status 0.
     */
    @Override
    protected void updateUserAuthCookie(JSONObject data){
        DebugLog.v("CommonJsBridge", "updateUserAuthCookie");
        final ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
        if(!(Boolean)passportModule.getDataFromModule(PassportExBean.obtain(100))){
            return;
        }
        String authCookie = null;
        if(data != null) {
            authCookie = data.optString("authcookie");
        }
        if(!StringUtils.isEmpty(authCookie)) {
            PassportExBean exbean = PassportExBean.obtain(304);
            exbean.authcookie = authCookie;
            passportModule.sendDataToModule(exbean);
            WebPassportUtils.setVipSuspendNormal();
            callJsMethod("JSBRIDGE_SYNC_USER", 1, null, null);
        } else {
            callJsMethod("JSBRIDGE_SYNC_USER", 0, "authcookie is null", null);
        }
    }

    /**
     * Routes to a native page chosen by the "page" field. Null data or an empty page returns
     * without a reply. Unknown page names fall out of the switch and do nothing.
     */
    @Override
    protected void loadPage(JSONObject data) {
        if (data == null) {
            return;
        }
        if (tracker == null) {
            // The tracker is created once per bridge. Its callback reloads the web view when the
            // phone, birthday or gender of the login response changes from non-empty to empty. If
            // either login response is null, nothing happens; for example, phone "138…" followed
            // by phone "" triggers one reload.
            tracker = new UserTracker() {
                @Override
                protected void onCurrentUserChanged(UserInfo lastUserInfo, UserInfo currentUserInfo) {
                    if (currentUserInfo.getLoginResponse() == null || lastUserInfo.getLoginResponse() == null) {
                    } else {
                        if (mCommonWebViewNew == null) {
                            return;
                        } else if (!TextUtils.isEmpty(lastUserInfo.getLoginResponse().phone) && TextUtils.isEmpty(currentUserInfo.getLoginResponse().phone)) {
                            mCommonWebViewNew.reload();
                        } else if (!TextUtils.isEmpty(lastUserInfo.getLoginResponse().birthday) && TextUtils.isEmpty(currentUserInfo.getLoginResponse().birthday)) {
                            mCommonWebViewNew.reload();
                        } else if (!TextUtils.isEmpty(lastUserInfo.getLoginResponse().gender) && TextUtils.isEmpty(currentUserInfo.getLoginResponse().gender)) {
                            mCommonWebViewNew.reload();
                        }
                    }

                }
            };
        }

        String page = data.optString("page");
        String returnUrl = data.optString("returnUrl");
        if (StringUtils.isEmpty(page)) {
            return;
        }
        switch (page) {
            case "webview":
                JSONObject param = data.optJSONObject("param");
                // Only ads open a new web view, and only when isAd is the string "1". The new view
                // disables automatic URL parameters, adds the JS bridge, uses immersion mode when
                // displayStyle is "1", and returns to the main activity on finish. Other webview
                // requests are ignored.
                if (param != null && "1".equals(param.optString("isAd"))) {
                    WebViewConfiguration mWebViewConfiguration = new WebViewConfiguration.Builder()
                            .setLoadUrl(param.optString("url"))
                            .setDisableAutoAddParams(true)
                            .setImmersionMode("1".equals(param.optString("displayStyle")))
                            .setAddJs(true)
                            .setFinishToMainActivity(true)
                            .build();
                    Intent intent = new Intent("org.velreren.video.CommonWebViewNew");
                    intent.setPackage(mActivity.getPackageName());
                    intent.putExtra(CommonWebView.OLD_CONFIGURATION, mWebViewConfiguration);
                    mActivity.startActivity(intent);
                }
                break;

            case "login":
                // Reuses login, so returnUrl becomes mNextUrl and is loaded after a successful
                // login result.
                login(returnUrl);
                break;

            case "register":
                // register, binding and userinfo all route to the same passport page and differ
                // only in the actionid parameter (4, 3 and 2).
                QYIntent register = new QYIntent("iqiyi://router/passport");
                register.withParams("actionid", 4);
                ActivityRouter.getInstance().start(mActivity, register);

                break;

            case "binding":
                QYIntent binding = new QYIntent("iqiyi://router/passport");
                binding.withParams("actionid", 3);
                ActivityRouter.getInstance().start(mActivity, binding);

                break;

            case "userinfo":
                QYIntent intent = new QYIntent("iqiyi://router/passport");
                intent.withParams("actionid", 2);
                ActivityRouter.getInstance().start(mActivity, intent);

                break;

            case "feedback":
                QYIntent feedBackintent = new QYIntent("iqiyi://router/feedback");
                feedBackintent.withParams("help_type", -1);
                ActivityRouter.getInstance().start(mActivity, feedBackintent);
                break;
        }

    }

    /**
     * Does nothing when there is no web view or when isRightMenuHaveBeenUsed reports true.
     * Otherwise it shows the right menu and, when data is present, builds the items: an optional
     * share item first, then one link item per "menus" entry. A single item becomes a plain
     * title-bar button, and two or more become pop-up rows.
     */
    @Override
    protected void showMenu(JSONObject data) {
        if(mCommonWebViewNew == null || mCommonWebViewNew.isRightMenuHaveBeenUsed()) {
            return;
        }
        mCommonWebViewNew.showRightMenu();
        if(data != null) {
            // The share item defaults to shown. Only an explicit false is passed to
            // setShowShareButton and leaves the share item out of the list.
            boolean showShareButton = data.optBoolean("share",true);
            if (!showShareButton) {
                mCommonWebViewNew.setShowShareButton(showShareButton);
            }

            List<WebViewMenuItem> list = new ArrayList<WebViewMenuItem>();

            if (showShareButton){
                //添加分享按钮
                WebViewMenuItem shareItem = new WebViewMenuItem();
                shareItem.action = "ACTION_SHARE";
                shareItem.text="分享";
                list.add(shareItem);
            }

            try {
                // getJSONArray throws when "menus" is missing or is not an array. The catch then
                // keeps only the items added so far, so a request without menus still yields the
                // share button.
                JSONArray menus = data.getJSONArray("menus");

                for (int i = 0; i < menus.length(); i++) {
                    JSONObject obj = menus.optJSONObject(i);
                    WebViewMenuItem item = new WebViewMenuItem();

                    item.action = "ACTION_LINK";
                    item.icon = obj.optString("icon");
                    item.text = obj.optString("text");
                    item.link = obj.optString("link");

                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // With an empty list (share off and no menus), nothing is added, although the right
            // menu was already shown above.
            if (list.size() > 0) {
                if (list.size() == 1){
                    mCommonWebViewNew.addRightMenuItem(new View[]{createMenuButtonView(list.get(0))});
                }else {
                    mCommonWebViewNew.addRightMenuItem(createMenuItemView(list));
                }
            }
        }
    }

    /**
     * A "force": true request always hides the right menu. Any other request, including null data,
     * hides it only while isRightMenuHaveBeenUsed is false.
     */
    @Override
    protected void hideMenu(JSONObject data) {
        if(mCommonWebViewNew == null) {
            return;
        }
        if(data != null) {
            boolean isForce = data.optBoolean("force", false);
            if(isForce) {
                mCommonWebViewNew.hideRightMenu();
                return;
            }
        }
        if(!mCommonWebViewNew.isRightMenuHaveBeenUsed()) {
            mCommonWebViewNew.hideRightMenu();
        }
    }


    /**
     * Builds the single title-bar button used when the menu has exactly one item. A share item
     * becomes the share icon, and a link item becomes grey text of at most four characters. Empty
     * text returns null, and that null is what gets placed in the view array.
     */
    private View createMenuButtonView(WebViewMenuItem item) {

        if ("ACTION_SHARE".equals(item.action)){
            ImageView icon = new ImageView(mActivity);
            icon.setPadding(0,0,20,0);
            icon.setImageResource(R.drawable.webview_share);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCommonWebViewNew.shareToThirdParty(mCommonWebViewNew.getWebViewShareItem(), "titlebar");
                }
            });
            return icon;
        }else {
            String text = item.text;
            if (StringUtils.isEmpty(text)){
                return null;
            }
            // Truncation keeps the first four characters, so "Records list" shows as "Reco".
            if (text.length() > 4) text = text.substring(0,4);

            TextView textView = new TextView(mActivity);
            textView.setText(text);
            textView.setTextColor(Color.parseColor("#c8c8c8"));
            textView.setTextSize(14);
            textView.setPadding(0,0,20,0);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this item, so a tap loads its link with
                    // loadUrlWithOutFilter.
                    mCommonWebViewNew.loadUrlWithOutFilter(item.link);
                }
            });
            return textView;
        }
    }

    /**
     * Inflates one pop-up row per item, in list order, so the share row added first in showMenu
     * stays on top. Each tap performs the item's action and then dismisses the pop-up window.
     */
    private View[] createMenuItemView(List<WebViewMenuItem> list) {
        View[] viewArr = new View[list.size()];
        int i = 0;
        for (final WebViewMenuItem item : list) {

            View view = LayoutInflater.from(mActivity).inflate(R.layout.webview_menu_item_dynamic, null);

            RelativeLayout menuItem = (RelativeLayout) view .findViewById(R.id.menu_item);
            QiyiDraweeView menuIcon = (QiyiDraweeView) view.findViewById(R.id.menu_item_icon);
            TextView menuText = (TextView) view.findViewById(R.id.menu_item_text);

            menuText.setText(item.text);

            if ("ACTION_SHARE".equals(item.action)) {
                menuIcon.setImageResource(R.drawable.webview_menu_item_share);
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCommonWebViewNew.shareToThirdParty(mCommonWebViewNew.getWebViewShareItem(), "titlebar");
                        mCommonWebViewNew.dismissMorePopUpWindow();
                    }
                });
            } else {
                final String link = item.link;
                // A built-in icon chosen by the label is set first. A non-empty remote icon URL
                // then replaces it, so the page's own icon takes priority.
                int iconRes = getIconResource(item.text);
                if (iconRes != -1) {
                    menuIcon.setImageResource(iconRes);
                }
                if (!StringUtils.isEmpty(item.icon)) {
                    menuIcon.setImageURI(Uri.parse(item.icon));
                }
                menuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCommonWebViewNew.loadUrlWithOutFilter(link);
                        mCommonWebViewNew.dismissMorePopUpWindow();
                    }
                });
            }


            viewArr[i++] = view;

        }

        return viewArr;
    }

    /**
     * Maps three fixed menu labels to bundled drawables by exact string match. Any other label
     * returns -1, which createMenuItemView treats as no built-in icon.
     */
    private int getIconResource(String text) {
        if ("获奖记录".equals(text)){
            return R.drawable.phone_activity_webview_more_menu_record;
        }else if ("修改信息".equals(text)){
            return R.drawable.phone_activity_webview_more_menu_modify_info;
        }else if ("联系客服".equals(text)){
            return R.drawable.phone_activity_webview_more_menu_contact_service;
        }else {
            return  -1;
        }

    }

    /**
     * The activity is finished in every case, including null data. "RESULT_OK" first sets a result
     * carrying the page's token, and setResult must run before finish for the caller to receive
     * it. "OPEN_MAIN" cancels the splash countdown and routes to the main page, unless a
     * hot-launch ad is still showing.
     */
    @Override
    protected void closePage(JSONObject data) {
        if (data != null){
            if("RESULT_OK".equals(data.optString("result"))){
                String token = data.optString("token");
                Intent i = new Intent();
                i.putExtra("token", token);
                ((Activity)mActivity).setResult(Activity.RESULT_OK, i);
            }

            if ("OPEN_MAIN".equals(data.optString("result"))){
                ModuleFetcher.getSplashScreenModule().removeCountdownMessage();
                if (!ModuleFetcher.getSplashScreenModule().isAdFromHotLaunchShowing()) {
                    QYIntent mainIntent = new QYIntent("iqiyi://router/main_page");
                    ActivityRouter.getInstance().start(mActivity, mainIntent);
                }
            }
        }

        if (mActivity != null) {
            ((Activity)mActivity).finish();
        }
    }

    /**
     * "set" hands the options JSON to the traffic helper and always replies status 1, even when
     * options are missing. "get" replies only when options exist and the helper's string parses as
     * JSON. Any other method gets no reply.
     */
    @Override
    protected void syncData(JSONObject data) {
        String method = data.optString("method");
        if("set".equals(method)) {
            JSONObject jsonObject = data.optJSONObject("options");
            if(jsonObject != null) {
                WebTrafficClientModuleHelper.parseTrafficOrderPageResultJson(jsonObject.toString());
            }
            callJsMethod("JSBRIDGE_SYNC_DATA", 1, "",null);
        } else if("get".equals(method)) {
            try {
                JSONObject json = new JSONObject();
                JSONObject optionsJson = data.optJSONObject("options");
                if(optionsJson != null) {
                    String trafficjson = WebTrafficClientModuleHelper.generateTrafficOrderPageJson(optionsJson.toString());
                    json = new JSONObject(trafficjson);
                    callJsMethod("JSBRIDGE_SYNC_DATA", 1, "", json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void setTitle(String title) {
        mCommonWebViewNew.setNavigateTitle(title);
    }

    /**
     * Without camera permission, the system prompt is shown and the scan continues in
     * onRequestPermissionsResult under PERMISSION_CAMERA_REQUEST. With permission, the scan starts
     * at once.
     */
    @Override
    protected void scanQRCode() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] cameraPerms = new String[] { Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions((Activity) mActivity, cameraPerms, PERMISSION_CAMERA_REQUEST);
        } else {
            startScanActivity();
        }

    }

    /**
     * When isSupportMultiWindow is false, WScanHelper starts the scanner for a result under
     * SCAN_REQUEST, and onActivityResult answers the page. Otherwise a WNotSupportMWJumpActivity
     * is started in a new, cleared task with PAGE_ID 1.
     */
    private void startScanActivity(){
        Intent intent = new Intent();
        if (!MultiWindowManager.getInstance().isSupportMultiWindow()) {
            if (mScanHelper ==null){
                mScanHelper = new WScanHelper((Activity) mActivity);
            }
            mScanHelper.startScanActivityForResult(SCAN_REQUEST);
        } else {
            intent.setClass(mActivity,WNotSupportMWJumpActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("PAGE_ID",1);
            intent.putExtra("START_FOR_RESULT",true);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Each granted permission resumes the action that asked for it: scanning, voice search, or
     * video capture with the direction saved in mCameraDirection. The super call runs first, so
     * the base class sees every result as well.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CAMERA_REQUEST:
                if ( grantResults == null || grantResults.length <= 0) return;
                if (grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    startScanActivity();
                } else {
                    // shouldShowRequestPermissionRationale returns false after the user has chosen
                    // not to be asked again, so the toast pointing to settings appears only then.
                    // A plain denial shows nothing.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mActivity,Manifest.permission.CAMERA)) {
                        ToastUtils.defaultToast(mActivity,"因相机权限未开启,该功能尚无法使用,去设置中开启.", Toast.LENGTH_LONG);
                    }
                }
                break;
            case PERMISSION_RECORD_AUDIO:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (mCommonWebViewNew != null && mActivity != null && mActivity instanceof Activity){
                            // Calling openBaiduVoice again is safe at this point: the permission
                            // check now passes, and the call goes straight to
                            // openBaiduVoiceInternal.
                            openBaiduVoice(mCommonWebViewNew.getWebView(),(Activity) mActivity);
                        }
                    } else {
                        ToastUtils.defaultToast(mActivity, "因录音权限未开启，该功能尚无法使用，去设置中开启。", Toast.LENGTH_LONG);

                    }
                }
                break;
            case CAMERA_REQUEST:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && mActivity instanceof Activity) {
                    openCamera((Activity) mActivity, mCameraDirection);
                }
                break;
            default:
                break;
        }

    }

    /**
     * After the super call, the whole method is skipped when no web view is attached, so neither a
     * login reply nor a scan reply is sent in that case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCommonWebViewNew == null) {
            DebugLog.v("CommonJsBridge","onActivityResult will not execute");
            return;
        }
        switch (requestCode) {
            case LOGIN_REQUEST:
                // The passport module's request-100 answer is checked again, because the login
                // page may have been closed without logging in. True loads mNextUrl or reloads,
                // then replies 1; false replies 0.
                if ((Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(100))){
                    if (StringUtils.isEmpty(mNextUrl)) {
                        mCommonWebViewNew.reload();
                    } else {
                        mCommonWebViewNew.loadUrlWithOutFilter(mNextUrl);
                    }
                    callJsMethod("JSBRIDGE_LOGIN", 1, null, null);
                } else {
                    callJsMethod("JSBRIDGE_LOGIN", 0, null, null);
                }
                break;
            case SCAN_REQUEST:
                // A returned RESULT_OK with a non-empty "RESULT" gives status 1 and {"url":
                // result}. An empty result gives status 0, and since put with a null value removes
                // the key, the payload may be {}. A cancel or missing intent gives status 2 with
                // no payload.
                if(resultCode == Activity.RESULT_OK && data != null) {
                    String result = data.getStringExtra("RESULT");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("url", result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!StringUtils.isEmpty(result)) {
                        callJsMethod("JSBRIDGE_SCAN_QRCODE", 1, null, json);
                    } else {
                        callJsMethod("JSBRIDGE_SCAN_QRCODE", 0, null, json);
                    }
                } else {
                    callJsMethod("JSBRIDGE_SCAN_QRCODE", 2, null, null);
                }
                break;
        }
    }

    /**
     * Returns "disconnect" when no usable network exists and "WIFI" for type 1
     * (ConnectivityManager.TYPE_WIFI). Any other type returns the telephony network type number as
     * text, for example "13".
     */
    private String getNetWorkStatus(){
        NetworkInfo info = NetWorkTypeUtils.getAvailableNetWorkInfo(mActivity);
        if(info == null) {
            return "disconnect";
        }
        int netType = info.getType();
        String connectType = "";
        if(1 == netType) {
            connectType = "WIFI";
        } else {
            TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            int type = tm.getNetworkType();
            connectType = "" + type;
        }
        return connectType;
    }

    /**
     * getSimOperator gives the SIM's MCC+MNC string, which may be empty when there is no SIM; with
     * no activity, the empty string is returned.
     */
    private String getOperator (){
        if (mActivity == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        return operator;
    }

    /**
     * The receiver is unregistered while mActivity is still set, because its application context
     * is needed. The plugin observer, tracker, gyroscope listener and recognizer are then
     * released. closeGyroscope still sends JSBRIDGE_STOP_GYROSCOPE when a listener exists.
     */
    @Override
    public void destroy() {
        if (mActivity != null) {
            unregisterAPKInstallReceiver(mActivity);
        }
        unregisterPluginObserver();
        super.destroy();
        if (tracker != null) {
            tracker.stopTracking();
            tracker = null;
        }
        closeGyroscope();
        ModuleFetcher.getSearchModule().releaseRecognizer();
    }

    @Override
    protected void dismissLoading() {
        mCommonWebViewNew.dismissLoadingView();
    }


    /**
     * Request and payload codes. SCAN_REQUEST must stay unique among the request codes; the
     * payload codes must stay unique among themselves, because the page reads them to tell the
     * cases apart.
     */
    public static final int SCAN_REQUEST = 6429;
    private static final int PACKAGE_IS_NULL = 1;
    private static final int URL_IS_NULL = 0;
    private static final int PLUGIN_IS_INSTALLED = 7;
    private static final int APP_IS_ALREADY_INSTALLED = 4;
    private static final int APP_IS_NOT_INSTALLED = 5;
    private static final int DOWNLOAD_IS_ABORTED = 6;

    /**
     * Camera facing kept between openCameraCaptureVideo and the CAMERA_REQUEST permission result.
     * "1" selects facing 1, and anything else selects 0.
     */
    private String mCameraDirection = "0";




    /**
     * Base keys for reply payloads. createAfferentLengthKeyBySingleKey turns each one into a key
     * list, for example "downloadapp" and "downloadappscheme".
     */
    private final String mAppInstallStatus_key = "appinstallstatus";
    private final String mDownloadApp_key = "downloadapp";
    private final String mOpenApp_key = "openapp";
    private final String mInstallApp_key = "installapp";
    private final String mPluginInstallStatus_key = "plugininstallstatus";
    private final String mDownloadPlugin_key = "downloadplugin";

    /**
     * Replies under keys "appinstallstatus" and "appinstallstatusscheme". An empty scheme sends
     * status 0 with code 1 (PACKAGE_IS_NULL); otherwise status 1 with the installed boolean. Data
     * is not null-checked here, so a null request throws.
     */
    @Override
    protected void statusApp(JSONObject data) {
        String scheme = data.optString("scheme");
        if (TextUtils.isEmpty(scheme)){
            callJsMethod("JSBRIDGE_STATUS_APP", 0, "package is null", createAfferentValueJsonWithDefaultKey(mAppInstallStatus_key, PACKAGE_IS_NULL, scheme));
        } else {
            callJsMethod("JSBRIDGE_STATUS_APP", 1, null, createAfferentValueJsonWithDefaultKey(mAppInstallStatus_key, ApkUtil.isAppInstalled(mActivity, scheme), scheme));
        }

    }

    /**
     * Steps: reject an empty scheme, ensure the webApp cache directory, work out the APK path,
     * report code 2 if that file already exists, then reject an empty URL with code 0. Otherwise a
     * request-1016 bean goes to the client module. If the directory cannot be created, the method
     * returns without any reply.
     */
    @Override
    protected void downloadApp(JSONObject data) {
        String pkgUrl = data.optString("url");
        String scheme = data.optString("scheme");
        if (TextUtils.isEmpty(scheme)){
            callJsMethod("JSBRIDGE_DOWNLOAD_APP", 0, "package is null", createAfferentValueJsonWithDefaultKey(mDownloadApp_key, PACKAGE_IS_NULL, scheme));
            return;
        }
        createWebApkFile();
        if (!getWebApkFile().exists()) {
            return;
        }
        // The computed path looks like <cache>/webApp/com.example.apk. setWebApkPath keeps a
        // previously stored download path instead when the preferences already hold one for this
        // package.
        setWebApkPath(getWebApkFile() + "/" + scheme + ".apk", scheme);
        if(isWebApkPath(getWebApkPath(scheme))) {
            callJsMethod("JSBRIDGE_DOWNLOAD_APP", 0, "apk is already exist",createAfferentValueJsonWithDefaultKey(mDownloadApp_key, APK_IS_ALREADY_EXIST,scheme));
            return;
        }

        if (TextUtils.isEmpty(pkgUrl)){
            callJsMethod("JSBRIDGE_DOWNLOAD_APP", 0, "url is null", createAfferentValueJsonWithDefaultKey(mDownloadApp_key, URL_IS_NULL, scheme));
        } else {
            ClientExBean bean = new ClientExBean(1016);
            ModuleManager.getInstance().getClientModule().sendDataToModule(bean);
        }

    }

    /**
     * Launches the app through its launcher intent when installed and reports true. When the
     * package has no launcher intent, neither the launch nor a reply happens. A package that is
     * not installed gets status 0 with code 5.
     */
    @Override
    protected void openApp(JSONObject data) {
        String scheme = data.optString("scheme");
        if (TextUtils.isEmpty(scheme)){
            callJsMethod("JSBRIDGE_OPEN_APP", 0, "package is null", createAfferentValueJsonWithDefaultKey(mOpenApp_key, PACKAGE_IS_NULL, scheme));
            return;
        }
        if (ApkUtil.isAppInstalled(mActivity, scheme)){
            if (mActivity != null && !TextUtils.isEmpty(scheme)) {
                Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(scheme);
                if (intent != null){
                    mActivity.startActivity(intent);
                    callJsMethod("JSBRIDGE_OPEN_APP", 1, null, createAfferentValueJsonWithDefaultKey(mOpenApp_key, true, scheme));
                }
            }
        }else {
            callJsMethod("JSBRIDGE_OPEN_APP", 0, "app is not installed", createAfferentValueJsonWithDefaultKey(mOpenApp_key, APP_IS_NOT_INSTALLED, scheme));
        }
    }

    /**
     * Order matters: an app already installed is reported with code 4 before the empty-scheme
     * check. An existing APK file starts the system installer, and success is reported later by
     * ChessCardBroadcast when the package is added. A missing file gets code 3.
     */
    @Override
    protected void installApp(JSONObject data) {

        String scheme = data.optString("scheme");
        if (scheme != null) {
            if (ApkUtil.isAppInstalled(mActivity, scheme)){
                callJsMethod("JSBRIDGE_INSTALL_APP", 0, "app is already installed", createAfferentValueJsonWithDefaultKey(mInstallApp_key, APP_IS_ALREADY_INSTALLED, scheme));
                return;
            }

            if (TextUtils.isEmpty(scheme)) {
                callJsMethod("JSBRIDGE_INSTALL_APP", 0, "package is null", createAfferentValueJsonWithDefaultKey(mInstallApp_key, PACKAGE_IS_NULL, scheme));
                return;
            }
            if (isWebApkPath(getWebApkPath(scheme))) {
                invokeSystemInstallerAsync(mActivity, scheme);
            } else {
                callJsMethod("JSBRIDGE_INSTALL_APP", 0, "apk is not exist", createAfferentValueJsonWithDefaultKey(mInstallApp_key, APK_IS_NOT_EXIST, scheme));
            }
        }else {
            // This branch passes only the code, so the payload has the single key "installapp" and
            // no scheme key.
            callJsMethod("JSBRIDGE_INSTALL_APP", 0, "package is null", createAfferentValueJsonWithDefaultKey(mInstallApp_key, PACKAGE_IS_NULL));
        }

    }

    /**
     * Always replies status 1, with the plugin-installed boolean under "plugininstallstatus"; a
     * non-Boolean module answer counts as false.
     */
    @Override
    protected void statusPlugin(JSONObject data) {
        String pluginPackage = data.optString("scheme");
        callJsMethod("JSBRIDGE_STATUS_PLUGIN", 1, "", createAfferentValueJsonWithDefaultKey(mPluginInstallStatus_key, isPluginInstalled(pluginPackage)));
    }

    /**
     * Rejects an empty package with code 1 and an installed plugin with code 7. Otherwise the
     * previous observer is dropped first, so only one observer is live, and a new one is
     * registered before the download request so the install event cannot be missed.
     */
    @Override
    protected void downloadPlugin(JSONObject data) {
        String pkgName = data.optString("scheme");
        if (TextUtils.isEmpty(pkgName)){
            callJsMethod("JSBRIDGE_DOWNLOAD_PLUGIN", 0, "package is null", createAfferentValueJsonWithDefaultKey(mDownloadPlugin_key, PACKAGE_IS_NULL));
            return;
        }
        if (isPluginInstalled(pkgName)) {
            callJsMethod("JSBRIDGE_DOWNLOAD_PLUGIN", 0, "plugin is installed", createAfferentValueJsonWithDefaultKey(mDownloadPlugin_key, PLUGIN_IS_INSTALLED));
            return;
        }
        unregisterPluginObserver();
        mPluginObserver = new PluginObserver(pkgName);
        downloadPluginWithObserver(pkgName, mPluginObserver);
    }

    /**
     * Reads "webViewTauthCookie" from the "apm_policy" preferences and returns "" when it is
     * absent.
     */
    @Override
    public String getTauthcookieSwitch(Context context) {
        String tauthCookie = SharedPreferencesFactory.get(context, "webViewTauthCookie", "", "apm_policy");
        return  tauthCookie;
    }

    @Override
    public String getTauthCookie() {
        // Casts the host-process passport answer to request 102 to String, so a non-String answer
        // throws ClassCastException.
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(102));
    }

    /**
     * Routes the URL and settles the promise from the router callbacks: afterOpen resolves it,
     * notFound rejects it with "pageNotFound" and error with "openError". beforeOpen does nothing.
     * With a null context, nothing is routed and the promise is never settled.
     */
    @Override
    public void openUrl(final Context context, String url, final Promise promise) {
        if (context != null) {
            ActivityRouter.getInstance().start(context, url, new IRouteCallBack() {
                @Override
                public void beforeOpen(Context context, String from) {

                }

                @Override
                public void afterOpen(Context context, String from) {
                    promise.resolve("open activity successfully!");
                }

                @Override
                public void notFound(Context context, String from) {
                    if (promise != null) promise.reject("pageNotFound", "activity is not found!");
                }

                @Override
                public void error(Context context, String from, Throwable e) {
                    if (promise != null) promise.reject("openError", "open new page failure, please check your url!");
                }
            });
        }
    }

    /**
     * These two request codes share the onRequestPermissionsResult switch with CAMERA_REQUEST
     * (1338), so all three must stay distinct.
     */
    private static final int PERMISSION_CAMERA_REQUEST = 128;
    private static final int PERMISSION_RECORD_AUDIO = 4;

    /**
     * Converts every bundle key through wrap. A key whose value wrap cannot convert gets null, and
     * org.json's put with null drops the key, so such values are left out instead of failing the
     * whole object. Per-key JSONExceptions are ignored.
     */
    private Object convertBundleToJSON(Bundle bundle) {
        JSONObject object = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                object.put(key, wrap(bundle.get(key)));
            } catch (JSONException e) {
            }
        }
        return object;
    }


    /**
     * Checks are ordered: null becomes JSONObject.NULL; JSON values and NULL pass through;
     * collections and arrays become JSONArray; maps become JSONObject; boxed primitives and
     * strings pass unchanged; other java.* objects become their toString. Anything else returns
     * null. An array whose conversion throws falls through to the remaining checks.
     */
    private static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        if (o.equals(JSONObject.NULL)) {
            return o;
        }
        if (o instanceof Collection) {
            return new JSONArray((Collection) o);
        } else if (o.getClass().isArray()) {
            try {
                return toJSONArray(o);
            } catch (JSONException e) {
                DebugLog.e("CommonJsBridge", e);
            }
        }
        if (o instanceof Map) {
            return new JSONObject((Map) o);
        }
        if (o instanceof Boolean ||
                o instanceof Byte ||
                o instanceof Character ||
                o instanceof Double ||
                o instanceof Float ||
                o instanceof Integer ||
                o instanceof Long ||
                o instanceof Short ||
                o instanceof String) {
            return o;
        }
        if (o.getClass().getPackage() != null && o.getClass().getPackage().getName().startsWith("java.")) {
            return o.toString();
        }
        return null;
    }

    /**
     * Array.get boxes each element, so primitive arrays work: byte[]{1, 2} becomes [1, 2], and
     * nested arrays are converted recursively through wrap.
     */
    private static JSONArray toJSONArray(Object array) throws JSONException {
        JSONArray result = new JSONArray();
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        final int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            result.put(wrap(Array.get(array, i)));
        }
        return result;
    }

    /**
     * Forwards every recognizer callback to the page as JSBRIDGE_OPEN_VOICE_SEARCH, with the
     * callback name as the message. Bundles go through convertBundleToJSON, and numeric values are
     * wrapped as {"value": …} or {"error": …}. Only onError uses status 0; onIntent sends nothing.
     */
    private void openBaiduVoiceInternal(final WebView view){
        ModuleFetcher.getSearchModule().voiceRecognition(mActivity, new IVoiceAsrCallback() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                JSModule.invoke(view, "JSBRIDGE_OPEN_VOICE_SEARCH", 1, "onReadyForSpeech", convertBundleToJSON(bundle));
            }

            @Override
            public void onBeginningOfSpeech() {
                JSModule.invoke(view, "JSBRIDGE_OPEN_VOICE_SEARCH", 1, "onBeginningOfSpeech", null);
            }

            @Override
            public void onRmsChanged(float v) {
                JSONObject object = new JSONObject();
                try {
                    object.put("value", v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSModule.invoke(view, "JSBRIDGE_OPEN_VOICE_SEARCH", 1, "onRmsChanged", object);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                JSONObject object = new JSONObject();
                try {
                    // The raw audio buffer goes through wrap, so the page receives it as a JSON
                    // array of byte numbers, one entry per byte.
                    object.put("value", wrap(buffer));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSModule.invoke(view, "JSBRIDGE_OPEN_VOICE_SEARCH", 1, "onBufferReceived", object);
            }

            @Override
            public void onEndOfSpeech() {
                JSModule.invoke(view, "JSBRIDGE_OPEN_VOICE_SEARCH", 1, "onEndOfSpeech", null);
            }

            @Override
            public void onError(int i) {
                JSONObject object = new JSONObject();
                try {
                    object.put("error", i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSModule.invoke(view, "JSBRIDGE_OPEN_VOICE_SEARCH", 0, "onError", object);
            }

            @Override
            public void onResults(Bundle bundle) {
                JSModule.invoke(view, "JSBRIDGE_OPEN_VOICE_SEARCH", 1, "onResults", convertBundleToJSON(bundle));
            }


            @Override
            public void onPartialResults(Bundle bundle) {
                JSModule.invoke(view, "JSBRIDGE_OPEN_VOICE_SEARCH", 1, "onPartialResults", convertBundleToJSON(bundle));
            }

            @Override
            public void onEvent(int i, Bundle bundle) {
                // The event id is added to the incoming bundle under "eventKey" before conversion,
                // so it appears alongside the bundle's own keys in the payload.
                bundle.putInt("eventKey", i);
                JSModule.invoke(view, "JSBRIDGE_OPEN_VOICE_SEARCH", 1, "onEvent", convertBundleToJSON(bundle));
            }

            @Override
            public void onIntent(String s) {

            }
        }, true);
    }

    /**
     * Returns silently when no activity is attached. Permission is checked on mActivity but
     * requested through the activity argument; a grant comes back as PERMISSION_RECORD_AUDIO and
     * reopens voice search.
     */
    @Override
    public void openBaiduVoice(WebView webView, Activity activity) {
        if (mActivity == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            String[] recordAudio = new String[] { Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(activity, recordAudio, PERMISSION_RECORD_AUDIO);
        } else {
            openBaiduVoiceInternal(webView);
        }
    }

    @Override
    public void stopBaiduVoice() {
        ModuleFetcher.getSearchModule().stopListening();
    }

    /**
     * Reports a plugin download to the page. careAbout limits callbacks to the package it was
     * created for. On the first InstalledState, it replies true under "downloadplugin" and removes
     * the current observer with the same request 118 that unregisterPluginObserver uses. The list
     * callbacks are ignored.
     */
    private class PluginObserver implements IPluginObserver {
        private final String mPackageName;
        private PluginObserver(String packageName) {
            mPackageName = packageName;
        }

        @Override
        public boolean careAbout(OnLineInstance onLineInstance) {
            return onLineInstance != null && !TextUtils.isEmpty(onLineInstance.packageName) && TextUtils.equals(onLineInstance.packageName, mPackageName);
        }

        @Override
        public void onPluginStateChanged(OnLineInstance onLineInstance) {
            if (onLineInstance == null) {
                return;
            }
            if (onLineInstance.mPluginState instanceof InstalledState) {
                callJsMethod("JSBRIDGE_DOWNLOAD_PLUGIN", 1, "", createAfferentValueJsonWithDefaultKey(mDownloadPlugin_key, true));

                // mPluginObserver is checked because destroy or a newer downloadPlugin may already
                // have unregistered and cleared it.
                if (mPluginObserver != null) {
                    final ICommunication pluginManagerModule = ModuleManager.getInstance().getPluginCenterModule();
                    PluginCenterExBean bean = PluginCenterExBean.obtain(118);
                    bean.observer = mPluginObserver;
                    pluginManagerModule.sendDataToModule(bean);
                    mPluginObserver = null;
                }
            }
        }

        @Override
        public void onPluginListChanged(Map<String, CertainPlugin> map) {

        }

        @Override
        public void onPluginListFetched(boolean b, Map<String, CertainPlugin> map) {

        }
    }

    /**
     * Builds a download targeting getWebApkPath(pkgName), so the file lands where setWebApkPath
     * pointed or where an earlier download was recorded. Verification is off, mobile data is
     * allowed, queue jumping is on, and the start callback is disabled.
     */
    private FileDownloadObject createFileDownloadObject(String pkgUrl, String pkgName) {
        FileDownloadObject object = new FileDownloadObject(pkgUrl, pkgName, getWebApkPath(pkgName));
        FileDownloadObject.DownloadConfig config = new FileDownloadObject.DownloadConfig();
        config.needVerify = false;
        config.type = 15;
        config.allowedInMobile = true;
        config.supportJumpQueue = true;
        config.priority = 10;
        config.setNeedStartCallback(false);
        object.mDownloadConfig = config;
        return object;
    }

    /**
     * Runs one APK download and mirrors each state to the notification (when given) and to
     * JSBRIDGE_DOWNLOAD_APP. Progress and completion send status 1 with the percentage; errors
     * send 0 with the error code, and aborts send 0 with code 6. The same json object is reused,
     * so each reply overwrites the last one's values.
     */
    private void startDownload(final Activity activity, final FileDownloadObject object, final String pkgName, final DownloadFileNotification notification, final boolean installAtOnce) {
        final JSONObject json = new JSONObject();
        final Context mApplicationContext = mActivity.getApplicationContext();
        FileDownloadAgent.addFileDownloadTask(activity, object, new FileDownloadCallback() {
            @Override
            public void onStart(FileDownloadObject object) {
                DebugLog.v("CommonJsBridge",object.getFileName(), ">>进度:",object.getDownloadPercent(), "%", "  速度：",StringUtils.byte2XB(object.speed),"/s");
            }

            @Override
            public void onDownloading(FileDownloadObject object) {
                if (notification != null) {
                    notification.onDownloadProgress(object.hashCode(), object);
                }
                setAfferentValue2JSONWithDefaultKey(json, mDownloadApp_key, object.getDownloadPercent(), pkgName);
                callJsMethod("JSBRIDGE_DOWNLOAD_APP", 1, null, json);
                DebugLog.v("CommonJsBridge",object.getFileName(), ">>进度:",object.getDownloadPercent(), "%", "  速度：",StringUtils.byte2XB(object.speed),"/s");
            }

            @Override
            public void onComplete(FileDownloadObject object) {
                if (notification != null) {
                    notification.onCompleted(object.hashCode(), object);
                }
                setAfferentValue2JSONWithDefaultKey(json, mDownloadApp_key, object.getDownloadPercent(), pkgName);
                callJsMethod("JSBRIDGE_DOWNLOAD_APP", 1, null, json);

                // Recording the finished path under the package name is what lets getWebApkPath,
                // installApp and isAPKExists find the APK later and lets ChessCardBroadcast delete
                // it after install.
                SharedPreferencesFactory.set(mApplicationContext,pkgName,object.getDownloadPath(),SP_NAME);

                DebugLog.v("CommonJsBridge",object.getFileName(), ">>进度:",object.getDownloadPercent(), "%", "  速度：",StringUtils.byte2XB(object.speed),"/s");
                if (installAtOnce) {
                    // The installer is started from the application context, which is why
                    // invokeSystemInstallerAsync adds FLAG_ACTIVITY_NEW_TASK.
                    invokeSystemInstallerAsync(mApplicationContext, pkgName);
                }
            }

            @Override
            public void onError(FileDownloadObject object) {
                if (notification != null) {
                    notification.onFailed(object.hashCode(), object);
                }

                setAfferentValue2JSONWithDefaultKey(json, mDownloadApp_key, object.errorCode, pkgName);
                callJsMethod("JSBRIDGE_DOWNLOAD_APP", 0, null, json);
            }

            @Override
            public void onAbort(FileDownloadObject object) {
                if (notification != null) {
                    notification.onPaused(object.hashCode(), object);
                }
                setAfferentValue2JSONWithDefaultKey(json, mDownloadApp_key, DOWNLOAD_IS_ABORTED, pkgName);
                callJsMethod("JSBRIDGE_DOWNLOAD_APP", 0, null, json);
            }
        });
    }

    /**
     * Uses the internal "app/download" cache, falling back to the activity cache directory, and
     * points webApkFile at its "webApp" subdirectory. The field is set even if mkdirs fails, so
     * callers check exists() themselves. With no cache directory at all, the field keeps its
     * previous value.
     */
    private void createWebApkFile() {
        File cacheDir = StorageCheckor.getInternalStorageCacheDir(mActivity, "app/download");
        if (cacheDir == null) {
            cacheDir = mActivity.getCacheDir();
        }
        if (cacheDir != null) {
            File file = new File(cacheDir, "webApp");
            if (!file.exists() && file.mkdirs()) {
                DebugLog.v("CommonJsBridge", "webApp path = ", file.getAbsolutePath());
            }
            setWebApkFile(file);
        } else {
            DebugLog.v("CommonJsBridge", "webApp path = null");
        }
    }

    /**
     * Exposed to JavaScript. With camera permission it opens the recorder directly. Without it, a
     * prompt is shown only on API 23 and above, where runtime permissions exist; on older versions
     * nothing happens. A grant comes back as CAMERA_REQUEST and reopens the camera with
     * mCameraDirection.
     */
    @JavascriptInterface
    public void captureVideo (Activity param, String type) {
        if (ContextCompat.checkSelfPermission(param, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(param, CAMERA_PERMS, CAMERA_REQUEST);
            }
        } else {
            openCamera(param, type);
        }
    }

    /**
     * 启动摄像头
     */
    protected void openCamera(Activity param, String direction) {
        // The recorder is asked for a size limit of 8388608 bytes (8 × 1024 × 1024), high quality
        // (EXTRA_VIDEO_QUALITY 1) and an output file named <millis>.mp4 in the app's external
        // Movies directory, shared by a FileProvider URI with write permission. No camera app or a
        // failed URI build shows a retry toast.
        try {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
            if("1".equals(direction)) {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            } else {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
            }
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, VIDEO_SIZE_LIMIT); // 指定视频限制大小
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileUtils.getFileProviderUriFormPathName(param, param.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + File.separator + System.currentTimeMillis() + ".mp4") );
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            param.startActivity(intent);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            ToastUtils.defaultToast(param, "please retry again");

        }
    }


    private static final int CAMERA_REQUEST = 1338;
    private static final String[] CAMERA_PERMS = { Manifest.permission.CAMERA };
    private static final Long VIDEO_SIZE_LIMIT = 8388608L;


    /**
     * At most one plugin observer is kept; downloadPlugin, the observer itself and destroy clear
     * it after unregistering it.
     */
    private PluginObserver mPluginObserver = null;


    // 监听安装包安装完成的广播
    private class ChessCardBroadcast extends BroadcastReceiver {
        String mPackageName = null;
        public ChessCardBroadcast(String pkgName) {
            mPackageName = pkgName;
        }

        /**
         * PACKAGE_ADDED data is a package: URI whose scheme-specific part is the package name, for
         * example package:com.example gives com.example. On a match, it reports true under
         * "installapp", deletes the stored APK and unregisters itself, so each receiver reports at
         * most one install.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                if (mPackageName != null && mPackageName.equals(intent.getData().getSchemeSpecificPart())) {
                    callJsMethod("JSBRIDGE_INSTALL_APP", 1, "", createAfferentValueJsonWithDefaultKey(mInstallApp_key, true, mPackageName));
                    deleteFileByPath(SharedPreferencesFactory.get(context, mPackageName, "", SP_NAME));
                    unregisterAPKInstallReceiver(context);
                }
            }
        }


        /**
         * The file is deleted on a new background thread so the receiver does not block on disk
         * work. An empty stored path becomes a File that does not exist, so nothing is deleted.
         */
        private void deleteFileByPath(String path) {
            if (path != null) {
                final File file = new File(path);
                if(file.exists()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (file.delete()) {
                                DebugLog.v("CommonJsBridge","delete apk");
                            }
                        }
                    },"deleteFileByPath").start();
                }
            }

        }
    }

    /**
     * Only one install receiver exists at a time; registerAPKInstallReceiver unregisters the old
     * one before creating a new one.
     */
    private ChessCardBroadcast mChessCardBroadcast = null;

    private File webApkFile = null;

    /**
     * The last path computed by setWebApkPath, whichever package it was for. getWebApkPath falls
     * back to it only when the preferences hold no path for the requested package.
     */
    private String webApkPath = null;

    private File getWebApkFile() {
        return webApkFile;
    }

    private void setWebApkFile(File webApkFile) {
        this.webApkFile = webApkFile;
    }

    /**
     * Registered on the application context with the "package" data scheme, which PACKAGE_ADDED
     * broadcasts need in the filter. Any previous receiver is removed first, so only the newest
     * install is watched.
     */
    private void registerAPKInstallReceiver(Context activity, String packageName) {
        unregisterAPKInstallReceiver(activity);
        mChessCardBroadcast = new ChessCardBroadcast(packageName);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addDataScheme("package");
        activity.getApplicationContext().registerReceiver(mChessCardBroadcast, filter);
    }

    private WebViewSensor mWebViewSensor = null;
    private SensorManager mSensorManager = null;

    /**
     * Throttles gyroscope events to the page. The interval is compared with differences of
     * currentTimeMillis, so it is in milliseconds. With interval 500, events 200 ms apart are
     * dropped until 500 ms have passed since the last sent one; the default of 0.1 lets almost
     * every event through.
     */
    private class WebViewSensor implements SensorEventListener{

        double mStartTime;

        final double mIntervalTime;

        private WebViewSensor(Double startTime, Double interval){
            mStartTime = startTime;
            mIntervalTime = interval;
        }
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE){
                if (event.values.length != 0) {
                    Double currentTime = Double.valueOf(System.currentTimeMillis());
                    if (currentTime - mStartTime >= mIntervalTime) {
                        mStartTime = currentTime;

                        callJsMethod("JSBRIDGE_OPEN_GYROSCOPE", 1, "", JsonUtil.createJsonWithAfferentValue(Arrays.asList("x", "y", "z"), Arrays.asList(event.values[0], event.values[1], event.values[2])));
                    }
                }else {
                    // An event with no values is reported as code 102 with status 1 and is not
                    // throttled.
                    callJsMethod("JSBRIDGE_OPEN_GYROSCOPE", 1, "", JsonUtil.createJsonWithAfferentValue(Collections.singletonList("code"), Collections.singletonList(102)));
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * That case is only logged, and the field then stays set.
     */
    private void unregisterAPKInstallReceiver(Context activity) {
        if (mChessCardBroadcast != null) {
            try {
                activity.getApplicationContext().unregisterReceiver(mChessCardBroadcast);
                mChessCardBroadcast = null;
            } catch (IllegalArgumentException e) {
                DebugLog.v("CommonJsBridge", "e=", e.toString());
            }
        }
    }

    /**
     * Writes values into an existing JSON object under keys derived from defaultKey, in the same
     * order. startDownload uses it to overwrite its reused progress object on each callback.
     */
    @SafeVarargs
    private final <T> void setAfferentValue2JSONWithDefaultKey(JSONObject json, String defaultKey, T... values) {
        ArrayList<T> valueList = new ArrayList<>(values.length);
        Collections.addAll(valueList, values);
        JsonUtil.setAfferentValue2JSON(json, createAfferentLengthKeyBySingleKey(defaultKey, values.length), valueList);
    }

    /**
     * Builds the key list for values: index 0 is the key, index 1 is key + "scheme", and later
     * indexes append the index. For "downloadapp" with length 3, the list is ["downloadapp",
     * "downloadappscheme", "downloadapp2"]; length 0 gives an empty list.
     */
    private List<String> createAfferentLengthKeyBySingleKey(String mainKey, int length){
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                stringList.add(mainKey);
            }else if (i == 1) {
                stringList.add(mainKey+"scheme");
            }else {
                stringList.add(mainKey+i);
            }
        }
        return stringList;
    }

    /**
     * Same key scheme as setAfferentValue2JSONWithDefaultKey, but creates a new object. For
     * example ("installapp", 4, "com.example") passes keys installapp and installappscheme with
     * values 4 and com.example.
     */
    @SafeVarargs
    private final <T> JSONObject createAfferentValueJsonWithDefaultKey(String defaultKey,T... values){
        ArrayList<T> objects = new ArrayList<>(values.length);
        Collections.addAll(objects,values);
        return JsonUtil.createJsonWithAfferentValue(createAfferentLengthKeyBySingleKey(defaultKey, values.length), objects);
    }

    /**
     * Sends the package name as request 100 to the plugin center. Only a Boolean true counts as
     * installed; null or any other type gives false.
     */
    private boolean isPluginInstalled(String pkgName) {
        PluginCenterExBean pluginCenterExBean = PluginCenterExBean.obtain(100);
        pluginCenterExBean.packageName = pkgName;
        Object result = ModuleManager.getInstance().getPluginCenterModule().getDataFromModule(pluginCenterExBean);
        return (result instanceof Boolean) && (boolean) result;
    }

    /**
     * The observer request (117) is sent before the download request (104) so that state changes
     * caused by the download reach the observer.
     */
    private void downloadPluginWithObserver(String pkgName, IPluginObserver observer) {
        ModuleManager moduleManager = ModuleManager.getInstance();
        final ICommunication pluginManagerModule = moduleManager.getPluginCenterModule();

        PluginCenterExBean observerExBean = PluginCenterExBean.obtain(117);
        observerExBean.observer = observer;
        pluginManagerModule.sendDataToModule(observerExBean);

        PluginCenterExBean downloadPluginBean = PluginCenterExBean.obtain(104);
        downloadPluginBean.packageName = pkgName;
        downloadPluginBean.sValue1 = "manually download";
        pluginManagerModule.sendDataToModule(downloadPluginBean);
    }

    private void unregisterPluginObserver() {
        if (mPluginObserver != null) {
            PluginCenterExBean bean = PluginCenterExBean.obtain(118);
            bean.observer = mPluginObserver;
            ModuleManager.getInstance().getPluginCenterModule().sendDataToModule(bean);
            mPluginObserver = null;
        }
    }

    /**
     * Registers the install receiver before starting the installer, so the PACKAGE_ADDED broadcast
     * cannot arrive first. The APK is shared through a FileProvider URI with read and write
     * grants. NEW_TASK allows a start from a non-activity context.
     */
    private void invokeSystemInstallerAsync(Context activity, String packageName) {
        registerAPKInstallReceiver(activity, packageName);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(FileUtils.getFileProviderUriFormPathName(activity, getWebApkPath(packageName)), "application/vnd.android.package-archive");
        viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(viewIntent);
    }

    /**
     * A path stored by a finished download wins over the newly computed one, so a file saved
     * elsewhere is still found.
     */
    private void setWebApkPath(String webApkPath, String packageName) {
        if(SharedPreferencesFactory.hasKey(mActivity, packageName, SP_NAME)) {
            this.webApkPath = SharedPreferencesFactory.get(mActivity, packageName, "", SP_NAME);
        } else {
            this.webApkPath = webApkPath;
        }
    }

    private String getWebApkPath(String packageName) {
        if(SharedPreferencesFactory.hasKey(mActivity, packageName, SP_NAME)) {
            return SharedPreferencesFactory.get(mActivity, packageName, "", SP_NAME);
        }
        return webApkPath;
    }

    /**
     * True only for a non-empty path that exists on disk; null and "" both give false.
     */
    private boolean isWebApkPath(String webApkPath) {
        boolean result = false;
        if(!TextUtils.isEmpty(webApkPath)) {
            File file  = new File(webApkPath);
            if(file.exists()) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Replies status 1 with code 2 when the APK file exists and status 1 with code 3 when it does
     * not. Only an empty package gets status 0, with code 1.
     */
    @Override
    public void isAPKExists(JSONObject data) {
        //查询是否存在预下载的APK
        String pkgName = data.optString("scheme");
        if (TextUtils.isEmpty(pkgName)){
            callJsMethod("JSBRIDGE_INQUIRE_APK_ISEXISTS", 0, "package is null", createAfferentValueJsonWithDefaultKey(mDownloadApp_key, PACKAGE_IS_NULL, pkgName));
        } else {
            if(isWebApkPath(getWebApkPath(pkgName))) {
                callJsMethod("JSBRIDGE_INQUIRE_APK_ISEXISTS", 1, "apk is already exist",createAfferentValueJsonWithDefaultKey(mDownloadApp_key, APK_IS_ALREADY_EXIST,pkgName));
            } else {
                callJsMethod("JSBRIDGE_INQUIRE_APK_ISEXISTS", 1, "apk is not exist",createAfferentValueJsonWithDefaultKey(mDownloadApp_key, APK_IS_NOT_EXIST,pkgName));
            }
        }
    }



    /**
     * Passes uri, packageName and type (0 when missing) to OppoInstaller. Null data does nothing
     * and no reply is sent in either case.
     */
    @Override
    public void openOPPOAppStore(JSONObject data) {
        int type = 0;
        String uri = "";
        String pkgName = "";
        if (data != null) {
            uri = data.optString("uri");
            pkgName = data.optString("packageName");
            type = data.optInt("type");
            OppoInstaller.startDownload(mActivity, uri, pkgName, type);
        }
    }

    /**
     * The whole request JSON is handed to VivoInstallerV2. Status 1 is sent right after install
     * returns, whatever the store later does; null data gets status 0.
     */
    @Override
    public void openVIVOAppStore(JSONObject data) {
        if (data != null) {
            VivoInstallerV2 installerV2 = new VivoInstallerV2(mActivity);
            installerV2.install(data.toString());
            callJsMethod("JSBRIDGE_OPEN_VIVO_APPSTORE", 1, null, null);
        } else {
            callJsMethod("JSBRIDGE_OPEN_VIVO_APPSTORE", 0, null, null);
        }
    }

    @Override
    public void clickSendPingback() {
        ModuleFetcher.getSplashScreenModule().performAdClick();
    }

    @Override
    public void closeTimer() {
        ModuleFetcher.getSplashScreenModule().removeCountdownMessage();
    }

    /**
     * A missing, zero, negative or NaN gyroUpdateInterval falls back to 0.1; the negated
     * comparison also catches the NaN that optDouble returns for a missing key. Any earlier
     * listener is unregistered first, so only one stream reaches the page. Null data gets status 0
     * with code 101.
     */
    @Override
    public void openGyroscope(JSONObject data) {
        if (data != null){
            Double interval = data.optDouble("gyroUpdateInterval");
            if (!(interval > 0)){
                interval = 0.1;
            }
            if (mSensorManager != null && mWebViewSensor != null) {
                mSensorManager.unregisterListener(mWebViewSensor);
            }
            mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
            mWebViewSensor = new WebViewSensor(Double.valueOf(System.currentTimeMillis()), interval);
            mSensorManager.registerListener(mWebViewSensor, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        }else {
            callJsMethod("JSBRIDGE_OPEN_GYROSCOPE", 0, "", JsonUtil.createJsonWithAfferentValue(Collections.singletonList("code"), Collections.singletonList(101)));
        }
    }

    @Override
    public void stopGyroscope() {
        closeGyroscope();
    }

    /**
     * Sends JSBRIDGE_STOP_GYROSCOPE only when a listener was registered. The fields are not
     * cleared, so a second call unregisters again and sends another reply.
     */
    private void closeGyroscope(){
        if (mSensorManager != null && mWebViewSensor != null){
            mSensorManager.unregisterListener(mWebViewSensor);
            callJsMethod("JSBRIDGE_STOP_GYROSCOPE", 1, "", null);
        }
    }

    /**
     * Builds a router JSON (biz_id 102, plugin qiyinative, sub id 101) with the tvID used for both
     * vid and aid, for example "vid=123&aid=123". Routing uses the application context, and a JSON
     * error returns before routing.
     */
    @Override
    public void openPlayer(JSONObject data) {
        String tvID = data.optString("tvID");

        JSONObject outerJson = new JSONObject();
        JSONObject innerJson = new JSONObject();
        try {
            outerJson.put("biz_id", "102");
            outerJson.put("biz_plugin","qiyinative");
            innerJson.put("biz_sub_id","101");
            innerJson.put("biz_params", "vid="+tvID+"&aid="+tvID);
            outerJson.put("biz_params",innerJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ActivityRouter.getInstance().start(QyContext.getAppContext(), outerJson.toString());

    }

    /**
     * Works only when the activity is a CommonWebView. The subscribe result maps callback code 11
     * to "2", 10 to "1" and 12 to "0", all with status 1; other codes send nothing. Null data with
     * a CommonWebView replies status 0; otherwise the call is only logged.
     */
    @Override
    public void addEventCalendar(JSONObject data) {
        if (data != null && mActivity != null && mActivity instanceof CommonWebView) {
            PhoneSubscribeMarketing phoneSubscribeMarketing = new PhoneSubscribeMarketing((Activity) mActivity, new SubscribeResultCallback() {
                @Override
                public void onResult(int requestCode, String result) {
                    if (requestCode == 11) {
                        callJsMethod("JSBRIDGE_ADD_EVENT_CALENDAR", 1, "", JsonUtil.createJsonWithAfferentValue(Collections.singletonList("result"), Collections.singletonList("2")));
                    } else if (requestCode == 10) {
                        callJsMethod("JSBRIDGE_ADD_EVENT_CALENDAR", 1, "", JsonUtil.createJsonWithAfferentValue(Collections.singletonList("result"), Collections.singletonList("1")));
                    } else if (requestCode == 12) {
                        callJsMethod("JSBRIDGE_ADD_EVENT_CALENDAR", 1, "", JsonUtil.createJsonWithAfferentValue(Collections.singletonList("result"), Collections.singletonList("0")));
                    }
                }
            });
            phoneSubscribeMarketing.subscribeMarketing(data.optString("code"), data.optString("allday"), data.optString("startdate"), data.optString("enddate"), data.optString("alertdate"), data.optString("title"), data.optString("description"));
        } else if (mActivity != null && mActivity instanceof CommonWebView) {
            callJsMethod("JSBRIDGE_ADD_EVENT_CALENDAR", 0, "request is null", null);
        } else {
            DebugLog.v("CommonJsBridge","mActivity is null or is not CommonWebView type");
        }
    }

    /**
     * The direction is stored first so a later permission grant reopens the camera the same way.
     * Status 1 is sent right after the capture is requested, before any recording or permission
     * outcome is known.
     */
    @Override
    public void openCameraCaptureVideo(JSONObject data) {
        if(data != null) {
            mCameraDirection = data.optString("device","0");
            captureVideo((Activity)mActivity,data.optString("device","0"));
            callJsMethod("JSBRIDGE_OPEN_CAMERA_CAPTURE_VIDEO", 1, "", null);
        }
    }

    /**
     * The location string is split on commas and must give exactly two parts, taken as longitude
     * then latitude; for example "121.4,31.2" gives longitude "121.4". Any other shape, including
     * an empty string, replies status 0.
     */
    @Override
    public void getCoordinates() {
        GpsLocByBaiduSDK gpsLocByBaiduSDK = GpsLocByBaiduSDK.getInstance(mActivity);
        String location = gpsLocByBaiduSDK.getGPSLocationStr("CommonJsBridge");
        String[] locationStr = StringUtils.split(",",location);
        if(locationStr!=null&&locationStr.length==2) {
            try {
                JSONObject coordinate = new JSONObject();
                coordinate.put("longitude",locationStr[0]);
                coordinate.put("latitude",locationStr[1]);
                callJsMethod("JSBRIDGE_GET_COORDINATES", 1, "", coordinate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            callJsMethod("JSBRIDGE_GET_COORDINATES", 0, "", null);
        }
    }

    @Override
    public void getDeviceId() {
        // Recomputes both ids on every call and does not use the values cached by initPage.
        callJsMethod("JSBRIDGE_GET_DEVICEID", 1, null, JsonUtil.createJsonWithAfferentValue(Arrays.asList("deviceId","encryptDeviceId"), Arrays.asList(QyContext.getQiyiIdV2(mActivity), AESAlgorithm.encrypt(QyContext.getQiyiIdV2(mActivity)))));
    }

    /**
     * Starts from the share module's list (request 108) and removes every platform that appears in
     * shareArray. For example, module list [a, b, c] with shareArray [b] leaves [a, c]. A null
     * module list returns null, and an empty or null shareArray leaves the list unchanged.
     */
    public ArrayList createLastPlatforms(JSONArray shareArray){
        ShareBean shareBean = new ShareBean(108);
        ArrayList<String> shareArrays = (ArrayList<String>) ModuleManager.getInstance().getShareModule().getDataFromModule(shareBean);
        if (shareArrays != null && shareArray != null && shareArray.length() > 0) {
            Iterator<String> iterator = shareArrays.iterator();
            while (iterator.hasNext()) {
                String element = iterator.next();
                for (int j = 0; j < shareArray.length(); j++) {
                    if (TextUtils.equals(element, shareArray.optString(j))) {
                        iterator.remove();
                    }

                }
            }
        }
        return shareArrays;
    }


    /**
     * Draws the web view at its current size into an ARGB_8888 bitmap, which uses 4 bytes per
     * pixel, so 1080×1920 takes about 8.3 MB. A view with zero width or height makes createBitmap
     * throw IllegalArgumentException.
     */
    private Bitmap captureWebViewPage(WebView webViewNew){
        int width = webViewNew.getWidth();
        int height = webViewNew.getHeight();
        Bitmap mBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        webViewNew.draw(canvas);
        return mBitmap;
    }

    /**
     * Always writes to the same captureTemp.jpg in the chrome client's temp directory, so each
     * local-image share overwrites the previous capture.
     */
    private String createCaptureWebViewPagePath() {
        if (mCommonWebViewNew != null && mCommonWebViewNew.getWebChromeClient() != null) {
            return SaveCaptureWebViewPage(new File(mCommonWebViewNew.getWebChromeClient().getTempFile(), "captureTemp.jpg").getAbsolutePath());
        } else {
            return null;
        }
    }

    /**
     * Returns the path even when saving fails, because saveBitmap's outcome is not checked.
     */
    private String SaveCaptureWebViewPage(String path){
        BitmapUtils.saveBitmap(path, captureWebViewPage(mCommonWebViewNew.getWebView()));
        return path;
    }

    @Override
    protected void buildRequestUrl(String url) {
    }

}
