/*
 * Builds, once per process, an in-memory copy of dubai database rows for charts. All loading
 * happens in the private constructor, which runs the first time getInstance is called. It dumps
 * the database, lists the dubai files in the chosen directory and extracts any archive into the
 * database directory. It then opens each database with ObtainDbTable for a fixed table list and
 * passes every table name and cursor it reports to a switch method, which turns rows into table
 * objects and appends them to one of the lists below. Utils.getConsumptionSelf() == 1 selects the
 * consumption tables and switches; any other value selects the power-thermal and NFF groups.
 * Getters hand out the live lists, and clear() drops the singleton so the next getInstance reloads
 * everything.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;
import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DailyMiscData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalCpu;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DebugAbnormalPowerOffLeak;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsCamera;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsDisplay;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsGnss;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsModemData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedApplicationsWifiData;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentBattery;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentModem;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedComponentWifiP2pGo;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedSystemSuspend;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.DetailedWifiAp;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsAccounting;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyApplicationsDisplay;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HourlyComponentBattery;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawAppType;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardCpuFrequenciesTime;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardModemLtePhy;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardModemNrPhy;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardScreenBrigthness;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBackwardWifiActivityDuration;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBatterySleepCurrent;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawBatteryState;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardAudioVolume;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardFeatureState;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawForwardPowerSavingMode;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawUsbDevice;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawWirelessReverseCharge;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the dubai database tables and keeps their rows for chart display
 *
 */
public class ObtainChartDataFromDubai {
    /**
     * Only the starting capacity of some lists; they still grow past it as rows arrive.
     */
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Suffix added to a database path to find the journal file beside it, which is deleted once
     * the database has been read.
     */
    private static final String JOURNAL = "-journal";
    private static final String TAG = "ObtainChartDataFromDubai";
    /**
     * Matched as a substring of the lower-cased file name, so a name with "zip" anywhere in it,
     * not only as an extension, is handled as an archive.
     */
    private static final String ZIP_STRING = "zip";
    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * reference before construction has finished.
     */
    private static volatile ObtainChartDataFromDubai sObtainChartData;

    private Context mContext = null;

    /**
     * Each list keeps growing as more database files are read, so rows from every file in the
     * directory end up in the same list.
     */
    private List<HourlyApplicationsAccounting> mHourlyApplicationAccountingInWeekList;
    private List<HourlyComponentBattery> mHourlyComponentBatteryInWeekList;
    private List<RawBatteryState> mRawBatteryStateInWeekList;
    private List<RawThermalHeatScene> mRawThermalHeatScenesInWeekList;

    /**
     * Package name to app type. It is rebuilt from mRawAppTypeList after each database in the NFF
     * path and is never filled in consumption mode.
     */
    private Map<String, Integer> mRawAppTypeMap;
    /**
     * Filled in both modes, because both dealTableNameSwitch and dealTableNameConsumption handle
     * the detailed_component_wifi_ap table.
     */
    private List<DetailedWifiAp> mDetailedWifiApWeekList;

    private List<DailyMiscData> mDialyMiscDataWeekList;

    private List<DebugAbnormalPowerOffLeak> mDebugAbnormalPowerOffLeakWeekList;

    private List<DebugAbnormalCpu> mDebugAbnormalCpuWeekList;

    private List<DetailedComponentBattery> mDetailedComponentBatteryWeekList;

    /**
     * Display rows from the NFF app group only; consumption mode puts the same table into
     * mDetailedAppDisplayList.
     */
    private List<DetailedApplicationsDisplay> mDetailedAppDisplayWeekList;

    private List<RawBackwardScreenBrigthness> mBrigthnessArrayWeekList;

    private List<DetailedApplicationsModemData> mAppsModemDataWeekList;

    /**
     * Wi-Fi data rows from the NFF app group only; consumption mode puts the same table into
     * mAppsWifiDataList.
     */
    private List<DetailedApplicationsWifiData> mAppsWifiDataWeekList;

    private List<DetailedComponentModem> mDetailedModemWeekList;

    private List<RawForwardAudioVolume> mRawAudioVolumeWeekList;

    private List<DetailedApplicationsCamera> mDetailedAppsCameraWeekList;

    private List<RawBackwardWifiActivityDuration> mRawWifiActyDurWeekList;

    private List<DetailedComponentWifiP2pGo> mDetailedWifiP2pWeekList;

    private List<RawUsbDevice> mRawUsbDeviceWeekList;

    private List<RawWirelessReverseCharge> mRawReverseChargeWeekList;

