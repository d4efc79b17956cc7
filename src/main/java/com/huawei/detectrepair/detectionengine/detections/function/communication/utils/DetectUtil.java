/*
 * Static helpers for the communication detection module: they read SIM, signal, network-type,
 * roaming and settings state through public telephony APIs, vendor extension APIs and reflection
 * into internal telephony classes, and fall back to fixed defaults when those calls fail. The
 * detect*Item and sim*Detect methods turn what they find into fault, advice and repair entries
 * through DetectResultSaverFactory. Those methods share static state: initializationParameters
 * must first set sContext, sDetectModule, sDetectFlag and optionally sCauses, and
 * getDetectionTypeIdentifier sets sDetectModuleStr before the SIM checks save anything.
 * sRepairParam is built up across successive simCardNotActive calls and cleared after the slot 1
 * call. handleDetectEvent runs a DetectCase through its lifecycle and returns its DetectResult.
 */
package com.huawei.detectrepair.detectionengine.detections.function.communication.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.HwTelephonyManager;
import android.telephony.MSimTelephonyManager;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.ServiceStateEx;
import com.huawei.android.telephony.SignalStrengthEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.detectrepair.detectionengine.detections.function.communication.ChrSimCheck;
import com.huawei.detectrepair.detectionengine.detections.function.communication.CommunicationDetectionClient;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectItem;
import com.huawei.detectrepair.detectionengine.detections.function.communication.DetectResult;
import com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase.DataDetectCase;
import com.huawei.detectrepair.detectionengine.detections.function.communication.detectcase.DetectCase;
import com.huawei.detectrepair.detectionengine.manager.DetectTaskManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.Item;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.RepairParam;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

/**
 * 通信类检测工具类
 */
public class DetectUtil {
    /**
     * 默认sims卡插槽id
     */
    public static final int DEFAULT_SIMCARD_SLOTID_WISE_MODE = -1;
    /**
     * SLOT_0 and SLOT_1 are the two physical card slot indexes used throughout. SLOT_1 is also the
     * starting value in isDataAlwaysOn, and it is the slot after which simCardNotActive clears
     * sRepairParam.
     */
    private static final int SLOT_0 = 0;
    private static final int SLOT_1 = 1;
    private static final String LOG_TAG = "DetectUtil";
    private static final String EMPTY_STRING = "";
    private static final String START_STRING_MSM = "msm";
    private static final String START_STRING_K3 = "k3";
    private static final String START_STRING_TITANIUM = "titanium";
    private static final String START_STRING_HI = "hi";
    private static final String START_STRING_MT = "mt";
    private static final String START_STRING_QSC = "qsc";
    /**
     * SERVICE_ON is the only status that the 4G and 5G ability checks accept as enabled. Any other
     * reply, including the -1 kept when the vendor call is missing, counts as off.
     */
    private static final int SERVICE_OFF = 0;
    private static final int SERVICE_ON = 1;
    /**
     * Radio technology codes private to this class. getNetworkType produces them from
     * TelephonyManager network types, and getNetworkName, getSignalStrength and the sWeakSignals
     * thresholds consume them. They are a separate numbering from the TelephonyManager
     * NETWORK_TYPE values.
     */
    private static final int RADIO_TECH_UNKNOW = 0;
    private static final int RADIO_TECH_GSM = 1;
    private static final int RADIO_TECH_WCDMA = 2;
    private static final int RADIO_TECH_TDS = 3;
    private static final int RADIO_TECH_LTE = 4;
    private static final int RADIO_TECH_CDMA = 5;
    private static final int RADIO_TECH_HDR = 6;
    // SIM1欠费的错误码
    private static final int SIM_CARD1_ARREARS_CODE = 10004;
    // SIM2欠费的错误码
    private static final int SIM_CARD2_ARREARS_CODE = 10005;
    /**
     * getRssiForSubid returns RSSI_DBM when any reflective step fails or no SignalStrength is
     * obtained.
     */
    private static final int RSSI_DBM = -255;
    private static final int COLLECTION_DEFAULT_LENGTH = 10;

    // 信号强度为MAX_VALUE时，认为不支持该信号强度
    private static final int LTERSRP_OR_WCDMA = Integer.MAX_VALUE;

    /**
     * SPLIT_STRING separates the fields of the ICC ATR string that getIccAtr indexes into.
     */
    private static final String SPLIT_STRING = ",";

    /**
     * SERVICE_TYPE_LTE and SERVICE_TYPE_NR are the service-type arguments passed to
     * HwTelephonyManager.getServiceAbility when asking about LTE and NR for a slot.
     */
    private static final int SERVICE_TYPE_LTE = 0;

    private static final int SERVICE_TYPE_NR = 1;

    // SA 模式
    private static final int NR_MODE_OPTION2 = 2;

    // NSA 模式
    private static final int NR_MODE_OPTION3 = 1;

    // SA+NSA 模式
    private static final int NR_MODE_OPTION_FIX = 3;

    /**
     * getNrModeName returns these labels for the three known NR mode codes. Any other code,
     * including the -1 used when the vendor call fails, maps to UNKNOWN_STR.
     */
    private static final String NR_MODE_OPTION3_STR = "NSA";

    private static final String NR_MODE_OPTION2_STR = "SA";

    private static final String NR_MODE_OPTION_FIX_STR = "SA+NSA";

    /**
     * Fully qualified names of internal telephony classes, resolved with Class.forName at call
     * time. If a class, method or field is absent on a device, the reflective helpers catch the
     * exception, log it and return their default.
     */
    private static final String CLASS_NAME_TELEPHONY_PHONE = "com.android.internal.telephony.Phone";
    private static final String CLASS_NAME_DATACONNECTION_DCTRACKER = "com.android.internal.telephony.dataconnection.DcTracker";
    private static final String CLASS_NAME_TELEPHONY_PHONEFACTORY = "com.android.internal.telephony.PhoneFactory";
    private static final String CLASS_NAME_TELEPHONY_SERVICE_STATE_TRACKER = "com.android.internal.telephony.ServiceStateTracker";
    private static final String CLASS_NAME_OF_CABLE_DETECT = "android.telephony.HwTelephonyManager";
    private static final String INVOKE_METHOD_NAME = "invokeOemRilRequestStrings";
    private static final String METHOD_NAME = "getDefault";
    private static final String METHOD_NAME_CALL_BARRING_OPTION = "getCallbarringOption";
    private static final String METHOD_NAME_CALL_FORWARDING_OPTION = "getCallForwardingOption";
    private static final String METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS = "cleanUpAllConnections";
    private static final String METHOD_NAME_DATA_ROAMING_ENABLED = "getDataRoamingEnabled";
    private static final String METHOD_NAME_DBM = "getDbm";
    private static final String METHOD_NAME_LTE_RSRP = "getLteRsrp";
    private static final String METHOD_NAME_NETWORK_SUPPORTED = "isNetworkSupported";
    private static final String METHOD_NAME_PHONE = "getPhone";
    private static final String METHOD_NAME_REREGISTER_NETWORK = "reRegisterNetwork";
    private static final String METHOD_NAME_SERVICE_STATE_SUBSCRIBER = "getServiceStateForSubscriber";
    private static final String METHOD_NAME_SERVICE_STATE_TRACKER = "getServiceStateTracker";
    private static final String METHOD_NAME_SIGNAL_STRENGTH = "getSignalStrength";
    private static final String METHOD_NAME_USER_SELECTED_OUTGOING_PHONE_ACCOUNT =
            "getUserSelectedOutgoingPhoneAccount";
    private static final String METHOD_NAME_VOICE_NETWORK_TYPE = "getVoiceNetworkType";
    private static final String METHOD_NAME_WCDMA_RSCP = "getWcdmaRscp";
    private static final String NULL_STR = "null";
    /**
     * isChinaTelcomCard, isCmccCard and isChinaUnicomCard check these PLMN lists by exact string
     * equality, so a null, padded or shorter PLMN never matches.
     */
    private static final String[] CHINA_TELECOM_PLMNS = {
        "46003", "46005", "46011", "46012"
    };
    private static final String[] CHINA_CMCC_PLMNS = {
        "46000", "46002", "46007", "46008", "46004"
    };
    private static final String[] CHINA_UNICOM_PLMNS = {
        "46001", "46006", "46009"
    };
    /**
     * getDefCallSetting reads this Settings.Global key directly on EMUI SDK levels below 21. On
     * newer levels it uses the telecom service instead.
     */
    private static final String DB_KEY_DEFAULT_SIMCARD_SLOTID = "default_simcard_slotid";
    // 通话时电源键行为默认设置
    private static final String INCALL_POWER_BUTTON_BEHAVIOR = "incall_power_button_behavior";
    /**
     * Incall power button behavior setting value: nothing happens.
     */
    public static final int INCALL_POWER_BUTTON_BEHAVIOR_DEFAULT = 1;

    /**
     * Incall power button behavior setting value: power button hangs up.
     */
    public static final int INCALL_POWER_BUTTON_BEHAVIOR_HANGUP = 2;

    /**
     * Incall power button behavior setting value: power button turns screen off.
     */
    public static final int INCALL_POWER_BUTTON_BEHAVIOR_SCREEN_OFF = 1;

    // GSM weak signal threshold.
    private static final int RADIO_TECH_GSM_INITIAL_VALUE = -103;

    // LTE weak signal threshold.
    private static final int RADIO_TECH_LTE_INITIAL_VALUE = -115;

    // CDMA/HRD weak signal threshold.
    private static final int RADIO_TECH_CDMA_AND_HDR_INITIAL_VALUE = -106;

    // WCDMA/TDS weak signal threshold.
    private static final int RADIO_TECH_WCDMA_AND_TDS_INITIAL_VALUE = -105;

    /**
     * isOverSeaUser compares this system property with CHINA_MCC. When the property is unset, the
     * default INVALID_MCC is used, which also counts as overseas.
     */
    private static final String OPTB_KEY = "ro.config.hw_optb";
    private static final String DETECTION_TYPE_SIM = "sim";
    private static final String DETECTION_TYPE_COMMUNICATION = "communication";
    private static final String DETECTION_TYPE_CALLTEST = "CallTest";
    private static final int SUB_1 = 1;
    private static final int SUB_2 = 2;
    private static final int SUB_NUM = 3;
    /**
     * threadSleepSecs pauses for this many milliseconds.
     */
    private static final int SLEEP_TIME = 300;
    /**
     * FIELD_NAME_RESET is passed as the reason string to cleanUpAllConnections in reConnectData.
     * FIELD_NAME_DCTRACKER names the public Phone field that reConnectData reads reflectively to
     * reach the DcTracker.
     */
    private static final String FIELD_NAME_RESET = "pdpReset";
    private static final String FIELD_NAME_DCTRACKER = "mDcTracker";
    /**
     * Values stored in the SIM repair item by simCardNotActive: slot 0 maps to SIM1 and any other
     * slot maps to SIM2.
     */
    private static final String SIM1 = "SIM1";
    private static final String SIM2 = "SIM2";
    private static final String METHOD_NAME_SIM_STATE = "getSimState";
    /**
     * isDoRecovery reads RECOVERY_ACTION_NAME and isDataAlwaysOn reads POWER_SAVING_ON_NAME, both
     * from Settings.System. POWER_SAVING_KEY is a system property that decides whether the
     * power-saving setting is consulted at all.
     */
    private static final String RECOVERY_ACTION_NAME = "radio.data.stall.recovery.action";
    private static final String POWER_SAVING_KEY = "ro.config.hw_power_saving";
    private static final String POWER_SAVING_ON_NAME = "power_saving_on";

