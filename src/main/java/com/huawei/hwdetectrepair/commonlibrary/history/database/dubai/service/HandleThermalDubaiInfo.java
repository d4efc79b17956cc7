/*
 * Fills a caller's TemperatureInfo from thermal history records. A lazily created singleton checks
 * whether the history database file exists, and that decides both which file stands for
 * "supported" and which layout HandleThermalDubaiRecord is asked for. It then copies the
 * day-by-day maximum temperature map into the caller's object, and the peak-day record when it is
 * above 35. The shared record handle is replaced on every call, so it always reflects the most
 * recent call.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.service;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HandleThermalDubaiRecord;
import com.huawei.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.utils.ThermalUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;

/**
 * 温度统计，主要是用来了解温度波动的信息
 */
public class HandleThermalDubaiInfo {
    private static final String TAG = "HandleThermalDubaiInfo";
    /**
     * volatile is needed for the double-checked locking below, so that other threads never see a
     * partly constructed instance.
     */
    private static volatile HandleThermalDubaiInfo sHandleThermalDubaiInfo = null;
    private HandleThermalDubaiRecord mHandleTemperationInfo = null;

    /**
     * 单例模式
     *
     * @return 返回一个实例
     */
    public static HandleThermalDubaiInfo getInstance() {
        // The outer check skips the lock once the instance exists.
        if (sHandleThermalDubaiInfo == null) {
            synchronized (HandleThermalDubaiInfo.class) {
                // Two threads can both pass the outer check, and this second check keeps the
                // second one from creating a second instance.
                if (sHandleThermalDubaiInfo == null) {
                    sHandleThermalDubaiInfo = new HandleThermalDubaiInfo();
                }
            }
        }
        return sHandleThermalDubaiInfo;
    }

    /**
     * 兼容dubai，历史数据库结构更改
     * 温度信息，当前支持最高温度， 历史最高温度，历史最高温度日期
     *
     * @param context context
     * @param info    设置温度数据先进入此文件中获取温度数据信息
     */
    public void setTemperatureInfo(Context context, TemperatureInfo info) {
        boolean isHistoryExist = true;
        // If the history database exists it is used. Otherwise the code falls back to the fixed
        // dubai log directory, and isHistoryExist=false tells the record layer to use that layout.
        File file = new File(ThermalUtils.getHistoryDatabase());
        File surpportFile;
        if (file.exists()) {
            surpportFile = file;
        } else {
            isHistoryExist = false;
            surpportFile = new File("/data/log/dubai");
        }

        mHandleTemperationInfo = HandleThermalDubaiRecord.getInstance(context, isHistoryExist);
        // When no record handle is available, info is returned untouched, including its support
        // flag.
        if (mHandleTemperationInfo == null) {
            return;
        }

        if (info != null) {
            // In the fallback case this reports whether /data/log/dubai exists, not the history
            // database.
            info.setSupport(surpportFile.exists());

            TemperatureInfo.MaxTempDayInfo tempDayInfo = mHandleTemperationInfo.getMaxTempDayInfo();
            // The check is strictly greater than 35. A peak of exactly 35 leaves whatever peak-day
            // value info already held.
            if (!NullUtil.isNull(tempDayInfo)
                    && tempDayInfo.getMaxTemp() > 35) {

                // 设置历史最高温度的数据
                info.setMaxTempDayInfo(tempDayInfo);
            }

            // The day chart is set whether or not the peak passed the threshold.
            info.setTempChartByDayMap(mHandleTemperationInfo.getDayMaxTempInfoMap());
        }
    }

}
