/*
 * Forwards the lock-detection screen to a pluggable task, passing the launch intent's extras as a
 * JSON parameter string. getExtra reads optional countryCode and langCode strings and always adds
 * the task id. It wraps them as a JSON object whose single key is the task name and whose value is
 * the array's string form. For example, an intent with only countryCode yields
 * {"lockdetection":"[countryCode param, taskid param]"}.
 */
package com.huawei.hwdetectrepair.proxy.lockdetection;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.proxy.JsonUtils;
import com.huawei.hwdetectrepair.proxy.activity.ForwardActivityProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LockDetectionPluggableProxy related pluggable proxy dealing with shared logics
 */
public class LockDetectionPluggableProxy extends ForwardActivityProxy {
    private static final String TAG = "LockDetectionPluggableProxy";

    private static final String TASK_NAME = "lockdetection";
    private static final String EMPTY_STR = "";
    private static final String TYPE_STRING = "string";

    /**
     * LockDetectionPluggableProxy constructor
     *
     * @param activity host activity
     */
    public LockDetectionPluggableProxy(Activity activity) {
        super(activity);
    }

    @Override
    protected String getExtra() {
        // Returned unchanged when there is no intent or reading or building the JSON fails.
        String param = EMPTY_STR;
        Intent intent = mRealActivity.getIntent();
        if (intent == null) {
            return param;
        }
        try {
            String countryCode = intent.getStringExtra("countryCode");
            String langCode = intent.getStringExtra("langCode");

            JSONArray arrayValue = new JSONArray();
            // Missing extras are left out of the array rather than sent as null entries.
            if (countryCode != null) {
                arrayValue.put(JsonUtils.getParamJson("countryCode", countryCode, TYPE_STRING));
            }
            if (langCode != null) {
                arrayValue.put(JsonUtils.getParamJson("langCode", langCode, TYPE_STRING));
            }
            // The task id is added every time, after the optional locale entries.
            arrayValue.put(JsonUtils.getParamJson("taskid", mTaskId, "integer"));

            JSONObject json = new JSONObject();
            // The value is the array serialized to a string, not a nested JSON array.
            json.put(getTaskName(), arrayValue.toString());

            return json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        } catch (BadParcelableException e) {
            Log.e(TAG, "intent getExtra error");
        }
        return param;
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected int getTaskType() {
        return 2;
    }
}
