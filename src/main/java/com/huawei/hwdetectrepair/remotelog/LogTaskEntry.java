/*
 * Static helpers for self-diagnosis log collection: a platform check for multi-device logging, and
 * two operations on a "feedback" SharedPreferences file holding a transactionId, a set of device
 * info strings and an endTime in epoch milliseconds. isMultiSwitchOpened reports a cached task as
 * active while all three are present and endTime has not passed, clearing them once it has.
 * onMultiTaskClosed closes the log switch through LogCollectManager, per cached device when a
 * device set exists and otherwise for the single switch, then clears the same keys.
 */
package com.huawei.hwdetectrepair.remotelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.remotelog.bean.DeviceInfo;
import com.huawei.hwdetectrepair.remotelog.manager.LogCollectManager;
import com.huawei.hwdetectrepair.remotediagnosis.utils.FeedbackLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class is about enable to start log-collect task on self-diagnosis.
 *
 */
public class LogTaskEntry {
    private static final String TAG = "LogTaskEntry";
    /**
     * Only the initial capacity of the device id list; the list grows past it.
     */
    private static final int DEFAULT_SIZE = 4;

    /**
     * Reason code sent with both single and multi close requests.
     */
    private static final int CLOSE_REASON_DEFAULT = -3;

    private LogTaskEntry() {

    }

    /**
     * Check the system supports multiple log mode
     *
     * @return supports return true, unsupported return false
     */
    public static boolean isSupportMultiLog() {
        double version = CommonUtils.getEmuiVersion();
        // HarmonyOS passes whatever the version; otherwise EMUI 11.0 returns false here without
        // asking LogCollectManager, while 11.1 or higher goes on to it.
        if (!CommonUtils.isHarmonyOs() && version < 11.1d) {
            Log.i(TAG, "is not HM and Emui11.1");
            return false;
        }
        return LogCollectManager.isSupportMultiLog();
    }

    /**
     * Checks whether a multi-device log task is cached locally and not yet expired;
     * an expired task is removed from the cache
     *
     * @param context context
     * @return true if a cached task is still active
     */
    public static boolean isMultiSwitchOpened(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
            "feedback", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return false;
        }
        String transactionId = sharedPreferences.getString("transactionId", null);
        Set<String> deviceInfos = sharedPreferences.getStringSet("deviceInfos", null);
        // Missing data returns false without removing anything; only an expired task is cleared
        // below.
        if (TextUtils.isEmpty(transactionId) || deviceInfos == null || deviceInfos.isEmpty()) {
            return false;
        }
        // A missing endTime reads as 0, so an id and device set stored without it are treated as
        // expired and cleared.
        long endTime = sharedPreferences.getLong("endTime", 0L);
        long now = System.currentTimeMillis();

        // now equal to endTime still counts as active.
        if (now > endTime){
            Log.i(TAG, "task is over time");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Each apply() writes the removals pending on this editor, so all three keys are gone
            // once this block ends.
            editor.remove("transactionId").apply();
            editor.remove("deviceInfos").apply();
            editor.remove("endTime").apply();
            return false;
        }
        return true;
    }

    /**
     * Turn off current transactions and clear and close LOG tasks
     *
     * @param context context
     */
    public static void onMultiTaskClosed(Context context) {
        Log.i(TAG, "onMultiTaskClosed");
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(
            "feedback", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        Set<String> deviceInfos = sharedPreferences.getStringSet("deviceInfos", null);
        // A non-empty device set selects the per-device close; an absent or empty set falls back
        // to the single switch.
        if (deviceInfos != null && !deviceInfos.isEmpty()) {
            // multi switch
            closeMultiSwitch(deviceInfos);
        } else {
            closeSingleSwitch();
        }

        // Keys are cleared on both paths, including when closeMultiSwitch sent no request.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("deviceInfos").apply();
        editor.remove("endTime").apply();
        editor.remove("transactionId").apply();
    }

    private static void closeSingleSwitch() {
        Log.i(TAG, "closeMultiSwitch");
        new LogCollectManager().closeLogSwitch(CLOSE_REASON_DEFAULT);
    }

    private static void closeMultiSwitch(Set<String> deviceInfos) {
        Log.i(TAG, "closeMultiSwitch");
        List<DeviceInfo> deviceList = FeedbackLogUtils.getDeviceList(deviceInfos);
        // If no stored string yields a device, no close request is sent.
        if (deviceList.isEmpty()) {
            return;
        }
        List<String> devices = new ArrayList<>(DEFAULT_SIZE);
        for (DeviceInfo deviceInfo : deviceList) {
            devices.add(deviceInfo.getDeviceId());
        }
        new LogCollectManager().closeMultiSwitch(devices, CLOSE_REASON_DEFAULT, null);
    }
}
