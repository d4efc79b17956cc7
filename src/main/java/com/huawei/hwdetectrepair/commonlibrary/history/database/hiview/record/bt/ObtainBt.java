/*
 * Turns raw HiView events into Bluetooth record lists grouped by the day each event occurred.
 * getBtRecord reads the events under HiViewUtil.BT_INDEX_KPI, and getBtExceptionRecord reads those
 * under HiViewUtil.BT_INDEX_EXCEPTION. Each checks that its list exists and is non-empty, returns
 * an immutable empty map otherwise, and then hands the list to a private builder. Both builders
 * follow one pattern: skip events without parameter JSON, normalize the occurrence time to a day
 * string, build a record from the JSON and append it to that day's list.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.bt;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

/**
 * get bt data from hiview events
 *
 */
public class ObtainBt {
    /**
     * Initial capacity for the result maps and for each day's list; it is not a limit.
     */
    private static final int DEFAULT_SIZE = 30;

    private static final String TAG = "ObtainBt";

    private ObtainBt() {
    }

    /**
     * Obtain bt data from hiview events
     *
     * @param context used to get bt data
     * @param eventMap map has eventId as key, event list as value
     * @return map has bt record list as value
     */
    public static Map<String, List<BtRecord>> getBtRecord(Context context,
            Map<Integer, List<Event>> eventMap) {
        if (NullUtil.isNull(eventMap) || !eventMap.containsKey(HiViewUtil.BT_INDEX_KPI)
                || NullUtil.isNull(eventMap.get(HiViewUtil.BT_INDEX_KPI))
                || eventMap.get(HiViewUtil.BT_INDEX_KPI).isEmpty()) {
            // Collections.emptyMap is immutable, so callers must not add to the result in this
            // case.
            return Collections.emptyMap();
        }
        return obtainBtRecordMap(eventMap.get(HiViewUtil.BT_INDEX_KPI));
    }

    /**
     * Events keep their input order within each day's list, but the map is a HashMap, so the days
     * come out in no particular order.
     */
    private static Map<String, List<BtRecord>> obtainBtRecordMap(List<Event> events) {
        Map<String, List<BtRecord>> result = new HashMap<>(DEFAULT_SIZE);
        for (Event event : events) {
            Optional<JSONObject> eventParamJsonOptional = event.getParamJson();
            JSONObject btJson = eventParamJsonOptional.orElse(null);
            // Events whose parameters give no JSON object are dropped and count toward no day.
            if (btJson == null) {
                continue;
            }
            // yyyy-MM-dd HH:mm:ss => yyyy/MM/dd
            String occurrentDate = DateUtil
                    .formatDate(event.getOccurrenceTime(),
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyy/MM/dd");
            // The day string is passed through DubaiHiViewUtils.formatDate with the same pattern,
            // and the result becomes the grouping key, so any change there changes which events
            // share a list.
            occurrentDate = DubaiHiViewUtils.formatDate(occurrentDate,
                    "yyyy/MM/dd");
            BtRecord btRecord = new BtRecord(btJson);
            // A fresh list is created only for a day not yet seen; otherwise the existing list is
            // reused and appended to, and the put rewrites the same entry.
            List<BtRecord> btRecords = new ArrayList<>(DEFAULT_SIZE);
            if (result.containsKey(occurrentDate)) {
                btRecords = result.get(occurrentDate);
            }
            btRecords.add(btRecord);
            result.put(occurrentDate, btRecords);
        }
        return result;
    }

    /**
     * Obtain bt exception data from hiview events
     *
     * @param context used to get bt data
     * @param map map has eventId as key, event list as value
     * @return map has bt exception record list as value
     */
    public static Map<String, List<BtExceptionRecord>> getBtExceptionRecord(Context context,
            Map<Integer, List<Event>> map) {
        if (NullUtil.isNull(map) || !map.containsKey(HiViewUtil.BT_INDEX_EXCEPTION)
                || NullUtil.isNull(map.get(HiViewUtil.BT_INDEX_EXCEPTION))
                || map.get(HiViewUtil.BT_INDEX_EXCEPTION).isEmpty()) {
            return Collections.emptyMap();
        }
        return obtainBtExceptionRecordMap(map.get(HiViewUtil.BT_INDEX_EXCEPTION));
    }

    /**
     * Uses the same grouping as obtainBtRecordMap, except that each event's JSON builds a
     * BtExceptionRecord.
     */
    private static Map<String, List<BtExceptionRecord>> obtainBtExceptionRecordMap(
            List<Event> events) {
        Map<String, List<BtExceptionRecord>> result = new HashMap<>(DEFAULT_SIZE);
        for (Event event : events) {
            Optional<JSONObject> eventParamJsonOptional = event.getParamJson();
            JSONObject btJson = eventParamJsonOptional.orElse(null);
            if (btJson == null) {
                continue;
            }
            // yyyy-MM-dd HH:mm:ss => yyyy/MM/dd
            String occurrentDate = DateUtil
                    .formatDate(event.getOccurrenceTime(),
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyy/MM/dd");
            occurrentDate = DubaiHiViewUtils.formatDate(occurrentDate,
                    "yyyy/MM/dd");
            BtExceptionRecord btExceptionRecord = new BtExceptionRecord(btJson);
            List<BtExceptionRecord> btExceptionRecords = new ArrayList<>(DEFAULT_SIZE);
            if (result.containsKey(occurrentDate)) {
                btExceptionRecords = result.get(occurrentDate);
            }
            btExceptionRecords.add(btExceptionRecord);
            result.put(occurrentDate, btExceptionRecords);
        }
        return result;
    }
}
