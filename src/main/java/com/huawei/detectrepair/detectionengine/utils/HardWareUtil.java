package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query for hiview database
 *
 */
public class HardWareUtil {
    /**
     * Most hiview RA-failure events are matched on two things: an EVENT_ID prefix, and the
     * presence of the JSON keys that the matching parser later reads. If a parser starts reading a
     * new key, add that key to the stitchingSql keyword list as well, so the prefilter still
     * returns those rows.
     */
    private static final String TAG = "HardWareUtil";

    /**
     * One event ID carries the GSM, WCDMA and LTE reports. The keyword list, not the ID, decides
     * which report a query selects. In this event the report sits inside
     * PROTOCOL_STATISTICAL_HISIPARA, so callers parse it with TYPE_DEFAULT.
     */
    public static final int EVENT_US_RA_FAIL = 904200019;
    private static final int EVENT_WCDMA_RA_FAIL = 904200114;
    private static final int EVENT_NR_RA_FAIL = 904200116;
    private static final int EVENT_LTE_RA_FAIL = 904200112;
    private static final int EVENT_RF_ABNORMAL = 904200022;
    private static final String QC_RF_MIPI_DEVICE_INFO = "QC_RF_MIPI_DEVICE_INFO";
    private static final String DEVICE_ERROR_CODE = "DEVICEERRCODE";
    private static final int WEEK_DAY_OF_DETECT = 7;
    private static final String NR_RA_FAIL_REPORT = "NRRAFAILREPORT";
    private static final String RA_COUNT = "RACOUNT";
    private static final String CELL_ID = "CELLID";
    private static final int INITIAL_SET_LENGTH = 10;
    private static final int INITIAL_LIST_LENGTH = 16;
    private static final int VALUE_RA_FAIL = 24;
    private static final int NUM_CELLID = 2;
    private static final String US_CELLID = "USCELLID";
    private static final String ULRAFAILCNT_ABOVE_THRESHOLD = "ULRAFAILCNTABOVETHRESHOLD";
    private static final String ULSERV_CELLID_ENTITY = "ULSERVCELLIDENTITY";
    private static final String GSM_RA_FAIL_REPORT = "GSMRAFAILREPORT";
    private static final String LTE_RA_FAIL_REPORT = "LTERAFAILREPORT";
    private static final String PROTOCOL_STATISTICAL_HISIPARA = "PROTOCOL_STATISTICAL_HISIPARA";
    private static final String USRAFAIL_GOOD_CELLCNT = "USRAFAILGOODCELLCNT";
    private static final String USPHYCELLID = "USPHYCELLID";
    private static final String WCDMA_RA_FAIL_REPORT = "WCDMARAFAILREPORT";
    /**
     * These three pieces join into clauses such as: event_info.extra like "%A%" and
     * event_info.extra like "%B%".
     */
    private static final String SQL_LIKE_START = "event_info.extra like \"%";
    private static final String SQL_LIKE = "%\" and event_info.extra like \"%";
    private static final String SQL_LIKE_END = "%\"";
    private static final String SQL_PERCENT = "%";
    private static final int VALUE_RA_FAIL_NR = 12;
    private static final int TYPE_NEW_VERSION = 1;
    private static final int TYPE_DEFAULT = 0;
    /**
     * There are two placeholders: an EVENT_ID LIKE pattern and the exclusive lower bound on
     * OCCURRENCE_TIME. Rows whose version name contains -BD are always left out. Extra conditions
     * are appended after the last clause with " and ".
     */
    private static final String EVENT_LIST_SELECTION = "select event_info.EVENT_ID,event_info.EXTRA,"
            + "event_info_flow.OCCURRENCE_TIME,event_version.VERSION_NAME from event_info_flow "
            + "left join event_info on event_info_flow.EVENT_PID = event_info._ID "
            + "left join event_version on event_info.version_id = event_version._ID "
            + "where event_info.EVENT_ID like ?and event_version.VERSION_NAME not like '%-BD%' "
            + "and event_info_flow.OCCURRENCE_TIME > ?";
    private static final String EVENT_DATABASE = "/data/log/log.db";
    private static final String EVENT_LIST_ORDER = "occurrence_time";

