package com.huawei.android.app;

import android.os.Bundle;

/**
 * Stand-in for the vendor framework's event for the device's event log (hiview): an event id with
 * named values.
 */
public class HiEvent {
    private final int mEventId;

    private final Bundle mValues = new Bundle();

    public HiEvent(int eventId) {
        mEventId = eventId;
    }

    public HiEvent putString(String key, String value) {
        mValues.putString(key, value);
        return this;
    }

    public HiEvent putStringArray(String key, String[] value) {
        mValues.putStringArray(key, value);
        return this;
    }

    public int getEventId() {
        return mEventId;
    }

    public Bundle getValues() {
        return mValues;
    }
}
