/*
 * Builds the extra payload string for an intelligent-detection forward. The overrides supply task
 * type 0 and the task name. getExtra reads the detection class from an intent extra, or from the
 * data URI's query when that extra is missing or empty. It gathers the optional country, language
 * and job id extras and encodes each value as a typed parameter object in a JSON array. The
 * array's string form is then stored under the task name in a JSON object.
 */
package com.huawei.hwdetectrepair.proxy.intelligent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BadParcelableException;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.proxy.JsonUtils;
import com.huawei.hwdetectrepair.proxy.activity.ForwardFragmentActivityProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * intelligent detection pluggable proxy
 */
public class IntelligentDetectionPluggableProxy extends ForwardFragmentActivityProxy {
    private static final String TAG = "IntelligentDetectionPluggableProxy";

    private static final String TASK_NAME = "intelligentdetect";
    private static final String DETECT_CLASS = "detectClass";
    private static final String JOB_ID = "jobId";
    private static final String FROM = "from";
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INTEGER = "integer";
    private static final String EMPTY_STR = "";

    public IntelligentDetectionPluggableProxy(Activity activity) {
        super(activity);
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
    protected String getExtra() {
        // With no intent there is nothing to read, so the empty string is returned as "no extra".
        Intent intent = mRealActivity.getIntent();
        if (intent == null) {
            return EMPTY_STR;
        }
        String dectectClass = null;
        // getStringExtra can throw BadParcelableException while unparceling the extras bundle; it
        // is caught so dectectClass stays null and the URI fallback below is tried.
        try {
            dectectClass = intent.getStringExtra(DETECT_CLASS);
        } catch (BadParcelableException e) {
            Log.e(TAG, "intent getExtra error");
        }
        // source of the request: 0 default, 1 with a job id, 2 from venus
        int from = 0;
        // The URI is consulted only when the extra is null or empty; the source becomes 2 only
        // when the "from" query parameter equals "venus" exactly, otherwise it stays 0.
        if (TextUtils.isEmpty(dectectClass)) {
            Uri uri = intent.getData();
            if (uri != null) {
                dectectClass = uri.getQueryParameter(DETECT_CLASS);
                String fromStr = uri.getQueryParameter(FROM);
                final String fromName = "venus";
                if (fromName.equals(fromStr)) {
                    from = 2;
                }
            }
        }
        String jobId = intent.getStringExtra(JOB_ID);
        String countryCode = intent.getStringExtra("countryCode");
        String langCode = intent.getStringExtra("langCode");
        try {
            JSONArray args = new JSONArray();
            // Each optional parameter is appended only when present, so the array order is
            // countryCode, langCode, jobId, detectClass, from, taskid, with absent entries
            // skipped.
            if (countryCode != null) {
                JSONObject countryCodeJsonObject =
                    JsonUtils.getParamJson("countryCode", countryCode, TYPE_STRING);
                args.put(countryCodeJsonObject);
            }
            if (langCode != null) {
                JSONObject langCodeJsonObject =
                    JsonUtils.getParamJson("langCode", langCode, TYPE_STRING);
                args.put(langCodeJsonObject);
            }
            if (jobId != null) {
                JSONObject jobIdJsonObject = JsonUtils.getParamJson(JOB_ID, jobId, TYPE_STRING);
                // A job id overrides any earlier source value, e.g. a URI with from=venus plus a
                // jobId extra sends from = 1, not 2.
                from = 1;
                args.put(jobIdJsonObject);
            }
            // Without a detection class no payload is produced at all, even if other parameters
            // were already collected.
            if (NullUtil.isNull(dectectClass)) {
                return EMPTY_STR;
            }
            JSONObject jsonClass = JsonUtils.getParamJson(DETECT_CLASS, dectectClass, TYPE_STRING);
            args.put(jsonClass);
            // from and taskid are boxed to Integer and tagged with the integer type; mTaskId comes
            // from the base proxy.
            JSONObject jsonFrom = JsonUtils.getParamJson(FROM, Integer.valueOf(from), TYPE_INTEGER);
            args.put(jsonFrom);
            JSONObject jsonTaskId = JsonUtils.getParamJson("taskid", Integer.valueOf(mTaskId), TYPE_INTEGER);
            args.put(jsonTaskId);
            JSONObject jsonObject = new JSONObject();
            // The array is stored as its JSON text, so the result looks like
            // {"intelligentdetect":"[...]"}, with the array as a string value rather than a nested
            // array.
            jsonObject.put(getTaskName(), args.toString());

            return jsonObject.toString();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException");
            return EMPTY_STR;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
