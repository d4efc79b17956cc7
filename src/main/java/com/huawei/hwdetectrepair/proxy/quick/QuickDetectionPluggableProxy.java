/*
 * Forwards the quick-detection screen to a pluggable task, converting the launch intent's extras
 * into a JSON parameter string. getExtra adds countryCode and langCode only when present. It
 * always adds a startDetect boolean and the task id, then wraps the array's string form under the
 * task name. For example, an intent with langCode and startDetect true yields
 * {"quickdetect":"[langCode param, startDetect true, taskid param]"}.
 */
package com.huawei.hwdetectrepair.proxy.quick;

import android.app.Activity;
import android.content.Intent;
import android.os.BadParcelableException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.proxy.JsonUtils;
import com.huawei.hwdetectrepair.proxy.activity.ForwardFragmentActivityProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickDetectionPluggableProxy extends ForwardFragmentActivityProxy {
    private static final String TAG = "QuickDetectionPluggableProxy";
    private static final String TASK_NAME = "quickdetect";
    private static final String START_DETTECT = "startDetect";
    private static final String EMPTY_STR = "";

    private static final String TYPE_STRING = "string";
    private static final String TYPE_BOOLEAN = "boolean";

    public QuickDetectionPluggableProxy(Activity activity) {
        super(activity);
    }

    @Override
    protected String getExtra() {
        // Returned unchanged when the intent is null or JSON building or extra reading throws.
        String param = EMPTY_STR;

        Intent intent = mRealActivity.getIntent();
        if (intent == null) {
            return param;
        }
        try {
            // Defaults to false when the extra is absent, so the startDetect entry is always
            // present.
            boolean startDetect = intent.getBooleanExtra("startDetect", false);
            String countryCode = intent.getStringExtra("countryCode");
            String langCode = intent.getStringExtra("langCode");

            JSONArray arrayValue = new JSONArray();
            if (countryCode != null) {
                arrayValue.put(JsonUtils.getParamJson("countryCode", countryCode, TYPE_STRING));
            }
            if (langCode != null) {
                arrayValue.put(JsonUtils.getParamJson("langCode", langCode, TYPE_STRING));
            }
            // Placed after the locale entries and before the task id, giving a fixed order in the
            // array.
            arrayValue.put(JsonUtils.getParamJson(START_DETTECT, startDetect, TYPE_BOOLEAN));
            arrayValue.put(JsonUtils.getParamJson("taskid", mTaskId, "integer"));

            JSONObject json = new JSONObject();
            // The array is stored as its string form, not as a nested JSON array.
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
    public void onDestroy() {
        super.onDestroy();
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
