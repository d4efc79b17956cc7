/*
 * Holds a static lookup from fault id to repair id, read from the comma-separated file
 * "faultId_repairId" through FileUtil, and loaded on demand by the lookup that takes a context.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;

import java.util.Map;

public class RepairIdMap {
    private static final String TAG = "RepairIdMap";

    private static final String FILE = "faultId_repairId";

    private static final int LINE = 37;

    private static Map<String, String> sRepairMap;

    private RepairIdMap() {
    }

    public static void initRepairMap(Context context) {
        sRepairMap = FileUtil.readCommaSeparatedFile(context, FILE, LINE);
    }

    /**
     * Does not load anything itself: initRepairMap must have run first, or sRepairMap is still
     * null here.
     */
    public static String getRepairId(String key) {
        return sRepairMap.get(key);
    }

    public static String getRepairId(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            Log.e(TAG, "context or faultId is empty");
            return null;
        }
        // The map is reloaded whenever it is missing or empty, so an empty file is read again on
        // every call.
        if (sRepairMap == null || sRepairMap.isEmpty()) {
            initRepairMap(context);
        }
        return sRepairMap.get(key);
    }
}
