/*
 * Decides whether logged radio data points to an RF path fault and keeps the verdict in mResult: 0
 * for none, FAIL or FAIL_NON otherwise. All the work runs inside the constructor, so
 * getDetectionResult only reads the stored value. The steps run in a fixed order and any of them
 * can stop the chain: a platform check, collecting up to three recent log dates from the
 * ProtocolTime table, an uplink RA failure check, and finally an RSRP comparison. The date list
 * filled by hasEffectiveDate is state shared with getStartTime and isDataOutDate, so it must be
 * filled before any later step runs.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.ChrUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.utils.HardWareUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判定射频模块是否有故障，1判定为双模版设备故障，2双判定为非双模版设备故障，0为无故障
 */
public class CommunicationCableDetectionTask {
    private static final String TAG = "CableDetect";
    private static final int EVENT_RSRP_OLD = 904200001;
    private static final int EVENT_RSRP = 904200065;
    /**
     * Also passed to DateUtil.getDaysAgoStart as the day count of the ProtocolTime query window,
     * so changing it moves both the fail-count threshold and that window.
     */
    private static final int THRESHOLD_RSRP_FAIL_COUNT = 30;
    /**
     * A sample fails when its two RSRP readings differ by more than this; e.g. RSRP0 of -80 and
     * RSRP1 of -105 differ by 25 and count as failed.
     */
    private static final int THRESHOLD_RSRP_ABS_VALUE = 20;
    private static final int THRESHOLD_RSRP_FAIL_COUNT_2IN1 = 20;
    private static final float THRESHOLD_RSRP_FAIL_RATIO = 0.3f;
    private static final float THRESHOLD_RSRP_FAIL_RATIO_2IN1 = 0.2f;
    private static final int THRESHOLD_RSRP_FAIL_COUNT_RECENT = 10;
    private static final int THRESHOLD_RSRP_FAIL_COUNT_2IN1_RECENT = 10;
    private static final float THRESHOLD_RSRP_FAIL_RATIO_RECENT = 0.4f;
    private static final float THRESHOLD_RSRP_FAIL_RATIO_2IN1_RECENT = 0.3f;
    private static final int LIST_SIZE = 3;
    private static final int LATEST_DATE_INDEX = 0;
    private static final int DAY_MAX = 3;
    private static final String COLUMN_END_TIME = "EndTime";
    private static final int LOG_DB_TIMESTAMP_LENGTH = 10;
    private static final String KEY_RSRP0 = "RSRP0";
    private static final String KEY_RSRP1 = "RSRP1";
    private static final String PACKET_SERVICE_HISI = "PACKET_SERVICE_HISIPARA";
    private static final String LPHYSUBEVENTID_ENVPARA = "LPHYSUBEVENTID_ENVPARA";
    private static final String LPHY_UPANDDOWNLINKCHRINFO = "LPHY_UPANDDOWNLINKCHRINFO";
    private static final String DATATRANSFER_HISIPARA = "DATATRANSFER_HISIPARA";

    /**
     * 检测返回结果
     */
    public static final int FAIL = 1;
    public static final int FAIL_NON = 2;

    private Context mContext;
    /**
     * Stays 0 unless a threshold check assigns FAIL or FAIL_NON.
     */
    private int mResult = 0;
    /**
     * Distinct yyyy-MM-dd dates, newest first because the query sorts by EndTime descending; index
     * 0 is the latest day.
     */
    private List<String> mDateList = new ArrayList<>(LIST_SIZE);
    /**
     * Last index of mDateList, i.e. the oldest collected date; it is 0 when only one date was
     * found.
     */
    private int mEarliestDateIndex;

    /**
     * CommunicationCableDetectionTask
     *
     * @param context
     */
    public CommunicationCableDetectionTask(Context context) {
        mContext = context;
        // Detection runs synchronously here, so constructing the object does database and event
        // queries on the calling thread.
        startDetection();
    }

