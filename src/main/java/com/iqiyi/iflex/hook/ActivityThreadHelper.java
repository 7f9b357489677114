package com.iqiyi.iflex.hook;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;

import com.iqiyi.iflex.PluginApk;

/**
 * Lookups on the activity thread and its launch records for the handler hook.
 */
public class ActivityThreadHelper {
    /** Extra of a launch intent naming the plugin activity that the launch is for. */
    public static final String EXTRA_TARGET = "iflex_intent_key_target";
    /** True while a launch is being redirected to a plugin activity. */
    public static volatile boolean redirecting;

    public static String getTarget(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_TARGET);
    }

    public static void setRedirecting(boolean isRedirecting) {
        redirecting = isRedirecting;
    }

    /**
     * Whether the plugin activity is an AppCompatActivity, which needs an AppCompat theme.
     */
    public static boolean isAppCompatActivity(String target) {
        PluginApk plugin = PluginActivities.findPluginByActivity(target);
        if (plugin == null) {
            return false;
        }
        try {
            for (Class<?> cls = plugin.getClassLoader().loadClass(target); cls != null; cls = cls.getSuperclass()) {
                if ("android.support.v7.app.AppCompatActivity".equals(cls.getName())) {
                    return true;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Object currentActivityThread() {
        return ActivityThread.currentActivityThread();
    }

    /**
     * The intent of an ActivityClientRecord.
     */
    public static Intent getRecordIntent(Object activityClientRecord) {
        return activityClientRecord == null ? null
                : (Intent) ReflectUtils.getFieldValueQuietly(activityClientRecord, activityClientRecord.getClass(), "intent", true);
    }

    /**
     * Relaunches the plugin activity for a configuration it does not handle itself; true when
     * the relaunch is under way, so the framework need not deliver the change.
     */
    public static boolean relaunchActivity(Activity activity, Object activityThread, Object token) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        activity.recreate();
        return true;
    }
}
