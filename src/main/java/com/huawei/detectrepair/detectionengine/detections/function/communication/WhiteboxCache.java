/*
 * Loads selected event records from the log database into memory once and serves filtered views of
 * that snapshot. The constructor does the load, and the double-checked lazy getter makes all
 * callers share one instance, so the cache holds the rows as of the first getInstance call and is
 * not reloaded later. Loading first asks ChrUtil for a start timestamp covering a 32-day window,
 * then reads the listed event ids newer than that bound, newest first. The id and time-range
 * filter works only on the cached list and never touches the database.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Whitebox log cache.
 *
 */
public class WhiteboxCache {
    private static final String DATABASE_PATH_LOG = "/data/log/log.db";

    /**
     * The single bound parameter is the lower limit on last_occurrence_time; rows come back newest
     * first, so mEvents keeps that order.
     */
    private static final String LOG_DB_SQL_STRING = "select * from event_info where last_occurrence_time > ? and "
            + "event_id in (904200022,904200004,904200065,904200112,904200029,904200019,904200108,904200116,904200012,"
            + "921001055,921001031) order by last_occurrence_time Desc";

    private static final String TAG = "WhiteboxCache";

    private static final String TB_COLUMN_NAME_EVENT_ID = "event_id";

    private static final String TB_COLUMN_NAME_LAST_OCCURRENCE_TIME = "last_occurrence_time";

    private static final String TB_COLUMN_NAME_EXTRA = "extra";

    /**
     * Day count handed to ChrUtil.getStartTimeStampWithSecond when it computes the query's lower
     * bound.
     */
    private static final int MONITOR_32_DAYS = 32;

    /**
     * Volatile is required for the double-checked locking below, so other threads see a fully
     * constructed instance and not a half-built one.
     */
    private static volatile WhiteboxCache sInstance;

    /**
     * Filled only by loadLogDb during construction; stays empty if the file is missing, the open
     * fails or the query throws.
     */
    private List<Event> mEvents = new ArrayList<>();

    private WhiteboxCache() {
        loadLogDb();
    }

    /**
     * Get whitebox cache instance.
     *
     * @return WhiteboxCache instance
     */
    public static WhiteboxCache getInstance() {
        // The outer check avoids locking once the instance exists; the inner check under the lock
        // stops two racing threads from both constructing it and both loading the database.
        if (sInstance == null) {
            synchronized (WhiteboxCache.class) {
                if (sInstance == null) {
                    sInstance = new WhiteboxCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Get all cached log.db events.
     *
     * @return Event list
     */
    public List<Event> getEventList() {
        // Returns the internal list itself, so changes made by a caller are visible to every other
        // user of the cache.
        return mEvents;
    }

    /**
     * According to event id, find from memory cache.
     *
     * @param eventId event id
     * @param startTime start of time scope
     * @param endTime end of time scope
     * @return Event list
     */
    public List<Event> getEventList(int eventId, String startTime, String endTime) {
        // Keeps events with the given id whose time lies in the half-open range [start, end). For
        // example, with start "100" and end "200", times 100 and 199 are kept and 200 is not.
        // Parsing happens per event, so an unparsable startTime or endTime drops every event, and
        // an event with a bad time is logged and dropped.
        return mEvents.stream()
                .filter(event -> event.getEventId() == eventId)
                .filter(event -> {
                    try {
                        long start = Long.parseLong(startTime);
                        long end = Long.parseLong(endTime);
                        long occurrenceTime = Long.parseLong(event.getOccurrenceTime());
                        return (occurrenceTime >= start && occurrenceTime < end);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "NumberFormatException");
                        return false;
                    }
                })
                .collect(Collectors.toList());
    }

    private void loadLogDb() {
        // A missing file leaves the cache empty instead of failing construction.
        if (!(new File(DATABASE_PATH_LOG)).exists()) {
            Log.i(TAG, "The/data/log/log.db does not exist!");
            return;
        }
        DbUtil dbUtilLog = new DbUtil(DATABASE_PATH_LOG);
        if (!dbUtilLog.isOpenDb()) {
            Log.w(TAG, "open" + DATABASE_PATH_LOG + " db failed.");
            return;
        }

        Cursor logCursor = null;
        // Get current date.
        String currentDate = DateUtil.getCurrentDateString("yyyy-MM-dd");
        // The helper receives this query, today's date, the 32-day count and the seconds pattern;
        // its result becomes the lower bound for the main query.
        String whereClauseTemp = "select last_occurrence_time from event_info where last_occurrence_time <= ? "
                + "order by last_occurrence_time Desc";
        long lastOccurrenceTime = ChrUtil.getStartTimeStampWithSecond(dbUtilLog, whereClauseTemp,
                currentDate, MONITOR_32_DAYS, "yyyyMMddHHmmss");

        try {
            logCursor = dbUtilLog.query(LOG_DB_SQL_STRING, new String[]{String.valueOf(lastOccurrenceTime)});
            // With a null cursor no rows are added.
            if (!NullUtil.isNull(logCursor)) {
                while (logCursor.moveToNext()) {
                    // Column indexes are looked up by name on every row, so the order of columns
                    // in the table does not matter.
                    int eventId = logCursor.getInt(logCursor.getColumnIndex(TB_COLUMN_NAME_EVENT_ID));
                    String occurrenceTime = logCursor.getString(logCursor
                            .getColumnIndex(TB_COLUMN_NAME_LAST_OCCURRENCE_TIME));
                    String extra = logCursor.getString(logCursor.getColumnIndex(TB_COLUMN_NAME_EXTRA));
                    mEvents.add(new Event(eventId, occurrenceTime, extra));
                }
                // The early return still runs the finally block, so the cursor and database are
                // closed after the rows are copied.
                return;
            }
            dbUtilLog.closeDb();
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "cursor error! ");
        } finally {
            // Runs on every path after the database opened, including the early return.
            DbUtil.closeDb(logCursor);
            dbUtilLog.closeDb();
        }
    }
}
