package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * card CHR event database handler
 */
public class CardHandler {
    private static final String TAG = "CardHandler";
    private static final String TABLE_CARD = "Card";
    private static final String SQL_SELECT_START_TIME =
            "select StartTime from Card order by StartTime Desc";
    private static final String SQL_SELECT_ALL =
            "select * from Card where StartTime >= ? order by StartTime Desc";
    private static final int INITIAL_LIST_VALUE = 16;
    private List<CardRecord> mCardRecords = new ArrayList<>(INITIAL_LIST_VALUE);
    private DbUtil mCardDb = ChrUtil.openHwRepairHelperDb();

    private CardHandler() {
    }

    /**
     * Creates a new CardHandler instance
     * @return new CardHandler instance
     */
    public static CardHandler getInstance() {
        // This is not a singleton. Each call opens its own database through the field initializer.
        return new CardHandler();
    }

    /**
     * handle the card records
     *
     * @param days period of collecting data
     * @return CardHandler instance
     */
    public CardHandler handleCardRecords(int days) {
        if (!isCardDbExist()) {
            return this;
        }
        // StartTime values are fixed-width yyyyMMddHHmmss strings, so the >= text comparison keeps
        // records from the start point onward.
        String startTimeStamp =
                ChrUtil.getStartTimeStamp(
                        mCardDb, SQL_SELECT_START_TIME, days, "yyyyMMddHHmmss");
        queryCardDb(null, startTimeStamp);
        return this;
    }

    /**
     * handle the card records starting with current time
     *
     * @param days period of collecting data
     * @return CardHandler instance
     */
    public CardHandler handleCardRecordsFromCurrentTime(int days) {
        if (!isCardDbExist()) {
            return this;
        }

        String startTimeStamp =
                ChrUtil.getStartFromCurrent(
                        mCardDb, SQL_SELECT_START_TIME, days, "yyyyMMddHHmmss");
        queryCardDb(null, startTimeStamp);
        return this;
    }

    /**
     * query card records since the given start time, then close the DB
     */
    private void queryCardDb(Cursor cursor, String startTime) {
        try {
            // The cursor argument is always null from callers and is replaced here. Rows read
            // before an exception stay in mCardRecords.
            cursor = mCardDb.query(SQL_SELECT_ALL, new String[] { startTime });
            while (cursor != null && cursor.moveToNext()) {
                mCardRecords.add(new CardRecord(cursor));
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursor error! ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed whether or not the query succeeded.
            mCardDb.closeDb();
        }
    }

    /**
     * check if CHR Card info DB exists
     *
     * @return true if CHR Card info DB exists, or false if not
     */
    private boolean isCardDbExist() {
        if (mCardDb == null) {
            Log.e(TAG, "mCardDb not available");
            return false;
        }
        // A missing Card table closes the database before reporting false.
        if (!mCardDb.isExistsTable(TABLE_CARD)) {
            Log.e(TAG, "table Card not exists");
            mCardDb.closeDb();
            return false;
        }
        return true;
    }

    /**
     * get card records
     *
     * @return card records
     */
    public List<CardRecord> getRecords() {
        // This returns the live list rather than a copy; it is empty if the table was absent or
        // the query failed.
        return mCardRecords;
    }
}
