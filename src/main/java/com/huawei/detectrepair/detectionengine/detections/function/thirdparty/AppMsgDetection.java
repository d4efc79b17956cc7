/*
 * Detects phone and app settings that can stop third-party apps from receiving messages, and saves
 * each problem found as a fault result. The caller constructs the object, calls
 * initAppMsgDetection, then startAppMsgDetection, waits for the listener's onTestComplete, then
 * calls finishTest and reads getStatusDetection. startAppMsgDetection first walks the fault tree
 * with a validator that sends rule JSON to the per-app checks or to parseJson. It then runs the
 * fixed checks on the package in WECHATPKG and on system settings. Every check appends an
 * AppResult to the shared copy-on-write list mFoundAbnormalList, which saveResult later turns into
 * ResultItems. When mDetectFlag is non-zero and the version allows it, a NAT check asks for NAT
 * data by broadcast and waits up to RECEIVE_BROADCAST_TIMEOUT; either the reply or the timer ends
 * the test.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BadParcelableException;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.provider.SettingsEx;
import com.huawei.detectrepair.detectionengine.detections.function.communication.utils.DetectUtil;
import com.huawei.detectrepair.detectionengine.listener.TaskListenerInterface;
import com.huawei.detectrepair.detectionengine.utils.AppMsgReceiveUtil;
import com.huawei.detectrepair.detectionengine.utils.ThirdPartyUtil;
import com.huawei.detectrepair.detectionengine.utils.UserUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.Item;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.RepairParam;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.AutomaticManagerUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppMsgDetection
 */

public class AppMsgDetection {
    private static final int WIFI_COUNT = 100;

    private static final String TAG = "AppMsgDetection";

    private static final String WECHATPKG = "com.tencent.mm";

    /**
     * The value BigDecimal.compareTo returns when the left operand is smaller.
     */
    private static final int COMPARE_TO_LESS = -1;

    private static final String MAGAZINE_UNLOCK_ENABLE = "magazine_unlock_enabled";

    private static final int MAGAZINE_SCREEN_ENABLE = 1;

    private static final String MAGAZINE_LOCK_SCREEN_PACKAGE_NAME = "com.android.keyguard";

    private static final String MAGAZINE_LOCK_SCREEN_PACKAGE_NAME_NEW = "com.huawei.magazine";

    private static final String ENABLE_MAGAZINE_FEATURE = "enable_magazinelock_feature";

    private static final int INVALID_MAGAZINE_STATUS = -1;

    private static final int OTHER_SCREEN_MAGAZINE = 0;

    private static final int ZEN_MODE_OFF = 0;

    private static final int MOBILE_DATA_ON = 0;

    private static final int MOBILE_DATA_OFF = 1;
    /**
     * Upper bound for the best-heartbeat field of a NAT record; parseJson can replace it through
     * mNatTimeMaxValue.
     */
    private static final int NAT_TIME_MAX_VALUE_DEFAULT = 210000;
    /**
     * Delay in milliseconds passed to Timer.schedule: 11000 ms, so the test ends 11 seconds after
     * the NAT request if no reply arrives.
     */
    private static final long RECEIVE_BROADCAST_TIMEOUT = 11000L;

    /**
     * THOUSAND, SIXTY, SIXTY and TWENTYFOUR multiply to 86,400,000 ms per day in isDateValid,
     * which still fits in an int.
     */
    private static final int THOUSAND = 1000;

    private static final int DEFAULT_SCREEN_MAGAZINE = 1;
    private static final String REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH =
        "REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH";

    private static final String REPAIR_SETTING_DATA_SAVER_APPS_SWITCH =
        "REPAIR_SETTING_DATA_SAVER_APPS_SWITCH";

    private static final String TREE_TAG = "Application";

    private static final String APP_LOCK_LIST = "app_lock_list";
    /**
     * suppower_mode
     */
    private static final String SUPER_POWER_MODE = "sys.super_power_save";
    private static final int SIXTY = 60;
    private static final int TWENTYFOUR = 24;

    private static final int ENUI_VERSION_9_X = 9;
    private static final int ENUI_VERSION_8_X = 8;

    /**
     * Compared through BigDecimal in systemSettingsCheck; versions below this value skip the NAT
     * check.
     */
    private static final double VERSION_9_1_1 = 9.11;

    private static final String POWER_SAVING_ON = "power_saving_on";

    private static final int DEFAULT_INT_VALUE = -1;

    /**
     * A timestamp of 10 digits is read as seconds and one of 13 digits as milliseconds;
     * convertStampToDate rejects every other length.
     */
    private static final int STAMP_LEGALLENGTH_TEN = 10;

    private static final int STAMP_LEGALLENGTH_THIRTEEN = 13;

    /**
     * A NAT record counts only if its timestamp is fewer than this many whole days old.
     */
    private static final int DEFAULTDAYDISTANCE = 15;

    /**
     * Field positions inside a "|"-separated NAT record: 0 is the last best-heartbeat time, 1 is
     * the found flag, and 3 is the best-heartbeat value.
     */
    private static final int BESTHB_INDEX = 3;

    private static final int LASTBESTHBTIME_INDEX = 0;

    private static final int LIST_INIT_SIZE = 16;

    private static final int HASFINDBESTHB_INDEX = 1;

    /**
     * Only NAT records that split into exactly four or five fields are examined.
     */
    private static final int NETINFO_LEGALLENGTH_FOUR = 4;

    private static final int NETINFO_LEGALLENGTH_FIVE = 5;

