/*
 * Returns how many SIM slots the phone supports, trying TelephonyManager first and falling back to
 * MSimTelephonyManager.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.Context;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

/**
 * Gets telephone information
 */
public class TelephonyUtil {
    private static final String METHOD_NAME_PHONE_COUNT = "getPhoneCount";
    private static final String TAG = "TelephonyUtil";

    private TelephonyUtil() {
    }

    /**
     * Obtain the number of SIM cards.
     *
     * @param context context
     * @return sim count
     */
    public static int getSimCount(Context context) {
        if (context == null) {
            Log.d(TAG, "context is null");
            return 0;
        }

        int simCount = 0;
        Object service = context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing or non-TelephonyManager service yields 0 rather than a guess.
        if (service == null || !(service instanceof TelephonyManager)) {
            Log.d(TAG, "Number of SIM cards not obtained");
            return simCount;
        }

        TelephonyManager telephonyManager = ((TelephonyManager) service);
        try {
            // singleCard or multiCard
            Object obj = CompatUtils.invokeMethod(METHOD_NAME_PHONE_COUNT, telephonyManager, null);
            if (obj instanceof Integer) {
                int temp = (int) obj;
                simCount = temp;
            } else {
                // Any non-Integer result, null included, falls back to the multi-SIM manager's
                // count, as does an unsupported operation below.
                simCount = MSimTelephonyManager.getDefault().getPhoneCount();
            }
        } catch (UnsupportedOperationException e) {
            simCount = MSimTelephonyManager.getDefault().getPhoneCount();
        }
        return simCount;
    }
}
