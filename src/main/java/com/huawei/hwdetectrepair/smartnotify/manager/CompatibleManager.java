/*
 * Decides whether a fault can be handled, using the ability map that AbilitySetHelper reports for
 * the context. If the "handle_type" entry lists the handle type, the answer is true at once.
 * Otherwise the fault's own entry must list "base". When the map is empty or that entry is
 * missing, a shared fallback rejects faults in the dependence-service list and returns the inverse
 * of isOpenFaultTypeAbl for all others.
 */
package com.huawei.hwdetectrepair.smartnotify.manager;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.AbilitySetHelper;
import com.huawei.hwdetectrepair.smartnotify.utils.CompatibleConstants;

import java.util.Arrays;
import java.util.Map;

public class CompatibleManager {
    private static final String TAG = "CompatibleManager";

    private static final String COMMA = ",";

    private Context mContext;

    /**
     * 构造函数
     *
     * @param context context
     */
    public CompatibleManager(Context context) {
        mContext = context;
    }

    /**
     * isCompatible
     *
     * @param faultId            faultId
     * @param handleType         handleType
     * @param isOpenFaultTypeAbl isOpenFaultTypeAbl
     * @return boolean
     */
    public boolean isCompatible(String faultId, String handleType, boolean isOpenFaultTypeAbl) {
        Log.i(TAG, "faultId: " + faultId + ", handleType = " + handleType);
        // A new helper is built on every call, so no ability map is kept between calls.
        AbilitySetHelper abilitySetHelper = new AbilitySetHelper(mContext);
        Map<String, String> abilityMap = abilitySetHelper.getAbilityMap();
        if (abilityMap.isEmpty()) {
            Log.i(TAG, "abilityMap is null");
            if (CompatibleConstants.DEPENDENCE_SERVICE_FAULT_ID_LIST.contains(faultId)) {
                return false;
            }
            return !isOpenFaultTypeAbl;
        }
        String handleTypeAbilityValue = abilityMap.get("handle_type");
        Log.i(TAG, "handleTypeAbilityValue = " + handleTypeAbilityValue);
        boolean isContainsHandleType = handleTypeAbilityValue != null
                && Arrays.asList(handleTypeAbilityValue.split(COMMA)).contains(handleType);
        Log.i(TAG, "isContainsHandleType = " + isContainsHandleType);
        if (isContainsHandleType) {
            return true;
        }
        String abilityValue = abilityMap.get(faultId);
        if (abilityValue == null) {
            Log.i(TAG, "abilityValue is null");
            if (CompatibleConstants.DEPENDENCE_SERVICE_FAULT_ID_LIST.contains(faultId)) {
                return false;
            }
            return !isOpenFaultTypeAbl;
        }
        // Example: a fault entry "base,x" gives true, while "x,y" gives false.
        return Arrays.asList(abilityValue.split(COMMA)).contains("base");
    }
}
