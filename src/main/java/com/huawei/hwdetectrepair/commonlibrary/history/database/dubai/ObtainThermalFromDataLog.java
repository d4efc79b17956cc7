/*
 * Gathers high_thermal_info_tab rows from every thermal_trace database file in the thermal history
 * directory into one list. The list is built once and shared through a lazily created singleton.
 * Each file is read through ObtainTable, and any leftover -journal file beside it is deleted
 * afterwards. clear empties the list and drops the instance, so the next getInstance call scans
 * the files again.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.dubai;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.huawei.hwdetectrepair.commonlibrary.history.database.utils.DubaiHiViewUtils;
import com.huawei.hwdetectrepair.commonlibrary.history.utils.ThermalUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Obtain information from data thermal
 */
public class ObtainThermalFromDataLog {
    private static final String TAG = "ObtainThermalFromDataLog";
    private static final String JOURNAL = "-journal";

    private static final int INIT_LIST_SIZE = 10;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ObtainThermalFromDataLog sObtainChartData;

    /**
     * Context
     */
    private Context mContext = null;

    /**
     * High temperature thermal information in a week
     */
    private List<RawThermalHeatScene> mHighThermalInfoInWeekList = new ArrayList<>(INIT_LIST_SIZE);

    /**
     * Construction method, to obtain high temperature information
     * from each thermal trace database
     *
     * @param context Context
     */
    private ObtainThermalFromDataLog(Context context) {
        mContext = context;
        List<String> tableNames = new ArrayList<>(INIT_LIST_SIZE);
        tableNames.add("high_thermal_info_tab");
        List<String> dbFullPathList = DubaiHiViewUtils.
                getFileList(ThermalUtils.getHistoryDatabase(), "thermal_trace", true);
        // Finding no files leaves the list empty.
        if (NullUtil.isNull(dbFullPathList)) {
            return;
        }
        for (String dbFullPath : dbFullPathList) {
            File file = new File(dbFullPath);
            // Paths that no longer exist are skipped.
            if (!file.exists()) {
                continue;
            }
            ObtainTable obtainTable = new ObtainTable(dbFullPath, tableNames);
            mHighThermalInfoInWeekList.addAll(obtainTable.getHighThermalInfoList());
            // The journal is deleted only after ObtainTable has closed the database. A failed
            // delete is logged and the scan continues.
            File journalFile = new File(dbFullPath + JOURNAL);
            if (journalFile.exists()) {
                if (!journalFile.delete()) {
                    Log.e(TAG, "delete file error!");
                }
            }
        }
    }

    /**
     * Singleton pattern
     *
     * @param context Context
     * @return Returns an instance of ObtainThermalFromDataLog
     */
    public static ObtainThermalFromDataLog getInstance(Context context) {
        // Only the call that creates the instance uses its context; later calls return the same
        // object and ignore their argument. The scan runs inside the lock, so concurrent first
        // callers wait for it to finish.
        if (sObtainChartData == null) {
            synchronized (ObtainThermalFromDataLog.class) {
                if (sObtainChartData == null) {
                    sObtainChartData = new ObtainThermalFromDataLog(context);
                }
            }
        }
        return sObtainChartData;
    }

    /**
     * Obtain temperature information
     *
     * @return List of thermal scene
     */
    public List<RawThermalHeatScene> getHighThermalInfoInWeek() {
        // Returns the shared list itself, which clear later empties for every holder.
        return mHighThermalInfoInWeekList;
    }

    /**
     * Clear the data and reset the instance
     */
    public void clear() {
        // The list is emptied before the reference is dropped, so callers still holding the old
        // list or instance see it empty.
        mHighThermalInfoInWeekList.clear();
        if (sObtainChartData != null) {
            synchronized (ObtainThermalFromDataLog.class) {
                sObtainChartData = null;
            }
        }
    }
}
