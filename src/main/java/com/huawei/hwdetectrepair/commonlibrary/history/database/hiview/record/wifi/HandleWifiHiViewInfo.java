/*
 * Fills a WifiHiViewInfo with WiFi usage statistics for a query range, loading per-SSID records
 * through HandleWifiRecord and exception counters through HandleWifiExceptionRecord, and marks the
 * info as empty when neither has data. Otherwise it builds three chart lists of at most five SSIDs
 * each, for connection success, abnormal disconnection and internet access failure, plus an
 * average rate for each. It then checks how many SSIDs held a strong signal for long periods. Each
 * top-five pass sorts one count or duration map by value, walks it in that order, skips SSIDs with
 * missing or out-of-range data and averages the rates it keeps.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理Wifi商用数据
 *
 */
public class HandleWifiHiViewInfo {
    private static final String TAG = "HandleWifiHiViewInfo";
    /**
     * Integer 100 used to turn a count ratio into a whole percentage in the RSSI check.
     */
    private static final long HUNDRED_PERCENT = 100;
    private static final double PERCENT_MAX = 100.0;
    private static final int INIT_LIST_SIZE = 10;
    private static final int MAX_INDEX_FIVE = 5;
    private static final double PERCENT_ZERO = 0.0;
    /**
     * Returned by the rate lookups when an SSID has no inner map or lacks the rate key; it is
     * below PERCENT_ZERO, so the callers' range check drops that SSID.
     */
    private static final double PERCENT_DEFAULT = -1.0;

    // ssid个数少于此值时不做信号强度持续时间检查
    private static final int MIN_SSID_COUNT = 4;

    // 3小时，信号强度持续时长阈值
    private static final long TIME_SWITCH_THREE_HOUR = 10800;

    // 信号强度占比80
    private static final int MIN_SINGLE_RATE = 80;

    /**
     * Static although assigned per call; it holds the exception-record singleton so
     * setWifiHiViewInfo can ask it for the exception flag after loading.
     */
    private static HandleWifiExceptionRecord sHandleWifiExceptionRecord;
    /**
     * Records for the most recent call; setWifiHiViewInfo overwrites it each time, so the helper
     * methods read the data of the latest range loaded on this shared instance.
     */
    private HandleWifiRecord mHandleRecords = null;
    private static volatile HandleWifiHiViewInfo sHandleWifiHiViewInfo;

    /**
     * @return Wifi信息handle单例对象
     */
    public static HandleWifiHiViewInfo getInstance() {
        // Lazily creates the shared instance under the class lock; the volatile field makes the
        // second null check see a fully built object.
        if (sHandleWifiHiViewInfo == null) {
            synchronized (HandleWifiHiViewInfo.class) {
                if (sHandleWifiHiViewInfo == null) {
                    sHandleWifiHiViewInfo = new HandleWifiHiViewInfo();
                }
            }
        }
        return sHandleWifiHiViewInfo;
    }

    /**
     * 设置WifiHiViewInfo HiView数据
     *
     * @param context     上下文
     * @param range       请求范围
     * @param hiViewInfo HiView数据类
     */
    public void setWifiHiViewInfo(Context context, int range, WifiHiViewInfo hiViewInfo) {
        // A null context or info returns at once and leaves the info object untouched, including
        // its exists flag.
        if (context == null || hiViewInfo == null) {
            return;
        }
        mHandleRecords = HandleWifiRecord.getInstance(context, range);
        if (mHandleRecords == null) {
            Log.w(TAG, "mHandleRecords is null");
            return;
        }
        sHandleWifiExceptionRecord = HandleWifiExceptionRecord.getInstance();
        if (sHandleWifiExceptionRecord == null) {
            Log.w(TAG, "sHandleWifiExceptionRecord is null");
            return;
        }
        // The exception load must happen before the check below, because isWifiExceptionExist only
        // reports what the latest load found; the load also fills the exception counters on
        // hiViewInfo.
        sHandleWifiExceptionRecord.loadExceptionRecord(context, range, hiViewInfo);
        // The info is marked empty and the chart work skipped only when neither regular records
        // nor exception counters exist; exception data alone is enough to continue.
        if (!mHandleRecords.isWifiInfoExist() && !sHandleWifiExceptionRecord.isWifiExceptionExist()) {
            hiViewInfo.setIsWifiInfoExist(false);
            return;
        }
        // 取最具连接能力的前5个
        saveTop5Info(hiViewInfo);
        // Runs after the top-five passes and independently of them; it writes the excepted-SSID
        // list and the RSSI match rate.
        saveRssiDuraCheckInfo(hiViewInfo);

        // The SSID counts use the sizes of the unsorted maps, so they cover every SSID seen, not
        // just the at most five charted.
        if (!NullUtil.isNull(mHandleRecords.getConnectTotalCntMap())) {
            hiViewInfo.setConnectTotalSsidCnt(mHandleRecords.getConnectTotalCntMap().size());
        }
        if (!NullUtil.isNull(mHandleRecords.getConnectedDuraMap())) {
            hiViewInfo.setConnectDuraSsidCnt(mHandleRecords.getConnectedDuraMap().size());
        }
    }

