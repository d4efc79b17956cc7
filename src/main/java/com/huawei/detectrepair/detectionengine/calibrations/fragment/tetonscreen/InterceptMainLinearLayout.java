/*
 * Intercepts touch events according to the input device that produced them. An event is taken by
 * this layout, and kept from its children, only when the device's name equals
 * FULL_SCREEN_DEVICE_NAME; events from every other device pass on to the children. If the device
 * cannot be identified, because the event or context is null, the input service is missing or the
 * device id is unknown, the event also goes to the children.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen;

import android.content.Context;
import android.hardware.input.InputManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.huawei.hwdetectrepair.commonlibrary.Log;

/**
 * only intercept full screen touch event.
 *
 */
public class InterceptMainLinearLayout extends LinearLayout {
    private static final String TAG = "InterceptMainLinearLayout";

    private static final String FULL_SCREEN_DEVICE_NAME = "input_mt_wrapper";

    private Context mContext;

    public InterceptMainLinearLayout(Context context) {
        super(context);
        mContext = context;
    }

    public InterceptMainLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public InterceptMainLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isFullScreenTouch(ev);
    }

    private boolean isFullScreenTouch(MotionEvent ev) {
        boolean isFullScreenTouch = false;
        if (ev == null || mContext == null) {
            Log.e(TAG, "isFullScreenTouch null error");
            return isFullScreenTouch;
        }
        // The device is resolved from the event's id through the InputManager on every call, and
        // nothing is cached between events.
        int deviceId = ev.getDeviceId();
        InputManager inputManager = null;
        Object serviceObj = mContext.getSystemService(Context.INPUT_SERVICE);
        //instanceof will return false in case of null.
        if (serviceObj instanceof InputManager) {
            inputManager = (InputManager) serviceObj;
        }
        if (inputManager != null) {
            InputDevice inputDevice = inputManager.getInputDevice(deviceId);
            if (inputDevice != null) {
                // Only an exact name match intercepts, so a device with a null or any other name
                // reaches the children.
                isFullScreenTouch = TextUtils.equals(inputDevice.getName(), FULL_SCREEN_DEVICE_NAME);
            }
        }
        return isFullScreenTouch;
    }
}
