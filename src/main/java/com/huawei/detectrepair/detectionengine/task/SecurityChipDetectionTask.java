/*
 * Talks to the security chip on the asynchronous path. The detection's integer result is kept in
 * mResult and reported to onTestComplete as success only when it is 0. formDetectionRecord later
 * passes the result unchanged into the record status.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.securitychip.SecurityChipDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * SecurityChipDetectionTask to real communicate with security chip
 *
 */
public class SecurityChipDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "SecurityChipDetectionTask";
    /**
     * Holds -1 until asyncPerformDetection stores the result, so a record formed before then
     * carries -1.
     */
    private int mResult = -1;

    /**
     * Constructor for SecurityChipDetectionTask
     *
     * @param context       context
     * @param taskId        task id
     * @param detectionFlag detect flag
     */
    public SecurityChipDetectionTask(Context context, String taskId, int detectionFlag) {
        super(context, taskId, detectionFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        SecurityChipDetection detection = new SecurityChipDetection(mContext, mDetectFlag);
        mResult = detection.startDetection();
        onTestComplete(mResult == 0);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isFinished) {
        final ResultRecord detectionRecord = new ResultRecord(getTaskId());
        // Uses the int form of setDetectResultStatus with the raw result, unlike the boolean form
        // used by the other tasks.
        setDetectResultStatus(mResult, detectionRecord);
        return detectionRecord;
    }

    @Override
    protected long getWaitTime() {
        return 10000;
    }

    @Override
    protected void finishTest() {}
}
