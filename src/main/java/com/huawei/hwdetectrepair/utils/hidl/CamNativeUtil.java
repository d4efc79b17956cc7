/*
 * Reads camera position ids, serial numbers and status codes from the camera factory HIDL service,
 * and writes two axis strings to it, each through one HidlUtil.callHidlMethod transaction. Each
 * private Impl method fills a HidlCallArgs with two actions. The request action writes its int and
 * string arguments into the request parcel in order. The reply action reads the reply, which for
 * the three readers starts with an int status word, and reads the payload only when that word is
 * 0. Results leave the reply lambda through a captured list or a HidlReturn holder. The public
 * wrappers turn ClassCastException or UnsupportedOperationException into an empty list, an empty
 * Optional or -1.
 */
package com.huawei.hwdetectrepair.utils.hidl;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * CamNative Util to calling method of camera vendor's dynamic so
 *
 */
public class CamNativeUtil {
    private static final String TAG = "CamNativeUtil";
    /**
     * Transaction codes passed as the code argument of callHidlMethod; each must match the request
     * and reply layout used by the method that sends it.
     */
    private static final int GET_CAMERA_ID_LIST_TRANS_ID = 5;
    private static final int GET_CAMERA_SN_TRANS_ID = 6;
    private static final int GET_CAMERA_STATUS_TRANS_ID = 7;
    private static final int WRITE_CAMERA_OEMINFO_TRANS_ID = 8;

    private static final int DEFAULT_SIZE = 4;
    /**
     * Covers every failure here: a failed callHidlMethod, a nonzero reply status word, an
     * unreadable value, or one of the caught exceptions.
     */
    private static final int FAULT_RETURN = -1;
    /**
     * Used both to look up the service and as the interface token written ahead of each request
     * payload.
     */
    private static final String CAMERA_SERVICE_NAME = "vendor.huawei.hardware.camera.factory@1.1::ICameraFactory";

    private CamNativeUtil() {
    }

    /**
     * Sends no request payload. Only a reply status of 0 leads to reading the int32 vector, whose
     * elements are appended to the list captured by the lambda. The list exists before the call
     * and the callHidlMethod result is ignored, so any failure yields an empty list, never null.
     */
    private static List<Integer> getCameraPositionIdsImpl() {
        HidlCallArgs hidlArgs = new HidlCallArgs();

        List<Integer> cameraPositionIds = new ArrayList<>(DEFAULT_SIZE);
        hidlArgs.setReplyAction(reply -> {
            Object customResultObj = CompatUtils.invokeMethod(HidlUtil.METHOD_READ_INT32, reply, (Object[]) null);
            if ((customResultObj instanceof Integer) && (Integer) customResultObj == 0) {
                Object cameraIdsObj = CompatUtils.invokeMethod(HidlUtil.METHOD_READ_VECTOR, reply, (Object[]) null);
                if (cameraIdsObj instanceof ArrayList) {
                    cameraPositionIds.addAll((ArrayList<Integer>) cameraIdsObj);
                }
            }
        });

        HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, GET_CAMERA_ID_LIST_TRANS_ID,
                0, hidlArgs);

