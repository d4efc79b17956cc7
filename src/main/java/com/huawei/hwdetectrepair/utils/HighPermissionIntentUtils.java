/*
 * Maps target IDs to allowed settings screens and starts them on request, and checks other intents
 * against the same table. The static block fills sAllowedIntents once. proxyStartActivityById
 * looks up an ID and builds an Intent in one of three ways: by action, by package and class, or
 * through dealWithSpecialId for TYPE_OTHER entries. It starts the intent only if the package
 * manager can resolve it. TYPE_OTHER intents are built at call time from device state: which
 * gallery package is installed and signed as expected, which role-screen package resolves, and
 * which notification channel has a voip_ ID. isAllowed reads the same table, so adding an entry
 * widens both the launcher and the check.
 */
package com.huawei.hwdetectrepair.utils;

import android.app.NotificationChannel;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.utils.SecureUtils;
import com.huawei.hwdetectrepair.provider.HighPermissionIntent;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 需要高权限的intent启动类
 *
 */
public class HighPermissionIntentUtils {
    private static final String TAG = "HighPermissionIntentUtils";
    private static final String MANAGE_DEFAULT_APP = "android.intent.action.MANAGE_DEFAULT_APP";
    /**
     * Action for both the default SMS screen and the default dialer screen. The ROLE_NAME extra
     * picks which role the screen manages.
     */
    private static final String MANAGE_DEFAULT_APPS_SETTINGS = "android.intent.action.MANAGE_DEFAULT_APP";
    private static final String DEFAULT_SMS_ROLE_VALUE = "android.app.role.SMS";
    private static final String DIALER = "android.app.role.DIALER";
    private static final String ROLE_NAME = "android.intent.extra.ROLE_NAME";
    /**
     * isVoipChannel tests channel IDs against this prefix. The first matching channel of the fixed
     * package supplies EXTRA_CHANNEL_ID.
     */
    private static final String VOIP_CHANNEL_PREFIX = "voip_";
    private static final String PACKAGE_MOTION_SERVICE = "com.huawei.motionservice";
    /**
     * Activity class names, named after the target ID they mainly serve. Several IDs reuse one
     * activity: 804001005, 804001019, 804003003 and the two dual-SIM repair IDs all open
     * ACTIVITY_804001005.
     */
    private static final String ACTIVITY_803004013 = "com.huawei.motionsettings.tutorial.MotionScenesSettings";
    private static final String ACTIVITY_820005001 = "com.huawei.systemmanager.power.ui.PowerSettingActivity";
    private static final String ACTIVITY_804001005 = "com.huawei.dsdscardmanager.HWCardManagerActivity";
    private static final String ACTIVITY_804001020 = "com.android.settings.MSimIccLockSettings";
    private static final String ACTIVITY_804003006 = "com.android.phone.AdvancedCallFeatureSettings";
    private static final String ACTIVITY_849001005 = "com.android.contacts.hap.activities.ContactsRecycleActivity";
    private static final String ACTIVITY_849003001 = "com.android.mms.ui.HwSmsCenterNumberEditerActivity";
    private static final String ACTIVITY_849003010 = "com.huawei.harassmentinterception.ui.RuleSettingsActivity";
    private static final String ACTIVITY_842002018 = "com.android.settings.HwColorModeActivity";
    private static final String ACTIVITY_842002026 = "com.android.settings.display.darkmode.AppDarkModeActivity";
    private static final String ACTIVITY_REPAIR_SETTING_ONE_KEY_SAVE_POWER =
            "com.huawei.systemmanager.power.ui.PowerWholeCheckActivity";
    private static final String ACTIVITY_REPAIR_MANUAL_CONTACTS_AUTO_UPDATE_DATABASES =
            "com.android.contacts.preference.ExtraContactsPreferenceActivity";
    private static final String ACTIVITY_REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED =
            "com.android.contacts.hap.activities.ContactsRecycleActivity";
    private static final String HW_RO_PACKAGENAME_CONTACTS = "ro.packagename.contacts";
    private static final String ACTIVITY_REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG = "com.huawei.gallery.app.GalleryMain";
    /**
     * These IDs are the keys of sAllowedIntents and also the case labels in dealWithSpecialId. A
     * TYPE_OTHER entry does something only when both places use the same string.
     */
    private static final String TARGET_ID_820005001 = "820005001";
    private static final String TARGET_ID_804001005 = "804001005";
    private static final String TARGET_ID_804001019 = "804001019";
    private static final String TARGET_ID_804003003 = "804003003";
    private static final String TARGET_ID_804001020 = "804001020";
    private static final String TARGET_ID_804001026 = "804001026";
    private static final String TARGET_ID_804003006 = "804003006";
    // 帮我拨号
    private static final String TARGET_ID_849001004 = "849001004";
    private static final String TARGET_ID_849001005 = "849001005";

