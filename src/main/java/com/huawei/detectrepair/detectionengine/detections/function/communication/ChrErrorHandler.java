/*
 * Loads rows of the CHRError table into ChrErrorRecord objects, then decides for each SIM whether
 * network rejections occurred. The database is opened in the constructor and closed when either
 * handleChrErrorRecords overload finishes. Records gather in one shared list, so a load must run
 * before countNetReject, and countNetReject before isNetReject. countNetReject keeps a SIM's
 * records whose event type is NET_REJECT, whose code is in a given list and whose MCC is not in
 * ChrCheck.SPECIAL_MCC_LIST. It counts them per day and flags the SIM when a day reaches the
 * list's threshold while ProtocolTimeHandler reports a 4G/5G share below 0.5 for that day.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * analyze CHRError table record.
 *
 */
public class ChrErrorHandler {
    private static final String TAG = "ChrErrorHandler";
    /**
     * table name.
     */
    private static final String TABLE_CHR_ERROR = "CHRError";
    /**
     * Event type a record must carry to pass the error-code filter.
     */
    private static final String NET_REJECT = "NET_REJECT";
    /**
     * Days of protocol-time history requested from ProtocolTimeHandler once a day's count reaches
     * its threshold.
     */
    private static final int MONITOR_DAYS = 3;
    /**
     * Associated data 4G5G observation time ratio threshold.
     */
    private static final float THRESHOLD_4G_5G_NETWORK_STATIONED_RATIO = 0.5f;

    /**
     * count of dailyNetRejectCount threshold of CHR measure;.
     */
    private static final int THRESHOLD_NET_REJECT_LIGHT = 4;
    /**
     * Evaluates to 8; timestamps shorter than this are skipped when records are grouped by day.
     */
    private static final int DATE_STRING_LENGTH = "yyyyMMdd".length();
    /**
     * Threshold for the OOS code list: a single matching record on one day is enough.
     */
    private static final int THRESHOLD_NET_REJECT_OOS = 1;
    /**
     * Initial list length.
     */
    private static final int INITIAL_LIST_LENGTH = 16;
    private static final int INITIAL_MAP_LENGTH = 10;
    /**
     * net_reject NETWORK_REJECTED error code.
     */
    private static final List<Integer> NET_REJECT_ERROR_CODES =
            Arrays.asList(0X0E, 0X0F, 0X13, 0X6F);
    /**
     * net_reject_oos Network disconnected error code.
     */
    private static final List<Integer> NET_REJECT_OOS_ERROR_CODES =
            Arrays.asList(0X02, 0X03, 0X06, 0X07, 0X08);
    /**
     * Threshold lookup keyed by error-code list; List equality is by content, so only a list equal
     * to one of the two constants finds a threshold.
     */
    private static final Map<List<Integer>, Integer> ERROR_TYPES =
            new HashMap<>(INITIAL_MAP_LENGTH);

    /**
     * main sim index and sub sim index.
     */
    private static final int SIM_INDEX_MAIN = 0;
    /**
     * Compared with each record's SIM_Index value; isNetReject treats any index other than 0 as
     * the sub SIM.
     */
    private static final int SIM_INDEX_SUB = 1;
    /**
     * sql select all records from CHRError by timestamp.
     */
    private static final String SQL_SELECT_ALL =
            "select * from " + TABLE_CHR_ERROR + " where TimeStamp >= ? order by TimeStamp Desc";

    /**
     * specified sql select all records from CHRError by timeStamp.
     */
    private static final String SQL_SELECT_ALL_WITH_DATE =
            "select * from " + TABLE_CHR_ERROR + " where TimeStamp >= ? and TimeStamp < ? order by TimeStamp Desc";

    /**
     * sql select TimeStamp from CHRError by timestamp.
     */
    private static final String SQL_SELECT_TIME_STAMP =
            "select TimeStamp from " + TABLE_CHR_ERROR + " order by TimeStamp Desc";

