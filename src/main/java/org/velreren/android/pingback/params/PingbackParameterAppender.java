/*
 * Single-method contract through which an appender adds parameters to a given Pingback and returns
 * a boolean.
 */
package org.velreren.android.pingback.params;

import android.support.annotation.NonNull;

import org.velreren.android.pingback.Pingback;

/**
 * 公共参数Appender接口
 */
public interface PingbackParameterAppender {
    boolean appendParameter(@NonNull Pingback pingback);
}
