package org.velreren.context.error;

import org.velreren.basecore.utils.ExceptionUtils;

/**
 * Where the context library reports errors it recovers from.
 */
public class ErrorHandler {

    public static void handleError(Throwable throwable) {
        ExceptionUtils.printStackTrace(throwable);
    }
}
