/*
 * Scans CHR error records in the repair-helper SQLite database, and for the authentication check
 * also network_flow records in protocol.db, to judge whether the SIM in a slot shows wear, a
 * capability mismatch or repeated authentication failures. The wear check counts SIM error codes
 * per type into counter fields for rows of the slot's subscription, then compares each counter
 * with its threshold and zeroes the counters. The authentication check first fills a map of
 * failure timestamps and then builds periods in which the RAT was neither LTE nor NR. It drops
 * periods shorter than half an hour, then looks for 15 failures within half an hour that touch a
 * remaining period. Counters, maps and database handles are instance fields, so every check on one
 * instance reads and resets the same state.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads CHR error records to check SIM card status
 */
public class ChrSimCheck {
    private static final String DB_NAME_REPAIR_HELPER = "HwRepairHelper.db";
    private static final String DB_NAME_PROTOCOL = "protocol.db";
    private static final String DB_PATH = "/log/Database/";
    private static final String DB_PATH_HISI = "/log/chr/";
    private static final String DB_PATH_PROTOCOL = "/data/log/protocol/";
    private static final String RAT_OR_SIGNAL_CHANGE = "RatOrSignalChange";
    private static final String SQL_SELECT_TIME_STAMP = "select TimeStamp from CHRError order by TimeStamp Desc";
    private static final String TAG = "ChrSimCheck";
    private static final String TB_COLUMN_NAME_ERROR_CODE = "ErrorCode";
    private static final String TB_COLUMN_NAME_EVENT_TYPE = "EVENTTYPE";
    private static final String TB_COLUMN_NAME_PARAMS = "Params";
    private static final String TB_COLUMN_NAME_RESERVER2 = "Reserve2";
    private static final String TB_COLUMN_NAME_SIM_INDEX = "SIM_Index";
    private static final String TB_COLUMN_NAME_START_WITH_SIM = "SIM";
    private static final String TB_COLUMN_NAME_SUB_INFO = "SubInfo";
    private static final String TB_COLUMN_NAME_TIMESTAMP = "TimeStamp";
    private static final String TB_COLUMN_NAME_TIMESTAMP_NETWORK_FLOW = "Timestamp";
    private static final String TB_COLUMN_NAME_EVENT_NAME = "EventName";
    private static final String USIM_AUTH_FAIL_IND = "USIM_AUTH_FAIL_IND";
    /**
     * Raw error codes recognised by cntSimErrTimes; any other code read from the ErrorCode column
     * is ignored.
     */
    private static final int Q_PARITY_ERROR = 1;
    private static final int Q_RX_BREAK_ERROR = 6;
    private static final int Q_NO_ATR_RECEIVE_ERROR = 8;
    private static final int Q_VOLTAGE_MISMATCH_ERROR = 9;
    private static final int Q_PPS_TIMED_OUT_ERROR = 12;
    private static final int Q_NO_ATR_RECEIVE_AIR_ERROR = 13;
    private static final int Q_CORRUPT_ATR_RCVD_ERROR = 14;
    private static final int Q_GENERIC_TIMED_OUT_ERROR = 16;
    private static final int LDO_OCP = 80;
    private static final int CARD_NO_POWER = 81;
    private static final int CARD_AUTHENTICATION_FAILED = 102;
    private static final int CARD_LOST = 86;
    private static final int DET_PIN_EXCEPTION = 87;
    private static final int SIM_CAPABILITY_MISMATCH = 126;
    private static final int USIM_SCI_ERR_CNT_RPT = 89;
    /**
     * Compared with the result of DetectUtil.slotId2SubId; when it matches, no rows are counted
     * for the slot.
     */
    private static final int INITIAL_VALUE = -1;
    /**
     * Thresholds used by getSimAbrasionResults; some are tested with > and some with >=, so the
     * same number can trip one counter but not another.
     */
    private static final int SIM_ERROR_THRESHOLD_I = 5;
    private static final int SIM_ERROR_THRESHOLD_II = 10;
    private static final int SIM_ERROR_THRESHOLD_III = 20;
    private static final int SIM_ERROR_THRESHOLD_IV = 30;
    private static final int SIM_ERROR_THRESHOLD_V = 50;
    private static final int SIM_ERROR_THRESHOLD_VI = 200;
    /**
     * Minimum number of USIM_AUTH_FAIL_IND rows needed before network_flow is read, and also the
     * width of the sliding window in isThresholdReached.
     */
    private static final int CARD_AUTHENTICATION_FAILED_THRESHOLD = 15;
    /**
     * 30 * 60 * 1000 = 1,800,000, used both as the minimum length of a non-LTE/NR period and as
     * the longest span a window of failures may cover.
     */
    private static final long HALF_AN_HOUR = 30 * 60 * 1000;
    private static final int MAP_DEFAULT_SIZE = 16;
    /**
     * Lower bound for CHR queries, set by isSimAbrasion(int) and by canReadDataFromChrError.
     */
    private String mStartTimeStamp = "";
    /**
     * Per-type counters filled by cntSimErrTimes and zeroed by resetParameter after each wear
     * evaluation.
     */
    private int mLdoOcpCnt = 0;
    private int mCardNoPowerCnt = 0;
    private int mCardLostCnt = 0;
    private int mDetPinExpCnt = 0;
    private int mUsimSciErrCnt = 0;
    private int mQparityErrCnt = 0;
    private int mQrxBreakErrCnt = 0;
    private int mQnoAtrReceiveErrCnt = 0;
    private int mQvoltageMismatchErrCnt = 0;
    private int mQppsTimedOutErrCnt = 0;
    private int mQgenericTimedOutErrCnt = 0;
    private int mAuthenticationFailedCntKey = 0;
    /**
     * One counter per slot index 0 to 2; it is cleared per slot by
     * getSimCapabilityMismatchResults, not by resetParameter.
     */
    private int[] mSimCapabilityMismatchCnt = {0, 0, 0};
    private int mDetectFlag;
    private DbUtil mRepairHelperDb;
    private DbUtil mProtocolDb;
    /**
     * Failure timestamps keyed 1..n in the query's newest-first order, so key 1 holds the newest
     * failure and key n the oldest.
     */
    private Map<Integer, String> mAuthenticationFailedMap = new HashMap<>(MAP_DEFAULT_SIZE);
    /**
     * Start timestamp to end timestamp of each period in which the RAT was neither LTE nor NR.
     */
    private Map<String, String> mNetworkRegistrationMap = new HashMap<>(MAP_DEFAULT_SIZE);

