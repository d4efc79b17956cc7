package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Read the recovery of the mobile terminal and filter the update and reset.
 * If there is a reset, return the time.
 *
 */
public class ParseRecoveryLog {
    /**
     * Every path that exists is parsed into the same fields, and the update flag is never cleared.
     * HashMap order is unspecified, so the file read first can decide the outcome for the later
     * ones.
     */
    private static final String TAG = "ParseRecoveryLog";
    private static final String RECOVERY_LOG_DIR_PATH = "/log/recovery/recovery_log";
    private static final String RECOVERY_LOG_PATH1 = "/log/recovery.log";
    private static final String RECOVERY_LOG_PATH2 = "/log/recovery_log";
    private static final String SPLASH_PATH = "/splash2/recovery_log";
    private static final String SPLASH_RECOVERY_PATH = "/splash2/recovery/recovery_log";
    private static final int DEFAULT_LIST_SIZE = 5;
    private static final String SPLASH_2 = "splash2";
    private static final String SPLASH_2_RECOVERY = "splash2Recovery";
    private static final String LOG_RECOVERY_LOG_FILE = "logRecoveryLogFile";
    private static final String LOG_RECOVERY_LOG = "logRecoveryLog";
    private static final String LOG_RECOVERY = "logRecovery";
    private static final String BEGIN_FLAG = "Command: \"recovery\"";
    private static final String UPDATE_FLAG = "UPDATE";
    private static final String RESET_FLAG = "wipe_data";
    private static final String HUAWEI_RECOVERY_STOPPED = "huawei recovery stopped!";
    private static final String START_IDX_TYPE = "[";
    private static final String END_IDX_TYPE = "]";
    private static final int INDEX_SHIFTING = 4;

    private boolean mIsUpdateFlag = false;
    private boolean mIsResetFlag = false;
    private long mUpdateTime = 0;
    private long mResetTime = 0;

    /**
     * ParseRecoveryLog Constructor.
     */
    public ParseRecoveryLog() {
        // Parsing happens in the constructor, so getResetTime is valid as soon as the object
        // exists.
        isExistRecoveryFile();
    }

    /**
     * Get the reset time.
     *
     * @return the reset time
     */
    public long getResetTime() {
        return mResetTime;
    }

    private void isExistRecoveryFile() {
        // Finds whether there is a recovery log in one of the known locations.
        Map<String, String> filePaths = new HashMap<>(DEFAULT_LIST_SIZE);
        filePaths.put(SPLASH_2, SPLASH_PATH);
        filePaths.put(SPLASH_2_RECOVERY, SPLASH_RECOVERY_PATH);
        filePaths.put(LOG_RECOVERY_LOG_FILE, RECOVERY_LOG_PATH1);
        filePaths.put(LOG_RECOVERY_LOG, RECOVERY_LOG_PATH2);
        filePaths.put(LOG_RECOVERY, RECOVERY_LOG_DIR_PATH);
        for (String filePathKey : filePaths.keySet()) {
            if (NullUtil.isNull(filePathKey)) {
                continue;
            }
            File newRecoveryDir = new File(filePaths.get(filePathKey));
            if (newRecoveryDir.exists()) {
                // A path that exists but cannot be read only logs an IOException.
                parseRecoveryLog(filePaths.get(filePathKey));
            } else {
                Log.d(TAG, "filePathKey in recoveryDirPath file not exists");
            }
        }
    }

    private void parseRecoveryLog(String fileName) {
        if (NullUtil.isNull(fileName)) {
            Log.d(TAG, "parseRecoveryLog: The fileName is null");
            return;
        }
        String fileLine = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        boolean flagFind = false;
        long lastRecoveryTime = 0;
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(fileName),
                    "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            while ((fileLine = bufferedReader.readLine()) != null) {
                // Flags are set before the stop-line check, so a stop line sees the commands that
                // came before it.
                setFileFlags(fileLine);

                // Get the time stamp of the recovery stop line to find the reset.
                if (fileLine.contains(HUAWEI_RECOVERY_STOPPED)) {
                    // The line must hold '[' and ']'. The last four characters before ']' are
                    // dropped so that the rest matches the yyyy-MM-dd HH:mm:ss pattern.
                    String tmpTime = fileLine.substring(fileLine.indexOf(START_IDX_TYPE) + 1,
                            fileLine.indexOf(END_IDX_TYPE) - INDEX_SHIFTING);
                    // Determine the last recovery time.
                    lastRecoveryTime = DateUtil.dateStr2Lng(tmpTime, "yyyy-MM-dd HH:mm:ss");
                    flagFind = true;
                }

                // Only a stop line closes a session, so other lines only update the flags.
                if (!fileLine.contains(HUAWEI_RECOVERY_STOPPED)) {
                    continue;
                }

                // The update time keeps the latest stop time seen after an update command.
                if (mIsUpdateFlag && flagFind && mUpdateTime < lastRecoveryTime) {
                    mUpdateTime = lastRecoveryTime;
                }

                if (mIsResetFlag && flagFind && mResetTime < lastRecoveryTime) {
                    mResetTime = lastRecoveryTime;
                }
                mIsResetFlag = false;
            }
            Log.d(TAG, "mResetTime = " + mResetTime + "mUpdateTime = " + mUpdateTime);
        } catch (IOException unused) {
            Log.e(TAG, "parseRecoveryLog IOException");
        } finally {
            // The outer reader is closed first, then the wrapped reader.
            if (null != bufferedReader) {
                FileUtil.closeStream(bufferedReader);
            }
            if (null != inputStreamReader) {
                FileUtil.closeStream(inputStreamReader);
            }
        }
    }

    private void setFileFlags(String fileLine) {
        if (NullUtil.isNull(fileLine)) {
            Log.d(TAG, "setFileFlags: The fileLine is null");
            return;
        }
        if (fileLine.contains(BEGIN_FLAG)) {
            // A command line containing both markers counts only as an update.
            if (fileLine.contains(UPDATE_FLAG)) {
                mIsUpdateFlag = true;
            } else if (fileLine.contains(RESET_FLAG)) {
                mIsResetFlag = true;
            }
        }
    }
}
