/*
 * Holds shared constants and mutable static values. setAppKey ignores null or empty keys, so
 * param_mkey_phone keeps its previous value, which is null until it is first set.
 */
package org.velreren.context.constants;

import android.text.TextUtils;

/**
 * 应用通用的常量放在这里.<br/>
 * 专用的常量放在那个模块/类的子常量类里面.<br/><br/>
 * 
 * AppConstants.java<br/>
 * 
 */
public final class AppConstants {

    private AppConstants() {
    }

    public static final String S_DEFAULT = "-1";

    @Deprecated
    public static String param_mkey_phone;

    public static void setAppKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            param_mkey_phone = key;
        }
    }

    public static final String WEIXIN_PPS_SHARE_APP_ID = "YOUR_WEIXIN_PPS_SHARE_APP_ID";
    /**
     * Not final, unlike the line above, so callers may replace it at run time.
     */
    public static String WEIXIN_SHARE_APP_ID = "YOUR_WEIXIN_SHARE_APP_ID";
    public static String KEY_QIYI_CLIENT_VERSION_FOR_HUIDU = "";
}
