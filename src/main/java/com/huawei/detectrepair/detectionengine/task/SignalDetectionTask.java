/*
 * Checks signal-related data when the context is non-null and isDraPlatform returns false. After a
 * sleep, it initialises the detect utility for this module and flag, runs the CHR data check, and
 * passes the resulting code to the SIM card fee item check. Findings are not written into the
 * returned record, which carries only the task id.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrDataCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * SignalDetectionTask For Signal Detection
 *
 */
public class SignalDetectionTask extends DetectionTask {
    private static final String MODULE = "SignalDetectionTask";

    /**
     * SignalDetectionTask constructor
     *
     * @param context       a Context
     * @param itemId        itemId
     * @param detectionFlag detection mode
     */
    public SignalDetectionTask(Context context, String itemId, int detectionFlag) {
        super(context, itemId, detectionFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        final ResultRecord detectionRecord = new ResultRecord(getTaskId());

        if (mContext != null) {
            if (!PlatformUtils.isDraPlatform()) {
                // Initialisation comes first, so the later DetectUtil call runs with this context,
                // module name and flag already passed in.
                DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
                ChrDataCheck datacheck = new ChrDataCheck(mContext);
                int errorCoe = datacheck.startChrDataCheckDetection();
                DetectUtil.detectSimCardFeeItem(errorCoe);
            }
        }
        return detectionRecord;
    }
}
