// Stand-in for JPush's UrlHelper (vendor AAR): whether a push message's page url can be loaded.
package cn.jpush.android.helper;

import android.webkit.URLUtil;

public class UrlHelper {
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url);
    }
}
