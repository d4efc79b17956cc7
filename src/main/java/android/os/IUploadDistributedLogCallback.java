/*
 * Defines the two-method Binder callback that IHiview.UploadDistributedLogFile takes as its last
 * argument. OnDeviceComplete carries one device string with an int result; OnComplete carries a
 * string list. Stub.asInterface hands out the local Stub or a Proxy. The Proxy writes the token
 * and arguments and makes a blocking transact, and Stub.onTransact reads them back in the same
 * order and calls the implementation. Both methods return void, so the reply holds only the
 * exception status; Default ignores both calls.
 */
package android.os;

import java.util.List;

public interface IUploadDistributedLogCallback extends IInterface {
    /**
     * The token written by every Proxy call and checked by onTransact; the Stub also registers
     * under it.
     */
    String DESCRIPTOR = "android.os.IUploadDistributedLogCallback";

    void OnComplete(List<String> devicelist) throws RemoteException;

    void OnDeviceComplete(String device, int result) throws RemoteException;

    public static abstract class Stub extends Binder implements IUploadDistributedLogCallback {
        /**
         * Codes 1 and 2 lie in the call range, so both pass the token check; Proxy and onTransact
         * must agree on them.
         */
        static final int TRANSACTION_OnComplete = 1;
        static final int TRANSACTION_OnDeviceComplete = 2;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, IUploadDistributedLogCallback.DESCRIPTOR);
        }

        public static IUploadDistributedLogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IUploadDistributedLogCallback.DESCRIPTOR);
            // In the same process the registered Stub is returned directly; otherwise a new Proxy
            // wraps the binder.
            return (iin == null || !(iin instanceof IUploadDistributedLogCallback)) ? new Proxy(obj) : (IUploadDistributedLogCallback) iin;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IUploadDistributedLogCallback.DESCRIPTOR;
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code != TRANSACTION_OnComplete) {
                if (code != TRANSACTION_OnDeviceComplete) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Reads device, then result, the order Proxy.OnDeviceComplete writes them.
                OnDeviceComplete(data.readString(), data.readInt());
                // Void methods still write the no-exception header, which the Proxy's
                // readException consumes.
                reply.writeNoException();
                return true;
            } else {
                OnComplete(data.createStringArrayList());
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IUploadDistributedLogCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface, android.os.IUploadDistributedLogCallback
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IUploadDistributedLogCallback.DESCRIPTOR;
            }

            @Override // android.os.IUploadDistributedLogCallback
            public void OnComplete(List<String> devicelist) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IUploadDistributedLogCallback.DESCRIPTOR);
                    // A null list travels as length -1 and reaches the implementation as null via
                    // createStringArrayList.
                    _data.writeStringList(devicelist);
                    this.mRemote.transact(Stub.TRANSACTION_OnComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IUploadDistributedLogCallback
            public void OnDeviceComplete(String device, int result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IUploadDistributedLogCallback.DESCRIPTOR);
                    _data.writeString(device);
                    _data.writeInt(result);
                    this.mRemote.transact(Stub.TRANSACTION_OnDeviceComplete, _data, _reply, 0);
                    // There is no result to read; this only rethrows an exception raised in the
                    // receiver.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing and has no binder, so it cannot be sent to another process.
     */
    public static class Default implements IUploadDistributedLogCallback {
        @Override // android.os.IUploadDistributedLogCallback
        public void OnComplete(List<String> devicelist) throws RemoteException {
        }

        @Override // android.os.IUploadDistributedLogCallback
        public void OnDeviceComplete(String device, int result) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
