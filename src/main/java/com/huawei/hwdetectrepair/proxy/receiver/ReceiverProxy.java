package com.huawei.hwdetectrepair.proxy.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * ReceiverProxy interface where designed for all logic methods needed in DiagnosisReceiver and
 * the pluggable version of DiagnosisReceiver
 *
 */
public interface ReceiverProxy {
    /**
     * onReceive
     *
     * @param paramContext the Context
     * @param paramIntent the Intent
     */
    void onReceive(Context paramContext, Intent paramIntent);
}
