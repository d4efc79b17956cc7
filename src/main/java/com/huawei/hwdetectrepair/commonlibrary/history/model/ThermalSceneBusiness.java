/*
 * Works out the likely cause of device heating from one recorded thermal heat scene. The
 * constructor stores the scene and runs the init steps once, in a fixed order. Charging detection
 * feeds the use status, which in turn picks the charging-scene code. Video-chat and call flags and
 * a ranked map of background app power are then derived. The getters read these stored results
 * back, while the isFeverBy checks compare the scene directly against fixed thresholds. A null
 * scene leaves every field at its default, so each check returns false, the charging code stays -1
 * and the rank map stays null.
 */
package com.huawei.hwdetectrepair.commonlibrary.history.model;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.history.database.dubai.table.RawThermalHeatScene;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ThermalScene handler class
 */
public class ThermalSceneBusiness {
    private static final String TAG = "ThermalSceneBusiness";

    /**
     * 充电 标识 0-快充-使用 1-无线-使用 2-普通-使用 3-快充-待机 4-无线-待机 5-普通-待机
     */
    public static final int CHARGING_FAST_USE = 0;
    public static final int CHARGING_WIRELESS_USE = 1;
    public static final int CHARGING_USE = 2;
    public static final int CHARGING_FAST_STANDBY = 3;
    public static final int CHARGING_WIRELESS_STANDBY = 4;
    public static final int CHARGING_STANDBY = 5;
    /**
     * 常量 CPU占用率
     */
    public static final int CPU_ENERGY_MAX = 300;
    /**
     * Both CPU limits must be exceeded together for isFeverByCpuHighLoad to report heat from CPU
     * use.
     */
    public static final int CPU_LOAD_MAX = 300;
    /**
     * 常量 后台功耗
     */
    public static final int BACKGROUND_POWER_MAX = 100;
    /**
     * 常量 射频模组功耗
     */
    private static final int MODEM_POWER_MAX = 18;
    /**
     * Compared with the sum of the two top modem power values, while the overall modem power is
     * compared with MODEM_POWER_MAX instead.
     */
    public static final int MODEM_POWER_TOP_MAX = 250;

    /**
     * 信号类型
     */
    public static final int SIGNAL_KIND_FG = 7;
    /**
     * Of these signal kinds, only SIGNAL_KIND_NR is checked in this class.
     */
    public static final int SIGNAL_KIND_WF = 8;
    public static final int SIGNAL_KIND_NR = 9;

    /**
     * 射频模式 NR
     */
    public static final int MODEM_MODE_NR = 6;

    /**
     * 场景 VR
     */
    private static final int SCENE_VR = 200020;

    /**
     * 常量 游戏帧率 fps
     */
    private static final int GAME_FPS_MAX = 60;

    /**
     * 常量 文件传输速度
     */
    public static final int FILE_HIGH_TRANSPORT_MAX = 5000;

    /**
     * 常量 充电场景 单位时间充电时长占比
     */
    public static final float CHARGING_DURATION_MAX = 0.3f;

    /**
     * 标识 前台应用类型 8-VIDEO 9-game 17-CAMERA 21-VIDEO_LIVE 36-VIDEO_SHORT
     */
    private static final int FORE_APP_TYPE_VIDEO = 8;
    private static final int FORE_APP_TYPE_GAME = 9;
    private static final int FORE_APP_TYPE_CAMERA = 17;
    private static final int FORE_APP_TYPE_VIDEO_LIVE = 21;
    private static final int FORE_APP_TYPE_VIDEO_SHORT = 36;

    /**
     * 标识 使用状态 0-待机 1-亮屏&充电 2-灭屏&充电
     */
    private static final int USE_STATUS_STANDBY = 0;
    private static final int USE_STATUS_CHARGING_SCREEN_ON = 1;
    private static final int USE_STATUS_CHARGING_SCREEN_OFF = 2;

