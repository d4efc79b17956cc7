/*
 * Reads the DESCRIPTION text and the COUNT number from one Wi-Fi exception event's JSON, so that
 * ObtainWifi can add up the counts.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import org.json.JSONObject;

/**
 * wifi exception record
 *
 */
public class WifiExceptionRecord {
    private static final String TAG = "WifiExceptionRecord";
    private static final String WIFI_JSON_COUNT = "COUNT";
    private static final String WIFI_JSON_DESCRIPTION = "DESCRIPTION";
    private String mExceptionDescription = "";
    private long mExceptionWifiHardWareEventFailCount = 0L;
    private long mTotalExceptionWifiHardWareEventFailCount = 0L;

    /**
     * With a null object, the description stays "" and both counts stay 0.
     */
    public WifiExceptionRecord(JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.w(TAG, "enter WifiExceptionRecord and jsonObject is null");
            return;
        }
        mExceptionDescription = jsonObject.optString(WIFI_JSON_DESCRIPTION);
        // optLong gives 0 when COUNT is absent or not a number.
        mExceptionWifiHardWareEventFailCount = jsonObject.optLong(WIFI_JSON_COUNT);
        mTotalExceptionWifiHardWareEventFailCount += mExceptionWifiHardWareEventFailCount;
    }

    public String getExceptionDescription() {
        return this.mExceptionDescription;
    }

    /**
     * The total starts at 0 in each instance and receives one addition, so this returns the COUNT
     * read by this record.
     */
    public long getExceptionWifiHardWareEventFailCount() {
        return this.mTotalExceptionWifiHardWareEventFailCount;
    }
}
