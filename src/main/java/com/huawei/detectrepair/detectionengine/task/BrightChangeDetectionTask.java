/*
 * Runs the screen brightness change detection inside the asynchronous task hook and reports its
 * result through onTestComplete.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.lcd.BrightChangeDetection;

/**
 *
 * 屏幕亮度变化测试。
 */
public class BrightChangeDetectionTask extends AsyncDetectionTask {

    public BrightChangeDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        BrightChangeDetection  detection =
                new BrightChangeDetection(mContext, mDetectFlag);
        detection.startDetection();
        // The result is read only after startDetection has returned.
        onTestComplete(detection.getDetectResult());
    }
}
