package com.huawei.android.content.pm;

import android.content.pm.UserInfo;

/**
 * Stand-in for the vendor framework's UserInfoEx: a view of the framework's hidden
 * android.content.pm.UserInfo.
 */
public class UserInfoEx {
    /**
     * Flag of a cloned ("twin app") profile; the same value the callers create such a profile with.
     */
    private static final int FLAG_CLONED_PROFILE = 0x04000000;

    /**
     * The user that repair mode runs as (its data lives under /data/user_de/127).
     */
    private static final int REPAIR_MODE_USER_ID = 127;

    private final UserInfo mUserInfo;

    public UserInfoEx(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public int getUserInfoId() {
        return mUserInfo.id;
    }

    public boolean isClonedProfile() {
        return (mUserInfo.flags & FLAG_CLONED_PROFILE) != 0 || mUserInfo.isCloneProfile();
    }

    public boolean isRepairMode() {
        return mUserInfo.id == REPAIR_MODE_USER_ID;
    }
}
