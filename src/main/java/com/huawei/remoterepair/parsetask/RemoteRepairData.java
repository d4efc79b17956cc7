package com.huawei.remoterepair.parsetask;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ParseUtils;
import com.huawei.remoterepair.R;
import com.huawei.remoterepair.listener.RepairItemCheckListener;
import com.huawei.remoterepair.repair.manual.ManualRepair;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Remote repair data.
 */
public class RemoteRepairData implements Serializable {
    /**
     * Settings type : PROP.
     */
    public static final int TYPE_SETTINGS_PROP = 0;
    /**
     * Settings type : secure.
     */
    public static final int SETTING_SECURE_TYPE = 1;
    /**
     * Settings type : global.
     */
    public static final int SETTING_GLOBAL_TYPE = 2;
    /**
     * Settings type : system string.
     */
    public static final int SETTING_SYSTEM_TYPE = 3;
    /**
     * Settings type : current wifi.
     */
    public static final int TYPE_WIFI = 4;
    /**
     * Settings type : current audio.
     */
    public static final int TYPE_AUDIO = 5;
    /**
     * Settings type : current bluetooth.
     */
    public static final int TYPE_BLUETOOTH = 6;
    /**
     * Settings type : bluetooth tethering.
     */
    public static final int TYPE_BLUETOOTH_TETHERING = 7;
    /**
     * Settings type : system long.
     */
    public static final int SETTING_SYSTEM_LONG_TYPE = 8;
    /**
     * Settings type : system Float.
     */
    public static final int SETTING_SYSTEM_FLOAT_TYPE = 9;
    /**
     * Data connection：Settings type.
     */
    public static final int TYPE_DATA_CONNECTION = 10;
    /**
     * Battery save mode.
     */
    public static final int BATTERY_SAVE_TYPE = 14;
    /**
     * Data roaming.
     */
    public static final int TYPE_DATA_ROAMING = 15;
    /**
     * NFC enabled.
     */
    public static final int TYPE_NFC_ENABLED = 20;
    /**
     * Auto sync data.
     */
    public static final int TYPE_AUTO_SYNC_DATA = 21;
    /**
     * Vibrate when ringing.
     */
    public static final int TYPE_VIBRATES_WHEN_RING_TYPE = 22;
    /**
     * Location service.
     */
    public static final int LOCATION_SERVICE_TYPE = 23;
    /**
     * Data saver.
     */
    public static final int TYPE_DATA_SAVE = 24;
    /**
     * Set data connection mode.
     */
    public static final int TYPE_SET_DATA_CONN_MODE = 27;
    /**
     * Set default data.
     */
    public static final int TYPE_SET_DEFAULT_DATA = 29;
    /**
     * Whether allow notifications：Settings type.
     */
    public static final int TYPE_ALLOW_NOTIFICATIONS = 30;
    /**
     *  Data always on.
     */
    public static final int TYPE_DATA_ALWAYS_ON = 31;
    /**
     * Smart notification card returned by intelligent network.
     */
    public static final int TYPE_SMART_NOTIFICATION = 32;
    /**
     * Clear background application.
     */
    public static final int TYPE_CLEAR_CATCH_APP = 33;
    /**
     * Battery percent show switch.
     */
    public static final int TYPE_BATTERY_PERCENT_SWITCH = 34;
    /**
     * Application data save：APP Data Save.
     */
    public static final int TYPE_APP_DATA_SAVE = 35;
    /**
     * Notification methods：notification detail,sound or banner notification.
     */
    public static final int TYPE_NOTIFICATION_METHOD = 36;
    /**
     * Application networked: application network connection.
     */
    public static final int TYPE_APP_NETWORKED = 37;
    /**
     * Launch app automatically：app auto launch.
     */
    public static final int TYPE_SETTING_LAUNCH_APPS = 38;
    /**
     * Dual clocks setting
     */
    public static final int TYPE_APP_DUAL_CLOCKS = 39;
    /**
     * Keep WLAN on during sleep：Wlan enable.
     */
    public static final int TYPE_KEEP_WLAN_ON_DURING_SLEEP = 40;
    /**
     * Launch app automatically：app auto launch.
     */
    public static final int TYPE_APP_LAUNCH_AUTO = 41;
    /**
     * Auto select time zone.
     */
    public static final int TYPE_AUTO_TIME_ZONE = 42;
    /**
     * Mobile network carrier：mobile network switch.
     */
    public static final int TYPE_REPAIR_SETTING_MOBILE_NETWORK_CARRIER_SWITCH = 43;
    /**
     * Clear notifications：clear notifications.
     */
    public static final int TYPE_REPAIR_SETTING_NOTIFICATIONS_CLEAR = 44;
    /**
     * Active SIM card.
     */
    public static final int TYPE_REPAIR_SETTING_ACTIVE_SIMCARD = 45;
    /**
     * Enable 4G.
     */
    public static final int TYPE_REPAIR_SETTING_ENABLE_4G = 46;
    /**
     * Show Step Count Switch.
     */
    public static final int TYPE_REPAIR_SETTING_SHOW_STEP_COUNT_SWITCH = 47;
    /**
     * Text Size Switch.
     */
    public static final int TYPE_REPAIR_SETTING_TEXT_SIZE_SWITCH = 48;
    /**
     * Application twin switch.
     */
    public static final int TYPE_REPAIR_SETTING_APP_TWIN_SWITCH = 49;
    /**
     * Enhance communication compatibility.
     */
    public static final int TYPE_REPAIR_COMMUNICATION_ENHANCEMENT = 50;
    /**
     * Clean disk defragment.
     */
    public static final int TYPE_CLEAN_DISK_DEFRAGMENT = 51;
    /**
     * Close Maple System single.
     */
    public static final int TYPE_REPAIR_SETTING_CLOSE_MAPLE_SYSTEM_SINGLE = 53;
    /**
     * Software update.
     */
    public static final int TYPE_REPAIR_SETTING_SOFTWARE_UPDATE = 54;
    /**
     * one-key optimization.
     */
    public static final int TYPE_REPAIR_SETTING_SYSTEM_OPTIMIZATION = 55;
    /**
     * One-key save power.
     */
    public static final int TYPE_REPAIR_SETTING_ONE_KEY_SAVE_POWER = 56;
    /**
     * Dual-SIM settings.
     */
    public static final int TYPE_REPAIR_SETTING_DUAL_SIM_SETTINGS = 57;
    /**
     * Ignoring battery optimization.
     */
    public static final int TYPE_REPAIR_SETTING_IGNORE_BATTERY_OPTIMIZATION = 58;
    /**
     * Manage manually.
     */
    public static final int TYPE_REPAIR_SETTING_MANAGE_MANUALLY = 59;
    /**
     * App gallery search.
     */
    public static final int TYPE_REPAIR_APP_GALLERY_SEARCH = 60;
    /**
     * Portable WLAN hotspot.
     */
    public static final int TYPE_REPAIR_SETTING_PORTABLE_WLAN_HOTSPOT_SWITCH = 61;
    /**
     * Enable dual-SIM dual-4G mode.
     */
    public static final int TYPE_REPAIR_SETTING_DUAL_SIM_4G_SWITCH = 62;
    /**
     * Reset to default APN.
     */
    public static final int TYPE_REPAIR_SETTING_RESET_TO_DEFAULT_APN = 63;
    /**
     * Power button ends call switch .
     */
    public static final int TYPE_REPAIR_SETTING_POWER_BUTTON_ENDS_CALL_SWITCH = 64;
    /**
     * (HD Calls)Enable LTE function.
     */
    public static final int TYPE_REPAIR_SETTING_VOLTE_HD_CALLS_SWITCH = 65;
    /**
     * Network location.
     */
    public static final int TYPE_REPAIR_SETTING_GPS_MODE = 66;
    /**
     * Voice/Adjust to send SMS to SIM card 1
     */
    public static final int TYPE_REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM1 = 103;
    /**
     * Voice/Adjust to send SMS to SIM card 2
     */
    public static final int TYPE_REPAIR_SETTING_SEND_OPEN_VOLTE_SMS_SIM2 = 104;
    /**
     * Input_method_clear.
     */
    public static final int TYPE_REPAIR_INPUT_METHOD_CLEAR = 106;
    /**
     * Input_method_secure.
     */
    public static final int TYPE_REPAIR_INPUT_METHOD_SECURE = 107;

