/*
 * Runs a battery-capacity check from kernel power-supply readings and logged optimization events,
 * scores the result as 0 pass, 1 fail or -1 exception, and collects fault/advice items to be
 * written to a result saver. Every member is static: startBatteryCapacityCheck clears the
 * collected items and resets the detect flag and health value, then one of two paths runs. One
 * path uses a reported state-of-health; the other uses full-charge versus design capacity, with a
 * history check for borderline values. The readings and items persist in static fields, so
 * saveCapacityResult and saveBatInfo report whatever the most recent check left there and belong
 * after it.
 */
package com.huawei.detectrepair.detectionengine.detections.function.battery;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.utils.BatteryHealthUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BatteryInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * class for battery
 *
 */
public class BatteryCheckDdt {
    private static final String TAG = "BatteryCheckDdt";

    /**
     * Look-back window in days for both battery-optimization event queries made when the charge
     * count reads zero.
     */
    private static final int EVENT_ID_QUERY_DAYS = 15;
    private static final int EVENT_ID_BATTERY_OPTIMIZE_FIRST = 920002005;
    private static final int EVENT_ID_BATTERY_OPTIMIZE_SECOND = 920002006;
    /**
     * Used both as the pass result code and as list index 0 in getFccPercent, so changing it
     * affects both uses.
     */
    private static final int BATTERY_COMPARE_RESULT = 0;
    /**
     * Capacity-percentage bands: below 80 fails outright, 80 to 84 defers to history data, 85 to
     * 100 passes; the FAIL_FCC_PER_n values split the fault codes further below 80.
     */
    private static final int FAIL_FCC_PER = 80;
    private static final int PASS_FCC_PER_1 = 85;
    private static final int PASS_FCC_PER_2 = 95;
    private static final int PASS_FCC_PER_3 = 100;
    private static final int FAIL_FCC_PER_1 = 60;
    private static final int FAIL_FCC_PER_2 = 75;
    private static final int FAIL_FCC_PER_3 = 80;
    /**
     * Below this charge count, a capacity of 95 to 99 percent is rounded up to 100 in
     * getCapacityPerForBattery.
     */
    private static final int CHARGE_COUNT_FOURTY = 40;
    /**
     * Maximum number of history chart points requested from HistoryProvide.
     */
    private static final int CHART_BATTER_POINT_NUM_MAX = 30;
    private static final double HISTORICAL_DATA_MAXIMUM_PROPORTION = 100.0;
    /**
     * A history FCC percentage above this turns a borderline 80 to 84 capacity into a fail.
     */
    private static final double HISTORY_CAPATIPY_FAIL_PERCENT = 50.0;
    /**
     * Health bands: below 80 fails, 80 to 89 and 90 to 100 pass with different codes, and anything
     * above 100 yields -1.
     */
    private static final int FAIL_HEALTH_PER = 80;
    private static final int PASS_HEALTH_PER_1 = 100;
    private static final int PASS_HEALTH_PER_2 = 90;
    private static final int CYCLE_COUNT_THRESHOLD_BIG = 1300;
    private static final int PERCENTAGE_CONVERSION_UNIT = 100;
    /**
     * Filled in order with full charge, design capacity, charge count and percentage, e.g.
     * "FCC:3800,Design Capacity:4000,Charge Count:120,BatteryCapacityPer:95".
     */
    private static final String BATTERY_RESULT_SHOW = "FCC:%s,Design Capacity:%s,Charge Count:%s,"
        + "BatteryCapacityPer:%s";
    private static final String BATTERY_RESULT_SHOW_HEALTH = "FCC:%s,Design Capacity:%s,Charge Count:%s,"
        + "BatteryCapacityPer:%s:,BatterySOH:%s";
    /**
     * Battery-drop events are reduced to the newest three occurrence times.
     */
    private static final int BATTERY_DROP_SHOW_CNT_MAX = 3;
    private static final int BATTERY_DROP_EVT_ID = 920001090;
    private static final int LIST_MAX_SIZE = 2;
    private static final int NODE_INFO_SIZE = 1;

