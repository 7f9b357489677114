package com.iqiyi.video.download.engine.task;

/**
 * What an executor reports about its bean.
 */
public interface ITaskListener<B> {
    void onStart(B bean);

    void onPause(B bean);

    void onDoing(B bean, long completeSize);

    void onComplete(B bean);

    void onError(B bean, String reason, boolean shouldRetry);

    void onAbort(B bean);
}
