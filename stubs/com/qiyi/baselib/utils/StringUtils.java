package com.qiyi.baselib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the maker's baselib StringUtils: emptiness test, URL encoding and number formatting.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** URL-encodes as UTF-8; null gives "". */
    public static String encoding(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    public static String encodingUTF8(String str) {
        return encoding(str);
    }

    /** A size with two decimals, e.g. 2.0f gives "2.00". */
    public static String calXB(float size) {
        return String.format(Locale.US, "%.2f", size);
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** The host of a URL, "" when it has none or does not parse. */
    public static String getHost(String url) {
        try {
            String host = new URI(url).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    /** The number in str, or defaultValue when str is not one. */
    public static int toInt(String str, int defaultValue) {
        try {
            return str == null ? defaultValue : Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** url with the signed-in user's cookie and uid appended as query parameters. */
    public static String appendUserInfo(String url, String authcookie, String uid) {
        if (url == null) {
            return null;
        }
        String separator = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?";
        return url + separator + "authcookie=" + encoding(authcookie) + "&uid=" + encoding(uid);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** text cut at each separator (taken literally); null when text is null. */
    public static String[] split(String separator, String text) {
        return text == null ? null : text.split(java.util.regex.Pattern.quote(separator), -1);
    }

    /** A byte count in B, KB, MB or GB with two decimals, e.g. 2048 gives "2.00KB". */
    public static String byte2XB(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f", size) + units[unit];
    }
}