    /**
     * specified sql select TimeStamp from CHRError by timestamp.
     */
    private static final String SQL_SELECT_TIME_STAMP_WITH_DATE =
            "select TimeStamp from " + TABLE_CHR_ERROR + " where TimeStamp <= ? order by TimeStamp Desc";

    static {
        // At least 4 matching records per day for the NET_REJECT codes.
        ERROR_TYPES.put(NET_REJECT_ERROR_CODES, THRESHOLD_NET_REJECT_LIGHT);
        // At least 1 matching record per day for the OOS codes.
        ERROR_TYPES.put(NET_REJECT_OOS_ERROR_CODES, THRESHOLD_NET_REJECT_OOS);
    }

    /**
     * ChrErrorRecord list.
     */
    private List<ChrErrorRecord> mChrErrorRecords = new ArrayList<>(INITIAL_LIST_LENGTH);

    /**
     * Main SIM NetReject in LIGHT or SERIOUS.
     */
    private boolean mIsNetReject = false;
    /**
     * Set by countNetReject from the OOS code list for SIM 0; isNetReject ORs it with
     * mIsNetReject.
     */
    private boolean mIsNetRejectOos = false;

    /**
     * Sub SIM NetReject in LIGHT or SERIOUS.
     */
    private boolean mIsNetRejectInSub = false;
    /**
     * Same as mIsNetRejectOos, but for SIM 1.
     */
    private boolean mIsNetRejectOosInSub = false;
    /**
     * May be null when opening fails, in which case both loaders return without reading.
     */
    private DbUtil mChrErrorDb;

    private ChrErrorHandler() {
        mChrErrorDb = ChrUtil.openHwRepairHelperDb();
    }

    /**
     * Each call builds a new handler with its own database handle, an empty record list and all
     * flags false.
     */
    public static ChrErrorHandler getInstance() {
        return new ChrErrorHandler();
    }

