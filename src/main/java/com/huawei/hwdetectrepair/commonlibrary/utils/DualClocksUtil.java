package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.huawei.android.net.ConnectivityManagerEx;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.List;

/**
 * Utility class
 * <br>checks whether dual clocks are supported.
 */
public class DualClocksUtil {
    // set the maximum userid value
    private static final int USERID_MAX_NUM = 100000;

    // set the flag for getSaved passwords exists
    private static final int SAVED_PASSWORD_EXISTS_FLAG = 14;

    // set the flag for getSaved pattern exists
    private static final int SAVED_PATTERN_EXISTS_FLAG = 13;

    // set the flag for secure flag
    private static final int SECURE_FLAG = 5;

    // set the flag for secure setting flag
    private static final int SECURE_SETTING_FLAG = 4;

    // set the password quality define
    private static final int PASSWORD_QUALITY_DEFINE = 0x80000;

    // add log tag
    private static final String TAG = DualClocksUtil.class.getSimpleName();
    /**
     * Interface descriptor written first in every request parcel; the remote binder checks it
     * before reading any argument, so it must match that interface's name.
     */
    private static final String INTERNAL_WIDGET_ILOCKSETTINGS = "com.android.internal.widget.ILockSettings";

    private static final String LOCKSCREEN_TYPE_KEY = "lockscreen.password_type";
    private static final String ACTION_SET_HOME_CITY = "com.huawei.android.action.SET_HOME_CITY";
    private static final String LOCK_SETTINGS = "lock_settings";

    private static final String DISABLE_LOCKSCREEN_KEY = "lockscreen.disabled";
    /**
     * Looked up once when the class loads and shared by every lock-settings query below.
     */
    private static IBinder sLockSettingService;

    static {
        sLockSettingService = ServiceManagerEx.getService(LOCK_SETTINGS);
    }

    /**
     * DualClocksUtil
     */
    private DualClocksUtil() {
        // do nothing construct
    }

    /**
     * Whether dual clocks are supported.
     *
     * @param context android.content.Context
     * @return boolean
     */
    public static boolean isSupport(Context context) {
        if (context == null) {
            return false;
        }

        // If the device is Wi-Fi only, return false.
        if (DualClocksUtil.isWifiOnly(context)) {
            return false;
        }

        // Determine whether the lock Screen Disable.
        // If lock screen is disabled and not secure, return false.
        int userId = getUserId(Process.myUid());
        // isLockScreenDisabled already returns false for a secured lock screen, so only an
        // unsecured and disabled lock screen fails this check.
        if (!isSecure(userId) && isLockScreenDisabled(userId)) {
            return false;
        }

        // If SET_HOME application is not exist, return false.
        PackageManager packageManager = context.getPackageManager();
        // Support requires at least one activity that can handle the set-home-city action.
        if (!DualClocksUtil.hasIntentActivity(packageManager, ACTION_SET_HOME_CITY)) {
            return false;
        }

        return true;
    }

    /**
     * is the device Wi-Fi only ?
     *
     * @param context Context
     * @return boolean value
     */
    private static boolean isWifiOnly(Context context) {
        if (context == null) {
            return false;
        }
        Object connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null or unexpected service object leaves connMgr null, which counts as not Wi-Fi only.
        ConnectivityManager connMgr = (connectivity instanceof ConnectivityManager)
                ? (ConnectivityManager) connectivity : null;
        // Network type 0 is ConnectivityManager.TYPE_MOBILE, so a device that does not support
        // mobile networking counts as Wi-Fi only.
        return (connMgr != null && !ConnectivityManagerEx.isNetworkSupported(
                0, connMgr));
    }

    /**
     * get user id.
     *
     * @param uid uid
     * @return int value
     */
    private static int getUserId(int uid) {
        // The uid carries the user id as userId * 100000 + appId; for example, uid 1010123 gives
        // user 10.
        return uid / USERID_MAX_NUM;
    }

    /**
     * A stored quality alone is not enough; the matching pattern or password must also be reported
     * as saved.
     */
    private static boolean isSecure(int userId) {
        int secVal = getKeyguardStoredPasswordQuality(userId);
        return isLockPatternEnabled(secVal, userId) || isLockPasswordEnabled(secVal, userId);
    }

    /**
     * judge whether has intent activity.
     *
     * @param packageManager PackageManager
     * @param action         action
     * @return boolean value
     */
    private static boolean hasIntentActivity(PackageManager packageManager, String action) {
        // if packageManager is null, then return false.
        if (packageManager == null) {
            return false;
        }

        Intent intent = new Intent(action);
        return hasIntentActivity(packageManager, intent);
    }

    /**
     * judge whether has intent activity.
     *
     * @param intent Intent
     * @param pm     PackageManager
     * @return boolean value
     */
    private static boolean hasIntentActivity(PackageManager pm, Intent intent) {
        if (pm == null || intent == null) {
            return false;
        }

        // A null or empty result means no activity handles the intent.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        return list != null && list.size() != 0;
    }

