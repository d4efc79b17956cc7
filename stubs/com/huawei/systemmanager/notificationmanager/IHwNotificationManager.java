package com.huawei.systemmanager.notificationmanager;

import android.app.NotificationChannel;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the system-manager SDK's client of the notification service.
 */
public interface IHwNotificationManager {
    boolean areNotificationsEnabledForPackage(String packageName, int uid) throws RemoteException;

    void setNotificationsEnabledForPackage(String packageName, int uid, boolean isEnabled) throws RemoteException;

    List<NotificationChannel> getNotificationChannelsForPackage(String packageName, int uid,
        boolean isIncludeDeleted) throws RemoteException;

    boolean canShowBadge(String packageName, int uid) throws RemoteException;

    int getClearableNotificationsNum(String packageName) throws RemoteException;
}
