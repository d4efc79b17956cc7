package com.huawei.android.app;

import android.app.ActivityManager;
import android.os.RemoteException;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the vendor framework's ActivityManagerEx: user calls are handed on to the
 * framework's ActivityManager. The vendor's list of games (for its game mode) exists only on a
 * device: the list is empty here.
 */
public class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static boolean switchUser(int userId) throws RemoteException {
        return ActivityManager.getService().switchUser(userId);
    }

    public static boolean startUserInBackground(int userId) throws RemoteException {
        return ActivityManager.getService().startUserInBackground(userId);
    }

    public static List<String> getGameList() {
        return Collections.emptyList();
    }
}
