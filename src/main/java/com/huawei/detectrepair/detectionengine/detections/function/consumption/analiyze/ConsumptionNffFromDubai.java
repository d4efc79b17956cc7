/*
 * Gathers a week of power-consumption diagnostics from one chart-data source and serves it to
 * callers through plain getters. The constructor gets one ObtainChartDataFromDubai for the
 * application context and hands that same object to six rearrange helpers, each covering one area:
 * CPU, screen discharge, app ranking, high-power settings, setting records and battery checks.
 * Most getters delegate to one helper and return an empty collection, or false, when that helper
 * is null. The two hourly getters take a whole week of hourly top-N data and narrow it to one date
 * and hour through getDayHourDatas.
 */
package com.huawei.detectrepair.detectionengine.detections.function.consumption.analiyze;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyTopScreenApp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalPowerOffLeak;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyTopScreenApp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.SettingInfoCheckRecord;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 耗电量的异常信息
 */
@SuppressWarnings({"checkstyle:AbbreviationAsWordInName"})
public class ConsumptionNffFromDubai {
    private static final String TAG = "ConsumptionNffFromDubai";
    // Read only in the constructor, where it is forwarded to DubaiHighSettingsRearrange; later
    // changes to this field do not reach that helper.
    private int mDetectFlag;
    private DubaiCpuRearrange mDubaiCpuRearrange;
    private DubaiAppScrRearrange mDubaiAppScrRearrange;
    private DubaiAppSortRearrange mDubaiAppSortRearrange;
    private DubaiHighSettingsRearrange mDubaiHighSettingsRearrange;
    private DubaiSettingInfoRearrange mDubaiSettingInfoRearrange;
    private DubaiNffBatteryCheckRearrange mDubaiNffBatteryRearrange;

    /**
     * ConsumptionNffFromDubai
     *
     * @param detectFlag detectFlag
     */
    public ConsumptionNffFromDubai(int detectFlag) {
        this.mDetectFlag = detectFlag;
        Context context = BaseApplication.getAppContext();
        // The same data-source object goes to every helper below, so all of them read from one
        // source for the lifetime of this instance.
        ObtainChartDataFromDubai obtainChartDataFromDubai = ObtainChartDataFromDubai.getInstance(context);
        mDubaiNffBatteryRearrange = new DubaiNffBatteryCheckRearrange(obtainChartDataFromDubai);
        mDubaiCpuRearrange = new DubaiCpuRearrange(obtainChartDataFromDubai);
        mDubaiHighSettingsRearrange = new DubaiHighSettingsRearrange(mDetectFlag, obtainChartDataFromDubai);
        mDubaiAppScrRearrange = new DubaiAppScrRearrange(obtainChartDataFromDubai);
        // Must stay after mDubaiAppScrRearrange is assigned, since that instance is passed in
        // here; moving this line up would hand the sort helper a null screen helper.
        mDubaiAppSortRearrange = new DubaiAppSortRearrange(obtainChartDataFromDubai, mDubaiAppScrRearrange);
        mDubaiSettingInfoRearrange = new DubaiSettingInfoRearrange(obtainChartDataFromDubai);
    }

    /**
     * 获取近一周内发生检测有CPU异常的日期，及该日期内CPU异常的总次数
     *
     * @return Map {"2019.08.11":20, "2017.12.01":10, ...} 异常集合
     */
    public Map<String, Integer> getWeekCpuAbnormals() {
        // The empty map from Collections.emptyMap is immutable, so callers that write into the
        // result must copy it first.
        if (!NullUtil.isNull(mDubaiCpuRearrange)) {
            return mDubaiCpuRearrange.getWeekCpuAbnormals();
        }
        return Collections.emptyMap();
    }

    /**
     * getWeekCpuAbnormalExceptions
     *
     * @return Map
     */
    public Map<String, Integer> getWeekCpuAbnormalExceptions() {
        if (NullUtil.isNull(mDubaiCpuRearrange)) {
            return Collections.emptyMap();
        }
        return mDubaiCpuRearrange.getWeekCpuAbnormalExceptions();
    }

    /**
     * getWeekDisScreenOnLevels
     *
     * @return Map {"ACTION": {"2019-07-20":20, "2019-07-21":25,...}, ...} 异常集合
     */
    public Map<String, Map<String, Integer>> getWeekDisScreenOnLevels() {
        if (!NullUtil.isNull(mDubaiAppScrRearrange)) {
            return mDubaiAppScrRearrange.getWeekDischargeScreenOnLevels();
        }
        return Collections.emptyMap();
    }

