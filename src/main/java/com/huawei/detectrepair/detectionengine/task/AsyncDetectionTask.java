/*
 * Base class for tasks whose detection runs on the DetectTaskExecutor pool while the calling
 * thread waits on a private lock. The wait ends when onTestComplete sends a notify or when a
 * timeout set by the detect flag runs out. finishTest then runs, and formDetectionRecord builds
 * the result from the last success flag. Subclasses implement asyncPerformDetection and end it by
 * calling onTestComplete, either directly or through a detection that has this task as its
 * listener.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * AsyncDetectionTask
 *
 */

public abstract class AsyncDetectionTask extends DetectionTask implements TaskListenerInterface {
    private static final String TAG = "AsyncDetectionTask";
    // Async detection wait max time out is ten seconds
    private static final long WAIT_TIME_OUT = 10000;
    // Async detection wait max time out is sixty seconds
    protected static final long WAIT_LONG_TIME_OUT = 60000;
    private final Object mAsyncLock = new Object();
    /**
     * Stays false unless onTestComplete sets it, so a timeout produces a failed record. It is
     * written under mAsyncLock.
     */
    private boolean mIsDetectSucceed = false;


    public AsyncDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    /**
     * Flags 1 and 2 get 60 seconds and every other flag gets 10 seconds.
     */
    protected long getWaitTime() {
        if (mDetectFlag == 2) {
            return WAIT_LONG_TIME_OUT;
        }
        if (mDetectFlag == 1) {
            return WAIT_LONG_TIME_OUT;
        }
        return WAIT_TIME_OUT;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            Log.i(TAG, getTaskId() + " start");
            // perform async detection
            asyncPerformDetection();
        });
        try {
            synchronized (mAsyncLock) {
                long waitTime = getWaitTime();
                Log.d(TAG, "waitTime is: " + waitTime);
                long startTime = System.currentTimeMillis();
                // wait releases mAsyncLock, which lets the pool thread enter onTestComplete and
                // send its notify.
                mAsyncLock.wait(waitTime);
                // Elapsed time tells a timeout apart from a notify: a start at 1000 ms with a
                // 10000 ms wait logs a timeout if the thread wakes at 11000 ms or later.
                if (System.currentTimeMillis() >= startTime + waitTime) {
                    Log.d(TAG, "wait timeout for detection : " + getTaskId());
                }
            }
        } catch (InterruptedException e) {
            // An interrupt only writes a log entry, and the record is still built from the current
            // flag.
            Log.e(TAG, "thread interrupted");
        }
        // Runs even after a timeout and always before the record is built.
        finishTest();
        return formDetectionRecord(mIsDetectSucceed);
    }

    /**
     * form DetectionRecord, default just record success status
     *
     * @param isSucceed detection is succeed
     * @return DetectionRecord
     */
    protected ResultRecord formDetectionRecord(boolean isSucceed) {
        ResultRecord record = new ResultRecord(getTaskId());
        setDetectResultStatus(isSucceed, record);
        return record;
    }

    /**
     * finishTest
     */
    protected void finishTest() {
        Log.i(TAG, getTaskId() + " finish");
    }

    /**
     * The end of the detection callback function
     */
    @Override
    public final void onTestComplete(boolean isSuccess) {
        Log.d(TAG, "detection complete for " + getTaskId());
        // notify for finish
        synchronized (mAsyncLock) {
            mIsDetectSucceed = isSuccess;
            // A single notify is enough because only the thread in performDetectionInner waits on
            // this lock.
            mAsyncLock.notify();
        }
    }

    @Override
    public void onTestBegin(String testId) {
    }

    /**
     * asyncPerformDetection
     */
    protected abstract void asyncPerformDetection();
}
