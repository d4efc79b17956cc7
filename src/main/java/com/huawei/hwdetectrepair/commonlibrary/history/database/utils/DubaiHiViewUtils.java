package com.huawei.hwdetectrepair.commonlibrary.history.database.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * HiView Util
 *
 */

public class DubaiHiViewUtils {
    private static final int INIT_LIST_SIZE = 30;

    private static final String TAG = "dubaiHiviewUtils";

    private static final String STRING_NULL = "";

    private static final String PATTERN_FORMAT = "0.00";

    private static final int DEFAULT_VALUE = -1;

    private static final String STRING_DIVISION = "/";

    /**
     * current key
     */
    public static final String KEY_CURRENT = "current";

    /**
     * app name
     */
    public static final String KEY_PKGNAME = "appName";

    private static final String YEAR_FORMAT = "yyyy";

    /**
     * start hour
     */
    public static final int START_HOUR = 1;

    /**
     * monitor hours
     */
    public static final int MONITOR_HOURS = 24;
    /**
     * Static helpers only; no instances.
     */
    private DubaiHiViewUtils() {
    }

    /**
     * find file list by file name
     *
     * @param filePath filePath
     * @param condition condition
     * @param isIterative Value is true or false
     * @return list
     */
    public static List<String> getFileList(String filePath, String condition, boolean isIterative) {
        // Output folder / file
        File dirFile = new File(filePath);
        // listFiles returns null when the path is not a readable directory. In that case an empty
        // list is returned.
        File[] files = dirFile.listFiles();
        List<String> fileList = new ArrayList<String>(INIT_LIST_SIZE);
        if (files == null) {
            Log.e(TAG, "condition is " + condition + ", IsIterative is " + isIterative);
            return fileList;
        }

        for (File file : files) {
            if (!file.isDirectory()) {
                String name = file.getName();
                // The match is a case-insensitive substring test. An empty condition matches every
                // file, and the returned paths are canonical paths, with names as stored on disk.
                String tempName = name.toLowerCase(Locale.getDefault());
                String obtainedTemp = condition.toLowerCase(Locale.getDefault());
                if (tempName.contains(obtainedTemp)) {
                    try {
                        fileList.add(file.getCanonicalPath());
                    } catch (IOException ex) {
                        Log.e(TAG, "get file name path error!");
                        // An IOException here ends the scan of this directory and returns what was
                        // collected so far.
                        return fileList;
                    }
                }
            } else {
                // Without isIterative, subfolders are ignored. A subfolder whose canonical path
                // fails is skipped, and its siblings are still scanned.
                if (isIterative) {
                    // List the contents of the sub folder
                    List<String> subFileList;
                    try {
                        subFileList = getFileList(file.getCanonicalPath(), condition, isIterative);
                    } catch (IOException ex) {
                        Log.e(TAG, "get dir file list error in iterative!");
                        continue;
                    }
                    if (NullUtil.isNull(subFileList)) {
                        continue;
                    }
                    fileList.addAll(subFileList);
                }
            }
        }

        return fileList;
    }

    /**
     * return the date part up to DateUtil.DATE_END_IDX
     *
     * @param date date
     * @return date
     */
    public static String dateForIndexByDay(String date) {
        String dateForIndex = "";
        // Returns "" when date is null or shorter than DateUtil.DATE_END_IDX.
        if (date != null && date.length() >= DateUtil.DATE_END_IDX) {
            dateForIndex = date.substring(0, DateUtil.DATE_END_IDX).trim();
        }
        return dateForIndex;
    }

    /**
     * return the date part up to the minute
     *
     * @param date date
     * @return date
     */
    public static String dateForMinute(String date) {
        String dateForMinute = "";
        if (date != null && date.length() >= DateUtil.DATE_END_MIN) {
            dateForMinute = date.substring(0, DateUtil.DATE_END_MIN).trim();
        }
        return dateForMinute;
    }

    /**
     * return the first num characters of the date
     *
     * @param date date
     * @param num number of characters
     * @return date
     */
    public static String dateForIndexByDay(String date, int num) {
        String dateForIndex = "";
        // Returns "" when date is null or shorter than num.
        if (date != null && date.length() >= num) {
            dateForIndex = date.substring(0, num).trim();
        }
        return dateForIndex;
    }

