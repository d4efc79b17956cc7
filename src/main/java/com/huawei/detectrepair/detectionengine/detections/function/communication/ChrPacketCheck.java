/*
 * Turns connectivity records from a local SQLite database, read through DbUtil, into fault advice,
 * a per-day failure chart and statistic tables. packetCheck reads the ProtocolTime table twice.
 * queryProtocolTime sums connect, fail and per-generation signal times into mPacketInfo, which
 * analysePacketData tests against ratio thresholds. getChartData groups a year of rows by day into
 * mConnInfoMap, which addChart plots. callTest reads chr_event rows, filters them with
 * isProcessData and tallies them into mResultInfo; getDataInfo then builds the record lists that
 * saveStatisticInfo hands to XmlNodeUtil. Nothing in the class resets its instance fields, so each
 * call adds onto what earlier calls on the same instance left.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.XmlNodeUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.ShaUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SortHashMap;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function used for packet server check
 *
 */
public class ChrPacketCheck {
    /**
     * Used twice: as the most days addChart plots, and as how many days back from now callTest
     * sets mStartDate.
     */
    private static final int DAY_OF_DETECT = 7;
    /**
     * isProcessData requires the hashed cell ID and LAC to be exactly this long; 44 is the padded
     * Base64 length of a 32-byte digest.
     */
    private static final int SHA256_LEN = 44;
    private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;
    private static final String QUERY_DATABASE_TABLE_CHR_EVENT = "chr_event";
    // PS网络注册失败上报事件
    private static final String PS_FAIL_EVENT = "PS_FAIL_EVENT";
    // PS网络掉话上报事件
    private static final String PS_DROP_EVENT = "PS_DROP_EVENT";
    // PS网络注册慢上报事件
    private static final String PS_SLOW_EVENT = "PS_SLOW_EVENT";
    // 数据业务统计指标事件
    private static final String PACKET_SERVICE_STATS_INDICATORS = "PACKET_SERVICE_STATS_INDICATORS";
    private static final String TAG = "ChrPacketCheck";
    private static final String TAG_ITEM = "item";
    private static final String TAG_STATISTIC_DATA_BY_PACKET = "statisticDataByPacket";

    /**
     * The three ratio thresholds are fractions of PacketInfo.mTotalTime, compared with a strict
     * greater-than.
     */
    private static final double RATIO_THRED_DISCONNECT = 0.5;
    private static final double RATIO_THRED_POOR_SIGNAL = 0.6;
    private static final double RATIO_THRED_2G = 0.6;
    /**
     * Percent limit: addChart draws the dashed reference line at this value and flags a day whose
     * fail ratio is above it.
     */
    private static final int RATIO_THRESHOLD = 30;
    /**
     * ConnInfo.getRatio caps its percentage at this value.
     */
    private static final int PERCENTAGE_RATIO_THRESHOLD = 100;
    /**
     * One day in seconds; packetPsDropRate and packetPsSlowRate only keep connect times strictly
     * between MIN_DS_CONNECT_TIME and this.
     */
    private static final int MAX_DS_CONNECT_TIME = 24 * 60 * 60;
    private static final int MIN_DS_CONNECT_TIME = 0;
    /**
     * How many of the highest-count regions each get*Count method looks at.
     */
    private static final int REGION_NUM = 3;
    /**
     * isProcessData only accepts a SIM operator string of exactly this many characters.
     */
    private static final int PLMN_LEN = 5;
    /**
     * Look-back window for getChartData, counted from the start of the day this many days ago.
     */
    private static final int ONE_YEAR_DAYS = 365;

    // sql表名
    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";

    // 不显示提示
    private static final String FALSE_STR = "false";
    // 显示提示
    private static final String TRUE_STR = "true";
    // 线图
    private static final String TYPE_NAME_LINE_CHART = "line_chart";
    // 虚线图
    private static final String TYPE_NAME_DASH_LINE_CHART = "dash_line_chart";
    // item表ProtocolTime中的StartTime
    private static final String COLUMN_START_TIME = "StartTime";
    // sql查询的ProtocolTime中连接时长DsConnectTime的列
    private static final String COLUMN_CONNECT_TIME = "DsConnectTime";
    // sql查询的ProtocolTime中连接失败时长DsConnectFailTime的列
    private static final String COLUMN_CONNECT_FAIL_TIME = "DsConnectFailTime";
    // sql查询的ProtocolTime中CardIndex的列
    private static final String COLUMN_CARD_INDEX = "CardIndex";
    // sql查询的ProtocolTime中总时长DcTimeTotal的列
    private static final String COLUMN_TIME_TOTAL = "DcTimeTotal";
    // sql查询的ProtocolTime中LTE下信号好的时长DcTimeLteGood的列
    private static final String COLUMN_TIME4GGOOD = "DcTime4GGood";
    // sql查询的ProtocolTime中LTE下信号差的时长DcTimeLtePoor的列
    private static final String COLUMN_TIME4GPOOR = "DcTime4GPoor";
    // sql查询的ProtocolTime中3G下信号好的时长DcTime3GGood的列
    private static final String COLUMN_TIME3GGOOD = "DcTime3GGood";
    // sql查询的ProtocolTime中3G下信号差的时长DcTime3GPoor的列
    private static final String COLUMN_TIME3GPOOR = "DcTime3GPoor";
    // sql查询的ProtocolTime中2G下信号好的时长DcTime2GGood的列
    private static final String COLUMN_TIME2GGOOD = "DcTime2GGood";
    // sql查询的ProtocolTime中2G下信号差的时长DcTime2GPoor的列
    private static final String COLUMN_TIME2GPOOR = "DcTime2GPoor";
    // 数据服务连接时长
    private static final String DS_CONNECT_TIME = "DsConnectTime";
    // 数据服务连接失败时长
    private static final String DS_CONNECT_FAIL_TIME = "DsConnectFailTime";

    /**
     * Key of the nested JSON object inside the Event column that holds LAC, CellID, BaseID, SID
     * and NID.
     */
    private static final String COMMON_PARA_SENSITIVE_INFO = "CommonPara_Sensitive_Info";

    private static final String LAC = "LAC";

    private static final String CELL_ID = "CellID";

    private static final String BASE_ID = "BaseID";

    private static final String SID = "SID";

    private static final String NID = "NID";

    private static final String NETWORK_RAT = "NetworkRAT";

    private static final String PS_FAIL = "PS_FAIL";

    private static final String PS_DROP = "PS_DROP";

    private static final String PS_SLOW = "PS_SLOW";

    /**
     * Day-key format for all per-day maps; its length, eight, is also how many leading characters
     * isProcessData keeps from a timestamp.
     */
    private static final String DATE_FORMAT_SIR = "yyyyMMdd";

    private static final String PROTOCOL_PERFORMANCE_EVENT = "PROTOCOL_PERFORMANCE_EVENT";

    private static final String EVENT_SCENARIO = "EventScenario";