    /**
     * handle the CHR error records result.
     *
     * @param simIndex int
     * @return ChrErrorHandler
     */
    public ChrErrorHandler handleChrErrorRecords(int simIndex) {
        // Without a database no records are loaded, so countNetReject later returns early and
        // every flag stays false.
        if (mChrErrorDb == null) {
            Log.e(TAG, "mChrErrorDb not available");
            return this;
        }
        // The database is still closed on this early return.
        if (!mChrErrorDb.isExistsTable(TABLE_CHR_ERROR)) {
            Log.e(TAG, "table " + TABLE_CHR_ERROR + " not exists");
            mChrErrorDb.closeDb();
            return this;
        }

        // ChrUtil derives the lower bound in yyyyMMddHHmmss form from the TimeStamp query for this
        // SIM; the select below is not limited by SIM, so rows for all SIMs are loaded and
        // separated later in hasNetReject.
        String latestTimeStamp = ChrUtil.getStartTimeStamp(mChrErrorDb,
                SQL_SELECT_TIME_STAMP, simIndex, "yyyyMMddHHmmss");
        Cursor cursor = null;
        try {
            cursor = mChrErrorDb.query(SQL_SELECT_ALL, new String[]{latestTimeStamp});
            while (cursor != null && cursor.moveToNext()) {
                mChrErrorRecords.add(new ChrErrorRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            // Records read before the failure stay in the list.
            Log.e(TAG, "cursor error! ");
        } finally {
            // The cursor and the database are closed whether reading succeeded or failed.
            if (cursor != null) {
                cursor.close();
            }
            mChrErrorDb.closeDb();
            Log.i(TAG, "mChrErrorDb was closed");
        }
        // Returning this lets countNetReject be chained onto the load.
        return this;
    }

    /**
     * handle the CHR error records result.
     *
     * @param dateStr     String
     * @param monitorDays int
     * @return ChrErrorHandler
     */
    public ChrErrorHandler handleChrErrorRecords(String dateStr, int monitorDays) {
        if (mChrErrorDb == null) {
            Log.e(TAG, "mChrErrorDb2 not available");
            return this;
        }
        if (!mChrErrorDb.isExistsTable(TABLE_CHR_ERROR)) {
            Log.e(TAG, "table " + TABLE_CHR_ERROR + " not exists");
            mChrErrorDb.closeDb();
            return this;
        }

        // The lower bound comes from TimeStamp values at or before the bound date, limited by
        // monitorDays inside ChrUtil.
        String latestTimeStamp = ChrUtil.getStartTimeStamp(mChrErrorDb,
                SQL_SELECT_TIME_STAMP_WITH_DATE, dateStr, monitorDays, "yyyyMMddHHmmss");
        // The upper bound is dateStr reformatted from yyyy-MM-dd; the query uses "<", so that
        // exact instant is excluded.
        String endTimeStamp = DateUtil.formatDate(dateStr, "yyyy-MM-dd", "yyyyMMddHHmmss");
        Cursor cursor = null;
        try {
            cursor = mChrErrorDb.query(SQL_SELECT_ALL_WITH_DATE, new String[]{latestTimeStamp, endTimeStamp});
            while (cursor != null && cursor.moveToNext()) {
                mChrErrorRecords.add(new ChrErrorRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursor error! ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mChrErrorDb.closeDb();
            Log.i(TAG, "mChrErrorDb2 was closed");
        }
        return this;
    }

    /**
     * count Net Reject by records.
     */
    public void countNetReject() {
        // With no records the flags keep their current values, which are false on a fresh handler.
        if (NullUtil.isNull(mChrErrorRecords)) {
            Log.w(TAG, "mChrErrorRecords is empty");
            return;
        }
        // Each of the four flags comes from its own filter pass over the full record list.
        mIsNetReject = hasNetReject(NET_REJECT_ERROR_CODES, SIM_INDEX_MAIN);
        mIsNetRejectOos = hasNetReject(NET_REJECT_OOS_ERROR_CODES, SIM_INDEX_MAIN);
        mIsNetRejectInSub = hasNetReject(NET_REJECT_ERROR_CODES, SIM_INDEX_SUB);
        mIsNetRejectOosInSub = hasNetReject(NET_REJECT_OOS_ERROR_CODES, SIM_INDEX_SUB);
    }

    /**
     * isNetReject in the simIndex.
     *
     * @param simIndex int
     * @return boolean
     */
    public boolean isNetReject(int simIndex) {
        // Either the reject flag or the OOS flag marks the SIM as rejected.
        if (simIndex == SIM_INDEX_MAIN) {
            return mIsNetReject || mIsNetRejectOos;
        } else {
            return mIsNetRejectInSub || mIsNetRejectOosInSub;
        }
    }

    /**
     * count Net Reject by records.
     *
     * @param filterConditions List<Integer> filterConditions
     * @param simIndex         int
     * @return boolean
     */
    private boolean hasNetReject(List<Integer> filterConditions, int simIndex) {
        // Filter by SIM, then by code, event type and MCC, then count per day.
        List<ChrErrorRecord> filterAllRecords = getRecords(simIndex, mChrErrorRecords);
        List<ChrErrorRecord> filterByErrorCode = getRecords(filterConditions, filterAllRecords);
        Map<String, Integer> filteredResult = getFilteredRecords(filterByErrorCode);
        // An empty map is only logged; the loop below then does nothing and the result is false.
        if (NullUtil.isNull(filteredResult)) {
            Log.w(TAG, "filter record empty, condition: " + filterConditions.toString() + " in SIM " + simIndex);
        }
        for (Map.Entry<String, Integer> recordEntry : filteredResult.entrySet()) {
            int dailyNetRejectCount = recordEntry.getValue();
            Log.d(TAG, "dailyNetRejectCount: " + dailyNetRejectCount);
            // Example for the NET_REJECT list: four records on one day reach the threshold of 4,
            // and three do not.
            if (dailyNetRejectCount >= ERROR_TYPES.get(filterConditions)) {
                // Protocol-time statistics are loaded fresh for each day that reaches the
                // threshold.
                ProtocolTimeHandler protocolTimeHandler = ProtocolTimeHandler.getInstance();
                protocolTimeHandler.handleProtocolTimeRecords(MONITOR_DAYS);
                Map<String, ProtocolTimeHandler.ProtocolTimeStatistics> resultMap =
                        protocolTimeHandler.getDailyRecords(simIndex);
                String recordDate = recordEntry.getKey();
                // A day with no protocol-time statistics is never flagged, whatever its count.
                if (resultMap.containsKey(recordDate)) {
                    // 4G/5G在网时间占比低于阈值
                    ProtocolTimeHandler.ProtocolTimeStatistics statisticsResult = resultMap.get(recordDate);
                    // The first day whose 4G/5G share is below 0.5 ends the search with true; a
                    // share of exactly 0.5 does not count.
                    if (statisticsResult != null
                            && statisticsResult.get4g5gOnPer() < THRESHOLD_4G_5G_NETWORK_STATIONED_RATIO) {
                        Log.w(TAG, "net reject occurred in SIM " + simIndex);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * filter records.
     *
     * @param records List<ChrErrorRecord> records
     * @return Map<String, Integer> result
     */
    private Map<String, Integer> getFilteredRecords(List<ChrErrorRecord> records) {
        // Maps the day part of each timestamp to the number of records on that day.
        Map<String, Integer> result = new HashMap<>();
        for (ChrErrorRecord record : records) {
            String timeStamp = record.getTimeStamp();
            // Null, empty or too-short timestamps are left out of every day count.
            if (TextUtils.isEmpty(timeStamp) || timeStamp.length() < DATE_STRING_LENGTH) {
                continue;
            }
            // The first eight characters act as the day key; two records sharing them give that
            // key a count of 2.
            String dateStr = timeStamp.substring(0, 8);
            if (!result.containsKey(dateStr)) {
                result.put(dateStr, 1);
            } else {
                result.put(dateStr, result.get(dateStr) + 1);
            }
        }
        return result;
    }

    /**
     * filter records by simIndex.
     *
     * @param simIndex int
     * @param record   List<ChrErrorRecord>
     * @return records
     */
    private List<ChrErrorRecord> getRecords(int simIndex, List<ChrErrorRecord> record) {
        // Keeps only records whose SIM_Index equals simIndex.
        return getRecords(item -> {
            return simIndex == item.getSimIndex();
        }, record);
    }

    /**
     * filter records by errorCodes.
     *
     * @param errorCodes List<Integer>
     * @param record     List<ChrErrorRecord>
     * @return records
     */
    private List<ChrErrorRecord> getRecords(List<Integer> errorCodes, List<ChrErrorRecord> record) {
        // A record must pass all three checks; records whose MCC is in ChrCheck.SPECIAL_MCC_LIST
        // are never counted.
        return getRecords(item ->
                errorCodes.contains(item.getErrorCode())
                        && NET_REJECT.equals(item.getEventType())
                        // 对于特定MCC的运营商，不检测网络拒绝
                        && !ChrCheck.SPECIAL_MCC_LIST.contains(item.getMcc()), record);
    }

    /**
     * filter condition check items.
     */
    interface ChrErrorRecordFilter {
        /**
         * Returns true to keep the record.
         */
        boolean accept(ChrErrorRecord record);
    }

    /**
     * filter all the ChrErrorRecord.
     *
     * @param filter  ChrErrorRecordFilter
     * @param records List<ChrErrorRecord>
     * @return List<ChrErrorRecord>
     */
    private List<ChrErrorRecord> getRecords(ChrErrorRecordFilter filter, List<ChrErrorRecord> records) {
        // Builds a new list in input order and leaves the input list unchanged.
        List<ChrErrorRecord> result = new ArrayList<>();
        for (ChrErrorRecord record : records) {
            if (filter.accept(record)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Returns the handler's own list, so the caller sees later loads and its changes affect
     * countNetReject.
     */
    public List<ChrErrorRecord> getRecords() {
        return mChrErrorRecords;
    }
}
