/*
 * Reads camera serial numbers, camera position IDs and camera status from a HIDL camera factory
 * service, and writes OEM info key/value pairs through it. Each private Impl method builds a
 * HidlCallArgs with a request action, which writes the arguments in a fixed order, and a reply
 * action, which reads a leading int32 status before any payload. HidlUtil.callHidlMethod runs the
 * transaction, and the code treats a return of 0 as success. The reply lambdas cannot assign
 * locals, so they pass results out through a HidlUtil.HidlReturn holder or a captured list. Each
 * public wrapper catches ClassCastException and UnsupportedOperationException and maps them to an
 * empty or -1 result.
 */
package com.huawei.detectrepair.detectionengine.utils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Camera Native Util
 */
public class CamNativeUtil {
    private static final String TAG = "CamNativeUtil";
    /**
     * HIDL interface descriptor in package@version::interface form; every call in this class
     * targets it.
     */
    private static final String CAMERA_SERVICE_NAME = "vendor.huawei.hardware.camera.factory@1.1::ICameraFactory";
    /**
     * Each transaction code selects one service method. The request writes and reply reads in the
     * matching Impl must follow that method's argument and result layout.
     */
    private static final int GET_CAMERA_ID_LIST_TRANS_ID = 0x5;
    private static final int GET_CAMERA_SN_TRANS_ID = 0x6;
    private static final int GET_CAMERA_STATUS_TRANS_ID = 0x7;
    private static final int WRITE_CAMERA_OEMINFO_TRANS_ID = 0x8;
    /**
     * Used only as the initial capacity of the position-ID lists.
     */
    private static final int DEFAULT_SIZE = 4;
    /**
     * Returned whenever the transaction or its status read does not succeed.
     */
    private static final int FAULT_RETURN = -1;

    private CamNativeUtil() {
    }