    // 输入标准电池对应的充电次数（1，50，100，，，，，500），电池百分比
    private final static int[][] STANDARD_BATTERY_DATA_ARRAY = new int[][]{
        {1, 100}, {50, 93}, {100, 87}, {150, 85}, {200, 85},
        {250, 82}, {300, 81}, {350, 81}, {400, 80}, {450, 80},
        {500, 75}
    };

    /**
     * Mode of the current run; 0 is self detection, and any value other than 1 lets a capacity
     * fail be recorded in ModuleInfo.
     */
    private static int sDetectFlag = 2;

    private static int sChargeFullDesign = 0;
    private static int sChargeFull = 0;
    private static int sChargecnt = 0;
    private static int sPercentage = 0;
    /**
     * Holds -1 when no health value is available, which is what healthPerEnable tests.
     */
    private static int sHealthPer = 0;
    /**
     * Selects the health-based parameters and extra string; only batteryCapacityDetection sets it,
     * to true.
     */
    private static boolean mIsHealth;
    /**
     * Items gathered during one check; cleared at each start and read by saveCapacityResult.
     */
    private static List<ResultItem> sCapacityResults = new ArrayList<>(LIST_MAX_SIZE);
    /**
     * Filled only when the charge count reads zero, by readChargeLog.
     */
    private static List<Event> mEventListFirst;
    private static List<Event> mEventListSecond;

    private BatteryCheckDdt() {
    }

    /**
     * Both sysfs directory spellings are accepted; each needs all three nodes, otherwise the
     * capacity path reports an exception.
     */
    private static boolean isCapacityCheckFileExist() {
        if (Utils.isFileExists("/sys/class/power_supply/Battery/cycle_count")
            && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full_design")
            && Utils.isFileExists("/sys/class/power_supply/Battery/charge_full")) {
            return true;
        }

        if (Utils.isFileExists("/sys/class/power_supply/battery/cycle_count")
            && Utils.isFileExists("/sys/class/power_supply/battery/charge_full_design")
            && Utils.isFileExists("/sys/class/power_supply/battery/charge_full")) {
            return true;
        }
        Log.e(TAG, "this version have no battery capacity check files");
        return false;
    }

    /**
     * start checking battery capcity
     *
     * @param context: context
     * @param detectFlag: detectFlag, auto detect or self detect
     * @return 0:pass, 1:fail, -1:exception
     */
    public static int startBatteryCapacityCheck(Context context, int detectFlag) {
        // Clearing first keeps items from an earlier run out of this run's saved result.
        sCapacityResults.clear();
        sDetectFlag = detectFlag;
        sHealthPer = BatteryHealthUtils.getBatteryHealth();
        // Any non-zero flag runs the full detection that records fault items; flag 0 only returns
        // a score.
        if (detectFlag != 0) {
            return batteryCapacityDetection(context);
        }
        // For self detection, a known health value decides the result here; otherwise BatteryCheck
        // scores the FCC itself.
        return healthPerEnable() ? capacityForSelfDetect() : BatteryCheck.checkBatteryFcc();
    }

    /**
     * Refreshes full-charge and cycle readings for later reporting, then fails only when health is
     * under 80, e.g. 79 gives 1 and 80 gives 0.
     */
    private static int capacityForSelfDetect() {
        initBatteryCycleParameters();
        Log.i(TAG, "BatteryCapacityCheck self detection, healthPer:" + sHealthPer);
        return sHealthPer < FAIL_HEALTH_PER ? 1 : 0;
    }

