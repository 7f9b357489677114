/*
 * Keeps one Task per download URL in a map that every entry point shares, whether it looks a
 * download up by URL or by package name. start checks the network, marks the task waiting (3) and
 * queues download on a single worker thread, so downloads run one at a time in the order they were
 * started. download streams the body into a file named after the URL, resuming with a Range
 * header, updates the bean's sizes and status, and calls the task's callbacks on each change.
 * pauseDownloadTask cancels the running call, and download's failure path keeps that pause rather
 * than marking a failure.
 */
package org.velreren.video.module.adappdownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.qiyi.baselib.net.NetWorkTypeUtils;
import com.qiyi.baselib.utils.app.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.model.Game;
import org.velreren.basecore.io.FileUtils;
import org.velreren.context.QyContext;
import org.velreren.video.module.adappdownload.exbean.AdAppDownloadBean;
import org.velreren.video.module.adappdownload.exbean.AdAppDownloadExBean;
import org.velreren.video.module.api.adappdownload.IAdAppDownloadWebview;
import org.velreren.video.module.icommunication.Callback;

/**
 * The app-download module: downloads an offered app's package into the app's "apk" files
 * directory (a paused download goes on where it stopped), reports each change of a download's
 * state to its callbacks, and hands a finished package to the system installer. On mobile data,
 * a download waits (pause reason "network_no_wifi_stop") until the user allows mobile data.
 */
public class AdAppDownloadModule implements IAdAppDownloadWebview {

    private static final String TAG = "AdAppDownloadModule";
    public static final String REASON_NO_WIFI = "network_no_wifi_stop";
    private static final AdAppDownloadModule INSTANCE = new AdAppDownloadModule();

    /**
     * Keyed by download URL; nothing in this class removes an entry, so a task and its callbacks
     * outlive its download.
     */
    private final ConcurrentHashMap<String, Task> mTasks = new ConcurrentHashMap<>();
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * One worker thread, so a task queued behind another stays at status 3 until its turn comes.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static AdAppDownloadModule getInstance() {
        return INSTANCE;
    }

    /**
     * callbacks is copy-on-write so notifyChanged can iterate on the worker thread while other
     * threads register or unregister; file and call are volatile because the worker sets them and
     * installApp and pauseDownloadTask read them elsewhere.
     */
    private static class Task {
        final AdAppDownloadBean bean;
        final List<Callback<AdAppDownloadBean>> callbacks = new CopyOnWriteArrayList<>();
        volatile File file;
        volatile Call call;

        Task(String url, String packageName) {
            bean = new AdAppDownloadBean(url, packageName);
        }
    }

    @Override
    public AdAppDownloadBean getDataByUrlOrPackageName(AdAppDownloadExBean ex) {
        Task task = find(ex);
        if (task == null) {
            return null;
        }
        // A finished download (2) is reported as installed (6) once its package is on the device;
        // this is checked only when the state is queried.
        if (task.bean.getStatus() == 2 && isInstalled(QyContext.getAppContext(), task.bean.getPackageName())) {
            task.bean.setStatus(6);
        }
        return task.bean;
    }

    @Override
    public void startDownloadTask(String serverId, Game game, String source, Activity activity) {
        if (game == null || TextUtils.isEmpty(game.appDownloadUrl) || activity == null) {
            return;
        }
        Task task = mTasks.get(game.appDownloadUrl);
        // A later start for the same URL reuses this task, keeping its callbacks, bean and file.
        if (task == null) {
            task = new Task(game.appDownloadUrl, game.appPackageName);
            mTasks.put(game.appDownloadUrl, task);
        }
        start(task, activity.getApplicationContext());
    }

    @Override
    public void resumeDownloadTask(AdAppDownloadExBean ex, String source, Activity activity) {
        Task task = find(ex);
        if (task != null && activity != null) {
            start(task, activity.getApplicationContext());
        }
    }

    @Override
    public void pauseDownloadTask(AdAppDownloadExBean ex) {
        Task task = find(ex);
        // Only a running download (1) is paused; a task still waiting (3) is left as it is.
        if (task == null || task.bean.getStatus() != 1) {
            return;
        }
        // Status goes to 0 before the cancel, so download's catch sees 0 and keeps the task paused
        // instead of marking it failed (-1).
        task.bean.setStatus(0);
        Call call = task.call;
        if (call != null) {
            call.cancel();
        }
        notifyChanged(task);
    }

