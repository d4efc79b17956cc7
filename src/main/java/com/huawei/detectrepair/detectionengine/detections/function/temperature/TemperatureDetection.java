/*
 * Reads up to seven days of recorded temperature history, decides which heat-related faults and
 * advice apply, and writes them under the "temperature" item of the result saver chosen by the
 * detect flag. The saver also receives a result value, a weekly chart and module info.
 * startDetection drives the run: it loads the history and stops early when the device is
 * unsupported or has no hottest-day record. It then runs the Thermal fault tree, which may also
 * load the two static thresholds, and either does only the charging self check (flag 0) or
 * compares the week's peak against 37 degrees, the thresholds and the scene data. setResult merges
 * each new value with the stored one instead of replacing it, so the order of calls shapes the
 * final result. The context, thresholds and advice map are static, so all instances share them and
 * each one can overwrite them.
 */
package com.huawei.detectrepair.detectionengine.detections.function.temperature;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.temperature.utils.TemperatureDetectionUtils;
import com.huawei.detectrepair.detectionengine.utils.FtaUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.model.ThermalSceneBusiness;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtFaultAdvice;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analyses the recorded temperature history and saves the resulting fault advice.
 */
public class TemperatureDetection {
    private static final String TAG = "TemperatureDetection";
    private static final char COMMA = ',';
    /**
     * If the weekly peak is at or below this many degrees, a run that is not a self check ends
     * with fault 805002028. For example, a peak of 37 stops there and a peak of 38 carries on to
     * the threshold checks.
     */
    private static final int CASE_TEMP_RECORD_LIMIT = 37;
    /**
     * The self check (flag 0) only inspects charging hours when the weekly peak is above this
     * value. A peak of 40 skips it and a peak of 41 runs it.
     */
    private static final int CASE_TEMP_RECORD_LIMIT_SELF = 40;
    /**
     * Compared with the hottest day's use-time percent in saveTestAdvice. Below 85, each scene
     * gets its own advice; at 85 or more, the navigation advice under FAULT_ID is used instead.
     */
    private static final int NAVIGATION_TIME_THRESHOLD = 85;
    private static final int TIME_LATEST_ONE_HOUR = 1;
    private static final String PERCENT = "%";
    /**
     * The fault-tree entry with this id carries the thermal thresholds JSON read in
     * parseFaultTreeConfigs. The same id is used for the navigation-scene advice.
     */
    private static final String FAULT_ID = "805002038";
    /**
     * Format for one background-app entry: app label, then current draw. For example, label AppA
     * and value 320 give "AppA:320mA".
     */
    private static final String FAULT_SHOW_TOP_BG_APP = "%1$s:%2$smA";
    /**
     * At most this many background apps are listed in the 805002004 description.
     */
    private static final int NUM_TOP_BG_APP = 3;
    private static final String THERMAL_THRESHOLD = "thermal_threshold";
    private static final String HIGH_TEMP = "high_temp";
    private static final String AMBIENT_TEMP = "ambient_temp";
    private static final String EMPTY_STRING = "";
    /**
     * getAdviceIdByFaultId swaps the first occurrence of this prefix for ADVICE_ID_CONTENT_PREFIX.
     */
    private static final String FAULT_ID_CONTENT_PREFIX = "8";
    private static final String ADVICE_ID_CONTENT_PREFIX = "5";
    private static final String TREE_TAG = "Thermal";
    /**
     * Ambient-light value at which the navigation advice switches from the normal-brightness
     * wording to the direct-light wording.
     */
    private static final int TEN_THOUSAND = 10000;
    private static final String ALARM_TEMP_FLAG = "[Alarm Temp]:";
    private static final String RO_PRODUCT_PERF_MODE = "ro.product.perfmode";
    private static final int DEFAULT_CAPACITY = 16;
    /**
     * Maps each scene to its fault/advice pair. It is static, so all instances share it, and
     * initAdvStr rebuilds it before each lookup pass so the camera entry matches the current
     * detect flag.
     */
    private static Map<TempAdvEnum, DdtFaultAdvice> sAdvStringMap =
        new HashMap<TempAdvEnum, DdtFaultAdvice>(DEFAULT_CAPACITY);
    /**
     * Static, so each constructor call replaces the context used by every instance.
     */
    private static Context sContext;
    /**
     * Loaded from the fault tree by parseFaultTreeConfigs and shared across instances. It stays 0
     * until a tree entry for FAULT_ID supplies a value.
     */
    private static int sHighTempThreshold;
    /**
     * Same source and lifetime as sHighTempThreshold. Only isMaxTempWeekPass compares the hottest
     * day's ambient temperature against it.
     */
    private static int sAmbientTempThreshold;
    /**
     * The week's peak temperature in degrees. startDetection sets it from the hottest-day record;
     * the limit checks, the shown-temperature parameters and saveModuleInfo read it.
     */
    private int mMaxTempWeek;
    /**
     * 0 runs only the self check; 1 uses the milder levels and results and skips every ModuleInfo
     * save; any other value takes the non-1 branches.
     */
    private int mDetectFlag;

