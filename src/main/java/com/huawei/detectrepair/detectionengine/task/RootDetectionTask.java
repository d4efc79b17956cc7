/*
 * Runs the root detection synchronously and builds a record whose status depends on whether the
 * detection's result equals 0.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.rootupdate.RootDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * RootDetectionTask test task
 *
 */
public class RootDetectionTask extends DetectionTask {
    private static final String TAG = "RootDetectionTask";

    /**
     * Constructor for RootDetectionTask
     *
     * @param context       a Context
     * @param itemId        itemId
     * @param detectionFlag detect flag
     */
    public RootDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.d(TAG, "RootDetectionTask start");
        RootDetection detection = new RootDetection(mContext, mDetectFlag, mFaultTreeInstance);
        detection.startDetection();
        final ResultRecord detectionRecord = new ResultRecord(getTaskId());
        // The result is read only after startDetection has been called. A result of 0 passes true,
        // and any other value, such as 1, passes false.
        setDetectResultStatus(detection.getResult() == 0, detectionRecord);
        return detectionRecord;
    }
}