    /**
     * getWeekDisScreenOffLevels
     *
     * @return Map {"ACTION": {"2019-07-20":20, "2019-07-21":25,...}, ...} 异常集合
     */
    public Map<String, Map<String, Integer>> getWeekDisScreenOffLevels() {
        if (!NullUtil.isNull(mDubaiAppScrRearrange)) {
            return mDubaiAppScrRearrange.getWeekDischargeScreenOffLevels();
        }
        return Collections.emptyMap();
    }

    /**
     * getWeekDisScreenTotalLevels
     *
     * @return Map {"ACTION": {"2019-07-20":20, "2019-07-21":25,...}, ...} 异常集合
     */
    public Map<String, Map<String, Integer>> getWeekDisScreenTotalLevels() {
        if (!NullUtil.isNull(mDubaiAppScrRearrange)) {
            return mDubaiAppScrRearrange.getWeekDischargeScreenTotalLevels();
        }
        return Collections.emptyMap();
    }

    /**
     * 获取近一周内亮屏TopN的app合集
     *
     * @return Map {"2019.08.11":[app1,app2,...], "2017.12.01":[app1, app2, ...], ...} 异常集合
     */
    public Map<String, List<DailyTopScreenApp>> getWeekDayAppScrOnTopN() {
        if (!NullUtil.isNull(mDubaiAppSortRearrange)) {
            return mDubaiAppSortRearrange.getWeekDayAppScrOnTopN();
        }
        return Collections.emptyMap();
    }

    /**
     * 获取近一周内灭屏TopN的app
     *
     * @return Map {"2019.08.11":[app1,app2,...], "2017.12.01":[app1, app2, ...], ...} 异常集合
     */
    public Map<String, List<DailyTopScreenApp>> getWeekDayAppScrOffTopN() {
        if (!NullUtil.isNull(mDubaiAppSortRearrange)) {
            return mDubaiAppSortRearrange.getWeekDayAppScrOffTopN();
        }
        return Collections.emptyMap();
    }

    /**
     * 获取某天某小时应用亮屏耗电能TopN的合集
     *
     * @param date 日期
     * @param hour 小时
     * @return Map {"appName":app1} 异常集合
     */
    public Map<String, HourlyTopScreenApp> getWeekHourScrOnEnergyTopN(String date, int hour) {
        // A null date returns early, so a missing date never reaches the helper or the hourly
        // filter.
        if (NullUtil.isNull(date)) {
            return Collections.emptyMap();
        }
        if (!NullUtil.isNull(mDubaiAppSortRearrange)) {
            // The week map is keyed by a combined date-and-hour string, and each value maps app
            // names to their hourly entry; only one of those values is returned after filtering.
            Map<String, Map<String, HourlyTopScreenApp>> hourlTops = mDubaiAppSortRearrange.getWeekHourScrOnEnergyTopN();
            return getDayHourDatas(date, hour, hourlTops);
        }
        return Collections.emptyMap();
    }

    /**
     * 获取某天某小时应用灭屏耗电能TopN的合集
     *
     * @param date 日期
     * @param hour 小时
     * @return Map {"appName":app1} 某天某小时应用的集合
     */
    public Map<String, HourlyTopScreenApp> getWeekHourScrOffEnergyTopN(String date, int hour) {
        if (NullUtil.isNull(date)) {
            return Collections.emptyMap();
        }

        if (!NullUtil.isNull(mDubaiAppSortRearrange)) {
            // Same flow as the screen-on variant: fetch the week of screen-off hourly data, then
            // keep only the requested date and hour.
            return getDayHourDatas(date, hour, mDubaiAppSortRearrange.getWeekHourScrOffEnergyTopN());
        }
        return Collections.emptyMap();
    }

