/*
 * Runs the page-loading, prefetch and ad-download side of a web container panel. The load methods
 * store the panel in mWebviewCorePanel, send the URL through the redirect, native-video and filter
 * steps, sync the auth cookie, load it into the WebView and save the WebView's user agent.
 * loadUrlPre fetches the page HTML on a background job with OkHttp and hands it to WebHandler on
 * the caller's looper; loadUrlAfterPre later loads it with loadDataWithBaseURL, or falls back to a
 * normal load. The static htmlBody and hasHtmlLoad and the agencyError field connect those three
 * pieces. The bottom download button turns progress callbacks into button states, and clicks on it
 * into start, pause, resume, install or launch actions; destroy tears all of this down.
 */
package com.iqiyi.webcontainer.dependent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.webcontainer.commonwebview.QYWebViewCoreBridgerAgentCallbackImp;
import com.iqiyi.webcontainer.conf.CommonWebViewConfiguration;
import com.iqiyi.webcontainer.conf.InitConfig;
import com.iqiyi.webcontainer.conf.QYWebRemoteDebug;
import com.iqiyi.webcontainer.cons.CommonCons;
import com.iqiyi.webcontainer.interactive.QYWebContainer;
import com.iqiyi.webcontainer.model.DownLoadCacheModel;
import com.iqiyi.webcontainer.model.JsTimingItem;
import com.iqiyi.webcontainer.utils.AdAppDownloadUtils;
import com.iqiyi.webcontainer.utils.QYWebDownloadBussinessUtil;
import com.iqiyi.webcontainer.utils.WebDeviceUtils;
import com.iqiyi.webcontainer.utils.WebViewSpHelper;
import com.iqiyi.webcontainer.webview.QYWebviewBusinessUtil;
import com.iqiyi.webcontainer.webview.QYWebviewCore;
import com.iqiyi.webcontainer.webview.QYWebviewCoreCache;
import com.iqiyi.webcontainer.webview.QYWebviewCorePanel;
import com.qiyi.baselib.net.NetWorkTypeUtils;
import com.qiyi.baselib.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.deliver.MessageDelivery;
import org.velreren.android.corejar.model.Game;
import org.velreren.basecore.jobquequ.JobManagerUtils;
import org.velreren.basecore.utils.ExceptionUtils;
import org.velreren.basecore.widget.CustomDialog;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.basecore.widget.commonwebview.WebViewCallBack;
import org.velreren.basecore.widget.commonwebview.WebViewShareItem;
import org.velreren.context.QyContext;
import org.velreren.video.module.adappdownload.AdAppDownloadModule;
import org.velreren.video.module.adappdownload.exbean.AdAppDownloadBean;
import org.velreren.video.module.adappdownload.exbean.AdAppDownloadExBean;
import org.velreren.video.module.deliver.exbean.ClickPingbackNewStatistics;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.plugin.exbean.PluginExBean;
import org.velreren.webview.R;

public class QYWebDependent {

    /**
     * Page name passed to every download-task call and to the mobile-data pingbacks so the
     * download module can tell where a request came from.
     */
    private static final String RPAGE = "webview";
    /**
     * Message code LoadRunnable sends to WebHandler when the prefetched HTML is ready; msg.obj
     * then holds the HTML text.
     */
    private static int CLIENT_CORE_MSG_LOAD = 100;
    /**
     * Message code LoadRunnable sends when the prefetch produced no usable HTML; WebHandler then
     * falls back to a plain loadUrl of the same URL.
     */
    private static int HTTP_AGENCY_FAILED = 101;
    /**
     * Delay in milliseconds after which the install tip dialog opened from the bottom button
     * closes itself if still showing.
     */
    private static final int DISMISS_INTERVAL = 3000;
    /**
     * When the configuration's mAdExtrasInfo contains this text, loadUrlPre returns before
     * starting the background HTML fetch.
     */
    private static final String HTTP_DELEGATE_FLAG = "proxyOff";
    /**
     * Prefetched page HTML, written by WebHandler on a successful fetch and read by
     * loadUrlAfterPre. It is static, so every instance in the process shares it; destroy resets it
     * to empty.
     */
    private static String htmlBody = "";
    /**
     * Set once loadUrlAfterPre has given the WebView its content, so a WebHandler message that
     * arrives later does not replace the page that is already showing.
     */
    private static boolean hasHtmlLoad = false;
    public static final int PERMISSION_STORAGE_Album = 275;
    private static final String TAG = "QYWebDependent";
    /**
     * Set from the LoadRunnable worker thread when the prefetch fails or the handler is gone;
     * loadUrlAfterPre then skips the prefetched path and calls loadUrl. destroy clears it.
     */
    private boolean agencyError = false;
    /**
     * Created by loadUrlPre before the background job is posted; LoadRunnable reads it only at the
     * end of its fetch, and treats null (after destroy) as a failed prefetch.
     */
    private WebHandler webHandler;
    /**
     * Download URL of the most recent download request; the dialogs and flushBottomView copy it
     * into the timing item's durl when a download starts.
     */
    private String mCurrentDownloadUrl;

    /**
     * 采用url最后一个‘’/’后的内容作为activity的title
     */
    public String createTitleByUrl(String mCurrentUrl) {
        // lastIndexOf returns -1 when there is no slash, so substring(0) yields the whole string.
        // For "host/a/page.html" the result is "page.html"; a URL ending in "/" gives an empty
        // title, and a null argument throws NullPointerException.
        int index = mCurrentUrl.lastIndexOf("/");
        String urlTitle = mCurrentUrl.substring(index + 1);
        return urlTitle;
    }

    /**
     * Plain substring test anywhere in the URL, so a query such as "?f=x.apk" also counts; null
     * returns false.
     */
    private boolean isApkUrl(String url) {
        if (url != null && url.contains(".apk")) {
            return true;
        }
        return false;
    }

