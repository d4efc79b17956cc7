/*
 * Analyses up to ten days of call history for microphone errors and the share of Bluetooth calls,
 * saves a bar chart of it and records mic faults. startCheckMic fills a BsdInfo through
 * HistoryProvide, derives each day's mic-error ratio, then runs saveBsdChart before
 * analysisBsdInfo. That order matters because saveBsdChart is where abnormal days are counted into
 * mNumErrDays, which getBsdResult reads later. analysisBsdInfo counts Bluetooth-heavy days into
 * mNumBluetoothDays. getBsdResult turns both counters into fault entries under "main_mic" and
 * returns false only when enough abnormal days were found.
 */
package com.huawei.detectrepair.detectionengine.detections.function.mic;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.model.BsdInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Bsd check.
 */
public class BsdCheck {
    private static final String TAG = "BsdCheck";

    // HighPrecisionCall exception times exceed BsdPercentThreshold, should push
    private static final float BSD_THRESHOLD = 0.4f;

    // BT Call exception times exceed btc_percent_threshold, should push
    private static final float BT_THRESHOLD = 0.4f;

    // the maximum number of monitoring days
    private static final int MONITOR_DAYS = 10;

    // the number of abnormal days that raises a fault
    private static final float BSD_ERR_DAY_THRESHOLD = 3.0f;

    // the number of last days in which a proportion increase counts as abnormal
    private static final float BSD_ERR_LAST_DAY_THRESHOLD = 3.0f;

    // BSD check day percent increase threshold, warning sign
    private static final float BSD_DAY_THRESHOLD = 0.12f;

    private static final int MIC_ERR_PERCENT_DEFAULT_LENGTH = 10;

    private static final int STRING_DEFAULT_CAPACITY = 100;

    private static final String STRING_ZERO = "0";

    private static final String STRING_EMPTY = "";

    private static final String STRING_CHART_BAR_CHART = "bar_chart";

    private static final String STRING_COMMON_TRUE = "true";

    private static final String STRING_COMMON_FALSE = "false";

    private static final String BSD_DESC_CONTENT_SEPARATOR = "[1]";

    private Context mContext;

    /**
     * Abnormal-day count, incremented only in saveBsdChart; getBsdResult records a fault at 3 or
     * more.
     */
    private int mNumErrDays = 0;

    /**
     * Count of days whose Bluetooth-call share is above 0.4, incremented in analysisBsdInfo; 4 or
     * more records a fault.
     */
    private int mNumBluetoothDays = 0;

    private int mDetectFlag;

    /**
     * Constructor. BSD check
     *
     * @param context context
     * @param flag detect flag
     */
    public BsdCheck(Context context, int flag) {
        mContext = context;
        mDetectFlag = flag;
    }

    /**
     * start mic check
     *
     * @return true , no project_camera_mic_bsd to push
     */
    public boolean startCheckMic() {
        BsdInfo bsdInfo = new BsdInfo();
        // HistoryProvide is handed MONITOR_DAYS and the fresh BsdInfo, which is read afterwards
        // for the support flag and the per-day data.
        HistoryProvide.setBsdInfo(MONITOR_DAYS, bsdInfo);
        // No context or unsupported history counts as no fault: true is returned and no chart is
        // saved.
        if (mContext == null || !bsdInfo.isSupport()) {
            Log.w(TAG, "BSD check not support");
            return true;
        }

        Map<String, BsdInfo.BsdInfoOneDay> bsdErrMap = bsdInfo.getBsdErrMap();
        Map<String, Float> bsdPercentMap = calMicErrPercent(bsdInfo);
        // The ratio map is never a null reference, but it is empty when no day had any calls; in
        // either rejected case nothing is charted.
        if (NullUtil.isNull(bsdErrMap) || NullUtil.isNull(bsdPercentMap)) {
            return true;
        }

        // Must come first, because it fills mNumErrDays, which the analysis step turns into a
        // fault.
        saveBsdChart(bsdErrMap, bsdPercentMap);
        return analysisBsdInfo(bsdErrMap, bsdPercentMap);
    }

