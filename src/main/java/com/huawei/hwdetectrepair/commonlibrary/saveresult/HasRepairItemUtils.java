/*
 * Tells whether any saved detection result carries repair advice with a non-empty repair ID.
 * analysisDetectResultMap reads the saver chosen by the flag and walks every module's error, info,
 * NFF and pass advice maps. It hands each map to analysisResultMap, which looks inside the repair
 * advice of every ResultItem; the first non-empty ID ends the whole search with true.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

import java.util.Map;

public class HasRepairItemUtils {
    private static final String TAG = "HasRepaireItemUtils";
    private static HasRepairItemUtils sHasRepairItemUtils;

    /**
     * Lazily creates the shared instance under the class lock; the instance has no fields of its
     * own.
     */
    public static synchronized HasRepairItemUtils getInstance() {
        if (sHasRepairItemUtils == null) {
            sHasRepairItemUtils = new HasRepairItemUtils();
        }
        return sHasRepairItemUtils;
    }

    /**
     * Analysis detect result map
     *
     * @param flag The detect result saver type
     * @return boolean Whether the repair ID exists
     */
    public boolean analysisDetectResultMap(int flag) {
        // The flag only selects which saver's results are read. All four outcome categories are
        // checked whether or not the test passed, so advice attached to a pass result also yields
        // true.
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(flag);
        Map<String, DdtResult> ddtResultMap = detectResultSaver.getDdtResult();
        Log.d(TAG, "ddtResultMap:" + ddtResultMap.size());
        for (String moduleName : ddtResultMap.keySet()) {
            DdtResult ddtResult = ddtResultMap.get(moduleName);
            Map<String, ResultItem> errA = ddtResult.getErrFaultAdvice();
            Map<String, ResultItem> infoA = ddtResult.getInfoFaultAdvice();
            Map<String, ResultItem> nffA = ddtResult.getNffFaultAdvice();
            Map<String, ResultItem> passA = ddtResult.getPassFaultAdvice();

            boolean errHasRepaireItem = analysisResultMap(errA);
            boolean infoHasRepaireItem = analysisResultMap(infoA);
            boolean nffHasRepaireItem = analysisResultMap(nffA);
            boolean passHasRepaireItem = analysisResultMap(passA);
            if (errHasRepaireItem || infoHasRepaireItem || nffHasRepaireItem
                    || passHasRepaireItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for an empty map, or when every repair ID is null or empty, since
     * TextUtils.isEmpty treats both alike. For example, one item whose only RepairItem has an
     * empty ID gives false.
     */
    private boolean analysisResultMap(Map<String, ResultItem> resultItemMap) {
        for (String keyString : resultItemMap.keySet()) {
            ResultItem resultItem = resultItemMap.get(keyString);
            Map<String, RepairItem> repairItemMapItemMap = resultItem.getRepairAdvice();
            for (String keyStr : repairItemMapItemMap.keySet()) {
                RepairItem repairItem = repairItemMapItemMap.get(keyStr);
                if (!TextUtils.isEmpty(repairItem.getRepairId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
