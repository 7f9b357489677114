package org.velreren.android.pingback.baseline.interceptor;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.interceptor.PingbackInterceptor;

/**
 * Drops a pingback that carries no parameters at all, neither its own nor in its URL.
 */
public class BaselineInterceptor implements PingbackInterceptor {
    @Override
    public boolean intercept(Pingback pingback) {
        return !pingback.getParams().isEmpty() || !pingback.getQueryParams().isEmpty();
    }
}
