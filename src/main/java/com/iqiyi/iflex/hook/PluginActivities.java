package com.iqiyi.iflex.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageParser;

import com.iqiyi.iflex.PluginApk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activities the loaded plugins declare, and which plugin owns each.
 */
public class PluginActivities {
    /** ActivityInfo by activity class name; null until a plugin is loaded. */
    public static volatile Map<String, ActivityInfo> activityInfos;
    private static final Map<String, PluginApk> sOwners = new ConcurrentHashMap<>();

    public static synchronized void registerActivities(PluginApk plugin) {
        if (activityInfos == null) {
            activityInfos = new ConcurrentHashMap<>();
        }
        for (PackageParser.Activity activity : plugin.getParsedPackage().activities) {
            activityInfos.put(activity.info.name, activity.info);
            sOwners.put(activity.info.name, plugin);
        }
    }

    /**
     * The plugin that declares the activity, or null.
     */
    public static PluginApk findPluginByActivity(String target) {
        return target == null ? null : sOwners.get(target);
    }

    /**
     * Ends the redirect of the current launch.
     */
    public static void endRedirect() {
        ActivityThreadHelper.setRedirecting(false);
    }
}
