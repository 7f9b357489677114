/*
 * Records the download URL and file path of an APK in shared preferences, and sends launcher
 * broadcasts to add or remove a home-screen shortcut. The shortcut's target is an intent with a
 * fixed custom action and package. Creation is skipped when ApkInfoUtil says the current or target
 * package applies, or when a system property query returns text. Deletion only happens once a
 * download path has been recorded, and it sets a preference flag afterwards.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.error.ErrorHandler;

public class ShortCutUtil {

    private static final String IQIYI_APK_DOWNLOAD_URL = "IQIYI_APK_DOWNLOAD_URL";

    public static void createIQIYIDarkShortCut(String url, File file, Context appContext, int qiyiAppName, int qiyiAppIcon) {
        // A null context returns before anything is recorded; file must be non-null because its
        // path is read.
        if (appContext == null) {
            return;
        }

        // The preferences are written before the skip checks, so the path is recorded even when no
        // shortcut is created, and deleteDarkShortCutIcon relies on it.
        SharedPreferencesFactory.set(appContext, IQIYI_APK_DOWNLOAD_URL, url);
        SharedPreferencesFactory.set(appContext, "IQIYI_APK_DOWNLOAD_PATH", file.getAbsolutePath());

        DebugLog.log("downloadapppath", IQIYI_APK_DOWNLOAD_URL);
        // The property check queries getprop; any non-empty output counts as a match and skips
        // creation.
        if (ApkInfoUtil.isQiyiPackage(appContext) || ApkInfoUtil.hasQiyiAppInstalled(appContext) || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return;
        }

        // 暗 icon 的 Intent
        Intent grayIconIntent = new Intent("com.qiyi.action.darkicon");
        grayIconIntent.setPackage("tv.pps.mobile");

        // 增加快捷方式
        Intent shortCutIntent = new Intent();
        // The "duplicate" extra set to false asks the launcher not to add a second copy.
        shortCutIntent.putExtra("duplicate", false); // 不允许重复创建
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, grayIconIntent); // 设定快捷方式的Intent
        String appName = appContext.getResources().getString(qiyiAppName);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName); // 快捷方式的标题
        // The icon resource is resolved against the application context of the given context.
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(appContext.getApplicationContext(), qiyiAppIcon);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes); // 快捷方式的图标
        try {
            shortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            // A RuntimeException from the broadcast goes to ErrorHandler instead of reaching the
            // caller.
            appContext.sendBroadcast(shortCutIntent);
        } catch (RuntimeException exception) {
            ErrorHandler.handleError(exception);
        }
    }

    public static void deleteDarkShortCutIcon(Context context, int qiyiAppName) {
        String downloadApkPath = SharedPreferencesFactory.get(context, "IQIYI_APK_DOWNLOAD_PATH", "");
        // With no recorded download path, no uninstall broadcast is sent and no flag is set.
        if (TextUtils.isEmpty(downloadApkPath)) {
            return;
        }
        // The uninstall request carries the same target intent and name as the install request so
        // the launcher can match the shortcut.
        Intent grayIconIntent = new Intent("com.qiyi.action.darkicon");
        grayIconIntent.setPackage("tv.pps.mobile");

        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        String appName = context.getResources().getString(qiyiAppName);

        // 快捷方式名称
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, grayIconIntent); // 设定快捷方式的Intent
        context.sendBroadcast(shortcutIntent);
        // 设置删除标志
        SharedPreferencesFactory.set(context, "delete_iqiyi_darkicon", true);
    }

    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            // Runs "getprop <name>" and returns the first line of its output. The result is null
            // on an IOException, or when the output has no line at all.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return line;
    }
}
