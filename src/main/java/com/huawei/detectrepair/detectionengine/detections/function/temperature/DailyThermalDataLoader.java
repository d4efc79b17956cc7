/*
 * Builds an hour-by-hour view of the device's high-temperature scenes over the last 24 hours, and
 * from it a list of the apps that were in the foreground when heat peaked. Raw scenes come from
 * today's table plus a week of history, which is read from the history database file if it exists
 * and from another source if not. getLastDayThermalRecords must run first: it fills the hour map
 * that getThermalAppDetailList reads, and it resets the selection index so that the next detail
 * call rebuilds. One shared instance holds all this state, and clear drops that instance and
 * releases its data sources. Static helpers map a temperature to a comfort degree and read the
 * shell-frame temperature file.
 */
package com.huawei.detectrepair.detectionengine.detections.function.temperature;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.os.BuildEx;
import com.huawei.detectrepair.detectionengine.detections.interaction.thermal.HeatingApp;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainChartDataFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainTableToday;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.ObtainThermalFromDataLog;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.huawei.hwdetectrepair.commonlibrary.history.utils.ThermalUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileOpenHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * load daily thermal data
 *
 */
public class DailyThermalDataLoader {
    private static final String TAG = "DailyThermalData";

    /**
     * Index for getThermalAppDetailList that selects every hour instead of a single hour position.
     */
    public static final int SELECT_ITEM_ALL = -1;

    /**
     * Index that keeps the cached app list and only refreshes whether each app is running.
     */
    public static final int NOT_UPDATE = -2;

    /**
     * Sentinel set after each refresh. It differs from both public indexes and from every hour
     * position, so the next detail request always rebuilds the list.
     */
    private static final int NOT_INITIAL = -3;

    /**
     * Divisor that turns the shell file's millidegree reading into whole degrees, e.g. 41250 /
     * 1000 = 41.25, which the int cast makes 41.
     */
    private static final int TEMP_HIGH_PRECISION = 1000;

    /**
     * Compared against brightness modulo BRIGHTNESS_UNIT, so a raw 10450 gives 450, which is above
     * 400 and counts as high.
     */
    private static final int HIGH_BRIGHTNESS_THRESHOLD = 400;

    private static final int BRIGHTNESS_UNIT = 10000;

    /**
     * Signal levels at or below this value count as weak.
     */
    private static final int WEAK_SIGNAL_THRESHOLD = 3;

    /**
     * Caps new package entries. A new one is admitted while the map holds ten or fewer, so the map
     * can grow to eleven.
     */
    private static final int APP_COUNT_LIMIT = 10;

    private static final int INITIAL_CAPACITY_THERMAL_COUNT = 1;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object.
     */
    private static volatile DailyThermalDataLoader sInstance;

    private ObtainTableToday mObtainTableToday;

    private ObtainChartDataFromDubai mObtainDataFromDubai;

    /**
     * Hour buckets keyed by each hour's formatted start time. Insertion order runs from the oldest
     * hour to the current hour, and that order is what hour indexes count against.
     */
    private final Map<String, ThermalRecordInHour> mThermalSeceRecords = new LinkedHashMap<>(24);

    /**
     * Per-package app entries. A refresh does not empty this map; it lives until the instance is
     * cleared, and rebuilds only reset each entry's status.
     */
    private final Map<String, HeatingApp> mHeatingApplications = new LinkedHashMap<>(APP_COUNT_LIMIT);

    /**
     * The same list object is returned to every caller and refilled in place on each rebuild.
     */
    private final List<HeatingApp> mLastAppList = new ArrayList<>(APP_COUNT_LIMIT);

    private int mLastIndex = NOT_INITIAL;

    private ObtainThermalFromDataLog mObtainDataFromData;

    private boolean mIsNtcLapsed = false;

    private DailyThermalDataLoader() {}

