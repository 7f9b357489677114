/*
 * Carries why a request failed, the server's answer if one arrived, and the time spent on the
 * network. Every public constructor funnels into the one private constructor.
 */
package org.velreren.net.exception;

import org.velreren.net.adapter.NetworkResponse;

/**
 * A failed request. getCause() is the underlying exception, networkResponse the answer when there
 * was one.
 */
public class HttpException extends Exception {

    public final NetworkResponse networkResponse;

    private long networkTimeMs;

    public HttpException(String message) {
        this(null, message, null);
    }

    public HttpException(String message, Throwable cause) {
        this(null, message, cause);
    }

    public HttpException(Throwable cause) {
        // When built from a cause alone, the message is the cause's toString(), or null when the
        // cause is null.
        this(null, cause != null ? cause.toString() : null, cause);
    }

    public HttpException(NetworkResponse response, String message) {
        this(response, message, null);
    }

    public HttpException(NetworkResponse response, Throwable cause) {
        this(response, cause != null ? cause.toString() : null, cause);
    }

    /**
     * Same as the (response, cause) form, with the arguments in the other order.
     */
    public HttpException(Throwable cause, NetworkResponse response) {
        this(response, cause);
    }

    private HttpException(NetworkResponse response, String message, Throwable cause) {
        super(message, cause);
        this.networkResponse = response;
    }

    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }
}
