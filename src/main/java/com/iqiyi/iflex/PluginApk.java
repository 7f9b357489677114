/*
 * Parses a plugin APK's manifest, builds a DexClassLoader for its code, and wraps the host context
 * so that class loader, package name, application info and resources answer for the plugin. The
 * parsed ApplicationInfo is pointed at the APK file before anything reads it, so the resource
 * lookup and the framework's LoadedApk both load from that file. The constructor sets everything
 * except the LoadedApk, which getLoadedApk builds on first call and then keeps.
 */
package com.iqiyi.iflex;

import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.CompatibilityInfo;
import android.content.res.Resources;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * A plugin APK loaded into the host process: its parsed manifest, its class loader, a context
 * that answers with the plugin's code and resources, and the framework's LoadedApk for it.
 */
public class PluginApk {
    private final PackageParser.Package mParsedPackage;
    private final ClassLoader mClassLoader;
    private final Context mPluginContext;
    private Object mLoadedApk;

    PluginApk(final Context host, File apk) throws PackageParser.PackageParserException {
        // Flags 0 means no extra parse options; a parse failure throws PackageParserException out
        // of the constructor, so no PluginApk exists for that file.
        mParsedPackage = new PackageParser().parsePackage(apk, 0);
        final ApplicationInfo info = mParsedPackage.applicationInfo;
        // Both paths must name the APK, because getResourcesForApplication and
        // getPackageInfoNoCheck read code and resources from them.
        info.sourceDir = info.publicSourceDir = apk.getAbsolutePath();
        // Optimized dex goes to the host's private "iflex_dex" folder, with no native library
        // path; the host class loader is the parent, so by normal delegation any class the host
        // already has is found there first.
        mClassLoader = new DexClassLoader(apk.getAbsolutePath(),
                host.getDir("iflex_dex", Context.MODE_PRIVATE).getAbsolutePath(), null, host.getClassLoader());
        mPluginContext = new ContextWrapper(host) {
            private Resources mResources;

            @Override
            public ClassLoader getClassLoader() {
                return mClassLoader;
            }

            @Override
            public String getPackageName() {
                return mParsedPackage.packageName;
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                return info;
            }

            @Override
            public synchronized Resources getResources() {
                if (mResources == null) {
                    try {
                        // Built once on first call; if the package manager cannot build resources
                        // for this info, the host's own resources stand in from then on.
                        mResources = host.getPackageManager().getResourcesForApplication(info);
                    } catch (PackageManager.NameNotFoundException e) {
                        mResources = host.getResources();
                    }
                }
                return mResources;
            }
        };
    }

    public PackageParser.Package getParsedPackage() {
        return mParsedPackage;
    }

    public Context getPluginContext() {
        return mPluginContext;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public String getPackageName() {
        return mParsedPackage.packageName;
    }

    /**
     * The framework's LoadedApk for the plugin, made on first use.
     */
    public synchronized Object getLoadedApk() {
        // Synchronized and cached, so concurrent first calls create a single LoadedApk.
        if (mLoadedApk == null) {
            mLoadedApk = ActivityThread.currentActivityThread().getPackageInfoNoCheck(
                    mParsedPackage.applicationInfo, CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO);
        }
        return mLoadedApk;
    }
}
