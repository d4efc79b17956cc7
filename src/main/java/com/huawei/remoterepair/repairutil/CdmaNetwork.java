package com.huawei.remoterepair.repairutil;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * customization Util for Network
 */
public class CdmaNetwork {
    private static final String TAG = CdmaNetwork.class.getSimpleName();

    /**
     * China & China Telecom
     */
    private static final String CHINA_AREA = "156";
    private static final String CHINA_TELECOM_AREA = "92";

    /**
     * Config item, see {@link #isChinaArea()} and {@link #isChinaTelecomArea()}
     */
    private static final String OPTA_CONFIG = "ro.config.hw_opta";
    private static final String OPTB_CONFIG = "ro.config.hw_optb";

    /**
     * LTE mode config for customization which set in LTE management, such as Telecom customized.
     *
     * @see Settings.System
     */
    private static final int MODE_LTE_AND_DATA = 2;

    /**
     * LTE mode config for customization which set in LTE management, such as Telecom customized.
     *
     * @see Settings.System
     */
    private static final int MODE_DATA_ONLY = 3;

    /**
     * default value of a config item for customization
     */
    private static final String DEFAULT_CONFIG_VALUE = "0";

    /**
     * LTE mode config item for customization which set in LTE management, such as Telecom
     * customized.
     *
     * @see Settings.System
     */
    private static final int DEFAULT_VALUE = -1;

    private static final int DEFAULT_MAP_SIZE = 64;

    /**
     * Default String value used. Initial or not obtained.
     */
    private static final String EMPTY_STRING = "";

    private static final String STRING_TELECOM46003 = "46003";

    private static final String STRING_TELECOM46005 = "46005";

    private static final String STRING_TELECOM46011 = "46011";

    private static CdmaNetwork sNetworkInstance;

    /**
     * method to get an instance of NetWork
     *
     * @return NetWork Object instance
     */
    public static synchronized CdmaNetwork getInstance() {
        // Lazily creates the single shared instance; the method is synchronized so concurrent
        // first calls still end up with one object.
        if (sNetworkInstance == null) {
            sNetworkInstance = new CdmaNetwork();
        }
        return sNetworkInstance;
    }

    /**
     * method to judge if support Cdma or not
     *
     * @param ctx Context
     * @return boolean result
     */
    public boolean haveCdmaNetwork(Context ctx) {
        boolean judgeResult0;
        boolean judgeResult1;

        if (ctx == null) {
            Log.e(TAG, "isCdmaNetworkExist context = null");
            return false;
        }
        // Both slots are queried before the results are combined, so slot 1 is read even when slot
        // 0 already reports CDMA.
        judgeResult0 = isCdmaNetwork(ctx, 0);
        judgeResult1 = isCdmaNetwork(ctx, 1);
        return judgeResult0 || judgeResult1;
    }

