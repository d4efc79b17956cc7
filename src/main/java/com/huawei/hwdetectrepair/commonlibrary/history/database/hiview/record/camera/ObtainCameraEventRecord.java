/*
 * Builds camera event records for a single event id from the HiView event map, keeping each
 * event's occurrence time and removing records whose times repeat.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.camera;

import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

/**
 * Obtain Camera Event Data
 *
 */
public class ObtainCameraEventRecord {
    private static final String TAG = "ObtainCameraEventRecord";

    private ObtainCameraEventRecord() {
    }

    /**
     * Get Camera dump or Camera ANR Event
     *
     * @param eventMap all events from hiview
     * @param eventId event unique id
     * @return Camera dump or Camera ANR Event list
     */
    public static List<CameraEventRecord> getCameraEventRecord(Map<Integer, List<Event>> eventMap,
            int eventId) {
        // Returned even when the map, id or list is missing, so callers always get a mutable list
        // that may be empty.
        List<CameraEventRecord> cameraEventRecords = new ArrayList<>(30);
        if (!NullUtil.isNull(eventMap) && eventMap.containsKey(eventId) && !NullUtil
                .isNull(eventMap.get(eventId))) {
            List<Event> events = eventMap.get(eventId);
            for (Event event : events) {
                Optional<JSONObject> eventParamJsonOptional = event.getParamJson();
                JSONObject cameraJson = eventParamJsonOptional.orElse(null);
                // Events without parameter JSON are skipped rather than recorded with a null app
                // name.
                if (cameraJson == null) {
                    continue;
                }
                String happenTime = event.getOccurrenceTime();
                CameraEventRecord cameraEventRecord = new CameraEventRecord(cameraJson, happenTime);
                cameraEventRecords.add(cameraEventRecord);
            }
            // Deduplication runs on the whole list after it is built, leaving the last record of
            // each repeated time.
            CameraEventUtil.cleanRepeatData(cameraEventRecords);
        }
        return cameraEventRecords;
    }
}