    /**
     * 识别关键词列表 摄像头型号
     */
    private static final int CAMERA_MODEL_RECORD = 4;
    private static final int CAMERA_MODEL_PORTRAIT = 5;
    private static final int CAMERA_MODEL_PORTRAIT_RECORD = 6;
    private static final int CAMERA_MODEL_LARGE_APERTURE_PHOTO = 11;
    private static final int CAMERA_MODEL_LARGE_APERTURE_RECORD = 12;
    /**
     * Built as an anonymous ArrayList subclass; the camera model read from the scene is autoboxed
     * and tested with contains.
     */
    private static final List<Integer> LIST_CAMERA_MODEL = new ArrayList<Integer>() {{
        add(CAMERA_MODEL_RECORD);
        add(CAMERA_MODEL_PORTRAIT);
        add(CAMERA_MODEL_PORTRAIT_RECORD);
        add(CAMERA_MODEL_LARGE_APERTURE_PHOTO);
        add(CAMERA_MODEL_LARGE_APERTURE_RECORD);
    }};

    /**
     * 识别关键词列表 充电模式
     */
    private static final int BATTERY_STATUS_DCP = 13;
    private static final int BATTERY_STATUS_FCP = 14;
    private static final int BATTERY_STATUS_PD = 19;
    private static final int BATTERY_STATUS_SCP = 110;
    private static final int BATTERY_STATUS_WIRELESS = 111;
    private static final int BATTERY_STATUS_HIGH = 120;
    /**
     * The wireless code is left out because initChargingStatus tests it first as its own branch;
     * any charger state that is neither wireless nor in this list falls into the normal-charging
     * branch.
     */
    private static final List<Integer> LIST_BATTERY_STATUS_FAST = new ArrayList<Integer>() {{
        add(BATTERY_STATUS_DCP);
        add(BATTERY_STATUS_FCP);
        add(BATTERY_STATUS_PD);
        add(BATTERY_STATUS_SCP);
        add(BATTERY_STATUS_HIGH);
    }};

    /**
     * 识别关键词列表 前台应用类型
     */
    private static final List<Integer> LIST_FORE_APP_VIDEO = new ArrayList<Integer>() {{
        add(FORE_APP_TYPE_VIDEO);
        add(FORE_APP_TYPE_VIDEO_LIVE);
        add(FORE_APP_TYPE_VIDEO_SHORT);
    }};

    /**
     * 关键词 灭屏时的前台包名
     */
    private static final String FORE_APP_SCREEN_OFF = "screenOFF";
    /**
     * 视频通话
     */
    private static final String PROCESS_MM_CAMERA_DAEMON = "CameraDaemon_com.tencent.mm";
    /**
     * The plain package names are compared with equals against the foreground package, while the
     * camera-daemon names are found with contains inside the process string.
     */
    private static final String PROCESS_MM = "com.tencent.mm";
    private static final String PROCESS_MOBILE_QQ_CAMERA_DAEMON = "CameraDaemon_com.tencent.mobileqq";
    private static final String PROCESS_MOBILE_QQ = "com.tencent.mobileqq";
    /**
     * 网络通话
     */
    private static final String PROCESS_ANDROID_INCALLUI = "com.android.incallui";
    private static final String PROCESS_HUAWEI_VOIPSERVICE = "com.huawei.hwvoipservice";

    /**
     * 选取的 热源场景
     */
    private RawThermalHeatScene mTopScene;

    /**
     * 充电状态
     */
    private boolean mIsCharging = false;

    /**
     * 视频通话
     */
    private boolean mIsVideoChat = false;
    /**
     * Each of the four call flags can only go from false to true during init, and
     * isFeverByVideoChat reports true if any one is set.
     */
    private boolean mIsVideoChatBackground = false;
    private boolean mIsHiCall = false;
    private boolean mIsHiCallBackground = false;

    /**
     * 后台应用功耗排名（不含当前前台应用）
     */
    private LinkedHashMap<String, Integer> mTopBgAppPowerRankMap;

    /**
     * 使用状态
     */
    private int mUseStatus = -1;

    /**
     * 充电状态
     */
    private int mChargingStatus = -1;

    /**
     * The scene is read only during construction, so later changes to the same scene object do not
     * alter the results held here.
     */
    public ThermalSceneBusiness(RawThermalHeatScene topScene) {
        mTopScene = topScene;
        init();
    }

    private void init() {
        // The order matters: initUseStatus reads mIsCharging and initChargingStatus reads
        // mUseStatus, so reordering these calls would make them read default values.
        initCharging();
        initUseStatus();
        initChargingStatus();
        initVideoChat();
        initHiCall();
        initTopBgAppPower();
    }

