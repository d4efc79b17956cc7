/*
 * Serial-number query service for the detection build. It supplies the task name, type 0 and an
 * empty extra to the hooks ForwardServiceProxy calls. onBind is overridden to return a local stub,
 * and that stub answers every inquireSnTask call with 1, just like the app store version.
 */
package com.huawei.hwdetectrepair.remotediagnosis.proxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.proxy.service.ForwardServiceProxy;
import com.huawei.hwdetectrepair.remotediagnosis.ISnTaskInterface;
import com.huawei.hwdetectrepair.remotediagnosis.ITaskBySnListener;

import java.util.Optional;

/**
 * inquire sn service proxy for detection version.
 */
public class InquireSnServicePluggableProxy extends ForwardServiceProxy {
    private static final String TAG = "InquireSnServicePluggableProxy";

    private static final String EMPTY_STR = "";

    private static final String TASK_NAME = "inquiresnservice";

    public InquireSnServicePluggableProxy(Service service) {
        super(service);
    }

    /**
     * Hook read by ForwardServiceProxy; this value identifies the task forwarded for this service.
     */
    @Override
    protected String getTaskName() {
        return TASK_NAME;
    }

    @Override
    protected int getTaskType() {
        return 0;
    }

    @Override
    protected String getExtra(Intent intent) {
        return EMPTY_STR;
    }

    @Override
    public Optional<IBinder> onBind(Intent intent) {
        return Optional.of(mBinder);
    }

    private final ISnTaskInterface.Stub mBinder = new ISnTaskInterface.Stub() {
        @Override
        public void inquireSnTask(ITaskBySnListener listener) {
            try {
                int taskBySn = 1;
                // Always reports 1; a RemoteException from the listener is logged at info level
                // and dropped.
                listener.taskBySnResult(taskBySn);
            } catch (RemoteException e) {
                Log.i(TAG, "RemoteException");
            }
        }
    };
}
