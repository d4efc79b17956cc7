/*
 * Runs a gravity sensor check synchronously and maps its integer result onto a record. A result of
 * 0 gives status 2. Any other value gives status 3 and three auto items: the gravity failure text,
 * the remarks advice, and a final item whose first value is 3.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.sensor.GravityDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * GravityDetectionTask
 *
 */
public class GravityDetectionTask extends DetectionTask {
    public GravityDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        GravityDetection detection = new GravityDetection(mContext, mDetectFlag);
        int result = detection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Only exactly 0 gives status 2; negative codes take the failure branch as well.
        if (result == 0) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
            int failedAdviceStringId = R.string.dt_remarks;
            resultRecord.addAutoItem(R.string.dt_fail_gravity, 2);
            resultRecord.addAutoItem(failedAdviceStringId, 3);
            resultRecord.addAutoItem(3, 4);
        }
        return resultRecord;
    }
}
