/*
 * Runs AppCloneCheckDetection on the pool thread of AsyncDetectionTask and then reports success
 * without condition, so the base wait ends and the record carries the success status whatever the
 * detection found.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppCloneCheckDetection;

/**
 * AppCloneCheckTask
 *
 */

public class AppCloneCheckTask extends AsyncDetectionTask {
    public AppCloneCheckTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        AppCloneCheckDetection appCloneCheckDetection =
                new AppCloneCheckDetection(mContext, mDetectFlag);
        appCloneCheckDetection.startDetections();
        onTestComplete(true);
    }
}
