package com.huawei.detectrepair.detectionengine.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.SubscriptionInfo;

import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Esim util class
 *
 */
public class EsimUtil {
    /**
     * System property read by getEsimType. It is 0 when unset, which counts as neither eSIM type
     * below.
     */
    private static final String RO_RIL_ESIM_TYPE = "ro.ril.esim_type";
    private static final String EUICC_PROVISIONED = "euicc_provisioned";
    private static final int SIM_TYPE_MAIN_SIM = 1;
    /**
     * Only types 2 and 3 count as eSIM hardware in isHasEsimHardWare. Type 1 and the unset default
     * 0 do not.
     */
    private static final int SIM_TYPE_SUB_ESIM = 2;
    private static final int SIM_TYPE_SUB_SWITCH = 3;
    private static final String TAG = "EsimUtil";

    private static final int LIST_INIT_SIZE = 10;
    /**
     * Passed as-is to switchSlots. restoreEsimState sends OFF to undo setEsimSwitchOn's ON, so
     * change the two arrays together.
     */
    public static final int[] SWITCH_ESIM_OFF = {0, 0};
    public static final int[] SWITCH_ESIM_ON = {1, 1};

    private EsimUtil() {
    }

    public static boolean isOverEmui10() {
        return Utils.isOverEmuiVersion(10);
    }

    /**
     * get esim type
     *
     * @return int
     */
    public static int getEsimType() {
        return CommonUtils.getSystemPropertyInt(RO_RIL_ESIM_TYPE, 0);
    }

    /**
     * Check if exist esim
     *
     * @param simType sim type
     *
     * @return boolean, if type source is related with esim or switch esim
     * return true
     */
    public static boolean isHasEsimHardWare(int simType) {
        // True only for 2 or 3, so a device without the property is treated as having no eSIM.
        return isSubEsimType(simType) || isSubSwitchType(simType);
    }

    /**
     * Set esim state on
     *
     * @param manager manager
     */
    public static void setEsimSwitchOn(HwTelephonyManager manager) {
        if (manager == null) {
            return;
        }
        // The HwTelephonyManager API may be missing on the running firmware. The error is caught
        // so the switch is skipped and logged, not fatal.
        try {
            boolean isEsimSwitchSuc = manager.switchSlots(SWITCH_ESIM_ON);
            Log.i(TAG, "isEsimSwitchSuccess:" + isEsimSwitchSuc);
        } catch (NoClassDefFoundError | NoSuchMethodError except) {
            Log.e(TAG, "switch slots error.");
        }
    }

    /**
     * Esim state resume
     *
     * @param manager manager
     */
    public static void restoreEsimState(HwTelephonyManager manager) {
        if (manager == null) {
            return;
        }
        try {
            // The switch result is ignored here, and a missing API only logs.
            manager.switchSlots(SWITCH_ESIM_OFF);
        } catch (NoClassDefFoundError | NoSuchMethodError except) {
            Log.e(TAG, "switch slots error.");
        }
    }

    /**
     * Esim fault check
     *
     * @param context context
     */
    public static void checkEsimInfo(Context context) {
        if (context == null) {
            Log.e(TAG, "checkEsimInfo context null error");
            return;
        }

        List<SubscriptionInfo> eulist = new ArrayList<SubscriptionInfo>(LIST_INIT_SIZE);

        try {
            SubscriptionManagerEx.getAllSubscriptionInfoList(context);
        } catch (NoClassDefFoundError | NoSuchMethodError except) {
            Log.e(TAG, "get subscription info error");
        }

        Log.i(TAG, "eulist.size:" + eulist.size());
        if (eulist.size() > 0) {
            Log.i(TAG, "user is use esim");
        }

        ContentResolver contentResolver = context.getContentResolver();
        // A missing setting reads as 0. Only exactly 1 counts as provisioned.
        int isEuiccProvisioned = Settings.Global.getInt(contentResolver, EUICC_PROVISIONED, 0);
        boolean isUsed = false;
        if (isEuiccProvisioned == 1) {
            isUsed = true;
        }
        Log.i(TAG, "esim isUsed:" + isUsed);

        if (eulist.size() == 0 && isUsed) {
            Log.i(TAG, "esim is used");
        }
    }

    /**
     * Whether user is Qcom platform
     *
     * @return boolean value
     */
    public static boolean isQcomPlatform() {
        // Stays false when the vendor API is missing at runtime.
        boolean isQcomPlatform = false;
        try {
            isQcomPlatform = HwTelephonyManager.getDefault().isQcomPlatform();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            Log.e(TAG, "isQcomPlatform error.");
        }
        return isQcomPlatform;
    }

    /**
     * Check user sim card type is e-sim
     *
     * @param simType sim type
     * @return boolean
     */
    public static boolean isSubEsimType(int simType) {
        return simType == SIM_TYPE_SUB_ESIM;
    }

    /**
     * Check user sim card type is switch card
     *
     * @param simType sim type
     * @return boolean
     */
    public static boolean isSubSwitchType(int simType) {
        return simType == SIM_TYPE_SUB_SWITCH;
    }
}
