package com.iqiyi.video.download.engine.task;

/**
 * Orders waiting tasks: a negative result runs the first before the second.
 */
public interface ITaskSchedule<B> {
    int compare(ScheduleBean first, ScheduleBean second);
}
