/*
 * Prepares self-detection results for display. SelfDetectFilter first reduces them to whitelisted
 * entries, and those with a known fault resource then get fault and advice text ids. Two specific
 * fault ids have their handling adjusted by EMUI version, and the list is finally sorted by handle
 * type. Null or empty input returns an immutable empty list; other input returns a new mutable
 * list.
 */
package com.huawei.hwdetectrepair.trustlist;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.utils.FaultMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class of self detect result filter
 */
public class SelfDetectResultFilterHelper {
    private static final String TAG = "SelfDetectResultFilterHelper";

    private static final int LIST_SIZE = 10;

    private static final int MAP_SIZE = 10;

    private static final double EMUI_O = 8;

    private static final double EMUI_P = 9;

    private static final String POWER_KEY_HANGUP = "804003006";

    private static final String SAVE_MODE = "847001006";

    private static final String POWER_KEY_HANGUP_ACTION =
            "{\"activity\":\"com.android.phone.MSimCallFeaturesSetting\",\"package\":\"com.android.phone\"}";

    private static final String SAVE_MODE_ACTION =
            "{\"activity\":\"com.huawei.systemmanager.power.ui.HwPowerManagerActivity\",\"package\":\"com.huawei.systemmanager\"}";

    private static final String SAVE_MODE_CLICK = "1";

    private static final String SAVE_MODE_MANUAL = "ManualRepair";

    private static final double UNKNOWN_ID = -1;

    private static volatile SelfDetectResultFilterHelper sInstance;

    /**
     * Sort rank per handle type, lower first: MajorTip, CustomerRepair, AutoRepair, ManualRepair,
     * MinorTip.
     */
    private Map<String, Integer> mTypeMap;

    private SelfDetectResultFilterHelper() {
        mTypeMap = new HashMap<>(MAP_SIZE);
        mTypeMap.put("MajorTip", 1);
        mTypeMap.put("CustomerRepair", 2);
        mTypeMap.put("AutoRepair", 3);
        mTypeMap.put("ManualRepair", 4);
        mTypeMap.put("MinorTip", 5);
    }

    /**
     * Get instance
     *
     * @return helper instance
     */
    public static SelfDetectResultFilterHelper getInstance() {
        if (sInstance == null) {
            synchronized (SelfDetectResultFilterHelper.class) {
                if (sInstance == null) {
                    sInstance = new SelfDetectResultFilterHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Format result
     *
     * @param selfDetectResultList Detect results to format
     * @return List
     */
    public List<SelfDetectResult> formatResult(List<SelfDetectResult> selfDetectResultList) {
        if (selfDetectResultList == null || selfDetectResultList.size() == 0) {
            Log.e(TAG, "result is empty");
            return Collections.emptyList();
        }
        // Filtering happens before compatibility handling, so handle types set there, such as the
        // ManualRepair override, are what the sort sees.
        List<SelfDetectResult> list = handleCompatibility(SelfDetectFilter.getInstance(BaseApplication.getAppContext())
                .filter(selfDetectResultList));
        list.sort((o1, o2) -> {
            String type1 = o1.getHandleType();
            String type2 = o2.getHandleType();
            // Ranks are subtracted; for example AutoRepair (3) against MinorTip (5) gives -2,
            // placing AutoRepair first. Equal types keep their filtered order because List.sort is
            // stable.
            return mTypeMap.get(type1) - mTypeMap.get(type2);
        });
        return list;
    }

    /**
     * Do compatibility operation
     *
     * @param selfDetectResultList Detect result list
     * @return List
     */
    private List<SelfDetectResult> handleCompatibility(List<SelfDetectResult> selfDetectResultList) {
        double emuiNum = CommonUtils.getEmuiVersion();
        double className8Num = EMUI_O;
        double className9Num = EMUI_P;
        // For example, version 8.0 sets both flags, 8.5 only isEmui8, 7.0 only isBelowEmui8, and
        // 9.0 neither; 8.0 falls in both ranges because of the inclusive <=.
        boolean isEmui8 = emuiNum >= className8Num && emuiNum < className9Num;
        boolean isBelowEmui8 = emuiNum <= EMUI_O;
        List<SelfDetectResult> result = new ArrayList<>(LIST_SIZE);
        for (SelfDetectResult details : selfDetectResultList) {
            String faultId = details.getFaultDescriptionId();
            int faultNameId = FaultMap.getFaultRes(faultId);
            // Results without a fault resource are dropped; the int is widened to double for the
            // comparison, so -1 matches UNKNOWN_ID.
            if (faultNameId == UNKNOWN_ID) {
                continue;
            }
            details.setFaultDes(faultNameId);
            int adviceId = FaultMap.getAdviceRes(faultId);
            // A missing advice resource still keeps the result, just without advice text.
            if (adviceId != UNKNOWN_ID) {
                details.setAdviseDes(adviceId);
            }
            // Each result takes at most one branch, and the save-mode override replaces
            // click-more, handle type and handle action together.
            if (SAVE_MODE.equals(faultId) && isEmui8) {
                details.setClickMore(SAVE_MODE_CLICK);
                details.setHandleType(SAVE_MODE_MANUAL);
                details.setHandleAction(SAVE_MODE_ACTION);
            } else if (POWER_KEY_HANGUP.equals(faultId) && isBelowEmui8) {
                details.setHandleAction(POWER_KEY_HANGUP_ACTION);
            } else {
                Log.i(TAG, "fault: " + faultId);
            }
            result.add(details);
        }
        return result;
    }
}