    /**
     * Input_method_default.
     */
    public static final int TYPE_REPAIR_INPUT_METHOD_DEFAULT = 108;
    /**
     * Input_method_update.
     */
    public static final int TYPE_REPAIR_INPUT_METHOD_UPDATE = 109;

    /**
     * Enable 5G.
     */
    public static final int TYPE_REPAIR_SETTING_ENABLE_5G = 125;

    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_SETTINGS = 73; // settings
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_SYSTEM_MANAGER = 74; // system manager
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_LAUNCHER = 75; // launcher
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_WEATHER = 76; // weather
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_CLOCK = 77; // Clock
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_IN_CALL = 78; // in-call
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_MMS = 79;  // msg-sms
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_CONTACTS = 80; //contacts
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_NOTEPAD = 81; // notepad

    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_EMAIL = 82;  // email
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_CALENDAR = 83;  // cal
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_CAMERA = 84;  // camera
    /**
     * Broadcast type.
     */
    public static final int TYPE_REPAIR_BROADCAST_GALLERY = 85;  // gallery
    /**
     * System-Reboot or Update the System components (WebView, etc.)
     */
    public static final int TYPE_REPAIR_SETTINGS_SYSTEM_COMPONENTS = 86;
    /**
     * Message -MMS Clear Data.
     */
    public static final int TYPE_REPAIR_MMS_CLEAR_DATA = 87;
    /**
     * Message -MMS do not disturb.
     */
    public static final int TYPE_REPAIR_MMS_NOT_DISTURB = 88;
    /**
     * Message -MMS turn on message notifications.
     */
    public static final int TYPE_REPAIR_MMS_NOTIFICATIONS_SWITCH = 89;
    /**
     * Message -MMS Reset to default.
     */
    public static final int TYPE_REPAIR_MMS_TO_DEFAULT = 90;
    /**
     * Contacts -Settings-Clear data.
     */
    public static final int TYPE_REPAIR_SETTINGS_CONTACTS_CLEAR_DATA = 91;
    /**
     * Contacts -Recently deleted.
     */
    public static final int TYPE_REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED = 92;
    /**
     * Contacts -Automatically update local databases for complete searches.
     */
    public static final int TYPE_REPAIR_MANUAL_CONTACTS_AUTO_UPDATE_DATABASES = 93;

    /**
     * Contacts -Allow notifications switch.
     */
    public static final int TYPE_REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH = 94;


    /**
     * Contacts -Speed dial.
     */
    public static final int TYPE_REPAIR_MANUAL_CONTACTS_SPEED_DIAL = 95;
    /**
     * Default phone app.
     */
    public static final int TYPE_REPAIR_SETTING_DEFAULT_APPS_PHONE = 96;