    /**
     * 保存battery的结果
     *
     * @param defaultStr 默认显示
     * @param result     0:pass, 1:fail, -1:exception
     * @param saverId    id
     */
    public static void saveCapacityResult(String defaultStr, int result, int saverId) {
        // With nothing collected there is nothing to write, so even the extra string is skipped.
        if (NullUtil.isNull(sCapacityResults)) {
            Log.d(TAG, "no date from battery capacity check.");
            return;
        }
        // The summary string is added only for a scored run; on -1 only the fault items are
        // written.
        if (result != -1) {
            if (mIsHealth) {
                String extraValue = String.format(Locale.ENGLISH, BATTERY_RESULT_SHOW_HEALTH,
                    sChargeFull, sChargeFullDesign, sChargecnt, sPercentage, sHealthPer);
                DetectResultSaverFactory.getDetectResultSaver(saverId).addExtraStr(defaultStr, extraValue);
            } else {
                String extraValue = String.format(Locale.ENGLISH, BATTERY_RESULT_SHOW,
                    sChargeFull, sChargeFullDesign, sChargecnt, sPercentage);
                DetectResultSaverFactory.getDetectResultSaver(saverId).addExtraStr(defaultStr, extraValue);
            }
        }

        // Each collected item is added under the same defaultStr key in the saver chosen by
        // saverId.
        for (ResultItem item : sCapacityResults) {
            DetectResultSaverFactory.getDetectResultSaver(saverId).addFaultItem(defaultStr, item);
        }
    }

    private static boolean healthPerEnable() {
        return sHealthPer != -1;
    }

    /**
     * The health path is preferred whenever a health value exists; the capacity path is the
     * fallback.
     */
    private static int batteryCapacityDetection(Context context) {
        if (healthPerEnable()) {
            mIsHealth = true;
            return capacityHealthDetection(context);
        }
        return usualCapacityDetection(context);
    }

    /**
     * Reads only full charge and cycle count; design capacity and percentage keep whatever values
     * they held before.
     */
    private static void initBatteryCycleParameters() {
        sChargeFull = BatteryCheck.chargeFull();
        sChargecnt = BatteryCheck.overChargeCount();
    }

    /**
     * Builds the single parameter shown with each fault item: the health value on the health path,
     * otherwise the charge count.
     */
    private static List<String> getChargeParams() {
        List<String> params = new ArrayList<>(LIST_MAX_SIZE);
        if (mIsHealth) {
            params.add(String.valueOf(sHealthPer));
        } else {
            // On an MTK chip type the charge count is replaced by an empty string.
            params.add(TextUtils.equals(PlatformUtils.getChipType(), "MTK")
                ? "" : sChargecnt + "");
        }
        return params;
    }

    /**
     * Capacity path: missing nodes or invalid readings produce a level-3 fault and -1 before any
     * scoring.
     */
    private static int usualCapacityDetection(Context context) {
        if (!isCapacityCheckFileExist()) {
            addFaultAdvice("820002016", "520002016", 3);
            return -1;
        }

        // Must run before the validity check, which tests the values it stores.
        initBatteryHealthParameters();
        if (!isCapacityInfoValid()) {
            addFaultAdvice("820002016", "520002016", 3);
            return -1;
        }

        List<String> params = getChargeParams();

        // A zero charge count together with logged optimization events is treated as a pass with
        // its own advice code, and percentage scoring is skipped.
        if (sChargecnt == 0) {
            readChargeLog(context);
            if (!NullUtil.isNull(mEventListFirst) || !NullUtil.isNull(mEventListSecond)) {
                if (DetectUtil.isMtkPlatform()) {
                    addDetectFaultAdviceData("820002031", "520002031",
                        BATTERY_COMPARE_RESULT, params);
                } else {
                    addDetectFaultAdviceData("820002021", "520002021",
                        BATTERY_COMPARE_RESULT, params);
                }
                return BATTERY_COMPARE_RESULT;
            }
        }
        // Reached when the charge count is non-zero or no events were found; scores on the
        // capacity percentage.
        return getBaterryCapictiyDetectResult(context, sPercentage, sChargecnt, params);
    }

    /**
     * Queries both optimization event IDs over the same window; results are kept in static fields
     * for the caller to test.
     */
    private static void readChargeLog(Context context) {
        mEventListFirst = ObtainEvent.getEventListAll(context, EVENT_ID_BATTERY_OPTIMIZE_FIRST,
            EVENT_ID_QUERY_DAYS);
        mEventListSecond = ObtainEvent.getEventListAll(context, EVENT_ID_BATTERY_OPTIMIZE_SECOND,
            EVENT_ID_QUERY_DAYS);
        Log.i(TAG, "first = " + mEventListFirst.size() + " second = " + mEventListSecond.size());
    }

