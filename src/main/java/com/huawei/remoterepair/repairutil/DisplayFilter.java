/*
 * Decides for each remote repair item whether it is shown (NORMAL_DISPLAY), offered as a smart
 * repair (SMART_REPAIR) or hidden (HIDED). Each filter combines fields of the item's
 * RemoteRepairData (state, associated items, repair id, data prop) with device facts: airplane
 * mode, SIM insertion and activation, OS version, power-save and child mode, installed apps and
 * screen shape. Several filters reuse filterForSimCard, isAirMode or hasSimCard, so changing those
 * helpers changes many items. Vendor telephony calls catch NoClassDefFoundError and
 * NoSuchMethodError and fall back to a default. The only instance state is the TelephonyManager
 * cached by hasSimCard.
 */
package com.huawei.remoterepair.repairutil;

import android.content.Context;
import android.provider.Settings;
import android.telephony.HwTelephonyManager;
import android.telephony.TelephonyManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.detections.function.appcrash.ShapeScreenUtil;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DualClocksUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.SettingRepairTask;

import java.util.List;

/**
 * 分类
 *
 */
public class DisplayFilter {
    private static final String TAG = DisplayFilter.class.getName();

    /**
     * Returned by getSimSubState when the vendor call fails, so a failed lookup never equals the
     * active sub state 1.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * Same value as POWER_SAVE_ON and STATE_MODE_ON, so filters that return STATE_MODE_ON hand the
     * caller the SMART_REPAIR code.
     */
    public static final int SMART_REPAIR = 1;

    public static final int POWER_SAVE_ON = 1;

    public static final int NORMAL_DISPLAY = 2;

    /**
     * Same value as STATE_MODE_OFF, so returning STATE_MODE_OFF hides the item.
     */
    public static final int HIDED = 0;

    /**
     * isPowerSaveMode treats a value of 1 as on, and reads 0 when the property is missing.
     */
    private static final String KEY_SMART_POWER = "persist.sys.smart_power";

    /**
     * Value of the airplane mode and child mode settings that means enabled.
     */
    private static final int STATE_SWITCH_ON = 1;

    private static final int STATE_MODE_OFF = 0;

    private static final int STATE_MODE_ON = 1;

    /**
     * Set only by hasSimCard and kept between calls, so a later call that gets no TelephonyManager
     * from the context reuses the one cached earlier.
     */
    private TelephonyManager mTelephonyManager;

