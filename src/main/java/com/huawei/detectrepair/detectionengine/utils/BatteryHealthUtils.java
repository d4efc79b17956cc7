/*
 * Reads battery state of health from two system properties, each formatted as "timestamp,value",
 * and returns it as an integer from 0 to 100, or -1 when unavailable. Both timestamps must be in
 * seconds, not in the future and no more than seven days old. The enable value must be "1", and
 * the title value must parse to an integer within range.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

public class BatteryHealthUtils {
    /**
     * Health value returned when the battery health is unavailable.
     */
    public static final int DEFAULT_HEALTH_VALUE = -1;
    /**
     * A negative limit keeps trailing empty strings, so "123," splits into two parts with an empty
     * value, which the isEmpty check then rejects.
     */
    private static final int LIMIT = -1;
    private static final int SPLIT_LENGTH_NORMAL = 2;
    private static final String TAG = "BatteryHealthUtils";
    private static final String COMMA = ",";
    private static final String SYSTEM_CAPACITY_HEALTH_ENABLE_TAG = "vendor.smc.sohUxEnable";
    private static final String SYSTEM_CAPACITY_HEALTH_TITLE_TAG = "vendor.smc.sohUxTitle";
    private static final String HEALTH_CAPACITY_SHOW = "1";
    /*
     * 7 day, unit is ms
     */
    private static final long CAPACITY_HEALTH_FREQUENCY_TIME = 7 * 24 * 60 * 60 * 1000L;
    private static final int SOH_UX_TITLE_MAX = 100;
    private static final int SOH_UX_TITLE_MIN = 0;
    private static final int CUT_TIME_STAMP = 1000;

    private BatteryHealthUtils() {

    }

    /**
     * 获取电池健康度.
     *
     * @return health
     */
    public static int getBatteryHealth() {
        int health = DEFAULT_HEALTH_VALUE;

        String sohUxEnable = SystemPropertiesEx.get(SYSTEM_CAPACITY_HEALTH_ENABLE_TAG);
        String sohUxTitle = SystemPropertiesEx.get(SYSTEM_CAPACITY_HEALTH_TITLE_TAG);
        Log.i(TAG, "sohUxEnable:" + sohUxEnable + " sohUxTitle:" + sohUxTitle);
        if (NullUtil.isNull(sohUxEnable) || NullUtil.isNull(sohUxTitle)) {
            return health;
        }
        String[] enableList = sohUxEnable.split(COMMA, LIMIT);
        String[] titleList = sohUxTitle.split(COMMA, LIMIT);
        // Example: "a,b,c" splits into three parts and gives -1.
        if (enableList.length != SPLIT_LENGTH_NORMAL
                || titleList.length != SPLIT_LENGTH_NORMAL) {
            return health;
        }
        String enableLastUpdateTime = enableList[0];
        String enableValue = enableList[1];
        String titleLastUpdateTime = titleList[0];
        String titleValue = titleList[1];
        if (isOverSevenDays(enableLastUpdateTime)
                || !HEALTH_CAPACITY_SHOW.equals(enableValue)
                || isOverSevenDays(titleLastUpdateTime)
                || TextUtils.isEmpty(titleValue)) {
            return health;
        }

        try {
            // If parsing fails, health keeps -1; a parsed value outside 0 to 100, such as 101, is
            // replaced by -1.
            health = Integer.parseInt(titleValue);
            if (health < SOH_UX_TITLE_MIN || health > SOH_UX_TITLE_MAX) {
                health = DEFAULT_HEALTH_VALUE;
            }
        } catch (NumberFormatException e) {
            Log.i(TAG, "parse battery health exception");
        }
        return health;
    }

    /**
     * An unparsable timestamp leaves lastTimeStamp at 0, so the difference equals the current
     * seconds and counts as stale. A difference of 0 or less means a future or identical timestamp
     * and also counts as stale. Example: now 1,000,000 s and last 500,000 s gives 500,000, which
     * is within 604,800, so the value is fresh.
     */
    private static boolean isOverSevenDays(String lastUpdateTime) {
        if (NullUtil.isNull(lastUpdateTime)) {
            return true;
        }
        Log.i(TAG, "last update time:" + lastUpdateTime);
        // Converts milliseconds to seconds to match the stored timestamps.
        long currentTimeStamp = System.currentTimeMillis() / CUT_TIME_STAMP;
        long lastTimeStamp = 0L;
        try {
            lastTimeStamp = Long.parseLong(lastUpdateTime);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parseLong failed");
        }
        long diff = currentTimeStamp - lastTimeStamp;
        // diff is in seconds, so the limit is converted from ms
        return diff > CAPACITY_HEALTH_FREQUENCY_TIME / CUT_TIME_STAMP || diff <= 0L;
    }
}
