/*
 * Wraps four vendor HIDL calls: setting a light, reading display and battery info strings, and
 * writing display OEM info. Each private ByHidl method builds a HidlCallArgs whose request action
 * writes int32 or string arguments and whose reply action stores into a HidlReturn. It then calls
 * HidlUtil.callHidlMethod and reads the holder afterwards. These methods are static synchronized
 * and share the class lock, so no two of them run at once. The public wrappers map an escaping
 * UnsupportedOperationException to -1 or the empty string.
 */
package com.huawei.hwdetectrepair.utils.hidl;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.utils.ReflectUtils;

import java.util.Arrays;

/**
 * mmi test binder service manager
 *
 */
public class MmiTestManager {
    private static final String TAG = "MmiTestManager";

    private static final String LIGHT_SERVICE_FULL_NAME =
        "vendor.huawei.hardware.light@2.0::ILight";
    private static final String DISPLAY_SERVICE_FULL_NAME =
        "vendor.huawei.hardware.hwdisplay@1.0::IDisplay";
    private static final String DISPLAY_SERVICE_V_1_1_FULL_NAME =
        "vendor.huawei.hardware.hwdisplay@1.1::IDisplay";
    private static final String POWER_SERVICE_FULL_NAME =
        "vendor.huawei.hardware.power@1.0::IHWPower";

    // mmi test transaction code
    private static final int TRANSACT_CODE_SET_LIGHT = 5;
    private static final int TRANSACT_CODE_GET_TP_LCD_SN = 21;
    private static final int TRANSACT_CODE_GET_BATTERY_SN = 11;
    private static final int WRITE_DISPLAY_OEM_INFO_ACT_CODE = 25;

    private MmiTestManager() {
    }

    /**
     * set light brightness through the light hal
     *
     * @param owner light owner
     * @param status light status
     * @return result code, -1 on failure
     */
    public static int setLightBrightness(int owner, int status) {
        try {
            return setLightBrightnessByHidl(owner, status);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "light hidl call fail");
        }

