package com.iqiyi.iflex.a;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageParser;

import com.iqiyi.iflex.PluginApk;
import com.iqiyi.iflex.b.d;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The activities the loaded plugins declare, and which plugin owns each.
 */
public class c {
    /** ActivityInfo by activity class name; null until a plugin is loaded. */
    public static volatile Map<String, ActivityInfo> a;
    private static final Map<String, PluginApk> sOwners = new ConcurrentHashMap<>();

    public static synchronized void a(PluginApk plugin) {
        if (a == null) {
            a = new ConcurrentHashMap<>();
        }
        for (PackageParser.Activity activity : plugin.getParsedPackage().activities) {
            a.put(activity.info.name, activity.info);
            sOwners.put(activity.info.name, plugin);
        }
    }

    /**
     * The plugin that declares the activity, or null.
     */
    public static PluginApk a(String target) {
        return target == null ? null : sOwners.get(target);
    }

    /**
     * Ends the redirect of the current launch.
     */
    public static void b() {
        d.a(false);
    }
}
