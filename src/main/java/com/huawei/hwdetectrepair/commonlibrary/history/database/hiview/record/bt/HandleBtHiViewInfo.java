/*
 * Fills a BtHiViewInfo with Bluetooth statistics by combining the connection-record handler and
 * the exception-record handler. setBtHiViewInfo fetches both singletons and writes switch counts
 * first. It stops with setBtInfoExist(false) when there is no connection data. Otherwise it writes
 * per-date connection charts, the per-device exception map, the disconnect rate, and A2DP and HFP
 * success rates. A rate is written only when its denominator is positive, so zero totals leave the
 * target's rate fields untouched.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BtHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.BigDecimalUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 汇总BT Hiview信息
 */
public class HandleBtHiViewInfo {
    private static final String TAG = "HandleBtHiViewInfo";
    /**
     * A rate is the BigDecimalUtils quotient, taken at SCALE, multiplied by PERCENTAGE; a quotient
     * of 0.7 becomes 70.
     */
    private static final int PERCENTAGE = 100;
    private static final int INIT_LIST_SIZE = 10;
    private static final int SCALE = 1000;
    private static volatile HandleBtHiViewInfo sHandleBtHiViewInfo = null;
    /**
     * Both handler fields are reassigned on every setBtHiViewInfo call and read by the private
     * setters, so those setters rely on that call having run.
     */
    private HandleBtRecord mHandleBtRecord = null;
    private HandleBtExceptionRecord mHandleBtExceptionRecord = null;

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static HandleBtHiViewInfo getInstance() {
        if (sHandleBtHiViewInfo == null) {
            synchronized (HandleBtHiViewInfo.class) {
                if (sHandleBtHiViewInfo == null) {
                    sHandleBtHiViewInfo = new HandleBtHiViewInfo();
                }
            }
        }
        return sHandleBtHiViewInfo;
    }

    /**
     * 填充BT信息
     *
     * @param context 上下文信息
     * @param countDays 统计天数
     * @param btHiViewInfo 待填充的BT信息
     */
    public void setBtHiViewInfo(Context context, int countDays, BtHiViewInfo btHiViewInfo) {
        if (NullUtil.isNull(btHiViewInfo)) {
            return;
        }
        // Both getInstance calls build only on first use, so a different countDays on a later call
        // does not change the data already gathered.
        mHandleBtRecord = HandleBtRecord.getInstance(context, countDays);
        mHandleBtExceptionRecord = HandleBtExceptionRecord.getInstance(context, countDays);
        if (mHandleBtExceptionRecord == null) {
            return;
        }
        // Runs before the connection-data check, so switch counts are written even when the method
        // then marks the info as absent.
        setBtSwitchCountInfo(btHiViewInfo);
        if (mHandleBtRecord == null || NullUtil.isNull(mHandleBtRecord.getBtConnectInfoMap())) {
            btHiViewInfo.setBtInfoExist(false);
            return;
        }
        setBtConnectInfo(btHiViewInfo);
        setBtExceptionInfo(btHiViewInfo);
        setBtDisconnectInfo(btHiViewInfo);
        setA2dpConnectInfo(btHiViewInfo);
        setHfpConnectInfo(btHiViewInfo);
    }

