/*
 * Row model for detailed_applications_camera, built in two steps. The base constructor reads the
 * shared time columns. Then init runs initData to read the app name, charge state, camera id and
 * screen-on and screen-off durations. Every integer column here falls back to -1, not only charge.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table;

import android.database.Cursor;

import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.DubaiUtil;

/**
 * 构造detailed_applications_camera表
 *
 */

public class DetailedApplicationsCamera extends BaseDubaiTable {
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_CHARGE = "charge";
    private static final String COLUMN_CAMERA_ID = "camera_id";
    private static final String COLUMN_SCREEN_ON_DURATION = "screen_on_duration";
    private static final String COLUMN_SCREEN_OFF_DURATION = "screen_off_duration";
    /**
     * Despite its name, -1 is also the fallback for camera id and both durations. A duration of -1
     * therefore means the column wasn't read, not a negative time.
     */
    private static final int DEFAULT_CHARGE = -1;

    public static final String TABLE_NAME = "detailed_applications_camera";

    /**
     * 充电状态
     */
    private int mCharge;

    /**
     * 相机ID
     */
    private int mCameraId;

    /**
     * 包名
     */
    private String mName;

    /**
     * 开屏耗电时长
     */
    private int mScreenOnDuration;

    /**
     * 息屏耗电时长
     */
    private int mScreenOffDuration;

    /**
     * 构造函数
     */
    public DetailedApplicationsCamera(Cursor cursor) {
        super(cursor, TABLE_NAME);
        // This must follow super. Without it only the base time fields would be filled.
        init(cursor);
    }

    @Override
    void initData(Cursor cursor) throws IllegalArgumentException, IllegalStateException {
        // If a read throws, the remaining fields stay at Java defaults (null or 0) rather than -1.
        mName = DubaiUtil.getStringSafely(cursor, COLUMN_NAME, DEFAULT_CONTENT);
        mCharge = DubaiUtil.getIntSafely(cursor, COLUMN_CHARGE, DEFAULT_CHARGE);
        mCameraId = DubaiUtil.getIntSafely(cursor, COLUMN_CAMERA_ID, DEFAULT_CHARGE);
        mScreenOnDuration = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_ON_DURATION, DEFAULT_CHARGE);
        mScreenOffDuration = DubaiUtil.getIntSafely(cursor, COLUMN_SCREEN_OFF_DURATION, DEFAULT_CHARGE);
    }

    /**
     * 获取充电状态
     *
     * @return mCharge 充电状态
     */
    public int getCharge() {
        return mCharge;
    }

    /**
     * 获取包名
     *
     * @return mName 包名
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取相机ID
     *
     * @return mCameraId 相机ID
     */
    public int getCameraId() {
        return mCameraId;
    }

    /**
     * 获取开屏耗电时长
     *
     * @return mScreenOnDuration 开屏耗电时长
     */
    public int getScreenOnDuration() {
        return mScreenOnDuration;
    }

    /**
     * 获取息屏耗电时长
     *
     * @return mScreenOffDuration 息屏耗电时长
     */
    public int getScreenOffDuration() {
        return mScreenOffDuration;
    }
}
