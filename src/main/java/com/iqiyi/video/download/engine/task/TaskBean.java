/*
 * Pairs a task's fixed id and ScheduleBean with a mutable status, the executor in the public field
 * mDownloadTask (null until assigned), and the manager given to setTaskMgr.
 */
package com.iqiyi.video.download.engine.task;

import com.iqiyi.video.download.filedownload.taskmgr.IFileTaskManager;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * A task as its manager sees it: id, status, schedule data, and the executor once one is made.
 */
public class TaskBean<B extends XTaskBean> {
    public XBaseTaskExecutor<B> mDownloadTask;
    private final String mId;
    private final ScheduleBean mScheduleBean;
    /**
     * Volatile so a status written on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile int mStatus;
    private IFileTaskManager<B> mTaskMgr;

    public TaskBean(String id, ScheduleBean scheduleBean) {
        this.mId = id;
        this.mScheduleBean = scheduleBean;
    }

    public String getId() {
        return mId;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public ScheduleBean getScheduleBean() {
        return mScheduleBean;
    }

    public void setTaskMgr(IFileTaskManager<B> taskMgr) {
        this.mTaskMgr = taskMgr;
    }
}