    /**
     * Wechat clear.
     */
    public static final int TYPE_REPAIR_MANUAL_WECHAT_CLEAR = 97;
    /**
     * One key optimization.
     */
    public static final int TYPE_REPAIR_MANUAL_ONE_KEY_OPTIMIZATION = 98;
    /**
     * Appgallery-Details.
     */
    public static final int TYPE_REPAIR_MANUAL_APP_GALLERY_DETAILS = 99;
    /**
     * Appgallery wechat search effect.
     */
    public static final int TYPE_REPAIR_MANUAL_APP_GALLERY_SEARCH_WECHAT = 67;
    /**
     * App banners.
     */
    public static final int TYPE_REPAIR_SETTINGS_APP_BANNERS = 68;
    /**
     * Display over other apps.
     */
    public static final int TYPE_REPAIR_SETTINGS_APP_DRAW_OVER_OTHER = 69;
    /**
     * Set allow app show display ratio.
     */
    public static final int TYPE_REPAIR_SETTINGS_APP_DISPLAY_RATIO = 70;
    /**
     * Turn on the top screen display.
     */
    public static final int TYPE_REPAIR_SETTINGS_APP_TOP_SCREEN_DISPLAY = 71;
    /**
     * MMS clear cache.
     */
    public static final int TYPE_REPAIR_SETTINGS_MMS_CLEAR_CACHE = 127;

    /**
     * Turn on the full screen display.
     */
    public static final int TYPE_REPAIR_SETTINGS_APP_FULL_SCREEN_DISPLAY = 72;
    /**
     * Allow voip notification turn on.
     */
    public static final int TYPE_SETTING_ALLOW_VOIP_NOTIFICATIONS_SWITCH_ON = 128;
    /**
     * VOIP Gentle notification turn off.
     */
    public static final int TYPE_SETTING_VOIP_GENTLE_NOTIFICATIONS_SWITCH_OFF = 129;
    /**
     * VOIP Lock screen banner turn on.
     */
    public static final int TYPE_SETTING_VOIP_LOCK_BANNER_NOTIFICATIONS_SWITCH_ON = 130;
    /**
     * Air plane mode.
     */
    public static final int AIR_PLANE_MODE_TYPE = 131;
    /**
     * Repair Manual App MDM Managed.
     */
    public static final int REPAIR_MANUAL_APP_MDM_MANAGED = 132;
    /**
     * Repair App default path.
     */
    public static final int REPAIR_APP_DEFAULT_PATH = 133;
    /**
     * Repair App Has crash.
     */
    public static final int REPAIR_APP_HAS_CRASH = 134;
    /**
     * Repair Manual App System user.
     */
    public static final int TYPE_REPAIR_SYSTEM_USER = 135;
    /**
     * Always stay connected during sleep.
     */
    public static final int SLEEP_ALWAYS_NET_CONNECTED_MODE_TYPE = 136;
    /**
     * Repair Manual App Install Child.
     */
    public static final int REPAIR_APP_INSTALL_CHILD = 136;
    /**
     * Repair Manual Verify external app.
     */
    public static final int REPAIR_MANUAL_VERIFY_EXTERNAL_APP = 137;
    /**
     * Repair clear cache app.
     */
    public static final int REPAIR_CLEAR_CACHE_APP = 138;
    /**
     * Repair Manual App uninstall.
     */
    public static final int REPAIR_MANUAL_APP_UNINSTALL = 139;
    /**
     * Settings repair System Components WebView.
     */
    public static final int REPAIR_SETTINGS_SYSTEM_COMPONENTS_WEBVIEW = 140;
    /**
     * Setting close magazine.
     */
    public static final int REPAIR_MANUAL_SETTINGS_CLOSE_MAGAZINE = 122;
    /**
     * Setting Open No interference mode speed up the task switch.
     */
    public static final int REPAIR_MANUAL_SETTINGS_OPEN_NOTOUCH = 123;
    /**
     * Gallery Hide Cache Image.
     */
    public static final int REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG = 124;

