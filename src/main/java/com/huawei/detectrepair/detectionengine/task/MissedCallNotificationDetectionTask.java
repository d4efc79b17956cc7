/*
 * Runs the missed-call notification detection to its end on the async path and then always reports
 * completion as true. The task's reported value therefore never depends on what the detection
 * found.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.MissedCallNotificationDetection;

/**
 * MissedCallNotificationDetectionTask
 *
 */
public class MissedCallNotificationDetectionTask extends AsyncDetectionTask {

    public MissedCallNotificationDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        MissedCallNotificationDetection missedCallNotificationDetection = new MissedCallNotificationDetection(mContext, mDetectFlag);
        missedCallNotificationDetection.startDetection();
        onTestComplete(true);
    }

}
