/*
 * Holds the fixed names, status codes, limits and on-device paths that the log collection code
 * shares. Everything here is a static constant, so nothing is computed per call. The exception is
 * the last four entries of LST_LOGSERVICE_PRIORITY, which are built from
 * ParametersUtils.getLogFileDir() when the class is first loaded. Those four paths are therefore
 * fixed at that moment, even if the directory reported later differs.
 */
package com.huawei.hwdetectrepair.commonlibrary.logcollection.util;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;

import java.io.File;

/**
 * 日志收集用到的路径和常量
 */
public class LogCollectionParamEX {
    public static final String DDT_COMPRESS_FILE = "logs.zip";

    public static final String DETAIL_LOGFILE_NAME = "transfer.detail.log";

    public static final String KEY_EXTRA = "extra";

    public static final String REMOTE_DIAGNOSIS_EXTRA = "remote_diagonsis";

    /**
     * Built with File.separator, whereas the path arrays below spell out "/" literally.
     */
    public static final String BUG_REPORT_PATH = File.separator + "data"
        + File.separator + "anrtraces.txt.bugreport";
    public static final String REMOTE_DIAGONSIS_DIR = File.separator + "data"
        + File.separator + "log" + File.separator + "remote_debug"
        + File.separator + "hwdetectrepair";
    /**
     * Equals 32 × 1024 × 1024 bytes.
     */
    public static final long VALIDSPACE = 33554432L; // 剩余空间最小要求(32.00M)
    /**
     * The status codes are strings rather than numbers. LOGLIST_UPLOAD_ERROR is the value
     * LogCompressUtil passes to LogStatusRecorder.updateError whenever compression fails for lack
     * of space.
     */
    public static final String LOGLIST_UPLOAD_SUCCESS = "2000";
    public static final String LOGLIST_UPLOAD_ERROR = "3000";
    public static final String LOGSLIST_NA = "1000";
    public static final String LOGSERVICE_ALL = "/log/LogService/";
    public static final long TOTAL_TIME = 50000;
    public static final String MLOGFOLDERPATH = "logs/";
    public static final String MDEFILE = "enLogs.zip";
    public static final String[] LST_CONTENTS = {
        "/log/Database/", "/log/chr/Database/", "/splash2/log/Database/"
    };
    /**
     * Mixes directories, which end in a slash, with single files and bare path prefixes without a
     * trailing slash. Any consumer has to handle each of these kinds.
     */
    public static final String[] LST_LOGSERVICE_PRIORITY = {
        "/log/dmd_log/", "/log/jank/", "/data/log/jank/",
        "/log/power/", "/log/dcrt/", "/log/boot_fail/",
        "/log/charge_monitor/", "/log/reset_stats",
        "/log/history_log/reset_stats", "/data/hisi_logs/history.log",
        "/data/system/dropbox", "/log/recovery/recovery_log",
        "/log/chr/", "/log/nc_chr/",
        "/data/misc/gps/gps_statistic.txt",
        "/data/misc/wifi/wifi_statistic.txt",
        "/data/log/temperature/", "/data/hwzd_logs/dmd_log",
        "/splash2/log/jank/", "/splash2/log/power/",
        "/splash2/log/LogService/2", "/splash2/log/LogService/3",
        "/splash2/log/LogService/11", "/splash2/log/LogService/8",
        "/splash2/log/LogService/1", "/splash2/log/LogService/16",
        "/splash2/log/LogService/9", "/splash2/log/LogService/14",
        "/splash2/log/LogService/15", "/log/gps",
        "/splash2/log/fingerprint/fp_stats_all",
        "/splash2/fingerprint/fp_stats_all",
        "/data/log/fingerprint/fp_stats_all",
        "/data/hisi_logs/running_trace/teeos_logs/teeOS_log-1",
        "/data/sec_storage_data/log/LOG@A32B3D00CB5711E39C1A0800200C9A66-0",
        "/data/sec_storage_data/log/LOG@FD1BBFB29A624B278FDBA503529076AF-0",
        "/data/log/zerohung",
        ParametersUtils.getLogFileDir() + Constants.SEPARATOR
            + "Stability_log_emui5.txt",
        ParametersUtils.getLogFileDir() + Constants.SEPARATOR
            + "Stability_log_emui8.txt",
        ParametersUtils.getLogFileDir() + Constants.SEPARATOR
            + "tp_range_content.txt",
        ParametersUtils.getLogFileDir() + Constants.SEPARATOR
            + "tp_range_raw_data.txt"
    };
    public static final String[] LST_LOGDATA_PRIORITY_MTK = {
        "/data/log/dbox/dbfile/", "/data/log/dbox/srecorder/",
        "/data/log/LogService/1/", "data/data/com.android.phone/protocol_logs/",
        "/data/system/dropbox/"
    };
    /**
     * Lists three alternative locations for the same mmitest data.
     */
    public static final String[] LST_TP_DATAS = {
        "/data/log/tp_data/mmitest",
        "/data/android_logs/tp_data/mmitest",
        "/data/log/android_logs/tp_data/mmitest"
    };
}
