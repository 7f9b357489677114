// Stand-in for JPush's JPushInterface. No push server: an alias is checked and kept locally. Local
// notifications are posted for real through NotificationManager, at their broadcast time.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {
    public static final int ALIAS_OK = 0;
    public static final int ALIAS_INVALID = 6003;
    private static final String CHANNEL = "jpush_local";
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static BasicPushNotificationBuilder defaultBuilder;
    private static String alias;

    /**
     * Debug mode is ignored in this stub, unlike JPush, whose debug mode turns on the SDK's debug
     * logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            manager(context).createNotificationChannel(new NotificationChannel(CHANNEL, "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    /** An alias is at most 40 letters, digits, '_', '@', '!', '#', '$', '&', '*', '+', '=', '.', '|'; "" clears it. */
    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        final boolean valid = newAlias != null && newAlias.matches("[\\w@!#$&*+=.|]{0,40}");
        if (valid) {
            alias = newAlias;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(valid ? ALIAS_OK : ALIAS_INVALID, newAlias, null);
            }
        });
    }

    public static void clearAllNotifications(Context context) {
        manager(context).cancelAll();
    }

    public static void clearNotificationById(Context context, int notificationId) {
        manager(context).cancel(notificationId);
    }

    public static void addLocalNotification(final Context context, final JPushLocalNotification ln) {
        BasicPushNotificationBuilder b = builders.get((int) ln.getBuilderId());
        if (b == null) {
            b = defaultBuilder != null ? defaultBuilder : new BasicPushNotificationBuilder(context);
        }
        Notification.Builder nb = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        final Notification n = nb.setSmallIcon(b.statusBarDrawable).setContentTitle(ln.getTitle())
                .setContentText(ln.getContent()).setDefaults(b.notificationDefaults).build();
        n.flags |= b.notificationFlags;
        long delay = Math.max(0, ln.getBroadcastTime() - System.currentTimeMillis());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                manager(context).notify((int) ln.getNotificationId(), n);
            }
        }, delay);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
