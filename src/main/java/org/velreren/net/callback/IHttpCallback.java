package org.velreren.net.callback;

import org.velreren.net.exception.HttpException;

/**
 * The answer of an asynchronous request, on the thread the request asked for.
 */
public interface IHttpCallback<T> {
    void onResponse(T result);

    void onErrorResponse(HttpException exception);
}
