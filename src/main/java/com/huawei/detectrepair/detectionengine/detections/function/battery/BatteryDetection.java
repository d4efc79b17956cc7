/*
 * Runs a battery health check and records findings with the result saver chosen by mDetectFlag,
 * under the module name "battery_health_status". startTestBattery drives it: a capacity check
 * seeds mResult, then come a counterfeit check, a fallback based on a system property, the
 * fault-tree items filtered by isIgnorableItem, and peak-capacity events. setTestOver then stores
 * the final result and notifies the listener, and a summary of battery-drop events is added last.
 * mResult is shared by all these steps, which may raise it to 1 or -3. isIgnorableItem, run inside
 * saveFtaResult, sets the peak-capacity control type, so it has to run before detectPeakCapacity.
 */
package com.huawei.detectrepair.detectionengine.detections.function.battery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.battery.model.PeakCapacityRecord;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.detectrepair.detectionengine.utils.FtaUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BatteryInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The SurfaceHolder callbacks only log, or post an empty message to a handler on the main looper.
 */
public class BatteryDetection implements SurfaceHolder.Callback {
    private static final String TAG = "BatteryDetection";
    private static final String TREE_TAG = "Battery";
    /**
     * Passed to HistoryProvide.setBatteryInfo when building the FCC history used by
     * isFccRecordNormalBySelf.
     */
    private static final double FCC_GOOD_PERCENT = 75;
    /**
     * isFccRecordNormal returns true only when the recorded FCC percent is strictly below this
     * value.
     */
    private static final double FCC_RECORD_BAD_PERCENT = 50;
    private static final int CONTROL_TYPE_LEVEL_TWO = 2;
    private static final int CONTROL_TYPE_LEVEL_ONE = 1;
    /**
     * Day window used by both the battery-drop query and the peak-capacity event query.
     */
    private static final int QUERY_DAYS = 60;
    private static final String COMMA = ",";
    /**
     * At most this many drop timestamps go into the battery-drop detail text.
     */
    private static final int BATTERY_DROP_SHOW_CNT_MAX = 3;
    private static final int BATTERY_RECORD_NUM_MAX = 30;
    private static final int COUNT_RECORD_DEFAULT = 10;
    private static final int THRESHOLD_TRIG_COND_LEVEL_TWO = 2;
    private static final int THRESHOLD_TRIG_COND_LEVEL_ONE = 1;
    private static final int SWITCH_USER_SET_OFF = 0;
    private static final int BATTERY_DROP_EVT_ID = 920001090;
    public static final int EVENT_ID_PEAK_CAPACITY = 930001007;
    /**
     * When this property is non-empty and not "0", hmFaultCompat records fault 820001118 at level
     * 1.
     */
    private static final String SYSTEM_HM_BATTERY_TAG = "vendor.smc.batt_status";
    private static final String HM_BATTERY_PASS = "0";
    private static final int INIT_NUM = 4;
    private int mChargecnt;
    private int mChargePer;
    private int mChargeFull;
    private String mProp;
    private String mModule;
    private Context mContext;
    private boolean mIsTestSucceed = false;
    private int mDetectFlag;
    private TaskListenerInterface mListener;
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>();
    private FaultTreeInstance mFtInstance;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Message code 4, which has the same value as INIT_NUM.
     */
    private static final int MSG_SURFACECHANGE = INIT_NUM;
    /**
     * mTestResult keeps the raw capacity-check result, and mResult is the combined result reported
     * by setTestOver. While mResult is -1, startTestBattery skips reporting.
     */
    private int mTestResult = -1;
    private int mResult = -1;
    private PowerManager mPowerManager;
    private int mChargeFullDesign;
    /**
     * 0 means no peak-capacity check. isIgnorableItem sets it to 1 or 2 when it sees the matching
     * fault-tree item.
     */
    private int mPeakCapacityControlType = 0;
    /**
     * mIsHmFaultCompat marks that the tree already reported 820001118, and mIsSaveHmFault marks
     * that hmFaultCompat saved it, so the fault is not added twice.
     */
    private boolean mIsHmFaultCompat = false;
    private boolean mIsSaveHmFault = false;
    private IncludeTreeInfoResult mIncludeTreeInfoResult;

