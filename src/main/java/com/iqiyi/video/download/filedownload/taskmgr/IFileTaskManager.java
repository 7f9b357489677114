/*
 * Declares the operations a file-download queue offers: adding and removing TaskBeans, starting,
 * pausing and stopping the whole queue or one id, reading the running tasks, and wiring in the
 * executor creator, the schedule and the listeners. FileDownloadAgent calls the same-named
 * setDownloadCreator and registerListener once on its BaseFileTaskManager, then getTaskById,
 * addTask and one of the two start methods for each download.
 */
package com.iqiyi.video.download.filedownload.taskmgr;

import com.iqiyi.video.download.engine.task.ITaskSchedule;
import com.iqiyi.video.download.engine.task.TaskBean;
import com.iqiyi.video.download.engine.taskmgr.IDownloadTaskCreator;
import com.iqiyi.video.download.engine.taskmgr.IDownloadTaskListener;

import java.util.List;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * A queue of file downloads: running and waiting tasks, their executors and listeners.
 */
public interface IFileTaskManager<B extends XTaskBean> {
    boolean isAllStop();

    boolean isEmptyParallel();

    boolean isFullParallel();

    String getTaskId(TaskBean<B> task);

    /**
     * FileDownloadAgent treats a non-null result from its manager as an id that is already queued.
     */
    TaskBean<B> getTaskById(String taskId);

    boolean addTask(TaskBean<B> task);

    void addTasks(List<TaskBean<B>> taskList);

    void removeTask(TaskBean<B> task);

    void removeTaskById(String taskId);

    void removeTasks(List<TaskBean<B>> taskList);

    void removeTasksById(List<String> taskIds);

    boolean start();

    boolean start(String taskId);

    boolean pause();

    boolean stopByFilter(int filterType);

    boolean pause(String taskId);

    boolean stop();

    boolean stop(String taskId);

    void stopAndReset();

    void setAutoRunning(boolean autoRunning);

    boolean isAutoRunning();

    void notifyTaskFinished(TaskBean<B> task, boolean illigalExcuted);

    boolean stopAll();

    boolean startAll();

    TaskBean<B> getRunningTask();

    List<TaskBean<B>> getRunningTaskList();

    void setDownloadCreator(IDownloadTaskCreator<B> creator);

    void setTaskSchedule(ITaskSchedule<B> schedule);

    void registerListener(IDownloadTaskListener<B> listener);

    void unregisterListener(IDownloadTaskListener<B> listener);

    List<IDownloadTaskListener<B>> getListeners();

    boolean hasTaskRunning();
}
