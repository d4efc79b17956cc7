/*
 * Drives a Bluetooth LE session with a stylus and reports its progress through local broadcasts.
 * connect opens a GATT link whose callback discovers services, enables notifications on the pen's
 * read and write characteristics, and writes the read characteristic's descriptors; only a
 * successful descriptor write stores the link in the shared address-keyed map and sends
 * BROADCAST_CONNECT_SUC. writeData then sends command bytes such as the DATA_ constants to every
 * stored link, replies arrive as BROADCAST_NOTIFY_SUC intents carrying the raw bytes under the
 * data extra, and disconnect or a disconnected state drops links from the map.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 触控笔相关工具类
 *
 */

public class StylusPenUtil {
    /**
     * 默认Mac
     */
    public static final String DEFAULT_MAC = "00:00:00:00:00:00"; // 00:00:00:00:00:00
    /**
     * 触控笔无法使用
     */
    public static final String BROADCAST_PEN_UNAVAILABLE = "action.pen_unavailable";
    /**
     * 蓝牙连接成功
     */
    public static final String BROADCAST_CONNECT_SUC = "action.connectSuccess";
    /**
     * 蓝牙Notify成功
     */
    public static final String BROADCAST_NOTIFY_SUC = "action.notify.Success";
    /**
     * 蓝牙SN成功
     */
    public static final String BROADCAST_SN_SUC = "action.snSuccess";
    /**
     * SYSTEM_FEATURE_STYLUS
     */
    public static final String SYSTEM_FEATURE_STYLUS = "huawei.android.hardware.stylus";
    /**
     * STATUS_DISCHARGE
     */
    public static final int STATUS_DISCHARGE = 0;
    /**
     * STATUS_CHARGING
     */
    public static final int STATUS_CHARGING = 1;
    /**
     * STATUS_FULL
     */
    public static final int STATUS_FULL = 2;
    /**
     * INVALID_CHARGE_STATUS
     */
    public static final int INVALID_CHARGE_STATUS = -1;
    /**
     * UUID_SERVICE
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000fe40-cc7a-482a-984a-7f2ed5b3e512");
    /**
     * UUID_READ_CHARACTER
     */
    public static final UUID UUID_READ_CHARACTER = UUID.fromString("0000fe42-cc7a-482a-984a-7f2ed5b3e512");
    /**
     * UUID_WRITE_CHARACTER
     */
    public static final UUID UUID_WRITE_CHARACTER = UUID.fromString("0000fe41-cc7a-482a-984a-7f2ed5b3e512");
    /**
     * CHARACTERISTIC_WRITE_UUID
     */
    public static final UUID CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fe41-8e22-4541-9d4c-21edae82edff");
    /**
     * DATA_CHARGE_CURRENT
     */
    public static final byte[] DATA_CHARGE_CURRENT = new byte[]{44, 22, 1, 0}; // 充电电流
    /**
     * DATA_CHARGE_STATE
     */
    public static final byte[] DATA_CHARGE_STATE = new byte[]{44, 1, 1, 0}; // 查询充电状态
    /**
     * DATA_QUERY_BATTERY
     */
    public static final byte[] DATA_QUERY_BATTERY = new byte[]{44, 8, 1, 0}; // 查询电量
    /**
     * DATA_QUERY_SN
     */
    public static final byte[] DATA_QUERY_SN = new byte[]{44, 4, 1, 0};
    /**
     * DATA_QUERY_FIRMWARE_VERSION
     */
    public static final byte[] DATA_QUERY_FIRMWARE_VERSION = new byte[]{44, 6, 1, 0};
    /**
     * DOUBLE_CLICK_RESULT
     */
    public static final byte[] DOUBLE_CLICK_RESULT = new byte[]{44, 29, 1, 1};
    /**
     * DOUBLE_CLICK_START
     */
    public static final byte[] DOUBLE_CLICK_START = new byte[]{44, 28, 1, 1};
    /**
     * DATA_NO_PRESS_VALUE
     */
    public static final byte[] DATA_NO_PRESS_VALUE = new byte[]{44, 11, 1, 0};
    /**
     * DATA_QUERY_ACC
     */
    public static final byte[] DATA_QUERY_ACC = new byte[]{44, 13, 1, 0};
    /**
     * 取0xFF
     */
    private static final int OXFF = 255;
    /**
     * Shift width that places the high byte above the low byte in convertByteToInt.
     */
    private static final int NUM_EIGHT = 8;
    private static final String TAG = "StylusPenUtil";

    /**
     * Connected GATT links keyed by device address; shared by the callbacks of every connect call
     * and by writeData and disconnect, it holds at most one link per address.
     */
    private static Map<String, BluetoothGatt> mBluetoothGattMap = new HashMap<>();

    private StylusPenUtil() {
    }

