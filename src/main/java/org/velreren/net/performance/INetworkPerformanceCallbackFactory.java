package org.velreren.net.performance;

/**
 * Gives each new request the callback that receives its performance entity.
 */
public interface INetworkPerformanceCallbackFactory {
    INetworkPerformanceCallback create();
}
