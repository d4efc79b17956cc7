/*
 * Checks network settings after a short sleep. DetectUtil is first set up with this task's
 * context, module and flag, then runs the 5G or LTE switch status check. Finally it stores a fault
 * for each SIM slot where the network operator is chosen manually. The returned record never gets
 * a status.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.telephony.MSimTelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public class NetworkSetDetectionTask extends DetectionTask {
    private static final String MODULE = "NetworkSetDetectionTask";

    private static final int SLOT_0 = 0;

    private static final int SLOT_1 = 1;

    /**
     * Read once when the class loads and shared by all instances, so a change in phone count is
     * not seen until the class is reloaded.
     */
    private static int sPhoneCount;

    static {
        sPhoneCount = MSimTelephonyManager.getDefault().getPhoneCount();
    }

    public NetworkSetDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord resItem = new ResultRecord(getTaskId());
        if (mContext == null || PlatformUtils.isDraPlatform()) {
            return resItem;
        }
        // This must come before the no-argument detect calls below so that they use this task's
        // module and flag.
        DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
        if (DetectUtil.isSupport5G()) {
            DetectUtil.detect5gSwitchStatusItem();
        } else {
            DetectUtil.detectLteSwitchStatusItem();
        }
        // Only a phone count of exactly 1 uses the single-SIM code pair. Any other count,
        // including 0, checks both slots with their own codes.
        if (sPhoneCount == 1) {
            if (DetectUtil.isManualSelection(mContext, SLOT_0)) {
                DetectUtil.storeDetectResult(mDetectFlag, MODULE, "804002029", "504002029");
            }
        } else {
            if (DetectUtil.isManualSelection(mContext, SLOT_0)) {
                DetectUtil.storeDetectResult(mDetectFlag, MODULE, "804002030", "504002030");
            }
            if (DetectUtil.isManualSelection(mContext, SLOT_1)) {
                DetectUtil.storeDetectResult(mDetectFlag, MODULE, "804002031", "504002031");
            }
        }
        return resItem;
    }
}
