/*
 * Turns hiview event lists into Wi-Fi statistics. getWifiRecord takes the events stored under id
 * 909001004, parses each event's parameter JSON into a WifiRecord, and groups the records by SSID.
 * getWifiExceptionRecord handles five exception event ids in turn. For each id it sums the COUNT
 * fields of that id's events through getWifiExceptionRecordCount. It then writes the total into
 * the WifiHiViewInfo field that updateWifiExceptionCountToHiviewInfo pairs with the id.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.wifi;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.model.WifiHiViewInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Get wifi info
 *
 */
public class ObtainWifi {
    private static final String TAG = "ObtainWifi";
    /**
     * Initial capacity for both the SSID map and each per-SSID record list.
     */
    private static final int DEFAULT_SIZE = 30;

    /**
     * All members are static, so the class is never instantiated.
     */
    private ObtainWifi() {
    }

    /**
     * Get info of wifi from hiview
     *
     * @param context   the Context
     * @param eventList the list of database event
     * @return record of wifi
     */
    public static Map<String, List<WifiRecord>> getWifiRecord(Context context, Map<Integer, List<Event>> eventList) {
        // A null or empty event map gives an immutable empty map, and HandleWifiRecord treats that
        // as having no Wi-Fi info.
        if (NullUtil.isNull(eventList)) {
            return Collections.emptyMap();
        }
        // A missing key and an empty or null list under the key are handled the same way.
        if (!eventList.containsKey(909001004)
                || NullUtil.isNull(eventList.get(909001004))) {
            return Collections.emptyMap();
        }
        return obtainWifiRecordMap(eventList.get(909001004));
    }

    /**
     * Records keep their event order within each SSID list.
     */
    private static Map<String, List<WifiRecord>> obtainWifiRecordMap(List<Event> wifiEventList) {
        Map<String, List<WifiRecord>> wifiRecordMap;
        wifiRecordMap = new HashMap<String, List<WifiRecord>>(DEFAULT_SIZE);
        for (Event eventItem : wifiEventList) {
            // Events whose parameter JSON is absent are skipped rather than producing a blank
            // record.
            JSONObject jsonObject = eventItem.getParamJson().orElse(null);
            if (jsonObject == null) {
                continue;
            }
            WifiRecord wifiRecord = new WifiRecord(jsonObject);
            if (!NullUtil.isNull(wifiRecord.getSsid())) {
                // A fresh list is built for each record but is replaced by the existing list when
                // the SSID has been seen before. The put then re-stores that same list.
                List<WifiRecord> wifiRecords = new ArrayList<WifiRecord>(DEFAULT_SIZE);
                if (wifiRecordMap.containsKey(wifiRecord.getSsid())) {
                    wifiRecords = wifiRecordMap.get(wifiRecord.getSsid());
                }
                wifiRecords.add(wifiRecord);
                wifiRecordMap.put(wifiRecord.getSsid(), wifiRecords);
            }
        }
        return wifiRecordMap;
    }

    /**
     * Get info of wifi exception from hiview
     *
     * @param eventList      the list of database event
     * @param exceptionIndex the event id of the wifi exception
     * @return the total of record
     */
    public static long getWifiExceptionRecordCount(Map<Integer, List<Event>> eventList, int exceptionIndex) {
        // The total is 0 when the id is absent or its list is null or empty.
        long totalCount = 0L;
        if (NullUtil.isNull(eventList)) {
            return totalCount;
        }
        if (!eventList.containsKey(exceptionIndex) || NullUtil.isNull(eventList.get(exceptionIndex))) {
            return totalCount;
        }
        totalCount = obtainWifiExceptionCount(eventList.get(exceptionIndex));
        return totalCount;
    }

    /**
     * Sums the COUNT values across events. For example, events with COUNT 2, none and 5 give 2 + 0
     * + 5 = 7, because a missing COUNT reads as 0.
     */
    private static long obtainWifiExceptionCount(List<Event> wifiExceptionEventList) {
        long totalCount = 0L;
        for (Event eventItem : wifiExceptionEventList) {
            JSONObject jsonObject = eventItem.getParamJson().orElse(null);
            if (jsonObject == null) {
                continue;
            }
            WifiExceptionRecord wifiRecord = new WifiExceptionRecord(jsonObject);
            totalCount = totalCount + wifiRecord.getExceptionWifiHardWareEventFailCount();
        }
        return totalCount;
    }

    /**
     * update hiview info
     *
     * @param hiviewInfo         hiviewInfo
     * @param wifiExceptionIndex exception index
     * @param count              fail count
     */
    public static void updateWifiExceptionCountToHiviewInfo(WifiHiViewInfo hiviewInfo, int wifiExceptionIndex,
                                                            long count) {
        // A null info object is a no-op.
        if (hiviewInfo == null) {
            return;
        }
        // Each of the five exception ids maps to exactly one setter.
        if (wifiExceptionIndex == 909030024) {
            hiviewInfo.setWifiExceptionDsmWifiPcieLinkdownFailCount(count);
        } else if (wifiExceptionIndex == 909030033) {
            hiviewInfo.setWifiExceptionDsmDownloadFwFailCount(count);
        } else if (wifiExceptionIndex == 909030034) {
            hiviewInfo.setWifiExceptionDsm1103BuckFailCount(count);
        } else if (wifiExceptionIndex == 909030035) {
            hiviewInfo.setWifiExceptionDsm1103HaltFailCount(count);
        } else if (wifiExceptionIndex == 909030036) {
            hiviewInfo.setWifiExceptionDsmWifiFemErrorCount(count);
        } else {
            // Any other id is only logged, and the info object is left unchanged.
            Log.w(TAG, "wifiExceptionIndex:" + wifiExceptionIndex);
        }
    }

    /**
     * Get wifi exception info from database
     *
     * @param context    the Context
     * @param eventList  the list of database event
     * @param hiviewInfo wifiPermissionInfo
     */
    public static void getWifiExceptionRecord(Context context, Map<Integer, List<Event>> eventList, WifiHiViewInfo
            hiviewInfo) {
        if ((eventList == null) || (hiviewInfo == null)) {
            return;
        }
        // These are the only ids this method queries, and each one has a branch in
        // updateWifiExceptionCountToHiviewInfo.
        int[] wifiExceptionIndexs = {909030024, 909030033, 909030034, 909030035, 909030036};

        // An id with no events still gets written as 0, so it overwrites whatever value the info
        // object held for that field.
        for (int exceptionIndex : wifiExceptionIndexs) {
            long failCount = getWifiExceptionRecordCount(eventList, exceptionIndex);
            updateWifiExceptionCountToHiviewInfo(hiviewInfo, exceptionIndex, failCount);
        }
    }
}
