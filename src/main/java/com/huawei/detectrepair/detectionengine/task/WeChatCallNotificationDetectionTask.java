/*
 * Runs the WeChat call notification detection synchronously inside the async hook and then reports
 * completion.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.WeChatCallNotificationDetection;

/**
 * 微信通话通知
 *
 */
public class WeChatCallNotificationDetectionTask extends AsyncDetectionTask {

    public WeChatCallNotificationDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        WeChatCallNotificationDetection cameraDetection = new WeChatCallNotificationDetection(
                mContext, mDetectFlag);
        cameraDetection.startDetection();
        // Completion is always true, and the detection's findings are not read here.
        onTestComplete(true);

    }

}
