package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * call CHR event database handler
 */
public class CallHandler {
    private static final String TAG = "CallHandler";
    private static final String TABLE_CALL = "Call";
    private static final String SQL_SELECT_TIME_STAMP =
            "select TimeStamp from Call order by TimeStamp Desc";
    private static final String SQL_SELECT_ALL =
            "select * from Call where TimeStamp >= ? order by TimeStamp Desc";
    private static final String SQL_SELECT_TIME_STAMP_WITH_DATE =
            "select TimeStamp from Call where TimeStamp <= ? order by TimeStamp Desc";
    private static final String CALL_TYPE_CS = "CS";
    private static final String CALL_TYPE_IMS = "IMS";
    private static final int INITIAL_LIST_VALUE = 16;
    private static final float THRESHOLD_FAILED_CALL_RATIO = 0.4f;
    private static final int THRESHOLD_FAILED_CALL_AVERAGE_COUNT = 3;
    private static final int SIM_COUNT = 2;
    private static final int SIM_INDEX_MAIN = 0;
    private static final int MONITOR_DAYS_VALID = 7;
    private static final int DATE_STRING_LENGTH = "YYYYMMDD".length();
    // disconnect causes indicating abnormal network
    private static final List<Integer> CS_NETWORK_CAUSES = Arrays.asList(
            101793, 100027, 104002, 104012, 104014, 104013, 102328, 104015, 101798, 101811,
            104009, 12002, 27, 41, 102, 127, 230102, 230127, 230126, 230031);

    /**
     * IMS network causes.
     */
    private static final List<Integer> IMS_NETWORK_CAUSES = Arrays.asList(
            19470,
            274454,
            274453,
            19470,
            208920
    );

    private int mDays;
    private boolean mIsFailedCallByNetwork;
    private boolean mIsFailedCallByNetworkInSub;
    private List<CallRecord> mCallRecords = new ArrayList<>(INITIAL_LIST_VALUE);
    private DbUtil mCallDb = ChrUtil.openHwRepairHelperDb();

    private CallHandler() {
    }

    /**
     * Creates a new CallHandler instance
     * @return new CallHandler instance
     */
    public static CallHandler getInstance() {
        // This is not a singleton. Each call builds a new handler that opens its own database
        // through the field initializer.
        return new CallHandler();
    }

    /**
     * handle the call records
     *
     * @param days period of collecting data
     * @return CallHandler instance
     */
    public CallHandler handleCallRecords(int days) {
        if (!isCallDbExist()) {
            return this;
        }
        // Timestamps use the fixed-width yyyyMMddHHmmss form, so the text comparison in the query
        // orders them by time.
        String startTimeStamp =
                ChrUtil.getStartTimeStamp(mCallDb, SQL_SELECT_TIME_STAMP, days, "yyyyMMddHHmmss");
        queryCallDb(null, startTimeStamp);
        return this;
    }

    /**
     * handle the call records
     *
     * @param endTimeStamp endTimeStamp of the data period
     * @param days period of collecting data
     * @return CallHandler instance
     */
    public CallHandler handleCallRecords(String endTimeStamp, int days) {
        if (!isCallDbExist()) {
            return this;
        }

        String startTimeStamp = ChrUtil.getStartTimeStamp(
                mCallDb, SQL_SELECT_TIME_STAMP_WITH_DATE, endTimeStamp, days, "yyyyMMddHHmmss");
        queryCallDb(null, startTimeStamp);
        return this;
    }

    /**
     * handle the call records starting with current time
     *
     * @param days period of collecting data
     * @return CallHandler instance
     */
    public CallHandler handleCallRecordsFromCurrentTime(int days) {
        if (!isCallDbExist()) {
            return this;
        }

        String startTimeStamp =
                ChrUtil.getStartFromCurrent(
                        mCallDb, SQL_SELECT_TIME_STAMP, days, "yyyyMMddHHmmss");
        queryCallDb(null, startTimeStamp);
        return this;
    }

