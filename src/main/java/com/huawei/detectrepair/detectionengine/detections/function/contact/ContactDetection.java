/*
 * Runs the main contact checks and builds a chart of recent contact deletions. Results are stored
 * through the DetectResultSaver chosen by detectFlag, under the item name "ContactDetection".
 * startDetection returns at once for flag 3. Otherwise it checks the recycle bin on EMUI 9.1 or
 * later and runs the settings and account checks in saveResult on EMUI 8.0 or later. It then
 * always reads the last 30 days of deletion records from the contacts recycle table. These records
 * are filtered and handed to the ContactDataProcessor singleton, and the resulting chart is saved
 * only when it is a DdtChartOther.
 */
package com.huawei.detectrepair.detectionengine.detections.function.contact;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.detections.function.CommonDetectUtil;
import com.huawei.detectrepair.detectionengine.detections.function.contact.model.HwDetectContact;
import com.huawei.detectrepair.detectionengine.utils.PrivacyUtil;
import com.huawei.detectrepair.detectionengine.utils.SysStatusUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtChartOther;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompareVersionUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SimCardUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * 联系人
 */
public class ContactDetection {
    private static final String TAG = ContactDetection.class.getSimpleName();

    /**
     * Key under which every fault, advice, repair entry and chart of this class is saved.
     */
    private String mContactDetectionName;

    /**
     * 华为账户删除包
     */
    private static final String ACCOUNT_DELETED_PACKAGE_NAME = "account_deleted";

    /**
     * 联系人回收表名
     */
    private static final String RECYCLE = "recycle";

    // 是否使用第三方应用联系人
    public static final String CONTACT_IS_USE_THIRD_CONTACT_FAULT = "849001004";

    // 是否支持多用户
    private static final String CONTACT_IS_SUPPORT_MULTI_USER_FAULT = "849001002";

    // 是否按照联系人排序
    private static final String CONTACT_IS_ORDER_BY_CONTACT_FAULT = "849001008";

    // 登录华为账号
    private static final String CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_FAULT = "849001009";

    // 开启华为云空间联系人同步开关
    private static final String CONTACT_IS_OPEN_HW_CLOUD_FAULT = "849001010";

    // 华为开启华为云空间联系人备份开关
    private static final String CONTACT_IS_OPEN_HW_BACKUP_FAULT = "849001011";

    // 是否支持将联系人保存到本地SIM卡
    private static final String CONTACT_IS_SUPPORT_SIM_CONTACTS_FAULT = "849001019";

    // 是否存在SIM卡联系人
    private static final String CONTACT_IS_EXIT_SIM_CONTACTS_FAULT = "849001020";

    // 是否开启隐私空间
    private static final String CONTACT_IS_PRIVAVY_USER_FAULT = "849001003";

    // 是否使用第三方应用联系人
    private static final String CONTACT_IS_USE_THIRD_CONTACT_ADV = "549001004";

    // 是否支持多用户
    private static final String CONTACT_IS_SUPPORT_MULTI_USER_ADV = "549001002";

    // 是否按照联系人排序
    private static final String CONTACT_IS_ORDER_BY_CONTACT_ADV = "549001008";

    // 登录华为账号
    private static final String CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_ADV = "549001009";

    // 开启华为云空间联系人同步开关
    private static final String CONTACT_IS_OPEN_HW_CLOUD_ADV = "549001010";

    // 华为开启华为云空间联系人备份开关
    private static final String CONTACT_IS_OPEN_HW_BACKUP_ADV = "549001011";

    // 是否支持将联系人保存到本地SIM卡
    private static final String CONTACT_IS_SUPPORT_SIM_CONTACTS_ADV = "549001019";

    // 是否存在SIM卡联系人
    private static final String CONTACT_IS_NO_ADV = "549001020";

    // 是否开启隐私空间
    private static final String CONTACT_IS_PRIVAVY_USER_ADV = "549001003";

    private static final String CONFIG_SIM_CONTACTS_ENABLED = "ro.config.sim_contacts_enabled";

    private static final String CONTACT_PACKAGE_NAME = "com.android.contacts";

    private static final String ACTION_FIELD = "action";

