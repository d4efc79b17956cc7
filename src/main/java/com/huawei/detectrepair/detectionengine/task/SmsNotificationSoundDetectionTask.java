/*
 * Runs the SMS notification sound detection synchronously inside the async hook, then signals
 * completion.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.sms.SmsNotificationSoundDetection;

/**
 * 功能检测：短信通知音
 *
 */
public class SmsNotificationSoundDetectionTask extends AsyncDetectionTask {
    public SmsNotificationSoundDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        SmsNotificationSoundDetection smsNotificationSoundDetection =
            new SmsNotificationSoundDetection(mContext, mDetectFlag);
        smsNotificationSoundDetection.startDetection();
        // Completion is always reported as true, and no outcome is read back from the detection.
        onTestComplete(true);
    }
}
