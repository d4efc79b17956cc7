/*
 * Checks the battery serial number through SerialNumberDetection and maps its success flag onto
 * the record with setDetectResultStatus. On a Dra platform it returns the bare record without
 * running any detection.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.serialnumber.SerialNumberDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 电池序列号测试
 *
 */
public class BatterySerialNumberDetectionTask extends DetectionTask {
    /**
     * Copy of the constructor's flag that hides the inherited field of the same name; it is the
     * flag passed to startBatterySnDetection.
     */
    private int mDetectFlag;

    public BatterySerialNumberDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mDetectFlag = detectFlag;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord recordItem = new ResultRecord(getTaskId());
        if (PlatformUtils.isDraPlatform()) {
            return recordItem;
        }

        SerialNumberDetection serialNumberDetection = new SerialNumberDetection();
        serialNumberDetection.startBatterySnDetection(mDetectFlag);
        // isBatteryInfoSucc is read after startBatterySnDetection returns, so the status reflects
        // that finished run.
        setDetectResultStatus(serialNumberDetection.isBatteryInfoSucc(), recordItem);
        return recordItem;
    }
}