    /**
     * Changing this value makes instances serialized earlier fail to deserialize into this class.
     */
    private static final long serialVersionUID = -2552564633572142937L;
    private static final String TAG = "RemoteRepairData";
    private static final String STATE_ON = "ON";
    private static final String STATE_OFF = "OFF";
    private static final String STATE_VALUE1 = "VALUE1";
    private static final String STATE_VALUE2 = "VALUE2";
    private static final String STATE_VALUE3 = "VALUE3";
    private static final String SIM_1 = "SIM_1";
    private static final String SIM_2 = "SIM_2";
    /**
     * An optional sign and 1 to 10 digits. Ten digits can exceed the int range (for example
     * "9999999999"), so passing this check does not guarantee that Integer.parseInt succeeds.
     */
    private static final String STATE_REGEX = "^[+-]?\\d{1,10}$";
    /**
     * Several keywords share a number: ON, VALUE2 and SIM_1 all give 1, and OFF and VALUE1 both
     * give 0. mPropValue alone does not record which keyword was sent.
     */
    private static final int PROP_VALUE_ON = 1;
    private static final int PROP_VALUE_OFF = 0;
    private static final int PROP_VALUE_VALUE1 = 0;
    private static final int PROP_VALUE_VALUE2 = 1;
    private static final int PROP_VALUE_VALUE3 = 2;
    private static final int PROP_SIM_1 = 1;
    private static final int PROP_SIM_2 = 2;
    private static final String TYPE_STRING = "string";
    private static final String TYPE_ARRAY = "array";
    /**
     * Groups are type (digits), name, array (may be empty), key (may be empty) and value (at least
     * one character). For example, "REPAIR_ANY_TYPE_2_NAME_rr_x_ARRAY__KEY_k_VALUE_ON" gives type
     * "2", name "rr_x", array "" and key "k". The value group must be present for a match, but
     * this class never reads it.
     */
    private static final Pattern REPAIR_ANY_ID_PATTERN = Pattern
            .compile("^REPAIR_ANY_TYPE_([\\d]+)_NAME_([\\w+_]+)_ARRAY_([\\w+_]*)_KEY_([\\w+_.]*)_VALUE_([\\w+_.]+)$");
    private static final int MATCHES_GROUP_INDEX_TYPE = 1;
    private static final int MATCHES_GROUP_INDEX_NAME = 2;
    private static final int MATCHES_GROUP_INDEX_ARRAY = 3;
    private static final int MATCHES_GROUP_INDEX_KEY = 4;
    /**
     * Fallback state-text array, used whenever no valid array id is supplied or resolved.
     */
    private static final int DEFAULT_ID = R.array.rr_state_default;
    private static final int SOUND_LOW = 30;
    private static final int SOUND_MID = 50;
    private static final int SOUND_HIG = 90;
    private static final int SLEEP_TIME_LOW = 15;
    private static final int SLEEP_TIME_MID = 30;
    private static final int SLEEP_TIME_HIG = 60;
    private static final String EMPTY_STRING = "";
    /**
     * Turns a whole number into the fraction that the percent formatter expects: 30 * 0.01 = 0.3,
     * which formats as 30%.
     */
    private static final double NUM_PERCENT = 0.01;
    private static final int DISPLAY_RATIO_SIXTEEN = 16;
    private static final int DISPLAY_RATIO_NINE = 9;
    private static final int DISPLAY_RATIO_FOUR = 4;
    private static final int DISPLAY_RATIO_THREE = 3;
    /**
     * Starting value of mRepairResultFlag until setRepairResultFlag is called.
     */
    private static final int DEFAULT_FLAG = 10;
    private static final int DEFAULT_MAP_SIZE = 5;
    private String mDataProp;
    private int mDataNameId;
    private int mDataStateTextIds;
    private String mRepairId;
    // repair type
    private String mRepairType;
    private String mDataStateText;
    private int mPropValue;
    private int mState;
    /**
     * New items start checked.
     */
    private boolean mIsChecked = true;
    // repair method
    private int mType = TYPE_SETTINGS_PROP;
    private String mRepairResultStr;
    private int mRepairResultFlag = DEFAULT_FLAG;
    private List<String> mAssociatedItems;
    private List<String> mAssociatedSubItems;
    private Map<String, Boolean> mNewAssociatedItems;
    private boolean mIsExpand = true;
    private String mSecondaryText = "";
    private boolean mIsRepairResult;
    /**
     * setSubTextMaps puts into this map, so a repeated key overwrites the earlier value.
     */
    private Map<Integer, Integer> mSubTextMaps = new HashMap<Integer, Integer>(DEFAULT_MAP_SIZE);
    private RepairItemCheckListener mCheckListener;
    private ManualRepair mManualRepair;
    private boolean mIsOptimized;
    private String mAssociatedItem;
    private String mTransactionId;
    private String mExtra;
    private String[] mFailPackages;
    private String[] mSuccPackages;
    private String[] mUnsupportPackages;
    private int mDisplayAction;

    private Map<String, String> mNoInstalledAppNames;

    /**
     * RemoteRepairData constructor
     */
    public RemoteRepairData() {
    }

    /**
     * RemoteRepairData constructor
     *
     * @param dataNameId int
     * @param dataProp String
     * @param type int
     * @param dataStateTextIds int
     */
    public RemoteRepairData(int dataNameId, String dataProp, int type, int dataStateTextIds) {
        mDataNameId = dataNameId;
        mDataProp = dataProp;
        mType = type;
        mDataStateTextIds = dataStateTextIds;
    }

    /**
     * RemoteRepairData constructor
     *
     * @param dataProp String
     * @param type int
     */
    public RemoteRepairData(String dataProp, int type) {
        mDataProp = dataProp;
        mType = type;
        // Leaves mDataNameId at 0. setState and setOtherState then match none of the named
        // branches and fall through to the default array.
        mDataStateTextIds = DEFAULT_ID;
    }

    /**
     * RemoteRepairData constructor
     *
     * @param dataNameId int
     * @param type int
     */
    public RemoteRepairData(int dataNameId, int type) {
        // An empty property key is passed on, so mDataProp is never null with this constructor.
        this(dataNameId, EMPTY_STRING, type, DEFAULT_ID);
    }

    /**
     * RemoteRepairData constructor
     *
     * @param dataNameId int
     * @param dataProp String
     * @param type int
     */
    public RemoteRepairData(int dataNameId, String dataProp, int type) {
        this(dataNameId, dataProp, type, DEFAULT_ID);
    }