    /**
     * Check if lock screen is disabled
     *
     * @param userId int
     * @return boolean value
     */
    private static boolean isLockScreenDisabled(int userId) {
        // The disabled flag is read only for an unsecured lock screen; a secured one returns false
        // without that extra query.
        if (!isSecure(userId)) {
            return getBooleanExtra(DISABLE_LOCKSCREEN_KEY, userId);
        }
        return false;
    }

    private static boolean isLockPasswordEnabled(int mode, int userId) { // judge is lock Password Enabled
        // Besides the platform password qualities, the extra value PASSWORD_QUALITY_DEFINE also
        // counts as password mode.
        boolean passwordEnabled = mode == DevicePolicyManager.PASSWORD_QUALITY_COMPLEX
                || mode == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC
                || mode == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX
                || mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC
                || mode == DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC
                || mode == PASSWORD_QUALITY_DEFINE;
        return passwordEnabled && savedPasswordExists(userId);
    }

    private static boolean savedPasswordExists(int userId) {
        return hasTypeNum(SAVED_PASSWORD_EXISTS_FLAG, userId);
    }

    private static boolean isLockPatternEnabled(int mode, int userId) { // judge is lock Pattern Enabled
        // Only PASSWORD_QUALITY_SOMETHING counts as pattern mode.
        return mode == DevicePolicyManager.PASSWORD_QUALITY_SOMETHING && savedPatternExists(userId);
    }

    private static boolean savedPatternExists(int userId) {
        return hasTypeNum(SAVED_PATTERN_EXISTS_FLAG, userId);
    }

    private static int getKeyguardStoredPasswordQuality(int userId) { // get lock screen type
        // Falls back to PASSWORD_QUALITY_UNSPECIFIED when no value is stored; the cast to int
        // keeps the low 32 bits, which hold every quality constant used here.
        return (int) getLong(LOCKSCREEN_TYPE_KEY, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, userId);
    }

    /**
     * Retrieve a boolean lock setting.
     *
     * @param key    the key to look up in the lock settings.
     * @param userId the user id of settings the setting will be looked up in.
     * @return whether the setting is on.
     */
    private static boolean getBooleanExtra(String key, int userId) {
        return getBoolean(key, userId);
    }

    /**
     * judge whether has TypeNum.
     *
     * @param type   int
     * @param userId int
     * @return boolean value
     */
    private static boolean hasTypeNum(int type, int userId) {
        // Both parcels come from the shared pool, and the finally block returns them on every
        // path.
        Parcel data = Parcel.obtain();
        Parcel authToken = Parcel.obtain();

        try {
            data.writeInterfaceToken(INTERNAL_WIDGET_ILOCKSETTINGS);
            // The argument order must match what the remote side reads: token, then user id.
            data.writeInt(userId);
            try {
                // The type value is the transaction code; flag 0 makes this a blocking call that
                // waits for the reply.
                sLockSettingService.transact(type, data, authToken, 0);
            } catch (RemoteException ex) {
                Log.e(TAG, "hasTypeNum RemoteException");
            }

            // An exception reported by the remote side is rethrown here and propagates to the
            // caller.
            authToken.readException();
            // Any nonzero reply counts as true.
            return authToken.readInt() != 0;
        } finally {
            authToken.recycle();
            data.recycle();
        }
    }

    /**
     * get int64.
     *
     * @param key          key
     * @param defaultValue default value
     * @param userId       userId
     * @return long value
     */
    private static long getLong(String key, long defaultValue, int userId) {
        Parcel data = Parcel.obtain();
        Parcel authToken = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERNAL_WIDGET_ILOCKSETTINGS);
            // The arguments are key, default, then user id, the order the remote side reads them
            // in.
            data.writeString(key);
            data.writeLong(defaultValue);
            data.writeInt(userId);

            try {
                sLockSettingService.transact(SECURE_FLAG, data, authToken, 0);
            } catch (RemoteException ex) {
                Log.e(TAG, "getLong RemoteException");
            }

            // An exception reported by the remote side is rethrown here.
            authToken.readException();
            // readLong
            return authToken.readLong();
        } finally {
            authToken.recycle();
            data.recycle();
        }
    }

    /**
     * get boolean value.
     *
     * @param key    key
     * @param userId userId
     * @return boolean value
     */
    private static boolean getBoolean(String key, int userId) { // get boolean value
        Parcel data = Parcel.obtain();
        Parcel authToken = Parcel.obtain();
        try {
            data.writeInterfaceToken(INTERNAL_WIDGET_ILOCKSETTINGS);
            data.writeString(key);
            // The int 0 sits between key and user id, in the slot where getLong sends its default
            // value.
            data.writeInt(0);
            data.writeInt(userId);
            try {
                sLockSettingService.transact(SECURE_SETTING_FLAG, data, authToken, 0);
            } catch (RemoteException ex) {
                Log.e(TAG, "RemoteException");
            }

            authToken.readException();
            return authToken.readInt() != 0;
        } finally {
            authToken.recycle();
            data.recycle();
        }
    }
}
