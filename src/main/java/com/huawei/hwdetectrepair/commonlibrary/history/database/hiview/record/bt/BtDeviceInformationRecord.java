/*
 * Reads one paired Bluetooth device's connection counts and name from a JSON object into fields.
 * The success and total counts come from top-level keys, and the name comes from a nested
 * common-info object. A null object, a missing key or a missing nested object leaves the defaults
 * of zero and an empty string, since optInt and optString fall back to those.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import org.json.JSONObject;

/**
 * BTDeviceInformationRecord BT配对信息
 */
public class BtDeviceInformationRecord {

    private static final String TAG = "BtDeviceInformationRecord";

    private static final String BT_JSON_COMMON_INFO = "BT_COMMON";
    private static final String BT_JSON_DEVICE_NAME = "BTDEVICENAME";
    private static final String BT_JSON_SUCCESS_CONNECTION_COUNT = "SUCCCONNCOUNT";
    private static final String BT_JSON_TOTAL_CONNECTION_COUNT = "TOTALCONNCOUNT";

    private String mBtDevName = "";

    private int mSucCount = 0;

    private int mTotalCount = 0;

    public BtDeviceInformationRecord(JSONObject jb) {
        if (jb != null) {
            mSucCount = jb.optInt(BT_JSON_SUCCESS_CONNECTION_COUNT);
            mTotalCount = jb.optInt(BT_JSON_TOTAL_CONNECTION_COUNT);
            JSONObject commonObject = jb.optJSONObject(BT_JSON_COMMON_INFO);
            if (commonObject != null) {
                mBtDevName = commonObject.optString(BT_JSON_DEVICE_NAME);
            }
        }
    }
}
