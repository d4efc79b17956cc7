/*
 * Starts a service for the owner user through reflection. The Context.startServiceAsUser(Intent,
 * UserHandle) method is looked up once when the class loads, and the static UserHandle.OWNER
 * field, read through ReflectionUtils, supplies the user argument.
 */
package com.huawei.hwdetectrepair.commonlibrary.utils;

import android.content.Intent;
import android.os.UserHandle;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

/**
 * Reflection util class.
 *
 */
public class RefStartServiceUtil {

    private static final String TAG = "RefStartServiceUtil";

    private static final String METHOD_NAME_START_SERVICE_AS_USER = "startServiceAsUser";

    private static final String FILED_NAME_OWNER = "OWNER";

    private static final String CLASS_NAME_CONTEXT = "android.content.Context";

    private static final String CLASS_NAME_USER_HANDLE = "android.os.UserHandle";

    /**
     * Resolved once at class load; if the class or the method is not found this stays null and
     * every later invoke call does nothing.
     */
    private static final Method METHOD_START_SERVICE_ASUSER = ReflectionUtils.getMethod(
            ReflectionUtils.getClass(CLASS_NAME_CONTEXT).orElse(null),
            METHOD_NAME_START_SERVICE_AS_USER, Intent.class, UserHandle.class).orElse(null);

    private RefStartServiceUtil() {
    }


    /**
     * start service as a user by reflection.
     * @param obj object, receiving parameters
     * @param intent Intent for start service.
     */
    public static void startServiceAsUserReflect(Object obj, Intent intent) {
        // obj is the object the method runs on, so it should be a Context; when the owner cannot
        // be read, null is passed as the user.
        ReflectionUtils.invoke(obj, METHOD_START_SERVICE_ASUSER, new Object[]{intent, getOwner().orElse(null)});
    }

    public static Optional<UserHandle> getOwner() {
        try {
            Field ownerField = ReflectionUtils.getDeclaredField(ReflectionUtils.getClass(
                    CLASS_NAME_USER_HANDLE).orElse(null), FILED_NAME_OWNER).orElse(null);
            if (ownerField != null) {
                // OWNER is static, so the field is read with a null receiver and the value goes
                // through Utils.safeTypeConvert to give a UserHandle Optional.
                return Utils.safeTypeConvert(ownerField.get(null), UserHandle.class);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "occur illegal access error.");
        }

        // Reached when the field is not found or access is refused, so callers get an empty
        // Optional.
        Log.e(TAG, "cannot get the owner.");
        return Optional.empty();
    }
}
