/*
 * Groups a week of Dubai power-statistics rows by the date key that
 * DubaiHiViewUtils.dateForIndexByHour derives from each row's start time, then judges one app on
 * one date against five configurable thresholds. The constructor fills every map once:
 * component-battery rows by date and foreground app, then discharge-only brightness,
 * CPU-frequency, GNSS, camera and modem rows by date. countAppDetail merges the app's back-to-back
 * battery intervals, adds up each feature inside those intervals into one AppDataTotal, and passes
 * it through two countAppDetailTotal overloads. These compare ratios with FaultTreesThresholdParse
 * values and set flags on the returned DetailBean. After construction the maps are only read.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.consumption;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.FaultTreesThresholdParse;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsCamera;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsGnss;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsModemData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentBattery;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardCpuFrequenciesTime;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardScreenBrigthness;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single shared instance whose data is loaded once, in the constructor, from
 * ObtainChartDataFromDubai; nothing in this class reloads it later.
 */
public class DubaiAppDetailRearrange {
    private static final String TAG = "DubaiAppDetailRearrange";

    /**
     * Unused in the methods shown here.
     */
    private static final int TWO = 2;

    /**
     * Once this many anomaly flags are set, the camera and modem checks are skipped.
     */
    private static final int THREE = 3;

    private static final int HUNDRED = 100;

    /**
     * Divisor of 60000 that turns millisecond durations into minutes; the GPS and camera ratios
     * divide both sides by it, so it cancels out there.
     */
    private static final float SIXTY_THOUSAND = 60000.0f;

    /**
     * 60 × 60000 = 3,600,000 ms, used to turn the app's usage time into hours for the modem data
     * rate.
     */
    private static final float HOUR_MILLISECOND = 60 * SIXTY_THOUSAND;

    /**
     * Applied twice to turn bytes into megabytes (1024 × 1024).
     */
    private static final int KB = 1024;

    // 从dubai中查询的某个应用的实时耗电数据
    // 键:日期-应用名 值:每一个键对应的部件
    private final Map<String, Map<String, List<DetailedComponentBattery>>> mAppInfoMap;

    /**
     * Date key to discharge rows with type 0 and brightness above zero, filled by
     * rawScreenBrightness.
     */
    private final Map<String, List<RawBackwardScreenBrigthness>> mHighScreenMap;

    /**
     * Date key to discharge CPU-frequency rows, read by countCpu.
     */
    private final Map<String, List<RawBackwardCpuFrequenciesTime>> mCpuFreqMap;

    private final Map<String, List<DetailedApplicationsGnss>> mGpsMap;

    private final Map<String, List<DetailedApplicationsCamera>> mCameraMap;

    /**
     * Date key to discharge modem rows; countModem filters them by app name only, not by time
     * window.
     */
    private final Map<String, List<DetailedApplicationsModemData>> mModeDataMap;

    private final Context mContext;

    /**
     * Set on the first getInstance call; it is not volatile or synchronized.
     */
    private static DubaiAppDetailRearrange instance;

    /**
     * Set in batteryRearrange and reused by each range method that rangeDetailed calls, so it must
     * be assigned before them.
     */
    private ObtainChartDataFromDubai obtainDubai;

    private DubaiAppDetailRearrange(Context context) {
        mAppInfoMap = new ConcurrentHashMap<>(16);
        mHighScreenMap = new ConcurrentHashMap<>(16);
        mCpuFreqMap = new ConcurrentHashMap<>(16);
        mGpsMap = new ConcurrentHashMap<>(16);
        mCameraMap = new ConcurrentHashMap<>(16);
        mModeDataMap = new ConcurrentHashMap<>(16);
        mContext = context;
        // All loading runs here, so the first getInstance call pays for every database query.
        batteryRearrange();
    }

    /**
     * Later calls return the first instance, whatever context they pass.
     */
    public static DubaiAppDetailRearrange getInstance(Context context) {
        if (instance == null) {
            instance = new DubaiAppDetailRearrange(context);
        }
        return instance;
    }