    /**
     * ChrSimCheck Constructor
     *
     * @param flag detectFlag
     */
    public ChrSimCheck(int flag) {
        mDetectFlag = flag;
    }

    /**
     * Adds one to the counter that matches a CHR error code; it is called once per matching row by
     * openHelperDb.
     */
    private void cntSimErrTimes(int errCode) {
        switch (errCode) {
            // The three ATR-related codes share a single counter, so its threshold applies to
            // their sum.
            case Q_NO_ATR_RECEIVE_ERROR:
            case Q_NO_ATR_RECEIVE_AIR_ERROR:
            case Q_CORRUPT_ATR_RCVD_ERROR:
                mQnoAtrReceiveErrCnt += 1;
                break;
            case Q_PARITY_ERROR:
                mQparityErrCnt += 1;
                break;
            case Q_RX_BREAK_ERROR:
                mQrxBreakErrCnt += 1;
                break;
            case Q_VOLTAGE_MISMATCH_ERROR:
                mQvoltageMismatchErrCnt += 1;
                break;
            case Q_PPS_TIMED_OUT_ERROR:
                mQppsTimedOutErrCnt += 1;
                break;
            case Q_GENERIC_TIMED_OUT_ERROR:
                mQgenericTimedOutErrCnt += 1;
                break;
            case LDO_OCP:
                mLdoOcpCnt += 1;
                break;
            case CARD_NO_POWER:
                mCardNoPowerCnt += 1;
                break;
            case CARD_LOST:
                mCardLostCnt += 1;
                break;
            case DET_PIN_EXCEPTION:
                mDetPinExpCnt += 1;
                break;
            case USIM_SCI_ERR_CNT_RPT:
                mUsimSciErrCnt += 1;
                break;
            default:
                break;
        }
    }