    /**
     * Same zero-charge-count event rule as the capacity path, but the final score comes from the
     * health value.
     */
    private static int capacityHealthDetection(Context context) {
        initBatteryCycleParameters();
        List<String> params = getChargeParams();

        if (sChargecnt == 0) {
            readChargeLog(context);
            if (!NullUtil.isNull(mEventListFirst) || !NullUtil.isNull(mEventListSecond)) {
                if (DetectUtil.isMtkPlatform()) {
                    addDetectFaultAdviceData("820002031", "520002031",
                        BATTERY_COMPARE_RESULT, params);
                } else {
                    addDetectFaultAdviceData("820002028", "520002028",
                        BATTERY_COMPARE_RESULT, params);
                }
                return BATTERY_COMPARE_RESULT;
            }
        }
        return getCapacityHealthDetectResult(sHealthPer, params);
    }

    /**
     * Percentage is derived from fresh BatteryCheck reads inside getCapacityPerForBattery, not
     * from the three fields just set.
     */
    private static void initBatteryHealthParameters() {
        sChargeFullDesign = BatteryCheck.chargeFullDesign();
        sChargeFull = BatteryCheck.chargeFull();
        sChargecnt = BatteryCheck.overChargeCount();
        sPercentage = getCapacityPerForBattery();
    }

    /**
     * Design capacity must be positive; zero is also rejected because getCapacityPerForBattery
     * treats it as a 0 percent capacity.
     */
    private static boolean isCapacityInfoValid() {
        return (sChargeFull >= 0 && sChargeFullDesign > 0 && sChargecnt >= 0);
    }

    public static int getCapacityHealthDetectResult(int healthPer, List<String> params) {
        // The first band tests the parameter and the later ones the static health value, so
        // results agree only when the two are equal.
        if (healthPer < FAIL_HEALTH_PER) {
            saveHealthDetectXmlData(healthPer, params, 1);
            // The ModuleInfo fail record is written for every mode except 1.
            if (sDetectFlag != 1) {
                ModuleInfo.save(new ModuleInfo(null, "battery_health_status", "CAPACITY_FAIL"));
            }
            return 1;
        } else if (sHealthPer >= FAIL_HEALTH_PER && sHealthPer < PASS_HEALTH_PER_2) {
            saveHealthDetectXmlData(healthPer, params, BATTERY_COMPARE_RESULT);
            return BATTERY_COMPARE_RESULT;
        } else if (sHealthPer >= PASS_HEALTH_PER_2 && sHealthPer <= PASS_HEALTH_PER_1) {
            saveHealthDetectXmlData(healthPer, params, BATTERY_COMPARE_RESULT);
            return BATTERY_COMPARE_RESULT;
        }
        // Reached for values above 100; nothing is recorded.
        return -1;
    }

    /**
     * Picks the fault/advice pair by health band, with the level set to the passed result.
     */
    private static void saveHealthDetectXmlData(int healthPer, List<String> params, int detectFlag) {
        if (healthPer < FAIL_HEALTH_PER) {
            addDetectFaultAdviceData("820002030", "520002030", detectFlag, params);
        } else if (healthPer < PASS_HEALTH_PER_2) {
            addDetectFaultAdviceData("820002029", "520002029", detectFlag, params);
        } else if (healthPer <= PASS_HEALTH_PER_1) {
            addDetectFaultAdviceData("820002028", "520002028", detectFlag, params);
        }
    }

    /**
     * @param context context
     * @param percentage percentage
     * @param chargeCnt chargeCnt
     * @param params params
     * @return 0:pass, 1:fail, -1:exception
     */
    public static int getBaterryCapictiyDetectResult(Context context, int percentage,
        int chargeCnt, List<String> params) {
        // Negative percentages fall in this fail branch as well.
        if (percentage < FAIL_FCC_PER) {
            saveDetectXmlData(percentage, params, 1);
            if (sDetectFlag != 1) {
                ModuleInfo.save(new ModuleInfo(null, "battery_health_status", "CAPACITY_FAIL"));
            }
            return 1;
        } else if (percentage < PASS_FCC_PER_1) {
            // History decides borderline values; with -1 from history, no item is recorded and -1
            // is returned.
            int result = getResultFromHistoryData(context);
            // A history pass records the 80 to 84 band item at level 0.
            if (result == 0) {
                saveDetectXmlData(percentage, params, 0);
            }
            // A history fail records a level-1 item using the 75 to 79 band codes.
            if (result == 1) {
                if (DetectUtil.isMtkPlatform()) {
                    addDetectFaultAdviceData("820002034", "520002034", 1, params);
                } else {
                    addDetectFaultAdviceData("820002024", "520002024", 1, params);
                }
            }
            return result;
        } else if (percentage <= PASS_FCC_PER_3) {
            saveDetectXmlData(percentage, params, 0);
            return 0;
        }
        // getCapacityPerForBattery caps at 100, so this is reached only through direct callers.
        return -1;
    }

