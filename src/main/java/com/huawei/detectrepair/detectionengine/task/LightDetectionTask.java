/*
 * Runs the light sensor check synchronously. A result of 0 sets status 2. Any other value sets
 * status 3 and adds the generic failure text, the remarks advice, and a final item whose first
 * value is 2, where the gravity task uses 3.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.sensor.LightDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * LightDetectionTask
 *
 */
public class LightDetectionTask extends DetectionTask {
    public LightDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        LightDetection detection = new LightDetection(mContext, mDetectFlag);
        int result = detection.startCheck(mContext);
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (result == 0) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
            int failedAdviceStringId = R.string.dt_remarks;
            resultRecord.addAutoItem(R.string.dt_fail, 2);
            resultRecord.addAutoItem(failedAdviceStringId, 3);
            resultRecord.addAutoItem(2, 4);
        }
        return resultRecord;
    }
}
