/*
 * Turns a history Event into a read-only record of when it occurred and two integers read from its
 * JSON payload, keeping the defaults 0 and -1 when the event, its time or its payload is absent.
 */
package com.huawei.detectrepair.detectionengine.detections.function.battery.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class PeakCapacityRecord {
    private static final String JSON_KEY_TRIG_COND = "TrigCond";
    private static final String JSON_KEY_USER_SET = "USERSET";
    private static final String TAG = "PeakCapacityRecord";
    private long mOccurrenceTime = 0L;
    private int mTrigCond = -1;
    private int mUserSet = -1;

    /**
     * Each field is filled on its own: with no time string the time stays 0 but the JSON values
     * are still read, and with no payload both integers stay -1 while the time is kept.
     */
    public PeakCapacityRecord(Event event) {
        if (event == null) {
            return;
        }
        if (!NullUtil.isNull(event.getOccurrenceTime())) {
            this.mOccurrenceTime = DateUtil.dateStr2Lng(event.getOccurrenceTime(), "yyyy-MM-dd HH:mm:ss");
        }
        Optional<JSONObject> optParamJson = event.getParamJson();
        if (!optParamJson.isPresent()) {
            return;
        }
        JSONObject paramJson = optParamJson.get();
        this.mTrigCond = getJsonInt(paramJson, "TrigCond");
        this.mUserSet = getJsonInt(paramJson, JSON_KEY_USER_SET);
    }

    /**
     * Returns -1 for a null object, a key NullUtil treats as null, an absent key, or a value
     * getInt cannot convert, so these cases look the same as a stored -1.
     */
    private int getJsonInt(JSONObject jsonObj, String key) {
        if (!(jsonObj == null || NullUtil.isNull(key))) {
            try {
                if (jsonObj.has(key)) {
                    return jsonObj.getInt(key);
                }
            } catch (JSONException e) {
                Log.e(TAG, "getJson Exception");
                return -1;
            }
        }
        return -1;
    }

    public long getOccurrenceTime() {
        return this.mOccurrenceTime;
    }

    public int getTrigCond() {
        return this.mTrigCond;
    }

    public int getUserSet() {
        return this.mUserSet;
    }
}
