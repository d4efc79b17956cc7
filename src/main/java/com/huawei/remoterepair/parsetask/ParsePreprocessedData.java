/*
 * Builds a lookup from repair item names to filter callbacks. getPreprocessedDatas runs each
 * private registration method in turn, and each one adds entries to the single FunctionMap field.
 * Every entry is keyed by a fixed item name and holds a lambda that takes a Context and an item.
 * The lambdas are only stored here and run only when the map's user invokes them. Most delegate to
 * one shared DisplayFilter instance or to the static AssociatedAppUtil.filterForApp or
 * DisplayFilter.filterNightMode, and one reads a secure setting directly. Some keys are registered
 * more than once, so the order of the registration calls matters.
 */
package com.huawei.remoterepair.parsetask;

import android.content.Context;
import android.provider.Settings;

import com.huawei.remoterepair.repairutil.AssociatedAppUtil;
import com.huawei.remoterepair.repairutil.DisplayFilter;
import com.huawei.remoterepair.repairutil.FunctionMap;

import java.util.HashMap;

/**
 * 项目名称：RemoteRepair
 * 类名称：ParsePreprocessedData
 */

public class ParsePreprocessedData {
    /**
     * Initial capacity of the backing HashMap; the registrations below use 60 distinct key names,
     * which stays below it.
     */
    private static final int DEFAULT_MAP_SIZE = 128;
    /**
     * Filled only through getPreprocessedDatas. That method returns this same instance, so calling
     * it again adds every entry once more to the map the caller already holds.
     */
    private FunctionMap<String> mPreprocessedDatas = new FunctionMap<>(new HashMap<>(DEFAULT_MAP_SIZE));
    /**
     * A single filter object captured by every lambda below that calls an instance method, so any
     * state it keeps is shared across all items.
     */
    private DisplayFilter mFilter = new DisplayFilter();


    /**
     * 按诊断项名称注册各项的预处理过滤方法
     *
     * @return 诊断项名称与过滤方法的集合
     */
    public FunctionMap<String> getPreprocessedDatas() {
        // wifi
        preprocessedDataFilterForWifi();

        // The registration methods run in this fixed sequence; where two of them use the same key,
        // the later call makes the second add for that key.
        preprocessedDataFilterForDataConnection();

        preprocessedDataFilterForTime();

        preprocessedDataFilterForScreen();

        preprocessedDataFilterForSim();

        preprocessedDataFilterForBattery();

        preprocessedDataFilterForKeyboard();

        preprocessedDataFilterForGps();

        preprocessedDataFilterForSystem();

        preprocessedDataFilterForFingerPrint();

        preprocessedDataFilterForPowerSaveMode();

        // Within this method REPAIR_SETTINGS_APP_BANNERS is added twice, first with
        // AssociatedAppUtil.filterForApp and then with filterForAppBanners.
        preprocessedDataFilterForApp();

        preprocessedDataFilterForEmuiVersion();

        // This call adds REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS and
        // REPAIR_SETTING_DUAL_SIM_SETTINGS with filterForAir, and the next call adds both again
        // with filterDefaultMobileData. FunctionMap.add decides which registration a lookup sees,
        // so swapping these two calls may change which filter applies.
        preprocessedDataFilterForAir();

        preprocessedDataFilterDouble4G();

        preprocessedDataFilterForNetwork();

        preprocessedDataFilterForContact();

        // No display key appears in any other registration method, so moving this call affects no
        // other entry.
        preprocessedDataFilterDisplay();

        preprocessedDataFilterForWifiOnlyTablet();

        // Returns the field itself rather than a copy.
        return mPreprocessedDatas;
    }

    /**
     * Three display keys delegate to the filter. The inversion key instead reads the secure
     * setting named by the item's getDataProp, with a default of -1, so a missing setting never
     * throws. For example, a stored 0 or 1 gives 2, while an absent entry falls back to -1 and
     * gives 0.
     */
    private void preprocessedDataFilterDisplay() {
        mPreprocessedDatas.add("REPAIR_SETTING_HW_NATURAL_TONE_DISPLAY_SWITCH",
                (context, data) -> mFilter.filterNaturalColor());
        mPreprocessedDatas.add("REPAIR_SETTING_UI_MODE_NIGHT_SWITCH",
                (context, data) -> DisplayFilter.filterNightMode());
        mPreprocessedDatas.add("REPAIR_SETTING_COLOR_ADJUSTMENT_SWITCH",
                (context, data) -> mFilter.filterColorAdjust());
        // 系统中没有该设置项时返回0，否则返回2
        mPreprocessedDatas.add("REPAIR_SETTING_ACCESSIBILE_DISPLAY_INVERSION_ENABLE_SWITCH",
                (context, data) -> Settings.Secure.getInt(context.getContentResolver(), data.getDataProp(), -1) == -1
                        ? 0 : 2);
    }