    /**
     * The three passes are independent: each re-reads the maps it needs and returns quietly if any
     * is missing, leaving its own chart unset.
     */
    private void saveTop5Info(WifiHiViewInfo hiViewInfo) {
        saveTop5ConnectInfo(hiViewInfo);
        saveTop5InterruptedInfo(hiViewInfo);
        saveTop5InternetInfo(hiViewInfo);
    }

    // 对信号强度持续时间进行简单检查
    private void saveRssiDuraCheckInfo(WifiHiViewInfo hiViewInfo) {
        if (null == mHandleRecords) {
            return;
        }
        Map<String, Double> rssiDuraLevelInfoMap = mHandleRecords.getRssiDuraLevelInfoMap();
        Map<String, Double> rssiDuraMap = mHandleRecords.getRssiDuraMap();
        // With fewer than MIN_SSID_COUNT SSIDs, neither the excepted-SSID list nor the match rate
        // is set on hiViewInfo.
        if (NullUtil.isNull(rssiDuraLevelInfoMap) || rssiDuraLevelInfoMap.size() < MIN_SSID_COUNT) {
            Log.w(TAG, "rssiDuraInfoMap size:" + (rssiDuraLevelInfoMap == null ? 0 : rssiDuraLevelInfoMap.size()));
            return;
        }
        double successRate = 0;
        List<String> excepSsids = new ArrayList<>(INIT_LIST_SIZE);
        for (String key : rssiDuraLevelInfoMap.keySet()) {
            // An SSID qualifies when its level share is at least MIN_SINGLE_RATE and its
            // rssiDuraMap duration is at least TIME_SWITCH_THREE_HOUR; each qualifying SSID is
            // both counted and listed.
            if (rssiDuraLevelInfoMap.get(key) >= MIN_SINGLE_RATE && rssiDuraMap.get(key) >= TIME_SWITCH_THREE_HOUR) {
                successRate++;
                excepSsids.add(key);
            }
        }
        if (rssiDuraLevelInfoMap.size() > 0) {
            hiViewInfo.setExcepSsids(excepSsids);
            // The percentage is an integer truncated toward zero: 2 qualifying SSIDs out of 6
            // gives (2 * 100) / 6 = 33.33, stored as 33.
            hiViewInfo.setTotalMatchRssiDurationLevelRate((int) ((successRate * HUNDRED_PERCENT) /
                    rssiDuraLevelInfoMap.size()));
        } else {
            hiViewInfo.setTotalMatchRssiDurationLevelRate(0);
        }
    }

    private void saveTop5ConnectInfo(WifiHiViewInfo hiViewInfo) {
        Map<String, Map<String, Double>> rateInfoMap = mHandleRecords.getRateInfoMap();
        if (NullUtil.isNull(rateInfoMap)) {
            return;
        }
        Map<String, Integer> connectedCntMap = mHandleRecords.getConnectedCntMap();
        if (NullUtil.isNull(connectedCntMap)) {
            return;
        }
        // 对尝试连接map降序顺序排序
        Map<String, Integer> connectTotalCntMapTemp = mHandleRecords.getConnectTotalCntMap();
        if (NullUtil.isNull(connectTotalCntMapTemp)) {
            return;
        }
        // Attempt counts are sorted by value first, so the loop below charts the first five usable
        // SSIDs in the sorted map's iteration order.
        Map<String, Integer> connectTotalCntMap = SortHashMap.sortMapByValue(connectTotalCntMapTemp, false);
        saveTop5ConnectInfo(hiViewInfo, connectTotalCntMap, connectedCntMap, rateInfoMap);
    }

