/*
 * Runs the third-party app detection as an asynchronous task. It creates an AppDetection, starts
 * it with this task as the callback, turns the boolean outcome into a ResultRecord keyed by the
 * task id, and passes finishTest on to the detection once one exists.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

@RequiresApi(api = Build.VERSION_CODES.N)
public class AppDetectionTask extends AsyncDetectionTask {
    private AppDetection mDetection = null;

    public AppDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // The status here is derived from the detection result flag.
        if (result) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
        }
        return resultRecord;
    }

    @Override
    protected void asyncPerformDetection() {
        // init runs before startDetection, and the detection is kept in a field so that finishTest
        // can reach it.
        mDetection = new AppDetection(mContext, mDetectFlag);
        mDetection.init();
        mDetection.startDetection(this);
    }

    @Override
    protected void finishTest() {
        // The field is null until asyncPerformDetection has run, so finishing before then does
        // nothing.
        if (mDetection != null) {
            mDetection.finishTest();
        }
    }
}
