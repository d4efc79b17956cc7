package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One root cause: its events from the leaf up to the top event, and their ids.
 */
public class RootCause {
    private static final int INIT_LIST_SIZE = 10;

    /**
     * mLeaf and mPaths are filled by separate calls; nothing here keeps their lengths in step.
     */
    private List<Event> mLeaf = new ArrayList<>(INIT_LIST_SIZE);
    private List<String> mPaths = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * The events, the leaf first.
     */
    public List<Event> getLeaf() {
        // Returns the live list, not a copy.
        return mLeaf;
    }

    public void addEvent(Event event) {
        mLeaf.add(event);
    }

    public List<String> getPaths() {
        return mPaths;
    }

    public void addPath(String path) {
        mPaths.add(path);
    }
}
