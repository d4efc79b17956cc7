/*
 * Turns the rows of a network_flow table into daily and hourly bar charts for each SIM slot, and
 * hands those charts to the detect-result saver. Each chart shows the share of time spent on NR,
 * on NR or LTE, and at a good signal grade. signalChart drives the work: protocolDbQuery replays
 * the rows in time order through getChartInfo, which credits each gap between rows to the state in
 * force before it and fills skipped hours and days. The optional log and helper databases then add
 * search delays, speed limits and SIM errors to days that already exist, and saveChartInfo renders
 * each slot. The instance maps are never cleared, so each call to signalChart adds onto what
 * earlier calls left.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.telephony.MSimTelephonyManager;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-slot statistics keyed first by slot and then by yyyyMMdd day string; each day value
 * also holds its own hour entries.
 */
public class ChrSignalChart {
    private static final String DATA_TRANSFER_HISIPARA = "DATATRANSFER_HISIPARA";
    private static final String LPHY_SUBEVENTID_ENVPARA = "LPHYSUBEVENTID_ENVPARA";
    private static final String BAND_WITH = "BANDWITH";
    private static final String CARD_INDEX = "CARDINDEX";
    private static final String TIME_STAMP = "TIMESTAMP";
    private static final String POWER_ON_SEARCH = "NW_POWERON";
    private static final String EVENT_SCENARIO = "EVENTSCENARIO";
    private static final String EVENT_FAIL_CAUSE = "EVENTFAILCAUSE";
    private static final String LOSTNET_DURATION = "LOSTNETDURATION";
    private static final String SPEED_LIMIT = "SPEEDLIMIT";
    private static final String SPEED_LIMIT_UNIT = "KB/s";
    private static final String SIM_INDEX = "SIM_Index";
    /**
     * Column names of the CHRError table, spelled differently from the Timestamp column of
     * network_flow.
     */
    private static final String TIME_STAMP_HELPER_DB = "TimeStamp";
    private static final String ERROR_CODE = "ErrorCode";
    private static final String STRING_NA = "NA";
    private static final String HOUR_FORMATE_STR = "yyyyMMddHH";
    private static final String DATE_FORMATE_STR = "yyyyMMdd";
    private static final String TAG = "ChrSignalChart";
    private static final int POWER_ON_ID = 100005;
    private static final String START_HOUR_STR = "000000";
    private static final String END_HOUR_STR = "235959";
    private static final String START_MINUTE_STR = "0000";
    private static final String END_MINUTE_STR = "5959";
    /**
     * Starting value of a SignalInfo's last grade before any row has set it.
     */
    private static final int INVALID_NUM = -1;

    /**
     * Seconds credited to a whole day that no row touched: 86,400.
     */
    private static final int TOTAL_SEC_ONE_DAY = 60 * 60 * 24;
    private static final int HOUR_NUM_ONE_DAY = 24;
    private static final int TOTAL_SEC_ONE_HOUR = 60 * 60;
    private static final int SEC_NUM_ONE_MIN = 60;
    private static final int MIN_NUM_ONE_HOUR = 60;
    private static final int ONE_HOUR = 1;
    private static final int ONE_DAY = 1;
    private static final int GRAD_TWO = 2;
    private static final int GRAD_FIVE = 5;
    private static final String DDT_TYPE_VALUE_BAR_CHART = "bar_chart";
    private static final String DDT_TIPS_VALUE_TRUE = "true";
    /**
     * Zero-based positions in the comma-separated Params column: rat at 1, grade at 2 and band at
     * 4, so a usable row needs at least five fields.
     */
    private static final int RAT_COL = 1;
    private static final int GRAD_COL = 2;
    private static final int BAND_COL = 4;
    /**
     * Data level passed for the good-signal series; the NR and NR-plus-LTE series use levels 0 and
     * 1.
     */
    private static final int GODD_SIGNAL_DATA_LVL = 2;

    private static final String PARAMS = "Params";
    private static final String SUB_INFO = "SubInfo";
    private static final String TIME_STAMP_FOR_PRT = "Timestamp";

    private static final int TITLE_TYPE_CHART_SIGNAL = 2;
    private static final String QUERY_DATABASE_TABLE_NETWORK_FLOW = "network_flow";

    private static final String COMMA = ",";

    private static final int NR_RAT_DATA_LVL = 0;
    private static final int MAIN_RAT_DATA_LVL = 1;
    private static final int MILLSEC_NUM_ONE_SEC = 1000;

    private static final int NUM_ONEHUNDRED = 100;
    private static final int NUM_TEN = 10;

    /**
     * Size of the per-slot arrays and the exclusive upper bound that getRowValue allows for a SIM
     * index.
     */
    private static final int SUB_NUM_MAX = 2;
    private int mDetectFlag;
    private int mSlotNum = 0;
    /**
     * yyyyMMdd lower bound from DateUtil.getDaysAgo(6, ...); it filters the network_flow query,
     * the CHRError query and, again, each row in getChartInfo.
     */
    private String mStartTime;

    /**
     * Maps a slot index to a map from yyyyMMdd day key to that day's SignalInfo; getIndexResultMap
     * creates the inner maps on first use.
     */
    private Map<Integer, Map<String, SignalInfo>> mChartInfoMapMap = new HashMap<>();
    /**
     * Per slot, the day key and hour key of the last row processed; an empty string means no row
     * yet, which turns off the make-up steps for a slot's first row.
     */
    private String[] mLastStaDays = new String[SUB_NUM_MAX];
    private String[] mLastStaHours = new String[SUB_NUM_MAX];

    private static final String COLUMN_NAME_EXTRA = "extra";
    /**
     * Set by signalChart and read by every string lookup, so the chart helpers may run only after
     * signalChart has stored it.
     */
    private Context mContext = null;

    /**
     * Two slots are tracked only when the telephony manager reports exactly two phones; any other
     * count gives one slot, and rows for slot 1 are then dropped.
     */
    public ChrSignalChart(int detectFlag) {
        mDetectFlag = detectFlag;
        mStartTime = DateUtil.getDaysAgo(6, DATE_FORMATE_STR);
        if (MSimTelephonyManager.getDefault().getPhoneCount() == 2) {
            mSlotNum = 2;
        } else {
            mSlotNum = 1;
        }
        // Empty strings mark both slots as having no previous row yet.
        for (int i = 0; i < SUB_NUM_MAX; i++) {
            mLastStaDays[i] = "";
            mLastStaHours[i] = "";
        }
    }

    /**
     * Returns false when the context or network database is missing, when network_flow does not
     * exist, or when reading it fails; the log and helper databases are optional and their results
     * do not change the return value.
     */
    public boolean signalChart(Context context, DbUtil networkDbUtil,
                               DbUtil chrLogDbUtil, DbUtil helperDbUtil) {
        mContext = context;
        if (mContext == null || networkDbUtil == null
            || !networkDbUtil.isExistsTable(QUERY_DATABASE_TABLE_NETWORK_FLOW)) {
            Log.d(TAG, "Instance is null or table network_flow does not exist!");
            return false;
        }
        // The network rows must be processed first, because the later queries only attach data to
        // day entries that this step creates.
        if (!protocolDbQuery(networkDbUtil)) {
            return false;
        }

        if (chrLogDbUtil != null) {
            logDbQuery(chrLogDbUtil);
        }

        if (helperDbUtil != null) {
            helperDbQuery(helperDbUtil);
        }

        // Charts are saved only for slots below mSlotNum; a slot with no day entries produces no
        // chart.
        for (int i = 0; i < mSlotNum; i++) {
            saveChartInfo(i);
        }
        return true;
    }

