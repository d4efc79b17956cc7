/*
 * Caches, once per process, the event_info rows of the log database for a fixed set of event ids
 * that occurred after a start point found seven days back, and serves filtered views of them. The
 * singleton constructor fills mEventsList, and no method here reloads it, so the data reflect the
 * first getInstance call. The overloads of getEventList filter this in-memory list by event id and
 * by a time range that includes the start and excludes the end.
 */
package com.huawei.detectrepair.detectionengine.detections.function.comdiagnosis;

import android.database.Cursor;
import android.database.SQLException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 获取log.db库eventid含(913000019,913000020,913000050,907610007)的数据信息
 */
public class CombinedDiagnosisCache {
    private static final String TAG = "CombinedDiagnosisCache";

    private static final String PATH_LOG_DB = "/data/log/log.db";
    /**
     * Finds the occurrence times at or before a seconds bound, newest first.
     * getStartTimeStampWithSecond counts back seven days from the string it returns.
     */
    private static final String TIME_SELECT_SQL_STRING =
            "select last_occurrence_time from event_info where last_occurrence_time <= ? order by"
                    + " last_occurrence_time Desc";
    /**
     * Takes only rows strictly after the start bound, newest first. The bound is in seconds,
     * matching how last_occurrence_time is compared.
     */
    private static final String LOG_DB_SQL_STRING =
            "select * from event_info where last_occurrence_time > ?"
                    + " and event_id in (913000019,913000020,913000050,907610007)"
                    + " order by last_occurrence_time Desc";

    private static final String TB_COLUMN_NAME_EVENT_ID = "event_id";
    private static final String TB_COLUMN_NAME_EXTRA = "extra";
    private static final String TB_COLUMN_NAME_LAST_OCCURRENCE_TIME = "last_occurrence_time";

    private static final int MONITOR_7_DAYS = 7;

    private List<Event> mEventsList = new ArrayList<>();

    /**
     * Volatile so that a thread reading sInstance outside the lock sees a fully constructed cache.
     */
    private static volatile CombinedDiagnosisCache sInstance;

    private CombinedDiagnosisCache() {
        loadLogDb();
    }

    /**
     * Instance
     *
     * @return CombinedDiagnosisCache
     */
    public static CombinedDiagnosisCache getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two racing
        // threads from each loading the database.
        if (sInstance == null) {
            synchronized (CombinedDiagnosisCache.class) {
                if (sInstance == null) {
                    sInstance = new CombinedDiagnosisCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * getEventList
     *
     * @return List<Event>
     */
    public List<Event> getEventList() {
        // Returns the cached list itself, so a caller that changes it changes what every later
        // query sees.
        return mEventsList;
    }

    /**
     * getEventList
     *
     * @param eventId   eventId
     * @param sTimeDate start time
     * @return List<Event>
     */
    public List<Event> getEventList(int eventId, String sTimeDate) {
        // The end bound is now, as converted by DateUtil.dateStr2Lng. sTimeDate must use the same
        // unit for the comparison to mean anything.
        String eTimeDate =
                String.valueOf(DateUtil.dateStr2Lng(DateUtil.getCurrentDateString("yyyyMMddHHmmss")));
        return getEventList(eventId, sTimeDate, eTimeDate);
    }

    /**
     * getEventList
     *
     * @param sTimeDate start time
     * @param eTimeDate end time
     * @return List<Event>
     */
    public List<Event> getEventList(long sTimeDate, long eTimeDate) {
        List<Event> saveEvents;
        // Each event's time is parsed separately, and an unparsable one is logged and left out
        // instead of ending the stream. For example, with range 100 to 200 a time of 200 is
        // excluded and 100 is kept.
        saveEvents = mEventsList.stream().filter(event -> {
            try {
                long time = Long.parseLong(event.getOccurrenceTime());
                return time >= sTimeDate && time < eTimeDate;
            } catch (NumberFormatException e) {
                Log.e(TAG, "getEventList NumberFormatException");
                return false;
            }
        }).collect(Collectors.toList());
        return saveEvents;
    }

    /**
     * getEventList
     *
     * @param eventId   eventId
     * @param sTimeDate start time
     * @param eTimeDate end time
     * @return List<Event>
     */
    public List<Event> getEventList(int eventId, String sTimeDate, String eTimeDate) {
        List<Event> saveEvents;
        saveEvents = mEventsList.stream().filter(event -> event.getEventId() == eventId).
                filter(event -> {
                    try {
                        // The bounds are parsed inside the filter, so an unparsable sTimeDate or
                        // eTimeDate drops every event and the result is empty.
                        long startTime = Long.parseLong(sTimeDate);
                        long endTime = Long.parseLong(eTimeDate);
                        long targetTime = Long.parseLong(event.getOccurrenceTime());
                        return targetTime >= startTime && targetTime < endTime;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "getEventList NumberFormatException");
                        return false;
                    }
                }).collect(Collectors.toList());
        return saveEvents;
    }

    /**
     * 从log.db中查询出7天的数据存入到缓存的eventlist中
     */
    private void loadLogDb() {
        File file = new File(PATH_LOG_DB);
        // A missing file or a failed open leaves mEventsList empty for the rest of the process,
        // and every query then returns an empty list.
        if (!file.exists()) {
            Log.e(TAG, "The" + PATH_LOG_DB + " does not exist!");
            return;
        }
        DbUtil logDb = new DbUtil(PATH_LOG_DB);
        if (!logDb.isOpenDb()) {
            Log.e(TAG, "open" + PATH_LOG_DB + " db failed.");
            return;
        }
        String todayStr = DateUtil.getCurrentDateString("yyyy-MM-dd");
        // When no anchor time is found this is 0, so the query below keeps matching rows of any
        // age.
        long beforeTime =
                CombinedDiagnosisUtil.getStartTimeStampWithSecond(logDb, TIME_SELECT_SQL_STRING,
                        todayStr, MONITOR_7_DAYS, "yyyyMMddHHmmss");
        try {
            Cursor cur = logDb.query(LOG_DB_SQL_STRING, new String[]{String.valueOf(beforeTime)});
            if (NullUtil.isNull(cur)) {
                Log.e(TAG, "loadLogDb cur is null");
                return;
            }
            // Each row becomes an Event holding its id, its last occurrence time as a string, and
            // its extra text.
            while (cur.moveToNext()) {
                int index = cur.getColumnIndex(TB_COLUMN_NAME_EVENT_ID);
                int eventId = cur.getInt(index);

                index = cur.getColumnIndex(TB_COLUMN_NAME_LAST_OCCURRENCE_TIME);
                String occurrenceTime = cur.getString(index);

                index = cur.getColumnIndex(TB_COLUMN_NAME_EXTRA);
                String extra = cur.getString(index);

                mEventsList.add(new Event(eventId, occurrenceTime, extra));
            }
        } catch (SQLException | IllegalStateException e) {
            Log.e(TAG, "loadLogDb cursor error! ");
        }
    }
}