    private void saveTop5ConnectInfo(WifiHiViewInfo hiViewInfo, Map<String, Integer> connectTotalCntMap,
                                     Map<String, Integer> connectedCntMap,
                                     Map<String, Map<String, Double>> rateInfoMap) {
        List<WifiHiViewInfo.ConnectSuccChartInfo> chartInfoList = new ArrayList<>(INIT_LIST_SIZE);
        // 计算连接成功率，只计算前5个
        int index = 0;
        double totalRate = PERCENT_ZERO;
        for (String ssid : connectTotalCntMap.keySet()) {
            int connectTotalNum = connectTotalCntMap.get(ssid);
            // An SSID must have a positive attempt count and entries in both the success-count map
            // and the rate map to be charted.
            if (connectTotalNum <= 0 || !connectedCntMap.containsKey(ssid) || !rateInfoMap.containsKey(ssid)) {
                continue;
            }
            int connectedNum = connectedCntMap.get(ssid);
            if (connectedNum < 0) {
                continue;
            }
            double rate = getConnectSuccessRate(rateInfoMap, ssid);
            // Rates outside 0..100, including the -1.0 default from the lookup, skip the SSID
            // without using up one of the five slots.
            if (rate < PERCENT_ZERO || rate > PERCENT_MAX) {
                continue;
            }
            chartInfoList.add(obtainConnectSuccChartInfo(ssid, connectedNum, connectTotalNum, rate));
            totalRate += rate;
            // 数量不超过5个
            if (++index >= MAX_INDEX_FIVE) {
                break;
            }
        }
        // index equals the number of entries actually added, and it becomes the divisor for the
        // average.
        dealWifiHiViewConnectInfo(hiViewInfo, chartInfoList, totalRate, index);
    }

    /**
     * Reads the connectSuccRate entry of the SSID's inner map; the -1.0 default signals its
     * absence to the caller's range check.
     */
    private double getConnectSuccessRate(Map<String, Map<String, Double>> rateInfoMap, String ssid) {
        Map<String, Double> innerMap = rateInfoMap.get(ssid);
        if (NullUtil.isNull(innerMap)) {
            return PERCENT_DEFAULT;
        }
        if (!innerMap.containsKey("connectSuccRate")) {
            return PERCENT_DEFAULT;
        }
        return innerMap.get("connectSuccRate");
    }

    private WifiHiViewInfo.ConnectSuccChartInfo obtainConnectSuccChartInfo(String ssid,
                                                                           int connectedNum, int connectTotalNum, double rate) {
        WifiHiViewInfo.ConnectSuccChartInfo connectSuccChartInfo = new WifiHiViewInfo.ConnectSuccChartInfo();
        connectSuccChartInfo.setSsid(ssid);
        connectSuccChartInfo.setConnectSuccTimes(connectedNum);
        connectSuccChartInfo.setConnectTotalTimes(connectTotalNum);
        connectSuccChartInfo.setConnectSuccRate(rate);
        return connectSuccChartInfo;
    }

    private void dealWifiHiViewConnectInfo(WifiHiViewInfo hiViewInfo,
                                           List<WifiHiViewInfo.ConnectSuccChartInfo> chartInfoList,
                                           double totalRate, int index) {
        hiViewInfo.setConnectSuccChartInfoList(chartInfoList);
        // With no charted SSIDs the sum stays 0.0 and is stored as it is; otherwise, for example,
        // rates 90, 80 and 70 give 240 / 3 = 80 before DubaiHiViewUtils.doubleRate.
        if (index != 0) {
            totalRate = DubaiHiViewUtils.doubleRate(totalRate / index);
        }
        // The average is stored only if it still lies within 0..100; otherwise setConnectSuccRate
        // is not called, though the chart list has already been replaced.
        if (totalRate >= PERCENT_ZERO && totalRate <= PERCENT_MAX) {
            hiViewInfo.setConnectSuccRate(totalRate);
        }
    }

    private void saveTop5InterruptedInfo(WifiHiViewInfo hiViewInfo) {
        Map<String, Map<String, Double>> rateInfoMap = mHandleRecords.getRateInfoMap();
        if (NullUtil.isNull(rateInfoMap)) {
            return;
        }

        Map<String, Integer> connectedCntMapTemp = mHandleRecords.getConnectedCntMap();
        if (NullUtil.isNull(connectedCntMapTemp)) {
            return;
        }
        // 对成功连接map降序顺序排序
        Map<String, Integer> connectedCntMap = SortHashMap.sortMapByValue(connectedCntMapTemp, false);

        // Abnormal-disconnect counts are required; without them neither the interrupted chart nor
        // its rate is set.
        Map<String, Integer> abDisconnCntMap = mHandleRecords.getAbDisconnCntMap();
        if (NullUtil.isNull(abDisconnCntMap)) {
            return;
        }

        Map<String, Integer> connectTotalCntMap = mHandleRecords.getConnectTotalCntMap();
        if (NullUtil.isNull(connectTotalCntMap)) {
            return;
        }
        saveTop5InterruptedInfo(hiViewInfo, connectedCntMap, connectTotalCntMap, abDisconnCntMap, rateInfoMap);
    }

