/*
 * Holds one recorded event: an integer id, its occurrence time as a string, and a parameter
 * string. getParamJson parses that string into a JSONObject when asked.
 */
package com.huawei.hwdetectrepair.commonlibrary.faulttree;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件信息类。
 *
 */
public class Event {
    private static final String TAG = "Event";
    /**
     * 事件ID
     */
    private int mEventId;

    /**
     * 事件发生时间
     */
    private String mOccurrenceTime;

    /**
     * 事件参数
     */
    private String mParam;

    public Event(int eventId, String occurrenceTime, String param) {
        mEventId = eventId;
        mOccurrenceTime = occurrenceTime;
        mParam = param;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        mOccurrenceTime = occurrenceTime;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public Optional<JSONObject> getParamJson() {
        // A null or empty param yields an empty Optional and no parsing is attempted.
        if (TextUtils.isEmpty(mParam)) {
            return Optional.empty();
        }
        JSONObject object;
        try {
            // The string is parsed again on each call, so a later setParam shows up here.
            // Malformed JSON is logged and also gives an empty Optional, so callers cannot tell it
            // apart from a missing param.
            object = new JSONObject(mParam);
        } catch (JSONException e) {
            Log.e(TAG, "json error.");
            object = null;
        }
        return Optional.ofNullable(object);
    }
}