    /**
     * 充电状态匹配
     */
    private void initCharging() {
        if (isTopNull()) {
            return;
        }
        int chargerState = mTopScene.getChargerState();
        // Any positive charger state counts as charging; otherwise the share of the scene's time
        // spent charging decides.
        if (chargerState > 0) {
            mIsCharging = true;
        } else {
            int chargeDur = mTopScene.getChargeDur();
            long endTime = mTopScene.getEndTime();
            long startTime = mTopScene.getStartTime();
            // A zero range is skipped by the check below to avoid dividing by zero, which leaves
            // mIsCharging false.
            long range = endTime - startTime;
            if (chargeDur > 0 && range != 0) {
                // For example, chargeDur 400 over a range of 1000 gives 0.4, above 0.3, so the
                // scene counts as charging; 300 over 1000 gives exactly 0.3 and does not.
                float per = (float) chargeDur / range;
                Log.d(TAG, "chargeDur per:" + per);
                mIsCharging = per > CHARGING_DURATION_MAX;
            }
        }
    }

    /**
     * 使用状态匹配
     */
    private void initUseStatus() {
        if (isTopNull()) {
            return;
        }
        // The literal screenOFF package marks a screen-off scene; any other package, including
        // null, is treated as screen on.
        String foreAppPackage = mTopScene.getCurrentPackage();
        if (mIsCharging) {
            if (!FORE_APP_SCREEN_OFF.equals(foreAppPackage)) {
                mUseStatus = USE_STATUS_CHARGING_SCREEN_ON;
            } else {
                mUseStatus = USE_STATUS_CHARGING_SCREEN_OFF;
            }
        } else {
            // When not charging and the screen is on, no branch matches and mUseStatus stays -1.
            if (FORE_APP_SCREEN_OFF.equals(foreAppPackage)) {
                mUseStatus = USE_STATUS_STANDBY;
            }
        }
    }

    private void initChargingStatus() {
        if (isTopNull()) {
            return;
        }
        // The charger state picks wireless, fast or normal charging and mUseStatus picks use or
        // standby; a scene marked charging only through its duration share has a state of 0 or
        // below and lands in the normal branch.
        int chargerState = mTopScene.getChargerState();
        if (chargerState == BATTERY_STATUS_WIRELESS) {
            if (mUseStatus == USE_STATUS_CHARGING_SCREEN_ON) {
                mChargingStatus = CHARGING_WIRELESS_USE;
            } else if (mUseStatus == USE_STATUS_CHARGING_SCREEN_OFF) {
                mChargingStatus = CHARGING_WIRELESS_STANDBY;
            } else {
                // A scene that is not charging gets -1 in every branch, since its use status is
                // then standby or -1.
                mChargingStatus = -1;
            }
        } else if (LIST_BATTERY_STATUS_FAST.contains(chargerState)) {
            if (mUseStatus == USE_STATUS_CHARGING_SCREEN_ON) {
                mChargingStatus = CHARGING_FAST_USE;
            } else if (mUseStatus == USE_STATUS_CHARGING_SCREEN_OFF) {
                mChargingStatus = CHARGING_FAST_STANDBY;
            } else {
                mChargingStatus = -1;
            }
        } else {
            if (mUseStatus == USE_STATUS_CHARGING_SCREEN_ON) {
                mChargingStatus = CHARGING_USE;
            } else if (mUseStatus == USE_STATUS_CHARGING_SCREEN_OFF) {
                mChargingStatus = CHARGING_STANDBY;
            } else {
                mChargingStatus = -1;
            }
        }
    }

    private void initVideoChat() {
        if (isTopNull()) {
            return;
        }
        // Both flags need positive audio energy and a camera-daemon name inside the top background
        // process string; an empty string returns before either is checked.
        int appType = mTopScene.getForeAppType();
        int audioEnergy = mTopScene.getAudioEnergy();
        String topAppProcess = mTopScene.getTopBgAppProcess();
        if (TextUtils.isEmpty(topAppProcess)) {
            return;
        }
        Log.d(TAG, "topAppProcess:" + topAppProcess);
        // Foreground app type 0 together with a daemon name sets the plain video-chat flag,
        // regardless of which package is in front.
        if (appType == 0 && audioEnergy > 0
                && (topAppProcess.contains(PROCESS_MM_CAMERA_DAEMON) || topAppProcess.contains(
                PROCESS_MOBILE_QQ_CAMERA_DAEMON))) {
            mIsVideoChat = true;
        }

        String foreAppPackage = mTopScene.getCurrentPackage();
        if (TextUtils.isEmpty(foreAppPackage)) {
            return;
        }
        // The background flag is set when a chat app's daemon runs while that same app is not in
        // front; a null or empty foreground package returns before this check.
        if (audioEnergy > 0 && !PROCESS_MM.equals(foreAppPackage) && topAppProcess.contains(
                PROCESS_MM_CAMERA_DAEMON)) {
            mIsVideoChatBackground = true;
        } else if (audioEnergy > 0 && !PROCESS_MOBILE_QQ.equals(foreAppPackage) && topAppProcess.contains(
                PROCESS_MOBILE_QQ_CAMERA_DAEMON)) {
            mIsVideoChatBackground = true;
        }
    }

