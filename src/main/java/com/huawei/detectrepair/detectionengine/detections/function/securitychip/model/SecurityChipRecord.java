/*
 * Converts one history event into the time, category and error code that SecurityChipDetection
 * judges. Any value that cannot be read keeps its default (time 0, category -1, error code -1),
 * which isRecordInvalid treats as invalid. The second constructor sets all three fields directly,
 * without any event.
 */
package com.huawei.detectrepair.detectionengine.detections.function.securitychip.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * security chip record
 */
public class SecurityChipRecord {
    private static final String TAG = "SecurityChipRecord";
    private static final String JSON_KEY_CATEGORY = "CATEGORY";
    private static final String JSON_KEY_ERROR_CODE = "ERRCODE";

    /**
     * These defaults are the markers that isRecordInvalid checks for.
     */
    private long mOccurrenceTime = 0L;
    private int mCategory = -1;
    private long mErrorCode = -1L;
    private JSONObject mJsonObject;

    /**
     * A null event leaves every field at its default, so the record is later discarded.
     */
    public SecurityChipRecord(Event event) {
        if (event == null) {
            return;
        }
        if (!NullUtil.isNull(event.getOccurrenceTime())) {
            // The event's time text is parsed with the same pattern that the detection uses to
            // build its query.
            mOccurrenceTime = DateUtil.dateStr2Lng(event.getOccurrenceTime(), "yyyy-MM-dd HH:mm:ss");
        }

        mJsonObject = event.getParamJson().orElse(null);
        // CATEGORY is read as a long and narrowed to int by the cast.
        mCategory = (int) getJsonLong(mJsonObject, JSON_KEY_CATEGORY);
        mErrorCode = getJsonLong(mJsonObject, JSON_KEY_ERROR_CODE);
    }

    public SecurityChipRecord(long occurrenceTime, int category, long errorCode) {
        mOccurrenceTime = occurrenceTime;
        mCategory = category;
        mErrorCode = errorCode;
    }

    /**
     * Returns -1 when the JSON is null, the key is empty, the key is absent or getLong throws. A
     * stored value of -1 therefore looks the same as a missing one.
     */
    private long getJsonLong(JSONObject jsonObject, String key) {
        if (jsonObject == null || NullUtil.isNull(key)){
            return -1L;
        }

        try {
            if (jsonObject.has(key)) {
                return jsonObject.getLong(key);
            }
        }catch (JSONException exception){
            Log.e(TAG, "getJson Exception");
        }
        return -1L;
    }

    public long getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public int getCategory() {
        return mCategory;
    }

    public long getErrorCode() {
        return mErrorCode;
    }

}
