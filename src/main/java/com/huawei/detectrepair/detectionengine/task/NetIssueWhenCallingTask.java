/*
 * Checks one SIM slot, named by the task's extra info, for a calling problem. When every condition
 * holds, it marks the record with a fixed fault id and repair id and broadcasts the result.
 * performDetectionInner returns the constructor-built record at the first failed condition: an
 * overseas user, a slot string that is not an integer, enhanced 4G LTE off or LTE ability 0, an
 * operator not in the list, or DbUtil.isSatisfiedIms returning false. Only the path where all
 * conditions hold sets the status and repair items and calls notifyHicureResult.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.Intent;
import android.telephony.HwTelephonyManager;
import android.util.Log;

import com.android.ims.HwImsManager;
import com.huawei.android.os.UserHandleEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * NetIssueWhenCallingTask
 *
 */
public class NetIssueWhenCallingTask extends DetectionTask {
    private static final String TAG = "NetIssueWhenCallingTask";
    private static final String HIDATA_PACKAGE_NAME = "com.huawei.systemserver";
    private static final String ARBITRATION_BCM_PERMISSION = "huawei.permission.NOTIFY_HICURE_RESULT";
    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION = "huawei.intent.action.HICURE_RESULT";
    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";
    private static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_TIMER_LENGTH = "extra_timer_result";
    private static final String EXTRA_DIAGNOSE_RESULT = "extra_diagnose_result";
    private static final String EXTRA_METHOD = "extra_method";
    /**
     * The accepted SIM operator codes. getSimOperator must return one of these strings exactly for
     * the check to continue.
     */
    private static final List<String> OPERATOR_MCC_MNC = new ArrayList<String>() {
        {
            add("46000");
            add("46002");
            add("46007");
            add("46008");
            add("46001");
            add("46006");
            add("46009");
            add("46003");
            add("46005");
            add("46011");
        }
    };
    /**
     * Repair item used for slot 0; REPAIRID_OF_SIM2 is the one used for slot 1.
     */
    private static final String REPAIRID_OF_SIM1 = "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1";
    private static final String REPAIRID_OF_SIM2 = "REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2";
    private static final int SLOT_ID_OF_SIM1 = 0;
    private static final int SLOT_ID_OF_SIM2 = 1;
    private static final int DIAGNOSE_RESULT_CALLING = 8;
    private static final int CURE_METHOD = 13;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_SUCCESS_TIMER_LENGTH = 1440;
    /**
     * Starting slot value before parsing. If parsing fails, the method returns before slotId is
     * used.
     */
    private static final byte INVALID_VALUE = -1;

    /**
     * Built once in the constructor and returned by every path of performDetectionInner, so each
     * early return gives an unmodified record for this task id.
     */
    private ResultRecord mResultRecord;

    public NetIssueWhenCallingTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mResultRecord = new ResultRecord(getTaskId());
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The extra info carries the slot id as text. For example, "1" parses to slot 1 and picks
        // the SIM2 repair item, while null or "abc" throws NumberFormatException and ends the
        // check in the catch below.
        String extra = getExtraInfo();
        Log.i(TAG, "slotIdOfCallCard =" + extra);

        if (DetectUtil.isOverSeaUser()) {
            Log.i(TAG, "overseas users.");
            return mResultRecord;
        }

        int slotId = INVALID_VALUE;
        try {
            slotId = Integer.parseInt(extra);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Number Format Exception");
            return mResultRecord;
        }

        // Either condition alone ends the check: the user's enhanced 4G LTE setting is off for the
        // slot, or getLteServiceAbility returns 0.
        if (!HwImsManager.isEnhanced4gLteModeSettingEnabledByUser(mContext, slotId)
                || HwTelephonyManager.getDefault().getLteServiceAbility(slotId) == 0) {
            Log.e(TAG, "volte or lte switch is off");
            return mResultRecord;
        }

        String operator = HwTelephonyManager.getSimOperator(slotId);
        if (!OPERATOR_MCC_MNC.contains(operator)) {
            Log.i(TAG, "operator is not satisfied.");
            return mResultRecord;
        }

        // The log spells out the three conditions; false here returns the untouched record.
        if (!DbUtil.isSatisfiedIms(slotId)) {
            Log.i(TAG, "hasn't IMS_REG_FAIL or has IMS call or has IMS on the network within the specified time.");
            return mResultRecord;
        }

        String faultId = "804004007";
        String repairId = "504004007";
        mResultRecord.setFaultId(faultId);
        mResultRecord.setRepairId(repairId);
        mResultRecord.setStatus(2);
        // A slot id other than 0 or 1 still gets the fault id, repair id and status 2, but no
        // repair items.
        if (slotId == SLOT_ID_OF_SIM1) {
            mResultRecord.setRepairItems(REPAIRID_OF_SIM1);
        } else if (slotId == SLOT_ID_OF_SIM2) {
            mResultRecord.setRepairItems(REPAIRID_OF_SIM2);
        }
        // The broadcast goes out after the record is filled, carrying result 1, timer 1440,
        // diagnosis 8 and method 13 from the constants.
        notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH,
                DIAGNOSE_RESULT_CALLING, CURE_METHOD, faultId);
        return mResultRecord;
    }

    /**
     * Sends the result as a broadcast, with three limits on who gets it. setPackage restricts
     * delivery to that package. FLAG_RECEIVER_REGISTERED_ONLY restricts it to receivers registered
     * at runtime. Only receivers holding ARBITRATION_BCM_PERMISSION get it. It is sent for the
     * user handle UserHandleEx.ALL.
     */
    private void notifyHicureResult(int result, int timerLength, int diagnosisResult, int method, String faultId) {
        Intent intent = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        intent.setPackage(HIDATA_PACKAGE_NAME);
        intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_TIMER_LENGTH, timerLength);
        intent.putExtra(EXTRA_DIAGNOSE_RESULT, diagnosisResult);
        intent.putExtra(EXTRA_METHOD, method);
        intent.putExtra(EXTRA_HICURE_FAULT_ID, faultId);
        mContext.sendBroadcastAsUser(intent, UserHandleEx.ALL, ARBITRATION_BCM_PERMISSION);
        Log.i(TAG, "notifyHicureResult: intent  ");
    }
}
