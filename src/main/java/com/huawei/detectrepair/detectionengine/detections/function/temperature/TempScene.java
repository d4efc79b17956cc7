/*
 * Turns one day's peak-temperature record or one hour's temperature record into heat-scene
 * findings by running independent checks over the record's fields. getTestAdv checks a
 * MaxTempDayInfo and returns a list of TempAdvEnum advices with no duplicates.
 * selfDetectGetLatestHourInfo checks a TempChartByHour and returns a map from result codes to
 * advice codes. Package-name lists, per-network signal thresholds and a platform-level flag fixed
 * at construction decide which checks run and what they match. Two static lists collect program
 * names of apps seen while charging or while running together; every instance shares them, and
 * this class only adds to them.
 */
package com.huawei.detectrepair.detectionengine.detections.function.temperature;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.model.TemperatureInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for analyse special scene.
 *
 */
public class TempScene {
    private static final String TAG = "TempScene";

    /**
     * Lower bound used by isAmTempHigh: the coolest component must be strictly above this, so a
     * minimum of exactly 30 fails.
     */
    private static final int TEMPERATURE_30_DEGREE = 30;

    /**
     * Ambient threshold for both isPocketMode overloads; the comparison is strict, so an ambient
     * reading of exactly 35 is not pocket mode.
     */
    private static final int TEMPERATURE_35_DEGREE = 35;

    /**
     * Package names from here through the game block are matched by isPlayGame, which
     * appTypeJudgeImpl consults only on its package-list path.
     */
    private static final String ANDROID_ANIMAL = "com.happyelements.AndroidAnimal";

    private static final String NETEASE_HYXD = "com.netease.hyxd.huawei";

    private static final String NETEASE_WYCLX = "com.netease.wyclx";

    private static final String NETEASE_ZJZ = "com.netease.zjz.huawei";

    private static final String NETEASE_WYCLX_HUAWEI = "com.netease.wyclx.huawei";

    private static final String QQ_GAME_HLDDZ = "com.qqgame.hlddz";

    private static final String ENTERPRISE_NGHSOD = "com.miHoYo.enterprise.NGHSoD";

    private static final String XIAMI_MAIN = "fm.xiami.main";

    /**
     * Shared by the music list; the other media and browser constants below feed sMusicApps and
     * sBrowersApps by exact string equality.
     */
    private static final String CLOUD_MUSIC = "com.netease.cloudmusic";

    private static final String CHROME = "com.android.chrome";

    private static final String BAIDU_BROWSER_APPS = "com.baidu.browser.apps";

    private static final String OUPENG_BROWSER = "com.oupeng.browser";

    private static final String TENCENT_MTT = "com.tencent.mtt";

    private static final String UC_MOBILE = "com.UCMobile";

    private static final String SOUGOU_MOBILE_EXPLORE = "sougou.mobile.explore";

    private static final String ANDROID_BROWSER = "com.android.browser";

    private static final String QQ_MUSIC = "com.tencent.qqmusic";

    private static final String QIHOO_BROWSER = "com.qihoo.browser";

    /**
     * Only an initial capacity: the lists grow past it, as the game list in isPlayGame does with
     * twelve entries.
     */
    private static final int ARRAY_CAPACITY = 10;

    /**
     * getMultiApps must return at least this many names before APP_BACKGROUND is reported, so two
     * valid top apps qualify and one does not.
     */
    private static final int APP_REPORT_COUNT = 2;

    private static final int SELF_DETECTION_DEFAULT_INITIAL_CAPACITY = 5;

    private static final String BAIDU_MINIMAP = "com.baidu.minimap";

    private static final String AUTO_NAVI_MINIMAP = "com.autonavi.minimap";

    private static final String TTPOD_SUPPORT = "com.sds.android.ttpod.support";

    /**
     * Per-network signal thresholds stored in mNetworkMap; isWeaksignalCall treats a level
     * strictly below the value for the record's signal kind as weak.
     */
    private static final int GSM_VALUE = -97;

    private static final int UMTS_VALUE = -98;

    private static final int CDMA_VALUE = -99;

    /**
     * EVDO uses the same threshold as CDMA.
     */
    private static final int EVDO_VALUE = -99;

    private static final int LTE_VALUE = -105;

    private static final int SCDMA_VALUE = -98;

    private static final String NETWORK_TYPE_GSM = "GSM";

