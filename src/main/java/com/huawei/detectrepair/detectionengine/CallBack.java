package com.huawei.detectrepair.detectionengine;

import android.os.IInterface;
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
}
