package com.huawei.android.os;

import android.content.pm.UserInfo;
import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor framework's UserManagerEx: hands on to the framework's UserManager and
 * wraps each android.content.pm.UserInfo in a UserInfoEx.
 */
public class UserManagerEx {
    private UserManagerEx() {
    }

    public static List<UserInfoEx> getUsers(UserManager userManager) {
        return wrap(userManager.getUsers());
    }

    public static List<UserInfoEx> getProfiles(UserManager userManager, int userId) {
        return wrap(userManager.getProfiles(userId));
    }

    public static UserInfoEx getUserInfoEx(UserManager userManager, int userId) {
        UserInfo info = userManager.getUserInfo(userId);
        return info == null ? null : new UserInfoEx(info);
    }

    public static UserInfoEx createProfileForUser(UserManager userManager, String name, int flags, int userId) {
        UserInfo info = userManager.createProfileForUser(name, flags, userId);
        return info == null ? null : new UserInfoEx(info);
    }

    /**
     * The vendor's hidden (privacy) space is no user type of the framework: no user is one here.
     */
    public static boolean isHwHiddenSpace(UserInfoEx userInfo) {
        return false;
    }

    private static List<UserInfoEx> wrap(List<UserInfo> infos) {
        List<UserInfoEx> result = new ArrayList<>();
        if (infos != null) {
            for (UserInfo info : infos) {
                result.add(new UserInfoEx(info));
            }
        }
        return result;
    }
}
