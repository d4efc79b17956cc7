/*
 * Calls methods of HIDL services by reflection on the platform HwBinder and HwParcel classes.
 * callHidlMethod looks the service up by name and confirms through checkHidlService that the
 * service's IBase query reports that name. It then builds a request parcel, lets the caller's
 * request action fill it, transacts, and hands the reply parcel to the caller's reply action
 * before releasing it. Results travel back through HidlReturn holders captured by those actions,
 * and the int return only tells whether every step was reached.
 */
package com.huawei.hwdetectrepair.utils.hidl;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.utils.ReflectUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Optional;

/**
 * supply for HIDL service call
 */
public class HidlUtil {
    private static final String TAG = "HidlUtil";

    /**
     * Interface token for the IBase query in checkHidlService, written in place of the target
     * service's own name.
     */
    private static final String HIDL_IBASE_CLASSNAME = "android.hidl.base@1.0::IBase";
    private static final String HW_PARCEL_CLASSNAME = "android.os.HwParcel";
    private static final String HW_BINDER_CLASSNAME = "android.os.HwBinder";

    private static final String METHOD_RELEASE_TEMPORARY_STORAGE = "releaseTemporaryStorage";
    private static final String METHOD_GET_SERVICE = "getService";
    private static final String METHOD_WRITE_INTERFACE_TOKEN = "writeInterfaceToken";
    private static final String METHOD_NAME_TRANSACT = "transact";
    private static final String METHOD_VERIFY_SUCCESS = "verifySuccess";
    private static final String METHOD_NAME_RELEASE = "release";

    // write method name
    public static final String METHOD_WRITE_INT32 = "writeInt32";
    public static final String METHOD_WRITE_STRING = "writeString";

    // read method name
    public static final String METHOD_READ_INT32 = "readInt32";
    public static final String METHOD_READ_STRING = "readString";
    public static final String METHOD_READ_VECTOR = "readInt32Vector";
    private static final String METHOD_READ_STRING_VECTOR = "readStringVector";

    /**
     * Sent to the service's IBase in checkHidlService; the reply is then read as a string vector.
     */
    private static final int TRANSACT_CODE_READ_STRING_VECTOR = 0x0F43484E;

    /**
     * Instance name passed to getService in both lookup attempts.
     */
    private static final String SERVICE_NAME_DEFAULT = "default";

    private HidlUtil() {
    }

    /**
     * Uses its own request and reply parcel pair, separate from those used by callHidlMethod. It
     * transacts the IBase query and reads a string vector from the reply. The test is a substring
     * match on the vector's toString form, so any listed entry that contains serviceName passes. A
     * null or empty result fails.
     */
    private static boolean checkHidlService(Optional<Object> hwBinderObj,
            String serviceName) {
        if (!hwBinderObj.isPresent()) {
            return false;
        }

        Optional<Object> requestParcelObj = getHwParcelObject();
        Optional<Object> replyParcelObj = getHwParcelObject();
        if (!requestParcelObj.isPresent() || !replyParcelObj.isPresent()) {
            return false;
        }

        Object requestParcel = requestParcelObj.get();
        Object replyParcel = replyParcelObj.get();

        ReflectUtils
                .invokeMethod(METHOD_WRITE_INTERFACE_TOKEN, requestParcel,
                        Arrays.asList(HIDL_IBASE_CLASSNAME));

        ReflectUtils
                .invokeMethod(METHOD_NAME_TRANSACT, hwBinderObj.get(),
                        Arrays.asList(TRANSACT_CODE_READ_STRING_VECTOR,
                                requestParcel, replyParcel, 0));
        // verifySuccess and releaseTemporaryStorage run before the reply is read, the same order
        // that callHidlMethod follows.
        ReflectUtils.invokeMethod(METHOD_VERIFY_SUCCESS, replyParcel, null);

        ReflectUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE,
                requestParcel, null);

        Object serviceObj = ReflectUtils
                .invokeMethod(METHOD_READ_STRING_VECTOR, replyParcel, null).orElse(null);
        if (NullUtil.isNull(serviceObj) || TextUtils.isEmpty(serviceObj.toString())) {
            return false;
        }

        if (!serviceObj.toString().contains(serviceName)) {
            Log.e(TAG, serviceName + " not exist!");
            return false;
        }