    private static final String NETWORK_TYPE_UMTS = "UMTS";

    private static final String NETWORK_TYPE_TD_SCDMA = "TD-SCDMA";

    private static final String NETWORK_TYPE_CDMA = "CDMA";

    private static final String NETWORK_TYPE_EVDO = "EVDO";

    private static final String NETWORK_TYPE_LTE = "LTE";

    /**
     * Both spread checks need the max-minus-min gap to be strictly less than this, so a spread of
     * exactly 3 does not match.
     */
    private static final int TEMPERATURE_DIFF_3_DEGREE = 3;

    /**
     * isBackGroundApp compares the text before the first dot of each top-app entry with this
     * value.
     */
    private static final String PACKAGE_NAME_HEAD = "com";

    /**
     * Point string
     */
    private static final String POINT = "\\.";

    /**
     * isSunLight needs the hour's ambient light reading to be strictly greater than this value.
     */
    private static final int STANDARD_SUN_LIGHT = 10000;

    private static final String LONGZHU_TGA = "com.longzhu.tga";

    private static final String KUWO_PLAYER = "cn.kuwo.player";

    private static final String KUGOU_ANDROID = "com.kugou.android";

    /**
     * These app-type codes play two roles: appTypeJudgeImpl compares them with the recorded
     * foreground app type on one path and uses them to pick a package list on the other.
     */
    private static final int APP_TYPE_NAVI = 3;

    private static final int APP_TYPE_GAME = 9;

    private static final String TMGP_SPEED_MOBILE = "com.tencent.tmgp.speedmobile";

    private static final String TMGP_CF = "com.tencent.tmgp.cf";

    private static final String TMPG_SGAME = "com.tencent.tmgp.sgame";

    private static final String TMGP_PUBGMHD = "com.tencent.tmgp.pubgmhd";

    private static final String TMGP_PUBGM = "com.tencent.tmgp.pubgm";

    private static final String MTXX_MTXX = "com.mt.mtxx.mtxx";

    private static final String LEMON_FACEU = "com.lemon.faceu";

    private static final String MEIYAN_CAMERA = "com.meitu.meiyancamera";

    private static final String SNOW_CAMERA = "com.campmobile.snowcamera";

    private static final String HUAWEI_CAMERA = "com.huawei.camera";

    private static final String VIDEO_LIVE_PLATFORM = "com.panda.videoliveplatform";

    private static final String DOUYU_ANDROID = "air.tv.douyu.android";

    private static final String DUOWAN_MOBILE = "com.duowan.mobile";

    /**
     * Static, so the names gathered by getTestAdv from every instance accumulate here across
     * calls; duplicates and nulls are filtered before adding.
     */
    private static ArrayList<String> sChargingHotApps = new ArrayList<>(ARRAY_CAPACITY);

    private static ArrayList<String> sMultiHotApps = new ArrayList<>(ARRAY_CAPACITY);

    /**
     * Built as an anonymous subclass whose initializer fills the list once when the class loads;
     * membership tests use exact string equality.
     */
    private static List<String> sMusicApps = new ArrayList<String>(ARRAY_CAPACITY) {
        {
            add(KUWO_PLAYER);
            add(QQ_MUSIC);
            add(KUGOU_ANDROID);
            add(CLOUD_MUSIC);
            add(TTPOD_SUPPORT);
            add(XIAMI_MAIN);
        }
    };

    /**
     * IJINSHAN_BROWSER_FAST is a compile-time constant, so its value is available to this
     * initializer even though it is declared further down.
     */
    private static List<String> sBrowersApps = new ArrayList<String>(ARRAY_CAPACITY) {
        {
            add(ANDROID_BROWSER);
            add(CHROME);
            add(BAIDU_BROWSER_APPS);
            add(TENCENT_MTT);
            add(UC_MOBILE);
            add(OUPENG_BROWSER);
            add(QIHOO_BROWSER);
            add(IJINSHAN_BROWSER_FAST);
            add(SOUGOU_MOBILE_EXPLORE);
        }
    };

    private static final String IJINSHAN_BROWSER_FAST = "com.ijinshan.browser_fast";

    /**
     * Used only to resolve package names into program names and to validate package names through
     * CommonUtils.
     */
    private Context mContext = null;

