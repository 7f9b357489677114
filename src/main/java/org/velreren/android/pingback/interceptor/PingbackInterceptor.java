package org.velreren.android.pingback.interceptor;

import org.velreren.android.pingback.Pingback;

/**
 * Returns false to drop the pingback before it is stored or sent.
 */
public interface PingbackInterceptor {
    boolean intercept(Pingback pingback);
}
