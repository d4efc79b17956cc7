/*
 * Mirrors each message to logcat at the chosen level and appends it, timestamped, as one line to a
 * fixed file under TestParameters.LOG_FILE_DIR. Each call goes through log, which flattens line
 * breaks. It then goes through writeLogtoFile, which checks or creates the directory and opens,
 * writes and closes the file anew, so no stream stays open between calls. The static writer and
 * path fields are set only inside the synchronized writeLogtoFile and its helper checkFilePath.
 * deleleDdtLog removes the log tree except entries whose names contain "crash".
 */
package com.huawei.hwdetectrepair.commonlibrary;

import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.FileUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestParameters;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * log to logcat and log file.<br>
 *
 */
public class Log {
    /**
     * the start level for 'v'.<br>
     */
    private static final char VERBOSE_LEVEL = 'v';
    /**
     * the start level for 'e'.<br>
     */
    private static final char ERROR_LEVEL = 'e';
    /**
     * the start level for 'w'.<br>
     */
    private static final char WARN_LEVEL = 'w';
    /**
     * the start level for 'd'.<br>
     */
    private static final char DEBUG_LEVEL = 'd';
    /**
     * the start level for 'i'.<br>
     */
    private static final char INFO_LEVEL = 'i';
    private static final String TAG = "DDTLog";
    private static final String LOG_FILE_NAME = "ddt_test";
    private static final String FILE_NAME_SUFFIX = "_log.txt";
    private static final String SEMICOLON = ": ";
    private static final String STR_UNDERLINE = "_";
    private static final String TO_NEXT_LINE_R = "\r";
    private static final String TO_NEXT_LINE_N = "\n";
    /**
     * SimpleDateFormat is not thread-safe, which is why getLogTime is synchronized.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static BufferedWriter sBufferWriter = null;
    private static File sFileDirectory = null;
    private static File sLogFile = null;
    private static FileWriter sFileWriter = null;

    private static String sFullFileName = null;
    private static String sLogMessage = null;
    /**
     * Only d checks this flag, which starts true.
     */
    private static boolean sIsNeedDbgLog = true;

    /**
     * error log.<br>
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void e(String tag, String msg) {
        log(tag, msg, ERROR_LEVEL);
    }

    /**
     * warn log.<br>
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void w(String tag, String msg) {
        log(tag, msg, WARN_LEVEL);
    }

    /**
     * debug log.<br>
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void d(String tag, String msg) {
        if (sIsNeedDbgLog) {
            log(tag, msg, DEBUG_LEVEL);
        }
    }

    /**
     * info log.<br>
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void i(String tag, String msg) {
        log(tag, msg, INFO_LEVEL);
    }

    /**
     * verbose log.<br>
     *
     * @param tag the tag
     * @param msg the message
     */
    public static void v(String tag, String msg) {
        log(tag, msg, VERBOSE_LEVEL);
    }

    private static void log(String tag, String msg, char level) {
        // A null message is dropped from both logcat and the file; the tag is not checked.
        if (null == msg) {
            return;
        }
        // Replacing CR and LF keeps each entry on one file line, so "a\r\nb" becomes "a__b".
        String logMsg = msg.replace(TO_NEXT_LINE_R, STR_UNDERLINE).replace(TO_NEXT_LINE_N, STR_UNDERLINE);
        switch (level) {
            case ERROR_LEVEL:
                android.util.Log.e(tag, logMsg);
                break;
            case WARN_LEVEL:
                android.util.Log.w(tag, logMsg);
                break;
            case DEBUG_LEVEL:
                android.util.Log.d(tag, logMsg);
                break;
            case INFO_LEVEL:
                android.util.Log.i(tag, logMsg);
                break;
            case VERBOSE_LEVEL:
                android.util.Log.v(tag, logMsg);
                break;
            // Not reached from the five public methods, since each passes one of the known levels;
            // any other char would log as verbose.
            default:
                android.util.Log.v(tag, logMsg);
                break;
        }
        // The level char becomes the type column, so a call to w writes "w".
        writeLogtoFile(String.valueOf(level), tag, logMsg);
    }

    private static synchronized String getLogTime() {
        return TIME_FORMAT.format(new Date());
    }

    private static synchronized void writeLogtoFile(String logType, String tag, String msg) {
        if (!checkFilePath()) {
            android.util.Log.e(TAG, "Failed to make directory");
            return;
        }
        // An entry looks like "<time>: i: BtDetection: received Bluetooth broadcast!", with the
        // fields joined by ": ".
        sLogMessage = getLogTime() + SEMICOLON + logType + SEMICOLON + tag + SEMICOLON + msg;
        //Full name of a log file
        sFullFileName = LOG_FILE_NAME + FILE_NAME_SUFFIX;
        sLogFile = new File(sFileDirectory, sFullFileName);
        try {
            // The true flag opens in append mode, so entries accumulate across calls until
            // deleleDdtLog removes the file.
            sFileWriter = new FileWriter(sLogFile, true);
            sBufferWriter = new BufferedWriter(sFileWriter);
            sBufferWriter.write(sLogMessage);
            sBufferWriter.newLine();
        } catch (IOException ex) {
            android.util.Log.e(TAG, "Failed to write with IOException");
        } finally {
            // Closing the BufferedWriter first flushes the buffered line into the FileWriter
            // before that is closed too.
            FileUtils.closeFileStreamNotThrow(sBufferWriter);
            FileUtils.closeFileStreamNotThrow(sFileWriter);
        }
    }

    private static boolean checkFilePath() {
        sFileDirectory = new File(TestParameters.LOG_FILE_DIR);
        try {
            // If the path is missing, or holds something other than a directory, mkdirs is tried.
            // If that fails, the entry is skipped and logged only to logcat.
            if ((!sFileDirectory.exists() || !sFileDirectory.isDirectory()) && !sFileDirectory.mkdirs()) {
                android.util.Log.e(TAG, "Failed to make directory ");
                return false;
            }
            return true;
        } catch (SecurityException ex) {
            android.util.Log.e(TAG, "SecurityException");
            return false;
        } catch (Exception ex) {
            android.util.Log.e(TAG, "Exception");
            return false;
        }
    }

    /**
     * Children are deleted before their parent so directories are empty when delete runs. A
     * directory still holding a "crash" entry cannot be removed and logs "delete failure".
     */
    private static void deleteRecursively(File target) {
        if (target.isDirectory()) {
            for (File child : target.listFiles()) {
                deleteRecursively(child);
            }
        }
        if (!target.getName().contains("crash") && !target.delete()) {
            e(TAG, "delete failure");
        }
    }

    /**
     * delete DDT log function.<br>
     */
    public static void deleleDdtLog() {
        d(TAG, "delete DDT log");
        deleteRecursively(new File(TestParameters.LOG_FILE_DIR + File.separator));
    }

    /**
     * get DDT log file full name.<br>
     *
     * @return String ddt log file full name
     */
    public static String getDdtLogFileFullName() {
        // The name part, ddt_test_log.txt, matches the file that writeLogtoFile appends to.
        return TestParameters.LOG_FILE_DIR + Constants.SEPARATOR + LOG_FILE_NAME + STR_UNDERLINE + "log" + ".txt";
    }
}