    /**
     * Constructor
     *
     * @param context context
     * @param detectFlag detectFlag
     * @param ftInstance ftInstance
     */
    public BatteryDetection(Context context, int detectFlag, FaultTreeInstance ftInstance) {
        // With a null context every field keeps its default, and initTestBattery later returns
        // early.
        if (context == null) {
            return;
        }
        this.mContext = context;
        this.mDetectFlag = detectFlag;
        this.mModule = "battery_health_status";
        this.mFtInstance = ftInstance;
    }

    /**
     * initTestBattery
     */
    public void initTestBattery() {
        if (mContext == null) {
            return;
        }
        Log.i(TAG, "initTest Battery");
        if (mContext.getSystemService(Context.POWER_SERVICE) instanceof PowerManager) {
            mPowerManager = Utils.safeTypeConvert(mContext.getSystemService(Context.POWER_SERVICE),
                                                  PowerManager.class).orElse(null);
        }
    }

    /**
     * updateBatteryInfo
     */
    public void updateBatteryInfo() {
        mChargeFullDesign = BatteryCheck.chargeFullDesign();
        mChargeFull = BatteryCheck.chargeFull();
        mChargecnt = BatteryCheck.overChargeCount();
        // Integer percent, with the multiply before the divide to keep precision. For example,
        // full 3000 and design 4000 give 300000 / 4000 = 75. A design of 0 leaves the previous
        // mChargePer, and values above 100 are capped by startTestBattery.
        if (mChargeFullDesign != 0) {
            mChargePer = ((mChargeFull * 100) / mChargeFullDesign);
        }
    }

    private void startFtaDetect() {
        // The list is cleared first, so it stays empty when there is no fault-tree instance.
        if (!NullUtil.isNull(mFtaResultList)) {
            mFtaResultList.clear();
        }
        if (mFtInstance != null) {
            // Fetches this detection's normal results for the "Battery" tree and records the tree
            // details with the saver for this module.
            mIncludeTreeInfoResult = mFtInstance.getNormalDetectionResult(TREE_TAG);
            mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails(mModule,
                    mIncludeTreeInfoResult.getFaultTrees());
        }
    }

