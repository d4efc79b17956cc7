/*
 * Runs the LCD drop check with the shared fault tree instance and writes the status it reports
 * into a record through a callback.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.lcd.LcdDropDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * LcdDropDetectionTask
 *
 */
public class LcdDropDetectionTask extends DetectionTask {
    private static final String TAG = "LcdDropDetectionTask";

    public LcdDropDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        LcdDropDetection detection = new LcdDropDetection(mContext, mDetectFlag, mFaultTreeInstance);
        ResultRecord result = new ResultRecord(getTaskId());
        // The callback maps status 0 to 2, 1 to 3, and anything else to -1. The record is returned
        // right after startCheck, so it holds a callback status only if the callback ran before
        // startCheck returned.
        detection.startCheck(status -> {
            if (status == 0) {
                result.setStatus(2);
            } else if (status == 1) {
                result.setStatus(3);
            } else {
                result.setStatus(-1);
            }
        });
        Log.i(TAG, "LcdDropDetectionTask resultRecord");
        return result;
    }
}