    /**
     * Masks and expected values for decoding the getSpecCardType result. isCsimCard masks with 2,
     * shifts right by 1 and expects 1. isUiccCard masks with 240, shifts right by
     * DEFAULT_UICC_CARD_MOBILE (4) and expects 2.
     */
    private static final int DEFAULT_CSIM_CARD_TYPE = 2;
    private static final int DEFAULT_CSIM_CARD_MOBILE = 1;
    private static final int DEFAULT_UICC_CARD_TYPE = 240;
    private static final int DEFAULT_UICC_CARD_MOBILE = 4;
    private static final String METHOD_NAME_SPEC_CARD_TYPE = "getSpecCardType";
    private static final String UNKNOW_UP_STR = "UNKNOW";
    private static final String PHONE_TYPE_GSM = "GSM";
    private static final String PHONE_TYPE_WCDMA = "WCDMA";
    private static final String PHONE_TYPE_TDS = "TDS";
    private static final String PHONE_TYPE_LTE = "LTE";
    private static final String PHONE_TYPE_CDMA = "CDMA";
    private static final String PHONE_TYPE_HDR = "HDR";
    private static final String UNKNOWN_STR = "unknown";
    private static final String UNKNOWN_NETWORK_OPERATOR_NAME = "unknown network operator name";
    /**
     * Legacy Settings.Global key for the default data slot, used when
     * CommonUtils.isSupportNewVersion is false. Newer builds use
     * Settings.Global.MULTI_SIM_DATA_CALL_SUBSCRIPTION instead.
     */
    private static final String MULTI_SIM_DATA_CALL_SUBSCRIPTION = "multi_sim_data_call";
    private static final int MAX_PHONE_COUNT_DUAL_SIM = 2;
    /**
     * Index 0 is the single-SIM switch key, and indexes 1 and 2 are the per-slot keys.
     * isVolteEnabled reports VoLTE on when any of the three reads non-zero.
     */
    private static final String[] HW_VOLTE_USER_SWITCH_DUALIMS = {
        "hw_volte_user_switch",
        "hw_volte_user_switch_0",
        "hw_volte_user_switch_1"
    };
    private static final String AUTH = "com.huawei.systemmanager.HarassmentInterceptionDBProvider";
    private static final String BLACKLIST_VIEW = "vBlacklist";
    /**
     * Built once at class load from AUTH and BLACKLIST_VIEW. getBlackListCount checks that the URI
     * resolves before querying it.
     */
    private static final Uri BLACKLIST_VIEW_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTH), BLACKLIST_VIEW);
    private static final int ARRAY_SUBSCRIPT = 2;
    private static final int CHINA_MCC = 156;
    private static final int INVALID_MCC = 999;
    private static final int INITIAL_VALUE = -1;
    private static final int PLATFORM_HISI = 1;
    private static final int PLATFORM_MTK = 5;
    private static final int PLATFORM_QCOM = 2;

    // 专用于检测模块context的保存
    private static Context sContext;

    // 专用于检测模块检测类型（即检测flag）的保存
    private static int sDetectFlag;

    // 专用于检测模块中低信号检测，信号与阈值的映射
    private static HashMap<Integer, Integer> sWeakSignals;

    // 专用于检测模块修复信息的保存
    private static RepairParam sRepairParam;

    // 获取系统当前SIM卡的个数
    private static int sPhoneCount = MSimTelephonyManager.getDefault().getPhoneCount();

    // 上网异常检测项列表
    private static List<Integer> sCauses;

    // 默认的上网异常检测参数列表
    private static List<Integer> sSigNetworkIssueParams;

    // 双SIM卡底座第一张SIM卡上网异常检测参数列表
    private static List<Integer> sSub1SigNetworkIssueParams;

    // 双SIM卡底座第二张SIM卡上网异常检测参数列表
    private static List<Integer> sSub2SigNetworkIssueParams;

    // 专用于检测模块检测类型（即基础检测、通信网络检测、接打电话检测等）的保存
    private static String sDetectModule = EMPTY_STRING;

    // 支持5G的最低EMUI版本
    private static final double SUPPORT_EMUI_VERSION = 9.11;

    // 用于保存检测类型标识
    private static String sDetectModuleStr = EMPTY_STRING;

    /**
     * NETWORK_TYPE_LTE_CA and NETWORK_TYPE_DCHSPAP are raw network-type numbers that
     * getNetworkType maps to LTE and WCDMA. NET_ISSUE_CODE is the cause value that
     * detectNetIssueItem looks for in sCauses.
     */
    private static final int MAP_DEFAULT_INITIAL_CAPACITY = 16;
    private static final int NETWORK_TYPE_LTE_CA = 19;
    private static final int NETWORK_TYPE_DCHSPAP = 30;
    private static final int NET_ISSUE_CODE = 10002;

    static {
        // Fills the weak-signal threshold map for the six known radio techs. RADIO_TECH_UNKNOW
        // gets no entry, so an unknown type is never judged weak. The four lists start empty, so
        // sCauses is an empty list rather than null until initializationParameters replaces it.
        sWeakSignals = new HashMap<>(MAP_DEFAULT_INITIAL_CAPACITY);
        sWeakSignals.put(RADIO_TECH_GSM, RADIO_TECH_GSM_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_WCDMA, RADIO_TECH_WCDMA_AND_TDS_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_TDS, RADIO_TECH_WCDMA_AND_TDS_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_LTE, RADIO_TECH_LTE_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_CDMA, RADIO_TECH_CDMA_AND_HDR_INITIAL_VALUE);
        sWeakSignals.put(RADIO_TECH_HDR, RADIO_TECH_CDMA_AND_HDR_INITIAL_VALUE);
        sCauses = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        sSigNetworkIssueParams = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        sSub1SigNetworkIssueParams = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
        sSub2SigNetworkIssueParams = new ArrayList<>(COLLECTION_DEFAULT_LENGTH);
    }

    /**
     * get rssi.
     *
     * @param context : area information
     * @return rssi
     */
    public static int getRssiFromPhone(Context context) {
        // 调用同步服务API，获取当前的信号强度
        return getRssiFromPhone(context, getDefaultDataSlotId(context));
    }

    /**
     * get rssi.
     *
     * @param context : area information
     * @param slotId 卡槽id
     * @return rssi
     */
    public static int getRssiFromPhone(Context context, int slotId) {
        Log.d(LOG_TAG, "getRssi rssiFromPhone");
        // A new CommunicationDetectionClient is created on every call, and the busy loop below
        // waits until that instance reports a connection.
        CommunicationDetectionClient client = new CommunicationDetectionClient(context);
        // The loop polls isConnected without sleeping and has no exit condition other than a
        // connection. The calling thread stays here until the client connects, and only then asks
        // for the slot's RSSI.
        while (true) {
            if (client.isConnected()) {
                break;
            }
        }
        int rssiFromPhone = client.getRssiFromPhone(slotId);
        Log.d(LOG_TAG, "getRssi rssiFromPhone:" + rssiFromPhone);
        return rssiFromPhone;
    }

    /**
     * get rssi for subid.
     *
     * @param subId 用户数据卡的subId
     * @return rssi
     */
    public static int getRssiForSubid(int subId) {
        // The result starts at RSSI_DBM and is replaced only when getDbm returns an Integer. A
        // missing class or method, a failed invoke, or a non-SignalStrength reply all leave -255.
        int rssi = RSSI_DBM;
        try {
            // Reflective chain: the static PhoneFactory.getPhone(int) is called with subId (the
            // receiver argument is ignored for a static method), then getSignalStrength on that
            // phone, then getDbm on the result.
            Class phoneFactoryClass = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);

            // 获取phone 对象
            Object resultPhone =
                    phoneFactoryClass.getMethod(METHOD_NAME_PHONE, int.class).invoke(phoneFactoryClass, subId);

            // 通过 phone 对象调用方法获取signalstrength
            Object resultSignalStrength =
                    resultPhone.getClass().getMethod(METHOD_NAME_SIGNAL_STRENGTH).invoke(resultPhone);
            if (resultSignalStrength != null && resultSignalStrength instanceof SignalStrength) {
                SignalStrength signalStrength = (SignalStrength) resultSignalStrength;
                Object result =
                        signalStrength.getClass().getMethod(METHOD_NAME_DBM).invoke(signalStrength);
                if (result instanceof Integer) {
                    rssi = ((Integer) result).intValue();
                }
            } else {
                Log.e(LOG_TAG, "signalStrength is null");
            }
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException happened");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException happened");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException happened");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException happened");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException happened");
        }
        return rssi;
    }

    /**
     * 查看当前飞行模式情况.
     *
     * @param context 包含着应用程序环境的信息
     * @return 飞行模式的开关状态
     */
    public static boolean isAirplaneModeOn(Context context) {
        // A null context counts as airplane mode off. Callers such as flightModeStatusDetection
        // therefore continue with their other checks.
        if (context == null) {
            Log.d(LOG_TAG, "context is null");
            return false;
        } else {
            // Any non-zero AIRPLANE_MODE_ON value counts as on. A missing setting reads as the
            // default 0.
            int airplaneMode = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0);
            return airplaneMode != 0;
        }
    }

    /**
     * 判断卡类型是否属于CSIM.
     *
     * @param slotId 卡槽id
     * @return true 卡类型属于csim
     */
    public static boolean isCsimCard(int slotId) {
        // The vendor getSpecCardType result is tested on its second-lowest bit. For example, type
        // 3 gives 3 & 2 = 2, and 2 >> 1 = 1, so it is CSIM. Type 1 gives 0, so it is not.
        OptionalInt result = invokerHwTelMgrMethod(METHOD_NAME_SPEC_CARD_TYPE, slotId);
        int cardType;
        if (result != OptionalInt.empty()) {
            cardType = result.getAsInt();
        } else {
            cardType = -1;
        }
        int mobile = -1;
        // -1 stands for "no integer came back" from the vendor call, and that is reported as not
        // CSIM.
        if (cardType == -1) {
            return false;
        }
        mobile = (cardType & DEFAULT_CSIM_CARD_TYPE) >> 1;
        if (mobile == DEFAULT_CSIM_CARD_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前网络注册状态.
     *
     * @param context 包含着应用程序环境的信息
     * @return 网络注册状态
     */
    public static String getRegNetworkType(Context context) {
        // The raw type goes through getNetworkType and then getNetworkName. For example,
        // NETWORK_TYPE_HSPAP becomes RADIO_TECH_WCDMA and then "WCDMA". Unmapped types such as NR
        // become "UNKNOW", while a missing telephony service returns the lower-case "unknown".
        Object serviceObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (serviceObj == null || !(serviceObj instanceof TelephonyManager)) {
            Log.d(LOG_TAG, "telephonyManager is null");
            return UNKNOWN_STR;
        }
        TelephonyManager telephonyManager = (TelephonyManager) serviceObj;
        return getNetworkName(getNetworkType(telephonyManager.getNetworkType()));
    }

    /**
     * 获取当前网络注册状态.
     *
     * @param slotId sim卡id
     * @return 网络注册状态
     */
    public static String getRegNetworkType(int slotId) {
        int networkType = 0;
        try {
            // If the vendor API is missing, networkType stays 0. That maps to RADIO_TECH_UNKNOW
            // and the name "UNKNOW".
            networkType = HwTelephonyManager.getDefault().getNetworkType(slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get network type error.");
        }
        return getNetworkName(getNetworkType(networkType));
    }

    /**
     * 获取运营商名字.
     *
     * @param context 包含着应用程序环境的信息
     * @return 网络运营商名称
     */
    public static String getNetworkOperatorName(Context context) {
        // Without a TelephonyManager, this returns a fixed placeholder text instead of null, so
        // callers can log or display it directly.
        Object serviceObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (serviceObj == null || !(serviceObj instanceof TelephonyManager)) {
            Log.d(LOG_TAG, "telephonyManager is null");
            return UNKNOWN_NETWORK_OPERATOR_NAME;
        }
        TelephonyManager telephonyManager = (TelephonyManager) serviceObj;
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * 获取运营商名字.
     *
     * @param slotId 卡槽id
     * @return 网络运营商名称
     */
    public static String getNetworkOperatorName(int slotId) {
        // Reads the slot-specific operator name from the multi-SIM manager, with no fallback or
        // null handling here.
        return MSimTelephonyManager.getDefault().getNetworkOperatorName(slotId);
    }

    /**
     * 反射调用未对三方开放的接口
     *
     * @param context 包含着应用程序环境的信息
     * @param method 方法名称
     * @param subId 卡槽id
     * @return 服务状态
     */
    private static Optional<ServiceState> getSimByMethod(Context context, String method, int subId) {
        // Looks up a public method with one int parameter by name on the runtime class of the
        // TelephonyManager instance, and calls it with subId. Only a ServiceState reply is kept.
        // Any reflection failure or other return type yields an empty Optional.
        Optional<ServiceState> result = Optional.empty();
        Object serviceObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (!(serviceObj instanceof TelephonyManager)) {
            return result;
        }

        TelephonyManager telephonyManager = (TelephonyManager) serviceObj;
        try {
            Class clsManger = Class.forName(telephonyManager.getClass().getName());
            Method methodManager = clsManger.getMethod(method, int.class);
            Object obj = methodManager.invoke(telephonyManager, subId);
            if (obj instanceof ServiceState) {
                result = Optional.ofNullable((ServiceState) obj);
            }
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "[getSimByMethod] ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "[getSimByMethod] NoSuchMethodException");
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "[getSimByMethod] SecurityException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "[getSimByMethod] IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "[getSimByMethod] IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "[getSimByMethod] InvocationTargetException");
        }
        return result;
    }

    /**
     * 获取当前UIM卡选网状态.
     *
     * @param context 包含着应用程序环境的信息
     * @param slotId 卡槽id
     * @return UIM卡选网状态{@code true}手动选网; {@code false}自动选网
     */
    public static boolean isManualSelection(Context context, int slotId) {
        // isManualSelection converts the slot to a sub id first. It asks for the ServiceState only
        // when the SIM in that slot is READY and a sub id was found. In every other case it
        // reports automatic selection (false).
        int subId = slotId2SubId(slotId);
        boolean isUimEnable = false;
        if (MSimTelephonyManager.getDefault().getSimState(slotId)
                == TelephonyManager.SIM_STATE_READY) {
            isUimEnable = true;
        }
        if (isUimEnable && subId != DEFAULT_SIMCARD_SLOTID_WISE_MODE) {
            Optional<ServiceState> serviceState = getSimByMethod(context,
                    METHOD_NAME_SERVICE_STATE_SUBSCRIBER, subId);
            if (serviceState.isPresent()) {
                return serviceState.get().getIsManualSelection();
            }
        }
        return false;
    }

    /**
     * 判断指定卡槽是否支持RemoteChart
     *
     * @param slotId 卡槽id
     * @return true 支持
     */
    public static boolean isSupportRemoteChart(int slotId) {
        boolean result = false;
        // Only slot 1 can qualify, and only on HISI or MTK devices that are not overseas. The EMUI
        // SDK must also be at least 17 on HISI or 23 on MTK. For example, HISI at SDK 17 with slot
        // 1 is true, and slot 0 is always false.
        if ((isHisiPlatform() || isMtkPlatform()) && !isOverSeaUser() && slotId == SLOT_1) {
            if ((isHisiPlatform() && 17 <= BuildEx.VERSION.EMUI_SDK_INT)
                    || (isMtkPlatform()
                            && 23 <= BuildEx.VERSION.EMUI_SDK_INT)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断卡类型是否属于UICC.
     *
     * @param slotId 卡槽id
     * @return true 卡类型属于
     */
    public static boolean isUiccCard(int slotId) {
        // The UICC test uses bits 4 to 7 of the card type. For example, 33 & 240 = 32, and 32 >> 4
        // = 2, so it is UICC. 17 & 240 = 16, and 16 >> 4 = 1, so it is not. A missing result (-1)
        // returns false.
        OptionalInt result = invokerHwTelMgrMethod(METHOD_NAME_SPEC_CARD_TYPE, slotId);
        int cardType;
        if (result != OptionalInt.empty()) {
            cardType = result.getAsInt();
        } else {
            cardType = -1;
        }
        int mobile = -1;
        if (cardType == -1) {
            return false;
        }
        mobile = (cardType & DEFAULT_UICC_CARD_TYPE) >> DEFAULT_UICC_CARD_MOBILE;
        return mobile == 2;
    }

    /**
     * 获取HwTelMgr对象的方法调用
     *
     * @param method 待调用的方法名称
     * @param args 参数
     * @return 方法的返回值
     */
    private static OptionalInt invokerHwTelMgrMethod(String method, int args) {
        // Creates a new instance through the no-argument constructor of the runtime class of
        // HwTelephonyManager.getDefault(), then invokes the named method on it with the single int
        // argument. A missing constructor or instance, a non-Integer reply, or NoExtAPIException
        // all give an empty OptionalInt.
        OptionalInt result = OptionalInt.empty();
        Object hwTelMgr;
        try {
            hwTelMgr = CompatUtils.newInstance(
                    CompatUtils.getConstructor(HwTelephonyManager.getDefault().getClass())
                            .orElse(null)).orElse(null);
            if (hwTelMgr == null) {
                return result;
            }

            Object resultObject = CompatUtils.invokeMethod(method, hwTelMgr, new Object[] {
                args
            });

            if (resultObject instanceof Integer) {
                result = OptionalInt.of((int) resultObject);
            }
        } catch (NoExtAPIException e) {
            Log.e(LOG_TAG, "[invokerHwTelMgrMethod] NoExtAPIException");
        }
        return result;
    }

    /**
     * 反射调用TelephonyManager的多卡方法
     *
     * @param methodName 待调用的方法名称
     * @param context 包含着应用程序环境的信息
     * @param slotId 对应的卡槽id
     * @return 方法的返回值
     */
    public static OptionalInt invokerMultiSimMethod(String methodName, Context context, int slotId) {
        // Returns empty when the telephony service is absent or not a TelephonyManager, without
        // attempting reflection.
        Object serviceObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (serviceObj == null || !(serviceObj instanceof TelephonyManager)) {
            return OptionalInt.empty();
        }
        TelephonyManager telephonyManager = (TelephonyManager) serviceObj;
        OptionalInt result = OptionalInt.empty();
        try {
            // Rather than calling the system-service instance, builds a new object of the same
            // runtime class through its Context constructor, and invokes methodName on that object
            // with slotId.
            Constructor optionalConstructor = CompatUtils.getConstructor(
                    telephonyManager.getClass(),
                    Context.class).orElse(null);
            Object tcObj = CompatUtils.newInstance(
                    optionalConstructor,
                    context).orElse(null);
            if (tcObj == null) {
                return OptionalInt.empty();
            }
            Object obj = CompatUtils.invokeMethod(methodName, tcObj, new Object[] {
                slotId
            });
            // There are three outcomes. An Integer reply is returned as is. Any other non-null
            // reply becomes -1, so callers see a failure value. A null reply stays empty, and
            // getSimState treats empty as "use the multi-SIM manager instead".
            if (obj instanceof Integer) {
                result = OptionalInt.of((int) obj);
            } else if (obj != null) {
                // 返回值不为int时返回失败
                result = OptionalInt.of(-1);
            }
        } catch (ClassCastException e) {
            Log.d(LOG_TAG, "ClassCastException");
        }
        return result;
    }

    /**
     * Delegates to Object.toString, giving the class name and hash code.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * 判断EMUI SDK版本是否支持HwCheck接口.
     *
     * @return {@code true}支持; {@code false}不支持
     */
    public static boolean isSupportHwCheck() {
        // True for EMUI SDK level 11 and above.
        boolean result = false;
        if (11 <= BuildEx.VERSION.EMUI_SDK_INT) {
            result = true;
        }
        return result;
    }

    /**
     * 获取ICC ATR中指定下标的值.
     *
     * @param model 要获取的字段下标
     * @return 对应下标的值
     */
    public static String getIccAtr(int model) {
        // Splits the ATR text on commas and returns the field at index model. For example, "a,b,c"
        // with model 1 gives "b", and model 3 gives an empty string. A null ATR or a missing
        // vendor API also gives an empty string.
        String iccAtrString = null;
        try {
            iccAtrString = HwTelephonyManager.getDefault().getIccATR();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get Icc ATR error.");
        }
        if (iccAtrString == null) {
            return EMPTY_STRING;
        } else {
            String[] iccAtrStrings = iccAtrString.split(SPLIT_STRING);
            if (model < iccAtrStrings.length) {
                return iccAtrStrings[model];
            }
            return EMPTY_STRING;
        }
    }

    /**
     * 如果一个字符串为null或字符串长度为0 或者字符串等于"null"返回true.
     *
     * @param str 待判断的字符串
     * @return true 为空， false非空
     */
    public static boolean isEmpty(String str) {
        // Besides null and "", the literal text "null" counts as empty. Whitespace does not, so "
        // " returns false.
        return str == null || str.isEmpty() || NULL_STR.equals(str);
    }

    /**
     * Default data slot id
     *
     * @param context the context
     * @return the default data slot id
     */
    public static int getDefaultDataSlotId(Context context) {
        // A null context gives slot 0. Newer builds read the standard Settings.Global key and
        // older ones the legacy key, and both default to 0 when unset. getDefaultDataSubId
        // performs the same lookup.
        if (context == null) {
            return 0;
        }
        if (CommonUtils.isSupportNewVersion()) {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.MULTI_SIM_DATA_CALL_SUBSCRIPTION, 0);
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    MULTI_SIM_DATA_CALL_SUBSCRIPTION, 0);
        }
    }

    /**
     * 根据PLMN判断是否为中国电信卡.
     *
     * @param plmn 运营商PLMN
     * @return true 是中国电信卡 ，false 不是中国电信卡
     */
    public static boolean isChinaTelcomCard(String plmn) {
        // Linear scan with matcher.equals(plmn). A null plmn compares unequal to every entry and
        // returns false.
        for (String matcher : CHINA_TELECOM_PLMNS) {
            if (matcher.equals(plmn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据PLMN判断是否为中国移动卡.
     *
     * @param plmn 运营商PLMN
     * @return true 是中国移动卡，false 不是中国移动卡
     */
    public static boolean isCmccCard(String plmn) {
        for (String matcher : CHINA_CMCC_PLMNS) {
            if (matcher.equals(plmn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据PLMN判断是否为中国联通卡.
     *
     * @param plmn 运营商PLMN
     * @return true 是中国联通卡 ，false 不是中国联通卡
     */
    public static boolean isChinaUnicomCard(String plmn) {
        for (String matcher : CHINA_UNICOM_PLMNS) {
            if (matcher.equals(plmn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取信号强度.
     *
     * @param networkType 网络类型
     * @param signalStrength 信号强度
     * @return 信号强度
     */
    public static int getSignalStrength(int networkType, SignalStrength signalStrength) {
        // Picks the reading that matches the radio tech code from getNetworkType. GSM, CDMA and
        // HDR are read directly from the SignalStrength. WCDMA/TDS and LTE use SignalStrengthEx on
        // new builds, or a reflective getter on older builds. Unknown codes return -1.
        switch (networkType) {
            case RADIO_TECH_GSM:
                return signalStrength.getGsmSignalStrength();
            case RADIO_TECH_TDS:
            case RADIO_TECH_WCDMA:
                if (CommonUtils.isSupportNewVersion()) {
                    return SignalStrengthEx.getWcdmaRscp(signalStrength);
                } else {
                    // On the reflective path, a null signalStrength returns LTERSRP_OR_WCDMA
                    // (Integer.MAX_VALUE). That value is above every threshold, so the weak-signal
                    // checks treat it as not weak.
                    if (signalStrength == null) {
                        return LTERSRP_OR_WCDMA;
                    }
                    Object objectTdsWcdmaRscpResult =
                            CompatUtils.invokeMethod(METHOD_NAME_WCDMA_RSCP, signalStrength, null);
                    // The reflective getter is called once to check that it yields an Integer and
                    // again to return it. A non-Integer reply falls through to the break and the
                    // final -1.
                    if (objectTdsWcdmaRscpResult instanceof Integer) {
                        return (Integer) CompatUtils.invokeMethod(METHOD_NAME_WCDMA_RSCP, signalStrength, null);
                    }
                }
                break;
            case RADIO_TECH_LTE:
                if (CommonUtils.isSupportNewVersion()) {
                    return SignalStrengthEx.getLteRsrp(signalStrength);
                } else {
                    if (signalStrength == null) {
                        return LTERSRP_OR_WCDMA;
                    }
                    Object objectLteRsrpResult =
                            CompatUtils.invokeMethod(METHOD_NAME_LTE_RSRP, signalStrength, null);
                    if (objectLteRsrpResult instanceof Integer) {
                        return (Integer) CompatUtils.invokeMethod(METHOD_NAME_LTE_RSRP, signalStrength, null);
                    }
                }
                break;
            case RADIO_TECH_CDMA:
                return signalStrength.getCdmaDbm();
            case RADIO_TECH_HDR:
                return signalStrength.getEvdoDbm();
            // Codes with no case here, such as RADIO_TECH_UNKNOW, give -1. Their callers find no
            // threshold for them and report not weak.
            default:
                return -1;
        }
        return -1;
    }

    /**
     * 弱语音信号检测，若语音信号值小于预置检测门限，则存在弱语音信号
     *
     * @param serviceState 使用的服务类状态
     * @param signalStrength 信号强度
     * @return true 存在弱语音信号;false 不存在弱语音信号
     */
    public static boolean isWeakVoiceSignal(ServiceState serviceState, SignalStrength signalStrength) {
        // A null argument means the voice signal is not considered weak.
        if (serviceState == null || signalStrength == null) {
            return false;
        }
        int networkType = -1; // 初始化
        // New builds get the voice network type from ServiceStateEx. Older ones call
        // getVoiceNetworkType reflectively. If that does not return an Integer, networkType stays
        // -1, which has no threshold, so the result is false.
        if (CommonUtils.isSupportNewVersion()) {
            networkType = getNetworkType(ServiceStateEx.getVoiceNetworkType(serviceState));
        } else {
            Optional<Object> optional = Optional.<Object>ofNullable(serviceState)
                        .map(obj -> CompatUtils.invokeMethod(METHOD_NAME_VOICE_NETWORK_TYPE, obj, null));
            Object result = optional.orElse(null);
            if (result instanceof Integer) {
                networkType = getNetworkType((int) result);
            }
        }
        int signal = getSignalStrength(networkType, signalStrength);
        // The signal is weak only when the tech has a threshold that is strictly greater than the
        // reading. For example, on LTE the threshold is -115: a reading of -120 is weak, while
        // -115 or -100 is not.
        if (sWeakSignals.containsKey(networkType) && sWeakSignals.get(networkType) > signal) {
            return true;
        }
        return false;
    }

    /**
     * 弱数据信号检测，若数据信号值小于预置检测门限，则存在弱数据信号
     *
     * @param telephonyManager 使用的Manage类状态
     * @param signalStrength 信号强度
     * @param slotId 卡槽id
     * @return true 存在弱数据信号;false 不存在弱数据信号
     */
    public static boolean isWeakDataSignal(
            TelephonyManager telephonyManager, SignalStrength signalStrength, int slotId) {
        if (telephonyManager == null || signalStrength == null) {
            return false;
        }
        // The data network type for the slot comes from the vendor helper. If it is unavailable,
        // it stays 0, maps to RADIO_TECH_UNKNOW, and the check returns false.
        int networkType = 0;
        try {
            networkType = HwTelephonyManager.getDataNetworkType(telephonyManager, slotId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get default 4G slot id error.");
        }
        networkType = getNetworkType(networkType);
        int signal = getSignalStrength(networkType, signalStrength);
        if (sWeakSignals.containsKey(networkType) && sWeakSignals.get(networkType) > signal) {
            return true;
        }
        return false;
    }

    /**
     * Is volte enabled boolean.
     *
     * @param context the context
     * @return the boolean(volte已开启返回true )
     */
    public static boolean isVolteEnabled(Context context) {
        if (context == null) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Reads the per-slot switch keys at indexes 1 and 2 and the single-SIM key at index 0. Any
        // one of them being non-zero makes VoLTE count as enabled.
        boolean volteDualsim0 = Settings.System.getInt(
                contentResolver, HW_VOLTE_USER_SWITCH_DUALIMS[1], 0) != 0;
        boolean volteDualsim1 = Settings.System.getInt(
                context.getContentResolver(), HW_VOLTE_USER_SWITCH_DUALIMS[2], 0) != 0;
        boolean volteSingleSim = Settings.System.getInt(
                context.getContentResolver(), HW_VOLTE_USER_SWITCH_DUALIMS[0], 0) != 0;
        return volteDualsim0 || volteDualsim1 || volteSingleSim;
    }

    /**
     * Is user data enabled boolean.
     *
     * @param context the context
     * @return (数据连接已开启返回true )the boolean
     */
    public static boolean isUserDataEnabled(Context context) {
        if (context == null) {
            return false;
        }
        // Reads the global MOBILE_DATA switch, which is not tied to a slot. A missing setting
        // reads 0, meaning disabled.
        int telephonySetting = Settings.Global.getInt(
                context.getContentResolver(), Settings.Global.MOBILE_DATA, 0);
        return telephonySetting != 0;
    }

    /**
     * Is network available boolean.
     *
     * @param context the context
     * @return (互联网是否连接正常 ) the boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        Object serviceObj =
            context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!(serviceObj instanceof ConnectivityManager)) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) serviceObj;
        // Passes the currently active network to getNetworkCapabilities. Only a network with the
        // VALIDATED capability counts as available. A null capabilities object gives false.
        NetworkCapabilities capabilities =
            manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities != null) {
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        return false;
    }

    /**
     * Default data sub id
     *
     * @param context the context
     * @return the default data sub id
     */
    public static int getDefaultDataSubId(Context context) {
        // Performs exactly the same settings lookup as getDefaultDataSlotId and returns that
        // value. detectApnSettingsItem uses it as a sub id and converts it to a slot index.
        if (context == null) {
            return 0;
        }
        if (CommonUtils.isSupportNewVersion()) {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.MULTI_SIM_DATA_CALL_SUBSCRIPTION, 0);
        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    MULTI_SIM_DATA_CALL_SUBSCRIPTION, 0);
        }
    }

    /**
     * 判断省电模式是否处于开启.
     *
     * @param context 包含着应用程序环境的信息
     * @return true 常开
     */
    public static boolean isDataAlwaysOn(Context context) {
        // Starts at 1, so the result is false when the device's power-saving property is false or
        // the context is null. With the property true (its default when unset), a setting of 0
        // gives true and 1 gives false.
        int isDataAlwaysOn = SLOT_1;
        // 判断该机是否具备省电模式
        if (SystemPropertiesEx.getBoolean(POWER_SAVING_KEY, true)) {
            if (context != null) {
                isDataAlwaysOn = Settings.System.getInt(context.getContentResolver(),
                        POWER_SAVING_ON_NAME, 0);
            }
        }
        return isDataAlwaysOn == 0;
    }

    /**
     * get sim by id.
     *
     * @param context the context
     * @param slotId the slotId
     * @return Sim卡状态
     */
    public static int getSimState(Context context, int slotId) {
        // Tries the reflective per-slot getSimState first. Only when that yields nothing does it
        // ask MSimTelephonyManager. A non-Integer reply arrives as -1 and is returned without
        // falling back.
        OptionalInt result = invokerMultiSimMethod(METHOD_NAME_SIM_STATE, context, slotId);
        if (result == OptionalInt.empty()) {
            return MSimTelephonyManager.getDefault().getSimState(slotId);
        } else {
            return result.getAsInt();
        }
    }

    /**
     * 判断插槽中的sim卡是否处于就绪状态
     *
     * @param context 包含着应用程序环境的信息
     * @param slotId 代表卡槽id
     * @return true SIM卡处于READY状态
     */
    public static boolean isSimStateReady(Context context, int slotId) {
        // Only SIM_STATE_READY counts. Absent, locked and unknown states all give false.
        int sim = getSimState(context, slotId);
        return sim == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 获取数据漫游状态.
     *
     * @param slotId 代表卡槽id
     * @return true 漫游状态开启 ，false 关闭
     */
    public static boolean isDataRoamingOn(int slotId) {
        // Defaults to true, so if PhoneFactory, getPhone or getDataRoamingEnabled cannot be
        // reached, data roaming is reported as on. Only a Boolean reply replaces the default.
        boolean dataRoamingOn = true;
        try {
            Class phoneFactoryClass = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);

            // 获取phone 对象
            Object resultPhone =
                    phoneFactoryClass.getMethod(METHOD_NAME_PHONE, int.class).invoke(phoneFactoryClass, slotId);
            // 通过 phone 对象获取包含方法 getDataRoamingEnabled 的对象（如LTEPhone类）
            Object resultDataRoamingOn =
                    resultPhone.getClass().getMethod(METHOD_NAME_DATA_ROAMING_ENABLED).invoke(resultPhone);
            if (resultDataRoamingOn instanceof Boolean) {
                dataRoamingOn = (boolean) resultDataRoamingOn;
            }
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException happened");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException happened");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException happened");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException happened");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException happened");
        }
        return dataRoamingOn;
    }

    /**
     * 判断4G能力是否开启.
     *
     * @return true 4G能力开启，false 4G能力未开启
     */
    public static boolean is4gAbilityOn() {
        // Asks the vendor API for the device-wide LTE ability without a slot. A missing API leaves
        // -1, which reads as off.
        int status = -1;
        try {
            status = HwTelephonyManager.getDefault().getLteServiceAbility();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get lte service ability error.");
        }
        return status == SERVICE_ON;
    }

    /**
     * 判断4G能力是否开启.
     *
     * @param slotId 0代表sim卡1，1代表sim卡2
     * @return true 4G能力开启，false 4G能力未开启
     */
    public static boolean is4gAbilityOn(int slotId) {
        int status = -1;
        try {
            // Passes SERVICE_TYPE_LTE to ask about LTE for the given slot. A missing API leaves
            // -1, which reads as off.
            status = HwTelephonyManager.getDefault().getServiceAbility(slotId, SERVICE_TYPE_LTE);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get service ability error.");
        }
        return status == SERVICE_ON;
    }

    /**
     * 判断是否支持5G.
     *
     * @return true 支持5G，false 不支持5G
     */
    public static boolean isSupport5G() {
        // Versions below 9.11 are treated as lacking 5G before the vendor API is asked. For
        // example, 9.1 returns false immediately, while 10.0 goes on to isNrSupported. If that
        // call is missing, the result is false.
        double currentEmuiVersion = CommonUtils.getEmuiVersion();
        BigDecimal versionDecimal = new BigDecimal(currentEmuiVersion);
        // 若当前移动终端系统的EMUI版本低于9.11，这时认为是不支持5G的
        if (versionDecimal.compareTo(new BigDecimal(SUPPORT_EMUI_VERSION)) < 0) {
            return false;
        }
        try {
            return HwTelephonyManager.getDefault().isNrSupported();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get is nr supported error.");
        }
        return false;
    }

    /**
     * 判断5G能力是否开启.
     *
     * @param slotId 0代表sim卡1，1代表sim卡2
     * @return true 5G能力开启，false 5G能力未开启
     */
    public static boolean is5gAbilitiOn(int slotId) {
        int status = -1;
        try {
            // Passes SERVICE_TYPE_NR for the slot. Only SERVICE_ON counts, and a missing API
            // leaves -1, which reads as off.
            status = HwTelephonyManager.getDefault().getServiceAbility(slotId, SERVICE_TYPE_NR);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get 5g service ability error.");
        }
        return status == SERVICE_ON;
    }

    /**
     * 获取制式5g下的option类型.
     *
     * @return 5g的option类型
     */
    public static String getNrOptionMode() {
        // A missing vendor API leaves -1, which getNrModeName reports as "unknown".
        int nrMode = -1;
        try {
            nrMode = HwTelephonyManager.getDefault().getNrOptionMode();
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get nr option mode error.");
        }
        return getNrModeName(nrMode);
    }

    /**
     * 获取呼叫转移状态及转移号码.
     *
     * @param context 包含着应用程序环境的信息
     * @param slotId 代表卡槽id
     * @param commandInterfaceCFReason 呼叫转移原因
     * @param onComplete 加工完呼叫转移结果后的产物，可以根据此产物给出呼叫转移的结果
     */
    public static void getCallForward(
            Context context, int slotId, int commandInterfaceCFReason, Message onComplete) {
        // Asynchronous: the forwarding status arrives later through onComplete. If any reflective
        // step throws, only a log line is written and this code never hands onComplete to the
        // phone. The context parameter is not read.
        try {
            Class phoneFactoryClass = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);

            // 获取phone 对象
            Object resultPhone =
                    phoneFactoryClass.getMethod(METHOD_NAME_PHONE, int.class).invoke(phoneFactoryClass, slotId);
            // 通过 phone 对象获取包含方法 getCallForwardingOption method 的对象（如LTEPhone类）
            resultPhone
                    .getClass()
                    .getMethod(
                            METHOD_NAME_CALL_FORWARDING_OPTION,
                            new Class[] {Integer.TYPE, Message.class})
                    .invoke(resultPhone, new Object[] {commandInterfaceCFReason, onComplete});
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Capture ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Capture NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Capture IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Capture IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "Capture InvocationTargetException");
        }
    }

    /**
     * 获取呼叫限制参数.
     *
     * @param context 包含着应用程序环境的信息
     * @param slotId 代表卡槽id
     * @param facility 请求的呼叫限制类型
     * @param onComplete 加工完呼叫限制结果后的产物，可以根据此产物给出呼叫限制的结果
     */
    public static void getCallbarringOption(
            Context context, int slotId, String facility, Message onComplete) {
        // Asynchronous like getCallForward. The second String argument is passed as an empty
        // string, and the answer comes back through onComplete. On a reflection failure,
        // onComplete is not passed on.
        try {
            Class phoneFactoryClass = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);

            // 获取phone 对象
            Object resultPhone =
                    phoneFactoryClass.getMethod(METHOD_NAME_PHONE, int.class).invoke(phoneFactoryClass, slotId);
            // 通过 phone 对象获取包含方法 getCallbarringOption method 的对象（如LTEPhone类）
            resultPhone
                    .getClass()
                    .getMethod(
                            METHOD_NAME_CALL_BARRING_OPTION,
                            new Class[] {String.class, String.class, Message.class})
                    .invoke(resultPhone, new Object[] {facility, EMPTY_STRING, onComplete});
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "Capture ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "Capture NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "Capture IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "Capture IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "Capture InvocationTargetException");
        }
    }

    /**
     * get default call number.
     *
     * @param context 包含着应用程序环境的信息
     * @return Default Call Number
     */
    public static int getDefCallSetting(Context context) {
        // DEFAULT_SIMCARD_SLOTID_WISE_MODE (-1) is the answer whenever no slot can be determined,
        // including a null context.
        if (context == null) {
            return DEFAULT_SIMCARD_SLOTID_WISE_MODE;
        }

        // Below EMUI SDK 21 the slot is stored directly in Settings.Global. From 21 on it is
        // derived from the telecom user-selected outgoing account, going from handle to
        // PhoneAccount to sub id to slot index.
        if (21 > BuildEx.VERSION.EMUI_SDK_INT) {
            return Settings.Global.getInt(
                    context.getContentResolver(),
                    DB_KEY_DEFAULT_SIMCARD_SLOTID,
                    DEFAULT_SIMCARD_SLOTID_WISE_MODE);
        } else {
            Object serviceObj = context.getSystemService(Context.TELECOM_SERVICE);
            if (serviceObj == null || !(serviceObj instanceof TelecomManager)) {
                Log.d(LOG_TAG, "telecomManager is null");
                return DEFAULT_SIMCARD_SLOTID_WISE_MODE;
            }
            TelecomManager telecomManager = (TelecomManager) serviceObj;
            Object obj = CompatUtils.invokeMethod(
                    METHOD_NAME_USER_SELECTED_OUTGOING_PHONE_ACCOUNT, telecomManager, null);
            // With no user-selected outgoing account, -1 is returned.
            // detectDefaultDialerSettingsItem treats that as nothing to check.
            if (obj == null || !(obj instanceof android.telecom.PhoneAccountHandle)) {
                return DEFAULT_SIMCARD_SLOTID_WISE_MODE;
            }

            PhoneAccountHandle phoneAccountHandle = (PhoneAccountHandle) obj;
            PhoneAccount phoneAccount = telecomManager.getPhoneAccount(phoneAccountHandle);
            int subId = DEFAULT_SIMCARD_SLOTID_WISE_MODE;
            try {
                subId = HwTelephonyManager.getSubIdForPhoneAccount(phoneAccount);
                return SubscriptionManagerEx.getSlotIndex(subId);
            } catch (NoClassDefFoundError | NoSuchMethodError e) {
                Log.e(LOG_TAG, "get slot index error.");
            }
            return DEFAULT_SIMCARD_SLOTID_WISE_MODE;
        }
    }

    /**
     * query black list number.
     *
     * @param context 包含着应用程序环境的信息
     * @return the count of blacklist
     */
    public static int getBlackListCount(Context context) {
        String[] projection = new String[] {"_id"};
        Cursor cursor = null;
        try {
            // If the provider URI does not resolve, 0 is returned without querying. The finally
            // block closes the cursor on every exit, including the early return of the row count.
            if (!ProviderUtil.isUriValid(context, BLACKLIST_VIEW_URI)) {
                return 0;
            }
            cursor = context.getContentResolver().query(BLACKLIST_VIEW_URI, projection, null, null, null);
            if (cursor != null) {
                // Only the _id column is projected, so the count is the number of rows in the
                // blacklist view.
                return cursor.getCount();
            }
            Log.e(LOG_TAG, "getBlackListCount cursor is null!");
        } catch (SQLException e) {
            Log.e(LOG_TAG, "Failed to get database data");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * query phone call.
     *
     * @param context 包含着应用程序环境的信息
     * @return true 按电源键结束通话
     */
    public static boolean isSetPowerEndCall(Context context) {
        if (context == null) {
            return false;
        }
        // An unset setting falls back to the screen-off value. Only the hang-up value (2) makes
        // the method return true.
        int defaultValue = DetectUtil.INCALL_POWER_BUTTON_BEHAVIOR_SCREEN_OFF;
        int incallPowerBehavior = Settings.Secure.getInt(context.getContentResolver(),
                INCALL_POWER_BUTTON_BEHAVIOR, defaultValue);

        return incallPowerBehavior == DetectUtil.INCALL_POWER_BUTTON_BEHAVIOR_HANGUP;
    }

    /**
     * 判断Hisi平台方法
     *
     * @return true 属于Hisi平台，false 不属于Hisi平台
     */
    public static boolean isHisiPlatform() {
        // Compares the chip type text exactly and case-sensitively. A null chip type simply fails
        // the comparison.
        return "HISI".equals(PlatformUtils.getChipType());
    }

    /**
     * 判断Mtk平台方法
     *
     * @return true 属于Mtk平台，false 不属于Mtk平台
     */
    public static boolean isMtkPlatform() {
        // Same exact comparison, against "MTK".
        return "MTK".equals(PlatformUtils.getChipType());
    }

    /**
     * 判断Qcom平台方法
     *
     * @return true 属于Qcom平台，false 不属于Qcom平台
     */
    public static boolean isQcomPlatform() {
        // Same exact comparison, against "QUALCOMM".
        return "QUALCOMM".equals(PlatformUtils.getChipType());
    }

    /**
     * 获取属性值
     *
     * @return true 是海外版本，false 不是海外版本
     */
    public static boolean isOverSeaUser() {
        // For example, a property value of 156 means domestic and returns false. Any other value,
        // or the 999 default when the property is unset, returns true.
        return SystemPropertiesEx.getInt(OPTB_KEY, INVALID_MCC) != CHINA_MCC;
    }

    /**
     * 获取对应卡槽的激活状态
     *
     * @param slotId 卡槽id
     * @return true 表示激活，false 表示未激活
     */
    public static boolean isSubActive(int slotId) {
        // Only a sub state of 1 counts as active. A NoExtAPIException, a missing class or a
        // missing method all leave the result false.
        boolean status = Boolean.FALSE;
        int result = -1;
        try {
            result = HwTelephonyManager.getDefault().getSubState(slotId);
            // 1 表示已激活
            if (result == 1) {
                status = Boolean.TRUE;
            }
        } catch (NoExtAPIException e) {
            Log.e(LOG_TAG, "NoExtAPIException!");
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get sub state error.");
        }

        return status;
    }

    /**
     * SIM卡检测
     *
     * @param context 包含着应用程序环境的信息
     * @param detectType 检测的对象（基础检测，通话检测，通信网络检测）
     */
    public static void simStateDetect(Context context, int detectType) {
        // Single-slot SIM check. The checks run in order and stop at the first one that reports:
        // airplane mode, an inactive card, then absent or unknown state. A PIN or PUK lock is
        // reported last.
        Log.i(LOG_TAG, "simStateDetect in");
        int subId = SLOT_0;
        // 获取sim卡状态
        int simState = getSimState(context, subId);
        // Must run before any saver call in this flow, because every addFaultAdvice here passes
        // sDetectModuleStr.
        getDetectionTypeIdentifier(detectType);
        // 飞行模式在开启状态时，仅作检测
        if (flightModeStatusDetection(context, detectType)) {
            return;
        }

        // 卡槽置位时，卡槽关闭
        if (simCardNotActive(subId, simState, detectType, "804001004", "504001004")) {
            return;
        }

        // An absent or unknown card is reported and ends the check. A locked card below is
        // reported only when the card is present and active.
        if (simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            DetectResultSaverFactory.getDetectResultSaver(detectType)
                    .addFaultAdvice(sDetectModuleStr, "804001002", "504001002", 3);
            return;
        }

        // 检测状态为加锁状态，仅作检测
        if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED || simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
            DetectResultSaverFactory.getDetectResultSaver(detectType)
                    .addFaultAdvice(sDetectModuleStr, "804001006", "504001006", 3);
        }
    }

    /**
     * 双卡SIM检测（双卡底座）
     *
     * @param context 包含着应用程序环境的信息
     * @param detectType 检测的对象（基础检测，通话检测，通信网络检测）
     */
    public static void mutlSimStateDetect(Context context, int detectType) {
        // Dual-slot SIM check. The order is: airplane mode, slot 0 inactive, slot 1 inactive, both
        // slots empty, then a PIN/PUK lock on one slot while the other is not locked.
        Log.i(LOG_TAG, "mutlSimStateDetect detectFlag:" + detectType);
        int subId0 = SLOT_0;
        int subId1 = SLOT_1;

        getDetectionTypeIdentifier(detectType);

        if (flightModeStatusDetection(context, detectType)) {
            return;
        }
        // 获取sim1卡状态
        int simState0 = getSimState(context, subId0);

        // 获取sim2卡状态
        int simState1 = getSimState(context, subId1);

        // sim1卡槽置位时，卡槽关闭
        if (simCardNotActive(subId0, simState0, detectType, "804001018", "504001018")) {
            // For detection type 1 (communication), an inactive slot 0 does not hide slot 1. Slot
            // 1 is checked too, so both faults and both repair items can be recorded.
            if (detectType == 1) {
                // sim1卡检测到状态关闭后，直接检测sim2卡的状态。
                simCardNotActive(subId1, simState1, detectType, "804001024", "504001024");
            }
            return;
        }
        // sim2卡槽置位时，卡槽关闭
        if (simCardNotActive(subId1, simState1, detectType, "804001024", "504001024")) {
            return;
        }

        // 两个卡槽均未插卡
        if ((simState1 == TelephonyManager.SIM_STATE_ABSENT)
                && (simState0 == TelephonyManager.SIM_STATE_ABSENT)) {
            DetectResultSaverFactory.getDetectResultSaver(detectType)
                    .addFaultAdvice(sDetectModuleStr, "804001002", "504001002", 3);
            return;
        }

        // 检测sim1卡状态
        if ((simState0 == TelephonyManager.SIM_STATE_READY)
                || (simState0 == TelephonyManager.SIM_STATE_UNKNOWN)
                || (simState0 == TelephonyManager.SIM_STATE_ABSENT)) {
            if (simStateIsLocked(simState1, detectType, "804001026", "504001026")) {
                return;
            }
        }

        // 检测sim2卡状态
        if ((simState1 == TelephonyManager.SIM_STATE_READY)
                || (simState1 == TelephonyManager.SIM_STATE_UNKNOWN)
                || (simState1 == TelephonyManager.SIM_STATE_ABSENT)) {
            if (simStateIsLocked(simState0, detectType, "804001020", "504001020")) {
                return;
            }
        }
    }

    /**
     * 获取到检测标识
     *
     * @param detectType 检测项目类型
     */
    public static void getDetectionTypeIdentifier(int detectType) {
        // Types 0, 1 and 2 map to the sim, communication and CallTest identifiers. Any other value
        // leaves sDetectModuleStr as it was from the previous call.
        switch (detectType) {
            case 0:
                sDetectModuleStr = DETECTION_TYPE_SIM;
                break;
            case 1:
                sDetectModuleStr = DETECTION_TYPE_COMMUNICATION;
                break;
            case 2:
                sDetectModuleStr = DETECTION_TYPE_CALLTEST;
                break;
            default:
                Log.i(LOG_TAG, "Detection type identifier does not match");
                break;
        }
    }

    /**
     * 飞行模式查看当前飞行情况，若飞行则输出结果
     *
     * @param context 包含着应用程序环境的信息
     * @param detectType 检测的对象（基础检测，通话检测，通信网络检测）
     * @return true    检测的飞行模式开启状态
     */
    public static boolean flightModeStatusDetection(Context context, int detectType) {
        // Records both an advice and a repair description under the same fault code, so the result
        // can offer switching airplane mode off.
        if (isAirplaneModeOn(context)) {
            DetectResultSaverFactory.getDetectResultSaver(detectType).addFaultAdvice(
                    sDetectModuleStr, "804001001", "504001001", 3);
            DetectResultSaverFactory.getDetectResultSaver(detectType).addFaultRepairDesc(
                    sDetectModuleStr, "804001001", "REPAIR_SETTING_AIRPLANE_MODE_OFF", "", 3);
            return true;
        }
        return false;
    }

    /**
     * 未开启sim卡的情况的检测
     *
     * @param subId 卡槽id
     * @param simState SIM卡状态
     * @param detectType 检测的对象（基础检测，通话检测，通信网络检测）
     * @param sub1ErrorCode 故障码
     * @param sub2ErrorCode 建议码
     * @return 卡未开启状态
     */
    public static boolean simCardNotActive(
            int subId, int simState, int detectType, String sub1ErrorCode, String sub2ErrorCode) {
        boolean isNotActive = false;
        // A slot counts as inactive only when it has a card (state not ABSENT) and isSubActive is
        // false. A slot whose sub state cannot be read at all is therefore reported as inactive
        // when a card is present.
        if (!isSubActive(subId) && (simState != TelephonyManager.SIM_STATE_ABSENT)) {
            DetectResultSaverFactory.getDetectResultSaver(detectType)
                    .addFaultAdvice(sDetectModuleStr, sub1ErrorCode, sub2ErrorCode, 3);
            // 获取RepairParam后存入对应的item
            if (detectType == 1) {
                DetectResultSaverFactory.getDetectResultSaver(detectType)
                        .addFaultRepairDesc(sDetectModuleStr, sub1ErrorCode, "REPAIR_SETTINGS_ACTIVE_SIMCARD", "",
                                3);
                // sRepairParam is reused if it already exists. For example, with both slots
                // inactive under type 1, the slot 0 call adds a SIM1 item and keeps the object,
                // and the slot 1 call adds SIM2 to the same object.
                sRepairParam = sRepairParam == null ? new RepairParam() : sRepairParam;
                sRepairParam.setType("SIM");
                sRepairParam.setValue("ON");
                Item item = new Item();
                item.setItemVal(subId == 0 ? SIM1 : SIM2);
                sRepairParam.addItem(item);
                DetectResultSaverFactory.getDetectResultSaver(detectType)
                        .addRepairParam(sDetectModuleStr, sub1ErrorCode, sRepairParam, 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(detectType)
                        .addFaultRepairDesc(sDetectModuleStr, sub1ErrorCode, "REPAIR_SETTINGS_ACTIVE_SIMCARD_ON", "",
                                3);
            }
            isNotActive = true;
        }
        // After any slot 1 check, whether it reported or not, the shared parameter is dropped so
        // the next pass starts with a new one. After a slot 0 check it is kept for slot 1.
        sRepairParam = (subId == SLOT_1) ? null : sRepairParam;
        return isNotActive;
    }

    /**
     * 检测sim卡是否处于加锁状态
     *
     * @param simState 插槽状态
     * @param detectType 检测的对象（基础检测，通话检测，通信网络检测）
     * @param sub1ErrorCode 卡对应的错误代码1
     * @param sub2ErrorCode 卡对应的错误代码2
     * @return true sim卡是否处于加锁状态
     */
    public static boolean simStateIsLocked(
            int simState, int detectType, String sub1ErrorCode, String sub2ErrorCode) {
        // Only PIN_REQUIRED and PUK_REQUIRED count as locked. Other states, such as
        // NETWORK_LOCKED, return false without saving anything.
        if ((simState == TelephonyManager.SIM_STATE_PIN_REQUIRED)
                || (simState == TelephonyManager.SIM_STATE_PUK_REQUIRED)) {
            DetectResultSaverFactory.getDetectResultSaver(detectType)
                    .addFaultAdvice(sDetectModuleStr, sub1ErrorCode, sub2ErrorCode, 3);
            return true;
        }
        return false;
    }

    /**
     * 执行具体的检测过程
     *
     * @param context 包含着应用程序环境的信息
     * @param detectItem 检测的具体项目类型，给出了检测所需要的一些要素
     * @return DetectResult 代表着检测结果的类对象
     */
    public static DetectResult handleDetectEvent(Context context, DetectItem detectItem) {
        // A detect item with no matching DetectCase is returned at once with setRunResult(false,
        // true), and no lifecycle step runs.
        DetectCase detectCase = DetectCase.get(detectItem);

        DetectResult detectResult = new DetectResult(detectItem);
        if (detectCase == null) {
            detectResult.setRunResult(false, true);
            return detectResult;
        }
        Log.i(LOG_TAG, "Run detect for:" + detectCase.getClass().getSimpleName());

        // A RuntimeException from any step is only logged. Steps after the throw, including
        // setRunResult and tearDown, do not run, and the result is returned as it stood.
        try {
            // The steps run in a fixed order: onCreate, setUp, then detect on the detection
            // handler thread's looper. The run result is recorded before tearDown.
            detectCase.onCreate(context, detectResult);

            detectCase.setUp();

            boolean result = detectCase.detect(DetectTaskManager.getInstance().getDetectionHandlerThreadLooper());

            detectResult.setRunResult(result, false);

            detectCase.tearDown();
        } catch (RuntimeException e) {
            Log.i(LOG_TAG, "handleDetectEvent RuntimeException");
        }

        return detectResult;
    }

    /**
     * 判断是否处于漫游状态
     *
     * @param context 包含着应用程序环境的信息
     * @return true 处于漫游状态false   未处于漫游状态
     */
    public static boolean isRoaming(Context context) {
        if (context == null) {
            Log.d(LOG_TAG, "context is null");
            return false;
        }

        // Reports the roaming state of the default TelephonyManager only. A null context or
        // missing service counts as not roaming.
        Object serviceObj = context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (serviceObj == null || !(serviceObj instanceof TelephonyManager)) {
            Log.d(LOG_TAG, "The telephonyManager in method isRoaming() is null");
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) serviceObj;
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * 判断漫游开关是否开启
     *
     * @param context 包含着应用程序环境的信息
     * @return true 漫游开关开启false   漫游开关未开启
     */
    public static boolean isUserDataRoamingEnabled(Context context) {
        if (context == null) {
            Log.d(LOG_TAG, "context is null");
            return false;
        }
        // Reads the global DATA_ROAMING user switch. isDataRoamingOn instead asks a slot's phone
        // object.
        int telephonySetting = Settings.Global.getInt(
                context.getContentResolver(), Settings.Global.DATA_ROAMING, 0);
        return telephonySetting != 0;
    }

    /**
     * 判断蜂窝网络是否开启
     *
     * @param context 包含着应用程序环境的信息
     * @return true 粗略认为为移动网络是否打开
     */
    public static boolean isDataConnected(Context context) {
        Object serviceObj = context.getSystemService(
                Context.TELEPHONY_SERVICE);
        if (!(serviceObj instanceof TelephonyManager)) {
            Log.d(LOG_TAG, "The telephonyManager in method isDataConnected() is null");
            return false;
        }

        TelephonyManager telephonyManager = (TelephonyManager) serviceObj;
        // Only DATA_CONNECTED counts. Connecting, suspended and disconnected all give false.
        return telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
    }

    /**
     * 判断是否发生了数据恢复
     *
     * @param context 包含着应用程序环境的信息
     * @return true 发生了数据恢复
     */
    public static boolean isDoRecovery(Context context) {
        if (context == null) {
            return false;
        }
        // Any non-zero value of the recovery-action setting counts as a recovery having happened,
        // and an unset setting reads 0.
        int value = Settings.System.getInt(context.getContentResolver(), RECOVERY_ACTION_NAME, 0);
        return value != 0;
    }

    /**
     * Emergency call before. Is call state idle boolean.
     *
     * @param context the context
     * @return the boolean(若当前没有处于电话/网络状态，则可以执行下一步操作)
     */
    public static boolean isCallStateIdle(Context context) {
        // True only in CALL_STATE_IDLE. Ringing, off-hook or a missing telephony service all give
        // false.
        Object serviceObj = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (serviceObj instanceof TelephonyManager) {
            TelephonyManager telephonyManager = (TelephonyManager) serviceObj;
            return (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE);
        }
        Log.d(LOG_TAG, "The telephonyManager in method isCallStateIdle() is null");
        return false;
    }

    /**
     * 通过反射清除所有数据连接
     *
     * @param context 包含着应用程序环境的信息
     */
    public static void reConnectData(Context context) {
        // Works on the phone of the default data slot. It reads that phone's DcTracker field and
        // calls cleanUpAllConnections with FIELD_NAME_RESET as the reason. Any failure is only
        // logged.
        int slotId = getDefaultDataSlotId(context);
        try {
            Class phoneFactoryClass = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);

            // 获取phone 对象
            Object resultPhone =
                    phoneFactoryClass.getMethod(METHOD_NAME_PHONE, int.class).invoke(phoneFactoryClass, slotId);

            // getField sees only public fields, inherited ones included, so the DcTracker field
            // must be public on the Phone class for this to work.
            Field field = Class.forName(CLASS_NAME_TELEPHONY_PHONE).getField(FIELD_NAME_DCTRACKER);

            // 调用 DcTracker 的方法cleanUpAllConnections
            Class.forName(CLASS_NAME_DATACONNECTION_DCTRACKER)
                    .getMethod(METHOD_NAME_CLEAN_UP_ALL_CONNECTIONS, String.class)
                    .invoke(field.get(resultPhone), FIELD_NAME_RESET);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException");
        } catch (NoSuchFieldException e) {
            Log.e(LOG_TAG, "NoSuchFieldError");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException");
        }
    }

    /**
     * 通过反射重新注册网络
     *
     * @param context 上下文设置
     */
    public static void reAttach(Context context) {
        // Works on the default data slot's phone, from Phone.getServiceStateTracker to
        // ServiceStateTracker.reRegisterNetwork. The null Message means no completion callback is
        // requested.
        int slotId = getDefaultDataSlotId(context);
        try {
            Class phoneFactoryClass = Class.forName(CLASS_NAME_TELEPHONY_PHONEFACTORY);

            // 获取phone 对象
            Object resultPhone =
                    phoneFactoryClass.getMethod(METHOD_NAME_PHONE, int.class).invoke(phoneFactoryClass, slotId);
            // 通过 phone 对象获取ServiceStateTracker 对象
            Object resultStateTracker =
                    Class.forName(CLASS_NAME_TELEPHONY_PHONE)
                            .getMethod(METHOD_NAME_SERVICE_STATE_TRACKER)
                            .invoke(resultPhone);
            // 通过 ServiceStateTracker 对象调用方法reRegisterNetwork
            Class.forName(CLASS_NAME_TELEPHONY_SERVICE_STATE_TRACKER)
                    .getMethod(METHOD_NAME_REREGISTER_NETWORK, Message.class)
                    .invoke(resultStateTracker, new Object[] {null});
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException");
        }
    }

    /**
     * 获取信号相关参数
     *
     * @param subId 卡槽号
     * @return ArrayList<Integer> 信号强度相关信息信息
     */
    public static List<Integer> getSigNetworkIssueParam(int subId) {
        // Maps SUB_1 and SUB_2 to their own lists and any other id to the default list. The static
        // list itself is returned, so callers share and can change it.
        switch (subId) {
            case SUB_1:
                return sSub1SigNetworkIssueParams;
            case SUB_2:
                return sSub2SigNetworkIssueParams;
            default:
                return sSigNetworkIssueParams;
        }
    }

    /**
     * 判断是否具备上网检测属性
     *
     * @param context 包含着应用程序环境的信息
     * @return true 飞行模式未开启
     */
    public static boolean enhanceNetworkCompatibility(Context context) {
        // Only airplane mode is considered: the result is true exactly when airplane mode is off.
        return !isAirplaneModeOn(context);
    }

    /**
     * 功能描述: 存放检测（打电话，基础检测）结果
     *
     * @param detectModule 检测模块
     * @param faultCode 故障排查码
     * @param adviceCode 故障建议码
     * @param detectFlag 检测模块类别（打电话，基础检测）
     */
    public static void storeDetectResult(
            int detectFlag, String detectModule, String faultCode, String adviceCode) {
        // Always records the advice. For flags 0 and 1 it also records a repair result for the
        // carrier-network switch. Other flags get only the advice.
        DetectResultSaverFactory.getDetectResultSaver(detectFlag)
                .addFaultAdvice(detectModule, faultCode, adviceCode, 3);
        // 添加检测后修复的修复描述或者修复按钮
        if (detectFlag == 1 || detectFlag == 0) {
            DetectResultSaverFactory.getDetectResultSaver(detectFlag)
                .addFaultRepairResult(detectModule, faultCode,
                    "REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH_ON", "", 3);
        }
    }

    /**
     * 功能描述: 主函数对本类参数进行赋值
     *
     * @param context 上下文
     * @param causes 异常上网项
     * @param detectModule 检测模块名称
     * @param detectFlag 检测项
     */
    public static void initializationParameters(
            Context context, List<Integer> causes, String detectModule, int detectFlag) {
        // Call before any detect*Item method, since they read sContext, sDetectModule, sDetectFlag
        // and, for the net-issue and fee checks, sCauses.
        sCauses = causes;
        sContext = context;
        sDetectModule = detectModule;
        sDetectFlag = detectFlag;
    }

    /**
     * 功能描述: 主函数对本类参数进行赋值
     *
     * @param context 上下文
     * @param detectModule 检测模块名称
     * @param detectFlag 检测项
     * <p>
     * 注意:检测项目未使用 cause时，通过此方法只传递sContext、sDetectModule、sDetectFlag三个成员变量
     */
    public static void initializationParameters(Context context, String detectModule, int detectFlag) {
        // Leaves sCauses untouched. It keeps the value from an earlier four-argument call, or the
        // empty list from the static block.
        sContext = context;
        sDetectModule = detectModule;
        sDetectFlag = detectFlag;
    }

    /**
     * Detect net issue item.
     * 功能描述: 判断是否具备上网能力
     */
    public static void detectNetIssueItem() {
        // Reports the net-issue fault only when NET_ISSUE_CODE (10002) is among the causes passed
        // to initializationParameters.
        if (sCauses.contains(NET_ISSUE_CODE)) {
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                    .addFaultAdvice(sDetectModule, "804005002", "504005002", 3);
        }
    }

    /**
     * 5G开关检测
     */
    public static void detect5gSwitchStatusItem() {
        // sPhoneCount is read once at class load. Any count other than 2 takes the single-card
        // path, which looks only at slot 0.
        if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
            // 单卡处理
            if (!is5gAbilitiOn(SLOT_0)) {
                showAndRepair5gSwitch();
            }
        } else {
            // On dual-SIM phones, one slot with 5G on is enough. For example, slot 0 off and slot
            // 1 on records no fault, while both off records it once.
            boolean is5gAbilitiOnSub2 = is5gAbilitiOn(SLOT_0) || is5gAbilitiOn(SLOT_1);
            // 双卡处理
            if (!is5gAbilitiOnSub2) {
                showAndRepair5gSwitch();
            }
        }
    }

    private static void showAndRepair5gSwitch() {
        // Flag 1 gets a repair result entry, and every other flag gets a repair description
        // instead, both under fault code 804002033.
        DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(sDetectModule,
                "804002033", "504002033", 3);
        if (sDetectFlag == 1) {
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                    .addFaultRepairResult(sDetectModule, "804002033",
                            "REPAIR_SETTING_ENABLE_5G_SWITCH", "", 3);
        } else {
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                    .addFaultRepairDesc(sDetectModule, "804002033",
                            "REPAIR_SETTING_ENABLE_5G_SWITCH_ON", "", 3);
        }
    }

    /**
     * Apn detect item.
     * 功能描述: APN设置判断
     */
    public static void detectApnSettingsItem() {
        int subId = -1;
        int slotId = -1;
        DataDetectCase dataDetectCase = new DataDetectCase();

        // 获取数据开启的sub Id
        subId = getDefaultDataSubId(sContext);
        try {
            slotId = SubscriptionManagerEx.getSlotIndex(subId);
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get slot index error.");
        }

        // 获取系统当前激活的APN
        String activeApn = dataDetectCase.getSelectedApn(sContext);
        List<String> defaultListForDefaultSub = dataDetectCase.getDefaultApnList(sContext, subId);

        // A fault is reported only when the active APN is not among the sub's default APNs and
        // mobile data is not connected. Dual-SIM phones choose codes by slot, and others use
        // 804002004.
        if (!defaultListForDefaultSub.contains(activeApn) && !isDataConnected(sContext)) {
            if (sPhoneCount == MAX_PHONE_COUNT_DUAL_SIM) {
                if (slotId == SLOT_0) {
                    DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                            .addFaultAdvice(sDetectModule, "804002018", "504002018", 3);
                } else {
                    DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                            .addFaultAdvice(sDetectModule, "804002023", "504002023", 3);
                }
            } else {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                        .addFaultAdvice(sDetectModule, "804002004", "504002004", 3);
            }
        } else {
            // If the APN is in the default list or data is connected, the default APN is restored
            // only when there is no active APN or the default list is empty. For example, an
            // active APN in a non-empty list only logs and returns.
            if ((activeApn != null)) {
                if (defaultListForDefaultSub.size() != 0) {
                    Log.d(LOG_TAG, "APN setting is abnormal");
                    return;
                }
            }
            dataDetectCase.restoreDefaultApn(subId);
        }
    }

    /**
     * 功能描述: 检测SIM卡欠费
     *
     * @param sendResultSlotId int
     */
    public static void detectSimCardFeeItem(int sendResultSlotId) {
        // Slot 0 is reported if its arrears cause code is present, DbUtil flags it, or
        // sendResultSlotId is 0. The fault code then depends on a fresh phone-count read: dual-SIM
        // phones get 020 and others get 006.
        if (sCauses.contains(SIM_CARD1_ARREARS_CODE)
                || DbUtil.isSimCardFee(SLOT_0)
                || sendResultSlotId == SLOT_0) {
            if (MSimTelephonyManager.getDefault().getPhoneCount()
                    == MAX_PHONE_COUNT_DUAL_SIM) {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                        .addFaultAdvice(sDetectModule, "804002020", "504002020", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                        .addFaultAdvice(sDetectModule, "804002006", "504002006", 3);
            }
        }
        // Slot 1 is checked independently with its own cause code, so both slots can be reported
        // in one call.
        if (sCauses.contains(SIM_CARD2_ARREARS_CODE)
                || DbUtil.isSimCardFee(SLOT_1)
                || sendResultSlotId == SLOT_1) {
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                    .addFaultAdvice(sDetectModule, "804002025", "504002025", 3);
        }
    }

    /**
     * 功能描述: 检测SIM卡状态正常性
     */
    public static void detectSimStateItem() {
        // A phone count of exactly 1 takes the single-slot path. Any other count, including 0,
        // goes through mutlSimStateDetect and checks manual network selection on both slots.
        if (sPhoneCount == MAX_PHONE_COUNT_DUAL_SIM - SUB_1) {
            simStateDetect(sContext, sDetectFlag);
            if (isManualSelection(sContext, SLOT_0)) {
                DetectUtil.storeDetectResult(sDetectFlag, sDetectModule,
                        "804002029", "504002029");
            }
        } else {
            mutlSimStateDetect(sContext, sDetectFlag);
            if (isManualSelection(sContext, SLOT_0)) {
                DetectUtil.storeDetectResult(sDetectFlag, sDetectModule,
                        "804002030", "504002030");
            }
            if (isManualSelection(sContext, SLOT_1)) {
                DetectUtil.storeDetectResult(sDetectFlag, sDetectModule,
                        "804002031", "504002031");
            }
        }
    }

    /**
     * 功能描述: 检测LTE开关是否开启
     */
    public static void detectLteSwitchStatusItem() {
        // Uses the device-wide LTE ability, not a per-slot one. Flag 1 gets a repair result entry
        // and other flags get a repair description.
        boolean isLteAbilityOn = is4gAbilityOn();
        if (!isLteAbilityOn) {
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                    .addFaultAdvice(sDetectModule, "804002001", "504002001", 3);
            if (sDetectFlag == 1) {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultRepairResult(
                        sDetectModule, "804002001", "REPAIR_SETTING_ENABLE_4G_SWITCH", "",
                        3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultRepairDesc(sDetectModule,
                        "804002001", "REPAIR_SETTING_ENABLE_4G_SWITCH_ON", "", 3);
            }
        }
    }

    /**
     * 功能描述: 检测默认电话卡设置
     */
    public static void detectDefaultDialerSettingsItem() {
        int defCallSetting = DetectUtil.getDefCallSetting(sContext);

        // Nothing is checked when no default calling slot is set or none can be determined.
        if (defCallSetting == DEFAULT_SIMCARD_SLOTID_WISE_MODE) {
            return;
        }

        // 判断双SIM卡是否都插卡，如果不是双卡就不做检测
        if (!DetectUtil.isSimStateReady(sContext, 0)
                || !DetectUtil.isSimStateReady(sContext, 1)) {
            return;
        }

        // 如果默认卡的卡槽为0，则可以安全的推知接打电话时候可选卡为sim卡2
        int  confusion = defCallSetting + 1;
        List<String> list = new ArrayList(COLLECTION_DEFAULT_LENGTH);
        list.add(String.valueOf(confusion));
        DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultDescExtra(sDetectModule,
                "804003003", list, 3);
        if ((defCallSetting == 0) ? true : false) {
            confusion = 1 + 1;
        } else {
            confusion = 0 + 1;
        }
        list.add(String.valueOf(confusion));
        DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdviceExtra(sDetectModule,
                "804003003", "504003003", list, 3);
    }

    /**
     * 功能描述: sim卡状态判断
     */
    public static void detectSimAbrasionItem() {
        // Runs only on HISI chips at EMUI SDK 21 or higher. Slot 0 uses codes that depend on
        // whether the phone is dual-SIM, and slot 1 always uses 014.
        if (!isHisiPlatform()) {
            Log.i(LOG_TAG, "the current platform is not hisi");
            return;
        }
        if (21 > BuildEx.VERSION.EMUI_SDK_INT) {
            Log.d(LOG_TAG, "The current version is lower");
            return;
        }
        ChrSimCheck chrSimCheck = new ChrSimCheck(sDetectFlag);
        if (chrSimCheck.isSimAbrasion(0)) {
            if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                        .addFaultAdvice(sDetectModule, "804001003", "504001003", 3);
            } else {
                DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                        .addFaultAdvice(sDetectModule, "804001013", "504001013", 3);
            }
        }
        if (chrSimCheck.isSimAbrasion(1)) {
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag)
                    .addFaultAdvice(sDetectModule, "804001014", "504001014", 3);
        }
    }

    /**
     * 功能描述: 判断省电模式下数据是否常开，若非常开则提出无法正常上网的建议
     */
    public static void detectDataAlwaysOnItem() {
        // When data is not always on, the codes and repair text depend on the Android SDK level.
        // Levels below 28 use 804004002, and 28 and above use 804004009.
        if (!isDataAlwaysOn(sContext)) {
            DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(sDetectFlag);
            if (CommonUtils.getSdkVersion() < 28) {
                detectResultSaver.addFaultAdvice(sDetectModule, "804004002", "504004002",
                        3);
                detectResultSaver.addFaultRepairDesc(sDetectModule, "804004002",
                        "REPAIR_SETTING_DATA_ALWAYS_ON_SWITCH_ON", "", 3);
            } else {
                detectResultSaver.addFaultAdvice(sDetectModule, "804004009", "504004009",
                        3);
                detectResultSaver.addFaultRepairDesc(sDetectModule, "804004009",
                        "REPAIR_SETTING_MOBILE_DATA_ALWAYS_ON_SWITCH_ON",
                        "", 3);
            }
        }
    }

    /**
     * 功能描述: 判断SIM卡鉴权
     */
    public static void detectSimAuthentication() {
        // Skipped below EMUI 10.0. On phones with fewer than two slots, a slot 0 failure records
        // 804001010 and stops.
        if (CommonUtils.getEmuiVersion() < 10.0) {
            Log.d(LOG_TAG, "The current version is lower");
            return;
        }

        final int sim1 = 1;
        final int sim2 = 2;
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(sDetectFlag);

        ChrSimCheck chrSimCheck = new ChrSimCheck(sDetectFlag);
        boolean isSim1AuthenticationFailed = chrSimCheck.isCardAuthenticationFailed(0);
        boolean isSim2AuthenticationFailed = chrSimCheck.isCardAuthenticationFailed(SUB_1);
        Log.d(LOG_TAG, "isSim1AuthenticationFailed: " + isSim1AuthenticationFailed
                + ", isSim2AuthenticationFailed: " + isSim2AuthenticationFailed);

        // 单卡
        if ((sPhoneCount < MAX_PHONE_COUNT_DUAL_SIM) && isSim1AuthenticationFailed) {
            detectResultSaver.addFaultAdvice(sDetectModule, "804001010", "504001010", 3);
            return;
        }

        // 双卡
        if (isSim1AuthenticationFailed && isSim2AuthenticationFailed) {
            String infor1 = String.valueOf(sim1);
            String infor2 = String.valueOf(sim2);
            detectResultSaver.addFaultDescExtra(sDetectModule, "804001009",
                    new ArrayList<>(Arrays.asList(infor1, infor2)), 3);
            detectResultSaver.addFaultAdvice(sDetectModule, "804001009", "504001009", 3);
        } else if (isSim1AuthenticationFailed || isSim2AuthenticationFailed) {
            // 仅一张卡鉴权失败
            String infor = String.valueOf(isSim1AuthenticationFailed ? sim1 : sim2);
            detectResultSaver.addFaultDescExtra(sDetectModule, "804001008",
                    new ArrayList<>(Collections.singleton(infor)), 3);
            detectResultSaver.addFaultAdvice(sDetectModule, "804001008", "504001008", 3);
        }
    }

    /**
     * 是否为仅支持wifi的设备
     *
     * @param context 包含着应用程序环境的信息
     * @return true: 不支持移动网络 false:支持移动网络
     */
    public static boolean isWifiOnly(Context context) {
        if (context == null) {
            Log.d(LOG_TAG, "In the method isWifiOnly, the context is null");
            return false;
        }
        boolean isMobileDataOnly = false;
        Object serviceObj = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (serviceObj == null || !(serviceObj instanceof ConnectivityManager)) {
            return false;
        }
        ConnectivityManager connManager = (ConnectivityManager) serviceObj;
        // The device is Wi-Fi-only when isNetworkSupported(TYPE_MOBILE) returns false. A
        // non-Boolean reply counts as mobile supported. If the reflective call throws, the flag
        // stays false and the method reports Wi-Fi-only.
        try {
            Class conectiviClass = connManager.getClass();
            Method method = conectiviClass.getMethod(METHOD_NAME_NETWORK_SUPPORTED, int.class);
            Object networkSupported = method.invoke(connManager, ConnectivityManager.TYPE_MOBILE);
            isMobileDataOnly = true;
            if (networkSupported instanceof Boolean) {
                isMobileDataOnly = (boolean) networkSupported;
            }
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "NoSuchMethodException happened");
        } catch (SecurityException e) {
            Log.e(LOG_TAG, "SecurityException happened");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "IllegalAccessException happened");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException happened");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "InvocationTargetException happened");
        }
        return !isMobileDataOnly;
    }

    /**
     * 功能描述: 判断是否为平板
     *
     * @param context 上下文
     * @return true 为wifi设备，false 为手机设备
     */
    public static boolean isWifiOnlyTablet(Context context) {
        // Requires both a tablet platform and no mobile network support. A phone without mobile
        // support still returns false.
        return PlatformUtils.isTablet() && isWifiOnly(context);
    }

    /**
     * 功能描述: 判断是否为电信磐石双卡
     * 1.双卡手机且支持双IMS
     * 2.双卡都处于READY状态
     * 3.双卡均为电信卡
     * 4.未处于漫游状态
     * @return true 磐石双卡 ，false 不属于磐石双卡
     */
    public static boolean isDualCtSimCard() {
        // 单卡
        if (sPhoneCount != MAX_PHONE_COUNT_DUAL_SIM) {
            // The conditions are checked in order: two slots, dual IMS support, both slots READY,
            // both cards identified by the vendor API as CT cards, and not roaming. A missing
            // vendor API at any of these steps returns false.
            Log.e(LOG_TAG, "isn't dual cards phone");
            return false;
        }

        // 双IMS支持
        try {
            if (!HwTelephonyManager.getDefault().isDualImsSupported()) {
                Log.e(LOG_TAG, "isn't dual 4G phone");
                return false;
            }
            // 都有卡且激活
            if ((getSimState(sContext, 0) != TelephonyManager.SIM_STATE_READY)
                    || (getSimState(sContext, SUB_1) != TelephonyManager.SIM_STATE_READY)) {
                Log.e(LOG_TAG, "dual cards state aren't READY");
                return false;
            }

            // 均为电信卡
            boolean isCtSubId = HwTelephonyManager.getDefault().isCTSimCard(0);
            boolean isCtSubId2 = HwTelephonyManager.getDefault().isCTSimCard(SUB_1);
            if (!isCtSubId || !isCtSubId2) {
                Log.e(LOG_TAG, "isn't dual CTSimCard");
                return false;
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "operate API from HwTelephonyManager error.");
            return false;
        }
        // 漫游时不检测
        if (DetectUtil.isRoaming(sContext)) {
            Log.e(LOG_TAG, "roaming, don't detect");
            return false;
        }

        return true;
    }

    /**
     * 功能描述: 双卡磐石卡相关问题点
     *
     * @param subId 卡槽id
     */
    public static void detectDualCtSimCard(int subId) {
        // DbUtil decides whether the slot has the problem. subId + 1 turns slot 0 into "1" for
        // display in the description and advice.
        if (DbUtil.isSatisfiedIms(subId)) {
            // 用于实现 =SIM1= 这种模型转换
            List<String> list = new ArrayList(COLLECTION_DEFAULT_LENGTH);
            list.add(String.valueOf(subId + 1));
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultDescExtra(sDetectModule,
                    "804003030", list, 3);
            DetectResultSaverFactory.getDetectResultSaver(sDetectFlag).addFaultAdvice(
                    sDetectModule, "804003030", "504003030", 3);
        }
    }

    /**
     * 获取modemId对应的卡槽id
     *
     * @param simId modemId
     * @return modemId对应的卡槽id
     */
    public static int getSlotIdByModemId(int simId) {
        // Modem ids outside 0 to 2 fall back to slot 0.
        if (!isModemIdValid(simId)) {
            Log.e(LOG_TAG, "getSubId: modemId is invalid!");
            return SLOT_0;
        }

        int slotId = SLOT_0;
        int default4GSlotId = HwTelephonyManager.getDefault().getDefault4GSlotId();
        // The modem that is the default 4G slot maps to slot 0, and any other valid modem id maps
        // to slot 1. For example, with default4GSlotId 1, modem 1 gives slot 0 and modem 0 gives
        // slot 1.
        if (simId != default4GSlotId) {
            slotId = SLOT_1;
        }
        Log.d(LOG_TAG, "getSlotId: mainSlotId:" + default4GSlotId
                + ", slotId:" + slotId
                + ", modemId:" + simId);
        return slotId;
    }

    /**
     * 睡眠
     */
    public static void threadSleepSecs() {
        // Blocks the calling thread for SLEEP_TIME milliseconds. An interrupt ends the pause early
        // and is only logged.
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "InterruptedException");
        }
    }

    /**
     * 公共发送at接口，需要自己去解析at的返回结果
     *
     * @param atCmd 待发送的at命令
     * @param onComplete 异步回调
     */
    public static void sendAtCmd(String[] atCmd, Message onComplete) {
        // Gets the instance from the static getDefault of HwTelephonyManager (null receiver) and
        // passes the command strings and onComplete to invokeOemRilRequestStrings. The reply comes
        // back through onComplete. Reflection failures are only logged.
        try {
            Class<?> cl = Class.forName(CLASS_NAME_OF_CABLE_DETECT);
            Object obj = cl.getMethod(METHOD_NAME).invoke(null);
            cl.getMethod(INVOKE_METHOD_NAME, String[].class, Message.class)
                    .invoke(obj, atCmd, onComplete);
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "class not found.");
        } catch (NoSuchMethodException e) {
            Log.e(LOG_TAG, "occur no such field error.");
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "occur illegal argument exception.");
        } catch (IllegalAccessException e) {
            Log.e(LOG_TAG, "occur illegal access exception.");
        } catch (InvocationTargetException e) {
            Log.e(LOG_TAG, "occur invocation target exception.");
        }
    }

    /**
     * 获取卡槽id的映射关系.
     *
     * @param slotId 卡槽id
     * @return sub id
     */
    public static int slotId2SubId(int slotId) {
        // Returns the first sub id for the slot. A null or empty array, or a missing vendor API,
        // gives DEFAULT_SIMCARD_SLOTID_WISE_MODE (-1), which isManualSelection treats as no sub.
        int[] subs = null;
        int subId = DEFAULT_SIMCARD_SLOTID_WISE_MODE;
        try {
            subs = SubscriptionManagerEx.getSubId(slotId);
            if (subs == null || subs.length == 0) {
                return subId;
            }
        } catch (NoClassDefFoundError | NoSuchMethodError e) {
            Log.e(LOG_TAG, "get sub id array error.");
            return subId;
        }
        subId = subs[0];
        return subId;
    }

    /**
     * 获取网络名称.
     *
     * @param type 需要查询的网络名称的类型
     * @return 网络名称的取值
     */
    public static String getNetworkName(int type) {
        // RADIO_TECH_UNKNOW gives the upper-case "UNKNOW". Any code outside the known set gives
        // the lower-case "unknown".
        switch (type) {
            case RADIO_TECH_GSM:
                return PHONE_TYPE_GSM;
            case RADIO_TECH_WCDMA:
                return PHONE_TYPE_WCDMA;
            case RADIO_TECH_TDS:
                return PHONE_TYPE_TDS;
            case RADIO_TECH_LTE:
                return PHONE_TYPE_LTE;
            case RADIO_TECH_CDMA:
                return PHONE_TYPE_CDMA;
            case RADIO_TECH_HDR:
                return PHONE_TYPE_HDR;
            case RADIO_TECH_UNKNOW:
                return UNKNOW_UP_STR;
            default:
                return UNKNOWN_STR;
        }
    }

    /**
     * 获取网络类型的具体值.
     *
     * @param radioTech 需要查询的网络名称的类型
     * @return 网络名称的取值
     */
    public static int getNetworkType(int radioTech) {
        // LTE carrier aggregation and DC-HSPA+ are matched by their raw numbers. All HSPA variants
        // and UMTS collapse to WCDMA, and all EVDO variants and eHRPD collapse to HDR. Anything
        // unlisted, such as NR, becomes RADIO_TECH_UNKNOW.
        switch (radioTech) {
            case NETWORK_TYPE_LTE_CA:
                return RADIO_TECH_LTE;
            case NETWORK_TYPE_DCHSPAP:
                return RADIO_TECH_WCDMA;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return RADIO_TECH_GSM;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return RADIO_TECH_CDMA;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return RADIO_TECH_HDR;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return RADIO_TECH_WCDMA;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return RADIO_TECH_TDS;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return RADIO_TECH_LTE;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return RADIO_TECH_UNKNOW;
            default:
                return RADIO_TECH_UNKNOW;
        }
    }

    /**
     * 获取5g option模式名称.
     *
     * @param nrMode 5g option模式
     * @return 模式名称
     */
    public static String getNrModeName(int nrMode) {
        // Code 1 gives "NSA", 2 gives "SA" and 3 gives "SA+NSA". Everything else, including the -1
        // from a failed vendor call, gives "unknown".
        switch (nrMode) {
            case NR_MODE_OPTION2:
                return NR_MODE_OPTION2_STR;
            case NR_MODE_OPTION3:
                return NR_MODE_OPTION3_STR;
            case NR_MODE_OPTION_FIX:
                return NR_MODE_OPTION_FIX_STR;
            default:
                return UNKNOWN_STR;
        }
    }

    /**
     * Valid modem ids are 0, 1 and 2, since SUB_NUM is 3 and the upper bound is exclusive.
     */
    private static boolean isModemIdValid(int modemId) {
        if ((modemId < 0) || (modemId >= SUB_NUM)) {
            return false;
        }
        return true;
    }
}
