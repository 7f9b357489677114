/*
 * Single callback that delivers a NetworkPerformanceEntity when a request ends.
 */
package org.velreren.net.performance;

public interface INetworkPerformanceCallback {
    void onRequestEnd(NetworkPerformanceEntity entity);
}