    private static final String TARGET_ID_849003001 = "849003001";
    //  帮我设短信中心号码。
    private static final String TARGET_ID_849003003 = "849003003";

    private static final String TARGET_ID_849003010 = "849003010";
    private static final String TARGET_ID_842002018 = "842002018";
    private static final String TARGET_ID_842002019 = "842002019";
    private static final String TARGET_ID_842002020 = "842002020";
    private static final String TARGET_ID_842002021 = "842002021";
    private static final String TARGET_ID_842002026 = "842002026";

    private static final String TARGET_ID_REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS = "REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS";
    private static final String TARGET_ID_REPAIR_SETTING_DUAL_SIM_SETTINGS = "REPAIR_SETTING_DUAL_SIM_SETTINGS";
    private static final String TARGET_ID_REPAIR_SETTING_ONE_KEY_SAVE_POWER = "REPAIR_SETTING_ONE_KEY_SAVE_POWER";
    private static final String TARGET_ID_REPAIR_MANUAL_CONTACTS_AUTO_UPDATE_DATABASES =
            "REPAIR_MANUAL_CONTACTS_AUTO_UPDATE_DATABASES";
    private static final String TARGET_ID_REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED =
            "REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED";
    private static final String TARGET_ID_REPAIR_MANUAL_SDCARD_SWITCH_INTERNAL_STORAGE =
            "REPAIR_MANUAL_SDCARD_SWITCH_INTERNAL_STORAGE";
    private static final String TARGET_ID_803004013 = "803004013";
    private static final String TARGET_ID_REPAIR_MANUAL_SWITCH_TO_OWNER_USER = "REPAIR_MANUAL_SWITCH_TO_OWNER_USER";
    private static final String TARGET_ID_REPAIR_SETTING_ALLOW_VOIP_NOTIFICATIONS_SWITCH_ON =
            "REPAIR_SETTING_ALLOW_VOIP_NOTIFICATIONS_SWITCH_ON";
    private static final String TARGET_ID_REPAIR_SETTING_VOIP_RINGTONE_NOTIFICATIONS =
            "REPAIR_SETTING_VOIP_RINGTONE_NOTIFICATIONS";
    private static final String TARGET_ID_REPAIR_MANUAL_MEDIA_CLEAR_DATA = "REPAIR_MANUAL_MEDIA_CLEAR_DATA";
    private static final String TARGET_ID_REPAIR_MANUAL_GALLERY_CLEAR_DATA = "REPAIR_MANUAL_GALLERY_CLEAR_DATA";
    private static final String TARGET_ID_REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG = "REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG";
    private static final String TARGET_ID_REPAIR_SETTING_DEFAULT_APPS_MMS = "REPAIR_SETTING_DEFAULT_APPS_MMS";
    private static final String TARGET_ID_REPAIR_SETTING_DEFAULT_APPS_PHONE = "REPAIR_SETTING_DEFAULT_APPS_PHONE";

