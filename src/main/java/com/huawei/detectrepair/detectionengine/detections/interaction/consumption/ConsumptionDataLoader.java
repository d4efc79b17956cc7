/*
 * Estimates the remaining use time and breaks down recent battery drain for the consumption pages,
 * reading Dubai tables through one shared ObtainChartDataFromDubai and its DubaiAppScrRearrange.
 * The singleton computes mUseTime once, at construction: initDay fills mDayList with recent dates
 * of the same kind as today (weekday or weekend), and countUseTime averages the per-minute drain
 * over minute buckets from those dates. Query methods take a timeArray of time prefixes, and a
 * record counts when its formatted time starts with any entry, so a day prefix selects all of that
 * day's hours. App records are grouped per package and per hour, then ranked, filtered by a
 * configured threshold and capped at ten.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze.DubaiAppScrRearrange;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.FaultTreesThresholdParse;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.BaseDubaiTable;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentBattery;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardFeatureState;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardPowerSavingMode;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery.BatteryCheck;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 耗电率Dubai数据加载
 */
public class ConsumptionDataLoader {
    private static final String TAG = "ConsumptionDataLoader";

    /**
     * Mode value that getPerformanceModeUsage counts as performance mode in power-saving records.
     */
    private static final int POWER_MODE_PERFORMANCE = 5;

    // 无有效数据时的默认每分钟耗电量
    private static final float DEFAULT_SPEED = 4.16f;

    /**
     * Feature value that getGlovesModeUsage selects in feature-state records.
     */
    private static final int FEATURE_SETTINGS_GLOVES_MODE = 7;

    /**
     * Milliseconds per minute. Every duration in this class is divided by it so results are
     * reported in minutes.
     */
    private static final int MINUTE_MILLISECOND = 1000 * 60;

    /**
     * In initDay, getDayOfWeek results below this count as weekdays and all others as weekend
     * days.
     */
    private static final int SIX = 6;

    private static final int WEEK_DAY = 7;

    /**
     * Created lazily by getInstance and reused afterwards, so mUseTime and mDayList reflect the
     * moment the instance was first built.
     */
    private static ConsumptionDataLoader sInstance;

    private final Context mContext;

    /**
     * Date prefixes of the recent days of today's kind. initDay fills it once and isDay reads it.
     */
    private final List<String> mDayList = new ArrayList<>(16);

    private final ObtainChartDataFromDubai mDubaiInterface;

    private final DubaiAppScrRearrange mDubaiAppScrRearrange;

    /**
     * Estimated use time in minutes. Only countUseTime sets it, during construction.
     */
    private float mUseTime = 0f;

    private static final int HUNDRED = 100;

    private static final int THOUSAND = 1000;

    private static final int TEN = 10;

    /**
     * In countUseTime, full-charge values above this are divided by THOUSAND, e.g. 4000000 becomes
     * 4000.
     */
    private static final int HUNDRED_THOUSAND = 100000;

    // 构造函数
    private ConsumptionDataLoader(Context context) {
        mContext = context;
        mDubaiInterface = ObtainChartDataFromDubai.getInstance(context);
        mDubaiAppScrRearrange = new DubaiAppScrRearrange(mDubaiInterface);
        // Must run after mDubaiAppScrRearrange is assigned, because countUseTime reads the
        // per-minute maps from it.
        countUseTime();
    }

