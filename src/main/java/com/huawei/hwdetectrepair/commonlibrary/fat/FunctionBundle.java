/*
 * Evaluates fault rules against device event records and builds a temporary performance database
 * from exported event data. The alarm checks fetch events through getEventList, which queries an
 * event content provider, caches each list in mEventMap, and then counts matching events against a
 * threshold, either over the whole period or per day of the month. The performance path opens a
 * private database into mTempDb, reads joined rows from a read-only source database through
 * PerfDbHelper, creates a table named by the start time and inserts the rows in one transaction.
 * runSql later reads one row from mTempDb and always closes it, so isSuccessForUpdateDb must
 * reopen the handle before each further runSql. sContext is static and set by the constructor, so
 * an instance must exist before any query.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.Param;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.logcollection.util.DeviceInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明：公共功能类
 *
 */
public class FunctionBundle {
    private static final String TAG = "FunctionBundle";

    private static final String EVENT_ID = "event_id";

    private static final String OCCURRENCE_TIME = "occurrence_time";

    private static final String EXTRA = "extra";

    private static final String TYPE_INT = "int";

    private static final String TYPE_LONG = "long";

    private static final String TYPE_STRING = "string";

    private static final String TYPE_FLOAT = "float";

    private static final String TYPE_DOUBLE = "double";

    private static final String TYPE_TEXT = "text";

    private static final String TYPE_CHAR = "varchar";

    private static final String TYPE_INTEGER = "integer";

    /**
     * Time arguments have the form "start&&range"; getEventList and getSqlWithTime split on this
     * token.
     */
    private static final String SEPARATION = "&&";

    private static final String WHERE = "where";

    private static final String LOGIC_TYPE_EQ = "eq";

    private static final String LOGIC_TYPE_NE = "ne";

    private static final String LOGIC_TYPE_LE = "le";

    private static final String LOGIC_TYPE_GE = "ge";

    private static final String LOGIC_TYPE_LT = "lt";

    private static final String LOGIC_TYPE_GT = "gt";

    private static final String JSON_KEY_COUNT = "COUNT";

    private static final String CASE_NAME = "CASENAME";

    private static final String FIELD_NAME = "FIELDNAME";

    private static final String TOTAL_COUNT = "TotalCount";

    private static final String GAME_LAG_RATIO = "GAME_LAG_RATIO";

    private static final String VERSION_NAME_ID = "VERSION_NAME";

    private static final String TEMP_DB_NAME = "JankEventDb.db";

    private static final String EMPTY_STRING = "";

    private static final String TRUE = "true";

    private static final int MAX_SIZE = 256;

    private static final int INIT_LIST_SIZE = 10;

    /**
     * getEventList requires the split time string to have exactly this many parts, the start and
     * the range.
     */
    private static final int START_TIME_SIZE = 2;

    /**
     * Substring bounds 8 (inclusive) to 10 (exclusive) of an occurrence time in the "yyyy-MM-dd
     * ..." pattern, which picks out the two day digits.
     */
    private static final int DAY_BEGIN = 8;

    private static final int DAY_END = 10;

    /**
     * Sized 32 so that days 1 to 31 can index the array directly; slot 0 stays unused.
     */
    private static final int DAILY_CHECK_PERIOD = 32;

    /**
     * Serves as both the lookback in days for the seconds-versus-milliseconds cutoff and the
     * multiplier that scales per-day values to a month.
     */
    private static final int DAY_COUNT_OF_MONTH = 30;

    private static final int THOUSAND = 1000;

    private static final long UNIT_MILLI_SECONDS = 1000L;

    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Three inclusive event-id ranges tested by isDmdEvent; the third range runs from
     * DMD_EVENT_START3 to DMD_EVENT_END3 even though END3 is declared first.
     */
    private static final int DMD_EVENT_START1 = 920000000;

    private static final int DMD_EVENT_END1 = 929999999;

    private static final int DMD_EVENT_START2 = 909030000;

    private static final int DMD_EVENT_END2 = 909031999;

    private static final int DMD_EVENT_END3 = 912001999;

    private static final int DMD_EVENT_START3 = 912001000;

    private static final int DEFAULT_NUM = 30;

    // 月秒数的整数倍
    private static final int MONTH_TIME = 30 * 24 * 60 * 60;

    // 周秒数的整数倍
    private static final int WEEK_TIME = 7 * 24 * 60 * 60;

    /**
     * Every constructor call overwrites this with its application context, so all instances share
     * the most recent one.
     */
    private static Context sContext;

    /**
     * Cache of provider results keyed by event id, range text and version flag. Empty lists are
     * cached too, and nothing evicts entries except releaseEventMap.
     */
    private HashMap<String, List<Event>> mEventMap = new HashMap<>(MAX_SIZE);

    /**
     * Shared handle for the temporary database. It is nulled after each close so that
     * isSuccessForUpdateDb knows to reopen it.
     */
    private SQLiteDatabase mTempDb = null;

