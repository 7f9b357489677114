/*
 * Declares what other modules can ask of the app-download module. The same AdAppDownloadExBean,
 * naming a download by URL or package, is used to look up its state, pause and resume it, install
 * it, and register or unregister callbacks that receive AdAppDownloadBean updates.
 */
package org.velreren.video.module.api.adappdownload;

import android.app.Activity;

import org.velreren.android.corejar.model.Game;
import org.velreren.video.module.adappdownload.exbean.AdAppDownloadBean;
import org.velreren.video.module.adappdownload.exbean.AdAppDownloadExBean;
import org.velreren.video.module.icommunication.Callback;

/**
 * The app-download module ("adappdownload"): downloads apps that pages offer and installs them.
 */
public interface IAdAppDownload {

    /**
     * Returns the state of the download the bean names; see AdAppDownloadBean for the status
     * codes.
     */
    AdAppDownloadBean getDataByUrlOrPackageName(AdAppDownloadExBean bean);

    void installApp(AdAppDownloadExBean bean);

    void startDownloadTask(String serverId, Game game, String source, Activity activity);

    void registerCallback(AdAppDownloadExBean bean, Callback<AdAppDownloadBean> callback);

    void pauseDownloadTask(AdAppDownloadExBean bean);

    void resumeDownloadTask(AdAppDownloadExBean bean, String source, Activity activity);

    void unRegisterCallback(AdAppDownloadExBean bean, Callback<AdAppDownloadBean> callback);
}
