/*
 * Runs PictureLossDetection with the fault tree instance, then reports completion with true right
 * away. Whatever the detection finds does not change the task's pass result.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.picture.PictureLossDetection;

public class PictureLostTask extends AsyncDetectionTask {
    public PictureLostTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        PictureLossDetection pictureLossDetection = new PictureLossDetection(mContext, mDetectFlag, mFaultTreeInstance);
        pictureLossDetection.startDetection();
        onTestComplete(true);
    }
}