    /**
     * this is TemperatureDetection constructor method
     *
     * @param context    Context
     * @param detectFlag DetectFlag
     */
    public TemperatureDetection(Context context, final int detectFlag) {
        // Overwrites the static context for every instance, so any later call from any instance
        // uses the context given here.
        sContext = context;
        mDetectFlag = detectFlag;
    }

    /**
     * start detection body
     *
     * @return true when the detection has finished
     */
    public boolean startDetection() {
        Log.i(TAG, "enter into startDetection");
        // An empty result means the unsupported-device fault, result and module info are already
        // recorded, so this method only has to stop.
        Optional<TemperatureInfo> temperatureInfoOptional = judgeTemperatureInfo();
        TemperatureInfo temperatureInfo = temperatureInfoOptional.orElse(null);
        if (temperatureInfo == null) {
            Log.e(TAG, "temperatureInfo is null.");
            return true;
        }

        // judge temperature information whether not exits
        TemperatureInfo.MaxTempDayInfo maxTempDayInfo = judgeMaxTempDayInfo(temperatureInfo);
        if (maxTempDayInfo == null) {
            Log.e(TAG, "startDetection maxTempDayInfo is null.");
            return true;
        }

        // Runs before mMaxTempWeek is set so the fault tree can load the thresholds first. The
        // assignment below then replaces any ambient threshold value that parseFaultTreeConfigs
        // wrote into mMaxTempWeek.
        performFaultTreeDetect();
        mMaxTempWeek = maxTempDayInfo.getMaxTemp();
        int detectionFlag = 0;

        // Detect flag 0 only runs the self check.
        if (mDetectFlag == detectionFlag) {
            selfDetectionCheck(temperatureInfo);
            return true;
        }

        // Judge max temperature of last week not more than 37 degree celsius.
        if (isMaxTempLessThanLimit(temperatureInfo)) {
            Log.e(TAG, "highest temperature is not more than " + CASE_TEMP_RECORD_LIMIT + " degrees");
            return true;
        }

        // 1. judge smart mode status, give advice.
        // 2. compare max temp with standard, combine advice.
        checkSmartModeOpen(maxTempDayInfo);
        // Writes the peak-temperature fault and the result, and through saveTestAdvice all
        // version-specific and scene advice.
        boolean isMaxTempWeekPass = isMaxTempWeekPass(maxTempDayInfo);

        // save temperature chart data
        saveChartInfo(temperatureInfo);

        // Saves module info using the final peak value; saveModuleInfo skips the save when the
        // flag is 1.
        stopTest(temperatureInfo);

        // isMaxTempWeekPass returns true on every path, so every return of this method is true.
        // The findings live only in the result saver.
        return isMaxTempWeekPass;
    }

    /**
     * Loads the Thermal fault tree, evaluates it once with a temporary validator, stores the fault
     * trees, and turns each normal detection result into a fault item with a merged result.
     */
    private void performFaultTreeDetect() {
        FaultTreeInstance faultTreeInstance = FaultTreeInstance.getInstance(sContext);
        faultTreeInstance.parseFaultTreeConfig(TREE_TAG, FaultTreeInstance.FaultTreeType.DEFAULT);
        // The validator only intercepts FAULT_ID, to read the thresholds. Both overloads return
        // false, so no fault is reported through this hook.
        faultTreeInstance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String faultTree, String faultId, String interfaceName) {
                if (FAULT_ID.equals(faultId)) {
                    Log.i(TAG, "Start parse fault tree " + faultTree);
                    parseFaultTreeConfigs(faultTree);
                }
                return false;
            }

