/*
 * Defines the binder contract that reports a log capture spread over several devices, and the two
 * halves that carry it between processes. Stub.asInterface hands a sender the local Stub when the
 * binder lives in the same process, and a Proxy otherwise. Proxy writes the interface token and
 * then the arguments into a Parcel and blocks on transact. Stub.onTransact checks the token, reads
 * the same fields back in the same order and calls the receiver's implementation. Both ends must
 * agree on the descriptor, the two transaction codes and the field order, or a call reaches the
 * wrong method or reads the wrong values.
 */
package android.os;

import java.util.List;

/**
 * Callback of a log capture on several devices by the hiview service: OnDeviceComplete carries one
 * device's capture (name, id, status, hash, result), OnComplete the result lines of all devices.
 */
public interface ICaptureDistributedLogCallback extends IInterface {
    /**
     * Each Proxy call writes this as the interface token and enforceInterface checks it, and it is
     * also the answer to INTERFACE_TRANSACTION, so both ends must use the same string.
     */
    String DESCRIPTOR = "android.os.ICaptureDistributedLogCallback";

    /**
     * The list travels with writeStringList and createStringArrayList, so a null list comes back
     * as null and an empty list comes back empty.
     */
    void OnComplete(List<String> results) throws RemoteException;

    void OnDeviceComplete(String deviceName, String deviceId, int status, String hash, int result)
        throws RemoteException;

    public static abstract class Stub extends Binder implements ICaptureDistributedLogCallback {
        /**
         * OnComplete is 1 and OnDeviceComplete is 2 on both sides, as in
         * IUploadDistributedLogCallback.
         */
        static final int TRANSACTION_OnComplete = 1;
        static final int TRANSACTION_OnDeviceComplete = 2;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface on this same binder return the
            // object, so in-process callers skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICaptureDistributedLogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so it gets wrapped in a Proxy,
            // while a local match is used directly without any parceling.
            return iin instanceof ICaptureDistributedLogCallback
                ? (ICaptureDistributedLogCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This answers the framework's descriptor query before any token check, because that
            // query carries no token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_OnComplete) {
                data.enforceInterface(DESCRIPTOR);
                OnComplete(data.createStringArrayList());
            } else if (code == TRANSACTION_OnDeviceComplete) {
                data.enforceInterface(DESCRIPTOR);
                // The order in which Proxy writes them.
                OnDeviceComplete(data.readString(), data.readString(), data.readInt(), data.readString(),
                    data.readInt());
            } else {
                // Binder handles unknown codes here; it serves the standard system codes and
                // returns false for the rest.
                return super.onTransact(code, data, reply, flags);
            }
            // This writes the empty exception header that Proxy's readException expects, and a
            // handler that throws never reaches this line.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICaptureDistributedLogCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void OnComplete(List<String> results) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(results);
                    // Flag 0 makes the call synchronous, so this thread waits until the receiver's
                    // onTransact has returned.
                    mRemote.transact(TRANSACTION_OnComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void OnDeviceComplete(String deviceName, String deviceId, int status, String hash, int result)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The order must match the reads in onTransact. Swapping the two strings or
                    // the two ints would not fail and would silently exchange their values.
                    data.writeString(deviceName);
                    data.writeString(deviceId);
                    data.writeInt(status);
                    data.writeString(hash);
                    data.writeInt(result);
                    mRemote.transact(TRANSACTION_OnDeviceComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
