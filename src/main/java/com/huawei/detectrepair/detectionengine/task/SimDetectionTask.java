/*
 * Runs the SIM state check, choosing the single-SIM or multi-SIM variant from the SIM count. The
 * returned record carries only the task id, and it is returned at once when isDraPlatform returns
 * true.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * SimDetectionTask for SIM detection
 *
 */
public class SimDetectionTask extends DetectionTask {
    private static final String TAG = "SimDetectionTask";

    /**
     * SimDetectionTask constructor
     *
     * @param context       a Context
     * @param taskId        TaskId
     * @param detectionFlag detection mode
     */
    public SimDetectionTask(Context context, String taskId, int detectionFlag) {
        super(context, taskId, detectionFlag);
        Log.d(TAG, "mdetectFlag=" + mDetectFlag + " taskId:" + taskId);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        final ResultRecord detectionRecord = new ResultRecord(getTaskId());
        if (PlatformUtils.isDraPlatform()) {
            return detectionRecord;
        }

        int simCount = TelephonyUtil.getSimCount(mContext);
        // Only a count of exactly 1 takes the single-SIM path; 0, 2 or any other count goes to
        // mutlSimStateDetect. Unlike SimStateDetectionTask, this path has no sleep, no
        // initialisation call and no null-context check.
        if (simCount == 1) {
            DetectUtil.simStateDetect(mContext, mDetectFlag);
        } else {
            DetectUtil.mutlSimStateDetect(mContext, mDetectFlag);
        }
        return detectionRecord;
    }
}
