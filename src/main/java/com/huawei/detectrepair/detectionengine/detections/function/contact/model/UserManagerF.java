package com.huawei.detectrepair.detectionengine.detections.function.contact.model;

import android.content.Context;
import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.os.UserManagerEx;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * User Manager
 *
 */
public class UserManagerF {
    /**
     * Holds static helpers only and cannot be instantiated.
     */
    private UserManagerF() {
    }

    /**
     * Get the privacy user.
     *
     * @param userManager a {@link UserManager}.
     * @return the privacy user.
     */
    public static Optional<UserInfoEx> getPrivacyUserInfo(UserManager userManager) {
        // A null manager gives an empty list, so the result is then Optional.empty().
        List<UserInfoEx> userList = getUsers(userManager);
        if (userList != null) {
            for (UserInfoEx userInfo : userList) {
                if (isPrivacyUser(userInfo)) {
                    // Only the first matching user in list order is returned. Later hidden-space
                    // users are ignored.
                    return Optional.ofNullable(userInfo);
                }
            }
        }

        return Optional.empty();
    }

    /**
     * Verify if it is a private user.
     *
     * @param userInfo user info
     * @return {%link true} represents a private space
     * {%link false} represents a non private space
     */
    public static boolean isPrivacyUser(UserInfoEx userInfo) {
        return UserManagerEx.isHwHiddenSpace(userInfo);
    }

    /**
     * Get the User.
     *
     * @param userManager a {@link UserManager}.
     * @return return the list of user infos.
     */
    private static List<UserInfoEx> getUsers(UserManager userManager) {
        if (userManager == null) {
            return Collections.emptyList();
        }
        return UserManagerEx.getUsers(userManager);
    }

    /**
     * getAccountUserCount, remove Privacy User, Repair user and cloned profile.
     *
     * @param userManager Manager
     * @param context context
     * @return count
     */
    public static int getAccountUserCount(UserManager userManager, Context context) {
        // A null manager or an empty list gives 0.
        List<UserInfoEx> userInfos = getUsers(userManager);
        int count = 0;
        if (userInfos != null) {
            for (UserInfoEx info : userInfos) {
                // A user that fits more than one excluded category is still skipped only once, so
                // each user adds at most 1.
                if (isPrivacyUser(info) || info.isRepairMode() || info.isClonedProfile()) {
                    // exclude private, repair mode and cloned users.
                    continue;
                }
                count += 1;
            }
        }
        return count;
    }
}
