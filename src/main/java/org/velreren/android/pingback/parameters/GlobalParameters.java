/*
 * Puts GlobalExtraParameters into the appender chain: each call copies every registered global
 * into the pingback, and keys the pingback already holds are left as they are.
 */
package org.velreren.android.pingback.parameters;

import android.support.annotation.NonNull;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.params.GlobalExtraParameters;
import org.velreren.android.pingback.params.PingbackParameterAppender;

/**
 * Appends the global extra parameters.
 */
public class GlobalParameters implements PingbackParameterAppender {
    @Override
    public boolean appendParameter(@NonNull Pingback pingback) {
        GlobalExtraParameters.appendTo(pingback);
        // True whatever was added, including when no globals are registered.
        return true;
    }
}
