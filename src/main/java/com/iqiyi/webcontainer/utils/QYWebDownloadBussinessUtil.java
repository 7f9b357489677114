package com.iqiyi.webcontainer.utils;

/**
 * The page-download business helper that the container releases when a page closes. Downloads in
 * this app live in the download module (AdAppDownloadUtils) and in DownLoadCacheModel, which
 * outlive the page, so there is nothing of the page's to release here.
 */
public class QYWebDownloadBussinessUtil {

    private static final QYWebDownloadBussinessUtil INSTANCE = new QYWebDownloadBussinessUtil();

    public static QYWebDownloadBussinessUtil getInstance() {
        return INSTANCE;
    }

    public void destroy() {
    }
}
