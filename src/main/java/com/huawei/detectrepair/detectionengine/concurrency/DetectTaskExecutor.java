/*
 * Runs detection tasks on one shared pool built by ExecutorUtil, so every instance of this
 * executor feeds the same static THREAD_POOL_EXECUTOR.
 */
package com.huawei.detectrepair.detectionengine.concurrency;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 检测任务执行执行器
 *
 */

public class DetectTaskExecutor implements Executor {
    /**
     * Log标签
     */
    private static final String TAG = "DetectTaskExecutor";

    /**
     * 标准的线程池，用于支撑检测专项及子任务的运行
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR =
            ExecutorUtil.createNormalExecutor("DetectTaskExecutor", true);

    @Override
    public void execute(Runnable command) {
        // A null command is logged and dropped instead of being passed on, because
        // ThreadPoolExecutor.execute throws NullPointerException for null.
        if (command == null) {
            Log.e(TAG,"execute, parma is null!");
            return;
        }
        THREAD_POOL_EXECUTOR.execute(command);
    }
}