    private List<DetailedSystemSuspend> mDetailedSystemSuspendWeekList;

    private List<RawBatterySleepCurrent> mRawBatterySleepCurrentWeekList;

    /**
     * Collects raw_app_type rows from every database read so far. fillRawAppTypeMap scans the
     * whole list again after each database.
     */
    private List<RawAppType> mRawAppTypeList;

    private List<RawBackwardModemNrPhy> mRawBackwardModemNrPhyWeekList;

    private List<RawBackwardModemLtePhy> mRawBackwardModemLtePhyWeekList;

    /**
     * Consumption-mode counterpart of mDetailedAppDisplayWeekList, filled by
     * dealTableNameConsumption1.
     */
    private List<DetailedApplicationsDisplay> mDetailedAppDisplayList;

    /**
     * Consumption-mode counterpart of mAppsWifiDataWeekList, filled by dealTableNameConsumption1.
     */
    private List<DetailedApplicationsWifiData> mAppsWifiDataList;

    private List<RawBackwardCpuFrequenciesTime> mAppsCpuFrequenciesWeekList;

    private List<DetailedApplicationsGnss> mDetailedAppsGnssWeekList;

    private List<RawForwardFeatureState> mRawForwardFeatureStateWeekList;

    private List<RawForwardPowerSavingMode> mRawForwardPowerSavingModeList;

    private List<HourlyApplicationsDisplay> mHourlyApplicationsDisplay;

    /**
     * Set once in the constructor. It also decides which directory is scanned for database files.
     */
    private boolean mIsDumpDubaiSuccess;

    /**
     * Directory scanned for dubai files, kept so callers can read it back through
     * getDubaiFilePath.
     */
    private String mDubaiFilePath;

