/*
 * Static checks that read phone and contact state for detections: the default dialer from
 * TelecomManager, the Do Not Disturb setting, and three content-provider queries (contacts recycle
 * bin, cloud contact sync switch, contacts database debug info). Each check returns a plain
 * boolean. The three cursor-based checks close their cursor in finally and return false when the
 * context is null, when no matching row is found, or when a caught exception occurs.
 */
package com.huawei.detectrepair.detectionengine.detections.function;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.huawei.android.provider.SettingsEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

/**
 * Common detect method util class
 */
public class CommonDetectUtil {
    private static final String TAG = CommonDetectUtil.class.getSimpleName();

    /**
     * Provider read by isEnableContactCloud; it is checked with ProviderUtil.isUriValid before any
     * query.
     */
    private static final Uri HICLOUD_PROVIDER_URI = Uri.parse(
            "content://com.huawei.android.hicloud.syncstate/contacts_autosyncswitch");

    /**
     * isOpenNotDisturb treats any zen mode value other than this one as Do Not Disturb being on.
     */
    private static final int ZEN_MODE_OFF = 0;

    private static final String CONTACT_PACKAGE_NAME = "com.android.contacts";

    private static final String RECYCLE = "recycle";

    private static final String DELETED_TIME_FIELD = "delete_time";

    private static final String DATE_FIELD = "date";

    private static final String DELETED = "deleted=?";

    private static final String RECYCLE_BIN_DELETED_VALUE = "0";

    /**
     * Orders the newest deletions first. Only the row count is used, so the ordering does not
     * change the answer.
     */
    private static final String DELETE_TIME_DESC = DELETED_TIME_FIELD + " DESC";

    private static final String GROUP_BY = "group_by";

    private static final String DATABASE_DEBUG_INFO = "database_debug_info";

    private static final String DB_CORRUPTED = "db_corrupted";

    private static final String COLUMN_ISOPEN = "isopen";

    private static final int MIN_DELETE_CONTACT_COUNT = 0;

    private static final String EMPTY_STRING = "";

    /**
     * Value that Cursor.getColumnIndex returns when the column is absent.
     */
    private static final int NULL_INDEX = -1;

    private CommonDetectUtil() {
    }

    /**
     * 判断是否用第三方通话录以及电话
     *
     * @param context 上下文
     * @return 是否使用第三方电话/联系人 true:使用
     */
    public static boolean isUseThirdAppContact(Context context) {
        if (context == null) {
            return false;
        }
        Object object = context.getSystemService(Context.TELECOM_SERVICE);
        if (object instanceof TelecomManager) {
            String defaultPhone = ((TelecomManager) object).getDefaultDialerPackage();
            // When no default dialer is reported, no third-party app is assumed.
            if (TextUtils.isEmpty(defaultPhone)) {
                return false;
            }
            // Either of these two packages counts as the stock dialer; any other non-empty package
            // makes the method return true.
            if (CONTACT_PACKAGE_NAME.equals(defaultPhone)
                    || "com.huawei.contacts".equals(defaultPhone)) {
                return false;
            }
            return true;
        }
        // If the telecom service is missing or of another type, the result is false.
        return false;
    }

    /**
     * 检测是否开启勿扰模式
     *
     * @param context 上下文
     * @return 是否开启勿扰模式 true:是
     */
    public static boolean isOpenNotDisturb(Context context) {
        // If the zen mode setting is absent, the value from SettingsEx.Global.getZenModeOff() is
        // used as the default.
        Integer zenMode = Settings.Global.getInt(context.getContentResolver(),
                SettingsEx.Global.getZen_Mode(), SettingsEx.Global.getZenModeOff());
        return (zenMode != ZEN_MODE_OFF);
    }

    /**
     * 查看回收站是否存在联系人
     *
     * @param context 上下文
     * @return true 存在, false 不存在
     */
    public static boolean isExitContactInRecycleBin(Context context) {
        if (context == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Builds a URI on the contacts authority with path "recycle" and group_by=date,
            // selects rows where deleted equals "0", and asks for the delete_time and date
            // columns.
            cursor = resolver.query(ContactsContract.AUTHORITY_URI
                .buildUpon()
                .appendPath(RECYCLE)
                .appendQueryParameter(GROUP_BY, DATE_FIELD)
                .build(), new String[] {DELETED_TIME_FIELD, DATE_FIELD}, DELETED,
                new String[] {RECYCLE_BIN_DELETED_VALUE}, DELETE_TIME_DESC);
            // Any returned row (count above 0) means the recycle bin holds at least one contact.
            // Returning here still runs the finally block that closes the cursor.
            if (cursor != null && MIN_DELETE_CONTACT_COUNT < cursor.getCount()) {
                return true;
            }
        } catch (IllegalArgumentException exception) {
            Log.d(TAG, "isExitContactInRecycleBin IllegalArgumentException happens");
        } catch (NullPointerException exception) {
            Log.d(TAG, "NullPointerException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 联系人是否开启云备份
     *
     * @param context 上下文
     * @return true 开启, false 未开启
     */
    public static boolean isEnableContactCloud(Context context) {
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        boolean result = false;
        ContentResolver resolver = context.getContentResolver();
        try {
            // Returning before the query leaves cursor null, so the finally block has nothing to
            // close.
            if (!ProviderUtil.isUriValid(context, HICLOUD_PROVIDER_URI)) {
                return false;
            }
            cursor = resolver.query(HICLOUD_PROVIDER_URI,
                    new String[] {COLUMN_ISOPEN}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(COLUMN_ISOPEN);
                if (index != NULL_INDEX) {
                    // Boolean.parseBoolean is true only for "true" in any letter case; null or
                    // other text such as "1" gives false.
                    result = Boolean.parseBoolean(cursor.getString(index));
                }
            }
        } catch (IllegalStateException exception) {
            Log.e(TAG, "isEnableContactCloud IllegalStateException happens.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 查询联系人数据库是否损坏
     *
     * @param context 上下文
     * @return true 损坏, false 未损坏
     */
    public static boolean isContactsCorrupted(Context context) {
        if (context == null) {
            return false;
        }
        String contactCorrupted = EMPTY_STRING;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor =  resolver.query(
                Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, DATABASE_DEBUG_INFO),
                null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row's db_corrupted value is read; an empty cursor leaves the
                // empty string in place.
                contactCorrupted = cursor.getString(cursor.getColumnIndex(DB_CORRUPTED));
            }
        } catch (IllegalStateException exception) {
            Log.e(TAG, "isContactsCorrupted IllegalStateException happens.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A case-insensitive match on "true", so "TRUE" counts as corrupted while the empty string
        // or null does not.
        return Boolean.TRUE.toString().equalsIgnoreCase(contactCorrupted);
    }
}