    /**
     * Check the SIM card wear and tear
     *
     * @param slotIndex sim card slot index
     * @return true: SIM wear, Otherwise false
     */
    public boolean isSimAbrasion(int slotIndex) {
        Log.i(TAG, "enter into isSimAbrasion");
        if (!openHwRepairHelperDb()) {
            return false;
        }
        // The start bound comes from ChrUtil using the newest TimeStamp query and the argument 15,
        // and is kept in mStartTimeStamp.
        mStartTimeStamp = ChrUtil.getStartTimeStamp(mRepairHelperDb,
                SQL_SELECT_TIME_STAMP, 15);
        // Try-with-resources closes the cursor even when SQLiteException is thrown; the database
        // itself is closed afterwards.
        try (Cursor cursor = mRepairHelperDb.query("select * from CHRError where TimeStamp > ?",
                new String[]{mStartTimeStamp})) {
            if (cursor == null) {
                return false;
            }
            openHelperDb(cursor, slotIndex);
        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException");
        }
        mRepairHelperDb.closeDb();
        // Evaluating also zeroes the counters, so the next call starts counting from zero.
        return getSimAbrasionResults();
    }

    /**
     * Check the SIM card wear and tear
     *
     * @param timeStamp reference time from which the start of the checked period is derived
     * @param slotIndex sim card slot index
     * @return true: SIM wear, Otherwise false
     */
    public boolean isSimAbrasion(String timeStamp, int slotIndex) {
        if (!openHwRepairHelperDb()) {
            return false;
        }

        // The lower bound is derived from the caller's timestamp by DateUtil with offset 15, in
        // the same yyyyMMddHHmmss form that the TimeStamp column is compared against.
        String startTime = DateUtil.getDayOffsetWithDate(timeStamp, 15, "yyyyMMddHHmmss");

        try (Cursor cursor = mRepairHelperDb.query("select * from CHRError where TimeStamp > ?",
                new String[]{startTime})) {
            if (cursor == null) {
                return false;
            }
            openHelperDb(cursor, slotIndex);
        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException");
        }
        return getSimAbrasionResults();
    }

    /**
     * Check whether a SIM capability mismatch error was recorded.
     *
     * @param slotIndex sim card slot index
     * @return true: SIM capability mismatch, otherwise false
     */
    public boolean isSimCapabilityMismatch(int slotIndex) {
        // only checked for detect flag 2
        if (mDetectFlag != 2) {
            return false;
        }
        if (!openHwRepairHelperDb()) {
            return false;
        }
        // This check uses the argument 60 for the start bound instead of the 15 used by the wear
        // and authentication checks.
        String startTimeStamp = ChrUtil.getStartTimeStamp(mRepairHelperDb,
                SQL_SELECT_TIME_STAMP, 60);

        try (Cursor cursor = mRepairHelperDb.query("select * from CHRError where TimeStamp > ?",
                new String[]{startTimeStamp})) {
            if (cursor == null) {
                return false;
            }
            getSimCapabilityMismatchCount(cursor, slotIndex);
        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException");
        }
        // Reads and clears only this slot's counter, so the outcome depends on rows counted during
        // this call.
        return getSimCapabilityMismatchResults(slotIndex);
    }

