package com.huawei.diagnosis.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder of a web connection that the diagnosis service app opens for a caller (createWebConnector).
 */
public interface WebConnector extends IInterface {
    String DESCRIPTOR = "com.huawei.diagnosis.api.WebConnector";

    /**
     * Binder side of WebConnector.
     */
    abstract class Stub extends Binder implements WebConnector {

        public Stub() {
            // Registering the descriptor lets an in-process caller get this object back from
            // asInterface.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface of a binder, local or remote.
         *
         * @param obj the binder
         * @return the interface, null for a null binder
         */
        public static WebConnector asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder is wrapped in a Proxy that declares no calls of its own; it only
            // exposes the binder.
            return local instanceof WebConnector ? (WebConnector) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The interface declares no methods, so the descriptor query is the only
                // transaction answered here. All others go to Binder's default handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Caller side of a remote WebConnector.
         */
        private static class Proxy implements WebConnector {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
