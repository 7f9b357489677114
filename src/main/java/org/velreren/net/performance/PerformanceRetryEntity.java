/*
 * Holds per-attempt request statistics; the hash defaults to "0" and the counters and timeouts
 * default to zero.
 */
package org.velreren.net.performance;

import org.velreren.net.httpengine.eventlistener.StatisticsEntity;

public class PerformanceRetryEntity {
    String callHashCode = "0";
    StatisticsEntity okhttpEntity;
    int fallback = 0;
    int retryTime = 0;
    int connectTimeout = 0;
    int readTimeout = 0;
    int writeTimeout = 0;
    int requestTime = 0;
    int lastRequest = 0;
}
