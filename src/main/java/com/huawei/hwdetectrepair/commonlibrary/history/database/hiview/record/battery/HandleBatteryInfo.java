package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BatteryInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Handle the data of battery health check
 *
 */
public class HandleBatteryInfo {
    /**
     * Define tag
     */
    private static final String TAG = "HandleBatteryInfo";
    // The full battery capacity percentage
    private static final double BAT_CAP_FULL = 100.0;
    /**
     * Initial capacity of the chart list
     */
    private static final int DATA_MAX_NUM = 30;
    // abnormal battery capacity
    private static final double BAT_CAP_THRESHOLD = 80.0;
    // single instance
    private static volatile HandleBatteryInfo sHandleBatteryInfo;
    // Records the number of times the fccPercent is below the threshold
    private int mFccPercentTimes = 0;
    // The threshold used to count the records with battery life loss
    private double mBatcapThreshold = BAT_CAP_THRESHOLD;

    /**
     * Hidden constructors
     */
    private HandleBatteryInfo() {
    }

    /**
     * single instance
     *
     * @return the instance of HandleBatteryInfo
     */
    public static HandleBatteryInfo getInstance() {
        // The singleton holds mFccPercentTimes and mBatcapThreshold as shared state, and the
        // setBatteryInfo methods are not synchronized.
        if (sHandleBatteryInfo == null) {
            synchronized (HandleBatteryInfo.class) {
                if (sHandleBatteryInfo == null) {
                    sHandleBatteryInfo = new HandleBatteryInfo();
                }
            }
        }
        return sHandleBatteryInfo;
    }

    /**
     * setBatteryInfo
     *
     * @param context    context
     * @param monthRange range of month
     * @param mBattery   BatteryInfo
     */
    public void setBatteryInfo(Context context, int monthRange, BatteryInfo mBattery) {
        setBatteryInfoWithThreshold(context, monthRange, mBattery, BAT_CAP_THRESHOLD);
    }

    /**
     * setBatteryInfo
     *
     * @param context     context
     * @param monthRange  range of month
     * @param mBattery    BatteryInfo
     * @param BatcapValue set mBatcapThreshold
     */
    public void setBatteryInfo(Context context, int monthRange, BatteryInfo mBattery, double BatcapValue) {
        // A threshold of 0 selects the default of 80.
        setBatteryInfoWithThreshold(context, monthRange, mBattery,
                BatcapValue != 0 ? BatcapValue : BAT_CAP_THRESHOLD);
    }

    /**
     * Set the threshold and handle the battery info on EMUI 8.0 or later
     *
     * @param context    context
     * @param monthRange range of month
     * @param mBattery   BatteryInfo
     * @param threshold  threshold of the battery capacity percentage
     */
    private void setBatteryInfoWithThreshold(Context context, int monthRange, BatteryInfo mBattery,
            double threshold) {
        if (CommonUtils.getEmuiVersion() >= 8.0) {
            Log.d(TAG, "[setBatteryInfo] EmuiVersion >= 8.0");
            // Must be set before handleBatteryInfo, because batCapPer compares against it. On
            // older versions the previous threshold stays unchanged.
            mBatcapThreshold = threshold;
            handleBatteryInfo(context, monthRange, mBattery);
        } else {
            Log.d(TAG, "[setBatteryInfo] EmuiVersion < 5.0");
        }
    }

    /**
     * Initialize and calculate mBattery
     *
     * @param context    context
     * @param monthRange range of month
     * @param mBattery   BatteryInfo
     */
    private void handleBatteryInfo(Context context, int monthRange, BatteryInfo mBattery) {
        if (mBattery == null) {
            return;
        }
        // The counter is reset on every run because batCapPer increments it inside the loop below
        // and batCapLow80 reads it afterwards.
        mFccPercentTimes = 0;
        HandleBatteryEventRecord handleBatteryEventRecord =
                HandleBatteryEventRecord.getInstance(context, monthRange);
        List<BatteryEventRecord> batteryEventRecordList =
                handleBatteryEventRecord.getBatteryEventRecordList();
        if (NullUtil.isNull(batteryEventRecordList)) {
            Log.d(TAG, "[handleBatteryInfo] batteryEventRecordList.size() <= 0 ");
            return;
        }

        List<BatteryInfo.BatteryChartInfo> chartInfoList = new ArrayList<>(DATA_MAX_NUM);
        for (BatteryEventRecord batteryEventRecord : batteryEventRecordList) {
            if (batteryEventRecord == null) {
                continue;
            }
            // switch the data to number
            Optional<String> date =
                    BatteryUtil.switchDateToNumber(batteryEventRecord.getChint());
            String batteryCheckData = date.orElse(null);
            // Records without a parsable check time are left out of the chart but still count in
            // batCapLow80's denominator, as do null entries.
            if (TextUtils.isEmpty(batteryCheckData)) {
                continue;
            }
            BatteryInfo.BatteryChartInfo chartInfo = new BatteryInfo.BatteryChartInfo();
            chartInfo.setCyclesNum(batteryEventRecord.getChCyc());
            // batCapPer also increments mFccPercentTimes, so this call must run for each record
            // before batCapLow80.
            chartInfo.setCapacityRetentionPerc(batCapPer(batteryEventRecord));
            chartInfo.setDate(batteryCheckData);
            chartInfoList.add(chartInfo);
        }
        // Must follow the loop, since the percentage depends on the counter the loop fills.
        mBattery.setFccPercent(batCapLow80(batteryEventRecordList));
        mBattery.setChartInfoList(chartInfoList);
    }

    /**
     * calculate the batCap / batCapDesign
     *
     * @param batteryEventRecord battery event record
     * @return batCap / batCapDesign
     */
    private double batCapPer(BatteryEventRecord batteryEventRecord) {
        double batteryPer = 0.0;
        if (batteryEventRecord == null) {
            return batteryPer;
        }
        int batCapDesign = batteryEventRecord.getBatCap();
        int batCap = batteryEventRecord.getCapFcc();
        if (batCap > 0 && batCapDesign > 0) {
            // Example: CAPFCC 1938 and BATCAP 5189 give 37.348..., which is rounded to 37.35. A
            // value above 100 is capped at 100. Missing or zero values return 0 and are never
            // counted.
            batteryPer = batCap * BAT_CAP_FULL / batCapDesign * 1.0;
            if (batteryPer > BAT_CAP_FULL) {
                batteryPer = BAT_CAP_FULL;
            }
            batteryPer = Math.round(batteryPer * 100) / 100.0;
            // The strict comparison runs after capping and rounding, so a record exactly at the
            // threshold is not counted.
            if (batteryPer < mBatcapThreshold) {
                mFccPercentTimes++;
            }
        }
        return batteryPer;
    }

    /**
     * Calculate the percentage of battery loss below a certain threshold
     *
     * @param batteryEventRecordList battery event record list
     * @return 100 * mFccPercentTimes / batteryEventRecordList.size()
     */
    private double batCapLow80(List<BatteryEventRecord> batteryEventRecordList) {
        double batteryPer = 0.0;
        if (batteryEventRecordList == null) {
            return batteryPer;
        }
        int len = batteryEventRecordList.size();
        if (mFccPercentTimes > 0 && len > 0) {
            // Example: 3 low records out of 12 give 25.0. The result stays 0 when no record is low
            // or the list is empty.
            batteryPer = BAT_CAP_FULL * mFccPercentTimes / len * 1.0;
            if (batteryPer > BAT_CAP_FULL) {
                batteryPer = BAT_CAP_FULL;
            }
            batteryPer = Math.round(batteryPer * 100) / 100.0;
        }
        return batteryPer;
    }
}