    /**
     * Every list is created before any early return, so the getters never return null even when no
     * file is found or a dump fails.
     */
    private ObtainChartDataFromDubai(Context context) {
        mHourlyApplicationAccountingInWeekList = new ArrayList<>(INIT_LIST_SIZE);
        mHourlyComponentBatteryInWeekList = new ArrayList<>(INIT_LIST_SIZE);
        mRawBatteryStateInWeekList = new ArrayList<>(INIT_LIST_SIZE);
        mRawThermalHeatScenesInWeekList = new ArrayList<>(INIT_LIST_SIZE);
        mRawAppTypeMap = new HashMap<>(16);
        mDetailedWifiApWeekList = new ArrayList<>(16);
        mDialyMiscDataWeekList = new ArrayList<>(16);
        mDebugAbnormalPowerOffLeakWeekList = new ArrayList<>(16);
        mDebugAbnormalCpuWeekList = new ArrayList<>(16);
        mDetailedComponentBatteryWeekList = new ArrayList<>(16);
        mDetailedAppDisplayWeekList = new ArrayList<>(16);
        mBrigthnessArrayWeekList = new ArrayList<>(16);
        mAppsModemDataWeekList = new ArrayList<>(16);
        mAppsWifiDataWeekList = new ArrayList<>(16);
        mDetailedModemWeekList = new ArrayList<>(16);
        mRawAudioVolumeWeekList = new ArrayList<>(16);
        mDetailedAppsCameraWeekList = new ArrayList<>(16);
        mRawWifiActyDurWeekList = new ArrayList<>(16);
        mDetailedWifiP2pWeekList = new ArrayList<>(16);
        mRawUsbDeviceWeekList = new ArrayList<>(16);
        mRawReverseChargeWeekList = new ArrayList<>(16);
        mDetailedSystemSuspendWeekList = new ArrayList<>(16);
        mRawBatterySleepCurrentWeekList = new ArrayList<>(16);
        mRawAppTypeList = new ArrayList<>(16);
        mRawBackwardModemNrPhyWeekList = new ArrayList<>(16);
        mRawBackwardModemLtePhyWeekList = new ArrayList<>(16);
        mDetailedAppDisplayList = new ArrayList<>(16);
        mAppsWifiDataList = new ArrayList<>(16);

        mAppsCpuFrequenciesWeekList = new ArrayList<>(16);
        mDetailedAppsGnssWeekList = new ArrayList<>(16);
        mRawForwardFeatureStateWeekList = new ArrayList<>(16);
        mRawForwardPowerSavingModeList = new ArrayList<>(INIT_LIST_SIZE);
        mHourlyApplicationsDisplay = new ArrayList<>(INIT_LIST_SIZE);
        mContext = context;
        // The dump is attempted once per instance. A success reads from the dump subdirectory; a
        // failure falls back to the parent dubai directory.
        mIsDumpDubaiSuccess = DubaiUtil.dumpDubaiDatabase(false);
        if (mIsDumpDubaiSuccess) {
            Log.i(TAG, "dumpDubaiDatabase success");
            mDubaiFilePath = "/data/log/dubai/dump";
        } else {
            Log.e(TAG, "dumpDubaiDatabase fail");
            mDubaiFilePath = "/data/log/dubai";
        }
        // If NullUtil flags the file list, the constructor returns early. The instance still
        // becomes the singleton, with every list empty, until clear() is called.
        List<String> dubaiFileList = DubaiHiViewUtils
                .getFileList(mDubaiFilePath, "dubai", true);
        if (NullUtil.isNull(dubaiFileList)) {
            Log.w(TAG, "dubaiFileList is empty");
            return;
        }

        // The table list is built once and reused for every file. In the NFF branch the same four
        // groups are checked again in obtainNffData to pick a switch, so a table added here also
        // needs a case there or its rows are dropped.
        List<String> tableList = new ArrayList<>(INIT_LIST_SIZE);
        if (Utils.getConsumptionSelf() == 1) {
            tableList.addAll(DubaiUtil.CUNSUMPTION_TOTAL_TABLES);
        } else {
            tableList.addAll(DubaiUtil.POWER_THERMAL_TOTAL_TABLE);
            tableList.addAll(DubaiUtil.CONSUMPTION_NFF_BATTERY_TOTAL_TABLES);
            tableList.addAll(DubaiUtil.CONSUMPTION_NFF_APP_TOTAL_TABLES);
            tableList.addAll(DubaiUtil.CONSUMPTION_NFF_SETTING_INFO_TOTAL_TABLES);
        }
        // Files are read in the order the helper returns them. Rows are appended in that order, so
        // earlier files' rows come first in each list.
        for (String filePath : dubaiFileList) {
            File dubaiFile = new File(filePath);
            // A path that no longer exists is skipped without a log entry.
            if (!dubaiFile.exists()) {
                continue;
            }

            // Lower-casing with the default locale makes the match case-insensitive, so
            // "Dubai.ZIP" is also extracted.
            if (dubaiFile.getName().toLowerCase(Locale.getDefault()).contains(ZIP_STRING)) {
                // Extracts into the app's database directory and returns the paths of the
                // extracted files. A flagged result skips this archive but keeps the loop going.
                List<String> unzipFilePathList = ZipUtils.upZipFile(dubaiFile,
                        ParametersUtils.getDatabaseDir());
                if (NullUtil.isNull(unzipFilePathList)) {
                    Log.e(TAG, "failed to obtain unzip file path of backup zip file.");
                    continue;
                }
                // zipFileTemp reads each extracted database and then deletes it, so extracted
                // copies do not pile up in the database directory.
                zipFileTemp(tableList, unzipFilePathList);
            } else {
                // Plain databases are read where they are. Only their journal is deleted
                // afterwards; the database file itself is left on disk.
                getDataFromDb(tableList, filePath);
                File journalFile = new File(filePath + JOURNAL);
                if (journalFile.exists()) {
                    // A failed delete is only logged, and the loop continues with the next file.
                    if (!journalFile.delete()) {
                        Log.e(TAG, "delete DB journal file error!");
                    }
                }
            }
        }
    }

    /**
     * Returns the directory picked in the constructor: the dump folder on dump success, the parent
     * folder otherwise.
     */
    public String getDubaiFilePath() {
        return mDubaiFilePath;
    }

    public boolean isDumpDubaiSuccess() {
        return mIsDumpDubaiSuccess;
    }

    /**
     * The mode is checked again for each database. The ObtainDbTable object is never kept, so
     * building it with the path, table list and callback is what does the reading; results reach
     * the lists only through the callback.
     */
    private void getDataFromDb(List<String> tableList, String dbPath) {
        if (Utils.getConsumptionSelf() == 1) {
            new ObtainDbTable(dbPath, tableList,
                    (tableName, tableCursor) -> dealTableNameConsumption(tableName, tableCursor));
        } else {
            obtainNffData(tableList, dbPath);
            // Runs after obtainNffData so that raw_app_type rows just read from this database are
            // in the map. Because it runs once per database, the map builds up over all files.
            fillRawAppTypeMap(mRawAppTypeList);
        }
    }