    /**
     * The WLAN-unavailable key reuses filterForAirSimCard with context and item. The
     * keep-WLAN-during-sleep filter takes no arguments, so its result cannot depend on the item or
     * the context.
     */
    private void preprocessedDataFilterForWifi() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_WIFI_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_WIFI_SWITCH",
                (context, data) -> mFilter.filterForWlanOff(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_WLAN_UNAVAILABLE
        mPreprocessedDatas.add("REPAIR_SETTING_WLAN_UNAVAILABLE",
                (context, data) -> mFilter.filterForAirSimCard(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP
        mPreprocessedDatas.add("REPAIR_SETTING_KEEP_WLAN_ON_DURING_SLEEP",
                (context, data) -> mFilter.filterForKeepWlanDuringSleep());

    }

    /**
     * ENABLE_4G and ENABLE_5G both use the two-argument filterForAir(context, data), unlike the
     * one-argument filterForAir(context) used in preprocessedDataFilterForAir. The magazine key is
     * registered here too, with the argument-free filterForMg. The mobile-data-always-on filter
     * also takes no arguments.
     */
    private void preprocessedDataFilterForDataConnection() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_DATACON_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_DATACON_SWITCH",
                (context, data) -> mFilter.filterForDataConn(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_ENABLE_4G_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_ENABLE_4G_SWITCH",
                (context, data) -> mFilter.filterForAir(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_ENABLE_5G_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_ENABLE_5G_SWITCH",
                (context, data) -> mFilter.filterForAir(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH",
                (context, data) -> mFilter.filterForMobileDataAlwaysOn());

        // 需要过滤掉的情况
        // REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH",
                (context, data) -> mFilter.filterForDataAlwaysOn(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_DATA_ROAMING_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_DATA_ROAMING_SWITCH",
                (context, data) -> mFilter.filterForDataRoaming(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_DISPLAY_TRAFFIC_SWITCH",
                (context, data) -> mFilter.filterForDisplayTraffic(context));

        // REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE
        mPreprocessedDatas.add("REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE",
                (context, data) -> mFilter.filterForMg());
    }

    /**
     * Both time filters receive only the context; the item passed in is ignored.
     */
    private void preprocessedDataFilterForTime() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH",
                (context, data) -> mFilter.filterForAutoTimeZone(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_DUAL_CLOCKS_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_CLOCKS_SWITCH",
                (context, data) -> mFilter.filterForDoubleClock(context));
    }

    /**
     * Only the context reaches this filter.
     */
    private void preprocessedDataFilterForScreen() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_NOTEBARAUTOSCREEN_SWITCH",
                (context, data) -> mFilter.filterForNoteBraAutoScreen(context));
    }

    /**
     * The extra parentheses around the VoLTE lambda change nothing; it passes only the context,
     * while the other two SIM keys pass both context and item.
     */
    private void preprocessedDataFilterForSim() {
        // 需要过滤掉的情况
        // REPAIR_SETTINGS_ACTIVE_SIMCARD
        mPreprocessedDatas.add("REPAIR_SETTINGS_ACTIVE_SIMCARD",
                (context, data) -> mFilter.filterForAirSimVersion(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH",
                ((context, data) -> mFilter.filterVolteHd(context)));

        // 需要过滤掉的情况
        // REPAIR_SETTING_RESET_TO_DEFAULT_APN
        mPreprocessedDatas.add("REPAIR_SETTING_RESET_TO_DEFAULT_APN",
                (context, data) -> mFilter.filterApnResetToDefault(context, data));
    }

    /**
     * Both context and item go to the filter.
     */
    private void preprocessedDataFilterForBattery() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION
        mPreprocessedDatas.add("REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION",
                (context, data) -> mFilter.filterForIgnoreBatteryOptimized(context, data));
    }

    /**
     * The single-hand keyboard filter takes no arguments.
     */
    private void preprocessedDataFilterForKeyboard() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_SINGLE_HAND_KEYBOARD_SWITCH",
                (context, data) -> mFilter.filterForSingleKeyboard());
    }

    /**
     * GPS mode uses an argument-free filter.
     */
    private void preprocessedDataFilterForGps() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_GPS_MODE
        mPreprocessedDatas.add("REPAIR_SETTING_GPS_MODE",
                (context, data) -> mFilter.filterForGpsMode());
    }

    /**
     * System components use the context; glove mode and external-app verification take no
     * arguments.
     */
    private void preprocessedDataFilterForSystem() {
        // 需要过滤掉的情况
        // REPAIR_SETTINGS_SYSTEM_COMPONENTS
        mPreprocessedDatas.add("REPAIR_SETTINGS_SYSTEM_COMPONENTS",
                (context, data) -> mFilter.filterForSystemComponents(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_GLOVE_MODE_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_GLOVE_MODE_SWITCH",
                (context, data) -> mFilter.filterForGloveMode());

        // 需要过滤掉的情况
        // REPAIR_MANUAL_VERIFY_EXTERNAL_APP
        mPreprocessedDatas.add("REPAIR_MANUAL_VERIFY_EXTERNAL_APP",
                (context, data) -> mFilter.filterForVerifyExternalApp());
    }

    /**
     * Contact notifications use an argument-free filter.
     */
    private void preprocessedDataFilterForContact() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH",
                (context, data) -> mFilter.filterForContactNotification());
    }

    /**
     * Both fingerprint keys share filterForFingerPrint and pass only the item, so any difference
     * between their results comes from the item data.
     */
    private void preprocessedDataFilterForFingerPrint() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_FINGER_PRINT_TAKE_PHOTO_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_FINGER_PRINT_TAKE_PHOTO_SWITCH",
                (context, data) -> mFilter.filterForFingerPrint(data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_FINGER_PRINT_ANSWER_CALL_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_FINGER_PRINT_ANSWER_CALL_SWITCH",
                (context, data) -> mFilter.filterForFingerPrint(data));
    }

    /**
     * Sleep time ignores both arguments; auto sync passes only the item to filterForPowerSaveMode.
     */
    private void preprocessedDataFilterForPowerSaveMode() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_SLEEPTIME_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_SLEEPTIME_SWITCH",
                (context, data) -> mFilter.filterForSleepTime());
        // 需要过滤掉的情况
        // REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_AUTO_SYNC_DATA_SWITCH",
                (context, data) -> mFilter.filterForPowerSaveMode(data));
    }

    /**
     * All four keys use the one-argument filterForAir(context). The two dual-SIM keys here are
     * added again in preprocessedDataFilterDouble4G, which getPreprocessedDatas calls afterwards.
     */
    private void preprocessedDataFilterForAir() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH",
                (context, data) -> mFilter.filterForAir(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH",
                (context, data) -> mFilter.filterForAir(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS",
                (context, data) -> mFilter.filterForAir(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_DUAL_SIM_SETTINGS
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_SETTINGS",
                (context, data) -> mFilter.filterForAir(context));
    }

    /**
     * The last two entries repeat keys first added in preprocessedDataFilterForAir, this time with
     * filterDefaultMobileData. REPAIR_SETTING_DEFAULT_MOBILE_DATA uses the same filter.
     */
    private void preprocessedDataFilterDouble4G() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_DUAL_SIM_4G_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_4G_SWITCH",
                (context, data) -> mFilter.filterDouble4G(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_DEFAULT_MOBILE_DATA
        mPreprocessedDatas.add("REPAIR_SETTING_DEFAULT_MOBILE_DATA",
                (context, data) -> mFilter.filterDefaultMobileData(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS",
                (context, data) -> mFilter.filterDefaultMobileData(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_DUAL_SIM_SETTINGS
        mPreprocessedDatas.add("REPAIR_SETTING_DUAL_SIM_SETTINGS",
                (context, data) -> mFilter.filterDefaultMobileData(context));
    }

    /**
     * The one-key save-power filter gets context and item. The battery-save key passes a fixed
     * version string literal and ignores both arguments, so its result cannot depend on the item.
     */
    private void preprocessedDataFilterForEmuiVersion() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_ONE_KEY_SAVE_POWER
        mPreprocessedDatas.add("REPAIR_SETTING_ONE_KEY_SAVE_POWER",
                (context, data) -> mFilter.filterForOneKeySavePower(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_BATTSAVE_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_BATTSAVE_SWITCH",
                (context, data) -> mFilter.filterForEmuiVersion("9.0.0"));
    }

    /**
     * The per-app keys (data saver apps, clear cache, notifications, banners, draw over others and
     * the array-style key) go to the static AssociatedAppUtil.filterForApp with context and item.
     * REPAIR_SETTINGS_APP_BANNERS is added twice here, first with filterForApp and then with the
     * argument-free filterForAppBanners; FunctionMap.add decides which one a lookup uses. Notch
     * display, full screen and display ratio pass context and item to their own DisplayFilter
     * methods, while the app-update and step-count filters receive only the context.
     */
    private void preprocessedDataFilterForApp() {
        // REPAIR_SETTING_APP_TWIN_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_APP_TWIN_SWITCH",
                (context, data) -> mFilter.filterForWeChat(context, data));

        // REPAIR_SETTING_DATA_SAVER_APPS_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_DATA_SAVER_APPS_SWITCH",
                (context, data) -> AssociatedAppUtil.filterForApp(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_CLERA_CACHE_APPS
        mPreprocessedDatas.add("REPAIR_SETTING_CLERA_CACHE_APPS",
                (context, data) -> AssociatedAppUtil.filterForApp(context, data));

        // REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH",
                (context, data) -> AssociatedAppUtil.filterForApp(context, data));

        // REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY
        // 无刘海屏手机上过滤
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY",
                (context, data) -> mFilter.filterForNotchDisplay(context, data));

        // REPAIR_MANUAL_APPGALLERY_WECHAT_UPDATE
        // 微信升级诊断项
        mPreprocessedDatas.add("REPAIR_MANUAL_APPGALLERY_WECHAT_UPDATE",
                (context, data) -> mFilter.filterForWeChatUpdate(context));

        // 需要过滤掉的情况
        // REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY",
                (context, data) -> mFilter.filterForAppFullScreen(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTINGS_APP_BANNERS
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_BANNERS",
                (context, data) -> AssociatedAppUtil.filterForApp(context, data));

        // REPAIR_SETTINGS_APP_DRAW_OVER_OTHER
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_DRAW_OVER_OTHER",
                (context, data) -> AssociatedAppUtil.filterForApp(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTINGS_APP_DISPLAY_RATIO
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_DISPLAY_RATIO",
                (context, data) -> mFilter.filterForAppDisplayRatio(context, data));

        // 需要过滤掉的情况
        // REPAIR_ANY_TYPE_74_NAME_rr_repair_setting_clear_catch_app_ARRAY__KEY_test_VALUE
        mPreprocessedDatas.add("REPAIR_ANY_TYPE_74_NAME_rr_repair_setting_clear_catch_app_ARRAY__KEY_test_VALUE",
                (context, data) -> AssociatedAppUtil.filterForApp(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTINGS_APP_BANNERS
        mPreprocessedDatas.add("REPAIR_SETTINGS_APP_BANNERS",
                (context, data) -> mFilter.filterForAppBanners());

        // REPAIR_SETTING_SMART_NOTIFICATIONS_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_SMART_NOTIFICATIONS_SWITCH",
                (context, data) -> mFilter.filterForSmartNotifications());

        // 需要过滤掉的情况
        // REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH",
                (context, data) -> mFilter.filterForShowStepCount(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_USBDEBUG_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_USBDEBUG_SWITCH",
                (context, data) -> mFilter.filterForUsbDebug(context, data));
    }

    /**
     * Both network filters receive context and item.
     */
    private void preprocessedDataFilterForNetwork() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_NETWORKED_APPS_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_NETWORKED_APPS_SWITCH",
                (context, data) -> mFilter.filterForNetworkedApps(context, data));

        // 需要过滤掉的情况
        // REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH",
                (context, data) -> mFilter.filterForNetworkCarrier(context, data));
    }

    /**
     * All four keys share filterForWifiOnlyTablet and pass only the context, so the item itself
     * plays no part in the result.
     */
    private void preprocessedDataFilterForWifiOnlyTablet() {
        // 需要过滤掉的情况
        // REPAIR_SETTING_DATA_SAVER_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_DATA_SAVER_SWITCH",
                (context, data) -> mFilter.filterForWifiOnlyTablet(context));

        // REPAIR_SETTING_DEFAULT_APPS_MMS
        mPreprocessedDatas.add("REPAIR_SETTING_DEFAULT_APPS_MMS",
                (context, data) -> mFilter.filterForWifiOnlyTablet(context));

        // 需要过滤掉的情况
        // REPAIR_SETTING_VIBRATES_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_VIBRATES_SWITCH",
                (context, data) -> mFilter.filterForWifiOnlyTablet(context));

        // REPAIR_SETTING_DISPLAY_CARRIER_NAME_SWITCH
        mPreprocessedDatas.add("REPAIR_SETTING_DISPLAY_CARRIER_NAME_SWITCH",
                (context, data) -> mFilter.filterForWifiOnlyTablet(context));
    }
}
