/*
 * Wraps one GNSS event and keeps only its GPSREQCNT request count, which is 0 when the object is
 * null or lacks the key; HandleGpsGnssRecord sums these counts across days.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

import org.json.JSONObject;

/**
 * GpsGnssRecord类，用来解析GPS_GNSS事件类型的JSON对象
 *
 */
public class GpsGnssRecord {
    private static final String GPS_JSON_REQUEST_COUNT = "GPSREQCNT";

    private int mGpsReqCnt = 0;

    public GpsGnssRecord(JSONObject obj) {
        if (obj != null) {
            mGpsReqCnt = obj.optInt(GPS_JSON_REQUEST_COUNT);
        }
    }

    public int getGpsReqCnt() {
        return  mGpsReqCnt;
    }
}