    /**
     * Routes each reported table by group membership. The power-thermal group is checked first, so
     * a name listed in more than one group goes to the first matching switch.
     */
    private void obtainNffData(List<String> tableList, String dbPath) {
        new ObtainDbTable(
                dbPath, tableList,
                (tableName, tableCursor) -> {
                    // A flagged cursor fails every branch, because each test also checks the
                    // cursor, and it ends at the log line below.
                    if (DubaiUtil.POWER_THERMAL_TOTAL_TABLE.contains(tableName)
                            && !NullUtil.isNull(tableCursor)) {
                        dealTableNameSwitch(tableName, tableCursor);
                    } else {
                        if (DubaiUtil.CONSUMPTION_NFF_BATTERY_TOTAL_TABLES.contains(tableName)
                                && !NullUtil.isNull(tableCursor)) {
                            dealTableNameNffBatterySwitch(tableName, tableCursor);
                        } else if (DubaiUtil.CONSUMPTION_NFF_APP_TOTAL_TABLES.contains(tableName)
                                && !NullUtil.isNull(tableCursor)) {
                            dealTableNameNffAppSwitch(tableName, tableCursor);
                        } else if (DubaiUtil.CONSUMPTION_NFF_SETTING_INFO_TOTAL_TABLES.contains(
                                tableName) && !NullUtil.isNull(tableCursor)) {
                            dealTableNameNffSettingInfo(tableName, tableCursor);
                        } else {
                            // Also reached for a name in none of the four groups. Nothing is
                            // stored for that table.
                            Log.e(TAG, "this tableName don't deal.");
                        }
                    }
                });
    }

    /**
     * For each extracted path: read it, delete it, then delete its journal. A missing path is
     * logged and skipped with nothing deleted.
     */
    private void zipFileTemp(List<String> tableList, List<String> unzipFilePathList) {
        for (String filePath : unzipFilePathList) {
            File unzipFile = new File(filePath);
            if (!unzipFile.exists()) {
                Log.e(TAG, "unzip path is not file or not exists.");
                continue;
            }

            // Reads the extracted file the same way as a plain database, so mode selection and
            // app-type map building apply here as well.
            getDataFromDb(tableList, filePath);
            if (unzipFile.exists()) {
                if (!unzipFile.delete()) {
                    Log.e(TAG, "delete unzip file error!");
                }
            }
            // The journal is removed even when deleting the extracted database failed. A failure
            // here is only logged.
            File unzipJournalFile = new File(
                    filePath + JOURNAL);
            if (unzipJournalFile.exists()) {
                if (!unzipJournalFile.delete()) {
                    Log.e(TAG, "delete unzip journal file error!");
                }
            }
        }
    }

    /**
     * Maps each package name to its app type, keeping the first value seen
     *
     * @param rawAppTypeList raw app type list
     */
    private void fillRawAppTypeMap(List<RawAppType> rawAppTypeList) {
        for (RawAppType rawAppType : rawAppTypeList) {
            // Example: rows (a,1), (a,2), (b,3) give {a=1, b=3}. Running again over the same grown
            // list adds only package names not seen before, so a later database never overrides an
            // earlier type.
            if (mRawAppTypeMap.containsKey(rawAppType.getPackageName())) {
                continue;
            }
            mRawAppTypeMap.put(rawAppType.getPackageName(), rawAppType.getAppType());
        }
    }

    /**
     * Builds each row object straight from the cursor with its constructor and appends it without
     * a null check. Table names not listed are ignored without a log entry.
     */
    private void dealTableNameNffBatterySwitch(String tableName, Cursor tableCursor) {
        switch (tableName) {
            case "debug_abnormal_power_off_leak":
                DebugAbnormalPowerOffLeak debugAbnormalPowerOffLeak =
                        new DebugAbnormalPowerOffLeak(tableCursor);
                mDebugAbnormalPowerOffLeakWeekList.add(debugAbnormalPowerOffLeak);
                break;
            case "detailed_system_suspend":
                DetailedSystemSuspend detailedSystemSuspend =
                        new DetailedSystemSuspend(tableCursor);
                mDetailedSystemSuspendWeekList.add(detailedSystemSuspend);
                break;
            case "daily_misc_data":
                DailyMiscData dailyMiscData = new DailyMiscData(tableCursor);
                mDialyMiscDataWeekList.add(dailyMiscData);
                break;
            case "debug_abnormal_cpu":
                DebugAbnormalCpu debugAbnormalCpu = new DebugAbnormalCpu(tableCursor);
                mDebugAbnormalCpuWeekList.add(debugAbnormalCpu);
                break;
            case "raw_battery_sleep_current":
                RawBatterySleepCurrent rawBatterySleepCurrent =
                        new RawBatterySleepCurrent(tableCursor);
                mRawBatterySleepCurrentWeekList.add(rawBatterySleepCurrent);
                break;
            default:
                break;
        }
    }