        return -1;
    }

    /**
     * Writes owner then status as int32. The reply action stores the reply's first int32, or -1
     * when it cannot be read as an Integer. The callHidlMethod result is ignored, so only the
     * holder shows whether the reply was read.
     */
    private static synchronized int setLightBrightnessByHidl(int owner, int status) {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(request -> {
            ReflectUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request, Arrays.asList(owner));
            ReflectUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request, Arrays.asList(status));
        });

        HidlUtil.HidlReturn<Integer> hidlReturn = new HidlUtil.HidlReturn<>();
        hidlArgs.setReplyAction(reply ->
            hidlReturn.setReturnObj(
                    ReflectUtils.invokeMethod(HidlUtil.METHOD_READ_INT32, reply, null)
                            .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Integer.class)).orElse(-1)));

        try {
            HidlUtil.callHidlMethod(LIGHT_SERVICE_FULL_NAME, TRANSACT_CODE_SET_LIGHT, 0, hidlArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "set light error");
        }

        // On the one chip type matched here the reply is not consulted, and 0 is returned even if
        // the call failed.
        if ("MTK".equals(PlatformUtils.getChipType())) {
            return 0;
        } else {
            // no reply is read when the hidl call fails
            Integer result = hidlReturn.getReturnObj();
            return result == null ? -1 : result;
        }
    }

    /**
     * get display panel information,such as sn and so on
     *
     * @param cmd flag passed with the hidl call
     * @return tp lcd information string
     */
    public static String displayGetInfo(int cmd) {
        // Only an exception maps to "" here; a null from getDisplayInfoByHidl is passed through
        // unchanged.
        try {
            return getDisplayInfoByHidl(cmd);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get display info by hidl fail");
        }

        return "";
    }

    /**
     * cmd goes to callHidlMethod's flag argument, not into the request, which carries a single
     * int32 0. The result is the reply string only when the reply's status word is 0. It is null
     * when the status is nonzero or the call stopped early, and "" when the string could not be
     * read.
     */
    private synchronized static String getDisplayInfoByHidl(int cmd) {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(request ->
                ReflectUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32,
                        request, Arrays.asList(0)));

        HidlUtil.HidlReturn<String> hidlReturn = new HidlUtil.HidlReturn<>();
        hidlArgs.setReplyAction(reply -> {
            Integer customResult = ReflectUtils
                    .invokeMethod(HidlUtil.METHOD_READ_INT32, reply, null)
                    .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Integer.class))
                    .orElse(-1);
            if (customResult == 0) {
                hidlReturn.setReturnObj(ReflectUtils
                        .invokeMethod(HidlUtil.METHOD_READ_STRING, reply, null)
                        .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, String.class))
                        .orElse(""));
            }
        });

        try {
            HidlUtil.callHidlMethod(DISPLAY_SERVICE_FULL_NAME,
                    TRANSACT_CODE_GET_TP_LCD_SN,
                    cmd,
                    hidlArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail get tplcd info");
        }

        return hidlReturn.getReturnObj();
    }

    /**
     * get battery information such as sn
     *
     * @param cmd flag passed with the hidl call
     * @param batteryId battery identifier written to the request
     * @return battery information
     */
    public static String batteryGetInfo(int cmd, String batteryId) {
        try {
            return getBatteryInfoByHidl(cmd, batteryId);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "get battery info by hidl fail");
        }

        return "";
    }

    /**
     * The request is int32 0 followed by batteryId, and cmd is again used as the flag. Null and
     * empty results follow the same rules as getDisplayInfoByHidl.
     */
    private static synchronized String getBatteryInfoByHidl(int cmd, String batteryId) {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(request -> {
            ReflectUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request, Arrays.asList(0));
            ReflectUtils.invokeMethod(HidlUtil.METHOD_WRITE_STRING, request, Arrays.asList(batteryId));
        });

        HidlUtil.HidlReturn<String> hidlReturn = new HidlUtil.HidlReturn<>();
        hidlArgs.setReplyAction(reply -> {
            Integer customResult = ReflectUtils
                    .invokeMethod(HidlUtil.METHOD_READ_INT32, reply, null)
                    .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Integer.class))
                    .orElse(-1);
            if (customResult == 0) {
                hidlReturn.setReturnObj(ReflectUtils
                        .invokeMethod(HidlUtil.METHOD_READ_STRING, reply, null)
                        .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, String.class))
                        .orElse(""));
            }
        });

        try {
            HidlUtil.callHidlMethod(POWER_SERVICE_FULL_NAME, TRANSACT_CODE_GET_BATTERY_SN, cmd, hidlArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail get battery info");
        }

        return hidlReturn.getReturnObj();
    }

    /**
     * write display oem info
     *
     * @return write result
     */
    public static int writeDisplayOemInfo() {
        try {
            return writeDisplayOemInfoByHidl();
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "write display oem info fail");
            return -1;
        }
    }

    /**
     * Uses the 1.1 display interface, unlike getDisplayInfoByHidl. The reply has no status word:
     * its first int32 is the result, or -1 when it cannot be read.
     */
    private static synchronized int writeDisplayOemInfoByHidl() {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(request ->
                ReflectUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request,
                        Arrays.asList(0)));

        HidlUtil.HidlReturn<Integer> hidlReturn = new HidlUtil.HidlReturn<>();
        hidlArgs.setReplyAction(reply ->
                hidlReturn.setReturnObj(ReflectUtils
                        .invokeMethod(HidlUtil.METHOD_READ_INT32, reply, null)
                        .flatMap(obj -> ReflectUtils.safeTypeConvert(obj, Integer.class))
                        .orElse(-1))
        );

        try {
            HidlUtil.callHidlMethod(DISPLAY_SERVICE_V_1_1_FULL_NAME,
                    WRITE_DISPLAY_OEM_INFO_ACT_CODE, 0, hidlArgs);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "fail write display oem info");
        }

        // no reply is read when the hidl call fails
        Integer result = hidlReturn.getReturnObj();
        return result == null ? -1 : result;
    }
}
