/*
 * Reports which Android user the package named by APP_PACKAGE_NAME runs under, and whether the
 * current user is the system user, using the platform package and user services.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * userUtil
 *
 */
public class UserUtil {
    private static final String APP_PACKAGE_NAME = "com.huawei.hwdetectrepair";
    /**
     * Returned by getUserId when the context is null or the package's uid cannot be read.
     */
    private static final int ILLEGAL_RETURN = -1;
    private static final String TAG = "UserUtil";

    private UserUtil() {
    }

    /**
     * get User id
     *
     * @param context context
     * @return user id
     */
    public static int getUserId(Context context) {
        if (context == null) {
            return ILLEGAL_RETURN;
        }
        String uid = "";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(APP_PACKAGE_NAME, PackageManager.GET_META_DATA);
            uid = String.valueOf(applicationInfo.uid);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "NameNotFoundException found when get uid");
            return ILLEGAL_RETURN;
        }
        int userId = 0;
        try {
            int intUid = Integer.parseInt(uid);
            // getUserHandleForUid maps the per-app uid to its user, and the handle's hashCode is
            // that user id; for example uid 1010123 falls in user 10, since each user spans 100000
            // uids.
            userId = UserHandle.getUserHandleForUid(intUid).hashCode();
        } catch (NumberFormatException exception) {
            Log.e(TAG, "NumberFormatException found when get uid");
            return ILLEGAL_RETURN;
        }
        return userId;
    }

    /**
     * is Admin User
     *
     * @param context context
     * @return result
     */
    public static boolean isAdminUser(Context context) {
        UserManager userManager = null;
        Object obj = context.getSystemService(Context.USER_SERVICE);
        if (obj instanceof UserManager) {
            userManager = (UserManager)obj;
        }
        if (userManager != null) {
            // isSystemUser is true only for the system user, so a secondary user yields false, as
            // does a missing UserManager.
            return userManager.isSystemUser();
        }
        return false;
    }
}
