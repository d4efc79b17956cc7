package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * SimFileDetectionTask For SIM File Detection
 *
 */
public class SimFileDetectionTask extends DetectionTask {
    /**
     * SimFileDetectionTask constructor
     *
     * @param context       a Context
     * @param itemId        itemId
     * @param detectionFlag detect flag
     */
    public SimFileDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // After the sleep, the record is returned with no status or fault id, and no other work is
        // done.
        DetectUtil.threadSleepSecs();
        return new ResultRecord(getTaskId());
    }
}
