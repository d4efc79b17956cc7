/*
 * Runs AudioVolumeChangeDetection on the async pool thread with the fault tree, then reports
 * success without condition so that the base wait ends right away.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.audio.AudioVolumeChangeDetection;

/**
 * AudioVolumeChangeDetectionTask
 *
 */

public class AudioVolumeChangeDetectionTask extends AsyncDetectionTask {
    public AudioVolumeChangeDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        AudioVolumeChangeDetection audioVolumeChangeDetection =
                new AudioVolumeChangeDetection(mContext, mDetectFlag, mFaultTreeInstance);
        audioVolumeChangeDetection.startDetection();
        onTestComplete(true);
    }
}
