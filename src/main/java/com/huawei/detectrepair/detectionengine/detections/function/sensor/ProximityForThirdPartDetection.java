/*
 * Checks a proximity sensor for a third-party black-screen case by recording fault advice under
 * the Wechat_BlackScreen item. The constructor installs a fault-tree validator whose request JSON
 * supplies an event ID, a day window and a count threshold. For each sensor event, checkSensor
 * first queries the log database for that event in the window. If enough rows exist, a sensor
 * fault is recorded; otherwise the reading is compared with the sensor's maximum range to record
 * blocking. The parsed fields and mResult are shared between the validator and the sensor callback
 * path.
 */
package com.huawei.detectrepair.detectionengine.detections.function.sensor;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.hardware.SensorEvent;

import com.huawei.detectrepair.detectionengine.listener.SensorDetectionListenerInterface;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * proximity detection for third part
 *
 */
public class ProximityForThirdPartDetection extends ProximityDetection {
    private static final String TAG = "ProximityForThirdPartDetection";

    private static final String TREE_TAG = "Application";

    private static final String FAULT_ID_PROXIMITY_SENSOR_FAULT = "847005002";
    private static final String FAULT_ID_PROXIMITY_SENSOR_BLOCKING = "847005003";

    private static final String ADVICE_ID_PROXIMITY_SENSOR_FAULT = "547005002";
    private static final String ADVICE_ID_PROXIMITY_SENSOR_BLOCKING = "547005003";

    /**
     * Private codes passed to setTestResult, separate from the 0 and 1 this class writes to
     * mResult.
     */
    private static final int SENSOR_BLOCKING = 0x64;
    private static final int SENSOR_FAULT = 0xC8;
    private static final String EVENT_ID = "EventId";
    private static final String DAY = "Day";
    private static final String TIMES = "Times";
    private static final int MS = 1000;
    /**
     * Seconds in one day; isProximitySensorFault multiplies mDay by it to size the look-back
     * window.
     */
    private static final int TIME_CONVERSION = 60 * 60 * 24;

    /**
     * Set by isHitFaultId from the fault-tree request and read by isProximitySensorFault; until
     * set they stay 0.
     */
    private long mEventId;
    private long mDay;
    private long mTimes;

    /**
     * Turned false only when the log database shows enough matching events; getTestResult reports
     * it.
     */
    private boolean mIsDetectSuccess = true;

