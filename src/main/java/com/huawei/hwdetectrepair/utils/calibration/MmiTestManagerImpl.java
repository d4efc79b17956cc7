/*
 * Binder-side implementation of IMmiTestManager, used as one process-wide instance that forwards
 * hardware test queries to vendor HIDL services. Most methods build a HidlCallArgs whose request
 * lambda writes parcel fields by reflection and whose reply lambda reads them back into a
 * HidlUtil.HidlReturn holder. The method reads that holder after HidlUtil.callHidlMethod returns.
 * Light, display-info, battery and OEM-write calls run through synchronized private helpers, which
 * serialize those calls on the singleton. getTpCapacitanceResult and getIsbnOrSn are not
 * synchronized. Failures turn into -1, an empty string or default JSON fields instead of
 * exceptions.
 */
package com.huawei.hwdetectrepair.utils.calibration;

import com.huawei.android.os.HwDeviceInfoCustEx;
import com.huawei.hwdetectrepair.IMmiTestManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.utils.ReflectUtils;
import com.huawei.hwdetectrepair.utils.hidl.HidlCallArgs;
import com.huawei.hwdetectrepair.utils.hidl.HidlUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MMI common provide.
 */
public class MmiTestManagerImpl extends IMmiTestManager.Stub {
    private static final String CAPACITANCERESULT_SERVICE_FULL_NAME = "vendor.huawei.hardware.tp@1.0::ITouchscreen";
    private static final String LIGHT_SERVICE_FULL_NAME = "vendor.huawei.hardware.light@2.0::ILight";
    private static final String DISPLAY_SERVICE_FULL_NAME = "vendor.huawei.hardware.hwdisplay@1.0::IDisplay";
    private static final String DISPLAY_SERVICE_V_1_1_FULL_NAME = "vendor.huawei.hardware.hwdisplay@1.1::IDisplay";
    private static final String POWER_SERVICE_FULL_NAME = "vendor.huawei.hardware.power@1.0::IHWPower";

    /**
     * Transaction codes are interpreted per service: the battery and capacitance codes are both
     * 11, but they go to different HIDL services.
     */
    private static final int TRANSACT_CODE_SET_LIGHT = 5;
    private static final int TRANSACT_CODE_GET_TP_LCD_SN = 21;
    private static final int TRANSACT_CODE_GET_BATTERY_SN = 11;
    private static final int WRITE_DISPLAY_OEM_INFO_ACT_CODE = 25;
    private static final int TRANSACT_CODE_GET_CAPACITANCERESULT = 11;

    /**
     * Default for the int-returning methods, also returned unconditionally on MTK chips by
     * setLightBrightnessByHidl.
     */
    private static final int DEFAULT_RESULT = 0;
    private static final String EMPTY_STRING = "";

    private static final String TP_CAPACITANCE_DETECTION_RESULT = "tp_capacitance_detection_result";
    private static final String TP_CAPACITANCE_REASON = "tp_capacitance_reason";

    private static final String TAG = MmiTestManagerImpl.class.getSimpleName();

    /**
     * The only instance is created by SingletonHolder, so callers must go through getInstance.
     */
    private MmiTestManagerImpl() {
    }

    /**
     * 获取单例实例。
     *
     * @return 单例实例
     */
    public static MmiTestManagerImpl getInstance() {
        // The holder class is loaded on the first call here, which creates the instance lazily,
        // once, under JVM class-initialization locking.
        return SingletonHolder.INSTANCE;
    }

    @Override
    public int setLightBrightness(int ligtId, int brightness) {
        int result = DEFAULT_RESULT;
        try {
            result = setLightBrightnessByHidl(ligtId, brightness);
        } catch (UnsupportedOperationException unsupportedException) {
            Log.e(TAG, "light hidl call fail");
            // An UnsupportedOperationException that escapes the helper maps to -1, the same value
            // as an unreadable reply.
            result = -1;
        }
        return result;
    }

