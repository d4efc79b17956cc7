/*
 * Converts HiView battery events into BatteryEventRecord objects. getBatteryEventRecord takes the
 * event list stored under HiViewUtil.BATTERY_BATCAP_INDEX, reads each event's parameter JSON, and
 * wraps each non-null one in a record, keeping event order.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.battery;

import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.HiViewUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

/**
 * obtain battery data from the data from hiview
 *
 */
public class ObtainBatteryEventRecord {
    /**
     * Define tag
     */
    private static final String TAG = "ObtainBatEventRecord";
    /**
     * Initial capacity of the record list
     */
    private static final int DATA_MAX_NUM = 30;

    private ObtainBatteryEventRecord() {
    }

    /**
     * get the battery data from the HiviewData
     *
     * @param listEvents HiviewData
     * @return the list of BatteryEventRecord from hiview
     */
    public static List<BatteryEventRecord> getBatteryEventRecord(Map<Integer,
            List<Event>> listEvents) {
        // Every return path hands back this list, so callers get an empty list instead of null
        // when there is no battery data.
        List<BatteryEventRecord> batteryEventRecordList = new ArrayList<>(DATA_MAX_NUM);

        // A null map or a map without the battery key ends here with no records.
        if (NullUtil.isNull(listEvents)
                || !listEvents.containsKey(HiViewUtil.BATTERY_BATCAP_INDEX)) {
            return batteryEventRecordList;
        }

        if (NullUtil.isNull(listEvents.get(HiViewUtil.BATTERY_BATCAP_INDEX))) {
            return batteryEventRecordList;
        }

        JSONObject jsonObject;
        for (Event event : listEvents.get(HiViewUtil.BATTERY_BATCAP_INDEX)) {
            Optional<JSONObject> optional = event.getParamJson();
            jsonObject = optional.orElse(null);
            // Events without parameter JSON are skipped, so the result can be shorter than the
            // event list.
            if (jsonObject == null) {
                continue;
            }
            BatteryEventRecord batteryEventRecord = new BatteryEventRecord(jsonObject);
            batteryEventRecordList.add(batteryEventRecord);
        }
        return batteryEventRecordList;
    }
}
