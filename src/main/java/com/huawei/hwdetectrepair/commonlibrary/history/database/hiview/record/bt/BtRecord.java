/*
 * Parses one Bluetooth statistics entry from JSON into plain counts. It reads overall connection
 * attempts and successes, A2DP attempts and successes, HFP attempts and successes, and a total
 * Bluetooth-open count. Every value is read with optInt, so an absent or non-numeric key becomes
 * 0. The getters only expose the stored values; nothing is computed or combined here.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import org.json.JSONObject;

/**
 * BTRecord BT基本信息
 */
public class BtRecord {

    private static final String CONNECT_SUCC_IN_DB = "TOTALSUCCCONNECTIONCOUNT";

    private static final String CONNECT_COUNT_IN_DB = "TOTALCONNECTIONCOUNT";

    private static final String A2DP_ALL_IN_DB = "A2DPALL";

    private static final String A2DP_SUCC_IN_DB = "A2DPSUCCESS";

    private static final String HFP_ALL_IN_DB = "HFPALL";

    private static final String HFP_SUCC_IN_DB = "HFPSUCCESS";

    private static final String BT_OPEN_COUNT_IN_DB = "BTOPENTOTALCNT";

    private int mConnectSuccCount = 0;

    private int mConnectCount = 0;

    private int mA2dpAllCount = 0;

    private int mA2dpSuccCount = 0;

    private int mHfpAllCount = 0;

    private int mHfpSuccCount = 0;

    private int mBtSuccSwitchCount = 0;

    private int mBtSwitchTotalCount = 0;

    public BtRecord(JSONObject jb) {
        // A null object skips every read, so all counts stay 0 and the getters describe an empty
        // record.
        if (jb != null) {
            mConnectSuccCount = jb.optInt(CONNECT_SUCC_IN_DB);
            mConnectCount = jb.optInt(CONNECT_COUNT_IN_DB);
            mA2dpAllCount = jb.optInt(A2DP_ALL_IN_DB);
            mA2dpSuccCount = jb.optInt(A2DP_SUCC_IN_DB);
            mHfpAllCount = jb.optInt(HFP_ALL_IN_DB);
            mHfpSuccCount = jb.optInt(HFP_SUCC_IN_DB);
            mBtSwitchTotalCount = jb.optInt(BT_OPEN_COUNT_IN_DB);
        }
    }

    public int getA2dpAllCount() {
        return mA2dpAllCount;
    }

    public int getA2dpSuccCount() {
        return mA2dpSuccCount;
    }

    public int getHfpSuccCount() {
        return mHfpSuccCount;
    }

    public int getHfpAllCount() {
        return mHfpAllCount;
    }

    public int getBtSwitchTotalCount() {
        return mBtSwitchTotalCount;
    }

    public int getBtSuccSwitchCount() {
        return mBtSuccSwitchCount;
    }

    public int getConnetSuccCount() {
        return mConnectSuccCount;
    }

    public int getConnectCount() {
        return mConnectCount;
    }
}
