/*
 * Runs AbroadDetection synchronously with this task's context, flag and fault tree, then turns its
 * result into a record: 0 gives status 2 and any other value gives status 3.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.abroad.AbroadDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * detection AbroadDetection
 *
 */

public class AbroadDetectionTask extends DetectionTask {
    private static final String TAG = "AbroadDetectionTask";

    public AbroadDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        Log.e(TAG, "--start--");
        AbroadDetection abroadDetection = new AbroadDetection(mContext, mDetectFlag,
                mFaultTreeInstance);
        // getResult is read only after startDetection returns, because the detection runs on this
        // thread.
        abroadDetection.startDetection();
        ResultRecord record = new ResultRecord(getTaskId());
        int ret = abroadDetection.getResult();
        if (ret == 0) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
        }
        return record;
    }
}
