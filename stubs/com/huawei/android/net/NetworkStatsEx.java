package com.huawei.android.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor framework's table of network statistics: one entry per process.
 */
public class NetworkStatsEx {
    private final List<Entry> mEntries = new ArrayList<>();

    public int size() {
        return mEntries.size();
    }

    /**
     * The entry at index (the recycled entry is not reused).
     */
    public Entry getValues(int index, Entry recycle) {
        return mEntries.get(index);
    }

    /**
     * Traffic of one process.
     */
    public static class Entry {
        private String mProc;

        private long mRxBytes;

        private long mTxBytes;

        public String getProc() {
            return mProc;
        }

        public long getRxBytes() {
            return mRxBytes;
        }

        public long getTxBytes() {
            return mTxBytes;
        }
    }
}
