package com.huawei.internal.telephony;

/**
 * Stand-in for the vendor framework's ConnectionEx: its disconnect causes, in the order whose
 * ordinals are the framework's android.telephony.DisconnectCause codes.
 */
public class ConnectionEx {
    private ConnectionEx() {
    }

    /**
     * Why a call ended; ordinal() is the framework's DisconnectCause code.
     */
    public enum DisconnectCause {
        NOT_DISCONNECTED,
        INCOMING_MISSED,
        NORMAL,
        LOCAL,
        BUSY,
        CONGESTION,
        MMI,
        INVALID_NUMBER,
        NUMBER_UNREACHABLE,
        SERVER_UNREACHABLE,
        INVALID_CREDENTIALS,
        OUT_OF_NETWORK,
        SERVER_ERROR,
        TIMED_OUT,
        LOST_SIGNAL,
        LIMIT_EXCEEDED,
        INCOMING_REJECTED,
        POWER_OFF
    }
}
