package com.huawei.diagnosis.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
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
            return local instanceof TaskCallback ? (TaskCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
