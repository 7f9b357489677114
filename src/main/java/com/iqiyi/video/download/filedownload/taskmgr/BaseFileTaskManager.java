/*
 * Queues and runs file download tasks through two lists of TaskBean entries, a waiting list and a
 * running list, and each task gets an executor from the creator given to setDownloadCreator. start
 * and findNextTask move waiting tasks with status 0 into the running list, ordered by the
 * ITaskSchedule when one is set, then create, hook up and start their executors. Executor events
 * come back through mInnerTaskListener, which copies the status, forwards the event to the
 * registered listeners and, on completion or error, calls notifyTaskFinished to promote the next
 * task. Pause, stop and remove calls send tasks back to the head of the waiting list or drop them,
 * and restart the queue when auto running is on. Every method here that changes either list holds
 * the object lock or is called under it; mIsWorking and mAuto are volatile flags read on the
 * finish path.
 */
package com.iqiyi.video.download.filedownload.taskmgr;

import android.text.TextUtils;

import com.iqiyi.video.download.engine.task.ITaskListener;
import com.iqiyi.video.download.engine.task.ITaskSchedule;
import com.iqiyi.video.download.engine.task.TaskBean;
import com.iqiyi.video.download.engine.task.XBaseTaskExecutor;
import com.iqiyi.video.download.engine.taskmgr.IDownloadTaskCreator;
import com.iqiyi.video.download.engine.taskmgr.IDownloadTaskListener;
import com.iqiyi.video.download.filedownload.utils.DlException;
import com.iqiyi.video.download.filedownload.utils.DlLog;
import com.iqiyi.video.download.filedownload.utils.FileDownloadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * Generic over the bean type B that executors report in their callbacks; the capacity checks
 * isEmptyParallel and isFullParallel decide how many tasks start pulls in and whether
 * start(String) evicts one.
 */
public class BaseFileTaskManager<B extends XTaskBean> implements IFileTaskManager<B> {

    protected static final String TAG = "BaseFileTaskManager";

    /**
     * Running list. getRunningTask returns its head, and start(String) evicts its tail when
     * isFullParallel reports full.
     */
    protected LinkedList<TaskBean<B>> mCurrentExecuted = new LinkedList<TaskBean<B>>();
    /**
     * Waiting list. Paused and stopped tasks go back at its head, while added, retried and singly
     * paused tasks go at its tail; findNextTask scans it in this order unless a schedule resorts
     * it.
     */
    protected LinkedList<TaskBean<B>> mTobeExecuted = new LinkedList<TaskBean<B>>();

    /**
     * Used only by findNextTask, and only when a schedule is set.
     */
    protected BaseFileTaskManager<B>.ParalleTaskComparator mInnerComparator = new ParalleTaskComparator();
    /**
     * Must be set before any start path meets a task without an executor, because start,
     * start(String) and notifyTaskFinished call it without a null check.
     */
    protected IDownloadTaskCreator<B> mCreater;
    protected ITaskSchedule schedule;

    /**
     * Copy-on-write, so each callback loop walks a snapshot: a listener added or removed during a
     * callback does not change that round, and the loops need no lock.
     */
    protected CopyOnWriteArrayList<IDownloadTaskListener<B>> mListeners = new CopyOnWriteArrayList<IDownloadTaskListener<B>>();
    /**
     * Set true when an executor start returns 1 and cleared by the stop paths; notifyTaskFinished
     * starts the next task only while it is true.
     */
    protected volatile boolean mIsWorking = false;
    /**
     * When true, removals, single pauses, single stops and finished tasks refill the queue through
     * start(). It defaults to on.
     */
    protected volatile boolean mAuto = true;

