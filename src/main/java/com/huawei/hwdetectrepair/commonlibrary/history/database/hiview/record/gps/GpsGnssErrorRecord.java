/*
 * Wraps one GPS error event and keeps only its ERRORCODE integer, which is 0 when the object is
 * null or lacks the key; HandleGpsGnssErrorRecord tests this code against GpsUtil's error list.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import org.json.JSONObject;

/**
 * GPS会输出ERROR事件，该类表示一个ERROR信息
 *
 */
class GpsGnssErrorRecord {
    private static final String GPS_JSON_ERROR_CODE = "ERRORCODE";

    private int mErrCode = 0;

    GpsGnssErrorRecord(JSONObject obj) {
        if (obj != null) {
            mErrCode = obj.optInt(GPS_JSON_ERROR_CODE);
        }
    }

    int getErrCode() {
        return mErrCode;
    }
}
