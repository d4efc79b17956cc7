/*
 * Builds the thread pools used by the detection engine. createNormalExecutor combines fixed sizing
 * constants, a bounded queue, a discard policy and a naming thread factory into one
 * ThreadPoolExecutor. Each pool gets its own factory, so thread numbering restarts at 1 for every
 * pool.
 */
package com.huawei.detectrepair.detectionengine.concurrency;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 线程池工具类，提供以下功能：
 * 1创建标准线程池
 */

public class ExecutorUtil {
    /**
     * 线程名和序列号分割符
     */
    private static final String THREAD_NAME_SEPERATOR = " #";

    /**
     * 正常线程池:核心线程数
     */
    private static final int CORE_POOL_SIZE = 4;

    /**
     * 正常线程池:最大线程数
     */
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 3;

    /**
     * 非核心线程的超时时长，单位:秒
     */
    private static final long KEEP_ALIVE = 1L;

    /**
     * Capacity of each pool's task queue; it bounds waiting tasks, not threads.
     */
    private static final int MAX_POOL_SIZE = 256;

    /**
     * 私有构造
     */
    private ExecutorUtil() {
    }

    /**
     * 创建标准的线程池
     *
     * @param executorName 线程名前缀
     * @param allowCore 是否允许核心线程超时
     * @return 线程池
     */
    public static ThreadPoolExecutor createNormalExecutor(String executorName, boolean allowCore) {
        // Only 4 threads run until 256 tasks are waiting. Extra threads, up to 12, start only once
        // the queue is full. After that, DiscardPolicy drops new tasks silently, without an
        // exception.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(MAX_POOL_SIZE),
                new DetectionThreadFactory(executorName),
                new ThreadPoolExecutor.DiscardPolicy());
        // When true, idle core threads also end after the 1-second keep-alive, so an unused pool
        // can shrink to zero threads.
        if (allowCore) {
            executor.allowCoreThreadTimeOut(allowCore);
        }
        return executor;
    }

    private static class DetectionThreadFactory implements ThreadFactory {
        private final AtomicLong mCount = new AtomicLong(1L);

        private String mExecutorName;

        DetectionThreadFactory(String executorName) {
            mExecutorName = executorName;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named as prefix, " #", then a counter from 1, e.g. "DetectTaskExecutor
            // #1". The atomic counter keeps names unique when threads are created concurrently.
            return new Thread(
                    runnable, mExecutorName + THREAD_NAME_SEPERATOR + mCount.getAndIncrement());
        }
    }
}
