/*
 * Defines the binder contract for reporting a single log capture, and the Stub and Proxy that
 * carry it between processes. A receiver extends Stub and implements OnProgress and OnComplete. A
 * sender turns the receiver's binder into an interface with asInterface and calls it, and in
 * another process each call becomes a synchronous transaction that Proxy writes and
 * Stub.onTransact reads back field by field. Progress calls may come any number of times before
 * the completion call, which carries the captured file's path, name and result code.
 */
package android.os;

/**
 * Callback of a log capture by the hiview service: OnProgress carries the progress, OnComplete the
 * captured file's path and name and the result code.
 */
public interface ICaptureLogCallback extends IInterface {
    /**
     * Proxy writes this as the interface token, onTransact enforces it, and INTERFACE_TRANSACTION
     * returns it, so both processes must use the same string.
     */
    String DESCRIPTOR = "android.os.ICaptureLogCallback";

    void OnProgress(int progress) throws RemoteException;

    void OnComplete(String filePath, String fileName, int result) throws RemoteException;

    public static abstract class Stub extends Binder implements ICaptureLogCallback {
        /**
         * OnProgress is 1 and OnComplete is 2 on both sides, as in IUploadLogCallback.
         */
        static final int TRANSACTION_OnProgress = 1;
        static final int TRANSACTION_OnComplete = 2;

        public Stub() {
            // After this registration, queryLocalInterface returns the Stub itself, and
            // asInterface then returns it without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICaptureLogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null binder yields null, a same-process binder yields its Stub, and any other
            // binder is wrapped in a new Proxy.
            return iin instanceof ICaptureLogCallback ? (ICaptureLogCallback) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_OnProgress) {
                data.enforceInterface(DESCRIPTOR);
                // The value is passed through exactly as sent; no range is checked on this side.
                OnProgress(data.readInt());
            } else if (code == TRANSACTION_OnComplete) {
                data.enforceInterface(DESCRIPTOR);
                // Path, name, result: the order in which Proxy writes them.
                OnComplete(data.readString(), data.readString(), data.readInt());
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            // A handler that throws never writes this success header.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICaptureLogCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void OnProgress(int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This single int is the whole payload and matches the one readInt in
                    // onTransact.
                    data.writeInt(progress);
                    mRemote.transact(TRANSACTION_OnProgress, data, reply, 0);
                    // This rethrows in the sender any exception the receiver reported in its
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void OnComplete(String filePath, String fileName, int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The path is written before the name, and onTransact reads the first string
                    // as the path, so swapping these two lines would exchange the values without
                    // any error.
                    data.writeString(filePath);
                    data.writeString(fileName);
                    data.writeInt(result);
                    mRemote.transact(TRANSACTION_OnComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled on every path, including when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
