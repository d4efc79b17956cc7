/*
 * Asynchronous detection task that runs the call-name-error detection. asyncPerformDetection
 * builds the detection from the context and the flag, starts it, and then reports completion with
 * true. formDetectionRecord wraps the outcome in a record under the task id, with the status set
 * by the base class helper. The record type here comes from detectrepairlib, not from the engine's
 * records package.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.CallNameErrorDetection;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.commonlibrary.Log;

public class CallNameErrorDetectionTask extends AsyncDetectionTask {
    private static final String TAG = "CallNameErrorDetectionTask";

    public CallNameErrorDetectionTask(Context context, String name, int detectFlag) {
        super(context, name, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean result) {
        // This is the detectrepairlib ResultRecord, as the import shows, so it is not
        // interchangeable with the engine's records class.
        ResultRecord record = new ResultRecord(getTaskId());
        setDetectResultStatus(result, record);
        return record;
    }

    @Override
    protected void finishTest() {
        Log.i(TAG, "CallNameErrorDetectionTask finish");
    }

    @Override
    protected void asyncPerformDetection() {
        CallNameErrorDetection callNameErrorDetection = new CallNameErrorDetection(mContext, mDetectFlag);
        callNameErrorDetection.startDetection();
        // true is passed unconditionally once startDetection returns; nothing from the detection
        // object is read back.
        onTestComplete(true);
    }

}
