package org.velreren.net.exception;

import org.velreren.net.HttpLog;
import org.velreren.net.Request;
import org.velreren.net.adapter.NetworkResponse;

/**
 * Reports an unexpected exception of a request. In crash mode (debug builds) it is thrown again, so
 * the fault shows at once.
 */
public class ExceptionHandler {

    public static boolean crashMode = false;

    public static void handleException(Request<?> request, NetworkResponse response, Exception e) {
        HttpLog.e(e, "request %s failed, status %s", request != null ? request.getUrl() : null,
                response != null ? response.statusCode : -1);
        if (crashMode) {
            throw new RuntimeException(e);
        }
    }
}
