/*
 * Checks device and per-app settings that affect message delivery for the WECHATPKG package on a
 * background thread, collects each problem as an AppResult, and writes them to the result saver
 * chosen by mDetectFlag. Callers must run init() to build the worker thread, then
 * startDetection(listener) to start it, and later finishTest() to save results. The worker reports
 * completion through the listener's onTestComplete. When every earlier check passes on a new
 * enough system version, it also broadcasts a NAT query. getNatInfoReceiver then parses the reply
 * asynchronously, so faults it finds are saved only if they arrive before finishTest().
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.detectrepair.detectionengine.listener.ITaskListener;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingEx;
import com.huawei.systemmanager.appcontrol.iaware.HwAppStartupSettingFilterEx;
import com.huawei.systemmanager.appcontrol.iaware.HwIAwareManager;
import com.huawei.systemmanager.appcontrol.iaware.IMultiTaskManager;
import com.huawei.systemmanager.netassistant.HwNetworkManager;
import com.huawei.systemmanager.netassistant.IHwNetworkPolicyManager;
import com.huawei.systemmanager.netassistant.INetworkPolicyManager;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RequiresApi(api = Build.VERSION_CODES.N)
/**
 * 微信检测
 **/
public class AppDetection {
    /**
     * Both this value and the current version become BigDecimal through the double constructor, so
     * a version double equal to this literal compares as 0 and counts as new enough for the NAT
     * check.
     */
    private final static double VERSION_9_1_1 = 9.11;
    private final static int ENUI_VERSION_8_X = 8;
    private final static int ENUI_VERSION_9_X = 9;
    private final static int ENUI_VERSION_10_X = 10;
    private final static String TAG = "AppDetection";
    private final static String WECHATPKG = "com.tencent.mm";
    private static final String HWPUSH_PACKAGE = "android";
    private static final String ALL_NETINFO = "allNetInfo";
    private static final String WIFI_TO_PDP = "wifi_to_pdp";
    private static final String LOW_POWER_MODE = "SmartModeStatus";
    private static final String SUPER_POWER_MODE = "sys.super_power_save";
    private static final String NOTIFICATION_LIGHT_PULSE = "notification_light_pulse";
    private static final String ACTION_QUERYNAT = "com.huawei.android.push.intent.QUERY_NAT";
    private static final String ACTION_REPLYNAT = "com.huawei.android.push.intent.REPLY_NAT";
    private static final String PERMISSION_QUERYNAT = "com.huawei.pushagent.permission.QUERY_NAT";
    /**
     * Indices into one netInfo entry after splitting on '|': field 0 is the stamp, field 1 the
     * found flag and field 3 the best heartbeat; field 2 is not read.
     */
    private static final int LASTBESTHBTIME_INDEX = 0;
    private static final int HASFINDBESTHB_INDEX = 1;
    private static final int BESTHB_INDEX = 3;
    private static final String TRUE_STRING = "true";
    private static final String ALL_NETINFO_NETNAME = "netName";
    private static final String ALL_NETINFO_NETINFO = "netInfo";
    private static final String NETTYPE_WIFI = "wifi";
    private static final String NETTYPE_DATA = "data";
    private static final String NETTYPE_BASTET = "bastet";
    private final static String POWER_SAVING_ON = "power_saving_on";
    private static final String USERID_STRING = "userId";
    private static final int POLICY_ALLOW_METERED_BACKGROUND = 4;
    private static final int WLAN_ALWAYS_CONNECT = 2;
    /**
     * 5 * 60 * 1000 = 300000; checkBestHB treats a best heartbeat at or below this as out of time.
     */
    private static final int NAT_TIME_MAX_VALUE = 5 * 60 * 1000;
    private static final int WIFI_TO_PDP_AUTO = 1;
    private static final int NAT_TYPE_FROM_HWPUSH = 3;

    private static final int BESTHBSTATUS_INTIME = 1;
    /**
     * Day window for isDateValid: a stamp counts only if it is fewer than 15 whole days old and
     * not in the future.
     */
    private static final int DEFAULTDAYDISTANCE = 15;
    private static final int NETINFO_LEGALLENGTH_FOUR = 4;
    private static final int NETINFO_LEGALLENGTH_FIVE = 5;
    /**
     * Accepted stamp lengths: 13 digits are used as they are, and 10 digits get "000" appended
     * before becoming a Date.
     */
    private static final int STAMP_LEGALLENGTH_THIRTEEN = 13;
    private static final int STAMP_LEGALLENGTH_TEN = 10;
    private static final int BESTHBSTATUS_OUTOFTIME = 2;
    private static final int THOUSAND = 1000;
    private static final int SIXTY = 60;
    private static final int TWENTYFOUR = 24;
    private final static int WIFI_COUNT = 100;
    /**
     * These lists are static, so they are shared by every instance and outlive one run; the
     * receiver appends to them and finishTest() clears the name and info lists only when a NAT
     * query was registered.
     */
    private static List<String> mNetNames = new ArrayList<String>(WIFI_COUNT);
    private static List<String> mNetInfos = new ArrayList<String>(WIFI_COUNT);
    private static List<String> mNetTypes = new ArrayList<String>(3);
    private static final String PATTERN_NUM = "^[0-9]*$";

