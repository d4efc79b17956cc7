/*
 * Runs AutoDialingDetection on the async pool thread and then reports success without condition.
 * finishTest only writes a log entry naming this task.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.autodialing.AutoDialingDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * AutoDialingDetectionTask
 *
 */

public class AutoDialingDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "AutoDialingDetectionTask";

    public AutoDialingDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void finishTest() {
        Log.i(TAG, "AutoDialingDetectionTask finish");
    }

    @Override
    protected void asyncPerformDetection() {
        AutoDialingDetection autoDialingDetection =
                new AutoDialingDetection(mContext, mDetectFlag);
        autoDialingDetection.startDetection();
        onTestComplete(true);
    }
}
