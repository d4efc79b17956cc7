package com.huawei.android.telephony;

import android.telephony.ServiceState;

/**
 * Stand-in for the vendor framework's ServiceStateEx: hands on to the framework's ServiceState.
 */
public class ServiceStateEx {
    private ServiceStateEx() {
    }

    public static int getDataState(ServiceState serviceState) {
        return serviceState.getDataRegistrationState();
    }

    public static int getVoiceNetworkType(ServiceState serviceState) {
        return serviceState.getVoiceNetworkType();
    }
}
