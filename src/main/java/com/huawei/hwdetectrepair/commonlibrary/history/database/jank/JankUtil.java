/*
 * Static helpers that sample device state for the jank database code. They sort CPU, screen
 * resolution and RAM into coarse buckets, derive a low-memory threshold and parse app names from
 * process ids. They also report whether settings that can slow rendering are on: power saving,
 * magnification, colour correction, inversion, animation scales, the strict-mode visual property,
 * game booster, dark themes, modem logging and storage fragmentation. Each method reads system
 * properties, Settings providers or system services by itself and keeps no state, so calls can
 * come in any order. A null Context or a failed lookup yields a fixed fallback such as ERROR_CODE,
 * false or an empty string rather than an exception.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.database.jank;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;
import com.huawei.systemmanager.spacecleanner.HwStorageManagerEx;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class JankUtil {
    public static final String PACKAGE_NAME_OF_HUAWEI = "com.huawei";
    public static final String PACKAGE_NAME_OF_ANDROID = "com.android";

    //using for system app
    public static final int SYSTEM_APP_START_THRESHOLD = 3000;
    // using for third app
    public static final int THIRD_APP_START_THRESHOLD = 5000;

    public static final String EVENT_TYPE_JANK_FRAME = "JANK_FRAME";

    public static final String TABLE_JANK_EVENT = "JankEvent";
    public static final String TABLE_JANK_BD = "JankBd";
    public static final String EVENT_TYPE_TOTAL_COUNT = "TotalCount";
    public static final String EVENT_TYPE_START_APP = "START_APP";

    public static final String EVENT_TYPE_GAME_LAG_RATIO = "GAME_LAG_RATIO";

    public static final int ERROR_THRESHOLD = 100000;

    /**
     * Low-memory thresholds that getLowMemoryThreshold returns for devices with more than 1, 2 and
     * 3 GiB of total memory.
     */
    private static final long THRESHOLD_500 = 500L;
    private static final long THRESHOLD_600 = 600L;
    private static final long THRESHOLD_800 = 800L;

    /**
     * Sizes in bytes, compared directly with ActivityManager.MemoryInfo.totalMem; the L suffix
     * makes the multiplication long, so the 2G to 4G multiples do not overflow int.
     */
    private static final long MEM_SIZE_1G = 1024 * 1024 * 1024L;
    private static final long MEM_SIZE_2G = MEM_SIZE_1G * 2L;
    private static final long MEM_SIZE_3G = MEM_SIZE_1G * 3L;
    private static final long MEM_SIZE_4G = MEM_SIZE_1G * 4L;

    /**
     * Bucket values returned by getDeviceRamSize; there is no 5, because the bucket above 4 GiB
     * reports 6.
     */
    private static final int RAM_SIZE_1 = 1;
    private static final int RAM_SIZE_2 = 2;
    private static final int RAM_SIZE_3 = 3;
    private static final int RAM_SIZE_4 = 4;
    private static final int RAM_SIZE_6 = 6;

    /**
     * One MiB in bytes, used to scale the system low-memory threshold in the last branch of
     * getLowMemoryThreshold.
     */
    private static final int MEM_SIZE_1M = 1024 * 1024;

    /**
     * Resolution buckets returned by getDeviceResolution, chosen by the longer screen side.
     */
    private static final int RESOLUTION_1280 = 1280;
    private static final int RESOLUTION_1920 = 1920;
    private static final int RESOLUTION_2560 = 2560;
    /**
     * Exclusive upper bounds on the longer side for the 1280 and 1920 buckets; anything at or
     * above 2240 falls into 2560.
     */
    private static final int RESOLUTION_LIMIT_1280 = 1600;
    private static final int RESOLUTION_LIMIT_1920 = 2240;

    /**
     * Fallback returned by the int and long getters when a Context, service or value is
     * unavailable.
     */
    private static final int ERROR_CODE = -1;

    /**
     * Values of the user type property that isBetaUserType counts as beta.
     */
    private static final int DOMESTIC_BETA = 3;
    private static final int OVERSEA_BETA = 5;

    public static final String DATABASE_NAME = "JankEventDb.db";

    /**
     * Minimum storage notification level at which isDiskDefragment reports true.
     */
    private static final int DEFRAGMENT = 3;
    private static final String SYSTEM_PROPERTY_MODEM_LOG = "persist.sys.logsystem.modem";
    private static final String ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED
            = "accessibility_display_magnification_enabled";
    private static final String CLASS_SETTINGS_SECURE = "android.provider.Settings$Secure";
    private static final String DECLARED_FIELD_DISPLAY_DALTONIZER_ENABLED
            = "ACCESSIBILITY_DISPLAY_DALTONIZER_ENABLED";
    public static final String LOG_DB_PATH = "/data/log/log.db";
    public static final String JANK_DB_PATH_1 = "/log/jank/";
    public static final String JANK_DB_PATH_2 = "/log/log/jank/";
    public static final String JANK_DB_PATH_3 = "/data/log/jank/";

    public static final double MAX_THRESHOLD_START_APP = 1;
    public static final double MIN_THRESHOLD_START_APP = 0;

    public static final int MAX_THRESHOLD_JANK_FRAME_15 = 10000;
    public static final int MIN_THRESHOLD_JANK_FRAME_15 = 0;

    public static final int JANK_FRAME_THRESHOLD = 30;

    private static final String STRING_NULL = "";
    private static final String STRING_DIVISION = "/";
    private static final String STRING_UNKNOWN = "unknown";

    private static final String MODEM_LOG_ON = "1";

    private static final String KEY_ANIMATION_DURATION_SCALE = "animator_duration_scale";
    private static final String KEY_WINDOW_ANIMATION_SCALE = "window_animation_scale";
    private static final String KEY_TRANSITION_ANIMATION_SCALE = "transition_animation_scale";

    private static final String RO_BOARD_PLATFORM = "ro.board.platform";
    /**
     * Neutral scale; an animation setting equal to it counts as unchanged.
     */
    private static final float ANIMATION_SCALE_DEFAULT_VALUE = 1.0f;

    private static final int SWITCH_OFF = 0;
    private static final int SWITCH_ON = 1;

    private static final String TAG = "JankUtil";
    private static final String RO_LOG_SYSTEM_USER_TYPE = "ro.logsystem.usertype";

    private static final int INIT_LIST_SIZE = 10;
    /**
     * Matched by isWellKnownApp with exact, case-sensitive package names.
     */
    private static final String[] WELL_KNOWN_APPS = new String[]{
            "com.android.contacts",
            "com.android.systemui",
            "com.android.mms",
            "com.huawei.android.launcher",
            "com.huawei.camera",
            "com.huawei.appmarket",
            "com.android.settings",
            "com.android.gallery3d",
            "com.huawei.photos",
            "com.tencent.mm", // WeChat
            "com.huawei.contacts" // Dialer and contact

    };

    /**
     * Value of the smart mode setting that isEnableSaveModel counts as power saving.
     */
    private static final int SAVE_MODE = 4;
    private static final String SMART_MODE_STATUS = "SmartModeStatus";

    /**
     * Packages probed by listPerfKillerApps; it reports only the installed ones, by label.
     */
    private static final String[] PERFORMANCE_KILLER_APPS = new String[]{
            "com.qihoo360.mobilesafe",
            "com.qihoo.vpnmaster",
            "com.qihoo.antivirus",
            "com.tencent.qqpimsecure",
            "com.tencent.powermanager"
    };

    private static final String KEY_VISUAL_PROPERTY = "persist.sys.strictmode.visual";

    private static final String KIRIN970 = "kirin970";
    private static final String KIRIN960 = "kirin960";
    private static final String KIRIN950 = "kirin950";
    private static final String KIRIN930 = "kirin930";
    private static final String KIRIN650 = "kirin650";
    private static final String KIRIN620 = "kirin620";
    private static final String KIRIN910 = "kirin910";
    private static final String KIRIN920 = "kirin920";
    /**
     * Read first on the first chip branch of getDeviceCpuName; an empty value falls back to the
     * board-platform mapping.
     */
    private static final String SYSTEM_PROPERTY_ALTER = "ro.hardware.alter";
    private static final String MT6750 = "mt6750";
    private static final String KEY_WORD_CPU_KIRIN = "kirin";
    private static final String HI3670 = "hi3670";
    private static final String HI3660 = "hi3660";
    private static final String HI3650 = "hi3650";
    private static final String HI3630 = "hi3630";
    private static final String HI6250 = "hi6250";
    private static final String HI6220 = "hi6220";
    private static final String HI3610 = "hi3610";
    private static final String HI3620 = "hi3620";
    /**
     * Also the default for the game booster setting, so an unset value reads as closed.
     */
    private static final int GAME_BOOSTER_MODE_CLOSE = 1;
    public static final String TIME_DARK_THEME = "custom_time_dark_theme_activated";
    private static final String KEY_DISPLAY_INVERSION_ENABLE = "accessibility_display_inversion_enabled";

    private static final String KEY_GAME_BOOSTER_MODE = "game_power_save_mode";
    private JankUtil() {
    }

    /**
     * Builds a new list on each call through an anonymous ArrayList subclass with an initializer
     * block, so callers may change the result without affecting later calls.
     */
    public static List<String> getJankTable() {
        return new ArrayList<String>(INIT_LIST_SIZE) {
            {
                add(TABLE_JANK_EVENT);
                add(TABLE_JANK_BD);
            }
        };
    }

    /**
     * Picks the CPU name by chip type. On the first branch, a non-empty alter property is
     * lowercased and everything after the keyword is trimmed and appended to it. For example, a
     * value of the keyword followed by " 980" gives position 0 and offset 6, so the substring "
     * 980" trims to "980" and the result is keyword + "980". If the keyword is absent, the result
     * is an empty string. An unknown chip type also returns an empty string.
     */
    public static String getDeviceCpuName() {
        String cpuName = STRING_NULL;
        String platType = PlatformUtils.getChipType();
        switch (platType) {
            case "HISI":
                String platform = SystemPropertiesEx.get(SYSTEM_PROPERTY_ALTER, "");
                if (NullUtil.isNull(platform)) {
                    return getCpuNameByPlatform();
                }
                platform = platform.toLowerCase(Locale.getDefault());
                int position = platform.indexOf(KEY_WORD_CPU_KIRIN);
                // The offset is computed before the position check, but it is used only after a
                // negative position has already returned.
                int offect = position + KEY_WORD_CPU_KIRIN.length();
                if (position < 0) {
                    return STRING_NULL;
                }
                cpuName = KEY_WORD_CPU_KIRIN + platform.substring(offect).trim();
                break;
            case "MTK":
                cpuName = MT6750;
                break;
            case "QUALCOMM":
                // Uses the board platform property, lowercased; it is empty when the property is
                // unset.
                cpuName = SystemPropertiesEx.get(RO_BOARD_PLATFORM, STRING_NULL).toLowerCase(Locale.getDefault());
                break;
            default:
                break;
        }
        return cpuName;
    }

    /**
     * Maps lowercase board platform codes to CPU names; an unset property or any code outside the
     * eight listed gives an empty string.
     */
    private static String getCpuNameByPlatform() {
        String cpuName = STRING_NULL;
        String platform = SystemPropertiesEx.get(RO_BOARD_PLATFORM, STRING_NULL).toLowerCase(Locale.getDefault());
        switch (platform) {
            case HI3670:
                cpuName = KIRIN970;
                break;
            case HI3660:
                cpuName = KIRIN960;
                break;
            case HI3650:
                cpuName = KIRIN950;
                break;
            case HI3630:
                cpuName = KIRIN930;
                break;
            case HI6250:
                cpuName = KIRIN650;
                break;
            case HI6220:
                cpuName = KIRIN620;
                break;
            case HI3610:
                cpuName = KIRIN910;
                break;
            case HI3620:
                cpuName = KIRIN920;
                break;
            default:
                return cpuName;
        }
        return cpuName;
    }

    /**
     * Buckets the screen by its longer side, so portrait and landscape give the same answer. For
     * example, 1080x2340 has a longer side of 2340, which is at least 2240, so it returns 2560;
     * 720x1520 has 1520, below 1600, so it returns 1280. A non-positive width or height returns
     * ERROR_CODE.
     */
    public static int getDeviceResolution(Context context) {
        if (context == null) {
            Log.e(TAG, "getDeviceResolution : context is null !");
            return ERROR_CODE;
        }

        int width = Utils.getScreenWidth(context);
        int height = Utils.getScreenHeight(context);
        if (width <= 0 || height <= 0) {
            return ERROR_CODE;
        }
        int maxWidth = width > height ? width : height;
        if (maxWidth < RESOLUTION_LIMIT_1280) {
            return RESOLUTION_1280;
        } else if (maxWidth < RESOLUTION_LIMIT_1920) {
            return RESOLUTION_1920;
        } else {
            return RESOLUTION_2560;
        }
    }

    /**
     * Maps total memory in bytes to a marketing-style RAM size with strict greater-than tests.
     * Exactly 4 GiB therefore reports 4, not 6, and 3.7 GiB also reports 4. Zero or negative
     * totalMem reports 0, and a null Context or a missing ActivityManager reports ERROR_CODE.
     */
    public static int getDeviceRamSize(Context context) {
        int ramSize = ERROR_CODE;
        if (context == null) {
            return ramSize;
        }
        Object ob = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager am = (ob != null && ob instanceof ActivityManager) ? (ActivityManager) ob : null;

        if (am == null) {
            return ramSize;
        }

        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        // Fills minfo in place; totalMem and threshold are read from it below.
        am.getMemoryInfo(minfo);
        if (minfo.totalMem > MEM_SIZE_4G) {
            ramSize = RAM_SIZE_6;
        } else if (minfo.totalMem > MEM_SIZE_3G) {
            ramSize = RAM_SIZE_4;
        } else if (minfo.totalMem > MEM_SIZE_2G) {
            ramSize = RAM_SIZE_3;
        } else if (minfo.totalMem > MEM_SIZE_1G) {
            ramSize = RAM_SIZE_2;
        } else if (minfo.totalMem > 0) {
            ramSize = RAM_SIZE_1;
        } else {
            ramSize = 0;
        }
        return ramSize;
    }

    /**
     * Returns a fixed threshold for devices above 1 GiB: 800 above 3 GiB, 600 above 2 GiB and 500
     * above 1 GiB. For smaller devices it converts the system threshold from bytes by dividing by
     * 1 MiB, so the fixed values appear to be in the same MiB scale. For example, a threshold of
     * 104857600 bytes gives 100. It returns ERROR_CODE without a Context or ActivityManager.
     */
    public static long getLowMemoryThreshold(Context context) {
        if (context == null) {
            return ERROR_CODE;
        }
        Object ob = context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager am = (ob != null && ob instanceof ActivityManager) ? (ActivityManager) ob : null;
        if (am == null) {
            return ERROR_CODE;
        }

        ActivityManager.MemoryInfo minfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(minfo);
        if (minfo.totalMem > MEM_SIZE_3G) {
            return THRESHOLD_800;
        } else if (minfo.totalMem > MEM_SIZE_2G) {
            return THRESHOLD_600;
        } else if (minfo.totalMem > MEM_SIZE_1G) {
            return THRESHOLD_500;
        } else {
            // Integer division truncates, so a threshold below 1 MiB becomes 0.
            return minfo.threshold / MEM_SIZE_1M;
        }
    }

    /**
     * Returns the text before the first slash, so "com.example.app/1234" gives "com.example.app".
     * Input without a slash comes back unchanged, and null or empty input gives an empty string.
     */
    public static String extractAppName(String pid) {
        if (NullUtil.isNull(pid)) {
            return STRING_NULL;
        }

        int index = pid.indexOf(STRING_DIVISION, 0);
        if (index < 0) {
            return pid;
        } else {
            return pid.substring(0, index);
        }
    }

    public static boolean isWellKnownApp(String appName) {
        // the list is not sorted, so a linear lookup is used
        return Arrays.asList(WELL_KNOWN_APPS).contains(appName);
    }

    /**
     * True only when the user type property equals one of the two beta values; an unset property
     * reads as SWITCH_ON (1), which is neither.
     */
    public static boolean isBetaUserType() {
        return SystemPropertiesEx.getInt(RO_LOG_SYSTEM_USER_TYPE, SWITCH_ON) == DOMESTIC_BETA
                || SystemPropertiesEx.getInt(RO_LOG_SYSTEM_USER_TYPE, SWITCH_ON) == OVERSEA_BETA;
    }

    /**
     * Reads the smart mode setting through SettingsEx with SWITCH_ON as the fallback, so only a
     * stored value equal to SAVE_MODE yields true.
     */
    public static boolean isEnableSaveModel(Context context) {
        boolean isEnableSaveModel = false;
        if (context == null) {
            Log.e(TAG, "isEnableSaveModel : context is null !");
            return isEnableSaveModel;
        }

        int smartModel = SettingsEx.System.getIntForUser(context.getContentResolver(), SMART_MODE_STATUS, SWITCH_ON,
                SWITCH_OFF);
        if (smartModel == SAVE_MODE) {
            isEnableSaveModel = true;
        }
        return isEnableSaveModel;
    }

    public static boolean isHasAvailableExtStorage(Context context) {
        return false;
    }

    /**
     * Checked only above Android 8.1 (API 27); on older versions or with a null Context it reports
     * false without querying storage.
     */
    public static boolean isDiskDefragment(Context context) {
        boolean isDiskDefragment = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && context != null) {
            HwStorageManagerEx hwStorageManagerEx = new HwStorageManagerEx(context);
            isDiskDefragment = hwStorageManagerEx.getNotificationLevel() >= DEFRAGMENT;
        }
        return isDiskDefragment;
    }

    /**
     * Defaults the property to "unknown" when it is unset, so only an exact "1" turns on the
     * result; values such as "true" give false.
     */
    public static boolean isOpenModemLog() {
        boolean isOpen = false;
        String content = SystemPropertiesEx.get(SYSTEM_PROPERTY_MODEM_LOG, STRING_UNKNOWN);
        if (NullUtil.isNull(content)) {
            return isOpen;
        }
        if (MODEM_LOG_ON.equals(content)) {
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * A missing magnification setting defaults to 0, so only a stored 1 means enabled.
     */
    public static boolean isEnableZoomGesture(Context context) {
        boolean enabled = false;
        if (context == null) {
            return enabled;
        }
        int gestureStatus = Settings.Secure.getInt(context.getContentResolver(),
                ACCESSIBILITY_DISPLAY_MAGNIFICATION_ENABLED , 0);
        if (gestureStatus == 1) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Resolves the Settings.Secure key name by reflection, reading the static String constant,
     * then reads that secure setting. A missing class, missing field, access failure or non-String
     * value returns false before the Context is checked. After that, a null Context gives false,
     * and only a stored 1 gives true, because an unset setting defaults to 0.
     */
    public static boolean isEnableDaltonizer(Context context) {
        Class<?> mClassType = null;
        Field mField = null;
        String classScure = CLASS_SETTINGS_SECURE;
        try {
            mClassType = Class.forName(classScure);
            mField = mClassType.getDeclaredField(DECLARED_FIELD_DISPLAY_DALTONIZER_ENABLED);
        } catch (ClassNotFoundException exception) {
            Log.e(TAG, "ClassNotFoundException");
        } catch (NoSuchFieldException exception) {
            Log.e(TAG, "NoSuchFieldException");
        }
        if (mField == null) {
            return false;
        }
        Object isDeniedObject = null;
        try {
            // The field is static, so get is given null instead of an instance.
            isDeniedObject = mField.get(null);
        } catch (IllegalAccessException exception) {
            Log.e(TAG, "IllegalAccessException");
        }
        if (isDeniedObject == null || !(isDeniedObject instanceof String)) {
            return false;
        }
        String secureSettingValue = (String) isDeniedObject;
        if (context == null) {
            return false;
        }
        int daltonizerStatus = Settings.Secure.getInt(context.getContentResolver(), secureSettingValue , 0);
        if (daltonizerStatus == 1) {
            return true;
        }
        return false;
    }

    /**
     * Asks the notification manager for the clearable notification count of this app's own
     * package; a RemoteException leaves the count at ERROR_CODE.
     */
    public static int getNotificationsNum(Context context) {
        if (context == null) {
            return ERROR_CODE;
        }
        String packageName = context.getPackageName();
        IHwNotificationManager notificationManager = HwNotificationManagerEx.getNotificationManager();
        int notificationsNum = ERROR_CODE;
        try {
            notificationsNum = notificationManager.getClearableNotificationsNum(packageName);
        } catch (RemoteException exception) {
            Log.e(TAG, "getClearableNotificationsNum RemoteException");
        }
        return notificationsNum;
    }

    /**
     * Checks each listed package with getPackageInfo. NameNotFoundException means the package is
     * not installed, so it is ignored and the package skipped. Installed packages are added by
     * label, and getAppLabel can return null, so the list may hold null entries.
     */
    public static ArrayList<String> listPerfKillerApps(Context context) {
        ArrayList<String> installedKillerApps = new ArrayList<String>(INIT_LIST_SIZE);
        if (context == null) {
            return installedKillerApps;
        }
        PackageManager pm = context.getPackageManager();
        for (String app : PERFORMANCE_KILLER_APPS) {
            if (app != null) {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = pm.getPackageInfo(app, 0);
                } catch (PackageManager.NameNotFoundException exception) {

                }
                if (packageInfo != null) {
                    installedKillerApps.add(getAppLabel(app, pm));
                }
            }
        }
        return installedKillerApps;
    }

    /**
     * Keeps a label only if it is a non-empty String instance; labels of other CharSequence types,
     * such as styled text, yield null.
     */
    private static String getAppLabel(String packageName, PackageManager pm) {
        String result = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            CharSequence char_label = pm.getApplicationLabel(applicationInfo);
            if (!TextUtils.isEmpty(char_label) && char_label instanceof String) {
                result = (String) char_label;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "NameNotFoundException");
        }
        return result;
    }

    /**
     * False on older versions where isSupportNewVersion is false; otherwise an unset game booster
     * setting defaults to the closed value and counts as closed.
     */
    public static boolean isCloseGameBoosterMode(Context context) {
        boolean isClosed = false;
        if (context == null) {
            return isClosed;
        }
        if (!CommonUtils.isSupportNewVersion()) {
            return isClosed;
        }

        int gameBoosterMode = Settings.Secure.getInt(context.getContentResolver(),
                KEY_GAME_BOOSTER_MODE, GAME_BOOSTER_MODE_CLOSE);
        Log.i(TAG, "gameMode : " + gameBoosterMode);
        if (gameBoosterMode == GAME_BOOSTER_MODE_CLOSE) {
            isClosed = true;
        }
        return isClosed;
    }

    /**
     * True only when the time-based dark theme setting is stored as SWITCH_ON; unset reads as off.
     */
    public static boolean isOpenTimeDarkTheme(Context context) {
        boolean isOpenTimeDark = false;
        if (context == null) {
            return isOpenTimeDark;
        }
        int status = Settings.Secure.getInt(context.getContentResolver(),
                TIME_DARK_THEME, SWITCH_OFF);
        if (status == SWITCH_ON) {
            isOpenTimeDark = true;
        }
        return isOpenTimeDark;
    }

    /**
     * Catches linkage errors as well as the exceptions in the catch clause, because getBoolean on
     * SystemPropertiesEx may be absent at runtime; in that case the result stays false.
     */
    public static boolean isOpenStrictMode() {
        if (!CommonUtils.isSupportNewVersion()) {
            return false;
        }
        boolean isStrict = false;
        try {
            isStrict = SystemPropertiesEx.getBoolean(KEY_VISUAL_PROPERTY, false);
        } catch (NoClassDefFoundError | NoSuchMethodError exception) {
            Log.e(TAG, "get strict drop error.");
        }
        Log.i(TAG, "isOpenStrict : " + isStrict);
        return isStrict;
    }

    /**
     * Short-circuits: a null Context or an unsupported version returns false before the inversion
     * setting is read.
     */
    public static boolean isOpenDisplayInversion(Context context) {
        return context != null && CommonUtils.isSupportNewVersion() &&
                Settings.Secure.getInt(context.getContentResolver(),
                        KEY_DISPLAY_INVERSION_ENABLE, SWITCH_OFF) == SWITCH_ON;
    }

    /**
     * True when any of the window, transition or animator scales differs from 1.0. Float.compare
     * is exact, so 0.5 or 0 (animations off) both count as open. A missing setting comes back as
     * 1.0 from getAnimationScale, so it does not count.
     */
    public static boolean isOpenAnimatorDurationScale(Context context) {
        boolean isOpen = false;
        if (context != null && CommonUtils.isSupportNewVersion()) {
            float windowScale = getAnimationScale(context, KEY_WINDOW_ANIMATION_SCALE);
            float transitionScale = getAnimationScale(context, KEY_TRANSITION_ANIMATION_SCALE);
            float animatorScale = getAnimationScale(context, KEY_ANIMATION_DURATION_SCALE);
            isOpen = Float.compare(windowScale,ANIMATION_SCALE_DEFAULT_VALUE) != 0
                    || Float.compare(transitionScale,ANIMATION_SCALE_DEFAULT_VALUE) != 0
                    || Float.compare(animatorScale,ANIMATION_SCALE_DEFAULT_VALUE) != 0;
        }
        return isOpen;
    }

    /**
     * Only MODE_NIGHT_YES counts; MODE_NIGHT_AUTO and MODE_NIGHT_NO return false, as does a
     * missing UiModeManager.
     */
    public static boolean isCurrentNightMode(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.UI_MODE_SERVICE);
        if (NullUtil.isNull(service) || !(service instanceof UiModeManager)) {
            return false;
        }
        UiModeManager manager = (UiModeManager) service;
        if (manager.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Reads a global float setting; a null Context, a null or empty key, or a
     * SettingNotFoundException leaves the neutral 1.0 so callers see the setting as unchanged.
     */
    private static float getAnimationScale(Context context, String key) {
        float scale = ANIMATION_SCALE_DEFAULT_VALUE;
        if (context == null || NullUtil.isNull(key)) {
            return scale;
        }

        try {
            scale = Settings.Global.getFloat(context.getContentResolver(), key);
        } catch (Settings.SettingNotFoundException exception) {
            Log.e(TAG, "SettingNotFoundException");
        }
        Log.i(TAG, "animationScale : " + scale);
        return scale;
    }
}