    private void setBtExceptionInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtExceptionRecord == null) {
            return;
        }
        Map<String, List<BtHiViewInfo.BtSubChartInfo>> btExceptionInfoMap =
            mHandleBtExceptionRecord.getBtExceptionInfoMap();
        if (NullUtil.isNull(btExceptionInfoMap)) {
            return;
        }
        btHiViewInfo.setBtSubChartInfoMap(btExceptionInfoMap);
    }

    private void setBtDisconnectInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null || mHandleBtExceptionRecord == null) {
            return;
        }
        int connectCount = mHandleBtRecord.getTotalConnectCount();
        int disconnCount = mHandleBtExceptionRecord.getDisConnCount();
        // With zero connections the division would be meaningless, so the rate is left unset.
        // Example: 3 disconnects over 60 connections passes 0.05 to doubleRate.
        if (connectCount > 0) {
            // 异常断连率 = 断连次数 / 总连接次数
            btHiViewInfo.setBtDeviceDiscRate(DubaiHiViewUtils.doubleRate((double) disconnCount / connectCount));
        }
    }

    private void setBtConnectInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null) {
            return;
        }
        Map<String, Map<String, Integer>> btConnectInfoMap =
            mHandleBtRecord.getBtConnectInfoMap();
        if (NullUtil.isNull(btConnectInfoMap)) {
            return;
        }

        Map<String, Double> btConnectSuccRateMap = mHandleBtRecord.getBtConnectSuccRateMap();
        if (NullUtil.isNull(btConnectSuccRateMap)) {
            return;
        }

        List<BtHiViewInfo.BtChartInfo> chartInfoList = obtainConnectInfoList(btConnectInfoMap,
                btConnectSuccRateMap);
        if (NullUtil.isNull(chartInfoList)) {
            return;
        }
        btHiViewInfo.setBtChartInfoList(chartInfoList);
        btHiViewInfo.setTotalConnectCount(mHandleBtRecord.getTotalConnectCount());
        double connectSuccRate = mHandleBtRecord.getTotalConnectSuccRate();
        // A negative overall rate is not copied, and the target keeps its own value.
        if (connectSuccRate >= 0) {
            btHiViewInfo.setConnectSuccRate(connectSuccRate);
        }
    }

    private List<BtHiViewInfo.BtChartInfo> obtainConnectInfoList(Map<String, Map<String, Integer>> connectInfoMap,
        Map<String, Double> connectSuccRateMap) {
        List<BtHiViewInfo.BtChartInfo> chartInfoList = new ArrayList<>(INIT_LIST_SIZE);
        for (String dateStr: connectInfoMap.keySet()) {
            if (NullUtil.isNull(dateStr)) {
                Log.e(TAG, "data error, dateStr null");
                continue;
            }
            Map<String, Integer> connectInfo = connectInfoMap.get(dateStr);
            if (NullUtil.isNull(connectInfo)) {
                Log.e(TAG, "data error, connectInfo null.");
                continue;
            }
            // Both keys must be present for every date, because unboxing a missing count into int
            // throws.
            int connectSuccTimes = connectInfo.get(BtUtils.KEY_CONNECT_SUCCESS_COUNT);
            int connectTotalTimes = connectInfo.get(BtUtils.KEY_CONNECT_TOTAL_COUNT);
            // A date with no connection attempts produces no chart point.
            if (connectTotalTimes == 0) {
                continue;
            }
            BtHiViewInfo.BtChartInfo chartInfo = new BtHiViewInfo.BtChartInfo();
            chartInfo.setConnectSuccTimes(connectSuccTimes);
            chartInfo.setConnectTotalTimes(connectTotalTimes);
            chartInfo.setDate(dateStr);
            // The rate comes from the second map rather than from the two counts, so that map must
            // hold every date key. A date is added only when its rate is non-negative.
            double connectSuccRate = connectSuccRateMap.get(dateStr);
            if (connectSuccRate >= 0) {
                chartInfo.setConnectSuccRate(connectSuccRate);
                chartInfoList.add(chartInfo);
            }
        }
        return chartInfoList;
    }

    private void setA2dpConnectInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null) {
            return;
        }
        int allCount = mHandleBtRecord.getA2dpAllCount();
        int successCount = mHandleBtRecord.getA2dpSuccCount();
        // The attempt count is always written, but the rate only when attempts exist. Example: 45
        // successes out of 50 gives a quotient of 0.9 and a rate of 90.
        btHiViewInfo.setA2dpAllCount(allCount);
        if (allCount > 0) {
            btHiViewInfo.setA2dpSuccRate(
                BigDecimalUtils.divideBigDecimal(successCount, allCount, SCALE) * PERCENTAGE);
        }
    }

    private void setHfpConnectInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null) {
            return;
        }

        int hfpAllCount = mHandleBtRecord.getHfpAllCount();
        int hfpSuccCount = mHandleBtRecord.getHfpSuccCount();
        // Same pattern as A2DP: the count is always written, and the rate only for a positive
        // total.
        btHiViewInfo.setHfpAllCount(hfpAllCount);
        if (hfpAllCount > 0) {
            btHiViewInfo.setHfpSuccRate(
                    BigDecimalUtils.divideBigDecimal(hfpSuccCount, hfpAllCount, SCALE) * PERCENTAGE);
        }
    }

    private void setBtSwitchCountInfo(BtHiViewInfo btHiViewInfo) {
        if (btHiViewInfo == null || mHandleBtRecord == null || mHandleBtExceptionRecord == null) {
            return;
        }

        int totalSwitchCount = mHandleBtRecord.getBtSwitchTotalCount();
        int openFailedCount = mHandleBtExceptionRecord.getBtOpenFailed();
        // 成功次数 = 总打开次数 - 打开失败次数
        int succSwitchCount = Math.max(0, totalSwitchCount - openFailedCount);
        btHiViewInfo.setBtSwitchTotalCount(totalSwitchCount);
        if (totalSwitchCount > 0) {
            btHiViewInfo.setBtSuccSwitchRate(
                    BigDecimalUtils.divideBigDecimal(succSwitchCount, totalSwitchCount, SCALE) * PERCENTAGE);
        }
    }
}
