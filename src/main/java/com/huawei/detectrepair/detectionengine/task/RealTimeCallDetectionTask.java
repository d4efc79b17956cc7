/*
 * Sleeps for DetectUtil's fixed period and returns a ResultRecord with only the task id set.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public class RealTimeCallDetectionTask extends DetectionTask {
    public RealTimeCallDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // No detection runs; the record is returned without a status.
        DetectUtil.threadSleepSecs();
        return new ResultRecord(getTaskId());
    }
}
