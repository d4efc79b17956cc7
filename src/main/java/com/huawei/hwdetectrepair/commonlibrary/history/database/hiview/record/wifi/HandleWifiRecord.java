package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewModuleType;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * the class of handle wifi record.
 *
 */
public class HandleWifiRecord {
    /**
     * Holds the per-SSID results of one HiView Wi-Fi query, built once in the constructor and read
     * through the getters.
     */
    private static final String TAG = "HandleWifiRecord";
    private static final int DEFAULT_MAP_SIZE = 16;
    private static final long RSSI_INFO_SIZE = 5;
    private static final long HUNDRED_PERCENT = 100L;
    /**
     * 600, in the same unit as the DURA values. An SSID whose first five RSSI bucket durations sum
     * below this gets no RSSI figures.
     */
    private static final long MIN_CONNECTION_TIME = 10 * 60;
    private static final int CONNECT_TOTAL_TIMES = 100;
    private static final int CONNECTED_DURA = 1000;
    private static volatile HandleWifiRecord sHandleWifiRecord = null;
    private Context mContext;
    private Map<String, List<WifiRecord>> mWifiRecordsMap = new HashMap<>(DEFAULT_MAP_SIZE);
    private boolean mIsWifiInfoExist = false;
    private Map<String, Integer> mConnectedCntMap = new HashMap<>(DEFAULT_MAP_SIZE);
    private Map<String, Integer> mConnectTotalCntMap = new HashMap<>(DEFAULT_MAP_SIZE);
    private Map<String, Integer> mAbDisconnCntMap = new HashMap<>(DEFAULT_MAP_SIZE);
    private Map<String, Double> mConnectedDuraMap = new HashMap<>(DEFAULT_MAP_SIZE);
    private Map<String, Integer> mAccWebFailCntMap = new HashMap<>(DEFAULT_MAP_SIZE);
    private Map<String, Map<String, Double>> mRateInfoMap = new HashMap<>(DEFAULT_MAP_SIZE);
    private Map<String, Double> mRssiDuraLevelRateInfoMap = new HashMap<>(DEFAULT_MAP_SIZE);
    private Map<String, Double> mRssiDuraMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * wifi handler construct.
     *
     * @param context Application context.
     * @param range   wifi query range.
     */
    public HandleWifiRecord(Context context, int range) {
        // Each SSID is aggregated into the maps below here. The maps stay empty when the HiView
        // source or the record map is missing.
        mContext = context;
        ObtainDataFromHiView obtainDataFromHiview =
                ObtainDataFromHiView.getInstance(context, HiViewModuleType.WIFI.ordinal(), range);

        if (obtainDataFromHiview == null) {
            Log.w(TAG, "obtainDataFromHiview is null");
            return;
        }

        mWifiRecordsMap = ObtainWifi.getWifiRecord(mContext, obtainDataFromHiview.getListEvents());

        if (NullUtil.isNull(mWifiRecordsMap)) {
            Log.e(TAG, "mWifiRecordsMap is null");
            return;
        }

        // Set only after both checks pass, so false means no Wi-Fi records were read at all.
        mIsWifiInfoExist = true;
        for (String ssid : mWifiRecordsMap.keySet()) {
            if (!NullUtil.isNull(ssid)) {
                saveRecordInfo(ssid);
            }
        }
    }

    /**
     * get single instance of handle wifi record
     *
     * @param context Application context
     * @param range   wifi query range
     * @return the single instance of handle wifi record
     */
    public static HandleWifiRecord getInstance(Context context, int range) {
        // Double-checked locking on a volatile field. The first call's context and range are fixed
        // for the process, and later arguments are ignored.
        if (sHandleWifiRecord == null) {
            synchronized (HandleWifiRecord.class) {
                if (sHandleWifiRecord == null) {
                    sHandleWifiRecord = new HandleWifiRecord(context, range);
                }
            }
        }
        return sHandleWifiRecord;
    }

