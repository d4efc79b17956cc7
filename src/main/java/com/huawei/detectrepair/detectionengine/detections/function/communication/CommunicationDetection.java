/*
 * Runs the communication diagnosis. startDetection starts a SIM check and then blocks the caller
 * on mAsyncLock until CommunicationTaskListener.onTestComplete has finished the whole pass and set
 * mIsSimCheckDone. That callback either reports a missing SIM or runs the signal, real-time SIM
 * test, CHR and per-item checks. Each check records fault advice through the saver picked by
 * mDetectFlag and may change the shared mDetectResult, whose final value decides the status
 * written to the ResultRecord. The real-time SIM test waits on a second lock, mAsyncLock1, which
 * CommunicationTaskListenerForTest releases or which times out after four minutes.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DbUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.sim.SimDetection;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.detectrepair.detectionengine.task.CommunicationCableDetectionTask;
import com.huawei.detectrepair.detectionengine.task.RfHardWareDetectionTask;
import com.huawei.detectrepair.detectionengine.utils.EsimUtil;
import com.huawei.detectrepair.detectionengine.utils.HardWareUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.huawei.hwdetectrepair.commonlibrary.fat.AlarmRuleParser;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Communication detection task
 *
 */
public class CommunicationDetection {
    private static final String TAG = CommunicationDetection.class.getSimpleName();
    private static final String PRODUCT_TYPE_PHONE = "default";
    private static final String RO_BUILD_CHARACT = "ro.build.characteristics";
    private static final String PREF_COMM_CHECK = "CallTest";
    private static final String SINGLE_STR = "_SINGLE";

    /**
     * Pause in milliseconds that setDelay waits after the cable state request (200 ms).
     */
    private static final long WAIT_TIME_OUT_FOR_CABLE_DETECTION = 200;
    /**
     * Flag value 2, the side detection mode. It is also the default for mDetectFlag until
     * startDetection sets it.
     */
    private static final int SIDE_DETECTION_TYPE = 2;
    private static final int MONITOR_30_DAYS = 30;
    /**
     * Network reject cause that, when found among recent causes, triggers the net compatible
     * check.
     */
    private static final int NET_COMPATIBLE_CODE = 10003;
    private static final int GAP_DAYS = 7;
    private static final String EMPTY_STRING = "";

    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;

    /**
     * 4 * 60 * 1000 = 240000 ms, the upper bound on the realTimeDetect wait.
     */
    private static final long TIME_OUT = 4 * 60 * 1000;

    /**
     * Picks the result saver in every DetectResultSaverFactory call and drives the branches. Value
     * 1 maps to module "communication"; any other value maps to "CallTest".
     */
    private int mDetectFlag = SIDE_DETECTION_TYPE;
    /**
     * Values acted on here: -1 (no SIM or Wi-Fi only, leads to status -1), and 1 or -3 (lead to
     * status 3). Other values come from SimTest, ChrCheck or the saver.
     */
    private int mDetectResult = 0;
    private ResultRecord mResultRecord;
    private ChrDataCheck mChrDataCheck;
    private Context mContext;
    private FaultTreeInstance mFtInstance;
    /**
     * Slot returned by ChrDataCheck. It is set in detectWithSimCard just before totalDetection
     * reads it for the SIM fee item.
     */
    private int mIssuedSlot;

    /**
     * Guards mIsSimCheckDone. setDelay also uses it for a timed wait. mAsyncLock1 is used only by
     * the real-time SIM test.
     */
    private final Object mAsyncLock = new Object();
    private boolean mIsSimCheckDone = false;
    private final Object mAsyncLock1 = new Object();

    public CommunicationDetection(Context context, FaultTreeInstance ftInstance) {
        mContext = context;
        mFtInstance = ftInstance;
    }

