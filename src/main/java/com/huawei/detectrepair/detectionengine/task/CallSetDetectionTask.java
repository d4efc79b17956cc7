/*
 * Checks the call settings that affect voice and VoLTE: the dual CT card, the 5G or LTE switch,
 * the default dialer, the power key ending calls, and the VoLTE switch of each slot. For the VoLTE
 * part, slotIdOfCsCall reads the last 15 days of call records and fills mTotalCallCounts and
 * mCsCallCounts. slotIdOfBsd then divides its BSD counts by those CS counts, so it must run after
 * slotIdOfCsCall. Each of the two returns a two-entry array holding -1 or a slot id. A fault is
 * saved for slot 0 or slot 1 when that slot's VoLTE user switch is 0 and the slot id appears in
 * both arrays.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.BsdHandler;
import com.huawei.detectrepair.detectionengine.detections.function.communication.BsdRecord;
import com.huawei.detectrepair.detectionengine.detections.function.communication.CallHandler;
import com.huawei.detectrepair.detectionengine.detections.function.communication.CallRecord;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.List;
import java.util.Locale;

/**
 * 功能描述<br>
 *      呼叫设置项检测:定位语音和VoLTE问题的辅助功能
 */
public class CallSetDetectionTask extends DetectionTask {

    private static final int ARRAY_SUBSCRIPT = 2;

    /**
     * Exclusive upper bound used by isModemIdValid, so modem ids 0, 1 and 2 pass.
     */
    private static final int SUB_NUM = 3;

    private static final int SIM_COUNT = 2;

    /**
     * The same 15-day window is passed to both the call handler and the BSD handler.
     */
    private static final int MONITOR_15_DAYS = 15;

    private static final int INITIAL_VALUE = -1;

    /**
     * A non-LTE BSD ratio must be strictly greater than 0.7 to mark a slot.
     */
    private static final double PERCENTAGE_OF_DROPPED_CALLS = 0.7;

    private static final String MODULE = "CallSetDetectionTask";

    private static final String TAG = "CallSetDetectionTask";

    private static final int SUB_0 = 0;

    private static final int SUB_1 = 1;

    /**
     * The CS share of calls must be 0.8 or more, inclusive, to mark a modem.
     */
    private static final float THRESHOLD_CS_CALL = 0.8f;

    // VoLTE用户开关,依次为默认、卡1、卡2
    private static final String[] HW_VOLTE_USER_SWITCH_DUALIMS = {
            "hw_volte_user_switch",
            "hw_volte_user_switch_0",
            "hw_volte_user_switch_1"
    };

    private static final String RAT_LTE = "LTE";

    /**
     * This system property is read as a one-based primary SIM number in getMtkDefault4GslotId.
     */
    private static final String MTK_PERSIST_SIM_SWITCH = "persist.vendor.radio.simswitch";

    private static final int SLOT_0 = 0;

    private static final int SLOT_1 = 1;

    /**
     * Counts are indexed by modem id. An entry stays -1 if its modem is not processed or has no
     * records. In slotIdOfBsd, a -1 divisor gives a ratio of zero or less, so that entry can never
     * pass.
     */
    private int[] mTotalCallCounts;
    private int[] mCsCallCounts;
    /**
     * Assigned in slotIdOfCsCall() and reused by its per-modem overload to filter records.
     */
    private CallHandler mCallHandler;