    // 网络覆盖区域
    private static final String PS_FAIL_EVENT_TOP_TAG = "8049030008";
    /**
     * Detect-item tags that getPacketPsDropCount and getPacketPsSlowCount write into their
     * PacketAbnormalCheck records.
     */
    private static final String PS_DROP_EVENT_TOP_TAG = "8049030009";
    private static final String PS_SLOW_EVENT_TOP_TAG = "8049030010";

    // 注册成功率
    private static final String PS_SUCCESS_EVENT_DATE_TAG = "8049030011";
    // 掉线率
    private static final String PS_DROP_EVENT_DATE_TAG = "8049030012";
    // 注册慢
    private static final String PS_SLOW_EVENT_DATE_TAG = "8049030013";
        
    /**
     * Filled by queryProtocolTime and read by analysePacketData; it only ever grows.
     */
    private PacketInfo mPacketInfo = new PacketInfo();
    /**
     * Keyed by yyyyMMdd day and filled by getChartData; addChart replaces it with the map
     * SortHashMap.sortMapByKey returns.
     */
    private Map<String, ConnInfo> mConnInfoMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
    /**
     * Counters and sums that processData fills for each accepted chr_event row and getDataInfo
     * reads.
     */
    private ResultInfo mResultInfo = new ResultInfo();
    /**
     * Output lists built by getDataInfo and passed to XmlNodeUtil in saveStatisticInfo.
     */
    private List<PacketDateCheck> packetDateCheckList = new ArrayList<>();
    private List<PacketAbnormalCheck> packetAbnormalCheckList = new ArrayList<>();

    /**
     * Selects the result saver, picks the "communication" folder when 1, and lets callTest save
     * statistics only when 2.
     */
    private int mDetectFlag;

    private Context mContext = null;

    /**
     * yyyyMMdd string for seven days before now; isProcessData drops events whose day sorts before
     * it.
     */
    private String mStartDate = "";

    /**
     * Earliest and latest accepted day, used as the range of both statistic tables. isProcessData
     * updates them after the date check but before the cell, LAC and PLMN test, so the range also
     * covers rows that then fail that test.
     */
    private String mStaticStartTime = "";
    private String mStaticEndTime = "";

    private String mPacketModule = "";

    public ChrPacketCheck(int detectFlag) {
        mDetectFlag = detectFlag;
    }

    /**
     * 分析通信测试中packet检测
     *
     * @param context  context
     * @param dbUtil  dbUtil
     * @return boolean
     */
    public boolean packetCheck(Context context, DbUtil dbUtil) {
        // Returns false only when analysePacketData finds the disconnect ratio too high; a null
        // dbUtil counts as a pass, and the chart is built whatever the analysis result.
        boolean result = true;
        if (dbUtil == null) {
            Log.d(TAG, "dbUtil is null");
            return true;
        }
        mPacketModule = context.getString(R.string.module_packet);

        // Analysis runs only when at least one ProtocolTime row was read, so the ratios never see
        // an empty PacketInfo.
        if (queryProtocolTime(dbUtil)) {
            if (!analysePacketData(context, mPacketInfo)) {
                result = false;
            }
        }

        // Chart data comes from a separate one-year query, so a chart can be produced even when
        // the analysis query found nothing.
        if (getChartData(dbUtil)) {
            addChart(context);
        }
        return result;
    }

    /**
     * Returns true only when at least one row was grouped into mConnInfoMap. Missing table, null
     * or empty cursor, or missing columns all give false.
     */
    private boolean getChartData(DbUtil dbUtil) {
        boolean result = false;
        String packetProtocolTime = TABLE_PROTOCOL_TIME;
        if ((dbUtil != null) && (dbUtil.isExistsTable(packetProtocolTime))) {
            // StartTime values are fixed-width yyyyMMddHHmmss strings, so the >= comparison
            // against the bound works as a time comparison.
            String condition = " where StartTime >= ?";
            String sql = "select * from " + packetProtocolTime + condition;
            Cursor cursor = dbUtil.query(sql,
                new String[] {DateUtil.getDaysAgoStart(ONE_YEAR_DAYS, "yyyyMMddHHmmss")});
            if (cursor == null) {
                Log.e(TAG, "read null from ProtocolTime!");
                return false;
            }
            try {
                if (cursor.getCount() == 0) {
                    Log.e(TAG, "getCount is zero from ProtocolTime!");
                    return false;
                }

                // checkChrConnColumn must pass first; otherwise getColumnIndex would return -1 for
                // a missing column.
                if (checkChrConnColumn(cursor)) {
                    while (cursor.moveToNext()) {
                        int connTime = cursor.getInt(cursor.getColumnIndex(DS_CONNECT_TIME));
                        int connFailTime = cursor.getInt(cursor.getColumnIndex(DS_CONNECT_FAIL_TIME));
                        // Reformatting StartTime to yyyyMMdd makes rows from the same day share a
                        // key: two rows with 100/20 and 50/10 connect/fail seconds become one
                        // ConnInfo holding 150/30.
                        Long longTime = DateUtil.dateStr2Lng(
                            cursor.getString(cursor.getColumnIndex(COLUMN_START_TIME)));
                        String startTimeStr = DateUtil.getDateString(longTime, DATE_FORMAT_SIR);
                        if (!mConnInfoMap.containsKey(startTimeStr)) {
                            ConnInfo connInfo = new ConnInfo(startTimeStr, connTime, connFailTime);
                            mConnInfoMap.put(startTimeStr, connInfo);
                        } else {
                            ConnInfo connInfo = mConnInfoMap.get(startTimeStr);
                            connInfo.addConnInfo(connTime, connFailTime);
                            mConnInfoMap.put(startTimeStr, connInfo);
                        }
                        result = true;
                    }
                } else {
                    return false;
                }
            } catch (SQLiteException se) {
                Log.e(TAG, "read data from Cursor error!");
            } finally {
                // Runs on every path, including the early returns inside the try block.
                cursor.close();
            }
        } else {
            return false;
        }
        return result;
    }