    /**
     * Builds the main bar chart with one x label per day in key order and one bar per day that has
     * a ratio, labelled with that day's call count. Days with mic errors also get a detail
     * sub-chart.
     */
    private void saveBsdChart(Map<String, BsdInfo.BsdInfoOneDay> bsdIfoMap, Map<String, Float> bsdPercent) {
        // Both maps are sorted by key in ascending order; the loop below looks up each day's
        // ratio by its key.
        Map<String, Float> errPercent = SortHashMap.sortMapByKey(bsdPercent, true);

        DdtChartOther mainChart = new DdtChartOther("ItemParent");
        mainChart.setCommonData(STRING_EMPTY, mContext.getString(R.string.bsd_chart_title),
                mContext.getString(R.string.date), mContext.getString(R.string.times), STRING_ZERO);
        mainChart.setSubTitleAndRoundFlag(STRING_EMPTY, STRING_COMMON_FALSE);
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("legend", mContext.getString(R.string.bsd_call_times))
                .setData("type", STRING_CHART_BAR_CHART)
                .setData("tips", STRING_COMMON_TRUE);

        // counter serves both as the x position and as the day index in the last-days test;
        // prevPercent holds the previous day's ratio, or null.
        int counter = 0;
        Float prevPercent = null;
        Iterator iterator = SortHashMap.sortMapByKey(bsdIfoMap, true).entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();

            // get key
            String key = (String) entry.getKey();
            mainChart.addCommonxLabel(counter, key);

            // get value
            BsdInfo.BsdInfoOneDay oneDay = (BsdInfo.BsdInfoOneDay) entry.getValue();
            // Days without a ratio get a label but no bar.
            Float dayPercent = errPercent.get(key);
            if (dayPercent != null) {
                // A day is abnormal if its ratio is above 0.4, or if it is one of the last days
                // (MONITOR_DAYS - counter < 3, i.e. counter 8 or 9) and its ratio rose by more
                // than 0.12 over the day before. For example, 0.20 then 0.35 is abnormal even
                // though it is below 0.4. A day before without a ratio never counts as a rise.
                if ((dayPercent > BSD_THRESHOLD) || ((MONITOR_DAYS - counter < BSD_ERR_LAST_DAY_THRESHOLD)
                        && (prevPercent != null)
                        && ((dayPercent - prevPercent) > BSD_DAY_THRESHOLD))) {
                    // BSD exception
                    mNumErrDays++;
                    // 1 is passed for abnormal days and 0 otherwise.
                    chartItem.addItemData(counter, key, 1,
                            STRING_EMPTY + oneDay.getTimesOfCalling());
                } else {
                    chartItem.addItemData(counter, key, 0,
                            STRING_EMPTY + oneDay.getTimesOfCalling());
                }

                // Only days with at least one mic error get a detail sub-chart.
                if (oneDay.getTimesOfMicErr() > 0) {
                    mainChart.addSubChart(getBsdChartOneDay(key, oneDay));
                }
            }
            prevPercent = dayPercent;
            counter++;
        }

