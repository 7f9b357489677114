package com.iqiyi.video.download.filedownload.http;

import com.iqiyi.video.download.filedownload.callback.DownloadProgressCallback;

import java.io.IOException;
import java.io.InputStream;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * One HTTP transport for downloads.
 */
public interface IFileDownloadInterface<B extends XTaskBean> {
    int RESULT_COMPLETE = 1;
    int RESULT_STOPPED = 0;
    int RESULT_ERROR = -1;

    /**
     * Saves the bean's url to its download path, at most limit bytes per second (0: no limit).
     *
     * @return RESULT_COMPLETE, RESULT_STOPPED after setRunning(false), or RESULT_ERROR
     */
    int downloadFile(B bean, long limit, DownloadProgressCallback<B> callback);

    byte[] getByteStream(String url);

    /**
     * The body from byte start to byte end, both inclusive; end -1 reads to the end.
     */
    InputStream getInputStream(String url, long start, long end) throws IOException;

    /**
     * @return the content length, or -1 when the server does not tell
     */
    long getFileSize(String url);

    boolean isRunning();

    void setRunning(boolean isRunning);
}
