/*
 * Defines a Binder call contract for telephony queries and settings keyed by slot or subscription
 * ids, along with the code that carries each call across processes. A caller gets an instance from
 * Stub.asInterface. A service in the same process is returned directly; otherwise a Proxy turns
 * each method into a transaction. The Proxy writes the interface token and arguments into a
 * Parcel, sends it under a fixed code, then reads back an exception header followed by the result.
 * On the service side, Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the implementation and writes the header and result; _Parcel carries nullable objects
 * behind a presence int, and Default answers every call with zero, false or null.
 */
package com.huawei.hwdetectrepair;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.telephony.ServiceState;

/**
 * Every method declares RemoteException because a call through Proxy can fail in the transport or
 * rethrow an exception that readException finds in the reply.
 */
public interface IHwTelephonyManager extends IInterface {
    /**
     * The same text also appears as a literal in every writeInterfaceToken, enforceInterface,
     * attachInterface and queryLocalInterface call and in the descriptor reply. It must stay
     * identical in all of these places, or token checks and local lookups fail.
     */
    String DESCRIPTOR = "com.huawei.hwdetectrepair.IHwTelephonyManager";

    /**
     * Sent as code 1, with the one int argument as the only data after the token, and answered
     * with a single int.
     */
    int getSubState(int slotId) throws RemoteException;

    int getDefault4GSlotId() throws RemoteException;

    int getNetworkType(int slotId) throws RemoteException;

    int getPreferredNetworkType(int slotId) throws RemoteException;

    /**
     * The two ints travel in parameter order, slotId then subtype, and onTransact reads them back
     * in that order. Both are plain ints, so swapping the order on one side would swap the values
     * without any error.
     */
    boolean setPreferredNetworkType(int slotId, int subtype) throws RemoteException;

    boolean isChinaTelecom(int slotId) throws RemoteException;

    boolean isCTSimCard(int slotId) throws RemoteException;

    boolean isDualImsSupported() throws RemoteException;

    boolean isEuicc(int slotId) throws RemoteException;

    boolean isNrSupported() throws RemoteException;

    boolean isLTESupported() throws RemoteException;

    boolean isQcomPlatform() throws RemoteException;

    boolean isVSimEnabled() throws RemoteException;

    int getNrOptionMode() throws RemoteException;

    boolean isRadioOn(int subId) throws RemoteException;

    /**
     * String results cross with writeString and readString, so a null returned by the service
     * arrives as null at the caller.
     */
    String getSimOperator(int slotId) throws RemoteException;

    String getSimSerialNumber(int subId) throws RemoteException;

    String getSubscriberId(int subId) throws RemoteException;

    int getSpecCardType(int subId) throws RemoteException;

    int getLteServiceAbility() throws RemoteException;

    int getLteServiceAbilityBySubId(int subId) throws RemoteException;

    /**
     * Void methods still wait for a reply, because Proxy transacts with flags 0, so an exception
     * thrown by the service reaches the caller through readException.
     */
    void setLteServiceAbility(int ability) throws RemoteException;

    void setLteServiceAbilityBySubId(int ability, int subId) throws RemoteException;

    String getIccATR() throws RemoteException;

    int getServiceAbility(int slotId, int type) throws RemoteException;

    void setServiceAbility(int slotId, int type, int abilityVal) throws RemoteException;

    void setNetworkSelectionModeAutomatic(int slotId) throws RemoteException;

    /**
     * The boolean crosses as the int 1 or 0. The Message crosses through _Parcel, so a null
     * response is sent as a single 0 and the service receives null.
     */
    boolean setSubscription(int subscription, boolean isActive, Message response) throws RemoteException;

    void setImsSwitch(int simId, boolean enable) throws RemoteException;

    boolean getImsSwitch(int simId) throws RemoteException;

    /**
     * The reply holds a presence int and, only if it is nonzero, the ServiceState written by the
     * service; a 0 makes the caller get null.
     */
    ServiceState getServiceStateForSubscriber(int subId) throws RemoteException;

    /**
     * The array is written with its length first and then its elements. A null array goes across
     * as null, because createIntArray returns null for the negative length that writeIntArray puts
     * for null.
     */
    boolean switchSlots(int[] physicalSlots) throws RemoteException;

