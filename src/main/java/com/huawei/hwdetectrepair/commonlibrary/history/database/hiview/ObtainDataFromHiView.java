package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ObtainDataFromHiView class.
 */
public class ObtainDataFromHiView {
    /**
     * Added to the last event's time to form the start of the next query.
     */
    private static final int THREE_SECONDS_MS = 3000;
    private static final int INIT_LIST_SIZE = 10;

    private Map<Integer, List<Event>> mListEventsMap = new HashMap<>(INIT_LIST_SIZE);
    /**
     * One instance per module type, kept for the life of the process. The context and days of the
     * first call decide its data, and later calls with other values get the cached result.
     */
    private static Map<Integer, ObtainDataFromHiView> sObtainChartDataList = new HashMap<>(INIT_LIST_SIZE);

    private ObtainDataFromHiView(Context context, int moduleType, int days) {
        // An unknown module type still yields an instance, with an empty map, and it is cached
        // too.
        if (!HiViewUtil.ALL_HIVIEW_MODULE.containsKey(moduleType)) {
            return;
        }
        List<Integer> eventIdList = HiViewUtil.ALL_HIVIEW_MODULE.get(moduleType);
        if (NullUtil.isNull(eventIdList)) {
            return;
        }
        for (Integer eventId : eventIdList) {
            if (eventId == null) {
                continue;
            }
            List<Event> eventList = getEventInfoData(context, eventId, days);
            // Ids with no events get no key, so callers must expect missing entries.
            if (NullUtil.isNull(eventList)) {
                continue;
            } else {
                mListEventsMap.put(eventId, eventList);
            }
        }
    }

    /***
     * get Instance to refresh Event data
     *
     * @param context the context
     * @param moduleType the moduleType of the HiView
     * @param days the number of days to query
     * @return the cached instance for the module type
     */
    public static synchronized ObtainDataFromHiView getInstance(Context context, int moduleType, int days) {
        // All HiView queries for a new module run while holding this class lock.
        if (!sObtainChartDataList.containsKey(moduleType) || sObtainChartDataList.get(moduleType) == null) {
            ObtainDataFromHiView obtainDataFromHiView = new ObtainDataFromHiView(context, moduleType, days);
            sObtainChartDataList.put(moduleType, obtainDataFromHiView);
        }
        return sObtainChartDataList.get(moduleType);
    }

    /**
     * Obtain the events of the given event id within the specified days.
     *
     * @param context the context
     * @param eventId the eventId of the HiView
     * @param days the days of the HiView
     * @return eventList the eventList of the HiView
     */
    private List<Event> getEventInfoData(Context context, int eventId, int days) {
        String startTime;
        List<Event> eventList = new ArrayList<>(INIT_LIST_SIZE);
        // Zero or negative days means no query at all.
        if (days <= 0) {
            return eventList;
        }

        startTime = DateUtil.getDaysAgoStart(days, "yyyy-MM-dd HH:mm:ss");
        // Pages through events. Each page starts just after the previous page's last event, and
        // the loop stops on an empty page or when getDaysAgo(days) is after that last event's
        // time.
        while (true) {
            List<Event> mCurrentEventsList = ObtainEvent.getEventList(context, eventId, startTime);
            if (NullUtil.isNull(mCurrentEventsList)) {
                break;
            }
            eventList.addAll(mCurrentEventsList);
            // Only the last element's time drives both the stop check and the next start.
            Event lastEvent = mCurrentEventsList.get(mCurrentEventsList.size() - 1);
            String currentDayStartTime = DateUtil.getDaysAgo(days);
            String endTime = lastEvent.getOccurrenceTime();
            if (DateUtil.isAfter(currentDayStartTime, endTime)) {
                break;
            }
            startTime = DateUtil.getDateStringAfterCertainSecond(
                 lastEvent.getOccurrenceTime(), THREE_SECONDS_MS);
        }
        return eventList;
    }

    public Map<Integer, List<Event>> getListEvents() {
        // The internal map itself is returned, so changes by callers alter the cached data.
        return mListEventsMap;
    }
}