    /**
     * return the date part used for display
     *
     * @param date date
     * @return date
     */
    public static String dateForShow(String date) {
        String dateForShwon = "";
        if (date != null && date.length() >= DateUtil.DATE_END_IDX) {
            dateForShwon = date.substring(DateUtil.START_IDX, DateUtil.DATE_END_IDX).trim();
        }
        return dateForShwon;
    }

    /**
     * formatDate:time format definition method
     *
     * @param sourceTime      source time
     * @param sourcePattern   source time format definition
     * @return target time
     */
    public static String formatDate(String sourceTime, String sourcePattern) {
        if (NullUtil.isNull(sourceTime)) {
            return "";
        }
        String targetTime = sourceTime;
        // sourcetime changes the date format, returning to MM / DD are divided by ("/")
        String pattern = "yyyy/MM/dd";
        // Input already in yyyy/MM/dd is not reformatted.
        if (!pattern.equals(sourcePattern)) {
            targetTime = DateUtil.formatDate(targetTime, sourcePattern, pattern);
        }
        try {
            // Drops the leading "yyyy/", so yyyy/MM/dd becomes MM/dd. A result shorter than 5
            // characters throws here, and the unformatted string is then returned as is.
            targetTime = targetTime.substring(5);

        } catch (IndexOutOfBoundsException ex) {
            Log.e(TAG, "IndexOutOfBoundsException");
        }
        return targetTime;
    }

    /**
     * formatDate:time format definition method
     *
     * @param sourceTime      source time
     * @param sourcePattern   source time format definition
     * @return target time
     */
    public static String formatDateForGps(String sourceTime, String sourcePattern) {
        if (NullUtil.isNull(sourceTime)) {
            return "";
        }
        String targetTime = sourceTime;
        // sourcetime changes the date format to yyyy/MM/dd
        String pattern = "yyyy/MM/dd";
        if (!pattern.equals(sourcePattern)) {
            targetTime = DateUtil.formatDate(targetTime, sourcePattern, pattern);
        }

        return targetTime;
    }

    /**
     * to keep two bits of decimal double
     *
     * @param fpLost fpLost
     * @return fpLost
     */
    public static double doubleRate(double fpLost) {
        // Negative input returns -1 without formatting. -1.0 is also the result when parsing the
        // formatted text fails.
        if (fpLost < 0.0) {
            return DEFAULT_VALUE;
        }
        DecimalFormat decimalFormat = new DecimalFormat(PATTERN_FORMAT, DecimalFormatSymbols.getInstance(Locale.ROOT));
        double rate = -1.0;

        try {
            // Example: 1.2345 formats to "1.23" and parses back to 1.23. DecimalFormat uses root
            // locale symbols, so the decimal separator is always a dot whatever the default locale.
            rate = Double.parseDouble(decimalFormat.format(fpLost));
        } catch (ArithmeticException ex) {
            Log.e(TAG, "ArithmeticException");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }
        return rate;
    }

    /**
     * return H
     *
     * @param date date
     * @return date
     */
    public static String getHour(String date) {
        String dateForIndex = "";

        if (NullUtil.isNull(date)) {
            return STRING_NULL;
        }

        if (date.length() >= DateUtil.HOUR_END_IDX) {
            // The hour is the text between DateUtil.DATE_END_IDX and DateUtil.HOUR_END_IDX. Dates
            // shorter than HOUR_END_IDX give "".
            dateForIndex = date.substring(DateUtil.DATE_END_IDX, DateUtil.HOUR_END_IDX).trim();
        }

        return dateForIndex;
    }

    /**
     * return the date part up to the hour
     *
     * @param date date
     * @return date
     */
    public static String dateForIndexByHour(String date) {
        String dateForIndex = STRING_NULL;

        if (NullUtil.isNull(date)) {
            return dateForIndex;
        }

        if (date.length() >= DateUtil.HOUR_END_IDX) {
            // Keeps the date through the hour. A null, empty or too-short date gives "".
            dateForIndex = date.substring(0, DateUtil.HOUR_END_IDX).trim();
        }
        return dateForIndex;
    }
}