    private void batteryRearrange() {
        obtainDubai = ObtainChartDataFromDubai.getInstance(mContext);
        List<DetailedComponentBattery> detailedComponentBatteryList =
                obtainDubai.getDetailedComponentBatteryWeekList();
        // With no battery rows the method returns before rangeDetailed, so the other five maps
        // stay empty and every later report finds no data.
        if (NullUtil.isNull(detailedComponentBatteryList)) {
            Log.e(TAG, "detailedComponentBatteryList is null");
            return;
        }
        for (DetailedComponentBattery info : detailedComponentBatteryList) {
            // Rows with charge == 1 are skipped, so only rows recorded on battery are grouped.
            if (info.getCharge() == 1) {
                continue;
            }
            String date = DubaiHiViewUtils.dateForIndexByHour(info.getFormattedStartTime());
            String fgName = info.getForeground();

            // 生成耗电应用数据列表
            Map<String, List<DetailedComponentBattery>> appNameMap =
                    mAppInfoMap.getOrDefault(date, new ConcurrentHashMap<>(16));
            // getOrDefault does not store its default, so the explicit put calls below are what
            // add new lists and inner maps to the maps.
            List<DetailedComponentBattery> dubaiAppList = appNameMap.getOrDefault(fgName,
                    new ArrayList<>());
            dubaiAppList.add(info);
            appNameMap.put(fgName, dubaiAppList);
            // Re-putting the inner map is a no-op when it already existed; it only matters the
            // first time a date is seen.
            mAppInfoMap.put(date, appNameMap);
        }
        // Runs only after the battery map is built; the two steps are independent, but both must
        // finish before countAppDetail is used.
        rangeDetailed();
    }

    /**
     * 对特征适配的数据分类
     */
    private void rangeDetailed() {
        rawScreenBrightness();
        rawCpuFrequenciesTime();
        detailedApplicationsGnss();
        detailedAppsCamera();
        detailedApplicationsModemData();
    }

    /**
     * 亮度异常,按照日期分类的亮度数据列表
     */
    private void rawScreenBrightness() {
        List<RawBackwardScreenBrigthness> list = obtainDubai.getRawBackwardScreenBrigthnessWeekList();
        // The list is iterated without a null check, so this depends on the week-list getter
        // returning a non-null list.
        for (RawBackwardScreenBrigthness info : list) {
            // 存入高亮度数据（放电高亮度且亮度值>0）
            if (info.getCharge() == 0 && info.getType() == 0 && info.getBrightness() > 0) {
                String date = DubaiHiViewUtils.dateForIndexByHour(info.getFormattedStartTime());
                // Same getOrDefault-then-put pattern as batteryRearrange, so a date's list is
                // created on its first matching row.
                List<RawBackwardScreenBrigthness> highLightScreenList = mHighScreenMap.getOrDefault(date, new ArrayList<>());
                highLightScreenList.add(info);
                mHighScreenMap.put(date, highLightScreenList);
            }
        }
    }

    /**
     * CPU消耗异常,按照日期分类的CPU频率时间列表
     */
    private void rawCpuFrequenciesTime() {
        List<RawBackwardCpuFrequenciesTime> list =
                obtainDubai.getAppsCpuFrequenciesWeekList();
        for (RawBackwardCpuFrequenciesTime info : list) {
            // 存入放电数据
            if (info.getCharge() != 0) {
                continue;
            }
            String date = DubaiHiViewUtils.dateForIndexByHour(info.getFormattedStartTime());
            List<RawBackwardCpuFrequenciesTime> cpuFrequenciesTimeList = mCpuFreqMap.getOrDefault(date,
                    new ArrayList<>());
            cpuFrequenciesTimeList.add(info);
            mCpuFreqMap.put(date, cpuFrequenciesTimeList);
        }
    }

