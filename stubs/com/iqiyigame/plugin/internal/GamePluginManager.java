// Stand-in for the region game SDK's plugin loader: reads a plugin APK's package and gives it a
// class loader over its code (with the app's classes as parent).
package com.iqiyigame.plugin.internal;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dalvik.system.DexClassLoader;

public class GamePluginManager {
    private static GamePluginManager instance;
    private final Context context;
    private final Map<String, GamePluginPackage> packages = new ConcurrentHashMap<>();

    private GamePluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GamePluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new GamePluginManager(context);
        }
        return instance;
    }

    /** Loads the APK at path; a file that is no APK loads nothing. */
    public void loadApk(String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            return;
        }
        ClassLoader loader = new DexClassLoader(path, context.getDir("game_plugin", Context.MODE_PRIVATE).getAbsolutePath(),
                null, context.getClassLoader());
        packages.put(info.packageName, new GamePluginPackage(info, loader));
    }

    public GamePluginPackage getPackage(String packageName) {
        return packages.get(packageName);
    }
}
