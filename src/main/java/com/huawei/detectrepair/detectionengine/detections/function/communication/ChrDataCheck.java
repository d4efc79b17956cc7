/*
 * Scans the last day of packet-service performance events in the log database, counts data-setup
 * failures per SIM slot, and reports the default data slot when its counts indicate a problem.
 * startChrDataCheckDetection runs init, openDatabase, startDataDetection, the notify checks,
 * resetAll and closeDatabase in that order. Each step reads or writes shared fields (the cursor,
 * the time window and the per-slot counters), so the private steps only work in that sequence.
 * Each row's extra column is parsed as JSON, and its card index picks which of the two
 * StatisticInfo counters grows. The result is the flagged slot index, or -1 when nothing is
 * flagged or no context was given.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.HwTelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ChrDataCheck {
    private static final String TAG = "ChrDataCheck";
    private static final String DB_PATH = "/data/log/log.db";
    // Sorted ascending, searched with Arrays.binarySearch
    private static final int[] DEFINED_FAILCAUSES = {
            0x0024,
            0x0026,
            0x0027,
            0x0032,
            0x00A9,
            0x0124,
            0x0127,
            0x0132,
            0x0204,
            0x0206,
            0x0309,
            0x030A,
            0x0328,
            0x0708,
            0x0B00,
            0x0B0A,
            0x0B0C,
            0x0C09,
            0x0C0A,
            0x0C0D,
            0x0C0F,
            0x0C13,
            0x0C16,
            0x0C28,
    };
    /**
     * Rows with this fail cause are checked further, using their setup failure reason against
     * DEFINED_FAILCAUSES.
     */
    private static final int NETWORK_ISSUE_FAILCAUSE = 0x28521;
    /**
     * Rows with this fail cause are counted directly as DNS failures for their slot.
     */
    private static final int DNS_INVALID_FAILCAUSE = 0x28507;
    private static final String CHINA_MCC = "460";
    private static final String CARD_INDEX_KEY = "CARDINDEX";
    private static final String EVENT_FAILCAUSE_KEY = "EVENTFAILCAUSE";
    private static final String SETUP_FAILURE_REASON_KEY = "SETUPFAILUREREASON";
    private static final String EMPTY_STRING = "";
    /**
     * Newest rows come first, which lets startDataDetection stop at the first row outside the
     * one-day window.
     */
    private static final String QUERY_SQL =
            "select * from event_info where event_id = 904200001 "
                    + "order by last_occurrence_time DESC";
    private static final int PACKET_SERVICE_PERFORMANCE_EVENT_ID = 904200001;

    private static final int DUAL_SLOT_PHONE_NUM = 2;
    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    private static final int INVALID_VALUE = -1;
    private static final long DEFAULT_TIMESTAMP = 0;
    private static final long SECONDS_OF_ONE_DAY = 24L * 60L * 60L;
    private static final long MILLISECONDS_OF_ONE_SECOND = 1000;
    /**
     * Compared with a strict >, so a slot needs 101 defined failures to be flagged.
     */
    private static final int THRESHOLD_DEFIND_FAILURE_REASON_HAPPEN_TIMES = 100;
    /**
     * One DNS failure is enough to reach the check, but the slot is flagged only when isPingOk
     * also reports a failed network.
     */
    private static final int THRESHOLD_DNS_INVALID_HAPPEN_TIMES = 1;

    /**
     * Indexes 0 and 1 match the JSON card index; init rebuilds both entries on every run.
     */
    private StatisticInfo[] mStatisticInfo = new StatisticInfo[DUAL_SLOT_PHONE_NUM];
    private Context mContext;
    private DbUtil mDbUtil;
    private Cursor mCursor;

    private long mBeginTime;
    private long mCurrentTime;

    private int mIssuedSlot;
    private int mSlotReaded;
    private String mExtra;
    private JSONObject mJsonObject;
    /**
     * Compared against the second-based window set by getTimeInterval.
     */
    private int mLastOccurrenceTime;

    public ChrDataCheck(Context context) {
        mContext = context;
    }

    private void init() {
        getTimeInterval();
        mStatisticInfo[FIRST_INDEX] = new StatisticInfo();
        mStatisticInfo[SECOND_INDEX] = new StatisticInfo();
        mCursor = null;
        mIssuedSlot = INVALID_VALUE;
    }

    private void getTimeInterval() {
        Calendar calendar = Calendar.getInstance();
        if (calendar == null) {
            mBeginTime = DEFAULT_TIMESTAMP;
            mCurrentTime = DEFAULT_TIMESTAMP;
            return;
        }
        // Works in seconds. For example, 200,000,000 ms gives mCurrentTime 200,000 and mBeginTime
        // 113,600.
        mCurrentTime = calendar.getTimeInMillis() / MILLISECONDS_OF_ONE_SECOND;
        mBeginTime = mCurrentTime - SECONDS_OF_ONE_DAY;
        Log.i(TAG, "mCurrentTime:" + mCurrentTime + " mBeginTime:" + mBeginTime);
    }

    private void openDatabase() {
        mDbUtil = new DbUtil(DB_PATH);
        if (mDbUtil.isOpenDb()) {
            Log.i(TAG, "open db success.");
            // If opening fails, the cursor stays null, the counters stay zero and the run returns
            // -1.
            mCursor = mDbUtil.query(QUERY_SQL);
        } else {
            // Nulling the handle lets closeDatabase skip closeDb for a database that never opened.
            mDbUtil = null;
            Log.e(TAG, "open database fail!");
        }
    }

    private void startDataDetection() {
        if (mCursor == null) {
            Log.d(TAG, "mCursor was null , select database log.db failed ,detection result NA");
            return;
        }
        try {
            final int eventIdColumnIndex = mCursor.getColumnIndex("event_id");
            final int extraColumnIndex = mCursor.getColumnIndex("extra");
            final int lastOccurrenceColumnIndex = mCursor.getColumnIndex("last_occurrence_time");
            int eventIdRead;
            boolean isOneDay;
            Log.i(TAG, "start mCursor db, count:" + mCursor.getCount());
            while (mCursor.moveToNext()) {
                mExtra = mCursor.getString(extraColumnIndex);
                mLastOccurrenceTime = mCursor.getInt(lastOccurrenceColumnIndex);
                isOneDay = isOneDayData(mLastOccurrenceTime);
                if (isOneDay) {
                    eventIdRead = mCursor.getInt(eventIdColumnIndex);
                    tryUpdateStatisticInfo(eventIdRead);
                } else {
                    // Rows are newest first, so once one row falls outside the window the rest are
                    // skipped. A row stamped at or after the current second also ends the scan.
                    Log.i(TAG, "db data before one day");
                    break;
                }
            }
        } catch (SQLException exception) {
            Log.e(TAG, "SQLException occurred in startDataDetection");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException occurs in startDataDetection");
        }
    }

    /**
     * Only slots 0 and 1 have counters; the -1 from getDefault4gSlotId, or any other index,
     * returns false.
     */
    private boolean isNotifyForDefinedFailureReason(int dataSlotId) {
        if ((dataSlotId == FIRST_INDEX) || (dataSlotId == SECOND_INDEX)) {
            return (mStatisticInfo[dataSlotId].inDefinedFailReasonTimes
                    > THRESHOLD_DEFIND_FAILURE_REASON_HAPPEN_TIMES);
        }
        return false;
    }

    private boolean isNotifyForInvalidDns(boolean isRoaming, int dataSlotId) {
        if ((dataSlotId >= FIRST_INDEX) && (dataSlotId <= SECOND_INDEX)
                && (mStatisticInfo[dataSlotId].dnsInvalidTimes >= THRESHOLD_DNS_INVALID_HAPPEN_TIMES)) {
            // A DNS failure flags the slot only when the active network is seen as not validated.
            return (!isPingOk(isRoaming));
        } else {
            return false;
        }
    }

    /**
     * Returns true unless the user is a home China user with mobile data on and the active
     * network's capabilities lack VALIDATED; null capabilities also count as OK.
     */
    private boolean isPingOk(boolean isRoaming) {
        boolean isPingOk = true;
        if (isChinaUserAtHome(isRoaming) && DetectUtil.isUserDataEnabled(mContext)) {
            Object object = mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if ((object != null) && (object instanceof ConnectivityManager)) {
                final ConnectivityManager connectivityManager = (ConnectivityManager) object;
                final Network activeNetwork = connectivityManager.getActiveNetwork();
                NetworkCapabilities nwc = connectivityManager.getNetworkCapabilities(activeNetwork);
                if ((nwc != null) && !nwc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    isPingOk = false;
                } else {
                    Log.d(TAG, "isPingOk: PING_OK_PRINTOUT");
                }
            }
        } else {
            Log.i(TAG, "isPingOk: no need to ping");
        }
        return isPingOk;
    }

    /**
     * Requires the default data slot's SIM operator to start with MCC 460 and the device not to be
     * roaming. A null or empty operator, as when the lookup fails, gives false.
     */
    private boolean isChinaUserAtHome(boolean isRoaming) {
        boolean result = true;
        final int dataSlotId = getDefault4gSlotId();
        final String simOperator = getSimOperator(dataSlotId);
        if ((simOperator == null) || simOperator.isEmpty() || !simOperator.startsWith(CHINA_MCC)) {
            result = false;
        }
        result = result && !isRoaming;
        return result;
    }

    private boolean isOneDayData(int lastOccurrenceTime) {
        // Both bounds are strict, so a time exactly 86,400 s old, or equal to the current second,
        // is excluded.
        return ((lastOccurrenceTime > mBeginTime) && (lastOccurrenceTime < mCurrentTime));
    }

    private void tryUpdateStatisticInfo(int eventIdRead) {
        // The query already filters on this event id, so the switch only guards the parse.
        switch (eventIdRead) {
            case PACKET_SERVICE_PERFORMANCE_EVENT_ID:
                parseJsonDataAndUpdateInfo();
                break;
            default:
                break;
        }
    }

    private void parseJsonDataAndUpdateInfo() {
        if ((mExtra == null) || (mExtra.isEmpty())) {
            return;
        }
        try {
            mJsonObject = new JSONObject(mExtra);
            mSlotReaded = mJsonObject.getInt(CARD_INDEX_KEY);
            // Card indexes outside 0..1 are ignored, which keeps the array access in bounds.
            if ((mSlotReaded < FIRST_INDEX) || (mSlotReaded > SECOND_INDEX)) {
                return;
            }
            int failCause = mJsonObject.getInt(EVENT_FAILCAUSE_KEY);
            switch (failCause) {
                case DNS_INVALID_FAILCAUSE:
                    mStatisticInfo[mSlotReaded].dnsInvalidTimes++;
                    break;
                case NETWORK_ISSUE_FAILCAUSE:
                    final int failureReason = mJsonObject.getInt(SETUP_FAILURE_REASON_KEY);
                    // binarySearch returns a non-negative index only for an exact match; for
                    // example, 0x0C0A is found at index 18. An unlisted reason gives a negative
                    // value and is not counted.
                    final int index = Arrays.binarySearch(DEFINED_FAILCAUSES, failureReason);
                    if (index >= FIRST_INDEX) {
                        mStatisticInfo[mSlotReaded].inDefinedFailReasonTimes++;
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException exception) {
            Log.e(TAG, "parsePdErr JSONException");
        }
    }

    /**
     * Clears the counters after they are logged; init creates new StatisticInfo objects on the
     * next run anyway.
     */
    private void resetAll() {
        for (int i = FIRST_INDEX; i <= SECOND_INDEX; ++i) {
            mStatisticInfo[i].dnsInvalidTimes = 0;
            mStatisticInfo[i].inDefinedFailReasonTimes = 0;
        }
    }

    private void closeDatabase() {
        if (mCursor != null) {
            mCursor.close();
        } else {
            Log.e(TAG, "closeDatabase(): mCursor was null.... ");
        }
        if (mDbUtil != null) {
            mDbUtil.closeDb();
            Log.i(TAG, "close db success.");
        } else {
            Log.e(TAG, "closeDatabase(): mDbUtil was null.... ");
        }
    }

    public int startChrDataCheckDetection() {
        Log.i(TAG, "startChrDataCheckDetection starts.");
        // mContext is not allowed to be null.
        if (mContext == null) {
            Log.e(TAG, "mContext is null");
            return INVALID_VALUE;
        }
        init();
        openDatabase();
        startDataDetection();
        // Only the default data slot can be flagged, even if the other slot has higher counts.
        int dataSlotId = getDefault4gSlotId();
        final boolean isRoaming = DetectUtil.isRoaming(mContext);
        // Short-circuit evaluation means the DNS check, which may query connectivity, runs only
        // when the defined-failure check is false.
        if (isNotifyForDefinedFailureReason(dataSlotId) || isNotifyForInvalidDns(isRoaming, dataSlotId)) {
            Log.i(TAG, "needNotifyForDefinedFailureReason:" + isNotifyForDefinedFailureReason(dataSlotId)
                        + " needNotifyForInvalidDns:" + isNotifyForInvalidDns(isRoaming, dataSlotId));
            // Otherwise mIssuedSlot keeps the -1 set by init.
            mIssuedSlot = dataSlotId;
        }
        Log.i(TAG, "finishDataDetection inDefinedFailReasonTimes[0]:"
                    + mStatisticInfo[FIRST_INDEX].inDefinedFailReasonTimes + " inDefinedFailReasonTimes[1]:"
                    + mStatisticInfo[SECOND_INDEX].inDefinedFailReasonTimes + " dnsInvalidTimes[0]:"
                    + mStatisticInfo[FIRST_INDEX].dnsInvalidTimes + " dnsInvalidTimes[1]:"
                    + mStatisticInfo[SECOND_INDEX].dnsInvalidTimes + " dataSlotId:" + dataSlotId
                    + " mIssuedSlot:" + mIssuedSlot);
        resetAll();
        // The cursor is closed before the database handle.
        closeDatabase();
        return mIssuedSlot;
    }

    /**
     * Returns -1 when HwTelephonyManager or its method is not available on the device.
     */
    private int getDefault4gSlotId() {
        int defaultSlotId = INVALID_VALUE;
        try {
            final HwTelephonyManager manager = HwTelephonyManager.getDefault();
            defaultSlotId = manager.getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get default 4G slot id error.");
        }
        return defaultSlotId;
    }

    /**
     * Returns the empty string when the platform lookup is not available, which isChinaUserAtHome
     * treats as not home.
     */
    private String getSimOperator(int slotId) {
        String simOperator = EMPTY_STRING;
        try {
            simOperator = HwTelephonyManager.getSimOperator(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get sim operator error.");
        }
        return simOperator;
    }

    // Failure counters of one slot
    private class StatisticInfo {
        /**
         * Counts rows whose setup failure reason is listed in DEFINED_FAILCAUSES.
         */
        public int inDefinedFailReasonTimes;
        /**
         * Counts DNS fail-cause rows; any nonzero value leads to the network check.
         */
        public int dnsInvalidTimes;

        StatisticInfo() {
            inDefinedFailReasonTimes = 0;
            dnsInvalidTimes = 0;
        }
    }
}