    /**
     * The request writes clientId and then devId. The string is read only after the leading status
     * reads as 0. Any failure gives "" rather than null.
     */
    private static String getCameraSnImpl(int clientId, int devId) {
        HidlCallArgs hci = new HidlCallArgs();
        hci.setRequestAction((requester) -> {
            CompatUtils.invokeMethod("writeInt32", requester, clientId);
            CompatUtils.invokeMethod("writeInt32", requester, devId);
        });
        // Holder that carries the reply value out of the lambda to the check below.
        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        hci.setReplyAction((reply) -> {
            Object retcode = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            if (retcode instanceof Integer && ((int) retcode) == 0) {
                hidlReturn.setReturnObj(CompatUtils.invokeMethod("readString", reply, (Object[]) null));
            }
        });
        // Two conditions must both hold: the call itself returned 0, and the reply stored a
        // String. A non-zero status leaves the holder unset, so the method falls through to "".
        if (HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, GET_CAMERA_SN_TRANS_ID, 0, hci) == 0) {
            if (hidlReturn.getReturnObj() instanceof String) {
                return hidlReturn.getReturnObj().toString();
            }
        }
        return "";
    }

    /**
     * There is no request action, so the call sends no arguments. The reply fills the captured
     * list only when the status is 0 and the vector comes back as an ArrayList.
     */
    private static List<Integer> getCameraPositionIdsImpl() {
        HidlCallArgs hci = new HidlCallArgs();
        List<Integer> positionIds = new ArrayList<>(DEFAULT_SIZE);
        hci.setReplyAction((reply) -> {
            Object retcode = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            if (retcode instanceof Integer && ((int) retcode) == 0) {
                Object returnList = CompatUtils.invokeMethod("readInt32Vector", reply, (Object[]) null);
                if (returnList instanceof ArrayList<?>) {
                    positionIds.addAll((ArrayList<Integer>) returnList);
                }
            }
        });
        // The call's return code is ignored. A failed call returns the list still empty, so
        // callers see it the same way as a device with no cameras.
        HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, GET_CAMERA_ID_LIST_TRANS_ID, 0, hci);
        return positionIds;
    }

    /**
     * The second int32 of the reply is the status value. A non-zero or non-Integer leading status
     * stores FAULT_RETURN instead.
     */
    private static int getCameraStatusImpl(int clientId, int cameraId) {
        HidlCallArgs hci = new HidlCallArgs();
        hci.setRequestAction((requester) -> {
            CompatUtils.invokeMethod("writeInt32", requester, clientId);
            CompatUtils.invokeMethod("writeInt32", requester, cameraId);
        });
        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        hci.setReplyAction((reply) -> {
            Object retcode = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            if (retcode instanceof Integer && ((int) retcode) == 0) {
                hidlReturn.setReturnObj(CompatUtils.invokeMethod("readInt32", reply, (Object[]) null));
            } else {
                hidlReturn.setReturnObj(FAULT_RETURN);
            }
        });
        if (HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, GET_CAMERA_STATUS_TRANS_ID, 0, hci) == 0) {
            // The cast unboxes whatever the reply stored. A non-Integer value throws
            // ClassCastException, which getCameraStatus catches and turns into -1.
            return (int) hidlReturn.getReturnObj();
        }
        return FAULT_RETURN;
    }

    /**
     * Arguments are written as clientId, type, key, value in that order. The result is the
     * service's own leading int32 status, passed through as-is.
     */
    private static int writeCameraOeminfoImpl(int clientId, int type, String key, String value) {
        HidlCallArgs hci = new HidlCallArgs();
        hci.setRequestAction((requester) -> {
            CompatUtils.invokeMethod("writeInt32", requester, clientId);
            CompatUtils.invokeMethod("writeInt32", requester, type);
            CompatUtils.invokeMethod("writeString", requester, key);
            CompatUtils.invokeMethod("writeString", requester, value);
        });

        HidlUtil.HidlReturn hidlReturn = new HidlUtil.HidlReturn();
        hci.setReplyAction((reply) -> {
            Object retCode = CompatUtils.invokeMethod("readInt32", reply, (Object[]) null);
            // Any Integer status, zero or not, is returned unchanged. Only a non-Integer read
            // becomes FAULT_RETURN.
            if (retCode instanceof Integer) {
                hidlReturn.setReturnObj(retCode);
            } else {
                hidlReturn.setReturnObj(FAULT_RETURN);
            }
        });
        if (HidlUtil.callHidlMethod(CAMERA_SERVICE_NAME, WRITE_CAMERA_OEMINFO_TRANS_ID, 0, hci) == 0) {
            return (int) hidlReturn.getReturnObj();
        }
        return FAULT_RETURN;
    }

    /**
     * getCameraSn
     *
     * @param clientId clientId
     * @param devId devId
     * @return Sn
     */
    public static Optional<String> getCameraSn(int clientId, int devId) {
        try {
            // The Impl returns "" on failure, so this Optional holds an empty string in that case.
            // Optional.empty() comes only from the caught exceptions.
            return Optional.ofNullable(getCameraSnImpl(clientId, devId));
        } catch (ClassCastException | UnsupportedOperationException err) {
            Log.e(TAG, "invoke getCameraSnImpl failed");
            return Optional.empty();
        }
    }

    /**
     * getCameraPositionIds
     *
     * @return postionids
     */
    public static List<Integer> getCameraPositionIds() {
        try {
            return getCameraPositionIdsImpl();
        } catch (ClassCastException | UnsupportedOperationException err) {
            Log.e(TAG, "invoke getCameraPositionIdsImpl failed");
            // A fresh empty list, matching what a failed call returns.
            return new ArrayList<>(DEFAULT_SIZE);
        }
    }

    /**
     * getCameraStatus
     *
     * @param clientId clientId
     * @param cameraId cameraId
     * @return status
     */
    public static int getCameraStatus(int clientId, int cameraId) {
        try {
            return getCameraStatusImpl(clientId, cameraId);
        } catch (ClassCastException | UnsupportedOperationException err) {
            Log.e(TAG, "invoke getCameraStatusImpl failed");
            // Same value as FAULT_RETURN.
            return -1;
        }
    }

    /**
     * writeCameraOeminfo
     *
     * @param clientId clientId
     * @param type    type
     * @param key     oem info key
     * @param value   oem info value
     * @return status
     */
    public static int writeCameraOeminfo(int clientId, int type, String key, String value) {
        try {
            return writeCameraOeminfoImpl(clientId, type, key, value);
        } catch (ClassCastException | UnsupportedOperationException err) {
            Log.e(TAG, "invoke writeCameraOeminfoImpl failed");
            // Same value as FAULT_RETURN.
            return -1;
        }
    }
}
