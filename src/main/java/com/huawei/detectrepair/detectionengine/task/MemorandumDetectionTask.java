/*
 * Runs the memorandum detection and then completes with true without reading anything back from
 * it. Completion is signalled only after startDetection returns.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.memorandum.MemorandumDetection;

/**
 * MemorandumDetectionTask
 *
 */
public class MemorandumDetectionTask extends AsyncDetectionTask {
    public MemorandumDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        MemorandumDetection memorandumDetection = new MemorandumDetection(mContext, mDetectFlag);
        memorandumDetection.startDetection();
        onTestComplete(true);
    }

}