    /**
     * GPS异常,按照日期分类的GPS应用列表
     */
    private void detailedApplicationsGnss() {
        List<DetailedApplicationsGnss> list =
                obtainDubai.getDetailedAppsGnssWeekList();
        for (DetailedApplicationsGnss info : list) {
            // 存入放电数据
            if (info.getCharge() != 0) {
                continue;
            }
            String date = DubaiHiViewUtils.dateForIndexByHour(info.getFormattedStartTime());
            List<DetailedApplicationsGnss> detailedAppsGnssList = mGpsMap.getOrDefault(date, new ArrayList<>());
            detailedAppsGnssList.add(info);
            mGpsMap.put(date, detailedAppsGnssList);
        }
    }

    /**
     * 像头异常,按照日期分类的照相应用列表
     */
    private void detailedAppsCamera() {
        List<DetailedApplicationsCamera> list =
                obtainDubai.getDetailedAppsCameraWeekList();
        for (DetailedApplicationsCamera info : list) {
            // 存入放电数据
            if (info.getCharge() != 0) {
                continue;
            }
            String date = DubaiHiViewUtils.dateForIndexByHour(info.getFormattedStartTime());
            List<DetailedApplicationsCamera> detailedAppsCameraList =
                    mCameraMap.getOrDefault(date, new ArrayList<>());
            detailedAppsCameraList.add(info);
            mCameraMap.put(date, detailedAppsCameraList);
        }
    }

    /**
     * 流量异常,按照日期分类的流量应用列表
     */
    private void detailedApplicationsModemData() {
        List<DetailedApplicationsModemData> list =
                obtainDubai.getAppsModemDataWeekList();
        for (DetailedApplicationsModemData info : list) {
            // 存入放电数据
            if (info.getCharge() != 0) {
                continue;
            }
            String date = DubaiHiViewUtils.dateForIndexByHour(info.getFormattedStartTime());
            List<DetailedApplicationsModemData> detailedAppsModemDataList =
                    mModeDataMap.getOrDefault(date, new ArrayList<>());
            detailedAppsModemDataList.add(info);
            mModeDataMap.put(date, detailedAppsModemDataList);
        }
    }

    /**
     * @param appName 表示检测的应用名
     * @param date    某个日期
     * @return 根据规则判断的每个应用的结果
     */
    public DetailBean countAppDetail(String appName, String date) {
        // The date is set before any check, so even the early return below yields a bean with its
        // date and every flag left at its default.
        DetailBean detailBean = new DetailBean();
        detailBean.setDate(date);

        Map<String, List<DetailedComponentBattery>> obtainDubaiHashMap =
                mAppInfoMap.getOrDefault(date, new ConcurrentHashMap<>(16));
        List<DetailedComponentBattery> list = obtainDubaiHashMap.getOrDefault(appName, new ArrayList<>());
        // Triggers when the app has no battery rows for that date, because getOrDefault then
        // supplies an empty list.
        if (NullUtil.isNull(list)) {
            Log.e(TAG, "list battery is null");
            return detailBean;
        }
        // Sorts the list held in mAppInfoMap in place, which mergeBatteryData needs so adjacent
        // rows can be compared; the stored order changes for later calls too.
        Collections.sort(list);
        // Adjacent rows where one ends exactly when the next starts become a single interval, so
        // the per-interval counters below see fewer, longer windows.
        List<AppBatteryBean> appBatteryBeans = mergeBatteryData(list);
        AppDataTotal appDataTotal = new AppDataTotal();
        // 以下五组数据为某一天的所有数据
        List<RawBackwardScreenBrigthness> screenBrigthnessList =
                mHighScreenMap.getOrDefault(date, new ArrayList<>());
        List<RawBackwardCpuFrequenciesTime> cpuFrequenciesTimeList =
                mCpuFreqMap.getOrDefault(date, new ArrayList<>());
        List<DetailedApplicationsGnss> detailedAppsGnssList = mGpsMap.getOrDefault(date, new ArrayList<>());
        List<DetailedApplicationsCamera> detailedAppsCameraList =
                mCameraMap.getOrDefault(date, new ArrayList<>());

        // Brightness, CPU, GNSS and camera sums only count feature rows that lie fully within one
        // merged usage interval of this app.
        for (AppBatteryBean appBatteryBean : appBatteryBeans) {
            long endTime = appBatteryBean.getEndTime();
            long startTime = appBatteryBean.getStartTime();
            // 循环App的每一个耗电时间, 计算高亮使用时间和亮度值
            countBrightness(startTime, endTime, appDataTotal, screenBrigthnessList);
            // 计算CPU策略
            countCpu(startTime, endTime, appDataTotal, cpuFrequenciesTimeList);
            // 计算GPS策略
            countGnss(appDataTotal, appName, appBatteryBean, detailedAppsGnssList);
            // 计算照相机策略
            countCamera(appDataTotal, appName, appBatteryBean, detailedAppsCameraList);
            // 记录应用使用总时长
            appDataTotal.totalModeAppDuration += (appBatteryBean.getEndTime() - appBatteryBean.getStartTime());
        }
        // 4、流量策略，根据流量速率以及应用使用时长进行统计
        List<DetailedApplicationsModemData> detailedAppsModemDataList = mModeDataMap.getOrDefault(date, new ArrayList<>());
        // Modem bytes are summed over the whole date for this app name, outside the interval loop,
        // but are later divided by the in-loop usage time.
        countModem(appDataTotal, appName, detailedAppsModemDataList);

        // Brightness, CPU and GPS are judged first and always; camera and modem follow in the
        // second overload and may be skipped once three flags are set.
        return countAppDetailTotal(detailBean, appDataTotal);
    }

