/*
 * Turns the per-item telephony detection results gathered by SimTest into fault descriptions,
 * repair advice and one summary code. The constructor reads the SIM count. It then copies the
 * boolean details of finished, error-free "simcard" and "service_state" results into per-slot
 * arrays and into mResultMap. getDetectTotalResult first builds service-state advice, using the
 * HwRepairHelper database's no-service records and each slot's recent network reject causes. It
 * adds call advice only when SimTest's category list contains "call", then reduces the collected
 * advice values to a single code. All advice goes to the result saver obtained with DETECT_FLAG
 * under the "CallTest" module.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mRepairAdvicesValue is never cleared, so each getDetectTotalResult call appends to it and sends
 * its advice to the saver again; one evaluation per instance is the expected use.
 */
public class RealTimeDetectOfCallAndSignal {
    private static final String TAG = "RealTimeDetectOfCallAndSignal";

    // detect module name
    private static final String DETECT_MODULE = "CallTest";

    /**
     * Keys of each result's detail Bundle; KEY_CS_CALL_TYPE is read from the result's extras
     * instead.
     */
    private static final String KEY_CALL_STATE = "call_check";
    private static final String KEY_CS_CALL_TYPE = "cs_call";
    private static final String KEY_4G_SLOT = "4g_slot_check";
    private static final String KEY_SIM0_PRESENT = "sim0_present_check";
    private static final String KEY_SIM1_PRESENT = "sim1_present_check";
    private static final String KEY_LTE_CARD = "lte_card_check";
    private static final String KEY_SIM0_STATE = "sim0_state_check";
    private static final String KEY_SIM1_STATE = "sim1_state_check";
    private static final String KEY_SERVICE_STATE0 = "service_state0_check";
    private static final String KEY_SERVICE_STATE1 = "service_state1_check";
    private static final String KEY_PS_STATE = "ps_service_state_check";
    private static final String KEY_SIGNAL_STRENGTH0 = "signal_strength0_check";
    private static final String KEY_SIGNAL_STRENGTH1 = "signal_strength1_check";
    private static final String KEY_PS_SIGNAL_STRENGTH = "ps_signal_strength_check";

    private static final int INITIAL_CAPACITY = 10;
    /**
     * Passed both to DetectResultSaverFactory and to ChrSignalCheck, so advice and signal parsing
     * use the same flag value.
     */
    private static final int DETECT_FLAG = 2;
    private static final int INVALID_VALUE = -1;

    private Context mContext;
    private List<DetectResult> mDetectResults;
    private int mGsmSlotId;
    private int mLteSlotId;
    /**
     * Static, so it is shared by all instances and overwritten by each constructor.
     */
    private static int sPhoneNum;
    /**
     * Per-slot flags below are sized sPhoneNum and stay null when the SIM count is 0; they are
     * only meaningful where mResultMap holds the matching key.
     */
    private boolean mIsLteCard;
    private boolean[] mIsPresent;
    private boolean[] mIsReady;
    private boolean[] mCsSs;
    private boolean[] mCsNormalSignal;
    private boolean mPsSs;
    private boolean mPsNormalSignal;
    /**
     * Records every detail key seen, so hasResult can tell "check ran and returned false" from
     * "check never ran" (both leave the arrays false).
     */
    private Map<String, Boolean> mResultMap = new HashMap<>();
    /**
     * Each evaluated slot or call adds 1 for a fault or 0 for a normal outcome;
     * getDetectTotalResult reduces this list to the summary code.
     */
    private List<Integer>mRepairAdvicesValue = new ArrayList<>();

    public RealTimeDetectOfCallAndSignal(Context context, List<DetectResult> detectResults){
        mContext = context;
        mDetectResults = detectResults;
        // With a SIM count of 0 nothing is extracted, and getServiceStateAdvice later takes
        // neither the one-SIM nor the multi-SIM branch.
        sPhoneNum = TelephonyUtil.getSimCount(context);
        // defaults, overwritten by the detected values below
        mIsLteCard = true;
        if (sPhoneNum > 0) {
            mIsPresent = new boolean[sPhoneNum];
            mIsReady = new boolean[sPhoneNum];
            mCsSs = new boolean[sPhoneNum];
            mCsNormalSignal = new boolean[sPhoneNum];
            // Signal defaults to normal, so a slot with no signal detail is never reported as weak
            // in fillCsFailAdvice.
            for (int i = 0; i < sPhoneNum; i++) {
                mCsNormalSignal[i] = true;
            }
            // Both extractions fill mResultMap; a key present in several results keeps the value
            // of the last one read.
            extractSimDetectValue();
            extractServieStateDetectValue();
        }
    }

