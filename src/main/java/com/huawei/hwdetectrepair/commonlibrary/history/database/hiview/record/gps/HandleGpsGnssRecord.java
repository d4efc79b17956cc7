/*
 * Turns GPS HiView events into usage statistics: a total GNSS request count, one chart entry per
 * day holding that day's highest max CN0, and a map of counters for valid, good, bad, in-car bad
 * and navigation sessions. The private constructor does everything once. It reads events from
 * ObtainDataFromHiView and sums request counts from ObtainGps.getGpsConnectCount. It then feeds
 * each day's commercial records from ObtainGps.getTenDayGpsCn0 through handleGpsTenDayGpsCnZero,
 * which fills the chart list and the map, and finally sorts the chart list. The getters return
 * these fields themselves, and the singleton keeps the first caller's context and data source.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.huawei.hwdetectrepair.commonlibrary.history.model.GpsJsonInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GpsCommercial 处理类，用于解析GPS_COMMERCIAL事件
 *
 */
public class HandleGpsGnssRecord {
    private static final String TAG = "HandleGpsCommercialRec";
    private static final boolean IS_DEBUG = false;

    private static volatile HandleGpsGnssRecord sHandleGpsGnssRecord = null;
    private Context mContext = null;
    private int mGpsConnectCount = 0;
    /**
     * Wrapped in a synchronized list. After construction its order is the natural order of
     * GpsChartInfo, since Collections.sort needs that type to be comparable.
     */
    private List<GpsJsonInfo.GpsChartInfo> mGpsChartInfoList;

    /**
     * Keys are the GpsUtil KEY_ constants. A key exists only after its counter has been
     * incremented at least once, so readers must check containsKey first.
     */
    private Map<String, Integer> mGpsUsedInfoMap;

    private static final int INIT_LIST_SIZE = 10;
    private HandleGpsGnssRecord(Context context, int dataSource) {
        mContext = context;
        mGpsChartInfoList = Collections.synchronizedList(new ArrayList<>(INIT_LIST_SIZE));
        mGpsUsedInfoMap = new HashMap<>(INIT_LIST_SIZE);

        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView.getInstance(context,
                HiViewModuleType.GPS.ordinal(),
                dataSource);
        if (NullUtil.isNull(obtainDataFromHiView)) {
            return;
        }

        Map<Integer, List<Event>> gpsRecord = obtainDataFromHiView.getListEvents();
        // Connect counts are processed first. If this map is null the constructor returns before
        // reading any commercial event, which leaves the chart list empty and the usage map
        // without entries.
        Map<String, List<GpsGnssRecord>> listMap = ObtainGps.getGpsConnectCount(mContext, gpsRecord);
        if (NullUtil.isNull(listMap)) {
            return;
        }

        // 解析GNSS事件
        handleGpsConnectRecord(listMap);

        // 解析GPS_COMMERCIAL事件
        Map<String, List<GpsCommercialRecord>> mapList = ObtainGps.getTenDayGpsCn0(mContext, gpsRecord);
        if (NullUtil.isNull(mapList)) {
            return;
        }

        for (Map.Entry<String, List<GpsCommercialRecord>> perDayGpsCom : mapList.entrySet()) {
            if (perDayGpsCom == null) {
                continue;
            }

            handleGpsTenDayGpsCnZero(perDayGpsCom.getKey(), perDayGpsCom.getValue());
        }

        // Sorting runs after every day has been added, so getGpsChartInfoList sees the final
        // order.
        Collections.sort(mGpsChartInfoList);
        printGpsConnectRecord(listMap);
    }

    /**
     * Built once under double-checked locking; later calls return the same instance whatever
     * context or source they pass.
     */
    public static HandleGpsGnssRecord getInstance(Context context, int dataSource) {
        if (sHandleGpsGnssRecord == null) {
            synchronized (HandleGpsGnssRecord.class) {
                if (sHandleGpsGnssRecord == null) {
                    sHandleGpsGnssRecord = new HandleGpsGnssRecord(context, dataSource);
                }
            }
        }
        return sHandleGpsGnssRecord;
    }

    private void printGpsConnectRecord(Map<String, List<GpsGnssRecord>> map) {
        if (!IS_DEBUG) {
            return;
        }
    }

    /**
     * Adds the request count of every non-null record on every day into mGpsConnectCount; days
     * with counts {3, 2} and {4} give 9. Null lists and null records add nothing.
     */
    private void handleGpsConnectRecord(Map<String, List<GpsGnssRecord>> gpsCntRecordMap) {
        if (NullUtil.isNull(gpsCntRecordMap)) {
            return;
        }

        for (Map.Entry<String, List<GpsGnssRecord>> perDayGpsCom : gpsCntRecordMap.entrySet()) {
            if (perDayGpsCom == null) {
                continue;
            }

            List<GpsGnssRecord> gpsConnectList = perDayGpsCom.getValue();
            if (NullUtil.isNull(gpsConnectList)) {
                continue;
            }

            int tmpCount = 0;
            for (GpsGnssRecord gpsGnss : gpsConnectList) {
                if (NullUtil.isNull(gpsGnss)) {
                    continue;
                }

                tmpCount += gpsGnss.getGpsReqCnt();
            }

            mGpsConnectCount += tmpCount;
        }
    }

