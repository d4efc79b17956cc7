/*
 * Runs SIM card detection asynchronously. It starts a SimDetection with this task as its callback,
 * then builds the result in formDetectionRecord from the per-slot codes held in the static
 * simCheckResults array, which setMultiSimTest fills. The main_sim item always uses slot 0. How
 * sub_sim is judged depends on the phone count and the ro.ril.esim_type system property.
 * Capability mismatches reported by ChrSimCheck add extra fault entries per slot. The isPassed
 * argument is not used; the outcome comes only from simCheckResults.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrSimCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.sim.SimDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkDetectionTask extends AsyncDetectionTask {
    /**
     * Added to a zero-based slot index to give the one-based slot number shown in fault text. For
     * example, SLOT_0 + 1 gives "1".
     */
    private static final int SUB_CARD_SLOT_ID = 1;

    private static final int SLOT_0 = 0;

    private static final int SLOT_1 = 1;

    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;

    private static final String TAG = "NetworkDetectionTask";

    private static final String RO_RIL_ESIM_TYPE = "ro.ril.esim_type";
    private static final int SIM_TYPE_SUB_ESIM = 2;
    private static final int SIM_TYPE_SUB_SWITCH = 3;

    private SimDetection mDetection;
    /**
     * Static and shared by all instances. Both slots start at -1 and keep their last values until
     * setMultiSimTest is called again.
     */
    private static int[] simCheckResults = {-1, -1};

    public NetworkDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    /**
     * The first argument is for slot 0 (main_sim) and the second for slot 1 (sub_sim).
     */
    public static void setMultiSimTest(int mainSimResult, int subSimResult) {
        simCheckResults[SLOT_0] = mainSimResult;
        simCheckResults[SLOT_1] = subSimResult;
    }

    @Override
    protected ResultRecord formDetectionRecord(boolean isPassed) {
        ResultRecord resultRecord = new ResultRecord(getTaskId());
        // On the Dra platform the status is -1 and no test item is updated.
        if (PlatformUtils.isDraPlatform()) {
            resultRecord.setStatus(-1);
            return resultRecord;
        }
        // The default status is 2; simCardIsAbsent lowers it to 3.
        resultRecord.setStatus(2);
        DetectResultSaver detectSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        if (DetectUtil.isWifiOnly(mContext)) {
            Log.i(TAG, "Wi-Fi Only device");
            resultRecord.setStatus(-1);
            detectSaver.updateResultOfTestItem("main_sim", -1);
            detectSaver.updateResultOfTestItem("sub_sim", -1);
            return resultRecord;
        }
        int phoneCount = MSimTelephonyManager.getDefault().getPhoneCount();
        int simType = CommonUtils.getSystemPropertyInt(RO_RIL_ESIM_TYPE, 0);
        Log.i(TAG, "phoneCount is " + phoneCount + ", and simType is " + simType);

        // Types 2 and 3 send sub_sim through the eSIM branch below. Any other type, including 0
        // when the property is unset, takes the dual-SIM path.
        boolean simDetectable = (simType == SIM_TYPE_SUB_ESIM) || (simType == SIM_TYPE_SUB_SWITCH);
        int mainSimResult = simCheckResults[SLOT_0];
        // A code of 0 is stored as is. A -1 is stored only in a final test. Any other code, or -1
        // outside a final test, goes to simCardIsAbsent.
        if (mainSimResult == 0) {
            detectSaver.updateResultOfTestItem("main_sim", 0);
        } else if (mainSimResult == -1 && DetectHelper.isFinalTest()) {
            detectSaver.updateResultOfTestItem("main_sim", -1);
        } else {
            simCardIsAbsent(detectSaver, resultRecord, "main_sim");
        }
        // SIM capability mismatch check from CHR records
        ChrSimCheck chrIns = new ChrSimCheck(mDetectFlag);
        if (chrIns.isSimCapabilityMismatch(SLOT_0)) {
            // Gives "1" for the main slot.
            String slotId = String.valueOf(SLOT_0 + SUB_CARD_SLOT_ID);
            detectSaver.addFaultDescExtra("main_sim", "804002056",
                    new ArrayList<>(Collections.singleton(slotId)), 4);
            detectSaver.addFaultAdvice("main_sim", "804002056", "504002056", 4);
        }

        if (!simDetectable) {
            int subSimResult = simCheckResults[SLOT_1];
            if (subSimResult == 0) {
                detectSaver.updateResultOfTestItem("sub_sim", 0);
            } else if (phoneCount == MAX_PHONE_COUNT_DUAL_SIM) {
                if (subSimResult == -1 && DetectHelper.isFinalTest()) {
                    detectSaver.updateResultOfTestItem("sub_sim", -1);
                } else {
                    simCardIsAbsent(detectSaver, resultRecord, "sub_sim");
                }
            } else {
                detectSaver.updateResultOfTestItem("sub_sim", -1);
            }

            if (chrIns.isSimCapabilityMismatch(SLOT_1)) {
                // SLOT_0 + 2 gives "2", the one-based number of the sub slot.
                String slotId = String.valueOf(SLOT_0 + MAX_PHONE_COUNT_DUAL_SIM);
                detectSaver.addFaultDescExtra("sub_sim", "804002056",
                        new ArrayList<>(Collections.singleton(slotId)), 4);
                detectSaver.addFaultAdvice("sub_sim", "804002056", "504002056", 4);
            }
        } else {
            // With type 2, or when slot 1 is currently an eUICC, sub_sim is -1. Otherwise only 0
            // passes and any other code is treated as absent.
            if (simType == SIM_TYPE_SUB_ESIM || isCurrentUseEsim()) {
                detectSaver.updateResultOfTestItem("sub_sim", -1);
            } else {
                int subSimResult = simCheckResults[SLOT_1];
                if (subSimResult == 0) {
                    detectSaver.updateResultOfTestItem("sub_sim", 0);
                } else {
                    simCardIsAbsent(detectSaver, resultRecord, "sub_sim");
                }
            }
        }
        return resultRecord;
    }

    @Override
    protected void asyncPerformDetection() {
        mDetection = new SimDetection();
        // Passes this task as the callback that SimDetection reports back to.
        mDetection.checkSim(true, this);
    }

    @Override
    protected void finishTest() {
    }

    /**
     * The catch covers devices where HwTelephonyManager or isEuicc is not available; they report
     * false instead of failing. A null manager also gives false.
     */
    private boolean isCurrentUseEsim() {
        boolean isCurrentUse = false;
        try {
            HwTelephonyManager hwTelephonyManager = HwTelephonyManager.getDefault();
            if (hwTelephonyManager != null) {
                isCurrentUse = hwTelephonyManager.isEuicc(SLOT_1);
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get HwTelephonyManager error.");
        }
        return isCurrentUse;
    }

    /**
     * Does nothing, not even a result update, unless itemName is in the configured result item
     * list. Otherwise it sets status 3, adds the auto items and fault advice, and stores result 1
     * for the item.
     */
    private void simCardIsAbsent(DetectResultSaver detectSaver, ResultRecord resultRecord, String itemName) {
        List<String> list = ParametersUtils.getResultItemArray();
        if (!list.contains(itemName)) {
            return;
        }
        resultRecord.setStatus(3);

        resultRecord.addAutoItem(R.string.dt_auto_fail_mobiledata, 2);
        resultRecord.addAutoItem(R.string.dt_remarks, 3);
        resultRecord.addAutoItem(3, 4);

        detectSaver.addFaultAdvice(itemName, "804001002", "504001002", 1);
        detectSaver.updateResultOfTestItem(itemName, 1);
    }
}
