/*
 * Diagnoses and tries to repair mobile data by running a fixed chain of checks, each of which can
 * end the run by filling the shared ResultRecord and broadcasting one result intent.
 * performDetectionInner calls the checks in order (airplane mode, SIM readiness, virtual SIM, PS
 * signal, data and roaming switches, then APN state with repair) and returns as soon as one
 * returns false. Only if the APN repair attempts all leave data disconnected does the chain reach
 * the end, which broadcasts a fail result and sets status 3. Each run sends at most one broadcast,
 * and notifyHicureResult closes the communication client after sending it.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.content.Intent;
import android.telephony.HwTelephonyManager;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionClient;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.List;

/**
 *Task of data smartcare test
 *
 */
public class SmartCareDataDetectionTask extends DetectionTask {
    private static final String TAG = "SmartCareDataDetectionTask";

    // concrete error code to be sent in broadcast
    private static final String DEFAULT_FAULT_ID = "000000000";

    private static final String APN_SETTING_FAULTID = "804002004";

    private static final String APN_SETTING_REPAIRID = "504002004";

    private static final String SIM1_APN_SETTING_FAULTID = "804002018";

    private static final String SIM1_APN_SETTING_REPAIRID = "504002018";

    private static final String SIM2_APN_SETTING_FAULTID = "804002023";

    private static final String SIM2_APN_SETTING_REPAIRID = "504002023";

    private static final int TWO_SECONDS = 2 * 1000;

    private static final int THREE_SECONDS = 3 * 1000;

    private static final int FIVE_SECONDS = 5 * 1000;

    /**
     * The result broadcast uses this action and is sent only to receivers holding the permission
     * below.
     */
    private static final String ARBITRATION_NOTIFY_HICURE_RESULT_ACTION =
            "huawei.intent.action.HICURE_RESULT";

    private static final String ARBITRATION_BCM_PERMISSION =
            "huawei.permission.NOTIFY_HICURE_RESULT";

    /**
     * notifyHicureResult picks one of these two packages as the broadcast target, depending on
     * BuildEx.VERSION.EMUI_SDK_INT.
     */
    private static final String HIDATA_PACKAGE_NAME = "android";

    private static final String HIGH_VERSION_HIDATA_PACKAGE_NAME = "com.huawei.systemserver";

    /**
     * emuiVersionCheck stops the run when CommonUtils.getEmuiVersion() is at least this value.
     */
    private static final double HICURE_SUPPORT_MAX_VERSION = 9.1d;

    /**
     * Field initializers run after the superclass constructor, so this client gets whatever
     * mContext that constructor has already set.
     */
    private CommunicationDetectionClient mCommunicationDetectionClient =
            new CommunicationDetectionClient(mContext);

    /**
     * Created once in the constructor; every check writes its status, fault and repair ids here,
     * and performDetectionInner returns this same object.
     */
    private ResultRecord mResultRecord;

    // the doRecovery timer length for the result fail
    private static final int RESULT_FAIL_TIMER_LEHGTH = 3 * 60;

    // the doRecovery timer length for the result not cure
    private static final int RESULT_NOT_CURE_TIMER_LENGTH = 1 * 60;

    // the doRecovery timer length for the result normal
    private static final int RESULT_NORMAL_TIMER_LENGTH = 30;

    // the doRecovery timer length for the result success
    private static final int RESULT_SUCCESS_TIMER_LENGTH = 30;

    // Data diagnose result
    private static final int DIAGNOSE_RESULT_OTHER = 0;

    private static final int DIAGNOSE_RESULT_DATA_SWITCH = 1;

    private static final int DIAGNOSE_RESULT_ROAMING_SWITCH = 2;

    private static final int DIAGNOSE_RESULT_APN = 3;

    private static final int DIAGNOSE_RESULT_CONNETCT = 4;

    private static final int DIAGNOSE_RESULT_ATACH = 5;

    // repair method in broadcast
    private static final int METHOD_NULL = 0;
    /**
     * RESET_APN, RECONNETCT and REATACH have the same values (3, 4, 5) as the APN, connect and
     * attach diagnose codes, so apnStateCheck passes one value as both the diagnose result and the
     * method.
     */
    private static final int RESET_APN = 3;
    private static final int RECONNETCT = 4;
    private static final int REATACH = 5;
    private static final int OPEN_DATA_SWITCH = 1;
    private static final int OPEN_ROAMING_SWITCH = 2;

