/*
 * Runs one FileDownloadObject through a FileDownloadProxy on a new thread for each start. onStart
 * clears the stop flag and spawns the thread. download claims the task under the executor's lock,
 * streams with no rate limit, and reports the outcome only if the status was not changed in the
 * meantime. onPause and onAbort set the proxy's flag to false before notifying their listener.
 */
package com.iqiyi.video.download.filedownload.task;

import android.content.Context;
import android.os.SystemClock;

import com.iqiyi.video.download.engine.task.XBaseTaskExecutor;
import com.iqiyi.video.download.filedownload.callback.DownloadProgressCallback;
import com.iqiyi.video.download.filedownload.http.FileDownloadProxy;
import com.iqiyi.video.download.filedownload.http.IFileDownloadInterface;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Downloads one FileDownloadObject on its own thread. Progress is reported when the whole percent
 * changes.
 */
public class FileDownloadTask extends XBaseTaskExecutor<FileDownloadObject> {
    private final FileDownloadProxy<FileDownloadObject> mDownloader;

    public FileDownloadTask(Context context, FileDownloadObject bean) {
        super(bean);
        mDownloader = new FileDownloadProxy<>(context);
    }

    @Override
    protected boolean onStart() {
        // Clears the flag that onPause and onAbort set, before the thread starts.
        mDownloader.setRunning(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "FileDownloadTask").start();
        return true;
    }

    private void download() {
        synchronized (this) {
            // paused before the thread ran
            if (getStatus() != 4) {
                return;
            }
            setStatus(1);
        }
        if (mListener != null) {
            mListener.onStart(mBean);
        }
        final long begin = SystemClock.elapsedRealtime();
        // A limit of 0 passes no byte-rate cap.
        int result = mDownloader.downloadFile(mBean, 0, new DownloadProgressCallback<FileDownloadObject>() {
            @Override
            public void onDataChanged(FileDownloadObject bean, long completeSize, long totalSize) {
                // Reports only when the whole percent moves, for example from 41.9 to 42.0; chunks
                // that stay within one percent produce no report.
                int before = (int) bean.getDownloadPercent();
                bean.totalSize = totalSize;
                bean.completeSize = completeSize;
                // Average bytes per second since the start: 2,000,000 bytes after 4,000 ms gives
                // 500,000. The max(1, …) keeps the first millisecond from dividing by zero.
                bean.speed = completeSize * 1000 / Math.max(1, SystemClock.elapsedRealtime() - begin);
                if ((int) bean.getDownloadPercent() != before && mListener != null) {
                    mListener.onDoing(bean, completeSize);
                }
            }
        });
        synchronized (this) {
            // A status other than 1 means something changed it during the download; the result is
            // then dropped with no listener call.
            if (getStatus() != 1) {
                return;
            }
            if (result == IFileDownloadInterface.RESULT_COMPLETE) {
                setStatus(2);
            } else {
                // The result number becomes the error code: "-1" for a transport error, or "0"
                // when the transfer stopped while the status stayed 1.
                mBean.errorCode = String.valueOf(result);
                setStatus(3);
            }
        }
        if (mListener != null) {
            if (result == IFileDownloadInterface.RESULT_COMPLETE) {
                mListener.onComplete(mBean);
            } else {
                mListener.onError(mBean, mBean.errorCode, false);
            }
        }
    }

    @Override
    protected void onPause() {
        mDownloader.setRunning(false);
        if (mListener != null) {
            mListener.onPause(mBean);
        }
    }

    @Override
    protected void onAbort() {
        mDownloader.setRunning(false);
        if (mListener != null) {
            mListener.onAbort(mBean);
        }
    }
}