    /**
     * Six bands, each with a separate code pair on MTK platforms: under 60, 60 to 74, 75 to 79, 80
     * to 84, 85 to 94 and 95 to 100; values above 100 add nothing.
     */
    private static void saveDetectXmlData(int percentage, List<String> params, int detectFlag) {
        if (percentage < FAIL_FCC_PER_1) {
            if (DetectUtil.isMtkPlatform()) {
                addDetectFaultAdviceData("820002036", "520002036", detectFlag, params);
            } else {
                addDetectFaultAdviceData("820002026", "520002026", detectFlag, params);
            }
        } else if (percentage < FAIL_FCC_PER_2) {
            if (DetectUtil.isMtkPlatform()) {
                addDetectFaultAdviceData("820002035", "520002035", detectFlag, params);
            } else {
                addDetectFaultAdviceData("820002025", "520002025", detectFlag, params);
            }
        } else if (percentage < FAIL_FCC_PER_3) {
            if (DetectUtil.isMtkPlatform()) {
                addDetectFaultAdviceData("820002034", "520002034", detectFlag, params);
            } else {
                addDetectFaultAdviceData("820002024", "520002024", detectFlag, params);
            }
        } else if (percentage < PASS_FCC_PER_1) {
            if (DetectUtil.isMtkPlatform()) {
                addDetectFaultAdviceData("820002033", "520002033", detectFlag, params);
            } else {
                addDetectFaultAdviceData("820002023", "520002023", detectFlag, params);
            }
        } else if (percentage < PASS_FCC_PER_2) {
            if (DetectUtil.isMtkPlatform()) {
                addDetectFaultAdviceData("820002032", "520002032", detectFlag, params);
            } else {
                addDetectFaultAdviceData("820002022", "520002022", detectFlag, params);
            }
        } else if (percentage <= PASS_FCC_PER_3) {
            if (DetectUtil.isMtkPlatform()) {
                addDetectFaultAdviceData("820002031", "520002031", detectFlag, params);
            } else {
                addDetectFaultAdviceData("820002021", "520002021", detectFlag, params);
            }
        }
    }

    /**
     * Item level carries the result, 0 pass or 1 fail, and params supply the displayed value.
     */
    private static void addDetectFaultAdviceData(String faultId, String adviceId,
        int detectFlag, List<String> params) {
        ResultItem item = new ResultItem(String.valueOf(faultId), params);
        item.setAdviceId(String.valueOf(adviceId));
        item.setLevel(detectFlag);
        sCapacityResults.add(item);
    }

    /**
     * Variant without display parameters, used here only for the level-3 exception item.
     */
    private static void addFaultAdvice(String faultId, String adviceId, int detectFlag) {
        ResultItem item = new ResultItem(String.valueOf(faultId));
        item.setAdviceId(String.valueOf(adviceId));
        item.setLevel(detectFlag);
        sCapacityResults.add(item);
    }

