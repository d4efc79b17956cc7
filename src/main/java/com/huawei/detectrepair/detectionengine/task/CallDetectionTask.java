/*
 * Runs a fixed series of call-related checks and records the problems it finds through a
 * DetectResultSaver chosen by the detect flag. On the DRA platform, performDetectionInner returns
 * an empty record at once. Otherwise it first stores the saver in mDetectResultSaver, because the
 * blacklist, power key, default dialer and mic stem checks all write through that field. The Chr
 * call check, the dual CT card check and the call drop check are handed to helper classes, and
 * nothing here reads their results. The returned ResultRecord carries only the task id.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.telephony.HwTelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrCallCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.MicStemDetection;
import com.huawei.detectrepair.detectionengine.detections.function.communication.NetworkDetectOfCall;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.AlarmRuleParser;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话检测执行类
 *
 */
public class CallDetectionTask extends DetectionTask {
    private static final String TAG = "CallDetectionTask";

    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    /**
     * Null until performDetectionInner assigns it, so the private detection helpers below only
     * work when called from that method after the assignment.
     */
    private DetectResultSaver mDetectResultSaver;

    /**
     * CallDetectionTask 构造方法
     *
     * @param context    上下文
     * @param moduleName 模块名称
     * @param detectFlag 检测类型
     */
    public CallDetectionTask(Context context, String moduleName, int detectFlag) {
        super(context, moduleName, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord record = new ResultRecord(getTaskId());

        // On this platform the method returns early and mDetectResultSaver is never assigned.
        if (PlatformUtils.isDraPlatform()) {
            return record;
        }
        mDetectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);

        // 黑名单被设置
        blackListDetection("call");

        // 电源键被设置为结束通话
        powerKeyDetection("call");

        // 默认拨号选项功能
        detectDefaultDialerSettingsItem("call");

        // micStem检测
        MicStemDetection micStemDetection = new MicStemDetection(mDetectFlag);
        // A positive mic stem result adds fixed description and advice codes directly. The
        // blacklist and power key checks instead look their text up in the fault tree.
        if (micStemDetection.isMicStem()) {
            Log.i(TAG, "MicStemDetection fail ");
            mDetectResultSaver.addFaultAdvice("call", "804003008", "504003008", 3);
        }

        ChrCheck chrCheck = new ChrCheck(mDetectFlag);
        // The database is fetched once and passed to ChrCallCheck. If it is null, the ||
        // short-circuits and callTest never runs. A null database and a false result both only
        // log, and nothing is saved at this point.
        DbUtil chrDb = chrCheck.getOpenHwRepairHelperDb();

        // 打电话ChrCallCheck
        Log.i(TAG, "ChrCallCheck");
        ChrCallCheck chrCallCheck = new ChrCallCheck(mDetectFlag);
        if (chrDb == null || !chrCallCheck.callTest(mContext, chrDb)) {
            Log.i(TAG, "Call check Failed!");
        }

        // 双电信卡检测
        detectDualCtCard("call");

        // The detector receives the context, the module name "call" and the flag before the drop
        // and intermittent check runs on it.
        NetworkDetectOfCall networkDetectOfCall = new NetworkDetectOfCall();
        networkDetectOfCall.initializationParameters(mContext, "call", mDetectFlag);

        // 掉话和通话断续检测
        networkDetectOfCall.detectCallDropAndIntermittent();

        return record;
    }

    /**
     * Chooses the slot that is not the default 4G slot. A default of 0 gives subId 1, and any
     * other value leaves 0. DetectUtil is initialised with this module's parameters before it is
     * asked whether both cards are CT cards.
     */
    private void detectDualCtCard(String moduleName) {
        int subId = SLOT_0;
        if (HwTelephonyManager.getDefault().getDefault4GSlotId() == SLOT_0) {
            subId = SLOT_1;
        }
        DetectUtil.initializationParameters(mContext, moduleName, mDetectFlag);
        if (DetectUtil.isDualCtSimCard()) {
            DetectUtil.detectDualCtSimCard(subId);
        }
    }

    /**
     * 电源键被设置为结束通话<br>
     *
     * @param moduleName moduleName
     */
    private void powerKeyDetection(String moduleName) {
        // Runs only if the alarm rules enable item "604003006". The description and suggestion
        // text come from the fault tree for that item, and each becomes null when the lookup is
        // empty.
        if (AlarmRuleParser.isRunDetectItem("604003006")) {
            Log.i(TAG, "Power key detect run");
            if (DetectUtil.isSetPowerEndCall(mContext)) {
                String faultDescReplaceStr = mFaultTreeInstance.getEventDescription("604003006").orElse(null);
                String faultAdviceReplaceStr = mFaultTreeInstance.getResolutionSuggestion("604003006").orElse(null);
                mDetectResultSaver.addFaultAdvice(moduleName, faultDescReplaceStr, faultAdviceReplaceStr, 3);
            }
        }
    }

    /**
     * 黑名单被设置<br>
     *
     * @param moduleName moduleName
     */
    private void blackListDetection(String moduleName) {
        // Any nonzero blacklist count triggers the fault, not only a positive one. The text is
        // looked up in the same way as the power key check.
        if (AlarmRuleParser.isRunDetectItem("604003005")) {
            Log.i(TAG, "Black List detect run");
            if (DetectUtil.getBlackListCount(mContext) != 0) {
                String faultDescReplaceStr = mFaultTreeInstance.getEventDescription("604003005").orElse(null);
                String faultAdviceReplaceStr = mFaultTreeInstance.getResolutionSuggestion("604003005").orElse(null);
                mDetectResultSaver.addFaultAdvice(moduleName, faultDescReplaceStr, faultAdviceReplaceStr, 3);
            }
        }
    }

    /**
     * 默认拨号选项功能<br>
     *
     * @param moduleName moduleName
     */
    private void detectDefaultDialerSettingsItem(String moduleName) {
        // A result of -1 skips the check. Otherwise both slots must be SIM-ready, or nothing is
        // saved. Example with simSlot 0: the description gets ["1"], then "2" is appended and the
        // advice gets ["1","2"]. With simSlot 1 the description gets ["2"] and the advice gets
        // ["2","1"].
        int simSlot = DetectUtil.getDefCallSetting(mContext);
        if (simSlot != -1) {
            if (!DetectUtil.isSimStateReady(mContext, SLOT_0) || !DetectUtil.isSimStateReady(mContext, SLOT_1)) {
                return;
            }
            // 10 is only the initial capacity. The list holds at most two entries here.
            List<String> faultDescParams = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
            int subId = simSlot;
            faultDescParams.add(String.valueOf(subId + 1));
            mDetectResultSaver.addFaultDescExtra(moduleName, "804003003", faultDescParams, 3);
            subId = simSlot == SLOT_0 ? SLOT_1 : SLOT_0;
            faultDescParams.add(String.valueOf(subId + 1));
            mDetectResultSaver.addFaultAdviceExtra(moduleName, "804003003",
                    "504003003", faultDescParams, 3);
        }
    }
}
