/*
 * Groups HiView GPS events into per-day lists of parsed records for three kinds of data:
 * connection, location (commercial) and exception events. Each public getter takes one list from
 * the caller's event map by its HiViewUtil index. It passes that list to a private loop that
 * parses each event's JSON and appends the record under a day string. Connection and exception
 * records are keyed by the event's occurrence time through DubaiHiViewUtils.dateForIndexByDay,
 * while commercial records are keyed by the stop time inside the record itself.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.record.gps;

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

import org.json.JSONObject;

public class ObtainGps {
    private static final String TAG = "ObtainGps";
    /**
     * Initial capacity for both the day-keyed maps and each day's list; it only pre-sizes them and
     * does not cap how many days or records are kept.
     */
    private static final int DEFAULT_SIZE = 30;

    private ObtainGps() {
    }

    /**
     * 链接卫星数和成功率日志
     *
     * @param context 上下文
     * @param eventMap 请求数据的map
     * @return 返回容器
     */
    public static Map<String, List<GpsGnssRecord>> getGpsConnectCount(Context context, Map<Integer, List<Event>>
            eventMap) {
        // NullUtil.isNull decides whether the map or the connection bucket counts as absent;
        // either case returns the immutable empty map, so callers must not add to the result.
        if (NullUtil.isNull(eventMap) || !eventMap.containsKey(HiViewUtil.GPS_INDEX_CONNECT)
                || NullUtil.isNull(eventMap.get(HiViewUtil.GPS_INDEX_CONNECT))) {
            return Collections.emptyMap();
        }
        return obtainGnssRecordByDayMap(eventMap.get(HiViewUtil.GPS_INDEX_CONNECT));
    }

    /**
     * 按天解析事件
     *
     * @param hiViewEvents 事件集合
     * @return 按天分组的record
     */
    private static Map<String, List<GpsGnssRecord>> obtainGnssRecordByDayMap(List<Event> hiViewEvents) {
        // HashMap keys have no defined order, so callers get the days in arbitrary order and must
        // sort them if they need a timeline.
        Map<String, List<GpsGnssRecord>> gpsRecordMap = new HashMap<>(DEFAULT_SIZE);
        for (Event hiViewEvent : hiViewEvents) {
            // Events without a parameter JSON are dropped rather than producing a record with no
            // data.
            JSONObject eventParamJson = hiViewEvent.getParamJson().orElse(null);
            if (eventParamJson == null) {
                continue;
            }
            String eventOccurTime = hiViewEvent.getOccurrenceTime();
            if (NullUtil.isNull(eventOccurTime)) {
                continue;
            }
            GpsGnssRecord gpsGnssRecord = new GpsGnssRecord(eventParamJson);
            // Every event that maps to the same day string lands in the same list, so two events
            // on one day give one key holding two records.
            String dateTime = DubaiHiViewUtils.dateForIndexByDay(eventOccurTime);
            if (!gpsRecordMap.containsKey(dateTime)) {
                gpsRecordMap.put(dateTime, new ArrayList<>(DEFAULT_SIZE));
            }
            gpsRecordMap.get(dateTime).add(gpsGnssRecord);
        }

        return gpsRecordMap;
    }

    /**
     * @param context  上下文
     * @param eventMap 查询日志的map
     * @return 返回商用日志集合的容器
     */
    public static Map<String, List<GpsCommercialRecord>> getTenDayGpsCn0(Context context,
        Map<Integer, List<Event>> eventMap) {
        if (NullUtil.isNull(eventMap) || !eventMap.containsKey(HiViewUtil.GPS_INDEX_LOCATION)
                || NullUtil.isNull(eventMap.get(HiViewUtil.GPS_INDEX_LOCATION))) {
            return Collections.emptyMap();
        }
        return obtainCommercialRecordByDayMap(eventMap.get(HiViewUtil.GPS_INDEX_LOCATION));
    }

    /**
     * 按停止时间的日期解析事件
     *
     * @param hiViewEvents 事件集合
     * @return 按天分组的record
     */
    private static Map<String, List<GpsCommercialRecord>> obtainCommercialRecordByDayMap(
            List<Event> hiViewEvents) {
        Map<String, List<GpsCommercialRecord>> commercialRecordMap = new HashMap<>(DEFAULT_SIZE);
        for (Event hiViewEvent : hiViewEvents) {
            JSONObject eventParamJson = hiViewEvent.getParamJson().orElse(null);
            if (eventParamJson == null) {
                continue;
            }
            GpsCommercialRecord gpsCommercialRecord = new GpsCommercialRecord(eventParamJson);
            // Unlike the other two groupings, the day comes from the stop time read from the
            // record's own JSON, not from the event's occurrence time, so the record must be built
            // before it can be placed.
            long time = gpsCommercialRecord.getStopTime();
            // Records whose stop time is zero or negative are skipped, so they never create a day
            // key.
            if (time <= 0) {
                continue;
            }
            // The stop time is first rendered as a yyyy/MM/dd string and then passed through
            // formatDateForGps with the same pattern, so the key follows that helper's output
            // rather than the raw pattern.
            String dateTime = DubaiHiViewUtils.formatDateForGps(DateUtil.getDateString(time, "yyyy/MM/dd"),
                    "yyyy/MM/dd");
            if (!commercialRecordMap.containsKey(dateTime)) {
                commercialRecordMap.put(dateTime, new ArrayList<>(DEFAULT_SIZE));
            }
            commercialRecordMap.get(dateTime).add(gpsCommercialRecord);
        }
        return commercialRecordMap;
    }

    /**
     * 获取GPS打点异常记录
     *
     * @param context 上下文
     * @param eventMap 请求数据的map
     * @return 返回容器
     */
    public static Map<String, List<GpsGnssErrorRecord>> getGpsErrorCount(Context context, Map<Integer, List<Event>>
        eventMap) {
        // Same guard as the other getters, here applied to the exception bucket.
        if (NullUtil.isNull(eventMap) || !eventMap.containsKey(HiViewUtil.GPS_INDEX_EXCEPTION)
                || NullUtil.isNull(eventMap.get(HiViewUtil.GPS_INDEX_EXCEPTION))) {
            return Collections.emptyMap();
        }
        return obtainGnssExceptionRecordMap(eventMap.get(HiViewUtil.GPS_INDEX_EXCEPTION));
    }

    /**
     * 按天解析异常事件
     *
     * @param hiViewEvents 事件集合
     * @return 按天分组的record
     */
    private static Map<String, List<GpsGnssErrorRecord>> obtainGnssExceptionRecordMap(List<Event> hiViewEvents) {
        Map<String, List<GpsGnssErrorRecord>> gpsExceptionMap = new HashMap<>(DEFAULT_SIZE);

        for (Event hiViewEvent : hiViewEvents) {
            JSONObject eventParamJson = hiViewEvent.getParamJson().orElse(null);
            if (eventParamJson == null) {
                continue;
            }
            // An event with parsed JSON but no occurrence time is still dropped, because it cannot
            // be assigned to a day.
            String eventOccurTime = hiViewEvent.getOccurrenceTime();
            if (NullUtil.isNull(eventOccurTime)) {
                continue;
            }
            GpsGnssErrorRecord gpsGnssErrorRecord = new GpsGnssErrorRecord(eventParamJson);

            String dateTime = DubaiHiViewUtils.dateForIndexByDay(eventOccurTime);
            if (!gpsExceptionMap.containsKey(dateTime)) {
                gpsExceptionMap.put(dateTime, new ArrayList<>(DEFAULT_SIZE));
            }

            gpsExceptionMap.get(dateTime).add(gpsGnssErrorRecord);
        }
        return gpsExceptionMap;
    }
}
