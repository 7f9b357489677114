/*
 * Connects callers to a single, lazily built BaseFileTaskManager. addFileDownloadTask records the
 * object and callback under the object's id, queues a TaskBean with its schedule settings, and
 * starts the queue. When the manager later asks for an executor, the creator looks the id up in
 * sObjects and wraps the object in a FileDownloadTask. The manager's events come back through
 * CallbackDispatcher into post, which picks the callback for the id and runs it on the main
 * looper. A complete or error event drops both the object and the callback, so each download
 * reports its end once and the id can be queued again.
 */
package com.iqiyi.video.download.filedownload.extern;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.video.download.engine.task.ScheduleBean;
import com.iqiyi.video.download.engine.task.TaskBean;
import com.iqiyi.video.download.engine.task.XBaseTaskExecutor;
import com.iqiyi.video.download.engine.taskmgr.IDownloadTaskCreator;
import com.iqiyi.video.download.engine.taskmgr.IDownloadTaskListener;
import com.iqiyi.video.download.filedownload.callback.FileDownloadCallback;
import com.iqiyi.video.download.filedownload.task.FileDownloadTask;
import com.iqiyi.video.download.filedownload.taskmgr.BaseFileTaskManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * The app's way into the file-download queue: one task manager for the process, and each
 * download's callback, told on the main thread.
 */
public class FileDownloadAgent {
    /**
     * Built on first use by getManager and kept for the life of the process.
     */
    private static BaseFileTaskManager<FileDownloadObject> sManager;
    /**
     * Objects waiting for their executor, keyed by id. An entry is added when a new id is queued
     * and removed on complete or error, after which the creator returns null for that id.
     */
    private static final Map<String, FileDownloadObject> sObjects = new ConcurrentHashMap<>();
    /**
     * Holds the latest callback for each id; terminal events remove it.
     */
    private static final Map<String, FileDownloadCallback> sCallbacks = new ConcurrentHashMap<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Queues the download and starts it; a download with supportJumpQueue starts at once even
     * when others are running. A url already queued only gets the new callback.
     */
    public static void addFileDownloadTask(Activity activity, FileDownloadObject object, FileDownloadCallback callback) {
        BaseFileTaskManager<FileDownloadObject> manager = getManager(activity.getApplicationContext());
        String id = object.getId();
        if (callback != null) {
            sCallbacks.put(id, callback);
        }
        // A non-null task means the id is already queued. The stored object and schedule are left
        // as they were, so a changed config on the new object has no effect.
        if (manager.getTaskById(id) != null) {
            return;
        }
        // Stored before the task is added and started, so the object is present whenever the
        // creator is asked for this id.
        sObjects.put(id, object);
        // Only the mobile-network permission and the priority pass from the object's config into
        // the schedule.
        ScheduleBean schedule = new ScheduleBean();
        schedule.allowDownloadInMobile = object.mDownloadConfig.allowedInMobile;
        schedule.priority = object.mDownloadConfig.priority;
        manager.addTask(new TaskBean<FileDownloadObject>(id, schedule));
        if (object.mDownloadConfig.supportJumpQueue) {
            manager.start(id);
        } else {
            manager.start();
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one manager. The creator keeps the
     * application context from the first call and gives it to every later FileDownloadTask.
     */
    private static synchronized BaseFileTaskManager<FileDownloadObject> getManager(final Context context) {
        if (sManager == null) {
            sManager = new BaseFileTaskManager<>();
            sManager.setDownloadCreator(new IDownloadTaskCreator<FileDownloadObject>() {
                @Override
                public XBaseTaskExecutor<FileDownloadObject> createDownloadTask(String id) {
                    FileDownloadObject object = sObjects.get(id);
                    // An id with no stored object yields null, for example after a complete or
                    // error event has removed it.
                    return object == null ? null : new FileDownloadTask(context, object);
                }
            });
            sManager.registerListener(new CallbackDispatcher());
        }
        return sManager;
    }

    /**
     * Event codes used only between post and its Runnable; any code other than the first four runs
     * onAbort.
     */
    private static final int START = 0, DOING = 1, COMPLETE = 2, ERROR = 3, ABORT = 4;

    /**
     * Runs on whatever thread the manager reports from. The lookups happen there; only the
     * callback itself runs on the main looper.
     */
    private static void post(final int event, final FileDownloadObject object) {
        // COMPLETE and ERROR remove the callback instead of reading it, so a terminal event
        // reaches its callback once and later events for the id find none.
        final FileDownloadCallback callback = event == COMPLETE || event == ERROR
                ? sCallbacks.remove(object.getId()) : sCallbacks.get(object.getId());
        if (event == COMPLETE || event == ERROR) {
            // Removed even when no callback is stored, so the id can be queued again.
            sObjects.remove(object.getId());
        }
        // With no callback stored for the id, the event is dropped.
        if (callback == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case START:
                        callback.onStart(object);
                        break;
                    case DOING:
                        callback.onDownloading(object);
                        break;
                    case COMPLETE:
                        callback.onComplete(object);
                        break;
                    case ERROR:
                        callback.onError(object);
                        break;
                    default:
                        callback.onAbort(object);
                        break;
                }
            }
        });
    }

    /**
     * The task manager's events in the callback's terms: a pause, or a full card (which pauses
     * every download), is an abort.
     */
    private static class CallbackDispatcher implements IDownloadTaskListener<FileDownloadObject> {
        /**
         * START is posted only when the object's config asks for it.
         */
        @Override
        public void onStart(FileDownloadObject bean) {
            if (bean.mDownloadConfig.isNeedStartCallback()) {
                post(START, bean);
            }
        }

        @Override
        public void onPause(FileDownloadObject bean) {
            post(ABORT, bean);
        }

        /**
         * completeSize is not passed on; the callback reads progress from the object.
         */
        @Override
        public void onDoing(FileDownloadObject bean, long completeSize) {
            post(DOING, bean);
        }

        @Override
        public void onSDFull(FileDownloadObject bean) {
            post(ABORT, bean);
        }

        @Override
        public void onComplete(FileDownloadObject bean) {
            post(COMPLETE, bean);
        }

        @Override
        public void onError(FileDownloadObject bean, String reason) {
            post(ERROR, bean);
        }

        /**
         * These queue-wide events have no counterpart in FileDownloadCallback, so they are
         * ignored.
         */
        @Override
        public void onNoDowningTask() {
        }

        @Override
        public void onFinishAll() {
        }

        @Override
        public void onPauseAll() {
        }

        @Override
        public void onPrepare() {
        }
    }
}
