/*
 * Holds integer event numbers for reported events; the four remote repair ids fall inside the
 * MIN_EVENT_ID to MAX_EVENT_ID range.
 */
package com.huawei.hwdetectrepair.commonlibrary.reporter;

/**
 * 固化事件的事件号
 */
public class HiEventId {
    public static final int MIN_EVENT_ID = 990021000;
    public static final int MAX_EVENT_ID = 990021999;

    public static final int REMOTE_REPAIR_CANCEL = 990021000;
    public static final int REMOTE_REPAIR_EXIT = 990021001;
    public static final int REMOTE_REPAIR_REPAIR = 990021002;
    public static final int REMOTE_REPAIR_MORE = 990021003;
}