    /**
     * Same pattern as the battery group. Display and Wi-Fi data rows land in the week lists here,
     * not in the consumption-mode lists.
     */
    private void dealTableNameNffAppSwitch(String tableName, Cursor tableCursor) {
        switch (tableName) {
            case "detailed_component_battery":
                DetailedComponentBattery detailedComponentBattery =
                        new DetailedComponentBattery(tableCursor);
                mDetailedComponentBatteryWeekList.add(detailedComponentBattery);
                break;
            case "detailed_applications_display":
                DetailedApplicationsDisplay detailedApplicationsDisplay =
                        new DetailedApplicationsDisplay(tableCursor);
                mDetailedAppDisplayWeekList.add(detailedApplicationsDisplay);
                break;
            case "raw_backward_screen_brightness":
                RawBackwardScreenBrigthness rawBackwardScreenBrigthness =
                        new RawBackwardScreenBrigthness(tableCursor);
                mBrigthnessArrayWeekList.add(rawBackwardScreenBrigthness);
                break;
            case "detailed_applications_modem_data":
                DetailedApplicationsModemData detailedApplicationsModemData =
                        new DetailedApplicationsModemData(tableCursor);
                mAppsModemDataWeekList.add(detailedApplicationsModemData);
                break;
            case "detailed_applications_wifi_data":
                DetailedApplicationsWifiData detailedApplicationsWifiData =
                        new DetailedApplicationsWifiData(tableCursor);
                mAppsWifiDataWeekList.add(detailedApplicationsWifiData);
                break;
            case "raw_forward_audio_volume":
                RawForwardAudioVolume rawForwardAudioVolume =
                        new RawForwardAudioVolume(tableCursor);
                mRawAudioVolumeWeekList.add(rawForwardAudioVolume);
                break;
            case "detailed_applications_camera":
                DetailedApplicationsCamera detailedApplicationsCamera =
                        new DetailedApplicationsCamera(tableCursor);
                mDetailedAppsCameraWeekList.add(detailedApplicationsCamera);
                break;
            case "raw_backward_wifi_activity_duration":
                RawBackwardWifiActivityDuration rawBackwardWifiActivityDuration =
                        new RawBackwardWifiActivityDuration(tableCursor);
                mRawWifiActyDurWeekList.add(rawBackwardWifiActivityDuration);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the setting-info group. Every case uses a cursor constructor and appends the result
     * directly.
     */
    private void dealTableNameNffSettingInfo(String tableName, Cursor tableCursor) {
        switch (tableName) {
            case "detailed_component_wifi_p2p_go":
                DetailedComponentWifiP2pGo detailedComponentWifiP2pGo =
                        new DetailedComponentWifiP2pGo(tableCursor);
                mDetailedWifiP2pWeekList.add(detailedComponentWifiP2pGo);
                break;
            case "raw_usb_device":
                RawUsbDevice rawUsbDevice = new RawUsbDevice(tableCursor);
                mRawUsbDeviceWeekList.add(rawUsbDevice);
                break;
            case "raw_wireless_reverse_charge":
                RawWirelessReverseCharge rawWirelessReverseCharge =
                        new RawWirelessReverseCharge(tableCursor);
                mRawReverseChargeWeekList.add(rawWirelessReverseCharge);
                break;
            case "raw_backward_modem_nr_phy":
                RawBackwardModemNrPhy rawBackwardModemNrPhy =
                        new RawBackwardModemNrPhy(tableCursor);
                mRawBackwardModemNrPhyWeekList.add(rawBackwardModemNrPhy);
                break;
            case "raw_backward_modem_lte_phy":
                RawBackwardModemLtePhy rawBackwardModemLtePhy =
                        new RawBackwardModemLtePhy(tableCursor);
                mRawBackwardModemLtePhyWeekList.add(rawBackwardModemLtePhy);
                break;
            default:
                break;
        }
    }

    /**
     * Power-thermal routing. Optional-returning factories are unwrapped with orElse(null), and
     * empty results are skipped. DetailedWifiAp is null-checked, while the modem and hourly
     * display factories' results are appended as returned.
     */
    private void dealTableNameSwitch(String tableName, Cursor tableCursor) {
        switch (tableName) {
            case "hourly_component_battery":
                HourlyComponentBattery hourlyComponentBattery =
                        HourlyComponentBattery.getInstance(tableCursor).orElse(null);
                if (hourlyComponentBattery != null) {
                    mHourlyComponentBatteryInWeekList.add(hourlyComponentBattery);
                }
                break;
            case "hourly_applications_accounting":
                HourlyApplicationsAccounting hourlyApplicationsAccounting =
                        HourlyApplicationsAccounting.getInstance(tableCursor).orElse(null);
                if (hourlyApplicationsAccounting != null) {
                    mHourlyApplicationAccountingInWeekList.add(hourlyApplicationsAccounting);
                }
                break;
            case "detailed_component_modem":
                DetailedComponentModem detailedModem =
                        DetailedComponentModem.getInstance(tableCursor);
                mDetailedModemWeekList.add(detailedModem);
                break;
            case "detailed_component_wifi_ap":
                DetailedWifiAp detailedWifiAp =
                        DetailedWifiAp.getInstance(tableCursor);
                if (detailedWifiAp != null) {
                    mDetailedWifiApWeekList.add(detailedWifiAp);
                }
                break;
            case "hourly_applications_display":
                HourlyApplicationsDisplay instance =
                        HourlyApplicationsDisplay.getInstance(tableCursor);
                mHourlyApplicationsDisplay.add(instance);
                break;
            default:
                // Names not matched here, such as the raw_* tables, go on to dealOthersRawTable
                // rather than being dropped.
                dealOthersRawTable(tableName, tableCursor);
                break;
        }
    }

    /**
     * Second half of the power-thermal switch. raw_app_type rows only go into mRawAppTypeList
     * here; the map is built afterwards in getDataFromDb.
     */
    private void dealOthersRawTable(String tableName, Cursor tableCursor) {
        switch (tableName) {
            case "raw_forward_power_saving_mode":
                RawForwardPowerSavingMode rawForwardPowerSavingMode =
                        RawForwardPowerSavingMode.getInstance(tableCursor);
                mRawForwardPowerSavingModeList.add(rawForwardPowerSavingMode);
                break;
            case "raw_app_type":
                RawAppType rawAppType = RawAppType.getInstance(tableCursor).orElse(null);
                if (rawAppType != null) {
                    mRawAppTypeList.add(rawAppType);
                }
                break;
            case "raw_battery_state":
                RawBatteryState rawBatteryState =
                        RawBatteryState.getInstance(tableCursor).orElse(null);
                if (rawBatteryState != null) {
                    mRawBatteryStateInWeekList.add(rawBatteryState);
                }
                break;
            case "raw_thermal_heat_scene":
                RawThermalHeatScene rawThermalHeatScene =
                        RawThermalHeatScene.getInstance(tableCursor).orElse(null);
                if (rawThermalHeatScene != null) {
                    mRawThermalHeatScenesInWeekList.add(rawThermalHeatScene);
                }
                break;
            default:
                break;
        }
    }

    public List<RawBackwardCpuFrequenciesTime> getAppsCpuFrequenciesWeekList() {
        // Filled only in consumption mode, by dealTableNameConsumption. In the other mode it stays
        // empty.
        return mAppsCpuFrequenciesWeekList;
    }

    /**
     * Returns the GNSS usage rows of applications
     *
     * @return List<DetailedApplicationsGnss>
     */
    public List<DetailedApplicationsGnss> getDetailedAppsGnssWeekList() {
        // Like the CPU frequency list, filled only when the consumption tables are read.
        return mDetailedAppsGnssWeekList;
    }

    /**
     * Consumption-mode routing, used as the ObtainDbTable callback. Unlike the NFF app switch,
     * detailed_component_battery here comes from an Optional factory, and empty results are
     * skipped. Unmatched names go on to dealTableNameConsumption1.
     */
    private void dealTableNameConsumption(String tableName, Cursor tableCursor) {
        switch (tableName) {
            case "detailed_component_battery":
                DetailedComponentBattery detailedComponentBattery =
                        DetailedComponentBattery.getInstance(tableCursor).orElse(null);
                if (detailedComponentBattery != null) {
                    mDetailedComponentBatteryWeekList.add(detailedComponentBattery);
                }
                break;
            case "hourly_component_battery":
                HourlyComponentBattery hourlyComponentBattery =
                        HourlyComponentBattery.getInstance(tableCursor).orElse(null);
                if (hourlyComponentBattery != null) {
                    mHourlyComponentBatteryInWeekList.add(hourlyComponentBattery);
                }
                break;
            case "raw_forward_feature_state":
                RawForwardFeatureState rawForwardFeatureState =
                        new RawForwardFeatureState(tableCursor);
                mRawForwardFeatureStateWeekList.add(rawForwardFeatureState);
                break;
            case "detailed_component_wifi_ap":
                DetailedWifiAp detailedWifiAp =
                        DetailedWifiAp.getInstance(tableCursor);
                if (detailedWifiAp != null) {
                    mDetailedWifiApWeekList.add(detailedWifiAp);
                }
                break;
            case "raw_backward_cpu_frequencies_time":
                RawBackwardCpuFrequenciesTime rawCpuFrequenciesTime =
                        new RawBackwardCpuFrequenciesTime(tableCursor);
                mAppsCpuFrequenciesWeekList.add(rawCpuFrequenciesTime);
                break;
            case "detailed_applications_gnss":
                DetailedApplicationsGnss detailedApplicationsGnss =
                        new DetailedApplicationsGnss(tableCursor);
                mDetailedAppsGnssWeekList.add(detailedApplicationsGnss);
                break;
            default:
                dealTableNameConsumption1(tableName, tableCursor);
                break;
        }
    }

    /**
     * Continuation of the consumption switch. The Wi-Fi data and display tables go to
     * mAppsWifiDataList and mDetailedAppDisplayList, not to the week lists the NFF path fills. The
     * consumption display rows are therefore read through getDetailedAppDisplayList.
     */
    private void dealTableNameConsumption1(String tableName, Cursor tableCursor) {
        switch (tableName) {
            case "raw_forward_power_saving_mode":
                RawForwardPowerSavingMode rawForwardPowerSavingMode =
                        RawForwardPowerSavingMode.getInstance(tableCursor);
                mRawForwardPowerSavingModeList.add(rawForwardPowerSavingMode);
                break;
            case "raw_backward_screen_brightness":
                RawBackwardScreenBrigthness rawBackwardScreenBrigthness =
                        new RawBackwardScreenBrigthness(tableCursor);
                mBrigthnessArrayWeekList.add(rawBackwardScreenBrigthness);
                break;
            case "detailed_applications_wifi_data":
                DetailedApplicationsWifiData detailedApplicationsWifiData =
                        new DetailedApplicationsWifiData(tableCursor);
                mAppsWifiDataList.add(detailedApplicationsWifiData);
                break;
            case "detailed_applications_display":
                DetailedApplicationsDisplay detailedApplicationsDisplay =
                        new DetailedApplicationsDisplay(tableCursor);
                mDetailedAppDisplayList.add(detailedApplicationsDisplay);
                break;
            case "detailed_applications_modem_data":
                DetailedApplicationsModemData detailedApplicationsModemData =
                        new DetailedApplicationsModemData(tableCursor);
                mAppsModemDataWeekList.add(detailedApplicationsModemData);
                break;
            case "detailed_applications_camera":
                DetailedApplicationsCamera detailedApplicationsCamera =
                        new DetailedApplicationsCamera(tableCursor);
                mDetailedAppsCameraWeekList.add(detailedApplicationsCamera);
                break;
            default:
                break;
        }
    }

    /**
     * Double-checked lazy creation. The context is used only by the call that creates the
     * instance, and later arguments are ignored. The whole dump and read runs inside the
     * synchronized block, so a concurrent first caller waits until loading ends.
     */
    public static ObtainChartDataFromDubai getInstance(Context context) {
        if (sObtainChartData == null) {
            synchronized (ObtainChartDataFromDubai.class) {
                if (sObtainChartData == null) {
                    sObtainChartData = new ObtainChartDataFromDubai(context);
                }
            }
        }
        return sObtainChartData;
    }

    public List<HourlyApplicationsAccounting> getHourApplicationsAccountingInWeek() {
        // Every getter returns the internal list itself. A caller that changes it changes what all
        // later callers of this instance see.
        return mHourlyApplicationAccountingInWeekList;
    }

    public List<HourlyComponentBattery> getHourlyComponentBatteryInWeek() {
        // Filled in both modes, by dealTableNameSwitch and by dealTableNameConsumption.
        return mHourlyComponentBatteryInWeekList;
    }

    public List<RawBatteryState> getRawBatteryStateInWeek() {
        return mRawBatteryStateInWeekList;
    }

    public List<RawForwardPowerSavingMode> getRawForwardPowerSavingModeInWeek() {
        // Filled in both modes: by dealOthersRawTable and by dealTableNameConsumption1.
        return mRawForwardPowerSavingModeList;
    }

    public List<RawThermalHeatScene> getRawThermalHeatScenesInWeek() {
        // Filled in the power-thermal path. This is the only list that clear() empties.
        return mRawThermalHeatScenesInWeekList;
    }

    public Map<String, Integer> getRawAppTypeMap() {
        // Empty in consumption mode, since fillRawAppTypeMap runs only after the NFF read.
        return mRawAppTypeMap;
    }

    public List<DetailedWifiAp> getDetailedWifiApInWeek() {
        return mDetailedWifiApWeekList;
    }

    public List<DailyMiscData> getDialyMiscDataWeekList() {
        return mDialyMiscDataWeekList;
    }

    public List<DebugAbnormalPowerOffLeak> getDebugAbnormalPowerOffLeaklWeekList() {
        return mDebugAbnormalPowerOffLeakWeekList;
    }

    public List<DebugAbnormalCpu> getDebugAbnormalCpuWeekList() {
        return mDebugAbnormalCpuWeekList;
    }

    public List<DetailedComponentBattery> getDetailedComponentBatteryWeekList() {
        // Filled in both modes: by the NFF app switch with a constructor, and by the consumption
        // switch with an Optional factory.
        return mDetailedComponentBatteryWeekList;
    }

    public List<DetailedApplicationsDisplay> getDetailedApplicationsDisplayWeekList() {
        // NFF-mode display rows. Consumption-mode display rows are exposed by
        // getDetailedAppDisplayList instead.
        return mDetailedAppDisplayWeekList;
    }

    public List<RawBackwardScreenBrigthness> getRawBackwardScreenBrigthnessWeekList() {
        // Both the NFF app switch and dealTableNameConsumption1 append brightness rows here.
        return mBrigthnessArrayWeekList;
    }

    public List<DetailedApplicationsModemData> getAppsModemDataWeekList() {
        // Shared by both modes; each app modem data switch appends to this list.
        return mAppsModemDataWeekList;
    }

    public List<DetailedApplicationsWifiData> getAppsWifiDataWeekList() {
        // Holds only NFF-mode Wi-Fi data rows; the consumption switch stores this table elsewhere.
        return mAppsWifiDataWeekList;
    }

    public List<RawForwardAudioVolume> getRawForwardAudioVolumeWeekList() {
        return mRawAudioVolumeWeekList;
    }

    public List<DetailedApplicationsCamera> getDetailedAppsCameraWeekList() {
        // Camera rows are appended here by both the NFF app switch and dealTableNameConsumption1.
        return mDetailedAppsCameraWeekList;
    }

    public List<RawBackwardWifiActivityDuration> getRawWifiActyDurWeekListWeekList() {
        return mRawWifiActyDurWeekList;
    }

    public List<RawUsbDevice> getRawUsbDeviceWeekList() {
        return mRawUsbDeviceWeekList;
    }

    public List<RawWirelessReverseCharge> getRawReverseChargeWeekList() {
        return mRawReverseChargeWeekList;
    }

    public List<DetailedComponentWifiP2pGo> getDetailedWifiP2pWeekList() {
        return mDetailedWifiP2pWeekList;
    }

    public List<DetailedSystemSuspend> getDetailedSystemSuspendWeekList() {
        return mDetailedSystemSuspendWeekList;
    }

    public List<RawBatterySleepCurrent> getRawBatterySleepCurrentWeekList() {
        return mRawBatterySleepCurrentWeekList;
    }

    public List<RawBackwardModemNrPhy> getRawBackwardModemNrPhyWeekList() {
        return mRawBackwardModemNrPhyWeekList;
    }

    public List<RawBackwardModemLtePhy> getRawBackwardModemLtePhyWeekList() {
        return mRawBackwardModemLtePhyWeekList;
    }

    public List<DetailedComponentModem> getDetailedModemWeekList() {
        // Filled only by the power-thermal switch, with no null check on the factory result.
        return mDetailedModemWeekList;
    }

    public List<HourlyApplicationsDisplay> getHourlyApplicationsDisplay() {
        return mHourlyApplicationsDisplay;
    }

    /**
     * Empties only the thermal list and then drops the singleton, so the next getInstance creates
     * a new instance that dumps and reads everything again. Other lists of the old instance keep
     * their rows for anyone still holding them.
     */
    public void clear() {
        mRawThermalHeatScenesInWeekList.clear();
        if (sObtainChartData != null) {
            synchronized (ObtainChartDataFromDubai.class) {
                sObtainChartData = null;
            }
        }
    }

    public List<RawForwardFeatureState> getRawForwardFeatureStateWeekList() {
        // Filled only in consumption mode, by dealTableNameConsumption from the
        // raw_forward_feature_state table.
        return mRawForwardFeatureStateWeekList;
    }

    public List<DetailedApplicationsDisplay> getDetailedAppDisplayList() {
        // Consumption-mode display rows, filled by dealTableNameConsumption1.
        return mDetailedAppDisplayList;
    }
}