    /**
     * checking for history data
     *
     * @param context context
     * @return -1:exception, 0:pass, 1:fail
     */
    public static int getResultFromHistoryData(Context context) {
        // Without a context no history can be read, so the result is an exception.
        if (context == null) {
            return -1;
        }
        BatteryInfo batteryInfo = new BatteryInfo();
        List<BatteryInfo.BatteryChartInfo> chartInfoList = new ArrayList<>(CHART_BATTER_POINT_NUM_MAX);
        // In final-test mode history is not loaded, the list stays empty and the result is a pass.
        if (!DetectHelper.isFinalTest()) {
            HistoryProvide.setBatteryInfo(context, CHART_BATTER_POINT_NUM_MAX, batteryInfo);
            chartInfoList = batteryInfo.getChartInfoList();
        }
        int result = 0;
        // An empty or absent chart list counts as a pass.
        if (!NullUtil.isNull(chartInfoList)) {
            double fccPercent = getFccPercent(chartInfoList, batteryInfo);
            // Fails when over half of the history is low, e.g. 60.0 gives 1 and 50.0 gives 0.
            if (fccPercent > HISTORY_CAPATIPY_FAIL_PERCENT) {
                result = 1;
            }
        } else {
            Log.i(TAG, "ChartInfoList is empty");
        }
        return result;
    }

    /**
     * With a single chart point, the result is all or nothing: 100 if that point's retention is
     * under 80, otherwise 0.
     */
    private static double getFccPercent(List<BatteryInfo.BatteryChartInfo> chartInfoList, BatteryInfo batteryInfo) {
        double fccPercent;
        // With two or more points, the percentage that BatteryInfo computed is used.
        if (chartInfoList.size() == NODE_INFO_SIZE) {
            fccPercent = chartInfoList.get(BATTERY_COMPARE_RESULT).getCapacityRetentionPerc()
                < FAIL_FCC_PER ? HISTORICAL_DATA_MAXIMUM_PROPORTION : 0;
        } else {
            fccPercent = batteryInfo.getFccPercent();
        }
        return fccPercent;
    }

    /**
     * Determines if the FCC capacity is qualified based on the standard FCC curve
     * chargeCnt: the charge cycle accumulated
     * percentage: FCC percentage
     */
    public static boolean isBatteryFccPass(int chargeCnt, int percentage) {
        Log.i(TAG, "battery, chargeCnt:" + chargeCnt + ", percentage:" + percentage);
        // Finds the standard capacity for the cycle count on a piecewise-linear curve and passes
        // when the measured percentage reaches it.
        int chargeLength = STANDARD_BATTERY_DATA_ARRAY.length;
        float stdPerctg = 0;

        // 小于起点值, 则百分比为起点值对应百分比
        if (chargeCnt < STANDARD_BATTERY_DATA_ARRAY[0][0]) {
            // Counts below the first row, e.g. 0, use 100; the loop then finds no segment and
            // leaves this value.
            stdPerctg = STANDARD_BATTERY_DATA_ARRAY[0][1];
        }

        // 不小于最大值, 则百分比为最大值对应百分比
        if (chargeCnt >= STANDARD_BATTERY_DATA_ARRAY[chargeLength - 1][0]) {
            // Counts of 500 or more use 75; at exactly 500 the loop recomputes 75 through the last
            // segment.
            stdPerctg = STANDARD_BATTERY_DATA_ARRAY[chargeLength - 1][1];
        }

        // 按以下步骤计算：
        // 1.输入充电次数，寻找其对应的起点值和终点值
        // 2.参考起点值和终点值，按线性插值进行计算
        for (int i = 0; i < STANDARD_BATTERY_DATA_ARRAY.length - 1; i++) {
            // Rows must be ascending by charge count, because the first segment whose ends bracket
            // the count is used.
            if (chargeCnt >= STANDARD_BATTERY_DATA_ARRAY[i][0] && chargeCnt <= STANDARD_BATTERY_DATA_ARRAY[i + 1][0]) {
                stdPerctg = getStdPerctg(STANDARD_BATTERY_DATA_ARRAY[i][0], STANDARD_BATTERY_DATA_ARRAY[i][1],
                    STANDARD_BATTERY_DATA_ARRAY[i + 1][0], STANDARD_BATTERY_DATA_ARRAY[i + 1][1], chargeCnt);
                break;
            }
        }
        // Example: 75 cycles lies between (50,93) and (100,87), giving 93 + 25*(-6)/50 = 90, so 88
        // fails and 90 passes.
        return percentage >= stdPerctg;
    }