    /**
     * start communication detect task
     *
     * @param flag detect flag
     * @param reRecord result record
     */
    public void startDetection(int flag, ResultRecord reRecord) {
        // Both fields are stored before the SIM check starts because the listener callback reads
        // them.
        mDetectFlag = flag;
        mResultRecord = reRecord;
        // Resets the flag so a true value left by an earlier run does not let the wait loop below
        // exit at once.
        synchronized (mAsyncLock) {
            mIsSimCheckDone = false;
        }
        SimDetection simDetection = new SimDetection();
        simDetection.checkSimInCommunication(new CommunicationTaskListener());
        try {
            synchronized (mAsyncLock) {
                Log.d(TAG, "CommunicationDetection start SimDetection and lock");
                // The loop rechecks the flag after each wake-up. If the callback already finished
                // before this point, the flag is true and no wait happens.
                while (!mIsSimCheckDone) {
                    mAsyncLock.wait();
                }
            }
        } catch (InterruptedException e) {
            // thread interrupted
            Log.e(TAG, "thread interrupted:");
        }
    }

    private void realTimeDetect() {
        // && binds tighter than ||. The test is skipped for a single-slot phone with 5G on slot 0,
        // or when both slots have 5G. Example: two slots, 5G only on slot 0, so the test runs.
        if (MSimTelephonyManager.getDefault().getPhoneCount() == 1 && DetectUtil.is5gAbilitiOn(0)
                || DetectUtil.is5gAbilitiOn(SLOT_0) && DetectUtil.is5gAbilitiOn(SLOT_1)) {
            Log.e(TAG, "realTimeDetect interrupted:");
            return;
        }
        SimTest mySimTest = new SimTest(mContext);
        mySimTest.init(new CommunicationTaskListenerForTest());
        // The wait has no condition flag. It ends either on the listener's notifyAll or after
        // TIME_OUT.
        try {
            synchronized (mAsyncLock1) {
                mAsyncLock1.wait(TIME_OUT);
            }
        } catch (InterruptedException e) {
            // thread interrupted
            Log.e(TAG, "thread interrupted:");
        }
    }

    /**
     * Detect Sim card and call record
     *
     * @param model model
     */
    public void simCardAndCallRecordDetect(String model) {
        // Both lists cover the last 30 days. Card records are checked first, so at most one advice
        // (severity 3) is added: a missing card record returns before call records are checked.
        List<CardRecord> cardRecords = CardHandler.getInstance().handleCardRecordsFromCurrentTime(MONITOR_30_DAYS)
            .getRecords();
        List<CallRecord> callRecords = CallHandler.getInstance().handleCallRecordsFromCurrentTime(MONITOR_30_DAYS)
            .getRecords();
        if (NullUtil.isNull(cardRecords)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(model, "804001028", "504001028", 3);
            return;
        }
        if (NullUtil.isNull(callRecords)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(model, "804003031", "504003031", 3);
            return;
        }
        Log.i(TAG, "Have card and call record");
    }

    /**
     * Listener for the sim detection result
     */
    private class CommunicationTaskListener implements TaskListenerInterface {
        @Override
        public void onTestBegin(String model) {
        }

        @Override
        public void onTestComplete(boolean isInitSuccess) {
            Log.i(TAG, "The result is :" + isInitSuccess);
            // Status 2 is set first and may be overwritten below by -1 or 3.
            mResultRecord.setStatus(2);
            CommunicationDetectionClient clientService = new CommunicationDetectionClient(mContext);
            String module = mDetectFlag == 1
                    ? "communication"
                    : PREF_COMM_CHECK;
            // manager can be null here. It is dereferenced only when isInitSuccess is false,
            // because && short-circuits.
            TelephonyManager manager = Utils.safeTypeConvert(mContext.getSystemService(Context.TELEPHONY_SERVICE),
                    TelephonyManager.class).orElse(null);
            Log.i(TAG, "The module is :" + module);
            // A failed init still counts as having a SIM when the SIM state is NOT_READY on a
            // Qualcomm platform. Example: isInitSuccess false, NOT_READY, Qualcomm, so
            // detectWithSimCard runs.
            if (!isInitSuccess
                    && !(manager.getSimState() == TelephonyManager.SIM_STATE_NOT_READY && EsimUtil.isQcomPlatform())) {
                promptNoSimCard(module);
            } else {
                detectWithSimCard(module);
            }
            // The cable check runs only on phone builds (characteristic "default") on HiSilicon in
            // side mode, followed by a 200 ms pause.
            if (PRODUCT_TYPE_PHONE.equals(SystemPropertiesEx.get(RO_BUILD_CHARACT, EMPTY_STRING))
                    && DetectUtil.isHisiPlatform() && mDetectFlag == SIDE_DETECTION_TYPE) {
                clientService.detectCableState();
                setDelay();
            }
            if (DetectUtil.isQcomPlatform() && !DetectHelper.isFinalTest() && PRODUCT_TYPE_PHONE.equals(
                SystemPropertiesEx.get(RO_BUILD_CHARACT, EMPTY_STRING))) {
                detectMipiDevice(module);
            }
            if (mDetectFlag == SIDE_DETECTION_TYPE && !DetectHelper.isFinalTest()) {
                simCardAndCallRecordDetect(module);
            }
            // Writes the final mDetectResult to the saver before it is mapped to a record status.
            updateResultOfTestItem(module);
            if (mDetectResult == -1) {
                mResultRecord.setStatus(-1);
            }
            // This check comes after the -1 check, so a cable result of 1 overrides status -1 with
            // 3.
            if (mDetectResult == 1 || mDetectResult == -3
                    || clientService.getCableDetectResult() == 1) {
                mResultRecord.setStatus(3);
            }
            clientService.closeService();
            // The notify comes last, after closeService, so startDetection returns only once every
            // step above has finished.
            synchronized (mAsyncLock) {
                mIsSimCheckDone = true;
                mAsyncLock.notifyAll();
            }
        }

