package com.huawei.detectrepair.detectionengine.listener;

import android.bluetooth.BluetoothDevice;

/**
 * pen detection listener
 *
 */
public interface PenDetectionListenerInterface
{
    /**
     * get detecFlag
     *
     * @return detecFlag
     */
    int getDetecFlag();

    /**
     * when detection complete invoke this method
     *
     * @param state the state of detection result
     */
    void completeDetection(int state);

    /**
     * get pen mac address
     *
     * @param address pen mac address
     * @param device BluetoothDevice
     */
    void onMacRead(String address, BluetoothDevice device);

    /**
     * save pen serial number
     *
     * @param serialNo serial number
     */
    void savePenSn(String serialNo);

    /**
     * save detection result
     *
     * @param penRevision pen fireware revision
     * @param macAddress pen mac address
     * @param battery pen battery
     */
    void saveDdtResultSaver(String penRevision, String macAddress, int battery);

    /**
     * replace fragment
     */
    void replaceFragment();
}
