/*
 * Carries one callback, onCollectProcess with an int file count, across processes over Binder.
 * Stub unpacks incoming Parcels in onTransact and calls the receiver's implementation. Proxy,
 * which asInterface returns for a remote binder, writes the interface token and the int and sends
 * them one-way. The sender therefore does not wait and gets no reply.
 */
package com.huawei.diagnosis.api;

public interface ILogCollectionCallback extends android.os.IInterface {
    void onCollectProcess(int filesNum) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements ILogCollectionCallback {
        private static final String DESCRIPTOR = "com.huawei.diagnosis.api.ILogCollectionCallback";
        /**
         * Code 1 selects onCollectProcess in onTransact and must match the code the peer process
         * sends.
         */
        static final int TRANSACTION_onCollectProcess = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null and the local object when one is registered under DESCRIPTOR in
         * this process. Otherwise it returns a Proxy that forwards each call over the binder.
         */
        public static ILogCollectionCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILogCollectionCallback))) {
                return ((ILogCollectionCallback) iin);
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
                case TRANSACTION_onCollectProcess:
                    // A Parcel whose token differs from DESCRIPTOR is rejected before the int is
                    // read. No reply is written because the call arrives one-way.
                    data.enforceInterface(DESCRIPTOR);
                    int filesNum;
                    filesNum = data.readInt();
                    this.onCollectProcess(filesNum);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILogCollectionCallback {
            public static ILogCollectionCallback sDefaultImpl;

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
            public void onCollectProcess(int filesNum) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(filesNum);
                    // If transact returns false, a default implementation set through
                    // setDefaultImpl handles the call in this process. Without one, the call has
                    // no further effect.
                    boolean status = mRemote.transact(Stub.TRANSACTION_onCollectProcess, _data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onCollectProcess(filesNum);
                        return;
                    }
                } finally {
                    // Returned to the pool in finally, which also runs on the early return and
                    // when transact throws.
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null implementation is stored, and it cannot be replaced afterwards.
         * Null and later calls return false.
         */
        public static boolean setDefaultImpl(ILogCollectionCallback impl) {
            if (((Proxy.sDefaultImpl == null) && (impl != null))) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ILogCollectionCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements ILogCollectionCallback {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void onCollectProcess(int filesNum) throws android.os.RemoteException {
        }
    }
}