    private void startDetection() {
        if (!DetectUtil.isHisiPlatform()) {
            Log.d(TAG, "is not hisi platform");
            return;
        }

        if (!hasEffectiveDate()) {
            Log.d(TAG, "get avaliable date error");
            return;
        }

        // 上行RA未失败时不判定RSRP
        if (!isUsRaFail()) {
            Log.d(TAG, "UsRa Normal");
            return;
        }
        // 判定RSRP
        checkRsrpFail();
    }

    /**
     * 获取射频故障检测结果
     *
     * @return result
     */
    public int getDetectionResult() {
        Log.d(TAG, "mResult is " + mResult);
        return mResult;
    }

    /**
     * 查询最近30天内的有效日志，取最新的至多三个日期保存在List中，并判断是否存在有效日期
     *
     * @return check result
     */
    private boolean hasEffectiveDate() {
        DbUtil dbUtil = ChrUtil.openHwRepairHelperDb();
        if (dbUtil == null) {
            Log.d(TAG, "no HwRepairHelper db found!");
            return false;
        }
        if (!dbUtil.isExistsTable("ProtocolTime")) {
            Log.d(TAG, "no ProtocolTime found!");
            return false;
        }
        Cursor cursor = null;
        // Rows are limited to those starting no earlier than the start of the day
        // THRESHOLD_RSRP_FAIL_COUNT days back.
        String timeLimit = DateUtil.getDaysAgoStart(THRESHOLD_RSRP_FAIL_COUNT, "yyyyMMddHHmmss");
        try {
            cursor = dbUtil.query("select * from ProtocolTime"
                    + " where TimeScreenOn > 0 and TimeScreenOn != TimeNormalOos "
                    + "and StartTime >= ? Order By EndTime DESC", new String[] {timeLimit});
            // Several rows can share a day, so only new dates are added, and the loop stops once
            // LIST_SIZE distinct dates are held.
            while (cursor != null && cursor.moveToNext()) {
                String date = cursor.getString(cursor.getColumnIndex(COLUMN_END_TIME));
                date = DateUtil.formatTime(date, "yyyyMMddHHmmss", "yyyy-MM-dd");
                if (!mDateList.contains(date)) {
                    mDateList.add(date);
                }
                if (mDateList.size() == LIST_SIZE) {
                    break;
                }
            }
        } catch (SQLiteException | IllegalStateException e) {
            Log.e(TAG, "read data from Cursor error! ");
            // A read failure abandons the whole detection even if some dates were already
            // collected; the finally block still closes the cursor and the database.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbUtil.closeDb();
        }
        if (mDateList.isEmpty()) {
            Log.d(TAG, "mDateList is empty ");
            return false;
        }
        mEarliestDateIndex = mDateList.size() - 1;
        return true;
    }

    /**
     * Any one of the five RA checks is enough; they are evaluated left to right with
     * short-circuit, all from the start of the oldest collected date.
     */
    private boolean isUsRaFail() {
        return HardWareUtil.checkGsmRaFail(getStartTime(mEarliestDateIndex), mContext)
                || HardWareUtil.checkWcdmaRaFail(getStartTime(mEarliestDateIndex), mContext)
                || HardWareUtil.isLteRaFail(getStartTime(mEarliestDateIndex), mContext)
                || HardWareUtil.checkLteRaFail(getStartTime(mEarliestDateIndex), mContext)
                || HardWareUtil.isNrRaFail(getStartTime(mEarliestDateIndex), mContext);
    }