    /**
     * set repair item the second text
     *
     * @param context The context
     * @param repId the repId
     */
    public void setSecondaryText(Context context, String repId) {
        // mState is used as the array index, so setState must run before this for the text to
        // follow the current state. An unknown repId logs and leaves mSecondaryText unchanged.
        if ("REPAIR_SETTING_WLAN_UNAVAILABLE".equals(repId)) {
            try {
                // Display action 1 picks the smart arrays, 0 picks a fixed feedback string, and
                // any other value picks the plain arrays. Each array pair is split on
                // Utils.isOreoVersionChina().
                if (mDisplayAction == 1) {
                    mSecondaryText = getStringFromArray(context, Utils.isOreoVersionChina()
                            ? R.array.rr_wifi_to_pdp_info_o_smart : R.array.rr_wifi_to_pdp_info_smart, mState);
                } else if (mDisplayAction == 0) {
                    mSecondaryText = context.getResources().getString(
                            R.string.rr_repair_result_feedback);
                } else {
                    mSecondaryText = getStringFromArray(context, Utils.isOreoVersionChina() ? R.array.rr_wifi_to_pdp_info_o
                            : R.array.rr_wifi_to_pdp_info, mState);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "OutOfBoundException");
            }
        } else if ("REPAIR_SETTING_AUTO_TIME_ZONE_SWITCH".equals(repId)) {
            mSecondaryText = context.getResources().getString(
                    R.string.rr_repair_setting_date_time_zone_auto_summary);
        } else if ("REPAIR_SETTING_CLOSE_MAPLE_SYSTEM".equals(repId)) {
            mSecondaryText = context.getResources().getString(R.string.rr_repair_reboot_to_repair);
        } else if ("REPAIR_SETTING_GPS_MODE".equals(repId)) {
            // An out-of-range mState gives an empty text, not an exception.
            mSecondaryText = getStringFromArray(context, R.array.rr_gps_to_pdp_info, mState);
        } else {
            Log.e(TAG, "repair id error ");
        }
    }

    /**
     * get repair item the second text
     *
     * @return the second text
     */
    public String getSecondaryText() {
        return mSecondaryText;
    }

    /**
     * get card show or hide flag
     *
     * @return expand
     */
    public boolean getExpand() {
        return mIsExpand;
    }

    /**
     * set repair item card show or hide
     *
     * @param isExpand expand
     */
    public void setExpand(boolean isExpand) {
        mIsExpand = isExpand;
    }

    /**
     * get whether repair item has been optimized
     *
     * @return  optimized flag
     */
    public boolean isOptimized() {
        return mIsOptimized;
    }

    /**
     * set optimize flag
     *
     * @param isOptimized repair item optimized
     */
    public void setOptimized(boolean isOptimized) {
        mIsOptimized = isOptimized;
    }

    /**
     * get the associated item name
     *
     * @return  the associated item name
     */
    public String getAssociatedItem() {
        return mAssociatedItem;
    }

    /**
     * set the repair item associated item name
     *
     * @param associatedItem repair item associated item name
     */
    public void setAssociatedItem(String associatedItem) {
        mAssociatedItem = associatedItem;
    }

    /**
     * get fail package
     *
     * @return the resultPackage
     */
    public String[] getFailPackage() {
        return mFailPackages;
    }

    /**
     * set fail package
     *
     * @param failPackages the failPackages
     */
    public void setFailPackage(String[] failPackages) {
        // Stores the caller's array reference as is. Later changes by the caller show through
        // getFailPackage.
        mFailPackages = failPackages;
    }

    /**
     * get successful package
     *
     * @return the resultPackage
     */
    public String[] getSuccPackage() {
        return mSuccPackages;
    }

    /**
     * set successful package
     *
     * @param succPackages the succPackages
     */
    public void setSuccPackage(String[] succPackages) {
        mSuccPackages = succPackages;
    }

    /**
     * get unsupport package
     *
     * @return the unsupport package
     */
    public String[] getUnsupportPackage() {
        return mUnsupportPackages;
    }

    /**
     * set unsupport package
     *
     * @param unsupportPackages the unsupportPackage
     */
    public void setUnsupportPackage(String[] unsupportPackages) {
        mUnsupportPackages = unsupportPackages;
    }

    /**
     * get the repair action status
     *
     * @return the action status
     */
    public int getDisplayAction() {
        return mDisplayAction;
    }

    /**
     * set repair action status
     *
     * @param displayAction  the repair action status
     */
    public void setDisplayAction(int displayAction) {
        this.mDisplayAction = displayAction;
    }

    /**
     * get the repair result
     *
     * @return the repair result
     */
    public String getRepairResultStr() {
        return mRepairResultStr;
    }

    /**
     * set the repair result
     *
     * @param repairResultStr  the repair result
     */
    public void setRepairResultStr(String repairResultStr) {
        this.mRepairResultStr = repairResultStr;
    }

    /**
     * get the repair result flag
     *
     * @return the result flag
     */
    public int getRepairResultFlag() {
        return mRepairResultFlag;
    }

    /**
     * set the repair result flag
     *
     * @param repairResultFlag the flag
     */
    public void setRepairResultFlag(int repairResultFlag) {
        this.mRepairResultFlag = repairResultFlag;
    }

    /**
     * get TransactionId
     *
     * @return TransactionId
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * set TransactionId
     *
     * @param transactionId TransactionId
     */
    public void setTransactionId(String transactionId) {
        this.mTransactionId = transactionId;
    }

    /**
     * setAssociatedItems
     *
     * @param items AssociatedItems
     */
    public void setAssociatedItems(List<String> items) {
        // The list reference is kept, not copied, so the caller and this object share it.
        mAssociatedItems = items;
    }

    /**
     * getAssociatedItems
     *
     * @return AssociatedItems
     */
    public List<String> getAssociatedItems() {
        return mAssociatedItems;
    }

    /**
     * set repair item mAssociatedSubItems
     *
     * @param items AssociatedSubItems
     */
    public void setAssociatedSubItems(List<String> items) {
        this.mAssociatedSubItems = items;
    }

    /**
     * get repair item mAssociatedSubItems
     *
     * @return mAssociatedSubItems AssociatedSubItems
     */
    public List<String> getAssociatedSubItems() {
        return mAssociatedSubItems;
    }

    /**
     * set new AssociatedItems
     *
     * @param map mNewAssociatedItems
     */
    public void setNewAssociatedItems(Map<String, Boolean> map) {
        // The map reference is kept, not copied, so the caller and this object share it.
        mNewAssociatedItems = map;

    }

