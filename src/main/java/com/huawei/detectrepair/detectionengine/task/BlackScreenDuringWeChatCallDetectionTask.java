/*
 * Runs the WeChat-call black screen detection on the asynchronous task path and keeps the task
 * waiting for a period after it. It then reports the detection's result through onTestComplete.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.BlackScreenDuringWeChatCallDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 微信通话黑屏测试
 *
 */
public class BlackScreenDuringWeChatCallDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "BlackScreenDuringWeChatCallDetectionTask";
    private static final long WAITING_TIME = 3000;
    private static final long MS = 1000;

    public BlackScreenDuringWeChatCallDetectionTask(Context context, String taskId,
        int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        try {
            long start = System.currentTimeMillis();
            BlackScreenDuringWeChatCallDetection detection =
                new BlackScreenDuringWeChatCallDetection(mContext, mDetectFlag, mFaultTreeInstance);
            detection.startDetection();
            if ((System.currentTimeMillis() - start) / MS < WAITING_TIME) {
                Thread.sleep(WAITING_TIME);
            }
            // The outcome is read from the detection object after the wait, not delivered through
            // a listener.
            onTestComplete(detection.getTestResult());
        } catch (InterruptedException e){
            Log.e(TAG, "interrupted exception");
        }
    }
}
