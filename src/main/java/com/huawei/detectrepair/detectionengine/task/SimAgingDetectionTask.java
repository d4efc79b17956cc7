package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * SimAgingDetectionTask For SIM Aging Detection
 *
 */
public class SimAgingDetectionTask extends DetectionTask {
    /**
     * SimAgingDetectionTask constructor
     *
     * @param context       context
     * @param itemId        itemId
     * @param detectionFlag detect flag
     */
    public SimAgingDetectionTask(Context context, String itemId, int detectionFlag) {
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
