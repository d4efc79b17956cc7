/*
 * Runs AppCrashDetection asynchronously and gives it this task as its listener. When the flag is
 * 0, a GSF check and repair is run first. After the base wait ends, the detection saves its
 * result, reports whether it succeeded, and has its resources released. Success gives status 2.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.appcrash.AppCrashDetection;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.AppCrashHelper;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * app crash analysis and detection again
 *
 */

public class AppCrashTask extends AsyncDetectionTask {
    private static final String TAG = "AppCrashTask";

    private AppCrashDetection mAppCrashDetection;


    public AppCrashTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isSucceed) {
        // Stays false when the detection was never created, so that case gives status 3.
        boolean executeResult = false;
        if (mAppCrashDetection != null) {
            // The result is saved before isDetectionSuccess is read and before resources are
            // reset.
            mAppCrashDetection.saveResult(isSucceed);
            executeResult = mAppCrashDetection.isDetectionSuccess();
            resetResources();
        }
        ResultRecord record = new ResultRecord(getTaskId());
        if (executeResult) {
            record.setStatus(2);
        } else {
            record.setStatus(3);
        }
        return record;
    }

    @Override
    protected void asyncPerformDetection() {
        Log.d(TAG, "start detection...");
        // The GSF check runs only when the detection flag is 0, before the detection is built.
        if (mDetectFlag == 0) {
            doGsfCheckAndRepair();
        }
        mAppCrashDetection = new AppCrashDetection(mContext, mDetectFlag,
                mFaultTreeInstance, "AppCrash", null);
        mAppCrashDetection.initAppCrash(this);
        mAppCrashDetection.startAppCrashDetection();
    }

    /**
     * In the event of gsf detection and repair exception flow, this function is executed
     */
    private void doGsfCheckAndRepair() {
        double androidOsVersion = CommonUtils.getEmuiVersion();
        // Versions below 8.0 skip the GSF step.
        if (androidOsVersion < 8.0) {
            return;
        }
        AppCrashHelper.gsfCheckDetectionAndRepair(mContext);
    }

    private void resetResources() {
        mAppCrashDetection.resetResources();
        Log.d(TAG, "AppCrash detection complete");
    }
}
