/*
 * When a USB device is attached, builds an InstantMessage from the broadcast and replaces its
 * extra info with the device's product ID, vendor ID and product name. It then starts
 * SmartNotifyService with that message under broadcast type 1.
 */
package com.huawei.hwdetectrepair.smartnotify.eventlistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.BadParcelableException;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.smartnotify.service.SmartNotifyService;

/**
 * USB状态监听类
 *
 */
public class UsbReceiver extends BroadcastReceiver {
    private static final String STRING_COMMA = ",";

    private static final String TAG = "UsbReceiver";

    private static final String ACTION_NAME = "android.hardware.usb.action.USB_DEVICE_ATTACHED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "usb receiver start");
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_NAME.equals(action)) {
                Intent serviceIntent = new Intent(context, SmartNotifyService.class);
                // The message is created before the device check, so the service still receives
                // one, with getInstantMessage's values, when the device extra is absent or
                // unreadable.
                InstantMessage message = InstantMessage.getInstantMessage(intent);
                try {
                    if (intent.hasExtra(UsbManager.EXTRA_DEVICE)) {
                        // 透传extra使用，获取USBDevice中的粒度信息
                        UsbDevice usbDeviceFromIntent = intent
                                .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        // Joined with commas in this order: product ID 4660, vendor ID 4817 and
                        // name "Drive" give "4660,4817,Drive"; a null product name appends the
                        // text null.
                        StringBuilder extraInfo = new StringBuilder();
                        extraInfo.append(usbDeviceFromIntent.getProductId());
                        extraInfo.append(STRING_COMMA);
                        extraInfo.append(usbDeviceFromIntent.getVendorId());
                        extraInfo.append(STRING_COMMA);
                        extraInfo.append(usbDeviceFromIntent.getProductName());
                        message.setExtraInfo(extraInfo.toString());
                    }
                } catch (BadParcelableException e) {
                    Log.e(TAG, "intent getExtra error");
                }
                serviceIntent.putExtra("FLAG_BROADCAST_NOTITY_DATA", message);
                serviceIntent.putExtra("FLAG_BRAODCAST_MSG", ACTION_NAME);
                serviceIntent.putExtra("FLAG_BROADCAST_TYPE", 1);
                context.startService(serviceIntent);
            }
        }
    }
}
