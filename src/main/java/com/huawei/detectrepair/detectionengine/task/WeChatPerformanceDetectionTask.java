/*
 * Runs the WeChat performance detection with the fault tree inside the async hook, then reports
 * completion.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.WeChatPerformanceDetection;

/**
 * 微信性能
 *
 */
public class WeChatPerformanceDetectionTask extends AsyncDetectionTask {

    public WeChatPerformanceDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        WeChatPerformanceDetection cameraDetection = new WeChatPerformanceDetection(
                mContext, mDetectFlag, mFaultTreeInstance);
        cameraDetection.startDetection();
        // Always reports true, since this task reads no result from the detection.
        onTestComplete(true);

    }

}
