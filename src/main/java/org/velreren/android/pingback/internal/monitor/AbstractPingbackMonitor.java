/*
 * Gives every IPingbackMonitor callback except getName an empty body, so a subclass overrides only
 * the events it needs and still has to supply its own name; the class stays abstract and
 * package-private, so only monitors in this package build on it.
 */
package org.velreren.android.pingback.internal.monitor;

import android.support.annotation.Nullable;

import java.util.List;

import org.velreren.android.pingback.Pingback;

abstract class AbstractPingbackMonitor implements IPingbackMonitor {
    @Override
    public void start() {

    }

    @Override
    public void onAdd(@Nullable Pingback pingback) {

    }

    @Override
    public void onDiscard(Pingback pingback, int discardReason) {

    }

    @Override
    public void onRetry(Pingback pingback, int retryLeft) {

    }

    @Override
    public void onHandlePingback(@Nullable Pingback pingback, int action) {

    }

    @Override
    public void beforeSend(List<Pingback> pingbacks) {

    }

    @Override
    public void onSuccess(List<Pingback> pingbacks) {

    }

    @Override
    public void onFailure(List<Pingback> pingbacks) {

    }

    @Override
    public void reset() {

    }
}