    /**
     * Every executor created here gets this listener, so its events update the matching TaskBean
     * before they reach outside listeners.
     */
    protected ITaskListener<B> mInnerTaskListener = new ITaskListener<B>() {

        @Override
        public void onStart(B bean) {
            // getTaskById takes the manager lock; Java locks are reentrant, so a callback fired on
            // a thread that is already inside a locked manager call still gets through.
            TaskBean<B> task = getTaskById(bean.getId());
            if (task != null) {
                task.setStatus(bean.getStatus());
            }
            for (IDownloadTaskListener<B> listener : mListeners) {
                listener.onStart(bean);
            }
        }

        @Override
        public void onPause(B bean) {
            TaskBean<B> task = getTaskById(bean.getId());
            if (task != null) {
                task.setStatus(bean.getStatus());
            }
            for (IDownloadTaskListener<B> listener : mListeners) {
                listener.onPause(bean);
            }
        }

        @Override
        public void onDoing(B bean, long percent) {
            TaskBean<B> task = getTaskById(bean.getId());
            if (task != null) {
                task.setStatus(bean.getStatus());
            }
            // A full card turns this progress event into a pause of every running task plus
            // onSDFull, so listeners get no onDoing for that update.
            if (FileDownloadHelper.isSDFullSync(bean)) {
                pause();
                for (IDownloadTaskListener<B> listener : mListeners) {
                    if (listener != null) {
                        listener.onSDFull(bean);
                    }
                }
            } else {
                for (IDownloadTaskListener<B> listener : mListeners) {
                    if (listener != null) {
                        listener.onDoing(bean, percent);
                    }
                }
            }
        }

        @Override
        public void onComplete(B bean) {
            TaskBean<B> task = getTaskById(bean.getId());
            if (task != null) {
                // Status 2 is set here rather than copied from the bean. As a result,
                // notifyTaskFinished never sees status 1 for a completed task and always takes it
                // off the running list, and startAll does not reset the task to 0.
                task.setStatus(2);
            }
            for (IDownloadTaskListener<B> listener : mListeners) {
                listener.onComplete(bean);
            }
            if (task != null) {
                // Listeners are told first; the queue then moves on with the retry flag false, so
                // the completed task is not put back.
                notifyTaskFinished(task, false);
            }
        }

        @Override
        public void onError(B bean, String reason, boolean shouldRetry) {
            TaskBean<B> task = getTaskById(bean.getId());
            if (task != null) {
                task.setStatus(bean.getStatus());
            }
            for (IDownloadTaskListener<B> listener : mListeners) {
                listener.onError(bean, reason);
            }
            // shouldRetry becomes the requeue flag of notifyTaskFinished; listeners get only the
            // reason.
            if (task != null) {
                notifyTaskFinished(task, shouldRetry);
            }
        }

        // Aborts change neither the status nor the lists; removeTask and removeTasks, which call
        // abort, unlink the task themselves.
        @Override
        public void onAbort(B bean) {

        }
    };

    /**
     * True when no running task has status 1 or 4, which the log calls doing or starting. An empty
     * running list gives true, and tasks in the waiting list are not checked.
     */
    @Override
    public boolean isAllStop() {
        for (TaskBean<B> task : mCurrentExecuted) {
            if (task.getStatus() == 1 || task.getStatus() == 4) {
                DlLog.log(TAG, task.getId(), " task is doing or starting");
                return false;
            }
        }
        return true;
    }

    /**
     * Clears mIsWorking once nothing in the running list is busy, so later finish events take the
     * non-working branch of notifyTaskFinished and do not start a next task.
     */
    private boolean setStopIfAllStop() {
        if (isAllStop()) {
            mIsWorking = false;
            DlLog.log(TAG, "set stop if all stop,mIsWorking is false");
            return true;
        }
        return false;
    }

    /**
     * Returns false as written here, so with this version start never returns false for an empty
     * queue, and the onFinishAll branch of notifyTaskFinished is not reached.
     */
    @Override
    public boolean isEmptyParallel() {
        return false;
    }

    /**
     * Returning false here makes the fill loop in start run until findNextTask finds nothing, and
     * keeps the eviction branch of start(String) from running.
     */
    @Override
    public boolean isFullParallel() {
        return false;
    }

    /**
     * A null task maps to the empty id, which getTaskById answers with null.
     */
    @Override
    public String getTaskId(TaskBean<B> task) {
        return task != null ? task.getId() : "";
    }

