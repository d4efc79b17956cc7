package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import org.json.JSONObject;

/**
 * Format of the HiView log of battery
 *
 *  {"__HEAD":{"__AN":"DataTraffic","__COUNTS":1,"__LEVEL":"I","__PID":400932920,"__TIME":1530006692},
 *   "__LOG_PRIORITY":0,"sdocscope":"oversea",
 *   "CHCYC":353,            //  Battery cycle count
 *   "CAPFCC":1938,        // Battery full charge capacity
 *   "BATCAP":5189,       //  battery design capacity
 *   "CHINT":"2018-06-26 17:04:52",  //the battery health check time
 *   "__WLANTAG":"wifi-PRG-ulong5ms/delay10ms/loop50/cost379"}
 */
public class BatteryEventRecord {
    /**
     * battery capacity
     */
    private int mBatCap;

    /**
     * Battery full charge capacity
     */
    private int mCapFcc;

    /**
     * Battery cycle count
     */
    private int mChCyc;

    /**
     * the battery health check time
     */
    private String mChint;

    /**
     * BatteryEventRecord construction method by json object
     *
     * @param jsonObject json object
     */
    public BatteryEventRecord(JSONObject jsonObject) {
        // A null object leaves the ints at 0 and mChint null. optInt yields 0 for a missing or
        // non-numeric field, and optString yields "" for a missing one.
        if (jsonObject != null) {
            mBatCap = jsonObject.optInt(BatteryUtil.FIELD_BAT_CAP);
            mCapFcc = jsonObject.optInt(BatteryUtil.FIELD_CAP_FCC);
            mChCyc = jsonObject.optInt(BatteryUtil.FIELD_CHCYC);
            mChint = jsonObject.optString(BatteryUtil.FIELD_CHINT);
        }
    }

    /**
     * return bat cap
     *
     * @return bat cap
     */
    public int getBatCap() {
        return mBatCap;
    }

    /**
     * return cap fcc
     *
     * @return cap fcc
     */
    public int getCapFcc() {
        return mCapFcc;
    }

    /**
     * return cycle count
     *
     * @return cycle count
     */
    public int getChCyc() {
        return mChCyc;
    }

    /**
     * return check time
     *
     * @return check time
     */
    public String getChint() {
        return mChint;
    }

    /**
     * All four fields are printed. A record built from null shows chint='null'.
     */
    @Override
    public String toString() {
        return "BatteryEventRecord{"
                + "batCap=" + mBatCap
                + ", capFcc=" + mCapFcc
                + ", chCyc=" + mChCyc
                + ", chint='" + mChint + '\''
                + '}';
    }
}