    private DetailBean countAppDetailTotal(DetailBean detailBean, AppDataTotal appDataTotal) {
        FaultTreesThresholdParse instance = FaultTreesThresholdParse.getInstance();
        // 1、亮度策略，根据亮度值进行异常判断
        if (appDataTotal.totalBrightDuration != 0) {
            // Duration-weighted mean brightness with integer division, e.g. 200 for 1000 and 100
            // for 3000 gives (200000 + 300000) / 4000 = 125.
            long bright = appDataTotal.totalBright / appDataTotal.totalBrightDuration;
            String brightThresholdStr = instance.getThreshold("app_info_brightness",
                    "threshold");
            // A threshold that does not parse as an int is logged and that check is skipped,
            // leaving its flag unset and num unchanged.
            try {
                int brightThreshold = Integer.parseInt(brightThresholdStr);
                Log.i(TAG, "brightness" + "=" + bright + " " + "brightThreshold" + "=" + brightThreshold);
                if (bright >= brightThreshold) {
                    appDataTotal.num++;
                    detailBean.setIsBrightnessFlag(true);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "countAppDetailTotal() brightThreshold int parse exception.");
            }
        }
        // 2、CPU策略，根据CPU使用热点持续时间进行异常判断
        if (appDataTotal.totalCpuTime != 0) {
            // Busy time as a percentage of total interval time, e.g. 30000 busy over 120000 gives
            // 25.0; the float cast avoids integer division.
            float cpuPercent = (float) appDataTotal.totalCpuBusyTime / appDataTotal.totalCpuTime * HUNDRED;
            String cpuThresholdStr = instance.getThreshold("app_info_cpu", "threshold");
            try {
                int cpuThreshold = Integer.parseInt(cpuThresholdStr);
                Log.i(TAG, "cpuPercent" + "=" + cpuPercent + " " + "cpuThreshold" + "=" + cpuThreshold);
                if (cpuPercent >= cpuThreshold) {
                    appDataTotal.num++;
                    detailBean.setCpuFlag(true);
                }
            } catch (NumberFormatException e) {
                String error = " long parse exception.";
                Log.e(TAG, error);
            }
        }
        // 3、GPS策略，根据GPS使用热点持续时间进行异常判断
        if (appDataTotal.totalGnssAppDuration != 0) {
            // The two divisions by 60000 cancel, so e.g. 30000 GNSS over 120000 screen-on gives
            // 25.0; because the top counts screen-on plus screen-off time, the result can exceed
            // 100.
            float gpsPercent = appDataTotal.totalGnssDuration / SIXTY_THOUSAND /
                    (appDataTotal.totalGnssAppDuration / SIXTY_THOUSAND) * HUNDRED;
            String gpsThresholdStr = instance.getThreshold("app_info_gnss",
                    "threshold");
            try {
                int gpsThreshold = Integer.parseInt(gpsThresholdStr);
                Log.i(TAG, "gpsPercent" + "=" + gpsPercent + " " + "gpsThreshold" + "=" + gpsThreshold);
                if (gpsPercent >= gpsThreshold) {
                    appDataTotal.num++;
                    detailBean.setGpsFlag(true);
                }
            } catch (NumberFormatException e) {
                String error = " int parse exception.";
                Log.e(TAG, error);
            }
        }
        // Passes the already-fetched threshold parser on so the second half uses the same
        // instance.
        return countAppDetailTotal(detailBean, appDataTotal, instance);
    }

