/*
 * Builds the extra payload forwarded for the remotediagnosis task, task type 1. getExtra gathers
 * "data" from the intent's extras and optional countryCode and langCode extras. Each is wrapped by
 * JsonUtils.getParamJson with type "string", and the result maps the task name to the array. A
 * missing intent or extras, a JSON error or a bad parcel returns an empty string.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.proxy.JsonUtils;
import com.huawei.hwdetectrepair.proxy.activity.ForwardActivityProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process the RemoteDiagnosisActivity.java as a proxy and forward it to Topic app.
 */
public class RemoteDiagnosisActivityPluggableProxy extends ForwardActivityProxy {
    private static final String TASK_NAME = "remotediagnosis";
    private static final String TYPE_STRING = "string";
    private static final String TAG = "RemoteDiagnosisActivityPluggableProxy";
    private static final String STRING_EMPTY = "";

    /**
     * construction method.
     *
     * @param activity Activity invoked.
     */
    public RemoteDiagnosisActivityPluggableProxy(Activity activity) {
        super(activity);
    }

    @Override
    protected int getTaskType() {
        return 1;
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected String getExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return STRING_EMPTY;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return STRING_EMPTY;
        }
        try {
            // data defaults to "" and is always added last; countryCode and langCode are added
            // only when non-null, so with only countryCode set the array holds countryCode then
            // data.
            String data = bundle.getString("data", "");
            String countryCode = intent.getStringExtra("countryCode");
            String langCode = intent.getStringExtra("langCode");
            JSONArray paraArray = new JSONArray();
            if (countryCode != null) {
                paraArray.put(JsonUtils.getParamJson("countryCode", countryCode, TYPE_STRING));
            }
            if (langCode != null) {
                paraArray.put(JsonUtils.getParamJson("langCode", langCode, TYPE_STRING));
            }
            paraArray.put(JsonUtils.getParamJson("data", data, TYPE_STRING));
            JSONObject extraFiled = new JSONObject();
            // The value is the array's string form, not a nested array, so a reader must parse it
            // a second time.
            extraFiled.put(getTaskName(), paraArray.toString());
            return extraFiled.toString();
        } catch (JSONException exception) {
            Log.e(TAG, "JSONException");
        } catch (BadParcelableException bpe) {
            Log.e(TAG, "intent getExtra error");
        }
        return STRING_EMPTY;
    }
}
