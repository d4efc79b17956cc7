/*
 * Collects cut sets in insertion order; getMcsItems hands back the live list, so callers can
 * change it.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The minimal cut sets of a fault tree.
 */
public class Mcs {
    private static final int INIT_LIST_SIZE = 10;

    private List<CutSet> mMcsItems = new ArrayList<>(INIT_LIST_SIZE);

    public void add(CutSet cutSet) {
        mMcsItems.add(cutSet);
    }

    public List<CutSet> getMcsItems() {
        return mMcsItems;
    }
}
