/*
 * Loads ProtocolTime rows newer than a cutoff into an in-memory list and turns them into duration
 * statistics per radio technology. A caller gets a handler from getInstance and fills the list
 * with one handleProtocolTimeRecords overload. It then reads the records raw, as one grand total
 * from getAllRecords, or as per-day totals for one card index from getDailyRecords. Loading calls
 * closeDb on the helper afterwards. Each ProtocolTimeStatistics derives its 5G time as what is
 * left of screen-on time after out-of-service, 4G, 3G and 2G time.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.WhiteboxUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hwrepairhelper.ObtainChr;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * protocol time
 */
public class ProtocolTimeHandler {
    /**
     * Length 8, the yyyyMMdd prefix of a StartTime that serves as the day key in getDailyRecords.
     */
    private static final int DATE_STRING_LENGTH = "YYYYMMDD".length();
    /**
     * Returned by both ratio getters when in-service screen-on time is zero or negative, in place
     * of a division.
     */
    private static final float RATIO_DEFAULT = 100f;
    private static final String TAG = "ProtocolTimeHandler";

    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";

    /**
     * Newest StartTime first; passed with sinceDays to ObtainChr.getStartTimeStamp to produce the
     * cutoff for SQL_SELECT_ALL.
     */
    private static final String SQL_SELECT_TIME_STAMP = "select StartTime from ProtocolTime order by StartTime Desc";
    /**
     * Skips rows with no screen-on time and keeps those at or after the bound cutoff, newest
     * first.
     */
    private static final String SQL_SELECT_ALL =
            "select * from ProtocolTime where TimeScreenOn > 0 and StartTime >= ? order by StartTime Desc";
    private static final int INITIAL_LIST_VALUE = 16;
    private static final int INITIAL_MAP_VALUE = 10;

    /**
     * Grows with every load and is never cleared, so a second load on one handler appends to the
     * rows of the first.
     */
    private List<ProtocolTimeRecord> mProtocolTimeRecords = new ArrayList<>(INITIAL_LIST_VALUE);
    private DbUtil mProtocolTimeDb;

    private ProtocolTimeHandler() {
        mProtocolTimeDb = ChrUtil.openHwRepairHelperDb();
    }

    /**
     * Builds a new handler, with its own helper and empty list, on every call rather than sharing
     * one instance.
     */
    public static ProtocolTimeHandler getInstance() {
        return new ProtocolTimeHandler();
    }

    /**
     * get protocol time records
     *
     * @param baseDate  specified date
     * @param sinceDays date range saved in hw-repair-helper.db
     * @return ProtocolTimeHandler
     */
    public ProtocolTimeHandler handleProtocolTimeRecords(String baseDate, int sinceDays) {
        // sinceTimeStamp
        String timeInString = WhiteboxUtil.getDaysAgo(baseDate, sinceDays,
                "yyyy-MM-dd", "yyyyMMddHHmmss");
        // WhiteboxUtil.getDaysAgo turns the yyyy-MM-dd base date and sinceDays into a
        // yyyyMMddHHmmss cutoff; handleRecordsImpl checks the database itself.
        handleRecordsImpl(SQL_SELECT_ALL, timeInString);
        return this;
    }

    /**
     * True when there is no helper or no ProtocolTime table; in the second case it also calls
     * closeDb, so callers just return.
     */
    private boolean isProtocolTimeDbNotExist() {
        if (mProtocolTimeDb == null) {
            Log.e(TAG, "mProtocolTimeDb not available");
            return true;
        }

        if (!mProtocolTimeDb.isExistsTable(TABLE_PROTOCOL_TIME)) {
            Log.e(TAG, "table " + TABLE_PROTOCOL_TIME + "Db not exists");
            mProtocolTimeDb.closeDb();
            return true;
        }
        return false;
    }

    /**
     * get protocol time records
     *
     * @param sinceDays date range saved in hw-repair-helper.db
     * @return ProtocolTimeHandler
     */
    public ProtocolTimeHandler handleProtocolTimeRecords(int sinceDays) {
        // Checked here as well because getStartTimeStamp reads the same helper before
        // handleRecordsImpl runs.
        if (isProtocolTimeDbNotExist()) {
            Log.e(TAG, "enter into handleProtocolTimeRecords ProtocolTime Null");
            return this;
        }
        // sinceTimeStamp
        String timeInString = ObtainChr.getStartTimeStamp(mProtocolTimeDb, SQL_SELECT_TIME_STAMP, sinceDays,
                "yyyyMMddHHmmss");
        handleRecordsImpl(SQL_SELECT_ALL, timeInString);
        return this;
    }

