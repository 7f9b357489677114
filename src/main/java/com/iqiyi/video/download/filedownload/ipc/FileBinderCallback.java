package com.iqiyi.video.download.filedownload.ipc;

public interface FileBinderCallback {
    /**
     * bind file download service success
     */
    void bindSuccess();

    /**
     * bind file download service fail
     *
     * @param message: fail reason
     */
    void bindFail(String message);
}
