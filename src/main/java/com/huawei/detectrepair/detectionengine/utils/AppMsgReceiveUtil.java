/*
 * Static checks and repairs of device settings that affect whether app messages reach the user:
 * mobile data fallback, SIM presence, per-app network and battery policy, power saving,
 * notification light, ring volume, do-not-disturb, lock-screen notifications, WLAN sleep policy
 * and the smart notification key, plus a NAT query broadcast to the push service. Most checks read
 * Settings through the content resolver with a default, so an unset key behaves as that default.
 * The repair methods named get...Result return false for a null context and otherwise true only if
 * every write they attempt succeeds. Per-app network checks choose between a direct policy manager
 * API and a reflective path through CommonUtils.isSupportNewVersion.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.systemmanager.netassistant.HwNetworkManager;

import java.lang.reflect.Field;

public class AppMsgReceiveUtil {
    private static final String TAG = "AppMsgReceiveUtil";
    /**
     * Values accepted by getOpenLockedScreenNotifyResult and also written as the "off" value for
     * lock-screen keys.
     */
    private static final int STATE_VALUE1 = 0;
    private static final int STATE_VALUE2 = 1;
    private static final int STATE_VALUE3 = 2;
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final String ACTION_QUERYNAT = "com.huawei.android.push.intent.QUERY_NAT";
    private static final String USERID_STRING = "userId";
    private static final String PERMISSION_QUERYNAT = "com.huawei.pushagent.permission.GET_NAT";
    /**
     * The broadcast is restricted to the system package rather than to the push service's own
     * package.
     */
    private static final String HWPUSH_PACKAGE = "android";
    private static final int WIFI_TO_PDP_AUTO = 1;
    private static final String WIFI_TO_PDP = "wifi_to_pdp";
    private static final int MOBILE_DATA_ON = 0;
    private static final int MOBILE_DATA_OFF = 1;
    /**
     * Compared with equality, so a policy carrying this bit plus any other bit does not count as
     * allowed.
     */
    private static final int POLICY_ALLOW_METERED_BACKGROUND = 4;
    private static final int WLAN_ALWAYS_CONNECT = 2;
    private static final int DISABLED = 0;
    private static final String LOW_POWER_MODE = "SmartModeStatus";
    private static final int POWER_SAVING_MODE = 4;
    private static final String NOTIFICATION_LIGHT_PULSE = "notification_light_pulse";
    private static final int DISTURB_MODE_OFF = 2;
    private static final String GAME_DND_MODE = "game_dnd_mode";
    private static final String GAMEASSISTANTPKG = "com.huawei.gameassistant";
    private static final String METHOD_NAME_FROM = "from";
    private static final String METHOD_NAME_GET_HW_UID_POLICY = "getHwUidPolicy";
    private static final String METHOD_NAME_GET_HW_POLICY = "getUidPolicy";
    private static final String HW_NETWORK_POLICY_MANAGER = "android.net.HwNetworkPolicyManager";
    private static final int POWER_SAVING_ON_STATE = 0;
    private static final String POWER_SAVING_ON = "power_saving_on";
    private static final int DEFAULT_INT_VALUE = -1;
    private static final int GAME_MODE_DEFAULT = 0;
    private static final int WIFI_SLEEP_POLICY_STATE = 2;
    private static final String SMART_NOTIFICATION_KEY = "smart_notification_key";
    private static final int DEFAULT_LOCK_SCREEN_STATUS = 1;
    private static final String LOCK_SCREEN_SHOW_NOTIFICATION = "lock_screen_show_notifications";
    private static final String LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS =
            "lock_screen_allow_private_notifications";
    private static final int RINGTONG_SIZE_ZERO = 0;
    private static final int DEFAULT_SMART_NOTIFICATION_KEY = 0;
    private static final int ENUI_VERSION_9_X = 9;
    private static final int ENUI_VERSION_8_X = 8;

    private AppMsgReceiveUtil() {
    }

    /**
     * 检测wifi_to_pdp设置是否为自动.
     *
     * @param context param context
     * @return boolean
     */
    public static boolean isAutoConnMobileData(Context context) {
        // A null context is reported as automatic, so no problem is raised.
        if (context == null) {
            return true;
        }

        // The default equals the automatic value, so an unset key counts as automatic; any other
        // stored value gives false.
        if (Settings.System.getInt(context.getContentResolver(), WIFI_TO_PDP,
                WIFI_TO_PDP_AUTO) != WIFI_TO_PDP_AUTO) {
            return false;
        }

        return true;
    }

    /**
     * 检测是否插入SIM卡.
     *
     * @param context param
     * @return boolean
     */
    public static boolean hasSimCard(Context context) {
        if (context == null) {
            return false;
        }

        // Only both slots being absent gives false; any other state of either slot, such as not
        // ready or unknown, counts as a card present.
        int statusSim0 = DetectUtil.getSimState(context, SLOT_0);
        int statusSim1 = DetectUtil.getSimState(context, SLOT_1);
        if (statusSim0 == TelephonyManager.SIM_STATE_ABSENT
                && statusSim1 == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }

        return true;
    }

    /**
     * 检测应用是否未被限制使用WLAN和移动数据.
     *
     * @param context param context
     * @param pkg     param
     * @return boolean
     */
    public static boolean hasBackgroundDataAccess(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return true;
        }
        if (CommonUtils.isSupportNewVersion()) {
            return isBackgroundDataAccessNewVersion(context, pkg);
        } else {
            return isBackgroundDataAccessOldVersion(context, pkg);
        }
    }

    /**
     * Reflective path: resolves the app's uid, gets a policy manager instance through the static
     * "from" method, reads the uid policy, then reads the two restriction masks from static
     * fields. A missing class or field, an unknown package, illegal access or an unsupported
     * operation all give false.
     */
    private static boolean isBackgroundDataAccessOldVersion(Context context, String pkg) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(pkg,
                    PackageManager.GET_ACTIVITIES);
            int uid = applicationInfo.uid;
            Class<?> hwNetworkPolicyManager =
                    CompatUtils.getClass(HW_NETWORK_POLICY_MANAGER).orElse(null);
            if (hwNetworkPolicyManager == null) {
                return false;
            }
            Object object = CompatUtils.invokeMethod(METHOD_NAME_FROM, hwNetworkPolicyManager,
                    context);
            int policy = (int) CompatUtils.invokeMethod(METHOD_NAME_GET_HW_UID_POLICY,
                    object, uid);

            Field wifiField =
                    CompatUtils.getField(hwNetworkPolicyManager, "POLICY_HW_RESTRICT_WIFI").orElse(null);
            Field mobileField = CompatUtils.getField(hwNetworkPolicyManager,
                    "POLICY_HW_RESTRICT_MOBILE").orElse(null);
            if (wifiField == null || mobileField == null) {
                return false;
            }
            // The fields are static, so the object passed to get is ignored and the mask values
            // come from the class.
            int policyAll = (int) wifiField.get(hwNetworkPolicyManager);
            int policyNameMobile = (int) mobileField.get(hwNetworkPolicyManager);

            // Each restriction is allowed when its mask bits are clear in the policy; both must be
            // clear for true.
            boolean isAllowedWifi = (policy & policyAll) == 0;
            boolean isAllowedMobile = (policy & policyNameMobile) == 0;
            return isAllowedWifi && isAllowedMobile;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, pkg + "Back ground data access not found");
        } catch (IllegalAccessException ex) {
            Log.e(TAG, "IllegalAccessException");
        } catch (UnsupportedOperationException ex) {
            Log.e(TAG, "unSupported operation");
        }
        return false;
    }

    /**
     * Unlike hasMeteredNetworkAccess, an unknown package here gives false.
     */
    private static boolean isBackgroundDataAccessNewVersion(Context context, String pkg) {
        ApplicationInfo applicationInfo;
        int uid;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(pkg,
                        PackageManager.GET_ACTIVITIES);
            uid = applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, pkg + "Back ground data access not found");
            return false;
        }
        int policy = HwNetworkManager.getHwNetworkPolicyManager(context).getHwUidPolicy(uid);

        // Bit value 2 is tested for WLAN and 1 for mobile data; policy 0 gives true, while policy
        // 1, 2 or 3 gives false.
        boolean isAllowedWifi = (policy & 2) == 0;
        boolean isAllowedMobile = (policy & 1) == 0;
        return isAllowedMobile && isAllowedWifi;
    }

    /**
     * 检测应用是否忽略电池优化.
     *
     * @param context param context
     * @param pkg     param
     * @return boolean
     */
    public static boolean isIgnoringBatteryOptimizations(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return true;
        }
        PowerManager powerManager = null;
        // The instanceof test also rejects a null service; with no PowerManager the app counts as
        // ignoring optimizations and true is returned.
        if (context.getSystemService(Context.POWER_SERVICE) instanceof PowerManager) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(pkg)) {
            return false;
        }

        return true;
    }

    /**
     * 检测是否处于省电模式.
     *
     * @param context param context
     * @return boolean
     */
    public static boolean isPowerSavingMode(Context context) {
        if (context == null) {
            return false;
        }
        // The default 1 means an unset key counts as not power saving; only a stored value of
        // exactly 4 gives true.
        int powerMode = 1;
        if (Settings.System.getInt(context.getContentResolver(), LOW_POWER_MODE,
                powerMode) != POWER_SAVING_MODE) {
            return false;
        }

        return true;
    }

    /**
     * 检测应用是否允许在后台使用计费网络.
     *
     * @param context param context
     * @param pkg     param
     * @return boolean
     */
    public static boolean hasMeteredNetworkAccess(Context context, String pkg) {
        // True is returned for a null context, an empty package, an unknown package or an
        // unsupported reflective call, so only a readable policy gives false.
        if (context == null || TextUtils.isEmpty(pkg)) {
            return true;
        }
        ApplicationInfo applicationInfo;
        int uid;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(pkg,
                    PackageManager.GET_ACTIVITIES);
            uid = applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(TAG, pkg + "not found");
            return true;
        }
        int policy;
        if (CommonUtils.isSupportNewVersion()) {
            // The new path reads the standard uid policy through HwNetworkManager, while the old
            // path below reaches the same method by reflection.
            policy = HwNetworkManager.getNetworkPolicyManager(context).getUidPolicy(uid);
        } else {
            Class<?> hwNetworkPolicyManager =
                    CompatUtils.getClass(HW_NETWORK_POLICY_MANAGER).orElse(null);
            try {
                Object object = CompatUtils.invokeMethod(METHOD_NAME_FROM, hwNetworkPolicyManager,
                        context);
                policy = (int) CompatUtils.invokeMethod(METHOD_NAME_GET_HW_POLICY,
                        object, uid);
            } catch (UnsupportedOperationException ex) {
                Log.e(TAG, "unSupported operation");
                return true;
            }
        }
        // Example: policy 4 gives true; policy 0 or 5 (4 plus another bit) gives false.
        if (policy != POLICY_ALLOW_METERED_BACKGROUND) {
            return false;
        }

        return true;
    }

    /**
     * 检测通知指示灯闪烁是否开启，不支持指示灯时视为开启.
     *
     * @param context param context
     * @return boolean
     */
    public static boolean getPulseEnabled(Context context) {
        // A null context counts as enabled. When the LED property reads false the check passes
        // regardless of the setting; when it is true or unset, an unset pulse key defaults to
        // disabled and gives false.
        if (context == null) {
            return true;
        }

        // 判断是否支持灯光闪动
        boolean hasLight = SystemPropertiesEx.getBoolean("ro.config.hw_support_led", true);

        // 判断是否打开灯光闪动
        if (hasLight && Settings.System
                .getInt(context.getContentResolver(), NOTIFICATION_LIGHT_PULSE, DISABLED)
                == DISABLED) {
            return false;
        }

        return true;
    }

    /**
     * 检测铃声音量是否为零.
     *
     * @param context param context
     * @return boolean
     */
    public static boolean isRingtongSizeIsZero(Context context) {
        if (context == null) {
            return false;
        }

        // 判空
        AudioManager audioManager = null;
        // The instanceof test rejects a null service; without an AudioManager the result is false,
        // otherwise true only when the ring stream volume is exactly 0.
        if (context.getSystemService(Context.AUDIO_SERVICE) instanceof AudioManager) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        // 音量大小为零
        return audioManager != null
                && audioManager.getStreamVolume(AudioManager.STREAM_RING) == RINGTONG_SIZE_ZERO;
    }

    /**
     * 检测游戏免打扰和系统免打扰是否均已关闭.
     *
     * @param context param context
     * @return resultCode
     */
    public static boolean isMsgDoNotDisturbDisable(Context context) {
        if (context == null) {
            return true;
        }

        // Both must be off; the system zen mode is not read when game do-not-disturb is found
        // active.
        return isGameDisturbClose(context) && isDoNotDisturbDisable(context);
    }

    private static boolean isGameDisturbClose(Context context) {
        // Game do-not-disturb only counts when the game assistant package is installed; if
        // installed, an unset key reads as 0, which differs from DISTURB_MODE_OFF (2), so it
        // counts as not closed.
        String gameAssistantPkg = GAMEASSISTANTPKG;
        boolean isGameInstalled = ThirdPartyUtil.isPkgInstalled(context, gameAssistantPkg);
        return !isGameInstalled || Settings.Secure.getInt(
                context.getContentResolver(), GAME_DND_MODE, GAME_MODE_DEFAULT)
                == DISTURB_MODE_OFF;
    }

    private static boolean isDoNotDisturbDisable(Context context) {
        // 勿扰模式
        int def = SettingsEx.Global.getZenModeOff();
        // The setting name and its default come from SettingsEx; true only when the stored or
        // default value equals 0.
        int mode = Settings.Global.getInt(context.getContentResolver(),
                SettingsEx.Global.getZen_Mode(), def);
        return mode == DISABLED;
    }

    /**
     * 关闭游戏免打扰和系统免打扰.
     *
     * @param context param context
     * @return resultCode
     */
    public static boolean getCloseDoNotDisturbDisableResult(Context context) {
        if (context == null) {
            return false;
        }

        // The game key is written whether or not the game assistant is installed, and both steps
        // run before their results are combined, so a failed first write does not skip the second.
        boolean isSetWiFiGameSuccess = Settings.Secure.putInt(context.getContentResolver(),
                GAME_DND_MODE, DISTURB_MODE_OFF);

        boolean isSetWiFiSuccess = onPreferenceClose(context);

        return isSetWiFiGameSuccess && isSetWiFiSuccess;
    }

    /**
     * With notification policy access granted, the interruption filter is set to allow all and
     * true is returned. Without it, the policy access settings screen is opened for the user and
     * false is returned, so the repair reports failure until access is granted and it is run
     * again.
     */
    private static boolean onPreferenceClose(Context context) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager == null) {
            return false;
        }
        boolean policyCheckstate = notificationManager.isNotificationPolicyAccessGranted();
        if (policyCheckstate) {
            notificationManager.setInterruptionFilter(
                    NotificationManager.INTERRUPTION_FILTER_ALL);
            return true;
        }
        try {
            Intent doNotDisturAccess = new Intent(
                    Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            context.startActivity(doNotDisturAccess);
        } catch (ActivityNotFoundException onPreferenceChangeError) {
            Log.e(TAG, "startActivity_error");
        }

        return false;
    }

    private static NotificationManager getNotificationManager(Context context) {
        // The instanceof test maps both a null service and an unexpected type to null.
        Object managerObj = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (managerObj instanceof NotificationManager) {
            return (NotificationManager) managerObj;
        }
        return null;
    }

    /**
     * 检测锁屏通知及锁屏显示通知内容是否开启.
     *
     * @param context param context
     * @return resultCode
     */
    public static boolean isOpenLockedScreenNotify(Context context) {
        if (context == null) {
            return true;
        }

        // Both keys default to 1, so unset keys count as on; a value other than 1 in either key
        // gives false.
        int screenState = Settings.Secure.getInt(context.getContentResolver(),
                LOCK_SCREEN_SHOW_NOTIFICATION, DEFAULT_LOCK_SCREEN_STATUS);
        int screenPrivateState = Settings.Secure.getInt(context.getContentResolver(),
                LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS,
                DEFAULT_LOCK_SCREEN_STATUS);
        if (screenState != DEFAULT_LOCK_SCREEN_STATUS
                || screenPrivateState != DEFAULT_LOCK_SCREEN_STATUS) {
            return false;
        }

        return true;
    }

    /**
     * 设置锁屏通知状态.
     *
     * @param context param context
     * @param resultValue param
     * @return resultCode
     */
    public static boolean getOpenLockedScreenNotifyResult(Context context, int resultValue) {
        if (context == null) {
            return false;
        }

        // Mapping of resultValue: 1 writes 0 to both keys; 2 writes 1 to show and 0 to private;
        // any other value, including 0, writes 1 to both.
        int screenState = DEFAULT_LOCK_SCREEN_STATUS;
        int screenPrivateState = DEFAULT_LOCK_SCREEN_STATUS;
        if (resultValue == STATE_VALUE2) {
            screenState = STATE_VALUE1;
            screenPrivateState = STATE_VALUE1;
        } else if (resultValue == STATE_VALUE3) {
            screenState = DEFAULT_LOCK_SCREEN_STATUS;
            screenPrivateState = STATE_VALUE1;
        }
        // Both writes are attempted before the results are combined.
        boolean isSetStateSuccess = Settings.Secure.putInt(
                context.getContentResolver(), LOCK_SCREEN_SHOW_NOTIFICATION, screenState);
        boolean isPrivateStateSuccess = Settings.Secure.putInt(
                context.getContentResolver(), LOCK_SCREEN_ALLOW_PRIVATE_NOTIFICATIONS,
                screenPrivateState);
        return isSetStateSuccess && isPrivateStateSuccess;
    }

    /**
     * 检测休眠时WLAN连接策略.
     *
     * @param context param context
     * @return boolean
     */
    public static boolean isWifiSleepPolicyDisable(Context context) {
        if (context == null) {
            return true;
        }

        // When Utils.isOverEmuiVersion(9) holds, the result is whether power_saving_on equals 0,
        // and an unset key defaults to 1 and gives false. In the 8 to 9 range, wifi_sleep_policy
        // must equal 2, and an unset key counts as 2. On any other version the result is true.
        if (Utils.isOverEmuiVersion(ENUI_VERSION_9_X)) {
            return Settings.System.getInt(context.getContentResolver(), POWER_SAVING_ON,
                    1) == POWER_SAVING_ON_STATE;
        } else if (Utils.isOverEmuiVersion(ENUI_VERSION_8_X)
                && Utils.isBelowEmuiVersion(ENUI_VERSION_9_X)) {
            if (Settings.Global.getInt(context.getContentResolver(),
                    "wifi_sleep_policy", WIFI_SLEEP_POLICY_STATE) != WIFI_SLEEP_POLICY_STATE) {
                return false;
            }
        }

        return true;
    }

    /**
     * EMUI 9以上检测省电开关是否关闭.
     *
     * @param context param context
     * @return boolean
     */
    public static boolean isWifiSleepPolicyDisableSelf(Context context) {
        if (context == null) {
            return true;
        }

        // Same power-saving test as the first branch of isWifiSleepPolicyDisable, without the WLAN
        // sleep policy branch; other versions give true.
        if (Utils.isOverEmuiVersion(ENUI_VERSION_9_X)) {
            return Settings.System.getInt(context.getContentResolver(), POWER_SAVING_ON,
                    1) == POWER_SAVING_ON_STATE;
        }

        return true;
    }

    /**
     * 关闭省电开关并设置休眠时保持WLAN连接.
     *
     * @param context param context
     * @return resultCode
     */
    public static boolean getRepairWifiResult(Context context) {
        if (context == null) {
            return false;
        }

        // Both settings are written whatever the system version, and both writes are attempted
        // before the results are combined.
        boolean isSetPowerSavingSuccess = Settings.System.putInt(context.getContentResolver(),
                POWER_SAVING_ON, DISABLED);
        boolean isSetWiFiSuccess = Settings.Global.putInt(context.getContentResolver(),
                "wifi_sleep_policy", WLAN_ALWAYS_CONNECT);
        return isSetPowerSavingSuccess && isSetWiFiSuccess;
    }

    /**
     * 设置智能通知开关.
     *
     * @param context param context
     * @param notifyKey param
     * @return resultCode
     */
    public static boolean getRepairScreenSmartResult(Context context, int notifyKey) {
        if (context == null) {
            return false;
        }
        // -1 is rejected without writing anything.
        if (notifyKey == DEFAULT_INT_VALUE) {
            return false;
        }
        return Settings.Secure.putInt(context.getContentResolver(), SMART_NOTIFICATION_KEY,
                notifyKey);
    }

    /**
     * 检测智能通知开关是否开启.
     *
     * @param context param context
     * @return resultCode
     */
    public static boolean isOpenFaceRecognition(Context context) {
        if (context == null) {
            return false;
        }

        // Any nonzero value counts as on; an unset key defaults to 0 and counts as off.
        if (Settings.Secure
                .getInt(context.getContentResolver(),
                SMART_NOTIFICATION_KEY, DEFAULT_SMART_NOTIFICATION_KEY)
                != DEFAULT_SMART_NOTIFICATION_KEY) {
            return true;
        }

        return false;
    }

    /**
     * 向推送服务发送查询NAT的广播.
     *
     * @param context param context
     */
    public static void sendNotificationToHwpush(Context context) {
        if (context == null) {
            return;
        }

        // The current user id is attached, delivery is limited to the system package, and only
        // receivers holding PERMISSION_QUERYNAT receive it.
        Intent intent = new Intent(ACTION_QUERYNAT);
        intent.putExtra(USERID_STRING, UserHandleEx.myUserId());
        intent.setPackage(HWPUSH_PACKAGE);
        context.sendBroadcast(intent, PERMISSION_QUERYNAT);
    }
}
