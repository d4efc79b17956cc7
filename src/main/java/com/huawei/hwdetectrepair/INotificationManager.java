/*
 * Declares the notification operations the privileged service exposes over binder, most keyed by
 * package name and uid: badges, enabled state, bubbles, channels, the call filter, clearable
 * notifications and the interruption filter. Stub registers itself under DESCRIPTOR, so
 * asInterface on a binder of the same process finds it by that string and returns it as this
 * interface. asInterface returns null for a null binder and for any binder whose local interface
 * is absent or of another type; queryLocalInterface finds nothing for a binder living in another
 * process.
 */
package com.huawei.hwdetectrepair;

import android.app.NotificationChannel;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface handed out by the privileged service, implemented by utils.NotificationManagerImpl.
 */
public interface INotificationManager extends IInterface {
    boolean canShowBadge(String pkg, int uid) throws RemoteException;

    boolean areNotificationsEnabledForPackage(String pkg, int uid) throws RemoteException;

    void setShowBadge(String pkg, int uid, boolean showBadge) throws RemoteException;

    void setNotificationsEnabledForPackage(String pkg, int uid, boolean enabled) throws RemoteException;

    void setBubblesAllowed(String pkg, int uid, boolean allowed) throws RemoteException;

    boolean areBubblesAllowedForPackage(String pkg, int uid) throws RemoteException;

    List<NotificationChannel> getNotificationChannelsForPackage(String pkg, int uid, boolean includeDeleted) throws RemoteException;

    void updateNotificationChannelForPackage(String pkg, int uid, NotificationChannel channel) throws RemoteException;

    NotificationChannel getNotificationChannelForPackage(String pkg, int uid, String channelId, boolean includeDeleted) throws RemoteException;

    boolean matchesCallFilter(Bundle extras) throws RemoteException;

    int getClearableNotificationsNum(String packageName) throws RemoteException;

    void cancelClearableNotifications(String packageName) throws RemoteException;

    boolean isNotificationPolicyAccessGranted() throws RemoteException;

    void setInterruptionFilter(int filter) throws RemoteException;

    int getNotificationStateForPackage(String pkg, int uid) throws RemoteException;

    /**
     * Local binder: a service returns a subclass of it, and a caller in the same process gets it back
     * through asInterface.
     */
    abstract class Stub extends Binder implements INotificationManager {
        /**
         * attachInterface and queryLocalInterface pair up only through this string, so a Stub and
         * its callers must use the same value.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.INotificationManager";

        public Stub() {
            // Registers this object so queryLocalInterface with DESCRIPTOR returns it; without
            // this asInterface would return null even in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind a binder, or null when it is none.
         *
         * @param binder the binder
         * @return the interface
         */
        public static INotificationManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // instanceof is false for null as well, so a missing local interface and one of
            // another type both give null instead of a failed cast.
            return local instanceof INotificationManager ? (INotificationManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // Stub is its own binder, so the object and its binder are the same instance.
            return this;
        }
    }
}
