/*
 * Initialises and runs AppInstallFailedDetection on the async pool thread, then reports success
 * without condition so that the base wait ends.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppInstallFailedDetection;

public class AppInstallFailedDetectionTask extends AsyncDetectionTask {
    public AppInstallFailedDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        AppInstallFailedDetection installFailedDetection =
                new AppInstallFailedDetection(mContext, mDetectFlag);
        // Initialisation must come before startDetections.
        installFailedDetection.initAppInstallFailed();
        installFailedDetection.startDetections();
        onTestComplete(true);
    }
}
