/*
 * Routes ad app download operations to the module implementation that matches the current process.
 * Each method first calls isMainProcess, then looks up "adappdownload" as IAdAppDownload in the
 * main process, or "adappdownload_webview" as IAdAppDownloadWebview in any other process, and
 * forwards its arguments unchanged. The lookup is repeated on every call, so no module reference
 * is kept in this class. Because of this split, a callback given to registerCallback reaches the
 * module of the process that registered it, and unRegisterCallback only reaches the module of the
 * process it is called from.
 */
package com.iqiyi.webcontainer.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.velreren.android.corejar.model.Game;
import org.velreren.context.QyContext;
import org.velreren.video.module.adappdownload.exbean.AdAppDownloadBean;
import org.velreren.video.module.adappdownload.exbean.AdAppDownloadExBean;
import org.velreren.video.module.api.adappdownload.IAdAppDownload;
import org.velreren.video.module.api.adappdownload.IAdAppDownloadWebview;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;

public class AdAppDownloadUtils {

    /**
     * Returns true only when the current process name equals the app package name, which is how
     * Android names an app's default process; any other process of the app has a different name
     * and gets false, and a null name also gives false because TextUtils.equals handles null.
     */
    public static boolean isMainProcess() {
        Context context = QyContext.getAppContext();
        String curProcessName = QyContext.getCurrentProcessName(context);
        return TextUtils.equals(QyContext.getAppContext().getPackageName(), curProcessName);
    }

    /**
     * Returns the module's bean directly, with no null check or conversion, so callers see exactly
     * what the chosen module gives back.
     */
    public static AdAppDownloadBean getDataByUrlOrPackageName(AdAppDownloadExBean adAppDownloadExBean) {
        if (isMainProcess()) {
            IAdAppDownload downloadModule = ModuleManager.getModule("adappdownload",
                    IAdAppDownload.class);
            return downloadModule.getDataByUrlOrPackageName(adAppDownloadExBean);
        } else {
            IAdAppDownloadWebview downloadModuleWebView = ModuleManager.getModule("adappdownload_webview",
                    IAdAppDownloadWebview.class);
            return downloadModuleWebView.getDataByUrlOrPackageName(adAppDownloadExBean);
        }
    }

    /**
     * Forwards the request bean to the chosen module with no checks of its own.
     */
    public static void installApp(AdAppDownloadExBean adAppDownloadExBean) {
        if (isMainProcess()) {
            IAdAppDownload downloadModule = ModuleManager.getModule("adappdownload",
                    IAdAppDownload.class);
            downloadModule.installApp(adAppDownloadExBean);
        } else {
            IAdAppDownloadWebview downloadModuleWebView = ModuleManager.getModule("adappdownload_webview",
                    IAdAppDownloadWebview.class);
            downloadModuleWebView.installApp(adAppDownloadExBean);
        }
    }

    /**
     * Passes url, game, source and activity straight through, so the module gets the caller's
     * Activity rather than one chosen here.
     */
    public static void startDownloadTask(String url, Game game, String source, Activity activity) {
        if (isMainProcess()) {
            IAdAppDownload downloadModule = ModuleManager.getModule("adappdownload",
                    IAdAppDownload.class);
            downloadModule.startDownloadTask(url, game, source, activity);
        } else {
            IAdAppDownloadWebview downloadModuleWebView = ModuleManager.getModule("adappdownload_webview",
                    IAdAppDownloadWebview.class);
            downloadModuleWebView.startDownloadTask(url, game, source, activity);
        }
    }

    /**
     * The callback receives AdAppDownloadBean values from the module picked for this process;
     * unregistering from another process would reach the other module and leave this registration
     * in place.
     */
    public static void registerCallback(AdAppDownloadExBean adAppDownloadExBean,
                                        Callback<AdAppDownloadBean> callback) {
        if (isMainProcess()) {
            IAdAppDownload downloadModule = ModuleManager.getModule("adappdownload",
                    IAdAppDownload.class);
            downloadModule.registerCallback(adAppDownloadExBean, callback);
        } else {
            IAdAppDownloadWebview downloadModuleWebView = ModuleManager.getModule("adappdownload_webview",
                    IAdAppDownloadWebview.class);
            downloadModuleWebView.registerCallback(adAppDownloadExBean, callback);
        }
    }

    /**
     * Needs only the request bean, while resumeDownloadTask also takes a source and an Activity.
     */
    public static void pauseDownloadTask(AdAppDownloadExBean adAppDownloadExBean) {
        if (isMainProcess()) {
            IAdAppDownload downloadModule = ModuleManager.getModule("adappdownload",
                    IAdAppDownload.class);
            downloadModule.pauseDownloadTask(adAppDownloadExBean);
        } else {
            IAdAppDownloadWebview downloadModuleWebView = ModuleManager.getModule("adappdownload_webview",
                    IAdAppDownloadWebview.class);
            downloadModuleWebView.pauseDownloadTask(adAppDownloadExBean);
        }
    }

    /**
     * Forwards the bean, source and activity unchanged to the module for this process.
     */
    public static void resumeDownloadTask(AdAppDownloadExBean adAppDownloadExBean, String source, Activity activity) {
        if (isMainProcess()) {
            IAdAppDownload downloadModule = ModuleManager.getModule("adappdownload",
                    IAdAppDownload.class);
            downloadModule.resumeDownloadTask(adAppDownloadExBean, source, activity);
        } else {
            IAdAppDownloadWebview downloadModuleWebView = ModuleManager.getModule("adappdownload_webview",
                    IAdAppDownloadWebview.class);
            downloadModuleWebView.resumeDownloadTask(adAppDownloadExBean, source, activity);
        }
    }

    /**
     * Must be given the same bean and callback, from the same process, as the matching
     * registerCallback call to reach the module that holds the registration.
     */
    public static void unRegisterCallback(AdAppDownloadExBean adAppDownloadExBean,
                                          Callback<AdAppDownloadBean> callback) {
        if (isMainProcess()) {
            IAdAppDownload downloadModule = ModuleManager.getModule("adappdownload",
                    IAdAppDownload.class);
            downloadModule.unRegisterCallback(adAppDownloadExBean, callback);
        } else {
            IAdAppDownloadWebview downloadModuleWebView = ModuleManager.getModule("adappdownload_webview",
                    IAdAppDownloadWebview.class);
            downloadModuleWebView.unRegisterCallback(adAppDownloadExBean, callback);
        }
    }
}