    /**
     * getDayHourDatas
     *
     * @param date        date
     * @param hour        hour
     * @param hourlyTopNs hourlyTopNs
     * @return Map
     */
    private Map<String, HourlyTopScreenApp> getDayHourDatas(String date, int hour,
                                                            Map<String, Map<String, HourlyTopScreenApp>> hourlyTopNs) {
        // Either input being null yields an immutable empty map, while a run that finds no match
        // returns the mutable empty HashMap made below.
        if (NullUtil.isNull(hourlyTopNs) || NullUtil.isNull(date)) {
            return Collections.emptyMap();
        }

        // 对应日期下某个小时的数据
        Map<String, HourlyTopScreenApp> hourTopApps = new HashMap<>();
        // Scans every key instead of building one lookup key, because the date and hour are parsed
        // out of each stored key with DubaiHiViewUtils and then compared.
        Iterator<String> iterator = hourlyTopNs.keySet().iterator();
        while (iterator.hasNext()) {
            String dateHour = iterator.next();
            String dateTemp = DubaiHiViewUtils.dateForIndexByDay(dateHour);
            String hourTemp = DubaiHiViewUtils.getHour(dateHour);
            // Keys whose hour part is null, empty or non-numeric are logged and skipped, so one
            // bad key does not stop the scan.
            if (!NullUtil.isNull(hourTemp) && TextUtils.isDigitsOnly(hourTemp)) {
                try {
                    // For example, an hour part of "09" parses to 9 and matches hour 9, as long as
                    // the key's date part equals the caller's date string exactly.
                    int hourInt = Integer.parseInt(hourTemp.trim());
                    if (date.equals(dateTemp) && hourInt == hour) {
                        // If more than one key matches, the last one reached in the map's
                        // iteration order wins, because each match replaces the earlier result.
                        hourTopApps = hourlyTopNs.getOrDefault(dateHour, new HashMap<>());
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "int parse exception");
                }
            } else {
                Log.e(TAG, "hourTemp is empty or not digit : " + dateHour);
            }
        }
        return hourTopApps;
    }

    /**
     * getWeekExceptionPowerOffLeaks
     *
     * @return List
     */
    public List<DebugAbnormalPowerOffLeak> getWeekExceptionPowerOffLeaks() {
        // Returns the battery helper's list as it is, with no empty-list fallback around the call.
        return mDubaiNffBatteryRearrange.getWeekExceptionPowerOffLeaks();
    }

    /**
     * getIsSleepCurrentFault
     *
     * @return boolean
     */
    public boolean getIsSleepCurrentFault() {
        if (NullUtil.isNull(mDubaiNffBatteryRearrange)) {
            // A missing battery helper reads as "no sleep-current fault" rather than raising an
            // error.
            return false;
        }
        return mDubaiNffBatteryRearrange.getIsSleepCurrentFault();
    }

    /**
     * getAllSettingInfoRecords
     *
     * @return List
     */
    public List<SettingInfoCheckRecord> getAllSettingInfoRecords() {
        if (NullUtil.isNull(mDubaiSettingInfoRearrange)) {
            return Collections.emptyList();
        }
        // The records come straight from the setting-info helper; the date getters below use the
        // same helper for their per-feature lists.
        return mDubaiSettingInfoRearrange.getAllSettingInfoRecords();
    }

    /**
     * getMaxAudioExDate
     *
     * @return List
     */
    public List<String> getMaxAudioExDate() {
        if (NullUtil.isNull(mDubaiSettingInfoRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiSettingInfoRearrange.getMaxAudioExDate();
    }

    /**
     * getAodExDate
     *
     * @return List
     */
    public List<String> getAodExDate() {
        if (NullUtil.isNull(mDubaiSettingInfoRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiSettingInfoRearrange.getAodExDate();
    }

    /**
     * getWifiP2pExDate
     *
     * @return List
     */
    public List<String> getWifiP2pExDate() {
        if (NullUtil.isNull(mDubaiSettingInfoRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiSettingInfoRearrange.getWifiP2pExDate();
    }

    /**
     * getDisplayExceptionDate
     *
     * @return List
     */
    public List<String> getDisplayExceptionDate() {
        // The display-exception dates come from the app-sort helper, not the setting-info helper
        // used just above.
        if (NullUtil.isNull(mDubaiAppSortRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiAppSortRearrange.getDisplayExceptionDate();
    }

    /**
     * getWifiSignalExceptionDate
     *
     * @return List
     */
    public List<String> getWifiSignalExceptionDate() {
        // Like the display dates, the Wi-Fi signal exception dates are taken from the app-sort
        // helper.
        if (NullUtil.isNull(mDubaiAppSortRearrange)) {
            return Collections.emptyList();
        }
        return mDubaiAppSortRearrange.getWifiSignalExceptionDate();
    }

    /**
     * getHighPowerSettingsResultItems
     *
     * @return List
     */
    public List<ResultItem> getHighPowerSettingsResultItems() {
        // The items come from the helper built with the detect flag passed to the constructor;
        // when that helper is null, the call is logged at debug level and an empty list is
        // returned.
        if (NullUtil.isNull(mDubaiHighSettingsRearrange)) {
            Log.d(TAG, "getIsHighComsSettingsFault: mDubaiHighComsSettingsRearrange is null.");
            return Collections.emptyList();
        }
        return mDubaiHighSettingsRearrange.getResultItems();
    }
}
