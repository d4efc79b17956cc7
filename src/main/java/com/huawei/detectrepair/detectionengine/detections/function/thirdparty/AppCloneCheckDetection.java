package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Environment;
import android.os.UserManager;
import android.os.storage.StorageManager;

import com.huawei.android.app.admin.DeviceSettingsManager;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.detectrepair.detectionengine.detections.function.AbstractDetection;
import com.huawei.detectrepair.detectionengine.utils.PrivacyUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DbUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Application clone check detection
 *
 */
public class AppCloneCheckDetection extends AbstractDetection {

    private static final String TAG = "CloneAppCheckDetection";

    // construct the fault message
    private static final String FAULT_DEVICE_SUPPORT_CLONE_CHECK = "847001092";

    private static final String FAULT_CHECK_IS_PRIMARY_USER = "847001093";

    private static final String FAULT_CHECK_IS_PRIVACY_USER = "847001094";

    private static final String FAULT_MDM_REGULATED = "847001095";

    private static final String FAULT_CHECK_STORAGE = "847001096";

    private static final String FAULT_DEFAULT_STORAGE_PATH = "847001097";

    private static final String FAULT_APPLICATION_CRASH_CHECK = "847001098";

    // construct the advice message
    private static final String ADVICE_DEVICE_SUPPORT_CLONE_CHECK = "547001092";

    private static final String ADVICE_CHECK_IS_PRIMARY_USER = "547001093";

    private static final String ADVICE_CHECK_IS_PRIVACY_USER = "547001094";

    private static final String ADVICE_MDM_REGULATED = "547001095";

    private static final String ADVICE_CHECK_STORAGE = "547001096";

    private static final String ADVICE_DEFAULT_STORAGE_PATH = "547001097";

    private static final String ADVICE_APPLICATION_CRASH_CHECK = "547001098";

    /**
     * Window length in seconds, 60 * 60 * 24 * 3 = 259200. It is compared against epoch seconds,
     * not milliseconds.
     */
    private static final int THREE_DAY_TIME = 60 * 60 * 24 * 3;

    private static final String DB_PATH = "/data/log/log.db";

    private static final String COLUMN_EXTRA_NAME = "extra";

    /**
     * Cursor.getColumnIndex returns -1 when the column is absent.
     */
    private static final int COLUMN_ERROR_INDEX = -1;

    /**
     * Divisor that turns System.currentTimeMillis() into epoch seconds, the unit the crash query
     * compares against.
     */
    private static final int THOUSAND = 1000;

    private static final String RO_SUPPORT_CLONE_KEY = "ro.config.hw_support_clone_app";

    private static final String QUERY_INTENT_ACTIVITIES_AS_USER = "queryIntentActivitiesAsUser";

    private static final String RO_PRIMARY_SD_KEY = "persist.sys.primarysd";

    private static final int RO_STORAGE_DEFAULT = 0;

    private static final int RO_PRIMARY_SD = 1;

    private static final int DEFAULT_LIST_SIZE = 64;

    /**
     * The crash query binds exactly the first two entries. Adding an id here also needs another
     * placeholder in that query.
     */
    private String[] mCrashIds = {
        "901001001", "901001004"
    };

    /**
     * Stays null until startDetection assigns it. The public crash and version checks call
     * isEmpty() on it, so they depend on that assignment having run first.
     */
    private List<String> mAppClonesPackages = null;

    public AppCloneCheckDetection(Context context, int mode) {
        super(context, mode);
        this.mModule = "Application_CloneAPP";
    }