    private static final String DELETE_PACKAGE_FIELD = "delete_package";

    /**
     * Column read into mSync1; a value from 20281 to 20283 together with certain delete packages
     * marks a record to be excluded.
     */
    private static final String SYNC_FIELD = "sync1";

    private static final String DELETED_TIME_FIELD = "delete_time";

    private static final int CONTACT_ACTION_MAX = 3;

    private static final int CONTACT_ACTION_MIX = 1;

    private static final int SYNC_MIN = 20281;

    private static final int SYNC_MAX = 20283;

    private static final int SORT_BY_CONTACT = 1;

    private static final int CAPACITY_SIZE = 100;

    private static final String CALL_LOG_MERGE_TYPE_NAME = "call_log_merge_type";

    private static final int CONTACT_DEFAULT_TYPE = 0;

    private static final int MIN_USER_COUNT = 1;

    /**
     * Window in days, used both for the recycle table query and by the chart processor.
     */
    private static final int RECENT_DELETE_DAY = 30;

    private Context mContext;

    private int mDetectFlag;

    public ContactDetection(Context context, int detectFlag) {
        mContext = context;
        mDetectFlag = detectFlag;
        mContactDetectionName = "ContactDetection";
    }

    public void startDetection() {
        Log.d(TAG, "startDetection " + mDetectFlag);
        // Flag 3 skips everything: no checks and no chart.
        if (mDetectFlag == 3) {
            return;
        }
        // 最近删除的联系人
        if (CommonUtils.getEmuiVersion() >= 9.1) {
            if (CommonDetectUtil.isExitContactInRecycleBin(mContext)) {
                saveFaultAndAdvice("849001005", "549001005", 3);
                // Adds a manual repair description under the same fault id 849001005, so the fault
                // carries a repair action as well as advice.
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultRepairDesc(mContactDetectionName, "849001005",
                        "REPAIR_MANUAL_CONTACTS_RECENTLY_DELETED", "", 3);
            }
        }

        if (CommonUtils.getEmuiVersion() >= 8.0) {
            saveResult();
        }
        // 删除联系人图表
        Log.i(TAG, "startDetection --------- chart");
        List<HwDetectContact> contacts = getDeleteRecords();
        // The chart is requested even when saveResult was skipped and even for an empty record
        // list.
        Object chart = ContactDataProcessor.getInstance(mContext)
            .process(mContext, contacts, RECENT_DELETE_DAY);
        // The instanceof test alone already excludes null.
        if (chart != null && chart instanceof DdtChartOther) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addChart(mContactDetectionName, (DdtChartOther) chart);
        }
    }

    private void saveResult() {
        // 是否支持多用户
        if (isUseMultiUser()) {
            saveFaultAndAdvice(CONTACT_IS_SUPPORT_MULTI_USER_FAULT, CONTACT_IS_SUPPORT_MULTI_USER_ADV, 3);
        }

        // 是否开启隐私空间
        if (isExitPrivacyUser()) {
            saveFaultAndAdvice(CONTACT_IS_PRIVAVY_USER_FAULT, CONTACT_IS_PRIVAVY_USER_ADV, 3);
        }

        // 是否使用第三方应用联系人
        if (CommonDetectUtil.isUseThirdAppContact(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_USE_THIRD_CONTACT_FAULT, CONTACT_IS_USE_THIRD_CONTACT_ADV, 3);
        }

        // 是否按照联系人排序
        if (isSortByContacts()) {
            saveFaultAndAdvice(CONTACT_IS_ORDER_BY_CONTACT_FAULT, CONTACT_IS_ORDER_BY_CONTACT_ADV, 3);
        }

        // 登录华为账号
        boolean isLogin = SysStatusUtil.isLoginHwAccount(mContext);
        if (!isLogin) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_FAULT, CONTACT_IS_OPEN_LOGIN_HW_ACCOUNT_ADV, 3);
        }

        // 开启华为云空间联系人同步开关
        if (isLogin && !CommonDetectUtil.isEnableContactCloud(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_HW_CLOUD_FAULT, CONTACT_IS_OPEN_HW_CLOUD_ADV, 3);
        }

        // 华为开启华为云空间联系人备份开关
        if (isLogin && SysStatusUtil.isCloudBackupFault(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_OPEN_HW_BACKUP_FAULT, CONTACT_IS_OPEN_HW_BACKUP_ADV, 3);
        }

        // Fault 849001019 is raised when SIM contacts exist but the build does not support saving
        // them. Fault 849001020 below is raised whenever no SIM holds contacts, including when no
        // SIM is inserted.
        if (!isSupportSimContacts() && isExistSimContacts(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_SUPPORT_SIM_CONTACTS_FAULT, CONTACT_IS_SUPPORT_SIM_CONTACTS_ADV, 3);
        }

        if (!isExistSimContacts(mContext)) {
            saveFaultAndAdvice(CONTACT_IS_EXIT_SIM_CONTACTS_FAULT, CONTACT_IS_NO_ADV, 3);
        }
        // Marks the item finished with result 0 after all checks, whatever faults were added.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .updateResultOfTestItem(mContactDetectionName, 0);
    }

    /**
     * The second argument carries the advice id (the 549 codes) even though the parameter is named
     * fault; detectkey is passed straight through.
     */
    private void saveFaultAndAdvice(String detectItemFaultId, String fault, int detectkey) {
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultAdvice(mContactDetectionName, detectItemFaultId, fault, detectkey);
    }

    /**
     * Returns deletions from the recycle table within RECENT_DELETE_DAY days. Only rows that pass
     * isValidDeleteContact and whose delete package is found by PackageManager are kept.
     */
    private List<HwDetectContact> getDeleteRecords() {
        Cursor cursor = null;
        List<HwDetectContact> records = new ArrayList<HwDetectContact>(CAPACITY_SIZE);
        try {
            Date recentDeleteTime = DateUtil.getDaysAgoDate(RECENT_DELETE_DAY);
            // If the cutoff date cannot be computed, the empty list is returned without querying.
            if (recentDeleteTime == null) {
                return records;
            }
            // Selects rows with deleted=0 and a delete_time later than the cutoff in milliseconds,
            // sorted by display name.
            cursor = mContext.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, RECYCLE),
                new String[] {ACTION_FIELD, DELETE_PACKAGE_FIELD, SYNC_FIELD, DELETED_TIME_FIELD},
                "deleted=0 AND delete_time > ?", new String[] {String.valueOf(recentDeleteTime.getTime())},
                "display_name COLLATE LOCALIZED ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HwDetectContact record = new HwDetectContact();
                    int action = cursor.getInt(cursor.getColumnIndex(ACTION_FIELD));
                    String deletePackgae = cursor.getString(cursor.getColumnIndex(DELETE_PACKAGE_FIELD));
                    int sync = cursor.getInt(cursor.getColumnIndex(SYNC_FIELD));
                    long deleteTime = cursor.getLong(cursor.getColumnIndex(DELETED_TIME_FIELD));
                    record.setmAction(action);
                    record.setmDeleteTime(deleteTime);
                    record.setmSync1(sync);
                    record.setmDeletePackage(deletePackgae);
                    if (isValidDeleteContact(record) && isAppInstalled(mContext, deletePackgae)) {
                        records.add(record);
                    }
                }
            }
        } catch (IllegalArgumentException contactParaExp) {
            Log.d(TAG, "IllegalArgumentException");
        } catch (NullPointerException contactDetExc) {
            Log.d(TAG, "NullPointerException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    private boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            return info != null ? true : false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException");
            return false;
        }
    }

    /**
     * Excludes two kinds of rows. The first is sync1 from 20281 to 20283 with delete package
     * com.android.contacts or account_deleted. The second is an action outside 1 to 3 with package
     * com.android.contacts. For example, action 5, sync 0 and com.android.contacts is excluded,
     * while action 2 with the same package and sync is kept.
     */
    private boolean isValidDeleteContact(HwDetectContact contact) {
        if (isValidSync(contact)) {
            if (isValidDeletePackage(contact)) {
                return false;
            }
        }
        if (isValidAction(contact)) {
            if (CONTACT_PACKAGE_NAME.equals(contact.getmDeletePackage())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the action lies outside 1 to 3.
     */
    private boolean isValidAction(HwDetectContact contact) {
        if (contact.getmAction() < CONTACT_ACTION_MIX || contact.getmAction() > CONTACT_ACTION_MAX) {
            return true;
        }
        return false;
    }

    private boolean isValidSync(HwDetectContact contact) {
        if (contact.getmSync1() >= SYNC_MIN && contact.getmSync1() <= SYNC_MAX) {
            return true;
        }
        return false;
    }

    private boolean isValidDeletePackage(HwDetectContact contact) {
        if (CONTACT_PACKAGE_NAME.equals(contact.getmDeletePackage())) {
            return true;
        }

        // 华为账户删除包
        if (ACCOUNT_DELETED_PACKAGE_NAME.equals(contact.getmDeletePackage())) {
            return true;
        }
        return false;
    }

    /**
     * 是否按联系人排序
     * 
     * @return 是否按联系人排序
     */
    public boolean isSortByContacts() {
        // Reads call_log_merge_type from system settings; a missing value counts as 0, so only the
        // value 1 reports sorting by contacts.
        int type = Settings.System.getInt(mContext.getContentResolver(), CALL_LOG_MERGE_TYPE_NAME,
            CONTACT_DEFAULT_TYPE);
        return type == SORT_BY_CONTACT;
    }

    /**
     * 是否存在隐私用户
     * 
     * @return 是否存在隐私用户
     */
    public boolean isExitPrivacyUser() {
        // True whenever PrivacyUtil returns a privacy user.
        Optional<UserInfoEx> user = PrivacyUtil.getPrivacyUser(mContext);
        UserInfoEx privateUserInfoEx = user.orElse(null);
        if (privateUserInfoEx != null) {
            return true;
        }
        return false;
    }

    /**
     * 是否使用多用户
     * 
     * @return 是否使用多用户
     */
    public boolean isUseMultiUser() {
        // Requires API 24 or later, multi-user support, and more than one account user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && UserManager.supportsMultipleUsers()
            && PrivacyUtil.getAccountUserCount(mContext) > MIN_USER_COUNT) {
            return true;
        }
        return false;
    }

    /**
     * 是否支持SIM联系人
     *
     * @return 是否支持SIM联系人
     */
    public boolean isSupportSimContacts() {
        // Outside China builds this is always true. In China builds, versions below 9.1.1 return
        // true, and later versions follow ro.config.sim_contacts_enabled, which defaults to false.
        if (Utils.isChinaVersion()) {
            return CompareVersionUtil.isLowerVersion("9.1.1") ? true
                : SystemPropertiesEx.getBoolean(CONFIG_SIM_CONTACTS_ENABLED, false);
        }
        return true;
    }

    /**
     * 是否存在SIM联系人
     * 
     * @param context 上下文
     * @return 是否存在SIM联系人
     */
    public boolean isExistSimContacts(Context context) {
        // A SIM count of zero or less gives false, and one SIM queries only slot 0 with isSupport
        // false. Otherwise slots 0 and 1 are both queried with isSupport true, and contacts on
        // either one give true.
        int simCount = SimCardUtils.getSimCount(context);
        if (simCount <= 0) {
            return false;
        }
        if (simCount == 1) {
            return isSimContactsExistBySimId(context, 0, false);
        }
        boolean isExistSim1 = isSimContactsExistBySimId(context, 0, true);
        boolean isExistSim2 = isSimContactsExistBySimId(context, 1, true);
        if (isExistSim1 || isExistSim2) {
            return true;
        }
        return false;
    }

    private boolean isSimContactsExistBySimId(Context context, int simId, boolean isSupport) {
        boolean isExistSim = false;
        // A slot counts only when a SIM is inserted there and the contact count from its provider
        // URI is above zero.
        if (SimCardUtils.isSimInsert(simId, context)) {
            if (SimCardUtils.querySimContactsNumByUri(context, SimCardUtils.getProviderUri(isSupport, simId)) > 0) {
                isExistSim = true;
            }
        }
        return isExistSim;
    }
}
