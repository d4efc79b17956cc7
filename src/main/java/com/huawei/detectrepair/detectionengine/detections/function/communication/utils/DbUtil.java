/*
 * Reads records from a repair-helper SQLite database on the device and combines them with live
 * telephony state to judge a SIM slot's network rejections, arrears and IMS behaviour. Every query
 * method opens the database through getSqliteDatabase and closes it and its cursor in a finally
 * block, so calls share no connection. The IMS checks share the static sTime: getInitialTime must
 * run first to set the window start, and each check then accepts only records newer than the later
 * of sTime and fifteen days ago. isSatisfiedIms and isSatisfiedImsOfDualCtCard chain these checks
 * and stop at the first that fails.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.utils;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.huawei.android.os.BuildEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Queries the repair helper database for network reject and IMS records.
 */
public class DbUtil {
    private static final String LOG_TAG = "DbUtil";
    private static final String DATABASE_NAME = "/log/chr/HwRepairHelper.db";
    private static final String DATABASE_NAME_DEPRECATED = "/log/Database/HwRepairHelper.db";
    private static final String TABLE_PROTOCOL_TIME = "ProtocolTime";
    /**
     * Equals 1,296,000,000 ms; the long suffix keeps the product from overflowing int.
     */
    private static final long TIME_OF_HALF_MONTH = 15 * 24 * 60 * 60 * 1000L; // half a month
    private static final String TABLE_CARD = "Card";
    private static final int INITIAL_VALUE = -1;
    private static final String SELECTION_OF_CARD = "CardIndex = ? and Iccid = ?";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String TABLE_NAME_CHR = "CHRError";
    private static final String COLUMN_TIMESTAMP = "TimeStamp";
    private static final String COLUMN_ERROR_CODE = "ErrorCode";
    private static final String SELECTION_OF_CHRERROR = "SIM_Index = ? and (ErrorCode = ? or ErrorCode = ?) "
            + "and EVENTTYPE = ?";
    private static final String IMS_REG_FAIL = "IMS_REG_FAIL";
    private static final String SELECTION_OF_PROTOCOL_TIME = "CardIndex = ?";
    private static final String VOLTE_MO_FAIL = "VolteMoF";
    private static final String VOLTE_MT_FAIL = "VolteMtF";
    private static final int TIME_OF_NO_VOLTE_CALL_OR_CON = 0;
    private static final String MO_CALL_NUM_VOLTE = "MOCallNumVolte";
    private static final String MT_CALL_NUM_VOLTE = "MTCallNumVolte";
    private static final String CALL_DROP_VOLTE = "VolteConF";
    private static final String REGL = "VolteRegL";
    private static final int TIME_OF_NO_REG = 0;
    /**
     * Fixed-width fourteen-digit timestamps, so string comparison in SQL orders them the same as
     * time.
     */
    private static final String DATE_FORMATE_STR = "yyyyMMddHHmmss";
    private static final String NET_REJECT = "NET_REJECT";
    private static final String ERR_CURSOR = "cursors error!";
    private static final String PARSE_EXCEPTION = "ParseException";
    private static final String DB_UNAVAILABLE = "db not available";
    private static final String ID_DESC = "id DESC";
    private static final int NET_NOT_SUPP_VOP = 0x10000;
    private static final int IMS_IS_DISABLED = 74387;
    /**
     * One day, 86,400,000 ms, which still fits in an int.
     */
    private static final int INTERVAL = 24 * 60 * 60 * 1000;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;
    private static final int NET_NOT_SUPP_VOP_MTK = 200007;
    private static final int STATE_OUT_OF_SERVICE = 1;
    private static final int STATE_EMERGENCY_ONLY = 2;
    /**
     * A slot counts as in arrears only when code 15 appears more than this many times, so four or
     * more.
     */
    private static final int SIM_FEE_THRESHOLD = 3;
    private static final int SIM_ARREARS = 7;
    private static final int SIM_ARREARS_OTHER = 8;
    private static final int SIM_ARREARS_ANOTHER = 15;

