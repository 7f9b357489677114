package org.velreren.android.pingback.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 提供内置公共参数获取接口
 */

public class BuiltinParameters {
    /**
     * Static forwarding layer only; every method delegates to BuiltinParametersInternal, which is
     * restricted to the library group.
     */
    private BuiltinParameters() {

    }

    /**
     * 获取iqid参数值
     * @param context mainContext
     * @return iqid参数值
     */
    @NonNull
    public static String iqid(Context context) {
        // Returns an empty string, never null, when the context is null or no id is available.
        return BuiltinParametersInternal.iqid(context);
    }

    /**
     * 获取base iqid参数值
     * @param context mainContext
     * @return base iqid参数值
     */
    @NonNull
    public static String biqid(Context context) {
        return BuiltinParametersInternal.biqid(context);

    }

    /**
     * 获取De参数
     * @return De参数值
     */
    @NonNull
    public static String buildDe() {
        return BuiltinParametersInternal.buildDe();
    }

    /**
     * 获取Ce参数
     * @param usrid 用户ID, 可为空
     * @return Ce参数值
     */
    @NonNull
    public static String buildCe(@Nullable String usrid) {
        // A null user id is treated as empty; the result differs on every call because it mixes in
        // the time and a random number.
        return BuiltinParametersInternal.buildCe(usrid);
    }

    /**
     * 获取citime参数
     * @return citime时间戳
     */
    public static long citimeInMillis() {
        return BuiltinParametersInternal.citime();
    }

    /**
     * 根据key获取sid参数值
     * @param statisticsSdkKey key for statisticsSdk
     * @return 获取对应statisticsSdkKey的 sid 的参数值
     */
    public static String sid(String statisticsSdkKey) {
        return BuiltinParametersInternal.sid(statisticsSdkKey);
    }
}
