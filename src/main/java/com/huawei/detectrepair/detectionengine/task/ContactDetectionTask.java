/*
 * Runs the contact detection on the asynchronous path and reports completion with success whatever
 * the detection finds, so this path makes formDetectionRecord produce status 2. When mDetectFlag
 * is 0, the task lasts at least WAIT milliseconds.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.ContactDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 联系人信息检测服务类
 */
public class ContactDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "ContactDetectionTask";
    private static final long WAIT = 2000;

    /**
     * 构造函数
     *
     * @param context Context
     * @param currentTestId String
     * @param detectFlag int
     */
    public ContactDetectionTask(Context context, String currentTestId, int detectFlag) {
        super(context, currentTestId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        long startTime = System.currentTimeMillis();
        Log.i(TAG, "ContactDetectionTask start");
        ContactDetection contactDetection = new ContactDetection(mContext, mDetectFlag);
        contactDetection.startDetection();
        long testTime = System.currentTimeMillis() - startTime;
        // Pads short runs: a detection taking 500 ms sleeps 1500 ms more, and runs of 2000 ms or
        // longer are not delayed.
        if (mDetectFlag == 0 && testTime < WAIT) {
            try {
                Thread.sleep(WAIT - testTime);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged, and completion is still reported.
                Log.e(TAG, "interrupt");
            }
        }
        onTestComplete(true);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        ResultRecord record = new ResultRecord(getTaskId());
        // true maps to status 2 and false to status 3.
        if (result) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
        }
        return record;
    }

    @Override
    protected void finishTest() {
        Log.i(TAG, "ContactDetectionTask finish");
    }
}