        addItemDataList(mainChart, chartItem);
    }

    /**
     * The item is always attached to the chart, but the chart is only saved when the item holds at
     * least one bar.
     */
    private void addItemDataList(DdtChartOther mainChart, DdtChartOther.ChartItem chartItem) {
        mainChart.addItemDataList(chartItem);
        if (!chartItem.hasData()) {
            return;
        }
        Log.i(TAG, "Save Chart");
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addChart("main_mic", mainChart);
    }

    /**
     * For each day that has a ratio, computes the Bluetooth share of calls; for example, 5
     * Bluetooth calls out of 10 gives 0.5, which is above 0.4 and counts. Iteration follows
     * HashMap order. A day missing from the detail map, or one with no calls, ends the method at
     * once with true, which skips getBsdResult, so no fault is recorded.
     */
    private boolean analysisBsdInfo(Map<String, BsdInfo.BsdInfoOneDay> bsdDeatail,
            Map<String, Float> bsdPercent) {
        for (Map.Entry<String, Float> entry : bsdPercent.entrySet()) {
            String key = entry.getKey();
            BsdInfo.BsdInfoOneDay temp = bsdDeatail.get(key);
            if (temp == null || temp.getTimesOfCalling() <= 0) {
                return true;
            }

            if (temp.getTimesOfCalling() > 0) {
                float btErrPercent = (float) temp.getTimesOfBtCalling() / temp.getTimesOfCalling();
                if (btErrPercent > BT_THRESHOLD) {
                    mNumBluetoothDays++;
                }
            }
        }
        return getBsdResult();
    }

    private boolean getBsdResult() {
        List<String> propsList = new ArrayList<String>();

        // btc exception warning
        Log.i(TAG, "BT Days:" + mNumBluetoothDays);
        // Four or more Bluetooth-heavy days record fault 816004011 with the window and count as
        // description values, e.g. [10, 4]. This does not change the return value.
        if (mNumBluetoothDays >= 4.0f) {
            // The same list is reused for both faults, so it is cleared before each one.
            propsList.clear();
            propsList.add(String.valueOf(MONITOR_DAYS));
            propsList.add(String.valueOf(mNumBluetoothDays));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice("main_mic",
                "816004011", STRING_EMPTY, 3);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra("main_mic", "816004011", propsList, 3);
        }

        // Three or more abnormal days record fault 816004012 with [10, count] and return false.
        // This is the only path that reports a mic fault to the caller.
        if (mNumErrDays >= BSD_ERR_DAY_THRESHOLD) {
            propsList.clear();
            propsList.add(String.valueOf(MONITOR_DAYS));
            propsList.add(String.valueOf(mNumErrDays));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("main_mic", "816004012", STRING_EMPTY, 2);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra("main_mic", "816004012", propsList, 2);
            return false;
        }
        return true;
    }

    /**
     * Get most detail description about call with information. Detection Mic description as follow:
     *
     * @param key BsdOneDay key
     * @param oneDay OneDay
     * @return details of history callbsd history.
     */
    private DdtChartOther getBsdChartOneDay(String key, BsdInfo.BsdInfoOneDay oneDay) {
        // The single item's text lists the call count, the Bluetooth call count when it is
        // nonzero, and the mic error count. One line per error position follows, then the advice
        // after a blank line.
        DdtChartOther bsdDetailChart = new DdtChartOther("ItemData");
        // A null day yields a chart with no title and no item.
        if (oneDay == null) {
            return bsdDetailChart;
        }
        bsdDetailChart.setCommonData(key);
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData("title", key);
        StringBuilder comments = new StringBuilder(STRING_DEFAULT_CAPACITY);

        // The call caltimes
        comments.append(mContext.getString(R.string.bsd_calling_times, oneDay.getTimesOfCalling()))
        .append(System.lineSeparator());
        if (oneDay.getTimesOfBtCalling() > 0) {
            comments.append(
                mContext.getString(R.string.bsd_btcall_times, oneDay.getTimesOfBtCalling()))
                    .append(System.lineSeparator());
        }

        comments.append(mContext.getString(R.string.bsd_exception_times, oneDay.getTimesOfMicErr()));
        comments.append(BSD_DESC_CONTENT_SEPARATOR).append(System.lineSeparator());

        List<BsdInfo.BsdErrorDesc> errList = oneDay.getMicErrList();
        // Without an error list the chart keeps its title but gets no item, so the text built so
        // far is dropped.
        if (errList == null) {
            return bsdDetailChart;
        }

        StringBuilder advice = new StringBuilder(STRING_DEFAULT_CAPACITY);
        for (BsdInfo.BsdErrorDesc desc : errList) {
            // Each entry's own count fills its position text.
            comments.append(getErrorDescription(desc, desc.getCount()));
            String tempAdvice = getErrorAdvice(desc);
            // Advice is appended once per distinct text; for example, CODEC and EC_REF errors both
            // map to the software advice, which appears only once. An unknown position yields an
            // empty string, which contains() always finds, so nothing is appended.
            if (!advice.toString().contains(tempAdvice)) {
                advice.append(tempAdvice);
            }
        }

        chartItem.setData("id", key).setData("data",
                comments.toString() + System.lineSeparator() + advice.toString());

        bsdDetailChart.addItemDataList(chartItem);
        return bsdDetailChart;
    }

    /**
     * Builds the per-day ratio of mic errors to calls; for example, 3 errors in 12 calls gives
     * 0.25. Null days and days with zero calls are left out, which avoids an Infinity or NaN
     * ratio. The result can therefore hold fewer keys than the day map.
     */
    private Map<String, Float> calMicErrPercent(BsdInfo bsdInfo) {
        Map<String, Float> berPercent = new HashMap<>(MIC_ERR_PERCENT_DEFAULT_LENGTH);
        Map<String, BsdInfo.BsdInfoOneDay> daysMap = bsdInfo.getBsdErrMap();
        if (NullUtil.isNull(daysMap)) {
            return berPercent;
        }
        for (Map.Entry<String, BsdInfo.BsdInfoOneDay> entry : daysMap.entrySet()) {
            String key = entry.getKey();
            BsdInfo.BsdInfoOneDay value = entry.getValue();
            if (NullUtil.isNull(value) || value.getTimesOfCalling() == 0) {
                continue;
            }
            berPercent.put(key, (float) value.getTimesOfMicErr() / value.getTimesOfCalling());
        }
        return berPercent;
    }

    /**
     * Unknown positions are logged and give an empty string.
     */
    private String getErrorDescription(BsdInfo.BsdErrorDesc desc, int total) {
        StringBuilder deatil = new StringBuilder();
        switch (desc.getPosition()) {
            case MIC_IN:
                deatil.append(mContext.getString(R.string.bsd_up_micin, total));
                break;
            case CODE_IN:
                deatil.append(mContext.getString(R.string.bsd_up_codein, total));
                break;
            case LINE_OUT:
                deatil.append(mContext.getString(R.string.bsd_up_lineout, total));
                break;
            case CODEC:
                deatil.append(mContext.getString(R.string.bsd_up_codec, total));
                break;
            case EC_REF:
                deatil.append(mContext.getString(R.string.bsd_up_ecref, total));
                break;
            default:
                Log.i(TAG, "getErrorDescription: unknown err:" + desc.getPosition());
                break;
        }
        return deatil.toString();
    }

    /**
     * MIC_IN maps to hardware advice, while the other four known positions map to software advice.
     */
    private String getErrorAdvice(BsdInfo.BsdErrorDesc desc) {
        StringBuilder advice = new StringBuilder(STRING_DEFAULT_CAPACITY);

        switch (desc.getPosition()) {
            case MIC_IN:
                advice.append(mContext.getString(R.string.bsd_advice_hardware));
                break;

            case CODE_IN:
            case LINE_OUT:
            case CODEC:
            case EC_REF:
                advice.append(mContext.getString(R.string.bsd_advice_software));
                break;

            default:
                Log.i(TAG, desc.getPosition() + " doesn't match any advice");
                break;
        }

        return advice.toString();
    }
}
