/*
 * Turns an hour value into a short axis label for a chart. Hours outside 1 to 24 give an empty
 * string, other hours print as plain numbers, and the five hours kept in TIMES get a second line
 * holding their localized string.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tool class for drawing charts
 *
 */
public class CharterUtils {
    private static final int DEFAULT_SIZE = 8;
    private static final int MID_NIGHT1 = 1;
    private static final int MID_NIGHT2 = 24;
    private static final int MORNING = 6;
    private static final int NIGHT = 18;
    private static final int NOON = 12;
    private static final String EMPTY_STRING = "";

    /**
     * Maps the labelled hours 1, 6, 12, 18 and 24 to string resources. Any other hour inside the
     * range falls through to the bare number, so 3 becomes "3".
     */
    private static final Map<Integer, Integer> TIMES = new HashMap<Integer, Integer>(DEFAULT_SIZE) {
        {
            put(MID_NIGHT1, R.string.midnight1);
            put(MORNING, R.string.morning);
            put(NOON, R.string.noon);
            put(NIGHT, R.string.night);
            put(MID_NIGHT2, R.string.midnight2);
        }
    };

    private CharterUtils() {
    }

    /**
     * get hour label
     *
     * @param hour hour
     * @param context Application context
     * @return hour label
     */
    public static String getHourLabel(int hour, Context context) {
        if (NullUtil.isNull(context) || (hour > MID_NIGHT2) || (hour < MID_NIGHT1)) {
            return EMPTY_STRING;
        }
        if (NullUtil.isNull(TIMES) || !TIMES.containsKey(hour)) {
            return EMPTY_STRING + hour;
        }
        int stringId = TIMES.get(hour);
        // Hour 24 is shown as 0 (MID_NIGHT1 - MID_NIGHT1), so 24 gives "0", a line separator, then
        // the midnight2 string, while 6 gives "6" followed by the morning string.
        hour = hour == MID_NIGHT2 ? MID_NIGHT1 - MID_NIGHT1 : hour;
        return hour + System.lineSeparator() + context.getString(stringId);
    }
}
