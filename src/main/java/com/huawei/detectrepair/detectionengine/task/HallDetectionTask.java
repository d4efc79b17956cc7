/*
 * Runs a Hall sensor check synchronously and reduces its integer result to a boolean before the
 * inherited helper sets the record status.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.sensor.HallDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * HallDetectionTask
 *
 */
public class HallDetectionTask extends DetectionTask {
    private static final String TAG = "HallDetectionTask";

    public HallDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        HallDetection detection = new HallDetection(mContext, mDetectFlag);
        int result = detection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Only a result of exactly 1 is passed as true. This differs from the gravity and light
        // tasks, which set status 2 on 0. Here 0 or any other code is passed as false.
        setDetectResultStatus((result == 1), resultRecord);
        return resultRecord;
    }
}
