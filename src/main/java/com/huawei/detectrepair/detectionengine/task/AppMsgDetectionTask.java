/*
 * Runs AppMsgDetection with this task as its listener. It builds the record from the detection's
 * status code and passes finishTest on to the detection.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppMsgDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/*
 * app message detection task
 */

public class AppMsgDetectionTask extends AsyncDetectionTask {
    private AppMsgDetection mDetection = null;

    public AppMsgDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isSucceed) {
        // Starts at 0, so when no detection was created the record is marked as succeeded.
        int detectionRet = 0;
        if (mDetection != null) {
            detectionRet = mDetection.getStatusDetection();
        }
        ResultRecord record = new ResultRecord(getTaskId());
        // Only a status code of exactly 1 counts as failure.
        setDetectResultStatus(detectionRet != 1,
                record);
        return record;
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new AppMsgDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.initAppMsgDetection(this);
        mDetection.startAppMsgDetection();
    }

    @Override
    protected void finishTest() {
        if (mDetection != null) {
            mDetection.finishTest();
        }
    }
}