    //进入调起落地页的时候显示底部入口
    public void initUI(final String downLoadUrl) {
        // Nothing happens while the panel or its host activity is absent or finishing, or when the
        // panel has no bottom download button to drive.
        if (mWebviewCorePanel == null || mWebviewCorePanel.mHostActivity == null || mWebviewCorePanel.mHostActivity.isFinishing()) {
           return;
        }

        if (mWebviewCorePanel.getBottomLayout() == null || mWebviewCorePanel.getBottomLayout().webDownloadButtonView == null) {
            return;
        }
        // initBottomView builds mAdExBean only when none exists yet, so after the first call the
        // bean keeps the URL it was created with. Visibility then follows the configuration's
        // mShowBottomBtn flag.
        mCurrentDownloadUrl = downLoadUrl;
        initBottomView(mCurrentDownloadUrl);
        if (checkShowBottom(mWebviewCorePanel.getWebViewConfiguration())) {
            mWebviewCorePanel.getBottomLayout().setVisibility(View.VISIBLE);
        } else {
            mWebviewCorePanel.getBottomLayout().setVisibility(View.GONE);
        }

        //初始化显示状态
        AdAppDownloadBean bean = AdAppDownloadUtils.getDataByUrlOrPackageName(mAdExBean);

        // With no record for this URL or package in the download module, no callback or click
        // listener is registered here; webDownload or the dialog buttons register them later.
        if (bean == null) {
            return;
        }

        DebugLog.log(TAG, "进入时显示底部系统级别按钮，初始状态：" + bean.getStatus());

        // The progress callback is registered before the current status is pushed into the button,
        // so updates that arrive after this call still reach the button.
        initListenerAndCallback(downLoadUrl);
        updateDownloadButton(bean);
    }
    /**
     * Chooses between a direct action and a confirmation dialog. When shouldAlertDialog says the
     * reminder interval has not yet passed (or no interval is set), the current button state
     * decides: 2 installs, 6 launches the app, anything else goes to webDownload. Otherwise a
     * download-and-install dialog is shown and the time of the prompt is stored.
     */
    public void downloadAPKByFWDialog(final String pageUrl, final String downloadUrl) {

        if (mWebviewCorePanel == null) {
            DebugLog.d(TAG, "webviewCorePanel == null");
            return;
        }
        mCurrentDownloadUrl = downloadUrl;
        // initBottomView runs first so that getState reflects the installed check or the download
        // module's recorded status before the branch below reads it.
        if (!shouldAlertDialog(mWebviewCorePanel.mHostActivity)) {
            initBottomView(mCurrentDownloadUrl);
            if (mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getState() == 2) {
                if (DelegateUtil.getInstance().getJsTimingItem() != null) {
                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "install";
                }
                AdAppDownloadUtils.installApp(mAdExBean);
                return;
            }
            // State 6 is the state initBottomView sets when the configured package is installed,
            // so this opens that app rather than downloading it again.
            if (mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getState() == 6) {
                if(DelegateUtil.getInstance().getJsTimingItem() != null){
                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "complete";
                }
                if (mWebviewCorePanel.mHostActivity != null) {
                    PackageManager pm = mWebviewCorePanel.mHostActivity.getPackageManager();
                    Intent launchIntent = null;
                    // The package name comes from the configuration first, then from the download
                    // module's record for mAdExBean; without either, or without a launcher entry,
                    // nothing is started.
                    String apkName = mWebviewCorePanel.getWebViewConfiguration().mPackageName;
                    if (StringUtils.isEmpty(apkName)) {
                        AdAppDownloadBean dataBean = AdAppDownloadUtils.getDataByUrlOrPackageName(mAdExBean);
                        apkName = dataBean != null ? dataBean.getPackageName() : null;
                    }
                    if (!StringUtils.isEmpty(apkName)) {
                        launchIntent = pm.getLaunchIntentForPackage(apkName);
                    }
                    if (launchIntent != null) {
                        mWebviewCorePanel.mHostActivity.startActivity(launchIntent);
                    }
                    // This returns even when no launch intent is found; only a null host activity
                    // lets state 6 fall through to webDownload.
                    return;
                }
            }
            webDownload(pageUrl, mCurrentDownloadUrl);
            return;
        }
        // The dialog title uses the ad name or the name cached for the page, cut to 18 characters
        // plus "..." when 20 or more long; with neither, the generic phrase meaning "this app" is
        // used.
        String name = getAppName(pageUrl, mWebviewCorePanel.getADAppName());
        if (StringUtils.isEmpty(name)) {
            name = "本应用";
        }
        if (mWebviewCorePanel.mHostActivity != null && !mWebviewCorePanel.mHostActivity.isFinishing()) {
            // The positive button caches the page-to-download mapping, wires the button, shows the
            // bottom bar and then either tells the user the app is installed or starts the
            // download task.
            new CustomDialog.Builder(mWebviewCorePanel.mHostActivity)
                    .setTitle("下载安装提示")
                    .setMessage("确定要下载" + name + "吗？\n可忽略后续风险提示，放心安装。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 保存当前url：
                            if (!DownLoadCacheModel.urlMap.containsKey(pageUrl)) {
                                // The map is only written when the page is not yet present, so the
                                // first download URL seen for a page is the one kept.
                                DownLoadCacheModel.urlMap.put(pageUrl, mCurrentDownloadUrl);
                            }
                            // 如果场外WebviewCorePanel内部状态已经清空，return。
                            if (mWebviewCorePanel == null) {
                                dialog.dismiss();
                                return;
                            }
                            // Both init calls return early when their state already exists, so on
                            // a repeat tap the existing bean, callback and listener are reused.
                            if (mWebviewCorePanel.getBottomLayout() != null && mWebviewCorePanel.getBottomLayout().webDownloadButtonView != null) {
                                initBottomView(mCurrentDownloadUrl);
                                initListenerAndCallback(mCurrentDownloadUrl);
                            }

                            if (mWebviewCorePanel.getBottomLayout() != null && mWebviewCorePanel.getBottomLayout().webDownloadButtonView != null) {
                                if (checkShowBottom(mWebviewCorePanel.getWebViewConfiguration())) {
                                    mWebviewCorePanel.getBottomLayout().setVisibility(View.VISIBLE);
                                }
                            }

                            // 已安装时提示可直接打开，否则开始下载
                            if (mWebviewCorePanel.getBottomLayout() != null && mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getState() == 6) {
                                // When the app is already installed, only a toast is shown and no
                                // download task is started.
                                ToastUtils.defaultToast(QyContext.getAppContext(), "应用已安装，可直接打开");
                            } else {
                                // The download is started with a Game built from the panel's ad
                                // fields; when a timing item exists, its durl records the URL and
                                // its dlog gets ",download" appended.
                                AdAppDownloadUtils.startDownloadTask(mWebviewCorePanel.getServerId(), createGame(mWebviewCorePanel, mCurrentDownloadUrl), RPAGE, mWebviewCorePanel.mHostActivity);
                                if (DelegateUtil.getInstance().getJsTimingItem() != null) {
                                    DelegateUtil.getInstance().getJsTimingItem().durl = mCurrentDownloadUrl;
                                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "download";
                                }
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel_dialog, new DialogInterface.OnClickListener() {
                // Cancelling still shows the bottom bar (when configured) and wires the button, so
                // the user can start the download later by tapping it.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // 如果场外WebviewCorePanel内部状态已经清空，return。
                    if (mWebviewCorePanel == null) {
                        dialog.dismiss();
                        return;
                    }

                    if (checkShowBottom(mWebviewCorePanel.getWebViewConfiguration())) {
                        mWebviewCorePanel.getBottomLayout().setVisibility(View.VISIBLE);
                    }
                    initBottomView(mCurrentDownloadUrl);
                    initListenerAndCallback(mCurrentDownloadUrl);

                    dialog.dismiss();
                }
            }).create().show();
            // Storing the prompt time makes shouldAlertDialog return false until the remind
            // interval has passed, so the next request takes the direct path.
            WebViewSpHelper.setCurrentTimeSp(mWebviewCorePanel.mHostActivity);
        }
    }