    /**
     * CallSetDetectionTask构造方法
     *
     * @param context    上下文
     * @param moduleName 模块名称
     * @param detectFlag 检测类型
     */
    public CallSetDetectionTask(Context context, String moduleName, int detectFlag) {
        super(context, moduleName, detectFlag);
        mTotalCallCounts = new int[]{INITIAL_VALUE, INITIAL_VALUE};
        mCsCallCounts = new int[]{INITIAL_VALUE, INITIAL_VALUE};
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord record = new ResultRecord(getTaskId());
        // A null context or the DRA platform returns an empty record with no checks run.
        if (mContext != null && !PlatformUtils.isDraPlatform()) {
            DetectUtil.initializationParameters(mContext, MODULE, mDetectFlag);
            // Same slot choice as in CallDetectionTask: the slot other than the default 4G slot,
            // or 0 for any default other than 0.
            int subId = SUB_0;
            if (HwTelephonyManager.getDefault().getDefault4GSlotId() == SUB_0) {
                subId = SUB_1;
            }
            if (DetectUtil.isDualCtSimCard()) {
                // 双电信卡检测
                DetectUtil.detectDualCtSimCard(subId);
            }
            // Exactly one of the two switch checks runs, depending on 5G support.
            if (DetectUtil.isSupport5G()) {
                // 5G网络开关未打开
                DetectUtil.detect5gSwitchStatusItem();
            } else {
                // lte开关未打开
                DetectUtil.detectLteSwitchStatusItem();
            }
            // 默认拨号选项检测
            DetectUtil.detectDefaultDialerSettingsItem();

            // 电源键被设置为结束通话
            powerKeyDetection(MODULE);

            // volteSwitch volte开关状态
            int[] slotOfCsCall = slotIdOfCsCall();
            // Must come after slotIdOfCsCall, which fills the mCsCallCounts used here as divisors.
            int[] slotOfBSD = slotIdOfBsd();
            boolean volteSwitchStatus = isVolteEnabledOfSlot0(mContext);
            // True when 0 appears in either entry of both arrays. For example, slotOfCsCall {0,-1}
            // and slotOfBSD {-1,0} together give true.
            boolean conditionSlot0 = (((slotOfCsCall[SUB_0] == SUB_0) || (slotOfCsCall[SUB_1] == SUB_0))
                    && ((slotOfBSD[SUB_0] == SUB_0) || (slotOfBSD[SUB_1] == SUB_0))) ? true : false;
            if (!volteSwitchStatus && conditionSlot0) {
                DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
                detectResultSaver.addFaultAdvice(MODULE, "804103003",
                        "504103003", 3);
            }
            boolean volteSwitchStatus1 = isVolteEnabledOfSlot1(mContext);
            boolean conditionSlot1 = (((slotOfCsCall[SUB_0] == SUB_1) || (slotOfCsCall[SUB_1] == SUB_1))
                    && ((slotOfBSD[SUB_0] == SUB_1) || (slotOfBSD[SUB_1] == SUB_1))) ? true : false;
            if (!volteSwitchStatus1 && conditionSlot1) {
                DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
                detectResultSaver.addFaultAdvice(MODULE, "804103004",
                        "504103004", 3);
            }
        }
        return record;
    }
    private static boolean isVolteEnabledOfSlot0(Context context) {
        // Reads the slot 0 key at index 1. If the setting is missing, it defaults to 0 and counts
        // as disabled.
        return Settings.System.getInt(context.getContentResolver(), HW_VOLTE_USER_SWITCH_DUALIMS[1], 0) != 0;
    }

    private static boolean isVolteEnabledOfSlot1(Context context) {
        return Settings.System.getInt(context.getContentResolver(), HW_VOLTE_USER_SWITCH_DUALIMS[2], 0) != 0;
    }


    /**
     * 电源键被设置为结束通话<br>
     *
     * @param moduleName moduleName
     */
    private void powerKeyDetection(String moduleName) {
        // Unlike the version in CallDetectionTask, this one has no alarm rule gate and saves fixed
        // codes.
        if (DetectUtil.isSetPowerEndCall(mContext)) {
            DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
            detectResultSaver.addFaultAdvice(moduleName, "804003006",
                    "504003006", 3);
        }
    }