    private void saveTop5InterruptedInfo(WifiHiViewInfo hiViewInfo, Map<String, Integer> connectedCntMap,
                                         Map<String, Integer> connectTotalCntMap,
                                         Map<String, Integer> abDisconnCntMap,
                                         Map<String, Map<String, Double>> rateInfoMap) {
        List<WifiHiViewInfo.InterruptedChartInfo> chartInfoList = new ArrayList<>(INIT_LIST_SIZE);
        // 计算异常断连率，只计算前5个
        int index = 0;
        double totalRate = PERCENT_ZERO;
        // Here the ranking comes from successful connection counts sorted by value, not from
        // attempt counts.
        for (String ssid : connectedCntMap.keySet()) {
            int connectedNum = connectedCntMap.get(ssid);
            // An SSID needs a non-negative success count and entries in the attempt, disconnect
            // and rate maps; a zero success count is allowed, but a zero attempt count is rejected
            // just below.
            if (connectedNum < 0 || !connectTotalCntMap.containsKey(ssid)
                    || !abDisconnCntMap.containsKey(ssid) || !rateInfoMap.containsKey(ssid)) {
                continue;
            }
            int connectTotalNum = connectTotalCntMap.get(ssid);
            if (connectTotalNum <= 0) {
                continue;
            }
            int interruptedNum = abDisconnCntMap.get(ssid);
            if (interruptedNum < 0) {
                continue;
            }
            // The disconnect rate is read from the abDisconnRate key and must lie within 0..100,
            // like the success rate.
            double rate = getDisconnectRate(rateInfoMap, ssid);
            if (rate < PERCENT_ZERO || rate > PERCENT_MAX) {
                continue;
            }
            chartInfoList.add(obtainInterruptedChartInfo(ssid, connectedNum, connectTotalNum,
                    interruptedNum, rate));
            totalRate += rate;
            // 数量不超过5个
            if (++index >= MAX_INDEX_FIVE) {
                break;
            }
        }
        dealWifiHiViewInterruptedInfo(hiViewInfo, chartInfoList, totalRate, index);
    }

    private double getDisconnectRate(Map<String, Map<String, Double>> rateInfoMap, String ssid) {
        Map<String, Double> innerMap = rateInfoMap.get(ssid);
        if (NullUtil.isNull(innerMap)) {
            return PERCENT_DEFAULT;
        }
        if (!innerMap.containsKey("abDisconnRate")) {
            return PERCENT_DEFAULT;
        }
        return innerMap.get("abDisconnRate");
    }

    private WifiHiViewInfo.InterruptedChartInfo obtainInterruptedChartInfo(String ssid,
                                                                           int connectedNum, int connectTotalNum,
                                                                           int interruptedNum, double rate) {
        WifiHiViewInfo.InterruptedChartInfo interruptedChartInfo = new WifiHiViewInfo.InterruptedChartInfo();
        interruptedChartInfo.setSsid(ssid);
        interruptedChartInfo.setConnectSuccTimes(connectedNum);
        interruptedChartInfo.setConnectTotalTimes(connectTotalNum);
        interruptedChartInfo.setInterruptedRate(rate);
        interruptedChartInfo.setInterruptedTimes(interruptedNum);
        return interruptedChartInfo;
    }

    private void dealWifiHiViewInterruptedInfo(WifiHiViewInfo hiViewInfo,
                                               List<WifiHiViewInfo.InterruptedChartInfo> chartInfoList,
                                               double totalRate, int index) {
        // Same averaging and range rule as the connection chart, applied to the disconnect rates.
        hiViewInfo.setInterruptedChartInfoList(chartInfoList);
        if (index != 0) {
            totalRate = DubaiHiViewUtils.doubleRate(totalRate / index);
        }
        if (totalRate >= PERCENT_ZERO && totalRate <= PERCENT_MAX) {
            hiViewInfo.setInterruptedRate(totalRate);
        }
    }

