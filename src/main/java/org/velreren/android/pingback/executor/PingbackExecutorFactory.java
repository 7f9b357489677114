package org.velreren.android.pingback.executor;

import java.util.concurrent.ExecutorService;

/**
 * Lets the host supply the executors the library runs its misc, preprocess and send work on.
 */
public interface PingbackExecutorFactory {
    ExecutorService createExecutor(String name);
}
