package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the cut set entity class, holding the ids of the events in one cut set.
 */
public class CutSet {
    private static final int INIT_LIST_SIZE = 10;
    /**
     * Keeps ids in insertion order and allows duplicates; getEvents hands out this live list.
     */
    private List<String> mEvents = new ArrayList<>(INIT_LIST_SIZE);

    public void add(String event) {
        if (mEvents != null) {
            mEvents.add(event);
        }
    }

    public List<String> getEvents() {
        return this.mEvents;
    }
}