    /**
     * Shows the simpler "download?" dialog used when no risk reminder is due. The page-to-URL
     * mapping and registration happen before the dialog appears, so the button text and callbacks
     * are in place whichever button the user picks.
     */
    private void webDownload(String pageUrl, final String downloadUrl) {
        if ((mWebviewCorePanel == null) || (mWebviewCorePanel.mHostActivity == null) || mWebviewCorePanel.mHostActivity.isFinishing()) {
            DebugLog.d(TAG, "webviewCorePanel == null || webviewCorePanel.mHostActivity == null"
                    + "|| webviewCorePanel.mHostActivity.isFinishing()");
            return;
        }

        // 保存当前url：
        if (!DownLoadCacheModel.urlMap.containsKey(pageUrl)) {
            // The first download URL stored for a page wins; later calls for the same page leave
            // it unchanged.
            DownLoadCacheModel.urlMap.put(pageUrl, downloadUrl);
        }
        // Registers the progress callback and click listener when one of them, or mAdExBean, is
        // null. initListenerAndCallback returns early when both callback and listener already
        // exist, so a null mAdExBean alone registers nothing.
        checkCallbackAndLintener(downloadUrl);
        String name = getAppName(pageUrl, mWebviewCorePanel.getADAppName());
        if (StringUtils.isEmpty(name)) {
            name = "本应用";
        }
        // With a name cached for the page in nameMap, the button label becomes the "download now"
        // phrase followed by that name, truncated the same way as in getAppName.
        if (!StringUtils.isEmpty(getBottomTipcontent(pageUrl))) {
            mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setCurrentText("立即下载" + getBottomTipcontent(pageUrl));
        }

        if (mWebviewCorePanel.mHostActivity != null && !mWebviewCorePanel.mHostActivity.isFinishing()) {
            // showDialog is used here instead of create().show(); the host-activity check above
            // keeps the dialog from being attached to a finishing activity.
            new CustomDialog.Builder(mWebviewCorePanel.mHostActivity).setTitle("下载提示")
                    .setMessage("确定要下载" + name + "吗？").setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 如果场外WebviewCorePanel内部状态已经清空，return。
                            if (mWebviewCorePanel == null) {
                                dialog.dismiss();
                                return;
                            }
                            initBottomView(downloadUrl);
                            initListenerAndCallback(downloadUrl);

                            if (mWebviewCorePanel.getBottomLayout() != null && mWebviewCorePanel.getBottomLayout().webDownloadButtonView != null) {
                                if (checkShowBottom(mWebviewCorePanel.getWebViewConfiguration())) {
                                    mWebviewCorePanel.getBottomLayout().setVisibility(View.VISIBLE);
                                }
                            }


                            // State 6 means the configured package was found installed, so the
                            // positive button only shows a toast instead of starting a download.
                            if (mWebviewCorePanel.getBottomLayout() != null && mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getState() == 6) {
                                ToastUtils.defaultToast(QyContext.getAppContext(), "应用已安装，可直接打开");
                            } else {
                                AdAppDownloadUtils.startDownloadTask(mWebviewCorePanel.getServerId(), createGame(mWebviewCorePanel, downloadUrl), RPAGE, mWebviewCorePanel.mHostActivity);
                                if (DelegateUtil.getInstance().getJsTimingItem() != null) {
                                    // durl takes mCurrentDownloadUrl; downloadAPKByFWDialog sets
                                    // it to the same URL just before calling this method.
                                    DelegateUtil.getInstance().getJsTimingItem().durl = mCurrentDownloadUrl;
                                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "download";
                                }
                            }

                            dialog.dismiss();
                        }
                    }
            ).setNegativeButton(R.string.cancel_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed before the null check, so it closes even when the
                    // panel has already been destroyed.
                    dialog.dismiss();
                    // 如果场外WebviewCorePanel内部状态已经清空，return。
                    if (mWebviewCorePanel == null) {
                        return;
                    }
                    if (checkShowBottom(mWebviewCorePanel.getWebViewConfiguration())) {
                        mWebviewCorePanel.getBottomLayout().setVisibility(View.VISIBLE);
                    }
                    initBottomView(downloadUrl);
                    initListenerAndCallback(downloadUrl);
                }
            }).showDialog();
        }
    }

    /**
     * Sets up mAdExBean and the button's initial state. A new bean is built only when there is
     * none, when it has no URL, or when the button has no URL yet; later calls with a different
     * URL keep the existing bean.
     */
    private void initBottomView(final String downLoadUrl) {
        if (mWebviewCorePanel == null || mWebviewCorePanel.getBottomLayout() == null || mWebviewCorePanel.getBottomLayout().webDownloadButtonView == null) {
            return;
        }
        // 初始化bottomLayout的状态
        if (mAdExBean == null || mAdExBean.getDownloadUrl() == null ||
                mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getUrl() == null
                ) {
            // The bean is the lookup key for the download module, by URL or by package name, and
            // the same object is used to register and later unregister the callback.
            mAdExBean = new AdAppDownloadExBean();
            mAdExBean.setDownloadUrl(downLoadUrl);
            // An empty string is stored instead of a null package name so the download module
            // always gets a non-null value.
            mAdExBean.setPackageName(StringUtils.isEmpty(mWebviewCorePanel.getWebViewConfiguration().mPackageName)?"":mWebviewCorePanel.getWebViewConfiguration().mPackageName);
            mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setUrl(downLoadUrl);

            // An installed package takes priority and forces state 6; otherwise the button takes
            // the status the download module has recorded, and with no record it keeps its current
            // state.
            if (WebDeviceUtils.isAppInstalled(mWebviewCorePanel.mHostActivity, mWebviewCorePanel.getWebViewConfiguration().mPackageName)) {
                mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setState(6, true);
            } else {
                AdAppDownloadBean bean = AdAppDownloadUtils.getDataByUrlOrPackageName(mAdExBean);
                if (bean != null) {
                    mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setState(bean.getStatus(), true);
                }
            }
        }
    }

    /**
     * Runs its body at most once per registration: it returns when both callback and listener
     * exist, so downLoadUrl is captured by the first call only. destroy clears the callback so
     * that a later call registers again.
     */
    private void initListenerAndCallback(final String downLoadUrl) {
        if (mDownLoadCallback != null && btnOnClickListener != null) {
            return;
        }
        // The download module may deliver progress on a worker thread, so the button update is
        // posted through the button view onto the UI thread.
        mDownLoadCallback = new Callback<AdAppDownloadBean>() {
            @Override
            public void onSuccess(final AdAppDownloadBean result) {
                DebugLog.log(TAG, "download url" + downLoadUrl + ", " + "current progress----->" + result.getProgress());
                // After destroy has cleared mWebviewCorePanel, late progress events are dropped
                // here.
                if (mWebviewCorePanel != null && mWebviewCorePanel.getBottomLayout() != null) {
                    mWebviewCorePanel.getBottomLayout().webDownloadButtonView.post(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.log(TAG, "current progess----->" + result.getProgress());
                            updateDownloadButton(result);
                        }
                    });
                }
            }
        };
        // The callback is registered against the mAdExBean present at this moment; destroy
        // unregisters it with the same pair.
        AdAppDownloadUtils.registerCallback(mAdExBean, mDownLoadCallback);
        DebugLog.log(TAG, "register callback");
        // The listener keeps the panel that was current at registration, not whatever
        // mWebviewCorePanel later points to.
        btnOnClickListener = new BtnOnClickListener(mWebviewCorePanel, downLoadUrl);
        mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setOnClickListener(btnOnClickListener);
    }

    /**
     * Key object for all download-module calls (query, register, start, pause, resume, install).
     * It is created lazily by initBottomView and set to null by destroy.
     */
    private AdAppDownloadExBean mAdExBean;

    /**
     * Turns the button's current state into one download action, and adds a matching tag to the
     * timing item's dlog when one exists. The bean must exist, so this returns before
     * initBottomView has run or after destroy.
     */
    private void flushBottomView() {

        if (mWebviewCorePanel == null || mWebviewCorePanel.getBottomLayout() == null
                || mWebviewCorePanel.getBottomLayout().webDownloadButtonView == null || mAdExBean == null) {
            return;
        }
        DebugLog.log(TAG, "try flush botton，flush current status" + mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getState());
        switch (mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getState()) {
            // States -1 and 0 both add ",error" to derr and then resume the existing task rather
            // than starting a new one.
            case -1:
            case 0: {
                if(DelegateUtil.getInstance().getJsTimingItem() != null) {
                    DelegateUtil.getInstance().getJsTimingItem().derr += "," + "error";
                }
                AdAppDownloadUtils.resumeDownloadTask(mAdExBean, RPAGE, mWebviewCorePanel.mHostActivity);
                if(DelegateUtil.getInstance().getJsTimingItem() != null) {
                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "resume";
                }
            }
            break;
            // State 1 pauses the task; a later tap in state 3 resumes it.
            case 1: {
                DebugLog.log(TAG, "stop download。。。。");
                AdAppDownloadUtils.pauseDownloadTask(mAdExBean);
                if(DelegateUtil.getInstance().getJsTimingItem() != null) {
                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "stop";
                }
            }
            break;
            // State 3 resumes the task without recording an error.
            case 3: {
                AdAppDownloadUtils.resumeDownloadTask(mAdExBean, RPAGE, mWebviewCorePanel.mHostActivity);
                if(DelegateUtil.getInstance().getJsTimingItem() != null) {
                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "resume";
                }
            }
            break;
            // State -2 starts a new task with the bean's URL, with the Game built from the panel's
            // ad fields.
            case -2: {
                AdAppDownloadUtils.startDownloadTask(mWebviewCorePanel.getServerId(), createGame(mWebviewCorePanel, mAdExBean.getDownloadUrl()), RPAGE, mWebviewCorePanel.mHostActivity);
                DebugLog.log(TAG, "init，start download。。。。");
                if(DelegateUtil.getInstance().getJsTimingItem() != null) {
                    DelegateUtil.getInstance().getJsTimingItem().durl = mCurrentDownloadUrl;
                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "download";
                }
            }
            break;
            // State 6 launches the installed app, with the same package-name fallback as
            // downloadAPKByFWDialog; states not listed here do nothing.
            case 6: {
                if(DelegateUtil.getInstance().getJsTimingItem() != null) {
                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "complete";
                }

                if (mWebviewCorePanel.mHostActivity != null) {
                    PackageManager pm = mWebviewCorePanel.mHostActivity.getPackageManager();
                    Intent launchIntent = null;
                    String apkName = mWebviewCorePanel.getWebViewConfiguration().mPackageName;
                    if (StringUtils.isEmpty(apkName)) {
                        AdAppDownloadBean dataBean = AdAppDownloadUtils.getDataByUrlOrPackageName(mAdExBean);
                        apkName = dataBean != null ? dataBean.getPackageName() : null;
                    }
                    if (!StringUtils.isEmpty(apkName)) {
                        launchIntent = pm.getLaunchIntentForPackage(apkName);
                    }
                    if (launchIntent != null) {
                        mWebviewCorePanel.mHostActivity.startActivity(launchIntent);
                    }
                }
            }
            break;
            // State 2 hands the downloaded package to the installer through the download module.
            case 2: {
                AdAppDownloadUtils.installApp(mAdExBean);
                if(DelegateUtil.getInstance().getJsTimingItem() != null) {
                    DelegateUtil.getInstance().getJsTimingItem().dlog += "," + "install";
                }
            }
            break;
        }
    }

    /**
     * Handler used only as a timer for postDelayed in BtnOnClickListener; messages get default
     * handling. Built with no looper argument, it is bound to the thread that creates it, the UI
     * thread in the click path.
     */
    private static class DismissHandler extends Handler {
        private final WeakReference<Activity> mActivty;


        public DismissHandler(Activity activity) {
            this.mActivty = new WeakReference<Activity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }

    /**
     * Safe to call repeatedly: registration happens only when something is null, and
     * initListenerAndCallback itself skips the work when callback and listener both exist.
     */
    private void checkCallbackAndLintener(String downLoadUrl) {

        if (mDownLoadCallback == null || btnOnClickListener == null || mAdExBean == null) {
            DebugLog.d(TAG, "checkCallbackAndLintener()first intrance,init");
            initListenerAndCallback(downLoadUrl);
        }
    }

    /**
     * Applies one progress update to the button. Updates whose download URL differs from the
     * button's URL are ignored. Status is applied first, then progress for states 0 and 1, then
     * the installed check, label and package name, so an installed package always ends in state 6.
     */
    private void updateDownloadButton(final AdAppDownloadBean result) {
        if (mWebviewCorePanel != null && mWebviewCorePanel.getBottomLayout() != null &&
                mWebviewCorePanel.getBottomLayout().webDownloadButtonView != null &&
                mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getUrl() != null &&
                result != null) {
            // Example: with the button bound to URL A, events for a second download B reach this
            // callback too, since it is shared, but fail this check and change nothing.
            if (mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getUrl().equals(result.getDownloadUrl())) {
                DebugLog.log("QYWebDependentHYL", result.getStatus() + "progress:" + result.getProgress());

                int status = result.getStatus();
                DebugLog.log(TAG, "current status" + result.getStatus()
                        + " ," + "current progress:" + result.getProgress());
                mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setState(status, true);

                // When the module paused for lack of Wi-Fi, the mobile-data prompt is posted to
                // the main looper 10 ms later instead of running inside the callback.
                if(result.getPauseReason().equals(AdAppDownloadModule.REASON_NO_WIFI)){//非wifi模式下，开始下载的时候弹提示
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mobileHint(result.getDownloadUrl(), false, RPAGE, mWebviewCorePanel.mHostActivity);
                        }
                    }, 10);

                }

                // Progress is applied only in states 0 and 1, the ones in which the task is still
                // transferring or can be resumed.
                if (status == 1 || status == 0) {
                    mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setProgress(result.getProgress());
                }
                // Checked after the status so an installed package overrides whatever the download
                // module reports.
                if (WebDeviceUtils.isAppInstalled(mWebviewCorePanel.mHostActivity, mWebviewCorePanel.getWebViewConfiguration().mPackageName)) {
                    mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setState(6, true);
                }
                if (!StringUtils.isEmpty(getBottomTipcontent(mWebviewCorePanel.getCurrentUrl()))) {
                    mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setCurrentText("立即下载" + getBottomTipcontent(mWebviewCorePanel.getCurrentUrl()));
                }
                // Fills the package name from the download record only when the button has none,
                // so a name the button already holds is never replaced.
                if (StringUtils.isEmpty(mWebviewCorePanel.getBottomLayout().webDownloadButtonView.getApkName())
                        && !StringUtils.isEmpty(result.getPackageName())) {//避免无apk名字的问题
                    mWebviewCorePanel.getBottomLayout().webDownloadButtonView.setApkName(result.getPackageName());
                }
            }
        }
    }


    /**
     * Opens a full-screen popup from the bottom, anchored to the panel's progress bar, after an
     * image long-press. Save and share rows become visible only when the long-press arguments
     * exist and carry the matching flag; tapping the backdrop or cancel closes the popup.
     */
    public void saveBitmap2AlbumDialog(final QYWebviewCorePanel webviewCorePanel, final String url) {
        if (webviewCorePanel.mHostActivity == null || webviewCorePanel.mHostActivity.isFinishing()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(webviewCorePanel.mHostActivity);
        View menuView = inflater.inflate(R.layout.webview_popwindow, null);
        final PopupWindow mPopupWindow = new PopupWindow(menuView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The translucent backdrop fills the whole window; the click listener on popwindow_rl
        // dismisses the popup when the backdrop is tapped.
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        mPopupWindow.setBackgroundDrawable(dw);
        View relativeLayout = menuView.findViewById(R.id.popwindow_rl);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }

            }
        });
        mPopupWindow.setAnimationStyle(R.style.top_menu_anim);
        mPopupWindow.showAtLocation(webviewCorePanel.getProgressBar(), Gravity.BOTTOM, 0, 0);
        // optInt defaults to 1, so a missing isHideSave key counts as hidden; any value other than
        // 1 shows the save row.
        if (webviewCorePanel.getLongPressedEventArguments() != null && webviewCorePanel.getLongPressedEventArguments().optInt("isHideSave", 1) != 1) {//支持长按保存图片
            TextView saveImage = (TextView) menuView.findViewById(R.id.save_img);
            View baseline = menuView.findViewById(R.id.save_img_baseline);
            baseline.setVisibility(View.VISIBLE);
            saveImage.setVisibility(View.VISIBLE);
            saveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toast is shown even when no delegate is set and saveBitmap2Album does
                    // nothing.
                    saveBitmap2Album(url);
                    ToastUtils.defaultToast(QyContext.getAppContext(), R.string.save_img_2_album);
                    mPopupWindow.dismiss();
                }
            });
        }
        // Same rule as the save row: share appears only when isHideShare is present and not 1.
        if (webviewCorePanel.getLongPressedEventArguments() != null && webviewCorePanel.getLongPressedEventArguments().optInt("isHideShare", 1) != 1) {//支持分享图片
            View baseline = menuView.findViewById(R.id.share_img_baseline);
            baseline.setVisibility(View.VISIBLE);
            TextView shareImage = (TextView) menuView.findViewById(R.id.share_img);
            shareImage.setVisibility(View.VISIBLE);
            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareImg(webviewCorePanel, url);
                    mPopupWindow.dismiss();

                }
            });
        }
        View cancel = menuView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        return;
    }


    /**
     * Saving is delegated; with no delegate set, nothing happens.
     */
    private void saveBitmap2Album(String url) {
        if(DelegateUtil.getInstance().delegate != null){
            DelegateUtil.getInstance().delegate.saveBitmap2Album(url);
        }
    }

    /**
     * Builds a share item carrying only the image URL, uses the same localized string as both
     * title and description, and lets the panel run its normal third-party share with it.
     */
    private void shareImg(QYWebviewCorePanel webviewCorePanel, String url) {
        WebViewShareItem webviewShareItem = new WebViewShareItem();
        webviewShareItem.setTitle(QyContext.getAppContext().getString(R.string.share_img));
        webviewShareItem.setDesc(QyContext.getAppContext().getString(R.string.share_img));
        webviewShareItem.setImgUrl(url);
        webviewShareItem.setShareType(3);//分享图片
        webviewCorePanel.setWebViewShareItem(webviewShareItem);
        webviewCorePanel.shareToThirdParty("undefinition_block");//进行分享。
    }

    /**
     * Bundles the download URL with the panel's ad tracking data, name, icon and configured
     * package so the download module can record and display the task. With a null panel the ad
     * fields become empty strings.
     */
    private Game createGame(QYWebviewCorePanel webviewCorePanel, String downUrl) {

        Game game = new Game();
        game.appDownloadUrl = downUrl;
        // tunnelData is the panel's ad monitor extra, passed through to the download module
        // unchanged.
        game.tunnelData = (webviewCorePanel != null) ? webviewCorePanel.getADMonitorExtra() : "";
        game.appName = webviewCorePanel != null ? webviewCorePanel.getADAppName() : "";
        game.appImgaeUrl = webviewCorePanel != null ? webviewCorePanel.getADAppIconUrl() : "";
        game.appPackageName = webviewCorePanel != null ? webviewCorePanel.getWebViewConfiguration().mPackageName : "";
        DebugLog.log(TAG, "new download tast，url = " + game.appDownloadUrl + "tunnelData = " + game.tunnelData + ",icon" + game.appImgaeUrl);
        return game;
    }


    /**
     * The panel's own UI delegate is tried first; the global delegate is used only when that
     * yields null, and the result is null when neither supplies a window.
     */
    public WebViewCallBack.ISharePopWindow createSharePopWindow(QYWebviewCorePanel webviewCorePanel) {
        WebViewCallBack.ISharePopWindow window = null;
        if (webviewCorePanel.getUiDelegate() != null) {
            window = webviewCorePanel.getUiDelegate().createSharePopWindow(webviewCorePanel);
        }
        if (window == null && DelegateUtil.getInstance().delegate != null) {
            window = DelegateUtil.getInstance().delegate.createSharePopWindow(webviewCorePanel);
        }
        return window;
    }

    public void setIsImmersionTitleBar(QYWebContainer webContainer) {
        if(DelegateUtil.getInstance().delegate != null){
            DelegateUtil.getInstance().delegate.setIsImmersionTitleBar(webContainer);

        }
    }

    /**
     * Order matters: the panel is stored before any early return, so the download and destroy code
     * see it even when nothing is loaded. A native-video URL finishes the host activity; a
     * redirect_domain URL is loaded at once with a Referer header, skipping the filter, cookie
     * sync and UA saving; any other URL is filtered, cookie-synced, loaded, and then the user
     * agent is saved.
     */
    public void loadUrl(final QYWebviewCorePanel webviewCorePanel, QYWebviewCore webView, String url){
        QYWebRemoteDebug.sendURL2DebugTool(url);

        mWebviewCorePanel = webviewCorePanel;
        if (mWebviewCorePanel == null || webView == null) {
            return;
        }
        // When the business utility takes the URL as native video, the web page is not needed and
        // the host activity is closed.
        if (QYWebviewBusinessUtil.loadNativeVedio(mWebviewCorePanel, url)) {
            mWebviewCorePanel.mHostActivity.finish();
            return;
        }
        // The text check is only a quick test; the branch is taken only when the parsed query has
        // a non-empty redirect_domain. For "...?redirect_domain=X" the request carries "Referer:
        // X" and the URL is loaded unfiltered.
        if (url.contains("redirect_domain")) {//Referer策略
            Uri uri = Uri.parse(url);
            String refererRedirect = uri.getQueryParameter("redirect_domain");
            if (!StringUtils.isEmpty(refererRedirect)) {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Referer", refererRedirect);
                webView.loadUrl(url, header);
                DebugLog.log(TAG, "redirect_domain request，add to header");
                return;
            }
        }
        // Filtering happens before the cookie sync so the cookie is set for the URL that is
        // actually loaded.
        url = QYWebviewBusinessUtil.urlFilter(mWebviewCorePanel, url);
        QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("after Filter", url);

        // Cookie sync depends on the delegate's switch string; see isEnableSyncCookie.
        if (isEnableSyncCookie(mWebviewCorePanel)) {
            syncCookie(mWebviewCorePanel, url);
            DebugLog.log(TAG, "syncCookie");
        } else {
            DebugLog.log(TAG, "intercept url");
        }
        DebugLog.log(TAG, "loadUrlOk = ", url);
        QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("last load url ", url);
        webView.loadUrl(url);
        saveChoromeUAHistory(webviewCorePanel);
    }

    /**
     * First half of the prefetch path, called before the WebView is ready. It syncs the cookie,
     * captures cookie and user agent, creates webHandler on the calling thread, and posts
     * LoadRunnable to fetch the HTML. loadUrlAfterPre must be called afterwards to use the result.
     */
    public void loadUrlPre(QYWebviewCorePanel webviewCorePanel, String url) {

        QYWebRemoteDebug.sendURL2DebugTool(url);

        mWebviewCorePanel = webviewCorePanel;
        if (mWebviewCorePanel == null) {
            return;
        }

        if (QYWebviewBusinessUtil.loadNativeVedio(mWebviewCorePanel, url)) {
            mWebviewCorePanel.mHostActivity.finish();
            return;
        }

        //如果动态配置不需要预加载
        if (webviewCorePanel.getWebViewConfiguration() != null && !StringUtils.isEmpty(webviewCorePanel.getWebViewConfiguration().mAdExtrasInfo)
                && webviewCorePanel.getWebViewConfiguration().mAdExtrasInfo.contains(HTTP_DELEGATE_FLAG)) {
            return;
        }
        url = QYWebviewBusinessUtil.urlFilter(mWebviewCorePanel, url);
        QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("after Filter", url);

        if (isEnableSyncCookie(mWebviewCorePanel)) {
            syncCookie(mWebviewCorePanel, url);
            DebugLog.log("CustomWebViewClient", "syncCookie");
        } else {
            DebugLog.log("CustomWebViewClient", "intercept url");
        }
        DebugLog.log(TAG, "loadUrlOk = ", url);

        QYWebRemoteDebug.sendWebPageSomeInfo2DebugTool("last load url ", url);
        // Formatter for log timestamps only; it does not affect loading.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS", Locale.CHINA);
        // Cookie and user agent are read here, on the caller's thread, so the background job does
        // not touch CookieManager or the WebView.
        String cookie = getCookie(webviewCorePanel, url);
        DebugLog.v("CustomWebViewClient", "get cookie", sdf.format(new Date()));
        String userAgent = getUA(webviewCorePanel);
        DebugLog.v("CustomWebViewClient", "get ua ", userAgent, sdf.format(new Date()));

        // The handler must exist before the job is posted, because LoadRunnable reads webHandler
        // when its fetch ends; built with no looper argument, it delivers on this thread.
        webHandler = new WebHandler(webviewCorePanel, url);
        LoadRunnable runnable = new LoadRunnable(webviewCorePanel, url, cookie, userAgent);
        DebugLog.v("CustomWebViewClient", "begin html load thread", sdf.format(new Date()));
        // Runs the fetch on the job manager's background thread; the result returns only through
        // webHandler.
        JobManagerUtils.postRunnable(runnable, "QYWebDependent");

    }


    /**
     * Second half of the prefetch path, called once the WebView can load. Every branch clears the
     * first-load flag, so only the first page of a session uses prefetched HTML. No cookie sync is
     * done here; loadUrlPre has already done it for the filtered URL.
     */
    public void loadUrlAfterPre(QYWebviewCorePanel webviewCorePanel,
                                String url) {
        mWebviewCorePanel = webviewCorePanel;
        // Same Referer rule as loadUrl; this branch and the native-video branch both clear the
        // first-load flag before returning.
        if (url.contains("redirect_domain")) {//Referer策略
            Uri uri = Uri.parse(url);
            String refererRedirect = uri.getQueryParameter("redirect_domain");
            if (!StringUtils.isEmpty(refererRedirect)) {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Referer", refererRedirect);
                mWebviewCorePanel.getWebview().loadUrl(url, header);
                DebugLog.log(TAG, "redirect_domain request，add to header");
                InitConfig.getInstance().setIsFirstLoad(false);
                return;
            }
        }

        // Unlike loadUrl, the redirect check comes before the native-video check here.
        if (QYWebviewBusinessUtil.loadNativeVedio(mWebviewCorePanel, url)) {
            mWebviewCorePanel.mHostActivity.finish();
            InitConfig.getInstance().setIsFirstLoad(false);
            return;
        }
        url = QYWebviewBusinessUtil.urlFilter(mWebviewCorePanel, url);

        // The prefetched path is used only for the first load and only when LoadRunnable has not
        // flagged an error.
        if (InitConfig.getInstance().getIsFirstLoad() && !agencyError) { // 第一次加载走预加载
            // The fetch has already finished, so its HTML is loaded directly and hasHtmlLoad stops
            // a later WebHandler message from loading it again.
            if (!StringUtils.isEmpty(htmlBody)) { // html load 线程已经绪
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS", Locale.CHINA);
                DebugLog.v("CustomWebViewClient", "finish webview init over，pre laod finish over , begin load data", sdf.format(new Date()));
                // The page URL is the base URL so relative links and resources resolve as if the
                // page had been loaded from that URL.
                mWebviewCorePanel.getWebview().loadDataWithBaseURL(url, htmlBody, "text/HTML", "UTF-8", null);
                hasHtmlLoad = true;
                saveChoromeUAHistory(webviewCorePanel);
                InitConfig.getInstance().setIsFirstLoad(false);

            } else { // html load 线程还未全部加载，等待html load的线程调用
                // The fetch is still running; nothing is loaded here, and WebHandler loads the
                // HTML, or falls back to loadUrl, when its message arrives, since hasHtmlLoad is
                // still false.
                InitConfig.getInstance().setIsFirstLoad(false);
                DebugLog.v("CustomWebViewClient", "first load，wait for html load ");
                if (mWebviewCorePanel.getWebview() != null) {
                    saveChoromeUAHistory(webviewCorePanel);
                }
            }
        } else {   // 不是第一次加载 或者 预加载出错
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS", Locale.CHINA);
            DebugLog.v("CustomWebViewClient", "not first load or load error，use orgin webkit load", sdf.format(new Date()));
            // Later loads and failed prefetches use the WebView's own network loading; setting
            // hasHtmlLoad afterwards keeps a late WebHandler message from replacing this page.
            mWebviewCorePanel.getWebview().loadUrl(url);
            saveChoromeUAHistory(webviewCorePanel);
            hasHtmlLoad = true;
            InitConfig.getInstance().setIsFirstLoad(false);
        }
    }

    /**
     * Reads the cookie string the WebView holds for the URL so the prefetch request carries the
     * same session.
     */
    private String getCookie(final QYWebviewCorePanel webviewCorePanel, String url) {
        /* 兼容5.0以下版本cookie问题 */
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(webviewCorePanel.mHostActivity.getApplicationContext());
        }

        // Null becomes "" because OkHttp rejects null header values, and getHtmlInputStream always
        // adds a Cookie header.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (StringUtils.isEmpty(cookie)) {
            cookie = "";
        }
        return cookie;
    }

    /**
     * Background fetch of the page HTML. It downloads and decodes the page, then sends either the
     * HTML (load code) or a failure code to webHandler, and sets agencyError on every failure so
     * loadUrlAfterPre will not wait for prefetched content.
     */
    private final class LoadRunnable implements Runnable {
        private QYWebviewCorePanel mWebviewCorePanel;
        private String mUrl;
        private String mCookie;
        private String mUa;

        LoadRunnable(QYWebviewCorePanel webviewCorePanel,
                     final String url, final String cookie, String ua) {
            mWebviewCorePanel = webviewCorePanel;
            mUrl = url;
            mCookie = cookie;
            mUa = ua;
        }

        @Override
        public void run() {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS");
            DebugLog.v("CustomWebViewClient", "begin html request", sdf.format(new Date()));
            // Returns null for network errors, non-200 replies (redirects are not followed) and
            // gzip setup failures.
            BufferedInputStream inputStream = getHtmlInputStream(mUrl, mCookie, mUa);

            // The field is copied once, so destroy setting it to null during the fetch cannot
            // cause a failure between the check and obtainMessage.
            WebHandler handler = webHandler;
            if (handler == null) {
                agencyError = true;
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = CLIENT_CORE_MSG_LOAD;
            // No stream: the failure code is sent with an empty body so the handler falls back to
            // loadUrl.
            if (inputStream == null) {
                agencyError = true;
                msg.what = HTTP_AGENCY_FAILED;
                msg.obj = "";
                msg.sendToTarget();
                return;
            }
            String html = getResponseHtml(inputStream);
            // An empty result also covers pages whose charset is neither UTF-8 nor GBK, since
            // getResponseHtml returns "" for them.
            if (StringUtils.isEmpty(html)) {
                msg.what = HTTP_AGENCY_FAILED;
                msg.obj = html;
                msg.sendToTarget();
                agencyError = true;
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DebugLog.e(TAG, e);
                }
                return;
            }
            // On success the message is sent before the stream is closed; closing only releases
            // the connection.
            msg.obj = html;
            msg.sendToTarget();
            String last = sdf.format(new Date());
            try {
                inputStream.close();
            } catch (IOException e) {
                DebugLog.e(TAG, e);
            }
            DebugLog.v("CustomWebViewClient", "send msg ", html.length() + ",", last);
        }
    }

    /**
     * Static nested class, so it holds no reference to the outer instance. It delivers the
     * prefetch result on the thread that created it, and drops the message once the activity has
     * been collected.
     */
    private static class WebHandler extends Handler {
        private WeakReference<Activity> mActivty;
        private QYWebviewCorePanel mWebviewCorePanel;
        private String mUrl;

        private WebHandler(QYWebviewCorePanel webviewCorePanel, String url) {
            this.mActivty = new WeakReference<Activity>(webviewCorePanel.mHostActivity);
            mWebviewCorePanel = webviewCorePanel;
            this.mUrl = url;
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected activity means the page has gone, so the message is ignored.
            Activity activity = mActivty.get();
            if (activity == null) {
                return;
            }
            // A non-empty body is stored in htmlBody so loadUrlAfterPre can use it if it runs
            // later; it is loaded right away only when the WebView exists and no content has been
            // loaded yet.
            if (CLIENT_CORE_MSG_LOAD == msg.what) {
                if (msg.obj == null || StringUtils.isEmpty(msg.obj.toString())) {
                    return;
                }
                htmlBody = msg.obj.toString();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS", Locale.CHINA);
                DebugLog.v("CustomWebViewClient", "already ready html content", sdf.format(new Date()));
                // hasHtmlLoad is not set here, so a later loadUrlAfterPre on the first load still
                // takes the htmlBody branch.
                if (mWebviewCorePanel.getWebview() != null && !hasHtmlLoad) {
                    DebugLog.v("CustomWebViewClient", "find webview ready, begin load data");
                    mWebviewCorePanel.getWebview().loadDataWithBaseURL(mUrl, msg.obj.toString(), "text/HTML", "UTF-8", null);
                }
            } else if (HTTP_AGENCY_FAILED == msg.what) {

                // On failure, the prefetched URL is loaded by the WebView itself, but only when
                // nothing has been loaded yet.
                if (mWebviewCorePanel.getWebview() != null && !hasHtmlLoad) {
                    DebugLog.v("CustomWebViewClient", "find webview ready, and http load error, try to load url by origin");
                    mWebviewCorePanel.getWebview().loadUrl(mUrl);
                }
            }
        }

    }


    /**
     * Loads a URL unchanged: no urlFilter and no redirect_domain handling. An empty URL returns
     * before the panel is stored; the panel is assumed non-null from here on.
     */
    public void loadUrlWithOutFilter(QYWebviewCorePanel webviewCorePanel, String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        mWebviewCorePanel = webviewCorePanel;
        if (QYWebviewBusinessUtil.loadNativeVedio(mWebviewCorePanel, url)) {
            mWebviewCorePanel.mHostActivity.finish();
            return;
        }
        if (mWebviewCorePanel.getWebview() != null) {


            if (isEnableSyncCookie(mWebviewCorePanel)) {

                syncCookie(mWebviewCorePanel, url);
                DebugLog.log(TAG, "syncCookie");
            } else {
                DebugLog.log(TAG, "intercept url");
            }
            DebugLog.log(TAG, "loadUrl = ", url);
            mWebviewCorePanel.getWebview().loadUrl(url);
            saveChoromeUAHistory(webviewCorePanel);
            // Records the loaded URL on the panel; resume compares this value with the WebView's
            // current URL.
            mWebviewCorePanel.setURL(url);
        } else {
            DebugLog.log(TAG, "webView is null");
        }
    }

    /**
     * Like loadUrl, but with caller-supplied headers and without URL filtering or Referer
     * handling. The panel is stored before the empty-URL check.
     */
    public void loadUrl(QYWebviewCorePanel webviewCorePanel, String url, Map<String, String> headers) {
        mWebviewCorePanel = webviewCorePanel;

        if (StringUtils.isEmpty(url) || mWebviewCorePanel == null) {
            return;
        }
        if (QYWebviewBusinessUtil.loadNativeVedio(mWebviewCorePanel, url)) {
            mWebviewCorePanel.mHostActivity.finish();
            return;
        }
        QYWebviewCore webView = mWebviewCorePanel.getWebview();
        if (webView != null) {


            if (isEnableSyncCookie(mWebviewCorePanel)) {

                syncCookie(mWebviewCorePanel, url);
                DebugLog.log(TAG, "syncCookie");
            } else {
                DebugLog.log(TAG, "intercept url");
            }
            DebugLog.log(TAG, "loadUrl = ", url);
            // Headers go only with this request; later navigations in the page do not carry them.
            webView.loadUrl(url, headers);
            saveChoromeUAHistory(webviewCorePanel);
        } else {
            DebugLog.v(TAG, "webView is null");
        }
    }

    /**
     * 写入tauth cookie并同步
     */
    private void syncCookie(final QYWebviewCorePanel webviewCorePanel, String url) {
        /* 兼容5.0以下版本cookie问题 */
        if (Build.VERSION.SDK_INT < 21) {

            CookieSyncManager.createInstance(webviewCorePanel.mHostActivity.getApplicationContext());
        }

        // Writes the delegate's auth cookie for the URL, then forces it to persistent storage so
        // the WebView's network stack sees it before the page request goes out. Platforms below
        // API 21 need the CookieSyncManager created earlier and its sync; newer ones use flush.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, getTauthCookie());
        if (Build.VERSION.SDK_INT < 21) {
            /* 强制立即同步 */
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * 是否开启同步cookie
     */
    private boolean isEnableSyncCookie(final QYWebviewCorePanel webviewCorePanel) {
        // Any non-empty switch value other than "0" enables the sync: "1" or "true" enable it,
        // while null, "" and "0" disable it.
        String isEnableSyncCookie = getTauthcookieSwitch(webviewCorePanel.mHostActivity.getApplicationContext());
        if (!TextUtils.isEmpty(isEnableSyncCookie) && !"0".equals(isEnableSyncCookie)) {
            return true;
        }
        return false;
    }

    /**
     * The switch value comes only from the global delegate; with no delegate it is null, which
     * disables the cookie sync.
     */
    private String getTauthcookieSwitch(Context context) {
        if(DelegateUtil.getInstance().delegate != null){
            return DelegateUtil.getInstance().delegate.getTauthcookieSwitch(context);
        }
        return null;
    }


    /**
     * The cookie value also comes only from the global delegate; with no delegate it is null.
     */
    private String getTauthCookie() {
        if(DelegateUtil.getInstance().delegate != null){
            return DelegateUtil.getInstance().delegate.getTauthCookie();
        }
        return null;
    }

    /**
     * 回收
     */
    public void destroy(QYWebviewCorePanel webviewCorePanel, QYWebviewCore webView) {
        // Order matters. The prefetch state is cleared and the download callback is unregistered
        // while mAdExBean is still set, since both are needed to unregister. A null panel argument
        // returns early and leaves the listener, stored panel and webHandler untouched. Otherwise
        // the panel's clients and delegates are released, the WebView is torn down, a
        // QYWebContainer host still running is finished, and the stored panel and handler are
        // cleared.
        QYWebviewBusinessUtil.trySendTimingPingback();
        htmlBody = "";
        agencyError = false;
        if(DelegateUtil.getInstance().delegate != null){
            DelegateUtil.getInstance().delegate.destroy();
        }
        // Unregistering needs the same bean and callback that were registered, so this must come
        // before either is set to null.
        if (mDownLoadCallback != null && mAdExBean != null) {
            AdAppDownloadUtils.unRegisterCallback(mAdExBean, mDownLoadCallback);
        }
        if (mDownLoadCallback != null) {
            mDownLoadCallback = null;
        }
        if (mAdExBean != null) {
            mAdExBean = null;
        }
        // Everything after this needs the panel argument.
        if (webviewCorePanel == null) {
            return;
        }
        QYWebDownloadBussinessUtil.getInstance().destroy();

        if (btnOnClickListener != null) {
            btnOnClickListener = null;
        }
        if (webviewCorePanel.getWebViewClient() != null) {
            webviewCorePanel.getWebViewClient().destroy();
        }

        if (webviewCorePanel.getWebChromeClient() != null) {
            webviewCorePanel.getWebChromeClient().onDestroy();
        }
        if (webviewCorePanel.getUiDelegate() != null) {
            webviewCorePanel.getUiDelegate().destroy();
        }
        if (DelegateUtil.getInstance().getUIDelegate() != null) {
            DelegateUtil.getInstance().getUIDelegate().destroy();
            DelegateUtil.getInstance().setUIDelegate(null);
        }

        // Teardown runs from the outside in: download listener removed, view hidden, history and
        // in-memory cache cleared (clearCache(false) keeps disk files), child views removed, then
        // destroy. Throwable is caught so a WebView failure does not stop the rest of destroy.
        if (webView != null) {
            try {
                webView.setDownloadListener(null);
                webView.setVisibility(View.GONE);
                webView.clearHistory();
                webView.clearCache(false);
                webView.removeAllViews();
                webviewCorePanel.removeAllViews();
                webView.destroy();
                QYWebviewCoreCache.shareIntance().destroy();
            } catch (Throwable e) {
                ExceptionUtils.printStackTrace(e);
                DebugLog.log(TAG, "onDestroy e = ", e.toString());
            }
        }


        // The stored panel may differ from the argument; its callback is cleared so the released
        // panel is no longer called back.
        if (mWebviewCorePanel != null) {
            if (mWebviewCorePanel.mCallback != null) {
                mWebviewCorePanel.mCallback = null;
            }

            // Only a QYWebContainer host that is not already finishing is closed; other hosts keep
            // running without the panel.
            if (mWebviewCorePanel.mHostActivity != null && mWebviewCorePanel.mHostActivity instanceof QYWebContainer && !mWebviewCorePanel.mHostActivity.isFinishing()) {
                mWebviewCorePanel.mHostActivity.finish();
            }
            mWebviewCorePanel = null;
        }

        // With the handler cleared, a LoadRunnable still running marks agencyError and sends
        // nothing.
        if (webHandler != null) {
            webHandler = null;
        }
    }

    /**
     * Panel last passed to a load method; the download, dialog and callback code read it, and it
     * is null after destroy.
     */
    private QYWebviewCorePanel mWebviewCorePanel;
    /**
     * Click listener of the bottom button; together with mDownLoadCallback it marks that
     * registration is done.
     */
    private BtnOnClickListener btnOnClickListener;
    /**
     * Progress callback registered with the download module for mAdExBean; destroy unregisters it
     * and sets it to null.
     */
    private Callback<AdAppDownloadBean> mDownLoadCallback;

    /**
     * resumeTimers restarts JavaScript timers for every WebView in the process, undoing pause.
     * When the panel URL, WebView URL and the bridge's next URL are all set and the user is logged
     * in, a page whose WebView URL differs from the panel URL is reloaded; otherwise a host that
     * is not QYWebContainer opens the next URL.
     */
    public void resume(QYWebviewCorePanel webviewCorePanel) {
        if (webviewCorePanel == null || webviewCorePanel.getWebview() == null) {
            return;
        }

        webviewCorePanel.getWebview().resumeTimers();


        DebugLog.log(TAG, "resumeTimers");
        webviewCorePanel.getWebview().onResume();
        DebugLog.log(TAG, "getCurrentUrl:" + webviewCorePanel.getURL());

        DebugLog.log(TAG, "getWebview().getUrl():" + webviewCorePanel.getWebview().getUrl());
        DebugLog.log(TAG, "QYWebViewCoreBridgerAgentCallbackImp.getInstance().getNextUrl():" + QYWebViewCoreBridgerAgentCallbackImp.getInstance().getNextUrl());


        // All three URLs must be non-empty; the check runs only when the bridge has recorded a
        // next URL.
        if (!StringUtils.isEmpty(webviewCorePanel.getURL())
                && !StringUtils.isEmpty(webviewCorePanel.getWebview().getUrl())
                && !StringUtils.isEmpty(QYWebViewCoreBridgerAgentCallbackImp.getInstance().getNextUrl())) {
            ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
            // The passport query built with obtain(100) is cast to Boolean as the login flag;
            // without the module, the user counts as logged out.
            PassportExBean passportExBean = PassportExBean.obtain(100);
            boolean isLogin = false;
            if (passportModule != null && passportExBean != null) {
                isLogin = (Boolean) passportModule.getDataFromModule(passportExBean);
            }
            // A logged-out user gets no reload, though the next URL is still reset below.
            if (isLogin) {//已经登陆
                if (!webviewCorePanel.getURL().equals(webviewCorePanel.getWebview().getUrl())) {
                    webviewCorePanel.getWebview().loadUrl(webviewCorePanel.getURL());

                } else if (webviewCorePanel.mHostActivity != null && !(webviewCorePanel.mHostActivity instanceof QYWebContainer)) {
                    // Reached when the WebView already shows the panel URL; only hosts that are
                    // not a QYWebContainer are moved to the next URL.
                    webviewCorePanel.getWebview().loadUrl(QYWebViewCoreBridgerAgentCallbackImp.getInstance().getNextUrl());
                    DebugLog.log(TAG, "getWebview().getUrl():" + webviewCorePanel.getWebview().getUrl());
                }
            }
            // Reset in every case, so the next URL is acted on by one resume at most.
            QYWebViewCoreBridgerAgentCallbackImp.getInstance().resetNextUrl();
        }
        DebugLog.log(TAG, "onResume");
    }

    /**
     * pauseTimers stops JavaScript timers for every WebView in the process, so it is skipped when
     * the configuration asks the page to keep loading in the background; onPause applies to this
     * WebView only.
     */
    public void pause(QYWebviewCorePanel webviewCorePanel) {
        if (webviewCorePanel == null || webviewCorePanel.getWebview() == null) {
            return;
        }
        if (!webviewCorePanel.getWebViewConfiguration().mShouldLoadPageInBg) {
            webviewCorePanel.getWebview().pauseTimers();
            DebugLog.log(TAG, "pauseTimers");
        }
        webviewCorePanel.getWebview().onPause();
        DebugLog.log(TAG, "onPause");
    }

    /**
     * Inner class, so it reaches the outer callback, listener and bean fields. A tap in state -2
     * when a reminder is due starts the download, shows an install tip that closes itself after
     * DISMISS_INTERVAL, and records the reminder time. Every tap then checks registration and runs
     * flushBottomView for the current state.
     */
    private class BtnOnClickListener implements View.OnClickListener {
        QYWebviewCorePanel webviewCorePanel;
        String downLoadUrl;

        BtnOnClickListener(QYWebviewCorePanel webviewCorePanel, String downLoadUrl) {
            this.webviewCorePanel = webviewCorePanel;
            this.downLoadUrl = downLoadUrl;
        }

        @Override
        public void onClick(View view) {

            if (webviewCorePanel == null) {
                return;
            }
            // Only a button in state -2 (no task yet) can trigger the install tip, and only when
            // the reminder interval has passed.
            if (webviewCorePanel.getBottomLayout().webDownloadButtonView.getState() == -2 &&
                    shouldAlertDialog(webviewCorePanel.mHostActivity)) {
                checkCallbackAndLintener(downLoadUrl);
                flushBottomView();
                if (mWebviewCorePanel.mHostActivity != null && !mWebviewCorePanel.mHostActivity.isFinishing()) {
                    final CustomDialog dialog = new CustomDialog.Builder(webviewCorePanel.mHostActivity).setTitle("安装提示").setMessage("可忽略后续风险提示，放心安装").setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }).create();

                    dialog.show();
                    WebViewSpHelper.setCurrentTimeSp(webviewCorePanel.mHostActivity);
                    // The handler is bound to the click thread, so the auto-dismiss runs on the UI
                    // thread after 3000 ms if the user has not closed the tip.
                    new DismissHandler(webviewCorePanel.mHostActivity).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, DISMISS_INTERVAL);

                }
                WebViewSpHelper.setCurrentTimeSp(webviewCorePanel.mHostActivity);
            }
            // Same check as checkCallbackAndLintener, so a tap after destroy-and-reload registers
            // again before acting.
            if (mDownLoadCallback == null || btnOnClickListener == null || mAdExBean == null) {
                initListenerAndCallback(downLoadUrl);
            }
            flushBottomView();
        }
    }


    /**
     * Returns true only when the delegate's remind interval is a number and the last stored prompt
     * time lies outside that interval. A missing or "0" interval, or one that fails to parse,
     * means no reminder.
     */
    private boolean shouldAlertDialog(Activity activity) {
        String remindInterval = DelegateUtil.getInstance().getRemindInterval(activity);
        // 判断时间间隔
        int interval;
        if (StringUtils.isEmpty(remindInterval) || remindInterval.equals("0")) {
            DebugLog.log(TAG, "未获取到有效的下载时间间隔");
            return false;
        } else {
            try {
                // The long is cast to int, so a value above the int range wraps: 4294967297
                // becomes 1.
                interval = (int) Long.parseLong(remindInterval);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        // isInPeriod compares the interval with the time stored by
        // WebViewSpHelper.setCurrentTimeSp after the last prompt.
        if (WebViewSpHelper.isInPeriod(activity, interval)) {
            DebugLog.log(TAG, "获取到的时间间隔" + interval + ", 从上次提醒至现在，小于这个间隔");
            return false;
        }
        return true;
    }
    /**
     * Asks before downloading over mobile data. On a non-mobile network, or when mobile data is
     * already allowed, the task resumes at once. Otherwise a dialog shows the amounts, sends a
     * reminder pingback, and stores and syncs the user's choice; only "continue" resumes the task.
     */
    private void mobileHint(final String downloadUrl, boolean preview, final String rpage, final Activity activity) {
        if (downloadUrl == null) {
            return;
        }
        // Only the mobile-network case can show a dialog; every other network type resumes
        // directly in the final branch.
        if (NetWorkTypeUtils.isMobileNetwork(activity)) {
            if (QyContext.isAllowMobile()) {

                DebugLog.v(TAG, "mobileHint: isMobileNetwork");
                AdAppDownloadUtils.resumeDownloadTask(mAdExBean, RPAGE, activity);
            } else {
                String message = activity.getString(com.iqiyi.qywebcontainer.R.string.app_download_mobile_dialog_message);
                if (!preview) {
                    AdAppDownloadBean bean = AdAppDownloadUtils.getDataByUrlOrPackageName(mAdExBean);
                    if (bean != null) {
                        // Sizes are divided by 1024 twice with integer truncation and labelled M:
                        // 5,767,168 of 20,971,520 shows "(5M/20M)". The preview flag suppresses
                        // this suffix.
                        message += "(" + (int) (bean.getCompleteSize() / 1024 / 1024) + "M/" + (int) (bean.getTotalSize() / 1024 / 1024) + "M)";
                    }
                }

                if (mWebviewCorePanel.mHostActivity != null && !mWebviewCorePanel.mHostActivity.isFinishing()) {
                    new CustomDialog.Builder(activity).setTitle(com.iqiyi.qywebcontainer.R.string.app_download_mobile_dialog_title).setMessage(message).setPositiveButton(com.iqiyi.qywebcontainer.R.string.app_download_mobile_dialog_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each choice sends a type-20 pingback with its own block name, stores
                            // the allow-mobile flag and syncs it to the host process; only this
                            // button resumes the download.
                            deliverAdAppDLPingback("20", rpage, "ad_outwifi_yes", activity);
                            QyContext.setAllowMobile(true);
                            syncAllowMobile();
                            AdAppDownloadUtils.resumeDownloadTask(mAdExBean, RPAGE, activity);
                        }
                    }).setNegativeButton(com.iqiyi.qywebcontainer.R.string.app_download_mobile_dialog_concel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deliverAdAppDLPingback("20", rpage, "ad_outwifi_no", activity);
                            QyContext.setAllowMobile(false);
                            syncAllowMobile();
                        }
                    }).create().show();
                    // The reminder pingback is sent when the dialog is shown, before the user
                    // chooses.
                    deliverAdAppDLPingback("21", rpage, "ad_outwifi_reminder", activity);
                }
            }
        } else {
            // Off mobile data the task resumes without a prompt.
            AdAppDownloadUtils.resumeDownloadTask(mAdExBean, RPAGE, activity);
        }
    }


    /**
     * Fills the click statistics with type, page and block, then delivers it through
     * MessageDelivery with the given activity.
     */
    private void deliverAdAppDLPingback(String type, String rpage, String block, Activity activity) {
        ClickPingbackNewStatistics pingBackModelFactory = new ClickPingbackNewStatistics();
        pingBackModelFactory.t = type;
        pingBackModelFactory.rpage = rpage;
        pingBackModelFactory.block = block;
        MessageDelivery.getInstance().deliver(activity, pingBackModelFactory);
    }
    /**
     * Sends the current allow-mobile flag in the plugin bean's bundle to the host-process module,
     * so the user's choice also applies outside this process.
     */
    private void syncAllowMobile() {
        PluginExBean pluginExBean = new PluginExBean(40972);
        pluginExBean.setPackageName("android.app.fw");
        Bundle bundle = pluginExBean.getBundle();
        bundle.putBoolean("allow_mobile", QyContext.isAllowMobile());
        ModuleManager.getInstance().getPluginModule().sendDataToHostProcessModule(pluginExBean);
    }

    /**
     * An empty page URL gives "". Otherwise the explicit name is preferred and nameMap (keyed by
     * page URL) is the fallback. Names shorter than 20 characters are returned whole; longer ones
     * keep 18 characters plus "...", so a 25-character name becomes 21 characters.
     */
    private String getAppName(String url, String appNameTemp) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        // A non-empty explicit name is used even when nameMap also has an entry for the page.
        if (!StringUtils.isEmpty(appNameTemp)) {
            if (appNameTemp.length() < 20) {
                return appNameTemp;
            } else {
                return appNameTemp.substring(0, 18) + "...";
            }
        }

        // A missing key and an empty stored name both give "", which callers replace with a
        // generic label.
        if (!DownLoadCacheModel.nameMap.containsKey(url) || StringUtils.isEmpty(DownLoadCacheModel.nameMap.get(url))) {
            return "";
        } else if (DownLoadCacheModel.nameMap.get(url).length() < 20) {
            return DownLoadCacheModel.nameMap.get(url);
        } else {
            return DownLoadCacheModel.nameMap.get(url).substring(0, 18) + "...";
        }
    }

    /**
     * Same truncation as getAppName, but looks only in nameMap; "" means no label suffix is added.
     */
    private String getBottomTipcontent(String url) {
        if (!DownLoadCacheModel.nameMap.containsKey(url) || StringUtils.isEmpty(DownLoadCacheModel.nameMap.get(url))) {
            return "";
        } else if (DownLoadCacheModel.nameMap.get(url).length() < 20) {
            return DownLoadCacheModel.nameMap.get(url);
        } else {
            return DownLoadCacheModel.nameMap.get(url).substring(0, 18) + "...";
        }
    }

    /**
     * Returns the configuration's mShowBottomBtn flag unchanged.
     */
    private boolean checkShowBottom(CommonWebViewConfiguration webViewConfiguration) {
        if (webViewConfiguration.mShowBottomBtn) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Issues a single GET with the WebView's cookie and user agent. Redirects are not followed, so
     * a 3xx reply counts as a failure and the WebView loads the URL itself. Since Accept-Encoding
     * is set by hand, OkHttp does not gunzip the body itself, so gzip is unwrapped here from
     * Content-Encoding.
     */
    private BufferedInputStream getHtmlInputStream(String url, String cookie, String userAgent) {
        InputStream dis = null;
        BufferedInputStream bis = null;
        Response response = null;

        try {
            // addHeader appends, so both Accept values are sent as separate header lines.
            Request request = new Request.Builder().url(url)
                    .addHeader("method", "GET")
                    .addHeader("Accept", "text/html")
                    .addHeader("Accept", "application/json")
                    .addHeader("Host", getHost(url))
                    .addHeader("Cookie", cookie)
                    .addHeader("Accept-Encoding", "gzip")
                    .addHeader("Accept-Language", "zh-CN,zh;")
                    .addHeader("User-Agent", userAgent)
                    .build();
            // Only the connect timeout is set; read timeouts keep OkHttp's defaults.
            OkHttpClient client = new OkHttpClient.Builder()
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .build();
            response = client.newCall(request).execute();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            DebugLog.d(TAG, e);
        }
        // Any non-200 reply or missing body returns null after the body is closed, freeing the
        // connection.
        if (response == null || response.body() == null || response.code() != HttpURLConnection.HTTP_OK) {
            if (response != null && response.body() != null) {
                response.body().close();
            }
            return null;
        }

        // The raw body stream; it is wrapped below and closed by LoadRunnable after reading.
        dis = response.body().byteStream();

        String contemtentEncoding = response.headers().get("Content-Encoding");
        // GZIPInputStream reads the gzip header in its constructor; if that throws, bis stays null
        // and the caller treats the fetch as failed.
        if ("gzip".equalsIgnoreCase(contemtentEncoding)) {
            try {
                bis = new BufferedInputStream(new GZIPInputStream(dis));
            } catch (IOException e) {
                DebugLog.d(TAG, e);
            }
        } else {
            bis = new BufferedInputStream(dis);
        }
        return bis;
    }

    /**
     * Reads the whole body into memory, decodes it as UTF-8, then checks the charset declared in
     * the head. A UTF-8 declaration returns that text; a GBK declaration decodes the same bytes
     * again as GBK; any other or missing declaration returns "", which makes LoadRunnable fall
     * back to a normal WebView load.
     */
    private String getResponseHtml(BufferedInputStream in) {
        String result = "";
        if (in == null) {
            return result;
        }

        ByteArrayOutputStream dos = new ByteArrayOutputStream();
        try {
            // Reads in 10 KB chunks until end of stream; an IOException during reading skips
            // decoding and returns "".
            byte[] buf = new byte[1024 * 10];
            int len;

            while ((len = in.read(buf)) != -1) {
                dos.write(buf, 0, len);
            }

            try {
                // UTF-8 is always supported, so this decode succeeds; the text is used only to
                // find the meta charset before the final choice.
                result = dos.toString("utf-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.d(TAG, "encoding not  utf-8");
            }

            // Example: a head with charset declared only through an http-equiv Content-Type meta
            // matches neither pattern, so "" is returned and the page is loaded by the WebView.
            if (isUTF8(result)) {
                DebugLog.d(TAG, "encoding=  utf-8");
                return result;
            } else if (isGBK(result)) {
                DebugLog.d(TAG, "encoding not utf-8");
                return dos.toString("gbk");
            } else {
                return "";
            }
        } catch (PatternSyntaxException | IOException e) {
            DebugLog.e(TAG, e);
        }
        return result;
    }

    /**
     * Pattern.matches must match the whole text: "<head>" (one optional space on either side of
     * the tag name), then later a meta tag whose first attribute is charset equal to UTF-8, utf-8
     * or utf8, in optional double quotes, with at least one character after. "<meta
     * charset=\"utf-8\">" matches; single quotes or "Utf-8" do not.
     */
    private boolean isUTF8(String codeData) {
        String regex = "[\\s\\S]*<\\s?head\\s?>[\\s\\S]*<\\s?meta\\s?charset\\s?=\\s?(\"?UTF-8\"?|\"?utf-8\"?|\"?utf8\"?)[\\s\\S]+";
        return Pattern.matches(regex, codeData);
    }

    /**
     * Same shape as isUTF8 but accepts only lowercase gbk, so charset="GBK" or gb2312 fails and
     * the page falls back to a normal load.
     */
    private boolean isGBK(String codeData) {
        String regex = "[\\s\\S]*<\\s?head\\s?>[\\s\\S]*<\\s?meta\\s?charset\\s?=\\s?(\"?gbk\"?)[\\s\\S]+";
        return Pattern.matches(regex, codeData);
    }

    /**
     * Rebuilds the user agent the WebView would send: the WebView's string, or the one saved by
     * saveChoromeUAHistory when there is no WebView yet, with the delegate's suffix appended. With
     * neither, the suffix alone is used; any error gives "".
     */
    private String getUA(QYWebviewCorePanel webviewCorePanel) {
        String s = "";
        try {
            if (webviewCorePanel.getWebview() != null) {
                // The delegate suffix is appended even when the WebView string may already contain
                // it; saveChoromeUAHistory strips it before saving.
                s = webviewCorePanel.getWebview().getSettings().getUserAgentString() + DelegateUtil.getInstance().initUserAgent();
            } else if (!StringUtils.isEmpty(WebViewSpHelper.getChoromeHistoryUA(webviewCorePanel.mHostActivity))) {
                s = WebViewSpHelper.getChoromeHistoryUA(webviewCorePanel.mHostActivity) + DelegateUtil.getInstance().initUserAgent();
            } else {
                s = DelegateUtil.getInstance().initUserAgent();
            }
        } catch (Throwable e) {
            DebugLog.log(TAG, e);
        }

        if (StringUtils.isEmpty(s)) {
            s = "";
        }
        return s;
    }

    /**
     * Saves the WebView's own user agent, with the delegate suffix removed, so getUA can rebuild
     * it on a later prefetch before any WebView exists. Nothing is written when there is no
     * WebView, no user agent, or when the value equals the one CommonCons already holds.
     */
    private static void saveChoromeUAHistory(QYWebviewCorePanel webviewCorePanel) {

        if (webviewCorePanel == null || webviewCorePanel.mHostActivity == null) {
            return;
        }
        String ua = "";
        if (webviewCorePanel.getWebview() != null) {
            ua = webviewCorePanel.getWebview().getSettings().getUserAgentString();
        }

        if (StringUtils.isEmpty(ua)) {
            return;
        }

        String mqydUa = DelegateUtil.getInstance().initUserAgent();

        // Removes every occurrence of the suffix, so the saved string is the system WebView part
        // only.
        if (!StringUtils.isEmpty(mqydUa) && ua.contains(mqydUa)) {
            ua = ua.replace(mqydUa, "");
        }


        // The in-memory copy avoids rewriting preferences on every page load once the value has
        // been saved.
        if (!StringUtils.isEmpty(CommonCons.getHistoryUA()) && ua.equals(CommonCons.getHistoryUA())) {
            DebugLog.d(TAG, "ua has already saved： " + ua);
            return;
        }
        WebViewSpHelper.setChoromeHistoryUA(webviewCorePanel.mHostActivity, ua);
        CommonCons.setHasSavedUA(ua);
    }

    /**
     * 获取域名
     */
    private String getHost(String url) {
        // Gives the URL's host for the Host header, or "" when the URL has no host part.
        Uri target = Uri.parse(url);
        if (target != null) {
            return StringUtils.isEmpty(target.getHost()) ? "" : target.getHost();
        }
        return "";
    }

}