    /**
     * 连接
     *
     * @param bluetoothDevice 蓝牙设备
     * @param checkStylusContext 传入Context变量
     */
    public static void connect(Context checkStylusContext, BluetoothDevice bluetoothDevice) {
        // autoConnect is false, so the platform attempts a direct connection; TRANSPORT_LE forces
        // the low-energy transport.
        bluetoothDevice.connectGatt(checkStylusContext, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                dealWithConnectionStateChange(gatt, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // A false result tears the link down, which normally reaches
                // dealWithConnectionStateChange as a disconnected state that closes the GATT
                // object.
                boolean discovered = servicesDiscovered(gatt, checkStylusContext, status);
                if (!discovered) {
                    gatt.disconnect();
                }
                Log.i(TAG, "discovered = " + discovered);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                Log.i(TAG, "onCharacteristicRead status = " + status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                Log.i(TAG, "onCharacteristicWrite status = " + status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(bluetoothGatt, descriptor, status);
                Log.i(TAG, "onDescriptorWrite = " + status);
                // Only a successful descriptor write registers the link, so writeData cannot reach
                // a pen whose notification setup failed.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    descriptorWriteSuccess(checkStylusContext, bluetoothGatt);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
                super.onCharacteristicChanged(gatt, chara);
                // Each notification's bytes are forwarded as-is without any parsing here.
                byte[] value = chara.getValue();
                Log.i(TAG, "onCharacteristicChanged");
                readBleData(checkStylusContext, value);
            }
        }, BluetoothDevice.TRANSPORT_LE);
    }

    private static void descriptorWriteSuccess(Context checkStylusContext, BluetoothGatt bluetoothGatt) {
        // The first link stored for an address is kept; a later successful setup for the same
        // address still broadcasts success but does not replace the map entry.
        if (!mBluetoothGattMap.containsKey(bluetoothGatt.getDevice().getAddress())) {
            mBluetoothGattMap.put(bluetoothGatt.getDevice().getAddress(), bluetoothGatt);
        }
        // Sent through LocalBroadcastManager, so only receivers registered in this process for the
        // same action see it.
        Intent bluetoothSuccess = new Intent(BROADCAST_CONNECT_SUC);
        LocalBroadcastManager.getInstance(checkStylusContext).sendBroadcast(bluetoothSuccess);
    }

    private static void dealWithConnectionStateChange(BluetoothGatt gatt, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Service discovery starts the chain that leads to onServicesDiscovered; the RSSI
            // result is not handled, since onReadRemoteRssi is not overridden in the callback.
            gatt.discoverServices();
            gatt.readRemoteRssi();
            Log.i(TAG, "onConnectionStateChange success");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i(TAG, "onConnectionStateChange disconnected");
            // Closing releases the platform client for this link; the map entry is then removed by
            // address, which does nothing if disconnect already cleared it.
            gatt.close();
            if (NullUtil.isNull(mBluetoothGattMap)) {
                return;
            }
            mBluetoothGattMap.remove(gatt.getDevice().getAddress());
        } else {
            Log.i(TAG, "connected newState = " + newState);
        }
    }

    private static boolean servicesDiscovered(BluetoothGatt gatt, Context checkStylusContext, int status) {
        boolean isDiscover = false;
        Log.i(TAG, "onServicesDiscovered status = " + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A missing stylus service, or any status other than GATT_SUCCESS, leaves discovery
            // failed, so the caller disconnects.
            if (NullUtil.isNull(gatt.getService(UUID_SERVICE))) {
                return false;
            }
            // A service exposing the CHARACTERISTIC_WRITE_UUID characteristic is treated as a pen
            // this flow does not support: BROADCAST_PEN_UNAVAILABLE is sent and the false result
            // drops the link.
            BluetoothGattCharacteristic characteristicNotifyOne = findNotifyCharacteristic(gatt.getService(UUID_SERVICE), CHARACTERISTIC_WRITE_UUID);
            if (characteristicNotifyOne != null) {
                Log.i(TAG, "characteristicNotifyOne");
                Intent onL2labledUnavailable = new Intent(BROADCAST_PEN_UNAVAILABLE);
                LocalBroadcastManager.getInstance(checkStylusContext).sendBroadcast(onL2labledUnavailable);
                return false;
            }
            BluetoothGattCharacteristic characteristicNotify = findNotifyCharacteristic(gatt.getService(UUID_SERVICE), UUID_READ_CHARACTER);
            BluetoothGattCharacteristic characteristicWrite = findNotifyCharacteristic(gatt.getService(UUID_SERVICE), UUID_WRITE_CHARACTER);
            if (characteristicNotify == null) {
                Log.i(TAG, "discovered -> characteristicNotify = null");
                return false;
            } else if (characteristicWrite == null) {
                Log.i(TAG, "discovered -> characteristicWrite = null");
                return false;
            } else {
                // Both characteristics must accept notification for discovery to count as
                // successful; either refusal returns false and triggers a disconnect.
                boolean isNotifyRead = gatt.setCharacteristicNotification(characteristicNotify, true);
                boolean isNotityWrite = gatt.setCharacteristicNotification(characteristicWrite, true);
                isDiscover = isNotifyRead && isNotityWrite;
                if (isDiscover) {
                    List<BluetoothGattService> serviceList = gatt.getServices();
                    if (serviceList == null) {
                        return false;
                    }
                    // Descriptors are written only for services whose UUID equals UUID_SERVICE;
                    // each such write is what later fires onDescriptorWrite.
                    for (BluetoothGattService service : serviceList) {
                        if (UUID_SERVICE.equals(service.getUuid()))
                            writeDescriptor(gatt, service);
                    }
                }
            }
        }
        return isDiscover;
    }