    /**
     * Arguments go in the order string, int, PendingIntent, and the PendingIntent uses the same
     * presence-int form as the other nullable objects.
     */
    void resetMemory(String packageName, int flag, PendingIntent pIntent) throws RemoteException;

    /**
     * Takes the highest code, 34, and sends only the token.
     */
    boolean isCreateSuccess() throws RemoteException;

    /**
     * Helpers for nullable Parcelable values: each value is preceded by an int that is 0 for null
     * and 1 for present. Writer and reader must both use this pair so later reads line up with the
     * writes.
     */
    public static class _Parcel {
        /**
         * Reads the presence int first, then the object. For 0 it returns null and consumes
         * nothing more, so the next field starts right after that int.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        /**
         * Writing null puts a single 0 and nothing else. For example, a null Message in
         * setSubscription leaves the data parcel as token, subscription int, boolean int, then 0.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                parcel.writeInt(1);
                // parcelableFlags goes to the object's own writer. Proxy passes 0 for arguments,
                // while onTransact passes 1, which is Parcelable.PARCELABLE_WRITE_RETURN_VALUE,
                // for the ServiceState it returns.
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * Server side: a service extends this and implements the methods, and onTransact unpacks each
     * call and packs its result. The TRANSACTION_ numbers are the wire contract. The proxy sends
     * these same constants, so changing a number here routes calls to the wrong method for clients
     * built against the old numbering.
     */
    public static abstract class Stub extends Binder implements IHwTelephonyManager {
        /**
         * Each code is unique within 1..34 and is both the code passed to transact in Proxy and
         * the case label in onTransact.
         */
        static final int TRANSACTION_getDefault4GSlotId = 2;
        /**
         * Sorted by method name rather than by number. The numbers follow the order of the
         * interface declarations, so getSubState is 1 and isCreateSuccess is 34.
         */
        static final int TRANSACTION_getIccATR = 24;
        static final int TRANSACTION_getImsSwitch = 30;
        static final int TRANSACTION_getLteServiceAbility = 20;
        static final int TRANSACTION_getLteServiceAbilityBySubId = 21;
        static final int TRANSACTION_getNetworkType = 3;
        static final int TRANSACTION_getNrOptionMode = 14;
        static final int TRANSACTION_getPreferredNetworkType = 4;
        static final int TRANSACTION_getServiceAbility = 25;
        static final int TRANSACTION_getServiceStateForSubscriber = 31;
        static final int TRANSACTION_getSimOperator = 16;
        static final int TRANSACTION_getSimSerialNumber = 17;
        static final int TRANSACTION_getSpecCardType = 19;
        static final int TRANSACTION_getSubState = 1;
        static final int TRANSACTION_getSubscriberId = 18;
        static final int TRANSACTION_isCTSimCard = 7;
        static final int TRANSACTION_isChinaTelecom = 6;
        static final int TRANSACTION_isCreateSuccess = 34;
        static final int TRANSACTION_isDualImsSupported = 8;
        static final int TRANSACTION_isEuicc = 9;
        static final int TRANSACTION_isLTESupported = 11;
        static final int TRANSACTION_isNrSupported = 10;
        static final int TRANSACTION_isQcomPlatform = 12;
        static final int TRANSACTION_isRadioOn = 15;
        static final int TRANSACTION_isVSimEnabled = 13;
        static final int TRANSACTION_resetMemory = 33;
        static final int TRANSACTION_setImsSwitch = 29;
        static final int TRANSACTION_setLteServiceAbility = 22;
        static final int TRANSACTION_setLteServiceAbilityBySubId = 23;
        static final int TRANSACTION_setNetworkSelectionModeAutomatic = 27;
        static final int TRANSACTION_setPreferredNetworkType = 5;
        static final int TRANSACTION_setServiceAbility = 26;
        static final int TRANSACTION_setSubscription = 28;
        static final int TRANSACTION_switchSlots = 32;

