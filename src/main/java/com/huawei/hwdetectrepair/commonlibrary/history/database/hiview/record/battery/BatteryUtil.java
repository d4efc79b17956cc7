package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * provide util class the battery information
 *
 */
public class BatteryUtil {
    /**
     * Define tag
     */
    private static final String TAG = "BatteryUtil";
    // Date format type
    private static final String DATE_FORMAT_TYPE = "yyyy-MM-dd HH:mm:ss";
    // battery cycle count type
    public static final String FIELD_CHCYC = "CHCYC";
    // capFcc type
    public static final String FIELD_CAP_FCC = "CAPFCC";
    // battery capacity type
    public static final String FIELD_BAT_CAP = "BATCAP";
    // charge time type
    public static final String FIELD_CHINT = "CHINT";
    // empty str
    private static final String EMPTY_STR = "";
    // underlines str
    private static final String UNDERLINES_STR = "_";
    // The length of the date part yyyy-MM-dd
    private static final int STRING_END_INDEX_TEN = 10;
    // init capacity of arraylist
    private static final int INIT_LIST_SIZE = 30;

    /**
     * Hidden default construction method
     */
    private BatteryUtil() {}

    /**
     * check the data is the special date format
     *
     * @param strDate data, data format:yyyy-MM-dd HH:mm:ss
     * @return the date is SimpleDateFormat, return true, other return false
     */
    private static boolean isDateFormat(String strDate) {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
        // Parsing is lenient by default and may stop before the end of the text, so only a
        // matching prefix is required.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT_TYPE, Locale.CHINA);
        try {
            // A null argument must not reach here; switchDateToNumber filters it out first.
            formatter.parse(strDate);
            return true;
        } catch (ParseException e) {
            Log.e(TAG, "[isDateFormat] strDate is not SimpleDateFormat ");
            return false;
        }
    }

    /**
     * switch the data to number
     *
     * @param date data None support
     * @return return the date part of the data without underlines, just like 2018-06-06
     */
    public static Optional<String> switchDateToNumber(String date) {
        if (date == null) {
            Log.w(TAG, "switchDateToNumber input is null");
            return Optional.empty();
        }

        // don't support other format from CHINT:yyyy-MM-dd HH:mm:ss
        if (!isDateFormat(date)) {
            return Optional.empty();
        }

        // the date is shorter than STRING_END_INDEX_TEN
        if (date.length() < STRING_END_INDEX_TEN) {
            return Optional.empty();
        }

        // the date string manipulation clears _
        String upperCaseStr = date.substring(0, STRING_END_INDEX_TEN).replace(UNDERLINES_STR,
                EMPTY_STR);
        return Optional.ofNullable(upperCaseStr);
    }

    /**
     * clean the records with the same health check time,
     * only the last record of each check time is retained.
     *
     * @param batteryEventRecordList list of BatteryEventRecord
     */
    public static void cleanRepeatData(List<BatteryEventRecord> batteryEventRecordList) {
        // A null list is a no-op. The list must be mutable, because matching records are removed
        // in place.
        if (batteryEventRecordList == null) {
            return;
        }

        int removeIndex;
        // records that have a later record with the same check time
        List<BatteryEventRecord> removeIndexList = new ArrayList<>(INIT_LIST_SIZE);
        int size = batteryEventRecordList.size();
        for (int i = 0; i < size; i++) {
            BatteryEventRecord preBatteryEventRecord = batteryEventRecordList.get(i);
            for (int j = i + 1; j < size; j++) {
                BatteryEventRecord nextBatteryEventRecord = batteryEventRecordList.get(j);
                // TextUtils.equals treats two nulls as equal, and records that share an empty
                // CHINT are also merged.
                if (TextUtils.equals(preBatteryEventRecord.getChint(),
                        nextBatteryEventRecord.getChint())) {
                    removeIndex = i;
                    removeIndexList.add(batteryEventRecordList.get(removeIndex));
                    // A record is marked once, at its first later match. The last occurrence of
                    // each time never has a later match, so it survives. Example: A, B, A keeps B
                    // and the second A.
                    break;
                }
            }
        }
        // removeAll relies on equals, which BatteryEventRecord does not override, so only the
        // marked instances are removed, even when field values are equal.
        batteryEventRecordList.removeAll(removeIndexList);
    }
}
