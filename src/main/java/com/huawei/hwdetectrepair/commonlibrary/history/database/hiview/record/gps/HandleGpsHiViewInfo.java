/*
 * Copies the results of the GNSS and GPS error handlers into a GpsHiViewInfo model. It fills in
 * total uses, daily chart entries, the init error count, the valid and navigation use counts, and
 * the good, bad and in-car bad rates. setGpsHiViewInfo first obtains both handler singletons,
 * which parse their data when first created, and then calls the private setters. The rate setters
 * divide by the valid-use count, so they run only when that count is positive.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.history.model.GpsHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Map;

/**
 * GPS的上报信息处理
 *
 */
public class HandleGpsHiViewInfo {
    /**
     * Sentinel returned by setGpsUseValidTimes when there is no positive valid count.
     */
    private static final int INITIAL_VALUE = -1;
    private static final String TAG = "HandleGpsHiviewInfo";
    private static volatile HandleGpsHiViewInfo sHandleGpsHiViewInfo = null;

    /**
     * Set by each setGpsHiViewInfo call; the private setters read it and assume it is not null.
     */
    private HandleGpsGnssRecord mHandleGpsGnssRecord = null;

    /**
     * 获取单例模式的实例
     *
     * @return HandleGpsHiViewInfo的对象
     */
    public static HandleGpsHiViewInfo getInstance() {
        if (sHandleGpsHiViewInfo == null) {
            synchronized (HandleGpsHiViewInfo.class) {
                if (sHandleGpsHiViewInfo == null) {
                    sHandleGpsHiViewInfo = new HandleGpsHiViewInfo();
                }
            }
        }
        return sHandleGpsHiViewInfo;
    }

    /**
     * 设置GPS Hiview上报信息
     *
     * @param context        Context
     * @param gnssSource     表示 GNSS
     * @param gpsErrorSource 表示 GPS error
     * @param hiviewInfo     Hiviewinfo
     */
    public void setGpsHiViewInfo(Context context, int gnssSource, int gpsErrorSource,
                                 GpsHiViewInfo hiviewInfo) {
        if (context == null || hiviewInfo == null) {
            return;
        }

        // The source arguments matter only on the first call in the process, because both handlers
        // are singletons built from their first arguments.
        mHandleGpsGnssRecord = HandleGpsGnssRecord.getInstance(context, gnssSource);

        HandleGpsGnssErrorRecord gpsErrorRecord = HandleGpsGnssErrorRecord.getInstance(context, gpsErrorSource);

        if (mHandleGpsGnssRecord == null || gpsErrorRecord == null) {
            return;
        }

        setGpsGnssRecord(hiviewInfo);

        if (gpsErrorRecord.getErrCnt() >= 0) {
            hiviewInfo.setInitErrorCount(gpsErrorRecord.getErrCnt());
        }
        setGpsUsedInfo(hiviewInfo);
    }

    private void setGpsGnssRecord(GpsHiViewInfo hiviewInfo) {
        if (mHandleGpsGnssRecord.getGpsConnectCount() >= 0) {
            hiviewInfo.setUseTotalTimes(mHandleGpsGnssRecord.getGpsConnectCount());
        }

        if (!NullUtil.isNull(mHandleGpsGnssRecord.getGpsChartInfoList())) {
            hiviewInfo.setChartInfoList(mHandleGpsGnssRecord.getGpsChartInfoList());
        }
    }

    private void setGpsUsedInfo(GpsHiViewInfo hiviewInfo) {
        Map<String, Integer> gpsUsedInfo = mHandleGpsGnssRecord.getGpsUsedInfo();
        if (NullUtil.isNull(gpsUsedInfo)) {
            return;
        }

        int validTimes = setGpsUseValidTimes(hiviewInfo, gpsUsedInfo);
        // With no valid uses, the navigation times and all rates stay unset on the model, and no
        // division by zero can happen.
        if (validTimes == INITIAL_VALUE) {
            return;
        }

        if (gpsUsedInfo.containsKey(GpsUtil.KEY_GPS_COUNT_DURING_NAV)) {
            int count = gpsUsedInfo.get(GpsUtil.KEY_GPS_COUNT_DURING_NAV);
            if (count >= 0) {
                hiviewInfo.setNavValidTimes(count);
            }
        }

        setGpsSignalCountRate(hiviewInfo, gpsUsedInfo, validTimes);
    }

    /**
     * Writes the valid count to the model when the key exists and the count is not negative, then
     * returns it. It returns INITIAL_VALUE instead when the key is absent or the count is not
     * positive; a stored 0 is still written to the model before -1 is returned.
     */
    private int setGpsUseValidTimes(GpsHiViewInfo hiviewInfo, Map<String, Integer> gpsUsedInfo) {
        int validTimes = 0;
        if (gpsUsedInfo.containsKey(GpsUtil.KEY_VALID_GPS_COUNT)) {
            int count = gpsUsedInfo.get(GpsUtil.KEY_VALID_GPS_COUNT);
            if (count >= 0) {
                hiviewInfo.setUseValidTimes(count);
            }
            validTimes = count;
        }

        return validTimes <= 0 ? INITIAL_VALUE : validTimes;
    }

    /**
     * Each rate is that bucket's count divided by validTimes and is set only when the count is
     * positive. For example, 10 valid uses with 6 good and 3 bad give 0.6 and 0.3, while an absent
     * in-car key leaves that rate unset.
     */
    private void setGpsSignalCountRate(GpsHiViewInfo hiviewInfo, Map<String, Integer> gpsUsedInfo, int validTimes) {
        if (gpsUsedInfo.containsKey(GpsUtil.KEY_GOOD_GPS_COUNT)) {
            int goodCount = gpsUsedInfo.get(GpsUtil.KEY_GOOD_GPS_COUNT);
            if (goodCount > 0) {
                hiviewInfo.setGoodTimesRate(goodCount / (double) validTimes);
            }
        }

        if (gpsUsedInfo.containsKey(GpsUtil.KEY_BAD_GPS_COUNT)) {
            int badCount = gpsUsedInfo.get(GpsUtil.KEY_BAD_GPS_COUNT);
            if (badCount > 0) {
                hiviewInfo.setBadTimesRate(badCount / (double) validTimes);
            }
        }

        if (gpsUsedInfo.containsKey(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR)) {
            int inCarBadTimes = gpsUsedInfo.get(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR);
            if (inCarBadTimes > 0) {
                hiviewInfo.setInCarBadTimesRate(inCarBadTimes / (double) validTimes);
            }
        }
    }
}