    /**
     * Each instance gets its own copy; a signal kind missing from this map never counts as weak.
     */
    private Map<String, Integer> mNetworkMap = new HashMap<String, Integer>(
        ARRAY_CAPACITY) {
        {
            put(NETWORK_TYPE_GSM, GSM_VALUE);
            put(NETWORK_TYPE_UMTS, UMTS_VALUE);
            put(NETWORK_TYPE_TD_SCDMA, SCDMA_VALUE);
            put(NETWORK_TYPE_CDMA, CDMA_VALUE);
            put(NETWORK_TYPE_EVDO, EVDO_VALUE);
            put(NETWORK_TYPE_LTE, LTE_VALUE);
        }
    };

    /**
     * Evaluated once when the instance is created. It gates the charging branch, video chat, live,
     * background-app and video-call checks.
     */
    private boolean mIsEmuiEight = Utils.getEmuiSdkInt() < 17;

    /**
     * Construction method.
     *
     * @param context context.
     */
    public TempScene(Context context) {
        mContext = context;
    }

    /**
     * Whether backlight luminance is high.
     *
     * @param maxTempDayInfo temperature info
     * @return true when backlight brightness is high
     */
    private boolean isLcdBgHigh(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // The comparison is strict, so a brightness of exactly 4900 is not treated as high.
        if (maxTempDayInfo.getBackBrightness() > 4900) {
            return true;
        }
        return false;
    }

