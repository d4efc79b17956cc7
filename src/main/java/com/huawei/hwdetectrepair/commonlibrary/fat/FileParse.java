/*
 * Finds when the device last went through recovery for an update or a factory reset by reading
 * recovery log files from a fixed list of directories. parseLogService first reads reset_log in
 * each directory, taking the date from lines near its end. It then lists each directory and parses
 * plain recovery logs line by line, decompressing gzip old logs to a scratch file first. Results
 * go into two static fields read through getUpdateTime and getResetTime; building a new instance
 * zeroes them, and the parsing methods share the mIsHadTime flag across lines and files.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class FileParse {
    private static final String TAG = "FileParse";

    private static final String RESET_LOG_NAME = "reset_log";

    private static final String RECOVERY_LOG_ONE = "recovery_log";

    private static final String RECOVERY_LOG_TOW = "recovery.log";

    private static final String RECOVERY_OLDLOG = "recovery_log.old";

    /**
     * Searched in this order both for reset_log and for the recovery logs.
     */
    private static final String[] RECOVERY_PATHS = {"/splash2/recovery/", "/splash2/", "/log/", "/log/recovery"};

    private static final String CMD_BEGIN = "Command: \"recovery\"";

    private static final String CMD_BEGIN_EMUI9 = "Command: \"/sbin/recovery\"";

    private static final String CMD_END = "huawei recovery stopped!";

    private static final String CMD_END_EMUI9 = "huawei recovery end";

    private static final String UPDATE = "UPDATE";

    private static final String UPDATE_EMUI9 = "--update_package";

    private static final String RESET = "wipe_data";

    private static final String SD_UPDATE = "factory_sd_update";

    private static final String CMD_RESET_END = "wipe_data_factory_menu success";

    private static final String LEFT_BRACKET = "[";

    private static final String RIGHT_BRACKET = "]";

    private static final String RESET_LOG_START = "time:";

    private static final String RESET_LOG_DATE_END = "mode:";

    private static final String CODE_UTF_8 = "utf-8";

    private static final String EMPTY_STRING = "";

    /**
     * Number of characters dropped from the end of a bracketed recovery timestamp; see getTime.
     */
    private static final int INVALID_BIT = 4;

    private static final int KB_SIZE = 1024;

    private static final int NUM_DEFAULT = -1;

    /**
     * Scratch file that receives each decompressed old recovery log before it is parsed and
     * deleted.
     */
    private static final String FILE_BACKUP = ParametersUtils.getLogFileDir()
            + Constants.SEPARATOR + "recovery_log.txt";

    private static final String MODE_READ = "r";

    /**
     * Static and shared by all instances; the constructor zeroes both, and parseLogService does
     * nothing while either is non-zero.
     */
    private static long sUpdateTime = 0;

    private static long sResetTime = 0;

    /**
     * Set by getTime when a line has no brackets, so parseRecoveryLog also reads a time from the
     * following line.
     */
    private boolean mIsHadTime = false;

    public FileParse() {
        sUpdateTime = 0;
        sResetTime = 0;
    }

    public static long getUpdateTime() {
        return sUpdateTime;
    }

    public static long getResetTime() {
        return sResetTime;
    }

    /**
     * Parses the date between "time:" and "mode:" of a reset log line.
     *
     * @param line line
     * @return the parsed time
     */
    private long getResetLogTimeForStr(String line) {
        if (NullUtil.isNull(line)) {
            return 0;
        }
        int index = NUM_DEFAULT;
        String ret = EMPTY_STRING;
        try {
            index = line.indexOf(RESET_LOG_DATE_END);
            // Assumes the line starts with "time:"; "time:20200102030405 mode:x" gives
            // substring(5, 20), trimmed to "20200102030405". Without "mode:" the index is -1 and
            // the empty string is parsed.
            if (index <= line.length() && index - RESET_LOG_START.length() > 0) {
                ret = line.substring(RESET_LOG_START.length(), index).trim();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "log error");
        }
        return DateUtil.dateStr2Lng(ret, "yyyyMMddHHmmss");
    }

    private long getResetLogTime(String filePath) {
        long time = 0;
        try (RandomAccessFile raf = new RandomAccessFile(filePath, MODE_READ)) {
            long length = raf.length();
            if (length <= 0) {
                return 0;
            }
            // The last byte is never tested because pos is decremented before the first seek, so a
            // trailing separator is skipped.
            long pos = length - 1;
            char lineSeparator = System.lineSeparator().charAt(0);
            // Walks backward one byte at a time; at each separator it parses everything from that
            // byte to the end and stops at the first non-zero time.
            while (pos > 0) {
                pos--;
                raf.seek(pos);
                if (raf.readByte() == lineSeparator) {
                    byte buf[] = new byte[(int) (length - pos)];
                    time = getResetLogTimeForStr(getLastLine(raf.read(buf), buf));
                    if (time != 0) {
                        break;
                    }
                }
            }
            // When the walk reaches the first byte, the whole file is parsed as one string.
            if (pos == 0) {
                raf.seek(0);
                byte buf[] = new byte[(int) (length - pos)];
                time = getResetLogTimeForStr(getLastLine(raf.read(buf), buf));
            }
        } catch (FileNotFoundException er) {
            Log.e(TAG, "can not find");
        } catch (IOException e) {
            Log.e(TAG, "read io error");
        }
        return time;
    }

    private String getLastLine(int length, byte[] buf) throws UnsupportedEncodingException {
        return length != 0 ? new String(buf, CODE_UTF_8) : EMPTY_STRING;
    }

    /**
     * Reads the reset and update times from the recovery logs in RECOVERY_PATHS.
     */
    public void parseLogService() {
        // Times already found, by this or an earlier instance, are kept until a new instance
        // zeroes them.
        if (sUpdateTime != 0 || sResetTime != 0) {
            return;
        }

        // get reset recovery log time
        String fileNameReset;
        // The first directory whose reset_log yields a non-zero time wins.
        for (String filePath : RECOVERY_PATHS) {
            fileNameReset = filePath + File.separator + RESET_LOG_NAME;
            if (Utils.isFileExists(fileNameReset)) {
                sResetTime = getResetLogTime(fileNameReset);
            } else {
                Log.e(TAG, "reset log is not find");
            }
            if (sResetTime != 0) {
                break;
            }
        }

        // get update recovery log time
        for (String filePath: RECOVERY_PATHS) {
            File[] file = (new File(filePath)).listFiles();
            if (file != null) {
                getFileContent(file);
            } else {
                Log.i(TAG, "filePath in RECOVERY_PATHS of parseLogService() not exists");
            }
            // Ends the scan once either time is non-zero, so a reset time already found above
            // means only the first directory is listed.
            if (sUpdateTime != 0 || sResetTime != 0) {
                break;
            }
        }
    }

    private void getFileContent(File[] file) {
        if (file == null) {
            Log.e(TAG, "file is null");
            return;
        }
        for (File currentFile : file) {
            String currentFileName = currentFile.getName();
            // Exact names are read as plain text; a name containing recovery_log.old is handled as
            // gzip and never equals either plain name.
            if (currentFileName.equals(RECOVERY_LOG_ONE) || currentFileName.equals(RECOVERY_LOG_TOW)) {
                parseRecoveryLog(currentFile.getPath());
            }
            if (currentFileName.contains(RECOVERY_OLDLOG)) {
                parseZipContent(currentFile.getParent() + File.separator, currentFileName);
            }
        }
    }

    /**
     * Reads the time between the first square brackets of a recovery log line, dropping its last
     * INVALID_BIT characters. If the line has no brackets, mIsHadTime is set so the next line is tried.
     */
    private long getTime(String line) {
        String stringTime;
        if (line.indexOf(LEFT_BRACKET) < 0 || line.indexOf(RIGHT_BRACKET) < 0) {
            stringTime = EMPTY_STRING;
            mIsHadTime = true;
            Log.e(TAG, "log error");
        } else {
            int begin = line.indexOf(LEFT_BRACKET) + 1;
            // "[2019-05-06 10:11:12.345] end" gives begin 1 and end 24 - 4 = 20, so "2019-05-06
            // 10:11:12" is parsed; if the first "]" precedes the first "[", end falls below begin
            // and the empty string is parsed.
            int end = line.indexOf(RIGHT_BRACKET) - INVALID_BIT;
            stringTime = end >= begin ? line.substring(begin, end) : EMPTY_STRING;
            mIsHadTime = false;
        }
        return DateUtil.dateStr2Lng(stringTime, "yyyy-MM-dd HH:mm:ss");
    }

    private boolean isLineContainsBegin(String line) {
        return line.contains(CMD_BEGIN) || line.contains(CMD_BEGIN_EMUI9);
    }

    private boolean isLineContainsUpdateKey(String line) {
        return line.contains(UPDATE) || line.contains(UPDATE_EMUI9) || line.contains(SD_UPDATE);
    }

    private boolean isLineContainsEnd(String line) {
        return line.contains(CMD_END) || line.contains(CMD_END_EMUI9) || line.contains(CMD_RESET_END);
    }

    private void parseRecoveryLog(String filePath) {
        try (FileInputStream in = new FileInputStream(filePath);
             InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
             BufferedReader buffer = new BufferedReader(reader)) {
            parseRecoveryLog(buffer);
        } catch (IOException ex) {
            Log.e(TAG, "IOException");
        }
    }

    /**
     * A begin line starts a session and marks it as an update or a reset; the update flag and the
     * time read before it do not carry into the new session. Times come from end lines, or from
     * the line after an end line with no brackets. The largest time is kept.
     */
    private void parseRecoveryLog(BufferedReader buffer) throws IOException {
        String line;
        boolean bIsUpdate = false;
        boolean bIsReset = false;
        boolean gotTime = false;
        long timeTemp = 0;
        while ((line = buffer.readLine()) != null) {
            // A begin line carrying both an update key and wipe_data counts only as an update.
            if (isLineContainsBegin(line)) {
                bIsUpdate = false;
                gotTime = false;
                if (isLineContainsUpdateKey(line)) {
                    bIsUpdate = true;
                } else if (line.contains(RESET)) {
                    // Never cleared afterwards, so it stays set for the rest of the file once a
                    // reset session begins.
                    bIsReset = true;
                } else {
                    Log.i(TAG, "not reset or update log.");
                }
            }
            // Once a reset time exists, whether from reset_log or from this file, parsing stops at
            // the first line of a reset session or any later line.
            if (bIsReset && sResetTime != 0) {
                Log.i(TAG, "resetTime: " + sResetTime);
                return;
            }
            // Within a session, the last time read keeps applying to later lines.
            if (isLineContainsEnd(line) || mIsHadTime) {
                mIsHadTime = false;
                gotTime = true;
                timeTemp = getTime(line);
            }
            // Keeps the largest time for the session type, compared against values from earlier
            // files as well, since the fields are static.
            if (bIsUpdate && gotTime && sUpdateTime < timeTemp) {
                sUpdateTime = timeTemp;
            }
            if (bIsReset && gotTime && sResetTime < timeTemp) {
                sResetTime = timeTemp;
            }
        }
        Log.i(TAG, "updateTime: " + sUpdateTime + ", resetTime: " + sResetTime);
    }

    /**
     * Decompresses the gzip file into FILE_BACKUP, overwriting its content, then parses it like a
     * plain recovery log.
     */
    private void parseZipContent(String filePath, String fileName) {
        File outFile = null;
        FileInputStream zipFile = null;
        FileOutputStream pageWriter = null;
        GZIPInputStream zipStream = null;
        try {
            outFile = new File(FILE_BACKUP);
            if (!outFile.exists() && !outFile.createNewFile()) {
                Log.e(TAG, "create temp file error");
                return;
            }
            zipFile = new FileInputStream(filePath + fileName);
            zipStream = new GZIPInputStream(zipFile);
            pageWriter = new FileOutputStream(outFile);
            byte[] buf = new byte[KB_SIZE];
            int readLen;
            while ((readLen = zipStream.read(buf, 0, KB_SIZE)) != -1) {
                pageWriter.write(buf, 0, readLen);
            }
            // The file is parsed while the writer is still open; FileOutputStream writes straight
            // through, so every byte is already in it.
            parseRecoveryLog(FILE_BACKUP);
            if (!outFile.delete()) {
                Log.e(TAG, "delete failure");
            }
        } catch (IOException ex) {
            Log.e(TAG, "IOException");
        } finally {
            // Streams close in reverse order of opening, each in its own try, so one failed close
            // does not skip the others.
            if (pageWriter != null) {
                try {
                    pageWriter.close();
                } catch (IOException ex) {
                    Log.e(TAG, "close file exception");
                }
            }
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException ex) {
                    Log.e(TAG, "close gzip file exception");
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ex) {
                    Log.e(TAG, "close file exception");
                }
            }
        }
    }
}
