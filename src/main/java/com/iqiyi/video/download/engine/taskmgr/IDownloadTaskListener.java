package com.iqiyi.video.download.engine.taskmgr;

/**
 * What a task manager reports to the download's owners.
 */
public interface IDownloadTaskListener<B> {
    void onStart(B bean);

    void onPause(B bean);

    void onDoing(B bean, long completeSize);

    void onSDFull(B bean);

    void onComplete(B bean);

    void onError(B bean, String reason);

    void onNoDowningTask();

    void onFinishAll();

    void onPauseAll();

    void onPrepare();
}
