package com.iqiyi.iqibai.patch;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Watches one download. onNext keeps the latest state in downloadInfo, for onComplete to read.
 */
public abstract class DownLoadObserver implements Observer<DownloadInfo> {
    protected Disposable disposable;
    protected DownloadInfo downloadInfo;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void onError(Throwable e) {
        Log.e("DownLoadObserver", "download failed", e);
    }
}
