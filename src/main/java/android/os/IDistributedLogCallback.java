/*
 * Defines the binder contract that reports an open, close or cancel of remote debugging on several
 * devices. It has one call that carries a list of strings, with a Stub for the receiver and a
 * Proxy for a sender in another process. Proxy writes the token and the list and waits on
 * transact, and Stub.onTransact checks the token, rebuilds the list and passes it to OnComplete.
 */
package android.os;

import java.util.List;

/**
 * Callback of an open, close or cancel of remote debugging on several devices by the hiview
 * service: OnComplete carries one result line per device.
 */
public interface IDistributedLogCallback extends IInterface {
    String DESCRIPTOR = "android.os.IDistributedLogCallback";

    void OnComplete(List<String> results) throws RemoteException;

    public static abstract class Stub extends Binder implements IDistributedLogCallback {
        /**
         * This is the only code the interface defines, so onTransact passes every other code to
         * Binder.
         */
        static final int TRANSACTION_OnComplete = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDistributedLogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // This returns the in-process Stub when the binder has one, and otherwise a Proxy that
            // sends each call over the binder.
            return iin instanceof IDistributedLogCallback ? (IDistributedLogCallback) iin : new Proxy(obj);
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
            // Any code other than the descriptor query or OnComplete is left to Binder, which
            // returns false for codes it does not know.
            if (code != TRANSACTION_OnComplete) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // createStringArrayList mirrors writeStringList, so a null list sent by the Proxy
            // arrives as null.
            OnComplete(data.createStringArrayList());
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDistributedLogCallback {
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
                    mRemote.transact(TRANSACTION_OnComplete, data, reply, 0);
                    // This rethrows any exception that the receiver's onTransact reported back.
                    reply.readException();
                } finally {
                    // The pooled parcels are released even when the transaction fails.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