    /**
     * Sums all records of one SSID, then derives the connect, web-failure and RSSI figures. A
     * figure that misses its threshold leaves that SSID out of the matching maps.
     */
    private void saveRecordInfo(String ssid) {
        if (NullUtil.isNull(ssid)) {
            Log.e(TAG, "wifiRecord ssid is null.");
            return;
        }
        int connectedCnt = 0;
        int connectTotalCnt = 0;
        int abDisconnCnt = 0;
        int accWebFailCnt = 0;
        double connectedDura = 0.0;
        double rssiDura = 0.0;
        double rssiDuraLevel = 0.0;

        List<WifiRecord> wifiRecordList = mWifiRecordsMap.get(ssid);
        if (NullUtil.isNull(wifiRecordList)) {
            return;
        }

        for (WifiRecord record : wifiRecordList) {
            // Records are grouped by SSID in ObtainWifi, so a mismatch is logged and skipped
            // instead of counted.
            if (!ssid.equals(record.getSsid())) {
                Log.e(TAG, "data save error. ssid: " + ssid + ", record.ssid: " + ssid);
                continue;
            }
            // Records with no connection attempts add nothing, not even their abnormal
            // disconnects. The compound assignment narrows each long count to int, so totals
            // beyond int range wrap.
            if (record.getConnectTotalCnt() > 0) {
                connectedCnt += record.getConnectedCnt();
                connectTotalCnt += record.getConnectTotalCnt();
                abDisconnCnt += record.getAbDisconnCnt();
            }

            // Web failures count only from records that also report connected time, so the rate
            // below has a matching denominator.
            if (record.getConnectedDura() > 0) {
                connectedDura += record.getConnectedDura();
                accWebFailCnt += record.getAccWebFailCnt();
            }

            // Always a 10x2 array, because WifiRecord pre-fills it. Only buckets 0 to 4 are
            // summed, and buckets 0 and 1 form the level share.
            long[][] rssiInfoArray = record.getRssiDuration();
            for (int i = 0; i < RSSI_INFO_SIZE; i++) {
                rssiDura += rssiInfoArray[i][1];
            }
            rssiDuraLevel += rssiInfoArray[0][1] + rssiInfoArray[1][1];
        }
        Map<String, Double> rateInfo = new HashMap<String, Double>(DEFAULT_MAP_SIZE);
        connectTimesRecord(ssid, connectedCnt, connectTotalCnt, abDisconnCnt, rateInfo);

        // Needs at least two hours of summed connected time. Example: 7200 becomes 2.0 hours, and
        // 3 failures give 3 / 2.0 * 1000 = 1500 before doubleRate.
        if (connectedDura >= WifiUtil.MIN_CONNECT_DURATION) {
            double connTotalDuration = DubaiHiViewUtils.doubleRate(connectedDura / WifiUtil.HOUR_IN_SECOND);
            double accWebFailRate = DubaiHiViewUtils.doubleRate(accWebFailCnt / connTotalDuration * 1000);
            if (accWebFailRate >= 0) {
                rateInfo.put(WifiUtil.KEY_ACCESS_WEB_FAIL_RATE, accWebFailRate);
                mConnectedDuraMap.put(ssid, connTotalDuration);
                mAccWebFailCntMap.put(ssid, accWebFailCnt);
            }
        }
        // Runs last so rateInfo already holds whatever the connect and web-failure steps added.
        ssidRssiLevelRecord(ssid, rssiDura, rssiDuraLevel, rateInfo);
    }

    private void ssidRssiLevelRecord(String ssid, double rssiDura, double rssiDuraLevel,
                                     Map<String, Double> rateInfo) {
        if (!NullUtil.isNull(rateInfo)) {
            // Stored before the RSSI threshold check, so the rates survive even when RSSI duration
            // is too short.
            mRateInfoMap.put(ssid, rateInfo);
        }
        if (rssiDura < MIN_CONNECTION_TIME || rssiDuraLevel < 0) {
            return;
        }
        mRssiDuraMap.put(ssid, rssiDura);
        // Share of time in buckets 0 and 1. Example: bucket durations 300, 300, 600, 600, 600 sum
        // to 2400, and 600 of that gives 25.0.
        mRssiDuraLevelRateInfoMap.put(ssid, HUNDRED_PERCENT * rssiDuraLevel / rssiDura);
    }