    /**
     * Rows come ordered by Timestamp, which the gap arithmetic in getChartInfo depends on, since
     * each row's time is measured from the previous row of the same slot.
     */
    private boolean protocolDbQuery(DbUtil dbUtil) {
        Cursor cursor = null;
        try {
            cursor = dbUtil.query(
                "select * from network_flow where Timestamp >= ? order by Timestamp",
                new String[] {mStartTime});
            if (cursor == null) {
                Log.e(TAG, "read null from Cursor!");
                return false;
            }
            while (cursor.moveToNext()) {
                RowValue row = new RowValue();
                // getRowValue fills row in place and returns it only when its fields are usable;
                // rejected rows are skipped without ending the loop.
                Optional<RowValue> rows = getRowValue(row, cursor);
                if (rows.isPresent()) {
                    getChartInfo(row);
                }
            }
        } catch (IllegalArgumentException exce) {
            Log.e(TAG, "IllegalArgumentException");
            return false;
        } catch (IllegalStateException exce) {
            Log.e(TAG, "IllegalStateException");
            return false;
        } catch (SQLException exce) {
            Log.e(TAG,"Failed to get database data");
            return false;
        } finally {
            // The cursor is closed on every path, including the early returns inside the try
            // block.
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Reads only rows of type SIM_EXCEPTION_PHYSIC newer than mStartTime; a null cursor or a read
     * error returns false, which signalChart ignores.
     */
    private boolean helperDbQuery(DbUtil dbUtil) {
        Cursor cursor = dbUtil.query(
            "select * from CHRError where EVENTTYPE = 'SIM_EXCEPTION_PHYSIC' and TimeStamp > ?",
            new String[] {mStartTime});
        if (cursor == null) {
            return false;
        }

        try {
            while (cursor.moveToNext()) {
                querySimInfo(cursor);
            }
        } catch (SQLiteException se) {
            Log.e(TAG, "get extra fail");
            return false;
        } finally {
            cursor.close();
        }
        return true;
    }

    /**
     * Adds one SIM error code, keyed by its full time stamp, to the day entry of its SIM_Index.
     * Errors for slots or days without network data are dropped, and two errors with the same time
     * stamp keep only the later code.
     */
    private void querySimInfo(Cursor cursor) {
        try {
            int cardIndex = cursor.getInt(cursor.getColumnIndex(SIM_INDEX));
            String date = cursor.getString(cursor.getColumnIndex(TIME_STAMP_HELPER_DB));
            int errCode = cursor.getInt(cursor.getColumnIndex(ERROR_CODE));

            Map<String,SignalInfo> chartInfoMap = mChartInfoMapMap.get(cardIndex);
            if (null == chartInfoMap) {
                return;
            }

            // The first eight characters of the time stamp give the yyyyMMdd day key.
            String key = date.substring(0, DATE_FORMATE_STR.length());
            if (!chartInfoMap.containsKey(key)) {
                return;
            }

            SignalInfo chartInfo = chartInfoMap.get(key);
            chartInfo.mSimErrors.put(date, errCode);

        } catch (IllegalStateException exce) {
            Log.e(TAG, "querySimInfo IllegalStateException!");
            return;
        }
    }

    /**
     * Collects the extra column of the three listed event ids before closing the cursor, then
     * parses each value. An extra that contains both markers is passed to both parsers.
     */
    private boolean logDbQuery(DbUtil logDbUtil) {
        // events of the last 15 days, compared in seconds
        Cursor cursor = logDbUtil.query(
            "select * from event_info where event_id in (904200000, 904200058, 904200065) " +
                "and last_occurrence_time > ?",
            new String[]{String.valueOf((System.currentTimeMillis() - 1296000000L) / MILLSEC_NUM_ONE_SEC)});
        if (cursor == null) {
            Log.i(TAG, "logDbQuery logDbUtil null");
            return false;
        }

        List<String> extras = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                extras.add(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EXTRA)));
            }
        } catch (SQLiteException se) {
            Log.e(TAG, "get extra fail");
            return false;
        } finally {
            cursor.close();
        }

        // Plain substring checks choose the parser; each parser then checks its own fields and
        // logs, rather than throws, on JSON that does not parse.
        for (String extra : extras) {
            if (extra.contains(ChrSignalChart.POWER_ON_SEARCH)) {
                getNetSearchInfo(extra);
            }

            if (extra.contains(ChrSignalChart.SPEED_LIMIT)) {
                getSpeedLimitInfo(extra);
            }
        }

        return true;
    }

    /**
     * Reads BANDWITH from the object nested under DATATRANSFER_HISIPARA and LPHYSUBEVENTID_ENVPARA
     * and stores it under the event's time stamp in that card's day entry. A missing nested object
     * raises JSONException, which is logged, while a missing BANDWITH returns quietly.
     */
    private void getBandWithInfo(String extra) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            JSONObject hisiPara = jsonObject.getJSONObject(DATA_TRANSFER_HISIPARA)
                .getJSONObject(LPHY_SUBEVENTID_ENVPARA);
            if (!hisiPara.has(BAND_WITH)) {
                return;
            }

            String timeStamp = jsonObject.getString(TIME_STAMP);
            int cardIndex = jsonObject.getInt(CARD_INDEX);
            Log.i(TAG,"date:" + timeStamp + "cardIndex:" + cardIndex);

            Map<String,SignalInfo> chartInfoMap = mChartInfoMapMap.get(cardIndex);
            if (null == chartInfoMap) {
                return;
            }

            // Events are kept only for days that the network rows already created.
            String key = timeStamp.substring(0, DATE_FORMATE_STR.length());
            if (!chartInfoMap.containsKey(key)) {
                return;
            }

            SignalInfo chartInfo = chartInfoMap.get(key);
            chartInfo.mNarrowBandInfos.put(timeStamp, hisiPara.getInt(BAND_WITH));
            Log.i(TAG,"BAND_WITH:" + hisiPara.getInt(BAND_WITH));
        } catch (JSONException e) {
            Log.e(TAG, "getBandWithInfo JSONException occurred");
        }
    }

    /**
     * A SPEEDLIMIT of -1 is skipped; any other value is stored under its TIMESTAMP in the matching
     * day entry, and getSpeedLimitString prints it from there.
     */
    private void getSpeedLimitInfo(String extra) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            int speedLimit = jsonObject.getInt(SPEED_LIMIT);

            if (speedLimit == -1) {
                return;
            }

            String timeStamp = jsonObject.getString(TIME_STAMP);
            int cardIndex = jsonObject.getInt(CARD_INDEX);
            Map<String,SignalInfo> chartInfoMap = mChartInfoMapMap.get(cardIndex);
            if (null == chartInfoMap) {
                return;
            }

            String key = timeStamp.substring(0, DATE_FORMATE_STR.length());
            if (!chartInfoMap.containsKey(key)) {
                return;
            }

            SignalInfo chartInfo = chartInfoMap.get(key);
            chartInfo.mSpeedInfos.put(timeStamp, speedLimit);
        } catch (JSONException e) {
            Log.e(TAG,"getSpeedLimitInfo JSONException occurred!");
        }
    }

    /**
     * Keeps only events whose EVENTSCENARIO equals NW_POWERON and whose EVENTFAILCAUSE equals
     * POWER_ON_ID, storing LOSTNETDURATION under the time stamp; getRegTime later averages these
     * values.
     */
    private void getNetSearchInfo(String extra) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String scenario = jsonObject.getString(EVENT_SCENARIO);
            int failCause = jsonObject.getInt(EVENT_FAIL_CAUSE);
            if ((scenario.compareTo(POWER_ON_SEARCH) != 0) || (failCause != POWER_ON_ID)) {
                return;
            }

            String timeStamp = jsonObject.getString(TIME_STAMP);
            int cardIndex = jsonObject.getInt(CARD_INDEX);

            Map<String,SignalInfo> chartInfoMap = mChartInfoMapMap.get(cardIndex);
            if (null == chartInfoMap) {
                return;
            }
            String key = timeStamp.substring(0, DATE_FORMATE_STR.length());
            if (!chartInfoMap.containsKey(key)) {
                return;
            }

            SignalInfo chartInfo = chartInfoMap.get(key);
            chartInfo.mRegTimes.put(timeStamp, jsonObject
                .getInt(LOSTNET_DURATION));
        } catch (JSONException e) {
            Log.e(TAG, "getNetSearchInfo JSONException occurred");
        }
    }

    /**
     * Builds the parent chart for one slot and hands it to the saver selected by mDetectFlag. The
     * chart has one x position for each day with nonzero tracked time, three percentage series, an
     * info text per day, and an hourly sub chart where one is available.
     */
    private void saveChartInfo(int slotIndex) {
        Optional<Map<String, SignalInfo>> theMap = getIndexResultMap(slotIndex);
        if (!theMap.isPresent()) {
            return;
        }

        // An empty map means no rows reached this slot, so no chart is added.
        if (theMap.get().size() < ONE_DAY) {
            return;
        }
        DdtChartOther chartOther = new DdtChartOther("ItemParent");
        // The chart id counts slots from one, so slot 0 becomes SIM_1.
        chartOther.setCommonData("SIM_" + Integer.toString(slotIndex + ONE_DAY),
            mContext.getString(R.string.signal_chart_titile), mContext.getString(R.string.date),
            mContext.getString(R.string.comm_chart_ratio), TITLE_TYPE_CHART_SIGNAL);
        chartOther.setData("subTitle", mContext.getString(R.string.call_show_detail));

        DdtChartOther.ChartItem ratItem = getChartItem(mContext.getString(R.string.nr_rat_ratio));
        DdtChartOther.ChartItem nrLteRatItem = getChartItem(
            mContext.getString(R.string.nr_lte_rat_ratio));
        DdtChartOther.ChartItem singalItem = getChartItem(mContext.getString(R.string.good_signal_ratio));

        Map<String, SignalInfo> resMap = theMap.get();
        Map<String,SignalInfo> sortMap = SortHashMap.sortMapByKey(resMap, false);

        // At most seven days are charted. days counts only charted days, because skipped entries
        // continue without increasing it.
        int days = 1;
        int saveDayMax = 7;
        if(sortMap.size() < saveDayMax) {
            saveDayMax = sortMap.size();
        }

        Set<Map.Entry<String, SignalInfo>> entrySet = sortMap.entrySet();
        for (Map.Entry<String, SignalInfo> entry : entrySet) {
            if (saveDayMax < days) {
                break;
            }

            String chartParentTab = entry.getKey();
            SignalInfo chartInfo = sortMap.get(chartParentTab);
            if (null == chartInfo) {
                continue;
            }
            // Days with zero counted seconds are skipped, which also keeps the percentage
            // divisions below from dividing by zero.
            if (0 == chartInfo.mTotalTimeDurationForDay) {
                continue;
            }
            // Positions run downward in the sorted order: with five entries, all charted, they get
            // positions 5, 4, 3, 2 and 1.
            int parentShowTime = saveDayMax - days + 1;
            chartParentTab = ChrUtil.format(chartParentTab);
            chartOther.addCommonxLabel(parentShowTime, chartParentTab);

            // Each percentage is an integer division of seconds by the day's total. For 30,000 NR
            // seconds out of 80,000, the value is 3,000,000 / 80,000 = 37.
            ratItem.addItemData(parentShowTime, chartParentTab, NR_RAT_DATA_LVL,
                "" + NUM_ONEHUNDRED * chartInfo.getNrRatSec() / chartInfo.mTotalTimeDurationForDay);
            // The second series counts NR and LTE seconds together, so it includes the seconds of
            // the first series.
            nrLteRatItem.addItemData(parentShowTime, chartParentTab, MAIN_RAT_DATA_LVL,
                "" + NUM_ONEHUNDRED * (chartInfo.getNrRatSec() + chartInfo.getLteRatSec())
                / chartInfo.mTotalTimeDurationForDay);
            singalItem.addItemData(parentShowTime, chartParentTab, GODD_SIGNAL_DATA_LVL,
                "" + NUM_ONEHUNDRED * chartInfo.getGoodSignalSec() / chartInfo.mTotalTimeDurationForDay);

            chartItemSetData(chartInfo, chartOther, chartParentTab);
            days++;
        }
        chartOther.addItemDataList(ratItem);
        chartOther.addItemDataList(nrLteRatItem);
        chartOther.addItemDataList(singalItem);

        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addChart(getSignalDetectModule(), chartOther);
        return;
    }

    /**
     * Writes the day's info text, keyed by the formatted day label, then attaches the hourly sub
     * chart when getSubInfoChart returns one.
     */
    private void chartItemSetData(SignalInfo chartInfo, DdtChartOther chartOther, String chartParentTab) {
        String infoStrSign = mContext.getString(R.string.signal_day_statatic_info,
            chartParentTab) + System.lineSeparator() + getSimInfoString(chartInfo) +
            getRegInfoString(chartInfo) + getSpeedLimitString(chartInfo);
        DdtChartOther.ChartItem item1 = new DdtChartOther.ChartItem();
        item1.setData("id", chartParentTab).setData("data", infoStrSign);
        chartOther.addInfoList(item1);

        Optional<DdtChartOther> optChartOther = getSubInfoChart(chartParentTab, chartInfo);
        if (optChartOther.isPresent()) {
            chartOther.addSubChart(optChartOther.get());
        }
    }

    /**
     * Tallies each stored error whose code is one of mSimErrValues, per code. The total is
     * returned only when some code's tally exceeds the bar at the same index, otherwise 0. Six
     * errors of code 80 plus three of code 81 give 9, since 6 exceeds the bar 5; five of code 80
     * alone give 0.
     */
    private int getSimErrTimes(SignalInfo chartInfo) {
        if (chartInfo.mSimErrors.isEmpty()) {
            Log.i(TAG, "getSimErrInfo null");
            return 0;
        }

        int errorTotalTime = 0;
        int[] list = {0, 0, 0, 0};

        Iterator<Integer> iter = chartInfo.mSimErrors.values().iterator();
        while (iter.hasNext()) {
            Integer errCode = iter.next();
            if (!(Arrays.asList(chartInfo.mSimErrValues).contains(errCode))) {
                continue;
            }
            // The position found here indexes both list and mSimErrBars.
            int errCodePos = Arrays.asList(chartInfo.mSimErrValues).indexOf(errCode);
            list[errCodePos]++;
            errorTotalTime++;
        }

        for (int i = 0; i < list.length; i++) {
            if (list[i] > chartInfo.mSimErrBars[i]) {
                return errorTotalTime;
            }
        }
        return 0;
    }

    /**
     * Applies the same per-code tally and bar test as getSimErrTimes, but returns the reason text
     * when any bar is exceeded and NA otherwise, including when there are no errors.
     */
    private String getSimErrReason(SignalInfo chartInfo) {
        if (chartInfo.mSimErrors.isEmpty()) {
            return STRING_NA;
        }

        int errorTotalTime = 0;
        int[] list = {0, 0, 0, 0};

        Iterator<Integer> ite = chartInfo.mSimErrors.values().iterator();
        while (ite.hasNext()) {
            Integer errCode = ite.next();
            if (!(Arrays.asList(chartInfo.mSimErrValues).contains(errCode))) {
                continue;
            }
            int errCodePos = Arrays.asList(chartInfo.mSimErrValues).indexOf(errCode);
            list[errCodePos]++;
            errorTotalTime++;
        }
        Log.i(TAG, "getSimErrInfo errorTotalTime " + errorTotalTime);

        for (int i = 0; i < list.length; i++) {
            if (list[i] > chartInfo.mSimErrBars[i]) {
                return mContext.getString(R.string.sim_drop_reason_fray);
            }
        }
        return STRING_NA;
    }

    /**
     * Integer average of the stored LOSTNETDURATION values, or 0 when there are none; values 3000
     * and 4500 give 3750.
     */
    private int getRegTime(SignalInfo chartInfo) {
        if (chartInfo.mRegTimes.isEmpty()) {
            return 0;
        }

        int time = 0;
        int times = 0;
        Iterator<Integer> ite = chartInfo.mRegTimes.values().iterator();
        while (ite.hasNext()) {
            Integer regTime = ite.next();
            time += regTime;
            times++;
        }

        return time / times;
    }

    private String getRegInfoString(SignalInfo chartInfo) {
        return mContext.getString(R.string.network_search_delay,
            getRegTime(chartInfo)) +  System.lineSeparator();
    }

    /**
     * Prints NA for both fields when the day has no speed-limit events. Otherwise it prints one
     * line per event with its time stamp and the value followed by KB/s; HashMap iteration gives
     * no fixed line order.
     */
    private String getSpeedLimitString(SignalInfo chartInfo) {
        if (chartInfo.mSpeedInfos.isEmpty()) {
            Log.i(TAG,"getRegTime null");
            return mContext.getString(R.string.data_speed_limit_info, STRING_NA, STRING_NA) +
                System.lineSeparator();
        }

        String speedLimitString = "";
        Iterator<Map.Entry<String, Integer>> iterator = chartInfo.mSpeedInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            speedLimitString += mContext.getString(R.string.data_speed_limit_info, entry.getKey(),
                    Integer.toString(entry.getValue()) + SPEED_LIMIT_UNIT) + System.lineSeparator();
        }
        return speedLimitString;
    }

    /**
     * Returns an empty string unless DetectUtil.isHisiPlatform() is true, so the SIM error count
     * and reason lines appear only on that platform.
     */
    private String getSimInfoString(SignalInfo chartInfo) {
        if (!DetectUtil.isHisiPlatform()) {
            return "";
        }
        return mContext.getString(R.string.sim_drop_times,getSimErrTimes(chartInfo)) + System
            .lineSeparator() + mContext.getString(R.string.fail_reason) + getSimErrReason
            (chartInfo) +  System.lineSeparator();
    }

    /**
     * Formats each narrow-band entry as its time stamp, a colon and the value, one per line, or a
     * single NA line when there are none.
     */
    private String getNarrowBandString(SignalInfo chartInfo) {
        if (chartInfo.mNarrowBandInfos.isEmpty()) {
            Log.i(TAG, "getNarrowBandString null");
            return mContext.getString(R.string.narrow_bandwith_info, STRING_NA)
                + System.lineSeparator();
        }
        String narrowBandStr = "";
        Iterator<Map.Entry<String, Integer>> iterator = chartInfo.mNarrowBandInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            narrowBandStr += mContext.getString(R.string.narrow_bandwith_info, entry.getKey() + ":"
                    + Integer.toString(entry.getValue())) + System.lineSeparator();
        }
        return narrowBandStr;
    }

    /**
     * Return optional obj to avoid use null.
     * Builds the hourly sub chart of one day.
     */
    private Optional<DdtChartOther> getSubInfoChart(String tabChild, SignalInfo chartInfo) {
        DdtChartOther subChart = new DdtChartOther("ItemChild");
        subChart.setCommonData(tabChild, mContext.getString(R.string.child_signal_chart_titile,
            tabChild), mContext.getString(R.string.time), mContext.getString(R.string.comm_chart_ratio),
            TITLE_TYPE_CHART_SIGNAL);

        DdtChartOther.ChartItem item = getChartItem(mContext.getString(R.string.nr_rat_ratio));
        DdtChartOther.ChartItem nrLteRatItem = getChartItem(mContext.getString(R.string.nr_lte_rat_ratio));
        DdtChartOther.ChartItem goodSignalItem = getChartItem(
            mContext.getString(R.string.good_signal_ratio));

        // Hour keys are looked up as the decimal strings 1 to 24. An hour entry under any other
        // key, or one with zero counted seconds, is left out of the sub chart.
        for (int hour = ONE_HOUR; hour <= HOUR_NUM_ONE_DAY; hour++) {
            Map<String, SignalInfo> hourInfoMap = chartInfo.mSelfInfoMap;
            SignalInfo hourInfo = hourInfoMap.get(String.format(Locale.ROOT, "%d", hour));
            if (hourInfo == null) {
                continue;
            }
            if (hourInfo.mTotalTimeDurationForHour == 0) {
                continue;
            }

            subChart.addCommonxLabel(Integer.toString(hour), Integer.toString(hour));
            // Each value is 100 times the seconds divided by the hour's total; 900 NR seconds in a
            // 3600-second hour give 25.
            int nrRatTime = NUM_ONEHUNDRED * hourInfo.getNrRatSec();
            item.addItemData(hour, Integer.toString(hour), NR_RAT_DATA_LVL,
                "" + (nrRatTime / hourInfo.mTotalTimeDurationForHour));

            int lteNrTime = NUM_ONEHUNDRED * (hourInfo.getNrRatSec() + hourInfo.getLteRatSec());
            nrLteRatItem.addItemData(hour, Integer.toString(hour), MAIN_RAT_DATA_LVL,
                "" + (lteNrTime / hourInfo.mTotalTimeDurationForHour));

            int goodSignalTime = NUM_ONEHUNDRED * hourInfo.getGoodSignalSec();
            goodSignalItem.addItemData(hour, Integer.toString(hour), GODD_SIGNAL_DATA_LVL,
                "" + (goodSignalTime / hourInfo.mTotalTimeDurationForHour));
        }

        // The sub chart is dropped when neither the NR-plus-LTE series nor the good-signal series
        // received a point.
        if (!nrLteRatItem.hasData()
            && !goodSignalItem.hasData()) {
            return Optional.empty();
        }

        subChart.addItemDataList(item);
        subChart.addItemDataList(nrLteRatItem);
        subChart.addItemDataList(goodSignalItem);
        return Optional.of(subChart);
    }

    /**
     * Every series is a bar chart with tips turned on; only the legend text differs between them.
     */
    private DdtChartOther.ChartItem getChartItem(String str) {
        DdtChartOther.ChartItem item = new DdtChartOther.ChartItem();
        item.setData("legend", str).setData("type", DDT_TYPE_VALUE_BAR_CHART)
            .setData("tips", DDT_TIPS_VALUE_TRUE);
        return item;
    }

    /**
     * Feeds one row into the slot's day and hour statistics. Before a row of a new day or hour is
     * counted, the make-up steps close the previous period up to its end and fill skipped periods
     * with the last known state. Then the row's own interval is counted, and the row becomes the
     * last one for its slot.
     */
    private void getChartInfo(RowValue row) {
        if (row.mTimeStamp.length() < DATE_FORMATE_STR.length()) {
            Log.d(TAG, "getChartInfo mTimestamp length is less than DATE_FORMATE_STR length");
            return;
        }

        String date = row.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        // yyyyMMdd strings sort like dates, so a text comparison drops rows before mStartTime.
        if (date.compareTo(mStartTime) < 0) {
            return;
        }
        Optional<Map<String, SignalInfo>> infoMapOptional = getIndexResultMap(row.mSimIndex);
        if (!infoMapOptional.isPresent()) {
            return;
        }
        Map<String, SignalInfo> infoMap = infoMapOptional.get();

        // Day make-up runs only when this slot has a previous row on another day; it receives the
        // previous day's entry, whose last state covers the gap.
        if (mLastStaDays[row.mSimIndex].compareTo(date) != 0
            && mLastStaDays[row.mSimIndex].compareTo("")!= 0) {
            makeUpSignalStasticByDay(infoMap.get(mLastStaDays[row.mSimIndex]), row, infoMap);
        }

        SignalInfo info;
        if (infoMap.containsKey(date)) {
            info = infoMap.get(date);
        } else {
            info = new SignalInfo();
        }

        // The day entry is stored before the hour make-up runs. Hour make-up looks the new day up
        // in infoMap and, if it is missing, logs an error instead of filling hours.
        signalStasticForDay(row, info);
        infoMap.put(date, info);

        String hour = DateUtil.getHourString(row.mTimeStamp, DATE_FORMATE_STR + "HHmmss");
        // Hour make-up runs on a change of day or of hour. It always receives the previous day's
        // entry, which holds the hour state to carry forward.
        if ((mLastStaDays[row.mSimIndex].compareTo(date) != 0
            && mLastStaDays[row.mSimIndex].compareTo("")!= 0)
            || (mLastStaHours[row.mSimIndex].compareTo(hour) != 0
                && mLastStaHours[row.mSimIndex].compareTo("")!= 0)) {
            makeUpSignalStasticByHour(infoMap.get(mLastStaDays[row.mSimIndex]), row, infoMap);
        }

        SignalInfo hourInfo;
        if (info.mSelfInfoMap.containsKey(hour)) {
            hourInfo = info.mSelfInfoMap.get(hour);
        } else {
            hourInfo = new SignalInfo();
        }

        // When make-up has already created this hour's entry ending at this row's time, the row
        // adds zero seconds and only switches the current state.
        signalStasticForHour(row, hourInfo, info);
        info.mSelfInfoMap.put(hour, hourInfo);

        // Updated last, so the make-up checks above compare against the row before this one.
        mLastStaDays[row.mSimIndex] = date;
        mLastStaHours[row.mSimIndex] = hour;
    }

    /**
     * Closes the previous day: the seconds from its last row to 23:59:59 go to the last grade,
     * band and rat, and to the day total. A last row at 22:00:00 adds 7,199 seconds, because the
     * end mark is 23:59:59.
     */
    private void makeUpSignalStaByDayPreDay(SignalInfo info) {
        int secBetween = getSecBetweenDays(
            info.mLastTimeStampForDay, getEndOfDayDate(info.mLastTimeStampForDay), HOUR_FORMATE_STR + "mmss");
        int val = secBetween;
        if (info.mGradInfoMap.containsKey(info.mLastGradForDay)) {
            val += info.mGradInfoMap.get(info.mLastGradForDay);
        }
        info.mGradInfoMap.put(info.mLastGradForDay, val);

        val = secBetween;
        if (info.mBandInfoMap.containsKey(info.mLastBandForDay)) {
            val += info.mBandInfoMap.get(info.mLastBandForDay);
        }
        info.mBandInfoMap.put(info.mLastBandForDay, val);

        val = secBetween;
        if (info.mRatInfoMap.containsKey(info.mLastRatForDay)) {
            val += info.mRatInfoMap.get(info.mLastRatForDay);
        }
        info.mRatInfoMap.put(info.mLastRatForDay, val);

        String endTime = getEndOfDayDate(info.mLastTimeStampForDay);
        info.mLastTimeStampForDay = endTime;
        info.mTotalTimeDurationForDay += secBetween;
    }

    /**
     * Creates entries for the days strictly between the previous row's day and this row's day,
     * each crediting 86,400 seconds to the previous day's last state. A previous row on day D and
     * this row on day D+3 give gapValue 3, so days D+1 and D+2 are added. Days already present are
     * left as they are.
     */
    private void makeUpSignalStaByDayMidDay(SignalInfo info, RowValue row,
        Map<String, SignalInfo> infoMap) {
        int gapValue = getDayGapValue(info.mLastTimeStampForDay, row.mTimeStamp);
        String dataAsStr = info.mLastTimeStampForDay;

        for (int i = 1; i < gapValue; i++) {
            Date  date = DateUtil.string2Date(dataAsStr, HOUR_FORMATE_STR + "mmss");
            date = DateUtil.addDay(date, 1);
            dataAsStr = DateUtil.dateToString(date, HOUR_FORMATE_STR + "mmss");
            if (!infoMap.containsKey(dataAsStr.substring(0, DATE_FORMATE_STR.length()))) {
                SignalInfo infoDay = new SignalInfo();
                infoDay.mGradInfoMap.put(info.mLastGradForDay, TOTAL_SEC_ONE_DAY);
                infoDay.mBandInfoMap.put(info.mLastBandForDay, TOTAL_SEC_ONE_DAY);
                infoDay.mRatInfoMap.put(info.mLastRatForDay, TOTAL_SEC_ONE_DAY);
                infoDay.mLastTimeStampForDay = getEndOfDayDate(dataAsStr);
                infoDay.mTotalTimeDurationForDay = TOTAL_SEC_ONE_DAY;
                infoDay.mLastGradForDay = info.mLastGradForDay;
                infoDay.mLastBandForDay = info.mLastBandForDay;
                infoDay.mLastRatForDay = info.mLastRatForDay;
                infoMap.put(dataAsStr.substring(0, DATE_FORMATE_STR.length()), infoDay);
            }
        }
    }

    /**
     * Starts the row's day when it has no entry yet, crediting the seconds from 00:00:00 to the
     * row's time to the previous day's last state; a row at 03:40:00 gives 13,200 seconds. The
     * entry's last time stamp is the row's own, so counting the row itself adds nothing and only
     * sets its new state.
     */
    private void makeUpSignalStaByDayNewDay(SignalInfo info, RowValue row,
        Map<String, SignalInfo> infoMap) {
        int val;
        String keyStr = row.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        if (infoMap.containsKey(keyStr)) {
            return;
        }

        SignalInfo infoDay = new SignalInfo();
        val = getSecBetweenDays(
            getStartOfDayDate(row.mTimeStamp), row.mTimeStamp,
            HOUR_FORMATE_STR + "mmss");
        infoDay.mGradInfoMap.put(info.mLastGradForDay, val);

        val = getSecBetweenDays(
            getStartOfDayDate(row.mTimeStamp), row.mTimeStamp,
            HOUR_FORMATE_STR + "mmss");
        infoDay.mBandInfoMap.put(info.mLastBandForDay, val);

        val = getSecBetweenDays(
            getStartOfDayDate(row.mTimeStamp), row.mTimeStamp,
            HOUR_FORMATE_STR + "mmss");
        infoDay.mRatInfoMap.put(info.mLastRatForDay, val);

        infoDay.mLastGradForDay = info.mLastGradForDay;
        infoDay.mLastBandForDay = info.mLastBandForDay;
        infoDay.mLastRatForDay = info.mLastRatForDay;
        infoDay.mLastTimeStampForDay = row.mTimeStamp;
        infoDay.mTotalTimeDurationForDay += val;
        infoMap.put(keyStr, infoDay);
    }

    /**
     * Runs three steps in order: the end of the previous day, the whole days in between, and the
     * start of the new day. The whole method is skipped when either time stamp is empty.
     */
    private void makeUpSignalStasticByDay(SignalInfo info, RowValue row,
        Map<String, SignalInfo> infoMap) {
        if ((info.mLastTimeStampForDay.compareTo("")) == 0
            || (row.mTimeStamp.compareTo("") == 0)) {
            return;
        }

        makeUpSignalStaByDayPreDay(info);
        makeUpSignalStaByDayMidDay(info, row, infoMap);
        makeUpSignalStaByDayNewDay(info, row, infoMap);
    }

    /**
     * Finds the previous hour's entry by the hour of the day's last hour time stamp. It credits
     * the seconds up to the 59th second of the 59th minute of that hour to the hour's last state,
     * so a last row at 10:15:00 adds 2,699 seconds. Without such an entry nothing changes.
     */
    private void addPreHourInfoForHourMakeup(SignalInfo info) {
        // fill the previous hour up to its end
        int secBetween = getSecBetweenDays(
            info.mLastTimeStampForHour, getEndOfHourDate(info.mLastTimeStampForHour),
            HOUR_FORMATE_STR + "mmss");
        SignalInfo hourInfo = info.mSelfInfoMap.get(
            DateUtil.getHourString(info.mLastTimeStampForHour, HOUR_FORMATE_STR + "mmss"));
        if (hourInfo != null) {
            int val = secBetween;
            if (hourInfo.mGradInfoMap.containsKey(hourInfo.mLastGradForHour)) {
                val += hourInfo.mGradInfoMap.get(hourInfo.mLastGradForHour);
            }
            hourInfo.mGradInfoMap.put(hourInfo.mLastGradForHour, val);

            val = secBetween;
            if (hourInfo.mBandInfoMap.containsKey(hourInfo.mLastBandForHour)) {
                val += hourInfo.mBandInfoMap.get(hourInfo.mLastBandForHour);
            }
            hourInfo.mBandInfoMap.put(hourInfo.mLastBandForHour, val);

            val = secBetween;
            if (hourInfo.mRatInfoMap.containsKey(hourInfo.mLastRatForHour)) {
                val += hourInfo.mRatInfoMap.get(hourInfo.mLastRatForHour);
            }
            hourInfo.mRatInfoMap.put(hourInfo.mLastRatForHour, val);

            String endTime = getEndOfHourDate(hourInfo.mLastTimeStampForHour);
            hourInfo.mLastTimeStampForHour = endTime;
            hourInfo.mTotalTimeDurationForHour += secBetween;
            info.mLastTimeStampForHour = getEndOfHourDate(hourInfo.mLastTimeStampForHour);
        }
    }

    /**
     * Closes the previous hour, then fills each whole hour up to the row. When the row lies on a
     * later day, filling stops at 23:59:59 of the previous day. Returns true only in that
     * later-day case, which is when the caller goes on to the middle and new-day steps.
     */
    private boolean makeUpSignalStaByHourPreDay(SignalInfo info, RowValue row) {
        boolean okFlag = true;
        addPreHourInfoForHourMakeup(info);

        boolean isPassDay = (row.mTimeStamp
            .compareTo(getEndOfDayDate(info.mLastTimeStampForHour)) > 0);
        int hourFlag;
        if (isPassDay) {
            // From a closed hour at 22:59:59 to 23:59:59 the span is 1, so only hour 23 is filled.
            hourFlag = getHourBetweenDates(info.mLastTimeStampForHour,
                getEndOfDayDate(info.mLastTimeStampForHour), HOUR_FORMATE_STR + "mmss");
            okFlag = false;
        } else {
            // With the previous hour closed at 10:59:59 and the row at 13:20:00, the span of 2 h
            // 20 min 1 s truncates to 2. Hours 11 and 12 are filled, and hour 13 then gets 1,200
            // seconds.
            hourFlag = getHourBetweenDates(
                info.mLastTimeStampForHour, row.mTimeStamp, HOUR_FORMATE_STR + "mmss");
        }

        String dataAsStr = info.mLastTimeStampForHour;
        if (hourFlag > 0) {
            for (int i = 0; i < hourFlag; i++) {
                // Increase One Hour Per loop
                Date date = DateUtil.string2Date(dataAsStr, HOUR_FORMATE_STR + "mmss");
                date = DateUtil.addHour(date, 1);
                dataAsStr = DateUtil.date2String(date, HOUR_FORMATE_STR + "mmss");
                addHourSignalStasticByHour(info, dataAsStr);
            }
        }
        // For a row on the same day, the row's hour is started here, from its first second up to
        // the row's time.
        if (okFlag) {
            addRowBeforeHourSignalInfo(info, row);
        }
        return isPassDay;
    }

    /**
     * Fills all 24 hours of each day strictly between the previous day and the current day, first
     * copying the previous day's hour state into that day. Such days exist only because the day
     * make-up ran earlier; a missing day is logged.
     */
    private void makeUpSignalStaByHourMidDay(SignalInfo info, RowValue row,
        Map<String, SignalInfo> infoMap) {
        int gapValue = getDayGapValue(info.mLastTimeStampForHour, row.mTimeStamp);
        String dataAsStr = info.mLastTimeStampForHour;
        if (gapValue > 1) {
            // fill every hour of the days in between
            for (int i = 1; i < gapValue; i++) {
                Date infoDate = DateUtil.string2Date(dataAsStr, HOUR_FORMATE_STR + "mmss");
                infoDate = DateUtil.addDay(infoDate, 1);
                dataAsStr = DateUtil.date2String(infoDate, HOUR_FORMATE_STR + "mmss");
                if (infoMap.containsKey(dataAsStr.substring(0, DATE_FORMATE_STR.length()))) {
                    SignalInfo infoDay =
                        infoMap.get(dataAsStr.substring(0, DATE_FORMATE_STR.length()));
                    hourInfoToDayInfo(info, infoDay);
                    addHourSignalStasticByDay(infoDay);
                } else {
                    Log.e(TAG, "makeUpSignalStasticByHour : midday dose not have data!!!");
                }
            }
        }
    }

    private void makeUpSignalStaByHourNewDay(SignalInfo info, RowValue row,
        Map<String, SignalInfo> infoMap) {
        // newday from 0000  to mTimestamp
        String keyStr = row.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        // A row at 03:40:00 gives a span of 3, so hours 0, 1 and 2 are filled, each with the
        // previous day's hour state.
        int hourFlag = getHourBetweenDates(
            getStartOfDayDate(row.mTimeStamp), row.mTimeStamp, HOUR_FORMATE_STR + "mmss");
        if (hourFlag > 0) {
            String dataAsStr = getStartOfDayDate(row.mTimeStamp);
            if (infoMap.containsKey(keyStr)) {
                SignalInfo infoDay = infoMap.get(keyStr);
                for (int i = 0; i < hourFlag; i++) {
                    hourInfoToDayInfo(info, infoDay);
                    addHourSignalStasticByHour(infoDay, dataAsStr);
                    Date date = DateUtil.string2Date(dataAsStr, HOUR_FORMATE_STR + "mmss");
                    date = DateUtil.addHour(date, 1);
                    dataAsStr = DateUtil.date2String(date, HOUR_FORMATE_STR + "mmss");
                }
            } else {
                Log.e(TAG, "makeUpSignalStaByHourNewDay: newday dose not have data!!!");
            }
        }

        // newday: fill the current hour up to the row's time stamp
        if (infoMap.containsKey(keyStr)) {
            SignalInfo infoDay = infoMap.get(keyStr);
            if (infoDay.mSelfInfoMap.containsKey(getStartOfHourDate(row.mTimeStamp))) {
                Log.e(TAG, "makeUpSignalStasticByHourNewDay: newday has hour data!!!");
            } else {
                hourInfoToDayInfo(info, infoMap.get(keyStr));
                addRowBeforeHourSignalInfo(infoMap.get(keyStr), row);
            }
        } else {
            Log.e(TAG, "makeUpSignalStaByHourNewDay: midday dose not have data!!!");
        }
    }

    /**
     * Skips when either time stamp is empty. The middle and new-day steps run only when the row
     * falls on a later day than the previous day's hour state.
     */
    private void makeUpSignalStasticByHour(SignalInfo info, RowValue row,
        Map<String, SignalInfo> infoMap) {
        boolean okFlag;
        if ((info.mLastTimeStampForHour.compareTo("")) == 0
            || (row.mTimeStamp.compareTo("") == 0)) {
            return;
        }

        okFlag = makeUpSignalStaByHourPreDay(info, row);
        if (!okFlag) {
            return;
        }
        makeUpSignalStaByHourMidDay(info, row, infoMap);
        makeUpSignalStaByHourNewDay(info, row, infoMap);
    }

    /**
     * Creates or replaces the row's hour entry with the seconds from the hour's start to the row,
     * credited to the day's current hour state; a row at 13:20:00 gives 1,200 seconds. Both the
     * new hour and the day then treat the row's time as their last hour time stamp.
     */
    private void addRowBeforeHourSignalInfo(SignalInfo infoDay, RowValue row) {
        SignalInfo infoHour = new SignalInfo();
        int val = getSecBetweenDays(
            getStartOfHourDate(row.mTimeStamp), row.mTimeStamp,HOUR_FORMATE_STR + "mmss");
        infoHour.mGradInfoMap.put(infoDay.mLastGradForHour, val);
        infoHour.mBandInfoMap.put(infoDay.mLastBandForHour, val);
        infoHour.mRatInfoMap.put(infoDay.mLastRatForHour, val);
        infoHour.mLastTimeStampForHour = row.mTimeStamp;
        infoHour.mTotalTimeDurationForHour = val;
        infoDay.mLastTimeStampForHour = row.mTimeStamp;
        infoHour.mLastGradForHour = infoDay.mLastGradForHour;
        infoHour.mLastBandForHour = infoDay.mLastBandForHour;
        infoHour.mLastRatForHour = infoDay.mLastRatForHour;
        String hour = DateUtil.getHourString(row.mTimeStamp, HOUR_FORMATE_STR + "mmss");
        infoDay.mSelfInfoMap.put(hour, infoHour);
    }

    /**
     * Adds a full 3,600-second hour with the day's current hour state unless that hour already has
     * an entry. The day's hour time stamp then moves to the end of that hour, so later spans start
     * there.
     */
    private void addHourSignalStasticByHour(SignalInfo info, String rowTimeStamp) {
        String hour = DateUtil.getHourString(rowTimeStamp, HOUR_FORMATE_STR + "mmss");
        if (info.mSelfInfoMap.containsKey(hour)) {
            return;
        }
        SignalInfo infoHour = new SignalInfo();
        infoHour.mGradInfoMap.put(info.mLastGradForHour, TOTAL_SEC_ONE_HOUR);
        infoHour.mBandInfoMap.put(info.mLastBandForHour, TOTAL_SEC_ONE_HOUR);
        infoHour.mRatInfoMap.put(info.mLastRatForHour, TOTAL_SEC_ONE_HOUR);
        infoHour.mLastTimeStampForHour = getEndOfHourDate(rowTimeStamp);
        info.mLastTimeStampForHour = getEndOfHourDate(rowTimeStamp);
        infoHour.mTotalTimeDurationForHour = TOTAL_SEC_ONE_HOUR;
        infoHour.mLastGradForHour = info.mLastGradForHour;
        infoHour.mLastBandForHour = info.mLastBandForHour;
        infoHour.mLastRatForHour = info.mLastRatForHour;
        info.mSelfInfoMap.put(hour, infoHour);
    }

    /**
     * Walks the 24 hours from 00:00:00 of the day taken from mLastTimeStampForDay; hours that
     * already have entries are kept.
     */
    private void addHourSignalStasticByDay(SignalInfo dayInfo) {
        String beginDate = getStartOfDayDate(dayInfo.mLastTimeStampForDay);
        for (int i = 0; i < HOUR_NUM_ONE_DAY; i++) {
            addHourSignalStasticByHour(dayInfo, beginDate);
            Date date = DateUtil.string2Date(beginDate, HOUR_FORMATE_STR + "mmss");
            date = DateUtil.addHour(date, 1);
            beginDate = DateUtil.date2String(date, HOUR_FORMATE_STR + "mmss");
        }
    }

    /**
     * Parses both strings with the given pattern and returns whole seconds from the first to the
     * second. The cast binds to the millisecond difference; the callers here pass two times from
     * the same day, whose difference fits in an int.
     */
    private int getSecBetweenDays(String dateOne, String dateAnother, String formateStr) {
        long timeOne = DateUtil.dateStrToLong(dateOne, formateStr);
        long timeAnother = DateUtil.dateStrToLong(dateAnother, formateStr);
        return (int) (timeAnother - timeOne) / MILLSEC_NUM_ONE_SEC;
    }

    /**
     * Returns whole hours between the two times, truncated, so 2 h 20 min 1 s gives 2.
     */
    private int getHourBetweenDates(String dateOne, String dateAnother, String formateStr) {
        long timeOne = DateUtil.dateStrToLong(dateOne, formateStr);
        long timeAnother = DateUtil.dateStrToLong(dateAnother, formateStr);
        return (int) (timeAnother - timeOne)
            / (MILLSEC_NUM_ONE_SEC * SEC_NUM_ONE_MIN * MIN_NUM_ONE_HOUR);
    }

    /**
     * Keeps the yyyyMMdd prefix and appends 235959, so a day ends one second before midnight; the
     * input needs at least eight characters.
     */
    private String getEndOfDayDate(String datestr) {
        return datestr.substring(0, DATE_FORMATE_STR.length()) + END_HOUR_STR;
    }

    private String getStartOfDayDate(String datestr) {
        return datestr.substring(0, DATE_FORMATE_STR.length()) + START_HOUR_STR;
    }

    /**
     * Keeps the yyyyMMddHH prefix and appends 5959; the input needs at least ten characters.
     */
    private String getEndOfHourDate(String datestr) {
        return datestr.substring(0, HOUR_FORMATE_STR.length()) + END_MINUTE_STR;
    }

    private String getStartOfHourDate(String datestr) {
        return datestr.substring(0, HOUR_FORMATE_STR.length()) + START_MINUTE_STR;
    }

    /**
     * Get day-str gap value between date source string
     *
     * @param lastTimeStampForDay last time stamp for day
     * @param timeStamp           time stamp
     */
    private int getDayGapValue(String lastTimeStampForDay, String timeStamp) {
        int len = lastTimeStampForDay.length();
        int lenO = timeStamp.length();
        int gapValue = 0;
        // Counts calendar day steps from the older yyyyMMdd prefix to the newer one by adding one
        // day at a time, so day D to day D+3 gives 3. The result is 0 when the new day is not
        // later or either string is shorter than eight characters.
        if (len >= 8 && lenO >= 8) {
            String lastDate = lastTimeStampForDay.substring(0, 8);
            String newDate = timeStamp.substring(0, 8);
            while (lastDate.compareTo(newDate) < 0) {
                Date lastDateTmp = DateUtil.string2Date(lastDate, DATE_FORMATE_STR);
                lastDate = DateUtil.date2String(DateUtil.addDay(lastDateTmp, 1), DATE_FORMATE_STR);
                gapValue++;
            }
        }
        return gapValue;
    }

    /**
     * Credits the time since the day's last row to the grade, band and rat current before this
     * row, adds it to the day total, and then makes this row's values current. The first row of a
     * day only sets the state. A row at 10:01:30 after one at 10:00:00 with grade 3 adds 90
     * seconds to grade 3, even if this row has grade 1.
     */
    private void signalStasticForDay(RowValue row, SignalInfo info) {
        int grad;
        String rat;
        String band;

        String[] params = row.mParams.split(COMMA);
        // Rows with fewer than five fields are ignored entirely, so they neither add time nor move
        // the last time stamp.
        if (params.length <= BAND_COL) {
            return;
        }
        grad = Integer.valueOf(params[GRAD_COL]);
        rat = params[RAT_COL];
        band = params[BAND_COL];

        // handle day , band, gradeInfo
        // first line
        if (info.mLastTimeStampForDay.compareTo("") == 0) {
            info.mLastTimeStampForDay = row.mTimeStamp;
            info.mLastBandForDay = band;
            info.mLastGradForDay = grad;
            info.mLastRatForDay = rat;
            return;
        }

        // Each of the three maps gets the same span; it is recomputed before each update because
        // val has the previous total added to it.
        int val = getSecBetweenDays(
            info.mLastTimeStampForDay, row.mTimeStamp, HOUR_FORMATE_STR + "mmss");
        info.mTotalTimeDurationForDay += val;

        if (info.mGradInfoMap.containsKey(info.mLastGradForDay)) {
            val += info.mGradInfoMap.get(info.mLastGradForDay);
            info.mGradInfoMap.put(info.mLastGradForDay, val);
        } else {
            info.mGradInfoMap.put(info.mLastGradForDay, val);
        }
        info.mLastGradForDay = grad;

        val = getSecBetweenDays(
            info.mLastTimeStampForDay, row.mTimeStamp, HOUR_FORMATE_STR + "mmss");
        if (info.mBandInfoMap.containsKey(info.mLastBandForDay)) {
            val += info.mBandInfoMap.get(info.mLastBandForDay);
            info.mBandInfoMap.put(info.mLastBandForDay, val);
        } else {
            info.mBandInfoMap.put(info.mLastBandForDay, val);
        }
        info.mLastBandForDay = band;

        val = getSecBetweenDays(
            info.mLastTimeStampForDay, row.mTimeStamp, HOUR_FORMATE_STR + "mmss");
        if (info.mRatInfoMap.containsKey(info.mLastRatForDay)) {
            val += info.mRatInfoMap.get(info.mLastRatForDay);
            info.mRatInfoMap.put(info.mLastRatForDay, val);
        } else {
            info.mRatInfoMap.put(info.mLastRatForDay, val);
        }
        info.mLastRatForDay = rat;
        info.mLastTimeStampForDay = row.mTimeStamp;
    }

    /**
     * Statistic signal information for one hour
     *
     * @param row           row value
     * @param infoHour      information for Hour
     * @param infoDayParent parent day information
     */
    private void signalStasticForHour(RowValue row, SignalInfo infoHour,
        SignalInfo infoDayParent) {
        int grad;
        String rat;
        String band;

        String[] params = row.mParams.split(COMMA);
        if (params.length <= BAND_COL) {
            return;
        }
        grad = Integer.valueOf(params[GRAD_COL]);
        rat = params[RAT_COL];
        band = params[BAND_COL];

        // handle hour , band, gradeInfo
        if (infoHour.mLastTimeStampForHour.compareTo("") == 0) {
            // first line
            infoHour.mLastTimeStampForHour = row.mTimeStamp;
            infoHour.mLastBandForHour = band;
            infoHour.mLastGradForHour = grad;
            infoHour.mLastRatForHour = rat;
            // When the day has no hour time stamp yet, it takes this row's time and hour state,
            // which gives later make-up a starting point.
            if (infoDayParent.mLastTimeStampForHour.compareTo("") == 0) {
                // first line of the day
                infoDayParent.mLastTimeStampForHour = row.mTimeStamp;
                hourInfoToDayInfo(infoHour, infoDayParent);
            }

            return;
        }

        int val;
        // later line in the same hour
        val = getSecBetweenDays(
            infoHour.mLastTimeStampForHour, row.mTimeStamp, HOUR_FORMATE_STR + "mmss");
        infoHour.mTotalTimeDurationForHour += val;

        if (infoHour.mGradInfoMap.containsKey(infoHour.mLastGradForHour)) {
            val += infoHour.mGradInfoMap.get(infoHour.mLastGradForHour);
            infoHour.mGradInfoMap.put(infoHour.mLastGradForHour, val);
        } else {
            infoHour.mGradInfoMap.put(infoHour.mLastGradForHour, val);
        }
        infoHour.mLastGradForHour = grad;

        val = getSecBetweenDays(
            infoHour.mLastTimeStampForHour, row.mTimeStamp, HOUR_FORMATE_STR + "mmss");
        if (infoHour.mBandInfoMap.containsKey(infoHour.mLastBandForHour)) {
            val += infoHour.mBandInfoMap.get(infoHour.mLastBandForHour);
            infoHour.mBandInfoMap.put(infoHour.mLastBandForHour, val);
        } else {
            infoHour.mBandInfoMap.put(infoHour.mLastBandForHour, val);
        }
        infoHour.mLastBandForHour = band;

        val = getSecBetweenDays(
            infoHour.mLastTimeStampForHour, row.mTimeStamp, HOUR_FORMATE_STR + "mmss");
        if (infoHour.mRatInfoMap.containsKey(infoHour.mLastRatForHour)) {
            val += infoHour.mRatInfoMap.get(infoHour.mLastRatForHour);
            infoHour.mRatInfoMap.put(infoHour.mLastRatForHour, val);
        } else {
            infoHour.mRatInfoMap.put(infoHour.mLastRatForHour, val);
        }
        infoHour.mLastRatForHour = rat;
        // The day mirrors the hour's current state, so a later hour make-up can carry it forward;
        // the state is copied before the time stamps move to this row.
        hourInfoToDayInfo(infoHour, infoDayParent);
        infoHour.mLastTimeStampForHour = row.mTimeStamp;
        infoDayParent.mLastTimeStampForHour = row.mTimeStamp;
    }

    /**
     * Copies only the hour-level rat, band and grade; time stamps and totals are left untouched.
     */
    private void hourInfoToDayInfo(SignalInfo infoHour, SignalInfo infoDay) {
        infoDay.mLastBandForHour = infoHour.mLastBandForHour;
        infoDay.mLastGradForHour = infoHour.mLastGradForHour;
        infoDay.mLastRatForHour = infoHour.mLastRatForHour;
    }

    /**
     * Returns empty for slots at or above mSlotNum; otherwise returns the slot's map, creating and
     * storing an empty one on first use.
     */
    private Optional<Map<String, SignalInfo>> getIndexResultMap(int index) {
        if (index >= mSlotNum) {
            return Optional.empty();
        }
        if (mChartInfoMapMap.containsKey(index)) {
            return Optional.of(mChartInfoMapMap.get(index));
        }
        Map<String, SignalInfo> indexResultMap = new HashMap<>();
        mChartInfoMapMap.put(index, indexResultMap);
        return Optional.of(indexResultMap);
    }

    private Optional<RowValue> getRowValue(RowValue row, Cursor cursor) {
        try {
            int subInfo = cursor.getInt(cursor.getColumnIndex(SUB_INFO));
            // The SIM index is the tens digit of SubInfo: 213 gives 21 % 10 = 1, and a negative
            // SubInfo gives a negative index that the check below rejects.
            row.mSimIndex = (subInfo / NUM_TEN) % NUM_TEN;
            row.mTimeStamp = cursor.getString(cursor.getColumnIndex(TIME_STAMP_FOR_PRT));
            row.mParams = cursor.getString(cursor.getColumnIndex(PARAMS));

        } catch (IllegalArgumentException exce) {
            Log.e(TAG, "IllegalArgumentException");
            return Optional.empty();
        } catch (IllegalStateException exce) {
            Log.e(TAG, "IllegalStateException");
            return Optional.empty();
        } catch (SQLException exce) {
            Log.e(TAG,"Failed to get database data");
            return Optional.empty();
        }

        // Rows with a null Params or time stamp, or with an index outside 0 and 1, are rejected.
        if (NullUtil.isNull(row.mParams)
            || NullUtil.isNull(row.mTimeStamp)
            || (row.mSimIndex < 0)
            || (row.mSimIndex >= SUB_NUM_MAX)) {
            return Optional.empty();
        } else {
            return Optional.of(row);
        }
    }

    /**
     * Holds seconds per rat, band and grade for one day or one hour. Day entries also keep their
     * hour entries in mSelfInfoMap, the event maps filled from the other databases, and a copy of
     * the current hour state. Hour entries use the three maps and the hour fields.
     */
    private class SignalInfo {
        private HashMap<String, Integer> mRatInfoMap = new HashMap<>();
        private HashMap<String, Integer> mBandInfoMap = new HashMap<>();
        private HashMap<Integer, Integer> mGradInfoMap = new HashMap<>();
        private Map<String, SignalInfo> mSelfInfoMap = new HashMap<>();
        private Map<String, Integer> mRegTimes = new HashMap<>();
        private Map<String, Integer> mNarrowBandInfos = new HashMap<>();
        private Map<String, Integer> mSpeedInfos = new HashMap<>();
        private Map<String, Integer> mSimErrors = new HashMap<>();
        private String mLastTimeStampForDay = "";
        private String mLastTimeStampForHour = "";
        private int mTotalTimeDurationForHour = 0;
        private int mTotalTimeDurationForDay = 0;

        private String mLastRatForDay = "";
        private String mLastBandForDay = "";
        private int mLastGradForDay = INVALID_NUM;

        private String mLastRatForHour = "";
        private String mLastBandForHour = "";
        private int mLastGradForHour = INVALID_NUM;

        /**
         * Rat names whose seconds are summed as NR time.
         */
        private final String[] mNRRats = new String[]{
            "NRSA",
            "NRNSA_NONE_ENDC",
            "NRNSA_ENDC"
        };

        private final String[] mLteRats = new String[]{
            "LTE",
            "LTE_CA",
        };

        /**
         * Error codes tallied by the SIM error checks; mSimErrBars holds each code's threshold at
         * the same index.
         */
        private final Integer[] mSimErrValues = new Integer[]{
            80,
            87,
            81,
            86
        };

        private final Integer[] mSimErrBars = new Integer[]{
            5,
            20,
            10,
            10
        };

        private int getNrRatSec() {
            int value = 0;
            for (String str : mNRRats) {
                if (mRatInfoMap.containsKey(str)) {
                    value += mRatInfoMap.get(str);
                }
            }
            return value;
        }

        private int getLteRatSec() {
            int value = 0;
            for (String str : mLteRats) {
                if (mRatInfoMap.containsKey(str)) {
                    value += mRatInfoMap.get(str);
                }
            }
            return value;
        }

        /**
         * Sums seconds for grades 5, 4 and 3, so grades {3: 600, 2: 300, 5: 100} give 700.
         */
        private int getGoodSignalSec() {
            int value = 0;
            for (int i = GRAD_FIVE; i > GRAD_TWO; i--) {
                if (mGradInfoMap.containsKey(i)) {
                    value += mGradInfoMap.get(i);
                }
            }
            return value;
        }
    }

    /**
     * One parsed network_flow row; mSimIndex is already reduced to a slot index.
     */
    public class RowValue {
        private int mSimIndex = 0;
        private String mTimeStamp = "";
        private String mParams = "";
    }

    /**
     * Module name under which the chart is saved.
     */
    private String getSignalDetectModule() {
        return "communication";
    }
}
