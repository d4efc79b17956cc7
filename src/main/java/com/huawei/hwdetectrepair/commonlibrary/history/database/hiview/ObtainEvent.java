/*
 * Reads recorded events for a test item, either straight from a SQLite file when isEmui5 matches
 * or otherwise through a content provider chosen by repair mode. obtainEventList looks up the
 * item's event ids and last test time, then obtainEventListFromEventInfoMap pages through each id
 * with getEventList, moving the start time past the last row of each page until a page comes back
 * empty or the stop check on its last row fires. getEventList picks the cursor source, turns each
 * row into an Event through dealEventId and closes the cursor in a finally block. getEventListAll
 * repeats the same paging over a given number of days, and isCheckEventDb only probes whether the
 * provider answers a query. All methods are static and the class keeps no mutable state.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.EventInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParserHelper;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * get event list
 *
 */
public class ObtainEvent {
    /**
     * log database path
     */
    public static final String DB_PATH_8X = "/data/log/log.db";
    private static final String TAG = "ObtainEvent";
    /**
     * Value getColumnIndex returns when a column is absent; isCursorBelongsToSkipProduction
     * compares against it.
     */
    private static final int INITIAL_VALUE = -1;
    /**
     * Milliseconds added to the last row's time in getEventListAll so that the next page starts
     * after it.
     */
    private static final long AFTER_THREE_SECONDS = 3000;
    private static final String VERSION_NAME = "VERSION_NAME";
    private static final int INIT_LIST_SIZE = 10;
    private static final int COLLECTION_DEFAULT_SIZE = 100;
    /**
     * Compared for exact double equality with CommonUtils.getEmuiVersion in isEmui5, together with
     * the next constant.
     */
    private static final double EMUI_VERSION_5_0 = 5.0;
    private static final double EMUI_VERSION_5_0_1 = 5.01;
    private static final String STRING_TRUE = "true";
    private static final String EVENT_ID = "event_id";
    /**
     * Days before now used in the stop check of obtainEventListFromEventInfoMap.
     */
    private static final int DAYS_AGO = 180;
    /**
     * Database file that getCursorInEmui5 opens directly, with no provider in between.
     */
    private static final String M_DB_PATH_5_X =
            "/data/user_de/0/com.huawei.imonitor/databases/log_collect_service.db";
    private static final String COLUMN_LAST_OCCUR_TIME = "last_occurrence_time";
    private static final String COLUMN_OCCUR_TIME = "occurrence_time";
    /**
     * Rows whose VERSION_NAME contains this marker are dropped by the cursor overload of
     * getEventList.
     */
    private static final String FLAG_PRODUCTION = "-BD";
    private static final String EXTRA = "extra";
    /**
     * event database can get data based on this number
     */
    public static final int EVENT_DB_TIME_NUM = 10;
    /**
     * query limit from database
     */
    public static final int QUERY_LIMIT = 1000;

    /**
     * provide event data in normal mode
     */
    public static final Uri EVENT_INFO_FLOW_URI =
            Uri.parse("content://com.huawei.lcagent.db.EventInfoFlowContentProvider/event_info_flow");
    /**
     * provide event data in repair mode
     */
    public static final Uri MAINTENANCE_MODE_EVENT_INFO_FLOW_URI = Uri.parse(
            "content://com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.provider" +
                    ".EventInfoFlowContentProvider/event_info_flow");

    /**
     * No instances; callers use only the static methods.
     */
    private ObtainEvent() {

    }

    /**
     * obtain EventList from database
     *
     * @param context context
     * @param itemId  component id
     * @return event list
     */
    public static List<Event> obtainEventList(Context context, int itemId) {
        // This and the next two early exits return the immutable Collections.emptyList, so callers
        // must not add to the result.
        if (context == null) {
            return Collections.emptyList();
        }

        Map<Integer, TestInfo> testInfoMap =
                ParserHelper.getTestInfoMap(context);
        Map<Integer, EventInfo> eventInfoMap =
                ParserHelper.getAllEventInfoMap(context);
        if (testInfoMap == null || eventInfoMap == null) {
            return Collections.emptyList();
        }

        // An itemId with no TestInfo entry yields no events.
        TestInfo testInfo = testInfoMap.get(itemId);
        if (testInfo == null) {
            return Collections.emptyList();
        }

        // The last test time narrows each event's window so that only occurrences after that test
        // are fetched.
        return obtainEventListFromEventInfoMap(context, eventInfoMap, testInfo.obtainLastTestTime(context),
                testInfo.getEventIdList());
    }

