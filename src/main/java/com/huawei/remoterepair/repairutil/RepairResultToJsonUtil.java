package com.huawei.remoterepair.repairutil;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the result of a repair task as the JSON text that RepairTask and TaskDispatcher read:
 * {"result":..,"errno":..} for one item, and with "associatedItem" the per-package lists
 * ("succ", "fail", "unsupport", each "pkg[:errno]" separated by commas).
 */
public final class RepairResultToJsonUtil {
    private static final String TAG = "RepairResultToJsonUtil";

    private static final String KEY_RESULT = "result";

    private static final String KEY_ERRNO = "errno";

    private static final String KEY_ASSOCIATED_ITEM = "associatedItem";

    private static final String RESULT_SUCC = "succ";

    private static final String RESULT_FAIL = "fail";

    private static final String RESULT_UNSUPPORT = "unsupport";

    private static final String RESULT_PARTIAL = "partial";

    private RepairResultToJsonUtil() {
    }

    /**
     * One item's fail or unsupport result.
     *
     * @param result "fail" or "unsupport"
     * @param errno the error number
     * @return the JSON text
     */
    public static String writeFailOrUnsupportResultToJson(String result, String errno) {
        JSONObject json = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a null errno leaves "errno"
            // out.
            json.put(KEY_RESULT, result);
            json.put(KEY_ERRNO, errno);
        } catch (JSONException e) {
            Log.e(TAG, "write result json error");
        }
        return json.toString();
    }

    /**
     * Older name of {@link #writeFailOrUnsupportResultToJson(String, String)}.
     *
     * @param result "fail" or "unsupport"
     * @param errno the error number
     * @return the JSON text
     */
    public static String writeFailOrUnsupportResultTojson(String result, String errno) {
        return writeFailOrUnsupportResultToJson(result, errno);
    }

    /**
     * The result of a task over several associated items.
     *
     * @param fail the failed items
     * @param succ the repaired items
     * @param unsupport the unsupported items
     * @return the JSON text
     */
    public static String generateToJson(String fail, String succ, String unsupport) {
        // If nothing failed or was unsupported, the result is "succ", even when succ is empty.
        // Example: fail "a:1" with succ "b" gives "partial". An empty succ with only unsupport
        // items gives "unsupport", and with any fail items gives "fail".
        boolean isAllDone = TextUtils.isEmpty(fail) && TextUtils.isEmpty(unsupport);
        String result;
        if (isAllDone) {
            result = RESULT_SUCC;
        } else if (!TextUtils.isEmpty(succ)) {
            result = RESULT_PARTIAL;
        } else {
            result = TextUtils.isEmpty(fail) ? RESULT_UNSUPPORT : RESULT_FAIL;
        }
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_RESULT, result);
            // Nulls are written as "", so all three lists are always present.
            json.put(RESULT_FAIL, fail == null ? "" : fail);
            json.put(RESULT_SUCC, succ == null ? "" : succ);
            json.put(RESULT_UNSUPPORT, unsupport == null ? "" : unsupport);
            // The value is the key's own name. This key is what sets the multi-item shape apart
            // from the single-item one.
            json.put(KEY_ASSOCIATED_ITEM, KEY_ASSOCIATED_ITEM);
        } catch (JSONException e) {
            Log.e(TAG, "generate result json error");
        }
        return json.toString();
    }

    /**
     * The result of a task whose items either succeed or are unsupported.
     *
     * @param succ the repaired items
     * @param unsupport the unsupported items
     * @return the JSON text
     */
    public static String generateSuccessAndUnsupportToJson(String succ, String unsupport) {
        // Because fail is empty, the result can only be "succ", "partial" or "unsupport".
        return generateToJson("", succ, unsupport);
    }
}