    /**
     * 判断表内是否有对应列
     *
     * @param cursor  cursor
     * @return boolean
     */
    private boolean checkChrConnColumn(Cursor cursor) {
        // True only when all three columns that getChartData reads are present; a null or empty
        // name array gives false.
        String[] columnNames = cursor.getColumnNames();
        if (columnNames == null || columnNames.length <= 0) {
            return false;
        }
        List<String> nameList = Arrays.asList(columnNames);
        if (nameList.contains(DS_CONNECT_TIME) && nameList.contains(DS_CONNECT_FAIL_TIME)
            && nameList.contains(COLUMN_START_TIME)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when at least one row was added to mPacketInfo; a missing table, null or
     * empty cursor, or SQLiteException gives false.
     */
    private boolean queryProtocolTime(DbUtil dbUtil) {
        String packetProtocolTime = TABLE_PROTOCOL_TIME;
        if ((dbUtil != null) && (dbUtil.isExistsTable(packetProtocolTime))) {
            String querySql = "select StartTime from " + packetProtocolTime + " order by StartTime Desc";
            // The lower bound comes from ChrUtil, which is given the newest-first StartTime query.
            String dayStartTime = ChrUtil.getStartTimeStamp(dbUtil, querySql, 15);
            // The aliases fold the per-technology columns into three buckets: LTE as 4G, EVDO plus
            // WCDMA plus TDS as 3G, and GSM plus CDMA as 2G. DcTimeTotal sums all twelve good and
            // poor columns, so it equals the sum of the six buckets; DsConnectTime is not part of
            // it.
            String sql = "select StartTime, EndTime, CardIndex, DsConnectTime, DsConnectFailTime,";
            sql += "DcTimeLteGood as DcTime4GGood,DcTimeLtePoor as DcTime4GPoor,";
            sql += "DcTimeEvdoGood + DcTimeWcdmaGood + DcTimeTdsGood as DcTime3GGood,";
            sql += "DcTimeWcdmaPoor + DcTimeEvdoPoor + DcTimeTdsPoor as DcTime3GPoor,";
            sql += "DcTimeGSMGood + DcTimeCdmaGood as DcTime2GGood,";
            sql += "DcTimeGsmPoor + DcTimeCdmaPoor as DcTime2GPoor,";
            sql += "DcTimeLtePoor+DcTimeWcdmaPoor+DcTimeTdsPoor+DcTimeEvdoPoor+DcTimeGsmPoor+DcTimeCdmaPoor+";
            sql += "DcTimeLteGood+DcTimeWcdmaGood+DcTimeTdsGood+DcTimeEvdoGood+DcTimeGSMGood+DcTimeCdmaGood as DcTimeTotal";
            String condition = " from " + packetProtocolTime + " where StartTime >= ?";
            sql = sql + condition;

            // try-with-resources closes the cursor on every exit and tolerates a null resource,
            // which the next line handles.
            try (Cursor cursor = dbUtil.query(sql, new String[] {dayStartTime})) {
                if ((cursor == null) || (cursor.getCount() == 0)) {
                    Log.e(TAG, "read null from ProtocolTime!");
                    return false;
                }
                boolean hasRow = false;
                while (cursor.moveToNext()) {
                    int connTime = cursor.getInt(cursor.getColumnIndex(DS_CONNECT_TIME)) + 0;
                    int connFailTime = cursor.getInt(cursor.getColumnIndex(DS_CONNECT_FAIL_TIME)) + 0;
                    // Connect and fail times are summed per CardIndex: card 0 rows with 300 and
                    // 200 seconds leave 500 under key 0.
                    mPacketInfo.mConnectTimeMap.merge(cursor.getInt(cursor.getColumnIndex(COLUMN_CARD_INDEX)), connTime,
                        Integer::sum);
                    mPacketInfo.mConnectFailTimeMap
                        .merge(cursor.getInt(cursor.getColumnIndex(COLUMN_CARD_INDEX)), connFailTime, Integer::sum);
                    int totalTime = cursor.getInt(cursor.getColumnIndex(COLUMN_TIME_TOTAL));
                    // Time totals add up across all cards and all rows in the window.
                    mPacketInfo.mTotalTime = mPacketInfo.mTotalTime + totalTime;
                    mPacketInfo.m4gGoodTime =
                        mPacketInfo.m4gGoodTime + cursor.getInt(cursor.getColumnIndex(COLUMN_TIME4GGOOD));
                    mPacketInfo.m4gPoorTime =
                        mPacketInfo.m4gPoorTime + cursor.getInt(cursor.getColumnIndex(COLUMN_TIME4GPOOR));
                    mPacketInfo.m3gGoodTime =
                        mPacketInfo.m3gGoodTime + cursor.getInt(cursor.getColumnIndex(COLUMN_TIME3GGOOD));
                    mPacketInfo.m3gPoorTime =
                        mPacketInfo.m3gPoorTime + cursor.getInt(cursor.getColumnIndex(COLUMN_TIME3GPOOR));
                    mPacketInfo.m2gGoodTime =
                        mPacketInfo.m2gGoodTime + cursor.getInt(cursor.getColumnIndex(COLUMN_TIME2GGOOD));
                    mPacketInfo.m2gPoorTime =
                        mPacketInfo.m2gPoorTime + cursor.getInt(cursor.getColumnIndex(COLUMN_TIME2GPOOR));
                    hasRow = true;
                }
                return hasRow;
            } catch (SQLiteException se) {
                Log.e(TAG, "read data from Cursor error!");
            }
        }
        return false;
    }

    /**
     * Builds one chart with two series: the daily fail ratio as a line and a dashed reference line
     * at RATIO_THRESHOLD. It also builds an info list with one detail entry per plotted day.
     */
    private void addChart(Context context) {
        DdtChartOther chartOther = new DdtChartOther("ItemParent");
        chartOther.setData("label", context.getString(R.string.comm_chart_packet_fail))
            .setData("title", context.getString(R.string.comm_chart_packet_fail))
            .setData("xTitle", context.getString(R.string.date))
            .setData("yTitle", context.getString(R.string.comm_chart_ratio));

        DdtChartOther.ChartItem ratioItem = new DdtChartOther.ChartItem();
        setData(ratioItem, context, R.string.comm_fail_ratio, TYPE_NAME_LINE_CHART, TRUE_STR);
        DdtChartOther.ChartItem refItem = new DdtChartOther.ChartItem();
        setData(refItem, context, R.string.comm_chart_refline, TYPE_NAME_DASH_LINE_CHART, FALSE_STR);

        mConnInfoMap = SortHashMap.sortMapByKey(mConnInfoMap, false);
        // count = min(DAY_OF_DETECT, number of days). Entries are taken in the order of the sorted
        // map, and their x positions run from count down to 1, so the first entry gets the highest
        // position.
        int count = DAY_OF_DETECT;
        if (DAY_OF_DETECT > mConnInfoMap.size()) {
            count = mConnInfoMap.size();
        }
        for (Map.Entry<String, ConnInfo> entry : mConnInfoMap.entrySet()) {
            if (count < 1) {
                break;
            }
            String startTime = entry.getKey();
            ConnInfo connInfo = mConnInfoMap.get(startTime);
            // Days with no connect time are skipped without using up a slot, so later days can
            // still fill the chart.
            if (!(connInfo != null && (connInfo.getConnTime()) > 0)) {
                continue;
            }
            startTime = ChrUtil.format(startTime);
            chartOther.addCommonxLabel(count, startTime);

            refItem.addItemData(count, startTime, 0, String.valueOf(RATIO_THRESHOLD));
            DdtChartOther.ChartItem listItem = new DdtChartOther.ChartItem();
            float ratio = connInfo.getRatio();
            String conDetail = connInfo.getConnDetail(context);
            // Example: 1440 fail seconds over 3600 connect seconds gives a ratio of 40, above 30,
            // so the point gets level 3 and the detail ends in "[1]"; a ratio of 30 or less gets
            // level 0 and "[0]".
            if (ratio > RATIO_THRESHOLD) {
                ratioItem.addItemData(count, startTime, 3, ratio + "");
                conDetail = conDetail + "[1]" + System.lineSeparator();
            } else {
                ratioItem.addItemData(count, startTime, 0, ratio + "");
                conDetail = conDetail + "[0]" + System.lineSeparator();
            }
            listItem.setData("id", startTime).setData("data", conDetail);
            chartOther.addInfoList(listItem);
            count--;
        }
        chartOther.addItemDataList(ratioItem);
        chartOther.addItemDataList(refItem);
        // Saved only when at least one day had positive connect time; otherwise no chart is added.
        if (ratioItem.hasData()) {
            Log.i(TAG, "add packet chart");
            DdtResultSaver.getInstance().addChart("CallTest", chartOther);
        }
    }

    /**
     * Applies the attributes both series share; only the legend text, the line type and whether
     * tips show differ.
     */
    private void setData(DdtChartOther.ChartItem item, Context context, int stringId, String typeId, String tips) {
        item.setData("legend", context.getString(stringId))
            .setData("type", typeId)
            .setData("tips", tips)
            .setData("dotFlag", TRUE_STR);
    }

    /**
     * Results go to "CallTest", or to "communication" when the detect flag is 1. Only a high
     * disconnect ratio flips the result to false and saves a ModuleInfo entry; the poor-signal and
     * 2G checks only add advice, with a different last argument.
     */
    private boolean analysePacketData(Context context, PacketInfo packetInfo) {
        boolean result = true;
        String dir = "CallTest";
        int flag = mDetectFlag;
        if (flag == 1) {
            dir = "communication";
        }
        if (packetInfo.isDisconnectRatioHigh()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(dir,
                    "804004006",
                    "504004006", 2);
            ModuleInfo.save(new ModuleInfo(null, "CallTest",
                    "DATA_SERVICE_INVALID"));
            result = false;
        }
        if (packetInfo.isPoorSignalRatioHigh()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(dir,
                    "804004004",
                    "504004004", 3);
        }
        if (packetInfo.is2gRatioHigh()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(dir,
                    "804004005",
                    "504004005", 3);
        }
        return result;
    }

    /**
     * Increments the counter for key, starting at 1; keys that NullUtil.isNull rejects are
     * ignored.
     */
    private void putMap(Map<String, Integer> map, String key) {
        if (NullUtil.isNull(key)) {
            return;
        }
        if (map.containsKey(key)) {
            map.put(key, map.get(key) + 1);
        } else {
            map.put(key, 1);
        }
    }

    /**
     * Adds value to the running sum for key, starting at value; keys that NullUtil.isNull rejects
     * are ignored.
     */
    private void putMapForInteger(Map<String, Integer> map, String key, int value) {
        if (NullUtil.isNull(key)) {
            return;
        }
        if (map.containsKey(key)) {
            map.put(key, map.get(key) + value);
        } else {
            map.put(key, value);
        }
    }

    /**
     * The last write for a key wins. callTest reads rows newest first, so the PLMN kept for a day
     * comes from the oldest qualifying stats event of that day.
     */
    private void putMapForString(Map<String, String> map, String key, String value) {
        if (NullUtil.isNull(key)) {
            return;
        }
        if (map.containsKey(key)) {
            map.replace(key, value);
        } else {
            map.put(key, value);
        }
    }

    /**
     * 分析呼测中packet检测
     *
     * @param context context
     * @param dbUtil  dbUtil
     * @return boolean
     */
    @SuppressWarnings("AvoidHidingCauseException")
    public boolean callTest(Context context, DbUtil dbUtil) {
        // Returns true when context, dbUtil or the chr_event table is missing, or when the cursor
        // is null. Otherwise it tallies the rows, and only when the flag is 2 and this is not the
        // final test does it save the statistics and return false.
        Log.d(TAG, "Enter packetCheck callTest");
        mContext = context;
        if (context == null || dbUtil == null
                || !dbUtil.isExistsTable(QUERY_DATABASE_TABLE_CHR_EVENT)) {
            Log.d(TAG, "Instance is null or table chr_event does not exist!");
            return true;
        }

        String querySql = "select Timestamp from " + QUERY_DATABASE_TABLE_CHR_EVENT + " order by Timestamp Desc";
        // The SQL lower bound comes from ChrUtil; mStartDate below adds a second, day-level filter
        // of seven days back.
        String dayStartTime = ChrUtil.getStartTimeStamp(dbUtil, querySql, 15, "yyyyMMddHHmmss");
        DateTimeFormatter df = DateTimeFormatter.ofPattern(DATE_FORMAT_SIR);
        LocalDateTime now = LocalDateTime.now();
        mStartDate = df.format(now.minusDays(DAY_OF_DETECT));

        // Descending order matters: putMapForString keeps the last value written for each day.
        String sql = "select * from " + QUERY_DATABASE_TABLE_CHR_EVENT + " where Timestamp >= ?" + " order by Timestamp Desc";
        try (Cursor cursor = dbUtil.query(sql, new String[] {dayStartTime})) {
            if (cursor == null) {
                Log.d(TAG, "read null from Cursor!");
                return true;
            }
            while (cursor.moveToNext()) {
                // Rows whose columns cannot be read, or whose name or timestamp is empty, come
                // back empty and are skipped.
                RowValue data = getRowValue(new RowValue(), cursor).orElse(null);
                if (data == null || !isProcessData(data)) {
                    continue;
                }
                processData(data);
            }
        } catch (SQLException se) {
            Log.e(TAG, "SQL exception !");
        }
        int flag = mDetectFlag; 
        // statistics are only saved for detection flag 2 outside the final test
        if ((flag != 2) || DetectHelper.isFinalTest()){
            return true;
        }
        // getDataInfo must run first, since it fills the two lists that saveStatisticInfo writes
        // out.
        getDataInfo();
        saveStatisticInfo("CallTest");
        return false;
    }

    /**
     * Keeps an event only if it has a name and a timestamp of at least eight characters, and its
     * day does not sort before mStartDate. Both strings are fixed-width digits, so string order is
     * date order. The event must also carry a 44-character hashed cell ID and LAC and a
     * five-character PLMN. getCellId and getLac return "" when the sensitive object is absent, so
     * such rows fail the length test.
     */
    private boolean isProcessData(RowValue data) {
        String timestamp;
        if (NullUtil.isNull(data.mEventName) || NullUtil.isNull(data.mTimeStamp)) {
            return false;
        }

        if (data.mTimeStamp.length() < DATE_FORMAT_SIR.length()) {
            return false;
        }
        timestamp = data.mTimeStamp.substring(0, DATE_FORMAT_SIR.length());
        if (timestamp.compareTo(mStartDate) < 0) {
            return false;
        }

        // The first accepted day starts both ends of the range; later days only widen it.
        if (NullUtil.isNull(mStaticStartTime)) {
            mStaticStartTime = timestamp;
            mStaticEndTime = timestamp;
        }

        if (timestamp.compareTo(mStaticStartTime) < 0) {
            mStaticStartTime = timestamp;
        }

        if (timestamp.compareTo(mStaticEndTime) > 0) {
            mStaticEndTime = timestamp;
        }

        return (data.getCellId() != null && data.getCellId().length() == SHA256_LEN)
                && (data.getLac() != null && data.getLac().length() == SHA256_LEN)
                && (data.getPlmn() != null && data.getPlmn().length() == PLMN_LEN);
    }

    /**
     * Each of the six steps checks the event name itself with contains. A stats-indicator row
     * therefore feeds three of them, and a fail, drop or slow event feeds one.
     */
    private void processData(RowValue data) {
        packetPsFailCount(data);

        packetPsDropCount(data);

        packetPsSlowCount(data);

        packetPsSuccessRate(data);

        packetPsDropRate(data);

        packetPsSlowRate(data);
    }

    /**
     * Counts PS fail events per region key from getRegionInfo; the count decides the top regions
     * later.
     */
    private void packetPsFailCount(RowValue data) {
        String eventName = data.mEventName;
        if (!eventName.contains(PS_FAIL_EVENT)) {
            return;
        }

        String region = data.getRegionInfo();
        putMap(mResultInfo.mRegionTopByPsFail, region);
    }

    /**
     * Drop events are counted both per region and per day; the per-day count gates
     * getPacketPsDropRate.
     */
    private void packetPsDropCount(RowValue data) {
        String eventName = data.mEventName;
        if (!eventName.contains(PS_DROP_EVENT)) {
            return;
        }

        String region = data.getRegionInfo();
        String date = data.getFormatDate();
        putMap(mResultInfo.mRegionTopByPsDrop, region);
        putMap(mResultInfo.mDatePsDropCount, date);
    }

    /**
     * Slow events are counted per region and per day; the per-day count gates getPacketPsSlowRate.
     */
    private void packetPsSlowCount(RowValue data) {
        String eventName = data.mEventName;
        if (!eventName.contains(PS_SLOW_EVENT)) {
            return;
        }

        String region = data.getRegionInfo();
        String date = data.getFormatDate();
        putMap(mResultInfo.mRegionTopByPsSlow, region);
        putMap(mResultInfo.mDatePsSlowCount, date);
    }

    /**
     * Sums connect and fail seconds per day and keeps one PLMN per day. Unlike the drop and slow
     * sums, no range filter applies here. mDateSuccessFailTime and mDateSuccessTime are written
     * with the same key, so they always hold the same days.
     */
    private void packetPsSuccessRate(RowValue data) {
        String eventName = data.mEventName;
        if (!eventName.contains(PACKET_SERVICE_STATS_INDICATORS)) {
            return;
        }

        String date = data.getFormatDate();
        int success = data.getDsConnectTime();
        int fail = data.getDsConnectFailTime();
        String plmn = data.getPlmn();
        putMapForInteger(mResultInfo.mDateSuccessFailTime, date, fail);
        putMapForInteger(mResultInfo.mDateSuccessTime, date, success);
        putMapForString(mResultInfo.mDateSuccessPlmnTime, date, plmn);
    }

    /**
     * Only connect times strictly between 0 and 86400 seconds count: 86400 or 0 is dropped, 86399
     * is added.
     */
    private void packetPsDropRate(RowValue data) {
        String eventName = data.mEventName;
        if (!eventName.contains(PACKET_SERVICE_STATS_INDICATORS)) {
            return;
        }

        String date = data.getFormatDate();
        int success = data.getDsConnectTime();
        if (success > MIN_DS_CONNECT_TIME && success < MAX_DS_CONNECT_TIME) {
            putMapForInteger(mResultInfo.mDatePsDropSuccessTime, date, success);
        }
    }

    /**
     * Same filter and sum as packetPsDropRate, kept in a separate map for the slow-registration
     * table.
     */
    private void packetPsSlowRate(RowValue data) {
        String eventName = data.mEventName;
        if (!eventName.contains(PACKET_SERVICE_STATS_INDICATORS)) {
            return;
        }

        String date = data.getFormatDate();
        int success = data.getDsConnectTime();
        if (success > MIN_DS_CONNECT_TIME && success < MAX_DS_CONNECT_TIME) {
            putMapForInteger(mResultInfo.mDatePsSlowSuccessTime, date, success);
        }
    }

    /**
     * Order sets the record order: the abnormal list gets fail, drop, then slow regions; the date
     * list gets success, drop, then slow days.
     */
    private void getDataInfo() {
        getPacketPsFailCount();

        getPacketPsDropCount();

        getPacketPsSlowCount();

        getPacketPsSuccessRate();

        getPacketPsDropRate();

        getPacketPsSlowRate();

    }

    /**
     * Sorts regions by count and looks at the first three. Those with a count of 1 or less are
     * skipped but still use a slot. Counts 5,1,3,2 sort to 5,3,2,1 and give three records; counts
     * 4,1,1,1 give one. The total passed is always 0.
     */
    private void getPacketPsFailCount() {
        ArrayList<Map.Entry<String, Integer>> psFailNumList = sortMap(mResultInfo.mRegionTopByPsFail);
        if (psFailNumList.isEmpty()) {
            return;
        }

        for (int i = 0; i < psFailNumList.size(); i++) {
            if (i >= REGION_NUM) {
                break;
            }

            String regionInfo = psFailNumList.get(i).getKey();
            int psFailNumValue = psFailNumList.get(i).getValue();
            if (psFailNumValue <= 1) {
                continue;
            }
            packetAbnormalCheckList.add(new PacketAbnormalCheck(PS_FAIL_EVENT_TOP_TAG,
                psFailNumValue, 0, regionInfo));
        }
    }

    /**
     * Same top-three rule as getPacketPsFailCount, applied to drop-event regions.
     */
    private void getPacketPsDropCount() {
        ArrayList<Map.Entry<String, Integer>> psDropNumList = sortMap(mResultInfo.mRegionTopByPsDrop);
        if (psDropNumList.isEmpty()) {
            return;
        }

        for (int i = 0; i < psDropNumList.size(); i++) {
            if (i >= REGION_NUM) {
                break;
            }

            String regionInfo = psDropNumList.get(i).getKey();
            int psDropNumValue = psDropNumList.get(i).getValue();
            if (psDropNumValue <= 1) {
                continue;
            }
            packetAbnormalCheckList.add(new PacketAbnormalCheck(PS_DROP_EVENT_TOP_TAG,
                psDropNumValue, 0, regionInfo));
        }
    }

    /**
     * Same top-three rule, applied to slow-event regions.
     */
    private void getPacketPsSlowCount() {
        ArrayList<Map.Entry<String, Integer>> psSlowNumList = sortMap(mResultInfo.mRegionTopByPsSlow);
        if (psSlowNumList.isEmpty()) {
            return;
        }

        for (int i = 0; i < psSlowNumList.size(); i++) {
            if (i >= REGION_NUM) {
                break;
            }

            String regionInfo = psSlowNumList.get(i).getKey();
            int psSlowNumValue = psSlowNumList.get(i).getValue();
            if (psSlowNumValue <= 1) {
                continue;
            }
            packetAbnormalCheckList.add(new PacketAbnormalCheck(PS_SLOW_EVENT_TOP_TAG,
                psSlowNumValue, 0, regionInfo));
        }
    }

    /**
     * Days come newest first. Records are written only if some day has a nonzero fail sum, since
     * success minus fail differs from success exactly when fail is nonzero. Then every day gets a
     * record, not just the failing ones. The lookup in mDateSuccessFailTime finds each day because
     * both maps are written together.
     */
    private void getPacketPsSuccessRate() {
        ArrayList<Map.Entry<String, Integer>> psConnectTimeList = sortMapForDate(mResultInfo.mDateSuccessTime);
        if (psConnectTimeList.isEmpty()) {
            Log.i(TAG, "getPacketPsSuccessRate psConnectTimeList is null or empty!");
            return;
        }

        boolean psFailTimeIsExist = false;
        for (Map.Entry<String, Integer> entry : psConnectTimeList) {
            String keyDate = entry.getKey();
            int psSuccessValue = entry.getValue();
            if ((psSuccessValue - mResultInfo.mDateSuccessFailTime.get(keyDate)) != psSuccessValue) {
                psFailTimeIsExist = true;
                break;
            }
        }

        if (!psFailTimeIsExist) {
            return;
        }

        for (int i = 0; i < psConnectTimeList.size(); i++) {
            String keyDate = psConnectTimeList.get(i).getKey();
            int psSuccessValue = psConnectTimeList.get(i).getValue();
            // Example: 5000 connect seconds and 200 fail seconds on a day give a record with total
            // 5000 and abnormal value 4800.
            int psFailValue = psSuccessValue
                    - mResultInfo.mDateSuccessFailTime.get(keyDate);
            // Every stats day is also a key of mDateSuccessPlmnTime, since packetPsSuccessRate
            // writes both for the same rows.
            String plmnName = mResultInfo.mDateSuccessPlmnTime.get(keyDate);

            packetDateCheckList.add(new PacketDateCheck(psSuccessValue, psFailValue,
                plmnName, PS_SUCCESS_EVENT_DATE_TAG, keyDate));
        }
    }

    /**
     * Writes records only if some day has a valid connect-time sum and more than one drop event.
     * Then every such day with at least one drop event gets a record of its connect time and drop
     * count. A day with 1 drop can be listed only when another day has 2 or more.
     */
    private void getPacketPsDropRate() {
        ArrayList<Map.Entry<String, Integer>> psDropConnectTimeList = sortMapForDate(
            mResultInfo.mDatePsDropSuccessTime);
        if (psDropConnectTimeList.isEmpty()) {
            Log.i(TAG, "getPacketPsDropRate psConnectTimeList is null or empty!");
            return;
        }

        boolean psDropCountIsExist = false;
        for (Map.Entry<String, Integer> entry : psDropConnectTimeList) {
            String keyDate = entry.getKey();
            if (mResultInfo.mDatePsDropCount.containsKey(keyDate)) {
                int psCountValue = mResultInfo.mDatePsDropCount.get(keyDate);
                if (psCountValue > 1) {
                    psDropCountIsExist = true;
                    break;
                }
            }
        }

        if (!psDropCountIsExist) {
            return;
        }

        for (int i = 0; i < psDropConnectTimeList.size(); i++) {
            String keyDate = psDropConnectTimeList.get(i).getKey();
            if (!mResultInfo.mDatePsDropCount.containsKey(keyDate)) {
                continue;
            }

            int psSuccessValue = psDropConnectTimeList.get(i).getValue();
            int psDropValue = mResultInfo.mDatePsDropCount.get(keyDate);
            String plmnName = mResultInfo.mDateSuccessPlmnTime.get(keyDate);
            packetDateCheckList.add(new PacketDateCheck(psSuccessValue, psDropValue,
                plmnName, PS_DROP_EVENT_DATE_TAG, keyDate));
        }
    }

    /**
     * Same gate and record rule as getPacketPsDropRate, using the slow-event counts and connect
     * sums.
     */
    private void getPacketPsSlowRate() {
        ArrayList<Map.Entry<String, Integer>> psSlowConnectTimeList = sortMapForDate(
            mResultInfo.mDatePsSlowSuccessTime);
        if (psSlowConnectTimeList.isEmpty()) {
            Log.i(TAG, "getPacketPsSlowRate psConnectTimeList is null or empty!");
            return;
        }

        boolean psSlowCountIsExist = false;
        for (Map.Entry<String, Integer> entry : psSlowConnectTimeList) {
            String keyDate = entry.getKey();
            if (mResultInfo.mDatePsSlowCount.containsKey(keyDate)) {
                int psCountValue = mResultInfo.mDatePsSlowCount.get(keyDate);
                if (psCountValue > 1) {
                    psSlowCountIsExist = true;
                    break;
                }
            }
        }

        if (!psSlowCountIsExist) {
            return;
        }

        for (int i = 0; i < psSlowConnectTimeList.size(); i++) {
            String keyDate = psSlowConnectTimeList.get(i).getKey();
            if (!mResultInfo.mDatePsSlowCount.containsKey(keyDate)) {
                continue;
            }

            int psSuccessValue = psSlowConnectTimeList.get(i).getValue();
            int psSlowValue = mResultInfo.mDatePsSlowCount.get(keyDate);
            String plmnName = mResultInfo.mDateSuccessPlmnTime.get(keyDate);
            packetDateCheckList.add(new PacketDateCheck(psSuccessValue, psSlowValue,
                plmnName, PS_SLOW_EVENT_DATE_TAG, keyDate));
        }
    }

    /**
     * Orders entries by count, highest first; Collections.sort is stable, so ties keep the
     * HashMap's iteration order.
     */
    private ArrayList<Map.Entry<String, Integer>> sortMap(Map<String, Integer> map) {
        ArrayList<Map.Entry<String, Integer>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return o2.getValue() - o1.getValue();
            }
        });

