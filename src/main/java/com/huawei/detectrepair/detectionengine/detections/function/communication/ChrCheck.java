/*
 * Diagnoses call, signal, packet-data, SIM-card and modem faults from the CHR error records kept
 * in a device database, and turns the counts into fault advice and a total result code. checkChr
 * opens the database from the first of three candidate directories, builds fresh statistics
 * objects in init, and then runs checkChrError. checkChrError reads the monitored window of
 * CHRError rows and sends each one through allocateRecord into per-category counters
 * (ChrErrStatViaClass), per-error-code tallies (ChrErrStatViaType), SIM counters (ChrSimErrStat)
 * and SpecialState, after which threshold checks turn those counters into advice. The call, signal
 * and packet checks then run on the same open handle, the historical SIM usage is compared with
 * the cards now inserted, the handle is closed, and a protocol database gets a second pass. The
 * number of distinct error days in mErrDays is the divisor behind most thresholds, and the
 * modem-reset tracking fields are static, so they outlive one instance.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.TelephonyUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.WhiteboxUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtFaultAdvice;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

/**
 * Chr check
 */
public class ChrCheck {
    private static final String TAG = "ChrCheck";

    // Monitor CHR for 2 days
    private static final int MONITOR_DAYS_2 = 2;

    /**
     * Length of the yyyyMMdd prefix of a yyyyMMddHHmmss TimeStamp; addErrDay cuts each timestamp
     * to this many characters so that records from the same calendar day collapse to one entry in
     * mErrDays.
     */
    private static final int TIME_STAMP_LENGTH = 8;

    /**
     * Slot indices passed to getSimState and getSimOperator when isTestingSimMatchedHistory checks
     * which cards are inserted and ready.
     */
    private static final int SLOT_0 = 0;

    private static final int SLOT_1 = 1;

    private static final int INITIAL_VALUE = -1;

    private static final String DB_NAME_PROTOCOL = "protocol.db";
    private static final String DB_PATH_PROTOCOL = "/data/log/protocol/";
    private static final String MO_CALL_STRING = "MO_CALL";
    private static final String NOT_RESUME_STRING = "NOT_RESUME";
    private static final String PHONE_PROBLEM_STR = "PHONE_PROBLEM";

    private final int mChrTypeCommunication = 0;
    private final int mChrTypeSim = 1;
    /**
     * Inclusive error-code range used by SpecialState.addRecord, which spans five codes: any code
     * inside it raises mNet, and a matching sub-card record whose code equals exactly mNetErrmin
     * raises mSignalUnicomCard.
     */
    private final int mNetErrmin = 100265;
    private final int mNetErrmax = 100269;
    /**
     * Passed to ChrUtil.getStartTimeStamp by queryChrEvent to bound how far back the CHRError rows
     * are read.
     */
    private final int mMonitorDays = 15;
    private final long mBaseNum = 1000L;
    /**
     * Error codes that stop a call event from counting as a call error: ChrRecord.isCall returns
     * false for them. Such records are therefore not added to mCallTestErr, and in addErr they
     * fall through to the signal and packet tests.
     */
    private final int[] mNetCallErrs = {
        802, 727, 741, 738, 114, 100102, 230102, 100027, 41, 100041, 230041, 38, 1000038, 230038, 200400, 31, 100031, 230031
    };
    /**
     * Compared case-insensitively against a record's event type by isCall; isSignal and isPacket
     * use the two lists below in the same way.
     */
    private final String[] mCallEventTypes = {
        "MT_CALL", "MO_CALL", "DROP_CALL", "CS_MO_FAIL", "CS_CALLDROP", "CS_MT_FAIL", "HUNGUP_ERROR"
    };
    private final String[] mSignalEventTypes = {
        "LOST_NETWORK", "NOT_RESUME"
    };
    private final String[] mPacketEventTypes = {
        "PS_DROP", "PS_FAIL", "PS_LOWTRANS", "PS_INVALID"
    };
    /**
     * Event types counted by both getCallDataErrorCount overloads. List.contains makes the match
     * exact and case-sensitive, unlike the arrays above.
     */
    private final List<String> mCallDataErrorTypes = new ArrayList<String>() {
        {
            add("PS_FAIL");
            add("CS_MO_FAIL");
            add("CS_MT_FAIL");
            add("CS_CALLDROP");
            add("IMS_MO_FAIL");
            add("IMS_MT_FAIL");
            add("IMS_CALLDROP");
        }
    };

    /**
     * Per-check failure flags. The code here only ever sets them to 1 and never back to 0, and
     * checkChr turns any flag of 1 into a total result of -3.
     */
    private int mCallTestResult = 0;
    private int mSignalTestResult = 0;
    private int mPacketTestResult = 0;
    private int mCommonResult = 0;
    /**
     * Seeded by init from the result the caller passes to checkChr; checkChr may then overwrite it
     * with -1 or -3.
     */
    private int mTotalResult = 0;
    /**
     * Selects the module label (1 gives "communication", any other value gives "CallTest"), picks
     * the saver through DetectResultSaverFactory, and must be 2 for a SIM mismatch to set the
     * total to -1. The no-argument constructor leaves it at 0.
     */
    private int mDetectFlag;

    /**
     * Parsed timestamps of the first and the last row that queryChrEvent reads; they are only
     * logged.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;

    /**
     * Candidate directories for mDbName. openHwRepairHelperDb tries mDbPathHisi first, then
     * mDbPathQcom, then mDbPathQcomNewPlatform.
     */
    private String mDbPathQcom = "/log/Database/";
    private String mDbPathQcomNewPlatform = "/log/chr/Database/";
    private String mDbPathHisi = "/log/chr/";
    private String mDbName = "HwRepairHelper.db";
    /**
     * Scratch field holding the module label most recently chosen by checkSimMatch, checkChrError
     * or storeChrTestResults before a fault advice is saved.
     */
    private String module = "";
    /**
     * Opened by openHwRepairHelperDb, shared by the checks in checkChr, then closed and set to
     * null there once checkSimMatch has finished with it.
     */
    private DbUtil mChrDbUtil = null;
    private DbUtil mProtocolDb;
    /**
     * Created by init. Until init runs these are null, and allocateRecord and checkChrError
     * dereference several of them without a null check, so init must come first.
     */
    private ChrErrStatViaClass mChrErrStatViaCls = null;
    private ChrErrStatViaType mCallTestErr = null;
    private ChrErrStatViaType mSignalTestErr = null;
    private ChrErrStatViaType mPacketTestErr = null;

    private static final int COLLECTION_DEFAULT_LENGTH = 10;

    /**
     * Counts the call and data errors of the last two days.
     *
     * @return the error times
     */
    public int getCallDataErrorCount() {
        // ChrUtil opens its own handle here, separate from mChrDbUtil. When it is unavailable the
        // method returns 0, the same value as "no errors".
        DbUtil hwRepairHelperDb = ChrUtil.openHwRepairHelperDb();
        if (hwRepairHelperDb == null) {
            Log.i(TAG, "openHwRepairHelperDB fail!");
            return 0;
        }

        int errorCount = 0;
        List<ChrRecord> queryRecords = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        // The lower bound is the start of the day MONITOR_DAYS_2 days ago, in yyyyMMddHHmmss form.
        // This compares correctly as text only if TimeStamp is stored in the same fixed-width
        // digit pattern.
        queryChrErrorImpl(hwRepairHelperDb, queryRecords, "select * from CHRError where TimeStamp > ?", new String[]{
            DateUtil.getDaysAgoStart(MONITOR_DAYS_2, "yyyyMMddHHmmss")});
        for (ChrRecord chrRecord : queryRecords) {
            String eventType = chrRecord.mEventType;
            // Each matching row adds one, so three CS_MO_FAIL rows and one PS_DROP row give a
            // count of 3, because PS_DROP is not in the list.
            if (mCallDataErrorTypes.contains(eventType)) {
                errorCount++;
            }
        }

        Log.d(TAG, "CallDataErrorCount:" + errorCount);
        return errorCount;
    }

    /**
     * Counts the call and data errors of the two days before the specified date.
     *
     * @param date the date of detection, formatted as yyyy-MM-dd
     * @return the error times
     */
    public int getCallDataErrorCount(String date) {
        DbUtil hwRepairHelperDb = ChrUtil.openHwRepairHelperDb();
        if (NullUtil.isNull(hwRepairHelperDb)) {
            Log.i(TAG, "openHwRepairHelperDB fail!");
            return 0;
        }

        int errorCount = 0;
        List<ChrRecord> queryRecords = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        // Both bounds are exclusive: after the two-days-before value built by
        // WhiteboxUtil.getDaysAgo, and before the given date converted from yyyy-MM-dd to the
        // stored pattern.
        queryChrErrorImpl(hwRepairHelperDb, queryRecords,
            "select * from CHRError where TimeStamp > ? and TimeStamp < ?",
            new String[]{WhiteboxUtil.getDaysAgo(date, MONITOR_DAYS_2,
                "yyyy-MM-dd", "yyyyMMddHHmmss"), DateUtil.dateStrToPattern(date, "yyyy-MM-dd", "yyyyMMddHHmmss")});
        for (ChrRecord chrRecord : queryRecords) {
            String eventType = chrRecord.mEventType;
            if (mCallDataErrorTypes.contains(eventType)) {
                errorCount++;
            }
        }

        Log.d(TAG, "CallDataErrorCount Kasumi:" + errorCount);
        return errorCount;
    }

