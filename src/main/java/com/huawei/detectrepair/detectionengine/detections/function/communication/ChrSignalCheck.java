/*
 * Reads carrier-log tables through DbUtil and turns them into three outputs: a pass/fail verdict
 * on signal quality, a weekly bar chart of signal strength per SIM, and per-day network
 * statistics. signalCheck and parseSignalInfo load the SignalTime table into SignalStat, which
 * picks a main card and a sub card and judges the main card's 4G share. noService answers from the
 * per-card screen-on and abnormal out-of-service sums that this load produces, so a load must run
 * first. signalChartStats reads the last seven days of ProtocolTime rows into SignalDayStat,
 * scores each day on a 1-to-3 scale and hands a chart to DdtResultSaver. callTest scans chr_event
 * rows, reads their JSON payloads through RowValue and adds per-date counters into ResultInfo; for
 * detection flag 2 outside the final test it turns them into SignalDateCheck records saved as an
 * XML extra chart. Nothing in the class clears its accumulating fields, so sums and lists grow
 * with every call on the same instance.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.XmlNodeUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.ShaUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChrSignalCheck {
    private static final String TAG = "ChrSignalCheck";
    private static final int INITIAL_VALUE = -1;
    /**
     * Detect-item tags stamped on SignalDateCheck records; each of the seven getSignal* methods
     * called by getDataInfo uses exactly one of these strings.
     */
    private static final String NET_WORK_LOST_TAG = "8049030014";
    private static final String NET_WORK_4G_CAMP_TAG = "8049030015";
    private static final String NET_WORK_5G_CAMP_TAG = "8049030016";

    private static final String NET_WORK_5G_WEAK_TAG = "8049030017";
    private static final String NET_WORK_4G_WEAK_TAG = "8049030018";
    private static final String NET_WORK_3G_WEAK_TAG = "8049030019";
    private static final String NET_WORK_2G_WEAK_TAG = "8049030020";

    /**
     * Table and column names for SignalTime and ProtocolTime; both tables are read with the same
     * per-RAT column layout through getSignalInfoFromTb.
     */
    private static final String TB_NAME_SIGNAL_TIME = "SignalTime";
    private static final String TB_NAME_PROTOCOL_TIME = "ProtocolTime";
    private static final String COLUMN_NAME_CARD_INDEX = "CardIndex";
    private static final String COLUMN_NAME_START_TIME = "StartTime";
    private static final String COLUMN_NAME_START_WITH_TIME = "Time";
    private static final String COLUMN_NAME_TIME_NORMAL_OOS = "TimeNormalOos";
    private static final String COLUMN_NAME_TIME_ABNORMAL_OOS = "TimeAbnormalOos";
    private static final String COLUMN_NAME_TIME_SCREEN_ON = "TimeScreenOn";
    private static final String COLUMN_NAME_TIME_LTE_CA_IN_NET = "TimeLteCaInNet";
    /**
     * Suffixes joined as Time + enum constant name + suffix, so Lte with SigGrid0 reads column
     * TimeLteSigGrid0 and Cdma with LevelOther reads TimeCdmaLevelOther.
     */
    private static final String COLUMN_NAME_END_WITH_GRID_0 = "SigGrid0";
    private static final String COLUMN_NAME_END_WITH_GRID_1 = "SigGrid1";
    private static final String COLUMN_NAME_END_WITH_GRID_2 = "SigGrid2";
    private static final String COLUMN_NAME_END_WITH_GRID_3 = "SigGrid3";
    private static final String COLUMN_NAME_END_WITH_OTHER = "LevelOther";

    /**
     * noService answers true only when summed screen-on time is above this value and abnormal
     * out-of-service time is more than half of that screen-on time.
     */
    private static final long NO_SERVICE_TIME_SCEEN_ON = 3600;
    private static final double NO_SERVICE_ABNORMAL_RATE = 0.5;

    private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    /**
     * Day-score cut-offs on the 1-to-3 scale of calSignalPoint: a score of at least 2.5 is strong,
     * at least 1.5 is good, and anything lower is weak.
     */
    private static final float GOOD_POINTS_THRESHOLD = 1.5f;
    private static final float STRONG_POINTS_THRESHOLD = 2.5f;
    /**
     * Rounds day scores to two decimals by multiplying, rounding and dividing; the percentage text
     * comes from the DecimalFormat pattern below, which prints 0.3 as 30%.
     */
    private static final int PERCENTAGE_FORMATTING = 100;
    private static final String PERCENTAGE_FORMATTING_STRS = "#.##%";

    // find records from sqlite database with date lately
    private static final int DAY_OF_DETECT = 7;

    // query database
    private static final String QUERY_DATABASE_TABLE_CHR_EVENT = "chr_event";

    /**
     * Event-name fragments tested with contains in signalNetWorkLostCount; a row whose name
     * contains any of the three counts as a network-lost event.
     */
    private static final String NET_WORK_LOST_EVENT = "COVERAGE_LOST_NETWROK_PERFORMANCE_EVENT";
    private static final String EXCEPTION_MM_EVENT = "EXCEPTION_MM_EVENT";
    private static final String QCOM_MTK_NW_LOST_EVENT = "QCOM_MTK_NW_LOST_EVENT";

    /**
     * Only rows whose event name contains this string feed the camp-rate and weak-signal
     * statistics.
     */
    private static final String NETWORK_STATIC_EVENT = "NETWORK_STATIC_EVENT";

    private static final int THREE_TIMES_MULTIPLE = 3;
    private static final int TWO_TIMES_MULTIPLE = 2;
    private static final int ONE_WEEK_DAYS = 7;
    /**
     * Day-key format shared by mStartDate, the ResultInfo map keys and the chart dates; these keys
     * are fixed-width digits, so comparing them as plain strings orders them by date.
     */
    private static final String DATE_FORMAT_SIR = "yyyyMMdd";
    /**
     * Exact lengths that isProcessData requires: the hashed LAC and hashed cell ID must both be 44
     * characters and the PLMN 5 characters; any other length drops the row.
     */
    private static final int SHA256_LEN = 44;
    private static final int PLMN_LEN = 5;
    private static final String LAC = "LAC";
    private static final String CELL_ID = "CellID";

    /**
     * Keys inside the NetOnlineStatic object of a chr_event payload, read by the matching RowValue
     * getters.
     */
    private static final String TIME_GSM_IN_NET = "TimeGsmInNet";
    private static final String TIME_WCDMA_IN_NET = "TimeWcdmaInNet";
    private static final String TIME_TDS_IN_NET = "TimeTdsInNet";
    private static final String TIME_LTE_IN_NET = "TimeLteInNet";
    private static final String TIME_CDMA_IN_NET = "TimeCdmaInNet";
    private static final String TIME_HDR_IN_NET = "TimeHdrInNet";
    private static final String TIME_LTE_CA_IN_NET = "TimeLteCaInNet";
    private static final String TIME_NR_SA_IN_NET = "TimeNrSaInNet";
    private static final String TIME_NR_NSA_IN_NET = "TimeNrNsaInNet";
    private static final String TIME_NR_END_IN_NET = "TimeNrEndcInNet";
    private static final String TIME_NORMAL_OOS = "TimeNormalOos";
    private static final String TIME_SCREEN_ON = "TimeScreenOn";
    /**
     * Per-grid keys inside each SignalGridStatic entry; the 5G and 4G weak counts sum grids 0 to
     * 2, while the 3G and 2G weak counts sum grids 3 to 5.
     */
    private static final String TIME_SIG_GRID_0 = "TimeSigGrid0";
    private static final String TIME_SIG_GRID_1 = "TimeSigGrid1";
    private static final String TIME_SIG_GRID_2 = "TimeSigGrid2";
    private static final String TIME_SIG_GRID_3 = "TimeSigGrid3";
    private static final String TIME_SIG_GRID_4 = "TimeSigGrid4";
    private static final String TIME_SIG_GRID_5 = "TimeSigGrid5";

    // Attribute static
    private static final String COMMON_PARA_SENSITIVE_INFO = "CommonPara_Sensitive_Info";
    private static final String NET_ONLINE_STATIC = "NetOnlineStatic";
    private static final String SIGNAL_GRID_STATIC = "SignalGridStatic";
    private static final String JSON_PARA_EVENT_SCENARIO = "EventScenario";
    private static final String RAT_TYPE = "RatType";

    private static final String TAG_STATISTIC_DATA_BY_SIGNAL = "statisticDataBySignal";
    private static final int CARD1_INDEX = 0;
    private static final int CARD2_INDEX = 1;

    private static final String TYPE_NAME_BAR_CHART = "bar_chart";
    private static final String TIPS_NAME_FALSE = "false";
    /**
     * Filled by querySignalTime and summarised by updateSignalStat; check4g and noService both
     * read from it.
     */
    private SignalStat mSignalStat = new SignalStat();
    /**
     * Per-card, per-day signal sums filled by queryProtocolSignalTime and scored for the chart.
     */
    private SignalDayStat mSignalDayStat = new SignalDayStat();
    private String mSignalModule = "";
    private DbUtil mSignalDb = null;

    // Attribute
    private ResultInfo mResultInfo = new ResultInfo();
    /**
     * Lower bound on the day of accepted chr_event rows, in yyyyMMdd; callTest sets it before any
     * row is filtered.
     */
    private String mStartDate = "";
    /**
     * Earliest and latest accepted day seen by isProcessData; both start empty, the first accepted
     * row sets them, and they are written out as the date range of the saved table.
     */
    private String mStaticStartTime = "";
    private String mStaticEndTime = "";
    // Attribute
    private Context mContext = null;
    /**
     * Records built by the getSignal* methods, in the order getDataInfo calls them, and handed to
     * XmlNodeUtil by saveStatisticInfo.
     */
    private List<SignalDateCheck> signalDateCheckList = new ArrayList<>();
    /**
     * Running sums over SignalTime rows for card indices 0 and 1, added with += in
     * updateSignalStat and read by noService; loading a second time adds the same rows again.
     */
    private long timeScreenOnCard1 = 0;
    private long timeAbNormalOosCard1 = 0;
    private long timeScreenOnCard2 = 0;
    private long timeAbNormalOosCard2 = 0;

    /**
     * Detection stage. With 1, analysis4G files its entry under the communication module. Only 2
     * makes callTest build and save statistics and return false.
     */
    private int mDetectFlag;

    /**
     * constructor method
     *
     * @param flag detection stage flag
     */
    public ChrSignalCheck(int flag) {
        mDetectFlag = flag;
    }

    /**
     * Initialize and collect signal information, then check the 4G rate
     *
     * @param context Application Environment
     * @param chrDb  DbUtil instance
     * @return true or false
     */
    public boolean signalCheck(Context context, DbUtil chrDb) {
        mSignalModule = context.getString(R.string.module_signal);
        // A missing table or failed query leaves the result true, so absent data never fails this
        // check. Only a loaded table reaches the 4G analysis, and updateSignalStat must pick the
        // main card before that.
        if (querySignalTime(chrDb)) {
            mSignalStat.updateSignalStat();
            return check4g();
        }
        return true;
    }

    /**
     * Loads SignalTime without judging it, so that noService can be asked afterwards. Returns
     * false for a null database or an unreadable table, and true once the stats are updated.
     */
    public boolean parseSignalInfo(DbUtil chrDb) {
        mSignalDb = chrDb;
        if (chrDb == null) {
            return false;
        }

        if (querySignalTime(chrDb)) {
            mSignalStat.updateSignalStat();
            return true;
        }
        return false;
    }

    /**
     * Turns each SignalTime row into a CardSignalDesc holding its screen-on and out-of-service
     * times and one SignalDesc per RAT, then appends it to mSignalStat. Returns true only when the
     * whole cursor was read; a missing column or database error gives false, but rows already
     * appended stay in the list. The cursor is closed in finally on every path.
     */
    private boolean querySignalTime(DbUtil chrDb) {
        boolean ret = false;
        if (chrDb == null || !chrDb.isExistsTable(TB_NAME_SIGNAL_TIME)) {
            Log.e(TAG, "Table SignalTime doesnot exist!");
            return false;
        }

        String sql = "select * from " + TB_NAME_SIGNAL_TIME;
        Cursor cursor = null;
        try {
            cursor = chrDb.query(sql);
            if (cursor == null) {
                Log.e(TAG, "read null from Cursor!");
                return false;
            }

            Log.i(TAG, "SignalTime record number:" + cursor.getCount());
            // Rows are appended and never replaced, so calling again on the same instance counts
            // them twice.
            while (cursor.moveToNext()) {
                CardSignalDesc cardSignal = new CardSignalDesc(
                        cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CARD_INDEX)));
                cardSignal.mTimeNormalOos = cursor
                        .getInt(cursor.getColumnIndex(COLUMN_NAME_TIME_NORMAL_OOS));
                cardSignal.mTimeAbNormalOos = cursor
                        .getInt(cursor.getColumnIndex(COLUMN_NAME_TIME_ABNORMAL_OOS));
                cardSignal.mTimeScreenOn = cursor
                        .getInt(cursor.getColumnIndex(COLUMN_NAME_TIME_SCREEN_ON));
                cardSignal.addSignalInfo(SignalTypeEnum.Gsm.getSignalTypeValue(),
                        getSignalInfoFromTb(cursor, SignalTypeEnum.Gsm));
                cardSignal.addSignalInfo(SignalTypeEnum.Wcdma.getSignalTypeValue(),
                        getSignalInfoFromTb(cursor, SignalTypeEnum.Wcdma));
                cardSignal.addSignalInfo(SignalTypeEnum.Tds.getSignalTypeValue(),
                        getSignalInfoFromTb(cursor, SignalTypeEnum.Tds));
                cardSignal.addSignalInfo(SignalTypeEnum.Lte.getSignalTypeValue(),
                        getSignalInfoFromTb(cursor, SignalTypeEnum.Lte));
                cardSignal.addSignalInfo(SignalTypeEnum.Cdma.getSignalTypeValue(),
                        getSignalInfoFromTb(cursor, SignalTypeEnum.Cdma));
                cardSignal.addSignalInfo(SignalTypeEnum.Hdr.getSignalTypeValue(),
                        getSignalInfoFromTb(cursor, SignalTypeEnum.Hdr));
                mSignalStat.addCardSignal(cardSignal);
            }
            ret = true;
        } catch (IllegalArgumentException e) {
            ret = false;
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException e) {
            ret = false;
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException e) {
            ret = false;
            Log.e(TAG, "Failed to get database data");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Builds one RAT's SignalDesc from the current row. Grids 0 and 1 make the weak time. Grid 2,
     * or grid 3 for Cdma, makes the middle band. LevelOther, plus TimeLteCaInNet for Lte when that
     * column exists, is stored as the strong time. Example for Lte with grid0 10, grid1 20, grid2
     * 30, LevelOther 40 and no CA column: weak 30, strong 40, total 100.
     */
    private SignalDesc getSignalInfoFromTb(Cursor cursor, SignalTypeEnum type) {
        int gridTimeLow = cursor
                .getInt(cursor.getColumnIndex("Time" + type.toString() + COLUMN_NAME_END_WITH_GRID_0));
        gridTimeLow += cursor
                .getInt(cursor.getColumnIndex("Time" + type.toString() + COLUMN_NAME_END_WITH_GRID_1));
        int gridTimeHigh = type == SignalTypeEnum.Cdma
                ? cursor.getInt(cursor.getColumnIndex("Time" + type.toString() + COLUMN_NAME_END_WITH_GRID_3))
                : cursor.getInt(cursor.getColumnIndex("Time" + type.toString() + COLUMN_NAME_END_WITH_GRID_2));
        int timeOther = cursor.getInt(cursor.getColumnIndex("Time" + type.toString() + COLUMN_NAME_END_WITH_OTHER));
        // The CA column is read only when getColumnIndex finds it, so tables without it still
        // load.
        if (type == SignalTypeEnum.Lte && cursor.getColumnIndex(COLUMN_NAME_TIME_LTE_CA_IN_NET) != -1) {
            timeOther += cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TIME_LTE_CA_IN_NET));
        }
        // The middle band is not stored on its own; calSignalPoint gets it back as total minus
        // strong minus weak, 30 in the example above.
        int timeTotal = timeOther + gridTimeHigh + gridTimeLow;
        return new SignalDesc(type, timeTotal, timeOther, gridTimeLow);
    }

    private boolean check4g() {
        // 若支持5g,则不进行4g检测
        if (DetectUtil.isSupport5G()) {
            return true;
        }
        // Returns false, and records an entry, when the main card's 4G share is below one half.
        return mSignalStat.analysis4G();
    }

    /**
     * generate data for creating signal trend by one week.
     *
     * @param context Application Environment
     * @param chrDb   DbUtil instance
     */
    public void signalChartStats(Context context, DbUtil chrDb) {
        if (context == null || chrDb == null) {
            Log.d(TAG, "context is null or chrDbUtil is null");
            return;
        }

        // 查询近7天中每天的数据
        String curDate = DateUtil.getDaysAgoStart(DAY_OF_DETECT, "yyyyMMddHHmmss");
        Log.i(TAG, "signalChartStats start Days " + curDate);
        String sql = "select * from " + TB_NAME_PROTOCOL_TIME + " where " + COLUMN_NAME_START_TIME + " >= ?";
        String[] args = new String[] {curDate};
        if (!queryProtocolSignalTime(chrDb, sql, args)) {
            Log.i(TAG, "no chart to added");
            return;
        }

        // Charts card 0, then card 1. An empty score map returns from the whole method, so when
        // card 0 has no days, card 1 is not charted either.
        for (int index = CARD1_INDEX; index <= CARD2_INDEX; index++) {
            Map<String, Float> mapSignal = mSignalDayStat.calSignalPoint(index);
            Log.i(TAG, "cardIdx " + index + " " + mapSignal.size());
            if (mapSignal.size() == 0) {
                return;
            }
            DdtChartOther chart = new DdtChartOther("ItemParent");
            // addItemDataLists assigns x positions by walking the keys in the order this sort
            // leaves them.
            mapSignal = SortHashMap.sortMapByKey(mapSignal, false);

            String partStr = getSignalInfo(context, index);
            chart.setData("label", context.getString(R.string.comm_signal)).setData("title", partStr)
                .setData("xTitle", context.getString(R.string.date))
                .setData("yTitle", context.getString(R.string.comm_points));
            DdtChartOther.ChartItem itemStrong = new DdtChartOther.ChartItem();
            itemStrong.setData("legend", context.getString(R.string.comm_signal_strong))
                .setData("type", TYPE_NAME_BAR_CHART).setData("tips", TIPS_NAME_FALSE);
            // Three reference lines at 2.5, 1.5 and 0.5 mark the strong, good and weak levels;
            // each one's third argument matches the code its bar series passes in addItemDataLists
            // (0, 3 and 1).
            chart.addStandLine(String.valueOf(STRONG_POINTS_THRESHOLD), context.getString(R.string.comm_signal_strong),
                "0");
            DdtChartOther.ChartItem itemGood = new DdtChartOther.ChartItem();
            itemGood.setData("legend", context.getString(R.string.comm_signal_good))
                .setData("type", TYPE_NAME_BAR_CHART).setData("tips", TIPS_NAME_FALSE);
            chart.addStandLine(String.valueOf(GOOD_POINTS_THRESHOLD), context.getString(R.string.comm_signal_good),
                "3");
            DdtChartOther.ChartItem itemWeak = new DdtChartOther.ChartItem();
            itemWeak.setData("legend", context.getString(R.string.comm_signal_weak)).setData("type", TYPE_NAME_BAR_CHART)
                .setData("tips", TIPS_NAME_FALSE);
            chart.addStandLine("0.5", context.getString(R.string.comm_signal_weak),
                "1");
            // 将Map中的数据放入对应的Item中
            addItemDataLists(mapSignal, chart, itemStrong, itemGood, itemWeak);
        }
    }

    /**
     * Prefixes the strength title with the SIM label for index 0 or 1; any other index returns the
     * bare title.
     */
    private String getSignalInfo(Context context, int index) {
        String partStr = context.getString(R.string.comm_chart_signal_strength);
        if (index == CARD1_INDEX) {
            partStr = context.getString(R.string.sim_0) + partStr;
        }

        if (index == CARD2_INDEX) {
            partStr = context.getString(R.string.sim_1) + partStr;
        }
        return partStr;
    }

    // 将Map中的数据转换为Chart的数据List
    private void addItemDataLists(Map<String, Float> mapSignal, DdtChartOther chart, DdtChartOther.ChartItem itemStrong,
        DdtChartOther.ChartItem itemGood, DdtChartOther.ChartItem itemWeak) {
        // At most seven entries are plotted. The day counter starts at min(7, size) and counts
        // down to 1, so with ten dates only the first seven in map order get positions 7 to 1, and
        // with three dates they get 3, 2 and 1.
        int day = DAY_OF_DETECT;
        if (DAY_OF_DETECT > mapSignal.size()) {
            day = mapSignal.size();
        }
        boolean isEmpty = true;
        for (Map.Entry<String, Float> entry : mapSignal.entrySet()) {
            if (day < 1) {
                break;
            }
            String key = entry.getKey();
            String dateStr = ChrUtil.format(key);
            chart.addCommonxLabel(day, dateStr);
            float value = mapSignal.get(key);
            // The chart is saved only if at least one day scored above zero; a day with no
            // in-network time scores 0.
            if (value > 0.0f) {
                isEmpty = false;
            }
            // new BigDecimal(float) keeps the exact binary value, and 2.5 and 1.5 are exact in
            // binary, so a score of exactly 2.5 lands in strong. Example: 2.1 goes to good and 1.2
            // to weak.
            if (new BigDecimal(value).compareTo(new BigDecimal(STRONG_POINTS_THRESHOLD)) >= 0) {
                itemStrong.addItemData(day, dateStr, 0, value + "");
            } else if (new BigDecimal(value).compareTo(new BigDecimal(GOOD_POINTS_THRESHOLD)) >= 0) {
                itemGood.addItemData(day, dateStr, 3, value + "");
            } else {
                itemWeak.addItemData(day, dateStr, 1, value + "");
            }
            day--;
        }
        chart.addItemDataList(itemStrong);
        chart.addItemDataList(itemGood);
        chart.addItemDataList(itemWeak);

        // The chart is registered under CallTest only when some score is positive and at least one
        // series received a point.
        if (!isEmpty && (itemStrong.hasData() || itemGood.hasData() || itemWeak.hasData())) {
            DdtResultSaver.getInstance().addChart("CallTest", chart);
        }
    }

    /**
     * 根据start_time筛选，保存每一天的信号强度，准备输出到界面。
     *
     * @param chrDb {@link DbUtil}
     * @param sql query statement
     * @param args query arguments
     * @return true-operate success，false-operate fail
     */
    private boolean queryProtocolSignalTime(DbUtil chrDb, String sql, String[] args) {
        if (!chrDb.isExistsTable(TB_NAME_PROTOCOL_TIME)) {
            return false;
        }
        // The query runs outside the try block, so only errors raised while reading rows are
        // caught below; an empty result closes the cursor at once and returns false.
        Cursor cursor = chrDb.query(sql, args);
        if (cursor == null) {
            Log.e(TAG, "read null from ProtocolTime!");
            return false;
        }

        if (cursor.getCount() == 0) {
            Log.e(TAG, "getCount is zero from ProtocolTime!");
            cursor.close();
            return false;
        }

        boolean ret = false;
        try {
            while (cursor.moveToNext()) {
                String startTime = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_START_TIME));
                // All six RATs of one row are summed into one untyped SignalDesc, so a day's score
                // mixes every technology the row recorded.
                SignalDesc signalDesc = new SignalDesc();
                signalDesc.addSignal(getSignalInfoFromTb(cursor, SignalTypeEnum.Gsm));
                signalDesc.addSignal(getSignalInfoFromTb(cursor, SignalTypeEnum.Wcdma));
                signalDesc.addSignal(getSignalInfoFromTb(cursor, SignalTypeEnum.Tds));
                signalDesc.addSignal(getSignalInfoFromTb(cursor, SignalTypeEnum.Lte));
                signalDesc.addSignal(getSignalInfoFromTb(cursor, SignalTypeEnum.Cdma));
                signalDesc.addSignal(getSignalInfoFromTb(cursor, SignalTypeEnum.Hdr));
                // StartTime is reduced to its yyyyMMdd day, so rows of the same day and card merge
                // in addSignalDesc.
                String date = DateUtil.getDateString(DateUtil.dateStr2Lng(startTime), DATE_FORMAT_SIR);
                int index = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CARD_INDEX));
                mSignalDayStat.addSignalDesc(index, date, signalDesc);
                // ret turns true with the first stored row and stays true if a later row throws,
                // so the caller charts the rows read up to that point.
                ret = true;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
        } finally {
            cursor.close();
        }
        return ret;
    }

    /**
     * Answers from sums that a load through querySignalTime fills in; before any load both sums
     * are zero and the answer is false.
     */
    public boolean noService(int index) {
        if (mSignalStat != null) {
            return mSignalStat.noService(index);
        } else {
            Log.d(TAG, "mSignalStat is null");
            return false;
        }
    }

    /**
     * Holds every loaded SignalTime row and derives main-card and sub-card totals from them;
     * analysis4G reads only the main-card totals.
     */
    private class SignalStat {
        /**
         * Card index handled as an extra card: its 4G and 3G times are folded into the main
         * card's. The same value is passed as the card number of the 4G entry.
         */
        private static final int CARD_ID = 2;
        private static final int COLLECTION_DEFAULT_LENGTH = 10;
        /**
         * A main-card 4G share below this fraction produces an entry and a false result.
         */
        private static final float NET_STANDARD_STRONG_THRESHOLD = 0.5f;
        private List<CardSignalDesc> mSignalInfoList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        private long mMainCardTotal = 0;
        private long mMainCard4gStrong = 0;
        private long mMainCard4gTotal = 0;
        private long mMainCard3gStrong = 0;
        private long mMainCard3gTotal = 0;
        private long mMainCard2gStrong = 0;
        private long mMainCard2gTotal = 0;

        private long mSubCardTotal = 0;
        private long mSubCard4gStrong = 0;
        private long mSubCard4gTotal = 0;
        private long mSubCard3gStrong = 0;
        private long mSubCard3gTotal = 0;
        private long mSubCard2gStrong = 0;
        private long mSubCard2gTotal = 0;

        void addCardSignal(CardSignalDesc cardInfo) {
            mSignalInfoList.add(cardInfo);
        }

        /**
         * Walks all loaded rows once. Rows for cards 0 and 1 add to the instance-level sums used
         * by noService. Every row except card index 2 competes for main: the first becomes main,
         * and a later row with more 4G time demotes it to sub; otherwise the later row becomes
         * sub. Example: card 0 with 4G 100, then card 1 with 4G 300, gives main card 1 and sub
         * card 0.
         */
        void updateSignalStat() {
            CardSignalDesc cardMain = null;
            CardSignalDesc cardSub = null;
            CardSignalDesc cardExtra = null;
            for (CardSignalDesc cardInfo : mSignalInfoList) {
                if (cardInfo.mCardId == 0) {
                    timeScreenOnCard1 += cardInfo.mTimeScreenOn;
                    timeAbNormalOosCard1 += cardInfo.mTimeAbNormalOos;
                } else if (cardInfo.mCardId == 1) {
                    timeScreenOnCard2 += cardInfo.mTimeScreenOn;
                    timeAbNormalOosCard2 += cardInfo.mTimeAbNormalOos;
                } else {
                    Log.d(TAG, "CardIndex special");
                }

                if (cardInfo.mCardId == CARD_ID) {
                    cardExtra = cardInfo;
                } else {
                    if (cardMain == null) {
                        cardMain = cardInfo;
                    } else if (cardInfo.m4gTotalTime > cardMain.m4gTotalTime) {
                        cardSub = cardMain;
                        cardMain = cardInfo;
                    } else {
                        cardSub = cardInfo;
                    }
                }
            }

            // The main total is screen-on minus normal out-of-service time, so 1200 and 200 give
            // 1000.
            if (cardMain != null) {
                mMainCardTotal = (cardMain.mTimeScreenOn - cardMain.mTimeNormalOos);
                mMainCard4gStrong = cardMain.m4gGoodTime;
                mMainCard4gTotal = cardMain.m4gTotalTime;
                mMainCard3gStrong = cardMain.m3GsGoodTime;
                mMainCard3gTotal = cardMain.m3gTotalTime;
                mMainCard2gStrong = cardMain.m2gGoodTime;
                mMainCard2gTotal = cardMain.m2gTotalTime;
            }
            // Card index 2 adds only its 4G and 3G times on top of the main card's; with no main
            // card, these sums start from zero.
            if (cardExtra != null) {
                mMainCard4gStrong += cardExtra.m4gGoodTime;
                mMainCard4gTotal += cardExtra.m4gTotalTime;
                mMainCard3gStrong += cardExtra.m3GsGoodTime;
                mMainCard3gTotal += cardExtra.m3gTotalTime;
            }

            if (cardSub != null) {
                mSubCardTotal = (cardSub.mTimeScreenOn - cardSub.mTimeNormalOos);
                mSubCard4gStrong = cardSub.m4gGoodTime;
                mSubCard4gTotal = cardSub.m4gTotalTime;
                mSubCard3gStrong = cardSub.m3GsGoodTime;
                mSubCard3gTotal = cardSub.m3gTotalTime;
                mSubCard2gStrong = cardSub.m2gGoodTime;
                mSubCard2gTotal = cardSub.m2gTotalTime;
            }
        }

        /**
         * Example: a main total of 1000 with 4G total 300 gives 0.3, which is below 0.5, so an
         * entry carrying 30% is saved and false is returned. A 4G total of 1500 gives 1.5, capped
         * to 1, which passes. A non-positive main total, as when no rows were loaded, passes
         * without an entry.
         */
        boolean analysis4G() {
            // Flag 1 files the entry under communication; every other flag files it under
            // CallTest.
            String module =
                mDetectFlag == 1 ? "communication"
                    : "CallTest";
            // 主卡没有有效在网时长时，不做判定，视为通过
            if (mMainCardTotal <= 0) {
                return true;
            }
            // 主卡4G网络占比
            float rate = (float) mMainCard4gTotal / mMainCardTotal;
            if (rate > 1) {
                rate = 1;
            }
            if (rate < NET_STANDARD_STRONG_THRESHOLD) {
                List<String> extraInfo = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
                extraInfo.add(new DecimalFormat(PERCENTAGE_FORMATTING_STRS).format(rate));
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvidDescExtra(module, "804002014",
                        "504002014", extraInfo, CARD_ID);
                return false;
            }
            return true;
        }

        /**
         * Index 1 selects the sums for card index 1; every other index, not only 0, uses the card
         * index 0 sums. A zero screen-on or abnormal time returns false before any division.
         * Example: screen-on 4000 with abnormal 2500 gives 0.625, above 0.5, so true. Screen-on
         * 3000 is not above 3600, so the answer is false whatever the abnormal time.
         */
        private boolean noService(int index) {
            long timeScreenOn = timeScreenOnCard1;
            long timeAbNormalOos = timeAbNormalOosCard1;

            if (index == CARD2_INDEX) {
                timeScreenOn = timeScreenOnCard2;
                timeAbNormalOos = timeAbNormalOosCard2;
            }
            Log.d(TAG, "mSignalStat index:" + index + ", timeScreenOn:" + timeScreenOn + ",timeAbNormalOos:"
                + timeAbNormalOos);

            if (timeScreenOn == 0 || timeAbNormalOos == 0) {
                return false;
            }

            if (timeScreenOn > NO_SERVICE_TIME_SCEEN_ON
                && ((double) timeAbNormalOos / timeScreenOn) > NO_SERVICE_ABNORMAL_RATE) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Each value equals the constant's position and its slot in mSignalDescs. getSignalInfoFromTb
     * builds column names from the constant names, so renaming a constant changes which columns
     * are read.
     */
    private enum SignalTypeEnum {
        Gsm(0), // GSM Signal type
        Wcdma(1), // Wcdma Signal type
        Tds(2), // TDS signal type
        Lte(3), // LTE Signal type
        Cdma(4), // CDMA Signal type
        Hdr(5); // HDR Signal type

        private final int signalTypeValue;

        SignalTypeEnum(int signalTypeValue) {
            this.signalTypeValue = signalTypeValue;
        }

        public int getSignalTypeValue() {
            return signalTypeValue;
        }
    }

    /**
     * One SignalTime row: card index, screen-on and out-of-service times, the per-RAT SignalDesc
     * slots, and 4G, 3G and 2G sums grouped by getTypeName.
     */
    private class CardSignalDesc {
        private static final String NET_TYPE_4G = "4G";
        private static final String NET_TYPE_3G = "3G";
        private static final String NET_TYPE_2G = "2G";

        long m4gGoodTime = 0;
        long m4gTotalTime = 0;
        long m3GsGoodTime = 0;
        long m3gTotalTime = 0;
        long m2gGoodTime = 0;
        long m2gTotalTime = 0;

        private int mCardId = 0;
        private int mTimeScreenOn = 0;
        private int mTimeNormalOos = 0;
        private int mTimeAbNormalOos = 0;
        /**
         * Sized from the enum, so each SignalTypeEnum value has exactly one slot.
         */
        private SignalDesc[] mSignalDescs = new SignalDesc[SignalTypeEnum.values().length];

        CardSignalDesc(int index) {
            mCardId = index;
        }

        /**
         * Stores the signal in its slot when the index is in range, then adds its strong and total
         * times to the bucket that getTypeName names. A zero-total signal is still stored but adds
         * nothing. Example: Lte with strong 40 and total 100 adds 40 to m4gGoodTime and 100 to
         * m4gTotalTime; Wcdma, Tds and Hdr all land in the 3G sums.
         */
        void addSignalInfo(int index, SignalDesc signal) {
            if (index >= 0 && index < mSignalDescs.length) {
                mSignalDescs[index] = signal;
            }

            if (signal.mTotalTime == 0) {
                return;
            }

            if (signal.getTypeName().equals(NET_TYPE_4G)) {
                m4gGoodTime += signal.mStrongTime;
                m4gTotalTime += signal.mTotalTime;
            }

            if (signal.getTypeName().equals(NET_TYPE_3G)) {
                m3GsGoodTime += signal.mStrongTime;
                m3gTotalTime += signal.mTotalTime;
            }

            if (signal.getTypeName().equals(NET_TYPE_2G)) {
                m2gGoodTime += signal.mStrongTime;
                m2gTotalTime += signal.mTotalTime;
            }
        }
    }

    /**
     * Time split for one RAT, or a sum over several via addSignal: total, strong (the LevelOther
     * band) and weak (grids 0 and 1). Whatever remains of the total is the middle band.
     */
    private class SignalDesc {
        private static final String NET_TYPE_4G = "4G";
        private static final String NET_TYPE_3G = "3G";
        private static final String NET_TYPE_2G = "2G";

        private SignalTypeEnum mType;
        private int mTotalTime;
        private int mStrongTime;
        private int mWeakTime;

        /**
         * Leaves mType null. This form is used only as the per-row accumulator in
         * queryProtocolSignalTime, and nothing on that path calls getTypeName.
         */
        SignalDesc() {
            mTotalTime = 0;
            mWeakTime = 0;
            mStrongTime = 0;
        }

        SignalDesc(SignalTypeEnum type, int totalTime, int strongTime, int weakTime) {
            mType = type;
            mTotalTime = totalTime;
            mStrongTime = strongTime;
            mWeakTime = weakTime;
        }

        /**
         * Adds all three counters of the other signal regardless of its type, so different RATs
         * collapse into one total.
         */
        public void addSignal(SignalDesc signal) {
            if (signal == null) {
                Log.d(TAG, "signalDesc is null");
                return;
            }
            // add weak time
            mWeakTime += signal.mWeakTime;
            // add strong time
            mStrongTime += signal.mStrongTime;
            // add total time
            mTotalTime += signal.mTotalTime;
        }

        /**
         * Maps the RAT to the bucket CardSignalDesc sums into: Lte is 4G, Cdma and Gsm are 2G, and
         * Hdr, Tds and Wcdma are 3G.
         */
        public String getTypeName() {
            switch (mType) {
                case Lte:
                    return NET_TYPE_4G;
                case Cdma:
                case Gsm:
                    return NET_TYPE_2G;
                case Hdr:
                case Tds:
                case Wcdma:
                    return NET_TYPE_3G;
                default:
                    break;
            }
            return "";
        }
    }

    /**
     * Two insertion-ordered maps, slot 0 for card index 0 and slot 1 for card index 1, each keyed
     * by yyyyMMdd day.
     */
    class SignalDayStat {
        private List<LinkedHashMap<String, SignalDesc>> mDayStates = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);

        SignalDayStat() {
            mDayStates.add(new LinkedHashMap<String, SignalDesc>(MAP_DEFAULT_INITIAL_CAPACITY));
            mDayStates.add(new LinkedHashMap<String, SignalDesc>(MAP_DEFAULT_INITIAL_CAPACITY));
        }

        /**
         * Other card indices are dropped. The first SignalDesc of a day becomes the map value, and
         * later ones for that day are added into that same object.
         */
        private void addSignalDesc(int index, String date, SignalDesc signalDesc) {
            if (index != 0 && index != 1) {
                return;
            }
            LinkedHashMap<String, SignalDesc> cardSignal = mDayStates.get(index);
            if (!cardSignal.containsKey(date)) {
                cardSignal.put(date, signalDesc);
            } else {
                SignalDesc signal = cardSignal.get(date);
                signal.addSignal(signalDesc);
            }
        }

        /**
         * Scores each day as a time-weighted mean: 3 for strong, 2 for the middle band, 1 for
         * weak, rounded to two decimals. A day with zero total scores 0. Example: total 100,
         * strong 40, weak 30 gives 0.4*3 + 0.3*2 + 0.3*1 = 2.1. An index outside 0 and 1 yields an
         * empty map.
         */
        private Map<String, Float> calSignalPoint(int index) {
            LinkedHashMap<String, SignalDesc> signal = null;
            if (index < mDayStates.size()) {
                signal = mDayStates.get(index);
            }
            Map<String, Float> mapSignal = new LinkedHashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
            if (signal == null) {
                return mapSignal;
            }
            for (Map.Entry<String, SignalDesc> entry : signal.entrySet()) {
                float result = 0;
                SignalDesc signalDesc = entry.getValue();
                if (signalDesc.mTotalTime != 0) {
                    result = ((float) signalDesc.mStrongTime / signalDesc.mTotalTime) * 3
                        + ((float) (signalDesc.mTotalTime - signalDesc.mStrongTime - signalDesc.mWeakTime)
                        / signalDesc.mTotalTime) * 2
                        + ((float) signalDesc.mWeakTime / signalDesc.mTotalTime) * 1;
                }
                // Example of the rounding: 2.1234 times 100 is 212.34, which rounds to 212 and
                // divides back to 2.12.
                mapSignal.put(entry.getKey(), (float) Math.round(result * PERCENTAGE_FORMATTING) / PERCENTAGE_FORMATTING);
            }
            return mapSignal;
        }

    }

    /**
     * 信号告警检测检测，通话检测
     *
     * @param context {@link Context}
     * @param chrDb {@link DbUtil}
     * @return 操作结果 true - 检测通过 false - 检测不通过
     */
    public boolean callTest(Context context, DbUtil chrDb) {
        Log.d(TAG, "Enter signalCheck callTest");
        mContext = context;
        // A missing context, database or chr_event table counts as a pass.
        if (context == null || chrDb == null || !chrDb.isExistsTable(QUERY_DATABASE_TABLE_CHR_EVENT)) {
            Log.d(TAG, "Instance is null or table chr_event does not exist!");
            return true;
        }

        // ChrUtil.getStartTimeStamp computes the lower Timestamp bound from the given descending
        // query; mStartDate below applies a separate seven-day cut inside isProcessData.
        String timeStamp = ChrUtil
            .getStartTimeStamp(chrDb, "select Timestamp from chr_event order by Timestamp Desc", 15,
                "yyyyMMddHHmmss");
        DateTimeFormatter df = DateTimeFormatter.ofPattern(DATE_FORMAT_SIR);
        LocalDateTime now = LocalDateTime.now();
        // Seven days before the device clock's current time, kept as a yyyyMMdd string; rows on
        // that day are still accepted, because isProcessData rejects only earlier days.
        LocalDateTime pastDay = now.minusDays(ONE_WEEK_DAYS);
        mStartDate = df.format(pastDay);

        String sql = "select * from " + QUERY_DATABASE_TABLE_CHR_EVENT + " where Timestamp >= ? order by Timestamp Desc";
        // try-with-resources closes the cursor. Rows arrive newest first, and putMapForString
        // keeps the last write, so each day's stored PLMN comes from that day's oldest accepted
        // row.
        try (Cursor cursor = chrDb.query(sql, new String[] {timeStamp})) {
            if (cursor == null) {
                Log.d(TAG, "read null from Cursor!");
                return true;
            }
            while (cursor.moveToNext()) {
                // A fresh RowValue is made for each row. Rows with unreadable columns or an empty
                // event name or timestamp come back empty and are skipped.
                RowValue rowValue = getRowValue(new RowValue(), cursor).orElse(null);
                if (rowValue != null && isProcessData(rowValue)) {
                    processData(rowValue);
                }
            }
        } catch (SQLException e) {
            Log.e(TAG, "SQL exception !");
        }

        // Only detection flag 2 outside the final test goes on to build and save statistics; every
        // other case returns true after the scan, and the collected maps are not turned into
        // records.
        if (mDetectFlag != 2 || DetectHelper.isFinalTest()) {
            return true;
        }

        // The false result that follows does not depend on what the collected data contains.
        getDataInfo();

        saveStatisticInfo("CallTest");

        return false;
    }

    /**
     * Accepts a row only when it has an event name and timestamp, its yyyyMMdd day is not before
     * mStartDate, its hashed cell ID and LAC are 44 characters, and its PLMN is 5. The day range
     * is widened before the cell, LAC and PLMN check, so rows rejected by that check still stretch
     * mStaticStartTime and mStaticEndTime.
     */
    private boolean isProcessData(RowValue rowValue) {
        if (NullUtil.isNull(rowValue.mEventName) || NullUtil.isNull(rowValue.mTimeStamp)) {
            return false;
        }
        // the first 8 characters of the timestamp are the date (yyyyMMdd)
        if (rowValue.mTimeStamp.length() < 8) {
            return false;
        }
        String date = rowValue.mTimeStamp.substring(0, 8);
        // Plain string comparison works because both sides are 8-digit yyyyMMdd values; a day
        // ending in 01 sorts before one ending in 08 of the same month.
        if (date.compareTo(mStartDate) < 0) {
            return false;
        }

        if (NullUtil.isNull(mStaticStartTime)) {
            mStaticStartTime = date;
            mStaticEndTime = date;
        }

        if (date.compareTo(mStaticStartTime) < 0) {
            mStaticStartTime = date;
        }

        if (date.compareTo(mStaticEndTime) > 0) {
            mStaticEndTime = date;
        }

        // getCellId and getLac parse the JSON on every call; when the sensitive-info block is
        // missing they return an empty string, whose length fails this check.
        return rowValue.getCellId() != null && rowValue.getCellId().length() == SHA256_LEN &&
            rowValue.getLac() != null && rowValue.getLac().length() == SHA256_LEN &&
            rowValue.getPlmn() != null && rowValue.getPlmn().length() == PLMN_LEN;
    }

    /**
     * Every accepted row goes through all seven aggregators, and each one tests the event name
     * itself; a row feeds the network-lost count, the six NETWORK_STATIC_EVENT statistics, or both
     * if its name contains both strings.
     */
    private void processData(RowValue rowValue) {
        signalNetWorkLostCount(rowValue);
        signal4gCampRate(rowValue);
        signal5gCampRate(rowValue);
        signal5gWeak(rowValue);
        signal4gWeak(rowValue);
        signal3gWeak(rowValue);
        signal2gWeak(rowValue);
    }

    /**
     * Counts network-lost events per day and keeps the day's PLMN. The scenario test is
     * String.contains on the joined constant, so any scenario text that appears inside that string
     * matches.
     */
    private void signalNetWorkLostCount(RowValue rowValue) {
        if ((rowValue.mEventName.contains(NET_WORK_LOST_EVENT) || rowValue.mEventName.contains(EXCEPTION_MM_EVENT)
            || rowValue.mEventName.contains(QCOM_MTK_NW_LOST_EVENT)) && (
            ResultInfo.NET_WORK_LOST_EVENT_SCENARIO.contains(rowValue.getEventScenario()))) {
            String map = rowValue.getFormatDate();
            String plmn = rowValue.getPlmn();
            putMap(mResultInfo.mDateNetWorkLost, map);
            putMapForString(mResultInfo.mDateNetWorkLostPlmn, map, plmn);
        }
    }

    /**
     * Adds, per day, the LTE plus LTE CA time as the abnormal value and screen-on minus normal
     * out-of-service as the total. Example: LTE 300, CA 100, screen-on 1200 and normal OOS 200 add
     * 400 and 1000. Zero values still create keys, so the abnormal and total maps always share
     * keys, which the get-and-unbox in getSignal4gCampRate depends on.
     */
    private void signal4gCampRate(RowValue rowValue) {
        if (rowValue.mEventName.contains(NETWORK_STATIC_EVENT)) {
            String map = rowValue.getFormatDate();
            int valueAbnormal = rowValue.getTimeLteInNet() + rowValue.getTimeLteCaInNet();
            int valueTotal = rowValue.getTimeScreenOn() - rowValue.getTimeNormalOos();
            String plmn = rowValue.getPlmn();
            putMapForInteger(mResultInfo.mDate4gCampAbnormal, map, valueAbnormal);
            putMapForInteger(mResultInfo.mDate4gCampTotal, map, valueTotal);
            putMapForString(mResultInfo.mDate4gCampPlmn, map, plmn);
        }
    }

    /**
     * Same pattern for 5G: the abnormal value is NR SA plus NR NSA time, and the total is
     * screen-on minus normal out-of-service.
     */
    private void signal5gCampRate(RowValue rowValue) {
        if (rowValue.mEventName.contains(NETWORK_STATIC_EVENT)) {
            String map = rowValue.getFormatDate();
            int valueAbnormal = rowValue.getTimeNrSaInNet() + rowValue.getTimeNrNsaInNet();
            int valueTotal = rowValue.getTimeScreenOn() - rowValue.getTimeNormalOos();
            String plmn = rowValue.getPlmn();
            putMapForInteger(mResultInfo.mDate5gCampAbnormal, map, valueAbnormal);
            putMapForInteger(mResultInfo.mDate5gCampTotal, map, valueTotal);
            putMapForString(mResultInfo.mDate5gCampPlmn, map, plmn);
        }
    }

    /**
     * The weak 5G time is grids 0 to 2 of SignalGridStatic entries whose RatType is in
     * ratType5gWeak; the total is NR SA time alone.
     */
    private void signal5gWeak(RowValue rowValue) {
        if (rowValue.mEventName.contains(NETWORK_STATIC_EVENT)) {
            String map = rowValue.getFormatDate();
            int valueAbnormal = rowValue.getTimeSigGrid(mResultInfo.ratType5gWeak, TIME_SIG_GRID_0)
                + rowValue.getTimeSigGrid(mResultInfo.ratType5gWeak, TIME_SIG_GRID_1)
                + rowValue.getTimeSigGrid(mResultInfo.ratType5gWeak, TIME_SIG_GRID_2);
            int valueTotal = rowValue.getTimeNrSaInNet();
            String plmn = rowValue.getPlmn();
            putMapForInteger(mResultInfo.mDate5gWeakAbnormal, map, valueAbnormal);
            putMapForInteger(mResultInfo.mDate5gWeakTotal, map, valueTotal);
            putMapForString(mResultInfo.mDate5gWeakPlmn, map, plmn);
        }
    }

    /**
     * The weak 4G time is grids 0 to 2 for the ratType4gWeak values; the total is LTE plus LTE CA
     * time, the same figure signal4gCampRate stores as its abnormal value.
     */
    private void signal4gWeak(RowValue rowValue) {
        if (rowValue.mEventName.contains(NETWORK_STATIC_EVENT)) {
            String map = rowValue.getFormatDate();
            int valueAbnormal = rowValue.getTimeSigGrid(mResultInfo.ratType4gWeak, TIME_SIG_GRID_0)
                + rowValue.getTimeSigGrid(mResultInfo.ratType4gWeak, TIME_SIG_GRID_1)
                + rowValue.getTimeSigGrid(mResultInfo.ratType4gWeak, TIME_SIG_GRID_2);
            int valueTotal = rowValue.getTimeLteInNet() + rowValue.getTimeLteCaInNet();
            String plmn = rowValue.getPlmn();
            putMapForInteger(mResultInfo.mDate4gWeakAbnormal, map, valueAbnormal);
            putMapForInteger(mResultInfo.mDate4gWeakTotal, map, valueTotal);
            putMapForString(mResultInfo.mDate4gWeakPlmn, map, plmn);
        }
    }

    /**
     * The weak 3G time uses grids 3 to 5 rather than 0 to 2, for the ratType3gWeak values; the
     * total is TDS plus HDR plus WCDMA time.
     */
    private void signal3gWeak(RowValue rowValue) {
        if (rowValue.mEventName.contains(NETWORK_STATIC_EVENT)) {
            String map = rowValue.getFormatDate();
            int valueAbnormal = rowValue.getTimeSigGrid(mResultInfo.ratType3gWeak, TIME_SIG_GRID_3)
                + rowValue.getTimeSigGrid(mResultInfo.ratType3gWeak, TIME_SIG_GRID_4)
                + rowValue.getTimeSigGrid(mResultInfo.ratType3gWeak, TIME_SIG_GRID_5);
            int valueTotal = rowValue.getTimeTdsInNet() + rowValue.getTimeHdrInNet() + rowValue.getTimeWcdmaInNet();
            String plmn = rowValue.getPlmn();
            putMapForInteger(mResultInfo.mDate3gWeakAbnormal, map, valueAbnormal);
            putMapForInteger(mResultInfo.mDate3gWeakTotal, map, valueTotal);
            putMapForString(mResultInfo.mDate3gWeakPlmn, map, plmn);
        }
    }

    /**
     * The weak 2G time uses grids 3 to 5 for the ratType2gWeak values; the total is GSM plus CDMA
     * time.
     */
    private void signal2gWeak(RowValue rowValue) {
        if (rowValue.mEventName.contains(NETWORK_STATIC_EVENT)) {
            String map = rowValue.getFormatDate();
            int valueAbnormal = rowValue.getTimeSigGrid(mResultInfo.ratType2gWeak, TIME_SIG_GRID_3)
                + rowValue.getTimeSigGrid(mResultInfo.ratType2gWeak, TIME_SIG_GRID_4)
                + rowValue.getTimeSigGrid(mResultInfo.ratType2gWeak, TIME_SIG_GRID_5);
            int valueTotal = rowValue.getTimeGsmInNet() + rowValue.getTimeCdmaInNet();
            String plmn = rowValue.getPlmn();
            putMapForInteger(mResultInfo.mDate2gWeakAbnormal, map, valueAbnormal);
            putMapForInteger(mResultInfo.mDate2gWeakTotal, map, valueTotal);
            putMapForString(mResultInfo.mDate2gWeakPlmn, map, plmn);
        }
    }

    /**
     * The call order here fixes the record order in signalDateCheckList: network lost, 4G camp, 5G
     * camp, then 5G, 4G, 3G and 2G weak.
     */
    private void getDataInfo() {
        getSignalNetWorkLostCount();
        getSignal4gCampRate();
        getSignal5gCampRate();
        getSignal5gWeakRate();
        getSignal4gWeakRate();
        getSignal3gWeakRate();
        getSignal2gWeakRate();
    }

    /**
     * Emits every day only if at least one day had more than one lost event, and each record
     * carries total 0. Example: counts 1 and 2 on two days give two records, the count-2 day
     * first; counts 1 and 1 give none.
     */
    private void getSignalNetWorkLostCount() {
        ArrayList<Map.Entry<String, Integer>> list = sortMap(mResultInfo.mDateNetWorkLost);

        if (list.isEmpty()) {
            return;
        }
        boolean flag = false;
        for (Map.Entry<String, Integer> entry : list) {
            if (entry.getValue() > 1) {
                flag = true;
                break;
            }
        }

        if (flag) {
            for (int i = 0; i < list.size(); i++) {
                String date = list.get(i).getKey();
                int abnormalNum = list.get(i).getValue();
                String plmn = mResultInfo.mDateNetWorkLostPlmn.get(date);
                signalDateCheckList
                    .add(new SignalDateCheck(0, abnormalNum, plmn, NET_WORK_LOST_TAG, date));
            }
        }
    }

    /**
     * Days are ordered by total, largest first. If any day has a positive abnormal value, every
     * day is emitted, zero days included; otherwise none is. Example: totals 1000 and 800 with
     * abnormal values 0 and 50 produce both records, the 1000 day first.
     */
    private void getSignal4gCampRate() {
        ArrayList<Map.Entry<String, Integer>> listTotal = sortMap(mResultInfo.mDate4gCampTotal);

        if (listTotal.isEmpty()) {
            return;
        }

        boolean flag = false;
        for (Map.Entry<String, Integer> entry : listTotal) {
            if (mResultInfo.mDate4gCampAbnormal.get(entry.getKey()) > 0) {
                flag = true;
                break;
            }
        }

        if (flag) {
            for (int i = 0; i < listTotal.size(); i++) {
                String date = listTotal.get(i).getKey();
                int totalNum = listTotal.get(i).getValue();
                int abnormalNum = mResultInfo.mDate4gCampAbnormal.get(date);
                String plmn = mResultInfo.mDate4gCampPlmn.get(date);
                signalDateCheckList
                    .add(new SignalDateCheck(totalNum, abnormalNum, plmn, NET_WORK_4G_CAMP_TAG, date));
            }
        }
    }

    /**
     * Same rule as getSignal4gCampRate, applied to the 5G camp maps.
     */
    private void getSignal5gCampRate() {
        ArrayList<Map.Entry<String, Integer>> listTotal = sortMap(mResultInfo.mDate5gCampTotal);

        if (listTotal.isEmpty()) {
            return;
        }
        boolean flag = false;
        for (Map.Entry<String, Integer> entry : listTotal) {
            if (mResultInfo.mDate5gCampAbnormal.get(entry.getKey()) > 0) {
                flag = true;
                break;
            }
        }

        if (flag) {
            for (int i = 0; i < listTotal.size(); i++) {
                String date = listTotal.get(i).getKey();
                int totalNum = listTotal.get(i).getValue();
                int abnormalNum = mResultInfo.mDate5gCampAbnormal.get(date);
                String plmn = mResultInfo.mDate5gCampPlmn.get(date);
                signalDateCheckList
                    .add(new SignalDateCheck(totalNum, abnormalNum, plmn, NET_WORK_5G_CAMP_TAG, date));
            }
        }
    }

    /**
     * Same rule, applied to the 5G weak maps, whose totals are NR SA time.
     */
    private void getSignal5gWeakRate() {
        ArrayList<Map.Entry<String, Integer>> listTotal = sortMap(mResultInfo.mDate5gWeakTotal);

        if (listTotal.isEmpty()) {
            return;
        }
        boolean flag = false;
        for (Map.Entry<String, Integer> entry : listTotal) {
            if (mResultInfo.mDate5gWeakAbnormal.get(entry.getKey()) > 0) {
                flag = true;
                break;
            }
        }

        if (flag) {
            for (int i = 0; i < listTotal.size(); i++) {
                String date = listTotal.get(i).getKey();
                int totalNum = listTotal.get(i).getValue();
                int abnormalNum = mResultInfo.mDate5gWeakAbnormal.get(date);
                String plmn = mResultInfo.mDate5gWeakPlmn.get(date);
                signalDateCheckList
                    .add(new SignalDateCheck(totalNum, abnormalNum, plmn, NET_WORK_5G_WEAK_TAG, date));
            }
        }
    }

    /**
     * Same rule, applied to the 4G weak maps.
     */
    private void getSignal4gWeakRate() {
        ArrayList<Map.Entry<String, Integer>> listTotal = sortMap(mResultInfo.mDate4gWeakTotal);

        if (listTotal.isEmpty()) {
            return;
        }
        boolean flag = false;
        for (Map.Entry<String, Integer> entry : listTotal) {
            if (mResultInfo.mDate4gWeakAbnormal.get(entry.getKey()) > 0) {
                flag = true;
                break;
            }
        }

        if (flag) {
            for (int i = 0; i < listTotal.size(); i++) {
                String date = listTotal.get(i).getKey();
                int totalNum = listTotal.get(i).getValue();
                int abnormalNum = mResultInfo.mDate4gWeakAbnormal.get(date);
                String plmn = mResultInfo.mDate4gWeakPlmn.get(date);
                signalDateCheckList
                    .add(new SignalDateCheck(totalNum, abnormalNum, plmn, NET_WORK_4G_WEAK_TAG, date));
            }
        }
    }

    /**
     * Same rule, applied to the 3G weak maps.
     */
    private void getSignal3gWeakRate() {
        ArrayList<Map.Entry<String, Integer>> listTotal = sortMap(mResultInfo.mDate3gWeakTotal);

        if (listTotal.isEmpty()) {
            return;
        }
        boolean flag = false;
        for (Map.Entry<String, Integer> entry : listTotal) {
            if (mResultInfo.mDate3gWeakAbnormal.get(entry.getKey()) > 0) {
                flag = true;
                break;
            }
        }

        if (flag) {
            for (int i = 0; i < listTotal.size(); i++) {
                String date = listTotal.get(i).getKey();
                int totalNum = listTotal.get(i).getValue();
                int abnormalNum = mResultInfo.mDate3gWeakAbnormal.get(date);
                String plmn = mResultInfo.mDate3gWeakPlmn.get(date);
                signalDateCheckList
                    .add(new SignalDateCheck(totalNum, abnormalNum, plmn, NET_WORK_3G_WEAK_TAG, date));
            }
        }
    }

    /**
     * Same rule, applied to the 2G weak maps.
     */
    private void getSignal2gWeakRate() {
        ArrayList<Map.Entry<String, Integer>> listTotal = sortMap(mResultInfo.mDate2gWeakTotal);

        if (listTotal.isEmpty()) {
            return;
        }
        boolean flag = false;
        for (Map.Entry<String, Integer> entry : listTotal) {
            if (mResultInfo.mDate2gWeakAbnormal.get(entry.getKey()) > 0) {
                flag = true;
                break;
            }
        }

        if (flag) {
            for (int i = 0; i < listTotal.size(); i++) {
                String date = listTotal.get(i).getKey();
                int totalNum = listTotal.get(i).getValue();
                int abnormalNum = mResultInfo.mDate2gWeakAbnormal.get(date);
                String plmn = mResultInfo.mDate2gWeakPlmn.get(date);
                signalDateCheckList
                    .add(new SignalDateCheck(totalNum, abnormalNum, plmn, NET_WORK_2G_WEAK_TAG, date));
            }
        }
    }

    /**
     * Sorts a copy of the entries by value, largest first, so {a=3, b=5} gives b, then a.
     * Collections.sort is stable, so equal values keep the HashMap iteration order.
     */
    private ArrayList<Map.Entry<String, Integer>> sortMap(Map<String, Integer> map) {
        ArrayList<Map.Entry<String, Integer>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> entry1, Map.Entry<String, Integer> entry2) {
                return entry2.getValue() - entry1.getValue();
            }
        });
        return list;
    }

    /**
     * Counts occurrences per day, starting at 1; a day that NullUtil.isNull rejects is ignored.
     */
    private void putMap(Map<String, Integer> map, String date) {
        if (!NullUtil.isNull(date)) {
            if (map.containsKey(date)) {
                map.put(date, map.get(date) + 1);
            } else {
                map.put(date, 1);
            }
        }
    }

    /**
     * Adds count to the day's sum, or creates the key with count; a zero count still creates the
     * key.
     */
    private void putMapForInteger(Map<String, Integer> map, String date, int count) {
        if (!NullUtil.isNull(date)) {
            if (map.containsKey(date)) {
                map.put(date, map.get(date) + count);
            } else {
                map.put(date, count);
            }
        }
    }

    /**
     * Keeps the last value written for the day, overwriting earlier ones.
     */
    private void putMapForString(Map<String, String> map, String date, String inputStr) {
        if (!NullUtil.isNull(date)) {
            if (map.containsKey(date)) {
                map.replace(date, inputStr);
            } else {
                map.put(date, inputStr);
            }
        }
    }

    /**
     * Packs the records and the accepted day range into an XmlNodeUtil and hands it to the saver
     * chosen by Utils.getDetectionFlag(), not by mDetectFlag.
     */
    private void saveStatisticInfo(String fileName) {
        XmlNodeUtil xmlNodeUtil = new XmlNodeUtil(TAG_STATISTIC_DATA_BY_SIGNAL,
            BaseApplication.getAppContext());

        xmlNodeUtil.setSignalDateRecords(signalDateCheckList);

        xmlNodeUtil.addSignalDateTable(mStaticStartTime, mStaticEndTime);
        DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag()).addExtraChart(fileName, xmlNodeUtil);
    }

    /**
     * Fills the given RowValue from five chr_event columns. A missing column or cursor error
     * returns empty, and so does an empty event name or timestamp. Event holds the JSON payload
     * that the getters parse on demand.
     */
    private Optional<RowValue> getRowValue(RowValue rowValue, Cursor cursor) {
        try {
            rowValue.mEventName = cursor.getString(cursor.getColumnIndex("EventName"));
            rowValue.mTimeStamp = cursor.getString(cursor.getColumnIndex("Timestamp"));
            rowValue.mSubInfo = cursor.getInt(cursor.getColumnIndex("SubInfo"));
            rowValue.mSimOperator = cursor.getString(cursor.getColumnIndex("SimOperator"));
            rowValue.mEvent = cursor.getString(cursor.getColumnIndex("Event"));

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return Optional.empty();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
            return Optional.empty();
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
            return Optional.empty();
        }
        if (NullUtil.isNull(rowValue.mEventName) || NullUtil.isNull(rowValue.mTimeStamp)) {
            return Optional.empty();
        }
        return Optional.of(rowValue);
    }

    /**
     * One chr_event row. Each getter parses mEvent anew and falls back to 0, an empty string or
     * null when a key is missing or the JSON is malformed, so callers never see a JSONException.
     */
    public class RowValue {
        private String mEventName = "";
        private String mTimeStamp = "";
        private int mSubInfo = 0;
        private String mSimOperator = "";
        private String mEvent = "";

        public String getEventScenario() {
            String eventScenario = "";
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(JSON_PARA_EVENT_SCENARIO)) {
                    eventScenario = jsonObject.getString(JSON_PARA_EVENT_SCENARIO);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getEventScenario json fail!");
            }
            return eventScenario;
        }

        public String getPlmn() {
            return mSimOperator;
        }

        /**
         * Get the Lac.
         *
         * @return Lac
         */
        public String getLac() {
            // Only the hashed value is returned; the raw LAC from the payload is not kept on the
            // row.
            String lac = "";
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(COMMON_PARA_SENSITIVE_INFO)) {
                    lac = ShaUtils.shaBase64(jsonObject.getJSONObject(COMMON_PARA_SENSITIVE_INFO)
                        .getString(LAC));
                }
            } catch (JSONException e) {
                Log.e(TAG, "get lac json fail");
            }
            return lac;
        }

        public String getCellId() {
            String cellId = "";
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(COMMON_PARA_SENSITIVE_INFO)) {
                    cellId = ShaUtils.shaBase64(jsonObject.getJSONObject(COMMON_PARA_SENSITIVE_INFO)
                        .getString(CELL_ID));
                }
            } catch (JSONException e) {
                Log.e(TAG, "get cell id json fail");
            }
            return cellId;
        }

        /**
         * Converts the yyyyMMddHHmmss timestamp into the yyyyMMdd day key used by every ResultInfo
         * map.
         */
        public String getFormatDate() {
            return DateUtil
                .formatDate(mTimeStamp, "yyyyMMddHHmmss", DATE_FORMAT_SIR);
        }

        /**
         * Returns null when the key is missing or the payload fails to parse; getTimeSigGrid
         * treats that as zero.
         */
        private JSONArray getSignalGridStatic() {
            JSONArray signalGridStatic = null;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(SIGNAL_GRID_STATIC)) {
                    signalGridStatic = jsonObject.getJSONArray(SIGNAL_GRID_STATIC);
                }
            } catch (JSONException e) {
                Log.e(TAG, "get signal grid static json fail");
            }
            return signalGridStatic;
        }

        /**
         * Sums timeGrid over entries whose RatType equals ratType. An entry missing RatType or the
         * grid key is logged and skipped, and the other entries still count.
         */
        private int getGridTimes(int ratType, JSONArray jsonArray, String timeGrid) {
            int times = 0;
            if (jsonArray == null) {
                return times;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getInt(RAT_TYPE) == ratType) {
                        times += jsonObject.getInt(timeGrid);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "getGridTimes fail");
                }
            }
            return times;
        }

        /**
         * get timeSigGrid.
         *
         * @param array   RatType
         * @param timeKey TimeSigGrid
         * @return times
         */
        public int getTimeSigGrid(int[] array, String timeKey) {
            // Example: entries {RatType 4, TimeSigGrid0 10}, {RatType 7, TimeSigGrid0 5} and
            // {RatType 8, TimeSigGrid0 3} with array {4, 7} give 15. Each listed rat type rescans
            // the whole array.
            int gridTimes = 0;
            JSONArray signalGrid = getSignalGridStatic();
            if (signalGrid == null || array == null || array.length == 0) {
                return gridTimes;
            }
            for (int ratType : array) {
                gridTimes += getGridTimes(ratType, signalGrid, timeKey);
            }
            return gridTimes;
        }

        public int getTimeScreenOn() {
            int timeScreenOn = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(TIME_SCREEN_ON)) {
                    timeScreenOn = jsonObject.getInt(TIME_SCREEN_ON);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeScreenOn json fail!");
            }
            return timeScreenOn;
        }

        public int getTimeNormalOos() {
            int timeNormalOos = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(TIME_NORMAL_OOS)) {
                    timeNormalOos = jsonObject.getInt(TIME_NORMAL_OOS);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeScreenOn json fail!");
            }
            return timeNormalOos;
        }

        /**
         * The NetOnlineStatic getters share one pattern: if the block is present but lacks the
         * key, getInt throws inside the try and the getter returns 0.
         */
        public int getTimeLteInNet() {
            int timeLteInNet = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(NET_ONLINE_STATIC)) {
                    timeLteInNet = jsonObject.getJSONObject(NET_ONLINE_STATIC).getInt(TIME_LTE_IN_NET);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeLteInNet json fail");
            }
            return timeLteInNet;
        }

        public int getTimeLteCaInNet() {
            int timeLteCaInNet = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(NET_ONLINE_STATIC)) {
                    timeLteCaInNet = jsonObject.getJSONObject(NET_ONLINE_STATIC)
                        .getInt(TIME_LTE_CA_IN_NET);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeLteCaInNet json fail");
            }
            return timeLteCaInNet;
        }

        public int getTimeNrSaInNet() {
            int timeNrSaInNet = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(NET_ONLINE_STATIC)) {
                    timeNrSaInNet = jsonObject.getJSONObject(NET_ONLINE_STATIC).getInt(TIME_NR_SA_IN_NET);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeNrSaInNet json fail");
            }
            return timeNrSaInNet;
        }

        public int getTimeNrNsaInNet() {
            int timeNrNsaInNet = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(NET_ONLINE_STATIC)) {
                    timeNrNsaInNet = jsonObject.getJSONObject(NET_ONLINE_STATIC).getInt(TIME_NR_NSA_IN_NET);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeNrNsaInNet json fail");
            }
            return timeNrNsaInNet;
        }

        public int getTimeTdsInNet() {
            int timeTdsInNet = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(NET_ONLINE_STATIC)) {
                    timeTdsInNet = jsonObject.getJSONObject(NET_ONLINE_STATIC).getInt(TIME_TDS_IN_NET);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeTdsInNet json fail");
            }
            return timeTdsInNet;
        }

        public int getTimeHdrInNet() {
            int timeHdrInNet = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(NET_ONLINE_STATIC)) {
                    timeHdrInNet = jsonObject.getJSONObject(NET_ONLINE_STATIC).getInt(TIME_HDR_IN_NET);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeHdrInNet json fail");
            }
            return timeHdrInNet;
        }

        public int getTimeWcdmaInNet() {
            int timeWcdmaInNet = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(NET_ONLINE_STATIC)) {
                    timeWcdmaInNet = jsonObject.getJSONObject(NET_ONLINE_STATIC).getInt(TIME_WCDMA_IN_NET);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeWcdmaInNet json fail");
            }
            return timeWcdmaInNet;
        }

        public int getTimeGsmInNet() {
            int timeGsmInNet = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(NET_ONLINE_STATIC)) {
                    timeGsmInNet = jsonObject.getJSONObject(NET_ONLINE_STATIC).getInt(TIME_GSM_IN_NET);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeGsmInNet json fail");
            }
            return timeGsmInNet;
        }

        public int getTimeCdmaInNet() {
            int timeCdmaInNet = 0;
            try {
                JSONObject jsonObject = new JSONObject(mEvent);
                if (jsonObject.has(NET_ONLINE_STATIC)) {
                    timeCdmaInNet = jsonObject.getJSONObject(NET_ONLINE_STATIC).getInt(TIME_CDMA_IN_NET);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getTimeCdmaInNet json fail");
            }
            return timeCdmaInNet;
        }
    }

    /**
     * SignalDateCheck
     *
     */
    public static class SignalDateCheck {
        private String mDetectItem;
        private int mAbnormalNum;
        private int mTotalNum;
        private String mPlmn;
        private String mTime;
        /**
         * Never changed after construction, so getOrgin always returns 1.
         */
        private int mOrgin = 1;

        /**
         * Network-lost records pass total 0; the other records pass the day's summed total and
         * abnormal values.
         */
        public SignalDateCheck(int totalNum, int abnormalNum, String plmn, String detectItem, String time) {
            mDetectItem = detectItem;
            mAbnormalNum = abnormalNum;
            mTotalNum = totalNum;
            mPlmn = plmn;
            mTime = time;
        }


        public String getTotalValue() {
            return String.valueOf(mTotalNum);
        }

        public String getAbnormalValue() {
            return String.valueOf(mAbnormalNum);
        }

        public String getOrgin() {
            return String.valueOf(mOrgin);
        }

        public String getDetectItem() {
            return mDetectItem;
        }

        public String getPlmn() {
            return mPlmn;
        }

        public String getTime() {
            return mTime;
        }
    }

    /**
     * Per-day accumulators keyed by yyyyMMdd. Each statistic has a total map, an abnormal map and
     * a PLMN map filled together; network lost has only a count map and a PLMN map.
     */
    private class ResultInfo {
        private Map<String, Integer> mDateNetWorkLost = new HashMap<>();
        private Map<String, String> mDateNetWorkLostPlmn = new HashMap<>();
        /**
         * Scenario names joined with || and checked with String.contains, not split into separate
         * values.
         */
        public static final String NET_WORK_LOST_EVENT_SCENARIO = "NW_LOST||OTHER_NETWORK||NW_NOSIGNAL||NW_NOREsumE||NW_POWERON";
        private Map<String, Integer> mDate4gCampTotal = new HashMap<>();
        private Map<String, Integer> mDate4gCampAbnormal = new HashMap<>();
        private Map<String, String> mDate4gCampPlmn = new HashMap<>();
        private Map<String, Integer> mDate5gCampTotal = new HashMap<>();
        private Map<String, Integer> mDate5gCampAbnormal = new HashMap<>();
        private Map<String, String> mDate5gCampPlmn = new HashMap<>();
        private Map<String, Integer> mDate5gWeakTotal = new HashMap<>();
        private Map<String, Integer> mDate5gWeakAbnormal = new HashMap<>();
        private Map<String, String> mDate5gWeakPlmn = new HashMap<>();
        private Map<String, Integer> mDate4gWeakTotal = new HashMap<>();
        private Map<String, Integer> mDate4gWeakAbnormal = new HashMap<>();
        private Map<String, String> mDate4gWeakPlmn = new HashMap<>();
        private Map<String, Integer> mDate3gWeakTotal = new HashMap<>();
        private Map<String, Integer> mDate3gWeakAbnormal = new HashMap<>();
        private Map<String, String> mDate3gWeakPlmn = new HashMap<>();
        private Map<String, Integer> mDate2gWeakTotal = new HashMap<>();
        private Map<String, Integer> mDate2gWeakAbnormal = new HashMap<>();
        private Map<String, String> mDate2gWeakPlmn = new HashMap<>();

        /**
         * RatType values whose grid times each weak statistic sums; getTimeSigGrid adds across
         * every value listed.
         */
        private final int[] ratType5gWeak = {8};
        private final int[] ratType4gWeak = {4, 7};
        private final int[] ratType3gWeak = {2, 3, 6};
        private final int[] ratType2gWeak = {1, 5};
    }
}
