/*
 * Repairs Bluetooth in one of two ways chosen by the request type: type 6 turns the adapter on or
 * off, and type 7 turns Bluetooth tethering on or off. Tethering uses the PAN profile proxy:
 * isStateHealthyInTethering stores the target in mIsOpenShare, asks the adapter for the proxy, and
 * then polls for up to three seconds until the listener sets mIsFinished. The listener calls
 * setBluetoothTethering and isTetheringOn on the proxy through reflection, and stores the state
 * read back in mIsOpen, which the polling loop compares with the target.
 */
package com.huawei.remoterepair.repair;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.preprocess.AirModePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * repair the task of bluetooth switch
 *
 */
public class BluetoothSwitchTask extends RepairTask {
    private static final String TAG = "BluetoothSwitchTask";
    /**
     * Profile id passed to getProfileProxy to get the PAN proxy.
     */
    private static final int BLUETOOTH_PAN = 5;
    /**
     * Longest wait, in milliseconds, for the profile listener in isStateHealthyInTethering.
     */
    private static final int TIME_OUT = 3000;
    private static final String BLUETOOTH_PAN_STRING = "android.bluetooth.BluetoothPan";
    private static final String TETHERING_ON = "isTetheringOn";
    private static final String SET_BLUETOOTH_TETHERING = "setBluetoothTethering";
    /**
     * This private field hides the inherited mContext inside this class; the constructor sets it
     * to the same context.
     */
    private Context mContext;
    private AtomicReference<Object> mBluetoothPan = new AtomicReference<Object>();

    private boolean mIsOpenShare = false;
    private boolean mIsOpen = false;
    /**
     * Volatile, so the polling loop sees the listener's write.
     */
    private volatile boolean mIsFinished = false;

    private BluetoothProfile.ServiceListener mProfileServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.i(TAG, "onServiceConnected");
            // Stored so that onServiceDisconnected can clear the proxy again.
            mBluetoothPan.set(proxy);
            try {
                Object instance = mBluetoothPan.get();
                Class<?> clazz = Class.forName(BLUETOOTH_PAN_STRING);
                if (instance != null) {
                    Method methodIsTetheringOn = clazz.getMethod(TETHERING_ON);
                    Method methodSetBluetoothTethering = clazz.getMethod(SET_BLUETOOTH_TETHERING, boolean.class);
                    // Sets tethering first and reads it afterwards, so mIsOpen holds the state
                    // after the request.
                    methodSetBluetoothTethering.invoke(instance, mIsOpenShare);
                    mIsOpen = (Boolean) methodIsTetheringOn.invoke(instance);
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "methodIsTetheringOn ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                Log.e(TAG, "methodIsTetheringOn NoSuchMethodException");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "methodIsTetheringOn IllegalAccessException");
            } catch (InvocationTargetException e) {
                Log.e(TAG, "methodIsTetheringOn InvocationTargetException");
            }
            // Set even after a reflection error so that the wait still ends; mIsOpen then keeps
            // the opposite value seeded earlier, and the check fails.
            mIsFinished = true;
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.i(TAG, "onServiceDisconnected");
            mBluetoothPan.set(null);
        }
    };

    public BluetoothSwitchTask(Context context, RemoteRepairData data) {
        super(context, data);

        mPreProcessor = new AirModePreProcessor(data, context);
        this.mContext = context;
    }

    @Override
    protected String performRepairTaskResult() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "bluetooth adapter is null");
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }
        boolean result = false;

        // Only types 6 and 7 act; any other type logs and reports failure.
        if (mData.getType() == 6) {
            if (mData.getState() == 1) {
                // The result is the return value of the enable or disable request; the adapter
                // state is not read back.
                result = bluetoothAdapter.enable();
            } else if (mData.getState() == 0) {
                result = bluetoothAdapter.disable();
            } else {
                Log.e(TAG, "Repair type error");
            }
        } else if (mData.getType() == 7) {
            result = isStateHealthyInTethering(bluetoothAdapter);
        } else {
            Log.e(TAG, "performRepairTaskResult do nothing");
        }

        if (result) {
            return String.valueOf(result);
        } else {
            return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson("fail", "199201000");
        }
    }

    private boolean isStateHealthyInTethering(BluetoothAdapter bluetoothAdapter) {
        if (mData.getState() == 1) {
            mIsOpenShare = true;
        } else if (mData.getState() == 0) {
            mIsOpenShare = false;
        } else {
            Log.e(TAG, "Repair type error");
        }
        // Seeded with the opposite of the target, so the result can be true only if the listener
        // read the matching state. A state other than 0 or 1 leaves mIsOpenShare at its previous
        // value, which starts as false.
        mIsOpen = !mIsOpenShare;
        boolean isProfile = bluetoothAdapter.getProfileProxy(mContext, mProfileServiceListener,
                BLUETOOTH_PAN);
        long timeStamp = System.currentTimeMillis();

        boolean result = false;
        // The loop ends with false if getProfileProxy fails or 3000 ms pass, and otherwise stops
        // at the first pass after mIsFinished is set. For example, if the listener finishes at 500
        // ms and tethering was requested on and reads back on, the result is true.
        while (isProfile && (System.currentTimeMillis() - timeStamp) <= TIME_OUT) {
            if (!mIsFinished) {
                continue;
            }
            if (mIsOpenShare == mIsOpen) {
                result = true;
            } else {
                result = false;
            }
            break;
        }
        return result;
    }
}