    private synchronized int setLightBrightnessByHidl(int ligtId, int brightness) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        // Writes the light id and then the brightness as two int32 values. The service reads them
        // in this order, so swapping the lines changes the meaning.
        hidlCallArgs.setRequestAction(parcel -> {
            ReflectUtils.invokeMethod("writeInt32", parcel, Arrays.asList(ligtId));
            ReflectUtils.invokeMethod("writeInt32", parcel, Arrays.asList(brightness));
        });
        HidlUtil.HidlReturn<Integer> result = new HidlUtil.HidlReturn<>();
        hidlCallArgs.setReplyAction(reply -> {
            // The first int32 of the reply is the service's status. A missing or non-Integer read
            // becomes -1 rather than null.
            Optional<?> readInt = ReflectUtils.invokeMethod("readInt32", reply, (List<Object>) null);
            result.setReturnObj(readInt
                .flatMap(data -> ReflectUtils.safeTypeConvert(data, Integer.class)).orElse(-1));
        });
        try {
            // A failed call is only logged and execution continues, so the holder may never have
            // been filled.
            HidlUtil.callHidlMethod(LIGHT_SERVICE_FULL_NAME, TRANSACT_CODE_SET_LIGHT, 0, hidlCallArgs);
        } catch (UnsupportedOperationException unsupportedException) {
            Log.e(TAG, "set light error");
        }
        // On MTK chips the reply is ignored and 0 is returned, although the HIDL call has still
        // been made.
        if ("MTK".equals(PlatformUtils.getChipType())) {
            return DEFAULT_RESULT;
        }
        // If the reply action never stored a value, the holder is null and the caller gets -1.
        return result.getReturnObj() == null ? -1 : result.getReturnObj();
    }

    @Override
    public String getDisplayInfo(int indexId) {
        String displayInfo = EMPTY_STRING;
        try {
            displayInfo = getDisplayInfoByHidl(indexId);
        } catch (UnsupportedOperationException unsupportedException) {
            Log.e(TAG, "get display info by hidl fail");
            displayInfo = "";
        }
        return displayInfo;
    }

    private synchronized String getDisplayInfoByHidl(int indexId) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        hidlCallArgs.setRequestAction(request -> {
            // The parcel body is a constant 0. The caller's indexId travels as the third argument
            // of callHidlMethod instead.
            ReflectUtils.invokeMethod("writeInt32", request, Arrays.asList(0));
        });
        HidlUtil.HidlReturn<String> result = new HidlUtil.HidlReturn<>();
        hidlCallArgs.setReplyAction(reply -> {
            Optional<?> readInt32Object = ReflectUtils.invokeMethod("readInt32", reply, (List<Object>) null);
            int readInt32 = readInt32Object.flatMap(data -> ReflectUtils.safeTypeConvert(data, Integer.class))
                .orElse(-1);
            // The string is read only after a zero status. For any other status, or a failed read,
            // the holder is left unset.
            if (readInt32 == 0) {
                Optional<?> readStringObject = ReflectUtils.invokeMethod("readString", reply, (List<Object>) null);
                result.setReturnObj(readStringObject
                    .flatMap(data -> ReflectUtils.safeTypeConvert(data, String.class)).orElse(""));
            }
        });
        try {
            HidlUtil.callHidlMethod(DISPLAY_SERVICE_FULL_NAME, TRANSACT_CODE_GET_TP_LCD_SN, indexId, hidlCallArgs);
        } catch (UnsupportedOperationException unsupportedException) {
            Log.e(TAG, "fail get tplcd info");
        }
        // Unlike the int helpers, there is no null fallback here. On a non-zero status or a failed
        // call, the return is whatever the unset holder yields.
        return result.getReturnObj();
    }

    @Override
    public String getBatteryInfo(int indexId, String name) {
        String batteryInfo = EMPTY_STRING;
        try {
            batteryInfo = getBatteryInfoByHidl(indexId, name);
        } catch (UnsupportedOperationException unsupportedException) {
            Log.e(TAG, "get battery info by hidl fail");
            batteryInfo = "";
        }
        return batteryInfo;
    }

    private synchronized String getBatteryInfoByHidl(int indexId, String name) {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        hidlCallArgs.setRequestAction(request -> {
            ReflectUtils.invokeMethod("writeInt32", request, Arrays.asList(0));
            // The battery field name follows the leading 0, so the service sees an int32 and then
            // a string.
            ReflectUtils.invokeMethod("writeString", request, Arrays.asList(name));
        });
        HidlUtil.HidlReturn<String> result = new HidlUtil.HidlReturn<>();
        hidlCallArgs.setReplyAction(reply -> {
            Optional<?> readInt32Object = ReflectUtils.invokeMethod("readInt32", reply, (List<Object>) null);
            int readInt32 = readInt32Object.flatMap(data -> ReflectUtils.safeTypeConvert(data, Integer.class))
                .orElse(-1);
            if (readInt32 == 0) {
                Optional<?> readStringObject = ReflectUtils.invokeMethod("readString", reply, (List<Object>) null);
                result.setReturnObj(readStringObject
                    .flatMap(data -> ReflectUtils.safeTypeConvert(data, String.class)).orElse(""));
            }
        });
        try {
            // indexId is passed through to the power service in the same position that
            // getDisplayInfoByHidl uses for the display service.
            HidlUtil.callHidlMethod(POWER_SERVICE_FULL_NAME, TRANSACT_CODE_GET_BATTERY_SN, indexId, hidlCallArgs);
        } catch (UnsupportedOperationException unsupportedException) {
            Log.e(TAG, "fail get battery info");
        }
        // Same as the display lookup: no fallback is applied when the status is non-zero or the
        // call fails.
        return result.getReturnObj();
    }

    @Override
    public int writeDisplayOemInfo() {
        int result = DEFAULT_RESULT;
        try {
            result = writeDisplayOemInfoByHidl();
        } catch (UnsupportedOperationException unsupportedException) {
            Log.e(TAG, "write display oem info fail");
            result = -1;
        }
        return result;
    }

    private synchronized int writeDisplayOemInfoByHidl() {
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        hidlCallArgs.setRequestAction(request -> {
            // The request is a single int32 0; only the 1.1 display service is used for this
            // write.
            ReflectUtils.invokeMethod("writeInt32", request, Arrays.asList(0));
        });
        HidlUtil.HidlReturn<Integer> result = new HidlUtil.HidlReturn<>();
        hidlCallArgs.setReplyAction(reply -> {
            Optional<?> readInt32Object = ReflectUtils.invokeMethod("readInt32", reply, (List<Object>) null);
            result.setReturnObj(readInt32Object
                .flatMap(data -> ReflectUtils.safeTypeConvert(data, Integer.class)).orElse(-1));
        });
        try {
            HidlUtil.callHidlMethod(DISPLAY_SERVICE_V_1_1_FULL_NAME,
                WRITE_DISPLAY_OEM_INFO_ACT_CODE, 0, hidlCallArgs);
        } catch (UnsupportedOperationException unsupportedException) {
            Log.e(TAG, "fail write display oem info");
        }
        // -1 covers both an unset holder and an unreadable status, so callers cannot tell these
        // apart from a service-reported -1.
        return result.getReturnObj() == null ? -1 : result.getReturnObj();
    }

    @Override
    public String getIsbnOrSn(int index) {
        String info = EMPTY_STRING;
        try {
            // Calls the vendor device-info class directly. On devices without it, the linkage
            // errors below are caught and the empty default is kept.
            info = HwDeviceInfoCustEx.getISBNOrSN(index);
        } catch (NoClassDefFoundError | NoSuchMethodError classOrMethodErr) {
            Log.e(TAG, "get sn error");
        }
        return info;
    }

    @Override
    public String getTpCapacitanceResult() {
        // No request action is set, so the request parcel carries no payload; the call itself is
        // not synchronized.
        HidlCallArgs hidlCallArgs = new HidlCallArgs();
        HidlUtil.HidlReturn<Object> result = new HidlUtil.HidlReturn<>();
        HidlUtil.HidlReturn<Object> reason = new HidlUtil.HidlReturn<>();
        hidlCallArgs.setReplyAction(reply -> {
            // Reads the int32 result and then the reason string, in the order the service writes
            // them. Reversing the reads would shift the fields.
            final Object readInt = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            final Object readReason = CompatUtils.invokeMethod("readString", reply, (Object[]) null);
            result.setReturnObj(readInt);
            reason.setReturnObj(readReason);
        });
        try {
            HidlUtil.callHidlMethod(CAPACITANCERESULT_SERVICE_FULL_NAME,
                TRANSACT_CODE_GET_CAPACITANCERESULT, 0, hidlCallArgs);
        } catch (UnsupportedOperationException unsupportedException) {
            Log.e(TAG, "get capacitance result error");
        }
        int mResult = DEFAULT_RESULT;
        // The instanceof checks also reject null, so a failed call leaves the defaults 0 and "".
        if (result.getReturnObj() instanceof Integer) {
            mResult = (Integer) result.getReturnObj();
        }
        String mReason = EMPTY_STRING;
        if (reason.getReturnObj() instanceof String) {
            mReason = (String) reason.getReturnObj();
        }
        // After a failed call, for example, the output is
        // {"tp_capacitance_detection_result":0,"tp_capacitance_reason":""}. If put throws, the
        // object is still serialized with whatever keys were already added.
        JSONObject obj = new JSONObject();
        try {
            obj.put(TP_CAPACITANCE_DETECTION_RESULT, mResult);
            obj.put(TP_CAPACITANCE_REASON, mReason);
        } catch (JSONException jsonException) {
            Log.e(TAG, "put JSONException ");
        }
        return obj.toString();
    }

    /**
     * A nested holder class gives lazy, thread-safe creation without explicit locking in
     * getInstance.
     */
    private static class SingletonHolder {
        private static final MmiTestManagerImpl INSTANCE = new MmiTestManagerImpl();
    }
}
