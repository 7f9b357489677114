/*
 * Adds or replaces query parameters on URL text held in a StringBuilder. The String overload
 * copies into a builder. The builder overload rewrites keys already present with a regex and
 * collects the rest, then passes them to appendParam. appendParam uses preAppendParam to make sure
 * a "?" or "&" separator ends the URL before writing key=value pairs. isCardV3Url separately
 * checks for an exact card_v=3.0 pair.
 */
package org.velreren.context.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UrlParamUtils
 *
 */

public class UrlParamUtils {

    /**
     * 拼接或者替换url参数
     *
     * @param url   待处理的url
     * @param param 待拼接的参数
     * @return 处理完的url
     */
    public static String appendOrReplaceUrlParameter(String url, LinkedHashMap<String, String> param) {

        // A null url or null map returns url as is; otherwise a new String is returned.
        if (url != null && param != null) {
            StringBuilder urlBuilder = new StringBuilder(url);
            appendOrReplaceUrlParameter(urlBuilder, param);
            return urlBuilder.toString();
        }
        return url;
    }

    /**
     * 拼接或者替换url参数
     * <p/>
     * 1.如果url里不存在param中的参数,则在url后面增加param中的参数
     * 2.如果url里存在param中的参数,则替换相应参数
     *
     * @param urlBuilder 待处理的url Builder
     * @param param      参数数据
     * @return
     */
    public static StringBuilder appendOrReplaceUrlParameter(StringBuilder urlBuilder, LinkedHashMap<String, String> param) {

        if (urlBuilder == null || param == null || param.isEmpty()) {
            return urlBuilder;
        }
        LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
        String urlStr = urlBuilder.toString();

        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Pairs with an empty key or null value are skipped, but an empty-string value is
            // kept.
            if (TextUtils.isEmpty(key) || value == null) {
                continue;
            }

            // The regex needs a separator right before the key and "=" right after it, so "xx="
            // does not match key "x". replaceAll keeps the separator and key and swaps every
            // matching value, for example "h?x=1&y=2" becomes "h?x=9&y=2". quoteReplacement keeps
            // "$" and "\" in the value literal.
            String regex = "([&|?]" + Pattern.quote(key) + "=)(?:[^&]*)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(urlStr);
            boolean isExist = matcher.find();
            if (isExist) {
                urlStr = matcher.replaceAll("$1" + Matcher.quoteReplacement(value));
            } else {
                tempMap.put(key, value);
            }
        }
        // The rewritten text is copied back into the caller's builder so it is changed in place
        // before the missing keys are appended.
        urlBuilder.replace(0, urlBuilder.length(), urlStr);
        appendParam(urlBuilder, tempMap);
        return urlBuilder;
    }

    /**
     * 拼接url参数
     *
     * @param urlBuilder
     * @param param
     * @return
     */
    public static StringBuilder appendParam(StringBuilder urlBuilder, LinkedHashMap<String, String> param) {
        if (param == null || param.isEmpty() || urlBuilder == null) {
            return urlBuilder;
        }

        urlBuilder = preAppendParam(urlBuilder);
        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || value == null) {
                continue;
            }
            urlBuilder.append(key);
            urlBuilder.append("=");
            urlBuilder.append(value);
            urlBuilder.append("&");
        }

        // Drops the "&" written after the last pair, or one that preAppendParam added when every
        // pair was skipped.
        int delIndex = urlBuilder.length() - 1;
        if (delIndex >= 0) {
            char lastChar = urlBuilder.charAt(delIndex);
            if (lastChar == '&') {
                urlBuilder.deleteCharAt(delIndex);
            }
        }
        return urlBuilder;

    }


    /**
     * 向url中添加参数为追加参数做准备
     *
     * @param urlBuilder
     * @return
     */
    public static StringBuilder preAppendParam(StringBuilder urlBuilder) {
        if (urlBuilder == null) {
            return urlBuilder;
        }
        // Without "?", one is appended. With "?", an "&" is added unless the URL already ends in
        // "&" or "?": "h" becomes "h?", "h?a=1" becomes "h?a=1&", and "h?" stays as it is.
        int index = urlBuilder.indexOf("?");
        if (index >= 0) {
            char lastChar = urlBuilder.charAt(urlBuilder.length() - 1);
            if (lastChar != '&' && lastChar != '?') {
                urlBuilder.append("&");
            }
        } else {
            urlBuilder.append("?");
        }
        return urlBuilder;
    }

    public static boolean isCardV3Url(StringBuilder url) {
        if (url == null) {
            return false;
        }
        String prefix = "card_v=3.0";
        boolean isPrefix = false;
        boolean isSuffix = false;
        // Only the first occurrence is checked, and it must start after index 0. It must be
        // preceded by "&" or "?" and followed by "&" or the end: "h?card_v=3.0&a=1" is true,
        // "h?card_v=3.01" is false.
        int index = url.indexOf(prefix);
        if (index > 0) {
            char c1 = url.charAt(index - 1);
            if (c1 == '&' || c1 == '?') {
                isPrefix = true;
            }
            index += prefix.length();
            if (index < url.length()) {
                char c2 = url.charAt(index);
                if (c2 == '&') {
                    isSuffix = true;
                }
            } else {
                isSuffix = true;
            }

        }
        return isPrefix && isSuffix;


    }
}
