/*
 * Lazily builds one process-wide executor with four threads and an unbounded queue, handed out
 * through getInstance. Tasks beyond four wait in the queue in arrival order, and idle threads,
 * core ones included, end after 30 seconds and are started again on demand.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared pool for short background work.
 */
public class ThreadPoolManager {
    private static final int CORE_POOL_SIZE = 4;
    private static final long KEEP_ALIVE_SECONDS = 30L;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile ThreadPoolManager sInstance;

    private final ThreadPoolExecutor mExecutor;

    private ThreadPoolManager() {
        // With core size equal to max size and an unbounded queue, the pool never grows past four
        // threads and extra tasks queue instead of being rejected.
        mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadPoolManager();
                }
            }
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        // Null tasks are ignored instead of reaching the executor, which would throw.
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }

    /**
     * Drops a task that has not started yet.
     */
    public void remove(Runnable runnable) {
        if (runnable != null) {
            // Removal matches the same Runnable instance still waiting in the queue; a task
            // already running is not affected.
            mExecutor.remove(runnable);
        }
    }
}
