/*
 * Lazily creates one process-wide single-thread executor using double-checked locking on a
 * volatile field, so every caller gets the same executor and queued tasks run one at a time in
 * order.
 */
package com.huawei.hwdetectrepair.remotelog.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread Manager
 */
public class ThreadManager {
    private static volatile ExecutorService sSingleExecutor;

    private ThreadManager() {
    }

    /**
     * Get Single thread pool
     *
     * @return executorService
     */
    public static ExecutorService getSingleExecutor() {
        if (sSingleExecutor == null) {
            synchronized (ThreadManager.class) {
                if (sSingleExecutor == null) {
                    sSingleExecutor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return sSingleExecutor;
    }
}
