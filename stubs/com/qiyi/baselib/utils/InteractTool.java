package com.qiyi.baselib.utils;

/**
 * Stand-in for the maker's utility library (com.qiyi.baselib): remembers the web page being
 * loaded, for crash and feedback reports (this app has no reporter that reads it).
 */
public class InteractTool {

    private static volatile String sWebViewURL;

    public static void setWebViewURL(String url) {
        sWebViewURL = url;
    }
}
