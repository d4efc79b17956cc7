/*
 * Runs the SMS detection on the async task path, reports its result through onTestComplete, and in
 * one mode stretches the run to a minimum length.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.sms.SmsDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 功能检测：短信功能
 *
 */
public class SmsDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "SmsDetectionTask";
    private static final long WAIT = 2000;

    public SmsDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        long start = System.currentTimeMillis();
        SmsDetection smsDetection = new SmsDetection(mContext, mDetectFlag);
        smsDetection.startDetection();
        long detection = System.currentTimeMillis() - start;
        // With detect flag 0 the task lasts at least WAIT ms, so a 500 ms detection sleeps 1500 ms
        // more. An interrupted sleep is logged and the result is still reported.
        if (mDetectFlag == 0 && detection < WAIT) {
            try {
                Thread.sleep(WAIT - detection);
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupt");
            }
        }
        onTestComplete(smsDetection.getDetectResult());
    }
}
