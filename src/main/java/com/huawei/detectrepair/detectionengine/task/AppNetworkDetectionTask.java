/*
 * Sleeps through DetectUtil and returns a record with no status. No detection work happens here.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * detection APP Network
 *
 */

public class AppNetworkDetectionTask extends DetectionTask {
    public AppNetworkDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        return new ResultRecord(getTaskId());
    }
}
