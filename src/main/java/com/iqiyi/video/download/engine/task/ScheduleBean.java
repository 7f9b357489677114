package com.iqiyi.video.download.engine.task;

/**
 * What a task schedule ranks and filters tasks by.
 */
public class ScheduleBean {
    public boolean allowDownloadInMobile;
    public int priority;

    @Override
    public String toString() {
        return "{allowDownloadInMobile=" + allowDownloadInMobile + ",priority=" + priority + "}";
    }
}
