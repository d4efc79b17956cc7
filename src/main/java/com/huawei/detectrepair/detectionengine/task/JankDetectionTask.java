/*
 * Runs the jank detection with the shared fault tree instance and completes with the boolean from
 * getJankResult. That value is read only after startDetection returns.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.jank.JankDetection;

/**
 * JankDetectionTask
 *
 */
public class JankDetectionTask extends AsyncDetectionTask {

    public JankDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        JankDetection jankDetection = new JankDetection(mContext, mDetectFlag, mFaultTreeInstance);
        jankDetection.startDetection();
        onTestComplete(jankDetection.getJankResult());
    }
}
