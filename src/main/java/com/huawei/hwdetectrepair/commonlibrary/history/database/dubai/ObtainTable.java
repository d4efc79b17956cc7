/*
 * Opens one SQLite database and reads every row of each listed table that exists, all within the
 * constructor. Rows of high_thermal_info_tab become RawThermalHeatScene objects in a list that
 * getHighThermalInfoList returns. A missing table, a null cursor or an unopened database simply
 * leaves fewer entries.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Table for history data detection or others
 *
 */
public class ObtainTable {
    private static final String TAG = "ObtainTable";

    private static final int INIT_LIST_SIZE = 10;
    /**
     * Thermal heat scene list
     **/
    private List<RawThermalHeatScene> mHighThermalInfoList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Construction method
     *
     * @param dbFullPath The database full path
     * @param tableList  The table name list
     */
    public ObtainTable(String dbFullPath, List<String> tableList) {
        // Null input leaves the list empty and opens no database.
        if (dbFullPath == null || NullUtil.isNull(tableList)) {
            return;
        }
        DbUtil dbUtil = new DbUtil(dbFullPath);
        if (!dbUtil.isOpenDb()) {
            return;
        }
        for (String tableName : tableList) {
            if (!dbUtil.isExistsTable(tableName)) {
                continue;
            }
            String sql = "select * from " + tableName;
            Cursor cursor = dbUtil.query(sql);
            if (cursor == null) {
                continue;
            }
            // Each cursor is closed in finally. A SQLiteException ends that table's rows, but the
            // loop moves on to the next table.
            try {
                while (cursor.moveToNext()) {
                    dealOthersRawTable(tableName, cursor);
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "ObtainTable exception!");
            } finally {
                cursor.close();
            }
        }
        dbUtil.closeDb();
    }

    private void dealOthersRawTable(String tableName, Cursor cursor) {
        // Rows from other tables are read but contribute nothing. getInstance is called with true,
        // and an empty Optional drops the row.
        if ("high_thermal_info_tab".equals(tableName)) {
            RawThermalHeatScene rawThermalHeatScene = RawThermalHeatScene
                    .getInstance(cursor, true).orElse(null);
            if (rawThermalHeatScene != null) {
                mHighThermalInfoList.add(rawThermalHeatScene);
            }
        }
    }

    /**
     * Return high temperature thermal information
     *
     * @return High temperature thermal information
     */
    public List<RawThermalHeatScene> getHighThermalInfoList() {
        // Returns the internal list itself, so changes made by the caller affect this object.
        return mHighThermalInfoList;
    }
}
