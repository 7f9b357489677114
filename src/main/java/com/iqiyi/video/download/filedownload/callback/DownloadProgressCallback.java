package com.iqiyi.video.download.filedownload.callback;

/**
 * Progress of one transfer: bytes written so far and the total (-1 when unknown).
 */
public interface DownloadProgressCallback<B> {
    void onDataChanged(B bean, long completeSize, long totalSize);
}