    /**
     * Walks every CHR row and counts an error code only when EVENTTYPE starts with "SIM" and
     * Reserve2 equals the slot's subscription id.
     */
    private void openHelperDb(Cursor cursor, int slotIndex) {
        // Rows are matched against the subscription id, not the slot index, so the slot must first
        // be mapped through DetectUtil.
        int subId = DetectUtil.slotId2SubId(slotIndex);
        if (subId == INITIAL_VALUE) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String eventType = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_EVENT_TYPE));
                int errorCode = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_CODE));
                int reserver2 = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_RESERVER2));
                // A null EVENTTYPE fails the first test and the row is skipped.
                if (eventType != null && eventType.startsWith(TB_COLUMN_NAME_START_WITH_SIM)
                        && reserver2 == subId) {
                    cntSimErrTimes(errorCode);
                }
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException");
        }
    }

    /**
     * Counts SIM_CAPABILITY_MISMATCH rows whose SIM_Index equals the slot index itself, unlike
     * openHelperDb, which matches on subscription id.
     */
    private void getSimCapabilityMismatchCount(Cursor cursor, int slotIndex) {
        try {
            while (cursor.moveToNext()) {
                String eventType = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_EVENT_TYPE));
                int errorCode = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_CODE));
                int simIndex = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_SIM_INDEX));
                if (eventType != null && eventType.startsWith(TB_COLUMN_NAME_START_WITH_SIM)
                        && simIndex == slotIndex
                        && errorCode == SIM_CAPABILITY_MISMATCH) {
                    // The slot index is used directly as the array position.
                    mSimCapabilityMismatchCnt[slotIndex] += 1;
                }
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "SQLiteException");
        }
    }

    /**
     * Splits the counters into four groups; the SIM counts as worn if any group exceeds its limit.
     */
    private boolean getSimAbrasionResults() {
        boolean[] result = {
                true,
                true,
                true,
                true
        };
        // Example: 6 LDO_OCP rows give 6 > 5, which is true; 10 CARD_LOST rows give 10 >= 10,
        // which is true; 5 LDO_OCP rows alone give false.
        result[0] = mLdoOcpCnt > SIM_ERROR_THRESHOLD_I || mCardNoPowerCnt >= SIM_ERROR_THRESHOLD_II
                || mCardLostCnt >= SIM_ERROR_THRESHOLD_II;
        result[1] = mDetPinExpCnt > SIM_ERROR_THRESHOLD_VI || mUsimSciErrCnt > SIM_ERROR_THRESHOLD_VI;
        result[2] = mQparityErrCnt > SIM_ERROR_THRESHOLD_I
                || mQrxBreakErrCnt > SIM_ERROR_THRESHOLD_VI
                || mQnoAtrReceiveErrCnt > SIM_ERROR_THRESHOLD_V;
        result[3] = mQvoltageMismatchErrCnt > SIM_ERROR_THRESHOLD_III
                || mQppsTimedOutErrCnt > SIM_ERROR_THRESHOLD_IV
                || mQgenericTimedOutErrCnt > SIM_ERROR_THRESHOLD_VI;

        boolean ret = result[0] || result[1] || result[2] || result[3];
        // Counters are zeroed before returning so results never carry over into the next call.
        resetParameter();
        return ret;
    }

    private boolean getSimCapabilityMismatchResults(int slotIndex) {
        boolean ret;
        // The range 0 to 2 matches the three entries of mSimCapabilityMismatchCnt; any other index
        // yields false.
        if (slotIndex < 0 || slotIndex > 2) {
            ret = false;
        } else {
            ret = mSimCapabilityMismatchCnt[slotIndex] > 0;
            // Clearing after reading makes a repeated call with no new mismatch rows return false.
            mSimCapabilityMismatchCnt[slotIndex] = 0;
        }
        return ret;
    }

    /**
     * Leaves mSimCapabilityMismatchCnt and mStartTimeStamp untouched.
     */
    private void resetParameter() {
        this.mLdoOcpCnt = 0;
        this.mCardNoPowerCnt = 0;
        this.mCardLostCnt = 0;
        this.mDetPinExpCnt = 0;
        this.mUsimSciErrCnt = 0;
        this.mQparityErrCnt = 0;
        this.mQrxBreakErrCnt = 0;
        this.mQnoAtrReceiveErrCnt = 0;
        this.mQvoltageMismatchErrCnt = 0;
        this.mQppsTimedOutErrCnt = 0;
        this.mQgenericTimedOutErrCnt = 0;
        this.mAuthenticationFailedCntKey = 0;
        this.mAuthenticationFailedMap.clear();
        this.mNetworkRegistrationMap.clear();
    }

    private boolean openHwRepairHelperDb() {
        // Prefers the database under /log/chr/ and falls back to /log/Database/ when that file is
        // absent.
        String dbFullPath = DB_PATH_HISI + DB_NAME_REPAIR_HELPER;
        File dbParentFile = new File(dbFullPath);
        if (!dbParentFile.exists()) {
            Log.e(TAG,"dbFullPath of openHwRepairHelperDB() not exist!");
            dbFullPath = DB_PATH + DB_NAME_REPAIR_HELPER;
        }
        File dbFile = new File(dbFullPath);
        // A missing fallback file is only logged; whether the check proceeds is decided by
        // DbUtil.isOpenDb.
        if (!dbFile.exists()) {
            Log.e(TAG,"dbFullPath of openHwRepairHelperDB() not exist!");
        }
        // Replaces any earlier handle held in the field.
        mRepairHelperDb = new DbUtil(dbFullPath);
        if (!mRepairHelperDb.isOpenDb()) {
            Log.e(TAG,"open DB fail!");
            return false;
        }
        return true;
    }

    private boolean openProtocolDb() {
        String dbFullPath = DB_PATH_PROTOCOL + DB_NAME_PROTOCOL;
        File dbFile = new File(dbFullPath);
        // Unlike the helper database, there is no fallback path, so a missing protocol.db makes
        // the authentication check return false.
        if (!dbFile.exists()) {
            Log.d(TAG,"dbFullPath of openProtocolDb() not exist!");
            return false;
        }
        mProtocolDb = new DbUtil(dbFullPath);
        if (!mProtocolDb.isOpenDb()) {
            Log.d(TAG,"open protocol.db fail!");
            return false;
        }
        return true;
    }

    /**
     * Check if card authentication failed.
     *
     * @param slotIndex sim card slot index
     * @return true: SIM authentication failed, otherwise false
     */
    public boolean isCardAuthenticationFailed(int slotIndex) {
        int subId = DetectUtil.slotId2SubId(slotIndex);
        if (subId == -1) {
            Log.d(TAG,"failed to convert slotId to subId");
            return false;
        }
        // Short-circuit evaluation means protocol.db is opened only after the helper database
        // opened.
        if (!openHwRepairHelperDb() || !openProtocolDb()) {
            Log.d(TAG,"failed to open the database");
            return false;
        }
        // Clears maps and counters first so data from an earlier run cannot mix with this one.
        resetParameter();
        // The order matters: network_flow reading needs the failure map, and the threshold test
        // needs the filtered periods.
        if (!canReadDataFromChrError(subId)) {
            Log.d(TAG,"failed to read ChrError data");
            return false;
        }
        if (!canReadDataFromNetworkFlow(subId)) {
            Log.d(TAG,"failed to read NetworkFlow data");
            return false;
        }
        if (!hasContinuousNo4gOr5gRecords()) {
            Log.d(TAG,"has 4G or 5G records");
            return false;
        }
        // The result is saved before resetParameter, because that call clears the maps the test
        // reads.
        boolean isThresholdReached = isThresholdReached();
        resetParameter();

        mRepairHelperDb.closeDb();
        mProtocolDb.closeDb();
        return isThresholdReached;
    }

    private boolean canReadDataFromChrError(int subId) {
        mStartTimeStamp = ChrUtil.getStartTimeStamp(mRepairHelperDb,
                SQL_SELECT_TIME_STAMP, 15);

        // Selects only CARD_AUTHENTICATION_FAILED rows after the start bound, newest first, which
        // fixes the key order in mAuthenticationFailedMap.
        try (Cursor cursor = mRepairHelperDb.query("select * from CHRError where ErrorCode = ? and TimeStamp > ? order by TimeStamp Desc", new String[]{String.valueOf(CARD_AUTHENTICATION_FAILED), mStartTimeStamp})) {
            if (cursor == null) {
                Log.d(TAG,"cursor is null");
                return false;
            }
            while (cursor.moveToNext()) {
                String eventType = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_EVENT_TYPE));
                String timeStamp = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_TIMESTAMP));
                int reserve2 = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_RESERVER2));
                // EVENTTYPE must equal USIM_AUTH_FAIL_IND exactly and Reserve2 must equal the
                // subscription id; other rows add no key.
                if (!USIM_AUTH_FAIL_IND.equals(eventType) || reserve2 != subId) {
                    continue;
                }
                mAuthenticationFailedCntKey++;
                mAuthenticationFailedMap.put(mAuthenticationFailedCntKey, timeStamp);
            }
        } catch (SQLiteException e) {
            Log.e(TAG,"SQLiteException occurs in canReadDataFromChrError.");
            return false;
        }
        return true;
    }

    private boolean canReadDataFromNetworkFlow(int slotId) {
        // Keys run from 1 to n without gaps, so the map size is also the key of the oldest
        // failure.
        int lastKey = mAuthenticationFailedMap.size();
        if (lastKey < CARD_AUTHENTICATION_FAILED_THRESHOLD) {
            Log.d(TAG,"mAuthenticationFailedMap size is " + lastKey);
            return false;
        }

        // Binds the oldest failure timestamp (last key) and the newest (key 1) as the two bounds.
        try (Cursor cursor = mProtocolDb.query("select * from network_flow where Timestamp >= ? or Timestamp <= ? order by TimeStamp ASC", new String[]{mAuthenticationFailedMap.get(lastKey), mAuthenticationFailedMap.get(1)})) {
            if (cursor == null) {
                Log.d(TAG,"cursor is null");
                return false;
            }
            String subId = String.valueOf(slotId);
            String startTimeStamp = "";
            String endTimeStamp = "";
            boolean isFound = false;
            // collect periods (start -> end) in which the RAT was neither LTE nor NR
            while (cursor.moveToNext()) {
                String eventName = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_EVENT_NAME));
                // endTimeStamp is updated for every row before the filter, so a period still open
                // at the end closes at the timestamp of the last row read.
                endTimeStamp = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_TIMESTAMP_NETWORK_FLOW));
                String subInfo = String.valueOf(cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_SUB_INFO)));
                String params = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_PARAMS));
                // SubInfo is read as an integer and then compared as text, requiring it to begin
                // with the id's digits.
                if (!RAT_OR_SIGNAL_CHANGE.equals(eventName) || !subInfo.startsWith(subId)) {
                    continue;
                }
                // Trace: t1 WCDMA opens a period at t1, t2 GSM leaves it open, t3 LTE closes it,
                // storing t1 -> t3.
                if (params.contains(",LTE,") || params.contains(",NR,")) {
                    if (isFound) {
                        mNetworkRegistrationMap.put(startTimeStamp, endTimeStamp);
                        isFound = false;
                    }
                } else {
                    if (!isFound) {
                        startTimeStamp = endTimeStamp;
                        isFound = true;
                    }
                }
            }
            // Closes a period that no LTE or NR row ended.
            if (isFound) {
                mNetworkRegistrationMap.put(startTimeStamp, endTimeStamp);
            }
            Log.d(TAG,"mNetworkRegistrationMap size is " + mNetworkRegistrationMap.size());
        } catch (SQLiteException e) {
            Log.e(TAG,"SQLiteException occurs in isNo4gOr5g");
            return false;
        }
        return true;
    }

    private boolean hasContinuousNo4gOr5gRecords() {
        // Example: a period from 10:00:00 to 10:20:00 spans 1,200,000, which is below 1,800,000,
        // so it is removed.
        mNetworkRegistrationMap.entrySet().removeIf(entry -> getTimeDifference(entry.getValue(), entry.getKey()) < HALF_AN_HOUR);
        return mNetworkRegistrationMap.size() > 0;
    }

    private boolean isThresholdReached() {
        int lastKey = mAuthenticationFailedMap.size();
        // Slides a window of 15 consecutive failures: with 20 failures it tests key pairs (1,15)
        // through (6,20), six windows in all.
        for (int firstKey = 1, secondKey = CARD_AUTHENTICATION_FAILED_THRESHOLD; secondKey <= lastKey; ++firstKey, ++secondKey) {
            String firstTimeStamp = mAuthenticationFailedMap.get(firstKey);
            String secondTimeStamp = mAuthenticationFailedMap.get(secondKey);
            long timeDiff = getTimeDifference(firstTimeStamp, secondTimeStamp);
            // The first key is the newer failure, so a positive difference up to half an hour
            // means 15 failures fell within that span, and one window end must also lie inside a
            // non-LTE/NR period.
            if (timeDiff > 0 && timeDiff <= HALF_AN_HOUR && isNo4gOr5g(firstTimeStamp, secondTimeStamp)) {
                return true;
            }
        }
        return false;
    }

    private long getTimeDifference(String last, String first) {
        // Returns last minus first after parsing both as yyyyMMddHHmmss; the result is positive
        // when last is later.
        return DateUtil.dateStrToLong(last, "yyyyMMddHHmmss") - DateUtil.dateStrToLong(first, "yyyyMMddHHmmss");
    }

    private boolean isNo4gOr5g(String timeA, String timeB) {
        for (Map.Entry<String, String> entry : mNetworkRegistrationMap.entrySet()) {
            String startTime = entry.getKey();
            String entTime = entry.getValue();

            // A timestamp counts only if it lies strictly after a period's start and strictly
            // before its end; either window end is enough.
            if ((getTimeDifference(entTime, timeA) > 0 && getTimeDifference(timeA, startTime) > 0) || (getTimeDifference(entTime, timeB) > 0 && getTimeDifference(timeB, startTime) > 0)) {
                return true;
            }
        }
        return false;
    }
}
