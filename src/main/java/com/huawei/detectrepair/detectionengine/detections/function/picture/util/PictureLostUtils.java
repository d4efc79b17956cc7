/*
 * Static, stateless helpers for the picture-loss detection. They strip a process name at its first
 * colon and query the PackageManager for installed apps, app labels and the system flag. They also
 * turn a date field in the device serial property into a yyyymmdd integer, and read ints and longs
 * from byte arrays in native byte order. Each method stands alone: no fields are shared and calls
 * may come in any order.
 */
package com.huawei.detectrepair.detectionengine.detections.function.picture.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Util Method
 */
public class PictureLostUtils {
    private static final int MIN_MONTH_DAY = 1;
    private static final int MONTH_START_INDEX = 2;
    private static final int MONTH_END_INDEX = 3;
    private static final int YEAR_END_INDEX = 2;
    private static final int DAY_START_INDEX = 3;
    private static final int DAY_END_INDEX = 5;
    /**
     * Characters 5 to 9 of the serial hold a five-character date field. The other indices point
     * into that field: year 0-1, month 2, day 3-4.
     */
    private static final int DATA_START_INDEX = 5;
    private static final int DATA_END_INDEX = 10;
    private static final String MONTH_0 = "0";
    private static final int LIST_INIT_SIZE = 16;
    private static final int MONTH_OCTOBER = 10;

    private static final int MAX_DAY = 31;
    private static final int MAX_MONTH = 12;
    /**
     * The month is one hex digit, so 1-9 and A-C cover months 1 to 12.
     */
    private static final int PARSE_INT_RADIX = 16;
    private static final String COLON_STR = ":";
    private static final int INT_OXFF = 0xFF; // 0xFF
    /**
     * Shifting a byte index left by 3 multiplies it by 8, which gives that byte's bit offset.
     */
    private static final int SHIFT_NUM = 3; // shift num
    private static final int BYTE_NUMS_IN_INT_TYPE = 4; // the number of bytes in an Integer type
    private static final int BYTE_NUMS_IN_INT_LONG = 8; // the number of bytes in Long Integer type
    private static final String TAG = "PictureLostUtils";

    // 2000: start year
    private static final int START_YEAR = 2000;

    // private constructor
    private PictureLostUtils() {
    }

    /**
     * Remove part after ":" and get the process name
     *
     * @param processName pocess name
     * @return result
     */
    public static String compriseProcessName(String processName) {
        String newName = processName;
        // Only the first colon counts, so "com.app:remote:x" becomes "com.app". A name without a
        // colon comes back unchanged. processName must not be null.
        int index = processName.indexOf(COLON_STR);

        if (index >= 0) {
            newName = processName.substring(0, index);
        }

        return newName;
    }

    /**
     * Obtain software information
     *
     * @return List<ApplicationInfo>
     */
    public static List<ApplicationInfo> getApplicationInfos(Context context) {
        // When there is no PackageManager, the caller gets this empty list rather than null.
        List<ApplicationInfo> appList = new ArrayList<>(LIST_INIT_SIZE);
        PackageManager pm = context.getPackageManager();

        if (null != pm) {
            // GET_UNINSTALLED_PACKAGES also lists apps that were uninstalled with their data kept.
            appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        }

        return appList;
    }