    private DetailBean countAppDetailTotal(DetailBean detailBean, AppDataTotal appDataTotal,
                                           FaultTreesThresholdParse instance) {
        // 5、照相机策略，根据照相机使用热点持续时间进行异常判断
        if (appDataTotal.totalCameraAppDuration != 0 && appDataTotal.num < THREE) {
            // Same cancelling ratio as GPS, e.g. 60000 camera time over 240000 screen-on time
            // gives 25.0.
            float cameraPercent = appDataTotal.totalCameraDuration / SIXTY_THOUSAND /
                    (appDataTotal.totalCameraAppDuration / SIXTY_THOUSAND) * HUNDRED;
            String cameraThresholdStr = instance.getThreshold("app_info_camera",
                    "threshold");
            try {
                int cameraThreshold = Integer.parseInt(cameraThresholdStr);
                Log.i(TAG, "cameraPercent" + "=" + cameraPercent + " total=" +
                        appDataTotal.totalCameraAppDuration + " cameraThreshold=" + cameraThreshold);
                if (cameraPercent >= cameraThreshold) {
                    appDataTotal.num++;
                    detailBean.setCameraFlag(true);
                }
            } catch (NumberFormatException e) {
                String error = "countAppDetailTotal() cameraThreshold int parse exception";
                Log.e(TAG, error);
            }
        }
        // 4、流量策略，根据流量速率以及应用使用时长进行统计
        if (appDataTotal.totalModeAppDuration != 0 && appDataTotal.num < THREE) {
            // Megabytes per hour of usage, e.g. 10 MB over 1,800,000 ms is 10 / 0.5 = 20.0.
            float dataPercent = (float) appDataTotal.totalModeData / KB
                    / KB / (appDataTotal.totalModeAppDuration / HOUR_MILLISECOND);
            // Usage time in minutes, e.g. 1,800,000 ms gives 30.0, compared with the app_duration
            // threshold.
            float duration = appDataTotal.totalModeAppDuration / SIXTY_THOUSAND;
            String modemThresholdStr = instance.getThreshold("app_info_modem_data",
                    "mode_data_speed");
            try {
                int modemThreshold = Integer.parseInt(modemThresholdStr);
                // Read only after mode_data_speed parses; if that fails, app_duration is never
                // read and both parts of the check are skipped together.
                String durationThresholdStr = instance.getThreshold("app_info_modem_data",
                        "app_duration");
                int durationThreshold = Integer.parseInt(durationThresholdStr);
                Log.i(TAG, "dataPercent" + "=" + dataPercent + " modemThreshold=" + modemThreshold +
                        " modemDuration=" + durationThreshold);
                // Both the data rate and the usage time must reach their thresholds, so short
                // bursts with a high rate are not flagged.
                if (dataPercent >= modemThreshold && duration >= durationThreshold) {
                    appDataTotal.num++;
                    detailBean.setModemFlag(true);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "int parse exception");
            }
        }
        // useTime is set only when none of the five checks flagged anything, including checks
        // skipped for zero totals or parse errors.
        if (appDataTotal.num == 0) {
            detailBean.setUseTime(true);
        }
        return detailBean;
    }

