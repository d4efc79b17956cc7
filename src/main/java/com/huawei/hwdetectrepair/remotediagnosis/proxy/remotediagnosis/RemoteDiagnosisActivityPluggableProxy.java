/*
 * Builds the extra string that the forwarding activity base class sends for the remotediagnosis
 * task, taken from the launching intent. Optional countryCode and langCode, plus a data value,
 * become parameter objects from JsonUtils.getParamJson in a JSON array. That array's text is
 * stored under the task name key. A missing intent, missing extras, or a JSON or parcel error
 * gives an empty string.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.remotediagnosis;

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
 * 代理类，处理外部传过来的countrycode，langcode,data
 */
public class RemoteDiagnosisActivityPluggableProxy extends ForwardActivityProxy {
    private static final String TASK_NAME = "remotediagnosis";
    private static final String TAG = "RemoteDiagnosisActivityPluggableProxy";
    private static final String TYPE_STRING = "string";
    private static final String STRING_EMPTY = "";

    /**
     * 构造函数
     *
     * @param activity 上下文
     */
    public RemoteDiagnosisActivityPluggableProxy(Activity activity) {
        super(activity);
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
            // data falls back to an empty string, so it is always added to the array, unlike the
            // two codes.
            String data = bundle.getString("data", STRING_EMPTY);
            // Both codes are read straight from the intent. They are null when absent and then
            // left out of the array.
            String countryCode = intent.getStringExtra("countryCode");
            String langCode = intent.getStringExtra("langCode");

            JSONArray itemJsonArray = new JSONArray();
            if (countryCode != null) {
                itemJsonArray.put(JsonUtils.getParamJson("countryCode", countryCode, TYPE_STRING));
            }

            if (langCode != null) {
                itemJsonArray.put(JsonUtils.getParamJson("langCode", langCode, TYPE_STRING));
            }
            itemJsonArray.put(JsonUtils.getParamJson("data", data, TYPE_STRING));

            JSONObject params = new JSONObject();
            // The value is the array's serialized text, not a nested array. For example, with only
            // data present the result is {"remotediagnosis":"[...]"}, with the inner JSON escaped
            // as a string.
            params.put(getTaskName(), itemJsonArray.toString());
            return params.toString();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        } catch (BadParcelableException e) {
            // Reading extras can throw this when a parcelled value in the bundle cannot be
            // unmarshalled.
            Log.e(TAG, "intent getExtra error");
        }
        return STRING_EMPTY;
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected int getTaskType() {
        return 1;
    }
}
