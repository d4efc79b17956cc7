/*
 * Gathers device facts for a diagnostics tool: RAM and storage sizes formatted for display,
 * per-app storage use through StorageStatsManager, CPU load sampled from /proc/stat, mobile and
 * Wi-Fi traffic of one process name, and product, version and property checks. All methods are
 * static and independent of each other. The only mutable shared state is the traffic value written
 * by setTrafficStats and read by getTrafficStats. Formatted sizes pass through
 * clearEmptyPlaceholder, and the CPU rate samples getTimeArr twice and sums the fields with
 * getTotalTime.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.huawei.android.net.NetworkStatsEx;
import com.huawei.android.net.NetworkStatsServiceEx;
import com.huawei.android.net.NetworkStatsSessionEx;
import com.huawei.android.net.NetworkTemplateEx;
import com.huawei.android.os.HwDeviceInfoCustEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.android.util.SystemInfo;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.IllegalFormatConversionException;
import java.util.Locale;

/**
 * Information Utilities
 *
 */
public class DevicesInfoUtils {
    /**
     * index for the battery ISBN/SN
     */
    public static final int BATTERY_INFO_IDX_SN = 0;

    /**
     * index for the display ISBN/SN
     */
    public static final int DISPLAY_INFO_IDX_SN = 0;

    /*
     * TAG for the log
     */
    private static final String TAG = "DevicesInfoUtils";

    /*
     * save data
     */
    private static long sTrafficstats = 0;
    /**
     * Emui Version
     */
    private static final double GET_SN_SUPPORT_VERSION_D = 10.01;
    /**
     * Fallback result for failed lookups, and the replacement text when direction marks are
     * stripped.
     */
    private static final String EMPTY_STRING = "";
    private static final String STR_SPACE = " ";
    /**
     * Returned by packageVersionName, formatTemperature and getCpuUsageRate when they cannot
     * produce a value.
     */
    private static final String DEFAULT_VALUE = "N/A";

    private static final int THOUSAND = 1000;

    // the length of battery sn is 16
    private static final int BATTERY_SN_LENGTH = 16;

    /**
     * Compared for exact equality with each traffic entry's process name in getTrafficForPackage.
     */
    private static final String PACKAGE_STRING = ".hwdetectrepair";

    private static final int DEFAULT_NUMBER_ONE_HUNDRED = 100;

    private static final int DEFAULT_NUMBER_TEN = 10;

    /**
     * Rounds to a whole percent and appends a percent sign, so 37.6 becomes "38 %".
     */
    private static final String CPU_RATE_FORMAT = "%.0f %%";

    /**
     * A space followed by the degrees-Celsius sign, appended after the formatted temperature.
     */
    private static final String UNIT = " \u2103";

    /**
     * In getRoundTotalRam, a remainder below 1% of a 256 MB step is dropped rather than rounded
     * up.
     */
    private static final double DEVIATION = 0.01;

    /**
     * The first line of this file is the aggregate "cpu" line of cumulative time counters.
     */
    private static final String CPU_RATEDESC_PATH = "/proc/stat";

    private static final long KB_VAL = 1024;
    /**
     * Rounding step for RAM in MB; multiplied by KB_VAL it gives the same step in KB.
     */
    private static final long RAM_SPECIAL = 256;
    /**
     * Prefix of the aggregate line, with two spaces; removing it leaves counters separated by
     * single spaces.
     */
    private static final String CPU_WITH_SPACE = "cpu  ";
    private static final String CPU = "cpu";
    private static final String CHAR_SET_NAME = "UTF-8";
    /**
     * getDeviceType returns this code for non-tablets and the next one for tablets.
     */
    private static final String DEFAULT_DEVICE_TYPE = "10000001";
    private static final String TABLET_DEVICE_TYPE = "10000002";
    /**
     * System property read by getNvCounter.
     */
    private static final String PROP_VERCNT = "ro.boot.vercnt1";

    private static final int INVALID_VALUE = -1;
    /**
     * Threshold passed to PlatformUtils.isLowerVersion in isSoftwareSupportGetDeviceInfo.
     */
    private static final int[] GET_SN_SUPPORT_VERSION =
            {10, 0, 0, 160};
    /**
     * Once the prefix is removed, the /proc/stat columns are user, nice, system, idle, so index 3
     * is idle time.
     */
    private static final int DEFAULT_IDLE_INDEX = 3;
    /**
     * uid returned by getUidByPackageName when the package is not installed.
     */
    private static final int INITIAL_UID = -1;