    /**
     * Order matters. An unsupported device, a non-system user or apps on the primary SD card each
     * end the run after one report. The MDM, storage and crash checks then always all run, and
     * each reports on its own.
     */
    @Override
    public void startDetection() {
        // Only flag value 1 runs this detection; any other value skips it silently.
        if (mDetectFlag != 1) {
            return;
        }
        boolean isContinue;
        // check device is supply clone app
        isContinue = checkDeviceUnSupportCloneApp();
        if (isContinue) {
            detect(true, FAULT_DEVICE_SUPPORT_CLONE_CHECK,
                ADVICE_DEVICE_SUPPORT_CLONE_CHECK, "", 3);
            return;
        }

        isContinue = isOtherUser(mContext);
        if (isContinue) {
            // If a privacy user exists, the privacy-user advice is given; otherwise the user is
            // told to switch to the primary user. Both use the same repair id.
            final Optional<UserInfoEx> userInfo = PrivacyUtil.getPrivacyUser(mContext);
            if (userInfo.orElse(null) != null) {
                // check the privacy user is turned on,
                detect(true, FAULT_CHECK_IS_PRIVACY_USER,
                    ADVICE_CHECK_IS_PRIVACY_USER, "REPAIR_MANUAL_SWITCH_TO_OWNER_USER",
                    3);
            } else {
                // check the primary user is turned on,
                detect(true, FAULT_CHECK_IS_PRIMARY_USER,
                    ADVICE_CHECK_IS_PRIMARY_USER, "REPAIR_MANUAL_SWITCH_TO_OWNER_USER",
                    3);
            }
            return;
        }

        // check the apps storage path,
        if (checkAppDefaultPath()) {
            detect(true, FAULT_DEFAULT_STORAGE_PATH,
                ADVICE_DEFAULT_STORAGE_PATH, "REPAIR_MANUAL_SDCARD_SWITCH_INTERNAL_STORAGE",
                3);
            return;
        }

        // check clone app is mdm managed,
        isContinue = checkApplicationMdmManaged(mContext);
        detect(isContinue, FAULT_MDM_REGULATED,
            ADVICE_MDM_REGULATED, "REPAIR_MANUAL_DEVICE_ADMIN_DEACTIVATE",
            3);

        // check whether the device storage enough
        isContinue = checkDeviceStorageSize();
        detect(isContinue, FAULT_CHECK_STORAGE,
            ADVICE_CHECK_STORAGE, "REPAIR_SETTING_SYSTEM_OPTIMIZATION",
            3);

        // check the clone app has crash in 3 days.
        mAppClonesPackages = initCloneAppsPkg();
        // The crash check and the version check below both reuse the package list loaded just
        // before this line.
        isContinue = checkAppCloneHasCrash();
        detect(isContinue, FAULT_APPLICATION_CRASH_CHECK,
            ADVICE_APPLICATION_CRASH_CHECK, "REPAIR_MANUAL_REOPEN_CLONE_APP",
            1);

        // Starts one AppBasicInfoDetection per cloned package. An empty package list starts none.
        checkAppCloneVersion();
    }

    /**
     * check device has clone apps ability.
     *
     * @return true if device does not support clone apps, otherwise false
     */
    private boolean checkDeviceUnSupportCloneApp() {
        // A missing property reads as false, so the device is then treated as not supporting clone
        // apps.
        return !SystemPropertiesEx.getBoolean(RO_SUPPORT_CLONE_KEY, false);
    }

    /**
     * check current user is other user,
     *
     * @param context the param is a Context object
     * @return true if current user is not the system user or the user manager is unavailable, otherwise false
     */
    private boolean isOtherUser(Context context) {
        Object object = context.getSystemService(Context.USER_SERVICE);
        UserManager userManager = null;
        if (object instanceof UserManager) {
            userManager = (UserManager) object;
        }
        if (userManager != null) {
            return !userManager.isSystemUser();
        }
        // Without a UserManager the user counts as "other", which stops the run in startDetection.
        return true;
    }

    /**
     * check application is managed with mdm system,
     *
     * @param context the param is a Context object
     * @return ture if has any mdm manager the app, otherwise false
     */
    private boolean checkApplicationMdmManaged(Context context) {
        // if list is empty, return false
        // or return true
        return getForbiddenAddUserAdmins(context).size() > 0;
    }

