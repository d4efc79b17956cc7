package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event class.
 */
public class Event {
    private static final String TAG = "Event";

    private int mEventId;
    private String mOccurrenceTime;
    private String mParam;

    /**
     * Construct a no format Event object
     *
     * @param eventId Event id
     * @param occurrenceTime Event occurs time
     * @param param Event parameter
     */
    public Event(int eventId, String occurrenceTime, String param) {
        mEventId = eventId;
        mOccurrenceTime = occurrenceTime;
        mParam = param;
    }

    /**
     * Get Event id
     *
     * @return Event id
     */
    public int getEventId() {
        return mEventId;
    }

    /**
     * Set Event id
     *
     * @param eventId  Event id.
     */
    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    /**
     * Get Event occurs time
     *
     * @return Event occurs time
     */
    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    /**
     * Set Event occurs time
     *
     * @param occurrenceTime Event occurs time
     */
    public void setOccurrenceTime(String occurrenceTime) {
        mOccurrenceTime = occurrenceTime;
    }

    /**
     * Get Event parameter
     *
     * @return Event parameter
     */
    public String getParam() {
        return mParam;
    }

    /**
     * Set Event parameter
     *
     * @param param Event parameter
     */
    public void setParam(String param) {
        mParam = param;
    }

    /**
     * Get paramJsonObject from param
     *
     * @return JSONObject
     */
    public Optional<JSONObject> getParamJson() {
        // A null or empty param returns empty at once without trying to parse.
        if (TextUtils.isEmpty(mParam)) {
            return Optional.empty();
        }
        JSONObject jsonObject = null;
        try {
            // Malformed JSON is logged and swallowed, so callers get the same empty result for bad
            // text as for no text.
            jsonObject = new JSONObject(mParam);
        } catch (JSONException e) {
            Log.e(TAG, "[getParamJson] JSONException");
        }
        // ofNullable because jsonObject is still null when parsing failed.
        return Optional.ofNullable(jsonObject);
    }
}
