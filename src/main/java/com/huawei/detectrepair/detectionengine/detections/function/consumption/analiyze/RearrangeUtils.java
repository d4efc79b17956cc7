/*
 * Stateless static helpers for the consumption analysis, with no usable constructor. They convert
 * per-day millisecond and energy maps into minutes and mAh, and apply thresholds to pick the
 * latest abnormal day. They also test whether formatted date strings fall in a range, compute
 * percentages, read Android system and secure settings, and check package names for certain
 * characters.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.consumption.ThresholdParse;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 外设数据整理工具类
 */
public class RearrangeUtils {
    /**
     * Divisors used by the conversions: 60,000 ms per minute and 3600 energy units per mAh.
     */
    private static final int CONVERTED_MIN_VALUE = 1000 * 60;
    private static final int CONVERTED_MAH_VALUE = 3600;
    private static final int DEFAULT_PERCENT_VALUE = 100;
    /**
     * Six hours in milliseconds, 21,600,000, used as the upper bound in isBeforeDawn.
     */
    private static final int ADD_SIX_HOUR_VALUE = 1000 * 60 * 60 * 6;
    private static final String TAG = "RearrangeUtils";
    private static final String STRING_EMPTY = "";
    private static final int ACTIVE_STATE_CONVERTED_MIN_VALUE = 1966080;
    private static final int DEFAULT_VALUE = 0;
    private static final int DEFAULT_SIZE = 1;

    private RearrangeUtils() {
    }

    /**
     * 异常判定统计
     *
     * @param moduleName 异常统计分类，如aod、wifi_p2p_go、max_audio
     * @param durationsMap 按日期的时长，单位：分钟
     * @return 异常时间
     */
    public static List<String> getExceptionData(String moduleName, Map<String, Integer> durationsMap) {
        if (NullUtil.isNull(moduleName) || NullUtil.isNull(durationsMap)) {
            return Collections.emptyList();
        }
        // The threshold is looked up under category service_suggestion, keyed by the module name.
        // Without such an entry, no day is reported.
        ThresholdParse thresholdParse = ThresholdParse.getInstance();
        if (!thresholdParse.isHas("service_suggestion", moduleName)) {
            Log.e(TAG, "threshold is not obtain from fault tree.");
            return Collections.emptyList();
        }
        int threshold = thresholdParse.getThreshold("service_suggestion", moduleName);
        return getExceptionDate(threshold, durationsMap);
    }

    /**
     * 按照阈值获取最大的异常日期
     *
     * @param threshold 时长阈值
     * @param durations 分钟单位
     * @return 异常时间
     */
    private static List<String> getExceptionDate(int threshold, Map<String, Integer> durations) {
        if (NullUtil.isNull(durations)) {
            return Collections.emptyList();
        }
        String maxExDate = STRING_EMPTY;
        // Keeps the latest date whose minutes are strictly above the threshold, comparing dates as
        // parsed yyyy-MM-dd values. Example: threshold 60 with {d1:90, d2:30, d3:61} returns [d3]
        // when d3 is later than d1. The result holds at most one date.
        for (Map.Entry<String, Integer> result : durations.entrySet()) {
            if (result.getValue() > threshold) {
                if (DateUtil.dateStr2Lng(result.getKey(), "yyyy-MM-dd")
                        > DateUtil.dateStr2Lng(maxExDate, "yyyy-MM-dd")) {
                    maxExDate = result.getKey();
                }
            }
        }
        // 一周出现多个异常，只取最大时间的一项，采用插只插入最后的那项方式
        List<String> exDate = new ArrayList<>(DEFAULT_SIZE);
        if (!NullUtil.isNull(maxExDate)) {
            exDate.add(maxExDate);
        }
        return exDate;
    }

    /**
     * 转化出时间使用分钟表示
     *
     * @param durationsMap 持续时长，单位：毫秒
     * @return 持续时长，单位：分钟
     */
    public static Map<String, Integer> convertDurationMin(Map<String, Long> durationsMap) {
        // Always returns a new map, empty for null or empty input, so callers can filter it
        // without touching the source.
        Map<String, Integer> convertedDurations = new HashMap<>(16);
        if (NullUtil.isNull(durationsMap)) {
            return convertedDurations;
        }
        for (Map.Entry<String, Long> result : durationsMap.entrySet()) {
            convertedDurations.put(result.getKey(), convertMin(result.getValue()));
        }
        return convertedDurations;
    }

    /**
     * 转化出电量的单位为mAh
     *
     * @param energys 电量消耗，单位：毫安
     * @return 消耗电量，单位：mAh
     */
    public static Map<String, Long> convertEnergyMah(Map<String, Long> energys) {
        Map<String, Long> convertedEnergyData = new HashMap<>(16);
        if (NullUtil.isNull(energys)) {
            return convertedEnergyData;
        }
        for (Map.Entry<String, Long> result : energys.entrySet()) {
            // Integer division truncates: 7199 gives 1 and 3599 gives 0, and addAllSettingInfoList
            // later discards the 0.
            long energy = result.getValue() / CONVERTED_MAH_VALUE;
            convertedEnergyData.put(result.getKey(), energy);
        }
        return convertedEnergyData;
    }

    /**
     * 转化出时间的单位为分钟
     *
     * @param duration 持续时长，单位：毫秒
     * @return 持续时长，单位：分钟
     */
    public static int convertMin(long duration) {
        // Integer division truncates: 119,999 ms gives 1 minute.
        return (int) duration / CONVERTED_MIN_VALUE;
    }

