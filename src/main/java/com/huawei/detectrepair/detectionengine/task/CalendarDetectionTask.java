/*
 * Runs the calendar detection and always reports success once startDetection returns. finishTest
 * is forwarded to the detection when one exists.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.calendar.CalendarDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 日历测试。
 *
 */
public class CalendarDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "CalendarDetectionTask";

    private CalendarDetection mCalendarDetection;

    public CalendarDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        Log.i(TAG, "taskId: " + taskId);
    }

    @Override
    protected void finishTest() {
        // Null until asyncPerformDetection creates the detection, so a finishTest call before that
        // does nothing.
        if (mCalendarDetection != null) {
            mCalendarDetection.finishTest();
        }
    }

    @Override
    protected void asyncPerformDetection(){
        mCalendarDetection = new CalendarDetection(mContext, mDetectFlag);
        mCalendarDetection.startDetection();
        // 日历测试固定返回true
        onTestComplete(true);
    }
}