    /**
     * Start of the IMS look-back window in epoch ms, set only by getInitialTime and kept across
     * calls; if that never succeeds it stays 0, which makes the window the last fifteen days.
     */
    private static long sTime;

    private DbUtil() {
    }

    /**
     * get database by path
     *
     * @return sqLiteDatabase
     */
    public static SQLiteDatabase getSqliteDatabase() {
        // The path under /log/chr is tried first; the older /log/Database path is used only when
        // the first file is not readable.
        File dbFile = new File(DATABASE_NAME);
        SQLiteDatabase sqLiteDatabase = null;
        try {
            if (dbFile.canRead()) {
                sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            } else {
                File dbFileDeprecated = new File(DATABASE_NAME_DEPRECATED);
                if (dbFileDeprecated.canRead()) {
                    sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(dbFileDeprecated, null);
                }
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "Failed to get database data");
        }
        // Null when neither file is readable or opening fails; callers own the returned database
        // and must close it.
        return sqLiteDatabase;
    }

    /**
     * get list of network rejected code from database
     *
     * @param slotId slot id
     * @return networkRejCauseList
     */
    public static List<Integer> getRecentNetworkRejCause(int slotId) {
        // Query all recently rejected net codes from database.
        List<Integer> networkRejCauseList = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        SQLiteDatabase sqLiteDatabase = getSqliteDatabase();
        if (sqLiteDatabase == null) {
            return networkRejCauseList;
        }
        Cursor cursor = null;
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATE_STR);
        // Cutoff is 24 hours before now, formatted in the default locale, and is compared as a
        // string against TimeStamp.
        String time = format.format(new Date(System.currentTimeMillis() - INTERVAL));
        // Argument order must match the placeholders: event type, cutoff time, then slot.
        String[] selectionArgs = new String[] {NET_REJECT, time, String.valueOf(slotId)};
        try {
            cursor = sqLiteDatabase.query(TABLE_NAME_CHR, null, "EVENTTYPE=? and TimeStamp>? and SIM_Index=?",
                    selectionArgs, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                int errorCode = cursor.getInt(cursor.getColumnIndex(COLUMN_ERROR_CODE));
                networkRejCauseList.add(errorCode);
            }
        } catch (SQLException exception) {
            Log.e(LOG_TAG, "getRecentNetworkRejCause fail");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // Closed here on every path, so the empty list returned on a query failure still
            // releases the database.
            sqLiteDatabase.close();
        }
        Log.i(LOG_TAG, "getRecentNetworkRejCause:" + networkRejCauseList);
        return networkRejCauseList;
    }

    /**
     * Determine whether the card is in arrears
     *
     * @param slotId slot id
     * @return an indication of whether the card is arrearage
     */
    public static boolean isSimCardFee(int slotId) {
        int count = MSimTelephonyManager.getDefault().getPhoneCount();
        // Scans slot indexes 0 through count inclusive, querying each one's rejections from the
        // last day.
        for (int i = 0; i <= count; i++) {
            List<Integer> networkRejCauseList = getRecentNetworkRejCause(i);
            int count15 = 0;
            // judge contain illegal network reject code
            boolean isFee = networkRejCauseList.contains(SIM_ARREARS) || networkRejCauseList.contains(SIM_ARREARS_OTHER);
            for (Integer rejCause : networkRejCauseList) {
                if (rejCause == SIM_ARREARS_ANOTHER) {
                    count15++;
                }
            }
            if (isFee || (count15 > SIM_FEE_THRESHOLD)) {
                int slotId4G = getDefault4gSlotId();
                Log.d(LOG_TAG, "getDefault4GSlotId == " + slotId4G);
                // The default 4G slot must equal slotId XOR i (slotId 0 with i 1 needs slot 1),
                // and the requested slot must be out of service or emergency-only with a ready
                // SIM.
                if (slotId4G == (slotId ^ i) && getServiceState(slotId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get default 4G slot id
     *
     * @return slot id
     */
    private static int getDefault4gSlotId() {
        // Stays -1 when the platform class or method is missing; no slot XOR value equals -1 for
        // non-negative inputs.
        int slotId = -1;
        try {
            slotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            Log.e(LOG_TAG, "get default 4G slot id error.");
        }
        return slotId;
    }

    /**
     * get SIM card service state
     *
     * @param slotId slotId which be queried
     * @return if queried has service or not
     */
    public static boolean getServiceState(int slotId) {
        int stateOutService;
        // On EMUI SDK 21 and later the slot id is passed to getStateOutService as is; earlier
        // versions first map it to a subscription id.
        if (BuildEx.VERSION.EMUI_SDK_INT >= 21) {
            stateOutService = getStateOutService(slotId);
        } else {
            int subId = DetectUtil.slotId2SubId(slotId);
            // No subscription for the slot means no state to check, so the slot is reported as
            // having service trouble = false.
            if (subId == -1) {
                return false;
            }
            // older EMUI versions query by subscription id
            stateOutService = DbUtil.getStateOutService(subId);
        }
        Log.d(LOG_TAG, "The value of stateOutService is" + stateOutService);
        boolean hasIcc = MSimTelephonyManager.getDefault().getSimState(slotId)
                == TelephonyManager.SIM_STATE_READY;
        boolean stateJudge = false;
        // Values 1 and 2 match the ServiceState out-of-service and emergency-only codes; -1 from a
        // failed lookup matches neither.
        if (stateOutService == STATE_OUT_OF_SERVICE || stateOutService == STATE_EMERGENCY_ONLY) {
            stateJudge = true;
        }
        // True only when both hold: the SIM is ready and the network gives no normal service.
        return hasIcc && stateJudge;
    }

    /**
     * Obtain the service status of a card.
     *
     * @param subId card ID
     * @return Return the current state.
     */
    public static int getStateOutService(int subId) {
        ServiceState serviceState = null;
        try {
            serviceState = HwTelephonyManager.getServiceStateForSubscriber(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            Log.e(LOG_TAG, "get service state from subscriber error.");
        }
        if (serviceState != null) {
            return serviceState.getState();
        }
        // -1 signals that no ServiceState could be obtained, either from a missing API or a null
        // result.
        return -1;
    }

    /**
     * detect ims status of dual CT card
     *
     * @param slotId slot id
     * @return if ims is disabled
     */
    public static boolean isSatisfiedImsOfDualCtCard(int slotId) {
        boolean result = false;
        // Must run before the checks below, since both read sTime for their time window.
        getInitialTime(slotId);
        // Unlike isSatisfiedIms, this path skips the IMS registration failure check and starts
        // with registration duration.
        if (!isSatisfiedImsRegDuration(slotId)) {
            Log.i(LOG_TAG, "not satisfied ImsReg,return false");
            return result;
        }
        if (!isSatisfiedImsCall(slotId)) {
            Log.i(LOG_TAG, "not satisfied ImsCall,return false");
            return result;
        }
        Log.i(LOG_TAG, "all satisfied,return true");
        result = true;
        return result;
    }

    /**
     * detect if ims is disable
     *
     * @param slotId slot id
     * @return if ims is disabled
     */
    public static boolean isSatisfiedIms(int slotId) {
        boolean result = false;
        getInitialTime(slotId);
        // Checks run cheapest to decide first and stop at the first failure; each opens and closes
        // its own database.
        if (!isSatisfiedImsRegFail(slotId)) {
            Log.i(LOG_TAG, "not satisfied ImsRegFail,return false");
            return result;
        }
        if (!isSatisfiedImsRegDuration(slotId)) {
            Log.i(LOG_TAG, "not satisfied ImsReg,return false");
            return result;
        }
        if (!isSatisfiedImsCall(slotId)) {
            Log.i(LOG_TAG, "not satisfied ImsCall,return false");
            return result;
        }
        Log.i(LOG_TAG, "all satisfied,return true");
        result = true;
        return result;
    }

    /**
     * Get result of query CHRError table is valid
     *
     * @param slotId slot id
     * @return if the result of query is valid
     */
    public static boolean isSatisfiedImsRegFail(int slotId) {
        boolean result = false;
        SQLiteDatabase sqLiteDatabase = getSqliteDatabase();
        if (sqLiteDatabase == null) {
            Log.e(LOG_TAG, DB_UNAVAILABLE);
            return result;
        }
        Cursor cursor = null;
        try {
            // The cursor is ordered by id descending, so moveToFirst lands on the newest matching
            // failure.
            cursor = getCursor(sqLiteDatabase, slotId);
            if (cursor == null) {
                return result;
            }
            if (!(cursor.moveToFirst())) {
                Log.i(LOG_TAG, "hasn't needed record in table");
                return result;
            }
            String timeStamp = cursor.getString(cursor.getColumnIndex(COLUMN_TIMESTAMP));
            if (timeStamp == null) {
                Log.e(LOG_TAG, "timeStamp = null,return false");
                return result;
            }
            long nowReference = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
            // Parsed with Locale.ROOT so digit parsing does not depend on the device locale.
            long currentReference = simpleDateFormat.parse(timeStamp).getTime();
            // Window start is the later of sTime and fifteen days ago: sTime three days old gives
            // three days ago, sTime twenty days old gives fifteen days ago.
            long timeBack = nowReference - sTime > TIME_OF_HALF_MONTH ? nowReference - TIME_OF_HALF_MONTH : sTime;
            if (currentReference < timeBack) {
                Log.i(LOG_TAG, "hasn't IMS_REG_FAIL within the specified sTime, return false");
                return result;
            }
        } catch (SQLException | IllegalStateException e1) {
            Log.e(LOG_TAG, ERR_CURSOR);
            // The return inside try still runs the finally block, so cursor and database are
            // closed on every exit.
            return result;
        } catch (ParseException e) {
            Log.e(LOG_TAG, PARSE_EXCEPTION);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        Log.i(LOG_TAG, "satisfied IMS_REG_FAIL within the specified sTime,next to judge the IMS call.");
        result = true;
        return result;
    }

    /**
     * Selection arguments must follow placeholder order, slot then error code(s) then event type;
     * MTK platforms match one code, others accept either of two codes.
     */
    private static Cursor getCursor(SQLiteDatabase sqLiteDatabase, int slotId) throws SQLException {
        Cursor cursor;
        if (DetectUtil.isMtkPlatform()) {
            String[] selectionArgs = new String[] {String.valueOf(slotId), String.valueOf(NET_NOT_SUPP_VOP_MTK),
                IMS_REG_FAIL};
            cursor = sqLiteDatabase.query(TABLE_NAME_CHR, null, "SIM_Index = ? and ErrorCode = ? "
                    + "and EVENTTYPE = ?", selectionArgs, null, null, ID_DESC);
        } else {
            String[] selectionArgs = new String[] {String.valueOf(slotId), String.valueOf(NET_NOT_SUPP_VOP),
                    String.valueOf(IMS_IS_DISABLED), IMS_REG_FAIL};
            cursor = sqLiteDatabase.query(TABLE_NAME_CHR, null, SELECTION_OF_CHRERROR, selectionArgs, null, null,
                    ID_DESC);
        }
        return cursor;
    }

    /**
     * check whether the registration duration is satisfied
     *
     * @param slotId slot id
     * @return if registration duration is satisfied
     */
    public static boolean isSatisfiedImsRegDuration(int slotId) {
        SQLiteDatabase sqLiteDatabase = getSqliteDatabase();
        Cursor cursor = null;
        if (sqLiteDatabase == null) {
            Log.i(LOG_TAG, DB_UNAVAILABLE);
            return false;
        }
        try {
            cursor = sqLiteDatabase.query(TABLE_PROTOCOL_TIME, null, "CardIndex = ?",
                    new String[] {String.valueOf(slotId)}, null, null, ID_DESC);
            if (cursor == null) {
                return false;
            }
            // The cursor helper returns true when it finds a registration duration in the window,
            // which makes this check fail; an empty table also yields false here.
            if (isSatisfiedImsRegDuration(cursor)) {
                return false;
            }
        } catch (SQLException | IllegalStateException e1) {
            Log.e(LOG_TAG, ERR_CURSOR);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        Log.i(LOG_TAG, "without IMS reg duration within the specified sTime,next to judge IMS call");
        // True means the scan found no row with a positive VolteRegL before leaving the window or
        // running out of rows.
        return true;
    }

    /**
     * Walks rows newest first and stops at the first row whose EndTime is older than the window,
     * since every later row is older still.
     */
    private static boolean isSatisfiedImsRegDuration(Cursor cursor) {
        long nowReference = System.currentTimeMillis();
        long endTimeReference;
        long timeBack;
        if (cursor.moveToFirst()) {
            do {
                String endTimeOfString = cursor.getString(cursor.getColumnIndex(END_TIME));
                if (endTimeOfString == null) {
                    Log.e(LOG_TAG, "endTimeOfString = null,continue");
                    // In a do-while, continue jumps to moveToNext, so a row without EndTime is
                    // skipped, not retried.
                    continue;
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
                endTimeReference = 0L;
                try {
                    // A parse failure leaves 0, which is before any window start, so that row ends
                    // the scan with false.
                    endTimeReference = simpleDateFormat.parse(endTimeOfString).getTime();
                } catch (ParseException e) {
                    Log.e(LOG_TAG, PARSE_EXCEPTION);
                }
                timeBack = nowReference - sTime > TIME_OF_HALF_MONTH ? nowReference - TIME_OF_HALF_MONTH : sTime;
                if (endTimeReference < timeBack) {
                    Log.i(LOG_TAG, "This line is not within the specified sTime of ims res duration,break");
                    return false;
                }
                int imsRegDuration = cursor.getInt(cursor.getColumnIndex(REGL));
                if (imsRegDuration > TIME_OF_NO_REG) {
                    Log.i(LOG_TAG, "has IMS reg duration within the specified sTime");
                    return true;
                }
            } while (cursor.moveToNext());
        } else {
            Log.i(LOG_TAG, "hasn't needed record in table");
            // No rows at all returns true, the same as finding a duration, so the caller reports
            // not satisfied.
            return true;
        }
        return false;
    }

    /**
     * judge if ims call is satisfied
     *
     * @param slotId slot id
     * @return if ims call is satisfied
     */
    public static boolean isSatisfiedImsCall(int slotId) {
        SQLiteDatabase sqLiteDatabase = getSqliteDatabase();
        Cursor cursor = null;
        if (sqLiteDatabase == null) {
            Log.i(LOG_TAG, DB_UNAVAILABLE);
            return false;
        }
        try {
            cursor = sqLiteDatabase.query(TABLE_PROTOCOL_TIME, null, "CardIndex = ?",
                    new String[] {String.valueOf(slotId)}, null, null, ID_DESC);
            if (cursor == null) {
                return false;
            }
            // As with registration duration, any VoLTE activity in the window or an empty table
            // makes this check fail.
            if (isSatisfiedImsCall(cursor)) {
                return false;
            }
        } catch (SQLException | IllegalStateException e1) {
            Log.e(LOG_TAG, ERR_CURSOR);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
        Log.i(LOG_TAG, "without IMS_CALL within the specified sTime");
        return true;
    }

    /**
     * A row in the window counts as IMS call activity when any of the MO, MT or dropped call
     * counts, or the MO or MT failure counts, is above 0.
     */
    private static boolean isSatisfiedImsCall(Cursor cursor) {
        long nowReference = System.currentTimeMillis();
        long endTimeReference;
        long timeBack;
        if (cursor.moveToFirst()) {
            do {
                String endTime = cursor.getString(cursor.getColumnIndex(END_TIME));
                if (endTime == null) {
                    Log.e(LOG_TAG, "endTime = null,continue");
                    continue;
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
                endTimeReference = 0L;
                try {
                    endTimeReference = simpleDateFormat.parse(endTime).getTime();
                } catch (ParseException e) {
                    Log.e(LOG_TAG, PARSE_EXCEPTION);
                }
                timeBack = nowReference - sTime > TIME_OF_HALF_MONTH ? nowReference - TIME_OF_HALF_MONTH : sTime;
                if (endTimeReference < timeBack) {
                    Log.i(LOG_TAG, "This line is not within the specified sTime of ims call,break");
                    return false;
                }
                int moCallNumvolte = cursor.getInt(cursor.getColumnIndex(MO_CALL_NUM_VOLTE));
                int mtCallNumvolte = cursor.getInt(cursor.getColumnIndex(MT_CALL_NUM_VOLTE));
                int callDropNumvolte = cursor.getInt(cursor.getColumnIndex(CALL_DROP_VOLTE));
                int voLteMoF = cursor.getInt(cursor.getColumnIndex(VOLTE_MO_FAIL));
                int voLteMtF = cursor.getInt(cursor.getColumnIndex(VOLTE_MT_FAIL));
                if (moCallNumvolte > TIME_OF_NO_VOLTE_CALL_OR_CON || mtCallNumvolte > TIME_OF_NO_VOLTE_CALL_OR_CON
                        || callDropNumvolte > TIME_OF_NO_VOLTE_CALL_OR_CON) {
                    Log.i(LOG_TAG, "has IMS call in special sTime");
                    return true;
                }
                if (voLteMoF > TIME_OF_NO_VOLTE_CALL_OR_CON || voLteMtF > TIME_OF_NO_VOLTE_CALL_OR_CON) {
                    Log.i(LOG_TAG, "has IMS call in special sTime");
                    return true;
                }
            }
            while (cursor.moveToNext());
        } else {
            Log.i(LOG_TAG, "hasn't needed record in table");
            return true;
        }
        // Reached only after every row was in the window and showed no call activity.
        return false;
    }

    /**
     * Looks up the card's StartTime for this slot, matching the Iccid column against the
     * subscription id, and stores it in sTime.
     */
    private static void getInitialTime(int slotId) {
        int subId = DetectUtil.slotId2SubId(slotId);
        // With no subscription, sTime keeps whatever value an earlier call left.
        if (subId == INITIAL_VALUE) {
            return;
        }
        Log.i(LOG_TAG, "slotId = " + slotId + ", subId = " + subId);
        SQLiteDatabase sqLiteDatabase = getSqliteDatabase();
        Cursor cursor = null;
        if (sqLiteDatabase == null) {
            Log.i(LOG_TAG, DB_UNAVAILABLE);
            return;
        }
        try {
            cursor = sqLiteDatabase.query(TABLE_CARD, new String[] {START_TIME}, SELECTION_OF_CARD,
                    new String[] {String.valueOf(slotId), String.valueOf(subId)}, null, null, null);
            if (cursor == null) {
                return;
            }
            if (!(cursor.moveToFirst())) {
                return;
            }
            String time = cursor.getString(cursor.getColumnIndex(START_TIME));
            if (time != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATE_STR, Locale.ROOT);
                // Only a successful parse updates sTime; a null time, query error or
                // ParseException leaves the previous value.
                sTime = simpleDateFormat.parse(time).getTime();
                Log.i(LOG_TAG, "Reference sTime = " + sTime);
                return;
            }
            Log.e(LOG_TAG, "time = null,return");
        } catch (SQLException | IllegalStateException e1) {
            Log.e(LOG_TAG, ERR_CURSOR);
            return;
        } catch (ParseException e) {
            Log.e(LOG_TAG, PARSE_EXCEPTION);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sqLiteDatabase.close();
        }
    }
}
