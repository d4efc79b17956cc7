/*
 * Maps one row of the raw_app_type table to a package name and an integer app type. The public
 * APP_TYPE_ constants are type codes callers can compare getAppType against. The private
 * constructor reads both columns through DubaiUtil, and getInstance wraps the result in an
 * Optional that is always present.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

import java.util.Optional;

/**
 * Record APP types information
 *
 */
public class RawAppType {
    public static final String TABLE_NAME = "raw_app_type";
    public static final int APP_TYPE_GAME = 5;
    public static final int APP_TYPE_VIDEO = 8;
    public static final int APP_TYPE_IM = 11;
    public static final int APP_TYPE_MUSIC = 12;
    public static final int APP_TYPE_NAVIGATION = 13;
    public static final int APP_TYPE_CAMERA = 24;
    private static final String TAG = "RawAppType";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TYPE = "type";
    /**
     * -1 is the fallback when the type is not read and matches none of the APP_TYPE_ constants.
     */
    private static final int INITIAL_VALUE = -1;

    private String mPackageName = "";
    private int mAppType = INITIAL_VALUE;

    private RawAppType(Cursor cursor) {
        // A read failure is logged; whatever was read before it is kept.
        try {
            mPackageName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, "");
            mAppType = DubaiUtil.getIntSafely(cursor, COLUMN_TYPE, mAppType);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Exception happened");
        }
    }

    public static Optional<RawAppType> getInstance(Cursor cursor) {
        return Optional.of(new RawAppType(cursor));
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getAppType() {
        return mAppType;
    }
}