    /**
     * Candidate packages for the role screen, tried in this order by getDefaultSmsPackage. The
     * first one in which the action resolves is used.
     */
    private static final String[] DEFAULT_APP_PACKAGE_NAMES = new String[]{
        "com.android.permissioncontroller",
        "com.google.android.permissioncontroller"
    };

    /**
     * Extra key and value sent only to the TARGET_ID_803004013 screen. The value is passed as a
     * String, not an int.
     */
    private static final String EXTRA_SETTING_KEY = "extra_setting_key";
    /**
     * Boolean extra, set to true only on the channel notification settings intent.
     */
    private static final String EXTRA_SUPPER_APP = "supperApp";
    private static final String PICK_UP_VALUE = "2";

    /**
     * Scheme prefix for the app-details data URI, for example package:com.android.providers.media.
     */
    private static final String PACKAGE = "package:";
    private static final String CONTACT_PACKAGE_NAME = "com.android.contacts";
    private static final String PROPERTY_CONTACT_PACKAGE_NAME = "ro.packagename.contacts";
    private static final String TELECOM_PACKAGE_NAME = "com.android.server.telecom";
    private static final String PACKAGE_MMS = "com.android.mms";
    private static final String PACKAGE_PHONE = "com.android.phone";
    private static final String PACKAGE_DSDSCARDMANAGER = "com.huawei.dsdscardmanager";
    private static final String PACKAGE_SYSTEM_MANAGER = "com.huawei.systemmanager";
    private static final String PACKAGE_SETTINGS = "com.android.settings";
    private static final String PACKAGE_HUAWEI_CONTACTS = "com.huawei.contacts";
    private static final String PACKAGE_ANDROID_CONTACTS = "com.android.contacts";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String EMPTY_STRING = "";
    private static final String DEFAULT_SMS_ROLE_KEY = "android.intent.extra.ROLE_NAME";

    /**
     * Package whose app-details page is opened for the media clear-data repair.
     */
    private static final String PACKAGE_REPAIR_MANUAL_MEDIA_CLEAR_DATA = "com.android.providers.media";

    private static final String PACKAGE_GALLERY = "com.android.gallery3d";
    private static final String PACKAGE_PHOTOS = "com.huawei.photos";
    /**
     * Expected signature strings, compared by exact case-sensitive match with
     * SecureUtils.getSignature in isAppAuthorized. Each one authorizes exactly one package name.
     */
    private static final String GALLERY_SIGNATURES =
            "50787DFF857CCC7423352C5273275AD14B21F2B977CA3C124CF4684C1A9BC05C";
    private static final String NEW_PHOTOS_SIGNATURES =
            "34CDA1E70E98CBB20A9394FFF2C72644675D3D0CCCBBEF62D71813725DD1DF42";
    private static final String PHOTOS_SIGNATURES = "AB6FC17DA5E9341AD643D711F64C4C763799CC8D11791170692FB7942C7149A6";

    /**
     * Allowlist keyed by target ID. It is written only in the static block below and only read
     * afterwards. The contacts entries read their package from a system property once, at class
     * load, with com.android.contacts as the fallback. A later change to that property does not
     * reach this table.
     */
    private static Map<String, HighPermissionIntent> sAllowedIntents = new HashMap<>();

