/*
 * Runs the gallery start detection synchronously with the inherited context, flag and fault tree
 * instance, then reports completion.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.picture.GalleryStartDetection;

/**
 * Gallery Start detect task.
 *
 */
public class GalleryStartDetectionTask extends AsyncDetectionTask {
    public GalleryStartDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        GalleryStartDetection detection = new GalleryStartDetection(mContext, mDetectFlag, mFaultTreeInstance);
        detection.startDetection();
        // Completion is reported as true right after startDetection returns, whatever that call
        // found.
        onTestComplete(true);
    }
}