    private void connectTimesRecord(String ssid, int connectedCnt, int connectTotalCnt, int abDisconnCnt,
                                    Map<String, Double> rateInfo) {
        // Needs at least 10 attempts, and no count may exceed the total. Otherwise the SSID gets
        // no connect rates at all.
        if (connectTotalCnt < WifiUtil.MIN_CONNECT_TIMES) {
            return;
        }
        if (connectTotalCnt < connectedCnt || connectTotalCnt < abDisconnCnt) {
            return;
        }
        // Example: 45 successes and 2 abnormal disconnects out of 50 give 90.0 and 4.0 before
        // doubleRate.
        double rateConnectSucc = DubaiHiViewUtils.doubleRate((connectedCnt / (double) connectTotalCnt) * 100);
        double rateABDisconn = DubaiHiViewUtils.doubleRate((abDisconnCnt / (double) connectTotalCnt) * 100);
        if (rateConnectSucc >= 0 && rateABDisconn >= 0) {
            rateInfo.put(WifiUtil.KEY_CONNECT_SUCCESS_RATE, rateConnectSucc);
            rateInfo.put(WifiUtil.KEY_ABNORMAL_DISCONNECT_RATE, rateABDisconn);
            mConnectedCntMap.put(ssid, connectedCnt);
            mConnectTotalCntMap.put(ssid, connectTotalCnt);
            mAbDisconnCntMap.put(ssid, abDisconnCnt);
        }
    }

    /**
     * get connected count map
     *
     * @return mConnectedCntMap whose value is connected count from wifi database,
     * or empty map if mConnectedCntMap is null
     */
    public Map<String, Integer> getConnectedCntMap() {
        // Returns the live internal map, so callers' changes are visible to every user of the
        // singleton.
        if (!NullUtil.isNull(mConnectedCntMap)) {
            return mConnectedCntMap;
        }
        return Collections.emptyMap();
    }

    /**
     * get connect total count map
     *
     * @return mConnectTotalCntMap whose value is connect total count from wifi database,
     * or empty map if mConnectTotalCntMap is null
     */
    public Map<String, Integer> getConnectTotalCntMap() {
        if (!NullUtil.isNull(mConnectTotalCntMap)) {
            return mConnectTotalCntMap;
        }
        return Collections.emptyMap();
    }

    /**
     * get abnormal disconnect count map
     *
     * @return mAbDisconnCntMap whose value is abnormal disconnect count from wifi database,
     * or empty map if mAbDisconnCntMap is null
     */
    public Map<String, Integer> getAbDisconnCntMap() {
        if (!NullUtil.isNull(mAbDisconnCntMap)) {
            return mAbDisconnCntMap;
        }
        return Collections.emptyMap();
    }

    /**
     * get accessing web failure count map
     *
     * @return mAccWebFailCntMap whose value is accessing web failure count from wifi database,
     * or empty map if mAccWebFailCntMap is null
     */
    public Map<String, Integer> getAccWebFailCntMap() {
        if (!NullUtil.isNull(mAccWebFailCntMap)) {
            return mAccWebFailCntMap;
        }
        return Collections.emptyMap();
    }

    /**
     * get connected duration map
     *
     * @return mConnectedDuraMap whose value is connected duration in hours from wifi database,
     * or empty map if mConnectedDuraMap is null
     */
    public Map<String, Double> getConnectedDuraMap() {
        if (!NullUtil.isNull(mConnectedDuraMap)) {
            return mConnectedDuraMap;
        }
        return Collections.emptyMap();
    }

    /**
     * get rate info map
     *
     * @return mRateInfoMap whose value is the rates of each ssid from wifi database,
     * or empty map if mRateInfoMap is null
     */
    public Map<String, Map<String, Double>> getRateInfoMap() {
        if (!NullUtil.isNull(mRateInfoMap)) {
            return mRateInfoMap;
        }
        return Collections.emptyMap();
    }

    /**
     * get rssi duration level rate map
     *
     * @return mRssiDuraLevelRateInfoMap whose value is the percentage of level 0 / 1 duration from wifi database,
     * or empty map if mRssiDuraLevelRateInfoMap is null
     */
    public Map<String, Double> getRssiDuraLevelInfoMap() {
        if (!NullUtil.isNull(mRssiDuraLevelRateInfoMap)) {
            return mRssiDuraLevelRateInfoMap;
        }
        return Collections.emptyMap();
    }

    /**
     * is wifi information exist
     *
     * @return false if wifi information does not exist, and vice versa
     */
    public boolean isWifiInfoExist() {
        return mIsWifiInfoExist;
    }

    /**
     * get the map for key ssid and value rssi duration from wifi database
     *
     * @return mRssiDuraMap
     */
    public Map<String, Double> getRssiDuraMap() {
        // Unlike the other getters there is no empty-map fallback. The live map is returned as is.
        return mRssiDuraMap;
    }
}
