/*
 * After a sleep, initialises the detect utility for this module and flag, then runs the SIM
 * abrasion check and then the SIM authentication check. Both are skipped when the context is null
 * or isDraPlatform returns true, and the returned record carries only the task id.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * SimAbrasionDetectionTask For Sim Abrasion Detection
 *
 */
public class SimAbrasionDetectionTask extends DetectionTask {
    private static final String MODULE = "SimAbrasionDetectionTask";

    /**
     * SimAbrasionDetectionTask constructor
     *
     * @param context       context
     * @param itemId        item id
     * @param detectionFlag detection mode
     */
    public SimAbrasionDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        final ResultRecord detectionRecord = new ResultRecord(getTaskId());

        if (mContext != null) {
            if (!PlatformUtils.isDraPlatform()) {
                // Must come before both detect calls, because they take no arguments and rely on
                // the parameters passed here.
                DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
                DetectUtil.detectSimAbrasionItem();
                DetectUtil.detectSimAuthentication();
            }
        }
        return detectionRecord;
    }
}
