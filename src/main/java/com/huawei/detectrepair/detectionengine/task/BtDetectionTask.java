/*
 * Starts the Bluetooth test asynchronously, passing the task itself to startTestBt as its callback
 * target, so completion arrives later rather than from this method. formDetectionRecord turns the
 * outcome into status 2, or into status 3 with three auto items on failure, and finishTest shuts
 * the detection down.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.bluetooth.BtDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * 蓝牙测试
 *
 */
public class BtDetectionTask extends AsyncDetectionTask {
    private BtDetection mDetection;

    public BtDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new BtDetection(mContext, mDetectFlag);
        mDetection.initTestBt();
        mDetection.startTestBt(this);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isSucceed) {
        ResultRecord recordItem = new ResultRecord(getTaskId());
        if (isSucceed) {
            recordItem.setStatus(2);
        } else {
            recordItem.setStatus(3);
            int testType = R.string.dt_remarks;
            recordItem.addAutoItem(R.string.dt_auto_fail_bluetooth, 2);
            recordItem.addAutoItem(testType, 3);
            recordItem.addAutoItem(3, 4);
        }
        return recordItem;
    }

    @Override
    protected void finishTest() {
        // Guarded because mDetection is only set once asyncPerformDetection has run.
        if (mDetection != null) {
            mDetection.finishTestBt(mContext);
        }
    }

    @Override
    protected long getWaitTime(){
        // Allows 60000 ms, six times the battery task's 10000 ms wait.
        return 60000L;
    }
}
