package org.velreren.net.performance;

import java.util.HashMap;
import java.util.List;

/**
 * Receives a request's performance data after delivery, one map per attempt.
 */
public interface IRequestPerformanceDataCallback {
    void onRequestEnd(List<HashMap<String, Object>> performanceData);
}
