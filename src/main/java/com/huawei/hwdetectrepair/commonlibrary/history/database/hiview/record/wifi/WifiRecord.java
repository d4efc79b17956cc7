/*
 * Parses one Wi-Fi event's JSON into an SSID, key management value, connection counts, connected
 * duration, web access failure count and ten RSSI duration rows. HandleWifiRecord sums these
 * values per SSID.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * wifi configuration info
 *
 */
public class WifiRecord {
    private static final String TAG = "wifiRecord";
    private static final String NULL_STRING = "";
    private static final String AP_INFO = "AP_INFO";
    private static final String SSID = "SSID";
    private static final String KEY_MGMT = "KEYMGMT";
    private static final String CONNECT_EDCNT = "CONNECTEDCNT";
    private static final String CONNECT_TOTAL_CNT = "CONNECTTOTALCNT";
    private static final String AB_DISCONNCNT = "ABDISCONNCNT";
    private static final String CONNECT_EDDURA = "CONNECTEDDURA";
    private static final String ACC_WEB_FAIL_CNT = "ACCWEBFAILCNT";
    private static final String RSSID_URATION = "RSSIDURATION";
    private static final String RSSI = "RSSI";
    private static final String DURA = "DURA";
    private static final int RSSI_DURATION_INFO_ARRAY_SIZE = 10;
    /**
     * Ten rows of {RSSI, DURA}. Any row that is not filled from the JSON stays {0, 0}.
     */
    private long[][] mRssiDurationInfo = {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0},
            {0, 0}
    };
    private String mSsid = NULL_STRING;
    private String mKeyMgmt = NULL_STRING;
    private long mConnectedCnt = 0L;
    private long mConnectTotalCnt = 0L;
    private long mAbDisconnCnt = 0L;
    private long mConnectedDura = 0L;
    private long mAccWebFailCnt = 0L;

    WifiRecord(JSONObject variables) {
        if (variables == null) {
            return;
        }
        try {
            // getJSONObject throws when AP_INFO is absent or is not an object, which jumps
            // straight to the catch.
            JSONObject apInfo = variables.getJSONObject(AP_INFO);
            if (apInfo == null) {
                return;
            }
            mSsid = apInfo.optString(SSID);
            mKeyMgmt = apInfo.optString(KEY_MGMT);
            JSONArray rssiDurationInfoArray = variables.optJSONArray(RSSID_URATION);
            // A record whose RSSIDURATION is missing or not exactly 10 entries keeps its buckets at
            // 0, and the counts below are still read.
            int size = rssiDurationInfoArray == null
                    || rssiDurationInfoArray.length() != RSSI_DURATION_INFO_ARRAY_SIZE
                    ? 0 : rssiDurationInfoArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject rssiDuration = rssiDurationInfoArray.optJSONObject(i);
                if (rssiDuration == null) {
                    Log.e(TAG, "apRssiDurationInfoArray invalid value.");
                    // A non-object entry stops parsing. Rows before it keep their parsed values,
                    // and later rows stay zero.
                    break;
                }
                // A missing RSSI or DURA field reads as 0.
                mRssiDurationInfo[i][0] = rssiDuration.optLong(RSSI);
                mRssiDurationInfo[i][1] = rssiDuration.optLong(DURA);
            }
        } catch (JSONException error) {
            // Only the lookup at 514 throws here, so no RSSI rows have been filled when the catch
            // runs.
            mSsid = NULL_STRING;
            mKeyMgmt = NULL_STRING;
            Log.e(TAG, "occur json exception when entering wifirecord:JSONException");
        }
        // These fields are read outside the try, so they are filled even when AP_INFO is missing.
        mConnectedCnt = variables.optLong(CONNECT_EDCNT);
        mConnectTotalCnt = variables.optLong(CONNECT_TOTAL_CNT);
        mAbDisconnCnt = variables.optLong(AB_DISCONNCNT);
        mConnectedDura = variables.optLong(CONNECT_EDDURA);
        mAccWebFailCnt = variables.optLong(ACC_WEB_FAIL_CNT);
    }

    public String getSsid() {
        return this.mSsid;
    }

    long getConnectedCnt() {
        return this.mConnectedCnt;
    }

    long getConnectTotalCnt() {
        return this.mConnectTotalCnt;
    }

    long getAbDisconnCnt() {
        return this.mAbDisconnCnt;
    }

    long getConnectedDura() {
        return this.mConnectedDura;
    }

    long getAccWebFailCnt() {
        return this.mAccWebFailCnt;
    }

    /**
     * Returns the record's own array, so writes by callers change the record. HandleWifiRecord
     * sums column 1 of rows 0 to 4, and separately of rows 0 and 1.
     */
    long[][] getRssiDuration() {
        return this.mRssiDurationInfo;
    }

    @Override
    public String toString() {
        // The RSSI duration rows are left out of the text.
        return "WifiNFFInfo{" + "mSsid='" + mSsid + '\'' + ", mKeyMgmt='" + mKeyMgmt + '\'' + ", mConnectedCnt=" +
                mConnectedCnt + ", mConnectTotalCnt=" + mConnectTotalCnt + ", mAbDisconnCnt=" + mAbDisconnCnt +
                ", mConnectedDura=" + mConnectedDura + ", mAccWebFailCnt=" + mAccWebFailCnt + '}';
    }
}
