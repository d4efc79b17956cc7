/*
 * Holds a lazily created, process-wide registry of DetectJob objects keyed by string. getInstance
 * is synchronized, but the map operations are not. put replaces any job already stored under the
 * key, and get returns null for an unknown key.
 */
package com.huawei.hwdetectrepair.proxy.job;

import java.util.HashMap;

/**
 * detect job map
 */
public class DetectJobMap {
    private static final int CAPACITY = 8;

    private static DetectJobMap sInstance;

    private HashMap<String, DetectJob> mJobMap = new HashMap<>(CAPACITY);

    private DetectJobMap() {
    }

    public static synchronized DetectJobMap getInstance() {
        if (sInstance == null) {
            sInstance = new DetectJobMap();
        }
        return sInstance;
    }

    public void remove(String key) {
        mJobMap.remove(key);
    }

    public DetectJob get(String key) {
        return mJobMap.get(key);
    }

    public void put(String key, DetectJob job) {
        mJobMap.put(key, job);
    }

    public void clear() {
        mJobMap.clear();
    }
}