    private void checkRsrpFail() {
        // Both queries are built the same way apart from the top-level section key, matching the
        // two layouts that getRsrpCountResult accepts.
        String lteJudgeSql = HardWareUtil.stitchingSql(new String[] {
                PACKET_SERVICE_HISI,
                LPHYSUBEVENTID_ENVPARA,
                LPHY_UPANDDOWNLINKCHRINFO,
                KEY_RSRP0,
                KEY_RSRP1
        });

        String nrJudgeSql = HardWareUtil.stitchingSql(new String[] {
                DATATRANSFER_HISIPARA,
                LPHYSUBEVENTID_ENVPARA,
                LPHY_UPANDDOWNLINKCHRINFO,
                KEY_RSRP0,
                KEY_RSRP1
        });

        // 判定最近一天的故障
        List<Event> eventList = HardWareUtil.getEventListBySql(mContext, EVENT_RSRP_OLD,
                getStartTime(0), lteJudgeSql);
        // Old and new RSRP event ids are merged into one list so a single pair of counters covers
        // both.
        eventList.addAll(HardWareUtil.getEventListBySql(mContext, EVENT_RSRP,
                getStartTime(0), nrJudgeSql));
        checkRsrpResult(eventList, 0);
        // A fault found from the latest day alone ends detection; the wider pass runs only when
        // the recent verdict is 0.
        if (mResult > 0) {
            Log.w(TAG, "fault occurred in recent");
            return;
        }

        // 判定出三天内的故障
        eventList = HardWareUtil.getEventListBySql(mContext, EVENT_RSRP_OLD,
                getStartTime(mEarliestDateIndex), lteJudgeSql);
        eventList.addAll(HardWareUtil.getEventListBySql(mContext, EVENT_RSRP,
                getStartTime(mEarliestDateIndex), nrJudgeSql));
        // When only one date was collected, mEarliestDateIndex is 0, so this repeats the same
        // queries and checkRsrpResult again applies the recent thresholds.
        checkRsrpResult(eventList, mEarliestDateIndex);
    }

    private void checkRsrpResult(List<Event> eventList, int index) {
        if (eventList == null || eventList.isEmpty()) {
            Log.d(TAG, "checkRsrpFail eventList is null");
            return;
        }

        int failCount;
        int totalCount;
        // countArray[0] holds failed samples and countArray[1] all usable samples, filled in place
        // by getRsrpCountResult across every event.
        int[] countArray = new int[] {0, 0};
        for (Event event : eventList) {
            // 去掉不是当前日志日期的数据
            if (isDataOutDate(event.getOccurrenceTime())) {
                continue;
            }
            String param = event.getParam();
            if (NullUtil.isNull(param)) {
                continue;
            }
            try {
                getRsrpCountResult(param, countArray);
            } catch (JSONException e) {
                Log.e(TAG, "checkRsrpFail parse");
                // One malformed event aborts the pass and leaves mResult unchanged, discarding the
                // counts already gathered.
                return;
            }
        }

        failCount = countArray[0];
        totalCount = countArray[1];

        Log.d(TAG, "failCount: " + failCount + " totalCount: " + totalCount);
        // The index chooses the thresholds: the latest day uses the recent set and the oldest date
        // the wider set; any other index resets the result to 0.
        if (index == LATEST_DATE_INDEX) {
            mResult = checkResultByRecent(failCount, totalCount);
        } else if (index == mEarliestDateIndex) {
            mResult = checkResult(failCount, totalCount);
        } else {
            mResult = 0;
        }
    }

    private void getRsrpCountResult(String param, int[] countArray)
            throws JSONException {
        JSONObject paramJsonObject = new JSONObject(param);
        // Events carrying PACKET_SERVICE_HISI use that section; all others are read from
        // DATATRANSFER_HISIPARA, and a missing key throws JSONException to the caller.
        String section = paramJsonObject.has(PACKET_SERVICE_HISI)
                ? PACKET_SERVICE_HISI : DATATRANSFER_HISIPARA;
        JSONObject physubObject = paramJsonObject.getJSONObject(section)
                .getJSONObject(LPHYSUBEVENTID_ENVPARA);
        JSONArray phyLinkStateArray = physubObject.getJSONArray(LPHY_UPANDDOWNLINKCHRINFO);
        int count = phyLinkStateArray.length();

        JSONObject phyLinkState;
        for (int i = 0; i < count; i++) {
            phyLinkState = phyLinkStateArray.getJSONObject(i);
            int rsrp1 = phyLinkState.getInt(KEY_RSRP1);
            int rsrp0 = phyLinkState.getInt(KEY_RSRP0);
            // A zero reading on either side drops the sample from both counts.
            if (rsrp1 == 0 || rsrp0 == 0) {
                continue;
            }

            countArray[1]++;
            if (Math.abs(rsrp1 - rsrp0) > THRESHOLD_RSRP_ABS_VALUE) {
                countArray[0]++;
            }
        }
    }

