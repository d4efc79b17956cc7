package com.huawei.hwdetectrepair.commonlibrary.logcollection.util;

import android.os.StatFs;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.service.LogCollectionService;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Status recording.
 */
public class LogStatusRecorder {
    private static final String TAG = "LogStatusRecorder";
    private static final String WRITING_STATUS_TO = "writing status to ";
    private static final String DETAIL_LOGFILE_NAME = "transfer.detail.log";
    private static final String STATUS_FILE_NAME = "transfer.status.log";
    private static final String LOG_FOLDER = "Log folder ";
    private static final String LOG = "Log ";
    private static final String IS_EMPTY = " is empty!";
    private static final String DOESNT_EXIST_OR_CAN_T_READ = " doesnt exist or can't read!";
    private static final String STATUS = "Status=";
    private static final String STATUS_INFO = "[Status-info]";
    private static final String SIZE = "Size=";
    private static final String FILE_SIZE_INFO = "[File-size]";

    private static final int INIT_LIST_SIZE = 10;
    private static final long NEGATIVE_ONE = -1;
    /**
     * Keyed by the two section headers, so each stored value sits under the header it is later
     * written beneath. The map is static and has no locking.
     */
    private static Map<String, String> sStatusMap = new HashMap<>(INIT_LIST_SIZE);

    private LogStatusRecorder() {
    }

    /**
     * Update log file.
     *
     * @param text the text message to be recorded
     * @return true On Success otherwise false
     */
    public static boolean isUpdatedLogFile(String text) {
        // Write to log file
        String filename = LogCollectionService.getLogStoragePath() + DETAIL_LOGFILE_NAME;
        // An empty canonical path means nothing is written and false is returned.
        String path = FileUtil.getCanonicalPath(new File(filename));
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File logFile = FileUtils.makeFiles(path);
        BufferedWriter bw = null;
        try {
            // Append mode: each call adds one line to the detail log and never replaces earlier
            // lines.
            bw = new BufferedWriter(new FileWriter(logFile, true));
            bw.append(text);
            bw.newLine();
        } catch (IOException e) {
            Log.e(TAG, "[updateLogFile] IOException");
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    Log.e(TAG, "[updateLogFile] close IOException");
                }
            }
        }
        return true;
    }

    /**
     * update list error info.
     *
     * @param text the text message to be recorded
     */
    public static void updateError(String text) {
        // Concatenating with "" logs a null text as "null". The map still stores the original
        // value.
        Log.i(TAG, text + "");
        // Each call overwrites the last one, so only the most recent error reaches the status
        // file.
        sStatusMap.put(STATUS_INFO, text);
    }

    /**
     * write to status file.
     *
     * @return true On Success otherwise false
     */
    public static boolean isWriteToStatusFile() {
        // The note goes to the detail log before the status file is opened.
        isUpdatedLogFile(WRITING_STATUS_TO + STATUS_FILE_NAME);
        BufferedWriter bw = null;
        try {
            String filename = LogCollectionService.getLogStoragePath() + STATUS_FILE_NAME;
            String path = new File(filename).getCanonicalPath();
            // Append is false, so the file is rewritten on every call and holds only the latest
            // status and size.
            bw = new BufferedWriter(new FileWriter(path, false));
            // File layout: "[Status-info]", "Status=<error>", a blank line, "[File-size]",
            // "Size=<bytes>", with no line break after the size.
            String statusAndFileSize = STATUS + getOtherErrors();
            bw.write(STATUS_INFO + System.lineSeparator());
            bw.write(statusAndFileSize + System.lineSeparator());
            bw.write(System.lineSeparator() + FILE_SIZE_INFO + System.lineSeparator());
            bw.write(SIZE + getFileSize());
        } catch (IOException e) {
            Log.e(TAG, "IOException");
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing file ");
                }
            }
        }
        return true;
    }

    /**
     * get other fail reason.
     *
     * @return other fail reason
     */
    private static String getOtherErrors() {
        if (sStatusMap.containsKey(STATUS_INFO)) {
            return sStatusMap.get(STATUS_INFO);
        }
        // Default when updateError was never called.
        return "3000";
    }

    /**
     * get size of log file.
     *
     * @return String consist of size
     */
    private static String getFileSize() {
        if (sStatusMap.containsKey(FILE_SIZE_INFO)) {
            return sStatusMap.get(FILE_SIZE_INFO);
        }
        // Default when updateFileSize was never called.
        return "0";

    }

    /**
     * Validate requested log folder path list.
     *
     * @param requestedFolders An array of strings containing folder paths.
     * @return a new validated String array.
     */
    public static String[] validateRequestedLogs(String[] requestedFolders) {
        // A null input yields an empty array, not null.
        if (requestedFolders == null) {
            return new String[0];
        }
        // Sized for the worst case. itemIndex counts kept paths, which are packed from the front.
        String[] tempPaths = new String[requestedFolders.length];
        int itemIndex = 0;
        for (int folderListIndex = 0; folderListIndex < requestedFolders.length; folderListIndex++) {
            File folderFile = new File(requestedFolders[folderListIndex]);
            // Missing or unreadable paths are dropped, and the reason goes to the detail log.
            if (!folderFile.exists() || !folderFile.canRead()) {
                isUpdatedLogFile(LOG + requestedFolders[folderListIndex] + DOESNT_EXIST_OR_CAN_T_READ);
            } else {
                // Only directories are checked for emptiness; readable plain files are kept as
                // they are. A null listing is treated as empty.
                if (folderFile.isDirectory()) {
                    File[] listFilesInDirectory = folderFile.listFiles();
                    if (listFilesInDirectory == null || listFilesInDirectory.length < 1) {
                        isUpdatedLogFile(LOG_FOLDER + requestedFolders[folderListIndex] + IS_EMPTY);
                        continue;
                    }
                }
                tempPaths[itemIndex++] = requestedFolders[folderListIndex];
            }
        }
        // Trimmed to the kept count. Input order is preserved and duplicates are not removed.
        String[] validatedFolderArray = new String[itemIndex];
        System.arraycopy(tempPaths, 0, validatedFolderArray, 0, itemIndex);
        return validatedFolderArray;
    }

    /**
     * Returns the number of bytes available in the storage directory.
     *
     * @return number of bytes available in the storage directory.
     */
    public static long getAvailableSpaceInBytes() {
        StatFs statFsObject = new StatFs(LogCollectionService.getStorageDirectory());
        // Both values are widened to long before multiplying to avoid int overflow. For example,
        // 2,000,000 blocks × 4096 bytes = 8,192,000,000, which exceeds the int range.
        return ((long) statFsObject.getAvailableBlocks()) * ((long) statFsObject.getBlockSize());
    }

    /**
     * get avail space of log file.
     *
     * @param filePath String path of log file
     * @return long number of avail space
     */
    public static long getAvailableSpaceInBytes(String filePath) {
        // Same widening as above, applied to the given path.
        StatFs statFsObject = new StatFs(filePath);
        return ((long) statFsObject.getAvailableBlocks()) * ((long) statFsObject.getBlockSize());
    }

    /**
     * Records the size of the log file.
     *
     * @param size the size of file
     */
    public static void updateFileSize(long size) {
        Log.i(TAG, size + "B");
        // Stored as a decimal string and written verbatim after "Size=". It replaces any earlier
        // size.
        sStatusMap.put(FILE_SIZE_INFO, Long.toString(size));

    }

}