    /**
     * check device storage is enough to open clone app
     *
     * @return true if usable space is below the low storage threshold, otherwise false
     */
    public boolean checkDeviceStorageSize() {
        Object object = mContext.getSystemService(Context.STORAGE_SERVICE);
        StorageManager storageManager = null;
        if (object instanceof StorageManager) {
            storageManager = (StorageManager) object;
        }
        if (storageManager == null) {
            // Without a StorageManager, storage is reported as sufficient.
            return false;
        }
        long memoryFlag = StorageManagerEx.getStorageLowBytes(storageManager,
            Environment.getDataDirectory());
        long memorySize = Environment.getDataDirectory().getUsableSpace();
        // Low when the usable bytes on the data partition fall below the platform's low-storage
        // threshold for that same directory.
        return memorySize < memoryFlag;
    }

    /**
     * check whether the clone app storage path on default path
     *
     * @return true if applications is not on default path, otherwise false
     */
    public boolean checkAppDefaultPath() {
        // A property value of 1 means the primary SD card is the default location. A missing
        // property reads as 0, which means not on SD.
        return SystemPropertiesEx.getInt(RO_PRIMARY_SD_KEY, RO_STORAGE_DEFAULT) == RO_PRIMARY_SD;
    }

    /**
     * check whether the application crash in 3 days.
     *
     * @return true if application has crash in 3 days, otherwise false
     */
    public boolean checkAppCloneHasCrash() {
        // Reloads the list if it came back empty. A list that is still empty means no row can
        // match, so the result is no crash.
        if (mAppClonesPackages.isEmpty()) {
            mAppClonesPackages = initCloneAppsPkg();
        }
        // get crash info in db.
        DbUtil dbUtil = new DbUtil(DB_PATH);
        if (!dbUtil.isOpenDb()) {
            Log.e(TAG, "open db fail");
            // A database that fails to open is reported as no crash, not as a fault.
            return false;
        }
        // get the current time
        long currentTime = System.currentTimeMillis() / THOUSAND;
        boolean hasCrash = false;
        // 259200 seconds in three days
        try (Cursor cursor = dbUtil.query("select extra from event_info where "
            + "(event_id = ? OR event_id = ?) AND last_occurrence_time "
            + ">= ?", new String[] {
            mCrashIds[0], mCrashIds[1], String.valueOf(currentTime - THREE_DAY_TIME)
        })) {
            hasCrash = compareResult(cursor);
        } catch (SQLException exception) {
            Log.e(TAG, "sqlException occur");
        }
        // The cursor is already closed by try-with-resources before the database is closed here.
        dbUtil.closeDb();
        return hasCrash;
    }

