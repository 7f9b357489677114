package org.velreren.net.dispatcher;

import org.velreren.net.Request;
import org.velreren.net.Response;
import org.velreren.net.exception.HttpException;

/**
 * Sees every answer before the callback: the response, or the error with a null response.
 */
public interface IHttpResponseInterceptor {
    void intercept(Request<?> request, Response<?> response, HttpException error);
}
