/*
 * Runs the contact display detection on the asynchronous path and always reports success, so the
 * completion flag never reflects what the detection finds.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.ContactShowDetection;

/**
 * 执行通讯录故障检测
 */
public class ContactShowDetectionTask extends AsyncDetectionTask {
    /**
     * 构造函数
     *
     * @param context
     * @param currentTestId String
     * @param detectFlag int
     */
    public ContactShowDetectionTask(Context context, String currentTestId, int detectFlag) {
        super(context, currentTestId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        ContactShowDetection detection = new ContactShowDetection(mContext, mDetectFlag);
        detection.startDetection();
        onTestComplete(true);
    }
}