        private void updateResultOfTestItem(String model) {
            // A -1 (no SIM) result is kept. Otherwise mDetectResult is replaced by the saver's
            // current fail result for the model.
            if (mDetectResult != -1) {
                mDetectResult = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .getModelCurrentFailResult(model);
            }
            Log.i(TAG, "model is : " + model + " mDetectResult is : " + mDetectResult);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(model, mDetectResult, false);
        }

        private void totalDetection(CommunicationDetectionClient service, String model) {
            detectPaItem(model);
            DetectUtil.detectNetIssueItem();
            // Uses mIssuedSlot, which detectWithSimCard sets before calling this method.
            DetectUtil.detectSimCardFeeItem(mIssuedSlot);
            if (DetectUtil.isSupport5G()) {
                DetectUtil.detect5gSwitchStatusItem();
            } else {
                DetectUtil.detectLteSwitchStatusItem();
            }
            DetectUtil.detectSimStateItem();
            detectDataRoaming(service, model);
            service.closeService();
            detectCable(model); // close service first.
            detectBlackListAndPowerKey(model);
            DetectUtil.detectDefaultDialerSettingsItem();
            DetectUtil.detectSimAbrasionItem();
            DetectUtil.detectSimAuthentication();
            DetectUtil.detectApnSettingsItem();
            int defaultSlot4G = SLOT_0;
            try {
                // If HwTelephonyManager or the method is missing, the value stays SLOT_0 and the
                // flip below turns it into SLOT_1.
                defaultSlot4G = HwTelephonyManager.getDefault().getDefault4GSlotId();
            } catch (NoClassDefFoundError | NoSuchMethodError err) {
                Log.e(TAG, "get default 4G slot id error.");
            }
            // Takes the slot that is not the default 4G slot: 0 becomes 1, any other value becomes
            // 0. Example: default 4G slot 1 gives 0 for the dual CT check.
            defaultSlot4G = (defaultSlot4G == SLOT_0) ? SLOT_1 : SLOT_0;
            boolean isDualCtSimCard = DetectUtil.isDualCtSimCard();
            if (isDualCtSimCard) {
                DetectUtil.detectDualCtSimCard(defaultSlot4G);
            }
            // The call drop and intermittency check runs only outside side detection mode.
            if (mDetectFlag != SIDE_DETECTION_TYPE) {
                NetworkDetectOfCall networkDetectOfCall = new NetworkDetectOfCall();
                networkDetectOfCall.initializationParameters(mContext, model, mDetectFlag);
                networkDetectOfCall.detectCallDropAndIntermittent();
            }
        }

        private void detectCable(String model) {
            CommunicationCableDetectionTask commCableTask = new CommunicationCableDetectionTask(mContext);
            int result = commCableTask.getDetectionResult();
            // A positive cable result counts only in side mode. It adds severity 1 advice and sets
            // mDetectResult to 1, which later gives status 3.
            if (result > 0 && mDetectFlag == SIDE_DETECTION_TYPE) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(model, "804002034", "504002034", 1);
                mDetectResult = 1;
            }
        }