        /**
         * Client-side object used when asInterface gets a binder that is not a local instance of
         * this interface. Its only state is the remote binder, and every method follows one
         * pattern: obtain data and reply parcels, write the token then the arguments, and transact
         * synchronously. It then rethrows any remote exception, reads the result, and recycles
         * both parcels in finally, even when transact or readException throws.
         */
        private static class Proxy implements IHwTelephonyManager {
            /**
             * Set once in the constructor and returned by asBinder, so callers get back the binder
             * they passed to asInterface.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same literal the service checks; it does not query the remote side.
             */
            public String getInterfaceDescriptor() {
                return "com.huawei.hwdetectrepair.IHwTelephonyManager";
            }

            public int getSubState(int slotId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact runs enforceInterface on it before
                    // reading any argument.
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(slotId);
                    // Flags 0 makes the call wait for the service, so the reply parcel is filled
                    // by the time transact returns.
                    this.mRemote.transact(TRANSACTION_getSubState, data, reply, 0);
                    // This must come before reading the result. The reply starts with the header
                    // that writeNoException wrote, and a header holding an exception makes this
                    // rethrow it instead of returning a value.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels are recycled on every path, including a thrown RemoteException,
                    // so nothing may read them after this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getDefault4GSlotId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // No arguments: the data parcel holds only the token.
                    this.mRemote.transact(TRANSACTION_getDefault4GSlotId, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getNetworkType(int slotId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // The one int argument follows the token, matching the single readInt in the
                    // matching case of onTransact.
                    data.writeInt(slotId);
                    this.mRemote.transact(TRANSACTION_getNetworkType, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getPreferredNetworkType(int slotId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(slotId);
                    this.mRemote.transact(TRANSACTION_getPreferredNetworkType, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setPreferredNetworkType(int slotId, int subtype) throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // slotId is written before subtype, the same order in which onTransact's two
                    // readInt calls consume them.
                    data.writeInt(slotId);
                    data.writeInt(subtype);
                    this.mRemote.transact(TRANSACTION_setPreferredNetworkType, data, reply, 0);
                    reply.readException();
                    _result = false;
                    // Booleans come back as an int: any nonzero value gives true, such as the 1
                    // that onTransact writes for true, and 0 gives false.
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isChinaTelecom(int subId) throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // Writes the caller's int unchanged; the service decides what it means.
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_isChinaTelecom, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isCTSimCard(int subId) throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_isCTSimCard, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isDualImsSupported() throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // Token-only request with the same int-to-boolean decoding as
                    // setPreferredNetworkType.
                    this.mRemote.transact(TRANSACTION_isDualImsSupported, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isEuicc(int subId) throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_isEuicc, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isNrSupported() throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // Like the other token-only queries, the result depends only on the service's
                    // state, since no argument is sent.
                    this.mRemote.transact(TRANSACTION_isNrSupported, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isLTESupported() throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    this.mRemote.transact(TRANSACTION_isLTESupported, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isQcomPlatform() throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    this.mRemote.transact(TRANSACTION_isQcomPlatform, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isVSimEnabled() throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    this.mRemote.transact(TRANSACTION_isVSimEnabled, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Token-only request answered with one int, read after the exception header.
             */
            public int getNrOptionMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    this.mRemote.transact(TRANSACTION_getNrOptionMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isRadioOn(int subId) throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subId);
                    // Sent as code 15 with one int; the reply int becomes true only when it is
                    // nonzero.
                    this.mRemote.transact(TRANSACTION_isRadioOn, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getSimOperator(int subId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_getSimOperator, data, reply, 0);
                    reply.readException();
                    // readString returns null when the service wrote a null string, so callers
                    // should allow for null.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getSimSerialNumber(int subId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_getSimSerialNumber, data, reply, 0);
                    reply.readException();
                    // Same request and reply shape as getSimOperator, differing only in the
                    // transaction code.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getSubscriberId(int subId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_getSubscriberId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getSpecCardType(int subId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subId);
                    // Returns whatever int the service wrote; this side does no range checking.
                    this.mRemote.transact(TRANSACTION_getSpecCardType, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getLteServiceAbility() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    this.mRemote.transact(TRANSACTION_getLteServiceAbility, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getLteServiceAbilityBySubId(int subId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subId);
                    // Unlike getLteServiceAbility, this sends the int argument after the token.
                    this.mRemote.transact(TRANSACTION_getLteServiceAbilityBySubId, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setLteServiceAbility(int ability) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(ability);
                    this.mRemote.transact(TRANSACTION_setLteServiceAbility, data, reply, 0);
                    // There is no result to read, yet readException still runs so that a failure
                    // inside the service is not lost.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setLteServiceAbilityBySubId(int ability, int subId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // ability is written before subId, matching both the parameter order and the
                    // two readInt calls in onTransact.
                    data.writeInt(ability);
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_setLteServiceAbilityBySubId, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getIccATR() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    this.mRemote.transact(TRANSACTION_getIccATR, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getServiceAbility(int slotId, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // Two ints in parameter order, read back as the two arguments of
                    // getServiceAbility on the service side.
                    data.writeInt(slotId);
                    data.writeInt(type);
                    this.mRemote.transact(TRANSACTION_getServiceAbility, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setServiceAbility(int slotId, int type, int abilityVal) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // Three ints in the order slotId, type, abilityVal. onTransact passes three
                    // readInt calls as arguments, and Java evaluates those left to right, so the
                    // order holds.
                    data.writeInt(slotId);
                    data.writeInt(type);
                    data.writeInt(abilityVal);
                    this.mRemote.transact(TRANSACTION_setServiceAbility, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setNetworkSelectionModeAutomatic(int slotId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // One int and no result; the service's exception, if any, is still reported
                    // through readException.
                    data.writeInt(slotId);
                    this.mRemote.transact(TRANSACTION_setNetworkSelectionModeAutomatic, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setSubscription(int subscription, boolean isActive, Message response) throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subscription);
                    // Booleans go out as 1 or 0, and onTransact turns any nonzero int back into
                    // true.
                    data.writeInt(isActive ? 1 : 0);
                    // The Message is written after the two ints, as a presence int followed by its
                    // contents, or just a 0 when response is null.
                    _Parcel.writeTypedObject(data, response, 0);
                    this.mRemote.transact(TRANSACTION_setSubscription, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setImsSwitch(int simId, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(simId);
                    // true is sent as 1 and false as 0; the service side tests for nonzero.
                    data.writeInt(enable ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_setImsSwitch, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean getImsSwitch(int simId) throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(simId);
                    // Code 30; the reply int is decoded to a boolean the same way as the other
                    // boolean queries.
                    this.mRemote.transact(TRANSACTION_getImsSwitch, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ServiceState getServiceStateForSubscriber(int subId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    data.writeInt(subId);
                    this.mRemote.transact(TRANSACTION_getServiceStateForSubscriber, data, reply, 0);
                    reply.readException();
                    // ServiceState.CREATOR rebuilds the object only if the presence int is
                    // nonzero; otherwise the caller receives null.
                    return _Parcel.readTypedObject(reply, ServiceState.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean switchSlots(int[] physicalSlots) throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // Writes the length and then each element, or just -1 when physicalSlots is
                    // null.
                    data.writeIntArray(physicalSlots);
                    this.mRemote.transact(TRANSACTION_switchSlots, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void resetMemory(String packageName, int flag, PendingIntent pIntent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // A null packageName is written as a null string and read back as null by
                    // readString on the service side.
                    data.writeString(packageName);
                    data.writeInt(flag);
                    // The PendingIntent is written last, after the string and the int, behind a
                    // presence int.
                    _Parcel.writeTypedObject(data, pIntent, 0);
                    this.mRemote.transact(TRANSACTION_resetMemory, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isCreateSuccess() throws RemoteException {
                boolean _result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _status = false;
                try {
                    data.writeInterfaceToken("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    // Token-only request; the result is true only when the reply int is nonzero.
                    this.mRemote.transact(TRANSACTION_isCreateSuccess, data, reply, 0);
                    reply.readException();
                    _result = false;
                    if (reply.readInt() != 0) {
                        _status = true;
                    }
                    _result = _status;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in asInterface
            // finds it and same-process callers skip parceling entirely.
            attachInterface(this, "com.huawei.hwdetectrepair.IHwTelephonyManager");
        }

        /**
         * Returns null for a null binder. When the binder is a local object registered under the
         * descriptor that implements this interface, it returns that object directly; otherwise it
         * wraps the binder in a new Proxy, so each call with a remote binder creates a fresh
         * Proxy.
         */
        public static IHwTelephonyManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.huawei.hwdetectrepair.IHwTelephonyManager");
            // A local object registered under the descriptor that does not implement this
            // interface also falls through to a Proxy.
            if (iin == null || !(iin instanceof IHwTelephonyManager)) {
                return new Proxy(obj);
            }
            return (IHwTelephonyManager) iin;
        }

        public IBinder asBinder() {
            // The Stub is its own binder, which is what attachInterface registered.
            return this;
        }

        /**
         * Runs on the service side for each incoming transaction. It verifies the token,
         * dispatches on code, reads the arguments in the exact order the Proxy wrote them, calls
         * the implementation, then writes the no-exception header and the result. An exception
         * thrown by the implementation leaves this method before any header or result is written.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds only the isCreateSuccess result. The other boolean cases use booleanResult.
            boolean createSuccess = false;
            // Codes 1 through 16777215 are the platform range for user calls,
            // IBinder.FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION. For these, enforceInterface
            // throws when the token does not match, before any argument is read; codes outside the
            // range, such as the descriptor query below, skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.huawei.hwdetectrepair.IHwTelephonyManager");
            }
            // Declared once and shared by every case with the matching result type; each case
            // assigns its variable before writing it.
            boolean booleanResult;
            int intResult;
            String stringResult;
            ServiceState serviceStateResult;
            switch (code) {
                // IBinder.INTERFACE_TRANSACTION: reply with the interface descriptor
                case 1598968902:
                    reply.writeString("com.huawei.hwdetectrepair.IHwTelephonyManager");
                    return true;
                default:
                    // The nested switch handles this interface's own codes. Any code it does not
                    // know goes to Binder's onTransact, and that call's return value becomes the
                    // return of this method.
                    switch (code) {
                        case TRANSACTION_getSubState:
                            // The result is written only after writeNoException, as in every case,
                            // so the Proxy's readException meets the header first.
                            intResult = getSubState(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(intResult);
                            break;
                        case TRANSACTION_getDefault4GSlotId:
                            intResult = getDefault4GSlotId();
                            reply.writeNoException();
                            reply.writeInt(intResult);
                            break;
                        case TRANSACTION_getNetworkType:
                            intResult = getNetworkType(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(intResult);
                            break;
                        case TRANSACTION_getPreferredNetworkType:
                            intResult = getPreferredNetworkType(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(intResult);
                            break;
                        case TRANSACTION_setPreferredNetworkType:
                            // Java evaluates the two readInt calls left to right, so the first int
                            // lands in slotId and the second in subtype, the order the Proxy wrote
                            // them.
                            booleanResult = setPreferredNetworkType(data.readInt(), data.readInt());
                            reply.writeNoException();
                            // true goes out as 1 and false as 0, and the Proxy reads any nonzero
                            // value as true.
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_isChinaTelecom:
                            booleanResult = isChinaTelecom(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_isCTSimCard:
                            booleanResult = isCTSimCard(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_isDualImsSupported:
                            booleanResult = isDualImsSupported();
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_isEuicc:
                            booleanResult = isEuicc(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_isNrSupported:
                            booleanResult = isNrSupported();
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_isLTESupported:
                            booleanResult = isLTESupported();
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_isQcomPlatform:
                            booleanResult = isQcomPlatform();
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_isVSimEnabled:
                            booleanResult = isVSimEnabled();
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_getNrOptionMode:
                            // No readInt here, because the Proxy sends only the token for this
                            // code.
                            intResult = getNrOptionMode();
                            reply.writeNoException();
                            reply.writeInt(intResult);
                            break;
                        case TRANSACTION_isRadioOn:
                            booleanResult = isRadioOn(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_getSimOperator:
                            stringResult = getSimOperator(data.readInt());
                            reply.writeNoException();
                            // A null result is written as a null string and reaches the caller as
                            // null.
                            reply.writeString(stringResult);
                            break;
                        case TRANSACTION_getSimSerialNumber:
                            stringResult = getSimSerialNumber(data.readInt());
                            reply.writeNoException();
                            reply.writeString(stringResult);
                            break;
                        case TRANSACTION_getSubscriberId:
                            stringResult = getSubscriberId(data.readInt());
                            reply.writeNoException();
                            reply.writeString(stringResult);
                            break;
                        case TRANSACTION_getSpecCardType:
                            intResult = getSpecCardType(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(intResult);
                            break;
                        case TRANSACTION_getLteServiceAbility:
                            intResult = getLteServiceAbility();
                            reply.writeNoException();
                            reply.writeInt(intResult);
                            break;
                        case TRANSACTION_getLteServiceAbilityBySubId:
                            intResult = getLteServiceAbilityBySubId(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(intResult);
                            break;
                        case TRANSACTION_setLteServiceAbility:
                            // Void cases still write the no-exception header, which the Proxy's
                            // readException expects even though nothing follows it.
                            setLteServiceAbility(data.readInt());
                            reply.writeNoException();
                            break;
                        case TRANSACTION_setLteServiceAbilityBySubId:
                            setLteServiceAbilityBySubId(data.readInt(), data.readInt());
                            reply.writeNoException();
                            break;
                        case TRANSACTION_getIccATR:
                            stringResult = getIccATR();
                            reply.writeNoException();
                            reply.writeString(stringResult);
                            break;
                        case TRANSACTION_getServiceAbility:
                            intResult = getServiceAbility(data.readInt(), data.readInt());
                            reply.writeNoException();
                            reply.writeInt(intResult);
                            break;
                        case TRANSACTION_setServiceAbility:
                            // The three readInt calls are evaluated left to right, so they fill
                            // slotId, type and abilityVal in the Proxy's write order.
                            setServiceAbility(data.readInt(), data.readInt(), data.readInt());
                            reply.writeNoException();
                            break;
                        case TRANSACTION_setNetworkSelectionModeAutomatic:
                            setNetworkSelectionModeAutomatic(data.readInt());
                            reply.writeNoException();
                            break;
                        case TRANSACTION_setSubscription:
                            // The reads run as separate statements in write order: subscription,
                            // then the boolean int, then the presence-marked Message.
                            int subscription = data.readInt();
                            boolean isActive = data.readInt() != 0;
                            // A leading 0 yields a null response; a nonzero marker makes
                            // Message.CREATOR read the rest.
                            Message response = _Parcel.readTypedObject(data, Message.CREATOR);
                            booleanResult = setSubscription(subscription, isActive, response);
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_setImsSwitch:
                            // enable starts false and turns true for any nonzero int, such as the
                            // 1 the Proxy sends for true.
                            boolean enable = false;
                            int simId = data.readInt();
                            if (data.readInt() != 0) {
                                enable = true;
                            }
                            setImsSwitch(simId, enable);
                            reply.writeNoException();
                            break;
                        case TRANSACTION_getImsSwitch:
                            booleanResult = getImsSwitch(data.readInt());
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_getServiceStateForSubscriber:
                            serviceStateResult = getServiceStateForSubscriber(data.readInt());
                            reply.writeNoException();
                            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, because this
                            // object is a return value. A null state is written as a single 0,
                            // which the Proxy turns back into null.
                            _Parcel.writeTypedObject(reply, serviceStateResult, 1);
                            break;
                        case TRANSACTION_switchSlots:
                            // createIntArray reads the length and then that many ints; the -1 that
                            // writeIntArray uses for a null array gives null here.
                            booleanResult = switchSlots(data.createIntArray());
                            reply.writeNoException();
                            reply.writeInt(booleanResult ? 1 : 0);
                            break;
                        case TRANSACTION_resetMemory:
                            // Arguments are evaluated left to right, so the string, the int and
                            // the PendingIntent are read in the order the Proxy wrote them.
                            // Changing the parameter order on one side alone would misalign the
                            // reads.
                            resetMemory(data.readString(), data.readInt(), _Parcel.readTypedObject(data, PendingIntent.CREATOR));
                            reply.writeNoException();
                            break;
                        case TRANSACTION_isCreateSuccess:
                            createSuccess = isCreateSuccess();
                            reply.writeNoException();
                            // Written as 1 or 0 after the header, like the other boolean results.
                            reply.writeInt(createSuccess ? 1 : 0);
                            break;
                        default:
                            // Returning here skips the final return true, so the caller sees
                            // whatever Binder's own handling reports for an unknown code.
                            return super.onTransact(code, data, reply, flags);
                    }
                    // Reached after every handled case through break; it reports that the code was
                    // consumed.
                    return true;
            }
        }
    }

    /**
     * Implementation with no binder and fixed answers: every int method returns 0, every boolean
     * method false, every object method null, and the void methods do nothing. None of its methods
     * throws, despite the declared RemoteException.
     */
    public static class Default implements IHwTelephonyManager {
        /**
         * Returns null, so code that asks this object for a binder gets none.
         */
        public IBinder asBinder() {
            return null;
        }

        public int getDefault4GSlotId() throws RemoteException {
            return 0;
        }

        public String getIccATR() throws RemoteException {
            return null;
        }

        public boolean getImsSwitch(int simId) throws RemoteException {
            return false;
        }

        public int getLteServiceAbility() throws RemoteException {
            return 0;
        }

        public int getLteServiceAbilityBySubId(int subId) throws RemoteException {
            return 0;
        }

        public int getNetworkType(int slotId) throws RemoteException {
            return 0;
        }

        public int getNrOptionMode() throws RemoteException {
            return 0;
        }

        public int getPreferredNetworkType(int slotId) throws RemoteException {
            return 0;
        }

        public int getServiceAbility(int slotId, int type) throws RemoteException {
            return 0;
        }

        /**
         * Returns null rather than an empty ServiceState, so callers must handle null just as they
         * do for a 0 presence int from a Proxy.
         */
        public ServiceState getServiceStateForSubscriber(int subId) throws RemoteException {
            return null;
        }

        public String getSimOperator(int slotId) throws RemoteException {
            return null;
        }

        public String getSimSerialNumber(int subId) throws RemoteException {
            return null;
        }

        public int getSpecCardType(int subId) throws RemoteException {
            return 0;
        }

        public int getSubState(int slotId) throws RemoteException {
            return 0;
        }

        public String getSubscriberId(int subId) throws RemoteException {
            return null;
        }

        public boolean isCTSimCard(int slotId) throws RemoteException {
            return false;
        }

        public boolean isChinaTelecom(int slotId) throws RemoteException {
            return false;
        }

        public boolean isCreateSuccess() throws RemoteException {
            return false;
        }

        public boolean isDualImsSupported() throws RemoteException {
            return false;
        }

        public boolean isEuicc(int slotId) throws RemoteException {
            return false;
        }

        public boolean isLTESupported() throws RemoteException {
            return false;
        }

        public boolean isNrSupported() throws RemoteException {
            return false;
        }

        public boolean isQcomPlatform() throws RemoteException {
            return false;
        }

        public boolean isRadioOn(int subId) throws RemoteException {
            return false;
        }

        public boolean isVSimEnabled() throws RemoteException {
            return false;
        }

        /**
         * Ignores all three arguments, including the PendingIntent, which is never sent.
         */
        public void resetMemory(String packageName, int flag, PendingIntent pIntent) throws RemoteException {
        }

        public void setImsSwitch(int simId, boolean enable) throws RemoteException {
        }

        public void setLteServiceAbility(int ability) throws RemoteException {
        }

        public void setLteServiceAbilityBySubId(int ability, int subId) throws RemoteException {
        }

        public void setNetworkSelectionModeAutomatic(int slotId) throws RemoteException {
        }

        public boolean setPreferredNetworkType(int slotId, int subtype) throws RemoteException {
            return false;
        }

        public void setServiceAbility(int slotId, int type, int abilityVal) throws RemoteException {
        }

        public boolean setSubscription(int subscription, boolean isActive, Message response) throws RemoteException {
            return false;
        }

        /**
         * Always false, whatever array is passed, including null.
         */
        public boolean switchSlots(int[] physicalSlots) throws RemoteException {
            return false;
        }
    }
}
