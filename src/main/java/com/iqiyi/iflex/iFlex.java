package com.iqiyi.iflex;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageParser;
import android.os.Handler;

import com.iqiyi.iflex.hook.PluginActivities;
import com.iqiyi.iflex.hook.PluginHandlerCallback;
import com.iqiyi.iflex.hook.ProviderHelper;
import com.iqiyi.iflex.hook.ReceiverHelper;
import com.iqiyi.iflex.hook.ReflectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plugin framework's entry: loads plugin APKs into the host process and installs the hooks
 * that let their activities, providers and receivers run.
 */
public class iFlex {
    private static Context sContext;
    private static final Map<String, PluginApk> sPlugins = new LinkedHashMap<>();

    /**
     * Loads a plugin APK. The first load also puts PluginHandlerCallback in front of the
     * activity thread's handler. Then the providers and receivers of the new plugin are installed.
     */
    public static PluginApk loadPlugin(Context context, File apk) throws PackageParser.PackageParserException {
        PluginApk plugin;
        synchronized (iFlex.class) {
            if (sContext == null) {
                sContext = context.getApplicationContext();
                Handler mH = ReflectUtils.getFieldValue(ActivityThread.currentActivityThread(), ActivityThread.class, "mH");
                ReflectUtils.setFieldValue(mH, Handler.class, "mCallback", new PluginHandlerCallback());
            }
            plugin = new PluginApk(sContext, apk);
            sPlugins.put(plugin.getPackageName(), plugin);
            PluginActivities.registerActivities(plugin);
        }
        ProviderHelper.installProviders();
        ReceiverHelper.registerReceivers(sContext);
        return plugin;
    }

    public static synchronized Collection<PluginApk> getLoadedPlugins() {
        return new ArrayList<>(sPlugins.values());
    }

    public static Context getContext() {
        return sContext;
    }
}
