/*
 * Inspects the device's users through UserManagerEx to find the hidden privacy-space user and to
 * count ordinary account users. Both methods fetch the list through getUsers, which turns a null
 * UserManager into an empty list, giving an empty Optional or a count of 0.
 */
package com.huawei.hwdetectrepair.utils;

import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.UserManagerEx;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

class UserManagerUtil {
    private UserManagerUtil() {
    }

    /**
     * 获取隐私空间用户
     * @return 隐私空间用户
     */
    static Optional<UserInfoEx> getPrivacyUserInfo(UserManager userManager) {
        List<UserInfoEx> userInfos = getUsers(userManager);
        // Also covers a null list coming back from UserManagerEx.getUsers.
        if (userInfos != null) {
            for (UserInfoEx userInfo : userInfos) {
                if (isPrivacyUser(userInfo)) {
                    // The first hidden-space user in list order wins; later ones are not examined.
                    return Optional.ofNullable(userInfo);
                }
            }
        }
        return Optional.empty();

    }

    private static boolean isPrivacyUser(UserInfoEx info) {
        return UserManagerEx.isHwHiddenSpace(info);
    }

    private static List<UserInfoEx> getUsers(UserManager userManager) {
        if (userManager == null) {
            return Collections.emptyList();
        }
        return UserManagerEx.getUsers(userManager);
    }

    /**
     * 获得账户用户数
     * @return 账户用户数
     */
    static int getAccountUserCount(UserManager userManager) {
        int accountUserCount = 0;
        List<UserInfoEx> userInfos = getUsers(userManager);
        if (userInfos != null) {
            for (UserInfoEx userInfo : userInfos) {
                // 隐私空间用户
                if (isPrivacyUser(userInfo)) {
                    continue;
                }

                // 维修模式用户
                if (userInfo.isRepairMode()) {
                    continue;
                }
                // 应用分身的克隆用户
                if (userInfo.isClonedProfile()) {
                    continue;
                }

                // Each user is skipped at most once, by the first check that matches. Example: an
                // owner, a hidden-space user, a repair-mode user and a cloned profile give a count
                // of 1.
                accountUserCount++;
            }
        }

        return accountUserCount;
    }
}