    /**
     * Fills queryRecords with one ChrRecord per row. A null list returns before any query is made.
     * The list is cleared only once a cursor is obtained, so a null cursor leaves the caller's
     * list as it was, and an exception keeps the rows read so far. The finally block closes the
     * cursor on every path.
     */
    private void queryChrErrorImpl(DbUtil dbUtil, List<ChrRecord> queryRecords, String sql, String[] sqlSelectionArgs) {
        if (queryRecords == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = dbUtil.query(sql, sqlSelectionArgs);
            if (null != cursor) {
                queryRecords.clear();
                while (cursor.moveToNext()) {
                    ChrRecord chrRecord = new ChrRecord();
                    // Columns are looked up by name on each row; the same mapping is repeated in
                    // queryChrEvent, so a schema change has to be made in both places.
                    chrRecord.mEventType = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_EVENT_TYPE));
                    chrRecord.mTimeStamp = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_TIME_STAMP));
                    chrRecord.mErrorCode = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_CODE));
                    chrRecord.mErrorType = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_TYPE));
                    chrRecord.mSimIndex = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_SIM_INDEX));
                    chrRecord.mMcc = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_MCC));
                    chrRecord.mMnc = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_MNC));
                    chrRecord.mVoicRat = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_VOIC_RAT));
                    queryRecords.add(chrRecord);
                }
                Log.d(TAG, "[queryCHRError] list.size() = " + queryRecords.size());
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
        } catch (SQLException e) {
            Log.e(TAG, "SQLException");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Special MCC codes.
     */
    public static final List<String> SPECIAL_MCC_LIST = Arrays.asList("502", "260");
    /**
     * Card table and columns read by checkSimMatch: the home network of each card and how long it
     * was in use.
     */
    private static final String TB_NAME_CARD = "Card";
    private static final String TB_COLUMN_NAME_HPLMN = "Hplmn";
    private static final String TB_COLUMN_NAME_TIME_IN_USE = "TimeInUse";
    /**
     * CHRError column names shared by queryChrErrorImpl and queryChrEvent.
     */
    private static final String TB_COLUMN_NAME_TIME_STAMP = "TimeStamp";
    private static final String TB_COLUMN_NAME_EVENT_TYPE = "EVENTTYPE";
    private static final String TB_COLUMN_NAME_ERROR_CODE = "ErrorCode";
    private static final String TB_COLUMN_NAME_ERROR_TYPE = "ErrorType";
    private static final String TB_COLUMN_NAME_SIM_INDEX = "SIM_Index";
    private static final String TB_COLUMN_NAME_MCC = "MCC";
    private static final String TB_COLUMN_NAME_MNC = "MNC";
    private static final String TB_COLUMN_NAME_VOIC_RAT = "Voic_RAT";
    private static final String EMPTY_STRING = "";
    /**
     * Method name that getSimState hands to DetectUtil.invokerMultiSimMethod for a per-slot SIM
     * state lookup.
     */
    private static final String METHOD_NAME_SIM_STATE = "getSimState";
    private static final String SLASH_SEPARATOR = "/";
    /**
     * Modem-reset window state used by allocateRecord: set when a MODEM_RESET record is seen and
     * cleared when a later record falls outside the window. Being static, it carries over between
     * ChrCheck instances and between checkChr calls, and init does not reset it.
     */
    private static boolean sIsMdmRstOccur = false;
    private static String sMdmRstOccurTime = null;

    /**
     * Localised module prefixes set by init and placed in front of the advice text. They are
     * static, so every instance shares the last values written.
     */
    private static String sCallModule = EMPTY_STRING;
    private static String sPacketModule = EMPTY_STRING;
    private static String sSignalModule = EMPTY_STRING;

    private ChrSimErrStat mChrSimErrStat = null;

    /**
     * One record of the CHRError table.
     */
    public class ChrRecord {
        private static final String LOST_NETWORK_STR = "LOST_NETWORK";
        private static final String MODEM_CRASH_STR = "MODEM_CRASH";
        private static final String MODEM_RESET_STR = "MODEM_RESET";

        /**
         * Filled from the cursor by queryChrErrorImpl or queryChrEvent; it can be null when the
         * column holds NULL.
         */
        @SuppressWarnings("checkstyle:VisibilityModifier")
        private String mEventType = null;

        private String mTimeStamp = null;

        private String mMcc = null;

        private String mMnc = null;

        private String mVoicRat = null;

        /**
         * 0 means the main card and 1 the sub card in ChrSimErrStat and SpecialState; any other
         * index is not counted by either.
         */
        private int mSimIndex = 0;

        @SuppressWarnings("checkstyle:VisibilityModifier")
        private int mErrorCode = 0;

        @SuppressWarnings("checkstyle:VisibilityModifier")
        private int mErrorType = 0;

        private boolean isPhoneProb() {
            // True when ErrorType equals the handset value 1; the per-category statistics treat
            // this as an error caused by the phone itself.
            return mErrorType == ErrorType.handset.getErrorTypeValue();
        }

        private boolean isCall() {
            // Example: an event type of "mo_call" with error code 16 matches "MO_CALL" ignoring
            // case and 16 is not in mNetCallErrs, so the result is true; with code 802 it is
            // false.
            for (String eventType : mCallEventTypes) {
                if ((eventType.equalsIgnoreCase(mEventType))
                    && (Arrays.stream(mNetCallErrs).noneMatch(netCallErr -> netCallErr == mErrorCode))) {
                    return true;
                }
            }
            return false;
        }

        private boolean isSignal() {
            for (String eventType : mSignalEventTypes) {
                if (eventType.equalsIgnoreCase(mEventType)) {
                    return true;
                }
            }
            return false;
        }

        private boolean isResumeSignal() {
            // Exact and case-sensitive, unlike isSignal. A NOT_RESUME record also satisfies
            // isLostnetworkSignal, so addErr counts it in both mNotresumeNum and
            // mLostnetworkProbNum.
            if ("NOT_RESUME".equals(mEventType)) {
                return true;
            }
            return false;
        }

        private boolean isLostnetworkSignal() {
            if ("LOST_NETWORK".equals(mEventType) || "NOT_RESUME".equals(mEventType)) {
                return true;
            }
            return false;
        }

        private boolean isPacket() {
            for (String eventType : mPacketEventTypes) {
                if (eventType.equalsIgnoreCase(mEventType)) {
                    return true;
                }
            }
            return false;
        }

        private boolean isModemReset() {
            // Exact match here, while isModemCrash ignores case.
            if ("MODEM_RESET".equals(mEventType)) {
                return true;
            }
            return false;
        }

        private boolean isModemCrash() {
            if ("MODEM_CRASH".equalsIgnoreCase(mEventType)) {
                return true;
            }
            return false;
        }

        private boolean isSimErr() {
            // Reads the static sSimEventTypes declared near the end of the class, ignoring case.
            for (String eventType : sSimEventTypes) {
                if (eventType.equalsIgnoreCase(mEventType)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Statistics of the SIM card errors of the main and the sub card.
     */
    public class ChrSimErrStat {
        /**
         * Each SIM counter needs both this error code and the matching sSimEventTypes entry: 86
         * with SIM_DROP, 80 with SIM_NOCARD, 89 with SIM_SCI_ERR_COUNT_RPT.
         */
        private static final int SIM_NOCARD_ERROR_CODE = 80;
        private static final int SIM_DROP_ERROR_CODE = 86;
        private static final int SIM_SCI_ERROR_CODE = 89;

        // number of drop sim error in main card
        private int mMainCardDropSimCount = 0;

        // number of no card error in main card
        private int mMainCardSimNoCardCount = 0;

        // number of sci error in main card
        private int mMainCardSimSciErrCount = 0;

        // number of drop sim error in sub card
        private int mSubCardDropSimCount = 0;

        // number of no card error in sub card
        private int mSubCardSimNoCardCount = 0;

        // number of sci error in sub card
        private int mSubCardSimSciErrCount = 0;

        /**
         * The early return protects the fixed indices below from an sSimEventTypes array with
         * fewer than three entries. The event type comparison here is exact, while isSimErr, which
         * decides whether add is called at all, ignores case.
         */
        public void add(ChrRecord chrRecord) {
            if (sSimEventTypes.length <= SIM_SCI_ERR_COUNT_RPT_IDX) {
                return;
            }
            // Example: a record with SIM index 0, code 86 and event SIM_DROP increments only
            // mMainCardDropSimCount; the same record on index 1 increments mSubCardDropSimCount.
            if (chrRecord.mSimIndex == 0) {
                if ((chrRecord.mErrorCode == SIM_DROP_ERROR_CODE)
                    && chrRecord.mEventType.equals(sSimEventTypes[SIM_DROP_IDX])) {
                    mMainCardDropSimCount++;
                }
                if ((chrRecord.mErrorCode == SIM_NOCARD_ERROR_CODE)
                    && chrRecord.mEventType.equals(sSimEventTypes[SIM_NOCARD_IDX])) {
                    mMainCardSimNoCardCount++;
                }
                if ((chrRecord.mErrorCode == SIM_SCI_ERROR_CODE)
                    && chrRecord.mEventType.equals(sSimEventTypes[SIM_SCI_ERR_COUNT_RPT_IDX])) {
                    mMainCardSimSciErrCount++;
                }
            }
            if (chrRecord.mSimIndex == 1) {
                if (chrRecord.mErrorCode == SIM_DROP_ERROR_CODE
                    && chrRecord.mEventType.equals(sSimEventTypes[SIM_DROP_IDX])) {
                    mSubCardDropSimCount++;
                }
                if (chrRecord.mErrorCode == SIM_NOCARD_ERROR_CODE
                    && chrRecord.mEventType.equals(sSimEventTypes[SIM_NOCARD_IDX])) {
                    mSubCardSimNoCardCount++;
                }
                if (chrRecord.mErrorCode == SIM_SCI_ERROR_CODE
                    && chrRecord.mEventType.equals(sSimEventTypes[SIM_SCI_ERR_COUNT_RPT_IDX])) {
                    mSubCardSimSciErrCount++;
                }
            }
            return;
        }

        private static final String LOG_NAME_DROP_SIM_CARD = "dropSimCard";
        private static final String LOG_NAME_SIM_NOCARD_COUNT = "simNoCardCount";
        private static final String LOG_NAME_SIM_SCI_ERROR_COUNT = "simSciErrCount";
        private static final String LOG_NAME_TOTAL_DAYS = "totalDays";
        private static final int DROP_SIM_COUNT = 3;
        private static final int SIM_SCI_ERROR_COUNT = 20;

        /**
         * Uses integer per-day averages. With totalDays 3, dropSimCard 10 gives 10/3 = 3, which
         * reaches DROP_SIM_COUNT, so the result is true; simNoCardCount 2 gives 0, so that test
         * fails. When totalDays is 0, each test is skipped and the result is false.
         */
        public boolean isSimErr(int simNoCardCount, int dropSimCard, int simSciErrCount, int totalDays) {
            printNullZeroNum(LOG_NAME_TOTAL_DAYS, totalDays);
            printNullZeroNum(LOG_NAME_SIM_NOCARD_COUNT, simNoCardCount);
            printNullZeroNum(LOG_NAME_DROP_SIM_CARD, dropSimCard);
            printNullZeroNum(LOG_NAME_SIM_SCI_ERROR_COUNT, simSciErrCount);
            boolean isSimErr = false;
            // No-card errors need an average of at least one per day; dropped cards need three a
            // day, and SCI errors need twenty a day.
            if ((totalDays > 0) && (simNoCardCount / totalDays >= 1)) {
                Log.i(TAG, LOG_NAME_SIM_NOCARD_COUNT);
                isSimErr = true;
            }
            if ((totalDays > 0) && (dropSimCard / totalDays >= DROP_SIM_COUNT)) {
                Log.i(TAG, LOG_NAME_DROP_SIM_CARD);
                isSimErr = true;
            }
            if ((totalDays > 0) && (simSciErrCount / totalDays >= SIM_SCI_ERROR_COUNT)) {
                Log.i(TAG, LOG_NAME_SIM_SCI_ERROR_COUNT);
                isSimErr = true;
            }
            return isSimErr;
        }

        /**
         * checkChrError passes the number of distinct error days in mErrDays, not the length of
         * the monitoring window.
         */
        public boolean isMainSimErr(int days) {
            return isSimErr(mMainCardSimNoCardCount, mMainCardDropSimCount, mMainCardSimSciErrCount, days);
        }

        public boolean isSubSimErr(int days) {
            return isSimErr(mSubCardSimNoCardCount, mSubCardDropSimCount, mSubCardSimSciErrCount, days);
        }
    }

    private List<String> mErrDays = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);

    private List<ModuleInfo> mChrInfoList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);

    /**
     * Initialize the CHR detection object.
     */
    public ChrCheck() {
    }

    /**
     * Parameterized Constructor
     *
     * @param flag the detection flag
     */
    public ChrCheck(int flag) {
        mDetectFlag = flag;
    }

    /**
     * Logs only non-zero values, which keeps the diagnostic log to the counters that matter.
     */
    private void printNullZeroNum(String logName, int value) {
        if (value != 0) {
            Log.i(TAG, logName + ": " + value);
        }
    }

    /**
     * Statistics of the CHR errors by category.
     */
    public class ChrErrStatViaClass {
        /**
         * Thresholds for the has*Err checks and for addMdmCrash: five phone-caused packet errors,
         * ten call errors, three modem crashes on one day, twenty NOT_RESUME events, and a
         * seven-day look-back for crashes.
         */
        private static final int ERROR_PHONE_NUM = 5;
        private static final int CALL_ERROR_NUM_THRESHOLD = 10;
        private static final int MDM_CRASH_THRESHOLD = 3;
        private static final int NOTRESUME_THRESHOLD = 20;
        private static final int QUERY_DAYS = 7;
        private static final int TIME_STAMP_LENGTH = 8;
        private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;

        private static final String LOG_NAME_CALL_ERR_NUM = "callErrNum";
        private static final String LOG_NAME_PACKET_ERR_NUM = "packetErrNum";
        private static final String LOG_NAME_SIGNAL_ERR_PHONE_NUM = "signalErrPhoneNum";
        private static final String LOG_NAME_CALL_ERR_PHONE_NUM = "callErrPhoneNum";
        private static final String LOG_NAME_MDMRST_CALL_ERR_NUM = "mdmrstCallErrNum";
        private static final String LOG_NAME_LOST_NETWORK_PROB_NUM = "lostnetworkProbNum";
        private static final String LOG_NAME_NOTRESUME_NUM = "notresumeNum";
        private static final String LOG_NAME_PACKET_ERR_PHONE_NUM = "packetErrPhoneNum";
        private static final String LOG_NAME_MDMRST_PHONE_ERR_NUM = "mdmrstPhoneErrNum";
        private static final String LOG_NAME_MDMRST_ERR_NUM = "mdmrstErrNum";
        private static final String LOG_NAME_MDM_CRASH_NUM = "mdmCrashNum";
        private static final String LOG_NAME_ERR_DAYS = "errDays";

        private Context mContext = null;

        /**
         * Maps a yyyyMMdd day to its number of recent modem crashes; addMdmCrash fills it and sets
         * mIsMdmCrash, which is never cleared afterwards.
         */
        Map<String, Integer> mMdmCrashMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);

        // Whether the Modem crash is found on the UE
        boolean mIsMdmCrash = false;

        // number of Call category error
        private int mCallErrNum = 0;

        // number of Call Error caused by the UE
        private int mCallErrPhoneNum = 0;

        // number of signal Error caused by the UE
        private int mSignalErrPhoneNum = 0;

        // number of event lost network
        private int mLostnetworkProbNum = 0;

        // number of event not resume
        private int mNotresumeNum = 0;

        // number of PS error
        private int mPacketErrNum = 0;

        // number of PS error caused by the UE
        private int mPacketErrPhoneNum = 0;

        // number of call Error after modem reset
        private int mDmrstCallErrNum = 0;

        // number of phone error after modem reset
        private int mDmrstPhoneErrNum = 0;

        // number of modem reset
        private int mDmrstErrNum = 0;

        // number of modem crash
        private int mDmCrashNum = 0;

        private String mErrDes = "";

        /**
         * The context is kept for the string resources that hasCallErr, hasSignalErr and
         * hasPacketErr put into mErrDes.
         */
        ChrErrStatViaClass(Context context) {
            mContext = context;
        }

        /**
         * Adds data that caused a Call error after the modem reset.
         *
         * @param chrRecord Modem error data
         */
        public void addMdmrstErr(ChrRecord chrRecord) {
            // A call error takes precedence, so a record that is both a call and handset-caused
            // counts only in mDmrstCallErrNum. Null records and records matching neither test are
            // only logged.
            if ((null != chrRecord) && (chrRecord.isCall())) {
                mDmrstCallErrNum++;
            } else if ((null != chrRecord) && (chrRecord.isPhoneProb())) {
                mDmrstPhoneErrNum++;
            } else {
                Log.d(TAG, "add error message fail");
            }
        }

        /**
         * Adds data for an error caused by Call, signal, or PS.
         *
         * @param chrRecord User abnormal data
         */
        public void addErr(ChrRecord chrRecord) {
            // A modem crash is counted independently of everything else. A modem reset excludes
            // all other categories. Beyond that, call beats signal and signal beats packet, so
            // each record lands in at most one of those three.
            if (chrRecord == null) {
                Log.d(TAG, "chrRecord is null");
                return;
            }
            if (chrRecord.isModemCrash()) {
                mDmCrashNum++;
            }
            if (chrRecord.isModemReset()) {
                mDmrstErrNum++;
            } else {
                if (chrRecord.isCall()) {
                    mCallErrNum++;
                    if (chrRecord.isPhoneProb()) {
                        mCallErrPhoneNum++;
                    }
                } else {
                    if (chrRecord.isSignal()) {
                        if (chrRecord.isResumeSignal()) {
                            mNotresumeNum++;
                        }
                        if (chrRecord.isLostnetworkSignal()) {
                            mLostnetworkProbNum++;
                        }
                        if (chrRecord.isPhoneProb()) {
                            mSignalErrPhoneNum++;
                        }
                    } else {
                        if (chrRecord.isPacket()) {
                            mPacketErrNum++;
                            if (chrRecord.isPhoneProb()) {
                                mPacketErrPhoneNum++;
                            }
                        } else {
                            Log.d(TAG, "No match");
                        }
                    }
                }
            }
        }

        /**
         * With one or no error days, any phone-caused call or signal error, or more than ten call
         * errors, is enough. Over several days integer averages are used: with 4 days, 3 phone
         * errors and 39 call errors, 3/4 = 0 and 39/4 = 9, so the result is false.
         */
        private boolean hasCallErr() {
            int days = mErrDays.size();
            boolean isCallErr;
            if (days <= 1) {
                isCallErr = mCallErrPhoneNum > 0 || mSignalErrPhoneNum > 0
                    || mCallErrNum > CALL_ERROR_NUM_THRESHOLD;
            } else {
                isCallErr = mCallErrPhoneNum / days >= 1 || mCallErrNum / days >= CALL_ERROR_NUM_THRESHOLD;
            }

            // If there is an error in the phone, add the call error type into the advice
            if (isCallErr) {
                // mErrDes is never reset; hasSignalErr and hasPacketErr append to it too, so later
                // advice text includes fragments added by earlier checks.
                if (mCallErrPhoneNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_call_phone_problem) + mCallErrPhoneNum + "; ";
                }
                if (mCallErrNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_call_problem) + mCallErrNum;
                }
            }
            return isCallErr;
        }

        /**
         * On one day the NOT_RESUME test uses at least 20, while over several days it needs more
         * than 20 in total, not per day. Either branch also needs DetectUtil.isHisiPlatform to be
         * true.
         */
        private boolean hasSignalErr() {
            int days = mErrDays.size();
            boolean hasSignalErr;
            if (days <= 1) {
                hasSignalErr = mSignalErrPhoneNum > 0
                    || (DetectUtil.isHisiPlatform() && mNotresumeNum >= NOTRESUME_THRESHOLD);
            } else {
                hasSignalErr = mSignalErrPhoneNum / days >= 1
                    || (DetectUtil.isHisiPlatform() && mNotresumeNum > NOTRESUME_THRESHOLD);
            }

            if (hasSignalErr) {
                if (mSignalErrPhoneNum != 0) {
                    // These resources take the count as a format argument, unlike the call and
                    // packet strings, which have the count appended.
                    mErrDes += mContext.getString(R.string.comm_signal_phone_problem, mSignalErrPhoneNum);
                }
                if (mLostnetworkProbNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_signal_lost_network, mLostnetworkProbNum);
                }
            }

            return hasSignalErr;
        }

        /**
         * One day needs more than five phone-caused packet errors; several days need an integer
         * average of at least five, e.g. 10 over 2 days gives 5, which is enough.
         */
        private boolean hasPacketErr() {
            int days = mErrDays.size();
            boolean isPacketErr;
            if (days <= 1) {
                isPacketErr = mPacketErrPhoneNum > ERROR_PHONE_NUM;
            } else {
                isPacketErr = mPacketErrPhoneNum / days >= ERROR_PHONE_NUM;
            }

            // If there is an error in the phone, add the PS error type into the advice.
            if (isPacketErr) {
                if (mPacketErrPhoneNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_packet_phone_problem) + mPacketErrPhoneNum + "; ";
                }
                if (mPacketErrNum != 0) {
                    mErrDes += mContext.getString(R.string.comm_packet_problem) + mPacketErrNum;
                }
            }
            return isPacketErr;
        }

        /**
         * Counts only records whose timestamp has at least the day prefix and which DateUtil
         * places within QUERY_DAYS of now. The third such crash on the same day sets mIsMdmCrash.
         */
        private void addMdmCrash(ChrRecord chrRecord) {
            long currentTime = System.currentTimeMillis();
            if (NullUtil.isNull(chrRecord)
                || (NullUtil.isNull(chrRecord.mTimeStamp))) {
                return;
            }
            if ((chrRecord.mTimeStamp.length() >= TIME_STAMP_LENGTH)
                && (DateUtil.isAfterInCertainDays(
                DateUtil.dateStrToLong(chrRecord.mTimeStamp, "yyyyMMddHHmmss"),
                currentTime, QUERY_DAYS))) {
                // The yyyyMMdd prefix is the key, so crashes at different hours of one day share a
                // counter.
                String date = chrRecord.mTimeStamp.substring(0, TIME_STAMP_LENGTH);
                if (!mMdmCrashMap.containsKey(date)) {
                    mMdmCrashMap.put(date, 1);
                } else {
                    int crashTimes = mMdmCrashMap.get(date) + 1;
                    mMdmCrashMap.put(date, crashTimes);
                }
                if (mMdmCrashMap.get(date) >= MDM_CRASH_THRESHOLD) {
                    mIsMdmCrash = true;
                }
            }
        }

        private boolean hasMdmCrash() {
            return mIsMdmCrash;
        }

        /**
         * Whether the error data occurs for multiple days.
         *
         * @return boolean true for multidays
         */
        public boolean isMultiDays() {
            // True when records span two or more distinct days; SpecialState.isMatch then uses the
            // looser multi-day weak-network limit.
            return (mErrDays.size()) > 1;
        }

        /**
         * Get error description.
         *
         * @return error description
         */
        public String getErrDescription() {
            return mErrDes;
        }

        /**
         * Print the test result of the CHR module.
         */
        public void printLog() {
            // print Error category
            printNullZeroNum(LOG_NAME_ERR_DAYS, mErrDays.size());
            printNullZeroNum(LOG_NAME_CALL_ERR_NUM, mCallErrNum);
            printNullZeroNum(LOG_NAME_CALL_ERR_PHONE_NUM, mCallErrPhoneNum);
            printNullZeroNum(LOG_NAME_SIGNAL_ERR_PHONE_NUM, mSignalErrPhoneNum);
            printNullZeroNum(LOG_NAME_NOTRESUME_NUM, mNotresumeNum);
            printNullZeroNum(LOG_NAME_LOST_NETWORK_PROB_NUM, mLostnetworkProbNum);
            printNullZeroNum(LOG_NAME_PACKET_ERR_NUM, mPacketErrNum);
            printNullZeroNum(LOG_NAME_PACKET_ERR_PHONE_NUM, mPacketErrPhoneNum);
            printNullZeroNum(LOG_NAME_MDMRST_CALL_ERR_NUM, mDmrstCallErrNum);
            printNullZeroNum(LOG_NAME_MDMRST_PHONE_ERR_NUM, mDmrstPhoneErrNum);
            printNullZeroNum(LOG_NAME_MDMRST_ERR_NUM, mDmrstErrNum);
            printNullZeroNum(LOG_NAME_MDM_CRASH_NUM, mDmCrashNum);
        }
    }

    /**
     * Statistics of the CHR errors by error type.
     */
    public class ChrErrStatViaType {
        private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;
        private static final int TIME_STAMPT_LENGTH = 8;
        private static final int TOP_ERROR_NUM = 10;
        /**
         * One slot per ErrorType constant (six). Record error types are used directly as indices,
         * which works because each constant's value equals its position.
         */
        private int mTotalErrType = ErrorType.values().length;
        @SuppressWarnings("checkstyle:VisibilityModifier")
        private int mTotalErr = 0;
        private int[] mCountArrarys = new int[mTotalErrType];
        // Counts the phone error codes per day
        private Map<String, Map<Integer, Integer>> mPhoneErrDayMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        private Map<Integer, Integer> mPhoneErrMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        private Map<Integer, Integer> mNetworkErrMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);

        public void add(ChrRecord chrRecord) {
            // Error types that are negative or 6 and above are ignored entirely; they do not even
            // raise mTotalErr.
            if ((chrRecord.mErrorType >= 0) && (chrRecord.mErrorType < mCountArrarys.length)) {
                mCountArrarys[chrRecord.mErrorType]++;
                mTotalErr++;
                if (chrRecord.mErrorType == ErrorType.network.getErrorTypeValue()) {
                    addNetworkErrorErrCode(chrRecord.mErrorCode);
                }
                if (chrRecord.isPhoneProb()) {
                    addPhoneErrCode(chrRecord);
                }
            }
        }

        public void addPhoneErrCode(ChrRecord record) {
            // Check whether the map contains the error code of the record
            if (mPhoneErrMap.containsKey(record.mErrorCode)) {
                mPhoneErrMap.put(record.mErrorCode, mPhoneErrMap.get(record.mErrorCode) + 1);
            } else {
                mPhoneErrMap.put(record.mErrorCode, 1);
            }

            // Store the date of record
            if (record.mTimeStamp.toString().length() < TIME_STAMPT_LENGTH) {
                return;
            }
            String date = record.mTimeStamp.toString().substring(0, TIME_STAMPT_LENGTH);

            // Check whether the mPhoneErrDayMap contains the specified date
            if (mPhoneErrDayMap.containsKey(date)) {
                Map<Integer, Integer> temp = mPhoneErrDayMap.get(date);
                if (temp.containsKey(record.mErrorCode)) {
                    temp.put(record.mErrorCode, temp.get(record.mErrorCode) + 1);
                } else {
                    temp.put(record.mErrorCode, 1);
                }
            } else {
                Map<Integer, Integer> temp = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
                temp.put(record.mErrorCode, 1);
                mPhoneErrDayMap.put(date, temp);
            }

        }

        public String getPhoneErrors() {
            return getTopErr(mPhoneErrMap, TOP_ERROR_NUM);
        }

        public void addNetworkErrorErrCode(int errorCode) {
            if (mNetworkErrMap.containsKey(errorCode)) {
                mNetworkErrMap.put(errorCode, mNetworkErrMap.get(errorCode) + 1);
            } else {
                mNetworkErrMap.put(errorCode, 1);
            }
        }

        public String getNetErrors() {
            return getTopErr(mNetworkErrMap, TOP_ERROR_NUM);
        }

        /**
         * Orders codes by count, highest first, and renders them as "(code,count)," pairs with a
         * trailing comma. Example: {5→2, 9→7} gives "(9,7),(5,2),". Collections.sort is stable, so
         * equal counts keep the HashMap iteration order.
         */
        private String getTopErr(Map<Integer, Integer> map, int topNum) {
            String errors = "";
            List<Map.Entry<Integer, Integer>> list = new ArrayList<>(map.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> oid1, Map.Entry<Integer, Integer> oid2) {
                    return oid2.getValue() - oid1.getValue();
                }
            });
            for (int i = 0, len = list.size(); i < len; i++) {
                if (list.get(i) != null) {
                    errors += "(" + list.get(i).getKey() + "," + list.get(i).getValue() + ")" + ",";
                }

                // Stop after the top errors
                if (i >= topNum) {
                    break;
                }
            }

            return errors;
        }

        public int getNetworkErrNum() {
            // The number of records of network type added to this statistic, read from the slot
            // for value 2.
            return mCountArrarys[ErrorType.network.getErrorTypeValue()];
        }
    }

    /**
     * The values run 0 to 5 in declaration order, matching the ordinals; ChrErrStatViaType depends
     * on this to size and index mCountArrarys.
     */
    private enum ErrorType {
        NULL(0),
        handset(1),
        network(2),
        simcard(3),
        man_made(4),
        hardware(5);

        private final int errorTypeValue;

        ErrorType(int errorTypeValue) {
            this.errorTypeValue = errorTypeValue;
        }

        public int getErrorTypeValue() {
            return errorTypeValue;
        }
    }

    /**
     * Special states that explain the CHR errors.
     */
    public class SpecialState {
        private static final String LTE_STR = "LTE";

        private static final String MCC_STR = "460";
        private static final String MNC_STR = "01";

        private static final String LTE_FAIL_STRING = "LTE_FAIL";
        private static final String NET_REJECT_STRING = "NET_REJECT";
        private static final String WEAK_NET_COVER_STRING = "WEAK_NET_COVER";
        private static final String USIM_STRING = "USIM";

        private static final int VOIC_RAT_ERROR_CODE = 15;
        private static final int MO_CALL_ERROR_CODE = 1802;
        private static final int MT_CALL_ERROR_CODE = 200003;
        private static final int MO_CALL_OTHER_ERROR_CODE = 1812;
        private static final int DROP_CALL_ERROR_CODE = 101812;
        private static final int DROP_CALL_OTHER_ERROR_CODE = 100265;
        private static final int VOIC_RAT_OTHER_ERROR_CODE = 7;
        private static final String EVENT_TYPE_DROP_CALL = "DROP_CALL";
        private static final String EVENT_TYPE_MT_CALL = "MT_CALL";
        private static final int ONEDAY_CALL_USIM_LIMIT = 5;
        private static final int ONEDAY_SIGNAL_WEAKNET_LIMIT = 2;
        private static final int MULTIDAY_CALL_USIM_LIMIT = 5;
        private static final int MULTIDAY_SIGNAL_USIM_LIMIT = 5;
        private static final int MULTIDAY_SIGNAL_WEAKNET_LIMIT = 5;
        private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;

        private int mLte = 0;
        private int mCard = 0;
        private int mNet = 0;
        private int mCallUnicomCard = 0;
        private int mSignalUnicomCard = 0;

        private Map<String, DdtFaultAdvice> mAdvMap = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);

        private static final String LOG_NAME_LTE_15 = "lte_15";
        private static final String LOG_NAME_CARD_7 = "card_7";
        private static final String LOG_NAME_CALL_UNICOM_CARD = "callUnicomCard";
        private static final String LOG_NAME_SIGNAL_UNICOM_CRAD = "signalUnicomCard";
        private static final String LOG_NAME_NET = "net";

        /**
         * LTE_FAIL and NET_REJECT map to the same fault and advice texts. isMatch only looks up
         * the USIM and WEAK_NET_COVER entries.
         */
        public SpecialState(Context context) {
            // FaultType Initialized
            // Number of LTE voice errors with error code 15
            mLte = 0;
            // Number of errors with error code 7
            mCard = 0;
            // Number of errors in the weak network error code range
            mNet = 0;
            // Number of call and signal errors on a China Unicom sub card
            mCallUnicomCard = 0;
            mSignalUnicomCard = 0;

            mAdvMap.put(LTE_FAIL_STRING, new DdtFaultAdvice(context.getString(R.string.comm_lte_fail),
                context.getString(R.string.adv_contact_operator)));
            mAdvMap.put(NET_REJECT_STRING, new DdtFaultAdvice(context.getString(R.string.comm_lte_fail),
                context.getString(R.string.adv_contact_operator)));
            mAdvMap.put(WEAK_NET_COVER_STRING, new DdtFaultAdvice(context.getString(R.string.comm_network_cover),
                context.getString(R.string.adv_cfm_net_coverage)));
            mAdvMap.put(USIM_STRING, new DdtFaultAdvice(context.getString(R.string.comm_usim),
                context.getString(R.string.adv_usim_to_main)));
        }

        /**
         * The counters are independent, so one record can raise several of them, e.g. a code
         * inside the mNet range on a matching sub card raises both mNet and mSignalUnicomCard.
         */
        public void addRecord(ChrRecord chrRecord) {

            // Requires the voice RAT to be exactly LTE_STR and the code to be 15; a null RAT is
            // skipped.
            if ((chrRecord.mVoicRat != null) && chrRecord.mVoicRat.equals(LTE_STR)
                && (chrRecord.mErrorCode == VOIC_RAT_ERROR_CODE)) {
                mLte++;
            }

            if (chrRecord.mErrorCode == VOIC_RAT_OTHER_ERROR_CODE) {
                mCard++;
            }

            // Inclusive on both ends, so codes from mNetErrmin through mNetErrmax (five values)
            // count.
            if ((chrRecord.mErrorCode >= mNetErrmin) && (chrRecord.mErrorCode <= mNetErrmax)) {
                mNet++;
            }

            // Determine whether the card carrier is China unicom
            boolean isChinaUnicomNetwork = (chrRecord.mMcc != null) && (chrRecord.mMcc.equals(MCC_STR));
            // Both MCC and MNC must equal the constants exactly; a null in either column fails the
            // test.
            isChinaUnicomNetwork = isChinaUnicomNetwork && ((chrRecord.mMnc != null) && (chrRecord.mMnc.equals(MNC_STR)));
            // Only the sub card (index 1) with a matching network is counted here.
            if (((chrRecord.mSimIndex == 1) && (isChinaUnicomNetwork))) {
                if (chrRecord.mErrorCode == mNetErrmin) {
                    mSignalUnicomCard++;
                }

                if (chrRecord.mEventType != null) {
                    // MO_CALL accepts two codes (1802 or 1812), MT_CALL and DROP_CALL one each;
                    // the event-type match is case-sensitive.
                    boolean isMoCallErr = (chrRecord.mErrorCode == MO_CALL_ERROR_CODE)
                        && chrRecord.mEventType.equals(MO_CALL_STRING);
                    boolean isMOCallOtherErr = (chrRecord.mErrorCode == MO_CALL_OTHER_ERROR_CODE)
                        && chrRecord.mEventType.equals(MO_CALL_STRING);
                    isMoCallErr = isMoCallErr || isMOCallOtherErr;

                    boolean isMtCallErr = (chrRecord.mErrorCode == MT_CALL_ERROR_CODE)
                        && chrRecord.mEventType.equals(EVENT_TYPE_MT_CALL);
                    boolean isDropCallErr = (chrRecord.mErrorCode == DROP_CALL_ERROR_CODE)
                        && chrRecord.mEventType.equals(EVENT_TYPE_DROP_CALL);

                    if (isMtCallErr || isMoCallErr || isDropCallErr) {
                        mCallUnicomCard++;
                    }
                }
            }
        }

        /**
         * Only the "CallTest" type is evaluated; any other type returns false. The call-usim
         * advice is saved without ending the check, while the signal-usim and weak-network
         * branches save advice and return true. Example: with mNet at 3 over one day the limit is
         * 2, so it matches; over several days the limit is 5, so it does not.
         */
        public boolean isMatch(String type, boolean isMultiDays) {
            int signalWeakNetLimit = ONEDAY_SIGNAL_WEAKNET_LIMIT;
            if (isMultiDays) {
                signalWeakNetLimit = MULTIDAY_SIGNAL_WEAKNET_LIMIT;
            }

            if (type.equals("CallTest")) {
                // The counters are read through the outer mSpecialState, which is the instance
                // that checkChrError and storeChrTestResults call this method on. This test uses
                // the multi-day limit whatever the day count.
                if (mSpecialState.mCallUnicomCard > MULTIDAY_CALL_USIM_LIMIT) {
                    DdtResultSaver.getInstance().addNffAdvice("CallTest",
                        sCallModule + mAdvMap.get(USIM_STRING).getFault(),
                        mAdvMap.get(USIM_STRING).getAdvice());
                    Log.i(TAG, mAdvMap.get(USIM_STRING).getFault());
                }
                String module = "CallTest";
                // The local module label shadows the outer field and only affects the fault advice
                // saved just below.
                if (mDetectFlag == 1) {
                    module = "communication";
                }
                if (mSpecialState.mSignalUnicomCard > MULTIDAY_SIGNAL_USIM_LIMIT) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                            .addFaultAdvice(module, "804002015", "504002015", 3);
                    Log.i(TAG, mAdvMap.get(USIM_STRING).getFault());
                    return true;
                }

                if (mSpecialState.mNet > signalWeakNetLimit) {
                    DdtResultSaver.getInstance().addNffAdvice("CallTest",
                        sSignalModule + mAdvMap.get(WEAK_NET_COVER_STRING).getFault(),
                        mAdvMap.get(WEAK_NET_COVER_STRING).getAdvice());
                    Log.i(TAG, mAdvMap.get(WEAK_NET_COVER_STRING).getFault());
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * Print Error content.
         */
        public void printLog() {
            printNullZeroNum(LOG_NAME_LTE_15, mLte);
            printNullZeroNum(LOG_NAME_CARD_7, mCard);
            printNullZeroNum(LOG_NAME_CALL_UNICOM_CARD, mCallUnicomCard);
            printNullZeroNum(LOG_NAME_SIGNAL_UNICOM_CRAD, mSignalUnicomCard);
            printNullZeroNum(LOG_NAME_NET, mNet);
        }
    }

    private SpecialState mSpecialState = null;

    /**
     * mProtocolDb is assigned even when opening fails, so checkProtocolChr can still close it. A
     * missing file returns false before any handle is created.
     */
    private boolean openProtocolDb() {
        String dbFullPath = "/data/log/protocol/protocol.db";
        File dbFile = new File(dbFullPath);
        if (!dbFile.exists()) {
            Log.d(TAG, "dbFullPath of openProtocolDb() not exist!");
            return false;
        }
        mProtocolDb = new DbUtil(dbFullPath);
        if (!mProtocolDb.isOpenDb()) {
            Log.d(TAG, "open protocol.db fail!");
            return false;
        }
        return true;
    }

    /**
     * Must run before checkChrError because allocateRecord uses the objects built here. It does
     * not clear mErrDays, mChrInfoList or the result flags, so calling checkChr twice on one
     * instance adds to them.
     */
    private void init(Context context, int resultCode) {
        sCallModule = context.getString(R.string.module_call);
        sPacketModule = context.getString(R.string.module_packet);
        sSignalModule = context.getString(R.string.module_signal);

        mTotalResult = resultCode;
        Log.i(TAG, "mTotalResult: " + mTotalResult);

        mSpecialState = new SpecialState(context);

        mChrErrStatViaCls = new ChrErrStatViaClass(context);
        mCallTestErr = new ChrErrStatViaType();
        mSignalTestErr = new ChrErrStatViaType();
        mPacketTestErr = new ChrErrStatViaType();
        mChrSimErrStat = new ChrSimErrStat();
    }

    /**
     * Open the database and return the object.
     *
     * @return DbUtil
     */
    public DbUtil getOpenHwRepairHelperDb() {
        // The boolean is ignored, so the caller gets null when no file was found, or a handle that
        // may not be open; checking isOpenDb on the result is the caller's job.
        openHwRepairHelperDb();
        return mChrDbUtil;
    }

    /**
     * Falls through the three directories in order; for example, if the first candidate is missing
     * and the second exists, the second path is opened and the third is never checked.
     */
    private boolean openHwRepairHelperDb() {
        File chrFile = null;
        String dbPath = mDbPathHisi + mDbName;

        chrFile = new File(dbPath);
        if (!chrFile.exists()) {
            Log.i(TAG, "The HwRepairHelper.db file in the /log/chr/ directory does not exist!");
            dbPath = mDbPathQcom + mDbName;
        }

        chrFile = new File(dbPath);
        if (!chrFile.exists()) {
            Log.i(TAG, "The HwRepairHelper.db file under /log/Database/ does not exist!");
            dbPath = mDbPathQcomNewPlatform + mDbName;
        }

        chrFile = new File(dbPath);
        if (!chrFile.exists()) {
            Log.i(TAG, "The HwRepairHelper.db file in the /log/chr/Database/ directory does not exist!");
            return false;
        }

        mChrDbUtil = new DbUtil(dbPath);
        if (!mChrDbUtil.isOpenDb()) {
            Log.d(TAG, "openHwRepairHelperDb failed.");
            return false;
        }

        return true;
    }

    /**
     * The CHR detection service that records incidents.
     * Based on the number of incidents caused by an incident or interval and the threshold,
     * determine whether a fault occurs.
     *
     * @param context Context
     * @param result the initial total result
     *
     * @return the total detection result
     */
    public int checkChr(Context context, int result) {
        // Returns 0 without running init when the database is unavailable, so none of the
        // statistics objects are created.
        if (openHwRepairHelperDb() == false) {
            Log.i(TAG, "openHwRepairHelperDB fail!");
            return 0;
        }
        init(context, result);

        // Runs first: it fills the statistics and may set mCallTestResult, mSignalTestResult,
        // mPacketTestResult and mCommonResult before the separate checks below add their own
        // failures.
        checkChrError(context);
        Log.i(TAG, "ChrCallCheck");
        ChrCallCheck chrCallCheck = new ChrCallCheck(mDetectFlag);
        if (!chrCallCheck.callTest(context, mChrDbUtil)) {
            Log.i(TAG, "Call check Failed!");
            mCallTestResult = 1;
        }
        Log.i(TAG, "ChrSignalCheck");
        ChrSignalCheck chrSignalCheck = new ChrSignalCheck(mDetectFlag);
        if (!chrSignalCheck.signalCheck(context, mChrDbUtil)) {
            Log.i(TAG, "Signal check Failed!");
            mSignalTestResult = 1;
        }
        // Chart statistics are gathered whether or not the signal check passed.
        chrSignalCheck.signalChartStats(context, mChrDbUtil);
        Log.i(TAG, "ChrPacketCheck");
        ChrPacketCheck chrPacketCheck = new ChrPacketCheck(mDetectFlag);
        if (!chrPacketCheck.packetCheck(context, mChrDbUtil)) {
            Log.i(TAG, "Packet check Failed!");
            mPacketTestResult = 1;
        }
        // Must come before the handle is closed because checkSimMatch queries mChrDbUtil. A
        // mismatch lowers the total to -1 only when mDetectFlag is 2 and the total is not already
        // -3 or 1.
        if ((checkSimMatch(context) == false) && (mTotalResult != -3) && (mTotalResult != 1) && (mDetectFlag == 2)) {
            mTotalResult = -1;
        }
        // Nulling the field after closing means later code, including getOpenHwRepairHelperDb
        // callers, does not see a closed handle.
        if (mChrDbUtil != null) {
            mChrDbUtil.closeDb();
            mChrDbUtil = null;
        }
        // The protocol checks only write to the log and do not change any result field.
        checkProtocolChr(context);

        // Any failed sub-check overrides the earlier total, including a -1 from the SIM
        // comparison.
        if ((mCallTestResult == 1) || (mSignalTestResult == 1) || (mPacketTestResult == 1) || (mCommonResult == 1)) {
            mTotalResult = -3;
        }
        // Saves the phone and network problem entries gathered by checkChrError and
        // storeChrTestResults.
        ModuleInfo.save(mChrInfoList);
        return mTotalResult;
    }

    private void checkProtocolChr(Context context) {
        if (openProtocolDb()) {
            ChrPacketCheck chrPacketCheck = new ChrPacketCheck(mDetectFlag);
            if (chrPacketCheck.callTest(context, mProtocolDb)) {
                Log.i(TAG, "packet callTest check Failed!");
            }
            ChrSignalCheck chrSignalCheck = new ChrSignalCheck(mDetectFlag);
            if (chrSignalCheck.callTest(context, mProtocolDb)) {
                Log.i(TAG, "signal callTest check Failed!");
            }
        } else {
            Log.i(TAG, "openProtocolDB fail!");
        }

        if (mProtocolDb != null) {
            mProtocolDb.closeDb();
        }
    }

    /**
     * Returns true, meaning no mismatch, whenever the answer cannot be worked out: no handle, no
     * Card table, no cursor, no records, or no recorded usage time. It returns false only after
     * saving the mismatch fault advice.
     */
    private boolean checkSimMatch(Context context) {
        if (NullUtil.isNull(mChrDbUtil)
            || !mChrDbUtil.isExistsTable(TB_NAME_CARD)) {
            return true;
        }
        Cursor cursor = mChrDbUtil.query("select * from " + TB_NAME_CARD + " where "
                + TB_COLUMN_NAME_HPLMN + " is not null");
        if (cursor == null) {
            return true;
        }
        List<SimRecord> simRecords = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        int totalUse = 0;
        try {
            while (cursor.moveToNext()) {
                String hplmn = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_HPLMN));
                int timeInUse = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_TIME_IN_USE));
                simRecords.add(new SimRecord(hplmn, timeInUse));
                // The total usage is the denominator in getUsedSim, so each card's share is
                // timeInUse divided by the sum over all rows.
                totalUse = totalUse + timeInUse;
            }
        } catch (SQLiteException | IllegalArgumentException e) {
            Log.e(TAG, "get cursor error");
        } finally {
            cursor.close();
        }
        if (NullUtil.isNull(simRecords) || totalUse <= 0) {
            return true;
        }
        if (DetectUtil.isSupportHwCheck()) {
            String currentUseSim = getUsedSim(context, simRecords, totalUse);
            // The check fires when the historically frequent operators are known and none of the
            // currently ready cards' operators appears among them.
            if (!TextUtils.isEmpty(currentUseSim) && !isTestingSimMatchedHistory(context, currentUseSim, totalUse)) {
                // This list holds the operator label string built by getUsedSim.
                List<String> usedSimLabels = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
                usedSimLabels.add(currentUseSim);
                switch (mDetectFlag) {
                    case 1:
                        module = "communication";
                        break;
                    default:
                        module = "CallTest";
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdviceExtra(module, "804001012", "504001012", usedSimLabels, 3);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one SimRecord for each ready slot with totalUse as its time, so every ready card
     * passes isFreqUsed with a share of 1.0. Its labels are then checked against currentUseSim. An
     * unavailable telephony service, or a label that NullUtil treats as null, counts as a match.
     */
    private boolean isTestingSimMatchedHistory(Context context, String currentUseSim, int totalUse) {
        Object object = context.getSystemService("phone");
        if (NullUtil.isNull(object) || !(object instanceof TelephonyManager)) {
            return true;
        }
        List<SimRecord> list = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        if (getSimState(SLOT_0, context) == TelephonyManager.SIM_STATE_READY) {
            String hplmn0 = getSimOperator(SLOT_0);
            list.add(new SimRecord(hplmn0, totalUse));
        }
        if (getSimState(SLOT_1, context) == TelephonyManager.SIM_STATE_READY) {
            String hplmn1 = getSimOperator(SLOT_1);
            list.add(new SimRecord(hplmn1, totalUse));
        }
        String history = getUsedSim(context, list, totalUse);
        if (NullUtil.isNull(history)) {
            return true;
        }
        // Example: ready cards giving "A/B" split into "A" and "B"; if currentUseSim is "B" then
        // "B" is contained and the method returns true. With one label, the whole string is
        // checked instead.
        if (history.contains(SLASH_SEPARATOR)) {
            String[] simarr = history.split(SLASH_SEPARATOR);
            for (String sim : simarr) {
                if (currentUseSim.contains(sim)) {
                    return true;
                }
            }
            return false;
        } else if (currentUseSim.contains(history)) {
            return true;
        }
        return false;
    }

    /**
     * Catches the errors thrown when the vendor telephony class or method is absent on the running
     * system and returns an empty operator instead.
     */
    private String getSimOperator(int slodId) {
        String ret;
        try {
            ret = HwTelephonyManager.getSimOperator(slodId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            ret = EMPTY_STRING;
            Log.e(TAG, "get sim operator error.");
        }
        return ret;
    }

    /**
     * A single-SIM device asks TelephonyManager directly for slot 0. Otherwise the reflective
     * multi-SIM call is tried first, and MSimTelephonyManager is the fallback when that gives no
     * value.
     */
    private int getSimState(int slotId, Context context) {
        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (NullUtil.isNull(service) || !(service instanceof TelephonyManager)) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
        TelephonyManager telephonyManager = (TelephonyManager) service;
        int simCount = TelephonyUtil.getSimCount(context);
        if ((slotId == SLOT_0) && (simCount == 1)) {
            return telephonyManager.getSimState();
        }
        OptionalInt optionalInt = DetectUtil.invokerMultiSimMethod(
                METHOD_NAME_SIM_STATE, context, slotId);
        if (optionalInt != OptionalInt.empty()) {
            return optionalInt.getAsInt();
        }
        return MSimTelephonyManager.getDefault().getSimState(slotId);
    }

    /**
     * One card's home network with its usage time, either from the Card table or built for a ready
     * slot.
     */
    private class SimRecord {
        String mHplmn;
        int mTimeUse;

        SimRecord(String hplmn, int timeUse) {
            mHplmn = hplmn;
            mTimeUse = timeUse;
        }
    }

    /**
     * Joins with "/" the operator labels of cards holding at least a 20% share of use, adding each
     * label once. Example: shares 60 and 40 out of 100 on two different known operators give
     * "L1/L2". Cards whose operator DetectUtil does not recognise add no label.
     */
    private String getUsedSim(Context context, List<SimRecord> simRecords, int totalUse) {
        if (NullUtil.isNull(context) || NullUtil.isNull(simRecords)) {
            return EMPTY_STRING;
        }
        String currentUseSim = EMPTY_STRING;
        for (SimRecord simRecord: simRecords) {
            if (isFreqUsed(simRecord.mTimeUse, totalUse)) {
                String operator = EMPTY_STRING;
                // The contains checks stop a second card of the same operator from adding its
                // label again.
                if (DetectUtil.isCmccCard(simRecord.mHplmn) && (!currentUseSim.contains(context.getString(R.string.cmcc)))) {
                    operator = context.getString(R.string.cmcc);
                } else if (DetectUtil.isChinaUnicomCard(simRecord.mHplmn) && (!currentUseSim.contains(context.getString(R.string.cucc)))) {
                    operator = context.getString(R.string.cucc);
                } else if (DetectUtil.isChinaTelcomCard(simRecord.mHplmn) && (!currentUseSim.contains(context.getString(R.string.ct)))) {
                    operator = context.getString(R.string.ct);
                }
                // While nothing has been collected yet the label replaces the string, so an
                // unrecognised first card leaves it empty and the next known card starts the list.
                if (NullUtil.isNull(currentUseSim)) {
                    currentUseSim = operator;
                } else if (!NullUtil.isNull(operator)) {
                    currentUseSim += ("/" + operator);
                }
            }
        }
        return currentUseSim;
    }

    private static final float TIME_RADIO = 0.2f;

    /**
     * Example: 30 of 200 gives 0.15, below TIME_RADIO, so false; 40 of 200 gives exactly 0.2, so
     * true. A zero or negative total is treated as no usage.
     */
    private boolean isFreqUsed(int timeUse, int totalUse) {
        if (totalUse <= 0) {
            return false;
        }
        return ((float) timeUse / totalUse) >= TIME_RADIO;
    }

    /**
     * Traverse the CHR records that the Call/signal/ packet caused,
     * calculate the number of each type of fault,
     * and check whether the fault exceeds the specified threshold.
     *
     * @param context Context
     */
    public void checkChrError(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        } else {
            // Passing 0 as callTest makes queryChrEvent send every row through allocateRecord; a
            // query failure skips all advice below.
            if (!getChrRecord(mChrDbUtil, 0)) {
                return;
            }
        }
        // Uses the number of distinct error days as the divisor, so errors spread over more days
        // need higher counts to be reported.
        if (mChrSimErrStat.isMainSimErr(mErrDays.size())) {
            Log.i(TAG, "has MainSimErr");
            module = "communication";
            if (mDetectFlag != 1) {
                module = "CallTest";
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                "804001013", "504001013", 3);
        }
        if (mChrSimErrStat.isSubSimErr(mErrDays.size())) {
            Log.i(TAG, "has SubSimErr");
            module = "communication";
            if (mDetectFlag != 1) {
                module = "CallTest";
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module,
                "804001014", "504001014", 3);
        }
        mChrErrStatViaCls.printLog();
        mSpecialState.printLog();
        // A special-state match takes precedence over the call threshold; only when neither fires
        // are network-typed call errors recorded, and then only as a NET_PROBLEM info entry.
        if (mSpecialState.isMatch("CallTest", mChrErrStatViaCls.isMultiDays())) {
            Log.i(TAG, "Match SpecialState");
        } else if (mChrErrStatViaCls.hasCallErr()) {
            mCallTestResult = 1;
            DdtResultSaver.getInstance().addNffAdvice("CallTest", sCallModule
                    + mChrErrStatViaCls.getErrDescription(),
                    context.getString(R.string.adv_weak_signal_fault));
            mChrInfoList.add(new ModuleInfo(null, "CallTest",
                    PHONE_PROBLEM_STR, null, mCallTestErr.getPhoneErrors()));
        } else if (mCallTestErr.mTotalErr > 0) {
            if (mCallTestErr.getNetworkErrNum() > 0) {
                mChrInfoList.add(new ModuleInfo(null, "CallTest",
                        "NET_PROBLEM", null, mCallTestErr.getNetErrors()));
            }
        }
        // Always passes an empty message, so the signal and packet advice texts begin with the
        // module label followed by mErrDes.
        storeChrTestResults(context, "");
    }

    private void storeChrTestResults(Context context, String msg) {
        // isMatch is evaluated again here in the same way, including its advice saving, before the
        // signal decision.
        if (mSpecialState.isMatch("CallTest", mChrErrStatViaCls.isMultiDays())) {
            Log.i(TAG, "Match SpecialState");
        } else if (mChrErrStatViaCls.hasSignalErr()) {
            mSignalTestResult = 1;
            DdtResultSaver.getInstance().addNffAdvice("CallTest",
                sSignalModule + msg
                + mChrErrStatViaCls.getErrDescription(), context.getString(R.string.adv_weak_signal_fault));
            mChrInfoList.add(new ModuleInfo(null, "CallTest",
                PHONE_PROBLEM_STR, null, mSignalTestErr.getPhoneErrors()));
        } else if (mSignalTestErr.mTotalErr > 0) {
            if (mSignalTestErr.getNetworkErrNum() > 0) {
                mChrInfoList.add(new ModuleInfo(null, "CallTest",
                        "NET_PROBLEM", null, mSignalTestErr.getNetErrors()));
            }
        }
        // The packet decision is independent of the special-state and signal outcome above.
        if (mChrErrStatViaCls.hasPacketErr()) {
            mPacketTestResult = 1;
            DdtResultSaver.getInstance().addNffAdvice("CallTest",
                    sPacketModule + msg
                    + mChrErrStatViaCls.getErrDescription(), context.getString(R.string.adv_weak_signal_fault));
            mChrInfoList.add(new ModuleInfo(null, "CallTest",
                    PHONE_PROBLEM_STR, null, mPacketTestErr.getPhoneErrors()));
        } else if (mPacketTestErr.mTotalErr > 0) {
            if (mPacketTestErr.getNetworkErrNum() > 0) {
                mChrInfoList.add(new ModuleInfo(null, "CallTest",
                        "NET_PROBLEM", null, mPacketTestErr.getNetErrors()));
            }
        }
        // The crash flag comes from addMdmCrash, which needs three crashes on one day within
        // QUERY_DAYS; it marks the common result as failed.
        if (mChrErrStatViaCls.hasMdmCrash()) {
            mCommonResult = 1;
            module = "communication";
            if (mDetectFlag != 1) {
                module = "CallTest";
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice(module, "804002016", "504002016", 2);
        }
    }

    /**
     * Kept as a thin wrapper; callTest values other than 0 still collect error days and SIM
     * statistics but skip allocateRecord.
     */
    private boolean getChrRecord(DbUtil dbUtil, int callTest) {
        return queryChrEvent(dbUtil, callTest);
    }

    private void addErrDay(ChrRecord record) {
        // Records with a timestamp shorter than the day prefix add no day; the list stays free of
        // duplicates, so its size is the number of distinct error days.
        if ((record != null) && (record.mTimeStamp.length() >= TIME_STAMP_LENGTH)) {
            String errDay = record.mTimeStamp.substring(0, TIME_STAMP_LENGTH);
            if (mErrDays != null && !(mErrDays.contains(errDay))) {
                mErrDays.add(errDay);
            }
        }
    }

    /**
     * The indices below address this array in ChrSimErrStat.add; its length is checked there
     * before they are used.
     */
    private static String[] sSimEventTypes = {"SIM_DROP", "SIM_NOCARD", "SIM_SCI_ERR_COUNT_RPT"};

    private static final int SIM_DROP_IDX = 0;
    private static final int SIM_NOCARD_IDX = 1;
    private static final int SIM_SCI_ERR_COUNT_RPT_IDX = 2;


    /**
     * Returns true when there is nothing to read (no handle or no cursor) and false only on an
     * exception, so checkChrError continues even on an empty result. The cursor is closed in the
     * finally block.
     */
    private boolean queryChrEvent(DbUtil db, int callTest) {
        if (db == null) {
            Log.d(TAG, "chrDbUtil is null");
            return true;
        }
        // The start timestamp comes from ChrUtil.getStartTimeStamp, which is given the TimeStamp
        // column sorted newest first and mMonitorDays, and is placed unquoted into the SQL text.
        Cursor cursor = db.query("select * from CHRError where TimeStamp > "
                + ChrUtil.getStartTimeStamp(db, "select " + TB_COLUMN_NAME_TIME_STAMP
                        + " from CHRError order by TimeStamp Desc", mMonitorDays));
        if (cursor == null) {
            return true;
        }
        int count = 0;
        try {
            while (cursor.moveToNext()) {
                ChrRecord chrRecord = new ChrRecord();
                chrRecord.mEventType = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_EVENT_TYPE));
                chrRecord.mTimeStamp = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_TIME_STAMP));
                chrRecord.mErrorCode = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_CODE));
                chrRecord.mErrorType = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_ERROR_TYPE));
                chrRecord.mSimIndex = cursor.getInt(cursor.getColumnIndex(TB_COLUMN_NAME_SIM_INDEX));
                chrRecord.mMcc = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_MCC));
                chrRecord.mMnc = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_MNC));
                chrRecord.mVoicRat = cursor.getString(cursor.getColumnIndex(TB_COLUMN_NAME_VOIC_RAT));
                // Error days and SIM statistics are collected for every row, whatever the value of
                // callTest.
                addErrDay(chrRecord);
                if (callTest == 0) {
                    allocateRecord(chrRecord);
                }

                if (chrRecord.isSimErr()) {
                    mChrSimErrStat.add(chrRecord);
                }

                // mStartTime holds the first row and mEndTime ends up holding the last row, in the
                // order the cursor returns them.
                if (count == 0) {
                    mStartTime = DateUtil.dateStrToLong(chrRecord.mTimeStamp, "yyyyMMddHHmmss");
                }
                mEndTime = DateUtil.dateStrToLong(chrRecord.mTimeStamp, "yyyyMMddHHmmss");
                count++;
            }
            String startTimeStamp = DateUtil.dateLongToStr(mStartTime, "yyyyMMddHHmmss");
            String endTimeStamp = DateUtil.dateLongToStr(mEndTime, "yyyyMMddHHmmss");
            Log.i(TAG, "mStartTime: " + startTimeStamp + " mEndTime: " + endTimeStamp + " count: " + count);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException");
            return false;
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException");
            return false;
        } catch (SQLException e) {
            Log.e(TAG, "Failed to get database data");
            return false;
        } finally {
            cursor.close();
        }
        return true;
    }

    /**
     * A record can go into more than one per-type statistic if it matches several categories,
     * while ChrErrStatViaClass counts it once through either the reset path or addErr.
     */
    private void allocateRecord(ChrRecord chrRecord) {
        if (chrRecord.isCall()) {
            if (mCallTestErr != null) {
                mCallTestErr.add(chrRecord);
            }
        }
        if (chrRecord.isSignal()) {
            if (mSignalTestErr != null) {
                mSignalTestErr.add(chrRecord);
            }
        }
        if (chrRecord.isPacket()) {
            if (mPacketTestErr != null) {
                mPacketTestErr.add(chrRecord);
            }
        }

        // Errors shortly after a modem reset are counted as reset errors
        if ((sIsMdmRstOccur)
            && ((DateUtil.dateStrToLong(chrRecord.mTimeStamp, "yyyyMMddHHmmss")
                - DateUtil.dateStrToLong(sMdmRstOccurTime, "yyyyMMddHHmmss"))
                < 15000L)) {
            // The window compares the two values from DateUtil.dateStrToLong against 15000. A
            // record timestamped before the reset gives a negative difference and so also falls
            // into the reset path.
            mChrErrStatViaCls.addMdmrstErr(chrRecord);
        } else {
            mChrErrStatViaCls.addErr(chrRecord);
            // The first record outside the window closes it, so a later record close to the same
            // reset is counted as a normal error.
            sIsMdmRstOccur = false;
        }

        // modem reset
        if (chrRecord.isModemReset()) {
            // The reset record itself has already been counted above, through addErr as a reset or
            // through addMdmrstErr if an earlier window was still open; setting the flag only
            // affects the records that follow.
            sIsMdmRstOccur = true;
            sMdmRstOccurTime = chrRecord.mTimeStamp;
        }

        // modem crash
        if (chrRecord.isModemCrash()) {
            // Crashes are also counted in mDmCrashNum by addErr when not in a reset window; here
            // they feed the per-day crash map.
            mChrErrStatViaCls.addMdmCrash(chrRecord);
        }

        // SpecialState sees every record that reaches allocateRecord, including those counted in a
        // reset window.
        mSpecialState.addRecord(chrRecord);
    }
}
