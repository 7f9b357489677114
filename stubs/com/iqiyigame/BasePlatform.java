// Stand-in for the region game SDK's BasePlatform. The SDK would download its plugin APK from its
// server; with no server here the plugin is taken from the app's files, under the plugin file name
// with ".apk", and a platform without it fails to start.
package com.iqiyigame;

import android.app.Activity;
import android.content.Intent;

import com.iqiyi.sdk.platform.GamePlatformInitListener;
import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.iqiyigame.plugin.utils.GameConfigs;

import java.io.File;

public abstract class BasePlatform {
    protected static GamePlatformInitListener listener;

    /** Loads the plugin in file; false when it cannot be loaded. */
    protected boolean loadPlugin(Activity activity, String gameid, File file) {
        return false;
    }

    protected void handleDownload(Activity activity, String gameid) {
        File file = new File(activity.getFilesDir(), GameConfigs.PLUGIN_FILE_NAME + ".apk");
        boolean loaded = file.isFile() && loadPlugin(activity, gameid, file);
        if (listener != null) {
            if (loaded) {
                listener.onSuccess();
            } else {
                listener.onFail("game plugin " + file.getName() + " not available");
            }
        }
    }

    protected void startPermissionsActivity(Activity activity) {
        activity.startActivity(new Intent(activity, PermissionCheckActivity.class));
    }
}
