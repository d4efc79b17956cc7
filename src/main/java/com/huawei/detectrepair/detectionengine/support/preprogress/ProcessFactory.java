/*
 * Turns a JSON string into the preprocessing step to run: a LanguageProcess when the string
 * carries a non-empty language and a non-empty country, and a NoProcess in every other case.
 * Callers always get a non-null step and can call doProcess on it directly.
 */
package com.huawei.detectrepair.detectionengine.support.preprogress;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the process factory
 *
 */
public class ProcessFactory {
    private static final String COUNTRY = "country";
    private static final String LANGUAGE = "language";

    private static final String TAG = "ProcessFactory";
    private static final String EMPTY = "";

    private ProcessFactory() {
    }

    /**
     * get Process according to the json
     *
     * @param json json with language and country.
     * @return the matching process.
     */
    public static Preprogress getProcess(String json, Context context) {
        // A null or empty string gets a NoProcess. A string that fails to parse is only logged,
        // leaves the object null and also gets a NoProcess below.
        if (json == null || json.equals(EMPTY)) {
            return new NoProcess();
        }
        JSONObject hicareJsonObj = null;
        try {
            hicareJsonObj = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "create json error");
        }
        if (hicareJsonObj == null) {
            return new NoProcess();
        }
        // optString returns an empty string for a missing key, so a missing key and an empty value
        // are treated alike; for example {"language":"en"} has no country and gets a NoProcess.
        String language = hicareJsonObj.optString(LANGUAGE);
        String country = hicareJsonObj.optString(COUNTRY);

        if (language.equals(EMPTY) || country.equals(EMPTY)) {
            return new NoProcess();
        }
        return new LanguageProcess(context, language, country);
    }
}