        return list;
    }

    /**
     * Orders entries by day, newest first, by parsing the yyyyMMdd keys with Integer.valueOf;
     * eight-digit values fit in an int.
     */
    private ArrayList<Map.Entry<String, Integer>> sortMapForDate(Map<String, Integer> map) {
        ArrayList<Map.Entry<String, Integer>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return Integer.valueOf(o2.getKey()) - Integer.valueOf(o1.getKey());
            }
        });

        return list;
    }

    /**
     * Writes the abnormal records before their table and the date records before theirs, both over
     * the accepted day range. The saver is chosen by Utils.getDetectionFlag(), not by mDetectFlag.
     */
    private void saveStatisticInfo(String folder) {
        XmlNodeUtil xmlNodeUtil = new XmlNodeUtil(TAG_STATISTIC_DATA_BY_PACKET, BaseApplication.getAppContext());
        xmlNodeUtil.setPacketAbnormalRecords(packetAbnormalCheckList);
        xmlNodeUtil.addPacketAbnormalTable(mStaticStartTime, mStaticEndTime);
        xmlNodeUtil.setPacketDateRecords(packetDateCheckList);
        xmlNodeUtil.addPacketDateTable(mStaticStartTime, mStaticEndTime);
        DetectResultSaverFactory.getDetectResultSaver(Utils.getDetectionFlag()).addExtraChart(folder, xmlNodeUtil);
    }

    /**
     * Substring test, so "NR" matches the LTE list and "GSM_GPRS" matches the combined GSM and
     * WCDMA string; empty input gives false.
     */
    private boolean getNetWork(String networkTypes, String reference) {
        if (NullUtil.isNull(networkTypes) || NullUtil.isNull(reference)) {
          return false;   
        }
        return networkTypes.contains(reference);
    }

    /**
     * Reads the five columns into data. A failed column read, such as a -1 index for a missing
     * column, becomes Optional.empty so callTest skips the row.
     */
    private Optional<RowValue> getRowValue(RowValue data, Cursor cursor) {
        try {
            data.mEventName = cursor.getString(cursor.getColumnIndex("EventName"));
            data.mTimeStamp = cursor.getString(cursor.getColumnIndex("Timestamp"));
            data.mSubInfo = cursor.getInt(cursor.getColumnIndex("SubInfo"));
            data.mSimOperator = cursor.getString(cursor.getColumnIndex("SimOperator"));
            data.mEvent = cursor.getString(cursor.getColumnIndex("Event"));
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "IllegalArgumentException");
            return Optional.empty();
        } catch (IllegalStateException exception) {
            Log.e(TAG, "IllegalStateException");
            return Optional.empty();
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
            return Optional.empty();
        }
        if (NullUtil.isNull(data.mEventName) || NullUtil.isNull(data.mTimeStamp)) {
            return Optional.empty();
        }
        return Optional.of(data);
    }

    /**
     * Sums of ProtocolTime columns over the query window. Each check returns false when the total
     * is zero or negative, so no division by zero can occur.
     */
    private class PacketInfo {
        Map<Integer, Integer> mConnectTimeMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        Map<Integer, Integer> mConnectFailTimeMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);

        int m4gPoorTime = 0;

        int m4gGoodTime = 0;

        int m3gPoorTime = 0;

        int m3gGoodTime = 0;

        int m2gPoorTime = 0;

        int m2gGoodTime = 0;
        int mTotalTime = 0;

        /**
         * Fail seconds summed over all cards are divided by total radio time: 4000 fail over 7000
         * total is about 0.57, above 0.5, so true.
         */
        private boolean isDisconnectRatioHigh() {
            if (mTotalTime <= 0) {
                return false;
            }
            int disconnectTime = 0;
            for (Map.Entry<Integer, Integer> entry : mConnectFailTimeMap.entrySet()) {
                disconnectTime = disconnectTime + entry.getValue();
            }
            return (disconnectTime / (double)mTotalTime) > RATIO_THRED_DISCONNECT;
        }

        /**
         * 4G, 3G and 2G poor time over the total: 6500 poor of 10000 is 0.65, above 0.6, so true.
         */
        private boolean isPoorSignalRatioHigh() {
            if (mTotalTime <= 0) {
                return false;
            }
            return ((m4gPoorTime + m3gPoorTime + m2gPoorTime) / (double)mTotalTime) > RATIO_THRED_POOR_SIGNAL;
        }

        /**
         * Good and poor 2G time together over the total; exactly 0.6 is not enough.
         */
        private boolean is2gRatioHigh() {
            if (mTotalTime <= 0) {
                return false;
            }
            return ((m2gPoorTime + m2gGoodTime) / (double)mTotalTime) > RATIO_THRED_2G;
        }
    }

    /**
     * Per-day connect and fail sums behind one chart point and its detail text.
     */
    private class ConnInfo {
        String mStartTime;
        int mConnTime;
        int mConnFailTime;

        ConnInfo(String startTime, int connTime, int connFailTime) {
            this.mStartTime = startTime;
            this.mConnTime = connTime;
            this.mConnFailTime = connFailTime;
        }

        int getConnTime() {
            return mConnTime;
        }

        int getConnFailTime() {
            return mConnFailTime;
        }

        private void addConnInfo(int connTime, int connFailTime) {
            mConnTime = mConnTime + connTime;
            mConnFailTime = mConnFailTime + connFailTime;
        }

        /**
         * Fail time as a percentage of connect time, capped at 100 and rounded by
         * CommonUtils.roundNumber. 1500 fail over 1000 connect is 150, so 100 is used; zero
         * connect time gives 0.
         */
        private float getRatio() {
            if (mConnTime <= 0) {
                return 0;
            }
            double abnormalValue = (mConnFailTime * 100.0 / mConnTime);
            BigDecimal bigValue = new BigDecimal(abnormalValue);
            if (bigValue.compareTo(new BigDecimal(PERCENTAGE_RATIO_THRESHOLD)) < 0) {
                return CommonUtils.roundNumber(abnormalValue);
            }
            return CommonUtils.roundNumber(100.0);
        }

        /**
         * Fail time is clipped to connect time so the "fail/connect" hour text never shows more
         * failure than connection.
         */
        private String getConnDetail(Context context) {
            int connFailTime = getConnFailTime();
            int connTime = getConnTime();
            if (connFailTime > connTime) {
                connFailTime = connTime;
            }
            return DateUtil.secondToHour(connFailTime) + context.getString(R.string.hour) + "/"
                + DateUtil.secondToHour(connTime) + context.getString(R.string.hour);
        }
    }

    /**
     * One chr_event row. Every getter that reads mEvent parses it again as JSON, and a parse error
     * gives "" or 0 rather than an exception.
     */
    public class RowValue {
        private String mEventName = "";
        private String mTimeStamp = "";
        private Integer mSubInfo = 0;
        private String mSimOperator = "";
        private String mEvent = "";

        public String getEventInfo() {
            return mEvent;
        }

        public String getPlmn() {
            return mSimOperator;
        }

        /**
         * getLac
         *
         * @return String
         */
        public String getLac() {
            // Reads LAC only from the nested sensitive object and returns it hashed; gives "" when
            // that object is absent or a JSON error occurs.
            String ret = "";
            try {
                JSONObject object = new JSONObject(mEvent);
                JSONObject jsonObj = object;
                if (object.has(COMMON_PARA_SENSITIVE_INFO)) {
                    jsonObj = object.getJSONObject(COMMON_PARA_SENSITIVE_INFO);
                    ret = jsonObj.getString(LAC);
                    ret = ShaUtils.shaBase64(ret);
                }
            } catch (JSONException exception) {
                Log.e(TAG, "get lac json fail");
            }
            return ret;
        }

        /**
         * getCellId
         *
         * @return String
         */
        public String getCellId() {
            // Same as getLac but for CellID; returns "" early when the nested object is missing.
            String ret = "";
            try {
                JSONObject object = new JSONObject(mEvent);
                JSONObject jsonObj = object;
                if (!jsonObj.has(COMMON_PARA_SENSITIVE_INFO)) {
                    return ret;
                }
                jsonObj = object.getJSONObject(COMMON_PARA_SENSITIVE_INFO);
                if (jsonObj != null) {
                    ret = jsonObj.getString(CELL_ID);
                    ret = ShaUtils.shaBase64(ret);
                }
            } catch (JSONException exception) {
                Log.e(TAG, "get cell id json fail");
            }
            return ret;
        }

        /**
         * getDsConnectTime
         *
         * @return int
         */
        public int getDsConnectTime() {
            // Reads DsConnectTime from the top level of the event JSON; gives 0 when the key is
            // missing or the JSON fails to parse.
            int time = 0;
            try {
                JSONObject object = new JSONObject(mEvent);
                JSONObject jsonObj = object;
                if (object.has(DS_CONNECT_TIME)) {
                    time = jsonObj.getInt(DS_CONNECT_TIME);
                }
            } catch (JSONException exception) {
                Log.e(TAG, "getPsSuccessTime json fail");
            }
            return time;
        }

        /**
         * getDsConnectFailTime
         *
         * @return Integer
         */
        public Integer getDsConnectFailTime() {
            // Same as getDsConnectTime but for DsConnectFailTime, boxed as Integer.
            Integer time = 0;
            try {
                JSONObject object = new JSONObject(mEvent);
                JSONObject jsonObj = object;
                if (object.has(DS_CONNECT_FAIL_TIME)) {
                    time = jsonObj.getInt(DS_CONNECT_FAIL_TIME);
                }
            } catch (JSONException exception) {
                Log.e(TAG, "getPsSuccessTime json fail");
            }
            return time;
        }

        /**
         * Cuts a yyyyMMddHHmmss timestamp to its yyyyMMdd day key through DateUtil.
         */
        public String getFormatDate() {
            return DateUtil.formatDate(mTimeStamp, "yyyyMMddHHmmss", DATE_FORMAT_SIR);
        }

        /**
         * Builds the region key that the per-region counters use. It needs both the nested
         * sensitive object and a top-level NetworkRAT, and all five fields are read before region
         * is assigned. So one missing field throws JSONException and the method returns "".
         */
        public String getRegionInfo() {
            String region = "";
            try {
                JSONObject object = new JSONObject(mEvent);
                JSONObject jsonObj = object;

                if (!jsonObj.has(COMMON_PARA_SENSITIVE_INFO)) {
                    return region;
                }
                if (!jsonObj.has(NETWORK_RAT)) {
                    return region;
                }

                String networkRat = object.getString(NETWORK_RAT);
                jsonObj = object.getJSONObject(COMMON_PARA_SENSITIVE_INFO);
                String cellId = jsonObj.getString(CELL_ID);
                cellId = ShaUtils.shaBase64(cellId);
                String lac = jsonObj.getString(LAC);
                lac = ShaUtils.shaBase64(lac);
                String baseId = jsonObj.getString(BASE_ID);
                String sid = jsonObj.getString(SID);
                String nid = jsonObj.getString(NID);
                // GSM, WCDMA and LTE key on hashed LAC plus hashed cell ID; CDMA keys on BaseID,
                // SID and NID. The RAT lists are tested in that order.
                if (getNetWork(ResultInfo.GSM + "||" + ResultInfo.WCDMA, networkRat)) {
                    region = lac + cellId;
                } else if (getNetWork(ResultInfo.CDMA, networkRat)) {
                    region = baseId + sid + nid;
                } else if (getNetWork(ResultInfo.LTE, networkRat)) {
                    region = lac + cellId;
                } else {
                    Log.d(TAG, "no region");
                }

                // The SIM operator is appended in every branch, so an unmatched RAT yields the
                // operator alone as its region.
                region += mSimOperator;
            } catch (JSONException exception) {
                Log.e(TAG, "getRegionInfo json fail");
            }
            return region;
        }
    }

    /**
     * Region row for the abnormal table; getters return strings for XmlNodeUtil, and mOrgin is
     * fixed at 1.
     */
    public class PacketAbnormalCheck {
        private int mOrgin = 1;
        private String mDetectItem;
        private int mAbnormalNum;
        private int mTotalNum;
        private String mRegionInfo;

        public PacketAbnormalCheck(String detectItem, int abnormalNum, int totalNum, String regionInfo) {
            this.mDetectItem = detectItem;
            this.mAbnormalNum = abnormalNum;
            this.mTotalNum = totalNum;
            this.mRegionInfo = regionInfo;
        }

        public String getTotalValue() {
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
     * Day row for the date table, holding a total, an abnormal value, a PLMN, a detect-item tag
     * and a yyyyMMdd day; getters return strings.
     */
    public class PacketDateCheck {
        private int mOrgin = 1;
        private int mTotalValue;
        private int mAbnormalValue;
        private String mPlmn;
        private String mDetectItem;
        private String mTime;

        public PacketDateCheck(int totalValue, int abnormalValue, String plmn, String detectItem, String time) {
            this.mTotalValue = totalValue;
            this.mAbnormalValue = abnormalValue;
            this.mPlmn = plmn;
            this.mDetectItem = detectItem;
            this.mTime = time;
        }

        public String getTotalValue() {
            return String.valueOf(mTotalValue);
        }

        public String getOrgin() {
            return String.valueOf(mOrgin);
        }

        public String getPlmn() {
            return mPlmn;
        }

        public String getDetectItem() {
            return mDetectItem;
        }

        public String getAbnormalValue() {
            return String.valueOf(mAbnormalValue);
        }

        public String getTime() {
            return mTime;
        }
    }

    private class ResultInfo {
        /**
         * "||"-joined RAT names; getRegionInfo matches them by substring through getNetWork.
         */
        public static final String WCDMA = "UMTS||UMTS_HSPA||TD_SCDMA";
        public static final String GSM = "GSM_VOICE||GSM_GPRS||GSM_EDGE";
        public static final String CDMA = "CDMA_1x";
        public static final String LTE = "LTE||NRNSA_NONE_ENDC||NRNSA_ENDC||NR";

        /**
         * Event counts keyed by the region string from getRegionInfo.
         */
        private Map<String, Integer> mRegionTopByPsFail = new HashMap<>();
        private Map<String, Integer> mRegionTopByPsDrop = new HashMap<>();
        private Map<String, Integer> mRegionTopByPsSlow = new HashMap<>();

        /**
         * Per-day sums of fail and connect seconds from stats events, plus the PLMN kept for each
         * day.
         */
        private Map<String, Integer> mDateSuccessFailTime = new HashMap<>();
        private Map<String, Integer> mDateSuccessTime = new HashMap<>();
        private Map<String, String> mDateSuccessPlmnTime = new HashMap<>();

        /**
         * Per-day drop-event counts and per-day connect sums within the valid range.
         */
        private Map<String, Integer> mDatePsDropCount = new HashMap<>();
        private Map<String, Integer> mDatePsDropSuccessTime = new HashMap<>();

        /**
         * Per-day slow-event counts and per-day connect sums within the valid range.
         */
        private Map<String, Integer> mDatePsSlowCount = new HashMap<>();
        private Map<String, Integer> mDatePsSlowSuccessTime = new HashMap<>();
    }
}
