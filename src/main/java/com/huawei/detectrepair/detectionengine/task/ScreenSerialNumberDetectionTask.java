/*
 * Runs the screen serial-number detection with this task's detect flag and sets the record status
 * from whether screen info succeeded. When isDraPlatform returns true, it returns the record with
 * no status set.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.serialnumber.SerialNumberDetection;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * SerialNumberDetection
 *
 */
public class ScreenSerialNumberDetectionTask extends DetectionTask {
    /**
     * This field hides the inherited mDetectFlag. It is assigned from the same constructor
     * argument, so both hold the same value.
     */
    private int mDetectFlag;

    /**
     * ScreenSerialNumberDetectionTask
     *
     * @param context       a Context
     * @param itemId        itemId
     * @param detectionFlag detect flag
     */

    public ScreenSerialNumberDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
        mDetectFlag = detectionFlag;
    }

    @Override
    protected ResultRecord performDetectionInner() {

        ResultRecord record = new ResultRecord(getTaskId());
        if (PlatformUtils.isDraPlatform()) {
            return record;
        }
        SerialNumberDetection detection = new SerialNumberDetection();
        detection.startScreenSnDetection(mDetectFlag);
        setDetectResultStatus(detection.isScreenInfoSucc(), record);
        return record;
    }
}
