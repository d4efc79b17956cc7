/*
 * Runs the reliability-enhanced stability detection on the asynchronous path and turns its status
 * code into a record status. asyncPerformDetection creates the detection, runs it and reports
 * completion with true whatever the outcome. formDetectionRecord later reads the status from
 * mDetection, so it depends on that field having been set by the earlier call.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.stability.ReliabilityEnhancedDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * ReliabilityEnhancedDetectionTask for ReliabilityEnhancedDetection test task
 *
 */
public class ReliabilityEnhancedDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "ReliabilityEnhancedDetectionTask";
    /**
     * Set only in asyncPerformDetection, so it stays null if the record is formed before detection
     * has run.
     */
    private ReliabilityEnhancedDetection mDetection;

    /**
     * ReliabilityEnhancedDetectionTask
     *
     * @param context       context
     * @param taskId        task id
     * @param detectionFlag detect flag
     */
    public ReliabilityEnhancedDetectionTask(Context context, String taskId, int detectionFlag) {
        super(context, taskId, detectionFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new ReliabilityEnhancedDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.startDetection();
        onTestComplete(true);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isCompleted) {
        final ResultRecord detectionRecord = new ResultRecord(getTaskId());
        // Fallback used when no detection exists, so a null mDetection leads to record status 3,
        // the same as any non-zero detection status such as 1.
        int detectionResult = 3;
        if (mDetection != null) {
            detectionResult = mDetection.getStatusDetection();
        }
        if (detectionResult == 0) {
            detectionRecord.setStatus(2);
        } else {
            detectionRecord.setStatus(3);
        }

        return detectionRecord;
    }

    @Override
    protected void finishTest() {
        Log.d(TAG, "ReliabilityEnhancedDetectionTask finish");
    }
}