    /**
     * 获取ConsumptionDataLoader实例
     *
     * @param context 上下文
     * @return ConsumptionDataLoader
     */
    public static ConsumptionDataLoader getInstance(Context context) {
        // Keeping the application context rather than the caller's means the static field does not
        // hold on to an activity.
        if (sInstance == null) {
            sInstance = new ConsumptionDataLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 获取一天中具体每小时总耗电量
     *
     * @param weekDate 日期
     * @param hour     小时
     * @return 电量
     */
    public int getHourTotalPower(String weekDate, String hour) {
        Map<String, Map<String, Integer>> allHourScreenOnTime =
                mDubaiAppScrRearrange.getWeekDischargeScreenTotalLevels();
        // The map is keyed by day, then by hour. A missing day yields an empty map, and the null
        // check below also covers a day mapped to a null value; both cases return 0.
        Map<String, Integer> hourInfo = allHourScreenOnTime.getOrDefault(weekDate, new HashMap<>());
        if (NullUtil.isNull(hourInfo)) {
            return 0;
        }
        int hourData = hourInfo.getOrDefault(hour, 0);
        Log.i(TAG, "day=" + weekDate + " hour=" + hour + " power=" + hourData);
        return hourData;
    }

    /**
     * 获取最近7天中具体每天耗电量
     *
     * @param day 天
     * @return 总耗电量
     */
    public int getDayTotalPower(String day) {
        int totalPower = 0;
        // Sums the values of every hour of the day. An unknown day gives 0.
        Map<String, Integer> dayInfo = mDubaiAppScrRearrange.getWeekDischargeScreenTotalLevels()
                .getOrDefault(day, new HashMap<>());
        for (Map.Entry<String, Integer> item : dayInfo.entrySet()) {
            totalPower += item.getValue();
        }
        Log.i(TAG, "day=" + day + "power=" + totalPower);
        return totalPower;
    }

    /**
     * 获取最近7天中每天亮屏时间
     *
     * @param day 天
     * @return 亮屏时间
     */
    public int getDayScrOn(String day) {
        // Stored screen-on time is in milliseconds, and integer division drops the remainder, e.g.
        // 150000 ms gives 2 minutes.
        return mDubaiAppScrRearrange.getDayAppTotalScrOn().getOrDefault(day, 0) / MINUTE_MILLISECOND;
    }

    /**
     * 获取一天内每小时亮屏时间
     *
     * @param weekDate 小时
     * @return 亮屏时间
     */
    public int getHourScrOn(String weekDate) {
        // Returned as stored, with no unit conversion, or 0 when the key is absent.
        return mDubaiAppScrRearrange.getHourTotalSrceenOn().getOrDefault(weekDate, 0);
    }

    /**
     * 检查传入数据完整性
     *
     * @param week 小时数据列表
     * @return 数据为空时返回true
     */
    public boolean checkIfDataNull(List<HourData> week) {
        List<DetailedComponentBattery> componentBatteries = mDubaiInterface.getDetailedComponentBatteryWeekList();
        // Data counts as present only when at least one HourData has a non-zero num and the weekly
        // component battery list passes NullUtil.isNull. An all-zero week therefore reports
        // missing data even when the list has rows.
        boolean hasComponent = week.stream().anyMatch(item -> item.getNum() != 0) && !NullUtil.isNull(
                componentBatteries);
        if (hasComponent) {
            return false;
        }
        Log.e(TAG, "detailedComponentBatteryWeekList is null or empty.");
        return true;
    }

    private void countUseTime() {
        // mDayList must be filled before the loop, since isDay checks every minute key against it.
        initDay();

        Map<String, Integer> totalPower = mDubaiAppScrRearrange.getMinuteTotalGas();
        Map<String, Integer> totalDuration = mDubaiAppScrRearrange.getMinuteTotalDuration();
        float consumptionSpeed = 0f;
        int consumptionNum = 0;
        for (Map.Entry<String, Integer> item : totalPower.entrySet()) {
            String key = item.getKey();
            int power = item.getValue();
            int duration = totalDuration.getOrDefault(key, 0);
            // Keeps buckets from matching days that have some drain and at least one minute of
            // duration, so a tiny duration cannot inflate the rate. Example: power 30 over 600000
            // ms is 10 minutes, which adds 3.0 to the sum.
            if (isDay(key) && power != 0 && duration >= MINUTE_MILLISECOND) {
                consumptionSpeed += (power / (duration / (MINUTE_MILLISECOND * 1.0f)));
                consumptionNum += 1;
            }
        }
        // 平均分钟耗电量 mAh/min
        float consumptionAverage = consumptionNum != 0 ? (consumptionSpeed / consumptionNum) : DEFAULT_SPEED;

        int batteryLevel = BatteryCheck.chargeFull();

        // Example: a reading of 4000000 is above the limit and becomes 4000, while 4000 is left as
        // it is.
        if (batteryLevel > HUNDRED_THOUSAND) {
            batteryLevel /= THOUSAND;
        }

        // 单位 mAh
        float batteryLevelFloat = batteryLevel;
        // Capacity times the power setting over HUNDRED, divided by the drain per minute, gives
        // minutes. Example: 4000 * 50 / 100 / 4.0 = 500.
        mUseTime = batteryLevelFloat * SettingsUtils.getPower(mContext) / HUNDRED / consumptionAverage;
    }

    private boolean isDay(String date) {
        for (String item : mDayList) {
            // Prefix match, so a key that holds a date followed by a time matches that date.
            if (date.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    // 收集最近一周中与今天同类（工作日或周末）的日期
    private void initDay() {
        List<String> weekdayList = new ArrayList<>(16);
        List<String> weekendList = new ArrayList<>(16);
        // i counts back from today (0), covering the last seven days including today.
        for (int i = 0; i < WEEK_DAY; i++) {
            int dayOfWeek = DateUtil.getDayOfWeek(-i);
            if (dayOfWeek < SIX) {
                weekdayList.add(DateUtil.getDateFormate((long) (-i)));
            } else {
                weekendList.add(DateUtil.getDateFormate((long) (-i)));
            }
        }
        // Today decides which group is kept, so the estimate only uses days of the same kind as
        // today.
        if (DateUtil.getDayOfWeek(0) < SIX) {
            mDayList.addAll(weekdayList);
        } else {
            mDayList.addAll(weekendList);
        }
    }

    /**
     * 获取当前可用使用时间
     *
     * @return 使用时间
     */
    public float getUseTime() {
        return mUseTime;
    }

    /**
     * 获取整数形式的可用使用时间
     *
     * @return 使用时间
     */
    public String getUseTimeTask() {
        // The cast truncates toward zero, e.g. 125.9 becomes "125".
        return String.valueOf((int) mUseTime);
    }

    // 时间匹配
    private boolean isMatchTime(String timeFormate, String[] timeArray) {
        for (String time : timeArray) {
            // Prefix match. An empty array matches nothing.
            if (timeFormate.startsWith(time)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取应用使用情况
     *
     * @param timeArray 确定某一天
     * @return 某天内所有用户主动使用的所有应用
     */
    public Map<String, AppUseRecord> getAppUseRecord(String[] timeArray) {
        Map<String, AppUseRecord> appUseRecords = new HashMap<>();
        // The sorted map is keyed by hour strings, and only hours that match a prefix in timeArray
        // are aggregated.
        mDubaiAppScrRearrange.getSortedCpnBatteryMap().forEach((hour, cpnBatteries) -> {
            if (!isMatchTime(hour, timeArray)) {
                return;
            }
            cpnBatteries.forEach(cpnBattery -> {
                if (!appUseRecords.containsKey(cpnBattery.getForeground())) {
                    new AppUseRecord().mPkgName = cpnBattery.getForeground();
                }
                // Records are keyed by foreground package. The first row seen for a package
                // creates and stores its record.
                AppUseRecord appUseRecord = appUseRecords.get(cpnBattery.getForeground());
                if (NullUtil.isNull(appUseRecord)) {
                    appUseRecord = new AppUseRecord();
                    appUseRecord.mPkgName = cpnBattery.getForeground();
                    appUseRecords.put(cpnBattery.getForeground(), appUseRecord);
                }
                // Each hour of a package gets one item, which accumulates level and minutes across
                // all rows of that hour.
                if (!appUseRecord.mRunningRecordItems.containsKey(hour)) {
                    AppRunningRecordItem item = new AppRunningRecordItem();
                    appUseRecord.mRunningRecordItems.put(hour, item);
                }
                AppRunningRecordItem recordItem = appUseRecord.mRunningRecordItems.get(hour);
                if (recordItem == null) {
                    return;
                }
                // Duration is converted from ms to fractional minutes, e.g. 90000 ms adds 1.5. The
                // same amounts go to the hour item and to the package totals.
                recordItem.mScrOnDuration += (cpnBattery.getScrOnDuration() / (MINUTE_MILLISECOND * 1.0f));
                recordItem.mScrOnLevel += cpnBattery.getScrOnLevel();
                appUseRecord.mScrOnLevelTotal += cpnBattery.getScrOnLevel();
                appUseRecord.mScrOnDurationTotal += (cpnBattery.getScrOnDuration() / (MINUTE_MILLISECOND * 1.0f));
            });
        });
        // 应用名称为空或者为黑名单内的应用不展示，对耗电率展示前十的应用做个数限制
        Map<String, AppUseRecord> analysisResult = new LinkedHashMap<>();
        int mThreshold = getThreshold();
        // Apps are ranked by total screen-on level, highest first. Apps below the threshold are
        // dropped, packages in SPECIAL_PACKAGE or with an empty display name are skipped, and the
        // size check stops adding once ten are kept. The LinkedHashMap keeps that rank order for
        // callers.
        appUseRecords.entrySet().stream()
                .sorted(Comparator.comparing((entry) -> -entry.getValue().mScrOnLevelTotal))
                .filter((entry) -> entry.getValue().mScrOnLevelTotal >= mThreshold && analysisResult.size() < TEN)
                .filter((entry) -> {
                    String displayName = Utils.getProgramNameByPackageName(mContext, entry.getKey());
                    return !Constants.SPECIAL_PACKAGE.contains(entry.getKey()) && !displayName.isEmpty();
                }).forEach(item -> analysisResult.put(item.getKey(), item.getValue()));

        return analysisResult;
    }

    /**
     * 获取亮屏耗电阈值
     *
     * @return 阈值
     */
    public int getThreshold() {
        int thresholdValue;
        // Read from the fault tree threshold config under these keys. An unparsable value,
        // including null, which Integer.parseInt rejects with NumberFormatException, falls back to
        // 0.
        String threshold = FaultTreesThresholdParse.getInstance()
                .getThreshold("high_screen_on_app_level", "threshold");
        try {
            thresholdValue = Integer.parseInt(threshold);
        } catch (NumberFormatException e) {
            Log.e(TAG, "int parse exception.");
            thresholdValue = 0;
        }
        return thresholdValue;
    }

    /**
     * 获取性能模式使用时长
     *
     * @param timeArray 时间
     * @return 使用时长
     */
    public float getPerformanceModeUsage(String[] timeArray) {
        float time = 0;
        ObtainChartDataFromDubai dubai = ObtainChartDataFromDubai.getInstance(mContext);
        List<RawForwardPowerSavingMode> weekList = dubai.getRawForwardPowerSavingModeInWeek();
        // Keeps records whose charge field is 0 and whose mode is POWER_MODE_PERFORMANCE.
        List<RawForwardPowerSavingMode> performance = weekList.stream()
                .filter(mode -> mode.getCharge() == 0 && mode.getMode() == POWER_MODE_PERFORMANCE)
                .collect(Collectors.toList());
        for (RawForwardPowerSavingMode mode : performance) {
            // Matched on the start time only, so a period that runs into an unrequested hour still
            // counts in full.
            if (!isMatchTime(mode.getFormattedStartTime(), timeArray)) {
                continue;
            }
            // End minus start, in ms, converted to minutes.
            time += ((mode.getEndTime() - mode.getStartTime()) / (MINUTE_MILLISECOND * 1.0f));
        }
        return time;
    }

    /**
     * 获取手套模式使用时长
     *
     * @param timeArray 时间
     * @return 使用时长
     */
    public float getGlovesModeUsage(String[] timeArray) {
        List<RawForwardFeatureState> glovesModeState = getFeatureUsage(timeArray,
                ObtainChartDataFromDubai.getInstance(mContext).getRawForwardFeatureStateWeekList(),
                item -> item.getFeature() == FEATURE_SETTINGS_GLOVES_MODE);
        // Sums end minus start in ms over the selected records, then converts the total to
        // minutes.
        long timeTmp = glovesModeState.stream().map(item -> item.getEndTime() - item.getStartTime())
                .reduce((long) 0, Long::sum);
        return timeTmp / (MINUTE_MILLISECOND * 1.0f);
    }

    /**
     * 获取AOD模式使用时长
     *
     * @param timeArray 时间
     * @return 使用时长
     */
    public float geAodModeUsage(String[] timeArray) {
        List<DetailedApplicationsDisplay> aodModeDisplay = getFeatureUsage(timeArray,
                ObtainChartDataFromDubai.getInstance(mContext).getDetailedAppDisplayList(),
                item -> item.getName().contains("screen_off_aod")
                        && item.getCharge() == 0);
        return aodModeDisplay.stream().map(item -> item.getDuration() / (MINUTE_MILLISECOND * 1.0f))
                .reduce(0f, Float::sum);
    }

    /**
     * 获取热点使用时长
     *
     * @param timeArray 时间
     * @return 使用时长
     */
    public float getWifiApUsage(String[] timeArray) {
        List<DetailedWifiAp> wifiAppUseList = getFeatureUsage(timeArray,
                ObtainChartDataFromDubai.getInstance(mContext).getDetailedWifiApInWeek(),
                item -> true);
        return wifiAppUseList.stream()
                .map(item -> (item.getScreenOnDuration() + item.getScreenOffDuration())
                        / (MINUTE_MILLISECOND * 1.0f)).reduce(0.0f, Float::sum);
    }

    /**
     * Groups the records that pass predicate by the date-and-hour prefix of their formatted end
     * time, then returns the groups whose key starts with a timeArray entry. The result follows
     * HashMap order, not time order.
     */
    private <T extends BaseDubaiTable> List<T> getFeatureUsage(String[] timeArray, List<T> dataList,
            Predicate<T> predicate) {
        Map<String, List<T>> timeUseMap = new HashMap<>(16);
        // Captures the first yyyy-MM-dd HH run, so a value formatted as yyyy-MM-dd HH:mm:ss yields
        // the key yyyy-MM-dd HH.
        Pattern patternNew = Pattern.compile("([\\d]{4}-[\\d]{2}-[\\d]{2} [\\d]{2})[\\s]*");
        dataList.stream()
                .filter(predicate)
                .forEach(obj -> {
                    Matcher endTimeMatch = patternNew.matcher(obj.getFormattedEndTime());
                    // Records whose end time contains no such run are dropped.
                    if (!endTimeMatch.find()) {
                        return;
                    }
                    String keyTime = endTimeMatch.group(1);
                    if (!timeUseMap.containsKey(keyTime)) {
                        timeUseMap.put(keyTime, new ArrayList<>(16));
                    }
                    List<T> hourItems = timeUseMap.get(keyTime);
                    if (hourItems == null) {
                        return;
                    }
                    hourItems.add(obj);
                    timeUseMap.put(keyTime, hourItems);
                });

        // Because keys include the hour, a timeArray entry can select a whole day or a single
        // hour.
        return timeUseMap.entrySet().stream()
                .filter((entry) -> isMatchTime(entry.getKey(), timeArray))
                .map(Map.Entry::getValue)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * 应用使用记录
     */
    public static class AppUseRecord {
        /**
         * Foreground package name, set only by getAppUseRecord.
         */
        private String mPkgName;

        /**
         * Sum of screen-on levels across all matched hours; used for ranking and the threshold.
         */
        private int mScrOnLevelTotal;

        /**
         * Total screen-on minutes across all matched hours.
         */
        private float mScrOnDurationTotal;

        /**
         * Per-hour items keyed by the hour strings of the sorted component battery map.
         */
        private final Map<String, AppRunningRecordItem> mRunningRecordItems = new HashMap<>(16);

        public int getScrOnLevelTotal() {
            return mScrOnLevelTotal;
        }

        public float getScrOnDurationTotal() {
            return mScrOnDurationTotal;
        }

        public int getRunningItemsCount() {
            return mRunningRecordItems.size();
        }

        public Map<String, AppRunningRecordItem> getRunningRecordItems() {
            return mRunningRecordItems;
        }
    }

    /**
     * AppUseRecord 的子事件
     */
    public static class AppRunningRecordItem {
        /**
         * Screen-on minutes for one hour.
         */
        private float mScrOnDuration;

        /**
         * Screen-on level for one hour; the detail page skips hours where it is zero.
         */
        private int mScrOnLevel;

        public int getScreenOnLevel() {
            return mScrOnLevel;
        }
    }
}
