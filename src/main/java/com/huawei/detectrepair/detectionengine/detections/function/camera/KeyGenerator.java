/*
 * Builds camera2 metadata key objects for camera characteristics, capture requests and capture
 * results by calling, through reflection, each key class's constructor that takes a name and a
 * value type. A static initializer looks up and opens the three constructors once, in a fixed
 * order, and stores them in static fields that the three public factories share. Each factory
 * checks that its constructor was found, invokes it, checks the type of the object it gets back
 * and returns it in an Optional. On any failure it logs and returns empty instead of throwing.
 */
package com.huawei.detectrepair.detectionengine.detections.function.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

/**
 * Creates camera2 metadata keys through their hidden constructors.
 */
public class KeyGenerator {
    private static final String TAG = "KeyGenerator";
    private static final String CHARACTERISTICS_KEY = "android.hardware.camera2.CameraCharacteristics$Key";
    private static final String CAPTURE_REQUEST_KEY = "android.hardware.camera2.CaptureRequest$Key";
    private static final String CAPTURE_RESULT_KEY = "android.hardware.camera2.CaptureResult$Key";
    /**
     * Each constructor stays null when its lookup in the static block fails or is never reached;
     * the factories test for null before using it.
     */
    private static Constructor characteristicsConstructor;
    private static Constructor captureRequestConstructor;
    private static Constructor captureResultConstructor;

    static {
        // The lookups run in sequence inside one try block, so a failure on one class skips the
        // classes after it while constructors already found stay set; for example, a missing
        // request key class leaves the characteristics constructor usable and the request and
        // result constructors null.
        try {
            Class<?> characteristicsKey = Class.forName(CHARACTERISTICS_KEY);
            characteristicsConstructor = characteristicsKey.getDeclaredConstructor(String.class, Class.class);
            // Opening access lets newInstance call the constructor even when it is not public.
            characteristicsConstructor.setAccessible(true);
            
            Class<?> requestKey = Class.forName(CAPTURE_REQUEST_KEY);
            captureRequestConstructor = requestKey.getDeclaredConstructor(String.class, Class.class);
            captureRequestConstructor.setAccessible(true);

            Class<?> resultKey = Class.forName(CAPTURE_RESULT_KEY);
            captureResultConstructor = resultKey.getDeclaredConstructor(String.class, Class.class);
            captureResultConstructor.setAccessible(true);
        } catch (ExceptionInInitializerError error) {
            // ExceptionInInitializerError must be caught before LinkageError, its superclass; the
            // reverse order would not compile.
            Log.e(TAG, "KeyGenerator ExceptionInInitializerError");
        } catch (LinkageError linkageError) {
            Log.e(TAG, "KeyGenerator LinkageError");
        } catch (ClassNotFoundException classNotFound) {
            Log.e(TAG, "KeyGenerator ClassNotFoundException");
        } catch (NoSuchMethodException noSuchMethod) {
            Log.e(TAG, "KeyGenerator NoSuchMethodException");
        } catch (SecurityException securityException) {
            Log.e(TAG, "KeyGenerator SecurityException");
        }
    }

    /**
     * Only static members are used, so creating instances is blocked.
     */
    private KeyGenerator() {
    }

    /**
     * 生成CameraCharacteristics.Key成功时返回结果，失败时返回空
     */
    public static Optional<CameraCharacteristics.Key> generateCharacteristicsKey(String key, Class type){
        // Starting from null makes every failed path end in Optional.empty(): a missing
        // constructor, a caught exception, or an object of another type.
        CameraCharacteristics.Key result = null;
        if (characteristicsConstructor != null) {
            try {
                // The name and type go straight to the key constructor; an exception thrown inside
                // that constructor reaches here wrapped in InvocationTargetException.
                Object object = characteristicsConstructor.newInstance(key, type);
                if (object instanceof CameraCharacteristics.Key) {
                    result = (CameraCharacteristics.Key) object;
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "generateCharacteristicsKey IllegalAccessException");
            } catch (IllegalArgumentException illegal) {
                Log.e(TAG, "generateCharacteristicsKey IllegalArgumentException");
            } catch (InstantiationException instantiation) {
                Log.e(TAG, "generateCharacteristicsKey InstantiationException");
            } catch (InvocationTargetException target) {
                Log.e(TAG, "generateCharacteristicsKey InvocationTargetException");
            } catch (ExceptionInInitializerError error) {
                Log.e(TAG, "generateCharacteristicsKey ExceptionInInitializerError");
            }
        }
        return Optional.ofNullable(result);
    }

    /**
     * 生成CaptureRequest.Key成功时返回结果，失败时返回空
     */
    public static Optional<CaptureRequest.Key> generateCaptureRequestKey(String key, Class type) {
        // Same steps as generateCharacteristicsKey, using the capture request constructor.
        CaptureRequest.Key result = null;
        if (captureRequestConstructor != null) {
            try {
                Object object = captureRequestConstructor.newInstance(key, type);
                if (object instanceof CaptureRequest.Key) {
                    result = (CaptureRequest.Key) object;
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "generateCaptureRequestKey IllegalAccessException");
            } catch (IllegalArgumentException illegal) {
                Log.e(TAG, "generateCaptureRequestKey IllegalArgumentException");
            } catch (InstantiationException instantiation) {
                Log.e(TAG, "generateCaptureRequestKey InstantiationException");
            } catch (InvocationTargetException target) {
                Log.e(TAG, "generateCaptureRequestKey InvocationTargetException");
            } catch (ExceptionInInitializerError error) {
                Log.e(TAG, "generateCaptureRequestKey ExceptionInInitializerError");
            }
        }
        return Optional.ofNullable(result);
    }

    /**
     * 生成CaptureResult.Key成功时返回结果，失败时返回空
     */
    public static Optional<CaptureResult.Key> generateCaptureResultKey(String key, Class type) {
        // Same steps as generateCharacteristicsKey, using the capture result constructor.
        CaptureResult.Key result = null;
        if (captureResultConstructor != null) {
            try {
                Object object = captureResultConstructor.newInstance(key, type);
                if (object instanceof CaptureResult.Key) {
                    result = (CaptureResult.Key) object;
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "generateCaptureResultKey IllegalAccessException");
            } catch (IllegalArgumentException illegal) {
                Log.e(TAG, "generateCaptureResultKey IllegalArgumentException");
            } catch (InstantiationException instantiation) {
                Log.e(TAG, "generateCaptureResultKey InstantiationException");
            } catch (InvocationTargetException target) {
                Log.e(TAG, "generateCaptureResultKey InvocationTargetException");
            } catch (ExceptionInInitializerError error) {
                Log.e(TAG, "generateCaptureResultKey ExceptionInInitializerError");
            }
        }
        return Optional.ofNullable(result);
    }
}