    private int checkResultByRecent(int failCount, int totalCount) {
        // Float division does not throw when totalCount is 0; the totalCount > 0 test keeps such a
        // ratio from deciding the result.
        float failRatio = (float) failCount / totalCount;
        // The FAIL_NON test is tried first; e.g. 12 failed of 35 gives about 0.34, below 0.4 but
        // above 0.3, so FAIL is returned.
        if (failCount >= THRESHOLD_RSRP_FAIL_COUNT_RECENT && totalCount > 0
                && failRatio > THRESHOLD_RSRP_FAIL_RATIO_RECENT) {
            Log.d(TAG, "Non 2-in-1 base rsrp Fault in recent");
            return FAIL_NON;
        } else if (failCount >= THRESHOLD_RSRP_FAIL_COUNT_2IN1_RECENT && totalCount > 0
                && failRatio > THRESHOLD_RSRP_FAIL_RATIO_2IN1_RECENT) {
            Log.d(TAG, "2-in-1 base rsrp Fault in recent");
            return FAIL;
        }
        return 0;
    }

    private int checkResult(int failCount, int totalCount) {
        float failRatio = (float) failCount / totalCount;
        // Same shape with larger counts: 25 failed of 100 gives 0.25, short of 30 failures for
        // FAIL_NON but at least 20 and above 0.2, so FAIL is returned.
        if (failCount >= THRESHOLD_RSRP_FAIL_COUNT && totalCount > 0
                && failRatio > THRESHOLD_RSRP_FAIL_RATIO) {
            Log.d(TAG, "Non 2-in-1 base rsrp Fault");
            return FAIL_NON;
        } else if (failCount >= THRESHOLD_RSRP_FAIL_COUNT_2IN1 && totalCount > 0
                && failRatio > THRESHOLD_RSRP_FAIL_RATIO_2IN1) {
            Log.d(TAG, "2-in-1 base rsrp Fault");
            return FAIL;
        }
        return 0;
    }

    private String getStartTime(int index) {
        String startTime = "";
        // Out-of-range indexes give an empty string rather than throwing.
        if (mDateList.size() > 0 && index >= 0 && index < mDateList.size()) {
            startTime = String.valueOf(DateUtil.dateStrToLong(mDateList.get(index), "yyyy-MM-dd"));
        }

        // Longer values keep their first LOG_DB_TIMESTAMP_LENGTH digits; for a 13-digit value that
        // equals dividing it by 1000.
        if (startTime.length() > LOG_DB_TIMESTAMP_LENGTH) {
            startTime = startTime.substring(0, LOG_DB_TIMESTAMP_LENGTH);
        }
        return startTime;
    }

    /**
     * An event counts as in date only if the leading DATE_END_IDX characters of its occurrence
     * time equal one of the collected dates, not only the date used in the query; null or empty
     * times are treated as out of date.
     */
    private boolean isDataOutDate(String occurrenceTime) {
        if (NullUtil.isNull(occurrenceTime)) {
            return true;
        }
        String date = "";
        if (occurrenceTime.length() > DateUtil.DATE_END_IDX) {
            date = occurrenceTime.substring(0, DateUtil.DATE_END_IDX);
        }

        return !mDateList.contains(date);
    }
}
