// Stand-in for the region game SDK's GamePluginPackage: a loaded plugin APK.
package com.iqiyigame.plugin.internal;

import android.content.pm.PackageInfo;

public class GamePluginPackage {
    public final PackageInfo packageInfo;
    public final ClassLoader classLoader;

    GamePluginPackage(PackageInfo packageInfo, ClassLoader classLoader) {
        this.packageInfo = packageInfo;
        this.classLoader = classLoader;
    }
}