    /**
     * Counts the BSD records of sim index 0 and sim index 1 whose data RAT is not "LTE". A null
     * RAT also counts, because "LTE".equals(null) is false. Records with any other sim index are
     * ignored.
     */
    private int[] slotIdOfBsd() {
        int[] slotOfBSDNot4g = {INITIAL_VALUE, INITIAL_VALUE};
        List<BsdRecord> bsdRecordInDays = BsdHandler.getInstance().handleCallRecords(MONITOR_15_DAYS).getRecords();
        int noT4gCountWithIndex1 = 0;
        int noT4gCountWithIndex2 = 0;
        for (BsdRecord bsdRecord : bsdRecordInDays) {
            if (bsdRecord.getSimIndex() == 0 && !RAT_LTE.equals(bsdRecord.getDataRat())) {
                noT4gCountWithIndex1 = noT4gCountWithIndex1 + 1;
            }
            if (bsdRecord.getSimIndex() == SUB_1 && !RAT_LTE.equals(bsdRecord.getDataRat())) {
                noT4gCountWithIndex2 = noT4gCountWithIndex2 + 1;
            }
        }
        slotIdOfBsd(slotOfBSDNot4g, HwTelephonyManager.getDefault().getDefault4GSlotId(), noT4gCountWithIndex1, noT4gCountWithIndex2);
        return slotOfBSDNot4g;
    }

    /**
     * The int counts are widened to float for the division. With default slot 0, the count for
     * index 0 is compared against modem 0's CS count and marks entry 0 as 0. Example: 8 records
     * over 10 CS calls is 0.8, which is above 0.7. With any other default, the pairs cross: the
     * index 1 count against modem 0 marks entry 0 as 1, and the index 0 count against modem 1
     * marks entry 1 as 0.
     */
    private void slotIdOfBsd(int[] slotOfBSDNot4g, int default4GslotId, float fNoT4gCountWithIndex1, float fNoT4gCountWithIndex2) {
        if (default4GslotId == SLOT_0) {
            if (mCsCallCounts[SLOT_0] != 0 && fNoT4gCountWithIndex1 / mCsCallCounts[SLOT_0] > PERCENTAGE_OF_DROPPED_CALLS) {
                slotOfBSDNot4g[SLOT_0] = SLOT_0;
            }
            if (mCsCallCounts[SLOT_1] != 0 && fNoT4gCountWithIndex2 / mCsCallCounts[SLOT_1] > PERCENTAGE_OF_DROPPED_CALLS) {
                slotOfBSDNot4g[SLOT_1] = SLOT_1;
            }
        } else {
            if (mCsCallCounts[SLOT_0] != 0 && fNoT4gCountWithIndex2 / mCsCallCounts[SLOT_0] > PERCENTAGE_OF_DROPPED_CALLS) {
                slotOfBSDNot4g[SLOT_0] = SLOT_1;
            }
            if (mCsCallCounts[SLOT_1] != 0 && fNoT4gCountWithIndex1 / mCsCallCounts[SLOT_1] > PERCENTAGE_OF_DROPPED_CALLS) {
                slotOfBSDNot4g[SLOT_1] = SLOT_0;
            }
        }
    }

    /**
     * 最近15天用户拨打的电话中，CS拨打的电话次数占所有通话次数的80%及以上, 表示用户的VoLTE可能没打开<br>
     * 返回一个一维数组，大小为卡槽数2，下标对应modemId，<br>
     * 每个数为-1表示未达到阈值，否则为对应的subId
     *
     * @return int[]
     */
    private int[] slotIdOfCsCall() {
        // If there are no records, all entries stay -1. When both SIMs are ready, both modems are
        // examined; otherwise only modem 0 is.
        int[] slotOfCs = {INITIAL_VALUE, INITIAL_VALUE};
        mCallHandler = CallHandler.getInstance().handleCallRecords(MONITOR_15_DAYS);
        List<CallRecord> mCallRecordsInDays = mCallHandler.getRecords();

        if (NullUtil.isNull(mCallRecordsInDays)) {
            Log.w(TAG, "mCallRecordsInDays is empty");
            return slotOfCs;
        }

        if (DetectUtil.isSimStateReady(mContext, SUB_0) && DetectUtil.isSimStateReady(mContext, SUB_1)) {
            for (int modemId = 0; modemId < SIM_COUNT; modemId++) {
                slotIdOfCsCall(slotOfCs, mCallRecordsInDays, modemId);
            }
        } else {
            // 非双卡就绪时只统计modemId = 0
            slotIdOfCsCall(slotOfCs, mCallRecordsInDays, SUB_0);
        }
        return slotOfCs;
    }