    /**
     * Expects the list sorted by time and with at least one element; for a single row the loop is
     * bypassed and one interval is returned as is.
     */
    private List<AppBatteryBean> mergeBatteryData(List<DetailedComponentBattery> list) {
        List<AppBatteryBean> appBatteryLists = new ArrayList<>(16);
        if (list.size() == 1) {
            AppBatteryBean appBatteryBean = new AppBatteryBean();
            appBatteryBean.setEndTime(list.get(0).getEndTime());
            appBatteryBean.setStartTime(list.get(0).getStartTime());
            appBatteryBean.setScrOnDuration(list.get(0).getScrOnDuration());
            appBatteryLists.add(appBatteryBean);
            return appBatteryLists;
        }
        long endTime = list.get(0).getEndTime();
        long startTime = list.get(0).getStartTime();
        int scrOnDuration = list.get(0).getScrOnDuration();
        // The loop's last index is list.size() - 2, so comparing i with size identifies the final
        // pair.
        int size = 2;
        for (int i = 0; i < list.size() - 1; i++) {
            long nowStimp = list.get(i + 1).getStartTime();
            long lastEtimp = list.get(i).getEndTime();
            // Touching rows extend the current interval and add up screen-on time; e.g. [0,10],
            // [10,20], [25,30] merge into [0,20], then the gap to 25 starts a new one.
            if (nowStimp == lastEtimp) {
                endTime = list.get(i + 1).getEndTime();
                scrOnDuration += list.get(i + 1).getScrOnDuration();
                // On the final pair the loop must not continue, or the merged interval would never
                // be emitted.
                if (i != list.size() - size) {
                    continue;
                }
            }
            AppBatteryBean appBatteryBean = new AppBatteryBean();
            appBatteryBean.setEndTime(endTime);
            appBatteryBean.setStartTime(startTime);
            appBatteryBean.setScrOnDuration(scrOnDuration);
            appBatteryLists.add(appBatteryBean);
            // After emitting, the next row starts a new interval; when the last pair was merged
            // this re-seeds from that row but adds nothing.
            startTime = nowStimp;
            endTime = list.get(i + 1).getEndTime();
            scrOnDuration = list.get(i + 1).getScrOnDuration();
            // When the final pair has a gap, the last row is emitted as its own interval here,
            // e.g. [25,30] in the example above; [0,10], [10,20] alone yields just [0,20].
            if (nowStimp != lastEtimp && i == list.size() - size) {
                AppBatteryBean lastBean = new AppBatteryBean();
                lastBean.setEndTime(endTime);
                lastBean.setStartTime(startTime);
                lastBean.setScrOnDuration(scrOnDuration);
                appBatteryLists.add(lastBean);
            }
        }
        return appBatteryLists;
    }

    /**
     * Only samples that start and end inside the window count; a sample crossing either edge is
     * dropped completely.
     */
    private void countBrightness(long startTime, long endTime,
                                 AppDataTotal appDataTotal, List<RawBackwardScreenBrigthness> screenBrigthnessList) {
        for (RawBackwardScreenBrigthness screenBright : screenBrigthnessList) {
            if (screenBright.getStartTime() >= startTime
                    && screenBright.getEndTime() <= endTime) {
                int brightness = screenBright.getBrightness();
                int duration = screenBright.getDuration();
                // The long cast makes brightness × duration a 64-bit product, keeping large
                // durations from overflowing int.
                appDataTotal.totalBright = appDataTotal.totalBright + brightness * (long) duration;
                appDataTotal.totalBrightDuration = appDataTotal.totalBrightDuration + duration;
            }
        }
    }