    /**
     * the difference between "getFilterDetectResult" function is don't have slot id filter
     *
     * @param category means filter with this category
     * @return detect result list after filter
     */
    private List<DetectResult> getFilterDetectResult(String category) {
        // -1 is the "no slot filter" value of the two-argument overload.
        return getFilterDetectResult(category, -1);
    }

    /**
     * @param category means filter with this category
     * @param slotId   means filter with this slot id, set it -1 would not filter by slot id
     * @return detect result list after filter
     */
    private List<DetectResult> getFilterDetectResult(String category, int slotId) {
        List<DetectResult> detectResults = new ArrayList<>();
        for (DetectResult result : mDetectResults) {
            // Results still running or ending in error are dropped; getCategory must not return
            // null because equals is called on it.
            if (result.mIsRunFinish && !result.mIsRunError
                    && result.getCategory().equals(category)) {
                // Slot filter compares against the detect item's slot index; e.g. slotId 1 keeps
                // only items whose getSlotIndex() is 1.
                if (slotId == -1 || result.mItem.getSlotIndex() == slotId) {
                    detectResults.add(result);
                }
            }
        }
        return detectResults;
    }

    /**
     * Detect real time result is normal or not
     * @return 0 means don't have abnormal detect item,otherwise means have abnormal detect item
     */
    public int getDetectTotalResult() {
        // Must run first, since it fills mRepairAdvicesValue. A 1 wins over -4: e.g. [0, 1]
        // returns 1; an empty list or [0, 0] returns 0.
        getRepairAdvice();
        Log.i(TAG, "mRepairAdvicesValue = " + mRepairAdvicesValue);
        if (mRepairAdvicesValue.contains(1)) {
            return 1;
        } else if (mRepairAdvicesValue.contains(-4)) {
            return -4;
        }
        return 0;
    }

