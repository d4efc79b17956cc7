/*
 * Runs a gyroscope sensor check synchronously and hands its integer result to the inherited
 * setDetectResultStatus, which decides the status of a fresh record for this task id. The record
 * is returned whatever the result, so the caller always gets a ResultRecord.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.sensor.GyroscopeDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * GyroscopeDetectionTask
 *
 */
public class GyroscopeDetectionTask extends DetectionTask {
    private static final String TAG = "GyroscopeDetectionTask";

    public GyroscopeDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        GyroscopeDetection gyroscopeDetection = new GyroscopeDetection(mContext, mDetectFlag);
        int result = gyroscopeDetection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        setDetectResultStatus(result, resultRecord);
        return resultRecord;
    }
}