        return true;
    }

    /**
     * Loads HwParcel by name and calls its public no-argument constructor. A missing class or any
     * reflection failure gives an empty Optional instead of an exception.
     */
    private static Optional<Object> getHwParcelObject() {
        return ReflectUtils.getClass(HW_PARCEL_CLASSNAME)
                .flatMap(tempClass -> {
                    try {
                        return Optional
                                .ofNullable(tempClass.getConstructor().newInstance());
                    } catch (NoSuchMethodException | IllegalAccessException
                            | InstantiationException | InvocationTargetException e) {
                        Log.e(TAG, "get instance of HwParcelObject fail");
                        return Optional.empty();
                    }
                });
    }

    /**
     * call hidl method
     *
     * @param hidlName name of hidl interface
     * @param code code
     * @param flag flag 0:in call 1：oneway
     * @param args  request/reply arguments
     * @return 0:success -1:fail
     */
    public static int callHidlMethod(String hidlName, int code, int flag,
            HidlCallArgs args) throws UnsupportedOperationException {
        if (TextUtils.isEmpty(hidlName) || NullUtil.isNull(args)) {
            return -1;
        }

        Class<?> hwBinderClass = ReflectUtils.getClass(HW_BINDER_CLASSNAME)
                .orElse(null);
        if (NullUtil.isNull(hwBinderClass)) {
            return -1;
        }

        Optional<Object> hidlBinderObj;

        // getService is tried first with the retry flag. If that throws
        // UnsupportedOperationException or returns nothing, the two-argument form is tried. Only
        // when that also comes back empty does the call return -1.
        try {
            hidlBinderObj = ReflectUtils.invokeMethod(METHOD_GET_SERVICE,
                    hwBinderClass,
                    Arrays.asList(hidlName, SERVICE_NAME_DEFAULT, args.isNeedRetry()));
        } catch (UnsupportedOperationException exception) {
            hidlBinderObj = Optional.empty();
        }

        if (!hidlBinderObj.isPresent()) {
            hidlBinderObj = ReflectUtils
                    .invokeMethod(METHOD_GET_SERVICE, hwBinderClass,
                            Arrays.asList(hidlName, SERVICE_NAME_DEFAULT));

            if (!hidlBinderObj.isPresent()) {
                return -1;
            }
        }

        if (!checkHidlService(hidlBinderObj, hidlName)) {
            return -1;
        }

        // Fresh parcels are created for each call, so nothing from the parcels used in
        // checkHidlService carries over.
        Object requestParcel = getHwParcelObject().orElse(null);
        Object replyParcel = getHwParcelObject().orElse(null);
        if (NullUtil.isNull(requestParcel) || NullUtil.isNull(replyParcel)) {
            return -1;
        }

        // The interface token must come before the caller's payload, which is why the request
        // action runs only after it.
        ReflectUtils
                .invokeMethod(METHOD_WRITE_INTERFACE_TOKEN, requestParcel,
                        Arrays.asList(hidlName));

        ParcelAction<Object> requestAction = args.getRequestAction();
        if (!NullUtil.isNull(requestAction)) {
            requestAction.call(requestParcel);
        }

        ReflectUtils
                .invokeMethod(METHOD_NAME_TRANSACT, hidlBinderObj.get(),
                        Arrays.asList(code, requestParcel, replyParcel, flag));
        ReflectUtils.invokeMethod(METHOD_VERIFY_SUCCESS, replyParcel, null);

        ReflectUtils.invokeMethod(METHOD_RELEASE_TEMPORARY_STORAGE,
                requestParcel, null);
        // Runs after verifySuccess and before the reply parcel is released. On any earlier -1
        // return it never runs, so a caller's HidlReturn holder keeps its initial null.
        ParcelAction<Object> replyAction = args.getReplyAction();
        if (!NullUtil.isNull(replyAction)) {
            replyAction.call(replyParcel);
        }

        ReflectUtils.invokeMethod(METHOD_NAME_RELEASE, replyParcel, null);
        return 0;
    }

    /**
     * interface action with hwbinder
     *
     * @param <T> data type of hwbinder request/reply
     */
    public interface ParcelAction<T> {
        /**
         * call hidl api
         *
         * @param hidlArg arguments of hidl call
         */
        void call(T hidlArg);
    }

    /**
     * hidl return
     *
     * @param <T> data type of return
     */
    public static class HidlReturn<T> {
        /**
         * A lambda can only capture effectively final locals, so this mutable holder carries a
         * value out of it. It stays null until setReturnObj is called.
         */
        private T mReturnObj;

        public T getReturnObj() {
            return mReturnObj;
        }

        public void setReturnObj(T returnObj) {
            this.mReturnObj = returnObj;
        }
    }
}
