/*
 * Collects the content providers declared by each loaded plugin and installs them into the running
 * process. installProviders first calls collectProviders, which reads the loaded plugins from
 * iFlex and stores each plugin's ProviderInfo list in pendingProviders under that plugin's
 * context. It then calls ActivityThread.installContentProviders reflectively for every context not
 * yet in installed. The two static sets are shared across calls, so repeated calls only install
 * contexts they have not seen.
 */
package com.iqiyi.iflex.hook;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.util.Log;

import com.iqiyi.iflex.PluginApk;
import com.iqiyi.iflex.iFlex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderHelper {

    /** Plugin contexts whose providers are installed. */
    private static final Set<Context> installed = Collections.newSetFromMap(new ConcurrentHashMap<Context, Boolean>());

    /**
     * Entries are never removed; each collect pass overwrites the list for a context already
     * present, and installed is what keeps that context from being installed twice.
     */
    public static ConcurrentHashMap<Context, List<ProviderInfo>> pendingProviders = new ConcurrentHashMap<>();

    /**
     * Installs the providers of each plugin once; later calls only install those of plugins loaded
     * since. A context is marked after the reflective call, so an exception leaves it unmarked and
     * a retry installs it again.
     */
    public static void installProviders() {
        collectProviders();

        Log.d("ProviderHelper", "installProviders: " + pendingProviders);

        // A key-set view of a ConcurrentHashMap iterates without throwing
        // ConcurrentModificationException if another thread adds a plugin meanwhile.
        Set<Context> contexts = pendingProviders.keySet();
        for (Context context : contexts) {
            if (installed.contains(context)) {
                continue;
            }
            // Parameter types are passed explicitly because getClass on the context would give its
            // concrete subclass, which would not match the declared Context parameter.
            ReflectUtils.invokeMethodWithTypes(
                    ActivityThread.class,
                    "installContentProviders",
                    ActivityThread.currentActivityThread(),
                    new Class[]{Context.class, List.class},
                    context, pendingProviders.get(context));
            installed.add(context);
        }
    }

    /**
     * 预加载ContentProvider
     */
    private static void collectProviders() {
        Log.d("ProviderHelper", "preLoadProvider...");
        Collection<PluginApk> pluginApks = iFlex.getLoadedPlugins();
        // Returning here leaves pendingProviders unchanged, so contexts already collected are
        // still installed.
        if (pluginApks == null) {
            Log.e("ProviderHelper", "preLoadProvider: pluginApks null");
            return;
        }

        for (PluginApk pluginApk : pluginApks) {
            PackageParser.Package apkPackage = pluginApk.getParsedPackage();
            List<ProviderInfo> providers = new ArrayList<>();
            for (PackageParser.Provider provider : apkPackage.providers) {
                providers.add(provider.info);
            }
            // A plugin that declares no providers never gets a map entry, so it is never passed to
            // installContentProviders.
            if (providers.size() > 0) {
                pendingProviders.put(pluginApk.getPluginContext(), providers);
            }
        }
    }
}
