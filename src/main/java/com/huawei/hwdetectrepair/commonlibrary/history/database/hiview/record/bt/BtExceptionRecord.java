/*
 * Holds one Bluetooth exception event parsed from JSON: an error code, a sub-error code and the
 * device name, exposed through getters. The name comes from a nested common object. Missing keys
 * or a null object leave the codes at 0 and the name empty. HandleBtExceptionRecord groups these
 * records by name and classifies them by their code pair.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import org.json.JSONObject;

/**
 * BTExceptionRecord BT异常信息
 */
public class BtExceptionRecord {

    private static final String BT_ERROR_CODE = "BTERRCODE";
    private static final String BT_SUB_ERROR_CODE = "BTSUBERRCODE";
    private static final String BT_COMMON = "BTCOMMON";
    private static final String BT_DEVICE_NAME = "BTDEVICENAME";

    private String mBtDevName = "";

    private int mBtErrCode = 0;

    private int mBtSubErrCode = 0;


    public BtExceptionRecord(JSONObject jb) {
        if (jb != null) {
            mBtErrCode = jb.optInt(BT_ERROR_CODE);
            mBtSubErrCode = jb.optInt(BT_SUB_ERROR_CODE);
            JSONObject commonObject = jb.optJSONObject(BT_COMMON);
            if (commonObject != null) {
                mBtDevName = commonObject.optString(BT_DEVICE_NAME);
            }
        }
    }

    public String getBtDevName() {
        return mBtDevName;
    }

    public int getBtErrCode() {
        return mBtErrCode;
    }

    public int getBtSubErrCode() {
        return mBtSubErrCode;
    }
}
