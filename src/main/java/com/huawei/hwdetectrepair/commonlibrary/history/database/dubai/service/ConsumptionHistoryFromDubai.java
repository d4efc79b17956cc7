package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.service;

import android.content.Context;
import android.util.Pair;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HandleConsumptionFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Dubai 数据的展示实体类。主要从 DB 中get 出数据给 重分析使用
 *
 */
public class ConsumptionHistoryFromDubai {
    private static final String TAG = "ConsumptionHistoryDubai";
    private HandleConsumptionFromDubai mHandleConsumptionFromDubai;

    /**
     * 构造函数
     *
     * @param context 上下文环境
     */
    public ConsumptionHistoryFromDubai(Context context) {
        // The handle is looked up once here, and every getter below checks it before use, so a
        // missing handle gives an empty result instead of a NullPointerException.
        mHandleConsumptionFromDubai = HandleConsumptionFromDubai.getInstance(context);
    }

    /**
     * [日耗电量日期列表:日总功耗]
     *
     * @return Map 每天的耗电数据的集合
     */
    public Map<String, Map<String, String>> getConsumptionByDay() {
        // Whatever the handle returns, including null, is passed through unchanged. Only a missing
        // handle falls back to an empty value.
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getConsumptionByDay();
        } else {
            // Collections.emptyMap() is immutable, so callers that add to the returned map fail
            // when there is no handle.
            return Collections.emptyMap();
        }
    }

    /**
     * [日耗电量日期列表:日功率]
     *
     * @return Map 每天的功率数据的集合
     */
    public Map<String, Map<String, String>> getPowerByDay() {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getPowerByDay();
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * [日耗电量电量区间]
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return Map 某个时段的实时电量的数据集合
     */
    public Map<String, String> getBatteryLevelByDay(String startTime, String endTime) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getBatteryLevelByDay(startTime, endTime);
        } else {
            return Collections.emptyMap();
        }

    }

    /**
     * [日耗电量充/放电状态]
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return Map 某个时段的充放电状态的集合
     */
    public Map<String, String> getBatteryChargeState(String startTime, String endTime) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getBatteryChargeState(startTime, endTime);
        } else {
            return Collections.emptyMap();
        }

    }

    /**
     * [日耗电量电量变化区间]
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return Map 某个时段的电量的变化的集合
     */
    public Map<String, String> getBatteryDropByDay(String startTime, String endTime) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getBatteryDropByDay(startTime, endTime);
        } else {
            return Collections.emptyMap();
        }

    }

    /**
     * [hour application]
     *
     * @param startTime       start time
     * @param lastEndTimeHour end time
     * @return Map application Map String, String map year/dayOfYear String,String Top application list
     */
    public Map<String, List<Map<String, String>>> getTopAppByHour(String startTime, String lastEndTimeHour) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            // The last-hour bound is handed over as the end of the range, unchanged.
            return mHandleConsumptionFromDubai.getTopAppByHour(startTime, lastEndTimeHour);
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * [day application]
     *
     * @param startTime start time
     * @param endTime   end time
     * @return Map application Map String, String map String,float Top application list
     */
    public Map<String, Map<String, Float>> getTopAppByDay(String startTime, String endTime) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getTopAppByDay(startTime, endTime);
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * [hour background application]
     *
     * @param startTime       start time
     * @param lastEndTimeHour end time
     * @return List application Map String, String map year/dayOfYear String,String Top application list
     */
    public List<Map<String, String>> getTopBackgroundAppByHour(String startTime, String lastEndTimeHour) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getTopBackgroundAppByHour(startTime, lastEndTimeHour);
        } else {
            // This is an immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        }
    }

    /**
     * [异常状态信息]
     *
     * @param startTime 开始时间
     * @param endTime   截止时间
     * @return int 异常引起电池电量异常的状态
     */
    public int getExceptionState(String startTime, String endTime) {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            return mHandleConsumptionFromDubai.getExceptionState(startTime, endTime);
        } else {
            // Without a handle this returns 0, which callers cannot tell apart from a state of 0
            // reported by the handle.
            return 0;
        }
    }

    /**
     * 获取根据周划分的热点数据
     */
    public Map<String, Pair<Long, Long>> getWifiApWeekInfo() {
        if (!NullUtil.isNull(mHandleConsumptionFromDubai)) {
            // The map comes straight from getWeekDetailedWifiAp. Without a handle it is an
            // immutable empty map.
            return mHandleConsumptionFromDubai.getWeekDetailedWifiAp();
        } else {
            return Collections.emptyMap();
        }
    }
}
