/*
 * Runs the incoming-call not-shown detection, then calls onTestComplete(true). The reported value
 * is fixed: nothing is read back from the detection, so the task completes with true once
 * startDetection returns.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.IncomingNotShowDetection;

/**
 * IncomingNotShowDetectionTask
 *
 */
public class IncomingNotShowDetectionTask extends AsyncDetectionTask {

    public IncomingNotShowDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        IncomingNotShowDetection incomingNoShowDetection = new IncomingNotShowDetection(mContext, mDetectFlag);
        incomingNoShowDetection.startDetection();
        onTestComplete(true);
    }

}