    /**
     * Return percentage corresponding to charge cycle
     *
     * @param chargeA number of charges accumulated
     * @param percentA percentage corresponding to chargeA
     * @param chargeB number of charges accumulated
     * @param percentageB percentage corresponding to chargeB
     * @param chargeCnt charge cycle input
     * @return percentage of input chargeCnt corresponding on chart
     */
    private static float getStdPerctg(int chargeA, int percentA, int chargeB,
        int percentageB, int chargeCnt) {
        // Rejects a segment that does not rise; returning 0 would let any percentage pass.
        if (chargeB <= chargeA) {
            Log.i(TAG, "The stdBatteryData not correct.");
            return 0;
        }

        // The product is computed in int and then cast to float, so only the division keeps
        // fractions, e.g. (1,100) to (50,93) at 20 cycles gives about 97.29.
        float stdPercentage =
            percentA + (float) ((chargeCnt - chargeA) * (percentageB - percentA))
                / (chargeB - chargeA);

        Log.i(TAG, "caculate perctg: " + stdPercentage);
        return stdPercentage;
    }

    /**
     * Writes the cached readings of the last check; fields never populated are written as 0, and
     * the design capacity is refreshed only on the capacity path.
     */
    public static void saveBatInfo() {
        ModuleInfo moduleInfo = new ModuleInfo(null, "battery_health_status", "INFO");
        moduleInfo.addUniqInfo("[Full Charge Capacity]:", sChargeFull + "");
        moduleInfo.addUniqInfo("[Design Capacity]:", sChargeFullDesign + "");
        moduleInfo.addUniqInfo("[Charge Count]:", sChargecnt + "");
        moduleInfo.addUniqInfo("[BatterySOH]:", sHealthPer + "");
        ModuleInfo.save(moduleInfo);
    }

    /**
     * Reads BatteryCheck directly and returns an integer percentage capped at 100.
     */
    public static int getCapacityPerForBattery() {
        int chargeFullDesign = BatteryCheck.chargeFullDesign();
        int chargefull = BatteryCheck.chargeFull();
        // A non-positive design capacity gives 0 rather than dividing by zero.
        if (chargeFullDesign <= 0) {
            return 0;
        }

        // Integer division truncates, e.g. 3790 * 100 / 4000 = 94.
        int tmpPercent = chargefull * PERCENTAGE_CONVERSION_UNIT / chargeFullDesign;
        int overChargeCount = BatteryCheck.overChargeCount();
        // A young battery at 95 to 99 percent is rounded up, e.g. 3850 of 4000 with 30 cycles
        // gives 100, while 45 cycles keeps 96.
        if (tmpPercent >= PASS_FCC_PER_2
            && tmpPercent < PASS_HEALTH_PER_1
            && overChargeCount < CHARGE_COUNT_FOURTY) {
            tmpPercent = PASS_HEALTH_PER_1;
        }
        // Readings above design, e.g. 4100 of 4000 giving 102, are clamped to 100.
        return tmpPercent > PASS_HEALTH_PER_1 ? PASS_HEALTH_PER_1 : tmpPercent;
    }

    /**
     * get battery drop record
     *
     * @param context context
     * @param days number of days to query
     * @return the latest records, at most BATTERY_DROP_SHOW_CNT_MAX
     */
    public static List<String> getBatteryDropRecord(Context context, int days) {
        List<String> ret = new ArrayList<>();
        List<Event> bootList = ObtainEvent.getEventListAll(context, BATTERY_DROP_EVT_ID, days);
        // An empty query gives an empty list, not null.
        if (bootList.isEmpty()) {
            Log.i(TAG, "no battery drop");
            return ret;
        }
        // Comparing b to a sorts occurrence times newest first, keeps three, and converts each to
        // the +08:00 zone in the given pattern.
        ret = bootList.stream()
                .map(p -> p.getOccurrenceTime())
                .sorted((a, b) -> DateUtil.compareDate(DateUtil.stringToDate(b), DateUtil.stringToDate(a)))
                .limit(BATTERY_DROP_SHOW_CNT_MAX)
                .map(x -> DateUtil.convertZone(x, "yyyy-MM-dd HH:mm:ss", "+08:00"))
                .collect(Collectors.toList());
        return ret;
    }
}