    /**
     * single class
     *
     * @return instance
     */
    public static DailyThermalDataLoader getInstance() {
        if (sInstance == null) {
            synchronized (DailyThermalDataLoader.class) {
                if (sInstance == null) {
                    sInstance = new DailyThermalDataLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Later puts replace earlier ones, so a today scene overwrites a history scene with the same
     * formatted peak time. The result follows HashMap order, not time order.
     */
    private List<RawThermalHeatScene> getAllRawRecords(Context context) {
        mObtainTableToday = ObtainTableToday.getInstance(ThermalUtils.getTodayDatabase(),
                "high_thermal_info_tab", true);
        List<RawThermalHeatScene> rthsList = mObtainTableToday.getRawThermalHeatSceneListToday();

        List<RawThermalHeatScene> ctsList;
        File file = new File(ThermalUtils.getHistoryDatabase());
        if (file.exists()) {
            mObtainDataFromData = ObtainThermalFromDataLog.getInstance(context);
            ctsList = mObtainDataFromData.getHighThermalInfoInWeek();
        } else {
            mObtainDataFromDubai = ObtainChartDataFromDubai.getInstance(context);
            ctsList = mObtainDataFromDubai.getRawThermalHeatScenesInWeek();
        }
        Map<String, RawThermalHeatScene> allThermalScenes = new HashMap<>(ctsList.size() + rthsList.size());
        for (RawThermalHeatScene scene : ctsList) {
            allThermalScenes.put(scene.getFormattedTopTime(), scene);
        }
        for (RawThermalHeatScene scene : rthsList) {
            allThermalScenes.put(scene.getFormattedTopTime(), scene);
        }
        return new ArrayList<>(allThermalScenes.values());
    }

    /**
     * call it when refresh page
     *
     * @param context context
     */
    public Map<String, ThermalRecordInHour> getLastDayThermalRecords(Context context) {
        // Resetting mLastIndex to NOT_INITIAL forces the next app-detail request to rebuild from
        // the new buckets.
        mThermalSeceRecords.clear();
        mIsNtcLapsed = false;
        mLastIndex = NOT_INITIAL;
        List<RawThermalHeatScene> rawThermalHeatScenes = getAllRawRecords(context);
        if (NullUtil.isNull(rawThermalHeatScenes)) {
            Log.e(TAG, "empty raw thermal records");
        } else {
            Log.e(TAG, "getLastDayThermalRecords: raw size" + rawThermalHeatScenes.size());
        }
        LocalDateTime localDateTime = LocalDateTime.now();
        ZoneOffset zoneOffset = OffsetDateTime.now().getOffset();

        // The window ends at the start of the next hour. For example, at 14:25 currentHour is
        // 15:00; i=24 gives yesterday 14:00–15:00 and i=1 gives today 14:00–15:00, so the current
        // partial hour is the last bucket.
        LocalDateTime nextHourTime = localDateTime.plusHours(1);
        LocalDateTime currentHour = LocalDateTime.of(nextHourTime.getYear(), nextHourTime.getMonth(),
                nextHourTime.getDayOfMonth(), nextHourTime.getHour(), 0, 0);
        for (int i = 24; i > 0; i--) {
            List<RawThermalHeatScene> appliedList = new ArrayList<>(INITIAL_CAPACITY_THERMAL_COUNT);
            LocalDateTime begin = currentHour.minusHours(i);
            LocalDateTime end = currentHour.minusHours(i - 1L);
            long beginInMillis = begin.toInstant(zoneOffset).toEpochMilli();
            long endInMillis = end.toInstant(zoneOffset).toEpochMilli();
            for (RawThermalHeatScene scene : rawThermalHeatScenes) {
                // Intervals are half-open, so a scene stamped exactly on an hour boundary falls
                // into the later bucket.
                if (scene.getTopTimeStamp() >= beginInMillis && scene.getTopTimeStamp() < endInMillis) {
                    getHeatAppBean(context, appliedList, scene);
                }
            }
            String timePoint = DateUtil.dateLongToStr(beginInMillis,
                    "yyyy-MM-dd HH:mm:ss");
            // An hour with no kept scene still gets an entry, a default 35-degree record, so the
            // map has 24 entries unless a lapse stops the loop.
            if (NullUtil.isNull(appliedList)) {
                mThermalSeceRecords.put(timePoint, createDefaultRecord(beginInMillis));
                continue;
            }
            ThermalRecordInHour thermalRecordInHour = new ThermalRecordInHour();
            // If any scene in the hour reports lapsed sensors, the loop stops and the whole map is
            // emptied below. An empty result therefore signals a lapse, not missing data.
            mIsNtcLapsed = addMatchedRecordToHour(thermalRecordInHour, appliedList);
            if (mIsNtcLapsed) {
                break;
            }
            mThermalSeceRecords.put(timePoint, thermalRecordInHour);
        }
        if (mIsNtcLapsed) {
            mThermalSeceRecords.clear();
        }
        return mThermalSeceRecords;
    }

    /**
     * Adds the scene only when its foreground package resolves to a non-empty display name. Scenes
     * from unnamed packages are dropped before bucketing.
     */
    private void getHeatAppBean(Context context, List<RawThermalHeatScene> appliedList, RawThermalHeatScene scene) {
        HeatingApp app = new HeatingApp();
        app.setPkgName(scene.getCurrentPackage());
        if (!TextUtils.isEmpty(app.getDisplayName(context))) {
            appliedList.add(scene);
        }
    }

    /**
     * Placeholder for an hour with no kept scene, stamped at the hour start with a 35-degree top
     * temperature.
     */
    private ThermalRecordInHour createDefaultRecord(long timeStamp) {
        ThermalSeceRecord defaultRecord = new ThermalSeceRecord();
        defaultRecord.setTopTemp(35);
        defaultRecord.setTopTimeStamp(timeStamp);
        ThermalRecordInHour recordInHour = new ThermalRecordInHour();
        recordInHour.addRecord(defaultRecord);
        return recordInHour;
    }

    /**
     * Returns true on the first lapsed scene and leaves the hour half filled; the caller then
     * discards every bucket.
     */
    private boolean addMatchedRecordToHour(ThermalRecordInHour recordInHour,
            List<RawThermalHeatScene> appliedList) {
        for (RawThermalHeatScene rawThermalScene : appliedList) {
            ThermalSeceRecord record = new ThermalSeceRecord();
            record.setIsNtcLapsed(rawThermalScene.getApTemperature(), rawThermalScene.getPaTemperature(),
                    rawThermalScene.getBatteryTemperature(), rawThermalScene.getChargerTemperature());
            if (record.isNtcLapsed()) {
                return true;
            }
            record.setTopTemp(rawThermalScene.getTopTemperature());
            record.setForeApp(rawThermalScene.getCurrentPackage());
            record.setTopTimeStamp(rawThermalScene.getTopTimeStamp());
            addThermalCauses(record, rawThermalScene);
            recordInHour.addRecord(record);
        }
        return false;
    }

    private void addThermalCauses(ThermalSeceRecord record, RawThermalHeatScene rawThermalScene) {
        // Both CPU load and CPU energy must exceed 300 for the overload cause.
        if (rawThermalScene.getCpuLoad() > 300
                && rawThermalScene.getCpuEnergy() > 300) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.CPU_OVER_LOAD);
        }

        if (isInCharge(rawThermalScene)) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.USING_IN_CHARGE);
        }

        if (rawThermalScene.getSignalLevel() <= WEAK_SIGNAL_THRESHOLD) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.WEAK_SIGNAL);
        }

        if (isUsing5G(rawThermalScene)) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.NETWORK_5G);
        }

        if (isMultiBgTask(rawThermalScene)) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.BACKGROUND_TASK);
        }
        if (rawThermalScene.getRxSpeed() + rawThermalScene.getTxSpeed() > 5000) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.DATA_TRANSFORM);
        }

        // Brightness is checked only when the EMUI SDK level is above 24.
        if (BuildEx.VERSION.EMUI_SDK_INT > 24
                && Math.floorMod(rawThermalScene.getBrightness(), BRIGHTNESS_UNIT) > HIGH_BRIGHTNESS_THRESHOLD) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.HING_SCREEN_BRIGHTNESS);
        }
        if (rawThermalScene.getAbientTemperatureTwo() >= 35) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.HIGH_AMBIENT_TEMPERATURE);
        }

        // camera model special situation
        if (ThermalConst.LIST_CAMERA_MODELS.contains(rawThermalScene.getCameraModel())) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.SPECIAL_CAMERA_MODE);
        }

        // Every record ends up with at least one cause; THERMAL_NORMAL is the fallback when no
        // check matched.
        if (record.getThermalCauses().isEmpty()) {
            record.addThermalCause(ThermalSeceRecord.ThermalReason.THERMAL_NORMAL);
        }
    }

    private boolean isInCharge(RawThermalHeatScene rawThermalScene) {
        // A positive charger state alone is enough. Otherwise the scene counts as charging when
        // charging covers more than 30% of its span, e.g. 40 of 100 gives 0.4.
        if (rawThermalScene.getChargerState() > 0) {
            return true;
        }
        long chargeDur = rawThermalScene.getChargeDur();
        long allDur = rawThermalScene.getEndTime() - rawThermalScene.getStartTime();
        // Returns false for a zero span rather than dividing by it, and also when there is no
        // charge time.
        if (chargeDur <= 0 || allDur == 0) {
            return false;
        }
        return (float) chargeDur / allDur > 0.3F;
    }

    private boolean isUsing5G(RawThermalHeatScene rawThermalScene) {
        int signalKind = rawThermalScene.getSignalKind();
        // Only scenes that pass this signal-kind or modem-mode gate are tested further. The sum of
        // the two top modem powers must then exceed 250.
        if (signalKind == 9 || rawThermalScene.getModemMode() == 6) {
            return rawThermalScene.getModemTopOnePower()
                    + rawThermalScene.getModemTopTwoPower() > 250;
        }
        return false;
    }

    private boolean isMultiBgTask(RawThermalHeatScene rawThermalScene) {
        return rawThermalScene.getTopBgAppPower() > 100;
    }

    /**
     * get app detail
     *
     * @param context context
     * @param index index
     * @return list
     */
    public List<HeatingApp> getThermalAppDetailList(Context context, int index) {
        // When the same index is requested again, or NOT_UPDATE is passed, only each cached app's
        // status is refreshed (1 running, 0 not). NOT_UPDATE also overwrites mLastIndex, so asking
        // for the previous index afterwards triggers a rebuild.
        if (mLastIndex == index || index == NOT_UPDATE) {
            mLastIndex = index;
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = CommonUtils.getRunningTasks(context);
            for (HeatingApp app : mLastAppList) {
                if (CommonUtils.isAppRunning(runningTaskInfos, app.getPkgName())) {
                    app.setStatus(1);
                } else {
                    app.setStatus(0);
                }
            }
            return mLastAppList;
        }
        // A rebuild empties the returned list and resets every cached app's status, then refills
        // the list from the selected hours.
        mLastIndex = index;
        mLastAppList.clear();
        mHeatingApplications.forEach((key, app) -> app.clearStatus());
        getHeatingAppList(context, mLastIndex);
        return mLastAppList;
    }

    private void getHeatingAppList(Context context, int index) {
        List<String> recordedList = new ArrayList<>();
        int cur = 0;
        for (Map.Entry<String, ThermalRecordInHour> entry : mThermalSeceRecords.entrySet()) {
            // Because of short-circuiting, cur advances only when a single hour is requested.
            // Position 0 is then the oldest bucket and 23 the current hour.
            if (index == SELECT_ITEM_ALL || index == cur++) {
                addHeatingApp(context, recordedList, entry.getValue());
            }
        }
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = CommonUtils.getRunningTasks(context);
        // Apps are added in the order their package was first seen across the selected hours.
        recordedList.forEach((pkgName) -> {
            HeatingApp hApp = mHeatingApplications.get(pkgName);
            if (NullUtil.isNull(hApp)) {
                return;
            }
            // Running apps are marked 1 and unselected; apps that are not running keep the status
            // that was reset before the rebuild.
            if (CommonUtils.isAppRunning(runningTaskInfos, pkgName)) {
                hApp.setStatus(1);
                hApp.setIsSelect(false);
            }
            mLastAppList.add(hApp);
        });
    }

    private void addHeatingApp(Context context, List<String> recordedList, ThermalRecordInHour recordInHour) {
        for (ThermalSeceRecord record : recordInHour.getThermalRecordList()) {
            ThermalSeceRecord.ApplicationInfo foreApp = record.getForeApp();
            if (NullUtil.isNull(foreApp)) {
                continue;
            }
            String pkgName = foreApp.getPkgName();
            HeatingApp hApp = null;
            // Reuses the cached entry so that records from several hours accumulate on one app. A
            // new entry is created only while the map is within the cap.
            if (mHeatingApplications.containsKey(pkgName) && !NullUtil.isNull(mHeatingApplications.get(pkgName))) {
                hApp = mHeatingApplications.get(pkgName);
            } else if (mHeatingApplications.size() <= APP_COUNT_LIMIT) {
                hApp = new HeatingApp();
                hApp.setPkgName(pkgName);
            }

            // Skips records whose package is over the cap, empty, or lacks a display name, so
            // those never reach the list.
            if (NullUtil.isNull(hApp) || TextUtils.isEmpty(hApp.getPkgName())) {
                continue;
            }
            if (TextUtils.isEmpty(hApp.getDisplayName(context))) {
                continue;
            }
            HeatingApp.ThermalRecord hRecord = new HeatingApp.ThermalRecord();
            hRecord.setTemp(record.getTopTemp());
            hRecord.setTime(record.getTopTimeStamp());
            record.getThermalCauses().forEach(hRecord::addThermalCause);
            hApp.addThermalRecord(hRecord);
            mHeatingApplications.put(pkgName, hApp);
            // Keeps recordedList free of duplicates even when one package appears in many records.
            if (!recordedList.contains(pkgName)) {
                recordedList.add(pkgName);
            }
        }
    }

    /**
     * get the degree of thermal
     *
     * @param currEightTemp temperature
     * @return thermal degree
     */
    public static ThermalConst.ThermalDegree getThermalDegree(int currEightTemp) {
        // Bands: below 37 is comfort, 37–40 warm, 41–43 hot, above 43 scald; e.g. 40 is WARM and
        // 41 is HOT.
        if (currEightTemp < 37) {
            return ThermalConst.ThermalDegree.COMFORT;
        } else if (currEightTemp <= 40) {
            return ThermalConst.ThermalDegree.WARM;
        } else if (currEightTemp <= 43) {
            return ThermalConst.ThermalDegree.HOT;
        } else {
            return ThermalConst.ThermalDegree.SCALD;
        }
    }

    /**
     * read shell frame temperature
     * @return shell temperature
     */
    public static int getShellTemp() {
        // Falls back to 35 when the file is empty or holds anything but digits. isDigitsOnly
        // rejects a sign or a decimal point, so a negative reading also yields 35.
        String shellTemp = FileOpenHelper.readFile("/sys/class/hw_thermal/temp/shell_frame/temp").trim();
        int shellTempValue = 35;
        if (!TextUtils.isEmpty(shellTemp)) {
            if (!TextUtils.isDigitsOnly(shellTemp)) {
                return shellTempValue;
            }
            try {
                shellTempValue = (int) (Float.parseFloat(shellTemp) / TEMP_HIGH_PRECISION);
            } catch (NumberFormatException e) {
                shellTempValue = 35;
            }
        }
        return shellTempValue;
    }

    /**
     * class for single thermal hour
     */
    public static class ThermalRecordInHour {
        /**
         * Starts at 0 and rises to the highest top temperature among the added records. Null
         * records are ignored.
         */
        int mTopTemp = 0;

        // the list of ThermalSeceRecord in one hour
        List<ThermalSeceRecord> mThermalRecordList = new ArrayList<>();

        /**
         * add the record in the hour
         *
         * @param thermalSeceRecord record
         */
        public void addRecord(ThermalSeceRecord thermalSeceRecord) {
            if (NullUtil.isNull(thermalSeceRecord)) {
                return;
            }
            if (mTopTemp < thermalSeceRecord.getTopTemp()) {
                mTopTemp = thermalSeceRecord.getTopTemp();
            }
            mThermalRecordList.add(thermalSeceRecord);
        }

        /**
         * get the list of thermal record
         *
         * @return list
         */
        public List<ThermalSeceRecord> getThermalRecordList() {
            return mThermalRecordList;
        }

        /**
         * get top temperature
         *
         * @return temperature
         */
        public int getTopTemp() {
            return mTopTemp;
        }
    }

    /**
     * clear instance
     */
    public void clear() {
        // Nulling the singleton makes the next getInstance build a new object, while this object
        // still holds its data sources, which are released below.
        if (!NullUtil.isNull(sInstance)) {
            synchronized (DailyThermalDataLoader.class) {
                sInstance = null;
            }
        }

        if (!NullUtil.isNull(mObtainTableToday)) {
            mObtainTableToday.clear();
        }

        if (!NullUtil.isNull(mObtainDataFromDubai)) {
            mObtainDataFromDubai.clear();
        }

        if (!NullUtil.isNull(mObtainDataFromData)) {
            mObtainDataFromData.clear();
        }
    }
}
