/*
 * Runs an SMS detection synchronously on the task thread and passes its boolean result to
 * onTestComplete.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.sms.SmartSmsDetection;

/**
 * sms detection task
 */

public class SmartSmsDetectionTask extends AsyncDetectionTask {

    public SmartSmsDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        SmartSmsDetection detection = new SmartSmsDetection(mContext, mDetectFlag);
        detection.startDetection();

        // The result is read right after startDetection returns, so it reflects whatever that call
        // has finished by then.
        boolean success = detection.getDetectResult();
        onTestComplete(success);
    }

}
