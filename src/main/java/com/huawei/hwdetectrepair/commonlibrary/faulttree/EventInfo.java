/*
 * Describes an event that a detection depends on: the event id, how many times it must occur
 * within a period counted in days, and a repair name. getStartTime turns the period into a start
 * time string.
 */
package com.huawei.hwdetectrepair.commonlibrary.faulttree;

import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

/**
 * 检测依赖事件信息类。
 *
 */
public class EventInfo {
    private static final String TAG = "EventInfo";

    /**
     * 事件ID
     */
    private int mEventId;

    /**
     * 次数
     */
    private int mTimes;

    /**
     * 统计周期，以天为单位
     */
    private int mPeriod;

    /**
     * 修复名称
     */
    private String mRepairName;


    public int getEventId() {
        return mEventId;
    }

    public void setEventId(int eventId) {
        mEventId = eventId;
    }

    public int getTimes() {
        return mTimes;
    }

    public void setTimes(int times) {
        mTimes = times;
    }

    public int getPeriod() {
        return mPeriod;
    }

    public void setPeriod(int period) {
        mPeriod = period;
    }

    public String getStartTime() {
        // Computed on each call from the current period through DateUtil.getDaysAgo; it is not
        // stored, so it follows the clock and any later setPeriod.
        return DateUtil.getDaysAgo(getPeriod());
    }

    public String getRepairName() {
        return mRepairName;
    }

    public void setRepairName(String repairName) {
        mRepairName = repairName;
    }
}
