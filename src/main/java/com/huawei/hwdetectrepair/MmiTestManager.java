/*
 * Wraps four vendor HIDL calls behind static methods: light brightness, display info, battery info
 * and a display OEM write. Each public method calls a private helper and turns an escaping
 * UnsupportedOperationException into a log line plus a default of -1 or an empty string. Each
 * helper builds a HidlCallArgs with a request lambda that writes parcel values by method name
 * through CompatUtils.invokeMethod. Its reply lambda stores what it reads into HidlReturn holders,
 * which the helper checks after HidlUtil.callHidlMethod returns. The helpers are static
 * synchronized, so they share the class lock and only one runs at a time.
 */
package com.huawei.hwdetectrepair;

import com.huawei.hwdetectrepair.commonbase.Log;
import com.huawei.hwdetectrepair.commonbase.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonbase.utils.HidlCallArgs;
import com.huawei.hwdetectrepair.commonbase.utils.HidlUtil;

public class MmiTestManager {
    private static final String TAG = MmiTestManager.class.getSimpleName();

    /**
     * Each helper pairs one code with one service name below; for example, code 21 goes with the
     * 1.0 display interface and code 25 with the 1.1 one.
     */
    private static final int TRANSACT_CODE_SET_LIGHT = 5;

    private static final int TRANSACT_CODE_GET_BATTERY_SN = 11;

    private static final int TRANSACT_CODE_GET_TP_LCD_SN = 21;

    private static final int WRITE_DISPLAY_OEM_INFO_ACT_CODE = 25;

    /**
     * HIDL names in package@version::interface form, passed as they are to
     * HidlUtil.callHidlMethod.
     */
    private static final String LIGHT_SERVICE_FULL_NAME = "vendor.huawei.hardware.light@2.0::ILight";

    private static final String DISPLAY_SERVICE_FULL_NAME = "vendor.huawei.hardware.hwdisplay@1.0::IDisplay";

    private static final String POWER_SERVICE_FULL_NAME = "vendor.huawei.hardware.power@1.0::IHWPower";

    private static final String DISPLAY_SERVICE_V_1_1_FULL_NAME = "vendor.huawei.hardware.hwdisplay@1.1::IDisplay";

    /**
     * Only static members; the private constructor prevents instances.
     */
    private MmiTestManager() {
    }


