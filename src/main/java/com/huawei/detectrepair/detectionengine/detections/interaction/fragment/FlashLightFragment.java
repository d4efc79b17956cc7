/*
 * Runs the flashlight check. It confirms the device reports a camera flash and gets a
 * CameraManager, then warns when the battery is low. It turns a torch on when detection starts,
 * turns it off on stop or pause, and saves the normal or fail verdict. On SDK 24 and above, the
 * torch is switched through CameraManager's setTorchMode, called by name via CompatUtils on a
 * camera id picked by searchCameraId. Below that, it opens the legacy Camera, sets torch flash
 * mode and starts a preview. mVersion, set in initData, decides which path both startFlashLight
 * and closeFlashLight take.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.Toast;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.DetectView;
import com.huawei.detectrepair.detectionengine.detections.interaction.view.FlashLightView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Flash light item fragment
 */
public class FlashLightFragment extends CommonStyleBaseFragment {
    private static final String TAG = "FlashLightFragment";

    /**
     * Field and method names looked up by reflection in searchCameraId and torchCameraFlashlight;
     * the compiler does not check their spelling.
     */
    private static final String FLASH_INFO_AVAILABLE = "FLASH_INFO_AVAILABLE";
    private static final String LENS_FACING = "LENS_FACING";
    private static final String GET_CAMERA_CHARACTER = "getCameraCharacteristics";
    private static final String GET_PHYSICAL_ID_LIST = "getPhysicalCameraIds";
    private static final String CLASS_NAME_CAMERA_CHARACTER = "android.hardware.camera2.CameraCharacteristics";
    /**
     * Fallback id that getFlashCameraId and searchCameraId return whenever no better camera is
     * found.
     */
    private static final String DEFAULT_CAMERA_ID = "0";

    private static final String SET_TORCH_MODE = "setTorchMode";
    private static final String GET = "get";

    /**
     * Starting best count of physical ids; because it is -1, a camera whose physical id set is
     * empty (size 0) can still be chosen.
     */
    private static final int DEFAULT_PHYSICAL_SIZE = -1;
    /**
     * Compared with SDK_INT to decide whether the legacy preview gets the shared SurfaceTexture
     * before startPreview.
     */
    private static final int BUILD_VERSION = 11;
    // flash's SurfaceTexture ,to make hw camera flash effect
    private static SurfaceTexture sSurfaceTexture = new SurfaceTexture(0);
    /**
     * Parameters read from the legacy Camera in startFlashLight; closeFlashLight fetches fresh
     * ones into mParameters instead of reusing these.
     */
    private Camera.Parameters mCps;
    private Camera mCamera;
    private Camera.Parameters mParameters;
    private CameraManager mCameraManager;
    /**
     * Set by getFlashCameraId on each start; setFlashlight does nothing while NullUtil reports it
     * null.
     */
    private String mCameraId;
    private int mVersion;
    /**
     * When Utils.getBatteryCapacity returns this value, initData reads the level from
     * BatteryManager instead; a final level below BATTERY_CAPACITY shows a toast.
     */
    private static final int BATTERY_CAPACITY_LOW = -1;
    private static final int BATTERY_CAPACITY = 10;
    /**
     * Values of mCurrentResult that saveDdtResultSaver maps to a passed or failed record; any
     * other value only logs.
     */
    private static final int FAIL = 2;
    private static final int NORMAL = 1;

    @Override
    protected DetectView getDetectView() {
        // Under quick intelligent detection, the result display is switched off before the view is
        // built.
        if (DetectHelper.isQuickIntelligentDetection()) {
            setIsShowResult(false);
        }
        return new FlashLightView(mContext);
    }

    @Override
    protected void initData() {
        setModule("flashlight");
        // A missing flash feature records -1 for the item and calls errorExit through
        // noFlashLight.
        if (!isSupportFlashLight()) {
            noFlashLight();
        }

        // Stored so that starting and closing the torch follow the same API path.
        mVersion = Build.VERSION.SDK_INT;
        // The CameraManager is fetched only on SDK 24 and above, so on older SDKs mCameraManager
        // stays null here and errorExit runs.
        if (mVersion >= Build.VERSION_CODES.N) {
            Log.i(TAG, "SDK version >=24");
            Object obj = mContext.getSystemService(Context.CAMERA_SERVICE);
            if (obj instanceof CameraManager) {
                mCameraManager = (CameraManager) obj;
            }
        }
        if (mCameraManager == null) {
            errorExit();
        } else {
            // Example: a fallback reading of 8 is below 10 and shows the low-battery toast, while
            // 10 or more does not; this only warns and never stops setup.
            int capacity = Utils.getBatteryCapacity();
            if (capacity == BATTERY_CAPACITY_LOW) {
                Object object = mContext.getSystemService(Context.BATTERY_SERVICE);
                if (object instanceof BatteryManager) {
                    BatteryManager batteryManager = (BatteryManager) object;
                    capacity = batteryManager
                            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                } else {
                    Log.i(TAG, "batteryManager is null ");
                }
            }
            if (capacity < BATTERY_CAPACITY) {
                Toast.makeText(mContext, R.string.dt_mmi_flash_battery_low, Toast.LENGTH_LONG)
                        .show();
            }
            // Base setup runs only on this branch, that is, once a CameraManager was obtained.
            super.initData();
        }
    }

