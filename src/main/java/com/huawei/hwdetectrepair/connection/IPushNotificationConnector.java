package com.huawei.hwdetectrepair.connection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the service app's PushNotificationService, which draws the fault notices
 * (written as aidl would generate it from IPushNotificationConnector.aidl).
 */
public interface IPushNotificationConnector extends IInterface {
    /**
     * Asks the service app to show a smart notification.
     *
     * @param title notice title
     * @param content notice text
     * @param faultId fault id
     * @param detectionId detection (fault) id the notice belongs to
     * @param repairIds repair ids of the result
     * @param transId transaction id
     * @param handleType handle type of the command
     * @param extraJson extra fields as JSON
     * @throws RemoteException when the service app is gone
     */
    void pushSmartNotification(String title, String content, String faultId, String detectionId,
            List<String> repairIds, String transId, String handleType, String extraJson) throws RemoteException;

    /**
     * Service side: the service app extends this.
     */
    abstract class Stub extends Binder implements IPushNotificationConnector {
        /**
         * Both sides must use this exact string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.huawei.hwdetectrepair.connection.IPushNotificationConnector";
        /**
         * The caller and the service must agree on this code.
         */
        static final int TRANSACTION_PUSH_SMART_NOTIFICATION = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Casts a binder to the interface, through a proxy when it lives in another process.
         *
         * @param obj binder
         * @return interface, null for a null binder
         */
        public static IPushNotificationConnector asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the Stub itself is returned and calls skip parcels.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPushNotificationConnector) {
                return (IPushNotificationConnector) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's query for the interface descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_PUSH_SMART_NOTIFICATION) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's interface token differs from DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            // Reads in the exact order Proxy writes: four strings, the list, then three strings.
            // Changing one side alone shifts every later field.
            pushSmartNotification(data.readString(), data.readString(), data.readString(), data.readString(),
                    data.createStringArrayList(), data.readString(), data.readString(), data.readString());
            // Marks the call as having thrown nothing. Proxy's readException reads this marker.
            reply.writeNoException();
            return true;
        }

        /**
         * Client side over a remote binder.
         */
        private static class Proxy implements IPushNotificationConnector {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void pushSmartNotification(String title, String content, String faultId, String detectionId,
                    List<String> repairIds, String transId, String handleType, String extraJson)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(title);
                    data.writeString(content);
                    data.writeString(faultId);
                    data.writeString(detectionId);
                    // A null list is written as -1 and comes back null from createStringArrayList.
                    data.writeStringList(repairIds);
                    data.writeString(transId);
                    data.writeString(handleType);
                    data.writeString(extraJson);
                    // Flag 0 makes a two-way call that blocks until the service replies.
                    mRemote.transact(TRANSACTION_PUSH_SMART_NOTIFICATION, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