    /**
     * BATTERY_INFO_SLOT_MAIN
     */
    public static final String BATTERY_INFO_SLOT_MAIN = "main";

    /**
     * HW_DEVICE_INFO_CUST_BOARD_ID
     */
    public static final int HW_DEVICE_INFO_CUST_BOARD_ID = 0;

    // 没有前置摄像头的产品
    private static final String[] UNNECESSARY_FRONT_CAMERA_DEVICES = {"TAH"};

    /**
     * Full-screen product
     */
    private static final String[] FULL_SCREEN_PRODUCT = {"WGR"};

    /**
     * Unicode left-to-right mark (U+200E) and, on the next line, right-to-left mark (U+200F),
     * removed by clearEmptyPlaceholder.
     */
    private static final String MARK_LTR = "\u200E";
    private static final String MARK_RTL = "\u200F";
    // ROM 取整时单位翻倍的上限
    private static final int HALF_THOUSAND = 512;

    // 构建工具类 私有构造
    private DevicesInfoUtils() {
    }

    /**
     * 获取sn
     *
     * @param cmdId cmdId
     * @return 获取远程sn
     */
    public static String getIsbnOrSn(int cmdId) {
        String isbnOrSN;
        try {
            isbnOrSN = HwDeviceInfoCustEx.getISBNOrSN(cmdId);
        } catch (NoClassDefFoundError | NoSuchMethodError ncd) {
            isbnOrSN = EMPTY_STRING;
            Log.e(TAG, "get sn error");
        }
        return isbnOrSN;
    }

    /**
     * 获取流量
     *
     * @return 获取流量
     */
    public static long getTrafficStats() {
        // Returns whatever setTrafficStats stored last, or 0 if it was never called.
        long trafficStats = sTrafficstats;
        Log.i(TAG, "start trafficstats:" + trafficStats);
        return trafficStats;
    }

    /**
     * 设置流量
     *
     * @param trafficStats 流量
     */
    public static void setTrafficStats(long trafficStats) {
        Log.i(TAG, "start save trafficstats:" + trafficStats);
        sTrafficstats = trafficStats;
    }

    /**
     * get memory info
     *
     * @param paramContext context
     * @return memory info
     */
    public static ActivityManager.MemoryInfo getRamInfo(Context paramContext) {
        ActivityManager activityManager = Utils.safeTypeConvert(paramContext.getSystemService(Context.ACTIVITY_SERVICE),
                ActivityManager.class).orElse(null);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // If the service is not an ActivityManager, the MemoryInfo is returned with its default
        // zero fields, so the formatted sizes show zero.
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        return memoryInfo;
    }

    /**
     * Get ram
     *
     * @param paramContext Context
     * @return Available memory
     */
    public static String getAvailableRam(Context paramContext) {
        return clearEmptyPlaceholder(Formatter.formatFileSize(paramContext, getRamInfo(paramContext).availMem));
    }

    /**
     * Get total ram
     *
     * @param paramContext Context
     * @return Total memory
     */
    public static String getTotalRam(Context paramContext) {
        return clearEmptyPlaceholder(Formatter.formatFileSize(paramContext, getRamInfo(paramContext).totalMem));
    }

    /**
     * 获取整数内存大小的字符串
     *
     * @param context context
     * @return 返回格式化后的内存大小
     */
    public static String getRoundTotalRam(Context context) {
        String roundRamSize = EMPTY_STRING;
        String ramSize = SystemInfo.getDeviceRam();
        long newRamStorage = 0;
        try {
            newRamStorage = Long.parseLong(ramSize);
        } catch (NumberFormatException e) {
            return roundRamSize;
        }
        // 按 256MB 取整，余数不少于 1% 时进位
        long unitKb = RAM_SPECIAL * KB_VAL;
        // Treats the parsed value as KB. For example, 5800000 KB is 22 steps of 262144 KB with a
        // remainder of 0.125 of a step; since that is at least 0.01 it rounds up to 23, giving 23
        // * 256 = 5888 MB.
        newRamStorage = (newRamStorage / unitKb + (newRamStorage % unitKb / (double) unitKb < DEVIATION ? 0 : 1))
                * RAM_SPECIAL;
        // Converts MB to bytes; 5888 MB becomes 6174015488 bytes.
        newRamStorage = newRamStorage * KB_VAL * KB_VAL;
        // Input "0" rounds to 0 and returns an empty string, as does an unparseable value.
        if (newRamStorage != 0) {
            roundRamSize = SettingsFormatter.formatShortFileSize(context, newRamStorage);
        }
        return roundRamSize;
    }

