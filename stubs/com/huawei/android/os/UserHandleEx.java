package com.huawei.android.os;

import android.os.UserHandle;

/**
 * Stand-in for the vendor framework's UserHandleEx: hands on to android.os.UserHandle.
 */
public class UserHandleEx {
    public static final UserHandle ALL = UserHandle.ALL;

    public static final UserHandle OWNER = UserHandle.OWNER;

    private UserHandleEx() {
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }

    public static UserHandle of(int userId) {
        return UserHandle.of(userId);
    }

    /**
     * Answers exactly as of does here.
     */
    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }
}