    /**
     * 判断是否在区间
     *
     * @param valuber 判断的值
     * @param lowerLimit 判断的下限
     * @param upperLimit 判断的上限
     * @return 结果
     */
    public static boolean isDurationRange(String valuber, String lowerLimit, String upperLimit) {
        if (NullUtil.isNull(valuber) || NullUtil.isNull(lowerLimit) || NullUtil.isNull(upperLimit)) {
            return false;
        }
        // Parses all three strings with the yyyy-MM-dd HH:mm:ss pattern and delegates to the
        // numeric overload.
        long lowerLimitMills = DateUtil.dateStr2Lng(lowerLimit, "yyyy-MM-dd HH:mm:ss");
        long upperLimitMills = DateUtil.dateStr2Lng(upperLimit, "yyyy-MM-dd HH:mm:ss");
        return isDurationRange(DateUtil.dateStr2Lng(valuber, "yyyy-MM-dd HH:mm:ss"),
                lowerLimitMills, upperLimitMills);
    }

    /**
     * 判断是否在区间
     *
     * @param number 判断的值
     * @param lowerLimit 判断的下限
     * @param upperLimit 判断的上限
     * @return 结果
     */
    public static boolean isDurationRange(long number, long lowerLimit, long upperLimit) {
        // Inverted bounds yield false. Otherwise both ends are inclusive.
        if (lowerLimit > upperLimit) {
            return false;
        }
        return (number >= lowerLimit && number <= upperLimit);
    }

    /**
     * 结束时间是否在当天零点到六点之间
     *
     * @param lstEndTime 结束时间
     * @return 结果
     */
    public static boolean isBeforeDawn(String lstEndTime) {
        if (NullUtil.isNull(lstEndTime)){
            return false;
        }
        // The window runs from midnight of the end time's own day to six hours later, inclusive.
        // An end at 06:00:00 counts; one at 06:00:01 does not.
        long lstEndTimeLong = DateUtil.dateStrToLong(lstEndTime, "yyyy-MM-dd HH:mm:ss");
        String currentDay = DubaiHiViewUtils.dateForIndexByDay(lstEndTime);
        long currentDayLongBegin = DateUtil.dateStrToLong(currentDay, "yyyy-MM-dd");
        return isDurationRange(lstEndTimeLong, currentDayLongBegin, currentDayLongBegin + ADD_SIX_HOUR_VALUE);
    }

    /**
     * 获取小时
     *
     * @param hour 小时字符串
     * @return 去掉前导零的小时字符串，非法时为空串
     */
    public static String getHourIntString(String hour) {
        if (NullUtil.isNull(hour) || !TextUtils.isDigitsOnly(hour)) {
            Log.e(TAG, "hour is null or digit : " + hour);
            return STRING_EMPTY;
        }
        int hourInt = 0;
        String hourIntString = STRING_EMPTY;
        try {
            // Parsing drops leading zeros, so 09 becomes 9. A digit string too large for an int
            // lands in the catch and yields an empty string.
            hourInt = Integer.parseInt(hour.trim());
            hourIntString = hourInt + STRING_EMPTY;
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException");
        }
        return hourIntString;
    }

    /**
     * 转化出时间的单位为分钟, 以1966080毫秒转化为一分钟
     *
     * @param duration 持续时长，单位：毫秒
     * @return 持续时长，单位：分钟
     */
    public static int convertActiveStateMin(long duration) {
        // Divides by 1,966,080 instead of 60,000, truncating: 3,932,160 gives 2.
        return (int) (duration / ACTIVE_STATE_CONVERTED_MIN_VALUE);
    }

    /**
     * 计算整数百分比，分母为0时返回0
     *
     * @param numerator 分子
     * @param denominator 分母
     * @return 百分比
     */
    public static int getPercent(long numerator, long denominator) {
        if (denominator == 0) {
            Log.e(TAG, "getPercent int denominator is zero.");
            return DEFAULT_VALUE;
        }
        // Truncates toward zero: 25 out of 200 gives 12.
        return (int) (numerator * DEFAULT_PERCENT_VALUE / denominator);
    }

    /**
     * 获取系统数据库信息
     *
     * @param context [context]
     * @param setting [setting]
     * @param defaultVal [defaultVal]
     * @return [ret]
     */
    public static int getSettingsSystemState(Context context, String setting, int defaultVal) {
        if (NullUtil.isNull(context) || NullUtil.isNull(setting)) {
            return defaultVal;
        }
        // Settings.System.getInt returns defaultVal when the setting is absent.
        return Settings.System.getInt(context.getContentResolver(), setting, defaultVal);
    }

    /**
     * 获取安全数据库信息
     *
     * @param context [context]
     * @param setting [setting]
     * @param defaultVal [defaultVal]
     * @return [ret]
     */
    public static int getSettingsSecureState(Context context, String setting, int defaultVal) {
        if (NullUtil.isNull(context) || NullUtil.isNull(setting)) {
            return defaultVal;
        }
        // Same lookup as getSettingsSystemState, but in the secure settings table.
        return Settings.Secure.getInt(context.getContentResolver(), setting, defaultVal);
    }

    /**
     * apk名称中是否含特殊字符
     *
     * @param apkName [apkName]
     * @return [result]
     */
    public static boolean isApkNameContainsSpecialCharacters(String apkName) {
        if (TextUtils.isEmpty(apkName)) {
            return true;
        }
        // Matches if any character is @, underscore, vertical bar or backslash. A null or empty
        // name is treated as containing one.
        String regex = ".*([@_|\\\\]).*";
        return Pattern.matches(regex, apkName);
    }
}