        return cameraPositionIds;
    }

    /**
     * Writes cameraId then cameraType as two int32 values. Returns the serial from the reply, or
     * null when the status word was nonzero or the value was not a String. Returns "" when
     * callHidlMethod gave -1 before the reply was read.
     */
    private static String getCameraSnImpl(int cameraId, int cameraType) {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(request -> {
            CompatUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request, cameraId);
            CompatUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request, cameraType);
        });

        HidlUtil.HidlReturn<String> hidlReturn = new HidlUtil.HidlReturn<>();
        hidlArgs.setReplyAction(reply -> {
            Object customResultObj = CompatUtils.invokeMethod(HidlUtil.METHOD_READ_INT32, reply, (Object[]) null);
            if ((customResultObj instanceof Integer) && (Integer) customResultObj == 0) {
                Object cameraSnObj = CompatUtils.invokeMethod(HidlUtil.METHOD_READ_STRING, reply, (Object[]) null);
                if (cameraSnObj instanceof String) {
                    hidlReturn.setReturnObj((String) cameraSnObj);
                }
            }
        });

        if (HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, GET_CAMERA_SN_TRANS_ID,
                0, hidlArgs) == 0) {
            return hidlReturn.getReturnObj();
        } else {
            return "";
        }
    }

    /**
     * Uses the same request layout as getCameraSnImpl. The reply action stores a value on every
     * path, -1 on a nonzero status or a non-Integer read. So when callHidlMethod returns 0 the
     * holder is set and unboxing it succeeds.
     */
    private static int getCameraStatusImpl(int cameraId, int cameraType) {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(request -> {
            CompatUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request, cameraId);
            CompatUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request, cameraType);
        });

        HidlUtil.HidlReturn<Integer> hidlReturn = new HidlUtil.HidlReturn<>();
        hidlArgs.setReplyAction(reply -> {
            Object customResultObj = CompatUtils.invokeMethod(HidlUtil.METHOD_READ_INT32, reply, (Object[]) null);
            if ((customResultObj instanceof Integer) && (Integer) customResultObj == 0) {
                Object statusObj = CompatUtils.invokeMethod(HidlUtil.METHOD_READ_INT32, reply, (Object[]) null);
                if (statusObj instanceof Integer) {
                    hidlReturn.setReturnObj((Integer) statusObj);
                } else {
                    hidlReturn.setReturnObj(FAULT_RETURN);
                }
            } else {
                hidlReturn.setReturnObj(FAULT_RETURN);
            }
        });

        if (HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, GET_CAMERA_STATUS_TRANS_ID,
                0, hidlArgs) == 0) {
            return hidlReturn.getReturnObj();
        } else {
            return FAULT_RETURN;
        }
    }

    /**
     * Writes cameraId, cameraType, leftAxis and rightAxis in that order. Unlike the readers, the
     * reply's first int32 is itself the result code, with no separate status word. A value that is
     * not an Integer becomes -1.
     */
    private static int writeCameraOeminfoImpl(int cameraId, int cameraType,
        String leftAxis, String rightAxis) {
        HidlCallArgs hidlArgs = new HidlCallArgs();
        hidlArgs.setRequestAction(request -> {
            CompatUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request, cameraId);
            CompatUtils.invokeMethod(HidlUtil.METHOD_WRITE_INT32, request, cameraType);
            CompatUtils.invokeMethod(HidlUtil.METHOD_WRITE_STRING, request, leftAxis);
            CompatUtils.invokeMethod(HidlUtil.METHOD_WRITE_STRING, request, rightAxis);
        });

        HidlUtil.HidlReturn<Integer> hidlReturn = new HidlUtil.HidlReturn<>();
        hidlArgs.setReplyAction(reply -> {
            Object result = CompatUtils.invokeMethod(HidlUtil.METHOD_READ_INT32, reply, (Object[]) null);
            if (result instanceof Integer) {
                hidlReturn.setReturnObj((Integer) result);
            } else {
                hidlReturn.setReturnObj(FAULT_RETURN);
            }
        });

        if (HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, WRITE_CAMERA_OEMINFO_TRANS_ID,
                0, hidlArgs) == 0) {
            return hidlReturn.getReturnObj();
        } else {
            return FAULT_RETURN;
        }
    }

    /**
     * get camera position id list by calling dynamic library method
     *
     * @return camera position id list
     */
    public static List<Integer> getCameraPositionIds() {
        try {
            // Yields a list on every path: empty when the service gave no ids, the call failed, or
            // an exception was caught.
            return getCameraPositionIdsImpl();
        } catch (ClassCastException | UnsupportedOperationException e) {
            Log.e(TAG, "invoke getCameraPositionIdsImpl failed");
            return Collections.emptyList();
        }
    }

    /**
     * get camera sn by calling dynamic library method
     *
     * @param cameraId unique number of camera
     * @param cameraType type of camera
     * @return Optional of camera sn,maybe optional empty
     */
    public static Optional<String> getCameraSn(int cameraId, int cameraType) {
        try {
            // Optional.ofNullable turns the null left by a nonzero reply status into an empty
            // Optional. A failed callHidlMethod instead yields an Optional holding the empty
            // string.
            return Optional.ofNullable(getCameraSnImpl(cameraId, cameraType));
        } catch (ClassCastException | UnsupportedOperationException e) {
            Log.e(TAG, "invoke getCameraSnImpl failed");
            return Optional.empty();
        }
    }

    /**
     * get camera status by calling dynamic library method
     *
     * @param cameraId unique number of camera
     * @param cameraType type of camera
     * @return camera status code, -1 means invoke failed
     */
    public static int getCameraStatus(int cameraId, int cameraType) {
        try {
            return getCameraStatusImpl(cameraId, cameraType);
        } catch (ClassCastException | UnsupportedOperationException e) {
            Log.e(TAG, "invoke getCameraStatusImpl failed");
            return FAULT_RETURN;
        }
    }

    /**
     * write camera oeminfo by calling dynamic library method
     *
     * @param cameraId unique number of camera
     * @param cameraType type of camera
     * @param leftAxis left gyroscope axis result
     * @param rightAxis right gyroscope axis result
     * @return result code of the write, -1 means invoke failed
     */
    public static int writeCameraOeminfo(int cameraId, int cameraType,
        String leftAxis, String rightAxis) {
        try {
            // A -1 may be the service's own result code as well as a failed call.
            return writeCameraOeminfoImpl(cameraId, cameraType, leftAxis, rightAxis);
        } catch (ClassCastException | UnsupportedOperationException e) {
            Log.e(TAG, "invoke writeCameraOeminfoImpl failed");
            return FAULT_RETURN;
        }
    }
}
