/*
 * Predicates that classify a URI or URL string by its "card_v" query parameter or by a path
 * fragment it contains.
 */
package org.velreren.context.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.qiyi.baselib.utils.StringUtils;

public class UriHelper {
    public static boolean isCardV3Url(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Exact string match: "...?card_v=3.0" gives true, while "card_v=3" or a missing parameter
        // gives false.
        return "3.0".equals(uri.getQueryParameter("card_v"));
    }

    public static boolean isCardV3Url(String uriString) {
        // An empty string gives false without being parsed.
        return StringUtils.isEmpty(uriString) ? false : UriHelper.isCardV3Url(Uri.parse(uriString));
    }

    public static boolean isCardV2Url(Uri uri) {
        if (uri == null) {
            return false;
        }
        return "2.0".equals(uri.getQueryParameter("card_v"));
    }

    public static boolean isGetPluginListUrl(String url) {
        // A plain substring test, so the fragment may appear anywhere in the URL, including the
        // query.
        return TextUtils.isEmpty(url) ? false : url.contains("/fusion/3.0/plugin");
    }
}
