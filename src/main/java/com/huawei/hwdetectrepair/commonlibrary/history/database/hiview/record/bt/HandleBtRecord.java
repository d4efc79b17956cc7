/*
 * Aggregates Bluetooth KPI records pulled from HiView into per-day connection statistics and
 * running totals. The constructor fetches BT module events through ObtainDataFromHiView and groups
 * them by day with ObtainBt.getBtRecord. It then calls saveBtConnectInfo once, which fills every
 * map and counter the getters read. getInstance keeps one shared object, so the context and
 * maxLevel of the first call decide the data all later callers see. If any fetch step yields
 * nothing, the constructor returns early and the getters report empty maps and zeros.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainDataFromHiView;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Get bt data from hiview
 *
 */
public class HandleBtRecord {
    private static final String TAG = "HandleBtRecord";

    private static final int DEFAULT_MAP_SIZE = 16;

    private static final int DOUBLE_RATE_ONE_HUNDRED = 100;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile HandleBtRecord sHandleBtRecord;

    private int mA2dpAllCount = 0;

    private int mA2dpSuccCount = 0;

    private int mHfpAllCount = 0;

    private int mHfpSuccCount = 0;

    private int mBtSuccSwitchCount = 0;

    /**
     * Keyed by the formatted occurrence day and holding every record of that day; replaced in the
     * constructor by the result of ObtainBt.getBtRecord.
     */
    private Map<String, List<BtRecord>> mBtRecordsMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Per day, the summed successful and total connection counts under the keys connectSuccTimes
     * and connectTotalTimes; only days that pass the sanity check in saveBtConnectInfo get an
     * entry.
     */
    private Map<String, Map<String, Integer>> mBtConnectInfoMap = new HashMap<>(
            DEFAULT_MAP_SIZE);

    /**
     * Per-day success rate as a percentage, set for the same days that get an entry in
     * mBtConnectInfoMap.
     */
    private Map<String, Double> mBtConnectSuccRateMap = new HashMap<>(DEFAULT_MAP_SIZE);

    /**
     * Stays 0 when no connection succeeded on any accepted day.
     */
    private double mTotalConnectSuccRate = 0d;

    private int mTotalConnectCount = 0;

    private int mBtSwitchTotalCount = 0;

    private Context mContext;

    public HandleBtRecord(Context context, int maxLevel) {
        this.mContext = context;
        ObtainDataFromHiView obtainDataFromHiView = ObtainDataFromHiView
                .getInstance(context, HiViewUtil.BT_INDEX, maxLevel);
        if (obtainDataFromHiView == null) {
            return;
        }
        Map<Integer, List<Event>> eventMap = obtainDataFromHiView.getListEvents();
        if (NullUtil.isNull(eventMap)) {
            return;
        }
        mBtRecordsMap = ObtainBt.getBtRecord(mContext, eventMap);
        if (NullUtil.isNull(mBtRecordsMap)) {
            return;
        }
        saveBtConnectInfo();
    }

    /**
     * Get an instance of HandleBtRecord
     *
     * @param context the context used to get the data
     * @param maxLevel max level
     * @return the object of {@link HandleBtRecord}
     */
    public static HandleBtRecord getInstance(Context context, int maxLevel) {
        if (sHandleBtRecord == null) {
            synchronized (HandleBtRecord.class) {
                if (sHandleBtRecord == null) {
                    sHandleBtRecord = new HandleBtRecord(context, maxLevel);
                }
            }
        }
        return sHandleBtRecord;
    }

