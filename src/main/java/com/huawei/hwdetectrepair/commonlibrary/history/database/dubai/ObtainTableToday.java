package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Get today's table database raw data
 */
public class ObtainTableToday {
    private static final String TAG = "ObtainTableToday";
    private static final int INIT_LIST_SIZE = 10;

    private static volatile ObtainTableToday sObtainTableToday;

    /**
     * Thermal heat scene list
     */
    private List<RawThermalHeatScene> mRawThermalHeatSceneListTodayList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Construction method
     *
     * @param dbFullPath The database full path
     * @param tableName  The table name
     * @param bToday     If false, no data is obtained
     */
    public ObtainTableToday(String dbFullPath, String tableName, boolean bToday) {
        // Passing false for bToday leaves the list empty without opening the database.
        if (dbFullPath == null || tableName == null || !bToday) {
            return;
        }
        DbUtil dbUtil = new DbUtil(dbFullPath);
        if (!dbUtil.isOpenDb()) {
            return;
        }
        if (!dbUtil.isExistsTable(tableName)) {
            dbUtil.closeDb();
            return;
        }
        String sql = "select * from " + tableName;
        Cursor cursor = dbUtil.query(sql);
        if (cursor == null) {
            dbUtil.closeDb();
            return;
        }
        try {
            while (cursor.moveToNext()) {
                obtainThermalHeatSceneTodayList(tableName, cursor, bToday);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "ObtainTableToday exception!");
        } finally {
            // The cursor is closed before the database itself is closed.
            cursor.close();
        }
        dbUtil.closeDb();
    }

    private void obtainThermalHeatSceneTodayList(String tableName, Cursor cursor, boolean bToday) {
        if ("high_thermal_info_tab".equals(tableName)) {
            // bToday is always true here because of the check in the constructor.
            RawThermalHeatScene rawThermalHeatScene = RawThermalHeatScene
                    .getInstance(cursor, bToday).orElse(null);
            if (rawThermalHeatScene != null) {
                mRawThermalHeatSceneListTodayList.add(rawThermalHeatScene);
            }
        }
    }

    /**
     * Singleton pattern
     *
     * @param dbFullPath The database full path
     * @param tableName  The table name
     * @param bToday     If false, no data is obtained
     * @return Self
     */
    public static ObtainTableToday getInstance(String dbFullPath, String tableName, boolean bToday) {
        // The arguments only take effect on the first call after creation or clear(). Later calls
        // return the existing instance unchanged. The field is volatile so this double-checked
        // lock publishes a fully built instance.
        if (sObtainTableToday == null) {
            synchronized (ObtainTableToday.class) {
                if (sObtainTableToday == null) {
                    sObtainTableToday = new ObtainTableToday(dbFullPath, tableName, bToday);
                }
            }
        }
        return sObtainTableToday;
    }

    /**
     * Obtain temperature information
     *
     * @return List of thermal heat scene objects
     */
    public List<RawThermalHeatScene> getRawThermalHeatSceneListToday() {
        return mRawThermalHeatSceneListTodayList;
    }

    /**
     * Clear the data and reset the instance
     */
    public void clear() {
        // The list is emptied before the instance is dropped, so callers still holding the old
        // list see it empty. The next getInstance call reads the table again.
        mRawThermalHeatSceneListTodayList.clear();
        if (null != sObtainTableToday) {
            synchronized (ObtainTableToday.class) {
                sObtainTableToday = null;
            }
        }
    }

}
