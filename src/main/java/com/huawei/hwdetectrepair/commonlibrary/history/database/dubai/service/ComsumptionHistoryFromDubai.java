package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.service;

import android.content.Context;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.HandleComsumptionFromDubai;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * get the consumption history data from dubai.
 *
 */
public class ComsumptionHistoryFromDubai {
    private static final String TAG = "ComsumptionHistoryDubai";

    private HandleComsumptionFromDubai mHandleComsumptionFromDubai;

    /**
     * consumption History detail.
     */
    public ComsumptionHistoryFromDubai(Context context) {
        Log.i(TAG, "ComsumptionHistoryFromDatabase");
        // The handler is fetched once here; all later queries reuse this instance.
        mHandleComsumptionFromDubai = HandleComsumptionFromDubai.getInstance(context);
    }

    /**
     * get comsumption by day.
     * <p>
     * starttime, power level.
     * endtime, power level.
     */
    public Map<String, Map<String, String>> getComsumptionByDay() {
        // An empty map is prepared first so that a null handler still returns an empty result.
        Map<String, Map<String, String>> resultMap =
                new HashMap<String, Map<String, String>>();
        if (!NullUtil.isNull(mHandleComsumptionFromDubai)) {
            resultMap = mHandleComsumptionFromDubai.getComsumptionByDay();
        }
        return resultMap;
    }

    /**
     * get battery level by day.
     * <p>
     * hour, average power level
     */
    public Map<String, String> getBatteryLevelByDay(String date, String format) {
        // Keys are hours and values are average power levels, per this method's contract; the date
        // is read with the given format.
        Map<String, String> resultMap = new HashMap<String, String>();
        if (!NullUtil.isNull(mHandleComsumptionFromDubai)) {
            resultMap = mHandleComsumptionFromDubai.getBatteryLevelByDay(date, format);
        }
        return resultMap;
    }

    /**
     * get battery charge state.
     * <p>
     * charger percent.
     * discharger percent.
     */
    public Map<String, String> getBatteryChargeState(String date, String format) {
        Map<String, String> resultMap = new HashMap<String, String>();
        if (!NullUtil.isNull(mHandleComsumptionFromDubai)) {
            resultMap = mHandleComsumptionFromDubai.getBatteryChargeState(date, format);
        }
        return resultMap;
    }

    /**
     * get battery drop by day.
     * <p>
     * battery breakdown percent.
     * battery capacity loss.
     */
    public Map<String, String> getBatteryDropByDay(String date, String format) {
        Map<String, String> resultMap = new HashMap<String, String>();
        if (!NullUtil.isNull(mHandleComsumptionFromDubai)) {
            resultMap = mHandleComsumptionFromDubai.getBatteryDropByDay(date, format);
        }
        return resultMap;
    }

    /**
     * get the top app by hour.
     * <p>
     * usetime hour.
     * apptop top app.
     */
    public Map<String, List<Map<String, String>>> getTopAppByHour(String date,
                                                                  String format) {
        // Each hour maps to a list of app entries as supplied by the handler.
        Map<String, List<Map<String, String>>> resultMap =
                new HashMap<String, List<Map<String, String>>>();
        if (!NullUtil.isNull(mHandleComsumptionFromDubai)) {
            resultMap = mHandleComsumptionFromDubai.getTopAppByHour(date, format);
        }
        return resultMap;
    }

    /**
     * get the top app by day.
     * <p>
     * time, power
     * package name, power.
     */
    public Map<String, Map<String, Float>> getTopAppByDay(String date, String format) {
        Map<String, Map<String, Float>> resultMap =
                new HashMap<String, Map<String, Float>>();
        if (!NullUtil.isNull(mHandleComsumptionFromDubai)) {
            resultMap = mHandleComsumptionFromDubai.getTopAppByDay(date, format);
        }
        return resultMap;
    }

    /**
     * get background top app by hour.
     * <p>
     * time.
     * packages, charger power.
     */
    public List<Map<String, String>> getTopBackgroundAppByHour(String date,
                                                               String format) {
        List<Map<String, String>> resultList =
                new ArrayList<Map<String, String>>();
        if (!NullUtil.isNull(mHandleComsumptionFromDubai)) {
            resultList = mHandleComsumptionFromDubai.getTopBackgroundAppByHour(date, format);
        }
        return resultList;
    }

    /**
     * get exception state.
     */
    public int getExceptionState(String date, String format) {
        // Zero is the result when no handler is available.
        int resultFlag = 0;
        if (!NullUtil.isNull(mHandleComsumptionFromDubai)) {
            resultFlag = mHandleComsumptionFromDubai.getExceptionState(date, format);
        }
        return resultFlag;
    }

}
