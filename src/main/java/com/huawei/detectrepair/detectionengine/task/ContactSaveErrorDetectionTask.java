/*
 * Runs the contact save error detection on the asynchronous path and reports its boolean result as
 * the task outcome.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.ContactSaveErrorDetection;

/**
 * 联系人保存异常检测类
 */

public class ContactSaveErrorDetectionTask extends AsyncDetectionTask {
    /**
     * 构造函数
     *
     * @param context Context
     * @param currentTestId String
     * @param detectFlag int
     */
    public ContactSaveErrorDetectionTask(Context context, String currentTestId, int detectFlag) {
        super(context, currentTestId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        ContactSaveErrorDetection contactSaveErrorDetection = new ContactSaveErrorDetection(mContext,
                mDetectFlag);
        contactSaveErrorDetection.startDetection();
        // getDetectResult is read only after startDetection returns.
        onTestComplete(contactSaveErrorDetection.getDetectResult());
    }
}