    /**
     * Walks each day's record list once, summing counts per day and into the instance totals. It
     * must run only once per object, because the A2DP, HFP and switch counters are added to rather
     * than reset.
     */
    private void saveBtConnectInfo() {
        if (NullUtil.isNull(mBtRecordsMap)) {
            return;
        }
        int totalConnectSucc = 0;
        int totalConnectCount = 0;
        for (String dataStr : mBtRecordsMap.keySet()) {
            List<BtRecord> btRecordList = mBtRecordsMap.get(dataStr);
            if (NullUtil.isNull(btRecordList)) {
                continue;
            }
            Map<String, Integer> dateConnectInfoMap = new HashMap<>(DEFAULT_MAP_SIZE);
            if (mBtConnectInfoMap.containsKey(dataStr)) {
                dateConnectInfoMap = mBtConnectInfoMap.get(dataStr);
            }
            int connectSuccCount = 0;
            int connectCount = 0;
            for (BtRecord btRecord : btRecordList) {
                if (NullUtil.isNull(btRecord)) {
                    continue;
                }
                // Records with a negative connect or success count are dropped entirely, so their
                // A2DP, HFP and switch counts are not added either.
                if (btRecord.getConnectCount() < 0 || btRecord.getConnetSuccCount() < 0) {
                    continue;
                }
                connectSuccCount += btRecord.getConnetSuccCount();
                connectCount += btRecord.getConnectCount();
                mA2dpSuccCount += btRecord.getA2dpSuccCount();
                mA2dpAllCount += btRecord.getA2dpAllCount();
                mHfpAllCount += btRecord.getHfpAllCount();
                mHfpSuccCount += btRecord.getHfpSuccCount();
                mBtSuccSwitchCount += btRecord.getBtSuccSwitchCount();
                mBtSwitchTotalCount += btRecord.getBtSwitchTotalCount();
            }

            // A day with no connections, or with more successes than attempts, is logged and left
            // out of both rate maps and the grand totals. Its A2DP, HFP and switch counts were
            // already added above.
            if (connectCount == 0 || connectCount < connectSuccCount) {
                Log.e(TAG, "record data error, dataStr: " + dataStr);
                continue;
            }

            dateConnectInfoMap.put("connectSuccTimes", connectSuccCount);
            dateConnectInfoMap.put("connectTotalTimes", connectCount);
            mBtConnectInfoMap.put(dataStr, dateConnectInfoMap);

            // Casting before dividing avoids integer division: 3 successes out of 4 attempts gives
            // 0.75 * 100 = 75.0 before doubleRate is applied.
            double rateTemp = connectSuccCount / (double) connectCount
                    * DOUBLE_RATE_ONE_HUNDRED;

            rateTemp = DubaiHiViewUtils.doubleRate(rateTemp);

            mBtConnectSuccRateMap.put(dataStr, rateTemp);

            totalConnectSucc += connectSuccCount;
            totalConnectCount += connectCount;
        }
        // Replaces the map with the result of SortHashMap.sortMapByKey over the day keys;
        // mBtConnectSuccRateMap is not passed through it.
        mBtConnectInfoMap = SortHashMap.sortMapByKey(mBtConnectInfoMap, true);

        mTotalConnectCount = totalConnectCount;

        // Returning here also guards the division below, because totalConnectCount can only be 0
        // when no day was accepted, and then totalConnectSucc is 0 too.
        if (totalConnectSucc == 0) {
            return;
        }
        mTotalConnectSuccRate = totalConnectSucc / (double) totalConnectCount
                * DOUBLE_RATE_ONE_HUNDRED;
        mTotalConnectSuccRate = DubaiHiViewUtils.doubleRate(mTotalConnectSuccRate);
    }

    public Map<String, Double> getBtConnectSuccRateMap() {
        return mBtConnectSuccRateMap;
    }

    public double getTotalConnectSuccRate() {
        return mTotalConnectSuccRate;
    }

    public int getTotalConnectCount() {
        return mTotalConnectCount;
    }

    public int getBtSwitchTotalCount() {
        return mBtSwitchTotalCount;
    }

    public int getA2dpSuccCount() {
        return mA2dpSuccCount;
    }

    public int getA2dpAllCount() {
        return mA2dpAllCount;
    }

    public int getHfpSuccCount() {
        return mHfpSuccCount;
    }

    public int getHfpAllCount() {
        return mHfpAllCount;
    }

    public Map<String, Map<String, Integer>> getBtConnectInfoMap() {
        return mBtConnectInfoMap;
    }
}
