/*
 * Calls HIDL services through reflection on HwBinder and HwParcel. callHidlMethod finds the remote
 * binder by name, trying getService with a retry flag first and then without it. It then uses
 * checkHidlService to run a separate IBase transaction and confirm that the service lists the name
 * among its interfaces. After that it builds fresh request and reply parcels with
 * getHwParcelObject and writes the interface token. It hands the request to the caller's action,
 * transacts, and hands the reply to the reply action before releasing it.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.reflect.Constructor;
import java.util.Optional;

/**
 * Hidl util
 *
 */
public class HidlUtil {
    private static final String TAG = "HidlUtil";
    private static final String HIDL_IBASE_CLASSNAME = "android.hidl.base@1.0::IBase";
    /**
     * Transact code sent with the IBase token in checkHidlService; its reply is read with
     * readStringVector and searched for the service name.
     */
    private static final int TRANSACT_CODE_READ_STRING_VECTOR = 256067662;
    private static final String HW_PARCEL_CLASSNAME = "android.os.HwParcel";
    private static final String HW_BINDER_CLASSNAME = "android.os.HwBinder";
    private static final String METHOD_WRITE_INTERFACE_TOKEN = "writeInterfaceToken";
    private static final String METHOD_NAME_TRANSACT = "transact";
    private static final String SERVICE_NAME_DEFAULT = "default";
    private static final String METHOD_VERIFY_SUCCESS = "verifySuccess";
    private static final String METHOD_GET_SERVICE = "getService";
    private static final String METHOD_RELEASE_TEMPORARY_STORAGE = "releaseTemporaryStorage";
    private static final String METHOD_READ_STRING_VECTOR = "readStringVector";
    private static final String METHOD_NAME_RELEASE = "release";

    public static final String METHOD_WRITE_STRING = "writeString";
    public static final String METHOD_WRITE_INT32 = "writeInt32";
    public static final String METHOD_READ_VECTOR = "readInt32Vector";
    public static final String METHOD_READ_STRING = "readString";
    public static final String METHOD_READ_INT32 = "readInt32";

    private HidlUtil() {
    }

    /**
     * parcel action
     */
    public interface ParcelAction<T> {
        void call(T parcel);
    }

