/*
 * After a sleep, runs the SIM state check, using the single-SIM or multi-SIM variant according to
 * the SIM count. The check is skipped when the context is null or isDraPlatform returns true, and
 * the record holds only the task id.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * SimStateDetectionTask for Sim State Detection
 *
 */
public class SimStateDetectionTask extends DetectionTask {
    private static final String MODULE = "SimStateDetectionTask";

    /**
     * SimStateDetectionTask constructor
     *
     * @param context       a context
     * @param itemId        itemId
     * @param detectionFlag detection mode
     */
    public SimStateDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        final ResultRecord detectionRecord = new ResultRecord(getTaskId());

        if (mContext != null) {
            if (!PlatformUtils.isDraPlatform()) {
                // Sets up the detect utility for this module before either SIM state call runs.
                DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
                // Exactly 1 SIM takes the single-SIM path, while a count of 0 or 2 both use
                // mutlSimStateDetect.
                if (TelephonyUtil.getSimCount(mContext) == 1) {
                    DetectUtil.simStateDetect(mContext, mDetectFlag);
                } else {
                    DetectUtil.mutlSimStateDetect(mContext, mDetectFlag);
                }
            }
        }
        return detectionRecord;
    }
}