    /**
     * get new AssociatedItems
     *
     * @return mNewAssociatedItems
     */
    public Map<String, Boolean> getNewAssociatedItems() {
        return mNewAssociatedItems;
    }

    /**
     * get not installed apps
     *
     * @return apps
     */
    public Map<String, String> getNoInstalledAppNames() {
        return mNoInstalledAppNames;
    }

    /**
     * set not installed apps
     *
     * @param appNames apps
     */
    public void setNoInstalledAppNames(Map<String, String> appNames) {
        mNoInstalledAppNames = appNames;
    }

    /**
     * set repair item RepairId
     *
     * @param repairId RepairId
     */
    public void setRepairId(String repairId) {
        mRepairId = repairId;
    }

    /**
     * get repair item RepairId
     *
     * @return RepairId
     */
    public String getRepairId() {
        return mRepairId;
    }

    /**
     * setDataName
     *
     * @param dataNameId DataNameId
     */
    public void setDataName(int dataNameId) {
        mDataNameId = dataNameId;
    }

    /**
     * getDataName
     *
     * @return DataNameId
     */
    public int getDataName() {
        return mDataNameId;
    }

    /**
     * setRepairType
     *
     * @param repairType setRepairType
     */
    public void setRepairType(String repairType) {

        mRepairType = repairType;
    }

    /**
     * getRepairType
     *
     * @return getRepairType
     */
    public String getRepairType() {

        return mRepairType;
    }

    /**
     * setDataProp
     *
     * @param dataProp DataProp
     */
    public void setDataProp(String dataProp) {
        mDataProp = dataProp;
    }

    /**
     * getDataProp
     *
     * @return DataProp
     */
    public String getDataProp() {
        return mDataProp;
    }

    /**
     * getPropValue
     *
     * @return PropValue
     */
    public int getPropValue() {
        return mPropValue;
    }

    /**
     * isRepairedDone
     *
     * @return isRepairedDone
     */
    public boolean isRepairedDone() {
        // True for every result string except exactly "manual", including null. An item with no
        // result yet therefore counts as done.
        return !"manual".equals(mRepairResultStr);
    }

    /**
     * set state value of a repair item
     *
     * @param value State value
     */
    public void setPropValue(String value) {
        // Keywords match case-insensitively and are checked before the numeric form.
        // equalsIgnoreCase returns false for null, so a null value falls through to the final else
        // branch.
        if (STATE_ON.equalsIgnoreCase(value)) {
            mPropValue = PROP_VALUE_ON;
        } else if (STATE_OFF.equalsIgnoreCase(value)) {
            mPropValue = PROP_VALUE_OFF;
        } else if (STATE_VALUE1.equalsIgnoreCase(value)) {
            mPropValue = PROP_VALUE_VALUE1;
        } else if (STATE_VALUE2.equalsIgnoreCase(value)) {
            mPropValue = PROP_VALUE_VALUE2;
        } else if (STATE_VALUE3.equalsIgnoreCase(value)) {
            mPropValue = PROP_VALUE_VALUE3;
        } else if (SIM_1.equalsIgnoreCase(value)) {
            mPropValue = PROP_SIM_1;
        } else if (SIM_2.equalsIgnoreCase(value)) {
            mPropValue = PROP_SIM_2;
        } else if (!TextUtils.isEmpty(value) && value.matches(STATE_REGEX)) {
            try {
                mPropValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                Log.e(TAG, "parse state value to int type error");
            }
        } else {
            // Unrecognised, empty or null input keeps the previous mPropValue. This method has no
            // error result, so callers cannot detect the failure.
            Log.e(TAG, "state switch error ");
        }
    }

    /**
     * setIsChecked
     *
     * @param isChecked IsChecked
     */
    public void setIsChecked(Boolean isChecked) {
        // The parameter is a boxed Boolean and is unboxed here, so passing null throws
        // NullPointerException.
        mIsChecked = isChecked;
    }

    /**
     * getIsChecked
     *
     * @return IsChecked
     */
    public boolean getIsChecked() {
        return mIsChecked;
    }

    /**
     * setStateText
     *
     * @param text StateText
     */
    public void setStateText(String text) {
        mDataStateText = text;
    }

    /**
     * set repair item state text
     *
     * @param context The context
     * @param arrayName repair item state array name
     * @param state  repair item state
     */
    public void setStateText(Context context, String arrayName, int state) {
        // A null context or a null array name leaves the current state text untouched.
        if (context == null || NullUtil.isNull(arrayName)) {
            return;
        }
        // arrayName must name an existing array resource in this package. getIdentifier returns 0
        // for an unknown name, and getStringArray(0) then throws Resources.NotFoundException.
        int stateResId = context.getResources().getIdentifier(arrayName, TYPE_ARRAY, context.getPackageName());
        // A state outside the array's bounds gives an empty text.
        mDataStateText = getStringFromArray(context, stateResId, state);
    }

    /**
     * get state text
     *
     * @return StateText
     */
    public String getStateText() {
        return mDataStateText;
    }

    /**
     * getSubTextMaps
     *
     * @return SubTextMaps
     */
    public Map<Integer, Integer> getSubTextMaps() {
        // Returns the live map, so changes made by callers affect this object.
        return mSubTextMaps;
    }

    /**
     * setSubTextMaps
     *
     * @param key int
     * @param value int
     */
    public void setSubTextMaps(int key, int value) {
        // Autoboxes both ints into the Integer map.
        mSubTextMaps.put(key, value);
    }

    /**
     * getManualRepair
     *
     * @return ManualRepair
     */
    public ManualRepair getManualRepair() {
        return mManualRepair;
    }

