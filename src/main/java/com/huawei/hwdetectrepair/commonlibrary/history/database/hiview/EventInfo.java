/*
 * Holds one event entry: an id, a count of times, a period and the name of a string resource.
 * getStartTime turns the period into a start time through DateUtil.getDaysAgo, and getRepairString
 * resolves the name to localized text.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.hiview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;

public class EventInfo {
    protected static final String TAG = "EventInfo";

    private int mEventId;

    private int mTimes;

    private int mPeriod;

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
        String startTime;
        // Computed on every call from the current period, so it follows any later setPeriod.
        startTime = DateUtil.getDaysAgo(getPeriod());
        return startTime;
    }

    public String getRepairName() {
        return mRepairName;
    }

    public void setRepairName(String repairName) {
        mRepairName = repairName;
    }

    /**
     * Get repair string.
     *
     * @param context caller's context
     * @return get string for repairing
     */
    public String getRepairString(Context context) {
        String result = "";
        // A null or empty name returns "" without a resource lookup.
        if (TextUtils.isEmpty(mRepairName)) {
            return result;
        }
        // The resource is looked up by name at runtime in the caller's own package, so mRepairName
        // must match a string resource name exactly.
        int resId = context.getResources().getIdentifier(mRepairName, "string", context.getPackageName());
        // An id of 0 means no match; this is logged and "" is returned instead of throwing.
        if (resId == 0) {
            Log.e(TAG, "getStringId() can't find R.string." + mRepairName);
        } else {
            result = context.getString(resId);
        }
        return result;
    }
}
