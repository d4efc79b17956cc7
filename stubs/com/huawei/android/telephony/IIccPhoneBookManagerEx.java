package com.huawei.android.telephony;

import android.os.RemoteException;

/**
 * Stand-in for the vendor framework's SIM phone-book manager. The SIM's record sizes come from the
 * card through the radio, which only a device has: no sizes (null) are answered.
 */
public class IIccPhoneBookManagerEx {
    private static final IIccPhoneBookManagerEx INSTANCE = new IIccPhoneBookManagerEx();

    private IIccPhoneBookManagerEx() {
    }

    public static IIccPhoneBookManagerEx getDefault() {
        return INSTANCE;
    }

    public int[] getRecordsSize(int subId) throws RemoteException {
        return null;
    }
}
