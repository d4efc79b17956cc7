/*
 * Reads and writes repair id and date rows in the repair_data table through one shared
 * RepairDbHelper, held by a lazily created singleton. Each public data method is synchronized on
 * that instance. Each one gets the database with getWritableDatabase, runs its one query or write,
 * and closes the database in finally, so no connection stays open between calls. SQLite errors are
 * logged and swallowed: queries then return an empty list or an empty string, and writes roll
 * back.
 */
package com.huawei.hwdetectrepair.commonlibrary.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class RepairDbHelperUtil {
    private static final String TAG = "RepairDbHelperUtil";
    private static final String REPAIR_ID = "repair_id";
    private static final String TABLE_NAME = "repair_data";
    private static final String REPAIR_DATE = "repair_date";
    private static final int INIT_LIST_SIZE = 10;

    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a
     * reference before the constructor has finished.
     */
    private static volatile RepairDbHelperUtil sInstance;
    private static RepairDbHelper sDbHelper;

    private RepairDbHelperUtil() {
        // Assigns the static helper; only the first getInstance call reaches here, so one helper
        // serves all callers.
        sDbHelper = new RepairDbHelper(new DataBaseContext(BaseApplication.getAppContext()));
    }

    public static RepairDbHelperUtil getInstance() {
        if (sInstance == null) {
            synchronized (RepairDbHelperUtil.class) {
                if (sInstance == null) {
                    sInstance = new RepairDbHelperUtil();
                }
            }
        }
        return sInstance;
    }

    public synchronized List<String> queryRepairId() {
        List<String> repairIdList = new ArrayList<>(INIT_LIST_SIZE);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = sDbHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{REPAIR_ID}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                // Each row adds one entry, so an id stored in two rows appears twice.
                repairIdList.add(cursor.getString(cursor.getColumnIndex(REPAIR_ID)));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Log.e(TAG, "query error");
        } finally {
            closeDb(db, cursor);
        }
        return repairIdList;
    }

    /**
     * Closes the cursor before the database it came from; either may be null when opening or
     * querying threw.
     */
    private void closeDb(SQLiteDatabase db, Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

    public synchronized void insertRepairData(String repairId, String repairDate) {
        SQLiteDatabase db = null;
        try {
            db = sDbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(REPAIR_ID, repairId);
            values.put(REPAIR_DATE, repairDate);
            long totalNum = db.insert(TABLE_NAME, null, values);
            // insert returns the new row id, or -1 on failure, so only a non-negative id marks the
            // transaction successful; otherwise endTransaction rolls the insert back.
            boolean flag = totalNum < 0 ? false : true;
            if (flag) {
                db.setTransactionSuccessful();
            }
        } catch (SQLiteException | IllegalStateException e) {
            Log.e(TAG, "insert error");
        } finally {
            // endTransaction and close are skipped when the database is null or already closed,
            // for example when getWritableDatabase threw.
            if (db != null && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    public synchronized void upDateRepairData(String repairId, String repairDate) {
        SQLiteDatabase db = null;
        try {
            db = sDbHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(REPAIR_DATE, repairDate);
            String whereClause = "repair_id = ?";
            int flag = db.update(TABLE_NAME, values, whereClause, new String[]{repairId});
            // update returns the number of rows changed, which is never negative, so the
            // transaction commits even when no row has this repairId and nothing changes.
            if (flag >= 0) {
                db.setTransactionSuccessful();
            }
        } catch (SQLiteException | IllegalStateException e) {
            Log.e(TAG, "update error");
        } finally {
            if (db != null && db.isOpen()) {
                db.endTransaction();
                db.close();
            }
        }
    }

    public synchronized String queryRepairDate(String repairId) {
        String repairDate = "";
        // A null id returns the empty string at once, without opening the database.
        if (repairId == null) {
            return repairDate;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = sDbHelper.getWritableDatabase();
            cursor = db.query(TABLE_NAME, new String[]{REPAIR_DATE}, "repair_id = ?",
                    new String[]{repairId}, null, null, null);
            // If several rows share the id, each is read in turn and the last one's date is
            // returned; with no match the result stays the empty string.
            while (cursor.moveToNext()) {
                repairDate = cursor.getString(cursor.getColumnIndex(REPAIR_DATE));
            }
        } catch (SQLiteException | IllegalStateException e) {
            Log.e(TAG, "query error");
        } finally {
            closeDb(db, cursor);
        }
        return repairDate;
    }
}
