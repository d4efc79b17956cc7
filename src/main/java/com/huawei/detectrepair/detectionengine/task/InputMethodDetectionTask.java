/*
 * Starts the input method detection with this task handed to it, and does not call onTestComplete
 * itself. formDetectionRecord ignores the result it receives and always passes true to
 * setDetectResultStatus. finishTest shuts the detection down only if asyncPerformDetection has
 * already created it.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.InputMethodDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * InputMethodDetectionTask
 *
 */
public class InputMethodDetectionTask extends AsyncDetectionTask {

    private InputMethodDetection mDetection;

    public InputMethodDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        setDetectResultStatus(true, resultRecord);
        return resultRecord;
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new InputMethodDetection(mContext, mDetectFlag);
        // initInputMethodDetection runs before the start call, and it is where the detection
        // receives this task.
        mDetection.initInputMethodDetection(this);
        mDetection.startInputMethodDetection();
    }

    @Override
    protected void finishTest() {
        if (mDetection != null) {
            mDetection.finishDetect();
        }
    }

}
