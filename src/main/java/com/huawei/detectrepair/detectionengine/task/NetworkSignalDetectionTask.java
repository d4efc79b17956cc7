/*
 * Checks signal and network health. It first queries the service_state detect items for a passing
 * PS signal strength, then always runs the CHR data check, reject-cause checks, RF, SIM, IMEI,
 * roaming and APN checks. The slot returned by the CHR data check is stored in mIssuedSlot for the
 * SIM fee check. CHR signal statistics run only when no service_state item passed.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrDataCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrSignalCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.List;

public class NetworkSignalDetectionTask extends DetectionTask {
    private static final String TAG = "NetworkSignalDetectionTask";

    private static final int NET_COMPATIBLE_CODE = 10003;

    private static final int MODE_CRASH_CODE = 10007;

    private static final String DETECT_MODULE = "networkSignal";

    private static final int SLOT_1 = 1;

    /**
     * The slot from ChrDataCheck, kept between performDetectionInner and totalDetection.
     */
    private int mIssuedSlot;

    public NetworkSignalDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        DetectUtil.threadSleepSecs();
        ResultRecord resItem = new ResultRecord(getTaskId());
        if (mContext == null || PlatformUtils.isDraPlatform()) {
            return resItem;
        }
        boolean isResultPass = true;
        // The loop stops at the first item whose ps_signal_strength_check is true; a missing key
        // counts as true. For example, results [false, true, false] stop at the second and pass.
        // An empty list leaves isResultPass true.
        List<DetectItem> detectItems = DetectItem.getDetectItemByCategory("service_state");
        int size = detectItems.size();
        for (int i = 0; i < size; i++) {
            DetectItem detectItem = detectItems.get(i);
            isResultPass = DetectUtil.handleDetectEvent(mContext, detectItem).getDetailResult()
                    .getBoolean("ps_signal_strength_check", true);
            if (isResultPass) {
                break;
            }
        }
        // mIssuedSlot must be set before totalDetection, which passes it to detectSimCardFeeItem.
        // These steps run whether or not the signal passed.
        mIssuedSlot = new ChrDataCheck(mContext).startChrDataCheckDetection();
        netCompatibleAndModemCrashDetect();
        totalDetection();
        if (isResultPass) {
            return resItem;
        }
        ChrCheck chrCheck = new ChrCheck(mDetectFlag);
        DbUtil dbUtil = chrCheck.getOpenHwRepairHelperDb();
        Log.i(TAG, "ChrSignalCheck");
        ChrSignalCheck chrSignal = new ChrSignalCheck(mDetectFlag);
        // Without a database handle, the CHR signal check and chart stats are skipped.
        if (dbUtil != null) {
            if (!chrSignal.signalCheck(mContext, dbUtil)) {
                Log.i(TAG, "Signal check Failed!");
            }
            chrSignal.signalChartStats(mContext, dbUtil);
        }
        return resItem;
    }

    private void netCompatibleAndModemCrashDetect() {
        // The full name is needed because the imported DbUtil from commonlibrary has the same
        // simple name.
        List<Integer> netRejCauseList = com.huawei.detectrepair.detectionengine.detections.function.communication
                .utils.DbUtil.getRecentNetworkRejCause(1);
        // This overload also hands the reject-cause list to DetectUtil. It runs before
        // totalDetection's no-argument DetectUtil checks.
        DetectUtil.initializationParameters(mContext, netRejCauseList, DETECT_MODULE, mDetectFlag);
        // Each code is checked on its own, so both advices can be added for the same list.
        if (netRejCauseList.contains(NET_COMPATIBLE_CODE)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804005003", "504005003", 3);
        }

        if (netRejCauseList.contains(MODE_CRASH_CODE)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804002016", "504002016", 2);
        }
    }

    private void totalDetection() {
        // The RF task is built only to call isRfAbnormal, using DETECT_MODULE as its task id.
        RfHardWareDetectionTask rfCheck = new RfHardWareDetectionTask(mContext, DETECT_MODULE, mDetectFlag);
        boolean isRfAbnormal = rfCheck.isRfAbnormal();
        if (isRfAbnormal) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804002008", "504002008", 1);
        }
        DetectUtil.detectNetIssueItem();
        DetectUtil.detectSimCardFeeItem(mIssuedSlot);
        if (DetectUtil.isSupport5G()) {
            DetectUtil.detect5gSwitchStatusItem();
        } else {
            DetectUtil.detectLteSwitchStatusItem();
        }
        DetectUtil.detectSimStateItem();
        DetectUtil.detectSimAbrasionItem();
        DetectUtil.detectSimAuthentication();
        List<DetectItem> detectItems = DetectItem.getDetectItemByCategory("imei_nv");
        // get(0) requires the imei_nv category to return at least one item. A missing
        // imei_nv_check key counts as a pass.
        boolean iNeiResult = DetectUtil.handleDetectEvent(mContext, detectItems.get(0)).getDetailResult()
                .getBoolean("imei_nv_check", true);
        if (!iNeiResult) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE,
                    "804002002", "504002002", 3);
        }
        // Roaming advice is added whenever the device is roaming, whatever its data settings.
        if (DetectUtil.isRoaming(mContext)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(DETECT_MODULE, "804002005",
                    "504002005", 3);
        }
        DetectUtil.detectApnSettingsItem();
    }
}