    /**
     * get available rom
     *
     * @param paramContext Context
     * @return available rom
     */
    public static String getAvailableRom(Context paramContext) {
        return clearEmptyPlaceholder(Formatter.formatFileSize(paramContext, getAvailableBytes()));
    }

    /**
     * get available bytes
     *
     * @return available bytes
     */
    public static long getAvailableBytes() {
        // StatFs on the data partition reports the free bytes that apps can use.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    /**
     * Get total rom bytes
     *
     * @return total rom bytes
     */
    public static long getTotalRomBytes() {
        // Adds the sizes of the data and system partitions, so the total covers both.
        return Environment.getDataDirectory().getTotalSpace() + Environment.getRootDirectory().getTotalSpace();
    }

    /**
     * get total rom
     *
     * @param paramContext Context
     * @return total rom
     */
    public static String getTotalRom(Context paramContext) {
        return clearEmptyPlaceholder(Formatter.formatFileSize(paramContext, getTotalRomBytes()));
    }

    /**
     * get total bytes
     *
     * @return total bytes
     */
    public static long getTotalBytes() {
        // Rounds up to the next size in the series built by roundStorageSize, such as 128 GB.
        return roundStorageSize(getTotalRomBytes());
    }

    /**
     * Only available above 26. Get app size.
     *
     * @param context     Context
     * @param packageName name of the package
     * @return Occupies a total size of storage space
     */
    public static long getAppSize(Context context, String packageName) {
        // -1 is returned for a null context, an empty name, API below 26, a missing stats service,
        // or a failed lookup.
        long bytes = -1;
        if (context == null) {
            return bytes;
        }
        if (TextUtils.isEmpty(packageName)) {
            return bytes;
        }

        int version = Build.VERSION.SDK_INT;
        // StorageStatsManager exists only from API 26 (O).
        if (Build.VERSION_CODES.O <= version) {
            Object obj = context.getSystemService(Context.STORAGE_STATS_SERVICE);
            if (obj instanceof StorageStatsManager) {
                StorageStatsManager storageStatsManager = (StorageStatsManager) obj;
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager()
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    // Queries the volume that holds the app and the user that owns its uid, so the
                    // stats match where the app is installed.
                    StorageStats stats = storageStatsManager.queryStatsForPackage(applicationInfo.storageUuid,
                            packageName, UserHandle.getUserHandleForUid(applicationInfo.uid));
                    // The total is code, data and cache bytes added together; getAppCacheSize
                    // returns only the cache part.
                    bytes = stats.getCacheBytes() + stats.getDataBytes() + stats.getAppBytes();
                } catch (PackageManager.NameNotFoundException | IOException e) {
                    Log.e(TAG, "An exception occurred while fetching app size");
                }
            }
        }

        return bytes;
    }

    /**
     * Only available above 26. Obtain the size of the app cache.
     *
     * @param context     Context
     * @param packageName name of the package
     * @return app cache size
     */
    public static long getAppCacheSize(Context context, String packageName) {
        long bytes = -1;
        if (context == null) {
            return bytes;
        }
        if (TextUtils.isEmpty(packageName)) {
            return bytes;
        }

        int version = Build.VERSION.SDK_INT;
        if (Build.VERSION_CODES.O <= version) {
            Object obj = context.getSystemService(Context.STORAGE_STATS_SERVICE);
            if (obj instanceof StorageStatsManager) {
                StorageStatsManager storageStatsManager = (StorageStatsManager) obj;
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager()
                            .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    StorageStats stats = storageStatsManager.queryStatsForPackage(applicationInfo.storageUuid,
                            packageName, UserHandle.getUserHandleForUid(applicationInfo.uid));
                    bytes = stats.getCacheBytes();
                } catch (PackageManager.NameNotFoundException | IOException e) {
                    Log.e(TAG, "An exception occurred while fetching app size");
                }
            }
        }

