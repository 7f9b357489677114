package org.velreren.net.dispatcher;

import org.velreren.net.Request;

/**
 * Sees, and may change, every request once before its first attempt.
 */
public interface IHttpInterceptor {
    void intercept(Request<?> request);
}
