package org.velreren.net.exception;

import org.velreren.net.adapter.NetworkResponse;

/**
 * The server refused the request's credentials (401 or 403).
 */
public class AuthFailureException extends HttpException {

    public AuthFailureException(NetworkResponse response) {
        super(response, "Auth failure " + (response != null ? response.statusCode : -1));
    }
}
