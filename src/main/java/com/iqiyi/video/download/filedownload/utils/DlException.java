/*
 * Passes an exception to the shared ExceptionUtils stack-trace printer.
 */
package com.iqiyi.video.download.filedownload.utils;

import org.velreren.basecore.utils.ExceptionUtils;

public class DlException {

    public static void printStackTrace(Exception e) {
        ExceptionUtils.printStackTrace(e);
    }
}