    private static void writeDescriptor(BluetoothGatt bluetoothGatt, BluetoothGattService service) {
        List<BluetoothGattCharacteristic> list = service.getCharacteristics();
        if (list == null) {
            return;
        }
        for (BluetoothGattCharacteristic characteristic : list) {
            // Only the read characteristic's descriptors are configured; the service's other
            // characteristics are skipped.
            if (UUID_READ_CHARACTER.equals(characteristic.getUuid())) {
                List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                if (NullUtil.isNull(descriptors)) {
                    continue;
                }
                for (BluetoothGattDescriptor descriptor : descriptors) {
                    // The value written follows the characteristic's properties:
                    // ENABLE_NOTIFICATION_VALUE for notify and ENABLE_INDICATION_VALUE for
                    // indicate. Both writes are issued when it has both properties, and each
                    // call's start result is only logged.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        boolean write = bluetoothGatt.writeDescriptor(descriptor);
                        Log.i(TAG, "writeDescriptor PROPERTY_NOTIFY+ " + write);
                    }
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        boolean write = bluetoothGatt.writeDescriptor(descriptor);
                        Log.i(TAG, "writeDescriptor PROPERTY_INDICATE+ " + write);
                    }
                }
            }
        }
    }

    private static void readBleData(Context checkStylusContext, byte[] data) {
        Intent bluetoothData = new Intent(BROADCAST_NOTIFY_SUC);
        // The raw characteristic value is attached unchanged under the key data.
        bluetoothData.putExtra("data", data);
        LocalBroadcastManager.getInstance(checkStylusContext).sendBroadcast(bluetoothData);
    }

    /**
     * 查找 Characteristic
     *
     * @param gattService 蓝牙Gatt属性
     * @param uuid 服务UUID
     * @return BluetoothGattCharacteristic
     */
    private static BluetoothGattCharacteristic findNotifyCharacteristic(BluetoothGattService gattService, UUID uuid) {
        BluetoothGattCharacteristic gattCharacteristic = null;
        // Returns the first characteristic with the given UUID, or null when the service has none;
        // its notify property is not checked.
        for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
            if (uuid.equals(characteristic.getUuid())) {
                gattCharacteristic = characteristic;
                break;
            }
        }
        return gattCharacteristic;
    }

    /**
     * 向触控笔写数据
     *
     * @param value 要写的值
     */
    public static void writeData(byte[] value) {
        if (NullUtil.isNull(mBluetoothGattMap)) {
            Log.e(TAG, "mBluetoothGattMap == null");
            return;
        }
        Log.i(TAG, "mBluetoothGattMap size = " + mBluetoothGattMap.size());
        // Each registered pen receives the same bytes, and a link whose service or write
        // characteristic is missing is skipped silently. For example,
        // writeData(DATA_QUERY_BATTERY) issues one characteristic write per stored address.
        mBluetoothGattMap.forEach((stylusId, bluetoothGatt) -> {
            BluetoothGattService writeService = bluetoothGatt.getService(UUID_SERVICE);
            if (writeService != null) {
                BluetoothGattCharacteristic writeCharacteristic = writeService.getCharacteristic(UUID_WRITE_CHARACTER);
                if (writeCharacteristic != null) {
                    writeCharacteristic.setValue(value);
                    // Notification is enabled on the write characteristic again before each write,
                    // matching the setup in servicesDiscovered.
                    bluetoothGatt.setCharacteristicNotification(writeCharacteristic, true);
                    bluetoothGatt.writeCharacteristic(writeCharacteristic);
                }
            }
        });
    }

    /**
     * 断开连接
     *
     */
    public static void disconnect() {
        if (NullUtil.isNull(mBluetoothGattMap)) {
            return;
        }
        // Each link is asked to disconnect and the map is cleared at once, so writeData stops
        // reaching these pens before the disconnected callbacks arrive and close them.
        mBluetoothGattMap.forEach((str, bluetoothGatt) -> {
            bluetoothGatt.disconnect();
        });
        mBluetoothGattMap.clear();
    }

    /**
     * 将字节转换为Int
     *
     * @param highByte the high byte
     * @param lowByte the low byte
     * @return int value
     */
    public static int convertByteToInt(byte highByte, byte lowByte) {
        // Shift binds tighter than AND, and AND tighter than OR, so this computes (highByte << 8)
        // | (lowByte & 0xFF). The mask stops a negative low byte from setting the upper bits, but
        // the high byte is sign-extended: highByte 0x01 with lowByte (byte) 0xF4 gives 256 | 244 =
        // 500, while highByte (byte) 0xFF gives a negative result.
        return highByte << NUM_EIGHT | lowByte & OXFF;
    }
}
