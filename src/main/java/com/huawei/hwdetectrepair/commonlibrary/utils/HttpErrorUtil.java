/*
 * Turns a NetError into JSON text of the form {"status":"error","error_code":<code>}. A failing
 * put is only logged, and the keys added so far are still returned, so the result can be "{}" or
 * hold the status alone.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.diagnosis.connection.NetError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpErrorUtil
 *
 */
public class HttpErrorUtil {
    private static final String ERROR_STR = "error";
    private static final String TAG = "HttpErrorUtil";

    private HttpErrorUtil() {
    }

    /**
     * getErrorForJson
     *
     * @param error network error
     * @return json string with status and error code
     */
    public static String getErrorForJson(NetError error) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("status", ERROR_STR);
            jo.put("error_code", error.getErrorCode());
        } catch (JSONException e) {
            Log.e(TAG, "occur json error.");
        }
        return jo.toString();
    }
}
