/*
 * Checks whether any event with the battery event id was recorded in the last 60 days and turns
 * the answer into a ResultRecord. No events gives status 2 with state 0, and one or more events
 * gives status 3 with state 1.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.List;

/**
 * 查询电池拆机记录
 *
 */
public class BatteryDismantleDetectionTask extends DetectionTask {
    private static final String TAG = "BatteryDismantleDetectionTask";

    private static final int STATE_SUCCESS = 0;
    private static final int STATE_FAIL = 1;
    /**
     * Event id passed to ObtainEvent for the query, while QUERY_DAYS is the look-back window in
     * days.
     */
    private static final int BATTERY_DROP_EVT_ID = 920001090;
    private static final int QUERY_DAYS = 60;

    public BatteryDismantleDetectionTask(Context context, String taskId, int detectFlag) {
        super(context, taskId, detectFlag);
    }

    @Override
    protected ResultRecord performDetectionInner() {
        ResultRecord recordItem = new ResultRecord(getTaskId());
        List<Event> eventList = ObtainEvent.getEventListAll(mContext, BATTERY_DROP_EVT_ID, QUERY_DAYS);
        if (eventList.isEmpty()) {
            recordItem.setStatus(2);
        } else {
            recordItem.setStatus(3);
        }

        // The state extra mirrors the status chosen above, so callers can read either one; for
        // example, a list of 3 events yields status 3 and state 1.
        recordItem.addExtra("state", eventList.isEmpty() ? STATE_SUCCESS : STATE_FAIL);
        return recordItem;
    }
}
