package org.velreren.video.module.api.adappdownload;

/**
 * The app-download module as seen from a web-view process other than the main one
 * ("adappdownload_webview").
 */
public interface IAdAppDownloadWebview extends IAdAppDownload {
}