    /**
     * For each event id the window starts at the later of the event's own start time and
     * lastTestTime. Rows from all pages are collected, but they reach the result only when their
     * count exceeds eventInfo.getTimes(): with getTimes() 3, four or more rows are needed and
     * three rows add nothing.
     */
    private static List<Event> obtainEventListFromEventInfoMap(Context context, Map<Integer, EventInfo> eventInfoMap, String lastTestTime, List<Integer> eventIdList) {
        if (NullUtil.isNull(eventIdList)) {
            return Collections.emptyList();
        }
        List<Event> events = new ArrayList<>(INIT_LIST_SIZE);
        for (Integer eventId : eventIdList) {
            List<Event> eventList = new ArrayList<>(INIT_LIST_SIZE);
            EventInfo eventInfo = eventInfoMap.get(eventId);
            String startTime = eventInfo.getStartTime();
            // With an empty lastTestTime the event's configured start time is kept as is.
            if (!TextUtils.isEmpty(lastTestTime)) {
                if (DateUtil.isAfter(lastTestTime, startTime)) {
                    startTime = lastTestTime;
                }
            }
            // Ends on an empty page or when DateUtil.isAfter reports the date DAYS_AGO days back
            // as after the last row's time.
            while (true) {
                List<Event> singleEventList = getEventList(context, eventId, startTime);
                if (NullUtil.isNull(singleEventList)) {
                    break;
                }
                eventList.addAll(singleEventList);
                String lastCollectDateStr =
                        singleEventList.get(singleEventList.size() - 1).getOccurrenceTime();
                if (DateUtil.isAfter(DateUtil.getDaysAgo(DAYS_AGO), lastCollectDateStr)) {
                    break;
                }
                // Without moving the start past the last row, each pass would ask for the same
                // start time again.
                startTime = DateUtil.getDateStringAfterThreeSecond(lastCollectDateStr);
            }
            if (eventList.size() > eventInfo.getTimes()) {
                events.addAll(eventList);
            }
        }
        return events;
    }

    private static boolean isEmui5() {
        return ((CommonUtils.getEmuiVersion() == EMUI_VERSION_5_0) || (CommonUtils.getEmuiVersion() == EMUI_VERSION_5_0_1));
    }