    /**
     * filter real time call record by version;
     *
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForMg() {
        // True when the system is below 9.0.0, so the item shows only from that version up.
        if (CompareVersionUtil.isLowerVersion("9.0.0")) {
            return HIDED;
        } else {
            return NORMAL_DISPLAY;
        }
    }

    /**
     * filter WLAN off by super power save
     *
     * @param context    the context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForWlanOff(Context context, RemoteRepairData actionData) {
        // Defaults to false, so a missing property counts as not being in super power save.
        boolean isSuperSave = SystemPropertiesEx.getBoolean("sys.super_power_save", false);
        // NORMAL_DISPLAY only outside airplane mode; this is the result whenever super power save
        // is off.
        int result = HIDED;
        if (!isAirMode(context)) {
            result = NORMAL_DISPLAY;
        }
        int switchResult = HIDED;
        // State 0 forces switchResult to hidden, but that only matters under super power save.
        // Example: super save on, state 0, airplane off gives HIDED; the same with super save off
        // gives NORMAL_DISPLAY.
        if (actionData.getState() != 0) {
            switchResult = result;
        }
        if (isSuperSave) {
            return switchResult;
        } else { // 非超级省电时
            return result;
        }
    }

    /**
     * filter data roaming
     * by sim card and air mode
     *
     * @param context    the context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForDataRoaming(Context context, RemoteRepairData actionData) {
        // 判断sim卡状态
        int simResult = filterForSimCard(context, actionData);
        // Any state other than 1 collapses to 0. Example: SIM shown, airplane on, state 1 gives 1
        // (the SMART_REPAIR code); airplane off gives 2; a hidden SIM result always gives 0.
        int stateResult = actionData.getState() == STATE_MODE_ON ? STATE_MODE_ON : STATE_MODE_OFF;
        // 飞行模式下取开关状态
        int switchResult = isAirMode(context) ? stateResult : NORMAL_DISPLAY;

        // 与sim结果与音数据业务开关结果做"与"运算
        return (simResult == NORMAL_DISPLAY) ? switchResult : STATE_MODE_OFF;
    }

    /**
     * filter auto time zone by child mode
     *
     * @param context the context
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForAutoTimeZone(Context context) {
        // isChildMode returns false for a null context, so a null context shows the item.
        return isChildMode(context) ? HIDED : NORMAL_DISPLAY;
    }


    public int filterForNoteBraAutoScreen(Context context) {
        // Hidden while SettingRepairTask reports that magazine unlock is forbidden.
        return SettingRepairTask.isMagazineUnlockForbidden(context)
                ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * filter network mode for operators
     *
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForNetworkCarrier(Context context, RemoteRepairData actionData) {
        // 低于android 8.1版本时不显示
        boolean androidVersion81 = CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(),
                "8.1.0") == -1;
        // Computed before any early return; most later branches hand this value back unchanged.
        int simResult = filterForSimCard(context, actionData);
        // State 0 hides the item before the version and airplane checks.
        if (actionData.getState() == STATE_MODE_OFF) {
            return STATE_MODE_OFF;
        }
        // A compareVersion result of -1 means the system is below 8.1.0; that, or airplane mode,
        // hides the item.
        if (androidVersion81 || isAirMode(context)) {
            return STATE_MODE_OFF;
        } else {
            // 需要特殊处理的情况
            if (actionData.getAssociatedItems() != null
                    && actionData.getAssociatedItems().size() == 2) {
                // Two associated items: hidden when isCdmaNetwork is true, else the SIM result.
                return isCdmaNetwork(context) ? STATE_MODE_OFF : simResult;
            } else if (actionData.getAssociatedItems() != null
                    && actionData.getAssociatedItems().size() == 1) {
                // 单卡为电信卡时不显示
                if (actionData.getAssociatedItems().contains("SIM1")) {
                    // "SIM1" maps to slot 0; any other single item, including "SIM2", is checked
                    // against slot 1 below.
                    return isChinaTelecom(0) ? STATE_MODE_OFF : simResult;
                }
                return isChinaTelecom(1) ? STATE_MODE_OFF : simResult;
            } else {
                // Reached for a null list or a size other than 1 or 2, where filterForSimCard has
                // already returned HIDED.
                return simResult;
            }
        }
    }

    /**
     * Filter air Double sim
     * doulesim cards insert and at least one card can be opened
     *
     * @param context    the context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY, SMART_REPAIR or HIDED
     */
    public int filterForAirSimCard(Context context, RemoteRepairData actionData) {
        // A null context hides the item before any settings lookup.
        if (context == null) {
            return HIDED;
        }
        boolean hasSimCard = hasSimCard(context);
        // Reads -1 when the setting is absent. Example: setting 1 with state 1 gives HIDED, with
        // state 0 gives SMART_REPAIR; with the setting absent, any state other than -1 gives
        // SMART_REPAIR.
        int wifiPdp = Settings.System.getInt(context.getContentResolver(), "wifi_to_pdp", -1);
        int switchResult = actionData.getState() == wifiPdp ? HIDED : SMART_REPAIR;
        // The switch result only applies in airplane mode; otherwise the item is shown whatever
        // the state.
        int airResult = isAirMode(context) ? switchResult : NORMAL_DISPLAY;

        // 无卡时不显示
        return hasSimCard ? airResult : HIDED;
    }

