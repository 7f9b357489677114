/*
 * Answers which app build is running by comparing Context.getPackageName() with fixed package-name
 * constants, and checks whether the main package is installed. Each check is an exact string
 * comparison, so a package name matching none of the constants makes every isXxx method return
 * false except isQiyiPackage.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qiyi.baselib.utils.app.ApkUtil;

public class ApkInfoUtil {
    /**
     * Each constant is built by replacing every '|' with '.', so the stored value is an ordinary
     * dotted package name, and the comparisons below use these dotted forms.
     */
    public static final String QIYI_PACKAGE_NAME = "com|qiyi|video".replace('|', '.');
    public static final String PPS_PACKAGE_NAME = "tv|pps|mobile".replace('|', '.');
    public static final String GPAD_PACKAGE_NAME = "com|qiyi|video|pad".replace('|', '.');
    public static final String QIYI_CARTOON_PACKAGE_NAME = "com|qiyi|video|child".replace('|', '.');
    public static final String PAOPAO_PACKAGE_NAME = "com|iqiyi|paopao".replace('|', '.');
    public static final String GPLAY_PACKAGE_NAME = "com|iqiyi|i18n".replace('|', '.');
    public static final String QIYI_SPEAKER_PACKAGE_NAME = "com|qiyi|video|speaker".replace('|','.');

    /**
     * Returns true for every package name except PPS_PACKAGE_NAME, so the pad, child, speaker and
     * other constants also count as true here.
     */
    public static boolean isQiyiPackage(@NonNull Context context) {
        String packageName = context.getPackageName();
        return !PPS_PACKAGE_NAME.equals(packageName);
    }
    public static boolean isSpeakerPackage(@NonNull Context context) {
        String packageName = context.getPackageName();
        return QIYI_SPEAKER_PACKAGE_NAME.equals(packageName);
    }

    public static boolean isPpsPackage(@NonNull Context context) {
        String packageName = context.getPackageName();
        return PPS_PACKAGE_NAME.equals(packageName);
    }

    public static boolean isQiyiHdPackage(@NonNull Context context) {
        String packageName = context.getPackageName();
        return GPAD_PACKAGE_NAME.equals(packageName);
    }

    public static boolean isGlayPackage(@NonNull Context context) {
        String packageName = context.getPackageName();
        return GPLAY_PACKAGE_NAME.equals(packageName);
    }

    public static boolean isComicPackage(@NonNull Context context) {
        String packageName = context.getPackageName();
        return QIYI_CARTOON_PACKAGE_NAME.equals(packageName);
    }

    @Deprecated
    public static String getAppId(@NonNull Context context) {
        return context.getPackageName();
    }

    @Deprecated
    public static int getAppid(@NonNull Context context) {
        String packageName = context.getPackageName();
        if (PPS_PACKAGE_NAME.equals(packageName)) {
            return 65;
        } else if (QIYI_PACKAGE_NAME.equals(packageName)) {
            return 42;
        } else {
            return 42;
        }
    }

    @Deprecated
    public static String getAgentType(Context context) {
        return PlatformUtil.getAgentType(context);
    }

    /**
     * Looks up QIYI_PACKAGE_NAME through ApkUtil.isAppInstalled, so the answer concerns that
     * package even when the running app is a different one.
     */
    public static boolean hasQiyiAppInstalled(@NonNull Context context) {
        return ApkUtil.isAppInstalled(context, QIYI_PACKAGE_NAME);
    }
}