    /**
     * Obtain the time when the product is shipped from the factory
     *
     * @return int time
     */
    public static int getFactoryDateToInt() {
        String f = CommonUtils.getPropSn();
        String intDate;
        String date;

        // the serial number needs at least 16 characters
        if (NullUtil.isNull(f) || f.length() < 16) {
            // 0 is the result for every rejection below, so callers must treat 0 as "unknown
            // date".
            return 0;
        }
        date = f.substring(DATA_START_INDEX, DATA_END_INDEX);
        Log.d(TAG, "[getFactoryDateToInt] date = " + date);
        try {
            // Worked example: date field "23C05" gives year 23 + 2000 = 2023, month hex "C" = 12
            // and day 5. The result is "2023" + "12" + "05" = 20231205.
            int year = Integer.parseInt(date.substring(0, YEAR_END_INDEX)) + START_YEAR;
            int month = Integer.parseInt(date.substring(MONTH_START_INDEX, MONTH_END_INDEX),
                    PARSE_INT_RADIX);

            // Hex parsing accepts D-F (13-15) and 0, so the range check rejects them.
            if (month < MIN_MONTH_DAY || month > MAX_MONTH) {
                return 0;
            }

            int day = Integer.parseInt(date.substring(DAY_START_INDEX, DAY_END_INDEX));
            if (day < MIN_MONTH_DAY || day > MAX_DAY) {
                return 0;
            }

            String sYear = String.valueOf(year);
            String sMonth;
            // Days and months below 10 get a leading zero so the string is always 8 digits, e.g.
            // day 5 becomes "05".
            String sday = (day < MONTH_OCTOBER ? MONTH_0 : "") + String.valueOf(day);

            if (month < MONTH_OCTOBER) {
                sMonth = MONTH_0 + String.valueOf(month);
            } else {
                sMonth = String.valueOf(month);
            }

            intDate = sYear + sMonth + sday;
            try {
                return Integer.valueOf(intDate);
            } catch (NumberFormatException ignored) {
                Log.e(TAG, "[getFactoryDateToInt] NumberFormatException =");

                return 0;
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Returns 0 after logging when b is null, offset is negative or fewer than eight bytes remain,
     * so a real zero value cannot be told apart from a rejection.
     */
    static long byteArrayToLong(byte[] b, int offset) {
        long num = 0;

        if (NullUtil.isNull(b) || offset < 0 || b.length - offset < BYTE_NUMS_IN_INT_LONG) {
            Log.e(TAG, "byteArrayToLong: the array is null or fewer than eight bytes from"
                    + " offset");
            return num;
        }
        boolean isLittleEndian = (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < BYTE_NUMS_IN_INT_LONG; ++i) {
            // On a little-endian device, byte i lands at bit 8*i. Otherwise byte 0 is the most
            // significant, at bit 56.
            int shift = (isLittleEndian ? i : BYTE_NUMS_IN_INT_LONG - 1 - i) << SHIFT_NUM;
            // Casting a byte sign-extends it, so the mask keeps only its own 8 bits. For example,
            // byte 0xFF at shift 8 contributes 0xFF00 and not a run of high ones.
            num |= ((long) b[offset + i] << shift) & (((long) INT_OXFF) << shift);
        }
        return num;
    }

    static int byteArrayToInt(byte[] b, int offset) {
        int num = 0;

        if (NullUtil.isNull(b) || offset < 0 || b.length - offset < BYTE_NUMS_IN_INT_TYPE) {
            Log.e(TAG, "byteArrayToInt: the array is null or fewer than four bytes from"
                    + " offset");
            return num;
        }
        boolean isLittleEndian = (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < BYTE_NUMS_IN_INT_TYPE; ++i) {
            int shift = (isLittleEndian ? i : BYTE_NUMS_IN_INT_TYPE - 1 - i) << SHIFT_NUM;
            // The arithmetic is done in long; the compound |= narrows it back to int, and the top
            // byte can make the int negative.
            num |= ((long) b[offset + i] << shift) & (((long) INT_OXFF) << shift);
        }
        return num;
    }

    /**
     * get application name by package name
     *
     * @param context Context
     * @param pkg String
     * @return String
     */
    public static String getAppNameByPkg(Context context, String pkg) {
        String title = "";
        PackageManager packageManager = context.getPackageManager();

        try {
            // An unknown package is caught and leaves the title as "".
            title = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, 0)).
                    toString();
        } catch (PackageManager.NameNotFoundException ignored) {
            Log.d(TAG, " getAppTitleByPkg Exception");
        }
        return title;
    }

    /**
     * check whether selected application is system app
     *
     * @param context Context
     * @param packageName String
     * @return boolean
     */
    public static boolean isSystemApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            // A package that is not found makes the method return false rather than throw.
            int appFlags = pm.getApplicationInfo(packageName, 0).flags;

            return ((appFlags & ApplicationInfo.FLAG_SYSTEM) != 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, " PackageManager.NameNotFoundException");
            return false;
        }
    }
}
