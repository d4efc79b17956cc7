package com.huawei.systemmanager.notificationmanager;

import android.app.INotificationManager;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the system-manager SDK's entry to the notification service: its client hands every
 * call on to the framework's notification binder service (android.app.INotificationManager). Without
 * that service each call fails with a RemoteException, which callers already handle.
 */
public class HwNotificationManagerEx {
    private static final IHwNotificationManager NOTIFICATION_MANAGER = new NotificationManagerClient();

    private HwNotificationManagerEx() {
    }

    public static IHwNotificationManager getNotificationManager() {
        return NOTIFICATION_MANAGER;
    }

    /**
     * Client that looks the service up on each call.
     */
    private static final class NotificationManagerClient implements IHwNotificationManager {
        @Override
        public boolean areNotificationsEnabledForPackage(String packageName, int uid) throws RemoteException {
            return service().areNotificationsEnabledForPackage(packageName, uid);
        }

        @Override
        public void setNotificationsEnabledForPackage(String packageName, int uid, boolean isEnabled)
            throws RemoteException {
            service().setNotificationsEnabledForPackage(packageName, uid, isEnabled);
        }

        @Override
        public List<NotificationChannel> getNotificationChannelsForPackage(String packageName, int uid,
            boolean isIncludeDeleted) throws RemoteException {
            ParceledListSlice<NotificationChannel> channels =
                service().getNotificationChannelsForPackage(packageName, uid, isIncludeDeleted);
            return channels == null ? Collections.emptyList() : channels.getList();
        }

        @Override
        public boolean canShowBadge(String packageName, int uid) throws RemoteException {
            return service().canShowBadge(packageName, uid);
        }

        /**
         * Counts the package's active notifications that the user may clear.
         */
        @Override
        public int getClearableNotificationsNum(String packageName) throws RemoteException {
            ParceledListSlice<StatusBarNotification> active =
                service().getAppActiveNotifications(packageName, UserHandle.myUserId());
            int count = 0;
            if (active != null) {
                for (StatusBarNotification notification : active.getList()) {
                    if (notification.isClearable()) {
                        count++;
                    }
                }
            }
            return count;
        }

        private static INotificationManager service() throws RemoteException {
            INotificationManager service = INotificationManager.Stub.asInterface(
                ServiceManager.getService(Context.NOTIFICATION_SERVICE));
            if (service == null) {
                throw new RemoteException("notification service not available");
            }
            return service;
        }
    }
}