            @Override
            public boolean validateFault(String faultId) {
                return false;
            }
        });
        // The validator is installed for this evaluation only and cleared right after, so it is
        // not left set on the FaultTreeInstance.
        IncludeTreeInfoResult normalDetectionResult = faultTreeInstance.getNormalDetectionResult(TREE_TAG);
        faultTreeInstance.setInterfaceRuleValidator(null);

        // Fault trees are stored even when no normal results follow.
        if (normalDetectionResult.getFaultTrees() != null) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultTreeDetails("temperature", normalDetectionResult.getFaultTrees());
        }
        if (NullUtil.isNull(normalDetectionResult.getDetectionNormalResults())) {
            return;
        }
        for (DetectionNormalResult faultItem : normalDetectionResult.getDetectionNormalResults()) {
            if (NullUtil.isNull(faultItem)) {
                continue;
            }
            String defaultId = faultItem.getDefaultId();
            List<String> suggestionIds = faultItem.getSuggestionIds();
            List<String> repairIds = faultItem.getRepairIds();
            ResultItem resultItem = new ResultItem(defaultId);
            // Only the first suggestion id becomes the advice id; a null or empty list gives an
            // empty advice id.
            resultItem.setAdviceId(NullUtil.isNull(suggestionIds) ? "" : suggestionIds.get(0));
            int ftaLevel = FtaUtil.getFtaLevel(faultItem);
            resultItem.setLevel(ftaLevel);
            if (!NullUtil.isNull(repairIds)) {
                for (String repairId : repairIds) {
                    // Each repair id is added with an empty description.
                    resultItem.addRepairAdvice(repairId, "");
                }
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultItem("temperature", resultItem);
            // Each item's FTA level is converted to a result and merged by setResult. With several
            // items, all of them combine into the stored result.
            setResult(FtaUtil.getFtaResult(ftaLevel));
        }
    }

    /**
     * Expects JSON such as {"thermal_threshold":{"high_temp":45,"ambient_temp":35}}. On bad JSON
     * or a missing key, only an error is logged; any value read before the failure stays set, and
     * the rest keep their previous static values.
     */
    private void parseFaultTreeConfigs(String faultTreeStr) {
        try {
            JSONObject faultTree = new JSONObject(faultTreeStr);
            JSONObject thermalThreshold = faultTree.getJSONObject(THERMAL_THRESHOLD);
            sHighTempThreshold = thermalThreshold.getInt(HIGH_TEMP);
            // Also writes the ambient threshold into mMaxTempWeek; startDetection replaces that
            // with the real peak after the fault tree run.
            mMaxTempWeek = sAmbientTempThreshold = thermalThreshold.getInt(AMBIENT_TEMP);
            Log.i(TAG, "threshold: " + sHighTempThreshold + ";"  + sAmbientTempThreshold);
        } catch (JSONException e) {
            Log.e(TAG, "parse fault tree config error");
        }
    }

    /**
     * Reports 805002035 only when the product property ro.product.perfmode is true and the hottest
     * day's smart mode equals 5.
     */
    private void checkSmartModeOpen(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        if (NullUtil.isNull(maxTempDayInfo)) {
            Log.e(TAG, "checkSmartModeOpen maxTempDayInfo is null.");
            return;
        }
        int smartMode = maxTempDayInfo.getSmartMode();
        boolean isSupport = SystemPropertiesEx.getBoolean(RO_PRODUCT_PERF_MODE, false);
        Log.d(TAG, "smartMode : " + smartMode + "," + "isSupport : " + isSupport);
        int smartModeCloseFlag = 5;
        if (isSupport && smartMode == smartModeCloseFlag) {
            // Flag 1 records the fault at level 3 with result 0; other flags record it at level 4
            // with result -4.
            if (mDetectFlag == 1) {
                setFaultAdvice("805002035",
                    getAdviceIdByFaultId("805002035"),
                    3);
                setResult(0);
            } else {
                setFaultAdvice("805002035",
                    getAdviceIdByFaultId("805002035"),
                    4);
                setResult(-4);
            }
        }
    }

    /**
     * Walks the last seven days, today first, and checks every hourly bucket for charging heat.
     * Today's buckets also get the scene check for the current and previous hour.
     */
    private void selfDetectionCheck(TemperatureInfo temperatureInfo) {
        Log.i(TAG, "enter into selfDetectionCheck");
        if (mMaxTempWeek <= CASE_TEMP_RECORD_LIMIT_SELF) {
            Log.i(TAG, "Temperature not high, no need selfDetection check.");
            return;
        }
        Map<String, TemperatureInfo.TempChartByDay> tempChartInfo = temperatureInfo.getTempChartByDayMap();
        for (int indexDay = 0; indexDay < 7; indexDay++) {
            String targetDate = DateUtil.getDaysAgo(indexDay);
            // History keys use slashes, so the date is reformatted before it is cut to the key
            // length.
            String convertedDate =
                    DateUtil.formatDate(targetDate, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss");
            int subForYear = DateUtil.DATE_END_IDX;
            // Skips a day whose formatted string is shorter than DateUtil.DATE_END_IDX, since
            // substring would throw.
            if (subForYear > convertedDate.length()) {
                continue;
            }
            String keyDate = convertedDate.substring(0, subForYear);
            TemperatureInfo.TempChartByDay tempChartByDay = tempChartInfo.get(keyDate);
            if (tempChartByDay == null) {
                continue;
            }
            Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap = tempChartByDay.getTempChartByHourMap();
            if (tempChartByHourMap == null) {
                continue;
            }
            if (indexDay == 0) {
                Log.d(TAG, "keyDate:" + keyDate);
                analysisLatestHourInfo(tempChartByHourMap);
            }
            analysisTempChartByHours(tempChartByHourMap);
        }
    }

    /**
     * Examines only the buckets for the current hour and the hour before. For example, at 14:xx it
     * looks up the keys "14" and "13".
     */
    private void analysisLatestHourInfo(Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap) {
        String hour = DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        hour = DateUtil.getHourString(hour, "yyyy-MM-dd HH:mm:ss");
        Log.i(TAG, "current hour:" + hour);
        int currentHour = 0;
        try {
            currentHour = Integer.parseInt(hour);
        } catch (NumberFormatException e) {
            Log.e(TAG, "ParseInt NumberFormatException. Current hour:" + hour);
            return;
        }
        // Keys run from 1 to 24, so at hour 0 nothing matches and at hour 1 only key "1" does.
        for (int i = TIME_LATEST_ONE_HOUR; i <= 24; i++) {
            if (i == currentHour || i == currentHour - TIME_LATEST_ONE_HOUR) {
                Log.i(TAG, "hour time:" + i);
                TemperatureInfo.TempChartByHour tempChartByHour = tempChartByHourMap.get(Integer.toString(i));
                analysisHourInfo(tempChartByHour);
            }
        }
    }

    private void analysisHourInfo(TemperatureInfo.TempChartByHour tempChartByHour) {
        if (tempChartByHour == null) {
            Log.e(TAG, "analysisHourInfo tempChartByHour null.");
            return;
        }

        // TempScene returns fault id to advice id pairs. Each pair with both ids non-null is
        // recorded at level 3.
        Map<String, String> selfTestAdvs = new TempScene(sContext).selfDetectGetLatestHourInfo(tempChartByHour);
        if (selfTestAdvs == null || selfTestAdvs.size() == 0) {
            Log.i(TAG, "Self detection no temperature scene in lastest one hour.");
            return;
        }

        for (String faultId : selfTestAdvs.keySet()) {
            String adviceId = selfTestAdvs.get(faultId);
            if ((faultId != null) && (adviceId != null)) {
                setFaultAdvice(faultId, adviceId, 3);
            }
        }
    }

    /**
     * fuzzyId is passed as the level. Callers use 3, or 4 for the harsher non-flag-1 cases.
     */
    private void setFaultAdvice(String faultId, String adviceId, int fuzzyId) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("temperature", faultId, adviceId, fuzzyId);
    }

    /**
     * Combines the new result with the one already stored for "temperature" using
     * CommonUtils.checkTestResult, then stores the combined value. Earlier results and call order
     * therefore affect the outcome.
     */
    private void setResult(int result) {
        int checkResult = CommonUtils.checkTestResult(DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .getResultOfTestItem("temperature"), result);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("temperature", checkResult);
    }

    /**
     * Hour keys are the strings "1" to "24"; missing hours are skipped.
     */
    private void analysisTempChartByHours(Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap) {
        // one day with 24 hours
        for (int i = 1; i <= 24; i++) {
            TemperatureInfo.TempChartByHour tempChartByHour = tempChartByHourMap.get(i + "");
            if (tempChartByHour == null) {
                continue;
            }
            analysisTempChartByHour(tempChartByHour);
        }
    }

    /**
     * Returns false when the peak is above 37. Otherwise it records 805002028 with advice
     * 505002028, sets -1 for flag 1 or 0 otherwise, saves module info and returns true so
     * startDetection stops.
     */
    private boolean isMaxTempLessThanLimit(TemperatureInfo temperatureInfo) {
        if (mMaxTempWeek > CASE_TEMP_RECORD_LIMIT) {
            return false;
        }
        setFaultAdvice("805002028", getAdviceIdByFaultId("805002028"),
                3);
        if (mDetectFlag == 1) {
            setResult(-1);
        } else {
            setResult(0);
        }
        stopTest(temperatureInfo);
        return true;
    }

    private boolean isMaxTempWeekPass(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        Log.i(TAG, "enter into isMaxTempWeekPass");
        String maxTempTime = maxTempDayInfo.getMaxTempTime();
        int amtem = maxTempDayInfo.getAmTemp();
        int level;
        int pass = 0;
        int fail = -4;
        List<String> paramsTempFault = new ArrayList<String>(DEFAULT_CAPACITY);
        // The shown temperature is the smaller of the peak and the high threshold. With a
        // threshold of 45, a peak of 48 shows "45" and a peak of 42 shows "42".
        paramsTempFault.add(mMaxTempWeek < sHighTempThreshold ? "" + mMaxTempWeek : "" + sHighTempThreshold);
        paramsTempFault.add(maxTempTime);
        // Flag 1 uses level 3 and the pass result 0; other flags use level 4 and the fail result
        // -4.
        level = mDetectFlag == 1
                ? 3
                : 4;
        // Below the high threshold, the code adds description 805001005 plus advice 805002029. At
        // or above it, an ambient temperature at or below the ambient threshold adds 805002030
        // with heat parameters at level 3, and a hotter ambient adds 805002029. While both
        // thresholds are still 0, any peak of 0 or more takes the at-or-above branch.
        if (mMaxTempWeek < sHighTempThreshold) {
            Log.i(TAG, "enter into mMaxTempWeek < sHighTempThreshold");
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultDescExtra("temperature", "805001005",
                            paramsTempFault, level);
            setFaultAdvice("805002029",
                    getAdviceIdByFaultId("805002029"),
                    level);
        } else {
            Log.i(TAG, "enter into mMaxTempWeek >= sHighTempThreshold, amTemp is: " + amtem);
            if (amtem <= sAmbientTempThreshold) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvidDescExtra("temperature",
                                "805002030", getAdviceIdByFaultId("805002030"),
                                TemperatureDetectionUtils.getHeatRecParams(sContext, maxTempDayInfo),
                                3);
            } else {
                setFaultAdvice("805002029",
                        getAdviceIdByFaultId("805002029"),
                        level);
            }
        }
        setResult(mDetectFlag == 1 ? pass : fail);
        saveTestAdvice(maxTempDayInfo);
        return true;
    }

    /**
     * Asks HistoryProvide for seven days of history. If the device reports no support, it records
     * 805001006 with advice 505001006 at level 3, result -1 and module info, then returns empty.
     */
    private Optional<TemperatureInfo> judgeTemperatureInfo() {
        TemperatureInfo temperatureInfo = new TemperatureInfo();
        HistoryProvide.setTemperatureInfo(sContext, 7, temperatureInfo);
        Log.i(TAG, temperatureInfo.toString());
        if (!temperatureInfo.getSupport()) {
            setFaultAdvice("805001006", "505001006",
                3);
            int fuzzyId = -1;
            setResult(fuzzyId);
            stopTest(temperatureInfo);
            return Optional.empty();
        }
        return Optional.of(temperatureInfo);
    }

    private TemperatureInfo.MaxTempDayInfo judgeMaxTempDayInfo(TemperatureInfo temperatureInfo) {
        TemperatureInfo.MaxTempDayInfo maxTempDayInfo = temperatureInfo.getMaxTempDayInfo();
        if (NullUtil.isNull(maxTempDayInfo)) {
            setFaultAdvice("805002028", getAdviceIdByFaultId("805002028"),
                3);

            // Same result split as isMaxTempLessThanLimit: -1 for flag 1 and 0 otherwise.
            if (mDetectFlag == 1) {
                setResult(-1);
            } else {
                setResult(0);
            }
            stopTest(temperatureInfo);
            return null;
        }else{
            return maxTempDayInfo;
        }
    }

    /**
     * Quick charging is tested first because all its states are non-zero and would also satisfy
     * isChargingHot. Each hour therefore adds at most one of the two advices.
     */
    private void analysisTempChartByHour(TemperatureInfo.TempChartByHour tempInfo) {
        if (isQuickCharging(tempInfo)) {
            setFaultAdvice("805002002", "505002002", 3);
        } else if (isChargingHot(tempInfo)) {
            setFaultAdvice("805002001", "505002001", 3);
        } else {
            Log.i(TAG, "is not quick charging or charging hot.");
        }
    }

    /**
     * Order matters here. Version-specific advice is added first, and initAdvStr must fill the map
     * before addTempSenceAdv looks scenes up.
     */
    private void saveTestAdvice(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        if (NullUtil.isNull(maxTempDayInfo)) {
            Log.e(TAG, "saveTestAdvice maxTempDayInfo is null.");
            return;
        }
        checkHighVersionFever(maxTempDayInfo);
        initAdvStr();
        TempScene tempScene = new TempScene(sContext);
        List<TempAdvEnum> testAdvs = tempScene.getTestAdv(maxTempDayInfo);
        CommonUtils.listToString(tempScene.getChargingHotApp(), COMMA);
        String multiHotApp = CommonUtils.listToString(tempScene.getMultiHotApp(), COMMA);
        if (NullUtil.isNull(testAdvs) || testAdvs.size() == 0) {
            return;
        }
        for (TempAdvEnum tae : testAdvs) {
            String topApp = "";
            // Background-app advice shows the comma-joined multi-hot app list. Camera, navigation,
            // game and live scenes show the day's app label only when CommonUtils.isApkNameValid
            // accepts its package; other scenes show no app.
            if (tae == TempAdvEnum.APP_BACKGROUND) {
                topApp = multiHotApp;
            } else if (tae == TempAdvEnum.CAMERA || tae == TempAdvEnum.MAP_NAV || tae == TempAdvEnum.PLAY_GAME
                    || tae == TempAdvEnum.LIVE) {
                String packageName = maxTempDayInfo.getAppName();
                if (CommonUtils.isApkNameValid(sContext, packageName)) {
                    topApp = CommonUtils.getProgramNameByPackageName(sContext, maxTempDayInfo.getAppName());
                }
            }

            // Every scene is checked against the same percent, so at 85 or more each listed scene
            // adds the FAULT_ID navigation advice again.
            if (maxTempDayInfo.getUseTimePercent() < NAVIGATION_TIME_THRESHOLD) {
                addTempSenceAdv(tae, topApp);
            } else {
                addNavigationTempSceneAdv(maxTempDayInfo);
            }
        }
    }

    /**
     * Runs only on EMUI SDK level 17 or later. Each scene flag set in the day's
     * ThermalSceneBusiness adds its own fault at level 3, and most advice ids are derived from the
     * fault id.
     */
    private void checkHighVersionFever(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        if (NullUtil.isNull(maxTempDayInfo)) {
            return;
        } else if (Utils.getEmuiSdkInt() < 17) {
            return;
        } else {
            ThermalSceneBusiness thermalSceneBusiness = maxTempDayInfo.getThermalSceneBusiness();
            if (thermalSceneBusiness.isFeverByVideoChat()) {
                setFaultAdvice("805002008", "505002008",
                    3);
            }
            if (thermalSceneBusiness.isFeverByGameHighFrame()) {
                setFaultAdvice("805002014",
                    getAdviceIdByFaultId("805002014"), 3);
            }
            if (thermalSceneBusiness.isFeverByCameraModel()) {
                setFaultAdvice("805002015",
                    getAdviceIdByFaultId("805002015"), 3);
            }
            // Charging advice is considered on every call that reaches this branch, whatever the
            // fever flags say.
            saveChargingAdvice(thermalSceneBusiness);
            if (thermalSceneBusiness.isFeverByVideo()) {
                saveVideoAdvice(maxTempDayInfo);
            }
            if (thermalSceneBusiness.isFeverByVr()) {
                setFaultAdvice("805002023",
                    getAdviceIdByFaultId("805002023"), 3);
            }
            if (thermalSceneBusiness.isFeverByCpuHighLoad()) {
                setFaultAdvice("805002024",
                    getAdviceIdByFaultId("805002024"), 3);
            }
            if (thermalSceneBusiness.isFeverRfHighTransmit()) {
                setFaultAdvice("805002025",
                    getAdviceIdByFaultId("805002025"), 3);
            }
            if (thermalSceneBusiness.isFeverByNr()) {
                setFaultAdvice("805002026",
                    getAdviceIdByFaultId("805002026"), 3);
            }
            if (thermalSceneBusiness.isFeverByFileHighTransport()) {
                setFaultAdvice("805002027",
                    getAdviceIdByFaultId("805002027"), 3);
            }
            if (thermalSceneBusiness.isFeverByBackgroundProcess()) {
                saveBackgroundProcessAdvice(thermalSceneBusiness.getTopBgAppPowerRank());
            }
        }
    }

    /**
     * Maps charging status 0 to 5 onto faults 805002016 to 805002021 in order; any other status
     * adds nothing.
     */
    private void saveChargingAdvice(ThermalSceneBusiness thermalSceneBusiness) {
        if (thermalSceneBusiness == null) {
            return;
        }
        String faultId = null;
        int chargingStatus = thermalSceneBusiness.getChargingStatus();
        switch (chargingStatus) {
            case 0:
                faultId = "805002016";
                break;
            case 1:
                faultId = "805002017";
                break;
            case 2:
                faultId = "805002018";
                break;
            case 3:
                faultId = "805002019";
                break;
            case 4:
                faultId = "805002020";
                break;
            case 5:
                faultId = "805002021";
                break;
            default:
                break;
        }
        if (faultId != null) {
            setFaultAdvice(faultId, getAdviceIdByFaultId(faultId), 3);
        }
    }

    /**
     * Builds at most three "label:valuemA" entries in the rank map's insertion order, skipping
     * packages that CommonUtils rejects. The entries are comma-joined into one parameter prefixed
     * with the temp_topapp string; two valid apps give, for example, prefix + "A:300mA,B:120mA".
     */
    private void saveBackgroundProcessAdvice(LinkedHashMap<String, Integer> processRank) {
        List<String> params = new ArrayList<String>(DEFAULT_CAPACITY);
        if (!NullUtil.isNull(processRank)) {
            String topApps;
            for (Map.Entry<String, Integer> power : processRank.entrySet()) {
                if (!CommonUtils.isApkNameValid(sContext, power.getKey())) {
                    continue;
                } else {
                    topApps = CommonUtils.getProgramNameByPackageName(sContext, power.getKey());
                }

                params.add(String.format(Locale.ENGLISH, FAULT_SHOW_TOP_BG_APP, topApps, power.getValue()));
                if (params.size() >= NUM_TOP_BG_APP) {
                    break;
                }
            }
            // If no package passed, the method returns without adding advice. A null rank map
            // instead falls through and adds the advice with an empty parameter list.
            if (NullUtil.isNull(params)) {
                return;
            }
            topApps = CommonUtils.listToString(params, COMMA);
            params.clear();
            params.add(sContext.getString(R.string.temp_topapp) + topApps);
        }
        setFaultAdvice("805002004", "505002004",
            3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
            "temperature", "805002004",
            params, 3);
    }

    /**
     * Adds 805002022 only when the day's package passes CommonUtils.isApkNameValid, using that
     * app's label as the description parameter.
     */
    private void saveVideoAdvice(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        if (NullUtil.isNull(maxTempDayInfo)) {
            return;
        } else if (!CommonUtils.isApkNameValid(sContext, maxTempDayInfo.getAppName())) {
            return;
        }
        setFaultAdvice("805002022",
                getAdviceIdByFaultId("805002022"), 3);
        List<String> params = new ArrayList<>(DEFAULT_CAPACITY);
        params.add(sContext.getString(R.string.temp_topapp)
                + CommonUtils.getProgramNameByPackageName(sContext, maxTempDayInfo.getAppName()));
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
            "temperature", "805002022",
            params, 3);
    }

    // faultid 8XXXXXXXX -> adviceid 5XXXXXXXX.
    private String getAdviceIdByFaultId(String faultId) {
        // Replaces the first "8" anywhere in the id, not only a leading one; for example,
        // "805002028" gives "505002028". A null or empty id, or one without an 8, gives an empty
        // advice id.
        if (TextUtils.isEmpty(faultId) || !faultId.contains(FAULT_ID_CONTENT_PREFIX)) {
            return EMPTY_STRING;
        }
        return faultId.replaceFirst(FAULT_ID_CONTENT_PREFIX, ADVICE_ID_CONTENT_PREFIX);
    }

    /**
     * Clears the map first so no entry from an earlier call survives. CAMERA maps to 805002031 for
     * flag 0 and to 805002006 otherwise.
     */
    private void initAdvStr() {
        //clear advice string  map
        sAdvStringMap.clear();
        sAdvStringMap.put(TempAdvEnum.WIFIPOT_OPEN, new DdtFaultAdvice("805002010",
                "505002010"));
        sAdvStringMap.put(TempAdvEnum.LCDBG_LIGHT_HIGH, new DdtFaultAdvice("805002003",
                "505002003"));
        // CHARGING carries an empty advice id, unlike TOPAPP_CHARGING, which shares its fault id.
        sAdvStringMap.put(TempAdvEnum.CHARGING, new DdtFaultAdvice("805002001",
                EMPTY_STRING));
        sAdvStringMap.put(TempAdvEnum.VIDEO_CALL, new DdtFaultAdvice("805002008",
                "505002008"));
        sAdvStringMap.put(TempAdvEnum.WEAK_SIGNAL, new DdtFaultAdvice("805002009",
                "505002009"));
        sAdvStringMap.put(TempAdvEnum.NTC, new DdtFaultAdvice("805001002",
                "505001002"));
        sAdvStringMap.put(TempAdvEnum.APP_BACKGROUND, new DdtFaultAdvice("805002004",
                "505002004"));
        sAdvStringMap.put(TempAdvEnum.TOPAPP_CHARGING, new DdtFaultAdvice("805002001",
                "505002001"));
        if (mDetectFlag == 0) {
            sAdvStringMap.put(TempAdvEnum.CAMERA, new DdtFaultAdvice("805002031",
                "505002031"));
        } else {
            sAdvStringMap.put(TempAdvEnum.CAMERA, new DdtFaultAdvice("805002006",
                "505002006"));
        }
        sAdvStringMap.put(TempAdvEnum.POCKET_MODE, new DdtFaultAdvice("805001004",
                "505001004"));
        sAdvStringMap.put(TempAdvEnum.LIVE, new DdtFaultAdvice("805002007",
                "505002007"));
        sAdvStringMap.put(TempAdvEnum.PLAY_GAME, new DdtFaultAdvice("805002005",
                "505002005"));
        sAdvStringMap.put(TempAdvEnum.QUICK_CHARGING, new DdtFaultAdvice("805002002",
                "505002002"));
        sAdvStringMap.put(TempAdvEnum.MAP_NAV, new DdtFaultAdvice("805002012",
                "505002012"));
    }

    /**
     * For flags other than 1, the scene name and app are saved as ModuleInfo even when the scene
     * has no mapping. A mapped scene adds its fault, its advice and a one-element description,
     * which is a single space when no app label is known.
     */
    private void addTempSenceAdv(TempAdvEnum tae, String topApp) {
        if (mDetectFlag != 1) {
            ModuleInfo.save(new ModuleInfo(null, "temperature",
                tae.toString(), topApp));
        }
        if (sAdvStringMap.containsKey(tae)) {
            String currentFault = sAdvStringMap.get(tae).getFault();
            List<String> params = new ArrayList<String>(DEFAULT_CAPACITY);
            params.add(" ");
            if (!topApp.isEmpty()) {
                params.clear();
                params.add(sContext.getString(R.string.temp_topapp) + topApp);
            }
            setFaultAdvice(currentFault, sAdvStringMap.get(tae).getAdvice(), 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
                "temperature", currentFault, params,
                3);
        }
    }

    /**
     * Description parameters, in order: the time with seconds, the shown temperature capped at the
     * high threshold, the ambient temperature, the app label or an empty string, the use-time
     * percent with "%", the ambient light, and the brightness wording.
     */
    private void addNavigationTempSceneAdv(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        String packageName = maxTempDayInfo.getPackageName();
        String topApp = CommonUtils.isApkNameValid(sContext, packageName)
                ? CommonUtils.getProgramNameByPackageName(sContext, packageName)
                : EMPTY_STRING;
        List<String> params = new ArrayList<String>(DEFAULT_CAPACITY);
        params.add(maxTempDayInfo.getMaxTempTimeWithSeconds());
        params.add(mMaxTempWeek < sHighTempThreshold ? "" + mMaxTempWeek : "" + sHighTempThreshold);
        params.add("" + maxTempDayInfo.getAmTemp());
        params.add(topApp);
        params.add(maxTempDayInfo.getUseTimePercent() + PERCENT);
        int ambientLight = maxTempDayInfo.getAmbientLight();
        params.add(maxTempDayInfo.getAmbientLight() + "");
        // Values below 10000, such as 9999, use the normal-brightness string; 10000 and above use
        // the direct-light string.
        if (ambientLight < TEN_THOUSAND) {
            params.add(sContext.getString(R.string.temp_normal_brightness));
        } else {
            params.add(sContext.getString(R.string.temp_direct_light_source));
        }
        setFaultAdvice(FAULT_ID, getAdviceIdByFaultId(FAULT_ID), 3);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(
            "temperature", FAULT_ID, params, 3);
    }

    /**
     * Adds one chart with up to seven day items, today first. Days without a record or without
     * data are left out, and a null day map adds no chart at all.
     */
    private void saveChartInfo(TemperatureInfo temperatureInfo) {
        Map<String, TemperatureInfo.TempChartByDay> tempChartInfo = temperatureInfo.getTempChartByDayMap();
        if (NullUtil.isNull(tempChartInfo)) {
            return;
        }

        // collect one chart item per day of the last week
        DdtChartOther ddtChart = new DdtChartOther("ItemParent");
        for (int indexDay = 0; indexDay < 7; indexDay++) {
            drawChartByDay(tempChartInfo, ddtChart, indexDay);
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart(
            "temperature", ddtChart);
    }

    private void drawChartByDay(Map<String, TemperatureInfo.TempChartByDay> tempChartInfo,
                                DdtChartOther ddtChart, int indexDay) {
        String targetDate = DateUtil.getDaysAgo(indexDay);
        String convertedDate = DateUtil.formatDate(targetDate,
                "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss");
        int subForYear = DateUtil.DATE_END_IDX;
        if (subForYear > convertedDate.length()) {
            return;
        }
        String keyDate = convertedDate.substring(0, subForYear);
        // The label is the date key from DateUtil.START_IDX onward, followed by the weekday name
        // for that date.
        String weekDay = keyDate.substring(DateUtil.START_IDX) + DateUtil.dateToWeek(targetDate, sContext);

        Optional<DdtChartOther.ChartItem> ddtChartTagOptional = getItemInfoByDay(tempChartInfo.get(keyDate), weekDay);
        DdtChartOther.ChartItem ddtChartTag = ddtChartTagOptional.orElse(null);
        if (NullUtil.isNull(ddtChartTag)) {
            return;
        }

        if (ddtChartTag.hasData()) {
            ddtChart.addInfoList(ddtChartTag);
        }
    }

    /**
     * Picks the hour whose app equals the day's app and whose max temperature is highest. The
     * strict comparison keeps the first such hour met on a tie. Hours at 0 degrees or below never
     * qualify, which leaves the data string empty.
     */
    private Optional<DdtChartOther.ChartItem> getItemInfoByDay(TemperatureInfo.TempChartByDay tempChartByDay,
                                                               String weekDay) {
        if (NullUtil.isNull(tempChartByDay)) {
            return Optional.empty();
        }
        String appName = tempChartByDay.getAppName();
        Map<String, TemperatureInfo.TempChartByHour> tempChartByHourMap = tempChartByDay.getTempChartByHourMap();
        if (NullUtil.isNull(tempChartByHourMap)) {
            return Optional.empty();
        }

        TemperatureInfo.TempChartByHour tempChartByHour = null;
        int currentMaxTemp = 0;
        for (Map.Entry<String, TemperatureInfo.TempChartByHour> entry : tempChartByHourMap.entrySet()) {
            if (!entry.getValue().getAppName().equals(appName)) {
                continue;
            } else if (currentMaxTemp < entry.getValue().getMaxTemp()) {
                tempChartByHour = entry.getValue();
                currentMaxTemp = tempChartByHour.getMaxTemp();
            }
        }
        String information = "";
        if (tempChartByHour != null) {
            information = TemperatureDetectionUtils.getItemInfoData(sContext, tempChartByHour,
                tempChartByDay, appName, sHighTempThreshold);
        }

        // The item carries the weekday label under "id" and the formatted hour details under
        // "data".
        String seek = "id";
        DdtChartOther.ChartItem ddtItem = new DdtChartOther.ChartItem();
        ddtItem.setData(seek, weekDay).setData("data", information);
        return Optional.of(ddtItem);
    }

    /**
     * Every early stop and the normal end of a run that is not a self check pass through here to
     * record module info.
     */
    private void stopTest(TemperatureInfo temperatureInfo) {
        saveModuleInfo(temperatureInfo);
    }

    /**
     * Records the hottest-day time (empty when unavailable), the current mMaxTempWeek, and fixed
     * standard 45 and alarm 35 values. The record is saved only when the flag is not 1.
     */
    private void saveModuleInfo(TemperatureInfo temperatureInfo) {
        String maxTempTime = "";
        if (!NullUtil.isNull(temperatureInfo) && !NullUtil.isNull(temperatureInfo.getMaxTempDayInfo())) {
            maxTempTime = temperatureInfo.getMaxTempDayInfo().getMaxTempTime();
        }

        ModuleInfo moduleInfo = new ModuleInfo(maxTempTime, "temperature",
            "INFO");
        moduleInfo.addUniqInfo("[Max Temp]:", mMaxTempWeek + "");
        // add key-value of Standard Temp.
        moduleInfo.addUniqInfo("[Standard Temp]:", "45");
        moduleInfo.addUniqInfo(ALARM_TEMP_FLAG, "35");

        if (mDetectFlag != 1) {
            ModuleInfo.save(moduleInfo);
        }
    }

    /**
     * Charge states 14, 19 and 110 count as quick charging.
     */
    private boolean isQuickCharging(TemperatureInfo.TempChartByHour tempInfo) {
        return tempInfo.getChargeState() == 14
                || tempInfo.getChargeState() == 19
                || tempInfo.getChargeState() == 110;
    }


    /**
     * Any non-zero charge state, or an average power above 0, counts as charging heat.
     */
    private boolean isChargingHot(TemperatureInfo.TempChartByHour tempInfo) {
        return tempInfo.getChargeState() != 0 || tempInfo.getAveragePower() > 0;
    }
}
