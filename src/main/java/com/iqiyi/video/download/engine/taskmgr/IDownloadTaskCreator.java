package com.iqiyi.video.download.engine.taskmgr;

import com.iqiyi.video.download.engine.task.XBaseTaskExecutor;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * Makes the executor for a task id, or null when the id is unknown.
 */
public interface IDownloadTaskCreator<B extends XTaskBean> {
    XBaseTaskExecutor<B> createDownloadTask(String id);
}
