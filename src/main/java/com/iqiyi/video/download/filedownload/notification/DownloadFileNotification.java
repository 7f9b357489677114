/*
 * Posts one status-bar notification per caller-chosen id and redraws it for each stage: progress
 * with a bar, then completed, failed or paused without one. All four public methods go through
 * show, which notifies under the same id, so each call replaces the previous notification for that
 * download.
 */
package com.iqiyi.video.download.filedownload.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.iqiyi.iqibai.ddz.R;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * Shows a file download in the status bar, one notification per id.
 */
public class DownloadFileNotification {
    private static final String CHANNEL_ID = "file_download";
    private final Context mContext;
    private final NotificationManager mManager;

    public DownloadFileNotification(Context context) {
        // Keeps the application context, so the holder does not keep an activity alive.
        mContext = context.getApplicationContext();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26; below that, no channel is created. Low
        // importance keeps the repeated updates quiet.
        if (Build.VERSION.SDK_INT >= 26) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.file_download_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void onDownloadProgress(int id, FileDownloadObject object) {
        // The percent is cut to a whole number, so 42.7 shows as 42.
        int percent = (int) object.getDownloadPercent();
        show(id, object, android.R.drawable.stat_sys_download,
                mContext.getString(R.string.file_download_progress, percent), percent, true);
    }

    public void onCompleted(int id, FileDownloadObject object) {
        show(id, object, android.R.drawable.stat_sys_download_done,
                mContext.getString(R.string.file_download_completed), -1, false);
    }

    public void onFailed(int id, FileDownloadObject object) {
        show(id, object, android.R.drawable.stat_notify_error,
                mContext.getString(R.string.file_download_failed), -1, false);
    }

    public void onPaused(int id, FileDownloadObject object) {
        show(id, object, android.R.drawable.stat_sys_download_done,
                mContext.getString(R.string.file_download_paused), -1, false);
    }

    // percent -1: no progress bar
    private void show(int id, FileDownloadObject object, int icon, String text, int percent, boolean ongoing) {
        // Only the progress notification is ongoing, so the final states can be swiped away.
        // setOnlyAlertOnce keeps repeated updates under one id from alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(object.getFileName())
                .setContentText(text)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true);
        // The terminal states pass -1, which skips setProgress.
        if (percent >= 0) {
            builder.setProgress(100, percent, false);
        }
        mManager.notify(id, builder.build());
    }
}