    /**
     * Results of checkBestHb; it returns DEFAULT_INT_VALUE when the field is not a plain number.
     */
    private static final int BESTHBSTATUS_INTIME = 1;
    private static final int BESTHBSTATUS_OUTOFTIME = 2;
    /**
     * Appended to a 10-digit seconds stamp to turn it into milliseconds.
     */
    private static final String STAMP_TYPE = "000";
    /**
     * Matches digits only, including the empty string; callers reject empty input before using it.
     */
    private static final String PATTERN_NUM = "^[0-9]*$";
    private static final String NETTYPE_WIFI = "wifi";
    private static final String NETTYPE_DATA = "data";
    private static final String NETTYPE_BASTET = "bastet";
    /**
     * Format template; String.format with 13 gives a pattern matching exactly 13 digits.
     */
    private static final String PATTERN_LENGTH = "^\\d{%s}$";
    private static final String TRUE_STRING = "true";
    private static final String JSON_PKG_NAME = "pkgName";
    private static final String JSON_PKG_NAMES = "pkgNames";
    private static final String JSON_MAX_NAT_TIME = "maxNatTime";
    private static final String ALL_NETINFO_NETINFO = "netInfo";
    private static final String ALL_NETINFO_NETNAME = "netName";
    private static final String COM_HUAWEI_PUSHAGENT_PERMISSION_REPLY_NAT =
        "com.huawei.pushagent.permission.REPLY_NAT";
    /**
     * The NAT reply broadcast; networkNatCheck registers the receiver with the permission above,
     * so only senders holding that permission reach it.
     */
    private static final String ACTION_REPLYNAT = "com.huawei.android.push.intent.REPLY_NAT";
    // fault item array
    private static final String[] FAULT_ID_ITEMS = {"847001039", "847001040", "847001041",
        "847001065"};

    /**
     * Fault ids that trigger parseJson in the validator instead of a per-app check.
     */
    private static final String[] FAULT_IDNETWORK_NAT_ITEMS =
        {"847001024", "847001023"};

