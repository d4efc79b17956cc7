/*
 * Delivers report strings and status strings from one process to another over Binder, through
 * onReceive and onStatusChanged. Stub subclasses implement the two methods, and onTransact
 * dispatches each incoming Parcel to them. Proxy, which asInterface returns for a remote binder,
 * writes the token and the string. Unlike the one-way callbacks beside it, both calls are
 * synchronous: the sender blocks until the receiver returns, and an exception the receiver reports
 * comes back through the reply Parcel and is rethrown to the sender.
 */
package com.huawei.diagnosis.api;

public interface ReceiverCallback extends android.os.IInterface {
    void onReceive(String liabReports) throws android.os.RemoteException;

    void onStatusChanged(String status) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements ReceiverCallback {
        private static final String DESCRIPTOR = "com.huawei.diagnosis.api.ReceiverCallback";
        /**
         * Codes 1 and 2 select onReceive and onStatusChanged and must match the numbering the peer
         * process uses.
         */
        static final int TRANSACTION_onReceive = 1;
        static final int TRANSACTION_onStatusChanged = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null and the local object when one is registered in this process.
         * Otherwise it returns a Proxy whose calls cross the binder.
         */
        public static ReceiverCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ReceiverCallback))) {
                return ((ReceiverCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
            throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onReceive:
                    // Rejects a Parcel whose token differs from DESCRIPTOR before any string is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String liabReports;
                    liabReports = data.readString();
                    this.onReceive(liabReports);
                    // Writes a no-exception header after the callback returns, so readException in
                    // Proxy finds a normal result. It must come after the callback call and before
                    // anything else is written to reply.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStatusChanged:
                    data.enforceInterface(DESCRIPTOR);
                    String status;
                    status = data.readString();
                    this.onStatusChanged(status);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ReceiverCallback {
            public static ReceiverCallback sDefaultImpl;

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onReceive(String liabReports) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(liabReports);
                    // Flags 0 make this a blocking call: the caller waits until the receiver has
                    // run and _reply is filled.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onReceive, _data, _reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onReceive(liabReports);
                        return;
                    }
                    // Rethrows an exception recorded by the receiver. This step is skipped on the
                    // default-implementation path because no remote reply exists there.
                    _reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally on every exit path, including
                    // the early return and a thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStatusChanged(String status) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(status);
                    // Same synchronous pattern as onReceive. A false result hands the call to the
                    // default implementation, if one is set.
                    boolean statu = mRemote.transact(Stub.TRANSACTION_onStatusChanged, _data, _reply, 0);
                    if (!statu && getDefaultImpl() != null) {
                        getDefaultImpl().onStatusChanged(status);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Keeps only the first non-null implementation. Null or any later call returns false and
         * leaves it unchanged.
         */
        public static boolean setDefaultImpl(ReceiverCallback impl) {
            if (((Proxy.sDefaultImpl == null) && (impl != null))) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ReceiverCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Empty fallback implementation. asBinder returns null because no binder backs it.
     */
    class Default implements ReceiverCallback {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void onReceive(String liabReports) throws android.os.RemoteException {
        }

        @Override
        public void onStatusChanged(String status) throws android.os.RemoteException {
        }
    }
}