    /**
     * setManualRepair
     *
     * @param manualRepair ManualRepair
     */
    public void setManualRepair(ManualRepair manualRepair) {
        mManualRepair = manualRepair;
    }

    /**
     * getCheckListener
     *
     * @return CheckListener
     */
    public RepairItemCheckListener getCheckListener() {
        return mCheckListener;
    }

    /**
     * setCheckListener
     *
     * @param checkListener CheckListener
     */
    public void setCheckListener(RepairItemCheckListener checkListener) {
        mCheckListener = checkListener;
    }

    /**
     * setState
     *
     * @param context The context
     * @param state State
     */
    public void setState(Context context, int state) {
        // The state is stored before any text lookup, including the early return. getState and
        // setSecondaryText therefore see the new state even when no text is produced.
        mState = state;
        if (NullUtil.isNull(Integer.valueOf(mDataStateTextIds))) {
            return;
        }
        // The checks run in order on mDataNameId. The first matching resource id decides the text,
        // and unmatched ids go on to setOtherState.
        if (mDataNameId == R.string.rr_repair_setting_sound || mDataNameId == R.string.rr_repair_setting_sound_music
                || mDataNameId == R.string.rr_repair_setting_sound_alarm) { // sound settings show as a percentage
            // Sound items show a percentage. State 0 gives 30%, 1 gives 50%, and any other value
            // gives 90%.
            getSettingSoundStateValue(state);
        } else if (mDataNameId == R.string.rr_repair_setting_sleeptime_switch) {
            // Context must be non-null here and in the following branches, because getResources is
            // called on it directly. Sleep time maps state 0, 1 and other to 15, 30 and 60, which
            // are inserted into the format string.
            mDataStateText = context.getResources().getString(R.string.rr_repair_sleeptime_state,
                    getSoundAndSleepTimeStateValue(state));
        } else if (mDataNameId == R.string.rr_repair_setting_clear_catch_app) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_adjust_to_clear_catch_app);
        } else if (mDataNameId == R.string.rr_repair_clear_notifications) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_One_click_clear);
        } else if (mDataNameId == R.string.rr_repair_enhance_communication_compatibility) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_One_click_optimization);
        } else if (mDataNameId == R.string.rr_repair_clear_disk_defragment) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_One_click_arrange);
        } else if (mDataNameId == R.string.rr_repair_setting_system_reboot_condition_detected) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_immediate_repair);
        } else if (mDataNameId == R.string.rr_repair_software_update) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_setting_check_update);
        } else {
            setOtherState(context, state);
        }
    }

    /**
     * set other state
     *
     * @param context The context
     * @param state set state
     */
    private void setOtherState(Context context, int state) {
        // The action-style items below ignore the state and show a fixed label.
        if (mDataNameId == R.string.rr_repair_system_optimization) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_setting_start_up);
        } else if (mDataNameId == R.string.rr_repair_one_key_save_power
                || mDataNameId == R.string.rr_repair_setting_system_components) {
            // Always shows entry 1 of the default array, whatever the state is.
            mDataStateText = getStringFromArray(context, R.array.rr_state_default, 1);
        } else if (mDataNameId == R.string.rr_repair_dual_sim_settings) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_setting_set);
        } else if (mDataNameId == R.string.rr_repair_dual_sim_data_settings) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_setting_set);
        } else if (mDataNameId == R.string.rr_repair_ignore_battery_optimization) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_setting_set);
        } else if (mDataNameId == R.string.rr_repair_manage_manually) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_setting_set);
        } else if (mDataNameId == R.string.rr_repair_appgallery_search) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_setting_update);
        } else if (mDataNameId == R.string.rr_repair_setting_reset_to_default_apn) {
            mDataStateText = context.getResources().getString(R.string.rr_repair_reset_to_default);
        } else if (mDataNameId == R.string.rr_repair_app_display_ratio) {
            getDisplayRatioStateValue(context, state);
        } else if (mDataNameId == R.string.rr_repair_setting_gps_mode
                || mDataNameId == R.string.rr_repair_appgallery_search_wechat) {
            // GPS mode and the WeChat search item show no state text. Their detail comes from
            // setSecondaryText or elsewhere.
            mDataStateText = EMPTY_STRING;
        } else {
            // Default path: the state indexes the item's own array, which is DEFAULT_ID when none
            // was given. A negative or too-large state gives "".
            mDataStateText = getStringFromArray(context, mDataStateTextIds, state);
        }
    }

    /**
     * get repair item state digit number
     *
     * @return state digit number
     */
    public int getState() {
        return mState;
    }

    /**
     * get repair item type
     *
     * @return repair item type
     */
    public int getType() {
        return mType;
    }

    /**
     * get result
     *
     * @return result
     */
    public boolean getResult() {
        return mIsRepairResult;
    }

    /**
     * get value by state
     *
     * @param state state
     * @return value of state
     */
    private int getSoundAndSleepTimeStateValue(int state) {
        // Sound and sleep time share the same three-step mapping on state. Only 0 and 1 are
        // distinct, and every other value, including negatives, takes the high step.
        if (mDataNameId == R.string.rr_repair_setting_sound || mDataNameId == R.string.rr_repair_setting_sound_music
                || mDataNameId == R.string.rr_repair_setting_sound_alarm) {
            if (state == 0) {
                return SOUND_LOW;
            } else {
                if (state == 1) {
                    return SOUND_MID;
                } else {
                    return SOUND_HIG;
                }

            }
        } else {
            if (state == 0) {
                return SLEEP_TIME_LOW;
            } else if (state == 1) {
                return SLEEP_TIME_MID;
            } else {
                return SLEEP_TIME_HIG;
            }
        }
    }

    /**
     * set the low, mid, high sound value
     *
     * @param state setting sound state
     */
    private void getSettingSoundStateValue(int state) {
        // The percent formatter follows the default locale, so the sign and spacing can differ by
        // device language.
        NumberFormat format = NumberFormat.getPercentInstance();

        // This is only reached for the three sound ids chosen in setState. The music and alarm
        // branch yields the same text as plain sound.
        if (mDataNameId == R.string.rr_repair_setting_sound) {
            mDataStateText = format.format(getSoundAndSleepTimeStateValue(state) * NUM_PERCENT);
        } else if (mDataNameId == R.string.rr_repair_setting_sound_music
                || mDataNameId == R.string.rr_repair_setting_sound_alarm) {
            mDataStateText = format.format(getSoundAndSleepTimeStateValue(state) * NUM_PERCENT);
        } else {
            Log.e(TAG, "state text default");
        }
    }

    /**
     * get display ratio state value
     *
     * @param context The context
     * @param state state
     */
    private void getDisplayRatioStateValue(Context context, int state) {
        // Entry 1 is formatted with 16 and 9, and entry 2 with 4 and 3. Any other state shows
        // entry 0 as is, without formatting.
        switch (state) {
            case 1:
                // String.format uses the default locale. If the array lacks the entry, the result
                // is an empty string.
                mDataStateText = String.format(getStringFromArray(context, R.array.rr_display_ratio_info, 1),
                        DISPLAY_RATIO_SIXTEEN, DISPLAY_RATIO_NINE);
                break;
            case 2:
                mDataStateText = String.format(getStringFromArray(context, R.array.rr_display_ratio_info, 2),
                        DISPLAY_RATIO_FOUR, DISPLAY_RATIO_THREE);
                break;
            default:
                mDataStateText = getStringFromArray(context, R.array.rr_display_ratio_info, 0);
                break;
        }
    }

    /**
     * parse data from remote field
     *
     * @param context The context
     * @param field remote field
     * @return boolean true, false
     */
    public boolean setDataFromRemoteField(Context context, String field) {
        // A null field returns true and changes nothing. Only a non-matching string or a failed
        // lookup reports false.
        boolean result = true;

        if (!NullUtil.isNull(field)) {

            Matcher matcher = REPAIR_ANY_ID_PATTERN.matcher(field);
            if (matcher.matches()) { // pattern match
                // get type
                String typeStr = matcher.group(MATCHES_GROUP_INDEX_TYPE);
                if (typeStr != null) {
                    mType = ParseUtils.parseInt(typeStr);
                } else {
                    mType = RemoteRepairData.TYPE_SETTINGS_PROP;
                    result = false;
                    Log.i(TAG, "Invalid type");
                }

                // get nameResId using the getResId method
                mDataNameId = Utils
                        .getResId(matcher.group(MATCHES_GROUP_INDEX_NAME), context, RemoteRepairData.TYPE_STRING);
                // A non-positive id counts as not found. The item is then shown as unsupported and
                // the call reports false, but the rest of the parse still runs.
                if (mDataNameId <= 0) {
                    mDataNameId = R.string.rr_repair_result_unsupport;
                    result = false;
                }

                // get stateTextIds using getResId method
                String fieldData = matcher.group(MATCHES_GROUP_INDEX_ARRAY);
                // An empty array group keeps whatever id the object already held, for example from
                // a constructor.
                if (!NullUtil.isNull(fieldData)) {
                    mDataStateTextIds = Utils.getResId(fieldData, context, RemoteRepairData.TYPE_ARRAY);
                }
                // This is also reached when the array group was empty. A default-constructed
                // object (id 0) therefore ends up with DEFAULT_ID rather than 0.
                if (mDataStateTextIds <= 0) {
                    mDataStateTextIds = DEFAULT_ID;
                }

                // get key
                fieldData = matcher.group(MATCHES_GROUP_INDEX_KEY);
                if (!NullUtil.isNull(fieldData)) {
                    // The key is stored raw and may contain dots and underscores, as the pattern
                    // allows.
                    mDataProp = fieldData;
                } else {
                    mDataProp = EMPTY_STRING;
                }
            } else { // pattern not match result
                // On a mismatch, type, name, array and key are all reset to their fallbacks.
                // State, prop value and other fields keep their earlier values.
                mType = RemoteRepairData.TYPE_SETTINGS_PROP;
                mDataNameId = R.string.rr_repair_result_unsupport;
                mDataStateTextIds = DEFAULT_ID;
                mDataProp = EMPTY_STRING;
                result = false;
            }
        }
        return result;
    }

    /**
     * getStringFromArray
     *
     * @param context The context
     * @param arrayResId array resId
     * @param index index value
     * @return String
     */
    private String getStringFromArray(Context context, int arrayResId, int index) {

        // A null context gives "" rather than an exception. arrayResId must still be a valid array
        // id, or getStringArray throws.
        if (context != null) {
            String[] stringArray = context.getResources().getStringArray(arrayResId);
            // The bounds check makes negative and too-large indexes return "". With a three-entry
            // array, for example, index 3 gives "".
            if (index >= 0 && index < stringArray.length) {
                return stringArray[index];
            }
        }
        return EMPTY_STRING;
    }

    /**
     * get extra
     *
     * @return extra
     */
    public String getExtra() {
        return mExtra;
    }

    /**
     * set extra
     *
     * @param extra extra
     */
    public void setExtra(String extra) {
        // Stored as given, and not interpreted anywhere in this class.
        mExtra = extra;
    }


}