    private void saveTop5InternetInfo(WifiHiViewInfo hiViewInfo) {
        Map<String, Map<String, Double>> rateInfoMap = mHandleRecords.getRateInfoMap();
        if (NullUtil.isNull(rateInfoMap)) {
            return;
        }

        Map<String, Double> connectedDuraMapTemp = mHandleRecords.getConnectedDuraMap();
        if (NullUtil.isNull(connectedDuraMapTemp)) {
            return;
        }
        // 对连接时长map降序顺序排序
        Map<String, Double> connectedDuraMap = SortHashMap.sortMapByValue(connectedDuraMapTemp, false);

        // Internet charts rank SSIDs by connected duration, sorted by value above, and they need
        // the web-access failure counts.
        Map<String, Integer> accWebFailCntMap = mHandleRecords.getAccWebFailCntMap();
        if (NullUtil.isNull(accWebFailCntMap)) {
            return;
        }
        saveTop5InternetInfo(hiViewInfo, connectedDuraMap, accWebFailCntMap, rateInfoMap);
    }

    private void saveTop5InternetInfo(WifiHiViewInfo hiViewInfo, Map<String, Double> connectedDuraMap,
                                      Map<String, Integer> accWebFailCntMap,
                                      Map<String, Map<String, Double>> rateInfoMap) {
        List<WifiHiViewInfo.InternetChartInfo> chartInfoList = new ArrayList<>(INIT_LIST_SIZE);
        // 计算上网异常率，只计算前5个
        int index = 0;
        double totalRate = PERCENT_ZERO;
        for (String ssid : connectedDuraMap.keySet()) {
            double connectedDura = connectedDuraMap.get(ssid);
            // SSIDs with zero or negative connected duration, or missing from the failure-count
            // map or the rate map, are skipped.
            if (connectedDura <= 0
                    || !accWebFailCntMap.containsKey(ssid) || !rateInfoMap.containsKey(ssid)) {
                continue;
            }
            int accWebFailCnt = accWebFailCntMap.get(ssid);
            if (accWebFailCnt < 0) {
                continue;
            }
            double rate = getAccWebFailRate(rateInfoMap, ssid);
            // Only negative rates, including the -1.0 default, are rejected here; unlike the other
            // two charts there is no upper bound of 100.
            if (rate < PERCENT_ZERO) {
                continue;
            }
            chartInfoList.add(obtainInternetChartInfo(ssid, accWebFailCnt, connectedDura, rate));
            totalRate += rate;
            // 数量不超过5个
            if (++index >= MAX_INDEX_FIVE) {
                break;
            }
        }
        dealWifiHiViewInternetInfo(hiViewInfo, chartInfoList, totalRate, index);
    }

    private double getAccWebFailRate(Map<String, Map<String, Double>> rateInfoMap, String ssid) {
        Map<String, Double> innerMap = rateInfoMap.get(ssid);
        if (NullUtil.isNull(innerMap)) {
            return PERCENT_DEFAULT;
        }
        if (!innerMap.containsKey("accWebFailRate")) {
            return PERCENT_DEFAULT;
        }
        return innerMap.get("accWebFailRate");
    }

    private WifiHiViewInfo.InternetChartInfo obtainInternetChartInfo(String ssid,
                                                                     int accWebFailCnt, double connectedDura,
                                                                     double rate) {
        WifiHiViewInfo.InternetChartInfo internetChartInfo = new WifiHiViewInfo.InternetChartInfo();
        internetChartInfo.setSsid(ssid);
        internetChartInfo.setInternetAccessiFailTimes(accWebFailCnt);
        internetChartInfo.setConnectTotalDuration(connectedDura);
        internetChartInfo.setInternetRate(rate);
        return internetChartInfo;
    }

    private void dealWifiHiViewInternetInfo(WifiHiViewInfo hiViewInfo,
                                            List<WifiHiViewInfo.InternetChartInfo> chartInfoList,
                                            double totalRate, int index) {
        hiViewInfo.setInternetChartInfoList(chartInfoList);
        if (index != 0) {
            totalRate = DubaiHiViewUtils.doubleRate(totalRate / index);
        }
        // Likewise, only a lower bound applies when storing the average internet failure rate.
        if (totalRate >= PERCENT_ZERO) {
            hiViewInfo.setInternetAccessiFailRate(totalRate);
        }
    }
}