        return bytes;
    }

    /**
     * Obtain the version of the application.
     *
     * @param context Context
     * @return version information
     */
    public static String packageVersionName(Context context) {
        // Reads the version of the calling app's own package; "N/A" is returned if that lookup
        // fails.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        String version;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "packageVersionName occur exception.");
            version = DEFAULT_VALUE;
        }
        return version;
    }

    /**
     * Format temperature reporting display status. The original data unit is in 0.1 degrees.
     * You need to divide it by 10 to restore the unit.
     *
     * @param temperature temperature
     * @return formatted string
     */
    public static String formatTemperature(int temperature) {
        // Input is in tenths of a degree: 365 gives "36.5 ℃" and -52 gives "-5.2 ℃". Locale.ROOT
        // keeps the decimal point a dot in every locale.
        float t = temperature / (float) DEFAULT_NUMBER_TEN;
        String result;
        try {
            result = String.format(Locale.ROOT, "%.1f", t) + UNIT;
        } catch (IllegalFormatConversionException ifc) {
            Log.i(TAG, "illegal format conversion error.");
            result = DEFAULT_VALUE;
        }
        return result;
    }

    /**
     * Obtain uid based on package name
     *
     * @param context     Context
     * @param packageName name of the package
     * @return uid
     */
    public static int getUidByPackageName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        int uid;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            applicationInfo = packageInfo.applicationInfo;
            uid = applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Name not found.");
            uid = INITIAL_UID;
        }
        return uid;
    }

    /**
     * get mobile traffic
     *
     * @param context context
     * @return flow data
     */
    public static long getMobileTrafficStats(Context context) {
        // Returns 0 for a null context; otherwise it adds Wi-Fi traffic to the traffic of SIM
        // slots 0 and 1.
        if (context == null) {
            return 0;
        }
        long subTotalBytes = 0;
        long double1TotalBytes = 0;
        long total2Bytes = 0;
        try {
            NetworkTemplateEx template2 = NetworkTemplateEx.buildTemplateWifiWildcard();
            if (null != template2) {
                total2Bytes = getTrafficForPackage(template2);
            }
            Object telephonyManagerObject = context.getSystemService(Context.TELEPHONY_SERVICE);
            TelephonyManager telephonyManager = null;
            if (telephonyManagerObject instanceof TelephonyManager) {
                telephonyManager = (TelephonyManager) telephonyManagerObject;
            }
            // The subscriber id of slot 0 selects the mobile template; telephonyManager stays null
            // if the service is not a TelephonyManager.
            NetworkTemplateEx template0 = NetworkTemplateEx.buildTemplateMobileAll(
                    TelephonyManagerEx.getSubscriberId(telephonyManager, 0));
            if (null != template0) {
                subTotalBytes = getTrafficForPackage(template0);
            }

            NetworkTemplateEx template1 = NetworkTemplateEx.buildTemplateMobileAll(
                    TelephonyManagerEx.getSubscriberId(telephonyManager, 1));
            if (null != template1) {
                double1TotalBytes = getTrafficForPackage(template1);
            }
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException");
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError");
        }
        return subTotalBytes + double1TotalBytes + total2Bytes;
    }

    /**
     * 格式化内存大小
     *
     * @param context context
     * @param memory  内存大小
     * @return 返回格式化后内存大小的字符串
     */
    public static String formetFileSize(Context context, long memory) {
        return clearEmptyPlaceholder(Formatter.formatFileSize(context, memory));
    }

    private static String clearEmptyPlaceholder(String originStr) {
        String backString = originStr;
        // Only on Android 10 (Q) and later are direction marks removed from formatted text; null
        // or empty input is returned as it is.
        if (!TextUtils.isEmpty(originStr) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (backString.contains(MARK_LTR)) {
                Log.i(TAG, "contain ltr mark");
                // The marks are plain characters with no regex meaning, so replaceAll removes
                // every occurrence.
                backString = backString.replaceAll(MARK_LTR, EMPTY_STRING);
            }
            if (backString.contains(MARK_RTL)) {
                Log.i(TAG, "contain rtl mark");
                backString = backString.replaceAll(MARK_RTL, EMPTY_STRING);
            }
        }
        return backString;
    }

    /**
     * 获取CPU使用率
     *
     * @return CPU使用率
     */
    public static String getCpuUsageRate() {
        // Usage is (Δtotal − Δidle) / Δtotal over a 100 ms window. For example, a total delta of
        // 400 ticks with an idle delta of 300 gives 25.0, formatted "25 %".
        String rate = DEFAULT_VALUE;
        try {
            String[] timeArr1 = getTimeArr();
            long firstCycleTotalTime = 0;
            long firstCycleIdleTime = 0;
            // If a sample cannot be read, its counters stay 0, so the deltas become the raw
            // cumulative values.
            if (timeArr1 != null && timeArr1.length > DEFAULT_IDLE_INDEX) {
                firstCycleTotalTime = getTotalTime(timeArr1);
                firstCycleIdleTime = Long.parseLong(timeArr1[DEFAULT_IDLE_INDEX]);
            }

            // Blocks the calling thread for 100 ms, so this should not run on a thread that must
            // stay responsive.
            Thread.sleep(DEFAULT_NUMBER_ONE_HUNDRED);
            String[] timeArr2 = getTimeArr();
            long secondCycleTotalTime = 0;
            long secondCycleIdleTime = 0;
            if (timeArr2 != null && timeArr2.length > DEFAULT_IDLE_INDEX) {
                secondCycleTotalTime = getTotalTime(timeArr2);
                secondCycleIdleTime = Long.parseLong(timeArr2[DEFAULT_IDLE_INDEX]);
            }

            long totalTime = secondCycleTotalTime - firstCycleTotalTime;
            long idleTime = secondCycleIdleTime - firstCycleIdleTime;
            // An unchanged total would divide by zero, so the rate stays "N/A".
            if (totalTime != 0) {
                rate = String.format(Locale.ROOT, CPU_RATE_FORMAT,
                        (totalTime - idleTime) / (double) totalTime * 100);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "occur number format error.");
        } catch (IllegalFormatConversionException ifc) {
            Log.i(TAG, "occur illegal format conversion error.");
        } catch (InterruptedException e) {
            Log.e(TAG, "occur interrupted error.");
        }

        return rate;
    }

    /**
     * Obtain the time given the time array
     *
     * @param stringArray string array
     * @return time
     */
    public static long getTotalTime(String[] stringArray) {
        // Sums every field. A null array gives 0, and a non-numeric field stops the loop and
        // returns the sum of the fields before it.
        long time = 0;
        try {
            if (stringArray != null) {
                for (String str : stringArray) {
                    time += Long.parseLong(str);
                }
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "occur number format error.");
        }
        return time;
    }

    /**
     * Obtain the time array
     *
     * @return time array
     */
    public static String[] getTimeArr() {
        // Reads only the first line of /proc/stat. "cpu  10 2 30 400" becomes
        // ["10","2","30","400"]. The result is null if the file cannot be read or the line does
        // not start with "cpu".
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String[] timeArr = null;
        try {
            fileInputStream = new FileInputStream(CPU_RATEDESC_PATH);
            inputStreamReader = new InputStreamReader(fileInputStream, CHAR_SET_NAME);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            line = bufferedReader.readLine();
            if (line != null && line.toLowerCase(Locale.ENGLISH).startsWith(CPU)) {
                line = line.replace(CPU_WITH_SPACE, EMPTY_STRING);
                timeArr = line.split(STR_SPACE);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "occur file not found exception.");
        } catch (IOException e) {
            Log.e(TAG, "IO exception");
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "occur fileInputStream io exception.");
                }
            }
            if (null != inputStreamReader) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "occur inputStreamReader io exception.");
                }
            }
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "occur bufferedReader io exception.");
                }
            }
        }
        return timeArr;
    }

    /**
     * 判断软件版本是否支持获取SN
     *
     * @return 软件版本是否支持获取SN
     */
    public static boolean isSoftwareSupportGetDeviceInfo() {
        int emUiCnt = 0;
        // Returns true when the system version is not below GET_SN_SUPPORT_VERSION. Failing that,
        // it returns true when the version from CommonUtils is above 10.01.
        String version = DeviceInfo.getSystemVersionToLowerCase();
        if (PlatformUtils.isLowerVersion(version, GET_SN_SUPPORT_VERSION)) {
            emUiCnt = -1;
        }
        return emUiCnt >= 0 || CommonUtils.getEmuiVersion() - GET_SN_SUPPORT_VERSION_D > 0;
    }

    /**
     * Summarises traffic for the template from time 0 to now and returns 0 if the service, session
     * or summary is unavailable.
     */
    private static long getTrafficForPackage(NetworkTemplateEx template) {
        long totalBytes = 0;
        try {
            long end = System.currentTimeMillis();
            NetworkStatsServiceEx networkStatsService = NetworkStatsServiceEx.getNetworkStatsService();
            if (null == networkStatsService) {
                return totalBytes;
            }
            NetworkStatsSessionEx networkStatsSession = networkStatsService.openSession();
            if (null == networkStatsSession) {
                return totalBytes;
            }
            NetworkStatsEx summary = networkStatsSession.getSummaryForAllPid(template, 0, end);
            if (null == summary || summary.size() < 1) {
                return totalBytes;
            }
            NetworkStatsEx.Entry entry = null;
            long bytes = 0;
            for (int index = 0, size = summary.size(); index < size; index++) {
                entry = summary.getValues(index, entry);
                if (null != entry) {
                    // Each match overwrites totalBytes, so the result is the received plus sent
                    // bytes of the last entry named PACKAGE_STRING, not a sum over matches.
                    if (PACKAGE_STRING.equals(entry.getProc())) {
                        bytes = entry.getRxBytes() + entry.getTxBytes();
                        totalBytes = bytes;
                    }
                }
            }
        } catch (NoExtAPIException e) {
            Log.e(TAG, "NoExtAPIException");
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException");
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError");
        }
        return totalBytes;
    }

    /**
     * 获取电池sn码
     *
     * @param batterySn 电池sn码
     * @return 截取后的电池sn码
     */
    public static String formatBatterySn(String batterySn) {
        // Keeps the first 16 characters, so a 20-character serial is cut to 16. Null, empty or
        // shorter values are returned unchanged.
        if (!TextUtils.isEmpty(batterySn) && batterySn.length() > BATTERY_SN_LENGTH) {
            return batterySn.substring(0, BATTERY_SN_LENGTH);
        } else {
            return batterySn;
        }
    }

    /**
     * 获取设备类型
     *
     * @return 设备类型
     */
    public static String getDeviceType() {
        String deviceType = DEFAULT_DEVICE_TYPE;
        if (PlatformUtils.isTablet()) {
            deviceType = TABLET_DEVICE_TYPE;
        }
        return deviceType;
    }

    /**
     * 获取计数器
     *
     * @return 获取计数器
     */
    public static String getNvCounter() {
        // The default -1 marks a missing property and returns an empty string, so a stored value
        // of -1 also reads as empty.
        int count = SystemPropertiesEx.getInt(PROP_VERCNT, INVALID_VALUE);
        if (count == INVALID_VALUE) {
            return EMPTY_STRING;
        }
        return String.valueOf(count);
    }

    /**
     * 是否为无需检测前置产品
     *
     * @return true:无前置摄像头的产品，false:非无前置摄像头的产品
     */
    public static boolean isUnnecessaryTestFrontCamera() {
        String productNameShort = Utils.getProductNameShort();
        // Upper-cased with the default locale, then matched by prefix, so any product name
        // starting with "TAH" counts.
        String productNameFromUTF8 = productNameShort.toUpperCase(Locale.getDefault());
        Log.i(TAG, "productName:" + productNameFromUTF8);
        for (String name : UNNECESSARY_FRONT_CAMERA_DEVICES) {
            if (productNameFromUTF8.startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为需要检测残影的设备名称
     *
     * @return true 需要检测残影
     */
    public static boolean isDevicesNeedImageStickingTest() {
        // 手机需要检测残影
        if (PlatformUtils.isPhone()) {
            // Every phone needs the test. A tablet needs it only when its upper-cased short name
            // exactly equals an entry of FULL_SCREEN_PRODUCT, and other device types return false.
            return true;
        }
        // 平板白名单设备检测残影
        String productNameShort = Utils.getProductNameShort();
        String productNameFromUTF8 = productNameShort.toUpperCase(Locale.getDefault());
        Log.i(TAG, "productName:" + productNameFromUTF8);
        return PlatformUtils.isTablet() && Arrays.asList(FULL_SCREEN_PRODUCT).contains(productNameFromUTF8);
    }

    // 判断ROM大小取整：单位从 1 起翻倍，超过 512 后乘以 1000 并重新计数
    private static long roundStorageSize(long systemTotalSize) {
        // Candidates are 1, 2, 4 … 512, then 1000, 2000 … 512000, then 1e6 and so on; the first
        // one that is at least the input is returned. For example, 120e9 bytes returns 128e9, and
        // any input of 1 or less returns 1.
        long unit = 1;
        long multiplier = 1;
        while (true) {
            long newStorage = unit * multiplier;
            if (newStorage >= systemTotalSize) {
                return newStorage;
            }
            unit <<= 1;
            // After 512 the series moves to the next power of 1000, so sizes follow decimal units
            // like 256 GB.
            if (unit > HALF_THOUSAND) {
                multiplier *= THOUSAND;
                unit = 1;
            }
        }
    }
}
