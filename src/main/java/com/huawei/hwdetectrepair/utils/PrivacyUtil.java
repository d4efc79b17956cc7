/*
 * Looks up the privacy-space user and the number of created users by handing a cached UserManager
 * to UserManagerUtil. Both methods return an empty result, Optional.empty or 0, when the context
 * is null or the user service cannot be obtained.
 */
package com.huawei.hwdetectrepair.utils;

import android.content.Context;
import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;

import java.util.Optional;

/**
 * privacyUserUtil类
 *
 */
public class PrivacyUtil {
    private static final int MIN_USER_COUNT = 0;

    /**
     * Cached from the first context that yields a UserManager; later calls reuse it whatever
     * context they pass.
     */
    private static UserManager sUserManager;

    private PrivacyUtil() {}

    /**
     * Leaves the cache null when the context is null or the service is not a UserManager, so a
     * later call tries again.
     */
    private static UserManager getUserManager(Context context) {
        if (sUserManager == null && context != null) {
            Object object = context.getSystemService(Context.USER_SERVICE);
            if (object instanceof UserManager) {
                sUserManager = (UserManager) object;
            }
        }
        return sUserManager;
    }

    /**
     * 获取隐私空间用户
     *
     * @param context 上下文
     * @return 隐私空间用户信息
     */
    public static Optional<UserInfoEx> getPrivacyUser(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        UserManager userManager = getUserManager(context);
        if (userManager == null) {
            return Optional.empty();
        }
        return UserManagerUtil.getPrivacyUserInfo(userManager);
    }

    /**
     * 获取已创建用户数量
     *
     * @param context 上下文
     * @return 用户数量
     */
    public static int getAccountUserCount(Context context) {
        if (context == null) {
            return MIN_USER_COUNT;
        }
        UserManager userManager = getUserManager(context);
        if (userManager == null) {
            return MIN_USER_COUNT;
        }
        // The count itself comes from UserManagerUtil; MIN_USER_COUNT is returned only on the
        // failure paths above.
        return UserManagerUtil.getAccountUserCount(userManager);
    }
}