    // result in broadcast
    private static final int RESULT_FAIL = 0;
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_NORMAL = 2;
    private static final int RESULT_NOT_CURE = 3;

    // the number of slot
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int INVALID_VALUE = -1;

    // parameters in broadcast
    private static final String EXTRA_RESULT = "extra_result";
    private static final String EXTRA_TIMER_LENGTH = "extra_timer_result";
    private static final String EXTRA_DIAGNOSE_RESULT = "extra_diagnose_result";
    private static final String EXTRA_HICURE_FAULT_ID = "extra_fault_id";
    private static final String EXTRA_METHOD = "extra_method";

    public SmartCareDataDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
        mResultRecord = new ResultRecord(getTaskId());
    }

    /**
     * Airplane mode cannot be repaired here, so the run reports not cure with the 60-unit timer
     * and status 0.
     */
    private boolean airPlaneModeCheck() {
        if (DetectUtil.isAirplaneModeOn(mContext)) {
            notifyHicureResult(RESULT_NOT_CURE, RESULT_NOT_CURE_TIMER_LENGTH,
                    DIAGNOSE_RESULT_OTHER, METHOD_NULL, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    private boolean simStateCheck() {
        // Stops only when neither slot 0 nor slot 1 is ready; one ready SIM is enough to go on.
        if (!DetectUtil.isSimStateReady(mContext, SLOT_0)
                && !DetectUtil.isSimStateReady(mContext, SLOT_1)) {
            notifyHicureResult(RESULT_NOT_CURE, RESULT_NOT_CURE_TIMER_LENGTH,
                    DIAGNOSE_RESULT_OTHER, METHOD_NULL, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    private boolean detectItemCheck() {
        // Starts true, so an empty item list passes; a null list sets status -1 and stops without
        // any broadcast.
        boolean mPsSignalStrengLevelCheck = true;
        List<DetectItem> detectItems = DetectItem.getDetectItemByCategory("service_state");
        if (detectItems == null) {
            mResultRecord.setStatus(-1);
            return false;
        }
        int detectItemCount = detectItems.size();
        // Stops at the first item whose "ps_signal_strength_check" is true (a missing key also
        // counts as true); the check fails only if every item reports false.
        for (int i = 0; i < detectItemCount; ++i) {
            DetectItem detectItem = detectItems.get(i);
            DetectResult detectResult = DetectUtil.handleDetectEvent(mContext, detectItem);
            mPsSignalStrengLevelCheck = detectResult.getDetailResult().getBoolean(
                    "ps_signal_strength_check", true);
            if (mPsSignalStrengLevelCheck) {
                break;
            }
        }
        if (!mPsSignalStrengLevelCheck) {
            notifyHicureResult(RESULT_NOT_CURE, RESULT_NOT_CURE_TIMER_LENGTH,
                    DIAGNOSE_RESULT_OTHER, METHOD_NULL, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    private boolean netWorkDataCheck() {
        boolean isDataServiceEnabled = DetectUtil.isUserDataEnabled(mContext);
        boolean isNetworkAvailable = DetectUtil.isNetworkAvailable(mContext);
        boolean isDataRoamingEnabled = mCommunicationDetectionClient.isUserDataRoamingEnabled();
        // Roaming with roaming data off is tested first and takes priority; both switch repair
        // items go into the record with status 3, and the result is sent as success.
        if (DetectUtil.isRoaming(mContext) && !isDataRoamingEnabled) {
            Log.d(TAG, "please enable data service and data roaming switch");
            mResultRecord.setFaultId("804004003");
            mResultRecord.setRepairId("504004003");
            mResultRecord.setRepairItems("REPAIR_SETTING_DATACON_SWITCH_ON");
            mResultRecord.setRepairItems("REPAIR_SETTING_DATA_ROAMING_SWITCH_ON");
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH,
                    DIAGNOSE_RESULT_ROAMING_SWITCH, OPEN_ROAMING_SWITCH,
                    "804004003");
            return false;
        } else if (!isNetworkAvailable && !isDataServiceEnabled) {
            Log.d(TAG,"please enable data service switch");
            mResultRecord.setFaultId("804004001");
            mResultRecord.setRepairId("504004001");
            mResultRecord.setRepairItems("REPAIR_SETTING_DATACON_SWITCH_ON");
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH,
                    DIAGNOSE_RESULT_DATA_SWITCH, OPEN_DATA_SWITCH,
                    "804004001");
            return false;
        }
        return true;
    }

    /**
     * Inverted sense: a connected data link means there is nothing to repair, so it reports normal
     * with status 0 and returns false to stop the chain.
     */
    private boolean dataConnectedCheck() {
        boolean isDataConnected = DetectUtil.isDataConnected(mContext);
        if (isDataConnected) {
            notifyHicureResult(RESULT_NORMAL, RESULT_NORMAL_TIMER_LENGTH,
                    DIAGNOSE_RESULT_OTHER, METHOD_NULL, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    /**
     * Stops with status 0 and sends no broadcast, so on versions at or above the threshold no
     * repair is attempted.
     */
    private boolean emuiVersionCheck() {
        if (CommonUtils.getEmuiVersion() >= HICURE_SUPPORT_MAX_VERSION ) {
            mResultRecord.setStatus(0);
            return false;
        }
        return true;
    }

    private boolean apnStateCheck() {
        int methodRepair;
        DataDetectCase ddc = new DataDetectCase();
        ddc.onCreate(mContext, new DetectResult());
        int defaultDataSubId = DetectUtil.getDefaultDataSubId(mContext);
        // On a NoClassDefFoundError or NoSuchMethodError the slot is -1, which setApnResult treats
        // as the second SIM when there is more than one SIM.
        int mSlotId = getSlotIndex(defaultDataSubId);
        String apn = ddc.getSelectedApn(mContext);
        List<String> defaultApnList = ddc.getDefaultApnList(mContext, defaultDataSubId);
        // A selected APN outside the default list counts as an APN setting fault only while data
        // is down; when data is up, the later checks decide.
        if (!defaultApnList.contains(apn)
                && !DetectUtil.isDataConnected(mContext)) {
            setApnResult(mSlotId);
            return false;
        }
        // The version, connection and call-state guards come after the APN fault test, so an APN
        // fault is still reported on any version, while a call or recovery in progress blocks only
        // the repair steps.
        if (!emuiVersionCheck()) {
            return false;
        }
        if (!dataConnectedCheck()) {
            return false;
        }
        if (!DetectUtil.isCallStateIdle(mContext) || DetectUtil.isDoRecovery(mContext)) {
            Log.d(TAG, "in call or doRecovery");
            notifyHicureResult(RESULT_NOT_CURE, RESULT_NORMAL_TIMER_LENGTH,
                    DIAGNOSE_RESULT_OTHER, METHOD_NULL, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
            return false;
        }
        // recovery
        if (apn == null || defaultApnList.size() == 0) {
            // restore default apn
            ddc.restoreDefaultApn(defaultDataSubId);
            sleepCertainTime(FIVE_SECONDS);
            Log.i(TAG, "restore default apn succ");
            methodRepair = RESET_APN;
        } else {
            mCommunicationDetectionClient.reConnectData();
            sleepCertainTime(TWO_SECONDS);
            methodRepair = RECONNETCT;
        }
        // Success after the first repair step reports methodRepair, for example 3 after an APN
        // restore or 4 after a reconnect, with status 2.
        if (DetectUtil.isDataConnected(mContext)) {
            notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH,
                    methodRepair, methodRepair, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(2);
            return false;
        } else {
            // Reattach is the last repair step, with a 3000 ms settle time before data is checked
            // again.
            mCommunicationDetectionClient.reAttach();
            sleepCertainTime(THREE_SECONDS);
            if (DetectUtil.isDataConnected(mContext)) {
                notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH,
                        REATACH, REATACH, DEFAULT_FAULT_ID);
                mResultRecord.setStatus(2);
                return false;
            } else {
                // True here means every repair failed, which lets performDetectionInner fall
                // through to the final fail broadcast.
                return true;
            }
        }
    }

    private void sleepCertainTime(long time) {
        try {
            // An interrupt cuts the wait short and is only logged; the caller then checks the
            // connection state early.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException happened");
        }
    }

    @Override
    protected ResultRecord performDetectionInner() {
        if (!airPlaneModeCheck()) {
            return mResultRecord;
        }
        if (!simStateCheck()) {
            return mResultRecord;
        }
        // Unlike the other checks, this one returns true when the run should stop.
        if (isVsimEnabled()) {
            return mResultRecord;
        }
        if (!detectItemCheck()) {
            return mResultRecord;
        }
        if (!netWorkDataCheck()) {
            return mResultRecord;
        }
        if (!apnStateCheck()) {
            return mResultRecord;
        }
        // Reached only when apnStateCheck returns true after the reattach, so data is still down
        // after every repair attempt.
        notifyHicureResult(RESULT_FAIL, RESULT_FAIL_TIMER_LEHGTH,
                DIAGNOSE_RESULT_OTHER, METHOD_NULL, DEFAULT_FAULT_ID);
        mResultRecord.setStatus(3);
        return mResultRecord;
    }

    private boolean isVsimEnabled() {
        boolean isVsimEnabled;
        try {
            isVsimEnabled = HwTelephonyManager.getDefault().isVSimEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            isVsimEnabled = false;
            Log.e(TAG, "judge if is VSim enabled error.");
        }
        if (isVsimEnabled) {
            notifyHicureResult(RESULT_NOT_CURE, RESULT_NOT_CURE_TIMER_LENGTH,
                    DIAGNOSE_RESULT_OTHER, METHOD_NULL, DEFAULT_FAULT_ID);
            mResultRecord.setStatus(0);
        }
        return isVsimEnabled;
    }

   /*
    * set apn result
    *
    */
    private void setApnResult(int slotId) {
        // With one SIM the generic APN ids are used; otherwise slot 0 gets the first-SIM ids and
        // every other slot value, -1 included, gets the second-SIM ids.
        if (TelephonyUtil.getSimCount(mContext) == 1) {
            mResultRecord.setFaultId(APN_SETTING_FAULTID);
            mResultRecord.setRepairId(APN_SETTING_REPAIRID);
            mResultRecord.setStatus(3);
            notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, DIAGNOSE_RESULT_APN,
                    DIAGNOSE_RESULT_APN, APN_SETTING_FAULTID);
        } else { // DSDS scene
            if (slotId ==  SLOT_0) {
                mResultRecord.setFaultId(SIM1_APN_SETTING_FAULTID);
                mResultRecord.setRepairId(SIM1_APN_SETTING_REPAIRID);
                mResultRecord.setStatus(3);
                notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, DIAGNOSE_RESULT_APN,
                        DIAGNOSE_RESULT_APN, SIM1_APN_SETTING_FAULTID);
            } else {
                mResultRecord.setFaultId(SIM2_APN_SETTING_FAULTID);
                mResultRecord.setRepairId(SIM2_APN_SETTING_REPAIRID);
                mResultRecord.setStatus(3);
                notifyHicureResult(RESULT_SUCCESS, RESULT_SUCCESS_TIMER_LENGTH, DIAGNOSE_RESULT_APN,
                        DIAGNOSE_RESULT_APN, SIM2_APN_SETTING_FAULTID);
            }
        }
    }

    /*
     * notify arbitration when the detection of this item has been finished
     */
    private void notifyHicureResult(int result, int timerlength, int diagnoseResult, int method,
                                    String faultid) {
        Log.i(TAG, "notifyHicureResult" + " result[" + result + "] timerlength["
                + timerlength + "] methode[" + method + "] faultid[" + faultid + "]");
        Intent intent = new Intent(ARBITRATION_NOTIFY_HICURE_RESULT_ACTION);
        // Platform SDK 21 and above target the newer receiving package; older builds target the
        // other one.
        if (BuildEx.VERSION.EMUI_SDK_INT >= 21) {
            intent.setPackage(HIGH_VERSION_HIDATA_PACKAGE_NAME);
        } else {
            intent.setPackage(HIDATA_PACKAGE_NAME);
        }
        // Only dynamically registered receivers get this intent; receivers declared in a manifest
        // are skipped.
        intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_TIMER_LENGTH, timerlength);
        // diagnoseResult is the diagnose value and method is the repair method. Callers pass them in
        // that order.
        intent.putExtra(EXTRA_DIAGNOSE_RESULT, diagnoseResult);
        intent.putExtra(EXTRA_METHOD, method);
        intent.putExtra(EXTRA_HICURE_FAULT_ID, faultid);
        mContext.sendBroadcastAsUser(intent, UserHandleEx.ALL, ARBITRATION_BCM_PERMISSION);
        // The client service is closed after every broadcast, which is why each run path sends at
        // most one.
        mCommunicationDetectionClient.closeService();
    }

    private int getSlotIndex(int defSubId) {
        int slotIndex;
        try {
            slotIndex = SubscriptionManagerEx.getSlotIndex(defSubId);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            slotIndex = INVALID_VALUE;
            Log.e(TAG, "get slot index error.");
        }
        return slotIndex;
    }
}
