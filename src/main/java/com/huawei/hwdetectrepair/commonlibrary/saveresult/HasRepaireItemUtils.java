/*
 * Decides whether any stored detection result recommends a repair. analysisDetectResultMap takes
 * the per-module result map from the saver that DetectResultSaverFactory returns for the given
 * flag. For each module it runs analysisResultMap on the error, info, NFF and pass advice maps. It
 * stops at the first module where some advice holds a repair item with a non-empty repair id.
 */
package com.huawei.hwdetectrepair.commonlibrary.saveresult;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.RepairItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;

import java.util.Map;

public class HasRepaireItemUtils {

    private static HasRepaireItemUtils hasRepaireItemUtils;

    private static final String TAG = "HasRepaireItemUtils";

    /**
     * Lazily creates one shared instance; synchronized so that concurrent first calls do not build
     * two.
     */
    public static synchronized HasRepaireItemUtils getInstance() {
        if (hasRepaireItemUtils == null) {
            hasRepaireItemUtils = new HasRepaireItemUtils();
        }

        return hasRepaireItemUtils;
    }

    /**
     * 判断ddtResultMap是否存在维修项
     * 
     * @param detectFlag
     */
    public boolean analysisDetectResultMap(int detectFlag) {
        // Stays false when the result map is empty or no module carries a repair id.
        boolean hasRepairItem = false;

        /**
         * 1.获取检测结果
         */
        Map<String, DetectResultSaver.DDTResult> ddtResultMap = DetectResultSaverFactory
                .getDetectResultSaver(detectFlag).getDDTResult();
        Log.d(TAG, "ddtResultMap:" + ddtResultMap.size());

        // Modules are visited in the map's own iteration order; only whether a match exists is
        // returned, not which module matched.
        for (String module : ddtResultMap.keySet()) {

            DetectResultSaver.DDTResult ddtResult = ddtResultMap.get(module);

            /**
             * 2.获取检测结果的map结构信息
             */
            Map<String, ResultItem> errfault = ddtResult.getErrFaultAdvice();
            Map<String, ResultItem> infoFault = ddtResult.getInfoFaultAdvice();
            Map<String, ResultItem> nffFault = ddtResult.getNffFaultAdvice();
            Map<String, ResultItem> passFault = ddtResult.getPassFaultAdvice();

            /**
             * 3.解析结果，判断是否存在维修项
             */
            boolean b_errfault = analysisResultMap(errfault);
            boolean b_infoFault = analysisResultMap(infoFault);
            boolean b_nffFault = analysisResultMap(nffFault);
            boolean b_passFault = analysisResultMap(passFault);
            Log.d(TAG, "errfault" + b_errfault + "  infoFault:" + b_infoFault + "   nffFault:" + b_nffFault
                    + "   passFault" + b_passFault);

            /**
             * 4.只要存在其中一项维修项，就跳出循环
             */
            if (b_errfault || b_infoFault || b_nffFault || b_passFault) {
                hasRepairItem = true;
                break;
            }

        }

        return hasRepairItem;
    }

    /**
     * 判断是否存在维修项
     * 
     * @param sourceRepairAdvice
     */
    private boolean analysisResultMap(Map<String, ResultItem> sourceRepairAdvice) {

        // An empty advice map, or one whose repair maps are all empty, yields false.
        boolean hasRepairItem = false;

        for (String faultItem : sourceRepairAdvice.keySet()) {
            ResultItem sourceFaultMap = sourceRepairAdvice.get(faultItem);
            Map<String, RepairItem> sourceRepairMap = sourceFaultMap.getRepairAdvice();

            for (String repairItem : sourceRepairMap.keySet()) {
                RepairItem repairMap = sourceRepairMap.get(repairItem);
                String repairId = repairMap.getRepairid();

                // TextUtils.isEmpty is true for both null and "", so only a repair id with at
                // least one character counts.
                if (!TextUtils.isEmpty(repairId)) {
                    hasRepairItem = true;
                    // This break leaves only the inner loop; the check below ends the outer one.
                    break;
                }

            }

            /**
             * 只要其中一项存在维修项，就跳出循环
             */
            if (hasRepairItem) {
                break;
            }

        }

        return hasRepairItem;
    }

}