    /*
    method:getCursorInEmui5
    use for emui5
     */
    private static Optional<Cursor> getCursorInEmui5(Integer eventId, String startTime) throws SQLException {
        // A fresh DbUtil is opened for each call; failing to open gives an empty Optional rather
        // than an exception.
        DbUtil dbUtil = new DbUtil(M_DB_PATH_5_X);
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "open Db failed!");
            return Optional.empty();
        }
        // Binds the event id and startTime converted by dateStr2Lng, and uses >= so a row at
        // exactly the start time is included.
        String sql = "select * from event_info " + "where event_id = ? and last_occurrence_time >= ?";
        return Optional.ofNullable(dbUtil
                .query(sql, new String[]{String.valueOf(eventId),
                        String.valueOf(DateUtil.dateStr2Lng(startTime, "yyyy-MM-dd HH:mm:ss"))}));
    }

    /*
    method:getCursorInOtherEmui
    use for versions other than emui5
     */
    private static Optional<Cursor> getCursorInOtherEmui(Context context, ContentResolver contentResolver, String[] selectionArgs) {
        // The string "true" selects the in-app provider URI; any other value uses the external
        // one.
        Uri uri = CommonUtils.getRepairMode().equals(STRING_TRUE) ? MAINTENANCE_MODE_EVENT_INFO_FLOW_URI : EVENT_INFO_FLOW_URI;
        // An unresolvable provider ends the call without querying.
        if (!ProviderUtil.isUriValid(context, uri)) {
            return Optional.empty();
        }
        Cursor cursor = null;
        try {
            // Only selectionArgs are passed; the in-app provider builds its own SQL and needs
            // exactly two of them, event id then start time.
            cursor = contentResolver.query(uri, null, null, selectionArgs, null);
        } catch (IllegalArgumentException | IllegalStateException | SQLException exception) {
            Log.e(TAG, "getCursorInOtherEmui query error");
        }
        return Optional.ofNullable(cursor);
    }

    /**
     * Consumes every remaining row. Times in the isWindowsDate form are reformatted from
     * yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss; any other value is parsed as a long for
     * getDateString, and one that does not parse becomes an empty string.
     */
    private static void dealEventId(List<Event> eventList, Cursor cursor, String colName) {
        while (cursor.moveToNext()) {
            int eventId = cursor.getInt(cursor.getColumnIndex(EVENT_ID));
            String dateStr = cursor.getString(cursor.getColumnIndex(colName));
            if (DateUtil.isWindowsDate(dateStr)) {
                dateStr = DateUtil.formatDate(dateStr, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
            } else {
                try {
                    long time = Long.parseLong(dateStr);
                    dateStr = DateUtil.getDateString(time);
                } catch (NumberFormatException exception) {
                    Log.e(TAG, "parse error: " + dateStr);
                    dateStr = "";
                }
            }
            String content = cursor.getString(cursor.getColumnIndex(EXTRA));
            eventList.add(new Event(eventId, dateStr, content));
        }
    }

    /**
     * get single eventInfo list
     *
     * @param context   context
     * @param eventId   event id
     * @param startTime start time
     * @return event list
     */
    public static List<Event> getEventList(Context context, Integer eventId,
                                           String startTime) {
        // A null context returns this mutable list, while the failure paths below return the
        // immutable empty list.
        List<Event> eventList = new ArrayList<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(context)) {
            return eventList;
        }

        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Order matters: event id first, start time second, as the provider reads them by
            // position.
            String[] selectionArgs =
                    new String[]{String.valueOf(eventId), startTime};
            String colName;
            // The version check picks both the source and the column holding the time,
            // last_occurrence_time or occurrence_time.
            if (isEmui5()) {
                colName = COLUMN_LAST_OCCUR_TIME;
                cursor = getCursorInEmui5(eventId, startTime).orElse(null);
            } else {
                colName = COLUMN_OCCUR_TIME;
                cursor = getCursorInOtherEmui(context, contentResolver, selectionArgs).orElse(null);
            }
            // A missing or empty cursor returns an empty list, which is what ends the paging loops
            // in the callers.
            if (cursor != null && cursor.getCount() > 0) {
                dealEventId(eventList, cursor, colName);
            } else {
                Log.w(TAG, "cursor is null");
                return Collections.emptyList();
            }
        } catch (SQLException error) {
            Log.e(TAG, "SQLException getEventList!");
            return Collections.emptyList();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException getEventList!");
            return Collections.emptyList();
        } finally {
            // Runs on every path, including the early returns, so no cursor is left open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return eventList;
    }

    /**
     * get event info list
     *
     * @param context    context
     * @param cursor     cursor
     * @param columnName columnName
     * @return event list
     */
    public static List<Event> getEventList(Context context, Cursor cursor,
                                           String columnName) {
        // This overload takes a cursor from the caller and closes it in finally, so the caller
        // must not reuse it afterwards.
        List<Event> eventList = new ArrayList<>(INIT_LIST_SIZE);
        if (NullUtil.isNull(context) || NullUtil.isNull(cursor)) {
            return eventList;
        }

        try {
            if (cursor.getCount() <= 0) {
                Log.i(TAG, "cursor is null");
                return eventList;
            }
            while (cursor.moveToNext()) {
                // Production rows are skipped one by one and the loop continues with the next row.
                if (isCursorBelongsToSkipProduction(cursor)) {
                    continue;
                }
                eventList.add(obtainEventFromCursor(cursor, columnName));
            }
        } catch (SQLException error) {
            Log.e(TAG, "sql error! ");
        } catch (IllegalStateException exception) {
            Log.e(TAG, "IllegalStateException sql error! ");
        } finally {
            cursor.close();
        }
        return eventList;
    }

    private static boolean isCursorBelongsToSkipProduction(Cursor cursor) {
        // Only cursors that have a VERSION_NAME column are filtered; without it every row is kept.
        final int iIndex = cursor.getColumnIndex(VERSION_NAME);
        if (iIndex != INITIAL_VALUE) {
            final String name = cursor.getString(iIndex);
            if (name.contains(FLAG_PRODUCTION)) {
                Log.i(TAG, "production log detected, skip it! production version name is " + name);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one Event from the current row, using the same time conversion as dealEventId.
     */
    private static Event obtainEventFromCursor(Cursor cursor, String columnName) {
        final int eventId = cursor.getInt(cursor.getColumnIndex(EVENT_ID));
        String dateStr = cursor.getString(cursor.getColumnIndex(columnName));
        if (DateUtil.isWindowsDate(dateStr)) {
            dateStr = DateUtil.formatDate(dateStr, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
        } else {
            try {
                final long time = Long.parseLong(dateStr);
                dateStr = DateUtil.getDateString(time);
            } catch (NumberFormatException exception) {
                Log.e(TAG, "parse error: " + dateStr);
                dateStr = "";
            }
        }
        final String content = cursor.getString(cursor.getColumnIndex(EXTRA));
        return new Event(eventId, dateStr, content);
    }

    /**
     * Get eventList before a few days
     *
     * @param context  context
     * @param eventId  event id
     * @param days     days before
     * @return list of event
     */
    public static List<Event> getEventListAll(Context context, int eventId, int days) {
        List<Event> eventAllList = new ArrayList<>(COLLECTION_DEFAULT_SIZE);
        // A zero or negative days value returns an empty mutable list without querying.
        if (days <= 0) {
            return eventAllList;
        }
        // The first page starts at getDaysAgoStart(days), not at the present time of day.
        String startTime = DateUtil.getDaysAgoStart(days, "yyyy-MM-dd HH:mm:ss");
        while (true) {
            List<Event> eventList = getEventList(context, eventId, startTime);
            if (NullUtil.isNull(eventList)) {
                return eventAllList;
            }
            eventAllList.addAll(eventList);
            String lastCollectDateStr = eventList.get(eventList.size() - 1).getOccurrenceTime();
            // Stops when the date days back is reported as after the last row's time, or when a
            // page is empty.
            if (DateUtil.isAfter(DateUtil.getDaysAgo(days), lastCollectDateStr)) {
                break;
            }
            startTime = DateUtil.getDateStringAfterCertainSecond(lastCollectDateStr, AFTER_THREE_SECONDS);
        }
        return eventAllList;
    }

    /**
     * check whether hiview is working
     *
     * @param context context
     * @return true can access event info flow， false can not access event info flow
     */
    public static boolean isCheckEventDb(Context context) {
        if (context == null) {
            return false;
        }
        // Chooses between the two URIs the same way as getCursorInOtherEmui, but tolerates a null
        // repair mode.
        Uri uri = STRING_TRUE.equals(CommonUtils.getRepairMode()) ? MAINTENANCE_MODE_EVENT_INFO_FLOW_URI : EVENT_INFO_FLOW_URI;
        if (!ProviderUtil.isUriValid(context, uri)) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Null selectionArgs make the in-app provider run its full-table query; try-with-resources
        // closes the cursor.
        try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
            // Any non-null cursor counts as working, even an empty one.
            return !NullUtil.isNull(cursor);
        } catch (SQLException | IllegalStateException exception) {
            Log.e(TAG, "isCheckEventDb exception!");
        }
        return false;
    }
}
