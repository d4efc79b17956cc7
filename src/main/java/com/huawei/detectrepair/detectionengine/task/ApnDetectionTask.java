/*
 * After a DetectUtil sleep, checks the APN settings. When DataDetectCase finds a WAP or new APN,
 * it records a fault advice pair chosen from the phone count and the default 4G slot. The returned
 * record never gets a status. All checks are skipped when the context is null or the platform is
 * DRA.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

public class ApnDetectionTask extends DetectionTask {
    private static final String MODULE = "ApnDetectionTask";
    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;
    private static final int SLOT_0 = 0;
    /**
     * Read once when the class loads and shared by all instances.
     */
    private static int sPhoneCount = MSimTelephonyManager.getDefault().getPhoneCount();
    public ApnDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord record = new ResultRecord(getTaskId());
        if (mContext != null && !PlatformUtils.isDraPlatform()) {
            // DetectUtil is initialised with this module and flag before the APN item check, which
            // runs after it.
            DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
            DetectUtil.detectApnSettingsItem();
            int slotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
            DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
            if (DataDetectCase.isWapOrNewApn(mContext)) {
                // A count other than 2 selects the 004 pair. Dual SIM with the 4G slot at 0
                // selects 018, and any other slot selects 023.
                if (sPhoneCount!= MAX_PHONE_COUNT_DUAL_SIM ) {
                    saver.addFaultAdvice(MODULE, "804002004", "504002004", 3);
                } else if(slotId == SLOT_0) {
                    saver.addFaultAdvice(MODULE, "804002018", "504002018", 3);
                } else {
                    saver.addFaultAdvice(MODULE, "804002023", "504002023", 3);
                }
            }
        }
        return record;
    }
}
