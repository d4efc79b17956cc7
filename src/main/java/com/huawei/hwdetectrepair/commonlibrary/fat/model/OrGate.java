package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * This is the OR Gate class
 */
public class OrGate extends Gate {
    private static final long serialVersionUID = 1;

    /**
     * TRUE as soon as one child is in error, else UNKNOWN if a child is unknown, else FALSE; an
     * empty list gives FALSE.
     */
    @Override
    public EventStatus check() {
        // Every child is checked first, even after one is found in error, so all results are
        // current before the join.
        List<Event> events = getEvents();
        for (Event item : events) {
            item.check();
        }
        EventStatus status = EventStatus.FALSE;
        for (Event item : events) {
            EventStatus result = item.getResult();
            // An error wins over an unknown whatever the order of the children.
            if (result.isError()) {
                return EventStatus.TRUE;
            }
            if (result == EventStatus.UNKNOWN) {
                status = EventStatus.UNKNOWN;
            }
        }
        return status;
    }
}
