/*
 * Checks the contacts app's missed-call notification settings and saves a fault with advice for
 * each one that is turned off. startDetection runs only for detect flags 1 and 2 and first checks
 * the EMUI version. saveResult then resolves the contacts uid and runs the checks in order: the
 * notification switch or the gentle-notification check, depending on the EMUI 10 level, then the
 * lock screen check, then the badge check. Each check reads the system notification manager either
 * through HwNotificationManagerEx or by reflection through ServiceManager and
 * INotificationManager.Stub, chosen by CommonUtils.isSupportNewVersion. Badge state may instead
 * come from the launcher's content provider. Several lookups treat a failed call as enabled, so an
 * unreachable service raises no fault there.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;
import com.huawei.systemmanager.notificationmanager.HwNotificationManagerEx;
import com.huawei.systemmanager.notificationmanager.IHwNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class MissedCallNotificationDetection extends AbstractDetection {
    /**
     * Importance ceiling for a gentle channel: the NC_ID_MISSEDCALL channel at importance 2 or
     * lower counts as gentle, and 3 or higher does not.
     */
    private static final int IMPORTANT_LOW = 2;

    /**
     * The contacts package is read from a system property and defaults to com.android.contacts;
     * every per-package check and the launcher badge map match against it.
     */
    private static final String CONTACT_PACKAGE_NAME = SystemPropertiesEx.get("ro.packagename.contacts",
        "com.android.contacts");

    private static final String TAG = "MissedCallNotificationDetection";

    private static final String EMPTY_STRING = "";

    private static final String SOUND_NOTIFICATION_ID = "NC_ID_MISSEDCALL";

    private static final int INVALID_VALUE = -1;

    private static final int PACKAGE_INFO_FLAG = 0;

    private static final String AS_INTERFACE = "asInterface";

    private static final String ANDROID_OS_SERVICE_MANAGER = "android.os.ServiceManager";

    private static final String GET_SERVICE = "getService";

    private static final String ANDROID_APP_INOTIFICATION_MANAGER_STUB = "android.app.INotificationManager$Stub";

    /**
     * Lock screen visibility value that the checks treat as off; any other visibility counts as
     * on.
     */
    private static final int LOCK_SCREEN_NOTIFICATION_OFF = -1;

    /**
     * Fault and advice IDs come in pairs that share the same suffix, and each pair is saved
     * together through saveFaultAndAdvice.
     */
    private static final String CONTACT_IS_OPEN_NOTIFICATION_FAULT = "849001013";

    private static final String CONTACT_IS_OPEN_NOTIFICATION_ADV = "549001013";

    private static final String REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH = "REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH";

    private static final String CONTACT_IS_OPEN_LOCK_SCREEN_NOTIFICATION_ADV = "549001015";

    private static final String CONTACT_IS_OPEN_LOCK_SCREEN_NOTIFICATION_FAULT = "849001015";

    private static final String CONTACT_IS_OPEN_BADGE_ADV = "549001016";

    private static final String CONTACT_IS_OPEN_BADGE_FAULT = "849001016";

    private static final String CONTACT_IS_OPEN_GENTLE_NOTIFICATION_FAULT = "849001014";

    private static final String CONTACT_IS_OPEN_GENTLE_NOTIFICATION_ADV = "549001014";

    private static final String CAN_SHOW_BADGE_FOR_PACKAGE = "canShowBadge";

    private static final int DEFAULT_SIZE = 16;

    private static final String ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE = "areNotificationsEnabledForPackage";

    private static final String GET_NOTIFICATION_CHANNEL_FOR_PACKAGE = "getNotificationChannelForPackage";

    private static final String LAUNCHER_RETURN_VALUE = "value";

    private static final String PACKAGE_NAME = "packageName";

    private static final Uri HW_LAUNCHER_PROVIDER_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    private static final String HW_LAUNCHER_PROVIDER_CALL_GET_ALL = "callGetAllUnreadStates";

    private static final String HWLAUCHERPROVIDER_CALL_GET_SELECTOR = "callGetBadgeState";

    private Context mContext;

    /**
     * Only the values 1 and 2 make startDetection run.
     */
    private int mDetectFlag;

    public MissedCallNotificationDetection(Context context, int detectFlag) {
        super(context, detectFlag);
        mContext = context;
        mModule = "MISSEDCALL_NOTIFICATION";
        this.mDetectFlag = detectFlag;
    }

    @Override
    public void startDetection() {
        // Any other flag returns without calling updateResult.
        if (mDetectFlag == 1 || mDetectFlag == 2) {
            // Below EMUI 8.0 no check runs and the result is reported as -1.
            if (CommonUtils.getEmuiVersion() >= 8.0) {
                saveResult();
            } else {
                updateResult(-1);
            }
        }
    }

    /**
     * Runs every check and calls updateResult exactly once: 1 if the notification switch, gentle
     * or lock screen check saved a fault, otherwise 0.
     */
    private void saveResult() {
        boolean isFaultOrAdvice = false;
        int uid = getUid(mContext, CONTACT_PACKAGE_NAME);
        // Without a uid no per-package setting can be queried, so the run ends with result 0 and
        // nothing saved.
        if (uid == INVALID_VALUE) {
            // -1 means uid not get
            updateResult(0);
            return;
        }
        // notification switch
        if (!CommonUtils.isEmuiAbove10x()) {
            // Before EMUI 10 the overall notification switch is checked and a repair action is
            // registered for it; from EMUI 10 on, the gentle notification check below takes its
            // place.
            if (!isOpenContactNotification(CONTACT_PACKAGE_NAME, uid)) {
                saveFaultAndAdvice(CONTACT_IS_OPEN_NOTIFICATION_FAULT, CONTACT_IS_OPEN_NOTIFICATION_ADV, 1);
                addFaultRepairResult(CONTACT_IS_OPEN_NOTIFICATION_FAULT, REPAIR_SETTING_ALLOW_CONTACTS_NOTIFICATIONS_SWITCH, 1);
                isFaultOrAdvice = true;
            }
        }
        if (CommonUtils.isEmuiAbove10x()) {
            // gentle notification
            if (isOpenGentleNotification(CONTACT_PACKAGE_NAME, uid)) {
                saveFaultAndAdvice(CONTACT_IS_OPEN_GENTLE_NOTIFICATION_FAULT, CONTACT_IS_OPEN_GENTLE_NOTIFICATION_ADV, 1);
                isFaultOrAdvice = true;
            }
        }
        // lock screen notification
        boolean supportNewVersion = CommonUtils.isSupportNewVersion();
        // isSupportNewVersion picks either the binder-based channel check or the reflection-based
        // "miscellaneous" channel check; a false from the chosen one records the lock screen
        // fault.
        if ((supportNewVersion && !isOpenLockScreenNotification(CONTACT_PACKAGE_NAME, uid))
                || (!supportNewVersion && !getLockScreenNotificationStatus(CONTACT_PACKAGE_NAME, uid))) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_LOCK_SCREEN_NOTIFICATION_FAULT, CONTACT_IS_OPEN_LOCK_SCREEN_NOTIFICATION_ADV, 1);
            isFaultOrAdvice = true;
        }

        // badge, reported as advice only and does not change the result
        boolean badgeType = getBadgeType();
        // A true badge type selects dot badges, asking the notification manager whether the
        // package may show a badge; false selects launcher badges, reading the contact's entry
        // from the launcher provider.
        if ((badgeType && !getDotBadgeStatus(CONTACT_PACKAGE_NAME, uid))
                || (!badgeType && !checkBadgeForHuawei())) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_BADGE_FAULT, CONTACT_IS_OPEN_BADGE_ADV, 3);
        }
        updateResult(isFaultOrAdvice ? 1 : 0);
    }

    /**
     * Returns the package uid, or INVALID_VALUE when the package is not installed.
     */
    private int getUid(Context context, String packageLabel) {
        int uid = -1;
        ApplicationInfo contactsPkgInfo;
        try {
            contactsPkgInfo = context.getPackageManager().getApplicationInfo(packageLabel, PACKAGE_INFO_FLAG);
            uid = contactsPkgInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            uid = INVALID_VALUE;
            Log.e(TAG, "packageName not found");
        }
        return uid;
    }

    /**
     * Reaches the notification manager by reflection: ServiceManager.getService("notification")
     * gives the binder, INotificationManager.Stub.asInterface wraps it, and testMethod is then
     * invoked on that proxy with parameter. Returns empty when either class cannot be loaded or
     * when the call yields null.
     */
    private Optional<Object> getMethodResult(String testMethod, Object[] parameter) {
        Class<?> clazz = CompatUtils.getClass(ANDROID_OS_SERVICE_MANAGER).orElse(null);
        if (clazz == null) {
            return Optional.empty();

        }
        Object service = CompatUtils.invokeMethod(GET_SERVICE, clazz, new Object[] {
                Context.NOTIFICATION_SERVICE
        });
        clazz = CompatUtils.getClass(ANDROID_APP_INOTIFICATION_MANAGER_STUB).orElse(null);
        if (clazz == null) {
            return Optional.empty();
        }
        Object manager = CompatUtils.invokeMethod(AS_INTERFACE, clazz, new Object[] {
                service
        });
        return Optional.ofNullable(CompatUtils.invokeMethod(testMethod, manager, parameter));
    }

    /**
     * Get notification status
     *
     * @param packageLabel package name
     * @param uid uid
     * @return notification status
     */
    public boolean getNotificationStatus(String packageLabel, int uid) {
        Object result = getMethodResult(ARE_NOTIFICATIONS_ENABLED_FOR_PACKAGE,
                new Object[] {
                        packageLabel, uid
                }).orElse(null);
        // A missing or non-Boolean result counts as enabled, so a failed reflective call raises no
        // fault.
        return result instanceof Boolean ? (boolean) result : true;
    }

    /**
     * Get lock screen notification status
     *
     * @param packageLabel package name
     * @param uid uid
     * @return lockscreen notification status
     */
    public boolean getLockScreenNotificationStatus(String packageLabel, int uid) {
        // Looks up the channel with id "miscellaneous", passing Boolean.TRUE as the fourth
        // argument.
        Object result = getMethodResult(GET_NOTIFICATION_CHANNEL_FOR_PACKAGE,
                new Object[] {
                        packageLabel,
                        uid,
                        "miscellaneous",
                        Boolean.TRUE
                }).orElse(null);
        // Any result that is not a channel, including an empty lookup, counts as visible.
        if (result instanceof NotificationChannel) {
            return ((NotificationChannel) result).getLockscreenVisibility() != LOCK_SCREEN_NOTIFICATION_OFF;
        } else {
            return true;
        }
    }

    /**
     * Returns whether notifications are enabled for pkg. It uses the HwNotificationManagerEx
     * binder on new versions and reflection otherwise; a RemoteException counts as enabled.
     */
    public boolean isOpenContactNotification(String pkg, int uid) {
        if (CommonUtils.isSupportNewVersion()) {
            IHwNotificationManager notificationManagerService = HwNotificationManagerEx.getNotificationManager();
            try {
                return notificationManagerService.areNotificationsEnabledForPackage(pkg, uid);
            } catch (RemoteException e) {
                Log.e(TAG, "get contact notification status error");
                return true;
            }
        } else {
            return getNotificationStatus(pkg, uid);
        }
    }

    /**
     * Fetches every channel of pkg, passing true as the third argument. A RemoteException returns
     * the preallocated empty list, while a null from the service is returned as it is.
     */
    private List<NotificationChannel> checkNotificationChannel(String pkg, int uid) {
        List<NotificationChannel> list = new ArrayList<>(DEFAULT_SIZE);
        IHwNotificationManager notificationManagerService = HwNotificationManagerEx.getNotificationManager();
        try {
            list = notificationManagerService.getNotificationChannelsForPackage(pkg, uid, true);
        } catch (RemoteException e) {
            Log.e(TAG, "get contact gentle notification status error");
        }
        return list;
    }

    /**
     * check the gentle notification
     *
     * @param pkg
     * contact pkg name
     * @param uid
     * contact uid
     * @return boolean
     * true if gentle notification
     */
    public boolean isOpenGentleNotification(String pkg, int uid) {
        List<NotificationChannel> list = checkNotificationChannel(pkg, uid);
        if (!NullUtil.isNull(list)) {
            for (NotificationChannel notificationChannel : list) {
                // Only the NC_ID_MISSEDCALL channel matters. For example, importance 2 returns
                // true and saves a fault, while importance 3 keeps scanning and the method ends
                // false.
                if (notificationChannel.getId().equals(SOUND_NOTIFICATION_ID)
                        && notificationChannel.getImportance() <= IMPORTANT_LOW) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * isOpenLockScreenNotification
     *
     * @param pkg
     * contact pkg name
     * @param uid
     * contact uid
     * @return boolean
     * true if open lockScreen notification
     */
    public boolean isOpenLockScreenNotification(String pkg, int uid) {
        List<NotificationChannel> list = checkNotificationChannel(pkg, uid);
        // With no channel list the lock screen counts as on, so no fault is raised.
        if (NullUtil.isNull(list)) {
            return true;
        }
        for (NotificationChannel notificationChannel : list) {
            // From EMUI 10 the missed-call channel must also be above IMPORTANT_LOW, so a gentle
            // channel fails here too; for example, importance 2 with visibility 0 still gives
            // false. If no channel has the id NC_ID_MISSEDCALL, the method returns false.
            if (CommonUtils.isEmuiAbove10x()) {
                if (notificationChannel.getId().equals(SOUND_NOTIFICATION_ID)
                    && notificationChannel.getImportance() > IMPORTANT_LOW
                    && notificationChannel.getLockscreenVisibility() != LOCK_SCREEN_NOTIFICATION_OFF) {
                    return true;
                }
            } else {
                if (notificationChannel.getId().equals(SOUND_NOTIFICATION_ID)
                    && notificationChannel.getLockscreenVisibility() != LOCK_SCREEN_NOTIFICATION_OFF) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * checkBadgeForHuawei
     *
     * @return boolean
     * true if open badge
     */
    public boolean checkBadgeForHuawei() {
        // launcher provider unavailable, badge check returns false
        if (!ProviderUtil.isUriValid(mContext, HW_LAUNCHER_PROVIDER_URI)) {
            return false;
        }
        // Asks the launcher provider for every unread badge state; a null bundle, or a "value"
        // that is not a Map, counts as badge on.
        Bundle bundle = mContext.getContentResolver().call(HW_LAUNCHER_PROVIDER_URI,
                HW_LAUNCHER_PROVIDER_CALL_GET_ALL, null, null);
        if (bundle == null) {
            return true;
        }
        Map<?, ?> maps = Utils.safeTypeConvert(bundle.getSerializable(LAUNCHER_RETURN_VALUE),
                Map.class).orElse(null);
        if (maps == null) {
            return true;
        }
        // Keys come in two shapes, a Bundle holding packageName or a plain package name String.
        // The first entry matching CONTACT_PACKAGE_NAME decides the result, and no match counts as
        // on.
        for (Map.Entry<?, ?> entry : maps.entrySet()) {
            Object okey = entry.getKey();
            if (okey instanceof Bundle) {
                Bundle key = (Bundle) okey;
                String packageName = "";
                if (key.containsKey(PACKAGE_NAME)) {
                    packageName = key.getString(PACKAGE_NAME);
                }
                if (!TextUtils.isEmpty(packageName) && packageName.equals(CONTACT_PACKAGE_NAME)) {
                    return (Boolean) entry.getValue();
                }
            } else if (okey instanceof String) {
                String packageName = (String) okey;
                if (CONTACT_PACKAGE_NAME.equals(packageName)) {
                    return (Boolean) entry.getValue();
                }
            } else {
                Log.i(TAG, "not match");
            }
        }
        return true;
    }

    /**
     * The result starts at true, so a RemoteException or a non-Boolean reflective result reports
     * the badge as allowed.
     */
    private boolean getDotBadgeStatus(String packageLabel, int uid) {
        Object result;
        boolean badgeType = true;
        if (CommonUtils.isSupportNewVersion()) {
            IHwNotificationManager notificationManagerService = HwNotificationManagerEx.getNotificationManager();
            try {
                badgeType = notificationManagerService.canShowBadge(packageLabel, uid);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException");
            }
        } else {
            result = getMethodResult(CAN_SHOW_BADGE_FOR_PACKAGE, new Object[] {
                    packageLabel,
                    uid
            }).orElse(null);
            if (result instanceof Boolean) {
                badgeType = (boolean) result;
            }
        }
        return badgeType;
    }

    /**
     * Returns true to select the dot badge check. With a reachable provider the answer is the
     * bundle's "value" entry, which Bundle.getBoolean reads as false when absent, selecting the
     * launcher check.
     */
    private boolean getBadgeType() {
        // launcher provider unavailable, fall back to the dot badge check
        if (!ProviderUtil.isUriValid(mContext, HW_LAUNCHER_PROVIDER_URI)) {
            return true;
        }
        Bundle badgeType = mContext.getContentResolver().call(HW_LAUNCHER_PROVIDER_URI,
                HWLAUCHERPROVIDER_CALL_GET_SELECTOR, null, null);
        if (badgeType == null) {
            return true;
        }
        return badgeType.getBoolean(LAUNCHER_RETURN_VALUE);
    }
}
