package com.iqiyi.video.download.filedownload.utils;

import java.io.File;

import org.velreren.video.module.download.exbean.XTaskBean;

/**
 * Storage checks for the volume a download is saved to.
 */
public class FileDownloadHelper {
    /** Below this much free space the card counts as full. */
    static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    /**
     * Before a start: a bean without a save path cannot fill anything.
     */
    public static <B extends XTaskBean> boolean isSDFull(B bean) {
        return bean != null && bean.getDownloadPath() != null && isSDFullSync(bean);
    }

    /**
     * Asks the file system now, on every progress report of a running download.
     */
    public static <B extends XTaskBean> boolean isSDFullSync(B bean) {
        File dir = new File(bean.getDownloadPath()).getAbsoluteFile();
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir == null || dir.getUsableSpace() < MIN_FREE_BYTES;
    }
}