    /**
     * set light brightness
     *
     * @param id endpoint id
     * @param level brightness level
     * @return result code of the light service, -1 if the call failed
     */
    public static int setLightBrightness(final int id, final int level) {
        int result = -1;
        try {
            // If an UnsupportedOperationException escapes the helper, result stays at -1; the
            // helper already catches the one thrown by the service call itself.
            result = setLightBrightnessByHidl(id, level);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "light hidl call fail");
        }
        return result;
    }

    private static synchronized int setLightBrightnessByHidl(final int id, final int brightness) {
        HidlCallArgs args = new HidlCallArgs();
        args.setRequestAction(request -> {
            // Two int32 values are written in this order, id then brightness; swapping them
            // changes what the service receives.
            CompatUtils.invokeMethod("writeInt32", request, new Object[]{id});
            CompatUtils.invokeMethod("writeInt32", request, new Object[]{brightness});
        });
        HidlUtil.HidlReturn result = new HidlUtil.HidlReturn();
        args.setReplyAction(reply -> {
            Object ret = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            result.setReturnObj(ret);
        });
        try {
            HidlUtil.callHidlMethod(LIGHT_SERVICE_FULL_NAME, TRANSACT_CODE_SET_LIGHT, 0, args);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "set light error");
        }
        // Falls back to -1 when no Integer was stored, for example when the call threw, so a
        // service code of -1 and a failed call look the same.
        if (result.getReturnObj() instanceof Integer) {
            return (int) result.getReturnObj();
        }
        return -1;
    }

    /**
     * display get information
     *
     * @param event get event
     * @return information
     */
    public static String displayGetInfo(final int event) {
        String displayInfo = "";
        try {
            displayInfo = getDisplayInfoByHidl(event);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get display info by hidl fail");
        }
        return displayInfo;
    }


    private static synchronized String getDisplayInfoByHidl(final int event) {
        HidlCallArgs args = new HidlCallArgs();
        // The request carries only the int 0; the caller's event goes to callHidlMethod as its
        // third argument and is not written into the parcel.
        int dostart = 0;
        args.setRequestAction(request -> {
                CompatUtils.invokeMethod("writeInt32", request, new Object[]{dostart});
            });
        HidlUtil.HidlReturn displayCode = new HidlUtil.HidlReturn();
        HidlUtil.HidlReturn displayInfo = new HidlUtil.HidlReturn();
        args.setReplyAction(reply -> {
                Object ret = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
                // the info string follows only when the status code is 0
                if (ret instanceof Integer && (int) ret == 0) {
                    // displayCode is set only on status 0, so a filled holder marks success.
                    displayCode.setReturnObj(ret);
                    Object info = CompatUtils.invokeMethod("readString", reply, (Object[]) null);
                    displayInfo.setReturnObj(info);
                }
            });
        try {
            HidlUtil.callHidlMethod(DISPLAY_SERVICE_FULL_NAME, TRANSACT_CODE_GET_TP_LCD_SN, event, args);
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "fail get tplcd info");
        }
        // Both holders must be filled: for a reply status of 2 nothing is stored and the result is
        // the empty string, the same as when the call throws.
        if (displayCode.getReturnObj() instanceof Integer && displayInfo.getReturnObj() instanceof String) {
            return (String) displayInfo.getReturnObj();
        }
        return "";
    }

    /**
     * get battery info
     *
     * @param event command
     * @param info command string
     * @return information
     */
    public static String batteryGetInfo(final int event, final String info) {
        String batteryInfo = "";
        try {
            batteryInfo = getBatteryInfoByHidl(event, info);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get battery info by hidl fail");
        }
        return batteryInfo;
    }

    /**
     * event1 holds the caller's info string, written after the int 0; event again goes to
     * callHidlMethod as the third argument.
     */
    private static synchronized String getBatteryInfoByHidl(final int event, final String event1) {
        HidlCallArgs args = new HidlCallArgs();
        int dostart = 0;
        args.setRequestAction(request -> {
                CompatUtils.invokeMethod("writeInt32", request, new Object[]{dostart});
                CompatUtils.invokeMethod("writeString", request, new Object[]{event1});
            });
        HidlUtil.HidlReturn displayCode = new HidlUtil.HidlReturn();
        HidlUtil.HidlReturn displayInfo = new HidlUtil.HidlReturn();
        args.setReplyAction(reply -> {
                Object ret = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
                // Unlike the display helper, this stores the status whatever its value. The check
                // below still needs a String in displayInfo, which is read only on status 0, so a
                // nonzero status still yields an empty string.
                displayCode.setReturnObj(ret);
                if (ret instanceof Integer && (int) ret == 0) {
                    Object info = CompatUtils.invokeMethod("readString", reply, (Object[]) null);
                    displayInfo.setReturnObj(info);
                }
            });
        try {
            HidlUtil.callHidlMethod(POWER_SERVICE_FULL_NAME, TRANSACT_CODE_GET_BATTERY_SN, event, args);
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "fail get battery info");
        }
        if (displayCode.getReturnObj() instanceof Integer && displayInfo.getReturnObj() instanceof String) {
            return (String) displayInfo.getReturnObj();
        }
        return "";
    }

    /**
     * write display oem info
     *
     * @return result code of the display service, -1 if the call failed
     */
    public static int writeDisplayOemInfo() {
        int result = -1;
        try {
            result = writeDisplayOemInfoByHidl();
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "write display oem info fail");
        }
        return result;
    }

    private static synchronized int writeDisplayOemInfoByHidl() {
        HidlCallArgs args = new HidlCallArgs();
        // Sends only the int 0 to the 1.1 display interface with a third argument of 0, whereas
        // the info helper uses 1.0 and the caller's event.
        int doStart = 0;
        args.setRequestAction(request -> {
                CompatUtils.invokeMethod("writeInt32", request, new Object[]{doStart});
            });
        HidlUtil.HidlReturn result = new HidlUtil.HidlReturn();
        args.setReplyAction(reply -> {
                Object ret = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
                result.setReturnObj(ret);
            });
        try {
            HidlUtil.callHidlMethod(DISPLAY_SERVICE_V_1_1_FULL_NAME, WRITE_DISPLAY_OEM_INFO_ACT_CODE, 0, args);
        } catch (UnsupportedOperationException exception) {
            Log.e(TAG, "fail write display oem info");
        }
        // Any Integer in the reply, nonzero ones included, is returned as it is; only a missing or
        // non-Integer reply maps to -1.
        if (result.getReturnObj() instanceof Integer) {
            return (int) result.getReturnObj();
        }
        return -1;
    }
}