    /**
     * Wifi hotspot opened.
     *
     * @param maxTempDayInfo temperature info
     * @return true when wifi hotspot is open
     */
    private boolean isWifihotOpen(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Only state 1 counts as open; any other value, including unknown ones, reads as closed.
        if (maxTempDayInfo.getWifiApState() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Judge whether Quick charging.
     *
     * @param maxTempDayInfo temperature info
     * @return true for quick charging
     */
    private boolean isQuickCharging(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        return isQuickCharging(maxTempDayInfo.getChargingState());
    }

    /**
     * Judge whether quick charging based on hourTemp.
     *
     * @param hourTemp Temperature by hour
     * @return true for quick charging
     */
    private boolean isQuickCharging(TemperatureInfo.TempChartByHour hourTemp) {
        return isQuickCharging(hourTemp.getChargeState());
    }

    private boolean isQuickCharging(int chargeState) {
        // A fixed set of charge-state codes; state 1, which isCharging looks for, is not among
        // them, so the two checks never both match one state.
        if (chargeState == 13
            || chargeState == 14
            || chargeState == 19
            || chargeState == 110
            || chargeState == 120) {
            return true;
        }
        return false;
    }

    /**
     * Whether is charging.
     *
     * @param maxTempDayInfo temperature info
     * @return true when charging with positive average power
     */
    private boolean isCharging(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Requires a strictly positive average power; a record with state 1 and power 0 matches
        // neither this check nor isChargingUsingApp.
        if (maxTempDayInfo.getChargingState() == 1 && maxTempDayInfo.getAveragePower() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The app on foreground is using charging.
     *
     * @param maxTempDayInfo temperature info
     * @return true for charging while use app
     */
    private static boolean isChargingUsingApp(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Same charging state as isCharging, but with a negative average power; getTestAdv tests
        // this first, so it wins whenever power is below zero.
        if (maxTempDayInfo.getChargingState() == 1 && maxTempDayInfo.getAveragePower() < 0) {
            return true;
        }
        return false;
    }

    /**
     * Is use phone camera.
     *
     * @param maxTempDayInfo temperature info
     * @return true when using camera
     */
    private boolean isCamera(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        return isCamera(maxTempDayInfo.getAppName());
    }

    /**
     * Is use phone camera.
     *
     * @param tempChartByHour temperature of hour
     * @return true when using camera
     */
    private boolean isCamera(TemperatureInfo.TempChartByHour tempChartByHour) {
        return isCamera(tempChartByHour.getAppName());
    }

    private boolean isCamera(String appName) {
        // The list is rebuilt on each call; a null app name never matches because the list holds
        // no null entry.
        List<String> appList = new ArrayList<>(ARRAY_CAPACITY);
        appList.add(HUAWEI_CAMERA);
        appList.add(SNOW_CAMERA);
        appList.add(MEIYAN_CAMERA);
        appList.add(LEMON_FACEU);
        appList.add(MTXX_MTXX);
        return appList.contains(appName);
    }

    /**
     * Using video chat.
     *
     * @param maxTempDayInfo temperature info
     * @return true when using video chat.
     */
    private boolean isVideoChat(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Guards the map lookups below, so a missing top-app map means no video chat.
        if (NullUtil.isNull(maxTempDayInfo.getTopAppMap())) {
            return false;
        }
        // Both conditions are needed: one of the two camera process keys is in the top-app map and
        // the foreground app is one of the two chat packages.
        if (
            (maxTempDayInfo.getTopAppMap().containsKey("HwCamCfgSvr")
            || maxTempDayInfo.getTopAppMap().containsKey("/vendor/bin/CameraDaemon"))
            && ("com.tencent.mm".equals(maxTempDayInfo.getAppName())
            || "com.tencent.mobileqq".equals(maxTempDayInfo.getAppName()))) {
            return true;
        }
        return false;
    }

    /**
     * Using phone.
     *
     * @param maxTempDayInfo temperature info
     * @return true when using phone.
     */
    private boolean isCalling(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        if (maxTempDayInfo.getCallState() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Whether phone call when weak signal.
     *
     * @param maxTempDayInfo temperature info
     * @return true for phone call when weak signal
     */
    private boolean isWeaksignalCall(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // The containsKey test must come before get, because get returns null for an unknown kind
        // and comparing with it would throw on unboxing.
        if (maxTempDayInfo.getCallState() == 1
            && mNetworkMap.containsKey(maxTempDayInfo.getSignalKind())
            && maxTempDayInfo.getSignalLevel() < mNetworkMap.get(maxTempDayInfo.getSignalKind())) {
            return true;
        }
        return false;
    }

    /**
     * Judge whether play game.
     *
     * @param appName app name
     * @return true while running game
     */
    private boolean isPlayGame(String appName) {
        // Rebuilt on each call and consulted only when appTypeJudgeImpl takes its package-list
        // path.
        List<String> gameList = new ArrayList<>(ARRAY_CAPACITY);
        gameList.add(TMPG_SGAME);
        gameList.add(TMGP_PUBGMHD);
        gameList.add(TMGP_PUBGM);
        gameList.add(NETEASE_HYXD);
        gameList.add(TMGP_SPEED_MOBILE);
        gameList.add(TMGP_CF);
        gameList.add(ANDROID_ANIMAL);
        gameList.add(NETEASE_WYCLX);
        gameList.add(NETEASE_ZJZ);
        gameList.add(NETEASE_WYCLX_HUAWEI);
        gameList.add(QQ_GAME_HLDDZ);
        gameList.add(ENTERPRISE_NGHSOD);
        return gameList.contains(appName);
    }

    /**
     * Whether open video live.
     *
     * @param maxTempDayInfo temperature
     * @return true when open video live
     */
    private boolean isLive(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Matches only the foreground app name against the four live-streaming packages;
        // background apps are not examined here.
        if (DOUYU_ANDROID.equals(maxTempDayInfo.getAppName())
            || VIDEO_LIVE_PLATFORM.equals(maxTempDayInfo.getAppName())
            || LONGZHU_TGA.equals(maxTempDayInfo.getAppName())
            || DUOWAN_MOBILE.equals(maxTempDayInfo.getAppName())) {
            return true;
        }
        return false;
    }

    /**
     * Whether open video live.
     *
     * @param tempChartByHour temperature of hour
     * @return true when open video live
     */
    private boolean isLive(TemperatureInfo.TempChartByHour tempChartByHour) {
        if (DOUYU_ANDROID.equals(tempChartByHour.getAppName())
            || VIDEO_LIVE_PLATFORM.equals(tempChartByHour.getAppName())
            || LONGZHU_TGA.equals(tempChartByHour.getAppName())
            || DUOWAN_MOBILE.equals(tempChartByHour.getAppName())) {
            return true;
        }
        return false;
    }

    /**
     * Whether pocket mode.
     *
     * @param maxTempDayInfo temperature
     * @return true for pocket mode
     */
    private boolean isPocketMode(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        if (maxTempDayInfo.getAmTemp() > TEMPERATURE_35_DEGREE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Judge pocket mode.
     *
     * @param tempChartByHour tempInfo of hour
     * @return true for pocket mode
     */
    private boolean isPocketMode(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Same strict threshold as the day-record overload, applied to the hourly ambient reading.
        return tempChartByHour.getAmbientTemp() > TEMPERATURE_35_DEGREE;
    }

    /**
     * Get program names of the valid apps in the top app map.
     *
     * @param maxTempDayInfo temperature info
     * @return program names of the valid top apps
     */
    private List<String> getMultiApps(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // An empty list is returned when the map is absent, which keeps it below APP_REPORT_COUNT
        // in getTestAdv.
        List<String> multiAppsList = new ArrayList<>(ARRAY_CAPACITY);
        if (NullUtil.isNull(maxTempDayInfo.getTopAppMap())) {
            return multiAppsList;
        }
        for (Map.Entry<String, Double> stringIntegerEntry
            : maxTempDayInfo.getTopAppMap().entrySet()) {
            String packageName = stringIntegerEntry.getKey();
            // Keys that fail validation are skipped, so only validated packages add to the count;
            // entries follow the map's own iteration order.
            if (!CommonUtils.isApkNameValid(mContext, packageName)) {
                continue;
            }
            // The program name is added without a null check; addMultiHotApps filters nulls later,
            // but they still count toward the size check.
            multiAppsList.add(CommonUtils.getProgramNameByPackageName(mContext, packageName));
        }
        return multiAppsList;
    }

    /**
     * Whether open web browser.
     *
     * @param maxTempDayInfo temperature
     * @return true when open web browser
     */
    private boolean isUsingWebBrowser(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // The foreground app is checked first; only when it is not a browser are the top-app map
        // keys scanned, stopping at the first browser found.
        if (sBrowersApps.contains(maxTempDayInfo.getAppName())) {
            return true;
        }
        if (NullUtil.isNull(maxTempDayInfo.getTopAppMap())) {
            return false;
        }
        for (Map.Entry<String, Double> stringIntegerEntry
            : maxTempDayInfo.getTopAppMap().entrySet()) {
            if (sBrowersApps.contains(stringIntegerEntry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether play music.
     *
     * @param maxTempDayInfo temperature
     * @return true when play music
     */
    private boolean isPlayingMusic(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // Same two-step search as the browser check: foreground app first, then each top-app key
        // against the music list.
        if (sMusicApps.contains(maxTempDayInfo.getAppName())) {
            return true;
        }
        if (NullUtil.isNull(maxTempDayInfo.getTopAppMap())) {
            return false;
        }
        for (Map.Entry<String, Double> stringIntegerEntry
            : maxTempDayInfo.getTopAppMap().entrySet()) {
            if (sMusicApps.contains(stringIntegerEntry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the phone is heated evenly, as by sunlight.
     *
     * @param maxTempDayInfo maxTemp
     * @return true when all component temperatures are close to each other
     */
    private boolean isSunning(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // The maximum and minimum are taken over the same five readings: AP, charge, flash, PA and
        // battery temperatures.
        int maxTemp = maxTempDayInfo.getApTemp();
        maxTemp = maxTemp > maxTempDayInfo.getChargeTemp()
            ? maxTemp : maxTempDayInfo.getChargeTemp();
        maxTemp = maxTemp > maxTempDayInfo.getFlashTemp()
            ? maxTemp : maxTempDayInfo.getFlashTemp();
        maxTemp = maxTemp > maxTempDayInfo.getPaTemp()
            ? maxTemp : maxTempDayInfo.getPaTemp();
        maxTemp = maxTemp > maxTempDayInfo.getBatteryTemp()
            ? maxTemp : maxTempDayInfo.getBatteryTemp();

        int minTemp = maxTempDayInfo.getApTemp();
        minTemp = minTemp < maxTempDayInfo.getChargeTemp()
            ? minTemp : maxTempDayInfo.getChargeTemp();
        minTemp = minTemp < maxTempDayInfo.getFlashTemp()
            ? minTemp : maxTempDayInfo.getFlashTemp();
        minTemp = minTemp < maxTempDayInfo.getPaTemp()
            ? minTemp : maxTempDayInfo.getPaTemp();
        minTemp = minTemp < maxTempDayInfo.getBatteryTemp()
            ? minTemp : maxTempDayInfo.getBatteryTemp();
        // A zero maximum or minimum rejects the case. Example: readings 38, 39, 40, 38, 39 give a
        // spread of 2 and match; with 37 in place of one 38 the spread is 3 and fails.
        if (maxTemp != 0 && minTemp != 0 && maxTemp - minTemp < TEMPERATURE_DIFF_3_DEGREE) {
            return true;
        }
        return false;
    }

    /**
     * Open navi.
     *
     * @param packageName app name
     * @return true for open navi app
     */
    private boolean isMapNav(String packageName) {
        // Used only on the package-list path of appTypeJudgeImpl for the navigation type.
        return BAIDU_MINIMAP.equals(packageName) || AUTO_NAVI_MINIMAP.equals(packageName);
    }

    /**
     * Get charging hot apps.
     *
     * @return system hot apps
     */
    public ArrayList<String> getChargingHotApp() {
        // Returns the live static list, not a copy, so callers see later additions and their
        // changes affect every instance.
        return sChargingHotApps;
    }

    /**
     * Get multi hot apps.
     *
     * @return system hot apps
     */
    public ArrayList<String> getMultiHotApp() {
        // Returns the shared static list itself; it is filled by addMultiHotApps.
        return sMultiHotApps;
    }

    /**
     * Collect {@link TempAdvEnum} advices for the day temperature info.
     *
     * @param maxTempDayInfo MaxTempDayInfo
     * @return added {@link TempAdvEnum}
     */
    public List<TempAdvEnum> getTestAdv(TemperatureInfo.MaxTempDayInfo maxTempDayInfo) {
        // A null record yields an empty list rather than an exception.
        List<TempAdvEnum> advList = new ArrayList<TempAdvEnum>(ARRAY_CAPACITY);
        if (maxTempDayInfo == null) {
            return advList;
        }
        // The checks run on a fresh instance built with the same context, while mIsEmuiEight from
        // this instance still decides which groups are applied.
        TempScene tempScene = new TempScene(mContext);
        if (tempScene.isLcdBgHigh(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.LCDBG_LIGHT_HIGH, advList);
        }
        if (tempScene.isWifihotOpen(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.WIFIPOT_OPEN, advList);
        }
        // app on  front charging
        if (mIsEmuiEight) {
            // An if/else chain, so at most one of TOPAPP_CHARGING, CHARGING and QUICK_CHARGING is
            // added. Example: state 1 with power -5 gives TOPAPP_CHARGING; state 1 with power 0
            // fails every branch and only logs.
            if (isChargingUsingApp(maxTempDayInfo)) {
                addIntoAdv(TempAdvEnum.TOPAPP_CHARGING, advList);
                String frontTopAppName = maxTempDayInfo.getAppName();
                String appProName = CommonUtils.getProgramNameByPackageName(
                    mContext, frontTopAppName);
                // Program names are recorded once; a name that did not resolve is skipped.
                if (!NullUtil.isNull(appProName) && !sChargingHotApps.contains(appProName)) {
                    sChargingHotApps.add(appProName);
                }
            } else if (tempScene.isCharging(maxTempDayInfo)) {
                addIntoAdv(TempAdvEnum.CHARGING, advList);
            } else if (tempScene.isQuickCharging(maxTempDayInfo)) {
                addIntoAdv(TempAdvEnum.QUICK_CHARGING, advList);
            } else {
                Log.i(TAG, "tempScene charging other type.");
            }
        }
        // The pocket check runs whatever the platform flag says, unlike the charging branch above.
        if (tempScene.isPocketMode(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.POCKET_MODE, advList);
        }
        // The remaining checks are split into the private overload, which appends to the same
        // list.
        getTestAdv(maxTempDayInfo, advList, tempScene);
        return advList;
    }

    private void getTestAdv(
        TemperatureInfo.MaxTempDayInfo maxTempDayInfo, List<TempAdvEnum> advList,
        TempScene tempScene) {
        if (tempScene.isCamera(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.CAMERA, advList);
        }
        // Video chat and live are only reported when the platform flag is set, while camera and
        // game are reported on any platform.
        if (mIsEmuiEight && tempScene.isVideoChat(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.VIDEO_CALL, advList);
        }
        if (tempScene.isWeaksignalCall(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.WEAK_SIGNAL, advList);
        }
        // Game detection goes through appTypeJudge, so it uses either the package list or the
        // recorded app type depending on the platform version.
        if (appTypeJudge(maxTempDayInfo, APP_TYPE_GAME)) {
            addIntoAdv(TempAdvEnum.PLAY_GAME, advList);
        }
        if (mIsEmuiEight && tempScene.isLive(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.LIVE, advList);
        }
        if (tempScene.isSunning(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.NTC, advList);
        }
        // The list is built even when the flag is off, but hot apps are recorded only when the
        // flag is set and at least APP_REPORT_COUNT names were found.
        List<String> multiAppList = tempScene.getMultiApps(maxTempDayInfo);
        if (mIsEmuiEight && multiAppList.size() >= APP_REPORT_COUNT) {
            addIntoAdv(TempAdvEnum.APP_BACKGROUND, advList);
            addMultiHotApps(multiAppList);
        }
        // CALL and WEAK_SIGNAL are independent, so a weak-signal call adds both advices.
        if (tempScene.isCalling(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.CALL, advList);
        }
        if (tempScene.isPlayingMusic(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.PLAY_MUSIC, advList);
        }
        if (tempScene.isUsingWebBrowser(maxTempDayInfo)) {
            addIntoAdv(TempAdvEnum.BROWERS, advList);
        }
        // Navigation uses the same version-dependent rule as game detection, with APP_TYPE_NAVI.
        if (appTypeJudge(maxTempDayInfo, APP_TYPE_NAVI)) {
            addIntoAdv(TempAdvEnum.MAP_NAV, advList);
        }
    }

    private void addMultiHotApps(List<String> multiApps) {
        // Adds each new non-null name once, keeping first-seen order in the shared list.
        for (String appPro : multiApps) {
            if (!NullUtil.isNull(appPro) && !sMultiHotApps.contains(appPro)) {
                sMultiHotApps.add(appPro);
            }
        }
    }

    private void addIntoAdv(TempAdvEnum tempAdvEnum, List<TempAdvEnum> advList) {
        // A null list is ignored and repeated advices are dropped, so the list keeps the order in
        // which checks first matched.
        if (advList != null && !advList.contains(tempAdvEnum)) {
            advList.add(tempAdvEnum);
        }
    }

    /**
     * Collect self detection result codes based on temperature info of hour
     *
     * @param tempChartByHour temperature info of hour
     * @return map of detected fault codes to advice codes
     */
    public Map<String, String> selfDetectGetLatestHourInfo(
        TemperatureInfo.TempChartByHour tempChartByHour) {
        Log.i(TAG, "selfDetectGetLatestHourInfo. tempChartByHour:" + tempChartByHour);
        // A HashMap, so the codes come back in no particular order even though the checks run in a
        // fixed sequence.
        Map<String, String> selfTempAdvList =
            new HashMap<String, String>(SELF_DETECTION_DEFAULT_INITIAL_CAPACITY);
        // Each check is independent, so one hour can yield several codes; each is logged before it
        // is stored.
        if (isSunLight(tempChartByHour)) {
            Log.i(TAG, "805001002");
            selfTempAdvList.put("805001002", "505001002");
        }
        if (isPocketMode(tempChartByHour)) {
            Log.i(TAG, "805001004");
            selfTempAdvList.put("805001004", "505001004");
        }
        if (isAmTempHigh(tempChartByHour)) {
            Log.i(TAG, "805001003");
            selfTempAdvList.put("805001003", "505001003");
        }
        // Only this background check and the video-call check below depend on the platform flag.
        if (mIsEmuiEight && isBackGroundApp(tempChartByHour)) {
            Log.i(TAG, "805002004");
            selfTempAdvList.put("805002004", "505002004");
        }
        if (appTypeJudge(tempChartByHour, APP_TYPE_GAME)) {
            Log.i(TAG, "805002005");
            selfTempAdvList.put("805002005", "505002005");
        }
        if (isCamera(tempChartByHour)) {
            Log.i(TAG, "805002031");
            selfTempAdvList.put("805002031", "505002031");
        }
        if (isLive(tempChartByHour)) {
            Log.i(TAG, "805002007");
            selfTempAdvList.put("805002007", "505002007");
        }
        if (mIsEmuiEight && isVideoCall(tempChartByHour)) {
            Log.i(TAG, "805002008");
            selfTempAdvList.put("805002008", "505002008");
        }
        return selfTempAdvList;
    }

    private boolean isVideoCall(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Needs one of the two chat packages in the foreground together with either the camera
        // process in the top list or a positive front or rear camera temperature.
        return ("com.tencent.mm".equals(tempChartByHour.getAppName())
            || "com.tencent.mobileqq".equals(tempChartByHour.getAppName()))
            && (tempChartByHour.getTopCupAppList().contains("HwCamCfgSvr")
            || tempChartByHour.getFrontCameraTemp() > 0 || tempChartByHour.getRearCameraTemp() > 0);
    }

    private boolean isBackGroundApp(TemperatureInfo.TempChartByHour tempInfoByHour) {
        // Assumes a non-null top-app list; the loop returns at the first entry whose package name
        // qualifies.
        int size = tempInfoByHour.getTopCupAppList().size();
        String packageName;
        for (int i = 0; i < size; i++) {
            packageName = tempInfoByHour.getTopCupAppList().get(i);
            // Example: an entry with three dot-separated parts splits into three segments, and
            // only the first segment is compared below.
            String[] packageNames = packageName.split(POINT);
            // The length check keeps an entry made only of dots, which splits to an empty array,
            // from being indexed.
            if (packageNames.length > 0 && PACKAGE_NAME_HEAD.equals(packageNames[0])) {
                return true;
            }
        }
        return false;
    }

    private boolean isSunLight(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Strictly above STANDARD_SUN_LIGHT; a reading equal to it does not count.
        return tempChartByHour.getAmLight() > STANDARD_SUN_LIGHT;
    }

    private boolean isAmTempHigh(TemperatureInfo.TempChartByHour tempChartByHour) {
        // Uses AP, charge, PA, DCXO and flashlight temperatures, a different set from isSunning,
        // which uses flash and battery rather than DCXO.
        int maxTemp = tempChartByHour.getApTemp();
        maxTemp = maxTemp > tempChartByHour.getChargeTemp()
            ? maxTemp : tempChartByHour.getChargeTemp();
        maxTemp = maxTemp > tempChartByHour.getPaTemp()
            ? maxTemp : tempChartByHour.getPaTemp();
        maxTemp = maxTemp > tempChartByHour.getDcxoTemp()
            ? maxTemp : tempChartByHour.getDcxoTemp();
        maxTemp = maxTemp > tempChartByHour.getFlashlightTemp()
            ? maxTemp : tempChartByHour.getFlashlightTemp();

        int minTemp = tempChartByHour.getApTemp();
        minTemp = minTemp < tempChartByHour.getChargeTemp()
            ? minTemp : tempChartByHour.getChargeTemp();
        minTemp = minTemp < tempChartByHour.getPaTemp()
            ? minTemp : tempChartByHour.getPaTemp();
        minTemp = minTemp < tempChartByHour.getDcxoTemp()
            ? minTemp : tempChartByHour.getDcxoTemp();
        minTemp = minTemp < tempChartByHour.getFlashlightTemp()
            ? minTemp : tempChartByHour.getFlashlightTemp();
        // Readings must be close and all warm. Example: 31, 32, 33, 31, 32 give a spread of 2 with
        // a minimum of 31 and match; with 30 as the minimum the check fails.
        return (maxTemp - minTemp) < TEMPERATURE_DIFF_3_DEGREE && minTemp > TEMPERATURE_30_DEGREE;
    }

    /**
     * Both overloads pass the record's foreground app name and app type to the shared rule.
     */
    private boolean appTypeJudge(TemperatureInfo.TempChartByHour tempChartByHour, int appType) {
        return appTypeJudgeImpl(tempChartByHour.getAppName(), tempChartByHour.getForeAppType(),
            appType);
    }

    private boolean appTypeJudge(TemperatureInfo.MaxTempDayInfo maxTempDayInfo, int appType) {
        return appTypeJudgeImpl(maxTempDayInfo.getAppName(), maxTempDayInfo.getForeAppType(),
            appType);
    }

    private boolean appTypeJudgeImpl(String appName, int foreAppType, int appType) {
        // Below version 9.0 the package-name lists decide; an app type other than game or
        // navigation is never matched on this path.
        if (CommonUtils.getEmuiVersion() < 9.0) {
            switch(appType) {
                case APP_TYPE_GAME:
                    return isPlayGame(appName);
                case APP_TYPE_NAVI:
                    return isMapNav(appName);
                default:
                    return false;
            }
        } else {
            // From 9.0 on, only the recorded foreground app type matters. Example: a foreground
            // type of 9 matches the game check and not navigation.
            return foreAppType == appType ? true : false;
        }
    }
}
