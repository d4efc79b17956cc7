/*
 * Runs PictureRotateDetection, which gets no fault tree instance, then reports completion with
 * true right away, so the task's pass result does not depend on the detection.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.picture.PictureRotateDetection;

public class PictureRotateDetectionTask extends AsyncDetectionTask {
    public PictureRotateDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        PictureRotateDetection pictureLossDetection = new PictureRotateDetection(mContext, mDetectFlag);
        pictureLossDetection.startDetection();
        onTestComplete(true);
    }
}
