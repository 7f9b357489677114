/*
 * Checks for and launches other installed apps through the running Cocos2d-x activity's context,
 * so both need that context to exist.
 */
package com.iqiyi.iqibai.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qiyi.baselib.utils.app.ApkUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ApkUtils {

    public static boolean isPackageInstall(String packageName) {
        return ApkUtil.isAppInstalled(Cocos2dxActivity.getContext(), packageName);
    }

    /**
     * Starts the app's launcher screen; does nothing for a package that has none.
     */
    public static void openApp(String packageName) {
        Context context = Cocos2dxActivity.getContext();
        // A null or empty name, or a package with no launcher entry, leaves the intent null and
        // nothing starts.
        Intent intent = TextUtils.isEmpty(packageName) ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Starts the app in its own task rather than on top of the game's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