    /**
     * Returns true only when both parcels can be built, the interface vector is non-empty, and its
     * string form contains serviceName as a substring.
     */
    private static boolean checkHidlService(Object hwBinder, String serviceName) {
        Optional<Object> parcelQuery = getHwParcelObject();
        Optional<Object> parcelReply = getHwParcelObject();

        if (!parcelQuery.isPresent() || !parcelReply.isPresent()) {
            return false;
        }
        Object hwParcelRequest = parcelQuery.get();
        Object hwParcelReply = parcelReply.get();

        CompatUtils.invokeMethod(METHOD_WRITE_INTERFACE_TOKEN, hwParcelRequest,
                new Object[]{HIDL_IBASE_CLASSNAME});
        CompatUtils.invokeMethod(METHOD_NAME_TRANSACT, hwBinder,
                new Object[]{TRANSACT_CODE_READ_STRING_VECTOR, hwParcelRequest, hwParcelReply, 0});
        CompatUtils.invokeMethod(METHOD_VERIFY_SUCCESS, hwParcelReply, null);
        // The request's temporary storage is freed here, after the transaction and verification,
        // before the reply is read.
        CompatUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE, hwParcelRequest, null);
        Object interfaces = CompatUtils.invokeMethod(METHOD_READ_STRING_VECTOR, hwParcelReply,
                null);
        if (NullUtil.isNull(interfaces) || TextUtils.isEmpty(interfaces.toString())) {
            return false;
        }
        if (!interfaces.toString().contains(serviceName)) {
            Log.e(TAG, serviceName + " not exist!");
            return false;
        }
        return true;
    }

    /**
     * Yields empty when HwParcel or its constructor cannot be found through reflection; otherwise
     * whatever newClassInstance returns, so callers must check presence before use.
     */
    private static Optional<Object> getHwParcelObject() {
        Optional<Class<?>> clzHwParcel = CompatUtils.getDeclaredClass(HW_PARCEL_CLASSNAME);
        if (!clzHwParcel.isPresent()) {
            return Optional.empty();
        }
        Optional<Constructor<?>> constructor = CompatUtils.getClassConstructor(clzHwParcel.get());
        if (!constructor.isPresent()) {
            return Optional.empty();
        }
        return CompatUtils.newClassInstance(constructor.get());
    }

    /**
     * callHidlMethod
     *
     * @param serverName name of the hidl service
     * @param methodId transact code of the method to call
     * @param flag transact flags
     * @param callArgs request and reply actions and the retry option
     * @return 0 on success, -1 on failure
     */
    public static int callHidlMethod(String serverName, int methodId, int flag,
                                     HidlCallArgs callArgs) throws UnsupportedOperationException {
        // Invalid input returns -1 before any reflection is done.
        if (TextUtils.isEmpty(serverName) || NullUtil.isNull(callArgs)) {
            return -1;
        }
        Class<?> clazz = CompatUtils.getDeclaredClass(HW_BINDER_CLASSNAME).orElse(null);
        if (NullUtil.isNull(clazz)) {
            return -1;
        }
        Object hwBinderRemote = null;
        try {
            // The first lookup passes the retry flag; if it throws UnsupportedOperationException
            // or returns null, the two-argument getService below is tried.
            hwBinderRemote = CompatUtils.invokeMethod(METHOD_GET_SERVICE, clazz,
                    new Object[]{serverName, SERVICE_NAME_DEFAULT, callArgs.isNeedRetry()});
        } catch (UnsupportedOperationException e) {
            // falls back to getService with two parameters below
        }
        if (NullUtil.isNull(hwBinderRemote)) {
            hwBinderRemote = CompatUtils.invokeMethod(METHOD_GET_SERVICE, clazz,
                    new Object[]{serverName, SERVICE_NAME_DEFAULT});
        }
        if (NullUtil.isNull(hwBinderRemote)) {
            return -1;
        }
        // Each call runs its own query transaction first; if the service does not list serverName,
        // -1 is returned and neither action is run.
        if (!checkHidlService(hwBinderRemote, serverName)) {
            return -1;
        }
        Object hwParcelRequest = getHwParcelObject().orElse(null);
        Object hwParcelReply = getHwParcelObject().orElse(null);

        if (NullUtil.isNull(hwParcelRequest) || NullUtil.isNull(hwParcelReply)) {
            return -1;
        }
        // The token written here is serverName itself, unlike the IBase name used in
        // checkHidlService.
        CompatUtils.invokeMethod(METHOD_WRITE_INTERFACE_TOKEN, hwParcelRequest,
                new Object[]{serverName});
        ParcelAction<Object> callback = callArgs.getRequestAction();
        if (!NullUtil.isNull(callback)) {
            callback.call(hwParcelRequest);
        }
        // The values returned by transact and verifySuccess are not inspected, so a return of 0
        // means that the binder and both parcels were obtained.
        CompatUtils.invokeMethod(METHOD_NAME_TRANSACT, hwBinderRemote,
                new Object[]{methodId, hwParcelRequest, hwParcelReply, flag});
        CompatUtils.invokeMethod(METHOD_VERIFY_SUCCESS, hwParcelReply, null);
        CompatUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE, hwParcelRequest, null);
        ParcelAction<Object> replyCallback = callArgs.getReplyAction();
        if (!NullUtil.isNull(replyCallback)) {
            // The reply action runs before release below, so it can still read from the parcel.
            replyCallback.call(hwParcelReply);
        }
        // Only the reply parcel is released here; the request's storage was freed right after the
        // transaction.
        CompatUtils.invokeMethod(METHOD_NAME_RELEASE, hwParcelReply, null);
        return 0;
    }

    /**
     * A single mutable Object slot; a lambda used as a ParcelAction cannot reassign a local
     * variable, but it can store a read value here.
     */
    public static class HidlReturn {
        private Object mReturnObj;

        public Object getReturnObj() {
            return mReturnObj;
        }

        public void setReturnObj(Object returnObj) {
            this.mReturnObj = returnObj;
        }
    }
}
