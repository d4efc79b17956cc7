/*
 * Answers serial-number task queries for the app store build. Every bind gets the same AIDL stub,
 * and each inquireSnTask call reports the fixed value 1 to the caller's listener. The create and
 * destroy hooks do nothing.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.proxy.service.BaseServiceProxy;
import com.huawei.hwdetectrepair.remotediagnosis.ISnTaskInterface;
import com.huawei.hwdetectrepair.remotediagnosis.ITaskBySnListener;

import java.util.Optional;

/**
 * inquire sn service proxy for appstore version.
 */
public class InquireSnServiceAppStoreProxy extends BaseServiceProxy {
    private static final String TAG = "InquireSnServiceAppStoreProxy";

    public InquireSnServiceAppStoreProxy(Service service) {
        super(service);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public Optional<IBinder> onBind(Intent intent) {
        return Optional.of(mBinder);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * One stub instance per proxy, returned from every onBind call.
     */
    private final ISnTaskInterface.Stub mBinder = new ISnTaskInterface.Stub() {
        @Override
        public void inquireSnTask(ITaskBySnListener listener) {
            try {
                int taskBySn = 1;
                // A RemoteException from the listener, for example when the caller's process has
                // died, is only logged.
                listener.taskBySnResult(taskBySn);
            } catch (RemoteException e) {
                Log.e(TAG, "inquire sn task error");
            }
        }
    };
}
