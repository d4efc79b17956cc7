/*
 * Reads call records from the Call table, counts calls, failures and drops per call technology,
 * per day and per radio cell, and turns those counts into a daily bar chart, region statistic
 * tables and fault or advice entries for the result savers. The main callTest pass walks the rows
 * newest first and feeds each row into three accumulators: the window-wide mResultInfo, the
 * per-day mChartInfoMap and the per-region mStatisticInfoMap, plus the top-10 region maps for rows
 * that getStatisticInfo admits. After the loop it saves the chart, merges base-station error
 * events, ranks regions, writes the statistic tables and decides the verdict from the pass and
 * drop ratios. The other callTest overloads only fill mResultInfo and the uplink counters, which
 * the public getters read afterwards. No counter is ever reset, so one instance serves one pass.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrCauseSet;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.XmlNodeUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.db.RepairDbHelperUtil;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.ShaUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther.ChartItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class ChrCallCheck {
    private static final String TAG = "ChrCallCheck";

    /**
     * Per-region counts for rows from the last DAY_OF_DETECT days, keyed by LAC + cell ID + MCC +
     * MNC as built in getStatisticInfo. getExtraInfo adds base-station errors only to keys that
     * are already present, and getCallRegionInfo ranks the entries.
     */
    private Map<String, ResultInfo> mStatisticInfoMap;
    /**
     * Top-three region records per CallStatisticEnum type, filled by getCallRegionInfo and written
     * out by saveStatisticInfo.
     */
    private List<CallStatisticInfo> mStatisticInfoList;

    /**
     * Up to ten region records per detect item, appended by the getTop10 methods from the region
     * maps in mResultInfo.
     */
    private List<DataStatisticInfo> mTop10RegionInfoList;
    /**
     * Day in yyyyMMdd form, DAY_OF_DETECT days before now, set by the main callTest. Rows whose
     * day sorts before it stay out of the region statistics. Because it is a fixed-width digit
     * string, plain string comparison orders it like a date.
     */
    private String mStartDate;

    /**
     * Earliest and latest yyyyMMdd day accepted by getStatisticInfo. Both stay empty until the
     * first qualifying row and then give the date range of the statistic tables.
     */
    private String mStaticStartTime;

    private String mStaticEndTime;

    /**
     * Localized module label, prefixed to the no-fault advice text in callAnomalyDetection.
     */
    private String mCallModule;
    private static final String DATE_FORMATE_STR = "yyyyMMdd";
    private static final String DB_PATH = "/data/log/log.db";
    /**
     * Shared ratio threshold. An MO pass ratio below it or a drop ratio above it marks a call
     * problem, and a call mode or a single day needs at least this share of failures to be
     * reported.
     */
    private static final double CALL_FAIL_THRESHOLD = 0.6;
    /**
     * An EVENTFAILCAUSE above the first value, or equal to the second, counts as a base-station
     * error in getExtraInfo.
     */
    private static final double IMS_INTERMITTERNT_ERROR_THRESHOLD = 3000000.0;
    private static final double IMS_UPLINK_INTERMITTERNT = 741376.0;
    private static final String IMS_CALL_DROP = "IMS_CALLDROP";
    private static final String CALL_DROP_STR = "CALLDROP";
    private static final int INITIAL_VALUE = -1;
    private static final int MONITOR_DAYS = 365;
    private static final int CALL_DROP_DATA_LVL = 1;
    private static final int MO_CALL_PASS_DATA_LVL = 0;
    private static final int MO_CALL_FAIL_DATA_LVL = 3;
    private static final int MT_CALL_PASS_DATA_LVL = 4;
    private static final int MT_CALL_FAIL_DATA_LVL = 2;
    private static final double THRED_TOP1_DATE_CALL_FAIL_RATIO = 0.6;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final int CALL_FAIL_NUM = 10;
    private static final int IMS_CALL_FAIL_NUM = 30;
    private static final int SIGNAL_QUALITY = -12;
    private static final int SIGNAL_QUALITY_OTHER = 7;
    private static final int SIGNAL_STRENGTH_VALUE_ONE = -115;
    private static final int SIGNAL_STRENGTH_VALUE_TWO = -106;
    private static final int SIGNAL_STRENGTH_VALUE_THREE = -105;
    private static final int SIGNAL_STRENGTH_VALUE_FOUR = -103;
    /**
     * Required length of the LAC and cell ID strings for a row to enter the region statistics. Any
     * other length, null included, keeps the row out.
     */
    private static final int SHA256_LEN = 44;
    private static final int MNC_LEN = 2;
    private static final int MCC_LEN = 3;
    private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;
    private static final String SINGLE_STR = "_SINGLE";
    private static final int DAILY_CALL_COUNT = 5;
    private static final String HEAD_SET_STR = "HEADSET";
    private static final String CS_CALL_DROP = "CS_CALLDROP";
    private static final String IMS_MO_FAIL = "IMS_MO_FAIL";
    private static final String IMS_MT_FAIL = "IMS_MT_FAIL";
    private static final String CS_MO_FAIL = "CS_MO_FAIL";
    private static final String CS_MT_FAIL = "CS_MT_FAIL";
    private static final String IMS_MO_CALL = "IMS_MO_CALL";
    private static final String IMS_MT_CALL = "IMS_MT_CALL";
    private static final String CS_MO_CALL = "CS_MO_CALL";
    private static final String CS_MT_CALL = "CS_MT_CALL";
    private static final String IMS_CALL = "IMS";
    private static final String CS_CALL = "CS";
    private static final String SELF_CALL_DETECT = "call";
    private static final int THOUSAND = 1000;
    private static final int REGION_TOP10 = 10;
    private static final String DETECT_ITEM_CS_MO = "8049030001";
    private static final String DETECT_ITEM_CS_MT = "8049030002";
    private static final String DETECT_ITEM_CS_DROP = "8049030003";
    private static final String DETECT_ITEM_IMS_MO = "8049030004";
    private static final String DETECT_ITEM_IMS_MT = "8049030005";

    private static final String DETECT_ITEM_IMS_DROP = "8049030006";
    private static final String DETECT_ITEM_IMS_BSD = "8049030007";
    /**
     * Seven days in seconds, 7 × 24 × 60 × 60 = 604800. getCallBsdInfo subtracts it from a
     * seconds-based "now" to bound the event query.
     */
    private static final int SEC_OF_DETECT = 7 * 24 * 60 * 60;
    private static final int DAY_OF_DETECT = 7;
    private static final int REGION_NUM = 3;
    private static final String QUERY_DATABASE_TABLE_CALL = "Call";
    private static final String SUBSCRIPT_0 = "[0]";
    private static final String SUBSCRIPT_1 = "[1]";
    private static final int DISPLAY_DAYS = 7;
    private final String mCallType = "CallType";
    private static final String ITEM_TYPE = "type";
    private static final String ITEM_DATA = "data";
    private static final String ITEM_PARENT = "ItemParent";
    private static final String ITEM_CHIL = "ItemChild";
    private static final String COMPOSE_BAR_CHART = "compose_bar_chart";
    private static final String ITEM_ID = "id";
    private static final String TIPS = "tips";
    private static final String LEGEND = "legend";
    private static final String BAR_CHART = "bar_chart";
    private static final String TRUE = "true";
    private static final String DECIMAL_FORMAT_PATTERN = "0.00";
    private static final int PERCENT_CONVER = 100;
    private static final double SIGNAL_STRENGTH_THRESHOLD = 0.5;
    private static final int TOP_FAIL_CNT = 20;

    private final String mCallDuration = "CallDuration";
    private final String mNetworkRat = "NetworkRAT";
    private final String mSignalStrength = "SignalStrength";
    private final String mTimeStamp = "TimeStamp";
    private final String mDisconnectCause = "DisconnectCause";
    private final String mSimIndex = "SIM_Index";
    private final String mLac = "LAC";
    private final String mCellId = "CellID";
    private final String mBaseId = "BASEID";
    private final String msId = "SID";
    private final String mnId = "NID";
    private final String mSignalQuality = "SignalQuality";
    private final String mCallMode = "CallMode";
    private final String mMcc = "MCC";
    private final String mMnc = "MNC";
    /**
     * Shared cause set that decides which disconnect causes are imperceptible and must not be
     * counted as failures.
     */
    private ChrCauseSet mCallCuaseSet = null;
    /**
     * Selects the result saver and the module name. Values 0, 1 and 2 also pick different repair
     * names in callAnomalyDetection, and only 2 writes the statistic tables.
     */
    private int mDetectFlag;
    /**
     * Failed CS calls per radio technology, filled by checkUplinkCallFail and read only through
     * the public getters.
     */
    private int mCdmaUplinkCallFailCount = 0;
    private int mWcdmaUplinkCallFailCount = 0;
    private int mGsmCallFailCount = 0;
    private Context mContext = null;
    /**
     * Totals over every row the query returns, whatever its age. All verdicts and top-10 tables
     * are computed from it.
     */
    private ResultInfo mResultInfo = new ResultInfo();
    /**
     * Per-day counts keyed by yyyyMMdd, used only for the chart. saveChartInfo replaces it with a
     * sorted copy.
     */
    private Map<String, ResultInfo> mChartInfoMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
    /**
     * Day with the highest failure ratio, set as a side effect of isCallDateCheckFail.
     */
    private String top1Date;
    /**
     * Indexed by CallTypeEnum values, so this order must match the enum constants. getCallType
     * uses these substrings to classify the CallType column.
     */
    private String[] mCallTypeStrs = {"MO_CALL", "MO_FAIL", "MT_CALL", "MT_FAIL",
        "CALLDROP", "CALLDROP_FAIL"};

    /**
     * The default detect flag 0 gives the module name "call" and the _SINGLE repair naming.
     */
    public ChrCallCheck() {
        this(0);
    }

    /**
     * Only the detect flag varies between instances; every count starts empty and is never cleared
     * afterwards.
     */
    public ChrCallCheck(int detectFlag) {
        top1Date = "";
        mStartDate = "";
        mCallModule = "";
        mStaticStartTime = "";
        mStaticEndTime = "";
        mStatisticInfoMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        mStatisticInfoList = new ArrayList<>(REGION_TOP10);
        this.mDetectFlag = detectFlag;
        this.mTop10RegionInfoList = new ArrayList<>(REGION_TOP10);
        mCallCuaseSet = ChrCauseSet.getInstance();
    }

    /**
     * Checks the call records and saves the chart, statistic and fault results
     *
     * @param context    context
     * @param dbInstance database
     * @return true: success or unknown, fail: false
     */
    public boolean callTest(Context context, DbUtil dbInstance) {
        Log.d(TAG, "Enter callTest");
        this.mContext = context;
        // With no context, no database or no Call table there is nothing to judge, so the check
        // reports success rather than failure.
        if (mContext == null || dbInstance == null || !dbInstance.isExistsTable(QUERY_DATABASE_TABLE_CALL)) {
            Log.d(TAG, "Instance is null or table Call does not exist!");
            return true;
        }
        mCallModule = this.mContext.getString(R.string.module_call);
        // The lower bound of the row window comes from ChrUtil.getStartTimeStamp, which is given a
        // query of Call timestamps newest first. It is separate from mStartDate, which narrows
        // only the region statistics.
        String startTimeStamp = ChrUtil.getStartTimeStamp(dbInstance,
            "select TimeStamp from Call order by TimeStamp Desc",
            15,
            "yyyyMMddHH");
        mStartDate =
            DateTimeFormatter.ofPattern(DATE_FORMATE_STR).format(LocalDateTime.now().minusDays(DAY_OF_DETECT));
        // Try-with-resources closes the cursor, including on the early return below.
        try (Cursor cursor = dbInstance.query(
            "select * from " + QUERY_DATABASE_TABLE_CALL + " where " + mTimeStamp + " >= ? order by "
                + mTimeStamp + " Desc",
            new String[]{startTimeStamp})) {
            if (cursor == null) {
                Log.d(TAG, "read null from Cursor!");
                return true;
            }
            // Rows arrive newest first. Each valid row feeds the window totals, the per-day chart
            // and the per-region counts in this order. getStatisticInfo must run before the top-10
            // count because it sets isProcessData, which admits only rows from the last seven days
            // with complete region fields.
            while (cursor.moveToNext()) {
                final Optional<RowValue> value = getRowValue(new RowValue(), cursor);
                RowValue rowValue = value.orElse(null);
                if (rowValue == null) {
                    continue;
                }
                infoStatistic(rowValue);
                getChartInfo(rowValue);
                getStatisticInfo(rowValue);
                if (rowValue.isProcessData) {
                    callTop10RegionCount(rowValue);
                }
            }
        } catch (SQLException e) {
            // On a query error, the rows read so far are still saved and judged below.
            Log.e(TAG, "SQL exception !");
        }
        // Order matters here. getCallRegionInfo merges the base-station events into the region
        // counts before ranking them, and it fills mImsBsdRegionMap, which getTop10RegionInfo then
        // reads. saveStatisticInfo writes both lists, and getCallResult comes last because its
        // fault checks need the finished mResultInfo.
        saveChartInfo();
        getCallRegionInfo();
        getTop10RegionInfo();
        saveStatisticInfo();
        return getCallResult();
    }

    /**
     * Collects call statistics for the days before the given end date
     *
     * @param context    instance
     * @param dbInstance database instance
     * @param endData    end date
     * @param startData  number of days before the end date
     */
    public void callTest(Context context, DbUtil dbInstance, String endData, int startData) {
        // Both bounds use the yyyyMMddHHmmss pattern, so the SQL compares them with TimeStamp
        // directly. The window reaches back startData days from endData.
        String startTime = DateUtil.getDateBefore(startData, endData,
            "yyyyMMddHHmmss");
        String endTime = DateUtil.formatDate(endData, "yyyy-MM-dd",
            "yyyyMMddHHmmss");
        String sql = "select * from Call where TimeStamp >= ? and TimeStamp <= ? order by " + mTimeStamp + " Desc";
        String[] args = new String[]{startTime, endTime};
        // Only the window-wide totals are gathered here. No chart, region table or verdict is
        // produced; results are read through the public getters.
        callTestImpl(context, dbInstance, sql, args);
    }

    /**
     * Collects call statistics for the last days
     *
     * @param context    instance
     * @param dbInstance database instance
     * @param count      number of days
     */
    public void callTest(Context context, DbUtil dbInstance, int count) {
        String startTimeStamp = DateUtil.getDaysAgoStart(count, "yyyyMMddHHmmss");
        // Same row handling as the dated overload, with only a lower bound.
        String sql = "select * from Call where TimeStamp >= ? order by " + mTimeStamp + " Desc";
        String[] args = new String[]{startTimeStamp};
        callTestImpl(context, dbInstance, sql, args);
    }

    private void callTestImpl(Context context, DbUtil dbInstance, String sql, String[] args) {
        this.mContext = context;
        // dbInstance must be non-null, because unlike the main callTest this path does not check
        // it. A missing table only logs and returns.
        if (!dbInstance.isExistsTable(QUERY_DATABASE_TABLE_CALL)) {
            Log.e(TAG, "Table Call doesnot exist!");
            return;
        }
        Cursor cursor = dbInstance.query(sql, args);
        if (cursor == null) {
            Log.e(TAG, "read null from Cursor!");
            return;
        }
        // Every run adds to the same counters, so two windows run on one instance are summed.
        while (cursor.moveToNext()) {
            final Optional<RowValue> value = getRowValue(new RowValue(), cursor);
            RowValue rowValue = value.orElse(null);
            if (rowValue == null) {
                continue;
            }
            infoStatistic(rowValue);
        }
        cursor.close();
    }

    private void getCallBsdInfo() {
        // Base-station error events are read only when DetectUtil.isHisiPlatform() is true.
        // Otherwise the region entries keep a zero error count.
        if (!DetectUtil.isHisiPlatform()) {
            return;
        }
        // The events live in a separate database at DB_PATH. Once it is open, the finally block
        // closes it on every path.
        final DbUtil dbInstance = new DbUtil(DB_PATH);
        if (!dbInstance.isOpenDb()) {
            return;
        }
        // Event times are compared in seconds: now in milliseconds divided by 1000, minus 604800
        // seconds.
        long currentTime = System.currentTimeMillis() / THOUSAND;
        long startTime = currentTime - SEC_OF_DETECT;
        // Only the two listed event ids from the last seven days are read. Each row's extra column
        // holds the JSON parsed by getExtraInfo.
        String sql = "select * from event_info where event_id in (904200012, 904200013) and last_occurrence_time > ?";
        try (Cursor cursor = dbInstance.query(sql, new String[]{String.valueOf(startTime)})) {
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            while (cursor.moveToNext()) {
                String extraInfo = cursor.getString(cursor.getColumnIndex("extra"));
                getExtraInfo(extraInfo);
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQLException occur!");
        } finally {
            dbInstance.closeDb();
        }
    }

    private void getExtraInfo(String extraInfoString) {
        // Parses one event's JSON. A missing or mistyped key throws JSONException, which skips
        // only this event.
        try {
            JSONObject extraInfoJson = new JSONObject(extraInfoString);
            // The cause is read as an int and widened to double so it can be compared with the two
            // double thresholds.
            double failCause = extraInfoJson.getInt("EVENTFAILCAUSE");
            if (failCause > IMS_INTERMITTERNT_ERROR_THRESHOLD || failCause == IMS_UPLINK_INTERMITTERNT) {
                String mcc = extraInfoJson.getString(mMcc);
                String mnc = extraInfoJson.getString(mMnc);
                JSONObject cmpSenseInfo = extraInfoJson.getJSONObject("COMMONPARA_SENSITIVE_INFO");
                int lac = cmpSenseInfo.getInt(mLac);
                int cellid = cmpSenseInfo.getInt("CELLID");
                // The key mirrors the order used in getStatisticInfo: hashed LAC, hashed cell ID,
                // then MCC and MNC. This lets an event land on a region built from Call rows.
                String region = ShaUtils.shaBase64(String.valueOf(lac)) + ShaUtils.shaBase64(String.valueOf(cellid))
                    + mcc + mnc;
                // The error is counted only in regions that already hold Call rows from the last
                // seven days. Events for other cells still go into mImsBsdRegionMap.
                if (mStatisticInfoMap.containsKey(region)) {
                    mStatisticInfoMap.get(region).mBsdErrNum += 1;
                }
                putMap(mResultInfo.mImsBsdRegionMap, region);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getExtraInfo JSONException occurred");
        }
    }

    private void saveChartInfo() {
        // Builds the parent bar chart: five series over at most DISPLAY_DAYS days, each day with a
        // detail text and an optional sub-chart.
        DdtChartOther chartOther = new DdtChartOther(ITEM_PARENT);
        chartOther.setCommonData("", mContext.getString(R.string.call_data),
            mContext.getString(R.string.date), mContext.getString(R.string.times), "");
        chartOther.setData("subTitle", mContext.getString(R.string.call_show_detail));

        ChartItem csMoPass = getChartItem(mContext.getString(R.string.call_mo_pass));
        ChartItem csMoFail = getChartItem(mContext.getString(R.string.call_mo_fail));
        ChartItem csMtPass = getChartItem(mContext.getString(R.string.call_mt_pass));
        ChartItem csMtFail = getChartItem(mContext.getString(R.string.call_mt_fail));
        ChartItem callDropFail = getChartItem(mContext.getString(R.string.call_drop_call));

        // The map is re-sorted by day key through SortHashMap; the visiting order decides which
        // days appear.
        mChartInfoMap = SortHashMap.sortMapByKey(mChartInfoMap, false);
        // count starts at min(7, number of days) and drops by one per plotted day, so it is both
        // the x position and the number of days still allowed. With ten days of data, the first
        // seven visited go to positions 7 down to 1 and the break skips the rest.
        int count = DISPLAY_DAYS > mChartInfoMap.size() ? mChartInfoMap.size() : DISPLAY_DAYS;
        for (Entry<String, ResultInfo> entry : mChartInfoMap.entrySet()) {
            if (count < 1) {
                break;
            }
            String dateStr = entry.getKey();
            ResultInfo info = mChartInfoMap.get(dateStr);
            if (info == null) {
                continue;
            }
            String xvalue = ChrUtil.format(dateStr);
            chartOther.addCommonxLabel(count, xvalue);

            // Pass values are derived as calls minus perceptible failures. For example, 5 MO calls
            // with 2 failures plot 3 passes and 2 failures.
            csMoPass.addItemData(count, xvalue, MO_CALL_PASS_DATA_LVL,
                "" + (info.getMoCallNum() - info.getMoFailNum()));
            csMtPass.addItemData(count, xvalue, MT_CALL_PASS_DATA_LVL,
                "" + (info.getMtCallNum() - info.getMtFailNum()));
            csMoFail.addItemData(count, xvalue, MO_CALL_FAIL_DATA_LVL, "" + info.getMoFailNum());
            csMtFail.addItemData(count, xvalue, MT_CALL_FAIL_DATA_LVL, "" + info.getMtFailNum());
            callDropFail.addItemData(count, xvalue, CALL_DROP_DATA_LVL, "" + info.getCallDropNum());

            chartItemSetData(info, chartOther, xvalue);
            --count;
        }
        chartOther.addItemDataList(csMoPass);
        chartOther.addItemDataList(csMtPass);
        chartOther.addItemDataList(csMoFail);
        chartOther.addItemDataList(csMtFail);
        chartOther.addItemDataList(callDropFail);

        // The chart is added only if some series holds data, so an empty day map saves nothing.
        boolean hasPassData = csMoPass.hasData() || csMtPass.hasData();
        boolean hasFailData = csMoFail.hasData() || csMtFail.hasData();
        boolean hasChartData = hasPassData || hasFailData || callDropFail.hasData();
        if (hasChartData) {
            DdtResultSaver.getInstance().addChart("CallTest", chartOther);
        }
    }

    private void chartItemSetData(ResultInfo info, DdtChartOther chartOther, String xvalue) {
        // Builds the day's multi-line detail text. Pass lines always end with [0]; a failure or
        // drop line ends with [1] when its count is above zero and [0] otherwise.
        String infoStr = mContext.getString(R.string.call_mo_pass_times, info.getMoCallNum() - info.getMoFailNum())
            + SUBSCRIPT_0 + System.lineSeparator()
            + mContext.getString(R.string.call_mt_pass_times, info.getMtCallNum() - info.getMtFailNum())
            + SUBSCRIPT_0 + System.lineSeparator();

        if (info.getMoFailNum() > 0) {
            infoStr += mContext.getString(R.string.call_mo_fail_times, info.getMoFailNum())
                + SUBSCRIPT_1 + System.lineSeparator();
        } else {
            infoStr += mContext.getString(R.string.call_mo_fail_times, info.getMoFailNum())
                + SUBSCRIPT_0 + System.lineSeparator();
        }

        if (info.getMtFailNum() > 0) {
            infoStr += mContext.getString(R.string.call_mt_fail_times, info.getMtFailNum())
                + SUBSCRIPT_1 + System.lineSeparator();
        } else {
            infoStr += mContext.getString(R.string.call_mt_fail_times, info.getMtFailNum())
                + SUBSCRIPT_0 + System.lineSeparator();
        }

        if (info.getCallDropNum() > 0) {
            infoStr += mContext.getString(R.string.call_drop_call_times, info.getCallDropNum())
                + SUBSCRIPT_1 + System.lineSeparator();
        } else {
            infoStr += mContext.getString(R.string.call_drop_call_times, info.getCallDropNum())
                + SUBSCRIPT_0 + System.lineSeparator();
        }
        DdtChartOther.ChartItem hitemPass = new DdtChartOther.ChartItem();
        // The text is stored under the day label xvalue, which ties it to that day's bars.
        hitemPass.setData(ITEM_ID, xvalue).setData(ITEM_DATA, infoStr);
        chartOther.addInfoList(hitemPass);

        DdtChartOther subChartData = getSubInfoChart(xvalue, info).orElse(null);
        if (subChartData != null) {
            chartOther.addSubChart(subChartData);
        }
    }

    private Optional<DdtChartOther> getSubInfoChart(String dateStr, ResultInfo info) {
        // xcommonData and datas are parallel arrays: label i describes count i, so a new category
        // must go at the same position in both.
        String[] xcommonData = {mContext.getString(R.string.call_network_fail_times),
            mContext.getString(R.string.call_network_resource_times),
            mContext.getString(R.string.call_end_fail_times),
            mContext.getString(R.string.call_user_error_times), mContext.getString(R.string.call_other_times),
            mContext.getString(R.string.call_ims_mobile_times),
            mContext.getString(R.string.call_ims_telecom_times),
            mContext.getString(R.string.call_ims_other_times)};
        int[] datas = {info.mNetworkFailNum, info.mNetworkResourceNum, info.mEndFailNum,
            info.mUserErrorNum, info.mOtherNum, info.mImsMobileNum, info.mImsTelecomNum,
            info.mImsOtherNum};
        int index = 1;
        DdtChartOther chartOther = new DdtChartOther(ITEM_CHIL);
        chartOther.setCommonData(dateStr,
            mContext.getString(R.string.call_exceptions), "", mContext.getString(R.string.times), "");
        DdtChartOther.ChartItem chartItem = new DdtChartOther.ChartItem();
        chartItem.setData(LEGEND, mContext.getString(R.string.times))
            .setData(ITEM_TYPE, BAR_CHART).setData(TIPS, TRUE);

        // Only nonzero categories become bars, numbered from 1 without gaps. For example, 2
        // network failures and 1 other failure give bars 1 and 2, and the six empty categories are
        // left out.
        for (int i = 0; i < xcommonData.length; i++) {
            if (datas[i] > 0) {
                chartOther.addCommonxLabel(Integer.toString(index), xcommonData[i]);
                chartItem.addItemData(index, xcommonData[i], 0, "" + datas[i]);
                ++index;
            }
        }
        // A day with no classified failures gets no sub-chart.
        if (!chartItem.hasData()) {
            return Optional.empty();
        }
        chartOther.addItemDataList(chartItem);
        return Optional.of(chartOther);
    }

    private ChartItem getChartItem(String legend) {
        // Each parent-chart series is a compose_bar_chart with tips enabled and the given legend.
        ChartItem callPass = new ChartItem();
        callPass.setData(LEGEND, legend)
            .setData(ITEM_TYPE, COMPOSE_BAR_CHART).setData(TIPS, TRUE);
        return callPass;
    }

    private void getChartInfo(RowValue rowValue) {
        // Rows with a disconnect cause of 0 stay out of the chart entirely, passes included.
        if (NullUtil.isNull(rowValue.mCallType) || NullUtil.isNull(rowValue.mTimeStamp)
            ||
            rowValue.mDisconnectCause == 0) {
            return;
        }
        // The first eight characters are the day; a shorter timestamp cannot form a key.
        if (rowValue.mTimeStamp.length() < DATE_FORMATE_STR.length()) {
            Log.d(TAG, "mTimeStam length is less than DATE_FORMATE_STR length");
            return;
        }
        String key = rowValue.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        // Days older than MONITOR_DAYS - 1 days before today are dropped. Both sides are yyyyMMdd
        // strings, so string order equals date order.
        if (key.compareTo(DateUtil.getDaysAgo(MONITOR_DAYS - 1, DATE_FORMATE_STR)) < 0) {
            return;
        }
        ResultInfo resultInfo;
        if (mChartInfoMap.containsKey(key)) {
            resultInfo = mChartInfoMap.get(key);
        } else {
            resultInfo = new ResultInfo();
        }
        // The row is added to the day's per-type totals before its failure is classified.
        callFailCount(rowValue, resultInfo);

        // imperceptible issue should not be processed
        if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
            // CS failures are split by cause code and IMS failures by operator PLMN; see
            // getFailType.
            if (checkCallResult(rowValue.mCallType) == CallResultEnum.CS_CALL_FAIL) {
                setFailTypeNum(rowValue, resultInfo, CS_CALL);
            } else if (checkCallResult(rowValue.mCallType) == CallResultEnum.IMS_CALL_FAIL) {
                setFailTypeNum(rowValue, resultInfo, IMS_CALL);
            } else {
                Log.d(TAG, "no match result");
            }
        }
        // The put is needed for a new day; for an existing day it stores the same object again.
        mChartInfoMap.put(key, resultInfo);
    }

    private void getStatisticInfo(RowValue rowValue) {
        // isProcessData starts true and each early return clears it. callTest uses the flag to
        // decide whether the row enters the top-10 maps.
        rowValue.isProcessData = true;

        if (NullUtil.isNull(rowValue.mCallType) || NullUtil.isNull(rowValue.mTimeStamp)) {
            rowValue.isProcessData = false;
            return;
        }
        if (rowValue.mTimeStamp.length() < DATE_FORMATE_STR.length()) {
            rowValue.isProcessData = false;
            return;
        }
        String TimeStamp = rowValue.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        // Rows before mStartDate, seven days ago, fall outside the region window.
        if (TimeStamp.compareTo(mStartDate) < 0) {
            rowValue.isProcessData = false;
            return;
        }
        // The first accepted row sets both ends of the range and later rows widen it. The range is
        // updated before the region fields are checked, so a row with bad region fields still
        // extends the dates.
        if (NullUtil.isNull(mStaticStartTime)) {
            mStaticStartTime = TimeStamp;
            mStaticEndTime = TimeStamp;
        }

        if (TimeStamp.compareTo(mStaticStartTime) < 0) {
            mStaticStartTime = TimeStamp;
        }

        if (TimeStamp.compareTo(mStaticEndTime) > 0) {
            mStaticEndTime = TimeStamp;
        }

        // A row enters the region counts only with a 44-character LAC and cell ID, a 3-character
        // MCC and a 2-character MNC. Anything else, null included, clears isProcessData.
        if (rowValue.mLac == null || rowValue.mLac.length() != SHA256_LEN
            || rowValue.mCellId == null || rowValue.mCellId.length() != SHA256_LEN
            || rowValue.mMcc == null || rowValue.mMcc.length() != MCC_LEN
            || rowValue.mMnc == null || rowValue.mMnc.length() != MNC_LEN) {
            rowValue.isProcessData = false;
            return;
        }

        // The key is a plain concatenation: 44 + 44 + 3 + 2 = 93 characters.
        String region = rowValue.mLac + rowValue.mCellId + rowValue.mMcc + rowValue.mMnc;
        ResultInfo resultInfo;
        if (mStatisticInfoMap.containsKey(region)) {
            resultInfo = mStatisticInfoMap.get(region);
        } else {
            resultInfo = new ResultInfo();
        }
        callFailCount(rowValue, resultInfo);
        mStatisticInfoMap.put(region, resultInfo);
    }

    private void setFailTypeNum(RowValue rowValue, ResultInfo resultInfo, String callType) {
        FailTypeEnum failType;
        // getFailType returns null only for a call type other than CS or IMS, and then nothing is
        // counted.
        failType = getFailType(rowValue, resultInfo, callType);
        if (failType == null) {
            return;
        }
        switch (failType) {
            case NETWORK_FAIL:
                resultInfo.mNetworkFailNum = resultInfo.mNetworkFailNum + 1;
                break;
            case NETWORK_RESOURCE:
                resultInfo.mNetworkResourceNum = resultInfo.mNetworkResourceNum + 1;
                break;
            case END_FAIL:
                resultInfo.mEndFailNum = resultInfo.mEndFailNum + 1;
                break;
            case USER_ERROR:
                resultInfo.mUserErrorNum = resultInfo.mUserErrorNum + 1;
                break;
            case OTHER:
                resultInfo.mOtherNum = resultInfo.mOtherNum + 1;
                break;
            case IMS_MOBILE:
                resultInfo.mImsMobileNum = resultInfo.mImsMobileNum + 1;
                break;
            case IMS_TELECOM:
                resultInfo.mImsTelecomNum = resultInfo.mImsTelecomNum + 1;
                break;
            case IMS_OTHER:
                resultInfo.mImsOtherNum = resultInfo.mImsOtherNum + 1;
                break;
            default:
                break;
        }
    }

    private FailTypeEnum getFailType(RowValue rowValue, ResultInfo resultInfo, String callType) {
        FailTypeEnum failType = null;
        // For CS, the cause code is tested against the lists in this order and the first hit wins.
        // Cause 6 is in both mNetworkFails and mNetworkResources, so it counts as NETWORK_FAIL.
        // With no hit the type stays OTHER.
        if (callType.equals(CS_CALL)) {
            failType = FailTypeEnum.OTHER;
            int causeCode = rowValue.mDisconnectCause;
            if (containsErro(resultInfo.mNetworkFails, causeCode)) {
                failType = FailTypeEnum.NETWORK_FAIL;
            } else if (containsErro(resultInfo.mNetworkResources, causeCode)) {
                failType = FailTypeEnum.NETWORK_RESOURCE;
            } else if (containsErro(resultInfo.mEndToEndFails, causeCode)) {
                failType = FailTypeEnum.END_FAIL;
            } else if (containsErro(resultInfo.mUserErrors, causeCode)) {
                failType = FailTypeEnum.USER_ERROR;
            } else {
                Log.i(TAG, "No match");
            }
        }
        if (callType.equals(IMS_CALL)) {
            failType = FailTypeEnum.IMS_OTHER;
            // The PLMN is MCC and MNC joined and parsed as one number; for example, MCC "123" and
            // MNC "45" give 12345. It is then matched against the operator lists, and with no
            // match the type stays IMS_OTHER.
            int plmn = ParseUtils.parseInt(rowValue.mMcc + rowValue.mMnc);
            if (containsErro(resultInfo.mImsMobiles, plmn)) {
                failType = FailTypeEnum.IMS_MOBILE;
            } else if (containsErro(resultInfo.mImsTelecoms, plmn)) {
                failType = FailTypeEnum.IMS_TELECOM;
            }
        }
        return failType;
    }

    private boolean containsErro(int[] array, int code) {
        boolean hasElement = false;
        int[] codes = array;
        int length = array.length;

        // Linear scan with no early exit. The result is true if any element equals code, and false
        // for an empty array.
        for (int index = 0; index < length; ++index) {
            int v = codes[index];
            if (v == code) {
                hasElement = true;
            }
        }
        return hasElement;
    }

    private String getCallDetectModule() {
        String module;
        // Module name used for every result entry: flag 0 gives "call", 1 gives "communication"
        // and any other value "CallTest".
        switch (mDetectFlag) {
            case 0:
                module = SELF_CALL_DETECT;
                break;
            case 1:
                module = "communication";
                break;
            default:
                module = "CallTest";
        }
        return module;
    }

    private boolean getCallResult() {
        // If both per-type count arrays are all zero, no call of a known type was seen, so the
        // check passes.
        if (isResultNull()) {
            Log.i(TAG, "result is null.");
            return true;
        }
        // MO pass ratio = (MO calls − perceptible MO failures) / MO calls. Drop ratio =
        // perceptible drops / calls with a positive duration. countPercentage returns 0 for a zero
        // base, which is why the MO call count is tested separately below.
        float moPassPercent = countPercentage(
            mResultInfo.getMoCallNum() - mResultInfo.getMoFailNum(), mResultInfo.getMoCallNum());
        float dropCallPercent = countPercentage(mResultInfo.getCallDropNum(),
            mResultInfo.mTotalConnCall);

        Log.i(TAG, "mMoPassPercent: " + moPassPercent + " mDropCallPercent: " + dropCallPercent);

        // && binds tighter than ||, so this reads (MO calls exist and the pass ratio is below 0.6)
        // or the drop ratio is above 0.6. For example, 10 MO calls with 5 failures give 0.5, so
        // the module entry is saved even with no drops.
        if (mResultInfo.getMoCallNum() != 0 && moPassPercent < CALL_FAIL_THRESHOLD || dropCallPercent
            > CALL_FAIL_THRESHOLD) {
            ModuleInfo.save(new ModuleInfo(null, "CallTest", "CALL_MO_FAIL"));
        }
        // In the summary text, normal hang-ups are connected calls minus drops. The pass and
        // normal hang-up percentages are appended only when their bases are nonzero, each
        // formatted with two decimals.
        String callInfo = mContext.getString(R.string.comm_call_info,
            mResultInfo.mTotalConnCall - mResultInfo.getCallDropNum(),
            mResultInfo.getCallDropNum());
        if (mResultInfo.getMoCallNum() != 0) {
            callInfo += mContext.getString(R.string.comm_call_mo_pass_percentage,
                new DecimalFormat(DECIMAL_FORMAT_PATTERN).format(moPassPercent * PERCENT_CONVER));
        }
        if (mResultInfo.mTotalConnCall != 0) {
            callInfo += mContext.getString(R.string.comm_call_hang_up_normal_percentage,
                new DecimalFormat(DECIMAL_FORMAT_PATTERN).format((1 - dropCallPercent)
                    * PERCENT_CONVER));
        }

        // callRatioDetection runs whatever the anomaly result is, so its advice entries can appear
        // with either outcome.
        String callModule = getCallDetectModule();
        boolean isCallAnomalyFree =
            callAnomalyDetection(moPassPercent, dropCallPercent, callInfo, callModule);
        callRatioDetection(callModule);
        return isCallAnomalyFree;
    }

    private boolean callAnomalyDetection(float moPassPercent, float dropCallPercent,
        String callInfo, String callModule) {
        // Last recorded time of the cache-clearing repair. The repair is suggested again only if
        // no time is stored, or if DateUtil.isAfterInCertainDays returns false for that time and
        // DAY_OF_DETECT.
        String date = RepairDbHelperUtil.getInstance()
            .queryRepairDate("REPAIR_SETTING_CLERA_CACHE_APPS" + SINGLE_STR);
        Log.i(TAG, " date: " + date);

        long curTime = System.currentTimeMillis();
        long oldTime = DateUtil.dateStrToLong(date, "yyyy-MM-dd HH:mm:ss");
        boolean admitRepairParam = (date != null && !DateUtil.isAfterInCertainDays(
            curTime, oldTime, DAY_OF_DETECT)) || date == null || "".equals(date);
        // The fault needs both ratio conditions at once, which is stricter than the or in
        // getCallResult. For example, MO pass 0.5 with drop 0.7 and an admitted repair reports the
        // fault, while MO pass 0.5 with drop 0.2 does not.
        if (mResultInfo.getMoCallNum() != 0 && moPassPercent < CALL_FAIL_THRESHOLD && dropCallPercent
            > CALL_FAIL_THRESHOLD && admitRepairParam) {
            // Four values fill the fault description, in this order: normal hang-ups, drops, MO
            // pass percent and normal hang-up percent.
            List<String> list = new ArrayList<String>(REGION_TOP10);
            list.add(String.valueOf(mResultInfo.mTotalConnCall - mResultInfo.getCallDropNum()));
            list.add(String.valueOf(mResultInfo.getCallDropNum()));
            list.add(new DecimalFormat(DECIMAL_FORMAT_PATTERN).format(moPassPercent * PERCENT_CONVER));
            list.add(new DecimalFormat(DECIMAL_FORMAT_PATTERN)
                .format((1 - dropCallPercent) * PERCENT_CONVER));
            int fault2 = 2;
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(callModule, "804003011", "504003011",
                    fault2);
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultDescExtra(callModule, "804003011", list, fault2);
            // Flags 1 and 2 record the plain repair name, and flag 0 records the _SINGLE variant
            // that the stored-time lookup above also uses. Any other flag records no repair.
            if (mDetectFlag == 1
                || mDetectFlag == 2) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairResult(callModule, "804003011",
                        "REPAIR_SETTING_CLERA_CACHE_APPS", "",
                        fault2);
            }
            if (mDetectFlag == 0) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairResult(callModule, "804003011",
                        "REPAIR_SETTING_CLERA_CACHE_APPS" + SINGLE_STR, "",
                        fault2);
            }
            // false tells callTest that the check failed.
            return false;
        }
        // No fault: lines are appended to the summary depending on the ratios, and a no-fault
        // advice is saved.
        String infoCsss = callInfo;
        // The float ratio enters BigDecimal at its exact binary value. 0.6f is 0.60000002…, above
        // the double 0.59999999…, so 3 passes out of 5 meet the threshold.
        BigDecimal r1BigDecimal = new BigDecimal(moPassPercent);
        BigDecimal r2BigDecimal = new BigDecimal(CALL_FAIL_THRESHOLD);
        if (r1BigDecimal.compareTo(r2BigDecimal) >= 0) {
            infoCsss += mContext.getString(R.string.comm_call_mo_pass_percentage_low);
        }
        BigDecimal r3BigDecimal = new BigDecimal(dropCallPercent);
        if (r3BigDecimal.compareTo(r2BigDecimal) <= 0) {
            infoCsss += mContext.getString(R.string.comm_call_hang_up_normal_percentage_low);
        }
        DdtResultSaver.getInstance()
            .addNffAdvice(callModule, mCallModule + infoCsss,
                mContext.getString(R.string.adv_call_fail_mode_exception,
                    mResultInfo.mTop1CallFailModeString));
        return true;
    }

    /**
     * call detect
     *
     * @param callModule string
     */
    public void callRatioDetection(String callModule) {
        // Each check below adds its own advice independently, so one run can report several.
        if (isCallRegionCheckFail(mResultInfo)) {
            // 失败集中在少数小区时，报出疑似小区问题
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(callModule, "804003013",
                    "504003013",
                    0);
        }
        if (isCallModeFail(mResultInfo.mCallModeMaps)) {
            // 当通话异常挂机占失败总数比例超过60%，则报出通话方式异常
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(callModule, "804003014",
                    "504003014",
                    0);
        }
        // Ratio of SIM-related failures to CS failures. mSimIssueCnt counts SIM causes on any
        // failing call type, while the base is getCsCallFailNum; a zero base gives 0.
        double simIssueRatio = countPercentage(mResultInfo.mSimIssueCnt,
            mResultInfo.getCsCallFailNum());
        BigDecimal simBigDecimal = new BigDecimal(simIssueRatio);
        if (simBigDecimal.compareTo(new BigDecimal(SIGNAL_STRENGTH_THRESHOLD)) >= 0) {
            //  电话卡功能异常占失败总数50%，推荐用SIM卡问题修复
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(callModule, "804003015",
                    "504003015",
                    0);
        }
        // Example: 35 IMS failures against 20 CS failures differ by 15, which is above 10, and 35
        // is above 30, so the advice is added when DetectUtil.isVolteEnabled returns true.
        if (mResultInfo.getImsCallFailNum() - mResultInfo.getCsCallFailNum() > CALL_FAIL_NUM
            && mResultInfo.getImsCallFailNum() > IMS_CALL_FAIL_NUM && DetectUtil.isVolteEnabled(mContext)) {
            //  VoLTE失败次数比CS多10次以上且超过30次
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(callModule, "804003016",
                    "504003016",
                    0);
        }
    }

    private boolean isCallModeFail(Map<String, Integer> callModeMaps) {
        // Sets mTop1CallFailModeString to the most frequent mode as a side effect. The ratio's
        // base, mShortTimeLoHangupCnt, also counts headset and empty-mode hang-ups that are not in
        // the map. For example, 7 of 10 short hang-ups on one mode give 0.7, which is at or above
        // 0.6.
        ArrayList<Entry<String, Integer>> sorted = sortMap(callModeMaps);
        double ratio;

        if (sorted.size() > 0) {
            mResultInfo.mTop1CallFailModeString = sorted.get(0).getKey();
            ratio = countPercentage(sorted.get(0).getValue(), mResultInfo.mShortTimeLoHangupCnt);
            if (new BigDecimal(ratio).compareTo(new BigDecimal(CALL_FAIL_THRESHOLD)) >= 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isCallRegionCheckFail(ResultInfo resultInfo) {
        boolean isJoinBaseId = true;
        Map<String, Integer> map = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);

        // The three maps are merged with putAll. When the GSM/WCDMA and LTE maps hold the same LAC
        // + cell ID key, the later LTE count replaces the earlier one instead of adding to it.
        map.putAll(resultInfo.mCallGutdInfoMaps);
        map.putAll(resultInfo.mCallCdmaInfoMaps);
        map.putAll(resultInfo.mCallLteInfoMaps);

        ArrayList<Entry<String, Integer>> sorted = sortMap(map);
        if (sorted == null || sorted.isEmpty()) {
            return false;
        }
        int count = sorted.size();
        int top3Count = 0;
        // Sum of the three highest per-cell failure counts.
        for (int i = 0; i < REGION_NUM && i < count; i++) {
            top3Count += sorted.get(i).getValue();
        }
        // With three or fewer failing cells, the failures are already concentrated, so any
        // nonempty map gives true.
        if (sorted.size() <= REGION_NUM) {
            return isJoinBaseId;
        }
        // Otherwise the top three must exceed 20 failures and hold at least half of all CS plus
        // IMS failures. For example, 12 + 8 + 5 = 25 out of 40 gives 0.625, so true; 10 + 6 + 4 =
        // 20 fails the count test whatever the ratio.
        int failCount = resultInfo.getCsCallFailNum() + resultInfo.getImsCallFailNum();
        double ratio = countPercentage(top3Count, failCount);
        if (top3Count <= TOP_FAIL_CNT || new BigDecimal(ratio).compareTo(
            new BigDecimal(SIGNAL_STRENGTH_THRESHOLD)) < 0) {
            isJoinBaseId = false;
        }
        return isJoinBaseId;
    }

    private String getStatisticType(CallStatisticEnum type) {
        // Maps each statistic type to its detect item id; the default leaves the id empty.
        String detectItem = "";
        switch (type) {
            case CS_MO:
                detectItem = DETECT_ITEM_CS_MO;
                break;
            case CS_MT:
                detectItem = DETECT_ITEM_CS_MT;
                break;
            case CS_DROP:
                detectItem = DETECT_ITEM_CS_DROP;
                break;
            case IMS_MO:
                detectItem = DETECT_ITEM_IMS_MO;
                break;
            case IMS_MT:
                detectItem = DETECT_ITEM_IMS_MT;
                break;
            case IMS_DROP:
                detectItem = DETECT_ITEM_IMS_DROP;
                break;
            case IMS_BSD:
                detectItem = DETECT_ITEM_IMS_BSD;
                break;
            default:
                break;
        }
        return detectItem;
    }

    private void getCallRegionInfo() {
        // Base-station errors are merged first so the IMS_BSD ranking sees them.
        getCallBsdInfo();
        // Every type ranks the same map, so an empty result for one type means empty for all, and
        // break ends the loop.
        for (CallStatisticEnum type : CallStatisticEnum.values()) {
            ArrayList<Entry<String, ResultInfo>> sorted = sortMap(mStatisticInfoMap, type);
            if (sorted == null || sorted.isEmpty()) {
                break;
            }
            int count = sorted.size();
            // Records up to three regions per type with the most abnormal calls, skipping any with
            // one failure or none. The list is sorted in descending order, so once an entry is
            // skipped, all later ones would be too.
            for (int i = 0; i < REGION_NUM && i < count; ++i) {
                int failCount = sorted.get(i).getValue().getAbnormalNum(type);
                if (failCount > 1) {
                    String regionInfo = sorted.get(i).getKey();
                    int totalNum = sorted.get(i).getValue().getTotalNum(type);
                    String detectItem = getStatisticType(type);
                    mStatisticInfoList.add(
                        new CallStatisticInfo(detectItem, failCount, totalNum, regionInfo));
                }
            }
        }
    }

    private void getTop10RegionInfo() {
        // Each call appends its entries to mTop10RegionInfoList, so the list is grouped by detect
        // item in this order.
        getTop10CsMo();
        getTop10CsMt();
        getTop10CsDrop();
        getTop10ImsMo();
        getTop10ImsMt();
        getTop10ImsDrop();
        getTop10ImsBsd();
    }

    private void getTop10CsMo() {
        ArrayList<Entry<String, Integer>> sorted = sortMap(mResultInfo.mCsMoRegionMap);
        if (sorted.isEmpty()) {
            return;
        }
        // Regions are ranked by total calls. The first loop checks the top ten and sets isFail if
        // any has more than one perceptible failure; if none does, isFail ends false and the
        // second loop adds nothing. Otherwise up to ten ranked regions are added, including those
        // with no failures. For example, totals 9, 6, 4 with failures 0, 3, 1 add all three rows.
        boolean isFail = true;
        for (int i = 0; i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int failNum = mResultInfo.mCsMoFailRegionMap.containsKey(key)
                ? mResultInfo.mCsMoFailRegionMap.get(key) : 0;
            if (failNum > 1) {
                isFail = true;
                break;
            } else {
                isFail = false;
            }
        }
        for (int i = 0; isFail && i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int totalNum = sorted.get(i).getValue();
            int failNum = mResultInfo.mCsMoFailRegionMap.containsKey(key)
                ? mResultInfo.mCsMoFailRegionMap.get(key) : 0;
            mTop10RegionInfoList.add(
                new DataStatisticInfo(DETECT_ITEM_CS_MO, failNum, totalNum, key));
        }
    }

    private void getTop10CsMt() {
        // Same rule as getTop10CsMo, applied to CS MT calls.
        ArrayList<Entry<String, Integer>> sorted = sortMap(mResultInfo.mCsMtRegionMap);
        if (sorted.isEmpty()) {
            return;
        }
        boolean isFail = true;
        for (int i = 0; i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int failNum = mResultInfo.mCsMtFailRegionMap.containsKey(key)
                ? mResultInfo.mCsMtFailRegionMap.get(key) : 0;
            if (failNum > 1) {
                isFail = true;
                break;
            } else {
                isFail = false;
            }
        }
        for (int i = 0; isFail && i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int totalNum = sorted.get(i).getValue();
            int failNum = mResultInfo.mCsMtFailRegionMap.containsKey(key)
                ? mResultInfo.mCsMtFailRegionMap.get(key) : 0;
            mTop10RegionInfoList.add(
                new DataStatisticInfo(DETECT_ITEM_CS_MT, failNum, totalNum, key));
        }
    }

    private void getTop10CsDrop() {
        // Totals come from mCsDropTotalRegionMap, which counts a region's CS MO, MT and drop rows;
        // they are compared against perceptible CS drops.
        ArrayList<Entry<String, Integer>> sorted = sortMap(mResultInfo.mCsDropTotalRegionMap);
        if (sorted.isEmpty()) {
            return;
        }
        boolean isFail = true;
        for (int i = 0; i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int failNum =
                mResultInfo.mCsDropRegionMap.containsKey(key) ? mResultInfo.mCsDropRegionMap
                    .get(key) : 0;
            if (failNum > 1) {
                isFail = true;
                break;
            } else {
                isFail = false;
            }
        }
        for (int i = 0; isFail && i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int totalNum = sorted.get(i).getValue();
            int failNum =
                mResultInfo.mCsDropRegionMap.containsKey(key) ? mResultInfo.mCsDropRegionMap
                    .get(key) : 0;
            mTop10RegionInfoList.add(
                new DataStatisticInfo(DETECT_ITEM_CS_DROP, failNum, totalNum, key));
        }
    }

    private void getTop10ImsMo() {
        // Same rule for IMS MO. The fail map here counts every IMS_MO_FAIL row, because
        // callTop10ImsMo applies no imperceptible-cause check.
        ArrayList<Entry<String, Integer>> sorted = sortMap(mResultInfo.mImsMoRegionMap);
        if (sorted.isEmpty()) {
            return;
        }
        boolean isFail = true;
        for (int i = 0; i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int failNum =
                mResultInfo.mImsMoFailRegionMap.containsKey(key) ? mResultInfo.mImsMoFailRegionMap
                    .get(key) : 0;
            if (failNum > 1) {
                isFail = true;
                break;
            } else {
                isFail = false;
            }
        }
        for (int i = 0; isFail && i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int totalNum = sorted.get(i).getValue();
            int failNum =
                mResultInfo.mImsMoFailRegionMap.containsKey(key) ? mResultInfo.mImsMoFailRegionMap
                    .get(key) : 0;
            mTop10RegionInfoList.add(
                new DataStatisticInfo(DETECT_ITEM_IMS_MO, failNum, totalNum, key));
        }
    }

    private void getTop10ImsMt() {
        // Same rule for IMS MT, whose fail map likewise has no imperceptible-cause check.
        ArrayList<Entry<String, Integer>> sorted = sortMap(mResultInfo.mImsMtRegionMap);
        if (sorted.isEmpty()) {
            return;
        }
        boolean isFail = true;
        for (int i = 0; i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int failNum =
                mResultInfo.mImsMtFailRegionMap.containsKey(key) ? mResultInfo.mImsMtFailRegionMap
                    .get(key) : 0;
            if (failNum > 1) {
                isFail = true;
                break;
            } else {
                isFail = false;
            }
        }
        for (int i = 0; isFail && i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int totalNum = sorted.get(i).getValue();
            int failNum =
                mResultInfo.mImsMtFailRegionMap.containsKey(key) ? mResultInfo.mImsMtFailRegionMap
                    .get(key) : 0;
            mTop10RegionInfoList.add(
                new DataStatisticInfo(DETECT_ITEM_IMS_MT, failNum, totalNum, key));
        }
    }

    private void getTop10ImsDrop() {
        // IMS drops are ranked against mImsDropTotalRegionMap, the IMS counterpart of the CS drop
        // totals.
        ArrayList<Entry<String, Integer>> sorted = sortMap(mResultInfo.mImsDropTotalRegionMap);
        if (sorted.isEmpty()) {
            return;
        }
        boolean isFail = true;
        for (int i = 0; i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int failNum =
                mResultInfo.mImsDropRegionMap.containsKey(key) ? mResultInfo.mImsDropRegionMap
                    .get(key) : 0;
            if (failNum > 1) {
                isFail = true;
                break;
            } else {
                isFail = false;
            }
        }
        for (int i = 0; isFail && i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int totalNum = sorted.get(i).getValue();
            int failNum =
                mResultInfo.mImsDropRegionMap.containsKey(key) ? mResultInfo.mImsDropRegionMap
                    .get(key) : 0;
            mTop10RegionInfoList.add(
                new DataStatisticInfo(DETECT_ITEM_IMS_DROP, failNum, totalNum, key));
        }
    }

    private void getTop10ImsBsd() {
        // Uses the same IMS totals as getTop10ImsDrop. The error count from mImsBsdRegionMap is
        // capped at the region's total; for example, 12 errors in a region with 8 calls report 8.
        ArrayList<Entry<String, Integer>> sorted = sortMap(mResultInfo.mImsDropTotalRegionMap);
        if (sorted.isEmpty()) {
            return;
        }
        boolean isFail = true;
        for (int i = 0; i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int totalNum = sorted.get(i).getValue();
            int failNum =
                mResultInfo.mImsBsdRegionMap.containsKey(key) ? Math
                    .min(mResultInfo.mImsBsdRegionMap.get(key), totalNum) : 0;
            if (failNum > 1) {
                isFail = true;
                break;
            } else {
                isFail = false;
            }
        }
        for (int i = 0; isFail && i < sorted.size() && i < REGION_TOP10; ++i) {
            String key = sorted.get(i).getKey();
            int totalNum = sorted.get(i).getValue();
            int failNum =
                mResultInfo.mImsBsdRegionMap.containsKey(key) ? Math
                    .min(mResultInfo.mImsBsdRegionMap.get(key), totalNum) : 0;
            mTop10RegionInfoList.add(
                new DataStatisticInfo(DETECT_ITEM_IMS_BSD, failNum, totalNum, key));
        }
    }

    private void saveStatisticInfo() {
        // the statistic tables are only added for detect flag 2
        if (mDetectFlag != 2) {
            return;
        }
        // The XML builder gets the top-three list and the top-ten list, each with the
        // mStaticStartTime to mStaticEndTime range, and is saved as an extra chart under the
        // module name.
        XmlNodeUtil xmlNodeUtil = new XmlNodeUtil("statisticDataByCall",
            BaseApplication.getAppContext());
        xmlNodeUtil.setCallInfoRecords(mStatisticInfoList);
        xmlNodeUtil.addCallStatisticTable(mStaticStartTime, mStaticEndTime);

        xmlNodeUtil.setDataInfoRecords(mTop10RegionInfoList);
        xmlNodeUtil.addDataStatisticTable(mStaticStartTime, mStaticEndTime);
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addExtraChart(getCallDetectModule(), xmlNodeUtil);
    }

    private ArrayList<Entry<String, Integer>> sortMap(Map<String, Integer> array) {
        // Copies the entries and sorts them by count, largest first; subtraction cannot overflow
        // for non-negative counts. Collections.sort is stable, so ties keep the map's iteration
        // order, which HashMap does not define.
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(array.entrySet());
        Collections.sort(sorted, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Entry<String, Integer> o1, Entry<String, Integer> o2) {
                return o2.getValue() - o1.getValue();
            }
        });
        // The cast holds because the list was created as an ArrayList.
        return (ArrayList<Entry<String, Integer>>) sorted;
    }

    private ArrayList<Entry<String, ResultInfo>> sortMap(Map<String, ResultInfo> array,
        CallStatisticEnum type) {
        // Same ordering, by the abnormal count of the given statistic type.
        List<Map.Entry<String, ResultInfo>> sorted = new ArrayList<>(array.entrySet());
        Collections.sort(sorted, new Comparator<Map.Entry<String, ResultInfo>>() {
            @Override
            public int compare(Entry<String, ResultInfo> o1, Entry<String, ResultInfo> o2) {
                return o2.getValue().getAbnormalNum(type) - o1.getValue().getAbnormalNum(type);
            }
        });
        return (ArrayList<Entry<String, ResultInfo>>) sorted;
    }

    private boolean isResultNull() {
        // True only when every counter in both the CS and IMS arrays is zero.
        return isArrayNull(mResultInfo.mCsNums) && isArrayNull(mResultInfo.mImsNums);
    }

    private boolean isArrayNull(int[] array) {
        // An array that NullUtil treats as null counts as all zero; otherwise every element is
        // checked.
        if (NullUtil.isNull(array)) {
            return true;
        }
        boolean isZero = true;
        for (int i = 0; i < array.length; ++i) {
            if (array[i] != 0) {
                isZero = false;
            }
        }
        return isZero;
    }

    private void infoStatistic(RowValue rowValue) {
        // Feeds one row into the window-wide counters. Each helper reads the row on its own, and
        // all of them must run before any verdict is computed.
        callFailCount(rowValue, mResultInfo);
        signalDistributeCount(rowValue);
        callFailDateCount(rowValue);
        callFailRegionCount(rowValue);
        callModeCount(rowValue);
        simIssueCount(rowValue);
        checkUplinkCallFail(rowValue);
    }

    private void checkUplinkCallFail(RowValue rowValue) {
        // Counts CS failures per radio technology, as judged by CommRecordHelper.
        if (rowValue == null) {
            return;
        }
        // cdma
        if (CommRecordHelper
            .isCallNetWorkRatConform(ResultInfo.CDMA, rowValue) && CommRecordHelper
            .isCallCsFail(rowValue)) {
            mCdmaUplinkCallFailCount = mCdmaUplinkCallFailCount + 1;
        }
        // wcdma
        if (CommRecordHelper.isCallNetWorkRatConform(ResultInfo.WCDMA, rowValue) && CommRecordHelper
            .isCallCsFail(rowValue)) {
            mWcdmaUplinkCallFailCount = mWcdmaUplinkCallFailCount + 1;
        }
        // gsm
        if (CommRecordHelper.isCallNetWorkRatConform(ResultInfo.GSM, rowValue) && CommRecordHelper
            .isCallCsFail(rowValue)) {
            mGsmCallFailCount = mGsmCallFailCount + 1;
        }
    }

    /**
     * the number of failed CS calls on CDMA
     *
     * @return int
     */
    public int getCdmaUplinkCallFailCount() {
        Log.d(TAG, "CdmaUplinkCallFailCount:" + mCdmaUplinkCallFailCount);
        // Reflects only the runs made on this instance so far; it starts at 0.
        return mCdmaUplinkCallFailCount;
    }

    /**
     * the number of failed CS calls on WCDMA
     *
     * @return int
     */
    public int getWcdmaUplinkCallFailCount() {
        Log.d(TAG, "WcdmaUplinkCallFailCount:" + mWcdmaUplinkCallFailCount);
        return mWcdmaUplinkCallFailCount;
    }

    /**
     * isGsmCallFail
     *
     * @return false/true
     */
    public boolean isGsmCallFail() {
        Log.d(TAG, "GsmCallFailCount:" + mGsmCallFailCount);
        // Needs at least two GSM CS failures and a day whose perceptible failure ratio reaches
        // 0.6. The date check also records top1Date.
        return (mGsmCallFailCount >= 2 && isCallDateCheckFail());
    }

    private void simIssueCount(RowValue rowValue) {
        // Normal calls are skipped. A failing call of either technology is counted if its
        // disconnect cause is in mSimIssueErrors.
        boolean isCsErro = checkCallResult(rowValue.mCallType)
            == CallResultEnum.CALL_NORMAL;
        if (isCsErro) {
            return;
        } else {
            if (containsErro(mResultInfo.mSimIssueErrors,
                rowValue.mDisconnectCause)) {
                mResultInfo.mSimIssueCnt = mResultInfo.mSimIssueCnt + 1;
            }
        }
    }

    private boolean isCallDateCheckFail() {
        // True when the worst day, among days with at least DAILY_CALL_COUNT calls and at least
        // one failure, has a failure ratio of 0.6 or more.
        if (NullUtil.isNull(mResultInfo.dailyCallFailMap) || NullUtil
            .isNull(mResultInfo.dailyCallMap)) {
            return false;
        }
        int totalCount;
        int failNum;
        // −1 means no day qualified, which gives false. For example, a day with 8 calls and 5
        // perceptible failures gives 0.625 and passes; a day with 4 calls is ignored however many
        // of them fail.
        double callFailRatio = -1;
        for (Map.Entry<String, Integer> map : mResultInfo.dailyCallMap.entrySet()) {
            totalCount = map.getValue();
            String day = map.getKey();
            if (totalCount < DAILY_CALL_COUNT || !mResultInfo.dailyCallFailMap.containsKey(day)) {
                continue;
            }
            failNum = mResultInfo.dailyCallFailMap.get(day);
            double tempRatio = (double) failNum / totalCount;
            // The strict comparison keeps the first day met on ties, and HashMap order decides
            // which day that is.
            if (callFailRatio < tempRatio) {
                callFailRatio = tempRatio;
                top1Date = day;
            }
        }
        Log.i(TAG, "top date callFailRatio: " + callFailRatio);
        return !(callFailRatio < CALL_FAIL_THRESHOLD);
    }

    private void callModeCount(RowValue rowValue) {
        // Only failing calls count. A call with duration 1 and disconnect cause 3 always raises
        // mShortTimeLoHangupCnt, but its mode is counted only when the mode is present and not
        // HEADSET.
        boolean isCsErro = checkCallResult(rowValue.mCallType)
            == CallResultEnum.CALL_NORMAL;
        if (isCsErro) {
            return;
        } else {
            if (rowValue.mCallDuration == 1 && rowValue.mDisconnectCause == 3) {
                ++mResultInfo.mShortTimeLoHangupCnt;
                if (NullUtil.isNull(rowValue.mCallMode) || rowValue.mCallMode.equals(HEAD_SET_STR)) {
                    return;
                }
                putMap(mResultInfo.mCallModeMaps, rowValue.mCallMode);
            }
        }
    }

    private void callFailRegionCount(RowValue rowValue) {
        // CS failures are keyed by LAC + cell ID on GSM or WCDMA and by base id + SID + NID on
        // CDMA. IMS failures are keyed by LAC + cell ID on the LTE family only. MCC and MNC are
        // not part of these keys.
        if (checkCallResult(rowValue.mCallType) == CallResultEnum.CS_CALL_FAIL) {
            // getNetWork tests substring containment, so the joined string makes it accept either
            // family.
            if (getNetWork(ResultInfo.GSM + "||" + ResultInfo.WCDMA, rowValue)) {
                String key = rowValue.mLac + rowValue.mCellId;
                putMap(mResultInfo.mCallGutdInfoMaps, key);
            } else if (getNetWork(ResultInfo.CDMA, rowValue)) {
                String key = rowValue.mBaseId + rowValue.msId + rowValue.mnId;
                putMap(mResultInfo.mCallCdmaInfoMaps, key);
            } else {
                Log.d(TAG, "no putMap");
            }
        }
        if (checkCallResult(rowValue.mCallType) == CallResultEnum.IMS_CALL_FAIL) {
            if (getNetWork(ResultInfo.LTE, rowValue)) {
                String key = rowValue.mLac + rowValue.mCellId;
                putMap(mResultInfo.mCallLteInfoMaps, key);
            }
        }
    }

    private String getRegionInfo(RowValue rowValue) {
        // Region key for the top-10 maps: the same cell fields as callFailRegionCount plus MCC and
        // MNC. A row with an unmatched RAT gets just MCC + MNC.
        String region = "";
        if (getNetWork(ResultInfo.GSM + "||" + ResultInfo.WCDMA, rowValue)) {
            region = rowValue.mLac + rowValue.mCellId;
        } else if (getNetWork(ResultInfo.CDMA, rowValue)) {
            region = rowValue.mBaseId + rowValue.msId + rowValue.mnId;
        } else if (getNetWork(ResultInfo.LTE, rowValue)) {
            region = rowValue.mLac + rowValue.mCellId;
        } else {
            Log.d(TAG, "no region");
        }
        region = region + rowValue.mMcc + rowValue.mMnc;
        return region;
    }

    private void callTop10RegionCount(RowValue rowValue) {
        // Rows whose call type contains no CallTopEnum name are not counted in any top-10 map.
        CallTopEnum callStatisticType = getTopRegionCallStatisticType(rowValue.mCallType);
        if (callStatisticType == null) {
            return;
        }
        String region = getRegionInfo(rowValue);
        switch (callStatisticType) {
            case CS_MO:
                callTop10CsMo(rowValue, region);
                break;
            case CS_MT:
                callTop10CsMt(rowValue, region);
                break;
            case CS_CALLDROP:
                callTop10CsDrop(rowValue, region);
                break;
            case IMS_MO:
                callTop10ImsMo(rowValue, region);
                break;
            case IMS_MT:
                callTop10ImsMt(rowValue, region);
                break;
            case IMS_CALLDROP:
                callTop10ImsDrop(rowValue, region);
                break;
            case IMS_BSD:
                callTop10ImsBsd(rowValue, region);
                break;
            default:
                break;
        }
    }

    private void callTop10CsMo(RowValue rowValue, String region) {
        // A CS MO failure enters the fail map only when its cause is perceptible, but passes and
        // failures alike add to the MO total and the shared CS drop total.
        if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)
            && rowValue.mCallType.equals(CS_MO_FAIL)) {
            putMap(mResultInfo.mCsMoFailRegionMap, region);
        }
        if (rowValue.mCallType.equals(CS_MO_FAIL) || rowValue.mCallType.equals(CS_MO_CALL)) {
            putMap(mResultInfo.mCsMoRegionMap, region);
            putMap(mResultInfo.mCsDropTotalRegionMap, region);
        }
    }

    private void callTop10CsMt(RowValue rowValue, String region) {
        if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)
            && rowValue.mCallType.equals(CS_MT_FAIL)) {
            putMap(mResultInfo.mCsMtFailRegionMap, region);
        }
        if (rowValue.mCallType.equals(CS_MT_FAIL) || rowValue.mCallType.equals(CS_MT_CALL)) {
            putMap(mResultInfo.mCsMtRegionMap, region);
            putMap(mResultInfo.mCsDropTotalRegionMap, region);
        }
    }

    private void callTop10CsDrop(RowValue rowValue, String region) {
        // Every row routed here adds to the CS drop total; only perceptible CS_CALLDROP rows add
        // to the drop map.
        if (rowValue.mCallType.equals(CS_CALL_DROP)
            && !mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
            putMap(mResultInfo.mCsDropRegionMap, region);
        }
        putMap(mResultInfo.mCsDropTotalRegionMap, region);
    }

    private void callTop10ImsMo(RowValue rowValue, String region) {
        // IMS MO failures are counted without the imperceptible-cause check that the CS paths use.
        if (rowValue.mCallType.equals(IMS_MO_FAIL)) {
            putMap(mResultInfo.mImsMoFailRegionMap, region);
        }
        if (rowValue.mCallType.equals(IMS_MO_FAIL) || rowValue.mCallType.equals(IMS_MO_CALL)) {
            putMap(mResultInfo.mImsMoRegionMap, region);
            putMap(mResultInfo.mImsDropTotalRegionMap, region);
        }
    }

    private void callTop10ImsMt(RowValue rowValue, String region) {
        if (rowValue.mCallType.equals(IMS_MT_FAIL)) {
            putMap(mResultInfo.mImsMtFailRegionMap, region);
        }
        if (rowValue.mCallType.equals(IMS_MT_FAIL) || rowValue.mCallType.equals(IMS_MT_CALL)) {
            putMap(mResultInfo.mImsMtRegionMap, region);
            putMap(mResultInfo.mImsDropTotalRegionMap, region);
        }
    }

    private void callTop10ImsDrop(RowValue rowValue, String region) {
        // Mirrors callTop10CsDrop for IMS drops.
        if (rowValue.mCallType.equals(IMS_CALL_DROP)
            && !mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
            putMap(mResultInfo.mImsDropRegionMap, region);
        }
        putMap(mResultInfo.mImsDropTotalRegionMap, region);
    }

    private void callTop10ImsBsd(RowValue rowValue, String region) {
        // Reached only for call types containing IMS_BSD. Matching rows add to the shared IMS
        // total; mImsBsdRegionMap is filled by getExtraInfo, not here.
        if (rowValue.mCallType.contains(IMS_CALL_DROP) || rowValue.mCallType.contains(IMS_MO_FAIL)
            || rowValue.mCallType.contains(IMS_MO_CALL)) {
            putMap(mResultInfo.mImsDropTotalRegionMap, region);
        }
        if (rowValue.mCallType.contains(IMS_MT_CALL) || rowValue.mCallType.contains(IMS_MT_FAIL)) {
            putMap(mResultInfo.mImsDropTotalRegionMap, region);
        }
    }

    private CallTopEnum getTopRegionCallStatisticType(String callType) {
        // Every constant is tested, and the last one in declaration order whose name the call type
        // contains wins. For example, CS_MO_FAIL contains only CS_MO and maps to it, and
        // IMS_CALLDROP maps to IMS_CALLDROP.
        CallTopEnum endtype = null;
        for (CallTopEnum type : CallTopEnum.values()) {
            if (callType.contains(type.name())) {
                endtype = type;
            }
        }
        return endtype;
    }

    private void callFailDateCount(RowValue rowValue) {
        String key;
        try {
            // A timestamp shorter than eight characters throws here, and the row is skipped for
            // the daily counts only.
            key = rowValue.mTimeStamp.substring(0, DATE_FORMATE_STR.length());
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "[callFailDateCount] IndexOutOfBoundsException");
            return;
        }

        // Every row counts toward its day's total, but only perceptible failures and drops count
        // toward the day's failures that isCallDateCheckFail compares.
        if (checkCallResult(rowValue.mCallType) != CallResultEnum.CALL_NORMAL) {
            // imperceptible issue should not be processed
            if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
                putMap(mResultInfo.dailyCallFailMap, key);
            }
        }
        putMap(mResultInfo.dailyCallMap, key);
    }

    private void putMap(Map<String, Integer> map, String key) {
        // Null keys are ignored; otherwise the key's count rises by one, starting at 1.
        if (NullUtil.isNull(key)) {
            return;
        }
        if (map.containsKey(key)) {
            map.put(key, map.get(key) + 1);
        } else {
            map.put(key, 1);
        }
    }

    private void signalDistributeCount(RowValue rowValue) {
        // Counts failing calls made with a good signal, using RAT-specific limits: GSM strength
        // above −103 with quality not 7, CDMA above −106, WCDMA above −105 with quality above −12,
        // and the LTE family above −115 with quality above −12.
        boolean isCsErro = checkCallResult(rowValue.mCallType)
            == CallResultEnum.CALL_NORMAL || NullUtil
            .isNull(rowValue.mNetworkRat);
        if (isCsErro) {
            return;
        } else {
            if (checkCallResult(rowValue.mCallType) == CallResultEnum.CS_CALL_FAIL) {
                if (getNetWork(ResultInfo.GSM, rowValue)
                    && rowValue.mSignalStrength > SIGNAL_STRENGTH_VALUE_FOUR
                    && rowValue.mSignalQuality != SIGNAL_QUALITY_OTHER) {
                    mResultInfo.mGoodSignalNumGsm++;
                } else if (getNetWork(ResultInfo.CDMA, rowValue)
                    && rowValue.mSignalStrength > SIGNAL_STRENGTH_VALUE_TWO) {
                    mResultInfo.mGoodSignalNumCdma++;
                } else if (getNetWork(ResultInfo.WCDMA, rowValue)
                    && rowValue.mSignalStrength > SIGNAL_STRENGTH_VALUE_THREE
                    && rowValue.mSignalQuality > SIGNAL_QUALITY) {
                    mResultInfo.mGoodSignalNum3g++;
                } else {
                    Log.d(TAG, "No match");
                }
            }
            if (checkCallResult(rowValue.mCallType) == CallResultEnum.IMS_CALL_FAIL) {
                if (getNetWork(ResultInfo.LTE, rowValue)
                    && rowValue.mSignalStrength > SIGNAL_STRENGTH_VALUE_ONE
                    && rowValue.mSignalQuality > SIGNAL_QUALITY) {
                    mResultInfo.mGoodSignalNumGsm++;
                }
            }
        }
    }

    private CallResultEnum checkCallResult(String callType) {
        // Call types containing FAIL or CALLDROP are failures, and CS is tested before IMS. For
        // example, CS_MO_FAIL gives CS_CALL_FAIL, IMS_CALLDROP gives IMS_CALL_FAIL and IMS_MO_CALL
        // stays CALL_NORMAL.
        CallResultEnum result = CallResultEnum.CALL_NORMAL;
        if (callType.contains("FAIL") || callType.contains("CALLDROP")) {
            if (callType.contains(CS_CALL)) {
                result = CallResultEnum.CS_CALL_FAIL;
            } else if (callType.contains(IMS_CALL)) {
                result = CallResultEnum.IMS_CALL_FAIL;
            } else {
                result = CallResultEnum.CALL_NORMAL;
            }
        }
        return result;
    }

    private boolean getNetWork(String network, RowValue rowValue) {
        // True when the row's RAT appears as a substring of network; for example, UMTS_HSPA
        // matches ResultInfo.WCDMA. Inputs that NullUtil judges null give false.
        if (NullUtil.isNull(network) || NullUtil.isNull(rowValue) || NullUtil
            .isNull(rowValue.mNetworkRat)) {
            return false;
        }
        return network.contains(rowValue.mNetworkRat);
    }

    private void callFailCount(RowValue rowValue, ResultInfo resultInfo) {
        // The prefix before the first underscore, compared ignoring case, selects the array:
        // CS_MO_FAIL gives CS. mTotalConnCall counts every row with a positive duration, whatever
        // its prefix.
        String callType = rowValue.mCallType.split("_")[0];
        if (callType.equalsIgnoreCase(CS_CALL)) {
            setCallTypeNum(rowValue, resultInfo.mCsNums);
        } else if (callType.equalsIgnoreCase(IMS_CALL)) {
            setCallTypeNum(rowValue, resultInfo.mImsNums);
        } else {
            Log.d(TAG, "no match");
        }
        if (rowValue.mCallDuration > 0) {
            ++resultInfo.mTotalConnCall;
        }
    }

    private void setCallTypeNum(RowValue rowValue, int[] array) {
        CallTypeEnum type;
        // A failure always raises the matching call total but raises the fail slot only when its
        // cause is perceptible. For example, an imperceptible CS_MO_FAIL adds 1 to MO_CALL and 0
        // to MO_FAIL.
        type = getCallType(rowValue.mCallType);
        if (type == null) {
            return;
        }
        switch (type) {
            case MO_FAIL:
                // imperceptible issue should not be processed
                if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
                    array[CallTypeEnum.MO_FAIL.getCallTypeValue()]++;
                }
                array[CallTypeEnum.MO_CALL.getCallTypeValue()]++;
                break;
            case MO_CALL:
                array[CallTypeEnum.MO_CALL.getCallTypeValue()]++;
                break;
            case MT_FAIL:
                if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
                    array[CallTypeEnum.MT_FAIL.getCallTypeValue()]++;
                }
                array[CallTypeEnum.MT_CALL.getCallTypeValue()]++;
                break;
            case MT_CALL:
                array[CallTypeEnum.MT_CALL.getCallTypeValue()]++;
                break;
            case CALL_DROP:
                if (!mCallCuaseSet.isImperceptibleCallIssue(rowValue.mDisconnectCause)) {
                    array[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()]++;
                }
                array[CallTypeEnum.CALL_DROP.getCallTypeValue()]++;
                break;
            default:
                break;
        }
    }

    private CallTypeEnum getCallType(String callType) {
        // The first constant whose string the call type contains wins. CALLDROP is checked before
        // CALLDROP_FAIL, so any drop type returns CALL_DROP, and setCallTypeNum fills the fail
        // slot itself.
        for (CallTypeEnum type : CallTypeEnum.values()) {
            if (callType.contains(mCallTypeStrs[type.getCallTypeValue()])) {
                return type;
            }
        }
        return null;
    }

    private Optional<RowValue> getRowValue(RowValue rowValue, Cursor cursor) {
        // Fills the given RowValue from the current cursor row; an error while reading any column
        // yields empty and the row is skipped. A row without a call type or timestamp is also
        // empty, so later code can rely on both being present.
        try {
            rowValue.mBaseId = cursor.getString(cursor.getColumnIndex(mBaseId));
            rowValue.mCallDuration = cursor.getInt(cursor.getColumnIndex(mCallDuration));
            rowValue.mCallMode = cursor.getString(cursor.getColumnIndex(mCallMode));
            rowValue.mCallType = cursor.getString(cursor.getColumnIndex(mCallType));
            rowValue.mCellId = cursor.getString(cursor.getColumnIndex(mCellId));
            rowValue.mDisconnectCause = cursor.getInt(cursor.getColumnIndex(mDisconnectCause));
            rowValue.mLac = cursor.getString(cursor.getColumnIndex(mLac));
            rowValue.mNetworkRat = cursor.getString(cursor.getColumnIndex(mNetworkRat));
            rowValue.mnId = cursor.getString(cursor.getColumnIndex(mnId));
            rowValue.msId = cursor.getString(cursor.getColumnIndex(msId));
            rowValue.mSignalQuality = cursor.getInt(cursor.getColumnIndex(mSignalQuality));
            rowValue.mSignalStrength = cursor.getInt(cursor.getColumnIndex(mSignalStrength));
            rowValue.mSimIndex = cursor.getInt(cursor.getColumnIndex(mSimIndex));
            rowValue.mTimeStamp = cursor.getString(cursor.getColumnIndex(mTimeStamp));
            rowValue.mMcc = cursor.getString(cursor.getColumnIndex(mMcc));
            rowValue.mMnc = cursor.getString(cursor.getColumnIndex(mMnc));
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, "IllegalArgumentException");
            return Optional.empty();
        } catch (IllegalStateException ie) {
            Log.e(TAG, "IllegalStateException");
            return Optional.empty();
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
            return Optional.empty();
        }

        if (NullUtil.isNull(rowValue.mCallType) || NullUtil.isNull(rowValue.mTimeStamp)) {
            return Optional.empty();
        }
        return Optional.of(rowValue);
    }

    private float countPercentage(int origin, int base) {
        // Returns origin / base as a float, or 0 when base is 0; for example, 3 and 4 give 0.75.
        if (base == 0) {
            return 0F;
        }
        return (float) origin / base;
    }

    /**
     * Values index the six-slot count arrays and mCallTypeStrs, and the declaration order also
     * decides getCallType matching.
     */
    private enum CallTypeEnum {
        MO_CALL(0),
        MO_FAIL(1),
        MT_CALL(2),
        MT_FAIL(3),
        CALL_DROP(4),
        CALL_DROP_FAIL(5);

        private final int callTypeValue;

        CallTypeEnum(int callTypeValue) {
            this.callTypeValue = callTypeValue;
        }

        public int getCallTypeValue() {
            return callTypeValue;
        }
    }

    /**
     * Drives the region ranking in getCallRegionInfo and selects counts in ResultInfo.getTotalNum
     * and getAbnormalNum.
     */
    private enum CallStatisticEnum {
        CS_MO,
        CS_MT,
        CS_DROP,
        IMS_MO,
        IMS_MT,
        IMS_DROP,
        IMS_BSD
    }

    /**
     * Names are matched as substrings of the call type column, so renaming a constant changes
     * which rows are counted.
     */
    private enum CallTopEnum {
        CS_MO,
        CS_MT,
        CS_CALLDROP,
        IMS_MO,
        IMS_MT,
        IMS_CALLDROP,
        IMS_BSD
    }

    /**
     * Failure categories counted per day for the sub-chart: the first five apply to CS causes and
     * the last three to IMS operators.
     */
    private enum FailTypeEnum {
        NETWORK_FAIL,
        NETWORK_RESOURCE,
        END_FAIL,
        USER_ERROR,
        OTHER,
        IMS_MOBILE,
        IMS_TELECOM,
        IMS_OTHER
    }

    private enum CallResultEnum {
        CALL_NORMAL,
        CS_CALL_FAIL,
        IMS_CALL_FAIL
    }

    /**
     * Bundles all counters for one scope, which is the whole window, one day or one region
     * depending on which map holds the object.
     */
    private class ResultInfo {
        /**
         * RAT families joined with || and tested by substring in getNetWork.
         */
        public static final String GSM = "GSM_VOICE||GSM_GPRS||GSM_EDGE";
        public static final String WCDMA = "UMTS||UMTS_HSPA||TD_SCDMA";
        public static final String CDMA = "CDMA_1x";
        public static final String LTE = "LTE||NRNSA_NONE_ENDC||NRNSA_ENDC||NR";

        /**
         * Good-signal failure counts from signalDistributeCount; getGoodSignalNum sums the first
         * three.
         */
        private int mGoodSignalNumGsm = 0;
        private int mGoodSignalNumCdma = 0;
        private int mGoodSignalNum3g = 0;
        private int mGoodSignalNumLte = 0;

        /*
         * 0 MO_CALL
         * 1 MO_FAIL_CALL
         * 2 MT_CALL
         * 3 MT_FAIL_CALL
         * 4 CALL_DROP
         * 5 CALL_DROP_FAILED
         */
        private int[] mCsNums = {0, 0, 0, 0, 0, 0};
        private int[] mImsNums = {0, 0, 0, 0, 0, 0};

        private int mNetworkFailNum = 0;
        private int mNetworkResourceNum = 0;
        private int mEndFailNum = 0;
        private int mUserErrorNum = 0;
        private int mOtherNum = 0;

        private int mImsMobileNum = 0;
        private int mImsTelecomNum = 0;
        private int mImsOtherNum = 0;

        private int mSimIssueCnt = 0;

        /**
         * Rows with a positive call duration; the base of the drop ratio.
         */
        private int mTotalConnCall = 0;
        /**
         * Base-station errors added by getExtraInfo, only in region entries.
         */
        private int mBsdErrNum = 0;
        /**
         * Short hang-ups counted in callModeCount, including those whose mode is not counted in
         * mCallModeMaps.
         */
        private int mShortTimeLoHangupCnt = 0;
        private String mTop1CallFailModeString = null;
        /**
         * Per-day perceptible failures and per-day totals, both keyed by yyyyMMdd.
         */
        private Map<String, Integer> dailyCallFailMap = new HashMap<>();
        private Map<String, Integer> dailyCallMap = new HashMap<>();
        /**
         * Per-region totals and failures for the top-10 tables, keyed by getRegionInfo; the
         * drop-total maps also collect MO and MT rows.
         */
        private Map<String, Integer> mCsMoRegionMap = new HashMap<>();
        private Map<String, Integer> mCsMoFailRegionMap = new HashMap<>();

        private Map<String, Integer> mCsMtRegionMap = new HashMap<>();
        private Map<String, Integer> mCsMtFailRegionMap = new HashMap<>();
        private Map<String, Integer> mCsDropRegionMap = new HashMap<>();
        private Map<String, Integer> mCsDropTotalRegionMap = new HashMap<>();
        private Map<String, Integer> mImsMoRegionMap = new HashMap<>();
        private Map<String, Integer> mImsMoFailRegionMap = new HashMap<>();
        private Map<String, Integer> mImsMtRegionMap = new HashMap<>();
        private Map<String, Integer> mImsMtFailRegionMap = new HashMap<>();
        private Map<String, Integer> mImsDropRegionMap = new HashMap<>();
        private Map<String, Integer> mImsDropTotalRegionMap = new HashMap<>();
        /**
         * Base-station errors per region, filled by getExtraInfo.
         */
        private Map<String, Integer> mImsBsdRegionMap = new HashMap<>();
        private Map<String, Integer> mImsBsdTotalRegionMap = new HashMap<>();
        private Map<String, Integer> mCallFailDateMaps = new HashMap<String, Integer>(
            MAP_DEFAULT_INITIAL_CAPACITY);
        /**
         * Per-cell failure counts for isCallRegionCheckFail, one map per RAT family.
         */
        private Map<String, Integer> mCallGutdInfoMaps = new HashMap<String, Integer>(
            MAP_DEFAULT_INITIAL_CAPACITY);
        private Map<String, Integer> mCallCdmaInfoMaps = new HashMap<String, Integer>(
            MAP_DEFAULT_INITIAL_CAPACITY);
        private Map<String, Integer> mCallLteInfoMaps = new HashMap<String, Integer>(
            MAP_DEFAULT_INITIAL_CAPACITY);
        /**
         * Short hang-ups per call mode, read by isCallModeFail.
         */
        private Map<String, Integer> mCallModeMaps = new HashMap<String, Integer>(
            MAP_DEFAULT_INITIAL_CAPACITY);
        // sim issue
        final int[] mSimIssueErrors = {2308, 2562, 2563, 2581, 12003, 6404, 6658, 6659,
            6677, 36356,
            36610, 36611, 36629, 102308, 102562, 102563, 102581, 232308, 232562, 232563,
            232581};
        // NetworkFail
        final int[] mNetworkFails = {3, 6, 8, 24, 25, 27, 29, 38, 41, 42, 43,
            50, 58, 63,
            65, 69, 88, 91, 100003, 100006, 100008, 100024, 100025, 100027, 100029,
            100038, 100041, 100042, 100043, 100050, 100058, 100063, 100065, 100069,
            100088, 100091, 230003, 230006, 230008, 230024, 230025, 230027, 230029,
            230038,
            230041, 230042, 230043, 230050, 230058, 230063, 230065, 230069, 230088,
            230091};
        // NetworkResource
        final int[] mNetworkResources = {6, 34, 44, 47, 100006, 100034,
            100044, 100047, 230006, 230034, 230044, 230047};
        // EndFailed
        final int[] mEndToEndFails = {31, 126, 127, 100031, 100126, 100127, 230031, 230126,
            230127};
        // UserError
        final int[] mUserErrors = {0x01, 0x1C, 0x39};
        // Ims PLMN codes of the mobile operator
        final int[] mImsMobiles = {0xB3B0, 0xB3B2, 0xB3B4, 0xB3B7};
        // Ims PLMN codes of the telecom operator
        final int[] mImsTelecoms = {0xB3B3, 0xB3BB};

        private int getGoodSignalNum() {
            return mGoodSignalNumGsm + mGoodSignalNumCdma + mGoodSignalNum3g;
        }

        private int getCsMoFailCallNum() {
            return mCsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()];
        }

        private int getCsMtFailCallNum() {
            return mCsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()];
        }

        private int getCsDropFailCallNum() {
            return mCsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        private int getCsCallFailNum() {
            return mCsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()]
                + mCsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()]
                + mCsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        private int getImsMoFailCallNum() {
            return mImsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()];
        }

        private int getImsMtFailCallNum() {
            return mImsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()];
        }

        private int getImsDropFailCallNum() {
            return mImsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        private int getImsBsdCallNum() {
            // Base-station errors capped at the IMS total for this region.
            return mBsdErrNum > getTotalNum(CallStatisticEnum.IMS_BSD) ? getTotalNum(
                CallStatisticEnum.IMS_BSD) : mBsdErrNum;
        }

        private int getImsCallFailNum() {
            return mImsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        private int getMoCallNum() {
            return mCsNums[CallTypeEnum.MO_CALL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.MO_CALL.getCallTypeValue()];
        }

        private int getCsMoCallNum() {
            return mCsNums[CallTypeEnum.MO_CALL.getCallTypeValue()];
        }

        private int getImsMoCallNum() {
            return mImsNums[CallTypeEnum.MO_CALL.getCallTypeValue()];
        }

        private int getMoFailNum() {
            return mCsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.MO_FAIL.getCallTypeValue()];
        }

        private int getMtCallNum() {
            return mCsNums[CallTypeEnum.MT_CALL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.MT_CALL.getCallTypeValue()];
        }

        private int getCsMtCallNum() {
            return mCsNums[CallTypeEnum.MT_CALL.getCallTypeValue()];
        }

        private int getImsMtCallNum() {
            return mImsNums[CallTypeEnum.MT_CALL.getCallTypeValue()];
        }

        private int getMtFailNum() {
            return mCsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.MT_FAIL.getCallTypeValue()];
        }

        private int getCallDropNum() {
            return mCsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()]
                + mImsNums[CallTypeEnum.CALL_DROP_FAIL.getCallTypeValue()];
        }

        private int getCallDropTotalNum() {
            return mCsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()]
                + mImsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        private int getCsCallDropTotalNum() {
            return mCsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        private int getImsCallDropTotalNum() {
            return mImsNums[CallTypeEnum.CALL_DROP.getCallTypeValue()];
        }

        /**
         * Total calls behind each statistic type. CS_DROP and the IMS drop types sum MO, MT and
         * drop rows, matching the drop-total maps used for the top-10 tables.
         */
        private int getTotalNum(CallStatisticEnum type) {
            int totalNum = 0;
            switch (type) {
                case CS_MO: {
                    totalNum = getCsMoCallNum();
                    break;
                }
                case CS_MT: {
                    totalNum = getCsMtCallNum();
                    break;
                }
                case CS_DROP: {
                    totalNum = getCsMoCallNum() + getCsMtCallNum() + getCsCallDropTotalNum();
                    break;
                }
                case IMS_MO: {
                    totalNum = getImsMoCallNum();
                    break;
                }
                case IMS_MT: {
                    totalNum = getImsMtCallNum();
                    break;
                }
                case IMS_DROP:
                case IMS_BSD: {
                    totalNum = getImsMoCallNum() + getImsMtCallNum() + getImsCallDropTotalNum();
                    break;
                }
                default: {
                    totalNum = 0;
                }
            }
            return totalNum;
        }

        /**
         * Failures for each statistic type; the drop types use the perceptible drop slot.
         */
        private int getAbnormalNum(CallStatisticEnum type) {
            int failNum = 0;
            switch (type) {
                case CS_MO: {
                    failNum = getCsMoFailCallNum();
                    break;
                }
                case CS_MT: {
                    failNum = getCsMtFailCallNum();
                    break;
                }
                case CS_DROP: {
                    failNum = getCsDropFailCallNum();
                    break;
                }
                case IMS_MO: {
                    failNum = getImsMoFailCallNum();
                    break;
                }
                case IMS_MT: {
                    failNum = getImsMtFailCallNum();
                    break;
                }
                case IMS_DROP: {
                    failNum = getImsDropFailCallNum();
                    break;
                }
                case IMS_BSD: {
                    failNum = getImsBsdCallNum();
                    break;
                }
                default: {
                    failNum = 0;
                }
            }
            return failNum;
        }
    }


    /**
     * Row of the top-10 table. The getters return strings for the XML builder, and mOrgin is
     * always 1.
     */
    public class DataStatisticInfo {
        private String mDetectItem;
        private String mRegionInfo;
        private int mAbnormalNum;
        private int mTotalNum;
        private int mOrgin = 1;

        public DataStatisticInfo(String detectItem, int abnormalNum, int totalNum,
            String regionInfo) {
            mDetectItem = detectItem;
            mAbnormalNum = abnormalNum;
            mTotalNum = totalNum;
            mRegionInfo = regionInfo;
        }

        public String getTotalNum() {
            return String.valueOf(mTotalNum);
        }

        public String getAbnormalNum() {
            return String.valueOf(mAbnormalNum);
        }

        public String getOrgin() {
            return String.valueOf(mOrgin);
        }

        public String getDetectItem() {
            return mDetectItem;
        }

        public String getRegionInfo() {
            return mRegionInfo;
        }
    }

    /**
     * Row of the top-three table, with the same shape as DataStatisticInfo.
     */
    public class CallStatisticInfo {
        private String mDetectItem;
        private String mRegionInfo;
        private int mAbnormalNum;
        private int mTotalNum;
        private int mOrgin = 1;
        public CallStatisticInfo(String detectItem, int abnormalNum, int totalNum,
            String regionInfo) {
            mDetectItem = detectItem;
            mAbnormalNum = abnormalNum;
            mTotalNum = totalNum;
            mRegionInfo = regionInfo;
        }

        public String getDetectItem() {
            return mDetectItem;
        }

        public String getRegionInfo() {
            return mRegionInfo;
        }

        public String getTotalNum() {
            return String.valueOf(mTotalNum);
        }

        public String getAbnormalNum() {
            return String.valueOf(mAbnormalNum);
        }

        public String getOrgin() { return String.valueOf(mOrgin); }
    }

    /**
     * One Call row as read by getRowValue; strings default to empty and ints to 0.
     */
    public class RowValue {
        private int mSimIndex = 0;
        private int mDisconnectCause = 0;
        private int mCallDuration = 0;
        private int mSignalStrength = 0;
        private int mSignalQuality = 0;

        private String mCallType = "";
        private String mTimeStamp = "";
        private String mNetworkRat = "";
        private String mLac = "";
        private String mCellId = "";
        private String mBaseId = "";
        private String msId = "";
        private String mnId = "";
        private String mCallMode = "";
        private String mMnc = "";
        private String mMcc = "";
        /**
         * Set by getStatisticInfo; true admits the row into the top-10 counts.
         */
        private boolean isProcessData;
        public String getNetworkRat() {
            return mNetworkRat;
        }

        public String getCallType() {
            return mCallType;
        }
    }
}