    /**
     * get current excuted and to be excuted task by task id
     */
    @Override
    public synchronized TaskBean<B> getTaskById(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return null;
        }
        // Listener callbacks read the lists while other threads change them, so the lookup takes
        // the object lock. A ConcurrentModificationException is logged and treated as not found.
        try {
            for (TaskBean<B> task : mCurrentExecuted) {
                if (taskId.equals(getTaskId(task))) {
                    return task;
                }
            }
            for (TaskBean<B> task : mTobeExecuted) {
                if (taskId.equals(getTaskId(task))) {
                    return task;
                }
            }
        } catch (ConcurrentModificationException e) {
            DlException.printStackTrace(e);
        }
        return null;
    }

    /**
     * Duplicates are matched by id in either list, so adding a task whose id is already known
     * returns false and leaves the existing entry untouched.
     */
    @Override
    public synchronized boolean addTask(TaskBean<B> task) {
        if (getTaskById(getTaskId(task)) != null) {
            DlLog.log(TAG, "add task duplicated, task id:", getTaskId(task));
            return false;
        }
        DlLog.log(TAG, "add task success, task id:", getTaskId(task));
        task.setTaskMgr(this);
        // Status 0 makes the task eligible for findNextTask; the task is only queued here, and
        // nothing starts until start is called.
        task.setStatus(0);
        mTobeExecuted.offer(task);
        return true;
    }

    /**
     * Unlike addTask, each task keeps its current status, so only tasks already at 0 will be
     * picked by findNextTask. Null entries and known ids are skipped.
     */
    @Override
    public synchronized void addTasks(List<TaskBean<B>> taskList) {
        if (taskList == null || taskList.size() == 0) {
            return;
        }
        for (TaskBean<B> task : taskList) {
            if (task == null) {
                continue;
            }
            if (getTaskById(getTaskId(task)) != null) {
                DlLog.log(TAG, "add tasks duplicated, task id:", getTaskId(task));
                continue;
            }
            DlLog.log(TAG, "add tasks success, task id:", getTaskId(task));
            task.setTaskMgr(this);
            mTobeExecuted.offer(task);
        }
    }


    /**
     * Aborts the task's executor and unlinks the task from whichever list holds it, then refills
     * the queue when auto running is on. If that start fails, mIsWorking drops and listeners hear
     * onNoDowningTask.
     */
    @Override
    public void removeTask(TaskBean<B> task) {
        synchronized (this) {
            if (task == null) {
                return;
            }
            if (task.mDownloadTask != null) {
                task.mDownloadTask.abort();
            }
            if (mCurrentExecuted != null && mCurrentExecuted.contains(task)) {
                mCurrentExecuted.remove(task);
            } else {
                mTobeExecuted.remove(task);
            }
            // With isFullParallel as written here returning false, this check passes on every
            // call, so each removal tries an auto restart.
            if (mCurrentExecuted == null || mCurrentExecuted.size() == 0 || !isFullParallel()) {

                if (mAuto) {
                    DlLog.log(TAG, "remove task, contains current excuted task and mAuto is true");
                    if (!start()) {
                        mIsWorking = false;
                        for (IDownloadTaskListener<B> listener : mListeners) {
                            if (listener != null) {
                                listener.onNoDowningTask();
                            }
                        }
                        DlLog.log(TAG, "remove task,contains current excuted task and auto next task fail");
                    } else {
                        DlLog.log(TAG, "remove task,contains current excuted task and auto next task success");
                    }
                }

            }
        }
    }

    /**
     * An unknown id gives null, which removeTask ignores.
     */
    @Override
    public synchronized void removeTaskById(String taskId) {
        removeTask(getTaskById(taskId));
    }

    /**
     * Batch form of removeTask: all listed tasks are aborted and unlinked first, and the queue is
     * then restarted once rather than once per task.
     */
    @Override
    public void removeTasks(List<TaskBean<B>> taskList) {
        synchronized (this) {
            if (taskList == null || taskList.size() == 0) {
                DlLog.log(TAG, "remove tasks,task list size is 0");
                return;
            }
            for (TaskBean<B> task : taskList) {
                if (task == null) {
                    continue;
                }
                if (task.mDownloadTask != null) {
                    task.mDownloadTask.abort();
                }
                if (mCurrentExecuted.contains(task)) {
                    mCurrentExecuted.remove(task);
                } else {
                    mTobeExecuted.remove(task);
                }
            }
            if (mCurrentExecuted != null && mCurrentExecuted.size() != 0 && isFullParallel()) {
                DlLog.log(TAG, "remove tasks,do not enable auto start task");
            } else {
                DlLog.log(TAG, "removeTasks>>currentExecuted has been removed");
                if (mAuto) {
                    DlLog.log(TAG, "remove tasks,contains current excuted task and mAuto is true");
                    if (!start()) {
                        mIsWorking = false;
                        for (IDownloadTaskListener<B> listener : mListeners) {
                            if (listener != null) {
                                listener.onNoDowningTask();
                            }
                        }
                        DlLog.log(TAG, "remove tasks,contains current excuted task and auto next task fail");
                    } else {
                        DlLog.log(TAG, "remove tasks,contains current excuted task and auto next task success");
                    }
                }
            }
        }
    }

    /**
     * Ids not found in either list are dropped. The lock is reentrant, so the nested removeTasks
     * call runs under the same hold.
     */
    @Override
    public synchronized void removeTasksById(List<String> taskIds) {
        if (taskIds == null || taskIds.size() == 0) {
            return;
        }
        List<TaskBean<B>> taskList = new ArrayList<TaskBean<B>>();
        for (String id : taskIds) {
            TaskBean<B> task = getTaskById(id);
            if (task != null) {
                taskList.add(task);
            }
        }
        if (!taskList.isEmpty()) {
            removeTasks(taskList);
        }
    }


    /**
     * Fills the running list from the waiting list, then walks it, creating missing executors and
     * starting each one that is not already busy. Returns false only on a missing executor or a
     * full card; an empty queue still returns true.
     */
    @Override
    public boolean start() {
        synchronized (this) {
            DlLog.log(TAG, "start task,current excuted task num:", mCurrentExecuted.size());
            // Each pass removes one status-0 task from the waiting list, so the loop ends when
            // none is left. Example: waiting [A(-1), B(0), C(0)] appends B and then C to the
            // running list and leaves waiting [A].
            while (!isFullParallel()) {
                TaskBean<B> currentTask = findNextTask(null);
                if (currentTask == null) {
                    break;
                }
                DlLog.log(TAG, "start task,find next task:", currentTask.getId(), " status:", currentTask.getStatus());
                mCurrentExecuted.offer(currentTask);
            }
            if (isEmptyParallel()) {
                return false;
            }
            Iterator<TaskBean<B>> iter = mCurrentExecuted.iterator();
            while (iter.hasNext()) {
                TaskBean<B> task = iter.next();
                if (task.mDownloadTask == null) {
                    // The new executor is wired to mInnerTaskListener, so its events reach the
                    // queue logic.
                    XBaseTaskExecutor<B> writeTask =  mCreater.createDownloadTask(task.getId());
                    if (writeTask != null) {
                        task.mDownloadTask = writeTask;
                        task.mDownloadTask.setListener(mInnerTaskListener);
                    }
                }
                // Returns at the first task whose executor cannot be created or whose card is
                // full. Later running tasks stay unstarted; those without an executor go back to
                // the head of the waiting list.
                if (task.mDownloadTask == null) {
                    DlLog.log(TAG, "start task, mDownloadTask create failed");
                    requeueTasksWithoutExecutor();
                    return false;
                }
                if (checkSDFull(task.mDownloadTask.getBean())) {
                    DlLog.log(TAG, "start task,sdcard is full");
                    requeueTasksWithoutExecutor();
                    return false;
                }
                // An executor already at status 4 or 1 is left alone, so calling start again does
                // not restart tasks in flight.
                if (task.mDownloadTask.getStatus() == 4
                            || task.mDownloadTask.getStatus() == 1) {
                    DlLog.log(TAG, task.getId(), " is doing or starting,continue downlaoding");
                      continue;
                }
                // Only a start result of 1 marks the manager as working.
                if (1 == task.mDownloadTask.start()) {
                    DlLog.log(TAG, "start task success, task id:", task.getId());
                    mIsWorking = true;
                } else {
                    DlLog.log(TAG, "start task failed,task id:", task.getId(), ",status error:", task.getStatus());
                    // Any other result still sets the task to status 1 and keeps it in the running
                    // list; isAllStop then counts it as busy, and notifyTaskFinished returns early
                    // for it.
                    task.setStatus(1);
                }
            }
            return true;
        }
    }

    // the running list holds only tasks with an executor: the others wait again, in their order
    private void requeueTasksWithoutExecutor() {
        List<TaskBean<B>> unstarted = new ArrayList<TaskBean<B>>();
        for (TaskBean<B> task : mCurrentExecuted) {
            if (task.mDownloadTask == null) {
                unstarted.add(task);
            }
        }
        mCurrentExecuted.removeAll(unstarted);
        mTobeExecuted.addAll(0, unstarted);
    }

    /**
     * Starts one task by id, whichever list holds it and whatever its status, and then makes sure
     * it sits in the running list.
     */
    @Override
    public synchronized boolean start(String taskId) {
        TaskBean<B> task = getTaskById(taskId);
        if (task == null) {
            return false;
        }
        if (task.mDownloadTask == null) {
            XBaseTaskExecutor<B> writeTask = mCreater.createDownloadTask(task.getId());
            if (writeTask != null) {
                task.mDownloadTask = writeTask;
                task.mDownloadTask.setListener(mInnerTaskListener);
            }
        }
        if (task.mDownloadTask == null) {
            DlLog.log(TAG, "start task id,mDownloadTask is null");
            return false;
        }
        if (checkSDFull(task.mDownloadTask.getBean())) {
            DlLog.log(TAG, "start task id,sdcard is full");
            return false;
        }
        if (task.mDownloadTask == null) {
            DlLog.log(TAG, "start task id,check before start,mDownloadTask is null");
            return false;
        }
        // Only a result of 1 counts; on any other result the method returns false and the task
        // stays in its list, keeping any executor attached just above.
        int status = task.mDownloadTask.start(-1);
        if (1 == status) {
            task.setStatus(1);
            DlLog.log(TAG, "start task id,task success:", task.getId());
        } else {
            DlLog.log(TAG, "start task id,task fail:", task.getId(), ",status:", status);
            return false;
        }
        // A task that is already running keeps its place; otherwise it moves from the waiting list
        // to the tail of the running list.
        if (!mCurrentExecuted.contains(task)) {
            if (isFullParallel()) {
                // When the running list is full, its last task is paused and put at the head of
                // the waiting list to make room, so it is the first to come back.
                TaskBean<B> taskLast = mCurrentExecuted.getLast();
                if (taskLast != null && taskLast.mDownloadTask != null) {
                    taskLast.mDownloadTask.pause();
                }
                mCurrentExecuted.remove(taskLast);
                mTobeExecuted.addFirst(taskLast);
            }
            mTobeExecuted.remove(task);
            mCurrentExecuted.offer(task);
        }
        mIsWorking = true;
        return true;
    }

    /**
     * Pauses every running executor and moves all running tasks, in order, to the head of the
     * waiting list. No status is set here; only the inner listener's onPause, copying from the
     * bean, updates it, and findNextTask takes a task again only once its status is 0.
     */
    @Override
    public boolean pause() {
        synchronized (this) {
            if (isEmptyParallel()) {
                DlLog.log(TAG, "pause all tasks,parallel is empty");
                return false;
            }
            List<TaskBean<B>> pauseTaskList = new ArrayList<TaskBean<B>>();
            // Tasks without an executor are moved as well, so this returns false only for an empty
            // running list.
            for (TaskBean<B> task : mCurrentExecuted) {
                if (task.mDownloadTask != null) {
                    task.mDownloadTask.pause();
                }
                pauseTaskList.add(task);
            }
            if (pauseTaskList.size() == 0) {
                DlLog.log(TAG, "pause task failed, stop task list is 0");
                return false;
            }
            mCurrentExecuted.removeAll(pauseTaskList);
            mTobeExecuted.addAll(0, pauseTaskList);
            DlLog.log(TAG, "pause task success");
            return true;
        }
    }

    /**
     * Only filter type 1 has any effect: it stops tasks whose schedule bean disallows mobile
     * downloads. Any other value finds nothing and returns false.
     */
    @Override
    public boolean stopByFilter(int filterType) {
        // This first check runs before the lock is taken.
        if (isEmptyParallel()) {
            DlLog.log(TAG, "stop task by filter failed,parallel is empty");
            return false;
        }
        List<TaskBean<B>> stopTaskList = new ArrayList<TaskBean<B>>();
        Iterator<TaskBean<B>> iter;
        synchronized (this) {
            iter = mCurrentExecuted.iterator();
            while (iter.hasNext()) {
                TaskBean<B> task = iter.next();
                if (filterType == 1) {
                    if (task.getScheduleBean() != null && !task.getScheduleBean().allowDownloadInMobile) {
                        if (task.mDownloadTask != null) {
                            task.mDownloadTask.pause(-1);
                        }
                        DlLog.log(TAG, "stop current task by filter success:", task.getId());
                        // Status -1 keeps the task out of findNextTask until startAll resets it to
                        // 0.
                        task.setStatus(-1);
                        stopTaskList.add(task);
                    }
                }
            }
            // With no running match the method returns here, so matching waiting tasks keep their
            // status.
            if (stopTaskList.size() == 0) {
                DlLog.log(TAG, "stop task,stop task list is 0");
                return false;
            }
            mCurrentExecuted.removeAll(stopTaskList);
            mTobeExecuted.addAll(0, stopTaskList);
            if (DlLog.isDebug()) {
                iter = mTobeExecuted.iterator();
                while (iter.hasNext()) {
                    TaskBean<B> task  = iter.next();
                    DlLog.log(TAG, "before stop task by filter:", task.getId(), "--status:", task.getStatus());
                }
            }
            // The waiting list is rebuilt in its existing order, so matching waiting tasks,
            // including the ones just moved, end at status -1 while the rest keep their status.
            List<TaskBean<B>> resortedList = new ArrayList<TaskBean<B>>();
            iter = mTobeExecuted.iterator();
            while (iter.hasNext()) {
                TaskBean<B> task  = iter.next();
                if (filterType == 1) {
                    if (task.getScheduleBean() != null && !task.getScheduleBean().allowDownloadInMobile) {
                        DlLog.log(TAG, "stop tobe task by filter success:", task.getId());
                        task.setStatus(-1);
                    }
                }
                resortedList.add(task);
            }
            mTobeExecuted.clear();
            mTobeExecuted.addAll(resortedList);
            if (DlLog.isDebug()) {
                iter = mTobeExecuted.iterator();
                while (iter.hasNext()) {
                    TaskBean<B> task = iter.next();
                    DlLog.log(TAG, "print task by filter:", task.getId(), "--status:", task.getStatus());
                }
            }
            // mIsWorking is cleared only if no task left in the running list is busy.
            setStopIfAllStop();
            DlLog.log(TAG, "stop task all task success");
            return true;
        }
    }

    /**
     * Moves a running task to the tail of the waiting list when its executor's pause returns 8 or
     * 10. A waiting task or an unknown id returns false, and with auto running on the queue is
     * refilled afterwards.
     */
    @Override
    public synchronized boolean pause(String taskId) {
        TaskBean<B> task = getTaskById(taskId);
        if (task == null) {
            DlLog.log(TAG, "pause task id, task is null");
            return false;
        }
        if (!mCurrentExecuted.contains(task)) {
            DlLog.log(TAG, "pause task id, current excuted list do not contains current task");
            return false;
        }
        // Relies on every running task having an executor, which start, start(String) and
        // notifyTaskFinished ensure before they leave a task in the running list.
        int status = task.mDownloadTask.pause();
        if (status == 8 || status == 10) {
            DlLog.log(TAG, "pause task id,pause success:", taskId);
            mCurrentExecuted.remove(task);
            mTobeExecuted.offer(task);
            // With no schedule set, the refill scans from the head, so other status-0 waiting
            // tasks are picked before the one just moved to the tail.
            if (mAuto ) {
                if (!start()) {
                    mIsWorking = false;
                }
            }
            return true;
        } else {
            DlLog.log(TAG, "pause task id,pause fail:", taskId);
            return false;
        }
    }

    /**
     * Stops every running task with pause(-1). Tasks whose executor returns 8 or 10 get status -1
     * and move, in order, to the head of the waiting list, while the others stay running; the
     * method returns false when none stopped.
     */
    @Override
    public boolean stop() {
        synchronized (this) {
            if (isEmptyParallel()) {
                DlLog.log(TAG, "stop task,parallel is empty");
                return false;
            }
            List<TaskBean<B>> stopTaskList = new ArrayList<TaskBean<B>>();
            Iterator<TaskBean<B>> iter = mCurrentExecuted.iterator();
            while (iter.hasNext()) {
                TaskBean<B> task = iter.next();
                int status = task.mDownloadTask.pause(-1);
                if (status == 8 ||  status == 10) {
                    task.setStatus(-1);
                    stopTaskList.add(task);
                } else {
                    DlLog.log(TAG, "stop task failed:", task.getId());
                }
            }
            if (stopTaskList.size() == 0) {
                DlLog.log(TAG, "stop task,stop task list is 0");
                return false;
            }
            mCurrentExecuted.removeAll(stopTaskList);
            mTobeExecuted.addAll(0, stopTaskList);
            setStopIfAllStop();
            DlLog.log(TAG, "stop task all task success");
            return true;
        }

    }

    /**
     * Stops one task by id and returns true whenever the id is known. A running task moves to the
     * head of the waiting list even when its executor returned something other than 8 or 10.
     */
    @Override
    public synchronized boolean stop(String taskId) {
        TaskBean<B> task = getTaskById(taskId);
        if (task == null) {
            DlLog.log(TAG, "stop task id, task is null");
            return false;
        }
        if (mCurrentExecuted.contains(task)) {
            int status = task.mDownloadTask.pause(-1);
            if (status == 8 ||  status == 10) {
                DlLog.log(TAG, "stop task id success:", task.getId());
                task.setStatus(-1);
            } else {
                DlLog.log(TAG, "stop task id,stop fail:", task.getId());
            }
            mCurrentExecuted.remove(task);
            mTobeExecuted.addFirst(task);
        }
        // This also matches the task just moved, so a running task ends at status -1 whatever its
        // executor returned, while a waiting task is simply marked -1 and stays in place.
        if (mTobeExecuted.contains(task)) {
            DlLog.log(TAG, "stop task in mTobeExcuted list:" + task.getId());
            task.setStatus(-1);
        }
        // The auto refill passes over the stopped task, since findNextTask never picks status -1.
        if (mAuto) {
            if (!start()) {
                mIsWorking = false;
            }
        }
        return true;
    }


    /**
     * Pauses the running executors, empties both lists and clears mIsWorking, then reports
     * onNoDowningTask. Tasks leave the manager entirely, unlike stopAll, which keeps them waiting.
     */
    @Override
    public void stopAndReset() {
        synchronized (this) {
            mIsWorking = false;
            Iterator<TaskBean<B>> iter =  mCurrentExecuted.iterator();
            while (iter.hasNext()) {
                TaskBean<B> task = iter.next();
                if (task.mDownloadTask != null) {
                    task.mDownloadTask.pause();
                }
            }
            mCurrentExecuted.clear();
            mTobeExecuted.clear();
            for (IDownloadTaskListener<B> listener : mListeners) {
                if (listener != null) {
                    listener.onNoDowningTask();
                }
            }
        }
    }

    /**
     * Takes effect on the next removal, single pause, single stop or finished task; it does not
     * start or stop anything itself.
     */
    @Override
    public void setAutoRunning(boolean autoRunning) {
        mAuto = autoRunning;
    }

    @Override
    public boolean isAutoRunning() {
        return mAuto;
    }

    /**
     * Sorts the waiting list with the schedule when one is set, then removes and returns the first
     * task with status 0, or null when there is none. Example: waiting [A(4), B(0), C(0)] returns
     * B and leaves [A, C].
     */
    protected TaskBean<B> findNextTask(TaskBean<B> task) {
        TaskBean<B> nextTask = null;
        if (mTobeExecuted.size() == 0) {
            return nextTask;
        }
        DlLog.log(TAG, "***find next task begin***");
        if (schedule != null) {
            // Collections.sort is stable, so tasks the schedule ranks equal keep their current
            // order, including paused tasks placed at the head.
            Collections.sort(mTobeExecuted, mInnerComparator);
        }
        DlLog.log(TAG, "*** mTobeExecuted start***");
        for (TaskBean<B> iTaskBean : mTobeExecuted) {
            if (iTaskBean.getScheduleBean() != null) {
                DlLog.log(TAG, "find next task,mTobeExecuted:", iTaskBean.getId(), " status:", iTaskBean.getStatus(), " scheduleBean:", iTaskBean.getScheduleBean().toString());
            } else {
                DlLog.log(TAG, "find next task,mTobeExecuted:", iTaskBean.getId(), " status:", iTaskBean.getStatus());
            }
        }
        DlLog.log(TAG, "***list mTobeExecuted end***");
        // Tasks at any status other than 0, such as -1 after a stop, are skipped but stay in the
        // list.
        for (TaskBean<B> iter : mTobeExecuted) {
            if (iter.getStatus() == 0) {
                nextTask = iter;
                DlLog.log(TAG, "find next task, target:", iter.getId(), " status:", iter.getStatus());
                break;
            }
            DlLog.log(TAG, "find next task, skip:", iter.getId(), " status:", iter.getStatus());
        }
        if (nextTask != null) {
            mTobeExecuted.remove(nextTask);
        } else {
            DlLog.log(TAG, "cannot find next task");
        }
        DlLog.log(TAG, "***find next task end***");
        return nextTask;
    }

    /**
     * Removes a finished task from the running list and moves on to the next waiting task.
     *
     * @param task finished task
     * @param illigalExcuted true to put the task back into the waiting list
     */
    @Override
    public void notifyTaskFinished(TaskBean<B> task, boolean illigalExcuted) {
        synchronized (this) {
            if (task == null) {
                DlLog.log(TAG, "notify task finished, task is null");
                return;
            }
            // A task that is no longer running only has its waiting entry adjusted: with the retry
            // flag and status 0 it is appended if absent; otherwise it is removed from the waiting
            // list.
            if (!mCurrentExecuted.contains(task)) {
                DlLog.log(TAG, "notify task finished, current excuted task not contains current task:", task.getId());
                if (illigalExcuted && task.getStatus() == 0) {
                    if (!mTobeExecuted.contains(task)) {
                        mTobeExecuted.offer(task);
                    }
                } else {
                    mTobeExecuted.remove(task);
                }
                return;
            }
            // A task still at status 1 is left in the running list untouched, and no next task is
            // chosen.
            if (task.getStatus() == 1) {
                DlLog.log(TAG, "notify task finished, ", task.getId(), " task status is illegal:", task.getStatus());
                return;
            }
            mCurrentExecuted.remove(task);
            // The successor is chosen before the finished task can be requeued, so a retried task
            // is never its own immediate successor.
            TaskBean<B> nextTask = findNextTask(task);
            if (nextTask != null) {
                mCurrentExecuted.offer(nextTask);
            }
            // A retry puts the task at the tail of the waiting list unless it has status 2 or is
            // already waiting; findNextTask takes it again only once its status is 0.
            if (illigalExcuted && task.getStatus() != 2 && !mTobeExecuted.contains(task)) {
                DlLog.log(TAG, "notify task finished, addback to mTobeExecuted:", task.getId());
                mTobeExecuted.offer(task);
            }
            DlLog.log(TAG, "notify task finished,mIsWorking:", mIsWorking, " mAuto:", mAuto);
            // The next task is started only while the manager is working and auto running is on;
            // otherwise it is not started, and if it has no executor the requeue at the end sends
            // it back to the head of the waiting list.
            if (mIsWorking && mAuto) {
                if (nextTask != null) {
                    if (nextTask.mDownloadTask == null) {
                        XBaseTaskExecutor<B> writeTask = mCreater.createDownloadTask(nextTask.getId());
                        if (writeTask != null) {
                            nextTask.mDownloadTask = writeTask;
                            nextTask.mDownloadTask.setListener(mInnerTaskListener);
                        }
                    }
                    if (nextTask.mDownloadTask != null) {
                        int status = nextTask.mDownloadTask.start();
                        if (1 == status) {
                            DlLog.log(TAG, "notify task finished,start success:", nextTask.getId());
                        } else {
                            DlLog.log(TAG, "notify task finished,start fail:", nextTask.getId()," status:", status);
                        }
                    }
                } else if (isEmptyParallel() && mTobeExecuted.size() == 0) {
                    // Reached only when isEmptyParallel returns true and the waiting list is
                    // empty; it ends the working state and reports onFinishAll.
                    mIsWorking = false;
                    DlLog.log(TAG, "notify task finished, mTobeExcuted is empty, callback onFinishAll");
                    for (IDownloadTaskListener<B> listener : mListeners) {
                        listener.onFinishAll();
                    }
                }
            } else {
                DlLog.log(TAG, "notify task finished, mIsWorking or mAuto is illegal");
                // When the manager is not working or not auto running, listeners hear
                // onNoDowningTask only if no running task has status 1 or 4.
                if (isAllStop()) {
                    DlLog.log(TAG, "notify task finished, all task stoped");
                    for (IDownloadTaskListener<B> listener : mListeners) {
                        listener.onNoDowningTask();
                    }
                }

            }
            // Undoes the promotion of a next task that got no executor, whether creation failed or
            // no start was attempted.
            requeueTasksWithoutExecutor();
        }
    }

    /**
     * Orders waiting tasks through the ITaskSchedule by their schedule beans. Without a schedule
     * every pair compares equal, which under a stable sort leaves the order as it is.
     */
    private class ParalleTaskComparator implements Comparator<TaskBean<B>> {

        @Override
        public int compare(TaskBean<B> task1, TaskBean<B> task2) {
            if (schedule != null) {
                return schedule.compare(task1.getScheduleBean(), task2.getScheduleBean());
            }
            return 0;
        }
    }

    /**
     * Stops everything but keeps it queued: every task goes to status -1 and loses its executor
     * after pause(-1), and the running tasks move to the head of the waiting list. Returns false
     * only when both lists are empty.
     */
    @Override
    public boolean stopAll() {
        synchronized (this) {
            if (mCurrentExecuted.size() == 0 && mTobeExecuted.size() == 0) {
                DlLog.log(TAG, "stop all task,mCurrentExecuted and mTobeaExcuted is empty");
                return false;
            }
            List<TaskBean<B>> allTaskList = new ArrayList<TaskBean<B>>();
            Iterator<TaskBean<B>> iter =  mCurrentExecuted.iterator();
            while (iter.hasNext()) {
                TaskBean<B> task = iter.next();
                if (task != null) {
                    task.setStatus(-1);
                    if (task.mDownloadTask != null) {
                        task.mDownloadTask.pause(-1);
                        // Dropping the executor means the next start builds a fresh one through
                        // the creator.
                        task.mDownloadTask = null;
                        allTaskList.add(task);
                    }
                }
            }
            iter = mTobeExecuted.iterator();
            while (iter.hasNext()) {
                TaskBean<B> task = iter.next();
                if (task != null) {
                    task.setStatus(-1);
                    if (task.mDownloadTask != null) {
                        task.mDownloadTask.pause(-1);
                        task.mDownloadTask = null;
                    }
                }
            }

            mCurrentExecuted.clear();
            mTobeExecuted.addAll(0, allTaskList);
            // Clearing the flag keeps later finish events from starting a next task.
            mIsWorking = false;
            for (IDownloadTaskListener<B> listener : mListeners) {
                if (listener != null) {
                    listener.onPauseAll();
                }
            }
            DlLog.log(TAG, "stop all task success");
            return true;
        }
    }

    /**
     * Makes tasks eligible again without starting them: statuses other than 2 and 1 become 0,
     * every attached executor is set to 0, and listeners get onPrepare. A later start() call does
     * the actual launch.
     */
    @Override
    public boolean startAll() {
        synchronized (this) {
            if (mCurrentExecuted.size() == 0 && mTobeExecuted.size() == 0) {
                DlLog.log(TAG, "start all task,mCurrentExecuted and mTobeaExcuted is empty");
                return false;
            }
            for (TaskBean<B> task : mCurrentExecuted) {
                if (task.getStatus() != 2
                            && task.getStatus() != 1) {
                    task.setStatus(0);
                }
                if (task.mDownloadTask != null) {
                    // Every existing executor is reset to 0, including those of tasks whose own
                    // status stays 2 or 1.
                    task.mDownloadTask.setStatus(0);
                }
            }
            for (TaskBean<B> task : mTobeExecuted) {
                if (task.getStatus() != 2
                        && task.getStatus() != 1) {
                        task.setStatus(0);
                    }
                if (task.mDownloadTask != null) {
                    task.mDownloadTask.setStatus(0);
                }
            }
            for (IDownloadTaskListener<B> listener : mListeners) {
                if (listener != null) {
                    listener.onPrepare();
                }
            }
            DlLog.log(TAG, "start all task success");
            return true;
        }
    }

    // first non-null task in the running list
    @Override
    public TaskBean<B> getRunningTask() {
        synchronized(this) {
            if (mCurrentExecuted.isEmpty()) {
                return null;
            }
            Iterator<TaskBean<B>> iter = mCurrentExecuted.iterator();
            while (iter.hasNext()) {
                    TaskBean<B> task = iter.next();
                    if (task != null) {
                        return task;
                    }
            }
        }
        return null;
    }

    /**
     * Returns the live running list, not a copy; callers that iterate it outside the lock can see
     * it change.
     */
    @Override
    public synchronized List<TaskBean<B>>  getRunningTaskList() {
        return mCurrentExecuted;
    }


    /**
     * Used for every executor created afterwards; executors already attached keep working as they
     * are.
     */
    @Override
    public synchronized void setDownloadCreator(IDownloadTaskCreator<B> creator) {
        this.mCreater = creator;
    }

    /**
     * A null schedule turns off sorting in findNextTask and leaves the waiting list in its current
     * order.
     */
    @Override
    public void setTaskSchedule(ITaskSchedule<B> schedule) {
        this.schedule = schedule;
    }

    /**
     * No duplicate check is made, so a listener added twice is called twice for each event.
     */
    @Override
    public void registerListener(IDownloadTaskListener<B> listener) {
        this.mListeners.add(listener);
    }

    @Override
    public void unregisterListener(IDownloadTaskListener<B> listener) {
        this.mListeners.remove(listener);
    }

    /**
     * Returns the live listener list; changes made through it affect later callbacks.
     */
    @Override
    public List<IDownloadTaskListener<B>> getListeners() {
        return this.mListeners;
    }

    /**
     * Returns true and sends onSDFull to every listener when FileDownloadHelper reports the bean's
     * card full; a null bean counts as not full.
     */
    protected boolean checkSDFull(B task) {
        if (task == null) {
            return false;
        }
        if (FileDownloadHelper.isSDFull(task)) {
            for (IDownloadTaskListener<B> listener : mListeners) {
                if (listener != null ) {
                    listener.onSDFull(task);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Always false here; it does not look at either list.
     */
    @Override
    public boolean hasTaskRunning() {
        return false;
    }
}