    /**
     * Handles one day. A record counts only when its stop time minus its start time is at least
     * VALID_USE_TIME and its max CN0 is nonzero. Each counted record updates the navigation and
     * quality counters, and the day's chart entry gets the highest max CN0 among them, so counted
     * values 28 and 37 give 37. A day whose records are all skipped still gets an entry, with a
     * max CN0 of 0.
     */
    private void handleGpsTenDayGpsCnZero(String time,
                                          List<GpsCommercialRecord> gpsCommercialRecordList) {
        if (NullUtil.isNull(time) || NullUtil.isNull(gpsCommercialRecordList)) {
            return;
        }

        int maxCn0 = 0;
        GpsJsonInfo.GpsChartInfo gpsChartInfo = new GpsJsonInfo.GpsChartInfo();
        for (GpsCommercialRecord rec : gpsCommercialRecordList) {
            if (NullUtil.isNull(rec) || rec.getStopTime() - rec.getStartTime() <
                    GpsUtil.VALID_USE_TIME) {
                continue;
            }

            final int cn0 = rec.getMaxCn0();
            // A missing MAXCN0 key yields zero, so these records are skipped as having no reading.
            if (cn0 == 0) {
                continue;
            }

            if (cn0 > maxCn0) {
                maxCn0 = cn0;
            }

            // add gps count of session during navigation
            addGpsCountWhileDuringNavigation(rec);

            // add valid gps records
            addValidGpsRecord(rec, cn0);
        }

        gpsChartInfo.setDate(time);
        gpsChartInfo.setMaxCn0(maxCn0);
        mGpsChartInfoList.add(gpsChartInfo);
    }

    /**
     * Adds one to the navigation counter for each session whose app list names a known navigation
     * app; the counter starts at 1 if it is absent.
     */
    private void addGpsCountWhileDuringNavigation(GpsCommercialRecord rec) {
        if (GpsUtil.isSessionDuringNavigation(rec.getApkNames())) {
            int cnt = 0;
            if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_GPS_COUNT_DURING_NAV)) {
                cnt = mGpsUsedInfoMap.get(GpsUtil.KEY_GPS_COUNT_DURING_NAV);
            }
            mGpsUsedInfoMap.put(GpsUtil.KEY_GPS_COUNT_DURING_NAV, ++cnt);
        }
    }

    /**
     * Every counted record adds one to the valid counter, which HandleGpsHiViewInfo later uses as
     * the denominator of every rate. The record then goes into one quality bucket or none.
     */
    private void addValidGpsRecord(GpsCommercialRecord rec, int cn0) {
        int cnt = 0;
        if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_VALID_GPS_COUNT)) {
            cnt = mGpsUsedInfoMap.get(GpsUtil.KEY_VALID_GPS_COUNT);
        }
        mGpsUsedInfoMap.put(GpsUtil.KEY_VALID_GPS_COUNT, ++cnt);

        gpsMaxRecord(rec, cn0);
    }

    /**
     * Sorts a counted record by its max CN0: 35 or more is good, below 30 is bad, and 30 to 34 is
     * only logged. A bad record also counts as in-car bad when its AVGCN040KMPH value is nonzero
     * and below 30. For example, cn0 25 with 28 counts as bad and in-car bad, while cn0 25 with 0
     * or 31 counts only as bad.
     */
    private void gpsMaxRecord(GpsCommercialRecord rec, int cn0) {
        int cnt = 0;
        if (cn0 >= GpsUtil.GOOD_GPS_CN0) {
            if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_GOOD_GPS_COUNT)) {
                cnt = mGpsUsedInfoMap.get(GpsUtil.KEY_GOOD_GPS_COUNT);
            }
            mGpsUsedInfoMap.put(GpsUtil.KEY_GOOD_GPS_COUNT, ++cnt);
        } else if (cn0 < GpsUtil.BAD_GPS_CN0) {
            int badCnt = 0;
            if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_BAD_GPS_COUNT)) {
                badCnt = mGpsUsedInfoMap.get(GpsUtil.KEY_BAD_GPS_COUNT);
            }
            mGpsUsedInfoMap.put(GpsUtil.KEY_BAD_GPS_COUNT, ++badCnt);

            int cn0In40kmph = rec.getAvgCn040kmph();
            if (cn0In40kmph == 0 || cn0In40kmph >= GpsUtil.BAD_GPS_CN0_IN_CAR) {
                return;
            }

            // cnt is still 0 here because the good branch that sets it was not taken, so the
            // in-car counter starts from its stored value or from 0.
            if (mGpsUsedInfoMap.containsKey(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR)) {
                cnt = mGpsUsedInfoMap.get(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR);
            }
            mGpsUsedInfoMap.put(GpsUtil.KEY_BAD_GPS_COUNT_IN_CAR, ++cnt);
        } else {
            Log.e(TAG, "nothing to do !");
        }
    }

    public List<GpsJsonInfo.GpsChartInfo> getGpsChartInfoList() {
        return mGpsChartInfoList;
    }

    public int getGpsConnectCount() {
        return mGpsConnectCount;
    }

    public Map<String, Integer> getGpsUsedInfo() {
        return mGpsUsedInfoMap;
    }
}
