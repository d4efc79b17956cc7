/*
 * Answers three yes-or-no questions about account and cloud state by querying content providers:
 * whether an account is signed in, whether a cloud account name is present, and whether cloud
 * backup is switched off. Each check first confirms the provider URI through
 * ProviderUtil.isUriValid and reads at most the first row. It returns false for a null context, a
 * URI rejected by that check, a null or empty cursor, or an IllegalStateException.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.ProviderUtil;

/**
 * SysStatusUtil
 *
 */
public class SysStatusUtil {
    /**
     * Provider exposing a hasLogin column whose value LOGIN_VALUE means an account is signed in.
     */
    private static final Uri DEVICE_ACCOUNT_PROVIDER_URI = Uri.parse(
        "content://" + "com.huawei.hwid.api.provider" + "/" + "has_login");
    private static final String COLUMN_HAS_LOGIN = "hasLogin";
    private static final String COLUMN_ACCOUNT_NAME = "accountName";
    private static final String LOGIN_VALUE = "1";
    private static final Uri HICLOUD_ACCOUNT_PROVIDER_URI = Uri.parse(
        "content://com.huawei.android.hicloud.loginProvider/login_user");
    private static final String TAG = "SysStatusUtil";
    private static final int NULL_INDEX = -1;
    private static final Uri CLOUND_BACK_UP_URI = Uri.parse(
        "content://com.huawei.android.hicloud.SwitchStatusProvider/backup");
    private static final String SWITCH_STATUS_FIELD = "switch_status";
    private static final int HW_CLOUD_SERVICE_SWITCH_STATUS_OFF = 0;

    private SysStatusUtil() {
    }

    /**
     * @return 是否登陆华为账号
     */
    public static boolean isLoginHwAccount(Context context) {
        if (context == null) {
            return false;
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (!ProviderUtil.isUriValid(context, DEVICE_ACCOUNT_PROVIDER_URI)) {
            return false;
        }
        boolean isLogin = false;
        try {
            // Only the hasLogin column is requested; the inner finally closes the cursor even on
            // the early return when the column is absent.
            Cursor cursor = contentResolver.query(DEVICE_ACCOUNT_PROVIDER_URI,
                new String[]{COLUMN_HAS_LOGIN}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(COLUMN_HAS_LOGIN);
                        if (index == NULL_INDEX) {
                            return false;
                        }
                        // Any value other than 1, including null, leaves isLogin false.
                        isLogin = LOGIN_VALUE.equals(cursor.getString(index));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (IllegalStateException exception) {
            Log.e(TAG, "isLoginHwAccount IllegalStateException happens.");
        }
        return isLogin;
    }

    /**
     * @return 云空间是否开启
     */
    public static boolean isHiCloudEnabled(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        if (!ProviderUtil.isUriValid(context, HICLOUD_ACCOUNT_PROVIDER_URI)) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        boolean isEnable = false;
        // try-with-resources closes the cursor afterwards and skips closing when query returned
        // null.
        try (Cursor cursor = resolver.query(HICLOUD_ACCOUNT_PROVIDER_URI, new String[]{COLUMN_ACCOUNT_NAME}, null,
            null, null)) {
            isEnable = isAccountNameEmpty(cursor);
        } catch (IllegalStateException exception) {
            Log.e(TAG, "isLoginHwAccount IllegalStateException happens.");
        }
        return isEnable;
    }

    /**
     * Returns true when the first row has a non-empty accountName; a null cursor, no rows or a
     * missing column give false, so isHiCloudEnabled reports enabled only when an account name is
     * present.
     */
    private static boolean isAccountNameEmpty(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(COLUMN_ACCOUNT_NAME);
            String accountName = "";
            if (index != NULL_INDEX) {
                accountName = cursor.getString(index);
            }
            return !TextUtils.isEmpty(accountName);
        }
        return false;
    }

    /**
     * Guards against closing null or closing twice, since isCloudBackupFault calls it from finally
     * on every path.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * @return 是否故障状态查询结果
     */
    public static boolean isCloudBackupFault(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        Cursor cursor = null;
        try {
            if (!ProviderUtil.isUriValid(context, CLOUND_BACK_UP_URI)) {
                return false;
            }
            cursor = context.getContentResolver()
                    .query(CLOUND_BACK_UP_URI, new String[]{SWITCH_STATUS_FIELD}, null, null, null);
            if (cursor == null) {
                return false;
            }
            // Only the first row is read: the loop returns on its first pass, and an empty cursor
            // falls through to false.
            while (cursor.moveToNext()) {
                // The int is turned into a string and parsed back, so the comparison is on the
                // same value; switch_status 0 gives true, and 1 gives false.
                String cureentStatus = String.valueOf(cursor.getInt(cursor.getColumnIndex(SWITCH_STATUS_FIELD)));
                return Integer.parseInt(cureentStatus) == HW_CLOUD_SERVICE_SWITCH_STATUS_OFF;
            }
        } catch (IllegalStateException exception) {
            Log.e(TAG, "isActivatedCloudBackup IllegalStateException happens.");
        } finally {
            closeCursor(cursor);
        }
        return false;
    }
}