    private boolean isCdmaNetwork(Context ctx, int index) {
        if (ctx == null) {
            Log.e(TAG, "isCdmaNetwork context = null");
            return false;
        }
        // Stays -1 if the extension telephony classes or methods are missing at runtime; -1
        // matches no network type constant, so the result is then false.
        int state = -1;
        try {
            // On a single-SIM device slot 0 is read through HwTelephonyManager; any index other
            // than 0 or 1 returns false.
            if (index == 0) {
                if (MSimTelephonyManager.getDefault().isMultiSimEnabled()) {
                    // multi SIMCARD network type
                    state = MSimTelephonyManager.getDefault().getNetworkType(0);
                } else {
                    // single SIMCARD network type
                    state = HwTelephonyManager.getDefault().getNetworkType(index);
                }
            } else if (index == 1) {
                state = MSimTelephonyManager.getDefault().getNetworkType(1);
            } else {
                return false;
            }
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, "NoClassDefFoundError while operate .");
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "NoSuchMethodError while operate API from EMUI addons.");
        }

        // Checks for a SIM on the device as a whole, not in the slot given by index; with no SIM
        // the network type is ignored.
        if (!isSimCardPresent(ctx)) {
            return false;
        }
        boolean result = TelephonyManager.NETWORK_TYPE_CDMA == state
                || TelephonyManager.NETWORK_TYPE_EVDO_0 == state
                || TelephonyManager.NETWORK_TYPE_EVDO_A == state
                || TelephonyManager.NETWORK_TYPE_EVDO_B == state
                || TelephonyManager.NETWORK_TYPE_EHRPD == state
                || TelephonyManager.NETWORK_TYPE_1xRTT == state;
        // LTE counts as CDMA only when isCdmaLteNetwork accepts it.
        return result || isCdmaLteNetwork(ctx, state, index);
    }

    /**
     * judge state for this sim card
     *
     * @param ctx Context
     * @return true if a sim card is present
     */
    private boolean isSimCardPresent(Context ctx) {
        if (ctx == null) {
            return false;
        }
        TelephonyManager telManager = null;
        Object obj = ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (obj instanceof TelephonyManager) {
            telManager = (TelephonyManager) obj;
        }
        if (telManager != null) {
            return telManager.hasIccCard();
        } else {
            // Used only when the telephony service is not a TelephonyManager; a card in either
            // slot counts.
            return isSimCardPresent(0) || isSimCardPresent(1);
        }
    }

    /**
     * Any state other than absent, unknown or card I/O error counts as present, so a PIN-locked
     * card does too; a missing extension API counts as absent.
     */
    private static boolean isSimCardPresent(int slotId) {
        int state = TelephonyManager.SIM_STATE_UNKNOWN;
        try {
            state = MSimTelephonyManager.getDefault().getSimState(slotId);
        } catch (NoExtAPIException e) {
            Log.e(TAG, "MSimTelephonyManager.getDefault().getSimState is not realized!");
            return false;
        }
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN
                && state != TelephonyManager.SIM_STATE_CARD_IO_ERROR;
    }

    private static boolean isCdmaLteNetwork(Context ctx, int state, int index) {
        if (ctx == null) {
            return false;
        }
        Set<String> operationSets = new HashSet<String>(DEFAULT_MAP_SIZE);
        operationSets.add(STRING_TELECOM46003);
        operationSets.add(STRING_TELECOM46005);
        operationSets.add(STRING_TELECOM46011);
        String simOperator = "";
        // An unset "ct_lte_mode" reads as -1, which is neither excluded mode, so the operator and
        // area check still runs.
        int ctnt = Settings.System.getInt(ctx.getContentResolver(), "ct_lte_mode", -1);
        // Only LTE reaches the operator check; every other type returns false here.
        if (state != TelephonyManager.NETWORK_TYPE_LTE) {
            return false;
        }
        // When LTE management is set to LTE-and-data or data-only, LTE is not treated as CDMA.
        if (ctnt == MODE_LTE_AND_DATA || ctnt == MODE_DATA_ONLY) {
            return false;
        } else {
            try {
                simOperator = HwTelephonyManager.getDefault().getSimOperator(index);
            } catch (NoClassDefFoundError e) {
                Log.e(TAG, "get sim operator error.");
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "get sim operator error.");
            }
            // A failed operator lookup leaves a value outside the set, so only the area check can
            // then return true.
            return isChinaTelecomArea() || operationSets.contains(simOperator);
        }
    }

    private static boolean isChinaTelecomArea() {
        // Both properties must match, "92" for optA and "156" for optB; an unset property reads
        // "0" and matches neither.
        return CHINA_TELECOM_AREA.equals(SystemPropertiesEx.get(OPTA_CONFIG, DEFAULT_CONFIG_VALUE)) && isChinaArea();
    }

    private static boolean isChinaArea() {
        return CHINA_AREA.equals(SystemPropertiesEx.get(OPTB_CONFIG, DEFAULT_CONFIG_VALUE));
    }

    private CdmaNetwork() {

    }
}
