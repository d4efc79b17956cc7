/*
 * Turns an optional JSON config string into a preprocessing step. The result is a language change
 * when the config holds a non-empty "language" and a non-empty "country", and otherwise a step
 * that does nothing. Parse failures are logged, not thrown, so every path returns a usable object.
 */
package com.huawei.hwdetectrepair.support.preprogress;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

// This is a factory class, according to the JSON config parameters, create Process.
public class ProcessFactory {
    private static final String TAG = "ProcessFactory";

    private static final String LANGUAGE = "language";

    private static final String COUNTRY = "country";

    private static final String EMPTY = "";

    private ProcessFactory(){

    }

    public static Preprogress getProcess(String config, Context context) {
        if (config == null || config.equals(EMPTY))
            return new NoProcess();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(config);
        } catch (JSONException e) {
            Log.e(TAG, "create json error");
        }
        if (jsonObject == null) {
            return new NoProcess();
        }
        // optString returns an empty string for a missing key, so absent and blank fields both
        // take the no-op branch; for example {"language":"en"} yields NoProcess.
        String language = jsonObject.optString(LANGUAGE);
        String country = jsonObject.optString(COUNTRY);
        if(language.equals(EMPTY) || country.equals(EMPTY)) {
            return new NoProcess();
        }
        return new LanguageProcess(context, language, country);
    }
}
