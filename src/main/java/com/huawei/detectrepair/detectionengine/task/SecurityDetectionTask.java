/*
 * Runs the security detection on the asynchronous path and reports completion with true once
 * startDetection returns, whatever it found. The class overrides only asyncPerformDetection and
 * finishTest, and finishTest only logs.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.security.SecurityDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * SecurityDetectionTask runs SecurityDetection asynchronously
 *
 */
public class SecurityDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "SecurityDetectionTask";

    /**
     * SecurityDetectionTask
     *
     * @param context context
     * @param itemId  item id
     * @param mode    Detect mode
     */
    public SecurityDetectionTask(Context context, String itemId, int mode) {
        super(context, itemId, mode);
    }

    @Override
    protected void asyncPerformDetection() {
        SecurityDetection detection = new SecurityDetection(mContext, mDetectFlag);
        Log.d(TAG, "Start SecurityDetection");
        detection.startDetection();
        // Completion is signalled as true unconditionally, and the detection's findings are not
        // inspected here.
        onTestComplete(true);
    }

    @Override
    protected void finishTest() {
        Log.d(TAG, "SecurityDetectionTask finish");
    }
}