    /**
     * filter data connection
     * by doulesim cards insert and can open
     * WIFI only do not has data
     * sky mobile has no wifi only, but has data
     * airplane mode all switch must be closed
     *
     * @param context    the context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY, SMART_REPAIR or HIDED
     */
    public int filterForDataConn(Context context, RemoteRepairData actionData) {
        if (context == null) {
            return HIDED;
        }
        boolean hasSimCard = hasSimCard(context);
        // 开关已打开、非天际通且非仅WLAN设备
        boolean needDisplay = actionData.getState() == 0 || isMobileInSkyMode()
                || DetectUtil.isWifiOnly(context) ? false : true;
        // needDisplay is false when the state is 0, a VSIM is enabled (isMobileInSkyMode) or the
        // device is Wi-Fi only; the ternary is a plain negation of those three tests.
        int switchResult = needDisplay ? SMART_REPAIR : HIDED;
        // As in filterForAirSimCard, the switch result matters only in airplane mode.
        int airResult = isAirMode(context) ? switchResult : NORMAL_DISPLAY;
        return hasSimCard ? airResult : HIDED;
    }

    /**
     * filter mobile data always on
     *
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForMobileDataAlwaysOn() {
        // get system version
        boolean androidVersion9Plus = CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(),
                "9.0.0") != -1;
        // Any compareVersion result other than -1 means 9.0.0 or higher, so the item shows there
        // and hides below.
        if (androidVersion9Plus) {
            return NORMAL_DISPLAY;
        }
        return HIDED;
    }

    /**
     * filter mobile close
     *
     * @param context    the context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY, SMART_REPAIR or HIDED
     */
    public int filterForDataAlwaysOn(Context context, RemoteRepairData actionData) {
        // get system version
        boolean androidVersion9Plus = CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(),
                "9.0.0") != -1;
        // Evaluated unconditionally; it also refreshes the cached TelephonyManager.
        boolean hasSimCard = hasSimCard(context);
        // 已经处于打开状态
        int switchResult = actionData.getState() == STATE_MODE_ON ? STATE_MODE_ON : STATE_MODE_OFF;
        // 非飞行模式
        int airResult = isAirMode(context) ? switchResult : NORMAL_DISPLAY;
        // The reverse of filterForMobileDataAlwaysOn: shown only below 9.0.0 with a SIM. Example:
        // system 8.0, SIM present, airplane on, state 1 gives 1; airplane off gives 2.
        boolean needDisplay = (!androidVersion9Plus) && hasSimCard;
        return needDisplay ? airResult : HIDED;

    }

    /**
     * filter airplane mode
     *
     * @param context    the context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForAir(Context context, RemoteRepairData actionData) {

        // True when at least one slot holds an inserted and active card.
        boolean isSimCardState = isSimCardSettable(context);
        // Airplane mode with state 0 hides the item; every other combination shows it before the
        // next overrides.
        int switchResult = isAirMode(context) && (actionData.getState() == 0)
                ? HIDED : NORMAL_DISPLAY;
        // An enabled VSIM hides the item whatever the airplane state.
        switchResult = isMobileInSkyMode() ? HIDED : switchResult;
        // With no active SIM in either slot the item is hidden last, overriding both earlier
        // results.
        return isSimCardState ? switchResult : HIDED;
    }

    /**
     * filter display traffic
     *
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForDisplayTraffic(Context context) {
        // Hidden on global builds and on Wi-Fi-only tablets.
        if (CountryUtils.isGlobal() || DetectUtil.isWifiOnlyTablet(context)) {
            return HIDED;
        } else {
            return NORMAL_DISPLAY;
        }
    }

    /**
     * filter power save mode ON
     *
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY, SMART_REPAIR or HIDED
     */
    public int filterForPowerSaveMode(RemoteRepairData actionData) {
        // Any nonzero state becomes 1.
        int switchResult = actionData.getState() == STATE_MODE_OFF ? STATE_MODE_OFF : STATE_MODE_ON;
        // Without new-version support the result becomes 0 (hidden).
        int versionResult = CommonUtils.isSupportNewVersion() ? switchResult : STATE_MODE_OFF;
        // Outside power-save mode the item is shown; inside it, the result is 1 or 0. Example:
        // power save on, new version, state 2 gives 1.
        return isPowerSaveMode() ? versionResult : NORMAL_DISPLAY;
    }

    /**
     * filter sleep time by power save mode
     *
     * @return NORMAL_DISPLAY, SMART_REPAIR or HIDED
     */
    public int filterForSleepTime() {
        // Unlike filterForPowerSaveMode, the item's state is not consulted here.
        int result = CommonUtils.isSupportNewVersion() ? STATE_MODE_ON : STATE_MODE_OFF;
        return isPowerSaveMode() ? result : NORMAL_DISPLAY;
    }

    /**
     * is support double clocks
     *
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForDoubleClock(Context context) {
        // Shown only where DualClocksUtil reports support.
        return (DualClocksUtil.isSupport(context) ? NORMAL_DISPLAY : HIDED);
    }

    /**
     * fingerprint
     *
     * @param actionData data
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForFingerPrint(RemoteRepairData actionData) {
        // Only the two fingerprint photo and call properties can be hidden; every other data prop
        // is always shown.
        boolean isStow = ("fp_take_photo".equals(actionData.getDataProp())
                || "fp_answer_call".equals(actionData.getDataProp())) ? true : false;
        // Hidden when one of those properties meets fingerprint support as decided by
        // FingerprintManagerUtils.
        return (isStow && FingerprintManagerUtils.isSupportFingerprint())
                ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * check if the sim card is normal
     *
     * @param context    context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForSimCard(Context context, RemoteRepairData actionData) {
        // Associated items name the slots to check as "SIM1" and "SIM2".
        List<String> simCardList = actionData.getAssociatedItems();
        boolean sim1Insert = SimCardUtils.isSimInsert(0, context);
        boolean sim2Insert = SimCardUtils.isSimInsert(1, context);

        // The SIM activation repair skips the sub-state check below, because its target card may
        // be inactive.
        boolean isSimCardChange = "REPAIR_SETTINGS_ACTIVE_SIMCARD_ON".equals(actionData.getRepairId());
        if (!isSimCardChange) {
            // 非激活sim卡的修复项时，sim卡还需处于激活状态
            sim1Insert = SimCardUtils.isSimInsert(0, context) && (getSimSubState(0) == 1);
            // Sub state 1 is treated as active; a failed lookup returns -1 and counts as inactive.
            sim2Insert = SimCardUtils.isSimInsert(1, context) && (getSimSubState(1) == 1);
        }
        // 插入一张卡
        if (simCardList != null && simCardList.size() == 1) {
            // A single item passes only when the slot it names qualifies; an item naming neither
            // slot hides.
            boolean sim1Assign = simCardList.contains("SIM1") && sim1Insert;
            boolean sim2Assign = simCardList.contains("SIM2") && sim2Insert;
            boolean needDisplay = (sim1Assign || sim2Assign) ? true : false;
            return needDisplay ? NORMAL_DISPLAY : HIDED;
        } else if (simCardList != null && simCardList.size() == 2) {
            // Two items require both slots to qualify, whatever names they hold.
            return sim1Insert && sim2Insert ? NORMAL_DISPLAY : HIDED;
        } else {
            // A null or empty list, or more than two items, hides the item.
            return HIDED;
        }
    }

    /**
     * filter air double sim
     *
     * @param context    context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForAirSimVersion(Context context, RemoteRepairData actionData) {
        // The SIM and airplane result is computed first and returned only when the state checks
        // below pass.
        int simcardResult = filterForAirDoubleSim(context, actionData);

        int compareResult = CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(), "8.1.0");
        // Below 8.1.0 (-1) gives NORMAL_DISPLAY, otherwise HIDED.
        int filterResult = compareResult == -1 ? NORMAL_DISPLAY : HIDED;
        // True only below 8.1.0 with state 0.
        boolean mIsAirSimSet = filterResult == NORMAL_DISPLAY ? actionData.getState() == HIDED : false;
        // True whenever the state is 0.
        boolean mIsAirWifiSet = actionData.getState() == HIDED ? true : false;
        // With either flag set the item hides; otherwise the result of filterForAirDoubleSim is
        // returned.
        boolean needDisplay = mIsAirSimSet || mIsAirWifiSet ? false : true;
        return needDisplay ? simcardResult : HIDED;
    }

    /**
     * filter difference EMUI version
     *
     * @param version Android version
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForEmuiVersion(String version) {
        // The caller supplies the threshold; a system below it hides, equal or higher shows.
        int result = CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(), version);
        return result == -1 ? HIDED : NORMAL_DISPLAY;
    }

    /**
     * filter ignore battery optimized
     *
     * @param context    the context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForIgnoreBatteryOptimized(Context context, RemoteRepairData actionData) {
        // With new-version support the item hides; otherwise AssociatedAppUtil.filterForApp
        // decides from the item's data.
        boolean isSupport = CommonUtils.isSupportNewVersion();
        if (isSupport) {
            return HIDED;
        } else {
            return AssociatedAppUtil.filterForApp(context, actionData);
        }
    }

    /**
     * filter air double sim by the status of double sim and airplane mode
     *
     * @param context    the context
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForAirDoubleSim(Context context, RemoteRepairData actionData) {
        // Shown only when the SIM check passes and airplane mode is off; everything else hides.
        int simCardResult = filterForSimCard(context, actionData);

        boolean isAirMode = isAirMode(context);
        // 飞行模式下隐藏
        return simCardResult == NORMAL_DISPLAY ? (isAirMode ? HIDED : NORMAL_DISPLAY) : HIDED;
    }

    /**
     * filter networked apps, only for WeChat
     *
     * @param actionData RemoteRepairData
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForNetworkedApps(Context context, RemoteRepairData actionData) {
        List<String> items = actionData.getAssociatedItems();
        // A null list hides before any app lookup.
        if (items == null) {
            return HIDED;
        }
        final String appName = "com.tencent.mm";
        // Only a list holding exactly that one package reaches the app filter; lists with other or
        // extra packages hide.
        return items.contains(appName) && items.size() == 1 ? AssociatedAppUtil.filterForApp(context,
                actionData) : HIDED;
    }

    public int filterForWeChat(Context context, RemoteRepairData actionData) {
        // The app filter runs first; any result other than NORMAL_DISPLAY hides the item.
        int defaultResult = AssociatedAppUtil.filterForApp(context, actionData);
        if (defaultResult == NORMAL_DISPLAY) {
            List<String> items = actionData.getAssociatedItems();
            // Despite its name, isNULL is true when the list is non-null and non-empty.
            boolean isNULL = items != null && items.size() > 0;
            boolean isVersioninvaild = CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(),
                    "9.1.0") != -1;
            final String appName = "com.tencent.mm";
            // A list holding the package shows only at 9.1.0 or higher; an empty list or one
            // without the package stays shown.
            return isNULL && items.contains(appName)
                    ? (isVersioninvaild ? NORMAL_DISPLAY : HIDED) : NORMAL_DISPLAY;
        } else {
            return HIDED;
        }
    }

    public int filterForKeepWlanDuringSleep() {
        final boolean isSupport = CommonUtils.isSupportNewVersion();
        // Hidden on systems with new-version support, shown otherwise.
        return isSupport ? HIDED : NORMAL_DISPLAY;
    }

    public int filterForSingleKeyboard() {
        // A result of -1 means below 9.1.0, where the item is shown.
        boolean isVersionInvaild = CompareVersionUtil.compareVersion(CommonUtils.getAndroidVersion(),
                "9.1.0") == -1;
        return isVersionInvaild ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * if it is childmode
     *
     * @param context the context
     * @return true or false
     */
    public static boolean isChildMode(Context context) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        // Reads 0 when the setting is absent, so child mode counts as off.
        int airResult = Settings.Secure.getInt(context.getContentResolver(), "childmode_status", 0);
        if (airResult == STATE_SWITCH_ON) {
            result = true;
        }
        return result;
    }

    /**
     * check is it in airplane mode
     *
     * @param context the context
     * @return true or false
     */
    public static boolean isAirMode(Context context) {
        if (context == null) {
            return false;
        }
        final int defalutValue = 0;
        // Reads 0 when absent; only the value 1 counts as airplane mode, and a null context
        // reports false.
        int airResult = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on",
                defalutValue);
        boolean result = false;
        if (airResult == STATE_SWITCH_ON) {
            result = true;
        }
        return result;
    }

    /**
     * check is it in power save mode
     *
     * @return true or false
     */
    public static boolean isPowerSaveMode() {
        // Only the property value 1 counts as power save; any other value or a missing property
        // does not.
        return SystemPropertiesEx.getInt(KEY_SMART_POWER, 0) == 1;
    }

    /**
     * check is it has sim card
     *
     * @return true or false
     */
    public boolean hasSimCard(Context context) {
        // Starts true, so the method reports a SIM when no TelephonyManager has ever been
        // obtained.
        boolean result = true;
        if (context == null) {
            return false;
        }
        Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager instanceof TelephonyManager) {
            // Cached in the field, so later calls fall back to it if the system service lookup
            // fails.
            mTelephonyManager = ((TelephonyManager) telephonyManager);
        }
        if (mTelephonyManager != null) {
            int simStat = mTelephonyManager.getSimState();
            boolean hasNoIccCard = simStat == TelephonyManager.SIM_STATE_ABSENT;
            boolean hasUnkownSim = simStat == TelephonyManager.SIM_STATE_UNKNOWN;
            // Only the absent and unknown states count as no SIM; every other state, such as a
            // locked card, counts as present.
            result = hasNoIccCard || hasUnkownSim ? false : true;
        }
        return result;
    }

    /**
     * is android version can open or close CDMA network
     *
     * @param context the context
     * @return true or false
     */
    public static boolean isCdmaNetwork(Context context) {
        // Delegates to the CdmaNetwork singleton.
        CdmaNetwork network = CdmaNetwork.getInstance();
        return network.haveCdmaNetwork(context);
    }

    /**
     * is sim card enable
     * return true if already installed the sim card
     *
     * @param context the context
     * @return true or false
     */
    public boolean isSimCardSettable(Context context) {
        // 对当前的状态进行判断
        boolean isSimCardOneOk = SimCardUtils.isSimInsert(0, context)
                && (getSimSubState(0) == 1);
        // Each slot must be both inserted and report sub state 1; either slot satisfying that is
        // enough.
        boolean isSimCardTwoOk = SimCardUtils.isSimInsert(1, context)
                && (getSimSubState(1) == 1);
        return (isSimCardOneOk || isSimCardTwoOk) ? true : false;
    }

    public int filterVolteHd(Context context) {
        // Airplane mode hides the item before the VoLTE HD support check.
        if (isAirMode(context)) {
            return HIDED;
        }
        return SimCardUtil.isSupportVolteHd(context) ? NORMAL_DISPLAY : HIDED;
    }

    public int filterDouble4G(Context context) {
        // Airplane mode hides the item before the dual 4G support check.
        if (isAirMode(context)) {
            return HIDED;
        }
        return SimCardUtils.isSupportDouble4G(context) ? NORMAL_DISPLAY : HIDED;
    }

    public int filterDefaultMobileData(Context context) {
        // Wi-Fi-only devices, the platform PlatformUtils.isDraPlatform reports, and airplane mode
        // all hide the item.
        if (DetectUtil.isWifiOnly(context) || PlatformUtils.isDraPlatform() || isAirMode(context)) {
            return HIDED;
        }
        return NORMAL_DISPLAY;
    }

    public int filterApnResetToDefault(Context context, RemoteRepairData actionData) {
        // Airplane mode hides; otherwise SimCardUtil decides from the context and item data.
        if (isAirMode(context)) {
            return HIDED;
        }
        return SimCardUtil.isSupportApnResetToDefault(context, actionData)
                ? NORMAL_DISPLAY : HIDED;
    }

    /**
     * filter low power mode enable location settings
     *
     * @return NORMAL_DISPLAY or HIDED
     */
    public int filterForGpsMode() {
        final boolean isSupport = CommonUtils.isSupportNewVersion();
        // Same rule as filterForKeepWlanDuringSleep: hidden where new-version support exists.
        return isSupport ? HIDED : NORMAL_DISPLAY;
    }

    public int filterForAir(Context context) {
        // Overload without item data: hidden only in airplane mode.
        return isAirMode(context) ? HIDED : NORMAL_DISPLAY;
    }

    public int filterForNotchDisplay(Context context, RemoteRepairData actionData) {
        // Devices without a notch hide the item.
        if (!ShapeScreenUtil.isNotchScreenDevice()) { // 非刘海屏
            return HIDED;
        }
        // A null list hides; an empty list still reaches the app filter.
        if (actionData.getAssociatedItems() == null) {
            return HIDED;
        }
        return AssociatedAppUtil.filterForApp(context, actionData);
    }

    public int filterForWeChatUpdate(Context context) {
        AppInstalledSingle instance = AppInstalledSingle.getInstance();
        // The shared instance's list is cleared before the two installation lookups.
        instance.clearList();
        final String weChatPackageName = "com.tencent.mm";
        final String appMarketPackageName = "com.huawei.appmarket";
        boolean isWeChatExisted = instance.isAppInstalled(context, weChatPackageName);
        boolean isAppMarketExisted = instance.isAppInstalled(context, appMarketPackageName);
        // Both packages must be installed for the item to show.
        if (isWeChatExisted && isAppMarketExisted) {
            return NORMAL_DISPLAY;
        }
        return HIDED;
    }

    public int filterForAppFullScreen(Context context, RemoteRepairData actionData) {
        // Fold-screen devices hide the item.
        if (ShapeScreenUtil.isFoldScreenDevice()) {
            return HIDED; // 折叠屏
        }
        List<String> items = actionData.getAssociatedItems();
        // NullUtil.isNull here covers a missing package list before any lookup.
        if (NullUtil.isNull(items)) {
            return HIDED;
        }
        // Computed once for the whole list, independent of the loop below.
        int appResult = AssociatedAppUtil.filterForApp(context, actionData);
        boolean hasOnlyFullScreen = false;
        for (String pkg : items) {
            // The loop stops at the first package with a default full-screen setting.
            if (AppInstalledSingle.hasDefaultFullScreen(context, pkg)) {
                hasOnlyFullScreen = true;
                break;
            }
        }
        // appResult greater than 0 accepts both SMART_REPAIR (1) and NORMAL_DISPLAY (2).
        return hasOnlyFullScreen && appResult > 0
                ? NORMAL_DISPLAY : HIDED;
    }

    public int filterForAppDisplayRatio(Context context, RemoteRepairData actionData) {
        // The reverse of filterForAppFullScreen: only fold-screen devices can show this item.
        if (!ShapeScreenUtil.isFoldScreenDevice()) { // 非折叠屏
            return HIDED;
        }
        if (actionData.getAssociatedItems() == null) {
            return HIDED;
        }
        return AssociatedAppUtil.filterForApp(context, actionData);
    }

    public int filterForSystemComponents(Context context) {
        // 通过读取share文件获取组件名
        String componentName = context.getSharedPreferences("component_names", 0)
                .getString("component_name", "");
        // The preference defaults to an empty string when never written, in which case the item
        // hides whenever NullUtil.isNull treats it as null.
        return NullUtil.isNull(componentName) ? HIDED : NORMAL_DISPLAY;
    }

    public int filterForAppBanners() {
        // Shown from 10.0.0 up; filterForSmartNotifications below is its exact opposite.
        return CompareVersionUtil.isLowerVersion("10.0.0") ? HIDED : NORMAL_DISPLAY;
    }

    public int filterForSmartNotifications() {
        return CompareVersionUtil.isLowerVersion("10.0.0") ? NORMAL_DISPLAY : HIDED;
    }

    public int filterForShowStepCount(Context context) {
        // 检查健康应用和功能支持
        if (DeviceInfoUtil.isHwHealthPackageExist(context)
                && DeviceInfoUtil.isSupportStandStepCounter(context)) {
            // Requires both the health package and stand step counter support.
            return NORMAL_DISPLAY;
        }
        return HIDED;
    }

    public int filterForContactNotification() {
        // Shown only when CommonUtils reports one of the two listed EMUI versions.
        return (CommonUtils.isEmui8x() || CommonUtils.isEmuiNinex()) ? NORMAL_DISPLAY : HIDED;
    }

    private boolean isChinaTelecom(int slotId) {
        boolean isChinaTelecom = false;
        try {
            // Link errors from a missing vendor telephony API are logged and treated as not that
            // carrier.
            isChinaTelecom = HwTelephonyManager.getDefault().isChinaTelecom(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "judge if is china telecom error.");
        }
        return isChinaTelecom;
    }

    private boolean isMobileInSkyMode() {
        boolean isVSIM = false;
        try {
            // Link errors are logged and treated as VSIM disabled.
            isVSIM = HwTelephonyManager.getDefault().isVSimEnabled();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "judge if is VSIM enabled error.");
        }
        return isVSIM;
    }

    private int getSimSubState(int slot) {
        int subState = INVALID_VALUE;
        try {
            // On link errors the method returns INVALID_VALUE, which callers treat as an inactive
            // card.
            subState = HwTelephonyManager.getDefault().getSubState(slot);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(TAG, "get sim sub state error.");
        }
        return subState;
    }

    public int filterForUsbDebug(Context context, RemoteRepairData actionData) {
        // Null context or item data hides the item.
        if (context == null || actionData == null) {
            return HIDED;
        }
        final String keyDevelop = Settings.Global.DEVELOPMENT_SETTINGS_ENABLED;
        // Reads -1 when the setting is absent, so only an explicit 0 hides; manufacture mode or
        // state 1 also hide.
        final int debugOff = Settings.Global.getInt(context.getContentResolver(), keyDevelop, -1);
        if (debugOff == 0
                || DeviceInfoUtil.isManufactureMode()
                || actionData.getState() == 1) {
            return HIDED;
        }
        return NORMAL_DISPLAY;
    }

    public static int filterNightMode() {
        // Emui sdk版本低于20时隐藏
        return Utils.getEmuiSdkInt() < 20 ? HIDED : NORMAL_DISPLAY;
    }

    public int filterNaturalColor() {
        // Shown only when Utils reports the display feature passed in as supported.
        return Utils.isSupportDisplayFeature(23) ? NORMAL_DISPLAY : HIDED;
    }

    public int filterColorAdjust() {
        // Same test as filterNaturalColor with a different feature code.
        return Utils.isSupportDisplayFeature(11) ? NORMAL_DISPLAY : HIDED;
    }

    public int filterForOneKeySavePower(Context context, RemoteRepairData actionData) {
        if (context == null || actionData == null) {
            return HIDED;
        }
        // Needs 10.0.0 or higher and MutualSettingUtil accepting the item's data prop as an
        // application.
        boolean higher10 = !CompareVersionUtil.isLowerVersion("10.0.0");
        return higher10 && MutualSettingUtil.checkApplication(context, actionData.getDataProp())
                ? NORMAL_DISPLAY : HIDED;
    }

    public int filterForWifiOnlyTablet(Context context) {
        // Wi-Fi-only tablets hide the item.
        return DetectUtil.isWifiOnlyTablet(context) ? HIDED : NORMAL_DISPLAY;
    }

    public int filterForGloveMode() {
        // Shown only where DeviceInfoUtil reports glove mode support.
        return DeviceInfoUtil.isSupportGloveMode() ? NORMAL_DISPLAY : HIDED;
    }

    public int filterForVerifyExternalApp() {
        final boolean isHarmonyOs = CommonUtils.isHarmonyOs();
        final boolean isVersion10 = !CompareVersionUtil.isLowerVersion("10.0.0");
        // Shown only on non-HarmonyOS systems at 10.0.0 or higher.
        final boolean show = !isHarmonyOs && isVersion10;
        return show ? NORMAL_DISPLAY : HIDED;
    }
}
