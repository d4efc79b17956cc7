/*
 * BroadcastReceiver base that delegates every broadcast to a ReceiverProxy chosen by the subclass
 * through initProxy.
 */
package com.huawei.hwdetectrepair.proxy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver with a proxy
 *
 */
public abstract class BaseHostReceiver extends BroadcastReceiver {
    private static final String TAG = "BaseHostReceiver";

    private ReceiverProxy mProxy;

    public BaseHostReceiver() {
        // initProxy is called from this constructor, before subclass field initializers have run,
        // so it cannot rely on subclass instance fields.
        mProxy = initProxy();
    }

    protected abstract ReceiverProxy initProxy();

    @Override
    public void onReceive(Context context, Intent intent) {
        mProxy.onReceive(context, intent);
    }
}