    @Override
    protected void initDdtResultSaver() {
        // Side detection marks the item -1 up front; otherwise only the test-time counter is
        // initialised.
        if (isSideDetect()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem("flashlight", -1);
        } else {
            DetectResultSaver.initTestTimes("flashlight");
        }
    }

    @Override
    protected void stopDetect() {
        closeFlashLight();
    }

    @Override
    protected void saveDdtResultSaver() {
        // The saved item key becomes flash_light_interaction when mDetectFlag is 1.
        String flashLightType = "flashlight";
        if (mDetectFlag == 1) {
            flashLightType = "flash_light_interaction";
        }
        // A state of -1, as set by errorExit, is saved as result 1 with false and returns without
        // calling onDetectFinish.
        if (mState == -1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(flashLightType, 1, false);
            return;
        }

        switch (mCurrentResult) {
            case NORMAL:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(flashLightType, 0, true);
                break;
            case FAIL:
                // Besides marking the item failed, this sets mFaultCode, adds fault advice with
                // the paired code and writes a HW_FAIL ModuleInfo record.
                mFaultCode = "818003001";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .updateResultOfTestItem(flashLightType, 1, true);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                        .addFaultAdvice(flashLightType, "818003001",
                                "518003001", 1);
                ModuleInfo.save(new ModuleInfo(null, flashLightType, "HW_FAIL"));
                break;
            default:
                Log.i(TAG, "nothing be cased ");
                break;
        }
        // Reached after NORMAL, FAIL and any other result, but never from the -1 branch above.
        onDetectFinish();
    }

    @Override
    protected void startDetect() {
        startFlashLight();
    }

    private void startFlashLight() {
        // The id is resolved on every start, and this also replaces mCameraManager with the
        // activity's instance.
        mCameraId = getFlashCameraId();
        if (mVersion >= Build.VERSION_CODES.N) {
            setFlashlight(true);
        } else {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // if there is none; in that case mCps is not read here.
            mCamera = Camera.open();
            if (mCamera != null) {
                mCps = mCamera.getParameters();
            }
            if (mCps != null) {
                // A camera reporting no flash modes is released at once, so closeFlashLight later
                // finds mCamera null and skips teardown.
                if (mCps.getSupportedFlashModes() == null || mCps.getSupportedFlashModes().size() == 0) {
                    mCamera.release();
                    mCamera = null;
                } else {
                    List<Camera.Size> supportedPreviewSizes = mCps.getSupportedPreviewSizes();
                    List<int[]> supportedPreviewFpsRange = mCps.getSupportedPreviewFpsRange();
                    if (supportedPreviewSizes != null && supportedPreviewFpsRange != null) {
                        // The first listed fps range and preview size are applied; for example, a
                        // range {15000, 30000} sets min 15000 and max 30000.
                        mCps.setPreviewFpsRange(supportedPreviewFpsRange.get(0)[0],
                                supportedPreviewFpsRange.get(0)[1]);
                        mCps.setPreviewSize(supportedPreviewSizes.get(0).width,
                                supportedPreviewSizes.get(0).height);
                    }
                    mCps.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    if (mCamera == null) {
                        return;
                    }
                    mCamera.setParameters(mCps);
                    try {
                        // If setPreviewTexture throws IOException, startPreview in the same try is
                        // skipped and the exception is only logged.
                        if (mVersion >= BUILD_VERSION) {
                            mCamera.setPreviewTexture(sSurfaceTexture);
                        }
                        mCamera.startPreview();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException");
                    }
                }
            }
        }
    }

    private void closeFlashLight() {
        // Teardown mirrors the start path. The legacy branch turns flash off before stopping
        // preview and releasing, then nulls mCamera so that a second call (onPause after
        // stopDetect) does nothing.
        if (mVersion >= Build.VERSION_CODES.N) {
            setFlashlight(false);
        } else if (mCamera != null) {
            mParameters = mCamera.getParameters();
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(mParameters);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void setFlashlight(boolean isLight) {
        if (!NullUtil.isNull(mCameraId)) {
            torchCameraFlashlight(isLight, mCameraId);
        }
    }

    private void torchCameraFlashlight(boolean isLight, String cameraId) {
        try {
            // setTorchMode is invoked by name with (cameraId, isLight); only the two runtime
            // exceptions below are caught and logged.
            CompatUtils.invokeMethod(SET_TORCH_MODE, mCameraManager,
                    new Object[] {cameraId, isLight});
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "cameraId error");
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "[setFlashlight] Exception happened");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turning the torch off on pause keeps it from staying lit after the fragment leaves the
        // foreground.
        closeFlashLight();
    }

    private boolean isSupportFlashLight() {
        boolean isSuppportFlashLight = true;
        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            Log.i(TAG, "No FlashLight");
            isSuppportFlashLight = false;
        }
        return isSuppportFlashLight;
    }

