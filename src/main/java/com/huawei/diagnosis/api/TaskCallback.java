package com.huawei.diagnosis.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a task started through the diagnosis engine: told of its progress, its end
 * and its cancellation.
 */
public interface TaskCallback extends IInterface {
    /**
     * Called once when the task has finished.
     *
     * @param result the task's result
     * @param taskId the task id
     * @throws RemoteException when the receiver cannot be reached
     */
    void onComplete(String result, String taskId) throws RemoteException;

    /**
     * Called while the task runs.
     *
     * @param result the progress
     * @param taskId the task id
     * @throws RemoteException when the receiver cannot be reached
     */
    void onProcess(String result, String taskId) throws RemoteException;

    /**
     * Called when the task was cancelled.
     *
     * @param taskId the task id
     * @throws RemoteException when the receiver cannot be reached
     */
    void onCancel(String taskId) throws RemoteException;

    /**
     * Local binder a caller hands to the engine.
     */
    abstract class Stub extends Binder implements TaskCallback {
        private static final String DESCRIPTOR = "com.huawei.diagnosis.api.TaskCallback";

        /**
         * Codes start at FIRST_CALL_TRANSACTION (1): onComplete 1, onProcess 2, onCancel 3. The
         * sender must use the same numbers and order.
         */
        private static final int TRANSACTION_ON_COMPLETE = IBinder.FIRST_CALL_TRANSACTION;

        private static final int TRANSACTION_ON_PROCESS = IBinder.FIRST_CALL_TRANSACTION + 1;

        private static final int TRANSACTION_ON_CANCEL = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The callback behind a binder, or null when it is none.
         *
         * @param binder the binder
         * @return the callback
         */
        public static TaskCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Only an object living in this process is returned. A binder whose local interface is
            // not a TaskCallback yields null, as this Stub has no proxy class.
            return local instanceof TaskCallback ? (TaskCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_ON_COMPLETE: {
                    data.enforceInterface(DESCRIPTOR);
                    // The sender must write result before taskId; the two strings are read back in
                    // that order.
                    String result = data.readString();
                    String taskId = data.readString();
                    onComplete(result, taskId);
                    // The success marker is written only when a reply parcel is given; a null
                    // reply is tolerated.
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_ON_PROCESS: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = data.readString();
                    String taskId = data.readString();
                    onProcess(result, taskId);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case TRANSACTION_ON_CANCEL: {
                    data.enforceInterface(DESCRIPTOR);
                    String taskId = data.readString();
                    onCancel(taskId);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
