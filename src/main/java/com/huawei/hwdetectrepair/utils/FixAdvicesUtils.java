/*
 * Opens a fix-advice screen for a known advice string ID. startFixAdvicesActivity accepts only the
 * nine listed ID constants, passes the ID to the given activity class in a Bundle and reports
 * through its return value whether an activity was started. Unlike FileUtils, the method is an
 * instance method, so callers need an object.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hwdetectrepair.commonlibrary.Log;

public class FixAdvicesUtils {
    /**
     * 修复建议表示通话功能问题的stringID
     */
    public static final String CALL_PHONE = "804003007";

    /**
     * The SIM1 and SIM2 variants are accepted and passed on exactly like the base IDs.
     */
    public static final String CALL_PHONE_SIM1 = "804003020";

    public static final String CALL_PHONE_SIM2 = "804003024";

    /**
     * 修复建议表示网络问题的stringID
     */
    public static final String NETWORK = "804002007";

    public static final String NETWORK_SIM1 = "804002021";

    public static final String NETWORK_SIM2 = "804002026";

    /**
     * 修复建议表示音频问题的stringID
     */
    public static final String AUDIO = "804003008";

    /**
     * 修复建议表示电池电量异常问题的stringID
     */
    public static final String BATTERY_EXCEPT = "820002020";

    /**
     * 修复建议表示电池续航问题的stringID
     */
    public static final String BATTERY_PERFORMANCE = "820002019";

    private static final String TAG = "FixAdvicesUtils";

    /**
     * 根据stringID找到对应的修复建议
     *
     * @param ctx Context
     * @param className Activity class
     * @param stringId String Id
     * @return boolean
     */
    public boolean startFixAdvicesActivity(Context ctx, Class className, String stringId) {
        try {
            // className is the activity to open; the intent targets it explicitly.
            Intent intent = new Intent(ctx, className);
            Bundle bundle = new Bundle();
            // A switch on a null String throws NullPointerException, which is not caught, so
            // stringId must be non-null.
            switch (stringId) {
                case CALL_PHONE:
                case NETWORK:
                case AUDIO:
                case NETWORK_SIM1:
                case NETWORK_SIM2:
                case CALL_PHONE_SIM1:
                case CALL_PHONE_SIM2:
                case BATTERY_EXCEPT:
                case BATTERY_PERFORMANCE:
                    // The ID travels under the "STRING_ID" key so the opened activity receives
                    // which advice was requested.
                    bundle.putString("STRING_ID", stringId);
                    intent.putExtras(bundle);
                    ctx.startActivity(intent);
                    return true;
                default:
                    // Any ID not listed above returns false without starting anything.
                    Log.i(TAG, "startFixAdvicesActivity: ");
                    return false;
            }
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is turned into false; other exceptions from
            // startActivity propagate.
            Log.e(TAG, "activity not found");
            return false;
        }
    }
}
