/*
 * Defines the Binder callback that IHiview.UploadLogFile takes: OnProgress carries an int and
 * OnComplete a boolean. The Proxy writes the descriptor token and the argument into a parcel and
 * makes a blocking transact. Stub.onTransact checks the token, decodes the argument, calls the
 * implementation and replies only with the exception status. Default ignores both calls.
 */
package android.os;

public interface IUploadLogCallback extends IInterface {
    String DESCRIPTOR = "android.os.IUploadLogCallback";

    void OnComplete(boolean hasErr) throws RemoteException;

    void OnProgress(int progress) throws RemoteException;

    public static abstract class Stub extends Binder implements IUploadLogCallback {
        /**
         * OnComplete is code 2 and OnProgress code 1; Proxy and onTransact must use the same
         * pairing.
         */
        static final int TRANSACTION_OnComplete = 2;
        static final int TRANSACTION_OnProgress = 1;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, IUploadLogCallback.DESCRIPTOR);
        }

        public static IUploadLogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(IUploadLogCallback.DESCRIPTOR);
            // The same local-or-Proxy choice as the other interfaces: an in-process Stub is
            // returned as is.
            return (iin == null || !(iin instanceof IUploadLogCallback)) ? new Proxy(obj) : (IUploadLogCallback) iin;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IUploadLogCallback.DESCRIPTOR;
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            } else if (code != TRANSACTION_OnProgress) {
                // The boolean travels as an int, and only 0 decodes to false, so any nonzero
                // value, for example 2, arrives as true.
                boolean _arg0 = true;
                if (code != TRANSACTION_OnComplete) {
                    return super.onTransact(code, data, reply, flags);
                }
                if (data.readInt() == 0) {
                    _arg0 = false;
                }
                OnComplete(_arg0);
                reply.writeNoException();
                return true;
            } else {
                OnProgress(data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IUploadLogCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface, android.os.IUploadLogCallback
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IUploadLogCallback.DESCRIPTOR;
            }

            @Override // android.os.IUploadLogCallback
            public void OnProgress(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IUploadLogCallback.DESCRIPTOR);
                    // The progress int is passed through unchanged; no range is enforced on either
                    // side.
                    _data.writeInt(progress);
                    this.mRemote.transact(Stub.TRANSACTION_OnProgress, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // android.os.IUploadLogCallback
            public void OnComplete(boolean hasErr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IUploadLogCallback.DESCRIPTOR);
                    // Encodes true as 1 and false as 0, the form onTransact decodes.
                    _data.writeInt(hasErr ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_OnComplete, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation: both calls return at once, and it has no binder.
     */
    public static class Default implements IUploadLogCallback {
        @Override // android.os.IUploadLogCallback
        public void OnComplete(boolean hasErr) throws RemoteException {
        }

        @Override // android.os.IUploadLogCallback
        public void OnProgress(int progress) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
