/*
 * Runs the factory fingerprint self-test through one of two stacks, picked once in the constructor
 * from the EMUI SDK level. Below level 26 it goes through an AuthenticationManager that the caller
 * must open with openAuthenticationManager before calling mmiFingerprintTest and free with
 * releaseAuthenticationManager afterwards. At level 26 and above it reflectively builds a
 * FingerprintManagerEx, keeps it for later calls, and calls its mmiFingerprintTest method. Each
 * failure path returns -1 instead of throwing. setFingerHbmMode reaches the same vendor class
 * through reflection but builds its own instance on every call.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ReflectionUtils;
import com.huawei.securitymgr.AuthenticationManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.NoSuchElementException;

public class FingerprintTestManager {
    private static final int EMUI_SDK_HIGH_LEVEL = 26;
    private static final int FINGERPRINT_TEST_ERR_FAIL = -1;
    private static final String TAG = "FingerprintTestManager";
    private static final String METHOD_MMI_FINGERPRINT_TEST = "mmiFingerprintTest";
    private static final String CLASS_FINGERPRINT_MANAGER_EX =
            "huawei.android.hardware.fingerprint.FingerprintManagerEx";
    private static final String SET_FINGER_MODE = "setFpHbmMode";

    private AuthenticationManager mAuthenticationManager;
    private Object mFpManagerEx;
    private boolean mIsEmuiSdkHighLevel;

    /**
     * The SDK level is read once here, so every later call in this object takes the same branch.
     */
    public FingerprintTestManager() {
        mIsEmuiSdkHighLevel = isEmuiSdkHighLevel();
    }

    public int mmiFingerprintTest(Context context, int testItem) {
        if (mIsEmuiSdkHighLevel) {
            return mmiFingerprintTestHighLevel(context, testItem);
        } else {
            return mmiFingerprintTestLowLevel(testItem);
        }
    }

    /**
     * Needs a manager left by a successful openAuthenticationManager call; without one, the result
     * is -1.
     */
    private int mmiFingerprintTestLowLevel(int type) {
        if (mAuthenticationManager == null) {
            Log.e(TAG, "mmiFingerprintTestLowLevel null error");
            return FINGERPRINT_TEST_ERR_FAIL;
        }
        try {
            return mAuthenticationManager.mmiFingerprintTest(type);
        } catch (NoSuchMethodError error) {
            Log.e(TAG, "mmiFingerprintTestLowLevel NoSuchMethodError");
            return FINGERPRINT_TEST_ERR_FAIL;
        }
    }

    /**
     * The FingerprintManagerEx instance is made on the first call and kept in mFpManagerEx, so
     * later calls reuse the context from that first call. If the class or its (Context)
     * constructor cannot be resolved, the field stays null and creation is tried again on the next
     * call.
     */
    private int mmiFingerprintTestHighLevel(Context context, int type) {
        if (context == null) {
            Log.e(TAG, "mmiFingerprintTestHighLevel context null");
            return FINGERPRINT_TEST_ERR_FAIL;
        }
        try {
            if (mFpManagerEx == null) {
                Constructor<?> constructor =
                        CompatUtils.getConstructor(CompatUtils.getClass(CLASS_FINGERPRINT_MANAGER_EX)
                                .orElse(null), Context.class).orElse(null);
                mFpManagerEx = CompatUtils.newInstance(constructor, context).orElse(null);
            }
            Object result = CompatUtils.invokeMethod(METHOD_MMI_FINGERPRINT_TEST, mFpManagerEx,
                    type, null);
            // A non-Integer or null result from the reflective call falls through to -1, the same
            // code used for exceptions.
            if (result instanceof Integer) {
                Log.i(TAG, "mmiFingerprintTestHighLevel testResult = " + result);
                return (Integer) result;
            }
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "mmiFingerprintTestHighLevel UnsupportedOperationException");
            return FINGERPRINT_TEST_ERR_FAIL;
        }
        return FINGERPRINT_TEST_ERR_FAIL;
    }

    /**
     * On the high-level path no manager is needed, so this clears the field and reports success.
     * On the low-level path it returns false when AuthenticationManager.open throws
     * NoSuchMethodError or returns null.
     */
    public boolean openAuthenticationManager(int type) {
        if (mIsEmuiSdkHighLevel) {
            mAuthenticationManager = null;
            return true;
        }
        try {
            mAuthenticationManager = AuthenticationManager.open(type);
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "openAuthenticationManager NoSuchMethodError");
        }
        if (mAuthenticationManager == null) {
            Log.e(TAG, "openAuthenticationManager null error");
            return false;
        }
        return true;
    }

    /**
     * Errors from release are only logged, so teardown never throws to the caller.
     */
    public void releaseAuthenticationManager() {
        if (mIsEmuiSdkHighLevel) {
            mAuthenticationManager = null;
            return;
        }
        if (mAuthenticationManager != null) {
            try {
                mAuthenticationManager.release();
            } catch (NoSuchElementException except) {
                Log.e(TAG, "release AuthenticationManager NoSuchElementException");
            } catch (NoSuchMethodError error) {
                Log.e(TAG, "release AuthenticationManager NoSuchMethodError");
            }
        }
    }

    /**
     * Example: an SDK value of 25 picks the AuthenticationManager path and 26 picks the reflective
     * FingerprintManagerEx path.
     */
    private boolean isEmuiSdkHighLevel() {
        int sdkInt = Utils.getEmuiSdkInt();
        Log.i(TAG, "sdkInt = " + sdkInt);
        return sdkInt >= EMUI_SDK_HIGH_LEVEL;
    }

    /**
     * set fingerprint HBM mode
     *
     * @param context context
     * @param mode mode
     */
    public void setFingerHbmMode(Context context, int mode) {
        // The method and the instance are resolved independently on each call, through
        // ReflectionUtils and CompatUtils. The cached mFpManagerEx is not used here.
        Class cls = ReflectionUtils.getClass(CLASS_FINGERPRINT_MANAGER_EX).orElse(null);
        Method method = ReflectionUtils.getMethod(cls, SET_FINGER_MODE, int.class).orElse(null);
        Object fpMgrEx = CompatUtils.newInstance(CompatUtils.getConstructor(
                CompatUtils.getClass(CLASS_FINGERPRINT_MANAGER_EX).orElse(null), Context.class)
                .orElse(null), context).orElse(null);
        ReflectionUtils.invoke(fpMgrEx, method, mode);
    }
}
