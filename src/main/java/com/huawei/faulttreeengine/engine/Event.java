/*
 * Holds one event occurrence: an integer id, its time as given, and an optional parameter string
 * that getParamJson parses into a JSONObject so rule code can read named parameters.
 */
package com.huawei.faulttreeengine.engine;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonbase.Log;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {
    private static final String TAG = "Event";
    private int mEventId;
    private String mOccurrenceTime;
    private String mParam;

    /**
     * Event 构造函数
     *
     * @param eventId        事件id
     * @param occurrenceTime 事件发生时间
     * @param param          事件额外参数
     */
    public Event(int eventId, String occurrenceTime, String param) {
        this.mEventId = eventId;
        this.mOccurrenceTime = occurrenceTime;
        this.mParam = param;
    }

    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }

    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public void setOccurrenceTime(String occurrenceTime) {
        this.mOccurrenceTime = occurrenceTime;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        this.mParam = param;
    }

    /**
     * 将参数直接转换为JSONObject形式，便于获取规则中的参数
     *
     * @return JSON Object
     */
    public Optional<JSONObject> getParamJson() {
        // Null or empty parameters yield an empty Optional without any parse attempt.
        if (TextUtils.isEmpty(this.mParam)) {
            return Optional.empty();
        }
        JSONObject param = null;
        try {
            param = new JSONObject(this.mParam);
        } catch (JSONException exception) {
            Log.e(TAG, "json error.");
        }
        return Optional.ofNullable(param);
    }
}
