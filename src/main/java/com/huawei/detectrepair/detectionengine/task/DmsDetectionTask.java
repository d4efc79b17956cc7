/*
 * Runs the dmd status parse on the shared detection thread pool and blocks the calling thread
 * until the parse finishes or ten seconds pass. The record it returns holds only the status: -1
 * without a context, otherwise 2.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.huawei.detectrepair.detectionengine.detections.function.dmd.DsmStatusCheck;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Detection task for dmd.
 *
 */
public class DmsDetectionTask extends DetectionTask {
    private static final String TAG = "DmsDetectionTask";

    /**
     * A single-count latch created once per task instance; the pool task counts it down when
     * parseDmd returns.
     */
    private CountDownLatch mAsyncCountDownLatch = new CountDownLatch(1);

    public DmsDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DsmStatusCheck dmdCheck = new DsmStatusCheck(mDetectFlag);
        ResultRecord result = new ResultRecord(getTaskId());
        // Checked before anything is queued, so a missing context returns status -1 without
        // touching the pool.
        if (mContext == null) {
            result.setStatus(-1);
            return result;
        }
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            dmdCheck.parseDmd(mContext);
            mAsyncCountDownLatch.countDown();
        });
        try {
            // The waiting result is ignored, so a timeout or an interrupt falls through to the
            // same status as a finished parse.
            mAsyncCountDownLatch.await(10000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
            Log.e(TAG, "await InterruptedException");
        }
        result.setStatus(2);
        return result;
    }
}
