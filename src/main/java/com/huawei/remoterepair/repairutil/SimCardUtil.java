/*
 * Turns SIM names into display labels, decides from the SIM operator whether VoLTE HD applies, and
 * checks whether remote repair data names an enabled SIM. The three static methods share no state
 * and can be called in any order. Each returns an empty list or false on null input or an unusable
 * environment rather than throwing.
 */
package com.huawei.remoterepair.repairutil;

import android.content.Context;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.R;
import com.huawei.remoterepair.parsetask.RemoteRepairData;

import java.util.ArrayList;
import java.util.List;

/**
 * SIM卡工具类
 */
public class SimCardUtil {
    private static final String TAG = "SimCardUtil";

    private SimCardUtil() {
    }

    /**
     * 根据SIM卡名称获取全局字符串
     *
     * @param context 上下文对象
     * @param simList SIM卡名称
     * @return simCardList
     */
    public static List<String> getSimGlobalString(Context context, List<String> simList) {
        // Sized for at most two SIM slots. Null input returns this empty list.
        List<String> simCardList = new ArrayList<>(2);
        if (context == null || simList == null) {
            return simCardList;
        }
        // Index 0 of this resource array labels SIM1 and index 1 labels SIM2.
        String[] defaultString = context.getResources().getStringArray(R.array.rr_default_data_conn);
        int len = defaultString.length;
        // Matching is by substring and every entry is handled separately. For example, ["SIM1",
        // "SIM2"] gives [defaultString[0], defaultString[1]]. A duplicate "SIM1" adds a second
        // label, and a name with neither tag is logged and skipped.
        for (String str : simList) {
            // The length checks prevent an out-of-bounds read when the resource array has fewer
            // than two entries.
            if (str.contains("SIM1") && len > 0) {
                simCardList.add(defaultString[0]);
            } else if (str.contains("SIM2") && len > 1) {
                simCardList.add(defaultString[1]);
            } else {
                Log.e(TAG, "sim name error");
            }
        }
        return simCardList;
    }

    /**
     * 检查sim卡是否支持volte hd功能
     *
     * @param context 上下文对象
     * @return 是否支持
     */
    public static boolean isSupportVolteHd(Context context) {
        // The helper returns an Optional, so a missing service becomes null here and is rejected
        // below.
        TelephonyManager manager = (TelephonyManager) SimCardUtils.getSystemTelephonyManager(context).orElse(null);
        if (manager == null) {
            return false;
        }
        // Only a ready SIM goes on to the operator check.
        if (manager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return false;
        }
        // If HwTelephonyManager or its methods are absent on the device, the error is logged and
        // the operator stays at this initial value.
        String operator = "";
        try {
            // The operator is read from the default 4G slot, not from the SIM whose state was
            // checked above.
            operator = HwTelephonyManager.getSimOperator(HwTelephonyManager.getDefault().getDefault4GSlotId());
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "operate API from HwTelephonyManager error.");
        }
        boolean isCmccCard = DetectUtil.isCmccCard(operator);
        boolean isChinaTelcomCard = DetectUtil.isChinaTelcomCard(operator);
        boolean isChinaUnicomCard = DetectUtil.isChinaUnicomCard(operator);
        // The result is true when the operator passes any one of the three DetectUtil operator
        // checks.
        return isCmccCard || isChinaTelcomCard || isChinaUnicomCard;
    }

    /**
     * 检测APN文件是否恢复默认
     * 检测关联项中是否包含已启用的SIM卡
     *
     * @param context 上下文对象
     * @param data    远程维修数据
     * @return 返回检测项是否包含了APN项
     */
    public static boolean isSupportApnResetToDefault(Context context, RemoteRepairData data) {
        if (context == null || data == null) {
            return false;
        }
        List<String> associatedItems = data.getAssociatedItems();
        // Both slots, 0 and 1, are queried before the associated items are examined.
        boolean isFirstSimCardAvailable = SimCardUtils.isSimCardEnable(context, 0);
        boolean isSecondSimCardAvailable = SimCardUtils.isSimCardEnable(context, 1);
        if (NullUtil.isNull(associatedItems)) {
            return false;
        }
        // A slot counts only when its exact name appears in the items and the card is enabled. For
        // example, items ["SIM2"] with slot 1 enabled give true even if slot 0 is disabled.
        boolean isSimOneChecked = associatedItems.contains("SIM1") && isFirstSimCardAvailable ? true : false;
        boolean isSimTwoChecked = associatedItems.contains("SIM2") && isSecondSimCardAvailable ? true : false;
        return isSimOneChecked || isSimTwoChecked;
    }
}
