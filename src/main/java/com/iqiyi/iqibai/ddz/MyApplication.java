/*
 * Application class that initializes the app's libraries at process start. attachBaseContext
 * installs MultiDex before handing the application to GamePlatform. onCreate then sets up HTTP,
 * pingback reporting, LinkedMeSdk, the ad SDK and the router, and on API 28 and later sets
 * ActivityThread's hidden-API warning flag by reflection.
 */
package com.iqiyi.iqibai.ddz;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.iqiyi.iqibai.patch.LinkedMeSdk;
import com.iqiyi.sdk.platform.GamePlatform;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.velreren.android.pingback.PingbackInitHelper;
import org.velreren.android.pingback.PingbackManager;
import org.velreren.android.pingback.context.AbsParameterDelegate;
import org.velreren.net.HttpManager;
import org.velreren.video.router.QYRouterInitializer;

public class MyApplication extends Application {
    private static final String TAG="MyApplication";
    /**
     * Value reported as the p1 pingback parameter by PingbackContextImpl.
     */
    private static final String P1 = "2_22_222";

    @Override
    protected void attachBaseContext(Context base) {
        Log.d(TAG, "attachBaseContext: ");
        super.attachBaseContext(base);
        // MultiDex must be installed before classes from secondary dex files are loaded, so it
        // comes before the GamePlatform call.
        MultiDex.install(this);

        GamePlatform.getInstance().initApplication(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        HttpManager.getInstance().initHttpEnvironment(this, new HttpManager.Builder());
        PingbackInitHelper.initPingbackManager(this, new PingbackContextImpl());
        // The manager is started only after PingbackInitHelper has configured it with the
        // parameter delegate.
        PingbackManager.start();
        LinkedMeSdk.getInstance().init(this);

        TTAdSdk.init(this,
                new TTAdConfig.Builder()
                        //聚合广告后台上的广告的appId
                        .appId("YOUR_PANGLE_APP_ID")
                        .useTextureView(false)
                        .appName("Sample Card Game")
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(false)
                        .debug(false)
                        //允许直接下载的网络状态集合
                        .directDownloadNetworkType(4, 3)
                        //穿山甲SDK：此扩展配置项用于支持多进程，媒体可选择传入的为true
                        .supportMultiProcess(true)
                        .build());



        // Suppress the hidden API warning dialog on Android P and above
        if (Build.VERSION.SDK_INT >= 28) {
            closeAndroidPDialog();
        }

        new QYRouterInitializer.Builder()
                .context(this)
                .isDebug(false)
                .autoRegister(true)
                .build()
                .init();
    }

    /**
     * The two lookups sit in separate try blocks so a failure in the first does not skip the
     * second; any exception is printed and startup continues.
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver, and the flag
            // is then set on the returned instance.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Supplies the pingback parameters: p1 returns the fixed P1 value and u returns null.
     */
    private static class PingbackContextImpl extends AbsParameterDelegate {

        @Override
        public String p1() {
            return P1;
        }

        @Override
        public String u() {
            return null;
        }

    }


}