    @Override
    public void installApp(AdAppDownloadExBean ex) {
        Task task = find(ex);
        Context context = QyContext.getAppContext();
        // task.file is set only once a download run has begun, so a task that never ran cannot be
        // installed.
        if (task == null || task.file == null || !task.file.exists() || context == null) {
            return;
        }
        Uri uri = FileUtils.getFileProviderUriFormPathName(context, task.file.getPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from the application context; the read grant
        // lets the installer open the file-provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void registerCallback(AdAppDownloadExBean ex, Callback<AdAppDownloadBean> callback) {
        if (ex == null || TextUtils.isEmpty(ex.getDownloadUrl()) || callback == null) {
            return;
        }
        // Registering creates the task if needed, so callbacks can be attached before the download
        // starts and hear its first state change.
        Task task = mTasks.get(ex.getDownloadUrl());
        if (task == null) {
            task = new Task(ex.getDownloadUrl(), ex.getPackageName());
            mTasks.put(ex.getDownloadUrl(), task);
        }
        task.callbacks.add(callback);
    }

    @Override
    public void unRegisterCallback(AdAppDownloadExBean ex, Callback<AdAppDownloadBean> callback) {
        Task task = find(ex);
        if (task != null) {
            task.callbacks.remove(callback);
        }
    }

    private Task find(AdAppDownloadExBean ex) {
        if (ex == null) {
            return null;
        }
        // A given URL decides alone; when it has no task, the package name is not tried.
        if (!TextUtils.isEmpty(ex.getDownloadUrl())) {
            return mTasks.get(ex.getDownloadUrl());
        }
        if (!TextUtils.isEmpty(ex.getPackageName())) {
            // The first task with that package wins; the map gives no defined order among several.
            for (Task task : mTasks.values()) {
                if (ex.getPackageName().equals(task.bean.getPackageName())) {
                    return task;
                }
            }
        }
        return null;
    }

    private void start(final Task task, final Context context) {
        int status = task.bean.getStatus();
        // Only not started (-2), failed (-1) and paused (0) tasks go on; a repeated start while
        // waiting or downloading does nothing.
        if (status == 1 || status == 3 || status == 2 || status == 6) {
            return;
        }
        // On mobile data without permission the task is paused with a reason and not queued; a
        // later start or resume tries again.
        if (NetWorkTypeUtils.isMobileNetwork(context) && !QyContext.isAllowMobile()) {
            task.bean.setStatus(0);
            task.bean.setPauseReason(REASON_NO_WIFI);
            notifyChanged(task);
            return;
        }
        task.bean.setPauseReason("");
        task.bean.setStatus(3);
        notifyChanged(task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(task, context);
            }
        });
    }

    private void download(Task task, Context context) {
        // The task runs only if it is still waiting (3) when the worker reaches it.
        if (task.bean.getStatus() != 3) {
            return;
        }
        // External app storage when available, otherwise the internal files directory.
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            task.bean.setStatus(-1);
            notifyChanged(task);
            return;
        }
        String url = task.bean.getDownloadUrl();
        // The same URL always maps to the same file, so bytes left by an earlier run are found
        // again and resumed.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + ".apk");
        task.file = file;
        long have = file.length();
        Request.Builder request = new Request.Builder().url(url);
        // E.g. 1000 bytes on disk asks for "bytes=1000-".
        if (have > 0) {
            request.header("Range", "bytes=" + have + "-");
        }
        task.bean.setStatus(1);
        notifyChanged(task);
        try {
            task.call = mClient.newCall(request.build());
            try (Response response = task.call.execute()) {
                if (response.code() == 416 && have > 0) {
                    // the range starts at the end of the file: an earlier run finished it
                    task.bean.setSizes(have, have);
                } else {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("http " + response.code());
                    }
                    // 206 means the server honoured the range, so bytes are appended after what is
                    // there; any other success sends the whole body and the file is overwritten
                    // from 0. E.g. have 1000, 206 with length 4000: done starts at 1000, total
                    // 5000.
                    boolean append = response.code() == 206;
                    long done = append ? have : 0;
                    long length = response.body().contentLength();
                    // With no content length the total is -1, so getProgress stays 0 until the
                    // end.
                    long total = length < 0 ? -1 : done + length;
                    int lastProgress = -1;
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            task.bean.setSizes(done, total);
                            // Callbacks hear progress only when the whole percent changes, not for
                            // every 8 KB read.
                            if (task.bean.getProgress() != lastProgress) {
                                lastProgress = task.bean.getProgress();
                                notifyChanged(task);
                            }
                        }
                    }
                    // Sizes made equal so progress reads 100 even when the length was unknown.
                    task.bean.setSizes(done, done);
                }
            }
            // Without a package name from the caller, it is read from the downloaded archive.
            if (TextUtils.isEmpty(task.bean.getPackageName())) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
                if (info != null) {
                    task.bean.setPackageName(info.packageName);
                }
            }
            task.bean.setStatus(2);
        } catch (IOException | IllegalArgumentException e) {
            DebugLog.e(TAG, e);
            if (task.bean.getStatus() != 0) {
                task.bean.setStatus(-1);
            }
        } finally {
            // Cleared so a later pause finds no call to cancel.
            task.call = null;
        }
        // One final notification for the end state, whether finished, failed or paused.
        notifyChanged(task);
    }

    private static void notifyChanged(Task task) {
        for (Callback<AdAppDownloadBean> callback : task.callbacks) {
            // Every state change goes through onSuccess, on the thread that made the change: the
            // worker or the caller of start or pause.
            callback.onSuccess(task.bean);
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        return context != null && ApkUtil.isAppInstalled(context, packageName);
    }
}