    /**
     * query call records since the given time stamp, then close the DB
     */
    private void queryCallDb(Cursor cursor, String startTimeStamp) {
        try {
            // The cursor argument is always null from callers and is replaced here. Records read
            // before an exception are kept.
            cursor = mCallDb.query(SQL_SELECT_ALL, new String[] { startTimeStamp });
            while (cursor != null && cursor.moveToNext()) {
                mCallRecords.add(new CallRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursor error! ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed whether or not the query succeeded.
            mCallDb.closeDb();
        }
    }

    /**
     * check if CHR Call info DB exists
     *
     * @return true if CHR Call info DB exists, or false if not
     */
    private boolean isCallDbExist() {
        if (mCallDb == null) {
            Log.e(TAG, "mCallDb not available");
            return false;
        }
        // A missing table closes the database before reporting false.
        if (!mCallDb.isExistsTable(TABLE_CALL)) {
            Log.e(TAG, "table Call not exists");
            mCallDb.closeDb();
            return false;
        }
        return true;
    }

    /**
     * count network cause call
     */
    public void countNetworkCauses() {
        if (NullUtil.isNull(mCallRecords)) {
            Log.w(TAG, "mCallRecords is empty");
            return;
        }

        // This call sets mDays, which the average test below divides by, so it must come before
        // the loop.
        List<CallRecord> callRecordsInDays = getRecordsInDays(MONITOR_DAYS_VALID);
        if (NullUtil.isNull(callRecordsInDays)) {
            Log.w(TAG, "mCallRecordsInDays is empty");
            return;
        }

        // Only SIM indices 0 and 1 are examined; records with any other index are never counted.
        for (int i = 0; i < SIM_COUNT; i++) {
            final int simIndex = i;
            List<CallRecord> callRecords = getRecords(simIndex, callRecordsInDays);
            if (NullUtil.isNull(callRecords)) {
                Log.w(TAG, "callRecordsInDays of SIM " + simIndex + " is empty");
                continue;
            }

            int totalCallCount = callRecords.size();
            List<CallRecord> networkFailedCalls = getRecords(callRecords);
            int failedCallCountInNetwork = networkFailedCalls.size();
            Log.d(TAG, "totalCallCount: " + totalCallCount + ", failedCallCountInNetwork: "
                    + failedCallCountInNetwork);

            // A SIM is flagged only if both tests pass. At least 40% of its calls must fail by
            // network cause, e.g. 4 of 10 gives 0.4. The integer average of those failures per
            // distinct day must be at least 3, e.g. 20 over 7 days gives 2 and fails, 21 gives 3
            // and passes. mDays is at least 1 here because callRecordsInDays is non-empty.
            if ((float) failedCallCountInNetwork / totalCallCount >= THRESHOLD_FAILED_CALL_RATIO
                    && failedCallCountInNetwork / mDays >= THRESHOLD_FAILED_CALL_AVERAGE_COUNT) {
                Log.w(TAG, "network causes failed call in SIM " + simIndex);
                if (simIndex == SIM_INDEX_MAIN) {
                    mIsFailedCallByNetwork = true;
                } else {
                    mIsFailedCallByNetworkInSub = true;
                }
            }
        }
    }

    /**
     * Any index other than the main SIM reads the secondary flag. Both flags stay false until
     * countNetworkCauses finds a match.
     */
    public boolean isFailedCallInNetwork(int simIndex) {
        if (simIndex == SIM_INDEX_MAIN) {
            return mIsFailedCallByNetwork;
        } else {
            return mIsFailedCallByNetworkInSub;
        }
    }

    /**
     * Get call records in given time period
     *
     * @param days expected time period
     * @return call records in the given time period
     */
    public List<CallRecord> getRecordsInDays(int days) {
        List<CallRecord> callRecordsInDays = new ArrayList<>(INITIAL_LIST_VALUE);
        Set<String> uniqueDays = new HashSet<>(INITIAL_LIST_VALUE);

        for (CallRecord callRecord : mCallRecords) {
            String timeStamp = callRecord.getTimeStamp();
            // Records with a missing timestamp or one shorter than a date are skipped and count
            // toward no day.
            if (TextUtils.isEmpty(timeStamp) || timeStamp.length() < DATE_STRING_LENGTH) {
                continue;
            }

            // the first eight digits is the date
            String dateStr = timeStamp.substring(0, DATE_STRING_LENGTH);
            // This overwrites the record's own timestamp with its date, so every holder of
            // mCallRecords sees the shortened value afterwards. An 8-character date still passes
            // the length check on a later call.
            callRecord.setTimeStamp(dateStr);
            callRecordsInDays.add(callRecord);
            uniqueDays.add(dateStr);
            // Records arrive newest first, so the walk stops once this record adds the days-th
            // distinct date.
            if (uniqueDays.size() == days) {
                break;
            }
        }

        // This is the number of distinct dates actually seen, which may be fewer than days when
        // history is short.
        mDays = uniqueDays.size();
        return callRecordsInDays;
    }

    /**
     * Get records of given sim card
     *
     * @param simIndex index of given sim card
     * @param records input call records
     * @return call records of given sim card
     */
    public List<CallRecord> getRecords(int simIndex, List<CallRecord> records) {
        return getRecords(record -> simIndex == record.getSimIndex(), records);
    }

    /**
     * Get network cause failed call records
     *
     * @param records input call records
     * @return call records failed by network cause
     */
    private List<CallRecord> getRecords(List<CallRecord> records) {
        return getRecords(
                record -> {
                    // A call type starting with IMS is checked against the IMS causes. Any other
                    // type, including null or empty, is checked against the CS causes.
                    if (!TextUtils.isEmpty(record.getCallType())
                            && record.getCallType().startsWith(CALL_TYPE_IMS)) {
                        return IMS_NETWORK_CAUSES.contains(record.getDisconnectCause());
                    }
                    return CS_NETWORK_CAUSES.contains(record.getDisconnectCause());
                }, records);
    }

    private List<CallRecord> getRecords(CallRecordFilter filter, List<CallRecord> callRecords) {
        List<CallRecord> networkFailedCalls = new ArrayList<>(INITIAL_LIST_VALUE);
        for (CallRecord callRecord : callRecords) {
            if (filter.accept(callRecord)) {
                networkFailedCalls.add(callRecord);
            }
        }

        return networkFailedCalls;
    }

    /**
     * get CallRecords
     *
     * @return CallRecords
     */
    public List<CallRecord> getRecords() {
        // This returns the live list, so getRecordsInDays changes to timestamps show through it.
        return mCallRecords;
    }

    /**
     * get Cs records
     *
     * @param result result
     * @return Cs records
     */
    public List<CallRecord> getCsRecords(List<CallRecord> result) {
        // Records whose call type is null, empty or lacks the CS prefix are left out.
        return getRecords(
                record -> !TextUtils.isEmpty(record.getCallType())
                        && record.getCallType().startsWith(CALL_TYPE_CS),
                result);
    }

    interface CallRecordFilter {
        boolean accept(CallRecord callRecord);
    }
}
