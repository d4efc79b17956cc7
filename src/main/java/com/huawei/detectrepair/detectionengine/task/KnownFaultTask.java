/*
 * Runs the app store auto-update check first, then the known-fault detection, both under the name
 * "KnownFault". Only the second check's integer result is mapped onto the record's status; the
 * auto-update check's outcome is never read.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppStoreAutoUpdateDetection;
import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.KnownFaultDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * KnownFaultTask
 *
 */
public class KnownFaultTask extends DetectionTask {
    private static final String TAG = "KnownFaultTask";

    public KnownFaultTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        KnownFaultDetection detection = new KnownFaultDetection(mContext, mDetectFlag, "KnownFault", null);
        AppStoreAutoUpdateDetection appAto = new AppStoreAutoUpdateDetection(mContext, mDetectFlag, "KnownFault");
        appAto.startDetection();
        int result = detection.startDetection();
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // Both -1 (network problem, per the log) and 1 give status 3, and 0 gives status 2. Any
        // other value only logs, so the record keeps whatever status a new ResultRecord starts
        // with.
        switch (result) {
            case -1:
                resultRecord.setStatus(3);
                Log.i(TAG, "The network is abnormal and cannot get the result.");
                break;
            case 0:
                resultRecord.setStatus(2);
                break;
            case 1:
                resultRecord.setStatus(3);
                break;
            default:
                Log.i(TAG, "Unknown test result");
                break;
        }
        return resultRecord;
    }
}