    /**
     * Appends one ProtocolTimeRecord per cursor row. An SQLException or IllegalStateException
     * stops reading but keeps the rows already added. The cursor is closed and closeDb is called
     * on every path past the check.
     */
    private void handleRecordsImpl(String sqlSelectAll, String timeInString) {
        if (isProtocolTimeDbNotExist()) {
            Log.e(TAG, "enter into handleRecordsImpl ProtocolTime Null");
            return;
        }

        Cursor cursorProtocolTime = null;
        try {
            cursorProtocolTime = mProtocolTimeDb.query(sqlSelectAll, new String[]{timeInString});
            // A null cursor simply ends the loop, leaving the list unchanged.
            while (cursorProtocolTime != null && cursorProtocolTime.moveToNext()) {
                ProtocolTimeRecord record = new ProtocolTimeRecord(cursorProtocolTime);
                mProtocolTimeRecords.add(record);
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursor error! ");
        } finally {
            if (cursorProtocolTime != null) {
                cursorProtocolTime.close();
            }
            mProtocolTimeDb.closeDb();
        }
    }

    /**
     * get all protocol time records
     *
     * @return protocol records
     */
    public ProtocolTimeStatistics getAllRecords() {
        // Returns null rather than an empty total when there are no records, so callers must
        // check.
        if (NullUtil.isNull(mProtocolTimeRecords)) {
            Log.w(TAG, "dailyRecords is empty");
            return null;
        }
        // Starts from all-zero fields and adds each record, so records of every card index go into
        // one total.
        ProtocolTimeStatistics records = new ProtocolTimeStatistics();
        for (ProtocolTimeRecord record : mProtocolTimeRecords) {
            ProtocolTimeStatistics singleRecord = new ProtocolTimeStatistics(record);
            records.add(singleRecord);
        }
        Log.d(TAG, "sums records: " + records.toString());
        return records;
    }

    /**
     * get origin protocol time records
     *
     * @return origin protocol time records
     */
    public List<ProtocolTimeRecord> getRawRecords() {
        // Returns the live internal list, so changes the caller makes are seen by later
        // statistics.
        return mProtocolTimeRecords;
    }

    /**
     * get daily protocol time records
     *
     * @param cardIndex card index
     * @return daily records
     */
    public Map<String, ProtocolTimeStatistics> getDailyRecords(int cardIndex) {
        // Keeps only records whose getCardIndex equals cardIndex, then groups them by day.
        List<ProtocolTimeRecord> protocolTimeRecords = getRecords(cardIndex);
        return getDailyRecords(protocolTimeRecords);
    }

    private Map<String, ProtocolTimeStatistics> getDailyRecords(List<ProtocolTimeRecord> protocolTimeRecords) {
        if (NullUtil.isNull(protocolTimeRecords)) {
            return new HashMap<>(INITIAL_MAP_VALUE);
        }

        Map<String, ProtocolTimeStatistics> dailyRecords = new HashMap<>(INITIAL_MAP_VALUE);
        for (ProtocolTimeRecord item : protocolTimeRecords) {
            String timeStamp = item.getStartTime();
            // Records with an empty StartTime, or one shorter than 8 characters, are skipped.
            if (TextUtils.isEmpty(timeStamp)) {
                continue;
            }
            if (timeStamp.length() < DATE_STRING_LENGTH) {
                continue;
            }
            final String date = timeStamp.substring(0, DATE_STRING_LENGTH);
            ProtocolTimeStatistics proTimeRecord = new ProtocolTimeStatistics(item);
            // A new statistics object for this record absorbs the day's running total and replaces
            // it. For example, two records on one day with screen-on 30 and 70 leave 100 under
            // that day's key.
            if (dailyRecords.containsKey(date)) {
                ProtocolTimeStatistics timeStatistics = dailyRecords.get(date);
                if (timeStatistics != null) {
                    proTimeRecord.add(timeStatistics);
                }
            }
            dailyRecords.put(date, proTimeRecord);
        }
        Log.i(TAG, "daily records: " + dailyRecords.toString());
        return dailyRecords;
    }

    private List<ProtocolTimeRecord> getRecords(int cardIndex) {
        return getRecords(
                protocolTimeRecord -> cardIndex == protocolTimeRecord.getCardIndex());
    }

    /**
     * Copies matching records into a new list, so filtering never alters mProtocolTimeRecords; no
     * match gives an empty list.
     */
    private List<ProtocolTimeRecord> getRecords(ProtocolTimeRecordFilter filter) {
        if (NullUtil.isNull(mProtocolTimeRecords)) {
            return new ArrayList<>(INITIAL_LIST_VALUE);
        }

        List<ProtocolTimeRecord> specificDateRecords = new ArrayList<>(INITIAL_LIST_VALUE);
        for (ProtocolTimeRecord item : mProtocolTimeRecords) {
            if (filter.accept(item)) {
                specificDateRecords.add(item);
            }
        }
        return specificDateRecords;
    }

    interface ProtocolTimeRecordFilter {
        boolean accept(ProtocolTimeRecord protocolTimeRecord);
    }

    /**
     * Inner class holding summed durations of one or more records. Both constructors are private,
     * so only this handler creates instances.
     */
    public class ProtocolTimeStatistics {
        /**
         * 5G时长
         */
        private int mTimeOn5g;
        /**
         * 4G时长
         */
        private int mTimeOn4g;
        /**
         * 3G时长
         */
        private int mTimeOn3g;
        /**
         * 2G时长
         */
        private int mTimeOn2g;
        /**
         * 亮屏时长
         */
        private int mTimeScreenOn;
        /**
         * 正常无服务
         */
        private int mTimeNormalOos;
        /**
         * 异常无服务
         */
        private int mTimeAbnormalOos;

        private ProtocolTimeStatistics() {
        }

        private ProtocolTimeStatistics(ProtocolTimeRecord singleRecord) {
            // 4G
            mTimeOn4g = singleRecord.getTime4gOn();
            // 2G
            mTimeOn2g = singleRecord.getTime2gOn();
            // 3G
            mTimeOn3g = singleRecord.getTime3gOn();
            // 异常无服务
            mTimeAbnormalOos = singleRecord.getTimeAbnormalOos();
            // 正常无服务
            mTimeNormalOos = singleRecord.getTimeNormalOos();
            // 亮屏时长
            mTimeScreenOn = singleRecord.getTimeScreenOn();
            // 5G time is not read from the row but left over. For example, screen-on 100, normal
            // 10, abnormal 5, 4G 50, 3G 10 and 2G 5 gives 100 - 15 - 65 = 20.
            mTimeOn5g = mTimeScreenOn - (mTimeNormalOos + mTimeAbnormalOos) - (mTimeOn4g + mTimeOn3g + mTimeOn2g);
        }

        /**
         * 4g5gOnPer((时长4G + 5G时长) /有服务亮屏时长)
         *
         * @return float
         */
        public float get4g5gOnPer() {
            // The denominator is screen-on minus normal out-of-service time. With the numbers
            // above, (20 + 50) / (100 - 10) is about 0.78.
            return (mTimeScreenOn - mTimeNormalOos) <= 0 ? RATIO_DEFAULT :
                    (float) (mTimeOn5g + mTimeOn4g) / (mTimeScreenOn - mTimeNormalOos);
        }

        /**
         * 5G占比是:时长5G / 有服务亮屏时长
         *
         * @return float
         */
        public float get5gOnPer() {
            // Uses the same denominator as get4g5gOnPer; the example above gives 20 / 90, about
            // 0.22.
            return (mTimeScreenOn - mTimeNormalOos) <= 0 ? RATIO_DEFAULT :
                    (float) mTimeOn5g / (mTimeScreenOn - mTimeNormalOos);
        }

        public int getTimeOn4g() {
            return mTimeOn4g;
        }

        public int getTimeOn3g() {
            return mTimeOn3g;
        }

        public int getTimeOn2g() {
            return mTimeOn2g;
        }

        public int getTimeScreenOn() {
            return mTimeScreenOn;
        }

        public int getTimeNormalOos() {
            return mTimeNormalOos;
        }

        public int getTimeAbnormalOos() {
            return mTimeAbnormalOos;
        }

        /**
         * Adds the six stored totals field by field, then recomputes 5G from the new sums instead
         * of adding the other object's 5G. The formula is linear, so the result is the same.
         */
        private void add(ProtocolTimeStatistics singleRecord) {
            // 4G
            mTimeOn4g += singleRecord.getTimeOn4g();
            // 2G
            mTimeOn2g += singleRecord.getTimeOn2g();
            // 3G
            mTimeOn3g += singleRecord.getTimeOn3g();
            // 异常无服务
            mTimeAbnormalOos += singleRecord.getTimeAbnormalOos();
            // 正常无服务
            mTimeNormalOos += singleRecord.getTimeNormalOos();
            // 亮屏时长
            mTimeScreenOn += singleRecord.getTimeScreenOn();
            // 5G is derived from the accumulated totals
            mTimeOn5g = mTimeScreenOn - (mTimeNormalOos + mTimeAbnormalOos) - (mTimeOn4g + mTimeOn3g + mTimeOn2g);
        }

        @Override
        public String toString() {
            // Used by the log lines in getAllRecords and getDailyRecords.
            return "ProtocolTimeStatistics{" + "mTimeOn5g=" + mTimeOn5g + ", mTimeOn4g=" + mTimeOn4g + ", mTimeOn3g="
                    + mTimeOn3g + ", mTimeOn2g=" + mTimeOn2g + ", mTimeScreenOn=" + mTimeScreenOn + ", mTimeNormalOos="
                    + mTimeNormalOos + ", mTimeAbnormalOos=" + mTimeAbnormalOos + '}';
        }
    }
}
