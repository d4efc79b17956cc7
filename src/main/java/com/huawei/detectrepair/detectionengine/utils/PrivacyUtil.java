package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.detectrepair.detectionengine.detections.function.contact.model.UserManagerF;

import java.util.Optional;

/**
 * Util class for privacy feature
 *
 */
public class PrivacyUtil {
    /**
     * min user count
     */
    private static final int MIN_USER_COUNT = 0;

    private static final String TAG = "PrivacyUtil";

    /**
     * Caches the first UserManager obtained; contexts passed later are not used to refresh it.
     */
    private static UserManager sUserManager = null;

    private PrivacyUtil() {
    }

    /**
     * get user manager
     *
     * @param context context
     * @return user manager
     */
    private static UserManager getUserManager(Context context) {
        // A null context or a service of another type leaves the cache null, so a later call tries
        // again.
        if (sUserManager == null && context != null) {
            Object userManager = context.getSystemService(Context.USER_SERVICE);
            if (userManager instanceof UserManager) {
                sUserManager = (UserManager) userManager;
            }
        }
        return sUserManager;
    }

    /**
     * get privacy user
     *
     * @param context context
     * @return UserInfoEx extended from userinfo
     */
    public static Optional<UserInfoEx> getPrivacyUser(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        UserManager userManager = getUserManager(context);
        if (userManager == null) {
            return Optional.empty();
        }
        return UserManagerF.getPrivacyUserInfo(userManager);
    }

    /**
     * whether exit privacy user
     *
     * @param context context
     * @return whether exit privacy user
     */
    public static boolean isExitPrivacyUser(Context context) {
        // True only when a privacy user is present.
        return getPrivacyUser(context).orElse(null) != null;
    }

    /**
     * get UserHandle object for user id.
     *
     * @param userId the UserInfoEx id of the user.
     * @return UserHandle object for userId
     */
    private static UserHandle getUserHandle(int userId) {
        return UserHandleEx.getUserHandle(userId);
    }

    /**
     * whether privacy user running
     *
     * @param context context
     * @param privacyUser privacyUser
     * @return whether privacy user running
     */
    public static boolean isPrivacyUserRunning(Context context, UserInfoEx privacyUser) {
        // A null context or user gives false without querying the UserManager.
        if (context == null || privacyUser == null) {
            return false;
        } else {
            UserManager userManager = getUserManager(context);
            if (userManager == null) {
                return false;
            }
            return userManager.isUserRunning(PrivacyUtil.getUserHandle(privacyUser.getUserInfoId()));
        }
    }

    /**
     * Count comes from UserManagerF; MIN_USER_COUNT (0) when the context or UserManager is
     * unavailable.
     */
    public static int getAccountUserCount(Context context) {
        if (context == null) {
            return MIN_USER_COUNT;
        } else {
            UserManager userManager = getUserManager(context);
            if (userManager == null) {
                return MIN_USER_COUNT;
            }
            return UserManagerF.getAccountUserCount(userManager, context);
        }
    }

}
