/*
 * Runs the instruments current check and completes with true only when its result is 0.
 * getWaitTime overrides the inherited wait time with a fixed 10000.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.charge.InstrumentsCurrentDetection;

/**
 * InstrumentsCurrentDetectionTask
 *
 */
public class InstrumentsCurrentDetectionTask extends AsyncDetectionTask {

    public InstrumentsCurrentDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        InstrumentsCurrentDetection detection = new InstrumentsCurrentDetection(mContext, mDetectFlag);
        int result = 0;
        // With a flag of 0 the check is skipped and result stays 0, so the task completes with
        // true.
        if (mDetectFlag != 0) {
            result = detection.startCheck(mDetectFlag);
        }
        onTestComplete(result == 0);
    }

    @Override
    protected long getWaitTime() {
        return 10000;
    }
}