    /**
     * construct method
     *
     * @param context Context
     * @param detectFlag detect flag
     * @param faultTreeInstance fault tree instance
     */
    public ProximityForThirdPartDetection(Context context, int detectFlag, final FaultTreeInstance faultTreeInstance) {
        super(context, detectFlag);
        // The validator matches only the sensor-fault ID, and as a side effect loads the query
        // parameters used by isProximitySensorFault.
        faultTreeInstance.setInterfaceRuleValidator(new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String requestJson, String faultId, String result) {
                return isHitFaultId(requestJson, faultId);
            }

            @Override
            public boolean validateFault(String requestJson) {
                // A request without a fault ID never matches.
                return false;
            }
        });

        // The located root cause is recorded with this item's fault tree details.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails("Wechat_BlackScreen",
            faultTreeInstance.getNormalDetectionResult(TREE_TAG).getFaultTrees());
    }


    @Override
    protected void checkSensor(SensorEvent event, SensorDetectionListenerInterface listener) {
        // Blocking is checked only when the event history shows no fault, so one event records at
        // most one of the two advices.
        if (!isProximitySensorFault()) {
            checkProximitySensorBlocking(event);
        }
    }

    @Override
    protected void setTestResult(int mResult) {
        // Only the two private codes record advice; other values, such as the 1 or -1 the base
        // class passes, record nothing.
        switch (mResult) {
            case SENSOR_BLOCKING:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                    addFaultAdvice("Wechat_BlackScreen", FAULT_ID_PROXIMITY_SENSOR_BLOCKING
                    , ADVICE_ID_PROXIMITY_SENSOR_BLOCKING, 3);
                break;

            case SENSOR_FAULT:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                    addFaultAdvice("Wechat_BlackScreen", FAULT_ID_PROXIMITY_SENSOR_FAULT
                    , ADVICE_ID_PROXIMITY_SENSOR_FAULT, 3);
                break;

            default:
                break;
        }
    }

    @Override
    public int startCheck(Context context) {
        return super.startCheck(context);
    }

    private boolean isHitFaultId(String requestJson, String faultId) {
        boolean ret = false;
        // Example: faultId 847005002 with {"EventId":"12","Day":"2","Times":"3"} sets 12, 2 and 3
        // and returns true; any other faultId returns false and leaves the fields unchanged.
        if (FAULT_ID_PROXIMITY_SENSOR_FAULT.equals(faultId)) {
            ret = true;
            try {
                JSONObject jsonObject = new JSONObject(requestJson);
                // For a missing key optString returns an empty string, which parseLong rejects.
                // Fields parsed before the failing one keep their new values, and the method still
                // returns true.
                mEventId = Long.parseLong(jsonObject.optString(EVENT_ID));
                mDay = Long.parseLong(jsonObject.optString(DAY));
                mTimes = Long.parseLong(jsonObject.optString(TIMES));
            } catch (JSONException exception) {
                Log.e(TAG, "json error");
            } catch (NumberFormatException numberFormatException) {
                Log.e(TAG, "number format error");
            }
        }
        return ret;
    }

    private void checkProximitySensorBlocking(SensorEvent event) {
        if (NullUtil.isNull(event)) {
            return;
        }
        if (NullUtil.isNull(event.values) || NullUtil.isNull(event.sensor)) {
            return;
        }
        if (event.values.length <= 0) {
            return;
        }

        float distance = event.values[0];
        float maxRange = event.sensor.getMaximumRange();
        // A reading below the maximum range means something is near. A reading equal to it counts
        // as clear.
        if (distance < maxRange) {
            mResult = 0;
            setTestResult(SENSOR_BLOCKING);
        }
    }

    private boolean isProximitySensorFault() {
        boolean result = false;
        DbUtil dbUtil = new DbUtil("/data/log/log.db");
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "database closed");
            return false;
        }
        long currentTimeSeconds = System.currentTimeMillis() / MS;
        // Example: mDay 2 gives 172800 seconds, so only rows whose occurrence_time is at or after
        // now minus 172800 are counted.
        long subTime = mDay * TIME_CONVERSION;
        try (Cursor cursor = dbUtil
            .query("select ei.event_id,ei.occured_times,ef.occurrence_time "
                    + "from event_info ei left join event_info_flow ef on ei._ID = "
                    + "ef.event_pid where event_id = ? and ef.occurrence_time >= ?",
                new String[]{String.valueOf(mEventId), String.valueOf(currentTimeSeconds - subTime)})) {
            if (NullUtil.isNull(cursor)) {
                Log.e(TAG, "empty query result.");
                return false;
            }
            if (cursor.getCount() == 0) {
                Log.e(TAG, "empty query result.");
                return false;
            }
            // Each joined row is one occurrence in the window. With mTimes 3, two rows return
            // false and three rows record the fault.
            if (cursor.getCount() < mTimes) {
                Log.e(TAG, "condition not met");
                return false;
            }
            result = true;
            mResult = 1;
            mIsDetectSuccess = false;
            setTestResult(SENSOR_FAULT);
        } catch (SQLException exception) {
            Log.e(TAG, "SQLException occur");
        } finally {
            // This runs on every exit from the try, including the early returns, so the database
            // opened above is always closed.
            dbUtil.closeDb();
        }
        return result;
    }

    public boolean getTestResult() {
        return mIsDetectSuccess;
    }
}
