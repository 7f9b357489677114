/*
 * Checks and opens the app's notification permission through one shared instance, using
 * AppActivity.instance as context. isNotificationOpened reads the hidden AppOpsManager operation
 * for posting notifications by reflection and compares its mode with MODE_ALLOWED.
 * openNotificationSetting starts the system app-details screen for this package.
 */
package com.iqiyi.iqibai.patch;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.javascript.AppActivity;

public class SystemSetting {

    private static final String TAG = "SystemSetting";

    private static final SystemSetting instance = new SystemSetting();

    public static SystemSetting getInstance() {
        return instance;
    }

    public boolean isNotificationOpened() {
        /**
         * @desc 判断Notification是否开启
         */
        Context context = AppActivity.instance.getApplicationContext();
        AppOpsManager appOpsManager =(AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        boolean status = false;
        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            // checkOpNoThrow and OP_POST_NOTIFICATION are found by reflection; if either is
            // absent, the matching catch below leaves the result false.
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so Field.get ignores its argument; passing Integer.class has no
            // effect.
            int value = (int)opPostNotificationValue.get(Integer.class);
            // True only when the mode equals MODE_ALLOWED; every other mode counts as off.
            status = ((int)checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            status = false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            status = false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            status = false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            status = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            status = false;
        }

        return status;
    }

    public void openNotificationSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI built with fromParts points the app-details screen at this app; the screen
        // opened is app details, not a notifications-only page.
        Uri uri = Uri.fromParts("package", AppActivity.instance.getPackageName(), null);
        intent.setData(uri);
        AppActivity.instance.startActivity(intent);
    }
}