    /**
     * Check whether network NAT
     */
    private volatile boolean mIsNetworkNatChecked = false;
    /**
     * Check whether NAT receive timeout
     */
    private volatile boolean mIsReceiveNatCheckTimeout = false;
    private FaultTreeInstance mFtInstance;
    /**
     * Zero selects the self-detection paths, which use RepairIdMap repair ids, add extra checks on
     * the WECHATPKG package and end the test early. Any other value adds fixed repair ids and the
     * message-receive and NAT checks.
     */
    private int mDetectFlag;
    private Context mContext;
    /**
     * Set by saveResult: 1 if any saved item has level 1, otherwise 0.
     */
    private int mResult;
    private ContentResolver mResolver;
    private TaskListenerInterface mListener;
    /**
     * Starts at NAT_TIME_MAX_VALUE_DEFAULT. parseJson may overwrite it during the fault-tree walk,
     * which runs before networkNatCheck.
     */
    private int mNatTimeMaxValue;
    private String mModule;
    // save found abnormal item
    private List<AppResult> mFoundAbnormalList =
        new CopyOnWriteArrayList<>(new ArrayList<AppResult>(LIST_INIT_SIZE));
    /**
     * Replaced in stopDetectionWhenNatCheckTimeOut, because a cancelled Timer cannot schedule
     * again. The receiver cancels whichever instance is current.
     */
    private Timer mTimer;
    private IntentFilter mFilter;
    /**
     * Set on the fault tree only while startAppMsgDetection walks it. Findings go into
     * mFoundAbnormalList, not into the return value.
     */
    private InterfaceRuleValidator mInterfaceRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String jsonStr) {
            // The single-argument variant never reports a fault.
            return false;
        }

        @Override
        public boolean validateFault(String codeRuleJsonStr, String faultId, String adviceId) {
            if (Arrays.asList(FAULT_ID_ITEMS).contains(faultId)) {
                return checkAppMsgReceive(codeRuleJsonStr, faultId, adviceId);
            } else if (Arrays.asList(FAULT_IDNETWORK_NAT_ITEMS).contains(faultId)) {
                Log.i(TAG, "checkNetworkNatCheck");
                // Only reads maxNatTime into mNatTimeMaxValue; the NAT check itself runs later
                // from systemSettingsCheck.
                parseJson(codeRuleJsonStr);
            }
            // Both branches return false, so the fault tree records nothing itself for these ids.
            return false;
        }
    };
    /**
     * Handles the NAT reply sent after networkNatCheck. Each path that gives up calls setTestOver,
     * so the listener is told the test is over whatever the payload holds.
     */
    private BroadcastReceiver mGetNatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    Log.e(TAG, "intent is null");
                    return;
                }
                Log.i(TAG, "Receive nat info.");

                // After the timer has already ended the test, a late reply is dropped so that
                // completion is not reported twice.
                if (mIsReceiveNatCheckTimeout) {
                    Log.d(TAG, "Network NAT check has set timeout by timer, do nothing.");
                    return;
                }

                // Stop timer
                mTimer.cancel();
                ArrayList<String> netNameList;
                ArrayList<String> netInfoList;
                // Reading the extras unparcels the intent; bad parcel data raises
                // BadParcelableException, which the outer catch handles.
                try {
                    netInfoList = intent.getStringArrayListExtra(ALL_NETINFO_NETINFO);
                    netNameList = intent.getStringArrayListExtra(ALL_NETINFO_NETNAME);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Catch error
                    Log.e(TAG, "netInfo or netName error");
                    setTestOver(true);
                    return;
                }
                // Both lists are needed because checkNatTime pairs them by index.
                if ((null == netNameList) || (netInfoList == null)) {
                    Log.e(TAG, "the intent not contain the key:" + "netName" + "or "
                        + "netInfo");
                    setTestOver(true);
                    return;
                }
                // checkNatTime reports completion itself.
                checkNatTime(netInfoList, netNameList);
            } catch (BadParcelableException exception) {
                Log.e(TAG, "the intent get BadParcelableException!");
                setTestOver(true);
            }
        }
    };

    /**
     * contruct method
     *
     * @param context   context
     * @param detecTion detecTion
     * @param faultTreeInstance fault tree instance
     */
    public AppMsgDetection(Context context, int detecTion, FaultTreeInstance faultTreeInstance) {
        // The NAT limit starts at its default so the NAT check still works when no rule JSON
        // supplies maxNatTime.
        mNatTimeMaxValue = NAT_TIME_MAX_VALUE_DEFAULT;
        mFtInstance = faultTreeInstance;
        mTimer = new Timer();
        mContext = context;
        mDetectFlag = detecTion;
        mModule = "ThirdPartyApp";
    }

    /**
     * init method
     *
     * @param listener listener
     */
    public void initAppMsgDetection(TaskListenerInterface listener) {
        // Must run before startAppMsgDetection: the checks use mResolver and setTestOver uses
        // mListener.
        mListener = listener;
        mResolver = mContext.getContentResolver();
        // Clears findings from an earlier run so that each run saves only its own results.
        mFoundAbnormalList.clear();
        // Loads the map that the self-detection paths query through RepairIdMap.getRepairId.
        RepairIdMap.initRepairMap(mContext);
    }

    /**
     * Start detect the application message receing
     */
    public void startAppMsgDetection() {
        // The validator is set only for the walk and cleared afterwards, so later walks of the
        // same tree do not call back into this object.
        if (mFtInstance != null) {
            mFtInstance.setInterfaceRuleValidator(mInterfaceRuleValidator);
            mFtInstance.getNormalDetectionResult(TREE_TAG);
            mFtInstance.setInterfaceRuleValidator(null);
        }

        // Runs after the tree walk so that parseJson has already set mNatTimeMaxValue when
        // systemSettingsCheck reaches networkNatCheck.
        wechatSettingsCheck();
        systemSettingsCheck();
    }

    /**
     * Check the third application message receive
     *
     * @param codeRuleJsonStr the code rule json string
     * @param faultId fault id
     * @param adviceId advice id
     * @return whether an abnormal item was found
     */
    public boolean checkAppMsgReceive(String codeRuleJsonStr, String faultId, String adviceId) {
        Log.d(TAG, "json=" + codeRuleJsonStr + ", faultId=" + faultId + ", adviceId=" + adviceId);

        // Collects the packages from the rule that are installed. Only these are checked further,
        // and an empty result returns false.
        List<String> installedAppList = new ArrayList<>(LIST_INIT_SIZE);
        try {
            JSONObject jsonObject = new JSONObject(codeRuleJsonStr);
            // Rule JSON is expected as {"pkgNames":[{"pkgName":...},...]}; without that key no app
            // is checked.
            if (!jsonObject.has(JSON_PKG_NAMES)) {
                return false;
            }
            JSONArray jsonArray = jsonObject.optJSONArray(JSON_PKG_NAMES);
            int len = jsonArray.length();
            if (len <= 0) {
                return false;
            }

            // Check whether third app is installed
            for (int index = 0; index < len; index++) {
                JSONObject object = jsonArray.optJSONObject(index);
                String pkgName = object.optString(JSON_PKG_NAME);
                if (ThirdPartyUtil.isPkgInstalled(mContext, pkgName)) {
                    installedAppList.add(pkgName);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "checkAppMsgReceive JSONException");
        }

        if (installedAppList.size() <= 0) {
            Log.d(TAG, "None third app installed in fat codeRule json obj.");
            return false;
        }

        // Each fault id in FAULT_ID_ITEMS selects one check by array position. The data-usage
        // check is skipped on Wi-Fi-only devices, and any other id returns false.
        if (FAULT_ID_ITEMS[0].equals(faultId)) {
            return checkAppBatteryOptimization(installedAppList, faultId, adviceId);
        } else if (FAULT_ID_ITEMS[1].equals(faultId) && !DetectUtil.isWifiOnly(mContext)) {
            return checkAppDataUsageRestriction(installedAppList, faultId, adviceId);
        } else if (FAULT_ID_ITEMS[2].equals(faultId)) {
            return checkAppNotificationTurnOff(installedAppList, faultId, adviceId);
        } else if (FAULT_ID_ITEMS[3].equals(faultId)) {
            return checkAppLock(installedAppList, faultId, adviceId);
        }
        return false;
    }

    /**
     * Check whether app lock
     *
     * @param pkgList pkg name
     * @return boolean
     */
    public boolean checkAppLock(List<String> pkgList, String faultId, String adviceId) {
        // Adds one level-3 result for each listed package found in the app_lock_list secure
        // setting, matched by a substring test on the stored text. Packages without a readable app
        // name are skipped.
        if (NullUtil.isNull(pkgList)) {
            return false;
        }
        String cacheLockPackages = Settings.Secure.getString(mResolver, APP_LOCK_LIST);
        if (NullUtil.isNull(cacheLockPackages)) {
            return false;
        }
        boolean isAppLocked = false;
        for (String pkgName : pkgList) {
            // check app lock or not
            if (cacheLockPackages.contains(pkgName)) {
                String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkgName);
                if (TextUtils.isEmpty(appName)) {
                    continue;
                }
                AppResult appResult = new AppResult(faultId, adviceId, 3);
                appResult.addFaultExtra(appName);
                appResult.addAdviceExtra(appName);
                mFoundAbnormalList.add(appResult);
                isAppLocked = true;
            }
        }
        return isAppLocked;
    }

    /**
     * Battery Optimization
     *
     * @param pkgList package names
     * @return whether an app without ignored battery optimization was found
     */
    public boolean checkAppBatteryOptimization(List<String> pkgList, String faultId,
        String adviceId) {
        // Adds a level-1 result for each package not exempt from battery optimization. The app
        // name fills the fault text and both advice parameters.
        if (NullUtil.isNull(pkgList)) {
            return false;
        }
        boolean isAbnormalFound = false;
        for (String pkgName : pkgList) {
            if (AppMsgReceiveUtil.isIgnoringBatteryOptimizations(mContext, pkgName)) {
                continue;
            }
            String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkgName);
            if (TextUtils.isEmpty(appName)) {
                Log.e(TAG, "Battery opt can't get app name from pkgName:" + pkgName);
                continue;
            }
            AppResult appResult = new AppResult(faultId, adviceId, 1);
            appResult.addFaultExtra(appName);
            String[] adviceParas = {appName, appName};
            appResult.addAdviceList(Arrays.asList(adviceParas));
            mFoundAbnormalList.add(appResult);
            Log.d(TAG, "Add battery opt fault for app:" + appName);
            isAbnormalFound = true;
        }
        return isAbnormalFound;
    }

    /**
     * Network data usage limit
     *
     * @param pkgList pkgList
     * @return whether an app without metered network access was found
     */
    public boolean checkAppDataUsageRestriction(List<String> pkgList, String faultId,
        String adviceId) {
        if (NullUtil.isNull(pkgList)) {
            return false;
        }
        boolean isAbnormalFound = false;
        for (String pkgName : pkgList) {
            // Packages allowed on metered networks are fine; the others get a level-3 result with
            // the data-saver repair id.
            if (AppMsgReceiveUtil.hasMeteredNetworkAccess(mContext, pkgName)) {
                continue;
            }
            String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkgName);
            if (TextUtils.isEmpty(appName)) {
                Log.e(TAG, "Metered network access can't get app name from pkgName:" + pkgName);
                continue;
            }
            AppResult appResult = new AppResult(faultId, adviceId, 3);
            appResult.addFaultExtra(appName);
            String[] adviceParas = {appName, appName};
            appResult.addAdviceList(Arrays.asList(adviceParas));
            appResult.setRepairId(REPAIR_SETTING_DATA_SAVER_APPS_SWITCH);
            mFoundAbnormalList.add(appResult);
            Log.d(TAG, "Add Metered network access fault for app:" + appName);
            isAbnormalFound = true;
        }
        return isAbnormalFound;
    }

    /**
     * Turn off notifications for application
     *
     * @param pkgList pkgList
     * @return whether an app with disabled notifications was found
     */
    public boolean checkAppNotificationTurnOff(List<String> pkgList, String faultId,
        String adviceId) {
        if (NullUtil.isNull(pkgList)) {
            return false;
        }
        // One RepairParam is shared by every result from this call. Each flagged package adds an
        // Item, so each result carries the full list. Example: if notifications are off for apps A
        // and B, both results hold items A and B.
        RepairParam repairParam = new RepairParam();
        repairParam.setType("APP");
        repairParam.setValue("ON");
        // Results are held back until the loop ends, then added to mFoundAbnormalList together
        // with the finished shared parameter.
        List<AppResult> notificationList = new ArrayList<>(pkgList.size());
        boolean isAbnormalFound = false;
        // Packages whose notifications are enabled, or whose app name cannot be read, add nothing.
        for (String pkgName : pkgList) {
            if (isNotificationEnable(pkgName)) {
                continue;
            }
            String appName = ThirdPartyUtil.getAppNameByPkgName(mContext, pkgName);
            if (TextUtils.isEmpty(appName)) {
                Log.e(TAG, "Notification can't get app name from pkgName:" + pkgName);
                continue;
            }
            AppResult appResult = new AppResult(faultId, adviceId, 1);
            appResult.addFaultExtra(appName);
            String[] adviceParas = {appName, appName};
            appResult.addAdviceList(Arrays.asList(adviceParas));
            appResult.setRepairId(REPAIR_SETTING_ALLOW_NOTIFICATIONS_SWITCH);
            Item item = new Item();
            item.setItemVal(pkgName);
            repairParam.addItem(item);
            appResult.setRepairParam(repairParam);
            notificationList.add(appResult);
            Log.d(TAG, "Add notification fault for app:" + appName);
            isAbnormalFound = true;
        }

        for (AppResult result : notificationList) {
            result.setRepairParam(repairParam);
            mFoundAbnormalList.add(result);
        }
        return isAbnormalFound;
    }

    /**
     * Does nothing unless the WECHATPKG package is installed. It flags missing background data
     * access (level 1) and auto-start being on (level 3), then runs selfDetectionWechatCheck.
     */
    private void wechatSettingsCheck() {
        if (!ThirdPartyUtil.isPkgInstalled(mContext, WECHATPKG)) {
            return;
        }

        // background data usage permission
        if (!AppMsgReceiveUtil.hasBackgroundDataAccess(mContext, WECHATPKG)) {
            Log.d(TAG, "hasBackgroundDataAccess false");
            AppResult appResult =
                new AppResult("847001003", "547001003", 1);
            // Repair ids are attached only outside self-detection.
            if (mDetectFlag != 0) {
                appResult.setRepairId("REPAIR_SETTING_NETWORKED_APPS_SWITCH");
            }
            mFoundAbnormalList.add(appResult);
        }

        // check app startup
        if (AutomaticManagerUtils.isAutomaticStartManager(WECHATPKG)) {
            Log.d(TAG, "app startup is true");
            AppResult appResult = new AppResult("847001008", "547001008",
                3);
            if (mDetectFlag != 0) {
                appResult.setRepairId("REPAIR_SETTING_LAUNCH_APPS_SWITCH");

                // The auto-start repair targets this one package and sets it to OFF.
                RepairParam repairParam = new RepairParam();
                repairParam.setType("APP");
                repairParam.setValue("OFF");
                Item item = new Item();
                item.setItemVal(WECHATPKG);
                repairParam.addItem(item);
                appResult.setRepairParam(repairParam);
            }
            mFoundAbnormalList.add(appResult);
        }
        selfDetectionWechatCheck();
    }

    private void selfDetectionWechatCheck() {
        // These three per-app checks run only in self-detection (flag 0), with no repair ids.
        // Outside it, the same concerns come from the fault-tree rules.
        if (mDetectFlag != 0) {
            return;
        }

        // battery optimization for app
        if (!AppMsgReceiveUtil.isIgnoringBatteryOptimizations(mContext, WECHATPKG)) {
            mFoundAbnormalList.add(new AppResult("847001004", "547001004",
                1));
            Log.d(TAG, "Self detection, Add battery opt fault for wechat.");
        }


        if (!AppMsgReceiveUtil.hasMeteredNetworkAccess(mContext, WECHATPKG)) {
            mFoundAbnormalList.add(new AppResult("847001007", "547001007",
                3));
            Log.d(TAG, "Self detection, Add Metered network access fault for wechat.");
        }

        if (!isNotificationEnable(WECHATPKG)) {
            mFoundAbnormalList.add(new AppResult("847001010", "547001010",
                1));
            Log.d(TAG, "Self detection, Add notification fault for wechat.");
        }
    }

    /**
     * The order matters: the three common checks run first. Self-detection then ends the test at
     * once. Otherwise msgReceiveCheck runs and, if the version allows it, the asynchronous NAT
     * check, which ends the test later.
     */
    private void systemSettingsCheck() {
        // auto network switch
        networkSettingsCheck();

        // power_saving_on,SUPER_POWER_MODE
        performanceCheck();

        // pulse_light_enable
        notificationCheck();

        if (mDetectFlag == 0) {
            setTestOver(true);
            return;
        }

        msgReceiveCheck();

        // Example: a reported version of 9.0 compares as -1 against 9.11, so the test ends here. A
        // value of 9.11 converts the same way on both sides, compares as 0 and goes on to the NAT
        // check.
        double currentVersion = CommonUtils.getEmuiVersion();
        if (new BigDecimal(currentVersion).compareTo(new BigDecimal(VERSION_9_1_1))
            == COMPARE_TO_LESS) {
            Log.d(TAG, "current EMUI version is less than EMUI9.1.1");
            setTestOver(true);
            return;
        }

        networkNatCheck();
    }

    private void networkSettingsCheck() {
        // check auto current mobile data
        if (!AppMsgReceiveUtil.isAutoConnMobileData(mContext)) {
            // Auto-connect for mobile data being off is reported only when a SIM card is present.
            if (AppMsgReceiveUtil.hasSimCard(mContext)) {
                Log.d(TAG, "isAutoConnMobileData false");
                AppResult appResult =
                    new AppResult("847001002", "547001002", 3);
                if (mDetectFlag != 0) {
                    appResult.setRepairId("REPAIR_SETTING_WLAN_UNAVAILABLE");
                }
                mFoundAbnormalList.add(appResult);
            }
        }
    }

    private void performanceCheck() {
        // The fault id depends on CommonUtils.isPowerSavingMode. Self-detection looks up the
        // repair id for that fault id in RepairIdMap. Otherwise a fixed repair id is set only when
        // CommonUtils.isSupportNewVersion is true.
        if (AppMsgReceiveUtil.isPowerSavingMode(mContext)) {
            AppResult appResult;
            if (CommonUtils.isPowerSavingMode()) {
                appResult = new AppResult("847001006", "547001006", 3);
            } else {
                appResult = new AppResult("847001074", "547001074", 3);
            }
            if (mDetectFlag == 0) {
                if (CommonUtils.isPowerSavingMode()) {
                    appResult.setRepairId(RepairIdMap.getRepairId("847001006"));
                } else {
                    appResult.setRepairId(RepairIdMap.getRepairId("847001074"));
                }
            } else {
                if (CommonUtils.isSupportNewVersion()) {
                    appResult.setRepairId("REPAIR_SETTING_BATTSAVE_SWITCH");
                }
            }
            mFoundAbnormalList.add(appResult);
            Log.d(TAG, "isPowerSavingMode true");
        }
        // The super power save system property adds a level-1 result with no repair id.
        if (isSuperSaveingMode()) {
            Log.d(TAG, "isSuperSaveingMode true");
            mFoundAbnormalList.add(new AppResult("847001005", "547001005",
                1));
        }
    }

    /**
     * Turns every AppResult into a ResultItem in list order and adds it under mModule to the saver
     * chosen by mDetectFlag, then records mResult as the outcome of the test item. Repair id,
     * extras and repair param are copied only when present.
     */
    private void saveResult() {
        // Reset on each call so that the result reflects only the current list.
        mResult = 0;
        if (mFoundAbnormalList != null && mFoundAbnormalList.size() > 0) {
            for (AppResult app : mFoundAbnormalList) {
                String faultId = app.getFaultId();
                String adviceId = app.getAdviceId();
                int level = app.getLevel();
                // Level 1 marks the whole test as failed; level 3 items are saved but leave
                // mResult at 0.
                if (level == 1) {
                    mResult = 1;
                }

                ResultItem resultItem = new ResultItem(faultId);
                resultItem.setAdviceId(adviceId);
                resultItem.setLevel(level);
                String repairId = app.getRepairId();
                if (!NullUtil.isNull(repairId)) {
                    resultItem.addRepairAdvice(repairId, "");
                }
                List<String> faultExtras = app.getFaultExtras();
                if (!NullUtil.isNull(faultExtras)) {
                    resultItem.setFaultExtraParas(faultExtras);
                }
                List<String> adviceExtras = app.getAdviceExtras();
                if (!NullUtil.isNull(adviceExtras)) {
                    resultItem.addAdviceExtra(adviceId, adviceExtras);
                }
                resultItem.setRepairParam(app.getRepairParam());
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultItem(mModule, resultItem);
            }
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(mModule, mResult);
        }
    }

    /**
     * If the pulse notification light is off, adds a level-3 result. The repair id comes from
     * RepairIdMap in self-detection and is a fixed id otherwise.
     */
    private void notificationCheck() {
        // pulse_light_enable
        if (!AppMsgReceiveUtil.getPulseEnabled(mContext)) {
            AppResult appResult =
                new AppResult("847001009", "547001009", 3);
            if (mDetectFlag == 0) {
                appResult.setRepairId(RepairIdMap.getRepairId("847001009"));
            } else {
                appResult.setRepairId("REPAIR_SETTING_NOTEBARLIGHT_SWITCH");
            }
            mFoundAbnormalList.add(appResult);
        }
    }

    /**
     * Reads the super power save system property; false when it is not set.
     */
    private boolean isSuperSaveingMode() {
        return SystemPropertiesEx.getBoolean(SUPER_POWER_MODE, false);
    }

    private boolean isNotificationEnable(String pkgName) {
        return CommonUtils.isNotificationEnable(mContext, pkgName);
    }

    /**
     * Runs only outside self-detection. Each failing condition adds its own result, and only the
     * do-not-disturb finding is level 1.
     */
    private void msgReceiveCheck() {
        // ringtone
        if (AppMsgReceiveUtil.isRingtongSizeIsZero(mContext)) {
            mFoundAbnormalList.add(new AppResult("847001012", "547001012",
                3));
        }

        // don't disturb mode
        if (!isDoNotDisturbDisable()) {
            mFoundAbnormalList.add(new AppResult("847001013", "547001013",
                1));
        }
        // notificaton policy access
        if (!AppMsgReceiveUtil.isMsgDoNotDisturbDisable(mContext)) {
            mFoundAbnormalList.add(new AppResult("847001014", "547001014",
                3));
        }

        // When the Wi-Fi sleep policy check fails, the version chooses which fault is added.
        if (!AppMsgReceiveUtil.isWifiSleepPolicyDisable(mContext)) {
            // When the screen is off, the network of the mobile phone is disconnected
            addAbnormalByEmuiVersion();
        }

        // See isMobileDataAlwaysOnDisable for the conditions.
        if (isMobileDataAlwaysOnDisable()) {
            // Mobile data is always enabled
            mFoundAbnormalList.add(new AppResult("847001016", "547001016",
                3));
        }

        if (!AppMsgReceiveUtil.isOpenLockedScreenNotify(mContext)) {
            // Smart alert reminders.
            mFoundAbnormalList.add(new AppResult("847001062", "547001062",
                3));
        }

        if (AppMsgReceiveUtil.isOpenFaceRecognition(mContext)) {
            // Face recognition is turned on
            mFoundAbnormalList.add(new AppResult("847001063", "547001063",
                3));
        }

        // Other screen magazine lock is enable or not
        if (isOtherScreenMagazine()) {
            mFoundAbnormalList.add(new AppResult("847001064", "547001064",
                3));
        }
    }

    /**
     * True only when the magazine lock screen is available and the global setting
     * ENABLE_MAGAZINE_FEATURE is 0. An unset value reads as 1 and is not flagged.
     */
    private boolean isOtherScreenMagazine() {
        // Other screen magazine lock is enable or not
        if (!isMagazineAvailable()) {
            return false;
        }
        return Settings.Global.getInt(mResolver, ENABLE_MAGAZINE_FEATURE,
            DEFAULT_SCREEN_MAGAZINE) == OTHER_SCREEN_MAGAZINE;
    }

    /**
     * Available only if either magazine package is installed, the user is an admin, and the global
     * MAGAZINE_UNLOCK_ENABLE setting is 1. An unset value reads as -1, which counts as
     * unavailable.
     */
    private boolean isMagazineAvailable() {
        // Magazine lock screen exists in system ?
        if (!ThirdPartyUtil.isPkgInstalled(mContext, MAGAZINE_LOCK_SCREEN_PACKAGE_NAME_NEW) &&
            !ThirdPartyUtil.isPkgInstalled(mContext, MAGAZINE_LOCK_SCREEN_PACKAGE_NAME)) {
            return false;
        }
        // Is not Admin user ?
        if (!UserUtil.isAdminUser(mContext)) {
            return false;
        }
        // magazine screen don't support ?
        return Settings.Global.getInt(mResolver, MAGAZINE_UNLOCK_ENABLE, INVALID_MAGAZINE_STATUS)
            == MAGAZINE_SCREEN_ENABLE;
    }

    /**
     * Versions above 9 add one fault, versions above 8 and below 9 add another, and all other
     * versions add nothing.
     */
    private void addAbnormalByEmuiVersion() {
        if (Utils.isOverEmuiVersion(ENUI_VERSION_9_X)) {
            mFoundAbnormalList.add(new AppResult("847001017", "547001017",
                3));
        } else if (Utils.isOverEmuiVersion(ENUI_VERSION_8_X) && Utils
            .isBelowEmuiVersion(ENUI_VERSION_9_X)) {
            mFoundAbnormalList.add(new AppResult("847001015", "547001015",
                3));
        } else {
            Log.d(TAG, "version not support");
        }
    }

    /**
     * Reads the zen mode global setting, defaulting to the off value when unset, and returns true
     * only for 0.
     */
    private boolean isDoNotDisturbDisable() {
        return Settings.Global.getInt(mContext.getContentResolver(),
            SettingsEx.Global.getZen_Mode(), SettingsEx.Global.getZenModeOff()) == ZEN_MODE_OFF;
    }

    /**
     * True only when isOverEmuiVersion(9) is false, the SIM state is neither absent nor unknown,
     * and the POWER_SAVING_ON system setting reads 1. An unset setting reads 0.
     */
    private boolean isMobileDataAlwaysOnDisable() {
        TelephonyManager telephonyManager = null;
        if (mContext
            .getSystemService(Context.TELEPHONY_SERVICE) instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        }

        // Without a TelephonyManager the state stays unknown, which makes the method return false.
        int slotState = TelephonyManager.SIM_STATE_UNKNOWN;
        if (telephonyManager != null) {
            slotState = telephonyManager.getSimState();
        }
        return !Utils.isOverEmuiVersion(ENUI_VERSION_9_X) && slotState != TelephonyManager.SIM_STATE_ABSENT && slotState != TelephonyManager.SIM_STATE_UNKNOWN
            && Settings.System.getInt(mContext.getContentResolver(), POWER_SAVING_ON, MOBILE_DATA_ON) == MOBILE_DATA_OFF;
    }

    /**
     * Starts the asynchronous part of the test: the reply goes to mGetNatInfoReceiver and the
     * timer enforces the timeout. Completion is reported later from whichever fires first.
     */
    private void networkNatCheck() {
        // Set before registering so that finishTest knows it must unregister the receiver.
        mIsNetworkNatChecked = true;
        mFilter = new IntentFilter();
        mFilter.addAction(ACTION_REPLYNAT);
        mContext.registerReceiver(mGetNatInfoReceiver, mFilter,
            COM_HUAWEI_PUSHAGENT_PERMISSION_REPLY_NAT, null);
        // The receiver is registered before the request is sent, so a quick reply is not missed.
        AppMsgReceiveUtil.sendNotificationToHwpush(mContext);
        // Starts the timeout after sending, so the 11 seconds are counted from the request.
        stopDetectionWhenNatCheckTimeOut();
    }

    /**
     * Reads maxNatTime as a decimal string. A missing or empty value, bad JSON or a non-numeric
     * string leaves mNatTimeMaxValue as it was, 210000 unless changed earlier.
     */
    private void parseJson(String codeRuleJsonStr) {
        try {
            JSONObject obj = new JSONObject(codeRuleJsonStr);

            // get maxNatTime
            String natstr = obj.optString(JSON_MAX_NAT_TIME);
            // if value is empty
            if (!TextUtils.isEmpty(natstr)) {
                mNatTimeMaxValue = Integer.parseInt(natstr);
                Log.i(TAG, "mNatTimeMaxValue " + mNatTimeMaxValue);
            }
        } catch (JSONException e) {
            // catch exception
            Log.e(TAG, "checkNetworkNatCheck JSONException");
        } catch (NumberFormatException e) {
            // catch exception
            Log.e(TAG, "NumberFormat error");
        }
    }

    /**
     * After RECEIVE_BROADCAST_TIMEOUT ms on the timer thread, marks the NAT check as timed out and
     * ends the test. The receiver checks that flag so a late reply is ignored.
     */
    private void stopDetectionWhenNatCheckTimeOut() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "Stop detection after receive broadcast from hwpush timeout.");
                mIsReceiveNatCheckTimeout = true;
                setTestOver(true);
            }
        };
        // Cancels the Timer from the constructor or an earlier run before replacing it.
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(task, RECEIVE_BROADCAST_TIMEOUT);
    }

    /**
     * Check the NAT info of each network and record the networks whose best heartbeat is out of time
     */
    private void checkNatTime(ArrayList<String> netInfoArray, ArrayList<String> netNameArray) {
        // Record i of netInfo belongs to network name i. Lists of different sizes end the test
        // with no NAT findings.
        int len = netInfoArray.size();
        if (len != netNameArray.size()) {
            Log.e(TAG, "NAT net info number not equals name number.");
            setTestOver(true);
            return;
        }
        for (int index = 0; index < len; index++) {
            String netInfo = netInfoArray.get(index);
            if (TextUtils.isEmpty(netInfo)) {
                continue;
            }
            // Example record "<13-digit stamp>|true|x|200000" splits into four fields. If the
            // stamp is under 15 days old and mNatTimeMaxValue is the default 210000, then 200000 ≤
            // 210000 gives status 2 and a finding is recorded.
            String[] netInfoParam = netInfo.split("\\|");
            if ((netInfoParam.length == NETINFO_LEGALLENGTH_FOUR)
                || (netInfoParam.length == NETINFO_LEGALLENGTH_FIVE)) {
                if (netInfoParam.length <= BESTHB_INDEX) {
                    continue;
                }
                // Records with an unreadable timestamp are skipped.
                Date stampData = convertStampToDate(netInfoParam[LASTBESTHBTIME_INDEX]);
                if (stampData == null) {
                    continue;
                }
                int besthbstatus = checkBestHb(netInfoParam[BESTHB_INDEX]);
                // A record yields a finding only when all three hold: its date is valid, field 1
                // is "true", and checkBestHb returns BESTHBSTATUS_OUTOFTIME.
                if (!isDateValid(stampData) || !checkhasfindBestHb(
                    netInfoParam[HASFINDBESTHB_INDEX]) || besthbstatus != BESTHBSTATUS_OUTOFTIME) {
                    continue;
                }

                // check the network
                String netName = netNameArray.get(index);
                if (TextUtils.isEmpty(netName)) {
                    break;
                }
                // Names starting with "wifi" add the first NAT fault; names starting with "data"
                // or "bastet" add the second. Both are level 1.
                if (netName.startsWith(NETTYPE_WIFI)) {
                    AppResult appResult =
                        new AppResult("847001024", "547001024", 1);
                    mFoundAbnormalList.add(appResult);
                }
                if (netName.startsWith(NETTYPE_DATA) || netName.startsWith(NETTYPE_BASTET)) {
                    AppResult appResult =
                        new AppResult("847001023", "547001023", 1);
                    mFoundAbnormalList.add(appResult);
                }
            }
        }

        // Reached after every record has been looked at, or after the loop stops early; either way
        // the listener is told the test is over.
        Log.d(TAG, "Check NAT finish, set test over.");
        setTestOver(true);
    }

    /**
     * check date is valid or not
     */
    private boolean isDateValid(Date mdate) {
        // Whole days are found by integer division, so 14.9 days counts as 14 and passes, and 15
        // days fails.
        Date nowDate = new Date();

        long startTime = mdate.getTime();
        long endTime = nowDate.getTime();

        long between_days = ((endTime - startTime) / (THOUSAND * SIXTY * SIXTY * TWENTYFOUR));
        boolean validTime = (int) between_days < DEFAULTDAYDISTANCE;
        // A timestamp later than now is rejected, even though its day count is negative and would
        // pass the first test.
        boolean legalTiem = mdate.getTime() <= nowDate.getTime();
        return validTime && legalTiem;
    }

    /**
     * Returns null for null, empty, non-digit input or any length other than 10 or 13.
     */
    private Date convertStampToDate(String stampString) {
        Date mdate = null;
        if (stampString == null || "".equals(stampString)) {
            return mdate;
        }
        Pattern pattern = Pattern.compile(PATTERN_NUM);
        Matcher matcherThir = Pattern.compile(String.format(PATTERN_LENGTH,
            STAMP_LEGALLENGTH_THIRTEEN)).matcher(stampString);
        Matcher matcherTen = Pattern.compile(String.format(PATTERN_LENGTH,
            STAMP_LEGALLENGTH_TEN)).matcher(stampString);
        if (pattern.matcher(stampString).matches() && (matcherThir.matches()
            || matcherTen.matches())) {
            // Ten digits are seconds, so three zeros are appended. For example, a 10-digit value v
            // becomes v × 1000 ms.
            if (matcherTen.matches()) {
                stampString = stampString + STAMP_TYPE;
            }
            try {
                // A 13-digit number always fits in a long, so the catch only guards the parse.
                long lcc = Long.valueOf(stampString);
                mdate = new Date(lcc);
            } catch (NumberFormatException e) {
                Log.e(TAG, "number format exception!");
            }
        }
        return mdate;
    }

    /**
     * check best hb is find or not
     *
     * @param hbStatus hbStatus
     * @return Check whether the optimal mode is found
     */
    private boolean checkhasfindBestHb(String hbStatus) {
        // True only for "true" in any letter case; null and empty give false.
        if (TextUtils.isEmpty(hbStatus) || !hbStatus.toLowerCase(Locale.ENGLISH)
            .equals(TRUE_STRING)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * check best hb status
     *
     * @param b2bTest besthbstatus
     * @return int
     */
    private int checkBestHb(String b2bTest) {
        // Returns -1 for empty or non-digit input and when the number is too large for an int.
        // Otherwise any value up to mNatTimeMaxValue gives 2, and a larger value gives 1.
        if (TextUtils.isEmpty(b2bTest)) {
            return DEFAULT_INT_VALUE;
        }
        Pattern pattern = Pattern.compile(PATTERN_NUM);
        Matcher matcher = pattern.matcher(b2bTest);
        if (!matcher.matches()) {
            return DEFAULT_INT_VALUE;
        }

        try {
            int time = Integer.parseInt(b2bTest.trim());
            if (time <= mNatTimeMaxValue) {
                return BESTHBSTATUS_OUTOFTIME;
            } else {
                return BESTHBSTATUS_INTIME;
            }
        } catch (NumberFormatException e) {
            return DEFAULT_INT_VALUE;
        }
    }


    /**
     * finish Detection
     */
    public void finishTest() {
        // Unregisters only if networkNatCheck registered the receiver, and resets both flags so
        // the object can run again.
        if (mIsNetworkNatChecked) {
            mContext.unregisterReceiver(mGetNatInfoReceiver);
            mIsNetworkNatChecked = false;
            mIsReceiveNatCheckTimeout = false;
        }
        // Results are saved on every finish, even when the NAT check timed out or was skipped.
        saveResult();
    }

    /**
     * Needs initAppMsgDetection to have set mListener first. It may run on the timer thread or the
     * receiver's thread.
     */
    private void setTestOver(boolean flag) {
        mListener.onTestComplete(flag);
    }

    /**
     * getStatusDetection
     *
     * @return value
     */
    public int getStatusDetection() {
        // Holds the value computed by the last saveResult, so it is meaningful only after
        // finishTest.
        return mResult;
    }

}
