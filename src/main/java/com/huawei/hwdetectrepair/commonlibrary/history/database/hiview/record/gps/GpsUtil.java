/*
 * Shared thresholds, map keys and lookup lists for the GPS handlers. HandleGpsGnssRecord uses the
 * CN0 thresholds, the session length and the key names to sort sessions into buckets, and
 * HandleGpsHiViewInfo reads the same keys back. The two static checks classify error codes and
 * navigation sessions.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import java.util.ArrayList;
import java.util.List;

class GpsUtil {
    // warning: the bigger, the better
    static final int GOOD_GPS_CN0 = 35;

    /**
     * Values from BAD_GPS_CN0 up to GOOD_GPS_CN0 - 1, that is 30 to 34, fall in neither bucket, so
     * gpsMaxRecord counts them only as valid.
     */
    static final int BAD_GPS_CN0 = 30;

    /**
     * Compared with a session's AVGCN040KMPH reading, not its max CN0, and only for sessions
     * already counted as bad.
     */
    static final int BAD_GPS_CN0_IN_CAR = 30;

    /**
     * Keys of HandleGpsGnssRecord's usage map; the code that writes the map and the code that
     * reads it must use these same constants.
     */
    static final String KEY_GPS_COUNT_DURING_NAV =
        "gps_count_during_navigation_key";

    static final String KEY_GOOD_GPS_COUNT = "good_gps_count_key";
    static final String KEY_VALID_GPS_COUNT = "valid_gps_count_key";
    static final String KEY_BAD_GPS_COUNT = "bad_gps_count_key";
    static final String KEY_BAD_GPS_COUNT_IN_CAR = "bad_gps_count_in_car_key";

    static final int VALID_USE_TIME = 120;  // minimum session length counted as a valid use

    private static final List<Integer> GPS_ERR_CODE_LIST = new
        ArrayList<Integer>() {{
            add(1);     // GPS_POS_START_FAILED
            add(5);     // GPS_SET_POS_MODE_FAILED
            add(24);    // GPS_INIT_FAILED
            add(30);    // GPS_BRCM_ASSERT
        }};

    private static final List<String> NAV_APK_LIST = new ArrayList<String>() {{
        add("com.autonavi.minimap");                // Autonavi
        add("com.baidu.BaiduMap");                  // Baidu Map
        add("com.autonavi.xmgd.navigator");         // Navigator
        add("com.tencent.map");                     // Tencent Map
        add("com.ovital.ovitalMap");                // OvitalMap
        add("com.google.android.apps.maps");        // Google Map
        add("com.baidu.navi");                      // Baidu Navi
        add("com.waze");                            // Waze Map
    }};

    private GpsUtil() {}

    static boolean isGpsErrCode(int errCode) {
        return GPS_ERR_CODE_LIST.contains(errCode);
    }

    /**
     * Matches package names exactly against NAV_APK_LIST. A null array or a null entry never
     * matches, so {null, "com.waze"} returns true and a null array returns false.
     */
    static boolean isSessionDuringNavigation(String[] apkNames) {
        if (apkNames != null) {
            for (String apkName : apkNames) {
                if (NAV_APK_LIST.contains(apkName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
