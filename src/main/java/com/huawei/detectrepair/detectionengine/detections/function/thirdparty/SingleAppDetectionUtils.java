/*
 * Remembers the app targeted by a single-app diagnosis in the "SingleAppInfo" preferences, which
 * later code can read back as name and package.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * save single detection app info
 *
 */
public class SingleAppDetectionUtils {
    private static final String TAG = "SingleAppDetectionUtils";
    private static final String KEY_FIELD_DIAGNOSE = "field_diagnose";
    private static final String KEY_SINGLE_APP_DETECTION = "singleAppDetection";
    private static final int SIZE_EXTRA = 2;

    public SingleAppDetectionUtils() {
    }

    /**
     * save single app info
     * @param context context
     * @param json param
     */
    public static void saveSingleAppInfo(Context context, JSONObject json) throws JSONException {
        // Runs only when field_diagnose contains "SingleAppDetection". The store is cleared first,
        // then filled from the singleAppDetection value, or from "extra" when that value is empty.
        // The value must split on ':' into exactly two parts, so "Notes:com.example.notes" stores
        // name "Notes" and package "com.example.notes"; any other shape leaves the store empty.
        if (json.optString(KEY_FIELD_DIAGNOSE).contains("SingleAppDetection")) {
            Utils.clearPreference(context, "SingleAppInfo");
            String extraName;
            if (TextUtils.isEmpty(json.optString(KEY_SINGLE_APP_DETECTION))) {
                extraName = "extra";
            } else {
                extraName = KEY_SINGLE_APP_DETECTION;
            }
            String[] extraValue = json.optString(extraName).split(":");
            if (extraValue.length == SIZE_EXTRA) {
                Utils.setPreferenceStringValue(context, "SingleAppInfo",
                    "singleAppPackage", extraValue[1]);
                Utils.setPreferenceStringValue(context, "SingleAppInfo",
                    "singleAppName", extraValue[0]);
            }
        }
    }
}