    /**
     * Extract detect sim result value
     */
    private void extractSimDetectValue() {
        List<DetectResult> detectResult = getFilterDetectResult("simcard");
        // With no SIM results the slot ids keep their int default 0 and mIsLteCard stays true.
        if (detectResult.size() == 0) {
            return;
        }
        Log.i(TAG, "detectResult = " + detectResult);
        for (DetectResult result : detectResult) {
            for (String key : result.getDetailResult().keySet()) {
                // Bundle.getBoolean yields false for a key that does not map to a boolean.
                boolean value = result.getDetailResult().getBoolean(key);
                mResultMap.put(key, value);
                switch (key) {
                    case KEY_4G_SLOT:
                        // True puts the LTE slot at 0 and the GSM slot at 1; false gives LTE 1 and
                        // GSM 0.
                        mLteSlotId = value ? 0 : 1;
                        mGsmSlotId = mLteSlotId == 0 ? 1 : 0;
                        break;
                    case KEY_SIM0_PRESENT:
                        // Presence, readiness and LTE flags are stored per key; later keys of the
                        // same name overwrite earlier ones.
                        mIsPresent[0] = value;
                        break;
                    case KEY_SIM1_PRESENT:
                        mIsPresent[1] = value;
                        break;
                    case KEY_LTE_CARD:
                        mIsLteCard = value;
                        break;
                    case KEY_SIM0_STATE:
                        mIsReady[0] = value;
                        break;
                    case KEY_SIM1_STATE:
                        mIsReady[1] = value;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Extract detect signal and service state result value
     */
    private void extractServieStateDetectValue() {
        // Fills CS service and signal per slot plus the single PS service and signal flags;
        // returns leaving defaults when no service-state result finished.
        List<DetectResult> detectResult = getFilterDetectResult("service_state");
        if (detectResult.size() == 0) {
            return;
        }
        for (DetectResult result : detectResult) {
            for (String key : result.getDetailResult().keySet()) {
                boolean value = result.getDetailResult().getBoolean(key);
                mResultMap.put(key, value);
                switch (key) {
                    case KEY_SERVICE_STATE0:
                        mCsSs[0] = value;
                        break;
                    case KEY_SERVICE_STATE1:
                        mCsSs[1] = value;
                        break;
                    case KEY_PS_STATE:
                        mPsSs = value;
                        break;
                    case KEY_SIGNAL_STRENGTH0:
                        mCsNormalSignal[0] = value;
                        break;
                    case KEY_SIGNAL_STRENGTH1:
                        mCsNormalSignal[1] = value;
                        break;
                    case KEY_PS_SIGNAL_STRENGTH:
                        mPsNormalSignal = value;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void getRepairAdvice() {
        // Null until SimTest has built its category list; service-state advice is still produced
        // before this null check, only call advice is skipped.
        List<String> category = SimTest.getDetectCategory();
        getServiceStateAdvice();
        if (category == null) {
            return;
        }
        Log.i(TAG, "getRepairAdvice, size:" + category.size() + ",list:" + category.toString());
        if (category.contains("call")) {
            fillCallAdvice();
        }
    }

    private boolean isInvalidSim(int slotId) {
        // A slot counts as invalid when any recent reject cause returned by DbUtil for it equals
        // any value in this table.
        int[] invalidCards = {2, 5, 3, 6, 7, 8, 11, 12, 13, 14, 15, 19, 23, 24, 25, 26, 35};
        List<Integer> allRejCauseValue = DbUtil.getRecentNetworkRejCause(slotId);
        for (int i = 0; i < invalidCards.length; i++) {
            if (allRejCauseValue.contains(invalidCards[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean hasResult(String category) {
        return mResultMap.containsKey(category);
    }

    /**
     * Returns no-service flags for slots 0 and 1; both stay false when the HwRepairHelper database
     * cannot be opened.
     */
    private boolean[] checkRecordNoService() {
        boolean[] result = {false, false};
        com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil db = ChrUtil.openHwRepairHelperDb();
        if (db == null) {
            Log.i(TAG, "no HwRepairHelper db found!");
            return result;
        }
        ChrSignalCheck chrSignalCheck = new ChrSignalCheck(DETECT_FLAG);
        // Must parse before noService is queried for either slot.
        chrSignalCheck.parseSignalInfo(db);
        result[0] = chrSignalCheck.noService(0);
        result[1] = chrSignalCheck.noService(1);
        return result;
    }

    /**
     * fill advice base on detect items
     */
    private void getServiceStateAdvice() {
        // Read once and shared by every advice path below.
        boolean[] hasNoService = checkRecordNoService();
        if (sPhoneNum == 1) {
            serviceStateOfOneSimCount(hasNoService);
        }
        if (sPhoneNum > 1) {
            serviceStateOfTwoSimCount(hasNoService);
            // Only a default data slot of 0 or 1 gets the PS checks; any other slot index skips
            // them.
            int mainSlot = getDefaultDataSlotId();
            if (mainSlot <= 1 && mainSlot >= 0) {
                serviceStatusOfDualCard(hasNoService, mainSlot);
            }
        }
    }

    /**
     * Runs the PS checks for the default data slot once either SIM-state check has run and that
     * slot is ready. PS loss adds reject-cause advice plus a 1, and weak PS signal adds its own
     * advice plus a 1, so both can fire.
     */
    private void serviceStatusOfDualCard(boolean[] hasNoService, int main) {
        if ((hasResult(KEY_SIM0_STATE) || hasResult(KEY_SIM1_STATE)) && mIsReady[main]) {
            if (hasResult(KEY_PS_STATE) && !mPsSs) {
                serviceStatusOfCard(hasNoService, main);
                mRepairAdvicesValue.add(1);
            }
            if (hasResult(KEY_PS_SIGNAL_STRENGTH) && !mPsNormalSignal) {
                showResOfSpeCard("804002043", "504002043");
                mRepairAdvicesValue.add(1);
            }
        }
    }

    /**
     * Advice is emitted only for slots 0 and 1, and only when the slot has a listed reject cause;
     * the no-service record picks which of the two descriptions is used.
     */
    private void serviceStatusOfCard(boolean[] hasNoService, int id) {
        if (isInvalidSim(id)) {
            if (id == 0) {
                if (hasNoService[0]) {
                    showResOfSpeCard("804002035", "504002035");
                } else {
                    showResOfSpeCard("804002041", "504002041");
                }
            }
            if (id == 1) {
                if (hasNoService[1]) {
                    showResOfSpeCard("804002036", "504002036");
                } else {
                    showResOfSpeCard("804002042", "504002042");
                }
            }
        }
    }

    /**
     * Slots are judged independently, each needing its SIM-state check and readiness. Lost CS
     * service outranks weak CS signal, which outranks the normal entry. A ready slot therefore
     * always adds exactly one value, while a slot that is not ready adds none.
     */
    private void serviceStateOfTwoSimCount(boolean[] hasNoService) {
        if (hasResult(KEY_SIM0_STATE) && mIsReady[0]) { //sim0 available
            if (hasResult(KEY_SERVICE_STATE0) && !mCsSs[0]) {
                serviceStateSim1(hasNoService);
                mRepairAdvicesValue.add(1);
            } else if (hasResult(KEY_SIGNAL_STRENGTH0) && !mCsNormalSignal[0]) {
                showResOfSpeCard("804002037", "504002037");
                mRepairAdvicesValue.add(1);
            } else {
                // Normal outcome: recorded as a fault id at level 3 without advice, and counted as
                // 0.
                DetectResultSaverFactory.getDetectResultSaver(DETECT_FLAG).addFaultId(DETECT_MODULE, "804002039", 3);
                mRepairAdvicesValue.add(0);
            }
        }

        if (hasResult(KEY_SIM1_STATE) && mIsReady[1]) {
            if (hasResult(KEY_SERVICE_STATE1) && !mCsSs[1]) {
                serviceStateSim2(hasNoService);
                mRepairAdvicesValue.add(1);
            } else if (hasResult(KEY_SIGNAL_STRENGTH1) && !mCsNormalSignal[1]) {
                showResOfSpeCard("804002038", "504002038");
                mRepairAdvicesValue.add(1);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(DETECT_FLAG).addFaultId(DETECT_MODULE, "804002040", 3);
                mRepairAdvicesValue.add(0);
            }
        }
    }


    /**
     * Single-SIM priority is CS service, then PS service, then weak CS or PS signal, then normal.
     * E.g. CS in service but PS lost takes the serviceStateOneSim branch.
     */
    private void serviceStateOfOneSimCount(boolean[] hasNoService) {
        if (hasResult(KEY_SIM0_STATE) && mIsReady[0]) { //sim1 available
            if (hasResult(KEY_SERVICE_STATE0) && !mCsSs[0]) {
                serviceStateSim1(hasNoService);
                mRepairAdvicesValue.add(1);
            } else if (hasResult(KEY_PS_STATE) && !mPsSs) {
                serviceStateOneSim(hasNoService);
                mRepairAdvicesValue.add(1);
            } else if ((hasResult(KEY_SIGNAL_STRENGTH0) && !mCsNormalSignal[0])
                || (hasResult(KEY_PS_SIGNAL_STRENGTH) && !mPsNormalSignal)) {
                showResOfSpeCard("804002037", "504002037");
                mRepairAdvicesValue.add(1);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(DETECT_FLAG).addFaultId(DETECT_MODULE, "804002039", 3);
                mRepairAdvicesValue.add(0);
            }
        }
    }

    /**
     * For slot 0, an invalid SIM gets one of two descriptions chosen by the no-service record. A
     * valid SIM gets advice only when no-service was recorded, yet the caller still counts a 1.
     */
    private void serviceStateSim1(boolean[] hasNoService) {
        if (isInvalidSim(0)) {
            if (hasNoService[0]) {
                showResOfSpeCard("804002035", "504002035");
            } else {
                showResOfSpeCard("804002041", "504002041");
            }
        } else {
            if (hasNoService[0]) {
                showResOfSpeCard("804002022", "504002022");
            }
        }
    }

    /**
     * Same rules as serviceStateSim1, applied to slot 1 with its own description ids.
     */
    private void serviceStateSim2(boolean[] hasNoService) {
        if (isInvalidSim(1)) {
            if (hasNoService[1]) {
                showResOfSpeCard("804002036", "504002036");
            } else {
                showResOfSpeCard("804002042", "504002042");
            }
        } else {
            if (hasNoService[1]) {
                showResOfSpeCard("804002027", "504002027");
            }
        }
    }

    /**
     * Unlike serviceStateSim1, a valid SIM produces no advice here at all.
     */
    private void serviceStateOneSim(boolean[] hasNoService) {
        if (isInvalidSim(0)) {
            if (hasNoService[0]) {
                showResOfSpeCard("804002035", "504002035");
            } else {
                showResOfSpeCard("804002041", "504002041");
            }
        }
    }

    /**
     * All service-state advice is added at level 1.
     */
    private void showResOfSpeCard(String descId, String npaId) {
        DetectResultSaverFactory.getDetectResultSaver(DETECT_FLAG).addFaultAdvice(DETECT_MODULE, descId, npaId, 1);
    }

    /**
     * fill advice base on call detect items
     */
    private void fillCallAdvice() {
        // Success is checked first, then failure. A result without the call key is skipped by
        // both, since the success check defaults to false and the failure check to true.
        List<DetectResult> detectResults = getFilterDetectResult("call");
        checkSuccessCall(detectResults);
        checkFailCall(detectResults);
    }

    private void checkSuccessCall(List<DetectResult> detectResults) {
        if (detectResults == null) {
            return;
        }
        for (DetectResult result : detectResults) {
            if (!result.getDetailResult().getBoolean(KEY_CALL_STATE, false)) {
                continue;
            }
            // Shown to the user 1-based: slot 0 becomes "1".
            int slotId = result.getDetectItem().getSlotIndex();
            Log.i(TAG, "success call on slot id " + slotId);

            List<String> args = new ArrayList<>(INITIAL_CAPACITY);
            args.add(String.valueOf(slotId + 1));
            // Slot 0 gets one description id; every other slot gets the other.
            String faultId = slotId == 0 ? "804003032" : "804003033";
            DetectResultSaverFactory.getDetectResultSaver(DETECT_FLAG).addFaultDescExtra(
                    DETECT_MODULE, faultId, args, 3);
            mRepairAdvicesValue.add(0);
        }
    }

    private void checkFailCall(List<DetectResult> detectResults) {
        if (detectResults == null) {
            return;
        }
        for (DetectResult result : detectResults) {
            if (result.getDetailResult().getBoolean(KEY_CALL_STATE, true)) {
                continue;
            }
            int slotId = result.getDetectItem().getSlotIndex();
            List<String> args = new ArrayList<>(INITIAL_CAPACITY);
            args.add(String.valueOf(slotId + 1));
            // A missing CS flag is treated as an IMS call.
            if (result.getExtras().getBoolean(KEY_CS_CALL_TYPE, false)) { //CS call type
                fillCsFailAdvice(slotId, args);
            } else {
                fillImsFailAdvice(slotId, args);
            }
        }
    }

    private void fillCsFailAdvice(int slotId, List<String> args) {
        Log.i(TAG, "fail cs call on slot id " + slotId);
        // Priority is invalid SIM, then weak CS signal, then the generic CS failure. The slot is
        // range-checked because it comes from the detect item, not from the arrays.
        if (isInvalidSim(slotId)) {
            showResultOfCard(args, "804003045", "504003045", 3);
        } else if (slotId >= 0 && slotId < sPhoneNum && !mCsNormalSignal[slotId]) {
            showResultOfCard(args, "804003036", "504003036", 3);
        } else {
            showResultOfCard(args, "804003025", "504003025", 3);
        }
        mRepairAdvicesValue.add(1);
    }

    private void fillImsFailAdvice(int slotId, List<String> args) {
        Log.i(TAG, "fail ims call on slot id " + slotId);
        // The description id depends on the slot, while the advice id depends only on whether the
        // SIM is invalid.
        String faultId = slotId == 0 ? "804003026" : "804003040";
        if (isInvalidSim(slotId)) {
            showResultOfCard(args, faultId, "504003045", 3);
        } else {
            showResultOfCard(args, faultId, "504003041", 3);
        }
        mRepairAdvicesValue.add(1);
    }

    /**
     * Adds both a description with the slot argument and an advice entry under the same
     * description id and level.
     */
    private void showResultOfCard(List<String> args, String descId, String npaId, Integer level) {
        DetectResultSaverFactory.getDetectResultSaver(DETECT_FLAG).addFaultDescExtra(DETECT_MODULE, descId, args, level);
        DetectResultSaverFactory.getDetectResultSaver(DETECT_FLAG).addFaultAdvice(DETECT_MODULE, descId, npaId, level);
    }

    private static int getDefaultDataSlotId() {
        // Maps the default data subscription to its slot index for the PS checks.
        return SubscriptionManagerEx.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
    }
}
