package org.velreren.basecore.widget.commonwebview.webviewutils;

import android.content.Context;

import org.velreren.basecore.utils.SharedPreferencesFactory;

/**
 * Cloud switches of the web container's features, stored in "webview_sp" under the feature's
 * name; a feature is on unless its switch says "0".
 */
public class CommonOldWebViewHelper {

    private final Context mContext;

    private CommonOldWebViewHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public static CommonOldWebViewHelper getInstance(Context context) {
        return new CommonOldWebViewHelper(context);
    }

    public boolean isUseNewWebView2Load(String feature) {
        return !"0".equals(SharedPreferencesFactory.get(mContext, feature, "1", "webview_sp"));
    }
}
