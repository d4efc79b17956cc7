/*
 * Turns the extras of a remote start-service intent into the JSON payload that the
 * ForwardServiceProxy base class forwards. getExtra reads an integer start type and an optional
 * verify code, wraps each one with JsonUtils.getParamJson into an array, and stores that array's
 * string form under the task name. A null intent, missing extras, a missing start type or a JSON
 * error all yield an empty string.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.remoteservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.proxy.JsonUtils;
import com.huawei.hwdetectrepair.proxy.service.ForwardServiceProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * proxy forwarding remote start service requests
 */
public class RemoteStartServicePluggableProxy extends ForwardServiceProxy {
    private static final String TAG = "RemoteStartServicePluggableProxy";

    private static final String TASK_NAME = "remotestartservice";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INTEGER = "integer";

    private static final String EMPTY_STR = "";

    /**
     * Constructor
     *
     * @param realSvc service
     */
    public RemoteStartServicePluggableProxy(Service realSvc) {
        super(realSvc);
    }

    @Override
    protected int getTaskType() {
        return 0;
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected String getExtra(Intent intent) {
        if (intent == null) {
            return EMPTY_STR;
        }
        Bundle extras = intent.getExtras();

        // Presence is checked with get() because getInt() returns 0 for a missing key, which could
        // not be told apart from a real start type of 0.
        if (extras == null || extras.get("start_type") == null) {
            return EMPTY_STR;
        }

        int startType = extras.getInt("start_type");
        String verifyCode = extras.getString("verify_code");
        try {
            JSONArray jsonArray = new JSONArray();
            // The verify code is optional, so the array holds one or two entries; when both are
            // present, verify_code comes before start_type.
            if (verifyCode != null) {
                jsonArray.put(JsonUtils.getParamJson("verify_code", verifyCode, TYPE_STRING));
            }
            jsonArray.put(JsonUtils.getParamJson("start_type", startType, TYPE_INTEGER));
            JSONObject jsonObject = new JSONObject();
            // The array goes in as a string rather than a nested array, giving a shape like
            // {"remotestartservice":"[...]"}.
            jsonObject.put(getTaskName(), jsonArray.toString());
            return jsonObject.toString();
        } catch (JSONException exception) {
            Log.e(TAG, "JSONException");
            return EMPTY_STR;
        }
    }
}
