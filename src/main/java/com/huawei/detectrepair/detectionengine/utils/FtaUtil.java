/*
 * Turns a detection result's user-defined JSON into a numeric fault level, then maps that level to
 * an FTA result code.
 */
package com.huawei.detectrepair.detectionengine.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fta util
 *
 */
public class FtaUtil {
    private static final String KEY_FAULT_LEVEL = "FaultLevel";
    private static final String TAG = "FtaUtil";
    private static final String VALUE_ERROR = "Error";
    private static final String VALUE_INFO = "Info";

    private FtaUtil() {

    }

    /**
     * get fault level from json
     *
     * @param result NormalResult
     * @return fault level
     */
    public static int getFtaLevel(DetectionNormalResult result) {
        // Returns 1 when FaultLevel is "Error", ignoring case, and 0 when it is "Info". It returns
        // 2 when the text is absent, has no FaultLevel key, holds another value or is not valid
        // JSON. Example: {"FaultLevel":"error"} gives 1.
        if (NullUtil.isNull(result.getUserDefined())) {
            return 2;
        } else {
            try {
                JSONObject json = new JSONObject(result.getUserDefined());
                if (!json.has(KEY_FAULT_LEVEL)) {
                    return 2;
                }
                String value = json.getString(KEY_FAULT_LEVEL);
                if (value == null) {
                    return 2;
                }
                if (VALUE_ERROR.equalsIgnoreCase(value)) {
                    return 1;
                } else if (VALUE_INFO.equalsIgnoreCase(value)) {
                    return 0;
                } else {
                    return 2;
                }
            } catch (JSONException except) {
                Log.e(TAG, "json Info error! ");
                return 2;
            }
        }
    }

    /**
     * map fault level to FTA result code
     *
     * @param faultLevel fault level
     * @return FTA result code
     */
    public static int getFtaResult(int faultLevel) {
        // Levels 1 and 0 pass through unchanged, and every other level, including 2, becomes -3.
        // Example: getFtaResult(getFtaLevel(r)) for an invalid JSON string gives -3.
        if (faultLevel == 1) {
            return 1;
        } else if (faultLevel == 0) {
            return 0;
        } else {
            return -3;
        }
    }
}
