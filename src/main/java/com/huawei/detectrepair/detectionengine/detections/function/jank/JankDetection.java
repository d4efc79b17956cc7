/*
 * Runs a performance (jank) check over app-start, jank-frame and game-frame statistics, and
 * records findings, advice, repair actions and charts in the result saver picked by the detection
 * flag. startDetection drives every step. It fills a JankInfo and judges it by the fault-tree path
 * on Android O and later, or by the start-ratio path before that. It then turns threshold breaches
 * and device settings into advice enum values mapped to fault and advice IDs, and builds per-day
 * bar charts with per-hour child charts and top-three app details. The run ends by saving module
 * info and the queued AppResult findings, and the queued list, advice map, continue flag and
 * fault-log flag it shares decide the item result.
 */
package com.huawei.detectrepair.detectionengine.detections.function.jank;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.thirdparty.AppResult;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.AlarmRuleParser;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.jank.JankUtil;
import com.huawei.hwdetectrepair.commonlibrary.history.model.JankInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Holds per-run state, so one instance suits one startDetection call: the queued AppResult list is
 * only ever appended to, so a second call would queue the notification and power-saving findings
 * again.
 */
public class JankDetection {
    private static final String TAG = "JankDetection";
    /**
     * LOOP_TIMES_START and LOOP_TIMES_END bound the hour loop (1 through HOUR_24) and the top-app
     * ranks kept in detail charts (1 to 3); LOOP_TIMES_START - 1 also serves as the first list
     * index in saveTestAdvice.
     */
    private static final int LOOP_TIMES_START = 1;
    private static final int LOOP_TIMES_END = 3;
    /**
     * Day or hour start counts at or above 10 are drawn with color index 3 instead of 0;
     * jank-frame counts use JANK_FRAME_COUNT (15) the same way, while game-frame bars keep color 2
     * whatever their count.
     */
    private static final int START_APP_COUNT = 10;
    private static final int JANK_FRAME_COUNT = 15;
    /**
     * INITIAL_HOUR and INITIAL_MINIS frame the day range built in getSubChildTitle; INITIAL_MINIS
     * ends with a line separator so the show-detail text that follows starts on a new line.
     */
    private static final String INITIAL_MINIS = " 00:00" + System.lineSeparator();
    private static final String COMMA = ",";
    private static final String EMPTY_STRING = "";
    /**
     * Splits hour axis labels into two lines, the hour number first and the period name (midnight,
     * morning, noon, night) second.
     */
    private static final String NEXT_TO_LINE = System.lineSeparator();
    private static final String INITIAL_HOUR = " 00:00~";
    private static final String TREE_TAG = "Performance";
    private static final int MID_NIGHT_INDEX_1 = 1;
    private static final int MID_NIGHT_INDEX_2 = 24;
    private static final int MORNING_INDEX = 6;
    private static final int NOON_INDEX = 12;
    private static final int NIGHT_INDEX = 18;
    private static final int HOUR_24 = 24;
    /**
     * Notification count at or above which initAppResult queues the notification finding; 19
     * notifications queue nothing, 20 do.
     */
    private static final int BLOCKING_MAX_NUM = 20;
    private static final String STR_TRUE = "true";
    private static final String GAME_FRAME = "GAME_FRAME";
    private static final String JANK_FRAME = "JANK_FRAME";
    private static final String START_APP = "START_APP";
    private static final String AVG_VALUE = "[Avg Value]:";
    private static final String MAX_VALUE = "[Max Value]:";
    private static final String PACKAGE_NAME = "[Package Name]:";
    private static final String ERROR_NO_APPS = "APPS";
    /**
     * All ratio thresholds are compared with strict greater-than, so a ratio exactly equal to its
     * threshold does not trigger: a system ratio of exactly 0.5 fails the LIMIT_FRQ condition and
     * a perf-bug ratio of 0.5 leaves the fault-log flag false.
     */
    private static final double LIMIT_FRQ_RATE_STANDARD = 0.7;
    private static final double PERF_BUG_RATE_STANDARD = 0.5;
    private static final double SYSTEMH_RATE_STANDARD = 0.5;
    private static final double HIGH_LOAD_STANDARD = 0.4;
    private static final double LOW_STORAGE_CAPACITY_STANDARD = 0.4;
    private static final String LOGIC_FALSE = "false";
    private static final int DEFAULT_CAPACITY = 16;

    private static final String STANDARD = "0";
    private static final String CHART_TYPE_BAR = "bar_chart";
    /**
     * Module key under which most findings are stored; the constructor sets it to the same
     * "performance" literal that several saver calls pass directly.
     */
    private String mModule;
    // 三方app结果记录
    private List<AppResult> mFoundAbnormalList = new ArrayList<>(DEFAULT_CAPACITY);
    /**
     * Maps each advice enum to its fault and advice IDs; initAdvice rebuilds it on every run, and
     * an enum with no entry yields no advice in addJankAdv.
     */
    private Map<JankAdvEnum, FaultAdvice> mAdvStringMap = new HashMap<>(DEFAULT_CAPACITY);
    private Context mContext;
    /**
     * Set false only by saveEmui5Result when the history database is unreadable, no starts were
     * counted or the threshold is not positive; startDetection then returns before advice, charts
     * and the final verdict.
     */
    private boolean mIsShouldContinue = true;
    /**
     * Picks the result saver from DetectResultSaverFactory and gates behavior: 0 skips both
     * judging paths and the day charts but enables the extra setting checks, 1 skips module-info
     * saving and the high-load advice, and 1 or 2 add fixed repair descriptions in addJankAdv.
     */
    private int mDetectFlag = 1;

    /**
     * Assigned only in saveEmui8Result, from the fault tree's normal detection result for the
     * Performance tag.
     */
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<>(DEFAULT_CAPACITY);
    // 故障树查找是否有异常，再给出结论
    private boolean mIsHasFatResultLog = false;
    // UI显示状态信息给出结论
    private boolean mIsJankDetectResult = true;
    /**
     * May be null; saveEmui8Result then records nothing and leaves the fault-log flag false, and
     * initAppResult skips the notification finding.
     */
    private FaultTreeInstance mFaultTreeInstance;

    /**
     * 构造方法
     *
     * @param context  上下文
     * @param flag     检测标识
     * @param instance 故障树实例
     */
    public JankDetection(Context context, int flag, FaultTreeInstance instance) {
        // The module key is fixed whatever the flag, and the fault tree instance is stored even
        // when null.
        mContext = context;
        mDetectFlag = flag;
        mModule = "performance";
        this.mFaultTreeInstance = instance;
    }

