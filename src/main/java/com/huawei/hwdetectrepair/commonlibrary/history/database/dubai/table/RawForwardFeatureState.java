/*
 * Maps one raw_forward_feature_state row to a single int feature value. The constructor passes the
 * cursor and table name to BaseDubaiTable and then calls init, and the initData override reads the
 * feature column.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * Detail class for feature state sql database info
 */
public class RawForwardFeatureState extends BaseDubaiTable {

    public static final String TABLE_NAME = "raw_forward_feature_state";

    /**
     * Column name
     */
    private static final String COLUMN_FEATURE = "feature";

    /**
     * variables of class
     */
    private int mFeature;

    public RawForwardFeatureState(Cursor cursor) {
        super(cursor, TABLE_NAME);
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        // Falls back to 0, so a feature of 0 may be either a stored 0 or the fallback.
        mFeature = DubaiUtil.getIntSafely(cursor, COLUMN_FEATURE, 0);
    }

    public int getFeature() {
        return mFeature;
    }
}