    static {
        // 剩余电量
        sAllowedIntents.put(TARGET_ID_820005001, new HighPermissionIntent(ACTIVITY_820005001,
                PACKAGE_SYSTEM_MANAGER, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // SIM卡管理
        sAllowedIntents.put(TARGET_ID_804001005, new HighPermissionIntent(ACTIVITY_804001005,
                PACKAGE_DSDSCARDMANAGER, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));
        // 帮我查被屏蔽电话 帮我查被屏蔽短信
        sAllowedIntents.put(TARGET_ID_804001019, new HighPermissionIntent(ACTIVITY_804001005,
                PACKAGE_DSDSCARDMANAGER, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));
        // Same activity and package as TARGET_ID_804001005, stored under another ID.
        sAllowedIntents.put(TARGET_ID_804003003, new HighPermissionIntent(ACTIVITY_804001005,
                PACKAGE_DSDSCARDMANAGER, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // 电信通话
        sAllowedIntents.put(TARGET_ID_804001020, new HighPermissionIntent(ACTIVITY_804001020,
                PACKAGE_SETTINGS, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));
        // 联通通话
        sAllowedIntents.put(TARGET_ID_804001026, new HighPermissionIntent(ACTIVITY_804001020,
                PACKAGE_SETTINGS, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // vowifi
        sAllowedIntents.put(TARGET_ID_804003006, new HighPermissionIntent(ACTIVITY_804003006,
                PACKAGE_PHONE, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // 联系人回收站
        sAllowedIntents.put(TARGET_ID_849001005, new HighPermissionIntent(ACTIVITY_849001005,
                PACKAGE_HUAWEI_CONTACTS, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // 短信中心号码
        sAllowedIntents.put(TARGET_ID_849003001, new HighPermissionIntent(ACTIVITY_849003001,
                PACKAGE_MMS, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));
        // 垃圾短信拦截
        sAllowedIntents.put(TARGET_ID_849003010, new HighPermissionIntent(ACTIVITY_849003010,
                PACKAGE_SYSTEM_MANAGER, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // 护眼模式
        sAllowedIntents.put(TARGET_ID_842002018, new HighPermissionIntent(ACTIVITY_842002018,
                PACKAGE_SETTINGS, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));
        // Four IDs, 842002018 to 842002021, all open the same color-mode activity in settings.
        sAllowedIntents.put(TARGET_ID_842002019, new HighPermissionIntent(ACTIVITY_842002018,
                PACKAGE_SETTINGS, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));
        sAllowedIntents.put(TARGET_ID_842002020, new HighPermissionIntent(ACTIVITY_842002018,
                PACKAGE_SETTINGS, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));
        sAllowedIntents.put(TARGET_ID_842002021, new HighPermissionIntent(ACTIVITY_842002018,
                PACKAGE_SETTINGS, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // 深色模式
        sAllowedIntents.put(TARGET_ID_842002026, new HighPermissionIntent(ACTIVITY_842002026,
                PACKAGE_SETTINGS, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // SIM卡管理
        sAllowedIntents.put(TARGET_ID_REPAIR_SETTING_DUAL_SIM_DATA_SETTINGS, new HighPermissionIntent(
                ACTIVITY_804001005, PACKAGE_DSDSCARDMANAGER, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_CLASSNAME));
        // Both dual-SIM repair IDs point at the same card manager activity as 804001005.
        sAllowedIntents.put(TARGET_ID_REPAIR_SETTING_DUAL_SIM_SETTINGS, new HighPermissionIntent(
                ACTIVITY_804001005, PACKAGE_DSDSCARDMANAGER, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // 一键省电
        sAllowedIntents.put(TARGET_ID_REPAIR_SETTING_ONE_KEY_SAVE_POWER, new HighPermissionIntent(
                ACTIVITY_REPAIR_SETTING_ONE_KEY_SAVE_POWER, PACKAGE_SYSTEM_MANAGER, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // 进入联系人设置更新数据库
        sAllowedIntents.put(TARGET_ID_REPAIR_MANUAL_CONTACTS_AUTO_UPDATE_DATABASES, new HighPermissionIntent(
                ACTIVITY_REPAIR_MANUAL_CONTACTS_AUTO_UPDATE_DATABASES,
                SystemPropertiesEx.get(PROPERTY_CONTACT_PACKAGE_NAME, CONTACT_PACKAGE_NAME), EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // 恢复已删除联系人
        sAllowedIntents.put(TARGET_ID_REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED, new HighPermissionIntent(
                ACTIVITY_REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED,
                SystemPropertiesEx.get(PROPERTY_CONTACT_PACKAGE_NAME,
                CONTACT_PACKAGE_NAME), EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_CLASSNAME));

        // "存储空间"详情页
        sAllowedIntents.put(TARGET_ID_REPAIR_MANUAL_SDCARD_SWITCH_INTERNAL_STORAGE, new HighPermissionIntent(
                EMPTY_STRING, EMPTY_STRING, Settings.ACTION_INTERNAL_STORAGE_SETTINGS, HighPermissionIntent.IntentType.TYPE_ACTION));

        // 抬起屏幕
        sAllowedIntents.put(TARGET_ID_803004013, new HighPermissionIntent(
                ACTIVITY_803004013, PACKAGE_MOTION_SERVICE, EMPTY_STRING, HighPermissionIntent.IntentType.TYPE_OTHER));

        //切换到机主用户
        sAllowedIntents.put(TARGET_ID_REPAIR_MANUAL_SWITCH_TO_OWNER_USER,
            new HighPermissionIntent(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
        //【全部打开】语音通话通知权限
        sAllowedIntents.put(TARGET_ID_REPAIR_SETTING_ALLOW_VOIP_NOTIFICATIONS_SWITCH_ON,
            new HighPermissionIntent(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
        //设置语音通话铃声
        sAllowedIntents.put(TARGET_ID_REPAIR_SETTING_VOIP_RINGTONE_NOTIFICATIONS,
            new HighPermissionIntent(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
        //指定系统内部存储清除存储数据
        sAllowedIntents.put(TARGET_ID_REPAIR_MANUAL_MEDIA_CLEAR_DATA,
            new HighPermissionIntent(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
        //指定图库应用清除存储数据
        sAllowedIntents.put(TARGET_ID_REPAIR_MANUAL_GALLERY_CLEAR_DATA,
            new HighPermissionIntent(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
        //清空图库应用隐藏缓存文件夹
        sAllowedIntents.put(TARGET_ID_REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG,
            new HighPermissionIntent(ACTIVITY_REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG, PACKAGE_PHOTOS, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
        //帮我拨号
        sAllowedIntents.put(TARGET_ID_849001004,
            new HighPermissionIntent(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
        //帮我设短信中心号码
        sAllowedIntents.put(TARGET_ID_849003003,
            new HighPermissionIntent(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
        // The default-app role entries carry only empty fields. dealWithSpecialId fills in the
        // action, role extra and package when the intent is launched.
        sAllowedIntents.put(TARGET_ID_REPAIR_SETTING_DEFAULT_APPS_MMS,
            new HighPermissionIntent(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
        sAllowedIntents.put(TARGET_ID_REPAIR_SETTING_DEFAULT_APPS_PHONE,
            new HighPermissionIntent(EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                HighPermissionIntent.IntentType.TYPE_OTHER));
    }

    /**
     * Static-only helper and never instantiated.
     */
    private HighPermissionIntentUtils() {

    }

    /**
     * proxyStartActivityById
     *
     * @param context Context
     * @param target_id String
     */

    public static void proxyStartActivityById(Context context, String target_id) {
        // An unknown ID returns silently, and so does null, since HashMap.get(null) just finds no
        // entry here.
        HighPermissionIntent intent = sAllowedIntents.get(target_id);
        if (intent == null || intent.getType() == null) {
            return;
        }

        Intent manualIntent = new Intent();
        // Needed because context need not be an Activity. Starting an activity from a non-Activity
        // context without this flag throws.
        manualIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // TYPE_ACTION uses only the stored action, and TYPE_CLASSNAME uses only the stored package
        // and class. TYPE_OTHER ignores the stored fields unless its special case reads them.
        switch (intent.getType()) {
            case TYPE_ACTION:
                manualIntent.setAction(intent.getAction());
                break;
            case TYPE_CLASSNAME:
                manualIntent.setClassName(intent.getPackageName(), intent.getActivityName());
                break;
            case TYPE_OTHER:
                // The ID is passed along because TYPE_OTHER entries are told apart by ID, not by
                // their mostly empty stored fields.
                dealWithSpecialId(target_id, context, intent, manualIntent);
                break;
            default:
                break;
        }

        // Unresolvable intents are dropped without a log. Even a resolved intent can fail to
        // start, so that exception is logged rather than rethrown.
        if (isActivityExist(context, manualIntent)) {
            try {
                context.startActivity(manualIntent);
            } catch (ActivityNotFoundException e) {
                com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "ActivityNotFoundException");
            }
        }
    }

    /**
     * Fills manualIntent for each TYPE_OTHER ID. It branches on the ID, and several IDs share a
     * branch. An ID with no case leaves the intent holding only the NEW_TASK flag.
     */
    private static void dealWithSpecialId(String id, Context context, HighPermissionIntent intent,
        Intent manualIntent) {
        switch (id) {
            case TARGET_ID_803004013:
                // Same package and class as a TYPE_CLASSNAME entry, plus the setting-key extra.
                manualIntent.setClassName(intent.getPackageName(), intent.getActivityName());
                manualIntent.putExtra(EXTRA_SETTING_KEY, PICK_UP_VALUE);
                break;
            case TARGET_ID_REPAIR_MANUAL_MEDIA_CLEAR_DATA:
                showAppSettingDetails(manualIntent, PACKAGE_REPAIR_MANUAL_MEDIA_CLEAR_DATA);
                break;
            case TARGET_ID_REPAIR_MANUAL_GALLERY_CLEAR_DATA:
                // The package is picked at call time by getPhotoPackageName, not taken from the
                // table.
                showAppSettingDetails(manualIntent, getPhotoPackageName(context));
                break;
            case TARGET_ID_REPAIR_MANUAL_GALLERY_HIDE_CACHEIMG:
                // The class name comes from the table, but the stored PACKAGE_PHOTOS is replaced
                // by the package picked at runtime. For example, on API 26 with the gallery
                // installed, the activity is looked up in com.android.gallery3d.
                manualIntent.setClassName(getPhotoPackageName(context), intent.getActivityName());
                break;
            case TARGET_ID_REPAIR_SETTING_VOIP_RINGTONE_NOTIFICATIONS:
            case TARGET_ID_REPAIR_SETTING_ALLOW_VOIP_NOTIFICATIONS_SWITCH_ON:
                // Both VoIP IDs open the same channel settings page. The channel ID falls back to
                // "" when no voip_ channel is found or the lookup fails.
                manualIntent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                manualIntent.putExtra(Settings.EXTRA_APP_PACKAGE,
                        "com.tencent.mm");
                manualIntent.putExtra(Settings.EXTRA_CHANNEL_ID,
                        getVoipChannel(context).map(NotificationChannel::getId).orElse(""));
                manualIntent.putExtra(EXTRA_SUPPER_APP, true);
                break;
            case TARGET_ID_849001004:
            case TARGET_ID_REPAIR_SETTING_DEFAULT_APPS_PHONE:
                // The dial-helper ID and the default-phone repair ID build the same dialer role
                // intent.
                defaultPhoneAppManualIntent(context, manualIntent);
                break;
            case TARGET_ID_849003003:
            case TARGET_ID_REPAIR_SETTING_DEFAULT_APPS_MMS:
                // The SMS-center helper ID and the default-SMS repair ID build the same SMS role
                // intent.
                smsDefaultManualRepairIntent(context, manualIntent);
                break;
            default:
                break;
        }
    }

    /**
     * The package is set last because getDefaultSmsPackage probes with this same intent. The
     * action and role extra must already be on it when it is resolved.
     */
    private static void smsDefaultManualRepairIntent(Context context, Intent intent) {
        intent.setAction(MANAGE_DEFAULT_APPS_SETTINGS);
        intent.putExtra(ROLE_NAME, DEFAULT_SMS_ROLE_VALUE);
        intent.setPackage(getDefaultSmsPackage(context, intent));
    }

    /**
     * Same steps as smsDefaultManualRepairIntent but with the dialer role. It uses the same
     * package probe, so the first candidate that handles the action wins for both roles.
     */
    private static void defaultPhoneAppManualIntent(Context context, Intent intent) {
        intent.setAction(MANAGE_DEFAULT_APPS_SETTINGS);
        intent.putExtra(ROLE_NAME, DIALER);
        intent.setPackage(getDefaultSmsPackage(context, intent));
    }

    /**
     * Sets each candidate package on the caller's own intent and resolves it, returning the first
     * match. If only the second candidate resolves, the first pass fails and the second returns
     * it. If none resolves it returns the empty string, and the caller then sets that as the
     * package.
     */
    private static String getDefaultSmsPackage(Context context, Intent intent) {
        for (String s : DEFAULT_APP_PACKAGE_NAMES) {
            intent.setPackage(s);
            if (isActivityExist(context, intent)) {
                return s;
            }
        }
        return EMPTY_STRING;
    }

    private static String getSystemContactPackage(Context context) {
        List<ResolveInfo> resolveInfos = queryIntentActivities(context, new Intent(Intent.ACTION_DIAL));
        if (!resolveInfos.isEmpty()) {
            ResolveInfo resolveInfo = resolveInfos.get(0);
            if (resolveInfo.activityInfo != null) {
                return resolveInfo.activityInfo.packageName;
            }
        }
        return SystemPropertiesEx.get(HW_RO_PACKAGENAME_CONTACTS, CONTACT_PACKAGE_NAME);
    }

    private static List<ResolveInfo> queryIntentActivities(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_SYSTEM_ONLY);
    }

    /**
     * Chooses which gallery-type package the two gallery repairs target. It returns the empty
     * string when none qualifies.
     */
    private static String getPhotoPackageName(Context context) {
        // On API 26 only the gallery package is considered, and it is not checked for a signature.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (Utils.isAppInstalled(context, PACKAGE_GALLERY)) {
                return PACKAGE_GALLERY;
            } else {
                Log.e(TAG, "not install gallery");
                return EMPTY_STRING;
            }
        } else {
            // On every other API level the gallery package is tried before the photos package.
            // Each must be installed and pass isAppAuthorized, so an installed gallery with the
            // wrong signature falls through to the photos package.
            if (Utils.isAppInstalled(context, PACKAGE_GALLERY)) {
                if (isAppAuthorized(context, PACKAGE_GALLERY)) {
                    return PACKAGE_GALLERY;
                }
            }
            if (Utils.isAppInstalled(context, PACKAGE_PHOTOS)) {
                if (isAppAuthorized(context, PACKAGE_PHOTOS)) {
                    return PACKAGE_PHOTOS;
                }
            }
            return EMPTY_STRING;
        }
    }

    /**
     * Authorizes a package only if its signature is one of the known strings and that string is
     * tied to this exact package name.
     */
    private static boolean isAppAuthorized(Context mContext, String packageName) {
        boolean appAuthrization = false;

        // 获取应用签名，校验签名与包名是否匹配
        String signature = SecureUtils.getSignature(mContext, packageName);

        // An empty or null signature ends the check early. The switch below would throw on a null
        // string.
        if (TextUtils.isEmpty(signature)) {
            Log.e(TAG, "signature is empty");
            return false;
        }
        // The gallery signature accepts only the gallery package. Either photos signature accepts
        // only the photos package. An unknown signature leaves the result false.
        switch (signature) {
            case GALLERY_SIGNATURES:
                appAuthrization = PACKAGE_GALLERY.equals(packageName);
                break;
            case PHOTOS_SIGNATURES:
                appAuthrization = PACKAGE_PHOTOS.equals(packageName);
                break;
            case NEW_PHOTOS_SIGNATURES:
                appAuthrization = PACKAGE_PHOTOS.equals(packageName);
                break;
            default:
                break;
        }

        if (!appAuthrization) {
            Log.e(TAG, "App is not authorized!");
        }

        return appAuthrization;
    }

    /**
     * Points the intent at the system app-details page for packageName. setPackage limits the
     * handler to the settings package.
     */
    private static void showAppSettingDetails(Intent intent, String packageName) {
        intent.setData(Uri.parse(PACKAGE + packageName));
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setPackage(PACKAGE_SETTINGS);
    }

    /**
     * Finds the first notification channel of a fixed package whose ID starts with voip_. It
     * returns empty when context is null, the package has no channels, or any caught failure
     * occurs.
     */
    private static Optional<NotificationChannel> getVoipChannel(Context context) {
        if (context == null) {
            return Optional.empty();
        }

        PackageManager manager = context.getPackageManager();
        try {
            // Only the uid from this lookup is used, and the channel query needs it with the
            // package name.
            ApplicationInfo appInfo = manager.getApplicationInfo("com.tencent.mm",
                PackageManager.GET_META_DATA);
            List<NotificationChannel> channelGroups =
                HwNotificationManagerEx.getNotificationManager().getNotificationChannelsForPackage("com.tencent.mm",
                    appInfo.uid, false);
            if (NullUtil.isNull(channelGroups)) {
                return Optional.empty();
            }
            // findFirst keeps list order, so when several voip_ channels exist the earliest one
            // returned by the manager wins.
            return channelGroups.stream().filter(HighPermissionIntentUtils::isVoipChannel).findFirst();
        } catch (RemoteException remoteException) {
            // The three catches all fall through to the empty Optional below. NoClassDefFoundError
            // covers devices where the notification-manager extension class is absent.
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "the channels is error");
        } catch (PackageManager.NameNotFoundException e) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "the app not fount");
        } catch (NoClassDefFoundError e) {
            com.huawei.hwdetectrepair.commonlibrary.Log.e(TAG, "the class not fount");
        }
        return Optional.empty();
    }

    /**
     * True when the intent names an allowlisted activity by package and class, or an allowlisted
     * action.
     *
     * @param intent the intent
     * @return whether it may be started
     */
    public static boolean isAllowed(Intent intent) {
        // A null intent is rejected.
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        // Without a component, both packageName and className are null and only the action test
        // can pass.
        String packageName = intent.getComponent() == null ? null : intent.getComponent().getPackageName();
        String className = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        for (HighPermissionIntent allowed : sAllowedIntents.values()) {
            // Action entries match by action alone. Every other entry matches by class name, and
            // by package too unless the entry's package is empty. A non-empty className implies a
            // component, so packageName is non-null there. For example, settings plus
            // HwColorModeActivity matches the 842002018 entry. Entries with an empty activity name
            // never match, because className must be non-empty.
            if (allowed.getType() == HighPermissionIntent.IntentType.TYPE_ACTION) {
                if (!TextUtils.isEmpty(action) && action.equals(allowed.getAction())) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(className) && className.equals(allowed.getActivityName())
                    && (packageName.equals(allowed.getPackageName()) || TextUtils.isEmpty(allowed.getPackageName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null channels and channels without an ID are not VoIP channels.
     */
    private static boolean isVoipChannel(NotificationChannel channel) {
        if (channel == null) {
            return false;
        }
        String channelId = channel.getId();
        return !TextUtils.isEmpty(channelId) && channelId.startsWith(VOIP_CHANNEL_PREFIX);
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what
     * startActivity requires for implicit intents. A null context or intent reports false.
     */
    private static boolean isActivityExist(Context context, Intent intent) {
        return context != null && intent != null
            && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