    /**
     * Android O (API 26) and later take the fault-tree path in startDetection; older releases take
     * the start-ratio path in saveEmui5Result.
     */
    private boolean isSupportFat() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /**
     * 性能开始检测
     *
     * @return JankInfo
     */
    public JankInfo startDetection() {
        // The notification finding is queued first so that saveResult, near the end, writes it
        // together with the power-saving finding queued while the advice list is built.
        Log.i(TAG, "start jank check");
        initAppResult();
        JankInfo jankInfo = new JankInfo();
        // The same JankInfo passed to HistoryProvide here is read by every later step and returned
        // at every exit.
        HistoryProvide.setJankInfo(mContext, 7, jankInfo);
        // With flag 0 neither judging path runs, so the fault-log flag stays false and the
        // continue flag stays true; advice, module info and queued findings are still saved, and
        // the verdict below is 0.
        if (mDetectFlag != 0) {
            if (isSupportFat()) {
                saveEmui8Result(jankInfo);
            } else {
                saveEmui5Result(jankInfo);
            }
        }
        // Only the legacy path can stop here; it has already written a -1 item result, a fault
        // advice and the module info through stopTest, so returning now avoids a second stopTest
        // and a later verdict write.
        if (!mIsShouldContinue) {
            Log.e(TAG, "no data received, just return.");
            return jankInfo;
        }
        List<JankAdvEnum> jankAdvEnumList = saveTestAdvice(jankInfo);
        // The fault-log flag survives only with at least one advice enum: a fault log found (true)
        // but no threshold or setting producing an enum turns it false, and the verdict below
        // becomes 0.
        mIsHasFatResultLog = mIsHasFatResultLog && !NullUtil.isNull(jankAdvEnumList);

        if (mDetectFlag != 0) {
            saveChartInfo(jankInfo);
        }
        stopTest(jankInfo);
        // Runs after saveTestAdvice because addJankEnumList may append the power-saving AppResult
        // to the queued list, which this call writes out.
        saveResult();
        // 故障树，UI显示两种状态，出现异常再给出结论
        if (!NullUtil.isNull(DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).getFaultIds(mModule))
                && mIsHasFatResultLog) {
            // The item is marked 1, and getJankResult turns false, only when the saver already
            // holds fault IDs for this module and the fault-log flag survived; otherwise 0 is
            // written, on the legacy path after the value saveEmui5Result wrote.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("performance",
                            1);
            mIsJankDetectResult = false;
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem("performance", 0);
        }
        return jankInfo;
    }

    /**
     * Two gates must pass first, the newer-version check and the alarm rule enabling item
     * 602001015; the finding then also needs at least 20 notifications and a non-null fault tree
     * instance.
     */
    private void initAppResult() {
        if (!CommonUtils.isSupportNewVersion()) {
            return;
        }
        if (!AlarmRuleParser.isRunDetectItem("602001015")) {
            return;
        }
        if (JankUtil.getNotificationsNum(mContext) >= BLOCKING_MAX_NUM && mFaultTreeInstance != null) {
            Log.i(TAG, "notification too much");
            // Description and suggestion are looked up by the same ID; a missing entry gives null
            // through orElse instead of an exception.
            String str = FaultTreeInstance.getEventDescription("602001015").orElse(null);
            String solution = FaultTreeInstance.getResolutionSuggestion("602001015").orElse(null);
            AppResult appResult = new AppResult(str, solution, 3);
            appResult.setRepairId("REPAIR_SETTING_NOTIFICATIONS_CLEAR");
            // Level 3 and the notification-clearing repair ID stay with this AppResult until
            // saveResult writes them under the module.
            mFoundAbnormalList.add(appResult);
        }
    }

    /**
     * Writes each queued AppResult as fault advice at its own level, plus a repair result only
     * when its repair ID is non-empty and description extras only when its extras list is
     * non-empty; an empty queue writes nothing.
     */
    private void saveResult() {
        if (mFoundAbnormalList != null && mFoundAbnormalList.size() > 0) {
            for (AppResult appResult : mFoundAbnormalList) {
                String faultId = appResult.getFaultId();
                String repairId = appResult.getRepairId();
                List<String> list = appResult.getFaultExtras();
                int level = appResult.getLevel();

                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(mModule, faultId, appResult.getAdviceId(), level);

                if (!NullUtil.isNull(repairId)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultRepairResult(mModule, faultId, repairId, EMPTY_STRING, level);
                }
                if (!NullUtil.isNull(list)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultDescExtra(mModule, faultId, list, level);
                }
            }
        }
    }
    /**
     * 返回性能检测结论
     */
    public boolean getJankResult() {
        // Meaningful only after startDetection; before it, or when the run stops early, the
        // initial true is returned.
        return mIsJankDetectResult;
    }

    /**
     * 保存信息模块
     *
     * @param jankInfo 性能检测信息
     */
    private void saveModuleInfo(JankInfo jankInfo) {
        // Collects entries for start, jank-frame and game-frame statistics in that order, then
        // discards them instead of saving when the flag is 1.
        ArrayList<ModuleInfo> moduleInfoList = new ArrayList<>(DEFAULT_CAPACITY);

        List<JankInfo.AppStatistic> startAppList = jankInfo.getStartAppList();
        List<JankInfo.AppStatistic> jankFrameAppList = jankInfo.getJankFrameAppList();
        List<JankInfo.AppStatistic> gameFrameAppList = jankInfo.getGameFrameAppList();
        addAppList(moduleInfoList, startAppList, START_APP);
        addAppList(moduleInfoList, jankFrameAppList, JANK_FRAME);
        addAppList(moduleInfoList, gameFrameAppList, GAME_FRAME);

        if (mDetectFlag != 1) {
            ModuleInfo.save(moduleInfoList);
        }
    }

    /**
     * Each non-null statistic becomes one ModuleInfo keyed by its max-occur time with the start
     * count as its value; a null list or a null entry is skipped.
     */
    private void addAppList(List<ModuleInfo> moduleInfoList, List<JankInfo.AppStatistic> appList, String frm) {
        if (!NullUtil.isNull(appList)) {
            for (JankInfo.AppStatistic appStatistic : appList) {
                if (!NullUtil.isNull(appStatistic)) {
                    long count = appStatistic.getStartNumberCount();
                    ModuleInfo moduleInfo = new ModuleInfo(appStatistic.getMaxOccurTime(),
                            "performance", frm, count + EMPTY_STRING);
                    moduleInfo.addUniqInfo(PACKAGE_NAME, appStatistic.getAppName());
                    if (count != 0L) {
                        // Integer division over the count, guarded so a zero count adds no average
                        // instead of dividing by zero: a total of 2500 over 3 starts gives 833.
                        long avg = appStatistic.getStartTimeTotal() / count;
                        moduleInfo.addUniqInfo(AVG_VALUE, avg + EMPTY_STRING);
                    }
                    // The maximum is recorded even when the count is 0 and no average was added.
                    long maxCount = appStatistic.getMaxStartTime();
                    moduleInfo.addUniqInfo(MAX_VALUE, maxCount + EMPTY_STRING);

                    moduleInfoList.add(moduleInfo);
                }
            }
        }
    }

    /**
     * Reached either from a legacy early exit or once near the end of startDetection, never both
     * in one run, so module info is saved once per run.
     */
    private void stopTest(JankInfo jankInfo) {
        saveModuleInfo(jankInfo);
        Log.d(TAG, "finish");
    }

    private void saveEmui8Result(JankInfo info) {
        // Without a fault tree instance nothing is recorded here and the fault-log flag keeps its
        // initial false.
        if (null == mFaultTreeInstance) {
            Log.e(TAG, " instance is null");
            return;
        }
        // The tree result for the Performance tag supplies both the normal detection list and the
        // fault-tree details stored under the module.
        mIncludeTreeInfoResult = mFaultTreeInstance.getNormalDetectionResult(TREE_TAG);
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultTreeDetails("performance", mIncludeTreeInfoResult.getFaultTrees());
        String result = mFaultTreeInstance.getFaultLog();
        // 满足任一性能异常，则走预期结果
        if (!NullUtil.isNull(result)) {
            // A non-empty fault log alone sets the flag and is stored as extra text for the
            // module; startDetection still needs an advice enum before the flag counts.
            mIsHasFatResultLog = true;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr("performance", result);
        } else {
            // 卡顿异常的标志，被引用到性能检测的其它问题中，如果卡顿项没有异常，使用问题标签判断性能结论是否有异常
            mIsHasFatResultLog = info.getPerfBugSettingsRatio() > PERF_BUG_RATE_STANDARD;
        }
    }

    /**
     * Checks run in order: database access, a positive start count, a positive threshold; each
     * failure writes -1, adds a level-3 fault advice, clears the continue flag and saves module
     * info through stopTest.
     */
    private void saveEmui5Result(JankInfo jankInfo) {
        if (!jankInfo.isJankDbAccessible()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("performance", -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(mModule, "802001001", null, 3);
            mIsShouldContinue = false;
            stopTest(jankInfo);
            return;
        }
        // A positive count is also what makes the ratio division below well defined.
        if (jankInfo.getStartAppCount() <= 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("performance", -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(mModule, "802001002", null, 3);
            mIsShouldContinue = false;
            stopTest(jankInfo);
            return;
        }
        if (jankInfo.getThresholdStartAppRatio() <= 0) {
            Log.i(TAG, "jankInfo.getThresholdStartAppRatio:" + jankInfo.getThresholdStartAppRatio());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("performance", -1);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(mModule, "802001001", null, 3);
            mIsShouldContinue = false;
            stopTest(jankInfo);
            return;
        }
        // The double cast keeps the fraction: 3 abnormal starts out of 10 gives 0.3, which writes
        // 1 against a threshold of 0.25 and 0 against 0.35; a ratio equal to the threshold counts
        // as abnormal.
        if ((double) jankInfo.getStartAppAbnormalCount() / jankInfo.getStartAppCount()
                >= jankInfo.getThresholdStartAppRatio()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("performance", 1);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("performance", 0);
        }
    }

    /**
     * The top-three app fault is written whether or not any advice enum was found; the enum list
     * is returned so startDetection can combine it with the fault-log flag.
     */
    private List<JankAdvEnum> saveTestAdvice(JankInfo jankInfo) {
        List<JankAdvEnum> jankAdvEnumList = getJankAdvEnumList(jankInfo);

        // A null or empty top-three list writes no top-app fault or extras.
        List<String> top3AppList = jankInfo.getTop3AppList();
        if (top3AppList != null && top3AppList.size() > 0) {
            StringBuilder appNames = new StringBuilder(DEFAULT_CAPACITY);
            int appNumber = top3AppList.size();
            // Covers the whole list from index 0 and places a comma only between names, with no
            // trailing one: resolved names A and B plus an unresolved package c.d give A,B,c.d.
            for (int no = LOOP_TIMES_START - 1; no < appNumber; no++) {
                String packageName = top3AppList.get(no);
                // A display name replaces the package name when one is found; otherwise the raw
                // package name goes into the joined text.
                String appName = Utils.getProgramNameByPackageName(mContext, packageName);
                if (!NullUtil.isNull(appName)) {
                    packageName = appName;
                }
                if (no < appNumber - 1) {
                    appNames.append(packageName).append(COMMA);
                } else {
                    appNames.append(packageName);
                }
            }
            List<String> list = new ArrayList<>(DEFAULT_CAPACITY);
            list.add(appNames.toString());
            // The joined names go in as a single-element extras list under the same fault ID at
            // level 3.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(mModule, "802002002", "502002002", 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra(mModule, "802002002", list, 3);
        }
        // An empty enum list skips building the advice map, so no enum advice is written and the
        // empty list is returned.
        if (NullUtil.isNull(jankAdvEnumList)) {
            return jankAdvEnumList;
        }
        initAdvice();
        for (JankAdvEnum jankAdvEnum : jankAdvEnumList) {
            addJankAdv(jankAdvEnum);
        }
        return jankAdvEnumList;
    }

    /**
     * Cleared first so mappings from an earlier call do not linger; the high-load mapping is
     * omitted for flag 1, so a HIGH_LOAD enum in the list then writes nothing.
     */
    private void initAdvice() {
        mAdvStringMap.clear();
        mAdvStringMap.put(JankAdvEnum.LIMIT_FRQ, new FaultAdvice("802001004", "502001004"));
        if (mDetectFlag != 1) {
            mAdvStringMap.put(JankAdvEnum.HIGH_LOAD, new FaultAdvice("802001006", "502001006"));
        }
        mAdvStringMap.put(JankAdvEnum.LOW_STORAGE, new FaultAdvice("802001007", "502001007"));
        mAdvStringMap.put(JankAdvEnum.IS_BETA, new FaultAdvice("802001008", "502001008"));
        mAdvStringMap.put(JankAdvEnum.OPEN_MODEM_LOG, new FaultAdvice("802001009", "502001009"));
        mAdvStringMap.put(JankAdvEnum.INSERT_SD_CARD, new FaultAdvice("802001010", "502001010"));
        mAdvStringMap.put(JankAdvEnum.OPEN_ACCESSIBILITY, new FaultAdvice("802001011", "502001011"));
        mAdvStringMap.put(JankAdvEnum.GESTRUE_AMPLIFICATION, new FaultAdvice("802001012", "502001012"));
        mAdvStringMap.put(JankAdvEnum.OPEN_COLOR_CORRECTION, new FaultAdvice("802001013", "502001013"));
        mAdvStringMap.put(JankAdvEnum.INSTALL_DAMAGE_APP, new FaultAdvice("802001014", "502001014"));
        mAdvStringMap.put(JankAdvEnum.OPEN_SAVE_MODEL, new FaultAdvice("802001018", "502001018"));
        mAdvStringMap.put(JankAdvEnum.DISK_DEFRAGMENT, new FaultAdvice("802001017", "502001017"));
        // Must run after the base mappings because it may replace the OPEN_SAVE_MODEL entry put
        // above.
        systemDetectAdvMap();
    }

    /**
     * Only for flag 0 on newer versions: adds four setting mappings and replaces the save-mode
     * IDs, choosing the 802001025 pair when CommonUtils.isPowerSavingMode() returns true and the
     * 802001026 pair otherwise.
     */
    private void systemDetectAdvMap() {
        if (CommonUtils.isSupportNewVersion()
                && mDetectFlag == 0) {
            mAdvStringMap.put(JankAdvEnum.CLOSE_TIME_DARK_THEME,
                    new FaultAdvice("802001021", "502001021"));
            mAdvStringMap.put(JankAdvEnum.CLOSE_STRICT_MODE,
                    new FaultAdvice("802001022", "502001022"));
            mAdvStringMap.put(JankAdvEnum.CLOSE_DISPLAY_INVERSION,
                    new FaultAdvice("802001023", "502001023"));
            mAdvStringMap.put(JankAdvEnum.OPEN_GAME_BOOSTER_MODE,
                    new FaultAdvice("802001024", "502001024"));
            if (CommonUtils.isPowerSavingMode()) {
                mAdvStringMap.put(JankAdvEnum.OPEN_SAVE_MODEL,
                        new FaultAdvice("802001025", "502001025"));
            } else {
                mAdvStringMap.put(JankAdvEnum.OPEN_SAVE_MODEL,
                        new FaultAdvice("802001026", "502001026"));
            }
        }
    }

    /**
     * Builds the list in a fixed order: ratio-based enums, then the damaged-app enum, then setting
     * checks; each enum is added at most once, since each has a single add under its own
     * condition.
     */
    private List<JankAdvEnum> getJankAdvEnumList(JankInfo jankInfo) {
        List<JankAdvEnum> jankAdvEnumList = new ArrayList<>(DEFAULT_CAPACITY);

        addJanEnumByJankInfo(jankAdvEnumList, jankInfo);
        ArrayList<String> appList = JankUtil.listPerfKillerApps(mContext);
        // A non-empty result from JankUtil.listPerfKillerApps adds INSTALL_DAMAGE_APP and stores
        // the package list as module info.
        if (!NullUtil.isNull(appList)) {
            jankAdvEnumList.add(JankAdvEnum.INSTALL_DAMAGE_APP);
            addAppModuleInfo(appList);
        }
        addJankEnumList(jankAdvEnumList);

        return jankAdvEnumList;
    }

    /**
     * LIMIT_FRQ needs any of the three limit-frequency ratios above 0.7 and the system ratio above
     * 0.5: critical 0.75 with system 0.6 qualifies, the same with system 0.5 does not.
     */
    private void addJanEnumByJankInfo(List<JankAdvEnum> jankAdvEnumList, JankInfo jankInfo) {
        if ((jankInfo.getLimitFreqCriticalRatio() > LIMIT_FRQ_RATE_STANDARD
                || jankInfo.getLimitFreqAllRatio() > LIMIT_FRQ_RATE_STANDARD
                || jankInfo.getLimitFreqMinorRatio() > LIMIT_FRQ_RATE_STANDARD)
                && jankInfo.getSystemHallRatio() > SYSTEMH_RATE_STANDARD) {
            jankAdvEnumList.add(JankAdvEnum.LIMIT_FRQ);
        }
        // HIGH_LOAD and LOW_STORAGE each need only one of their three ratios above 0.4; 0.41 in
        // any one is enough, 0.4 in all three is not.
        if (jankInfo.getLowWorkResourceAllRatio() > HIGH_LOAD_STANDARD
                || jankInfo.getLowWorkResourceCriticalRatio() > HIGH_LOAD_STANDARD
                || jankInfo.getLowWorkResourceMinorRatio() > HIGH_LOAD_STANDARD) {
            jankAdvEnumList.add(JankAdvEnum.HIGH_LOAD);
        }
        if (jankInfo.getLowFreeStorageAllRatio() > LOW_STORAGE_CAPACITY_STANDARD
                || jankInfo.getLowFreeStorageCriticalRatio() > LOW_STORAGE_CAPACITY_STANDARD
                || jankInfo.getLowFreeStorageMinorRatio() > LOW_STORAGE_CAPACITY_STANDARD) {
            jankAdvEnumList.add(JankAdvEnum.LOW_STORAGE);
        }
    }

    /**
     * Stores one entry with no time, the APPS key and the list's toString() text as its value;
     * skipped for flag 1 like the other module info.
     */
    private void addAppModuleInfo(List<String> appList) {
        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, "performance",
                    ERROR_NO_APPS, appList.toString()));
        }
    }

    /**
     * Each JankUtil check that returns true adds its enum; the save-mode check also queues an
     * AppResult, so that finding is written both by saveResult and through the advice map.
     */
    private void addJankEnumList(List<JankAdvEnum> jankAdvEnumList) {
        if (JankUtil.isBetaUserType()) {
            jankAdvEnumList.add(JankAdvEnum.IS_BETA);
        }
        if (JankUtil.isOpenModemLog()) {
            jankAdvEnumList.add(JankAdvEnum.OPEN_MODEM_LOG);
        }
        if (JankUtil.isHasAvailableExtStorage(mContext)) {
            jankAdvEnumList.add(JankAdvEnum.INSERT_SD_CARD);
        }
        if (JankUtil.isEnableZoomGesture(mContext)) {
            jankAdvEnumList.add(JankAdvEnum.GESTRUE_AMPLIFICATION);
        }
        if (JankUtil.isEnableDaltonizer(mContext)) {
            jankAdvEnumList.add(JankAdvEnum.OPEN_COLOR_CORRECTION);
        }
        // Both the newer-version check and the save-mode setting must hold before the enum is
        // added and the AppResult queued.
        if (CommonUtils.isSupportNewVersion() && JankUtil.isEnableSaveModel(mContext)) {
            AppResult appResult = getAppResult();
            mFoundAbnormalList.add(appResult);
            jankAdvEnumList.add(JankAdvEnum.OPEN_SAVE_MODEL);
        }
        systemDetectClassItem(jankAdvEnumList);
    }

    /**
     * Runs only for flag 0 on newer versions, the same condition under which systemDetectAdvMap
     * adds the matching mappings; these four enums have no other mapping in initAdvice.
     */
    private void systemDetectClassItem(List<JankAdvEnum> jankAdvEnumList) {
        if (CommonUtils.isSupportNewVersion() && mDetectFlag == 0) {
            if (JankUtil.isOpenDisplayInversion(mContext)) {
                jankAdvEnumList.add(JankAdvEnum.CLOSE_DISPLAY_INVERSION);
            }
            if (JankUtil.isOpenTimeDarkTheme(mContext)) {
                jankAdvEnumList.add(JankAdvEnum.CLOSE_TIME_DARK_THEME);
            }
            if (JankUtil.isOpenStrictMode()) {
                jankAdvEnumList.add(JankAdvEnum.CLOSE_STRICT_MODE);
            }
            if (JankUtil.isCloseGameBoosterMode(mContext)) {
                jankAdvEnumList.add(JankAdvEnum.OPEN_GAME_BOOSTER_MODE);
            }
        }
    }
    /**
     * 节能模式检测出异常返回appResult
     */
    private AppResult getAppResult() {
        // Built with the fixed IDs 802001018 and 502001018 at level 3; the repair ID depends on
        // the newer-version check, which the only caller, addJankEnumList, has already passed.
        AppResult appResult = new AppResult("802001018", "502001018",
                                            3);
        if (CommonUtils.isSupportNewVersion()) {
            appResult.setRepairId("REPAIR_SETTING_BATTSAVE_SWITCH");
        }
        return appResult;
    }

    /**
     * Enums without a mapping are ignored. Advice is written at level 3 under the literal module
     * name, a repair description follows only for a non-empty repair ID, and flags 1 and 2 add
     * fixed repair descriptions for fault IDs 802001013, 802001012 and, on newer versions,
     * 802001018.
     */
    private void addJankAdv(JankAdvEnum jankAdvEnum) {

        if (mAdvStringMap.containsKey(jankAdvEnum)) {

            String faultId = mAdvStringMap.get(jankAdvEnum).getFaultId();
            String adviceId = mAdvStringMap.get(jankAdvEnum).getAdviceId();
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("performance", faultId, adviceId, 3);
            String repairId = mAdvStringMap.get(jankAdvEnum).getRepairId();
            // Every mapping put by initAdvice and systemDetectAdvMap uses the two-argument
            // FaultAdvice constructor, so their repair ID is null and this branch is skipped for
            // them.
            if (null != repairId && repairId.length() > 0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultRepairDesc("performance", faultId, repairId,
                                                                     EMPTY_STRING, 3);

            }
            if (mDetectFlag == 1 || mDetectFlag == 2) {
                // These IDs come from the base mappings in initAdvice; the replaced save-mode IDs
                // appear only with flag 0, which does not enter this block.
                if ("802001013".equalsIgnoreCase(faultId)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultRepairDesc("performance", faultId, "REPAIR_SETTING_COLORCORRECTION_SWITCH",
                                                   EMPTY_STRING, 3);
                }
                if ("802001012".equalsIgnoreCase(faultId)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultRepairDesc("performance", faultId, "REPAIR_SETTING_MAGINFICATION_SWITCH",
                                                    EMPTY_STRING, 3);
                }
                if ("802001018".equalsIgnoreCase(faultId) && CommonUtils.isSupportNewVersion()) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultRepairDesc("performance", faultId, "REPAIR_SETTING_BATTSAVE_SWITCH",
                                                    EMPTY_STRING, 3);
                }
            }
        }
    }

    /**
     * Each of the three day maps yields its own parent chart only when non-empty; a null JankInfo
     * returns before any map is read.
     */
    private void saveChartInfo(JankInfo jankInfo) {
        if (NullUtil.isNull(jankInfo)) {
            return;
        }
        Map<String, JankInfo.StartAppChartByDay> startAppByDayMap = jankInfo.getStartAppChartByDayMap();
        Map<String, JankInfo.JankFrameChartByDay> jankFrameByDayMap = jankInfo.getJankFrameChartByDayMap();
        Map<String, JankInfo.GameFrameChartByDay> gameFrameByDayMap = jankInfo.getGameFrameChartByDayMap();
        if (!NullUtil.isNull(startAppByDayMap)) {
            saveStartAppChartInfo(startAppByDayMap);
        }
        if (!NullUtil.isNull(jankFrameByDayMap)) {
            saveJankFrameChartInfo(jankFrameByDayMap);
        }
        if (!NullUtil.isNull(gameFrameByDayMap)) {
            saveGameFrameChartInfo(gameFrameByDayMap);
        }
    }

    /**
     * Builds one parent bar chart over the days, one child chart per day that has hourly data, and
     * counts days with at least one jank frame so a period with only zero counts is not saved.
     */
    private void saveJankFrameChartInfo(Map<String, JankInfo.JankFrameChartByDay> jankFrameChartByDayMap) {
        DdtChartOther currentChart = new DdtChartOther("ItemParent");
        String subTitle = mContext.getString(R.string.show_detail);
        currentChart.setCommonData(mContext.getString(R.string.frq_title_seven_day),
                                    mContext.getString(R.string.frq_title_seven_day),
                                    mContext.getString(R.string.date),
                                    mContext.getString(R.string.frq_times),
                                    STANDARD);
        currentChart.setSubTitleAndRoundFlag(subTitle, STR_TRUE);
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                    .setData("type", CHART_TYPE_BAR)
                    .setData("tips", STR_TRUE);
        // dataNum counts only days with a positive jank-frame count, not every day visited.
        int dataNum = 0;
        int count = 0;
        // Days are visited in the order SortHashMap.sortMapByKey returns for the true flag; keys
        // are dates in yyyyMMdd form.
        Map<String, JankInfo.JankFrameChartByDay> map = SortHashMap.sortMapByKey(
                                                     jankFrameChartByDayMap, true);
        for (Map.Entry<String, JankInfo.JankFrameChartByDay> entry : map.entrySet()) {
            // count advances before the skip, so an unparseable date leaves a gap: if the third
            // key fails, the fourth day still gets x position 4.
            count++;
            String dateWeek = DateUtil.formatDate(entry.getKey(),
                                    "yyyyMMdd", "yyyy/MM/dd");
            String dateLabel;
            if (EMPTY_STRING.equals(dateWeek)) {
                continue;
            } else {
                // The label is the formatted date cut at DateUtil.START_IDX followed by the
                // weekday name from DateUtil.dateToWeek.
                dateLabel = dateWeek.substring(
                                        DateUtil.START_IDX)
                                        + DateUtil.dateToWeek(dateWeek,
                                        "yyyy/MM/dd", mContext);
            }
            currentChart.addCommonxLabel(count + EMPTY_STRING, dateLabel);
            JankInfo.JankFrameChartByDay jankFrameChartByDay = entry.getValue();
            // A null day still gets a zero bar with color 0, keeping the bars aligned with the x
            // labels, but no child chart.
            if (NullUtil.isNull(jankFrameChartByDay)) {
                chartItem.addItemData(count, dateLabel,
                         0, 0 + EMPTY_STRING);
                continue;
            }
            int jankFrameCount = jankFrameChartByDay.getJankFrameCount();
            int colorIndex = 0;
            // Days at or above 15 jank frames get color index 3: 15 gives 3, 14 gives 0.
            if (jankFrameCount >= JANK_FRAME_COUNT) {
                colorIndex = 3;
            }

            // A child chart is added only for days whose hourly map is non-empty.
            if (!NullUtil.isNull(jankFrameChartByDay.getJankFrameChartByHourMap())) {
                currentChart.addSubChart(
                        getJankFrameSubChartByHour(
                                jankFrameChartByDay.getJankFrameChartByHourMap(),
                                dateWeek));
            }
            chartItem.addItemData(count, dateLabel, colorIndex, jankFrameCount + EMPTY_STRING);
            if (jankFrameCount > 0) {
                dataNum++;
            }
        }
        saveChart(currentChart, chartItem, dataNum);
    }

    /**
     * The chart is stored only when the item has data and at least one day had a positive count; a
     * set of all-zero bars has data but a dataNum of 0, so nothing is stored.
     */
    private void saveChart(DdtChartOther currentChart, DdtChartOther.ChartItem chartItem, int dataNum) {
        if (chartItem.hasData() && dataNum > 0) {
            currentChart.addItemDataList(chartItem);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addChart("performance", currentChart);
        }
    }

    /**
     * Builds a 24-slot child chart for one day: every hour gets an x label, while bars and top-app
     * detail charts are added only for hours with a positive count.
     */
    private DdtChartOther getJankFrameSubChartByHour(Map<String, JankInfo.JankFrameChartByHour> jankFrameChartByHour,
                                                     String dateWeek) {
        DdtChartOther currentChart = new DdtChartOther("ItemChild");
        String jankFrameSubTitle = getSubChildTitle(dateWeek);
        String dateWeekCheck = EMPTY_STRING;
        // A date string shorter than START_IDX leaves the chart title empty instead of failing in
        // substring.
        if (dateWeek.length() >= DateUtil.START_IDX) {
            dateWeekCheck = dateWeek.substring(
                    DateUtil.START_IDX) + DateUtil
                    .dateToWeek(dateWeek, "yyyy/MM/dd",
                            mContext);
        }
        currentChart.setCommonData(dateWeekCheck,
                                     mContext.getString(R.string.frq_by_hour),
                                     mContext.getString(R.string.time),
                                     mContext.getString(R.string.frq_times),
                                     STANDARD);
        currentChart.setSubTitleAndRoundFlag(jankFrameSubTitle, LOGIC_FALSE);

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);

        // Hour keys are looked up as the strings 1 through 24; a missing key counts as zero and
        // adds neither a bar nor a detail chart.
        for (int k = LOOP_TIMES_START; k <= HOUR_24; k++) {
            JankInfo.JankFrameChartByHour jankFrameChartByHourBean = jankFrameChartByHour.get(k + EMPTY_STRING);
            int hour = 0;
            if (!NullUtil.isNull(jankFrameChartByHourBean)) {
                hour = jankFrameChartByHourBean.getJankFrameCount();
            }

            int colorIndex = 0;
            if (hour >= JANK_FRAME_COUNT) {
                colorIndex = 3;
            }

            if (hour > 0) {
                // A detail chart can still be absent when the hour's top-app map is empty.
                DdtChartOther subDdtChart = getJankFrameHourDetailChart(jankFrameChartByHourBean, k).orElse(null);
                if (!NullUtil.isNull(subDdtChart)) {
                    currentChart.addSubChart(subDdtChart);
                }
            }

            // Hours 1, 6, 12 and 18 get a second label line with a period name; hour 24 is labeled
            // 0 with its own midnight name.
            if (k == MID_NIGHT_INDEX_1) {
                currentChart.addCommonxLabel(k, k + NEXT_TO_LINE
                        + mContext.getString(R.string.midnight1));
            } else if (k == MORNING_INDEX) {
                currentChart.addCommonxLabel(k,
                        k + NEXT_TO_LINE + mContext.getString(R.string.morning));
            } else if (k == NOON_INDEX) {
                currentChart.addCommonxLabel(k, k + NEXT_TO_LINE
                        + mContext.getString(R.string.noon));
            } else if (k == NIGHT_INDEX) {
                currentChart.addCommonxLabel(k,
                        k + NEXT_TO_LINE + mContext.getString(R.string.night));
            } else if (k == MID_NIGHT_INDEX_2) {
                currentChart.addCommonxLabel(k,
                        0 + NEXT_TO_LINE
                                + mContext.getString(R.string.midnight2));
                // Hour 24 is added with bar label 0 and the loop breaks, so the shared bar step at
                // the end of the loop never adds it a second time as 24.
                if (hour > 0) {
                    chartItem.addItemData(k, 0 + EMPTY_STRING,
                            colorIndex, hour + EMPTY_STRING);
                }
                break;
            } else {
                currentChart.addCommonxLabel(k, k + EMPTY_STRING);
            }
            if (hour > 0) {
                chartItem.addItemData(k,
                        k + EMPTY_STRING,
                        colorIndex, hour + EMPTY_STRING);
            }
        }
        currentChart.addItemDataList(chartItem);
        return currentChart;
    }

    /**
     * Returns empty for a null hour or an empty top-app map; otherwise lists up to three apps by
     * rank with their counts, using display names where found.
     */
    private Optional<DdtChartOther> getJankFrameHourDetailChart(JankInfo.JankFrameChartByHour jankFrameChartByHour,
                                                                int hourOfDay) {

        if (NullUtil.isNull(jankFrameChartByHour)) {
            return Optional.empty();
        }
        // Hour 24 is shown as hour 0, both in the data key and in the formatted title.
        if (hourOfDay == HOUR_24) {
            hourOfDay = 0;
        }
        DdtChartOther subDdtChart = new DdtChartOther("ItemData");
        String hourStr = hourOfDay + EMPTY_STRING;
        subDdtChart.setCommonData(hourStr);
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        String title = mContext.getString(R.string.frq_top_app, hourOfDay);
        chartItem.setData("title", title);

        if (NullUtil.isNull(jankFrameChartByHour.getTopAppsMap())) {
            return Optional.empty();
        }

        Map<String, Integer> topApps = SortHashMap.sortMapByValue
                (jankFrameChartByHour.getTopAppsMap(), false);
        // topNo starts at 1 and the loop stops once it passes 3: five apps give ranks 1, 2 and 3,
        // two apps give ranks 1 and 2.
        int topNo = LOOP_TIMES_START;
        for (Map.Entry<String, Integer> entry : topApps.entrySet()) {
            int hour = entry.getValue();
            String packageName = entry.getKey();

            String appName = Utils.getProgramNameByPackageName(mContext, packageName);
            // Falls back to the package name when no display name is found, so every kept app
            // still gets a row.
            if (NullUtil.isNull(appName)) {
                chartItem.addItemData(topNo + EMPTY_STRING, packageName, hour + EMPTY_STRING);
            } else {
                chartItem.addItemData(topNo + EMPTY_STRING, appName, hour + EMPTY_STRING);
            }
            topNo++;
            if (topNo > LOOP_TIMES_END) {
                break;
            }
        }

        subDdtChart.addItemDataList(chartItem);

        return Optional.of(subDdtChart);
    }

    /**
     * 保存启动应用信息
     *
     * @param startAppChartByDayMap 按天统计的启动应用信息
     */
    private void saveStartAppChartInfo(Map<String, JankInfo.StartAppChartByDay> startAppChartByDayMap) {
        // Same layout as the jank-frame chart but over start counts, with 10 starts as the color
        // threshold and the start-specific titles.
        DdtChartOther currentChart = new DdtChartOther("ItemParent");
        String subTitle = mContext.getString(R.string.show_detail);
        currentChart.setCommonData(mContext.getString(R.string.start_title_seven_day),
                            mContext.getString(R.string.start_title_seven_day),
                            mContext.getString(R.string.date),
                            mContext.getString(R.string.frq_times),
                            STANDARD);
        currentChart.setSubTitleAndRoundFlag(subTitle, STR_TRUE);
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        int dataNum = 0;
        int count = 0;
        Map<String, JankInfo.StartAppChartByDay> map = SortHashMap.sortMapByKey(startAppChartByDayMap, true);

        for (Map.Entry<String, JankInfo.StartAppChartByDay> entry : map.entrySet()) {
            count++;
            String dateWeek = DateUtil.formatDate(entry.getKey(),
                    "yyyyMMdd", "yyyy/MM/dd");
            String dateLabel;
            // A day whose formatted date NullUtil.isNull reports as empty is skipped, after count
            // has advanced, leaving a gap in x positions.
            if (NullUtil.isNull(dateWeek)) {
                continue;
            } else {
                dateLabel = dateWeek.substring(
                        DateUtil.START_IDX) + DateUtil.dateToWeek(dateWeek,
                        "yyyy/MM/dd", mContext);
            }
            currentChart.addCommonxLabel(count + EMPTY_STRING, dateLabel);
            JankInfo.StartAppChartByDay startAppChartByDay = entry.getValue();
            if (NullUtil.isNull(startAppChartByDay)) {
                chartItem.addItemData(count, dateLabel,
                        0, 0
                                + EMPTY_STRING);
                continue;
            }
            int startAppCount = startAppChartByDay.getStartAppCount();
            int colorIndex = 0;
            // 10 starts gives color index 3, 9 gives 0.
            if (startAppCount >= START_APP_COUNT) {
                colorIndex = 3;
            }

            if (!NullUtil.isNull(startAppChartByDay.getStartAppChartByHourMap())) {
                currentChart.addSubChart(getStartSubChartByHour(startAppChartByDay
                        .getStartAppChartByHourMap(), dateWeek));
            }
            chartItem.addItemData(count, dateLabel, colorIndex, startAppCount + EMPTY_STRING);
            if (startAppCount > 0) {
                dataNum++;
            }
        }
        saveChart(currentChart, chartItem, dataNum);
    }

    /**
     * Mirrors the jank-frame hour chart with start counts and the 10-start threshold; hour 24 is
     * again drawn as 0 and ends the loop.
     */
    private DdtChartOther getStartSubChartByHour(Map<String, JankInfo.StartAppChartByHour>
                                                         startAppChartByHour,
                                                 String dateWeek) {
        DdtChartOther currentChart = new DdtChartOther("ItemChild");
        String startSubTitle = getSubChildTitle(dateWeek);
        String dateWeekCheck = EMPTY_STRING;
        if (dateWeek.length() >= DateUtil.START_IDX) {
            dateWeekCheck = dateWeek.substring(
                    DateUtil.START_IDX) + DateUtil
                    .dateToWeek(dateWeek, "yyyy/MM/dd",
                            mContext);
        }
        currentChart.setCommonData(dateWeekCheck,
                mContext.getString(R.string.start_by_hour),
                mContext.getString(R.string.time),
                mContext.getString(R.string.frq_times),
                STANDARD);
        currentChart.setSubTitleAndRoundFlag(startSubTitle, LOGIC_FALSE);

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);

        for (int k = LOOP_TIMES_START; k <= HOUR_24; k++) {
            JankInfo.StartAppChartByHour startAppChartByHour2 = startAppChartByHour.get(k + EMPTY_STRING);
            int hour = 0;
            if (!NullUtil.isNull(startAppChartByHour2)) {
                hour = startAppChartByHour2.getStartAppCount();
            }
            int colorIndex = 0;
            if (hour >= START_APP_COUNT) {
                colorIndex = 3;
            }
            if (hour > 0) {
                DdtChartOther subDdtChart = getStartHourDetailChart(startAppChartByHour2, k).orElse(null);
                if (!NullUtil.isNull(subDdtChart)) {
                    currentChart.addSubChart(subDdtChart);
                }
            }

            if (k == MID_NIGHT_INDEX_1) {
                currentChart.addCommonxLabel(k, k + NEXT_TO_LINE
                        + mContext.getString(R.string.midnight1));
            } else if (k == MORNING_INDEX) {
                currentChart.addCommonxLabel(k, k + NEXT_TO_LINE
                        + mContext.getString(R.string.morning));
            } else if (k == NOON_INDEX) {
                currentChart.addCommonxLabel(k,
                        k + NEXT_TO_LINE + mContext.getString(R.string.noon));
            } else if (k == NIGHT_INDEX) {
                currentChart.addCommonxLabel(k, k + NEXT_TO_LINE
                        + mContext.getString(R.string.night));
            } else if (k == MID_NIGHT_INDEX_2) {
                currentChart.addCommonxLabel(k,
                        0 + NEXT_TO_LINE
                                + mContext.getString(R.string.midnight2));
                if (hour > 0) {
                    chartItem.addItemData(k, 0 + EMPTY_STRING,
                            colorIndex, hour + EMPTY_STRING);
                }
                break;
            } else {
                currentChart.addCommonxLabel(k, k + EMPTY_STRING);
            }
            if (hour > 0) {
                chartItem.addItemData(k,
                        k + EMPTY_STRING,
                        colorIndex, hour + EMPTY_STRING);
            }
        }
        currentChart.addItemDataList(chartItem);
        return currentChart;
    }

    /**
     * Converts hour 24 to 0 for the key and title, then passes the value-sorted top apps to
     * getDetailChart, which keeps at most three.
     */
    private Optional<DdtChartOther> getStartHourDetailChart(JankInfo.StartAppChartByHour startAppChartByHour,
                                                            int k) {
        if (NullUtil.isNull(startAppChartByHour)) {
            return Optional.empty();
        }
        int hourOfDay = k;
        if (hourOfDay == HOUR_24) {
            hourOfDay = 0;
        }
        DdtChartOther subDdtChart = new DdtChartOther("ItemData");
        String hourStr = hourOfDay + EMPTY_STRING;
        subDdtChart.setCommonData(hourStr);
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        String title = mContext.getString(R.string.start_top_app, hourOfDay);
        chartItem.setData("title", title);

        if (NullUtil.isNull(startAppChartByHour.getTopAppsMap())) {
            return Optional.empty();

        }

        Map<String, Integer> topApps = SortHashMap.sortMapByValue(
                startAppChartByHour.getTopAppsMap(), false);

        return getDetailChart(topApps, chartItem, subDdtChart);
    }

    /**
     * 保存游戏帧图表信息
     */
    private void saveGameFrameChartInfo(Map<String, JankInfo.GameFrameChartByDay> gameFrameChartByDayMap) {

        // Unlike the other two day charts, no day is skipped: a formatted date shorter than
        // START_IDX gets an empty label, and every bar uses color index 2 whatever its count.
        DdtChartOther currentChart = new DdtChartOther("ItemParent");
        String subTitle = mContext.getString(R.string.show_detail);
        currentChart.setCommonData(mContext.getString(R.string.game_title_seven_day),
                mContext.getString(R.string.game_title_seven_day),
                mContext.getString(R.string.date),
                mContext.getString(R.string.frq_times),
                STANDARD);
        currentChart.setSubTitleAndRoundFlag(subTitle, STR_TRUE);
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);
        int dataNum = 0;
        int count = 0;
        Map<String, JankInfo.GameFrameChartByDay> map = SortHashMap.sortMapByKey(gameFrameChartByDayMap, true);
        for (Map.Entry<String, JankInfo.GameFrameChartByDay> entry : map.entrySet()) {
            count++;
            String dateWeek = DateUtil.formatDate(entry.getKey(),
                    "yyyyMMdd", "yyyy/MM/dd");
            String dateLabel;
            // Guards substring: a short or empty formatted date yields an empty label rather than
            // an exception.
            if (dateWeek.length() >= DateUtil.START_IDX) {
                dateLabel = dateWeek.substring(
                        DateUtil.START_IDX) + DateUtil.dateToWeek(dateWeek,
                        "yyyy/MM/dd", mContext);
            } else {
                dateLabel = EMPTY_STRING;
            }
            currentChart.addCommonxLabel(count + EMPTY_STRING, dateLabel);
            JankInfo.GameFrameChartByDay gameFrameChartByDay = entry.getValue();
            // A null day still gets a zero bar, with color 2 like every other game bar.
            if (NullUtil.isNull(gameFrameChartByDay)) {
                chartItem.addItemData(count, dateLabel,
                        2, 0
                                + EMPTY_STRING);
                continue;
            }
            int gameFrameCount = gameFrameChartByDay.getGameFrameCount();
            int colorIndex = 2;

            if (!NullUtil.isNull(gameFrameChartByDay.getGameFrameChartByHourMap())) {
                currentChart.addSubChart(getGameFrameChartByHour(gameFrameChartByDay
                        .getGameFrameChartByHourMap(), dateWeek));
            }
            chartItem.addItemData(count, dateLabel, colorIndex, gameFrameCount + EMPTY_STRING);
            if (gameFrameCount > 0) {
                dataNum++;
            }
        }
        saveChart(currentChart, chartItem, dataNum);
    }

    /**
     * Same 24-slot layout as the other hour charts; detail charts are added through addSubChart.
     */
    private DdtChartOther getGameFrameChartByHour(Map<String, JankInfo.GameFrameChartByHour> gameFrameChartByHour,
                                                  String dateWeek) {
        DdtChartOther currentChart = new DdtChartOther("ItemChild");
        String gameSubTitle = getSubChildTitle(dateWeek);
        String dateWeekCheck = EMPTY_STRING;
        if (dateWeek.length() >= DateUtil.START_IDX) {
            dateWeekCheck = dateWeek.substring(
                    DateUtil.START_IDX) + DateUtil.dateToWeek(dateWeek,
                    "yyyy/MM/dd", mContext);
        }
        currentChart.setCommonData(dateWeekCheck,
                mContext.getString(R.string.game_by_hour),
                mContext.getString(R.string.time),
                mContext.getString(R.string.frq_times),
                STANDARD);
        currentChart.setSubTitleAndRoundFlag(gameSubTitle, LOGIC_FALSE);

        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.frq_times))
                .setData("type", CHART_TYPE_BAR)
                .setData("tips", STR_TRUE);

        for (int k = LOOP_TIMES_START; k <= HOUR_24; k++) {
            JankInfo.GameFrameChartByHour gameFrameChartByHour2 = gameFrameChartByHour.get(k + EMPTY_STRING);
            int hour = 0;
            if (!NullUtil.isNull(gameFrameChartByHour2)) {
                hour = gameFrameChartByHour2.getGameFrameCount();
            }
            // Game bars keep color index 2 for every hour, with no count threshold.
            int colorIndex = 2;
            addSubChart(currentChart, k, hour, gameFrameChartByHour2);
            if (k == MID_NIGHT_INDEX_1) {
                currentChart.addCommonxLabel(k, k + NEXT_TO_LINE
                        + mContext.getString(R.string.midnight1));
            } else if (k == MORNING_INDEX) {
                currentChart.addCommonxLabel(k,
                        k + NEXT_TO_LINE + mContext.getString(R.string.morning));
            } else if (k == NOON_INDEX) {
                currentChart.addCommonxLabel(k, k + NEXT_TO_LINE
                        + mContext.getString(R.string.noon));
            } else if (k == NIGHT_INDEX) {
                currentChart.addCommonxLabel(k,
                        k + NEXT_TO_LINE + mContext.getString(R.string.night));
            } else if (k == MID_NIGHT_INDEX_2) {
                currentChart.addCommonxLabel(k, 0 + NEXT_TO_LINE
                        + mContext.getString(R.string.midnight2));
                if (hour > 0) {
                    chartItem.addItemData(k, 0 + EMPTY_STRING,
                            colorIndex, hour + EMPTY_STRING);
                }
                break;
            } else {
                currentChart.addCommonxLabel(k, k + EMPTY_STRING);
            }
            if (hour > 0) {
                chartItem.addItemData(k,
                        k + EMPTY_STRING,
                        colorIndex, hour + EMPTY_STRING);
            }
        }
        currentChart.addItemDataList(chartItem);
        return currentChart;
    }

    /**
     * Builds "<day> 00:00~<next day> 00:00", a line separator, then the show-detail text; the next
     * day comes from parsing the yyyy/MM/dd date, adding one day, and reformatting
     * DateUtil.dateToString output from yyyy-MM-dd HH:mm:ss back to yyyy/MM/dd.
     */
    private String getSubChildTitle(String dateWeek) {
        String endTime = DateUtil.dateToString(DateUtil.addDay(DateUtil.stringToDate(dateWeek,
                "yyyy/MM/dd"), 1));

        String endCheck = DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss",
                "yyyy/MM/dd");
        String subTitle = dateWeek + INITIAL_HOUR + endCheck + INITIAL_MINIS;
        subTitle += mContext.getString(R.string.show_detail);
        return subTitle;
    }

    /**
     * Adds a game-frame detail chart only for a positive hour count, and only if one could be
     * built.
     */
    private void addSubChart(DdtChartOther currentChart, int k, int hour,
                             JankInfo.GameFrameChartByHour gameFrameChartByHour) {
        if (hour > 0) {
            DdtChartOther subDdtChart = getGameFrameHourDetailChart(gameFrameChartByHour, k).orElse(null);
            if (!NullUtil.isNull(subDdtChart)) {
                currentChart.addSubChart(subDdtChart);
            }
        }
    }

    /**
     * Same steps as the start-hour detail, including hour 24 shown as 0, and its title uses the
     * start_top_app string resource.
     */
    private Optional<DdtChartOther> getGameFrameHourDetailChart(JankInfo.GameFrameChartByHour gameFrameChartByHour,
                                                                int hourOfDay) {
        if (NullUtil.isNull(gameFrameChartByHour)) {
            return Optional.empty();
        }

        int hour = hourOfDay;
        if (hour == HOUR_24) {
            hour = 0;
        }
        DdtChartOther subDdtChart = new DdtChartOther("ItemData");
        String hourStr = hour + EMPTY_STRING;
        subDdtChart.setCommonData(hourStr);
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        String title = mContext.getString(R.string.start_top_app, hour);
        chartItem.setData("title", title);

        if (NullUtil.isNull(gameFrameChartByHour.getTopAppsMap())) {
            return Optional.empty();
        }

        Map<String, Integer> topApps = SortHashMap.sortMapByValue(
                gameFrameChartByHour.getTopAppsMap(), false);
        return getDetailChart(topApps, chartItem, subDdtChart);
    }

    /**
     * Returns empty if any input is null; otherwise writes ranked rows labeled with the display
     * name when found and the package name otherwise, and attaches them to the given sub chart.
     */
    private Optional<DdtChartOther> getDetailChart(Map<String, Integer> topApps, DdtChartOther.ChartItem chartItem,
                                                   DdtChartOther subDdtChart) {
        if (NullUtil.isNull(topApps) || NullUtil.isNull(subDdtChart) || NullUtil.isNull(chartItem)) {
            return Optional.empty();
        }
        // Rank numbering starts at 1 and the loop stops after rank 3, so five entries give ranks 1
        // to 3 and two entries give ranks 1 and 2.
        int topNo = LOOP_TIMES_START;
        for (Map.Entry<String, Integer> entry : topApps.entrySet()) {
            int hour = entry.getValue();
            String packageName = entry.getKey();

            String appName = Utils.getProgramNameByPackageName(mContext,
                    packageName);
            if (NullUtil.isNull(appName)) {
                chartItem.addItemData(topNo + EMPTY_STRING, packageName, hour
                        + EMPTY_STRING);
            } else {
                chartItem.addItemData(topNo + EMPTY_STRING, appName, hour
                        + EMPTY_STRING);
            }

            topNo++;
            if (topNo > LOOP_TIMES_END) {
                break;
            }
        }

        subDdtChart.addItemDataList(chartItem);

        return Optional.of(subDdtChart);
    }

    /**
     * Keys for mAdvStringMap; an enum yields advice only when initAdvice or systemDetectAdvMap
     * mapped it for the current flag.
     */
    private enum JankAdvEnum {
        LIMIT_FRQ, HIGH_LOAD, LOW_STORAGE, IS_BETA, OPEN_MODEM_LOG, INSERT_SD_CARD,
        OPEN_ACCESSIBILITY, GESTRUE_AMPLIFICATION, OPEN_COLOR_CORRECTION,
        INSTALL_DAMAGE_APP, OPEN_SAVE_MODEL, DISK_DEFRAGMENT, OPEN_GAME_BOOSTER_MODE,
        CLOSE_TIME_DARK_THEME, CLOSE_DISPLAY_INVERSION, CLOSE_STRICT_MODE
    }

    /**
     * Holds a fault ID, an advice ID and an optional repair ID looked up by addJankAdv; its fields
     * are set only in the constructor.
     */
    class FaultAdvice {
        private String mFaultId;
        private String mAdviceId;
        private String mRepairId;

        /**
         * Leaves the repair ID null, which addJankAdv treats as having no repair description.
         */
        FaultAdvice(String faultId, String adviceId) {
            this(faultId, adviceId, null);
        }

        FaultAdvice(String faultId, String adviceId, String repairId) {
            this.mFaultId = faultId;
            this.mAdviceId = adviceId;
            this.mRepairId = repairId;
        }

        public String getFaultId() {
            return mFaultId;
        }

        private String getAdviceId() {
            return mAdviceId;
        }

        public String getRepairId() {
            return mRepairId;
        }
    }
}