    /**
     * Returns true at the first row whose extra text contains any cloned package name. The match
     * is a substring match, so "com.a" also matches text holding "com.ab". Rows without an extra
     * column are skipped.
     */
    private boolean compareResult(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex(COLUMN_EXTRA_NAME);
                if (columnIndex == COLUMN_ERROR_INDEX) {
                    continue;
                }
                String extraMessage = cursor.getString(columnIndex);
                for (String appPkg : mAppClonesPackages) {
                    if (extraMessage != null && extraMessage.contains(appPkg)) {
                        return true;
                    }
                }
            }
        } else {
            Log.e(TAG, "empty cursor");
        }
        return false;
    }

    /**
     * check whether the application version correct.
     */
    public void checkAppCloneVersion() {
        if (mAppClonesPackages.isEmpty()) {
            mAppClonesPackages = initCloneAppsPkg();
        }
        for (String pkg : mAppClonesPackages) {
            AppBasicInfoDetection appBasicInfoDetection = new AppBasicInfoDetection(mContext,
                mDetectFlag, mModule, pkg, "");
            appBasicInfoDetection.startDetection();
        }
    }

    /**
     * This function is used to get the active device admins that forbid adding users
     *
     * @param context Passing a Context object
     * @return list of the active admins that forbid adding users
     */
    public List<ComponentName> getForbiddenAddUserAdmins(Context context) {
        // Returns an empty list, never null, so callers can rely on size() directly.
        List<ComponentName> list = new ArrayList<>(DEFAULT_LIST_SIZE);
        Object object = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        DevicePolicyManager manager = null;
        if (object instanceof DevicePolicyManager) {
            manager = (DevicePolicyManager) object;
        }
        if (manager == null) {
            return list;
        }
        // Keeps only active admins for which DeviceSettingsManager reports adding users as
        // disabled.
        List<ComponentName> componentNames = manager.getActiveAdmins();
        if (componentNames != null) {
            for (ComponentName componentName : componentNames) {
                if (isForbiddenAddUser(componentName)) {
                    list.add(componentName);
                }
            }
        }
        return list;
    }

    /**
     * Prohibit some application administration users from installing clone applications.
     *
     * @param admin ComponentName indicates application management.
     * @return true it can be prohibited by component name, otherwise false
     */
    private boolean isForbiddenAddUser(ComponentName admin) {
        DeviceSettingsManager manager = new DeviceSettingsManager();
        return manager.isAddUserDisabled(admin);
    }

    /**
     * Collects launcher-visible package names from the cloned profiles of the current user. The
     * HashSet drops a package that appears more than once, and the result order is not fixed.
     * Every failure path returns an empty list, never null.
     */
    private List<String> initCloneAppsPkg() {
        List<String> appNames = new ArrayList<>(DEFAULT_LIST_SIZE);
        if (mContext == null) {
            return appNames;
        }
        Object object = mContext.getSystemService(Context.USER_SERVICE);
        UserManager userManager = null;
        if (object instanceof UserManager) {
            userManager = (UserManager) object;
        }
        if (userManager == null) {
            return appNames;
        }
        // get all clone users id.
        List<UserInfoEx> userInfos = UserManagerEx.getProfiles(userManager,
            UserHandleEx.myUserId());
        if (userInfos == null || userInfos.isEmpty()) {
            return appNames;
        }
        Set<String> apps = new HashSet<>(DEFAULT_LIST_SIZE);
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> resolveCloneInfos;
        for (UserInfoEx ex : userInfos) {
            // basic user id is not clone app.
            if (!ex.isClonedProfile()) {
                continue;
            }
            resolveCloneInfos = getResolveInfo(ex, homeIntent, pm);
            if (resolveCloneInfos != null && !resolveCloneInfos.isEmpty()) {
                for (ResolveInfo info : resolveCloneInfos) {
                    apps.add(info.activityInfo.applicationInfo.packageName);
                }
            }
        }
        appNames.addAll(apps);
        return appNames;
    }

    private List<ResolveInfo> getResolveInfo(UserInfoEx ex, Intent intent, PackageManager pm) {
        List<ResolveInfo> resolveInfos = new ArrayList<>(DEFAULT_LIST_SIZE);
        // Below version 9.0 the method is reached by reflection. A reflection failure is logged
        // and yields an empty list.
        if (CommonUtils.getEmuiVersion() < 9.0) {
            try {
                final Method method = PackageManager.class.getMethod(
                    QUERY_INTENT_ACTIVITIES_AS_USER, Intent.class, int.class, int.class);
                Object object = method.invoke(pm, intent, PackageManager.GET_META_DATA,
                    ex.getUserInfoId());
                // The returned List is added unchecked; anything that is not a List is dropped.
                if (object instanceof List) {
                    resolveInfos.addAll((List<ResolveInfo>) object);
                }
            } catch (NoSuchMethodException | IllegalAccessException
                | InvocationTargetException exception) {
                Log.e(TAG, "get clone apps pkg exception");
            }
        } else {
            resolveInfos.addAll(PackageManagerEx.queryIntentActivitiesAsUser(pm,
                intent, PackageManager.GET_META_DATA, ex.getUserInfoId()));
        }
        return resolveInfos;
    }
}