    private HardWareUtil() {
    }

    /**
     * Check if cell ra failure in detect timestamp
     *
     * @param startTimestamp start timestamp of detect
     * @param endTimestamp end timestamp of detect
     * @param context current application context
     * @return true:query success,there is ra_fail;false:query failed or query data is empty
     *         or the query result doesnt match condition
     */
    public static boolean isNrRaFail(String startTimestamp, String endTimestamp, Context context) {
        // The time window is exclusive at both ends: start < OCCURRENCE_TIME < end.
        return isNrRaFailImpl(getEventListBySqlEndTime(context,
                EVENT_NR_RA_FAIL, startTimestamp, endTimestamp,
                stitchingSql(new String[]{
                        NR_RA_FAIL_REPORT, RA_COUNT, CELL_ID
                })));
    }

    /**
     * Check if cell ra failure in detect timestamp
     *
     * @param startTimestamp start timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail;false:query failed or query data is empty
     * or the query result doesnt match condition
     */
    public static boolean isNrRaFail(String startTimestamp, Context context) {
        return isNrRaFailImpl(getEventListBySql(context, EVENT_NR_RA_FAIL,
                startTimestamp,
                stitchingSql(new String[]{
                        NR_RA_FAIL_REPORT, RA_COUNT, CELL_ID
                })));
    }

