package com.huawei.remoterepair.repairutil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the remote repair's background work on one worker thread.
 */
public final class ThreadUtil {
    /**
     * One worker runs tasks one at a time in submission order, so a task that blocks delays every
     * later one.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ThreadUtil() {
    }

    /**
     * Runs the task on the worker thread.
     *
     * @param runnable the task
     */
    public static void execute(Runnable runnable) {
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }
}
