package org.velreren.net.exception;

import java.net.UnknownHostException;

import org.velreren.net.Request;

/**
 * Error numbers of a request. 8001xxxx are network failures (0301 DNS, 0801 other I/O; BasicNetwork
 * sets the timeout, connect and SSL ones itself), 8003xxxx a server answer with status xxxx.
 */
public class Errno {

    public static void setErrno(Request<?> request, Exception e) {
        request.setErrno(e instanceof UnknownHostException ? 80010301 : 80010801);
    }

    public static void setServerErrno(Request<?> request, int statusCode) {
        request.setErrno(80030000 + statusCode);
    }
}
