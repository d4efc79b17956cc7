/*
 * Forwards the service start request instead of running it locally, packing chosen intent extras
 * into a JSON string for the forwarding base class. getExtra collects needLog and testFlag when
 * they are present, and getTaskName and getTaskType identify the task.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.proxy.connectmanagerservice;

import android.app.Service;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.proxy.JsonUtils;
import com.huawei.hwdetectrepair.proxy.service.ForwardServiceProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConnectManagerService
 *
 */
public class ConnectManagerServicePluggableProxy extends ForwardServiceProxy {
    private static final String TAG = "ConnectManagerServicePluggableProxy";

    private static final String KEY_NEED_LOG = "needLog";


    private static final String KEY_TEST_FLAG = "testFlag";

    private static final String TYPE_INTEGER = "integer";

    private static final String TASK_NAME = "connectmanagerservice";

    public ConnectManagerServicePluggableProxy(Service service) {
        super(service);
    }

    @Override
    protected String getExtra(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return "";
        }
        Bundle bundle = intent.getExtras();
        JSONArray extraParmas = new JSONArray();

        convertToJson(extraParmas, bundle, KEY_NEED_LOG);
        convertToJson(extraParmas, bundle, KEY_TEST_FLAG);

        String result = "";
        try {
            JSONObject extras = new JSONObject();
            extras.put(getTaskName(), extraParmas.toString());
            result = extras.toString();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
        }
        return result;
    }

    private void convertToJson(JSONArray extraParmas, Bundle bundle, String key) {
        // A missing key is skipped. A BadParcelableException or JSON error is logged, and that key
        // is left out of the array.
        if (bundle.containsKey(key)) {
            try {
                extraParmas.put(JsonUtils.getParamJson(key, bundle.getInt(key), TYPE_INTEGER));
            } catch (BadParcelableException | JSONException e) {
                Log.e(TAG, "getInt " + key + " fail");
            }
        }
    }

    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected int getTaskType() {
        return 0;
    }
}