        private void detectMipiDevice(String model) {
            // Adds severity 1 advice on a MIPI error. Unlike the PA and cable checks, it leaves
            // mDetectResult unchanged.
            boolean isError = HardWareUtil.hasMipiDeviceErr();
            if (isError) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(model, "804002057", "504002057", 1);
            }
        }

        private void detectWithSimCard(String model) {
            // The category comes from three inputs: whether the flag is not 1, a fixed true, and
            // whether user data is enabled.
            ArrayList<DetectItem> detectItems = DetectItem.getDetectItemByCategory(DetectItem
                    .getDetectCategory(mDetectFlag != 1, true, DetectUtil.isUserDataEnabled(mContext)));
            final int size = detectItems.size();
            // for detect signal strength
            for (int i = 0; i < size; i++) {
                DetectItem item = detectItems.get(i);
                // The loop stops at the first item whose detail result reports
                // ps_signal_strength_check true. A missing key defaults to true, so an item
                // without it also ends the loop.
                if (DetectUtil.handleDetectEvent(mContext, item).getDetailResult()
                        .getBoolean("ps_signal_strength_check", true)) {
                    break;
                }
            }
            Log.i(TAG, "The mDetectFlag is :" + mDetectFlag);
            if (mDetectFlag == SIDE_DETECTION_TYPE) {
                Log.i(TAG, "realTimeDetect begin :");
                realTimeDetect();
            }
            // Overwrites mDetectResult with SimTest's static result even when realTimeDetect was
            // not run or was skipped. Outside final test, ChrCheck may then adjust it.
            mDetectResult = SimTest.getDetectResult();
            new DeviceStatusStatistic(mDetectFlag, mContext, mFtInstance).tableStatus();
            ChrChart chrStatus = new ChrChart(mDetectFlag);
            chrStatus.chartChr(mContext);
            if (!DetectHelper.isFinalTest()) {
                ChrCheck chrResult = new ChrCheck(mDetectFlag);
                mDetectResult = chrResult.checkChr(mContext, mDetectResult);
            }

            mChrDataCheck = new ChrDataCheck(mContext);

            mIssuedSlot = mChrDataCheck.startChrDataCheckDetection();
            // Recent network reject causes (argument 1) feed DetectUtil's shared parameters and
            // decide whether the net compatible check runs.
            List<Integer> cellResultList = DbUtil.getRecentNetworkRejCause(1);
            DetectUtil.initializationParameters(mContext, cellResultList, model, mDetectFlag);
            CommunicationDetectionClient service = new CommunicationDetectionClient(mContext);
            if (cellResultList.contains(NET_COMPATIBLE_CODE)) {
                detectNetCompatibleItem(model);
            }

            totalDetection(service, model);
            // Saves mDetectResult after totalDetection, which may have set it to 1 through the PA
            // or cable checks.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(model, mDetectResult);
        }

        private void detectPaItem(String model) {
            RfHardWareDetectionTask rfHardWareTask = new RfHardWareDetectionTask(mContext, model, mDetectFlag);
            boolean isPaBroken = rfHardWareTask.isRfAbnormal();
            // No RF fault returns without changes. A fault adds severity 1 advice and sets
            // mDetectResult to 1.
            if (!isPaBroken) {
                return;
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(model, "804002008", "504002008", 1);
            mDetectResult = 1;
        }

        private void detectDataRoaming(CommunicationDetectionClient service, String model) {
            boolean getRoaming = service.isUserDataRoamingEnabled();
            boolean isRoaming = DetectUtil.isRoaming(mContext);
            // Flags the case where the device is roaming but the user's data roaming switch is
            // off. A repair entry is added only in modes 1 and 2.
            if (isRoaming && !getRoaming) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(model, "804004003", "504004003", 3);
                if (mDetectFlag == 1 || mDetectFlag == SIDE_DETECTION_TYPE) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultRepairResult(model, "804004003",
                            "REPAIR_SETTING_DATA_ROAMING_SWITCH", EMPTY_STRING, 3);
                }
            }
        }

        private void detectNetCompatibleItem(String model) {
            String repairTimeString = RepairDbHelperUtil.getInstance().queryRepairDate(
                "REPAIR_COMMUNICATION_ENHANCEMENT" + SINGLE_STR);
            Log.i(TAG, "date is :" + repairTimeString);
            boolean isNotFix = false;
            long curTimeStamp = System.currentTimeMillis();
            long repairTimeStamp = DateUtil.dateStrToLong(repairTimeString, "yyyy-MM-dd HH:mm:ss");
            // Advice is raised when no repair date is stored (null or empty). It is also raised
            // when DateUtil.isAfterInCertainDays returns false for the current time against the
            // stored repair time with GAP_DAYS = 7.
            if ((repairTimeString != null && !DateUtil.isAfterInCertainDays(curTimeStamp, repairTimeStamp, GAP_DAYS))
                    || TextUtils.isEmpty(repairTimeString)) {
                isNotFix = true;
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(model, "804005003", "504005003", 3);
            }
            // The repair entry is added only in mode 1, and only when the advice above was raised.
            if (isNotFix && mDetectFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairResult(model, "804005003", "REPAIR_COMMUNICATION_ENHANCEMENT", EMPTY_STRING, 3);
            }
        }

        private void detectBlackListAndPowerKey(String model) {
            // Each item runs only if AlarmRuleParser enables its ID. The advice texts come from
            // the fault tree and can be null when absent there.
            if (AlarmRuleParser.isRunDetectItem("604003005")) {
                Log.i(TAG, "Black List detect run");
                int detectResultOfBlackList = DetectUtil.getBlackListCount(mContext);
                if (detectResultOfBlackList != 0) {
                    String repairErrorInfo = mFtInstance.getEventDescription("604003005")
                        .orElse(null);
                    String repairSuggested = mFtInstance.getResolutionSuggestion("604003005")
                        .orElse(null);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(model, repairErrorInfo, repairSuggested, 3);
                }
            }
            if (AlarmRuleParser.isRunDetectItem("604003006")) {
                Log.i(TAG, "Power key detect run");
                boolean detectResultOfPowerKey = DetectUtil.isSetPowerEndCall(mContext);
                if (detectResultOfPowerKey) {
                    String repairErrorInfo = mFtInstance.getEventDescription("604003006")
                        .orElse(null);
                    String repairSuggested = mFtInstance.getResolutionSuggestion("604003006")
                        .orElse(null);
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(model, repairErrorInfo, repairSuggested, 3);
                }
            }
        }

        private void promptNoSimCard(String model) {
            boolean matchWifiOnly = DetectUtil.isWifiOnly(mContext);
            // A Wi-Fi-only device is recorded as -1 and returns without adding the no-SIM advice.
            if (matchWifiOnly) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(model, -1);
                mDetectResult = -1;
                return;
            }
            if (!DetectHelper.isFinalTest()) {
                ChrCheck chrResult = new ChrCheck(mDetectFlag);
                // CHR is checked starting from 0. In final test this is skipped, and mDetectResult
                // keeps its earlier value.
                mDetectResult = chrResult.checkChr(mContext, 0);
            }
            if (mDetectFlag != 1) {
                // Outside mode 1, a zero result becomes -1. Example: mode 2 with ChrCheck
                // returning 0 gives -1, so the record status becomes -1.
                mDetectResult = (mDetectResult != 0) ? mDetectResult : -1;
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem(model, mDetectResult);

            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(model, "804001002", "504001002", 3);
        }

        private void setDelay() {
            try {
                synchronized (mAsyncLock) {
                    // A timed wait on mAsyncLock that pauses the callback thread 200 ms between
                    // detectCableState and the later steps.
                    mAsyncLock.wait(WAIT_TIME_OUT_FOR_CABLE_DETECTION);
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "thread interrupted in setDelay");
            }
        }
    }

    /**
     * Listener for the realtime sim test
     */
    private class CommunicationTaskListenerForTest implements TaskListenerInterface {
        @Override
        public void onTestBegin(String model) {
        }

        @Override
        public void onTestComplete(boolean isInitSuccess) {
            Log.d(TAG, "CommunicationTaskListenerForTest mylog finish");
            // Wakes the timed wait in realTimeDetect before TIME_OUT expires.
            synchronized (mAsyncLock1) {
                mAsyncLock1.notifyAll();
            }
        }
    }
}