    /**
     * The result is true only when the events span at least NUM_CELLID (2) distinct cell IDs and
     * their RACOUNT values sum to at least VALUE_RA_FAIL_NR (12). For example, events from cells
     * 5, 5 and 7 with counts 4, 4 and 4 give 2 cells and a sum of 12, which is true. A single cell
     * with a count of 50 is false.
     */
    private static boolean isNrRaFailImpl(List<Event> eventList) {
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "isNrRaFail eventList is null");
            return false;
        }

        Set<Integer> cellidSet = new HashSet<>(INITIAL_SET_LENGTH);
        String extra;
        int radioAccessCnt = 0;
        JSONObject subJsonObj;
        for (Event event : eventList) {
            extra = event.getParam();
            // Events with no extra are skipped and add nothing to either the cell count or the
            // sum.
            if (NullUtil.isNull(extra)) {
                continue;
            }

            try {
                subJsonObj = new JSONObject(extra);
                subJsonObj = subJsonObj.getJSONObject(NR_RA_FAIL_REPORT);
                // The count is added before the cell ID is read. An event that has RACOUNT but no
                // CELLID therefore still raises the sum, even though it adds no cell.
                radioAccessCnt = radioAccessCnt + subJsonObj.getInt(RA_COUNT);
                cellidSet.add(subJsonObj.getInt(CELL_ID));
            } catch (JSONException e) {
                Log.e(TAG, "isNrRaFail parse");
            }
        }

        Log.d(TAG, "nr cell has:" + cellidSet.size() + ", cnt: " + radioAccessCnt);

        if (cellidSet.size() >= NUM_CELLID && radioAccessCnt >= VALUE_RA_FAIL_NR) {
            return true;
        }
        return false;
    }

    /**
     * Check if cell ra failure in detect timestamp
     *
     * @param startTimestamp start timestamp of detect
     * @param endTimestamp   end timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail;false:query failed or query data is empty
     *         or the query result doesn't match condition
     */
    public static boolean isLteRaFail(String startTimestamp, String endTimestamp, Context context) {
        return isLteRaFailInner(getEventListBySqlEndTime(context,
                EVENT_LTE_RA_FAIL, startTimestamp, endTimestamp,
                stitchingSql(new String[]{
                        LTE_RA_FAIL_REPORT, USRAFAIL_GOOD_CELLCNT, USPHYCELLID
                })), TYPE_NEW_VERSION);
    }

    /**
     * Check if cell ra failure in detect timestamp
     *
     * @param startTimestamp start timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail;false:query failed or query data is empty
     * or the query result doesn't match condition
     */
    public static boolean isLteRaFail(String startTimestamp, Context context) {
        return isLteRaFailInner(getEventListBySql(context, EVENT_LTE_RA_FAIL, startTimestamp,
                stitchingSql(new String[]{
                        LTE_RA_FAIL_REPORT, USRAFAIL_GOOD_CELLCNT, USPHYCELLID
                })), TYPE_NEW_VERSION);
    }

    /**
     * A type of TYPE_NEW_VERSION reads LTERAFAILREPORT at the top level of extra. Any other type
     * expects it nested inside PROTOCOL_STATISTICAL_HISIPARA. The type must match the keyword list
     * that was used to query. The threshold is at least 2 distinct cells and a summed
     * USRAFAILGOODCELLCNT of at least 24.
     */
    private static boolean isLteRaFailInner(List<Event> eventList, int type) {
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "isLteRaFailInner eventList is null");
            return false;
        }

        String extra;
        JSONObject subJsonObj;
        Set<Integer> cellidSet = new HashSet<>(INITIAL_SET_LENGTH);
        int radioAccessCnt = 0;
        for (Event event : eventList) {
            extra = event.getParam();
            if (NullUtil.isNull(extra)) {
                continue;
            }
            try {
                if (type == TYPE_NEW_VERSION) {
                    subJsonObj = new JSONObject(extra);
                    subJsonObj = subJsonObj.getJSONObject(LTE_RA_FAIL_REPORT);
                } else {
                    subJsonObj = new JSONObject(extra);
                    subJsonObj = subJsonObj.getJSONObject(PROTOCOL_STATISTICAL_HISIPARA);
                    subJsonObj = subJsonObj.getJSONObject(LTE_RA_FAIL_REPORT);
                }

                // As in the NR check, the count is summed before the cell ID is read. A report
                // that lacks USPHYCELLID still contributes its count.
                radioAccessCnt = radioAccessCnt + subJsonObj.getInt(USRAFAIL_GOOD_CELLCNT);
                cellidSet.add(subJsonObj.getInt(USPHYCELLID));
            } catch (JSONException e) {
                Log.e(TAG, "isLteRaFailInner parse");
            }
        }

        Log.d(TAG, "lte cell has:" + cellidSet.size() + ", cnt: " + radioAccessCnt);

        if (cellidSet.size() >= NUM_CELLID && radioAccessCnt >= VALUE_RA_FAIL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if MIPI device error in detect cycle
     *
     * @return boolean true:query success, there is mipi_device_error;false:query failed
     *         or query data is empty
     */
    public static boolean hasMipiDeviceErr() {
        // The window starts at the value DateUtil derives from WEEK_DAY_OF_DETECT (7) and has no
        // end bound.
        String startTimestamp = getStartTime();
        String sql = stitchingSql(new String[]{
                QC_RF_MIPI_DEVICE_INFO, DEVICE_ERROR_CODE
        });
        List<Event> eventList = getEventListBySql(BaseApplication.getAppContext(), EVENT_RF_ABNORMAL,
                startTimestamp, sql);
        // Only the presence of a matching event matters here. Its extra is never parsed, so a
        // single event is enough to return true.
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "mipi eventList is null");
            return false;
        }
        return true;
    }

    /**
     * count the radio access failure reported in detect cycle
     *
     * @param startTimestamp start timestamp of detect
     * @param endTimestamp   end timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail greater than threshold;
     *          false:query failed or query data is empty or the query result
     *           doesn't match condition
     */
    public static boolean checkLteRaFail(String startTimestamp, String endTimestamp,
                                         Context context) {
        // This reads the LTE report from the shared EVENT_US_RA_FAIL event, so it needs the nested
        // layout (TYPE_DEFAULT), unlike isLteRaFail.
        return isLteRaFailInner(getEventListBySqlEndTime(context,
                EVENT_US_RA_FAIL, startTimestamp, endTimestamp,
                stitchingSql(new String[]{
                        PROTOCOL_STATISTICAL_HISIPARA, LTE_RA_FAIL_REPORT, USRAFAIL_GOOD_CELLCNT,
                        USPHYCELLID
                })), TYPE_DEFAULT);
    }

    /**
     * count the radio access failure reported in detect cycle
     *
     * @param startTimestamp start timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail greater than threshold;
     *          false:query failed or query data is empty or the query result
     *          doesn't match condition
     */
    public static boolean checkLteRaFail(String startTimestamp, Context context) {
        return isLteRaFailInner(getEventListBySql(context, EVENT_US_RA_FAIL, startTimestamp,
                stitchingSql(new String[]{
                         PROTOCOL_STATISTICAL_HISIPARA, LTE_RA_FAIL_REPORT,
                        USRAFAIL_GOOD_CELLCNT, USPHYCELLID
                })), TYPE_DEFAULT);
    }

    /**
     * count the radio access failure reported in detect cycle
     *
     * @param startTimestamp start timestamp of detect
     * @param endTimestamp   end timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail greater than threshold;
     *          false:query failed or query data is empty or the query result
     *          doesn't match condition
     */
    public static boolean checkWcdmaRaFail(String startTimestamp, String endTimestamp,
                                           Context context) {
        return isWcdmaRaFailInner(getEventListBySqlEndTime(context,
                EVENT_US_RA_FAIL, startTimestamp, endTimestamp,
                stitchingSql(new String[]{
                        PROTOCOL_STATISTICAL_HISIPARA,
                        WCDMA_RA_FAIL_REPORT, ULRAFAILCNT_ABOVE_THRESHOLD, ULSERV_CELLID_ENTITY
                })), TYPE_DEFAULT);
    }

    /**
     * count the radio access failure reported in detect cycle
     *
     * @param startTimestamp start timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail greater than threshold;
     *          false:query failed or query data is empty or the query result
     *          doesn't match condition
     */
    public static boolean checkWcdmaRaFail(String startTimestamp, Context context) {
        return isWcdmaRaFailInner(getEventListBySql(context, EVENT_US_RA_FAIL, startTimestamp,
                stitchingSql(new String[]{
                        PROTOCOL_STATISTICAL_HISIPARA, WCDMA_RA_FAIL_REPORT,
                        ULRAFAILCNT_ABOVE_THRESHOLD, ULSERV_CELLID_ENTITY
                })), TYPE_DEFAULT);
    }

    /**
     * The layout switch works as in isLteRaFailInner. The result is true with at least 2 distinct
     * ULSERVCELLIDENTITY values and a summed ULRAFAILCNTABOVETHRESHOLD of at least 24.
     */
    private static boolean isWcdmaRaFailInner(List<Event> eventList, int typeNew) {
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "isWcdmaRaFailInner eventList is null");
            return false;
        }

        String extra;
        JSONObject subJsonObj;
        Set<Integer> cellidSet = new HashSet<>(INITIAL_SET_LENGTH);
        int radioAccessCnt = 0;
        for (Event event : eventList) {
            extra = event.getParam();
            if (NullUtil.isNull(extra)) {
                continue;
            }
            try {
                if (typeNew == TYPE_NEW_VERSION) {
                    subJsonObj = new JSONObject(extra);
                    subJsonObj = subJsonObj.getJSONObject(WCDMA_RA_FAIL_REPORT);
                } else {
                    subJsonObj = new JSONObject(extra);
                    subJsonObj = subJsonObj.getJSONObject(PROTOCOL_STATISTICAL_HISIPARA);
                    subJsonObj = subJsonObj.getJSONObject(WCDMA_RA_FAIL_REPORT);
                }

                radioAccessCnt = radioAccessCnt + subJsonObj.getInt(ULRAFAILCNT_ABOVE_THRESHOLD);
                cellidSet.add(subJsonObj.getInt(ULSERV_CELLID_ENTITY));
            } catch (JSONException e) {
                Log.e(TAG, "isWcdmaRaFailInner parse");
            }
        }

        Log.d(TAG, "Wcdma cell has:" + cellidSet.size() + ",cnt:" + radioAccessCnt);

        if (cellidSet.size() >= NUM_CELLID && radioAccessCnt >= VALUE_RA_FAIL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if cell ra failure in detect timestamp
     *
     * @param startTimestamp start timestamp of detect
     * @param endTimestamp   end timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail greater than threshold;
     *          false:query failed or query data is empty or the query result
     *           doesn't match condition
     */
    public static boolean isWcdmaRaFail(String startTimestamp, String endTimestamp,
                                        Context context) {
        return isWcdmaRaFailInner(getEventListBySqlEndTime(context, EVENT_WCDMA_RA_FAIL, startTimestamp,
                endTimestamp,
                stitchingSql(new String[]{
                        WCDMA_RA_FAIL_REPORT, ULRAFAILCNT_ABOVE_THRESHOLD,
                        ULSERV_CELLID_ENTITY
                })), TYPE_NEW_VERSION);
    }

    /**
     * Check if cell ra failure in detect timestamp
     *
     * @param startTimestamp start timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail greater than threshold;
     *          false:query failed or query data is empty or the query result
     *           doesn't match condition
     */
    public static boolean isWcdmaRaFail(String startTimestamp, Context context) {
        return isWcdmaRaFailInner(getEventListBySql(context, EVENT_WCDMA_RA_FAIL, startTimestamp,
                stitchingSql(new String[]{
                        WCDMA_RA_FAIL_REPORT, ULRAFAILCNT_ABOVE_THRESHOLD, ULSERV_CELLID_ENTITY
                })), TYPE_NEW_VERSION);
    }

    /**
     * count the radio access failure reported in detect cycle
     *
     * @param startTimestamp start timestamp of detect
     * @param endTimestamp   end timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail greater than threshold;
     *          false:query failed or query data is empty	or the query result
     *          doesn't match condition
     */
    public static boolean checkGsmRaFail(String startTimestamp, String endTimestamp,
                                         Context context) {
        return checkGsmRaFailInner(getEventListBySqlEndTime(context,
                EVENT_US_RA_FAIL, startTimestamp, endTimestamp,
                stitchingSql(new String[]{
                         PROTOCOL_STATISTICAL_HISIPARA, GSM_RA_FAIL_REPORT,
                        ULRAFAILCNT_ABOVE_THRESHOLD, US_CELLID
                })));
    }

    /**
     * count the radio access failure reported in detect cycle
     *
     * @param startTimestamp start timestamp of detect
     * @param context        current application context
     * @return true:query success,there is ra_fail greater than threshold;
     *          false:query failed or query data is empty or the query result
     *          doesn't match condition
     */
    public static boolean checkGsmRaFail(String startTimestamp, Context context) {
        return checkGsmRaFailInner(getEventListBySql(context, EVENT_US_RA_FAIL, startTimestamp,
                stitchingSql(new String[]{
                        PROTOCOL_STATISTICAL_HISIPARA, GSM_RA_FAIL_REPORT,
                        ULRAFAILCNT_ABOVE_THRESHOLD, US_CELLID
                })));
    }

    /**
     * The GSM report only appears nested in PROTOCOL_STATISTICAL_HISIPARA, so there is no type
     * switch. The threshold is at least 2 distinct USCELLID values and a summed count of at least
     * 24.
     */
    private static boolean checkGsmRaFailInner(List<Event> eventList) {
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "checkGsmRaFail eventList is null");
            return false;
        }

        String extra;
        JSONObject subJsonObj;
        Set<Integer> cellidSet = new HashSet<>(INITIAL_SET_LENGTH);
        int radioAccessCnt = 0;
        for (Event event : eventList) {
            extra = event.getParam();
            if (NullUtil.isNull(extra)) {
                continue;
            }
            try {
                subJsonObj = new JSONObject(extra);
                subJsonObj = subJsonObj.getJSONObject(PROTOCOL_STATISTICAL_HISIPARA);
                subJsonObj = subJsonObj.getJSONObject(GSM_RA_FAIL_REPORT);
                radioAccessCnt = radioAccessCnt + subJsonObj.getInt(ULRAFAILCNT_ABOVE_THRESHOLD);
                cellidSet.add(subJsonObj.getInt(US_CELLID));
            } catch (JSONException e) {
                Log.e(TAG, "checkGsmRaFail parse");
            }
        }

        Log.d(TAG, "Gsm cell has:" + cellidSet.size() + ",cnt:" + radioAccessCnt);

        if (cellidSet.size() >= NUM_CELLID && radioAccessCnt >= VALUE_RA_FAIL) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a condition that requires the event extra to contain every keyword
     *
     * @param keyword keywords that the event extra must contain
     * @return sql condition
     */
    public static String stitchingSql(String[] keyword) {
        // For keywords {"A", "B", "C"} the result is: event_info.extra like "%A%" and
        // event_info.extra like "%B%" and event_info.extra like "%C%". An empty array gives like
        // "%%", which matches any non-null extra. Keywords are inserted as given, so % or _ inside
        // a keyword act as LIKE wildcards.
        StringBuilder sql = new StringBuilder(SQL_LIKE_START);
        int length = keyword.length;
        for (int i = 0; i < length; i++) {
            if (i == length - 1) {
                sql.append(keyword[i]);
            } else {
                sql.append(keyword[i]).append(SQL_LIKE);
            }
        }
        sql.append(SQL_LIKE_END);
        return sql.toString();
    }

    /**
     * get event list by sql
     *
     * @param context current application context
     * @param eventId id of the event to query
     * @param startTimestamp start timestamp of detect, ten digits
     * @param sword extra sql condition, may be empty
     * @return event list
     */
    public static List<Event> getEventListBySql(Context context, int eventId,
                                                String startTimestamp, String sword) {
        List<Event> eventList = new ArrayList<>(INITIAL_LIST_LENGTH);
        // startTimestamp must be exactly ten digits, a seconds value. Anything else returns an
        // empty list. Callers always get a list, never null, on these early exits.
        if (NullUtil.isNull(startTimestamp) || startTimestamp.length() != 10
                || !TextUtils.isDigitsOnly(startTimestamp)) {
            Log.e(TAG, "start timestamp error");
            return eventList;
        }
        String selection;
        if (!NullUtil.isNull(sword)) {
            selection = EVENT_LIST_SELECTION + " and " + sword;
        } else {
            selection = EVENT_LIST_SELECTION;
        }

        // Appending % turns the event ID into a prefix match. For example, 904200019 also matches
        // any EVENT_ID that begins with those nine digits.
        String[] selectionArgs = new String[]{
                eventId + SQL_PERCENT,
                startTimestamp
        };

        DbUtil dbUtil = new DbUtil(EVENT_DATABASE);
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "open Db failed!");
            return eventList;
        }
        // LIMIT must come last, after all extra conditions. At most 1000 rows are read, so the
        // sums in the parsers never cover more than 1000 events.
        Cursor cursor = dbUtil.query(selection + " LIMIT 1000", selectionArgs);
        eventList = ObtainEvent.getEventList(context, cursor,
                EVENT_LIST_ORDER);
        return eventList;
    }

    /**
     * get event list by sql
     *
     * @param context current application context
     * @param eventId id of the event to query
     * @param startTimestamp start timestamp of detect, ten digits
     * @param endTimestamp end timestamp of detect
     * @param sword extra sql condition
     * @return event list
     */
    public static List<Event> getEventListBySqlEndTime(Context context, int eventId,
                                                       String startTimestamp, String endTimestamp,
                                                       String sword) {
        // endTimestamp is appended as literal SQL text, not bound as an argument, and it is not
        // checked for ten digits the way the start is. The bound is strictly less than.
        sword += (" and event_info_flow.OCCURRENCE_TIME < " + endTimestamp);
        return getEventListBySql(context, eventId, startTimestamp, sword);
    }

    private static String getStartTime() {
        return DateUtil.getHiviewDbStartTimestamp(WEEK_DAY_OF_DETECT);
    }
}
