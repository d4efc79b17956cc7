/*
 * Runs the incoming-call no-sound detection on the async path and then reports completion with
 * true. startDetections runs to its end first, so completion is signalled only after it returns,
 * and its outcome never changes the reported value.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.IncomingNoSoundDetection;

/**
 * IncomingNoSoundDetectionTask
 *
 */
public class IncomingNoSoundDetectionTask extends AsyncDetectionTask {

    public IncomingNoSoundDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        IncomingNoSoundDetection incomingNoRingDetection = new IncomingNoSoundDetection(mContext, mDetectFlag);
        incomingNoRingDetection.startDetections();
        onTestComplete(true);
    }

}