    private void saveFtaResult() {
        // With no tree items and no saved property fault, only the property fallback runs.
        if (NullUtil.isNull(mFtaResultList) && !mIsSaveHmFault) {
            hmFaultCompat();
            return;
        }
        Log.d(TAG, "suggestlist NO: " + mFtaResultList.size());
        int faultCnt = mFtaResultList.size();
        int detectResult = 0;

        for (DetectionNormalResult ftaResult : mFtaResultList) {
            if (ftaResult == null) {
                continue;
            }
            if (isIgnorableItem(ftaResult)) {
                continue;
            }

            String faultId = ftaResult.getDefaultId();
            // The tree already carries the property-based fault, so the fallback at the end of the
            // loop is skipped.
            if (faultId.equals("820001118")) {
                mIsHmFaultCompat = true;
            }
            List<String> adviceList = ftaResult.getSuggestionIds();
            ResultItem tempItem = new ResultItem(faultId);
            // Only the first suggestion becomes the advice id, and an empty or null list gives "".
            tempItem.setAdviceId(!NullUtil.isNull(adviceList) ? adviceList.get(0) : "");
            int ftaLevel = FtaUtil.getFtaLevel(ftaResult);
            tempItem.setLevel(ftaLevel);
            // Folds each item's level into one result, using the priority rule in getResult.
            detectResult = getResult(detectResult, ftaLevel);
            addRepairAdvice(ftaResult.getRepairIds(), tempItem);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, tempItem);
        }
        if (!mIsHmFaultCompat && !mIsSaveHmFault) {
            hmFaultCompat();
        }
        // mResult is overwritten only while it is still 0, so a 1 from the capacity, counterfeit
        // or property checks is never downgraded. For example, if mResult is 0 and the items map
        // to -3 then 1, detectResult becomes 1 and so does mResult.
        if (faultCnt > 0 && detectResult != 0 && mResult == 0) {
            mResult = detectResult;
        }
    }

    private void hmFaultCompat() {
        // The property is re-read on each call, and an empty or missing value records nothing.
        mProp = SystemPropertiesEx.get(SYSTEM_HM_BATTERY_TAG);
        if (NullUtil.isNull(mProp)) {
            return;
        }
        if (!HM_BATTERY_PASS.equals(mProp)) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(mModule,
                    "820001118", "520001118", 1);
            // Forces a fault result whatever came before, and sets the flag that blocks a second
            // save.
            mResult = 1;
            mIsSaveHmFault = true;
        }
    }

    /**
     * 判断故障树检测结果项是否在此过滤
     *
     * @param ftaResult ft树检测结果
     * @return true-需要过滤掉该项，false-该项不需要过滤
     */
    public boolean isIgnorableItem(DetectionNormalResult ftaResult) {
        // Items without an id are always filtered.
        if (ftaResult == null || NullUtil.isNull(ftaResult.getDefaultId())) {
            return true;
        }
        switch (ftaResult.getDefaultId()) {
            // This item is dropped when isFccRecordNormalBySelf returns true, meaning the recorded
            // FCC percent is below 50. Otherwise it is kept.
            case "820002020":
                if (isFccRecordNormalBySelf()) {
                    return true;
                }
                break;
            // The two peak-capacity items are never saved directly. They only set the control
            // type, and detectPeakCapacity later decides from event data whether to save them. If
            // both appear, the one later in the list wins.
            case "820005001":
                mPeakCapacityControlType = CONTROL_TYPE_LEVEL_ONE;
                return true;
            case "820005003":
                mPeakCapacityControlType = CONTROL_TYPE_LEVEL_TWO;
                return true;
            default:
                return false;
        }
        return false;
    }

    private void addRepairAdvice(List<String> repairIds, ResultItem tempItem) {
        if (!NullUtil.isNull(repairIds)) {
            for (String id : repairIds) {
                tempItem.addRepairAdvice(id, "");
            }
        }
    }

    /**
     * Priority is 1 over -3 over 0. For example, old 0 with new -3 gives -3, and old -3 with new 1
     * gives 1.
     */
    private int getResult(int oldResult, int newLevel) {
        int newResult = FtaUtil.getFtaResult(newLevel);
        if (oldResult == 1
                || newResult == 1) {
            return 1;
        } else if (oldResult == -3
                || newResult == -3) {
            return -3;
        } else {
            return 0;
        }
    }

    private void calBatteryDropEvent() {
        // Runs only for detect flag 2, and not during a final test.
        if (mDetectFlag != 2 || DetectHelper.isFinalTest()) {
            return;
        }
        List<Event> eventList = ObtainEvent.getEventListAll(mContext, BATTERY_DROP_EVT_ID, QUERY_DAYS);
        if (eventList.isEmpty()) {
            Log.i(TAG, "no battery drop");
            return;
        }
        // Parses each occurrence time, sorts the values in ascending order and keeps the first
        // three. These are the earliest timestamps in the window.
        List<Long> recentTime = eventList.stream()
                .map(Event::getOccurrenceTime)
                .map((s) -> DateUtil.dateStrToLong(s, "yyyy-MM-dd HH:mm:ss"))
                .sorted(Long::compare)
                .limit(BATTERY_DROP_SHOW_CNT_MAX)
                .collect(Collectors.toList());
        // The reduce starts from "" and adds a comma before each time, giving ",t1,t2".
        // substring(1) then strips the leading comma.
        String detailText = recentTime.stream()
                .map((s) -> DateUtil.dateLongToStr(s, "yyyy-MM-dd HH:mm:ss"))
                .reduce("", (s1, s2) -> s1 + COMMA + s2);
        List<String> argsList = new ArrayList<>(INIT_NUM);
        // The arguments are the total event count, the number of times shown and the joined time
        // text.
        argsList.add(String.valueOf(eventList.size()));
        argsList.add(String.valueOf(recentTime.size()));
        argsList.add(detailText.substring(1));
        // A single shown time selects the 037 ids, and two or three select the 038 ids.
        String faultId = recentTime.size() == 1 ? "820002037" : "820002038";
        String adviceId = recentTime.size() == 1 ? "520002037" : "520002038";
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvidDescExtra(mModule, faultId, adviceId, argsList, 3);
    }

    /**
     * startTestBattery
     *
     * @param listener TaskListenerInterface
     * @param detectFlag detectFlag
     */
    public void startTestBattery(TaskListenerInterface listener, int detectFlag) {
        // A null listener aborts before any check runs.
        if (listener == null) {
            return;
        }
        this.mListener = listener;
        Log.i(TAG, "start to test Battery, detect flag is " + detectFlag);
        mResult = startTestBatteryCapacity();
        // A counterfeit finding forces a fault, whatever the capacity result.
        if (!isBatteryCounterfeitCheck()) {
            mResult = 1;
        }
        //获取故障树结果，用于展示检测结果项
        if (detectFlag == 1
                || detectFlag == 2
                || detectFlag == 0) {
            if (!mIsSaveHmFault) {
                hmFaultCompat();
            }
            startFtaDetect();
        }

        if (mResult != -1) {
            // The test passes only when mResult is 0 and the tree is empty. In that case
            // saveFtaResult is skipped, so isIgnorableItem never runs and the peak-capacity type
            // is not set.
            if (mResult == 0 && NullUtil.isNull(mFtaResultList)) { //故障树、FCC均无异常项，电池健康状况认为无故障
                mIsTestSucceed = true;
            } else {
                mIsTestSucceed = false;
                saveFtaResult();
            }
            // Runs after saveFtaResult, which sets the control type, and before setTestOver,
            // because it can change mResult.
            detectPeakCapacity();
            setTestOver();
            // Refreshes the charge fields after the result has already been reported.
            updateBatteryInfo();
            if (mChargePer > 100) {
                mChargePer = 100;
            }
        }
        calBatteryDropEvent();
    }

    /**
     * finishTestBattery
     *
     * @param context context
     */
    public void finishTestBattery(Context context) {
        // Only drops the manager reference.
        if (mPowerManager != null) {
            mPowerManager = null;
        }
    }

    /**
     * setTestOver
     */
    public void setTestOver() {
        // Overwrites the item result stored by startTestBatteryCapacity with the final mResult.
        // The listener gets true only when mResult is 0.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        mIsTestSucceed = mResult == 0;
        mListener.onTestComplete(mIsTestSucceed);
    }

    /**
     * surfaceCreated
     *
     * @param holder holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        // Removing first means at most one of these messages is pending.
        mHandler.removeMessages(MSG_SURFACECHANGE);
        mHandler.sendEmptyMessage(MSG_SURFACECHANGE);
    }

    /**
     * surfaceChanged
     *
     * @param holder holder
     * @param format format
     * @param width width
     * @param height height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(TAG, "surfaceChanged");
    }

    /**
     * surfaceDestroyed
     *
     * @param holder holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
    }

    /**
     * startTestBatteryCapacity
     *
     * @return int
     */
    public int startTestBatteryCapacity() {
        // For flag 0, only a result of 1 is stored, as fault 820001118. Any other flag stores the
        // raw result through both savers.
        mTestResult = BatteryCheckDdt.startBatteryCapacityCheck(mContext, mDetectFlag);
        if (mDetectFlag != 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mTestResult);
            BatteryCheckDdt.saveCapacityResult(mModule, mTestResult, mDetectFlag);
        } else if (mTestResult == 1) {
            ResultItem tempItem = new ResultItem("820001118");
            tempItem.setAdviceId("520001118");
            tempItem.setLevel(1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, tempItem);
        }
        return mTestResult;
    }

    /**
     * isFccRecordNormalBySelf
     *
     * @return boolean
     */
    public boolean isFccRecordNormalBySelf() {
        BatteryInfo batteryInfo = new BatteryInfo();
        // Fills batteryInfo using up to 30 records and the 75 percent good threshold.
        HistoryProvide.setBatteryInfo(mContext, BATTERY_RECORD_NUM_MAX, batteryInfo, FCC_GOOD_PERCENT);
        return isFccRecordNormal(batteryInfo, FCC_RECORD_BAD_PERCENT);
    }

    /**
     * isFccRecordNormal
     *
     * @param batteryInfo batteryInfo
     * @param threshold   threshold
     * @return boolean
     */
    public boolean isFccRecordNormal(BatteryInfo batteryInfo, double threshold) {
        if(batteryInfo == null) {
            Log.d(TAG, "battery info is null");
            return false;
        }
        // Null info or an empty chart list returns false, so fault item 820002020 is kept.
        if (NullUtil.isNull(batteryInfo.getChartInfoList())) {
            Log.d(TAG, "battery chart info list is null or empty");
            return false;
        }
        double fccRecordPercent = batteryInfo.getFccPercent();
        Log.d(TAG, "fcc record percent:" + fccRecordPercent);
        return fccRecordPercent < threshold;
    }

    private void detectPeakCapacity() {
        Log.d(TAG, "mPeakCapacityControlType:" + mPeakCapacityControlType);
        // When no peak-capacity item was seen, no events are queried.
        if (mPeakCapacityControlType == 0) {
            return;
        }
        List<Event> eventList = ObtainEvent.getEventListAll(mContext, EVENT_ID_PEAK_CAPACITY, QUERY_DAYS);
        Optional<PeakCapacityRecord> latestRecord = getLatestRecord(eventList);
        if (!latestRecord.isPresent()) {
            return;
        }
        checkPeakCapacity(latestRecord.get());
    }

    private void checkPeakCapacity(PeakCapacityRecord record) {
        if (record == null) {
            return;
        }
        String adviceId = null;
        String faultId = null;
        // Stays at 3 and goes unused when neither threshold is met.
        int level = 3;
        switch (mPeakCapacityControlType) {
            case CONTROL_TYPE_LEVEL_ONE:
                // At level one, a trigger condition of at least 1 gives -3 unless mResult is
                // already 1. A user setting of 0 selects the 005001 ids, and any other value
                // selects 005002, at level 2.
                if (record.getTrigCond() >= THRESHOLD_TRIG_COND_LEVEL_ONE) {
                    if (mResult != 1) {
                        mResult = -3;
                    }
                    faultId = record.getUserSet() == SWITCH_USER_SET_OFF
                            ? "820005001" : "820005002";
                    adviceId = record.getUserSet() == SWITCH_USER_SET_OFF
                            ? "520005001" : "520005002";
                    level = 2;
                }
                break;
            case CONTROL_TYPE_LEVEL_TWO:
                // At level two, a trigger condition of at least 2 forces mResult to 1 and saves
                // 820005003 at level 1.
                if (record.getTrigCond() >= THRESHOLD_TRIG_COND_LEVEL_TWO) {
                    mResult = 1;
                    faultId = "820005003";
                    adviceId = "520005003";
                    level = 1;
                }
                break;
            default:
                break;
        }
        // Nothing is saved when the record did not meet the threshold for its type.
        if (faultId == null) {
            return;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(mModule, faultId, adviceId, level);
    }

    /**
     * getLatestRecord
     * @param eventList power history
     * @return peak capacity record
     */
    public Optional<PeakCapacityRecord> getLatestRecord(List<Event> eventList) {
        Optional<PeakCapacityRecord> result = Optional.empty();
        if (NullUtil.isNull(eventList)) {
            Log.d(TAG, "eventList is null or empty");
            return result;
        }
        List<PeakCapacityRecord> recordList = new ArrayList<>(COUNT_RECORD_DEFAULT);
        for (Event event : eventList) {
            PeakCapacityRecord record = new PeakCapacityRecord(event);
            // Skips records with a negative trigger condition or user setting, or with a time of 0
            // or less.
            if (record.getTrigCond() >= 0 && record.getUserSet() >= 0 && record.getOccurrenceTime() > 0) {
                recordList.add(record);
            }
        }
        if (NullUtil.isNull(recordList)) {
            Log.d(TAG, "not effective PeakCapacityRecord");
            return result;
        }
        // Sorts newest first, so element 0 is the latest record. List.sort is stable, so for equal
        // times the earlier event in the list wins.
        recordList.sort((o1, o2) -> Long.compare(o2.getOccurrenceTime(), o1.getOccurrenceTime()));
        return Optional.of(recordList.get(0));
    }

    private boolean isBatteryCounterfeitCheck() {
        int counterfeitValue = BatteryCheck.getBatteryCounterfeit();
        // Only a value of 0 counts as counterfeit and records fault 820002000 at level 1. Every
        // other value passes.
        if (counterfeitValue == 0) {
            ResultItem tempItem = new ResultItem("820002000");
            tempItem.setAdviceId("520002000");
            tempItem.setLevel(1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, tempItem);
            return false;
        }
        return true;
    }
}
