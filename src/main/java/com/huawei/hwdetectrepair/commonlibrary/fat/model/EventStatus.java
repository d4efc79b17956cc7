package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * These are the event statuses
 */
public enum EventStatus {
    /**
     * The event result is true
     */
    TRUE,

    /**
     * The event result is false
     */
    FALSE,

    /**
     * The event result is intermediate true
     */
    INTERMEDIATE_TRUE,

    /**
     * The event result is unknown
     */
    UNKNOWN;

    private static final int INIT_LIST_SIZE = 10;
    /**
     * Static initializers run in textual order, so this null assignment must stay above the static
     * block that fills the list.
     */
    private static List<EventStatus> sErrorList = null;

    /**
     * To check whether this event is error
     *
     * @return true means error, false means no error
     */
    public boolean isError() {
        // TRUE and INTERMEDIATE_TRUE count as errors; FALSE and UNKNOWN do not.
        return sErrorList.contains(this);
    }

    private static void initErrorList() {
        sErrorList = new ArrayList<>(INIT_LIST_SIZE);
        sErrorList.add(TRUE);
        sErrorList.add(INTERMEDIATE_TRUE);
    }

    static {
        initErrorList();
    }
}
