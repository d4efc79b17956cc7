/*
 * Runs the battery test on the asynchronous task path: builds a BatteryDetection from the task's
 * context, flag and fault tree, initialises and starts it with a listener, finishes it, then
 * reports through onTestComplete. The listener only logs and overwrites mIsSucceed, which is read
 * after finishTestBattery returns.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.battery.BatteryDetection;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * 电池版本电池测试
 *
 */
public class BatteryDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "BatteryDetectionTask";
    /**
     * Starts true, so the task reports success unless the listener's onTestComplete has stored
     * false before the final report reads it.
     */
    private boolean mIsSucceed = true;

    private BatteryDetection mDetection;

    public BatteryDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new BatteryDetection(mContext, mDetectFlag, mFaultTreeInstance);
        mDetection.initTestBattery();
        mDetection.startTestBattery(new TaskListenerInterface() {
            @Override
            public void onTestBegin(String testType) {
                Log.i(TAG, "onTestBegin");
            }

            @Override
            public void onTestComplete(boolean isSucceed) {
                Log.i(TAG, "onTestComplete");
                mIsSucceed = isSucceed;
            }
        }, mDetectFlag);
        mDetection.finishTestBattery(mContext);
        // mIsSucceed is read only after both startTestBattery and finishTestBattery have returned,
        // so a listener call arriving after that point is not reflected in this report.
        onTestComplete(mIsSucceed);
    }

    @Override
    protected long getWaitTime() {
        // This task's wait time is 10000 ms, which is 10 seconds.
        return 10000L;
    }
}