    private void initHiCall() {
        if (isTopNull()) {
            return;
        }
        // Both the process string and the foreground package must be non-empty; otherwise neither
        // call flag is set.
        int audioEnergy = mTopScene.getAudioEnergy();
        String topAppProcess = mTopScene.getTopBgAppProcess();
        String foreAppPackage = mTopScene.getCurrentPackage();
        if (TextUtils.isEmpty(topAppProcess)) {
            return;
        }
        if (TextUtils.isEmpty(foreAppPackage)) {
            return;
        }
        // The foreground flag needs the in-call UI package in front and the VoIP service name
        // inside the process string.
        if (audioEnergy > 0 && PROCESS_ANDROID_INCALLUI.equals(foreAppPackage)
                && topAppProcess.contains(PROCESS_HUAWEI_VOIPSERVICE)) {
            mIsHiCall = true;
        }
        // The background flag takes the VoIP service name with any other package in front; failing
        // that, it also accepts the in-call UI name in the process string when front plus rear
        // camera energy is above zero.
        if (audioEnergy > 0 && !PROCESS_ANDROID_INCALLUI.equals(foreAppPackage)
                && topAppProcess.contains(PROCESS_HUAWEI_VOIPSERVICE)) {
            mIsHiCallBackground = true;
        } else {
            int camera = mTopScene.getFrontCamEnergy() + mTopScene.getRearCamEnergy();
            if (audioEnergy > 0 && camera > 0 && !PROCESS_ANDROID_INCALLUI.equals(foreAppPackage)
                    && topAppProcess.contains(PROCESS_ANDROID_INCALLUI)) {
                mIsHiCallBackground = true;
            }
        }
    }

