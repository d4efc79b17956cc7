/*
 * Checks a phone's radio path in a fixed order and returns a ResultRecord, stopping at the first
 * decisive finding. Airplane mode, or no SIM ready in either slot, ends the run with status 2 and
 * no fault. Next, DbUtil.isSimCardFee is checked for slot 0 and then slot 1, and a hit sets fault
 * and repair ids with status 3. Only if neither slot is flagged is an RfHardWareDetectionTask
 * built and asked whether RF is abnormal.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.telephony.MSimTelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * smartcare pa detectiontask
 *
 */
public class SmartCarePADetectionTask extends DetectionTask {
    private static final String TAG = "SmartCarePADetectionTask";

    private static final String PA_DETECTION_TASK_ID = "rfHardware";
    private static final int PA_DETECTION_FLAG = 0;
    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;

    private Context mContext;

    public SmartCarePADetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mContext = context;
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        if (DetectUtil.isAirplaneModeOn(mContext)) {
            resultRecord.setStatus(2);
            return resultRecord;
        }
        if (!DetectUtil.isSimStateReady(mContext, SLOT_0) &&
                !DetectUtil.isSimStateReady(mContext, SLOT_1)) {
            resultRecord.setStatus(2);
            return resultRecord;
        }
        // Slot 0 is checked first, so when both slots are flagged, only the slot 0 ids are
        // reported.
        if (DbUtil.isSimCardFee(SLOT_0)) {
            // A phone count of exactly 2 selects the dual-SIM ids for slot 0; any other count uses
            // the single-SIM ids.
            if (MSimTelephonyManager.getDefault().getPhoneCount() == MAX_PHONE_COUNT_DUAL_SIM) {
                resultRecord.setFaultId("804002020");
                resultRecord.setRepairId("504002020");
            } else {
                resultRecord.setFaultId("804002006");
                resultRecord.setRepairId("504002006");
            }
            resultRecord.setStatus(3);
            return resultRecord;
        } else if (DbUtil.isSimCardFee(SLOT_1)) {
            resultRecord.setFaultId("804002025");
            resultRecord.setRepairId("504002025");
            resultRecord.setStatus(3);
            return resultRecord;
        } else {
            // The RF task is created only to call isRfAbnormal, with fixed task id "rfHardware"
            // and flag 0 rather than this task's own values.
            RfHardWareDetectionTask rfHardWareTask = new RfHardWareDetectionTask(mContext,
                    PA_DETECTION_TASK_ID, PA_DETECTION_FLAG);
            if (rfHardWareTask.isRfAbnormal()) {
                resultRecord.setFaultId("804002008");
                resultRecord.setRepairId("504002008");
                resultRecord.setStatus(3);
                return resultRecord;
            } else {
                resultRecord.setStatus(2);
                return resultRecord;
            }
        }
    }
}
