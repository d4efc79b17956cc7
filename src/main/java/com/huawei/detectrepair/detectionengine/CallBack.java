package com.huawei.detectrepair.detectionengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the detection support service: receives the JSON result of a diagnosis job.
 */
public interface CallBack extends IInterface {
    /**
     * Called once when the job has finished.
     *
     * @param jsonResult the job's results as JSON
     * @throws RemoteException when the receiver cannot be reached
     */
    void onComplete(String jsonResult) throws RemoteException;

    /**
     * Binder side the caller hands over; asInterface gives the service a proxy to call it back.
     */
    abstract class Stub extends Binder implements CallBack {
        /**
         * Token checked by enforceInterface. The process on the other end must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.huawei.detectrepair.detectionengine.CallBack";
        /**
         * The first code available to user transactions. The service's Proxy sends it for
         * onComplete.
         */
        static final int TRANSACTION_ON_COMPLETE = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder, local or remote.
         *
         * @param obj the binder
         * @return the interface, null for a null binder
         */
        public static CallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Inside one process, the caller's own object is returned and called directly without
            // a transaction.
            return local instanceof CallBack ? (CallBack) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes other than onComplete are left to Binder before the token check.
            if (code != TRANSACTION_ON_COMPLETE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The result arrives as null if the sender passed null.
            onComplete(data.readString());
            reply.writeNoException();
            return true;
        }

        /**
         * Service side of a callback living in another process.
         */
        private static class Proxy implements CallBack {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onComplete(String jsonResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(jsonResult);
                    // Flags 0 make the call synchronous, so the calling thread waits until the
                    // client's onComplete returns.
                    mRemote.transact(TRANSACTION_ON_COMPLETE, data, reply, 0);
                    reply.readException();
                } finally {
                    // Pooled parcels are returned here even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