    private void initTopBgAppPower() {
        if (isTopNull()) {
            return;
        }

        // Entries are sorted by power, highest first, and copied into an insertion-ordered map so
        // iteration keeps the ranking; the current foreground package is dropped.
        Map<String, Integer> topAppPowerMap = mTopScene.getTopAppPowerMap();
        if (NullUtil.isNull(topAppPowerMap)) {
            return;
        }

        List<Map.Entry<String, Integer>> list = new ArrayList<>(topAppPowerMap.entrySet());
        list.sort(new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                // Descending order: with o1 at 20 and o2 at 5 the result is -15, so the 20 entry
                // sorts first.
                return o2.getValue() - o1.getValue();
            }
        });
        mTopBgAppPowerRankMap = new LinkedHashMap<>(topAppPowerMap.size());
        String currentPackage = mTopScene.getCurrentPackage();
        for (Map.Entry<String, Integer> entry : list) {
            // With a null or empty current package no entry passes, leaving an empty map; for
            // example, powers {a=5, b=20, c=10} with c in front give b=20 then a=5.
            if (!TextUtils.isEmpty(currentPackage) && !currentPackage.equals(entry.getKey())) {
                mTopBgAppPowerRankMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private boolean isTopNull() {
        return mTopScene == null;
    }

    /**
     * 是否因 游戏高帧率 发热
     *
     * @return 是否
     */
    public boolean isFeverByGameHighFrame() {
        if (isTopNull()) {
            return false;
        }
        // Needs a game in front and a frame rate strictly above 60; exactly 60 fps does not count.
        return mTopScene.getForeAppType() == FORE_APP_TYPE_GAME && mTopScene.getFps() > GAME_FPS_MAX;
    }

    /**
     * 是否因 相机场景 发热
     *
     * @return 是否
     */
    public boolean isFeverByCameraModel() {
        if (isTopNull()) {
            return false;
        }
        // Needs the camera app type in front and one of the listed camera models.
        return mTopScene.getForeAppType() == FORE_APP_TYPE_CAMERA && LIST_CAMERA_MODEL
                .contains(mTopScene.getCameraModel());
    }

    /**
     * 是否因 视频场景 发热（前台应用类型为"视频类"）
     *
     * @return 是否
     */
    public boolean isFeverByVideo() {
        if (isTopNull()) {
            return false;
        }
        return LIST_FORE_APP_VIDEO.contains(mTopScene.getForeAppType());
    }

    /**
     * 是否因 VR 发热
     *
     * @return 是否
     */
    public boolean isFeverByVr() {
        if (isTopNull()) {
            return false;
        }
        // Matches only one fixed scene id.
        return mTopScene.getSceneId() == SCENE_VR;
    }

    /**
     * 是否因 CPU占用 发热
     *
     * @return 是否
     */
    public boolean isFeverByCpuHighLoad() {
        if (isTopNull()) {
            return false;
        }
        // Both values must be strictly greater than 300; energy 350 with load 300 fails.
        return mTopScene.getCpuEnergy() > CPU_ENERGY_MAX && mTopScene.getCpuLoad() > CPU_LOAD_MAX;
    }

    /**
     * 是否因 射频模组高耗电 发热
     *
     * @return 是否
     */
    public boolean isFeverRfHighTransmit() {
        if (isTopNull()) {
            return false;
        }
        // Overall modem power must exceed 18 and the two top values must sum above 250, for
        // example 100 + 160 = 260.
        int modemPower = mTopScene.getModemTopOnePower() + mTopScene.getModemTopTwoPower();
        Log.d(TAG, "modem power top1:" + mTopScene.getModemTopOnePower() + ",top2:"
                + mTopScene.getModemTopTwoPower());
        return mTopScene.getModemPower() > MODEM_POWER_MAX && (modemPower) > MODEM_POWER_TOP_MAX;
    }


    /**
     * 是否因 NR 发热
     *
     * @return 是否
     */
    public boolean isFeverByNr() {
        if (isTopNull()) {
            return false;
        }
        int modemPower = mTopScene.getModemTopOnePower() + mTopScene.getModemTopTwoPower();
        // Either the NR signal kind or the NR modem mode is enough, but the top-two power sum must
        // still be above 250.
        return (mTopScene.getSignalKind() == SIGNAL_KIND_NR || mTopScene.getModemMode() == MODEM_MODE_NR)
                && (modemPower) > MODEM_POWER_TOP_MAX;
    }

    /**
     * 是否因 数据通信 发热（文件传输）
     *
     * @return 是否
     */
    public boolean isFeverByFileHighTransport() {
        if (isTopNull()) {
            return false;
        }

        // Receive and transmit speeds are summed before comparing, so 3000 + 2500 = 5500 passes
        // while 2500 + 2500 does not.
        return mTopScene.getRxSpeed() + mTopScene.getTxSpeed() > FILE_HIGH_TRANSPORT_MAX;
    }

    /**
     * 是否因 后台程序 耗电 发热
     *
     * @return 是否
     */
    public boolean isFeverByBackgroundProcess() {
        if (isTopNull()) {
            return false;
        }
        // Reads the scene's own top background power value, not the ranked map built in
        // initTopBgAppPower.
        return mTopScene.getTopBgAppPower() > BACKGROUND_POWER_MAX;
    }


    /**
     * 获取 充电场景 匹配结果
     *
     * @return 充电场景标识，未匹配时为 -1
     */
    public int getChargingStatus() {
        // One of the six CHARGING_ codes, or -1, set once by initChargingStatus.
        return mChargingStatus;
    }

    /**
     * 是否因 视频通话 发热
     *
     * @return 是否
     */
    public boolean isFeverByVideoChat() {
        return mIsVideoChat || mIsVideoChatBackground || mIsHiCall || mIsHiCallBackground;
    }

    /**
     * 获取后台应用功耗排名
     *
     * @return 按功耗降序排列的后台应用及其功耗
     */
    public LinkedHashMap<String, Integer> getTopBgAppPowerRank() {
        // Null when the scene or its power map was null; otherwise the map built at construction
        // is returned directly, so a caller's changes affect it.
        return mTopBgAppPowerRankMap;
    }
}
