/*
 * Combines the results of a gate's events with AND logic.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;

/**
 * This is the AND Gate class
 */
public class AndGate extends Gate {
    private static final long serialVersionUID = 1;

    /**
     * Checks every event first, then returns the first FALSE or UNKNOWN met in list order, so
     * [TRUE, UNKNOWN, FALSE] gives UNKNOWN. INTERMEDIATE_TRUE passes, and an empty list gives
     * TRUE.
     */
    @Override
    public EventStatus check() {
        List<Event> events = getEvents();
        for (Event item : events) {
            item.check();
        }
        for (Event item : events) {
            EventStatus result = item.getResult();
            if (result == EventStatus.FALSE) {
                return EventStatus.FALSE;
            }
            if (result == EventStatus.UNKNOWN) {
                return EventStatus.UNKNOWN;
            }
        }
        return EventStatus.TRUE;
    }
}
