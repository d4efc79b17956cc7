/*
 * Intercepts touch events according to the input device that produced them. An event is taken by
 * this layout, and kept from its children, when the device's name differs from
 * FULL_SCREEN_DEVICE_NAME; it is passed on to the children when the name matches. If the device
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
 * only intercept main screen touch event.
 *
 */
public class InterceptFullLinearLayout extends LinearLayout {
    private static final String TAG = "InterceptFullLinearLayout";

    private static final String FULL_SCREEN_DEVICE_NAME = "input_mt_wrapper";
    private Context mContext;

    public InterceptFullLinearLayout(Context context) {
        super(context);
        mContext = context;
    }

    public InterceptFullLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public InterceptFullLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isMainScreenTouch(ev);
    }

    private boolean isMainScreenTouch(MotionEvent ev) {
        boolean isMainScreenTouch = false;
        if (ev == null || mContext == null) {
            Log.e(TAG, "isMainScreenTouch null error");
            return isMainScreenTouch;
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
                // The match is exact, and a device with a null name counts as different, so its
                // events are intercepted.
                isMainScreenTouch = !TextUtils.equals(inputDevice.getName(), FULL_SCREEN_DEVICE_NAME);
            }
        }
        return isMainScreenTouch;
    }
}
