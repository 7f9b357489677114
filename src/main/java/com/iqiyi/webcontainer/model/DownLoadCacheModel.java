package com.iqiyi.webcontainer.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads started from pages in this process: page URL to download URL (urlMap), and download
 * URL to app name (nameMap).
 */
public class DownLoadCacheModel {

    public static Map<String, String> urlMap = new HashMap<>();
    public static Map<String, String> nameMap = new HashMap<>();
}