    /**
     * An empty record list for the modem leaves both of its counts at -1. Otherwise the total is
     * at least 1, so the division is defined. Example: 10 calls with 8 CS calls gives 0.8, which
     * reaches the threshold, so the entry becomes getSubId(modemId).
     */
    private void slotIdOfCsCall(int[] slotOfCs, List<CallRecord> callRecordsInDays, int modemId) {
        List<CallRecord> callRecordsModemId = mCallHandler.getRecords(modemId, callRecordsInDays);
        if (NullUtil.isNull(callRecordsModemId)) {
            Log.w(TAG, "callRecordsInDays of SIM " + modemId + " is empty");
            return;
        }
        mTotalCallCounts[modemId] = callRecordsModemId.size();
        List<CallRecord> modemIdCs = mCallHandler.getCsRecords(callRecordsModemId);
        mCsCallCounts[modemId] = modemIdCs.size();
        Log.d(TAG, "mTotalCallCounts: " + mTotalCallCounts[modemId] + ", mCsCallCounts: " + mCsCallCounts[modemId]);

        if (((float) (mCsCallCounts[modemId]) / mTotalCallCounts[modemId]) >= THRESHOLD_CS_CALL) {
            Log.w(TAG, "cs call per > 0.8 in Modem " + modemId);
            slotOfCs[modemId] = getSubId(modemId);
        }
    }

    /**
     * getSubId
     *
     * @param modemId modemId
     * @return int
     */
    public int getSubId(int modemId) {
        // An invalid id falls back to 0 rather than failing.
        if (!isModemIdValid(modemId)) {
            Log.e(TAG, "getSubId: modemId is invalid!");
            return 0;
        }
        if (DetectUtil.isHisiPlatform()) {
            // The modem that is the default 4G slot maps to subId 0, and any other modem maps to
            // 1.
            int subId = (modemId == HwTelephonyManager.getDefault().getDefault4GSlotId() ? 0 : 1);
            String subIdModemId = String.format(Locale.ROOT, "getSubId: subId: %s, modemId: %s", subId, modemId);
            Log.i(TAG, subIdModemId);
            return subId;
        } else if (DetectUtil.isMtkPlatform()) {
            int default4GslotId = getMtkDefault4GslotId();
            int subId;
            if (modemId == default4GslotId) {
                subId = 0;
            } else {
                subId = 1;
            }
            Log.d(TAG, "getSubId: "
                    + "Default4GSlotId:" + default4GslotId
                    + ", subId:" + subId
                    + ", modemId:" + modemId);
            return subId;
        } else {
            // On any other platform every modem maps to subId 0.
            Log.d(TAG, "getSubId: unkown platform.");
            return 0;
        }
    }

    /**
     * The default string "0" parses to -1. "1" gives 0 and "2" gives 1. An empty or unparsable
     * value leaves 0.
     */
    private int getMtkDefault4GslotId() {
        int default4GSlotId = 0;
        String strPrimarySim = SystemPropertiesEx.get(MTK_PERSIST_SIM_SWITCH, String.valueOf(SLOT_0));
        if (!TextUtils.isEmpty(strPrimarySim)) {
            try {
                default4GSlotId = Integer.parseInt(strPrimarySim) - 1;
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException: strPrimarySim = " + strPrimarySim);
            }
        }
        return default4GSlotId;
    }

    private boolean isModemIdValid(int modemId) {
        if ((modemId >= 0) && modemId < SUB_NUM) {
            return true;
        }
        Log.e(TAG, "invalid modemId = " + modemId + ", SUB_NUM = " + SUB_NUM);
        return false;
    }
}