    /**
     * Only screen-on busy time from samples fully inside the window is added.
     */
    private void countCpu(long startTime, long endTime, AppDataTotal appDataTotal,
                          List<RawBackwardCpuFrequenciesTime> list) {
        for (RawBackwardCpuFrequenciesTime cpuFrequenciesTime : list) {
            if (cpuFrequenciesTime.getStartTime() >= startTime &&
                    cpuFrequenciesTime.getEndTime() <= endTime) {
                appDataTotal.totalCpuBusyTime += cpuFrequenciesTime.getScreenOnBusyTime();
            }
        }
        // The whole window length is added even when no sample matched, which lowers the CPU
        // percentage for such intervals.
        appDataTotal.totalCpuTime += (endTime - startTime);
    }

    /**
     * GNSS rows must match both the window and the app name, while the denominator is this app's
     * screen-on time for the interval.
     */
    private void countGnss(AppDataTotal appDataTotal, String appName, AppBatteryBean appBatteryBean,
                           List<DetailedApplicationsGnss> list) {
        for (DetailedApplicationsGnss gnss : list) {
            if (gnss.getStartTime() >= appBatteryBean.getStartTime() &&
                    gnss.getEndTime() <= appBatteryBean.getEndTime() && appName.equals(gnss.getName())) {
                appDataTotal.totalGnssDuration += (gnss.getScreenOnDuration() + gnss.getScreenOffDuration());
            }
        }
        // 累计应用亮屏使用时长
        appDataTotal.totalGnssAppDuration += appBatteryBean.getScrOnDuration();
    }

    private void countCamera(AppDataTotal appDataTotal, String appName, AppBatteryBean appBatteryBean,
                             List<DetailedApplicationsCamera> list) {
        for (DetailedApplicationsCamera camera : list) {
            if (camera.getStartTime() >= appBatteryBean.getStartTime() &&
                    camera.getEndTime() <= appBatteryBean.getEndTime() && appName.equals(camera.getName())) {
                appDataTotal.totalCameraDuration += (camera.getScreenOnDuration() +
                        camera.getScreenOffDuration());
            }
        }
        // Adds the same screen-on time that countGnss adds, so the GPS and camera percentages
        // share a denominator.
        appDataTotal.totalCameraAppDuration += appBatteryBean.getScrOnDuration();
    }

    private void countModem(AppDataTotal appDataTotal, String appName, List<DetailedApplicationsModemData> list) {
        for (DetailedApplicationsModemData data : list) {
            if (appName.equals(data.getName())) {
                // Screen-on and screen-off traffic in both directions are added together.
                appDataTotal.totalModeData += data.getScreenOffRxBytes() +
                        data.getScreenOffTxBytes() + data.getScreenOnRxBytes() + data.getScreenOnTxBytes();
            }
        }
    }

    /**
     * Per-call accumulator created in countAppDetail; num counts the flags set so far and caps the
     * later checks.
     */
    private static class AppDataTotal {
        // 1、亮度值统计相关
        long totalBright = 0;
        long totalBrightDuration = 0;
        // 2、CPU使用状态相关
        long totalCpuTime = 0;
        long totalCpuBusyTime = 0;
        // 3、GPS使用状态相关
        long totalGnssDuration = 0;
        long totalGnssAppDuration = 0;
        // 4、照相机使用状态相关
        long totalCameraDuration = 0;
        long totalCameraAppDuration = 0;
        // 5、流量使用状态相关
        long totalModeData = 0;
        long totalModeAppDuration = 0;
        // 异常条件计数
        int num = 0;
    }

    /**
     * One merged usage interval: start, end and summed screen-on time of the touching battery rows
     * it covers.
     */
    public static class AppBatteryBean {
        private long mStartTime;
        private long mEndTime;
        private int mScrOnDuration;

        public long getStartTime() {
            return mStartTime;
        }

        public void setStartTime(long startTime) {
            mStartTime = startTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        public void setEndTime(long endTime) {
            mEndTime = endTime;
        }

        public int getScrOnDuration() {
            return mScrOnDuration;
        }

        public void setScrOnDuration(int scrOnDuration) {
            mScrOnDuration = scrOnDuration;
        }
    }
}
