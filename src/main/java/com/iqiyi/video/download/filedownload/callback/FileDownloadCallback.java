package com.iqiyi.video.download.filedownload.callback;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * What the owner of a file download hears, on the main thread.
 */
public interface FileDownloadCallback {
    void onStart(FileDownloadObject object);

    void onDownloading(FileDownloadObject object);

    void onComplete(FileDownloadObject object);

    void onError(FileDownloadObject object);

    /**
     * The download was paused or stopped before it finished.
     */
    void onAbort(FileDownloadObject object);
}