    private IntentFilter mFilter;
    /**
     * Set when the receiver is registered, so finishTest() knows it must unregister it.
     */
    private boolean hasWechatCheck = false;
    /**
     * Cleared by any check that finds a fault; the NAT query is sent only while this is still
     * true.
     */
    private boolean isNeedWechatCheck = true;
    /**
     * Index passed to HwAppStartupSettingEx.getPolicy, and the value that marks it on, in
     * isAutomaticStartManager.
     */
    private static final int AS_TP_SMT = 0;
    private static final int AS_ON = 1;
    /**
     * Format template for a whole-string digit count, for example "^\\d{13}$" for 13.
     */
    private final static String PATTERN_LENGTH = "^\\d{%s}$";
    /**
     * Handles the REPLY_NAT broadcast; registered with no handler, so onReceive runs on the main
     * thread rather than the worker thread.
     */
    private BroadcastReceiver getNatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    Log.e(TAG, "intent is null");
                } else {
                    ArrayList<String> netNames = intent.getStringArrayListExtra(ALL_NETINFO_NETNAME);
                    ArrayList<String> netInfos = intent.getStringArrayListExtra(ALL_NETINFO_NETINFO);
                    // Either list missing means the reply is ignored after logging, and no NAT
                    // fault is added.
                    if (netNames == null || netInfos == null) {
                        Log.e(TAG, "the intent not contain the key:netNameor netInfo");
                    } else {
                        // Entries are appended, not replaced, so the two lists stay paired by
                        // index only while every reply carries lists of equal length.
                        for (String netName : netNames) {
                            mNetNames.add(netName);
                        }
                        for (String netInfo : netInfos) {
                            mNetInfos.add(netInfo);
                        }
                        initWeChatNatCheck();
                        checkNatTime();
                    }
                }
            } catch (BadParcelableException e) {
                Log.e(TAG, "the intent get BadParcelableException!");
            }
        }
    };

    private ITaskListener mListener = null;
    private Context mContext;
    private Thread mThread = null;
    private ContentResolver mResolver;
    /**
     * Every fault found in this run, in discovery order; saveResult() walks it, and init() empties
     * it.
     */
    private List<AppResult> mFoundAbnormalList = new ArrayList<AppResult>();
    /**
     * 0 selects one result saver and repair-id scheme, and also enables selfCheckSystem(); other
     * values attach fixed repair ids instead.
     */
    private int mDetectFlag;
    private String module;
    private final static int DEFAULT_INT_VALUE = -1;
    private final static int NOT_INT_VALUE = 0;
    private final static int RINGTONG_SIZE_ZERO = 0;
    private final static String GAMEASSISTANTPKG = "com.huawei.gameassistant";
    private static final String GAME_DND_MODE = "game_dnd_mode";
    private final static int GAME_MODE_DEFAULT = 0;
    private final static int GAME_MODE_OFF = 2;
    private final static int ZEN_MODE_OFF = 0;
    private final static int MOBILE_DATA_ON = 0;
    private final static int MOBILE_DATA_OFF = 1;
    private AppResult mPictureLostResult;
    /**
     * Overall item result written by saveResult(): 1 if any fault has level 1, otherwise 0.
     */
    private int mResult;

    /**
     * Only stores inputs; init() must run before startDetection() because mThread is created
     * there.
     */
    public AppDetection(Context context, int detectionFlag) {
        mContext = context;
        mDetectFlag = detectionFlag;
        module = "ThirdPartyApp";
    }

    /**
     * The listener is set before the thread starts because the worker calls setTestOver(), which
     * uses it.
     */
    public void startDetection(ITaskListener listener) {
        mListener = listener;
        mThread.start();
    }

    /**
     * PictureLostCheck may return null, in which case nothing is added.
     */
    private void savePictureLostResult() {
        if (mPictureLostResult != null) {
            Log.d(TAG, "size " + mPictureLostResult.getFaultExtras().size());
            mFoundAbnormalList.add(mPictureLostResult);
        }
    }

    /**
     * Fetches the resolver and clears old faults before building the thread, so calling init()
     * again resets the fault list for a new run.
     */
    public void init() {
        mResolver = mContext.getContentResolver();
        mFoundAbnormalList.clear();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The picture-lost check runs first and regardless of whether the target package
                // is installed.
                PictureLostCheck pictureLostCheck = new PictureLostCheck(mContext);
                if (pictureLostCheck.isSupportPictureLostCheck()) {
                    mPictureLostResult = pictureLostCheck.startDetection();
                    savePictureLostResult();
                }

                // Missing package: records one level-3 fault; only in mode 0 are the
                // package-independent system settings also checked, and then the run completes.
                if (!isPkgInstalled(WECHATPKG)) {
                    mFoundAbnormalList.add(new AppResult("847001001",
                            "547001001", 3));
                    if (mDetectFlag == 0) {
                        selfCheckSystem();
                    }
                    setTestOver(true);
                } else {
                    // Reset each run so a fault from an earlier run does not block the NAT query.
                    isNeedWechatCheck = true;
                    networkSettingsCheck();
                    performanceCheck();
                    notificationCheck();
                    msgReceiveCheck();
                    double versionCurrent = CommonUtils.getEmuiVersion();
                    BigDecimal bigDecVersionCurrent = new BigDecimal(versionCurrent);
                    BigDecimal bigDecVersion_9_1_1 = new BigDecimal(VERSION_9_1_1);
                    // compareTo returns -1 only when the current version is below 9.11, in which
                    // case the NAT query is skipped.
                    if (bigDecVersionCurrent.compareTo(bigDecVersion_9_1_1) == -1) {
                        Log.d(TAG, "current EMUI version is less than EMUI9.1.1");
                        setTestOver(true);
                    } else {
                        // True only if none of the four checks above recorded a fault; completion
                        // is signalled right after the query is broadcast, without waiting for the
                        // reply.
                        if (isNeedWechatCheck == true) {
                            wechatNatCheck();
                        }
                        setTestOver(true);
                    }
                }
            }
        });
    }

    /**
     * Each failing setting adds a fault and blocks the NAT query; repair ids are attached only
     * when mDetectFlag is non-zero.
     */
    private void networkSettingsCheck() {
        if (!isAutoConnMobileData(mResolver)) {
            Log.d(TAG, "isAutoConnMobileData false");
            AppResult resultState = new AppResult("847001002",
                    "547001002", 3);
            if (mDetectFlag != 0) {
                resultState.setRepairId("REPAIR_SETTING_WLAN_UNAVAILABLE");
            }
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(resultState);
        }

        if (!(hasBackgroundDataAccess(WECHATPKG))) {
            Log.d(TAG, "hasBackgroundDataAccess false");
            AppResult resultState =
                    new AppResult("847001003", "547001003", 1);
            if (mDetectFlag != 0) {
                resultState.setRepairId("REPAIR_SETTING_NETWORKED_APPS_SWITCH");
            }
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(resultState);
        }
    }

    /**
     * @param pkg 包名
     */
    @SuppressLint("WrongConstant")
    private boolean hasBackgroundDataAccess(String pkg) {
        // Picks the direct-interface implementation on systems CommonUtils reports as newer, and
        // the reflection-based one otherwise.
        return CommonUtils.isSupportNewVersion()
                ? hasBackgroundDataAccessPVersion(pkg)
                : hasBackgroundDataAccessOVersion(pkg);
    }

    /**
     * @param pkg 包名
     */
    @SuppressLint("WrongConstant")
    private boolean hasBackgroundDataAccessOVersion(String pkg) {
        // Starts true and is lowered only by a detected restriction bit or a missing package; an
        // IllegalAccessException leaves it true.
        boolean has = true;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkg, PackageManager.GET_ACTIVITIES);
            int uid = ai.uid;

            // The policy manager and its restriction constants are reached by reflection, by
            // class, method and field name.
            Class<?> classNetworkPolicyManager = CompatUtils.getClass("android.net.HwNetworkPolicyManager");
            Object networkPolicyManagerObj =
                    CompatUtils.invokeMethod("from", classNetworkPolicyManager, mContext);
            int policy =
                    (Integer) CompatUtils.invokeMethod("getHwUidPolicy", networkPolicyManagerObj, uid);
            Log.d(TAG, "hasBackgroundDataAccess policy " + policy);

            Field wifi = CompatUtils.getField(classNetworkPolicyManager, "POLICY_HW_RESTRICT_WIFI");
            Field mobile = CompatUtils.getField(classNetworkPolicyManager, "POLICY_HW_RESTRICT_MOBILE");

            // The fields are static, so Field.get ignores its argument; access exists only when
            // the restriction bit is clear in the uid policy.
            boolean wifiAccess = (((Integer) wifi.get(classNetworkPolicyManager)).intValue() & policy) == 0;
            boolean mobileAccess =
                    (((Integer) mobile.get(classNetworkPolicyManager)).intValue() & policy) == 0;
            has = has && wifiAccess && mobileAccess;
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e(TAG, pkg + "not found");
            has = false;
        } catch (IllegalAccessException e1) {
            Log.e(TAG, "IllegalAccessException");
        }
        return has;
    }

    /**
     * @param pkg 包名
     */
    @SuppressLint("WrongConstant")
    private boolean hasBackgroundDataAccessPVersion(String pkg) {
        // A missing package sets the result false but still queries the policy with uid -1; the
        // final AND keeps the result false.
        boolean has = true;
        int uid = -1;
        try {
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(pkg, PackageManager
                    .GET_ACTIVITIES);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e(TAG, pkg + "not found");
            has = false;
        }

        IHwNetworkPolicyManager inpm = HwNetworkManager.getHwNetworkPolicyManager(mContext);

        int policy = inpm.getHwUidPolicy(uid);
        Log.d(TAG, "hasBackgroundDataAccess policy " + policy);

        // bit 2 restricts wifi, bit 1 restricts mobile data
        boolean wifiAccess = (policy & 2) == 0;
        boolean mobileAccess = (policy & 1) == 0;
        // Example: policy 0 gives true; policy 1, 2 or 3 gives false.
        has = has && wifiAccess && mobileAccess;
        return has;
    }

    /**
     * Five checks; every fault here also blocks the NAT query.
     */
    private void performanceCheck() {
        if (!isIgnoringBatteryOptimizations(WECHATPKG)) {
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(new AppResult("847001004", "547001004", 1));
            Log.d(TAG, "battery false");
        }
        if (isPowerSavingMode(mResolver)) {
            AppResult resultState =
                    new AppResult("847001006", "547001006", 3);
            // Mode 0 looks up the repair id by fault id, and other modes use a fixed setting id.
            if (mDetectFlag == 0) {
                resultState.setRepairId(RepairIdMap.getRepairId("847001006"));
            } else {
                resultState.setRepairId("REPAIR_SETTING_BATTSAVE_SWITCH");
            }
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(resultState);
            Log.d(TAG, "isPowerSavingMode true");
        }
        if (isSuperSaveingMode()) {
            Log.d(TAG, "isSuperSaveingMode true");
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(new AppResult("847001005", "547001005", 1));
        }
        // hasMeteredNetworkAccess returns true only for a policy exactly equal to 4, so 0 or any
        // policy with extra bits set becomes a fault.
        if (!hasMeteredNetworkAccess(WECHATPKG)) {
            Log.d(TAG, "hasMeteredNetworkAccess false");
            AppResult resultState =
                    new AppResult("847001007", "547001007", 3);
            if (mDetectFlag != 0) {
                resultState.setRepairId("REPAIR_SETTING_DATA_SAVER_APPS_SWITCH");
            }
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(resultState);
        }
        // Here a true result from isAutomaticStartManager is the fault case.
        if (isAutomaticStartManager(WECHATPKG)) {
            // is already on
            Log.d(TAG, "app startup is true");
            AppResult resultState =
                    new AppResult("847001008", "547001008", 3);
            if (mDetectFlag != 0) {
                resultState.setRepairId("REPAIR_SETTING_LAUNCH_APPS_SWITCH");
            }
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(resultState);
        }
    }

    /**
     * @param pkg pkg name
     */
    @SuppressLint("WrongConstant")
    private boolean hasMeteredNetworkAccess(String pkg) {
        // Stays -1 when the package is missing, and the policy is still queried for that uid.
        int uid = -1;
        try {
            ApplicationInfo ai = mContext.getPackageManager().
                    getApplicationInfo(pkg, PackageManager.GET_ACTIVITIES);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e(TAG, pkg + "not found");
        }
        int policy;
        if (CommonUtils.isSupportNewVersion()) {
            INetworkPolicyManager mIPolicyManager = HwNetworkManager.getNetworkPolicyManager(mContext);
            policy = mIPolicyManager.getUidPolicy(uid);
        } else {
            Class<?> classNetworkPolicyManager = CompatUtils.getClass("android.net.NetworkPolicyManager");
            Object networkPolicyManagerObj = CompatUtils.invokeMethod
                    ("from", classNetworkPolicyManager, mContext);
            // The reflective call returns Object; the cast unboxes the Integer result.
            policy = (int) CompatUtils.invokeMethod("getUidPolicy",
                    networkPolicyManagerObj, uid);
        }
        Log.d(TAG, "data saver policy " + policy);
        return POLICY_ALLOW_METERED_BACKGROUND == policy;
    }

    /**
     * @param pkg packagename
     * @return return if app is already set automatic setting
     */
    private boolean isAutomaticStartManager(String pkg) {
        // Returns false on versions up to 8.0, on a RemoteException, which leaves the list null,
        // and when no entry matches the package.
        boolean resutl = false;
        if (CommonUtils.getEmuiVersion() > 8.0) {
            List<HwAppStartupSettingEx> settingList = null;
            List<String> pkgList = new ArrayList<>();
            pkgList.add(pkg);
            IMultiTaskManager itf = HwIAwareManager.getMultiTaskManager();
            HwAppStartupSettingFilterEx hwAppStartupSettingFilterEx =
                    new HwAppStartupSettingFilterEx();
            try {
                settingList = itf.retrieveAppStartupSettings(pkgList, hwAppStartupSettingFilterEx);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException");
            }
            if (NullUtil.isNotNull(settingList)) {
                // Each entry whose package matches overwrites the result, so the last match
                // decides.
                for (HwAppStartupSettingEx settingEx : settingList) {
                    if (pkg.equalsIgnoreCase(settingEx.getPackageName())) {
                        // True only when the policy at index AS_TP_SMT equals AS_ON (1).
                        if (settingEx.getPolicy(AS_TP_SMT)
                                == AS_ON) {
                            resutl = true;
                        } else {
                            resutl = false;
                        }
                    }
                }
            }
        }
        return resutl;
    }

    /**
     * @param pkg packagename
     * @return if app is ignoring battery optimizations
     */
    private boolean isIgnoringBatteryOptimizations(String pkg) {
        // A null PowerManager counts as ignoring optimizations, so no fault is reported.
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        return manager == null || manager.isIgnoringBatteryOptimizations(pkg);
    }

    /**
     * For each fault, the advice is always saved, the repair result only when a repair id is set
     * and the extras only when present. Example: faults of level 3 and level 1 give mResult 1;
     * level-3 faults alone leave it 0.
     */
    private void saveResult() {
        mResult = 0;
        if (mFoundAbnormalList != null && mFoundAbnormalList.size() > 0) {
            for (AppResult fatStat : mFoundAbnormalList) {
                String faultId = fatStat.getFaultId();
                String repairId = fatStat.getRepairId();
                List<String> faultExtras = fatStat.getFaultExtras();
                int level = fatStat.getLevel();
                if (level == 1) {
                    mResult = 1;
                }
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(module, faultId, fatStat
                        .getAdviceId(), level);
                if (NullUtil.isNotNull(repairId)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultRepairResult(module,
                            faultId, repairId, "", level);
                }
                if (NullUtil.isNotNull(faultExtras)) {
                    DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultDescExtra(module, faultId,
                            faultExtras, level);
                }
            }
            // Both branches write the item result, so an empty fault list still records 0.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, mResult);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(module, mResult);
        }
    }

    /**
     * The light-pulse fault blocks the NAT query, and so does disabled notifications for the
     * package.
     */
    private void notificationCheck() {
        if (!getPulseEnabled(mResolver)) {
            AppResult resultState = new AppResult("847001009", "547001009", 3);
            if (mDetectFlag == 0) {
                resultState.setRepairId(RepairIdMap.getRepairId("847001009"));
            } else {
                resultState.setRepairId("REPAIR_SETTING_NOTEBARLIGHT_SWITCH");
            }
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(resultState);
        }
        if (!getNotificationEnable(WECHATPKG)) {
            AppResult resultState = new AppResult("847001010", "547001010", 1);
            if (mDetectFlag != 0) {
                resultState.setRepairId("REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH");
            }
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(resultState);
            Log.d(TAG, "notification disable");
        }
    }

    /**
     * @param resolver 系统上下文
     * @return true 成功
     */
    private boolean getPulseEnabled(ContentResolver resolver) {
        // Default 0 means an absent setting reads as disabled and produces a fault.
        return Settings.System.getInt(resolver, NOTIFICATION_LIGHT_PULSE, 0) != 0;
    }

    /**
     * 检测允许智能使用流量切换开关
     *
     * @param resolver 系统上下文
     * @return isAutoConnMobileData
     */
    private boolean isAutoConnMobileData(ContentResolver resolver) {
        // Default equals WIFI_TO_PDP_AUTO, so an absent setting passes.
        return Settings.System.getInt(resolver, WIFI_TO_PDP, WIFI_TO_PDP_AUTO) == WIFI_TO_PDP_AUTO;
    }

    /**
     * @param resolver 系统上下文
     * @return true 成功
     */
    private boolean isPowerSavingMode(ContentResolver resolver) {
        // Only a stored value of exactly 4 counts as power saving; the default AS_ON (1) makes an
        // absent setting pass.
        return Settings.System.getInt(resolver, LOW_POWER_MODE, AS_ON) == 4;
    }

    private boolean isSuperSaveingMode() {
        // Read from a system property; absent means false.
        return SystemPropertiesEx.getBoolean(SUPER_POWER_MODE, false);
    }

    /**
     * @param pkg packageName
     * @return 消息通知开关是否开启
     */
    @SuppressLint("WrongConstant")
    private boolean getNotificationEnable(String pkg) {
        // Starts false, so a RemoteException on the newer path leaves notifications treated as
        // disabled.
        boolean enabled = false;
        int uid = -1;
        try {
            ApplicationInfo ai =
                    mContext.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_ACTIVITIES);
            uid = ai.uid;
        } catch (PackageManager.NameNotFoundException e1) {
            Log.d(TAG, pkg + "not found");
        }
        if (CommonUtils.isSupportNewVersion()) {
            IHwNotificationManager sINM = HwNotificationManagerEx.getNotificationManager();
            try {
                enabled = sINM.areNotificationsEnabledForPackage(pkg, uid);
            } catch (RemoteException e) {
                Log.d(TAG, "NotificationManager RemoteException");
            }
        } else {
            // On older systems the notification service binder is fetched by name through
            // ServiceManager and wrapped with INotificationManager.Stub.asInterface by reflection.
            Class<?> classServiceManager = CompatUtils.getClass("android.os.ServiceManager");
            Object oNotifyService = CompatUtils.invokeMethod("getService",
                    classServiceManager, "notification");
            Class<?> classNotificationManager = CompatUtils.getClass("android.app.INotificationManager$Stub");
            Object oAnInterface = CompatUtils.invokeMethod("asInterface", classNotificationManager,
                    oNotifyService);
            enabled = (boolean) CompatUtils.invokeMethod("areNotificationsEnabledForPackage",
                    oAnInterface, pkg, uid);
        }
        return enabled;
    }

    /**
     * @param pkgName pakage name
     * @return true 成功
     */
    private boolean isPkgInstalled(String pkgName) {
        // Flags 0 asks only for basic package info; NameNotFoundException maps to not installed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * A subset of the system-wide checks, used only when the package is missing in mode 0; it
     * leaves isNeedWechatCheck alone because no NAT query follows.
     */
    private void selfCheckSystem() {
        AppResult resultState;
        if (isPowerSavingMode(mResolver)) {
            resultState = new AppResult("847001006", "547001006", 3);
            if (mDetectFlag == 0) {
                resultState.setRepairId(RepairIdMap.getRepairId("847001006"));
            } else {
                resultState.setRepairId("REPAIR_SETTING_BATTSAVE_SWITCH");
            }
            mFoundAbnormalList.add(resultState);
            Log.d(TAG, "isPowerSavingMode true");
        }
        if (isSuperSaveingMode()) {
            Log.d(TAG, "isSuperSaveingMode true");
            mFoundAbnormalList.add(new AppResult("847001005", "547001005", 1));
        }
        if (!getPulseEnabled(mResolver)) {
            resultState = new AppResult("847001009", "547001009", 3);
            if (mDetectFlag == 0) {
                resultState.setRepairId(RepairIdMap.getRepairId("847001009"));
            } else {
                resultState.setRepairId("REPAIR_SETTING_NOTEBARLIGHT_SWITCH");
            }
            mFoundAbnormalList.add(resultState);
        }
        if (!isAutoConnMobileData(mResolver)) {
            Log.d(TAG, "isAutoConnMobileData false");
            AppResult resultState1 = new AppResult("847001002",
                    "547001002", 3);
            if (mDetectFlag != 0) {
                resultState1.setRepairId("REPAIR_SETTING_WLAN_UNAVAILABLE");
            }
            mFoundAbnormalList.add(resultState1);
        }
    }

    /**
     * Each fault except the last one blocks the NAT query; the mobile-data-always-on fault is
     * recorded without clearing isNeedWechatCheck.
     */
    private void msgReceiveCheck() {
        if (isRingtongSizeIsZero()) {
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(new AppResult("847001012", "547001012", 3));
        }
        if (!isDoNotDisturbDisable()) {
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(new AppResult("847001013", "547001013", 1));
        }
        if (!isMsgDoNotDisturbDisable()) {
            isNeedWechatCheck = false;
            mFoundAbnormalList.add(new AppResult("847001014", "547001014", 3));
        }
        if (!isWifiSleepPolicyDisable()) {
            isNeedWechatCheck = false;
            // The fault id depends on the version band; isWifiSleepPolicyDisable returns true
            // outside both bands, so this block always adds one of the two.
            if (Utils.isOverEmuiVersion(ENUI_VERSION_9_X) && Utils.isBelowEmuiVersion(ENUI_VERSION_10_X)) {
                mFoundAbnormalList.add(new AppResult("847001017", "547001017", 3));
            } else if (Utils.isOverEmuiVersion(ENUI_VERSION_8_X) && Utils.isBelowEmuiVersion(ENUI_VERSION_9_X)) {
                mFoundAbnormalList.add(new AppResult("847001015", "547001015", 3));
            }
        }
        if (isMobileDataAlwaysOnDisable()) {
            mFoundAbnormalList.add(new AppResult("847001016", "547001016", 3));
        }
    }

    private boolean isRingtongSizeIsZero() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The ring stream volume is read, and only a value of exactly 0 is a fault.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        return volume == RINGTONG_SIZE_ZERO;
    }

    private boolean isDoNotDisturbDisable() {
        // The zen setting key and its default come from SettingsEx; only a value equal to
        // ZEN_MODE_OFF (0) passes.
        int zenMode = Settings.Global.getInt(mContext.getContentResolver(),
                SettingsEx.Global.getZen_Mode(), SettingsEx.Global.getZenModeOff());
        return zenMode == ZEN_MODE_OFF;
    }

    private boolean isMsgDoNotDisturbDisable() {
        // Passes when the game assistant package is absent; otherwise game_dnd_mode must be 2, and
        // an absent value defaults to 0 and fails.
        return !isPkgInstalled(GAMEASSISTANTPKG) ||
                Settings.Secure.getInt(mContext.getContentResolver(), GAME_DND_MODE, 0)
                        == GAME_MODE_OFF;
    }

    /**
     * 检查wifi睡眠策略是否关闭
     *
     * @return 是否关闭
     */
    public boolean isWifiSleepPolicyDisable() {
        // In the 9.x band the power_saving_on setting must be 0; it defaults to 1, so an absent
        // value fails.
        if (Utils.isOverEmuiVersion(ENUI_VERSION_9_X) && Utils.isBelowEmuiVersion(ENUI_VERSION_10_X)) {
            int power_saving_on = Settings.System.getInt(mContext.getContentResolver(), POWER_SAVING_ON, 1);
            return power_saving_on == 0;
        } else if (Utils.isOverEmuiVersion(ENUI_VERSION_8_X) && Utils.isBelowEmuiVersion(ENUI_VERSION_9_X)) {
            // In the 8.x band the Wi-Fi sleep policy must be NEVER; the default
            // WLAN_ALWAYS_CONNECT is 2, the same value as WIFI_SLEEP_POLICY_NEVER, so an absent
            // value passes.
            int sleepMode = Settings.Global.getInt(mContext.getContentResolver(),
                    Settings.Global.WIFI_SLEEP_POLICY, WLAN_ALWAYS_CONNECT);
            return Settings.Global.WIFI_SLEEP_POLICY_NEVER == sleepMode;
        }
        // Versions outside both bands always pass.
        return true;
    }

    /**
     * 检查移动数据始终开启开关
     *
     * @return 是否需要上报
     */
    private boolean isMobileDataAlwaysOnDisable() {
        // Returns false, meaning no report, on versions over 9 or when the SIM is absent or
        // unknown.
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = mTelephonyManager.getSimState();
        if (Utils.isOverEmuiVersion(9) || simState == TelephonyManager.SIM_STATE_ABSENT ||
                simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            return false;
        } else {
            // Reports only when power_saving_on equals MOBILE_DATA_OFF (1); an absent setting
            // defaults to 0 and is not reported.
            int AlwaysOn = Settings.System.getInt(mContext.getContentResolver(), POWER_SAVING_ON, 0);
            if (AlwaysOn == MOBILE_DATA_OFF) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 微信相关的nat设置
     */
    private void wechatNatCheck() {
        // The flag is set before registering so finishTest() unregisters exactly once. Only
        // senders holding the REPLY_NAT permission can reach the receiver.
        hasWechatCheck = true;
        mFilter = new IntentFilter();
        mFilter.addAction(ACTION_REPLYNAT);
        mContext.registerReceiver(getNatInfoReceiver, mFilter, "com.huawei.pushagent.permission.REPLY_NAT", null);
        sendNotificationToHwpush();
    }

    /**
     * 通知hwpush，发送本地存储的nat信息到此处
     */
    private void sendNotificationToHwpush() {
        // The broadcast is limited to HWPUSH_PACKAGE and to receivers holding PERMISSION_QUERYNAT,
        // and it carries the caller's user id.
        Intent intent = new Intent(ACTION_QUERYNAT);
        intent.putExtra(USERID_STRING, UserHandleEx.myUserId());
        intent.setPackage(HWPUSH_PACKAGE);
        mContext.sendBroadcast(intent, PERMISSION_QUERYNAT);
    }

    private void initWeChatNatCheck() {
        // Called once per reply and appends three entries each time.
        mNetTypes.add(NETTYPE_WIFI);
        mNetTypes.add(NETTYPE_DATA);
        mNetTypes.add(NETTYPE_BASTET);
    }

    /**
     * Pairs names and infos by index and runs only when both lists are the same size. An entry
     * becomes a fault when its stamp is valid and within 15 days, its flag reads true and its best
     * heartbeat is at most 300000. Example: name "wifi0" with info "<10-digit stamp from last
     * week>|TRUE|x|240000" splits into 4 fields, and 240000 <= 300000 adds 847001024.
     */
    private void checkNatTime() {
        if (mNetInfos.size() == mNetNames.size()) {
            for (int i = 0; i < mNetInfos.size(); i++) {
                String tempStr = mNetInfos.get(i);
                if (!TextUtils.isEmpty(tempStr)) {
                    String[] infoValueSplit = tempStr.split("\\|");
                    if (infoValueSplit.length == NETINFO_LEGALLENGTH_FOUR ||
                            infoValueSplit.length == NETINFO_LEGALLENGTH_FIVE) {
                        Date hbTimeDate = convertStampToDate(infoValueSplit[LASTBESTHBTIME_INDEX]);
                        if (hbTimeDate != null) {
                            int bsetHBResult = checkBestHB(infoValueSplit[BESTHB_INDEX]);
                            if (isDateValid(hbTimeDate) &&
                                    checkhasfindBestHB(infoValueSplit[HASFINDBESTHB_INDEX]) &&
                                    bsetHBResult == BESTHBSTATUS_OUTOFTIME) {
                                String errorNetName = mNetNames.get(i);
                                if (TextUtils.isEmpty(errorNetName)) {
                                    // An empty name ends the whole scan, so later entries are not
                                    // examined.
                                    return;
                                } else {
                                    if (errorNetName.startsWith(NETTYPE_WIFI)) {
                                        AppResult resultStateWIFI =
                                                new AppResult("847001024",
                                                        "547001024", 1);
                                        mFoundAbnormalList.add(resultStateWIFI);
                                    }
                                    // The name prefix picks the fault: "wifi" adds the Wi-Fi
                                    // fault, and "data" or "bastet" adds the mobile fault.
                                    if (errorNetName.startsWith(NETTYPE_DATA) ||
                                            errorNetName.startsWith(NETTYPE_BASTET)) {
                                        AppResult resultStateDATA =
                                                new AppResult("847001023",
                                                        "547001023", 1);
                                        mFoundAbnormalList.add(resultStateDATA);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Whole days are computed by integer division by 86400000 ms. Example: 14.9 days old gives 14,
     * which is valid; 15.0 gives 15, which is not. Any time after now is rejected by the second
     * check.
     */
    private boolean isDateValid(Date time) {
        boolean result = false;
        Date currentDate = new Date();
        int distance = (int) ((currentDate.getTime() - time.getTime()) / (THOUSAND * SIXTY *
                SIXTY * TWENTYFOUR));
        if (distance < DEFAULTDAYDISTANCE) {
            result = true;
        } else {
            result = false;
        }
        if (time.getTime() > currentDate.getTime()) {
            result = false;
        }
        return result;
    }

    @Nullable
    private Date convertStampToDate(String stamp) {
        // Accepts only strings of all digits with exactly 13 or 10 of them; anything else,
        // including null or empty, returns null. Example: "1234567890" becomes "1234567890000" and
        // is read as milliseconds.
        Date result = null;
        if (stamp == null || "".equals(stamp)) {
            return result;
        } else {
            Pattern pattern = Pattern.compile(PATTERN_NUM);
            Matcher isNum = pattern.matcher(stamp);
            String tempStrThirteen = String.format(PATTERN_LENGTH, STAMP_LEGALLENGTH_THIRTEEN);
            pattern = Pattern.compile(tempStrThirteen);
            Matcher isLengthThirteen = pattern.matcher(stamp);
            String tempStrTen = String.format(PATTERN_LENGTH, STAMP_LEGALLENGTH_TEN);
            pattern = Pattern.compile(tempStrTen);
            Matcher isLengthTen = pattern.matcher(stamp);
            if (isNum.matches() && (isLengthThirteen.matches() || isLengthTen.matches())) {
                String tempStamp = stamp;
                if (isLengthTen.matches()) {
                    tempStamp = tempStamp + "000";
                }
                long tempL = new Long(tempStamp);
                result = new Date(tempL);
            }
        }
        return result;
    }

    /**
     * @param findBestHB 待检查字符串
     * @return 结果值
     */
    private boolean checkhasfindBestHB(String findBestHB) {
        // True only for a non-empty value equal to "true" ignoring case; "TRUE" passes, and "yes"
        // or empty fails.
        boolean result = true;
        if (TextUtils.isEmpty(findBestHB)) {
            result = false;
        } else if (!findBestHB.toLowerCase(Locale.ENGLISH).equals(TRUE_STRING)) {
            result = false;
        }
        return result;
    }

    /**
     * @param hBTime 待检查字符串
     * @return 结果值
     */
    private int checkBestHB(String hBTime) {
        // Returns -1 for empty, non-digit or int-overflowing input, 2 (out of time) for values up
        // to 300000, and 1 otherwise. Example: "240000" gives 2, "600000" gives 1 and
        // "99999999999" overflows int and gives -1.
        int result = BESTHBSTATUS_INTIME;
        if (TextUtils.isEmpty(hBTime)) {
            result = DEFAULT_INT_VALUE;
        } else {
            Pattern pattern = Pattern.compile(PATTERN_NUM);
            Matcher isNum = pattern.matcher(hBTime);
            if (!isNum.matches()) {
                result = DEFAULT_INT_VALUE;
            } else {
                try {
                    if (Integer.parseInt(hBTime.trim()) <= NAT_TIME_MAX_VALUE) {
                        result = BESTHBSTATUS_OUTOFTIME;
                    } else {
                        result = BESTHBSTATUS_INTIME;
                    }
                } catch (NumberFormatException e) {
                    result = DEFAULT_INT_VALUE;
                }
            }
        }
        return result;
    }

    /**
     * Unregisters only if wechatNatCheck() registered the receiver, because unregistering an
     * unregistered receiver throws IllegalArgumentException. Results are saved after that, so
     * faults from the receiver are included only if they arrived first.
     */
    public void finishTest() {
        if (hasWechatCheck) {
            mNetInfos.clear();
            mNetNames.clear();
            mContext.unregisterReceiver(getNatInfoReceiver);
            hasWechatCheck = false;
        }
        saveResult();
    }

    private void setTestOver(boolean over) {
        // Requires mListener, which startDetection() sets before starting the thread.
        mListener.onTestComplete(over);
    }
}
