/*
 * Returns the Google advertising ID and keeps the first non-empty value in a static field for the
 * life of the process. getGaid answers from that field when it is set. Otherwise it runs
 * getGaidSync on the calling worker thread, or hands it to a pool and returns "" when called on
 * the main thread. getGaidSync first checks that the Play services package is installed, then
 * calls AdvertisingIdClient by reflection and falls back to this package's AdvertisingIdClient.
 * Once the reflective call has failed, a static flag sends every later lookup straight to the
 * fallback.
 */
package org.velreren.video.util.gaid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;

import org.velreren.video.util.ExecutorUtil;

/**
 * 获取google advertising ID工具类，
 * 优先通过反射调用"com.google.android.gms.ads"SDK获取GAID，失败时通过Service API获取。
 */
public class GaidUtil {
    private static final String GMS_PKG_NAME = "com.google.android.gms";
    /**
     * Any failure of the reflective path clears this flag, and nothing sets it back, so the
     * process uses getGaidByService from then on.
     */
    private static boolean sGmsExist = true;// 默认存在
    private static String sGaid = "";// 当前app周期内的全局缓存

    /**
     * 获取gaid
     */
    public static String getGaid(final Context context) {
        if (!TextUtils.isEmpty(sGaid)) {
            return sGaid;
        }

        // The lookup blocks, so on the main thread it runs on a pool thread and this call returns
        // "". A later call sees sGaid once that run has found an ID.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ExecutorUtil.getFixedExecutors().submit(new Runnable() {
                @Override
                public void run() {
                    getGaidSync(context);
                }
            });
            return "";
        } else {
            return getGaidSync(context);
        }
    }

    /**
     * 同步获取gaid
     */
    private static String getGaidSync(Context context) {
        // Without the package neither path is tried, and sGaid stays empty.
        if (!isGmsInstalled(context)) {
            return "";
        }

        return sGmsExist ? getGaidBySDK(context) : getGaidByService(context);
    }

    /**
     * 通过SDK获取GAID
     */
    private static String getGaidBySDK(Context context) {
        String gaid = "";
        try {
            // 通过反射调用sdk的方法
            Class<?> AdvertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method method = AdvertisingIdClientClass.getDeclaredMethod("getAdvertisingIdInfo", Context.class);
            method.setAccessible(true);// 私有化的方法，修改可访问性
            Object infoObject = method.invoke(null, context);
            // A null info object gives "" with no service fallback. Only an exception leads to
            // getGaidByService.
            if (null != infoObject) {
                Method declaredMethod = infoObject.getClass().getDeclaredMethod("getId");
                declaredMethod.setAccessible(true);
                gaid = (String) declaredMethod.invoke(infoObject);
            }
            if (!TextUtils.isEmpty(gaid)) {
                sGaid = gaid;// 覆盖缓存
            }
            return gaid == null ? "" : gaid;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // 针对不存在gms sdk的情况
            sGmsExist = false;
        } catch (Throwable e) {
            e.printStackTrace();
            sGmsExist = false;
        }
        // Reached only after an exception, by which point sGmsExist is already false.
        return getGaidByService(context);
    }

    /**
     * 通过Service API获取GAID
     */
    private static String getGaidByService(Context context) {
        String gaid = "";
        try {
            // Service API
            AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (null != info) {
                gaid = info.getId();
                // 缓存优化
                if (!TextUtils.isEmpty(gaid)) {
                    sGaid = gaid;// 覆盖缓存
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return gaid == null ? "" : gaid;
    }

    /**
     * 检测是否安装了gms服务
     */
    private static boolean isGmsInstalled(Context context) {
        // getPackageInfo throws when the package is absent, and the catch turns that into false.
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(GMS_PKG_NAME, 0);
            return null != packageInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