    /**
     * Reset to true before getHiviewDataByFilter runs. A false value afterwards means the source
     * database or its tables were missing, as opposed to simply having no rows.
     */
    private boolean mIsPerfCheckSuc = true;

    /**
     * Seconds per day, used to turn epoch-second times into day numbers during normalization.
     */
    private static final long DAY_TIME = 24 * 60 * 60L;

    /**
     * FunctionBundle constructor
     */
    public FunctionBundle(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Returns true when the event id falls inside any of the three inclusive ranges; a null event
     * gives false.
     */
    private boolean isDmdEvent(Event event) {
        if (event == null) {
            return false;
        }
        int eventId = event.getEventId();
        if ((DMD_EVENT_START1 <= eventId && eventId <= DMD_EVENT_END1) ||
            (DMD_EVENT_START2 <= eventId && eventId <= DMD_EVENT_END2) ||
            (DMD_EVENT_START3 <= eventId && eventId <= DMD_EVENT_END3)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the COUNT entry from the event's parameter JSON so one event can stand for several
     * occurrences. A missing key or non-numeric text keeps the default of 1, while a null event or
     * absent JSON gives 0. For example, {"COUNT":"5"} yields 5.
     */
    private int checkDmdEventCount(Event event) {
        if (event == null) {
            Log.e(TAG, "event is null");
            return 0;
        }

        int count = 1;
        Optional<JSONObject> jsonOpt = event.getParamJson();
        if (!jsonOpt.isPresent()) {
            Log.e(TAG, "jsonOpt is null");
            return 0;
        }

        try {
            String countString = jsonOpt.get().getString(JSON_KEY_COUNT);
            count = Integer.parseInt(countString);
        } catch (JSONException e) {
            Log.e(TAG, "get json key COUNT error, set count to 1");
        } catch (NumberFormatException e) {
            Log.e(TAG, "NumberFormatException");
        }

        return count;
    }

    /**
     * Tests one parameter rule against an event's JSON. The key must be present. Numeric types
     * compare as BigDecimal, so "10" and "10.0" are equal, while string types compare
     * lexicographically. A number that fails to parse, or an unknown type, gives false. For
     * example, type int, logic gt, JSON "12" and rule "10" give compareTo 1, which matches.
     */
    private boolean isEventExceptionWithParam(RuleEngine.TestPara para, JSONObject json) {
        if (para == null) {
            return false;
        }
        if (json == null) {
            return false;
        }
        if (!json.has(para.getKeyName())) {
            return false;
        }
        String jsonValue;
        try {
            jsonValue = json.getString(para.getKeyName());
        } catch (JSONException e) {
            Log.e(TAG, "json error");
            return false;
        }
        String type = para.getValueType();
        String logic = para.getLogic();
        if (TYPE_INT.equals(type) || TYPE_LONG.equals(type) || TYPE_FLOAT.equals(type) || TYPE_DOUBLE.equals(type)) {
            if (jsonValue != null) {
                boolean hadRet = false;
                try {
                    // hadRet starts false, so the result is true only when the comparison
                    // satisfies the logic.
                    return refreshHadRet(jsonValue, new BigDecimal(jsonValue).compareTo(new BigDecimal(para.getValue())),
                        hadRet, logic, null);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "NumberFormatException");
                    return false;
                }
            }
        } else if (TYPE_STRING.equals(type)) {
            if (jsonValue != null) {
                String value = para.getValue();
                boolean hadRet = false;
                return refreshHadRet(jsonValue, jsonValue.compareTo(value), hadRet, logic, value);
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Turns the sign of a comparison into a match for the named logic. Callers pass hadRet as
     * false, so unknown logic returns false. A null value marks the numeric path, where eq means a
     * zero comparison; otherwise eq uses exact string equality.
     */
    private boolean refreshHadRet(String jsonValue, int ret, boolean hadRet, String logic, String value) {
        switch (logic) {
            case LOGIC_TYPE_EQ:
                if (value == null) {
                    if (ret == 0) {
                        hadRet = true;
                    }
                } else if (jsonValue.equals(value)) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_NE:
                if (ret != 0) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_LE:
                if (ret <= 0) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_GE:
                if (ret >= 0) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_LT:
                if (ret < 0) {
                    hadRet = true;
                }
                break;
            case LOGIC_TYPE_GT:
                if (ret > 0) {
                    hadRet = true;
                }
                break;
            default:
                break;
        }
        return hadRet;
    }

    /**
     * isAlarmParamListForPeriodCheckOk
     *
     * @param eventid       eventid
     * @param threshold     threshold
     * @param stringTime    stringTime
     * @param isVersionSame isVersionSame
     * @param paraList      paraList
     * @return boolean
     */
    public boolean isAlarmParamListForPeriodCheckOk(int eventid, int threshold, String stringTime,
            boolean isVersionSame, List<RuleEngine.TestPara> paraList) {
        List<Event> alarmArray = getEventList(eventid, stringTime, isVersionSame);

        if ((alarmArray == null) || alarmArray.size() == 0 || paraList == null || paraList.size() == 0) {
            return false;
        }

        int alarmCount = 0;
        boolean isException = false;
        for (Event alarmObj : alarmArray) {
            Optional<JSONObject> paramJson = alarmObj.getParamJson();
            // 所有参数都满足时才计为一次异常
            for (RuleEngine.TestPara para : paraList) {
                isException = isEventExceptionWithParam(para, paramJson.orElse(null));
                if (!isException) {
                    break;
                }
            }
            if (isException) {
                alarmCount++;
            }
        }

        return (alarmCount >= threshold);
    }

    /**
     * alarmCheckForPeriod
     *
     * @param eventid       eventid
     * @param threshold     threshold
     * @param stringTime    stringTime
     * @param isVersionSame isVersionSame
     * @param para          para
     * @return boolean
     */
    public boolean alarmCheckForPeriod(int eventid, int threshold, String stringTime, boolean isVersionSame, RuleEngine.TestPara para) {
        int alarmCount = 0;

        List<Event> alarmArray = getEventList(eventid, stringTime, isVersionSame);

        if ((alarmArray == null) || alarmArray.size() == 0) {
            return false;
        }

        for (Event alarmObj : alarmArray) {
            if (para != null) {
                if (isEventExceptionWithParam(para, alarmObj.getParamJson().orElse(null))) {
                    alarmCount++;
                }
            } else if (isDmdEvent(alarmObj)) {
                alarmCount += checkDmdEventCount(alarmObj);
            } else {
                // Overwrites rather than adds, so counts already gathered from earlier range
                // events are discarded.
                alarmCount = alarmArray.size();
                break;
            }
        }

        return (alarmCount >= threshold);
    }

    /**
     * alarmCheckForDaily
     *
     * @param eventid         eventid
     * @param threshold       threshold
     * @param stringTime      stringTime
     * @param isVersionSame   isVersionSame
     * @param para            para
     * @return boolean
     */
    public boolean alarmCheckForDaily(int eventid, int threshold, String stringTime, boolean isVersionSame, RuleEngine.TestPara para) {
        int[] alarmCount = new int[DAILY_CHECK_PERIOD];

        List<Event> alarmArray = getEventList(eventid, stringTime, isVersionSame);
        if ((alarmArray == null) || alarmArray.size() == 0) {
            return false;
        }

        int day = 0;

        // 按天统计异常次数，以日期为数组下标，数组元素值为异常次数
        for (Event alarmObj : alarmArray) {
            String dateStr = alarmObj.getOccurrenceTime().substring(DAY_BEGIN, DAY_END);
            try {
                day = Integer.parseInt(dateStr);
            } catch (NumberFormatException e) {
                Log.e(TAG, "NumberFormatException");
            }
            // Skips days outside 1 to 31, which also skips the first event when its digits fail to
            // parse, because day starts at 0.
            if (day <= 0 || day > 31) {
                continue;
            }
            if (para == null) {
                if (isDmdEvent(alarmObj)) {
                    alarmCount[day] += checkDmdEventCount(alarmObj);
                } else {
                    alarmCount[day]++;
                }
                continue;
            }
            if (isEventExceptionWithParam(para, alarmObj.getParamJson().orElse(null))) {
                alarmCount[day]++;
            }
        }

        int alarmNum = 0;

        // Takes the maximum single-day count, not the sum across days.
        for (int i = 1; i <= 31; i++) {
            if (alarmNum < alarmCount[i]) {
                alarmNum = alarmCount[i];
            }
        }

        return (alarmNum >= threshold);
    }


    /**
     * Clear EventMap
     */
    public void releaseEventMap() {
        if (mEventMap != null) {
            mEventMap.clear();
        }
    }

    /**
     * Fetches the events for one id since the start time, using the cache when possible. A
     * malformed time string returns a new empty list. Lists are cached only when the URI is valid
     * and a cursor came back, and a cached list is returned as the same instance. Provider and
     * cursor exceptions return an immutable empty list.
     */
    private List<Event> getEventList(Integer eventId, String time, boolean isVersionSame) {
        List<Event> alarmArray = new ArrayList<>(INIT_LIST_SIZE);

        if (time == null || EMPTY_STRING.equals(time)) {
            return alarmArray;
        }

        if (time.split(SEPARATION).length != START_TIME_SIZE) {
            return alarmArray;
        }

        ContentResolver resolver = sContext.getContentResolver();
        Cursor cursor = null;
        Uri uri = ObtainEvent.EVENT_INFO_FLOW_URI;
        // Repair mode reads from a separate event URI.
        if (TRUE.equals(CommonUtils.getRepairMode())) {
            uri = ObtainEvent.MAINTENANCE_MODE_EVENT_INFO_FLOW_URI;
        }
        // Trimmed because rows are compared against it by exact equality.
        String curVersion = DeviceInfo.getSystemVersionEx(false).trim();

        try {
            // The selection is null, so the provider receives only these two arguments: the event
            // id and the start part of the time string.
            String[] selectionArgs = new String[] {String.valueOf(eventId), time.split(SEPARATION)[0]};
            final String timeRange = time.split(SEPARATION)[1];
            // Plain concatenation; for example, id 100, range "7" and flag true give the key
            // "1007true".
            String keystring = eventId + timeRange + isVersionSame;
            if (mEventMap.get(keystring) != null) {
                return mEventMap.get(keystring);
            }

            if (ProviderUtil.isUriValid(sContext, uri)) {
                cursor = resolver.query(uri, null, null, selectionArgs, null);
                if (cursor == null) {
                    return Collections.emptyList();
                } else if (cursor.getCount() > 0) {
                    alarmArray = getEventListFromDb(isVersionSame, cursor, curVersion);
                }
                mEventMap.put(keystring, alarmArray);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "getEventList error happens.");
            return Collections.emptyList();
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException happens.");
            return Collections.emptyList();
        } catch (IllegalArgumentException | CursorIndexOutOfBoundsException | UnsupportedOperationException e) {
            Log.e(TAG, "cursor Exception");
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return alarmArray;
    }

    /**
     * Builds an Event from each cursor row and converts its occurrence time into a date string.
     * When isVersionSame is set and the row has a version value, rows whose version differs from
     * curVersion are skipped. If the version column is absent, no row is filtered.
     */
    private static List<Event> getEventListFromDb(boolean isVersionSame, Cursor cursor,
            String curVersion) throws IllegalArgumentException, CursorIndexOutOfBoundsException,
            UnsupportedOperationException, StaleDataException {
        List<Event> alarmArray = new ArrayList<>(INIT_LIST_SIZE);
        int nVersionName = cursor.getColumnIndex(VERSION_NAME_ID);
        while (cursor.moveToNext()) {
            if (nVersionName >= 0) {
                String versionName = cursor.getString(nVersionName);
                if (isVersionSame && !NullUtil.isNull(versionName) && !versionName.equals(curVersion)) {
                    continue;
                }
            } else {
                Log.e(TAG, "havn't version name");
            }
            int eventId = cursor.getInt(cursor.getColumnIndex(EVENT_ID));
            long time = cursor.getLong(cursor.getColumnIndex(OCCURRENCE_TIME));

            // The cutoff for 30 days ago is treated as milliseconds. A stored value in seconds is
            // about a thousand times smaller, so it falls below the cutoff and is scaled to
            // milliseconds, while millisecond values are left alone.
            long daysAgo = DateUtil.dateStr2Lng(
                    DateUtil.getDaysAgo(DAY_COUNT_OF_MONTH), FORMAT_TIME);
            if (time < daysAgo) {
                time *= UNIT_MILLI_SECONDS;
            }
            String occurTime = DateUtil.getDateString(time);
            String extra = cursor.getString(cursor.getColumnIndex(EXTRA));
            Event alarmObject = new Event(eventId, occurTime, extra);
            alarmArray.add(alarmObject);
        }
        return alarmArray;
    }

    /**
     * getSqlWithTime
     *
     * @param summarySQL sql
     * @param time  time
     * @return String
     */
    public static String getSqlWithTime(String summarySQL, String time) {
        if (summarySQL == null || time == null) {
            Log.w(TAG, "getSqlWithTime input is null");
            return EMPTY_STRING;
        }

        long timeLng = DateUtil.dateStr2Lng(time.split(SEPARATION)[0], FORMAT_TIME) / THOUSAND;
        if (summarySQL.indexOf(WHERE) > 0) {
            summarySQL += " and occurrence_time >" + String.valueOf(timeLng);
        } else {
            summarySQL += " where occurrence_time >" + String.valueOf(timeLng);
        }
        return summarySQL;
    }




    /**
     * isSuccessCreatePerfDb
     *
     * @param paramList  paramList
     * @param eventidLst eventidLst
     * @param startTime  startTime
     * @param periodTime periodTime
     * @return boolean
     */
    public boolean isSuccessCreatePerfDb(List<Integer> eventidLst, List<Param> paramList, String startTime,
            String periodTime) {
        boolean isReady = false;

        try {
            mTempDb = sContext.openOrCreateDatabase(TEMP_DB_NAME, Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "open or create 'JankEventDb' Database fail");
            return isReady;
        }

        PerfDbHelper dbHelper = new PerfDbHelper(mTempDb);

        // 1、检查数据库中的table是否存在,如果存在，删除
        if (dbHelper.isTableExist(startTime) && !dbHelper.isSuccessDeleteTable(startTime)) {
            Log.e(TAG, "createJankDB : Delete all tables fail.");
        }

        // 2、获取hiview.db数据
        mIsPerfCheckSuc = true;
        List<JSONObject> hiviewDatas = getHiviewDataByFilter(eventidLst, periodTime);
        if (!mIsPerfCheckSuc) {
            Log.e(TAG, "createJankDB : Step 2 get hiview DB data fail isPerfCheckSuc is false");
            return isReady;
        }

        // getHiviewDataByFilter returns null only with the flag cleared, so reaching here with an
        // empty list means no row survived the filters.
        if (hiviewDatas == null || hiviewDatas.isEmpty()) {
            Log.e(TAG, "createJankDB : Step 2 get hiview DB fail-hiviewDatas is null");
            return isReady;
        }

        // 3、创建数据库表
        if (!dbHelper.isSuccessCreateTable(paramList, startTime)) {
            Log.e(TAG, "createJankDB : Step 3 Create table fail");
            return isReady;
        }

        isReady = isSetedDataToTable(startTime, hiviewDatas);
        if (mTempDb != null) {
            mTempDb.close();
            mTempDb = null;
        }

        return isReady;
    }


    /**
     * getHiviewDataByFilter
     *
     * @param eventidLst eventidLst
     * @param periodTime hiview db path
     * @return JSONObject
     */
    public List<JSONObject> getHiviewDataByFilter(List<Integer> eventidLst, String periodTime) {
        List<JSONObject> attrs = new ArrayList<>(INIT_LIST_SIZE);
        PerfDbHelper dbh = new PerfDbHelper(null);
        SQLiteDatabase hiviewDb = dbh.openDb(periodTime);
        Cursor mCursor = null;
        // isTableExist checks dbh's own handle, which openDb just set to hiviewDb.
        if (hiviewDb == null || !dbh.isTableExist("event_info")
                || !dbh.isTableExist("event_info_flow")) {
            mIsPerfCheckSuc = false;
            Log.e(TAG, "hiview db not exist or table event_info not exist"
                    + " or table event_info_flow not exist");
            return null;
        }

        StringBuilder baseSQL = new StringBuilder("SELECT event_info.extra, "
                + "event_info_flow.occurrence_time FROM event_info "
                + "LEFT OUTER JOIN event_info_flow ON event_info_flow.event_pid = event_info._ID "
                + "WHERE ");

        String sql = generateSql(eventidLst, String.valueOf(baseSQL));
        FileParse filePar = new FileParse();
        filePar.parseLogService();
        long updateTimeTmp = FileParse.getUpdateTime();
        long resetTimeTmp = FileParse.getResetTime();
        // Picks the later of the two times and converts it from milliseconds to seconds to match
        // occurrence_time in the query.
        long updateTime = (updateTimeTmp > resetTimeTmp) ? updateTimeTmp : resetTimeTmp;
        updateTime = updateTime / UNIT_MILLI_SECONDS;

        try {
            // A version id of 0 means no version filter; otherwise the id is bound as the only
            // argument.
            int versionId = FaultVersionParse.getFaultVersion();
            if (versionId != 0) {
                sql = sql + " AND event_info.version_id = ?";
                mCursor = dbh.getAllContacts(sql, new String[]{
                    String.valueOf(versionId)}).orElse(null);
            } else {
                mCursor = dbh.getAllContacts(sql, new String[0]).orElse(null);
            }

            if (mCursor == null || mCursor.getCount() <= 0) {
                Log.e(TAG, "cursor was null");
            } else {
                // Positions the cursor on the first row because queryDataSet reads the current row
                // before advancing.
                mCursor.moveToFirst();
                queryDataSet(attrs, mCursor, (int) updateTime);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "get all contact error");
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            hiviewDb.close();
        }
        return attrs;
    }

    /**
     * With no ids, matches a fixed id range plus one extra id and looks back one week. With ids,
     * chains OR clauses and looks back one month. For example, ids [5, 7] produce " OR ...= 5 OR
     * ...= 7", whose first OR becomes "(" with ")" appended, giving a grouped condition. Times are
     * compared in epoch seconds.
     */
    private String generateSql(List<Integer> eventidLst, String baseSQL) {
        String ids = EMPTY_STRING;
        String sql = EMPTY_STRING;

        // 获取需要的eventid
        if (eventidLst.isEmpty()) {
            sql = baseSQL + ids + "( event_info.event_id >= 902000000 AND event_info.event_id < 902500000"
                    + " OR event_info.event_id = 902500007 ) ";
            final long timeRange1 = System.currentTimeMillis() / UNIT_MILLI_SECONDS;
            sql = sql + " AND event_info_flow.occurrence_time > " + (timeRange1 - WEEK_TIME);
        } else {
            for (int i = 0; i < eventidLst.size(); i++) {
                ids += " OR event_info.event_id = " + eventidLst.get(i).intValue();
            }
            baseSQL += ids.replaceFirst("OR", "(");
            baseSQL += ")";

            sql = baseSQL;
            final long timeRange2 = System.currentTimeMillis() / UNIT_MILLI_SECONDS;
            sql = sql + " AND event_info_flow.occurrence_time > " + (timeRange2 - MONTH_TIME);
        }
        return sql;
    }

    /**
     * Needs the cursor already on its first row. continue in a do-while still evaluates
     * moveToNext, so skipped rows advance correctly. Rows at or before updateTime are skipped, and
     * so is the row whose CASENAME is GAME_LAG_RATIO and whose FIELDNAME is TotalCount together.
     * Invalid JSON is logged and dropped.
     */
    @SuppressWarnings("unchecked")
    private void queryDataSet(List attrs, Cursor mCursor, int updateTime) {
        do {
            String extra = mCursor.getString(mCursor.getColumnIndex(EXTRA));
            int occurrenceTime = mCursor.getInt(mCursor.getColumnIndex(OCCURRENCE_TIME));
            if (occurrenceTime <= updateTime) {
                continue;
            }

            try {
                JSONObject objData = new JSONObject(extra);
                if (!GAME_LAG_RATIO.equals(objData.optString(CASE_NAME))
                        || !TOTAL_COUNT.equals(objData.optString(FIELD_NAME))) {
                    // Adds the occurrence time to the JSON so that it can fill a matching column
                    // when inserted.
                    objData.put(OCCURRENCE_TIME, occurrenceTime);
                    attrs.add(objData);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Json error.");
            }
        } while (mCursor.moveToNext());

    }

    /**
     * isSetedDataToTable
     *
     * @param tabName  tabName
     * @param hiviewDatas hiviewDatas
     * @return boolean
     */
    public boolean isSetedDataToTable(final String tabName, List<JSONObject> hiviewDatas) {
        boolean isReady = true;
        if (hiviewDatas == null) {
            Log.w(TAG, "isSetedDataToTable input is null");
            return false;
        }
        PerfDbHelper dbh = new PerfDbHelper(mTempDb);

        if (!dbh.isTableExist(tabName)) {
            return false;
        }

        List<String> colNames = dbh.getAllColNameByTable(tabName);
        // All rows go in one transaction. If an exception skips setTransactionSuccessful,
        // endTransaction rolls back every insert and false is returned.
        mTempDb.beginTransaction();
        try {
            for (JSONObject hiviewData : hiviewDatas) {
                ContentValues values = new ContentValues();

                Iterator<String> keys = hiviewData.keys();

                while (keys.hasNext()) {
                    updateValuesOfSetDataToTable(keys.next(), colNames, hiviewData, values);
                }

                mTempDb.insert(tabName, null, values);
            }
            mTempDb.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.e(TAG, "insert table failed");
            isReady = false;
        } catch (IllegalStateException e) {
            Log.e(TAG, "insert table illegal state exception");
            isReady = false;
        } finally {
            mTempDb.endTransaction();
        }

        return isReady;
    }

    /**
     * Matches keys to columns case-insensitively, because both sides are lowercased with
     * Locale.ROOT. For example, key "Duration" fills column "duration". Only Integer and String
     * values are copied; other JSON types are logged and left out, so that column takes its
     * default.
     */
    private void updateValuesOfSetDataToTable(String key, List<String> colNames, JSONObject hiviewData,
            ContentValues values) {
        if (colNames != null && colNames.contains(key.toLowerCase(Locale.ROOT))) {
            try {
                Object value = hiviewData.get(key);
                if (value instanceof Integer) {
                    values.put(key, ((Integer) value).intValue());
                } else if (value instanceof String) {
                    values.put(key, ((String) value));
                } else {
                    Log.e(TAG, "hiView data type is not conventional");
                }
            } catch (JSONException e) {
                Log.e(TAG, "Json error!");
            }
        }
    }

    /**
     * 检查数据库打开与创建
     *
     * @param dbPath dbPath
     * @return boolean
     */
    public boolean isSuccessForUpdateDb(String dbPath) {
        boolean isReady = true;

        if (mTempDb == null) {
            try {
                if (dbPath == null) {
                    mTempDb = sContext.openOrCreateDatabase(TEMP_DB_NAME, Context.MODE_PRIVATE, null);
                } else {
                    mTempDb = sContext.openOrCreateDatabase(dbPath, Context.MODE_PRIVATE, null);
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "open or create 'JankEventDb' Database fail");
                return false;
            }
        }
        return isReady;
    }

    /**
     * runSql
     *
     * @param sql    sql
     * @param params params
     * @return List
     */
    public List<Param> runSql(String sql, List<Param> params, boolean isNormalization, Param startTimeParam,
            Param endTimeParam) {
        List<Param> paramList = new ArrayList<>(INIT_LIST_SIZE);

        Cursor mCursor = null;
        try {
            if (mTempDb != null) {
                mCursor = mTempDb.rawQuery(sql, null);
            } else {
                return params;
            }

            if (mCursor == null) {
                Log.d(TAG, "result from database is null");
                return params;
            } else if (mCursor.getCount() != 1) {
                mCursor.close();
                return params;
            }

            mCursor.moveToFirst();
            PerfDbHelper dbHelper = null;
            // Always true here, since the count was checked to equal one.
            if (mCursor.getCount() > 0) {
                dbHelper = new PerfDbHelper(mTempDb);
                if (isNormalization) {
                    paramList = updateParamListOfNormalization(params, dbHelper, mCursor, startTimeParam,
                            endTimeParam);
                } else {
                    updateParamListOfNotNormalization(params, dbHelper, mCursor, paramList);
                }
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "runSql error happens, sql is not correct");
            return paramList;
        } catch (IllegalStateException e) {
            Log.e(TAG, "runSql error happens, db status is wrong");
            return paramList;
        } finally {
            if (mCursor != null) {
                try {
                    mCursor.close();
                } catch (SQLiteException e) {
                    Log.e(TAG, "cursor close failed");
                }
            }
            if (mTempDb != null) {
                mTempDb.close();
                mTempDb = null;
            }
        }

        return paramList;
    }

    /**
     * Reads the start and end times from the row and scales each numeric param to a monthly rate:
     * the value divided by the inclusive day span, times 30. For example, int 90 with day numbers
     * 2 apart gives 90 / 3 * 30 = 900. The int path uses integer division, so 10 / 3 * 30 gives
     * 90. If either time is 0 or they differ by exactly 1, an empty list is returned.
     */
    private List<Param> updateParamListOfNormalization(List<Param> params, PerfDbHelper dbHelper, Cursor mCursor,
            Param startTimeParam, Param endTimeParam) {
        List<Param> paramList = new ArrayList<>(INIT_LIST_SIZE);

        Object startObj = dbHelper.selectDb(mCursor, startTimeParam);
        Object endObj = dbHelper.selectDb(mCursor, endTimeParam);
        int startTime = 0;
        int endTime = 0;

        try {
            startTime = startObj == null ? 0 : (Integer) startObj;
            endTime = endObj == null ? 0 : (Integer) endObj;
        } catch (NumberFormatException e) {
            Log.e(TAG, "the param of Interval is exception.");
            return params;
        }

        if (startTime != 0 && endTime != 0 && Math.abs(startTime - endTime) != 1) {
            for (int i = 0, size = params.size(); i < size; i++) {
                Param paramObj = params.get(i);
                Object resultObj = dbHelper.selectDb(mCursor, paramObj);
                if (resultObj != null) {
                    Number resultNum = null;
                    switch (paramObj.getType()) {
                        case TYPE_INT:
                        case TYPE_LONG:
                            // startTime / DAY_TIME turns epoch seconds into a day number, and
                            // adding 1 counts both end days.
                            resultNum = ((Integer) resultObj).intValue() /
                                      (Math.abs((int) (startTime / DAY_TIME) - (int) (endTime / DAY_TIME)) + 1) *
                                      DAY_COUNT_OF_MONTH;
                            break;
                        case TYPE_FLOAT:
                            resultNum = ((Float) resultObj).floatValue() /
                                      (Math.abs((int) (startTime / DAY_TIME) - (int) (endTime / DAY_TIME)) + 1) *
                                      DAY_COUNT_OF_MONTH;
                            break;
                        case TYPE_DOUBLE:
                            resultNum = ((Double) resultObj).doubleValue() /
                                      (Math.abs((int) (startTime / DAY_TIME) - (int) (endTime / DAY_TIME)) + 1) *
                                      DAY_COUNT_OF_MONTH;
                            break;
                        default:
                            break;
                    }

                    paramObj.setValue(String.valueOf(resultNum));
                }
                paramList.add(paramObj);
            }
        }
        return paramList;
    }

    /**
     * Sets each param's value to the text of its column in the current row and appends it to
     * paramList. A null read keeps the param's old value. The params are changed in place, so the
     * caller's list sees the same objects.
     */
    private void updateParamListOfNotNormalization(List<Param> params, PerfDbHelper dbHelper, Cursor mCursor,
            List<Param> paramList) {
        for (int i = 0, size = params.size(); i < size; i++) {
            Param paramObj = params.get(i);
            Object resultObj = dbHelper.selectDb(mCursor, paramObj);
            if (resultObj != null) {
                String resultStr = String.valueOf(resultObj);
                paramObj.setValue(resultStr);
            }
            paramList.add(paramObj);
        }

    }

    /**
     * Wraps one SQLiteDatabase handle, either mTempDb or one opened through openDb, and never
     * closes it itself.
     */
    public class PerfDbHelper {
        private SQLiteDatabase mDb;

        public PerfDbHelper(SQLiteDatabase db) {
            this.mDb = db;
        }

        /**
         * Opens the database read-only. On failure the old handle, which is null when constructed
         * with null, is returned.
         */
        public SQLiteDatabase openDb(String path) {
            try {
                mDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                Log.e(TAG, "open DB failed");
            }
            return mDb;
        }

        /**
         * delete a table from database
         *
         * @param table table
         * @return boolean
         */
        public boolean isSuccessDeleteTable(final String table) {
            if (table == null) {
                return false;
            }

            if (mDb == null) {
                return false;
            }

            String sql = "drop table " + table.trim();
            try {
                mDb.execSQL(sql);
            } catch (SQLiteException e) {
                Log.e(TAG, "delete table failed");
                return false;
            }

            return true;
        }

        /**
         * create table
         *
         * @param params params
         * @return boolean
         */
        public boolean isSuccessCreateTable(final List<Param> params, String table) {
            if (mDb == null) {
                return false;
            }
            final StringBuffer sql = new StringBuffer(INIT_LIST_SIZE);
            sql.append("CREATE TABLE ").append(table);
            sql.append(" (_ID integer primary key autoincrement");

            for (int i = 0, size = params.size(); i < size; i++) {
                Param param = params.get(i);
                sql.append(", ").append(param.getKey()).append(" ").append(param.getType());
                // The type is appended as given but compared in lowercase, so "INT" also receives
                // the default 0.
                String keyType = param.getType().toLowerCase(Locale.ENGLISH);
                if (TYPE_STRING.equals(keyType) || TYPE_TEXT.equals(keyType)) {
                    sql.append(" NOT NULL DEFAULT ''");
                }
                if (TYPE_INT.equals(keyType) || TYPE_LONG.equals(keyType)
                        || TYPE_INTEGER.equals(keyType)) {
                    sql.append(" NOT NULL DEFAULT 0");
                }
            }
            sql.append(");");

            try {
                mDb.execSQL(String.valueOf(sql));
            } catch (SQLiteException e) {
                Log.e(TAG, "create table failed");
                return false;
            }

            return true;
        }

        /**
         * check the querying database to see if a table exists
         *
         * @param table table
         * @return boolean
         */
        public boolean isTableExist(final String table) {
            int count = 0;
            Cursor cursor = null;
            if (table == null) {
                return false;
            }
            try {
                if (mDb == null) {
                    return false;
                }
                String sql = "select count(*) as c from Sqlite_master " + "where type ='table' and name = ?";
                SQLiteStatement sqliteStatement = mDb.compileStatement(sql);
                sqliteStatement.bindString(1, table.trim());
                cursor = mDb.rawQuery(sql, new String[] {table.trim()});
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "table not exists");
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (SQLiteException e) {
                        Log.e(TAG, "cursor close failed");
                    }
                }

            }

            return (count > 0);
        }

        /**
         * Runs a raw query with the arguments bound positionally. A null SQL string, null handle
         * or SQLite error gives an empty Optional.
         */
        private Optional<Cursor> getAllContacts(String sql, String[] args) {
            Cursor res = null;
            if (sql != null && mDb != null) {
                try {
                    if (args != null && args.length > 0) {
                        SQLiteStatement stmt = mDb.compileStatement(sql);
                        for (int i = 0; i < args.length; i++) {
                            stmt.bindString(i + 1, args[i]);
                        }
                    }
                    res = mDb.rawQuery(sql, args);
                } catch (SQLiteException e) {
                    Log.e(TAG, "select db content fail.");
                }
            }
            return Optional.ofNullable(res);
        }

        /**
         * 根据table获取所有的col字段名称
         *
         * @param table table
         * @return List
         */
        public List<String> getAllColNameByTable(final String table) {
            List<String> list = null;
            if (mDb != null && isTableExist(table)) {
                list = new ArrayList<String>(INIT_LIST_SIZE);
                String sql = "PRAGMA table_info(" + table + ")";
                try {
                    Cursor c = mDb.rawQuery(sql, null);
                    while (c.moveToNext()) {
                        String name = c.getString(c.getColumnIndex("name"));
                        list.add(name.toLowerCase(Locale.ROOT));
                    }

                    c.close();
                } catch (SQLiteException e) {
                    Log.e(TAG, "get table all colName fail");
                }
            }
            return list;
        }

        /**
         * Reads the column named by the param's key from the cursor's current row, choosing the
         * Java type from the declared type. int, integer and long are all read through getInt and
         * returned as Integer. An unknown type or null argument returns null.
         */
        public Object selectDb(Cursor mCursor, Param param) {
            Object resultObj = null;
            if (mCursor == null || param == null) {
                return resultObj;
            }

            try {
                String type = param.getType().toString().trim().toLowerCase(Locale.ROOT);
                String key = param.getKey().toString().trim();

                if (TYPE_STRING.equals(type) || TYPE_TEXT.equals(type) || TYPE_CHAR.equals(type)) {
                    String tempStr = mCursor.getString(mCursor.getColumnIndex(key));
                    resultObj = tempStr;
                } else if (TYPE_INT.equals(type) || TYPE_INTEGER.equals(type) || TYPE_LONG.equals(type)) {
                    Integer tempNum = mCursor.getInt(mCursor.getColumnIndex(key));
                    resultObj = tempNum;
                } else if (TYPE_FLOAT.equals(type)) {
                    Float tempFloat = mCursor.getFloat(mCursor.getColumnIndex(key));
                    resultObj = tempFloat;
                } else if (TYPE_DOUBLE.equals(type)) {
                    Double tempDouble = mCursor.getDouble(mCursor.getColumnIndex(key));
                    resultObj = tempDouble;
                } else {
                    Log.w(TAG, "illegal type");
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "select data error");
            }

            return resultObj;
        }
    }
}
