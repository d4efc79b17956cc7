/*
 * Runs a dual-card IMS check for one subscription. The extra info string is parsed as the
 * subscription id, then the VoLTE user setting and the LTE service ability are read for that id,
 * and a database helper decides whether the IMS condition holds. When it does, the result record
 * gets fixed fault and repair ids and status 3, and a broadcast carrying a constant report bundle
 * is sent to one package.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.HwTelephonyManager;
import android.util.Log;

import com.android.ims.HwImsManager;
import com.huawei.android.os.UserHandleEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

/**
 * Dual CT card detect task.
 *
 */
public class DualCtSimCardDetectionTask extends DetectionTask {
    private static final String TAG = "DualCtCardDetectionTask";
    private static final String CHR_PACKAGE_NAME = "com.huawei.android.chr";
    private static final String CHR_ACTION = "com.huawei.android.chr.action.ACTION_REPORT_CHR";

    private static final String MODULE_ID = "module_id";
    private static final String FAULT_ID = "fault_id";
    private static final String SUB_ID = "sub_id";
    private static final String CHR_DATA = "chr_data";
    private static final String PACKAGE_NAME = "PackageName";
    private static final String NETWORK_TYPE = "NetworkType";
    private static final String CURE_METHOD = "CureMethod";
    private static final String CURE_RESULT = "CureResult";
    private static final String DATA_SWITCH = "DataSwitch";
    private static final String DATA_ROAMING_SWITCH = "DataRoamingSwitch";
    private static final String DATA_LINK = "DataLink";
    private static final String WIFI_SWITCH = "WifiSwitch";
    private static final String WIFI_LINK = "WifiLink";
    private static final String PERMISSION = "com.huawei.android.permission.GET_CHR_DATA";

    private static final String PACKAGE_NAME_VALUE = "";
    private static final byte INVALID_VALUE = -1;
    private static final int CURE_METHOD_VALUE = 12;
    private static final int CURE_RESULT_VALUE = 1;
    private static final byte RESERVED_VALUE = -1;
    private static final int MODULE_ID_SMART_CURE = 30000;
    private static final int FAULT_ID_SMART_CURE_CONN_CURE = 30000;
    private static final int NETWORK_TYPE_VALUE = -1;

    /**
     * Created once when the task is built and returned on every path, so the early exits return it
     * without any field changed by this run.
     */
    private ResultRecord mResultRecord = new ResultRecord(getTaskId());

    public DualCtSimCardDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        // The id comes from the raw extra info string, not from the parsed JSON object.
        String slotIdOfSecCard = getExtraInfo();
        Log.i(TAG, "slotIdOfSecCard = " + slotIdOfSecCard);
        int subId;
        try {
            // A null or non-numeric string such as "slot1" throws and returns the record
            // unchanged; "1" gives subId 1.
            subId = Integer.parseInt(slotIdOfSecCard);
        } catch(NumberFormatException e) {
            Log.e(TAG, "Number Format Exception");
            return mResultRecord;
        }
        boolean enableVoLte = HwImsManager.isEnhanced4gLteModeSettingEnabledByUser(mContext, subId);
        // Any non-zero LTE service ability counts as supported; because && short-circuits, the
        // ability is queried only when the VoLTE setting is on.
        boolean isLteSupport = enableVoLte && (HwTelephonyManager.getDefault().getLteServiceAbility(subId) != 0);
        if (enableVoLte && isLteSupport) {
            // Only this branch sets the fault and repair ids and a status; the two else branches
            // just log.
            if (DbUtil.isSatisfiedImsOfDualCtCard(subId)) {
                mResultRecord.setFaultId("804003030");
                mResultRecord.setRepairId("504003030");
                mResultRecord.setStatus(3);
                sendHiCureResult(subId);
            } else {
                Log.e(TAG, "hasn't IMS_REG_FAIL or has IMS call or has IMS on the network within the specified time.");
            }
        } else {
            Log.e(TAG, "volte switch is off.");
        }
        return mResultRecord;
    }

    private void sendHiCureResult(int subId) {
        // Without a context nothing is sent, but the caller has already filled in the record, so
        // the fault is still reported in the returned result.
        if (mContext == null) {
            Log.e(TAG, "context should not be null");
            return;
        }
        Intent intent = new Intent(CHR_ACTION);
        // Setting the package limits delivery to that app's receivers.
        intent.setPackage(CHR_PACKAGE_NAME);

        intent.putExtra(MODULE_ID, MODULE_ID_SMART_CURE);
        intent.putExtra(FAULT_ID, FAULT_ID_SMART_CURE_CONN_CURE);
        intent.putExtra(SUB_ID, subId);
        intent.putExtra(CHR_DATA, buildBundle());

        // Sent to all users, and only receivers holding the named permission get it.
        mContext.sendBroadcastAsUser(intent, UserHandleEx.ALL, PERMISSION);
        Log.i(TAG, "sendDualCtCardResult: intent  ");
    }

    /**
     * Every value is a constant, so each call builds the same bundle; the byte constants widen to
     * int -1 when stored with putInt.
     */
    private Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(PACKAGE_NAME, PACKAGE_NAME_VALUE);
        bundle.putInt(NETWORK_TYPE, NETWORK_TYPE_VALUE);
        bundle.putInt(CURE_METHOD, CURE_METHOD_VALUE);
        bundle.putInt(CURE_RESULT, CURE_RESULT_VALUE);
        bundle.putInt(DATA_SWITCH, INVALID_VALUE);
        bundle.putInt(DATA_ROAMING_SWITCH, INVALID_VALUE);
        bundle.putInt(DATA_LINK, INVALID_VALUE);
        bundle.putInt(WIFI_SWITCH, INVALID_VALUE);
        bundle.putInt(WIFI_LINK, INVALID_VALUE);
        return bundle;
    }
}