    private void noFlashLight() {
        // The -1 result is always written under the plain flashlight key, whatever mDetectFlag is.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("flashlight", -1);
        errorExit();
    }

    private void errorExit() {
        // The -1 state drives the early branch of saveDdtResultSaver; the host activity is
        // finished only outside quick intelligent detection, and only if it is not already
        // finishing or destroyed.
        setState(-1);
        if (!DetectHelper.isQuickIntelligentDetection()) {
            Activity activity = getActivity();
            if (activity != null) {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.finish();
                }
            }
        }
    }

    private String getFlashCameraId() {
        Activity activity = getActivity();
        // Every failure path here returns DEFAULT_CAMERA_ID: a null service, a non-CameraManager
        // object, an empty id list, CameraAccessException or UnsupportedOperationException.
        Object objectCamera = activity.getSystemService(Context.CAMERA_SERVICE);
        if (NullUtil.isNull(objectCamera)) {
            return DEFAULT_CAMERA_ID;
        }
        if (objectCamera instanceof CameraManager) {
            mCameraManager = (CameraManager) objectCamera;
            try {
                String[] cameraIdList = mCameraManager.getCameraIdList();
                if (cameraIdList == null || cameraIdList.length == 0) {
                    Log.e(TAG, "getMultiCameraId, cameraIdList is null"
                            + " and return default cameraId: " + DEFAULT_CAMERA_ID);
                    return DEFAULT_CAMERA_ID;
                }
                return searchCameraId(cameraIdList);
            } catch (CameraAccessException e) {
                Log.e(TAG, "Fail to get camera Id list");
                return DEFAULT_CAMERA_ID;
            } catch (UnsupportedOperationException e) {
                Log.e(TAG, "unSupport get camera character");
                return DEFAULT_CAMERA_ID;
            }
        }
        return DEFAULT_CAMERA_ID;
    }

    /**
     * Picks the flash-capable camera with lens-facing value 1 that reports the most physical ids.
     * Example: ids "0" with 2 physical ids and "2" with 3, both matching, give "2". A tie keeps
     * the earlier id because the test is strictly greater. With no match, "0" is returned.
     */
    private String searchCameraId(String[] cameraIdList) {
        int size;
        int phsicalNumber = DEFAULT_PHYSICAL_SIZE;
        boolean isFlash = false;
        String searchId = DEFAULT_CAMERA_ID;
        int lensFacing = 0;
        for (String cameraId : cameraIdList) {
            // Characteristics come from getCameraCharacteristics; the static FLASH_INFO_AVAILABLE
            // key is then read from the CameraCharacteristics class and passed to get().
            Object objectInstance = CompatUtils.invokeMethod(GET_CAMERA_CHARACTER, mCameraManager,
                    new Object[]{cameraId});
            Optional<Class<?>> classOptional = CompatUtils.getClass(CLASS_NAME_CAMERA_CHARACTER);
            Class<?> classCameraCharacteristics = classOptional.orElse(null);
            Optional<Field> fieldOptional = CompatUtils.getField(classCameraCharacteristics, FLASH_INFO_AVAILABLE);
            Object target = CompatUtils.getFieldValue(objectInstance, fieldOptional.orElse(null)).orElse(null);
            Object object = CompatUtils.invokeMethod(GET, objectInstance, new Object[]{target});
            // isFlash and lensFacing change only when get() returns the expected type; otherwise
            // they keep the values from the previous id in the loop.
            if (object instanceof Boolean) {
                isFlash = ((Boolean) object).booleanValue();
            }
            Field fieldLencCharacteristics = CompatUtils.getField(classCameraCharacteristics, LENS_FACING).orElse(null);
            Optional<Object> lensOptional = CompatUtils.getFieldValue(objectInstance, fieldLencCharacteristics);
            target = lensOptional.orElse(null);
            object = CompatUtils.invokeMethod(GET, objectInstance, new Object[]{target});
            if (object instanceof Integer) {
                lensFacing = ((Integer) object).intValue();
            }
            Log.i(TAG, cameraId + " isFlashAvailable:" + isFlash + " lensFacing:" + lensFacing);
            // getPhysicalCameraIds is called with no arguments; a result that is not a Set leaves
            // this id out of the choice.
            Object physicalObj = CompatUtils.invokeMethod(GET_PHYSICAL_ID_LIST, objectInstance, null);
            if (physicalObj instanceof Set) {
                Set<String> physicalIds = (Set<String>) physicalObj;
                if (physicalIds != null) {
                    size = physicalIds.size();
                    if (size > phsicalNumber && isFlash && lensFacing == 1) {
                        phsicalNumber = size;
                        searchId = cameraId;
                    }
                }
            }
        }
        Log.i(TAG, "searchId = " + searchId);
        return searchId;
    }
}
