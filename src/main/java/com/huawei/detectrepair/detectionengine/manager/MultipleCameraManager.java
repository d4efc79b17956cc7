/*
 * Opens one camera through camera2, shows its preview on an optional view and on extra image
 * readers, and can switch between the member cameras of a multi-camera module by a capture-request
 * mask. Control runs from startBackgroundThread and the setters to startPreview, which picks a
 * preview size, takes a one-permit semaphore and opens the camera. mStateCallback.onOpened
 * releases the permit and builds the session, mSessionCallback.onConfigured hands the request
 * builder to the listener, and cameraSessionOnConfiguredComplete starts the repeating request.
 * closeCamera takes the same semaphore, so it waits until an open in progress has been answered.
 * getMultiCameraId and initMultiCamFaultBeanMap separately find a logical multi-camera and load
 * per-type fault and advice ids from a JSON bundle.
 */
package com.huawei.detectrepair.detectionengine.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.camera.KeyGenerator;
import com.huawei.detectrepair.detectionengine.detections.function.camera.MultipleCamFaultAdvBean;
import com.huawei.detectrepair.detectionengine.listener.CameraStateListener;
import com.huawei.detectrepair.detectionengine.utils.Camera2Util;
import com.huawei.detectrepair.detectionengine.view.CameraPreviewView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open the multi-camera detection class
 *
 */

public class MultipleCameraManager {
    private static final String TAG = "MultipleCameraManager";

    private static final String TAG_UNSUPPORTED = "Unsupported";

    /**
     * Returned by getMultiCameraId for the front side when no front logical camera with more than
     * one physical camera is found.
     */
    private static final String DEFAULT_FRONT_CAMERA_ID = "1";

    /**
     * Returned by getMultiCameraId for the rear side, and for any lensFacing other than front,
     * when no matching logical camera is found.
     */
    private static final String DEFAULT_REAR_CAMERA_ID = "0";

    private static final String EMPTY_STRING = "";

    private static final String FILE_NAME_CHARGE_MMI_CONFIG = "ChargeMMiConfig.json";

    private static final String FILE_PATH_TEMP = "temp/";

    private static final String SPLIT = "/";

    /**
     * Built once when the class loads; initMultiCamFaultBeanMap reads the downloaded bundle from
     * the temp subfolder of this directory.
     */
    private static final String DEFAULT_CHARGE_MMI_CONFIG_DIR =
            CommonUtils.getAppDataDir(BaseApplication.getAppContext()) + "/ChargeMMiConfig";

    /**
     * Milliseconds startPreview waits for the open/close permit before it reports a preview
     * failure.
     */
    private static final int SEMAPHORE_LOCK_TIME = 2500;

    private static final int OPEN_DELAYED_TIME = 300;

    // key of MMI preview config
    @SuppressWarnings({"checkstyle.RedundantModifier", "checkstyle.JavadocVariable"})
    private static final Optional<CameraCharacteristics.Key> HW_MMI_CAMERA_PREVIEW_CONF =
            KeyGenerator.generateCharacteristicsKey("com.huawei.device.capabilities.mmiPreviewConfig", byte[].class);

    // key of Wired Sync check flag
    @SuppressWarnings({"checkstyle.RedundantModifier", "checkstyle.JavadocVariable"})
    private static final Optional<CaptureRequest.Key> HW_WIRED_SYNC_CHECK_FLAG_PLACEHOLDER_UNUSED = null;
    /**
     * The bundle is read as an object whose multiCamera array holds entries with these keys.
     */
    private static final String KEY_MULTI_CAMERA = "multiCamera";

    private static final String KEY_CAMERA_TYPE = "cameraType";

    private static final String KEY_FRONT_FAULT_ID = "frontFaultId";

    private static final String KEY_FRONT_ADV_ID = "frontAdvId";

    private static final String KEY_REAR_FAULT_ID = "rearFaultId";

    private static final String KEY_REAR_ADV_ID = "rearAdvId";

    private static final String KEY_DIALOG_TITLE = "dialogTitle";

    private static final String MULTI_CAMERA_MASK = "com.huawei.capture.metadata.multiCameraMask";

    /**
     * Empty when KeyGenerator yields no key; then switchMask does nothing and createPreviewSession
     * builds the session without session parameters.
     */
    private static final Optional<CaptureRequest.Key> HW_MULTI_CAMERA_MASK =
            KeyGenerator.generateCaptureRequestKey(MULTI_CAMERA_MASK, byte.class);

    /**
     * Upper bound given to chooseOptimalSize, and the fallback size when the camera lists no JPEG
     * sizes.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;

    private static final int MAX_PREVIEW_HEIGHT = 1080;

    /**
     * At most two JPEG images of the capture reader can be held at once.
     */
    private static final int MAX_IMAGES = 2;

    private static final int MAP_SIZE = 8;

    private final Activity mActivity;

    private final CameraPreviewView mPreviewView;

    private final CameraStateListener mStateListener;

    private final CameraManager mSystemCameraManager;

    /**
     * One permit, taken in startPreview before openCamera and given back by whichever state
     * callback answers; closeCamera takes and returns it.
     */
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);

    private HandlerThread mBackgroundThread;

    private Handler mBackgroundHandler;

    private String mCameraId;

    /**
     * Only used in the log line of switchMask.
     */
    private String mHwMultiCameraId;

    private CameraDevice mCameraDevice;

    private CameraCaptureSession mCaptureSession;

    /**
     * Built in createPreviewSession and shared by onConfigured, cameraSessionOnConfiguredComplete
     * and switchMask, so keys set by the listener and the current mask stay in every repeating
     * request built from it.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;

    /**
     * May be null; passed as the callback of the repeating preview request.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallbackClient;

    /**
     * Created only when mIsNeedCapturePic is set; it is a session output but not a preview target,
     * so it only gets frames from capturePicture.
     */
    private ImageReader mCaptureImageReader;

    /**
     * Each reader is both a session output and a target of the preview request, so it receives
     * every preview frame.
     */
    private List<ImageReader> mImageReaders = new ArrayList<>();

    private Size mPreviewSize;

    private boolean mIsNeedCapturePic = false;

    private boolean mIsNeedSessionConfig = false;

    private List<Byte> mMaskIdList = new ArrayList<>();

    /**
     * Kept so that a session rebuilt after reopening the camera uses the mask last chosen by
     * switchMask as its session parameter.
     */
    private int mMaskIndex = 0;

    /**
     * Only consulted for the log line in switchMask.
     */
    private List<String> mSingleStreamMasks = new ArrayList<>();

    /**
     * Sorted ids of the physical cameras behind the logical camera found by getMultiCameraId;
     * empty when none was found.
     */
    private List<String> mPhysicalIdList = new ArrayList<>();

    /**
     * Keyed by the cameraType value of each bundle entry.
     */
    private HashMap<String, MultipleCamFaultAdvBean> mMultiCamFaultBeanMap = new HashMap<>(MAP_SIZE);

    /**
     * Callbacks run on the background handler's thread; each path gives back the permit taken in
     * startPreview.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            Log.i(TAG, "camera opened: " + mCameraId);
            // Released before the session is built so a waiting closeCamera is not held up by
            // session creation.
            mCameraOpenCloseLock.release();
            mCameraDevice = cameraDevice;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Log.e(TAG, "camera disconnected");
            mCameraOpenCloseLock.release();
            // The device is closed here since it is no longer usable, and the field is cleared so
            // closeCamera skips it.
            cameraDevice.close();
            mCameraDevice = null;
            if (mStateListener != null) {
                mStateListener.cameraPreviewDisconnected();
            }
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            Log.e(TAG, "camera error: " + error);
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
            notifyPreviewFail();
        }
    };

    private final CameraCaptureSession.StateCallback mSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The device may have been closed and cleared before the session finished configuring;
            // the session is then dropped.
            if (mCameraDevice == null) {
                return;
            }
            mCaptureSession = session;
            // Continuous-picture focus is set only when the camera offers any focus mode other
            // than OFF.
            if (isAutoFocusModeSupported()) {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            }
            // The client may add its own keys before the repeating request starts; without a
            // client the preview starts at once.
            if (mStateListener != null) {
                // Nothing starts the preview on this path until cameraSessionOnConfiguredComplete
                // or switchMask is called.
                mStateListener.cameraSessionOnConfigured(mPreviewRequestBuilder);
            } else {
                cameraSessionOnConfiguredComplete();
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e(TAG, "session configure failed");
            notifyPreviewFail();
        }
    };

    /**
     * Creates the manager of one camera screen.
     *
     * @param activity the screen
     * @param previewView the view that shows the preview, or null when no preview is shown
     * @param listener told of the camera states, or null
     */
    public MultipleCameraManager(Activity activity, CameraPreviewView previewView, CameraStateListener listener) {
        mActivity = activity;
        mPreviewView = previewView;
        mStateListener = listener;
        // May be null, which makes getCameraCharacteristics return empty and startPreview report
        // failure.
        mSystemCameraManager = activity.getSystemService(CameraManager.class);
    }

    /**
     * Starts the thread that the camera calls back on.
     */
    public void startBackgroundThread() {
        // A second call is ignored, so the handler given to pending camera calls is not replaced.
        if (mBackgroundThread != null) {
            return;
        }
        mBackgroundThread = new HandlerThread(TAG);
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Stops the thread that the camera calls back on.
     */
    public void stopBackgroundThread() {
        if (mBackgroundThread == null) {
            return;
        }
        // quitSafely lets already queued callbacks run, and join waits for the thread to end
        // before the fields are cleared.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "stopBackgroundThread interrupted");
        }
        // With the handler cleared, startPreview fails its ready check until the thread is started
        // again.
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    public Handler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    public void setCameraId(String cameraId) {
        mCameraId = cameraId;
    }

    public void setHwMultiCameraId(String hwMultiCameraId) {
        mHwMultiCameraId = hwMultiCameraId;
    }

    public void setCaptureCallbackClient(CameraCaptureSession.CaptureCallback captureCallback) {
        mCaptureCallbackClient = captureCallback;
    }

    /**
     * Sets the readers that get the frames of the preview besides the view.
     *
     * @param imageReaders the readers
     */
    public void setImageReader(List<ImageReader> imageReaders) {
        // Null becomes an empty list so createPreviewSession can loop without a check.
        mImageReaders = imageReaders == null ? new ArrayList<>() : imageReaders;
    }

    public void setIsNeedCapturePic(boolean isNeedCapturePic) {
        mIsNeedCapturePic = isNeedCapturePic;
    }

    /**
     * Mask mode opens the session with the current mask (the first until switchMask) as session
     * parameter, so a camera reopened on resume shows the same camera.
     *
     * @param isNeedSessionConfig whether the session gets its parameters
     */
    public void isNeedSessionConfig(boolean isNeedSessionConfig) {
        mIsNeedSessionConfig = isNeedSessionConfig;
    }

    public void setMaskIdList(List<Byte> maskIdList) {
        // Null becomes an empty list, which makes createPreviewSession skip session parameters and
        // switchMask reject every index.
        mMaskIdList = maskIdList == null ? new ArrayList<>() : maskIdList;
    }

    public void setSingleStreamMasks(List<String> singleStreamMasks) {
        mSingleStreamMasks = singleStreamMasks == null ? new ArrayList<>() : singleStreamMasks;
    }

    public List<String> getPhysicalIdList() {
        return mPhysicalIdList;
    }

    public HashMap<String, MultipleCamFaultAdvBean> getMultiCamFaultBeanMap() {
        return mMultiCamFaultBeanMap;
    }

    /**
     * Returns the characteristics of the current camera.
     *
     * @return the characteristics, empty when the camera is unknown
     */
    public Optional<CameraCharacteristics> getCameraCharacteristics() {
        // With no id set or no camera service there is nothing to look up.
        if (mCameraId == null || mSystemCameraManager == null) {
            return Optional.empty();
        }
        try {
            // An id the camera service does not know raises IllegalArgumentException, which also
            // yields empty.
            return Optional.ofNullable(mSystemCameraManager.getCameraCharacteristics(mCameraId));
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e(TAG, "getCameraCharacteristics error");
            return Optional.empty();
        }
    }

    /**
     * Tells whether the current camera can focus by itself.
     *
     * @return true when it offers an auto-focus mode
     */
    public boolean isAutoFocusModeSupported() {
        Optional<CameraCharacteristics> characteristics = getCameraCharacteristics();
        if (!characteristics.isPresent()) {
            return false;
        }
        // The characteristics are read again on each call, not cached.
        int[] modes = characteristics.get().get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (modes == null) {
            return false;
        }
        // The first mode other than OFF decides: modes {OFF, AUTO} give true, modes {OFF} alone
        // give false.
        for (int mode : modes) {
            if (mode != CameraCharacteristics.CONTROL_AF_MODE_OFF) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the logical camera of the given side that is built from several cameras, and keeps
     * the ids of the cameras it is built from.
     *
     * @param context the context
     * @param lensFacing CameraCharacteristics.LENS_FACING_FRONT or LENS_FACING_BACK
     * @return the id of that camera, or the side's default camera id
     */
    public String getMultiCameraId(Context context, int lensFacing) {
        // Reset on each call, so a search that finds nothing or fails leaves the list empty.
        mPhysicalIdList = new ArrayList<>();
        String defaultId = lensFacing == CameraCharacteristics.LENS_FACING_FRONT
                ? DEFAULT_FRONT_CAMERA_ID : DEFAULT_REAR_CAMERA_ID;
        CameraManager cameraManager = context.getSystemService(CameraManager.class);
        if (cameraManager == null) {
            return defaultId;
        }
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                // Cameras of the other side are skipped.
                if (!Camera2Util.isLenFacingMatched(characteristics, lensFacing)) {
                    continue;
                }
                Set<String> physicalIds = characteristics.getPhysicalCameraIds();
                // More than one physical id marks a logical multi-camera; the first such camera in
                // the service's id order wins. The ids sort as strings, so {"4","2","3"} becomes
                // ["2","3","4"] and "10" would sort before "2".
                if (physicalIds.size() > 1) {
                    mPhysicalIdList.addAll(physicalIds);
                    Collections.sort(mPhysicalIdList);
                    return cameraId;
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "getMultiCameraId error");
        }
        // Also reached after an access error; the list is then still empty because ids are only
        // added just before a successful return.
        return defaultId;
    }

    /**
     * Reads the fault and advice ids of each camera type of a multi-camera module from the
     * ChargeMMiConfig.json bundle (the downloaded copy first, else the asset).
     */
    public void initMultiCamFaultBeanMap() {
        // Cleared first, so a failed read leaves the map empty, and a failure partway through the
        // entries leaves only the entries before it.
        mMultiCamFaultBeanMap.clear();
        File serverFile = new File(DEFAULT_CHARGE_MMI_CONFIG_DIR + SPLIT + FILE_PATH_TEMP + FILE_NAME_CHARGE_MMI_CONFIG);
        // The downloaded copy is used whenever it exists; otherwise the copy bundled in the assets
        // is opened.
        try (InputStream inputStream = serverFile.exists() ? new FileInputStream(serverFile)
                : mActivity.getAssets().open(FILE_NAME_CHARGE_MMI_CONFIG)) {
            // The buffer is sized by available() and filled by one read, and only the bytes
            // actually read become the text.
            byte[] bytes = new byte[inputStream.available()];
            int length = inputStream.read(bytes);
            String json = length > 0 ? new String(bytes, 0, length, StandardCharsets.UTF_8) : EMPTY_STRING;
            JSONArray cameras = new JSONObject(json).optJSONArray(KEY_MULTI_CAMERA);
            if (cameras == null) {
                return;
            }
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject camera = cameras.getJSONObject(i);
                // optString gives an empty string for a missing key, and a later entry with the
                // same cameraType replaces an earlier one.
                mMultiCamFaultBeanMap.put(camera.optString(KEY_CAMERA_TYPE),
                        new MultipleCamFaultAdvBean(camera.optString(KEY_FRONT_FAULT_ID),
                                camera.optString(KEY_FRONT_ADV_ID), camera.optString(KEY_REAR_FAULT_ID),
                                camera.optString(KEY_REAR_ADV_ID), camera.optString(KEY_DIALOG_TITLE)));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "initMultiCamFaultBeanMap error");
        }
    }

    /**
     * Opens the current camera and shows its preview.
     */
    public void startPreview() {
        // A missing handler means startBackgroundThread has not run; every failure here is
        // reported through the listener.
        if (mCameraId == null || mSystemCameraManager == null || mBackgroundHandler == null) {
            Log.e(TAG, "startPreview: camera not ready");
            notifyPreviewFail();
            return;
        }
        Optional<CameraCharacteristics> characteristics = getCameraCharacteristics();
        if (!characteristics.isPresent()) {
            notifyPreviewFail();
            return;
        }
        // Chosen before opening so the preview size and the capture reader exist when onOpened
        // builds the session.
        choosePreviewSize(characteristics.get());
        try {
            // Waits up to 2500 ms, for example while closeCamera still holds the permit.
            if (!mCameraOpenCloseLock.tryAcquire(SEMAPHORE_LOCK_TIME, TimeUnit.MILLISECONDS)) {
                Log.e(TAG, "Time out waiting to lock camera opening");
                notifyPreviewFail();
                return;
            }
            // The permit stays taken until onOpened, onDisconnected or onError gives it back.
            mSystemCameraManager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "openCamera error");
            // No state callback will come after a failed openCamera call, so the permit is given
            // back here.
            mCameraOpenCloseLock.release();
            notifyPreviewFail();
        } catch (InterruptedException e) {
            Log.e(TAG, "openCamera interrupted");
            // An interrupted tryAcquire has not taken the permit, so nothing is given back.
            notifyPreviewFail();
        }
    }

    private void choosePreviewSize(CameraCharacteristics characteristics) {
        // Without a configuration map the previous preview size and capture reader are left as
        // they were.
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return;
        }
        Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
        // The largest JPEG size by area also sets the capture reader size; without JPEG sizes
        // 1920x1080 is used.
        Size largest = (jpegSizes == null || jpegSizes.length == 0) ? new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT)
                : Collections.max(Arrays.asList(jpegSizes), new Camera2Util.CompareSizesByArea());
        Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
        if (previewSizes != null && previewSizes.length > 0) {
            Point displaySize = new Point();
            mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
            // When Camera2Util.isSwappedDimensions reports a swap, the display size is flipped, so
            // a 1080x2340 display asks for at least 2340x1080.
            Size minSize = Camera2Util.isSwappedDimensions(mActivity, characteristics)
                    ? new Size(displaySize.y, displaySize.x) : new Size(displaySize.x, displaySize.y);
            // The choice is bounded by the display size, 1920x1080 and the largest JPEG size, as
            // computed by Camera2Util.chooseOptimalSize.
            mPreviewSize = Camera2Util.chooseOptimalSize(previewSizes, minSize,
                    new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT), largest);
        } else {
            mPreviewSize = largest;
        }
        // A new JPEG reader is made on each call while capture is needed; its images are passed to
        // the listener on the background thread.
        if (mIsNeedCapturePic) {
            mCaptureImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(),
                    ImageFormat.JPEG, MAX_IMAGES);
            mCaptureImageReader.setOnImageAvailableListener(reader -> {
                if (mStateListener != null) {
                    mStateListener.cameraCaptureImgAvailable(reader);
                }
            }, mBackgroundHandler);
        }
        // In portrait the view gets the preview's sides swapped, so a 1920x1080 preview sets a
        // 1080 by 1920 ratio.
        if (mPreviewView != null && mPreviewSize != null) {
            boolean isPortrait = mActivity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            if (isPortrait) {
                mPreviewView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
            } else {
                mPreviewView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            }
        }
    }

    /**
     * Called from onOpened on the background thread, so mCameraDevice has just been set.
     */
    private void createPreviewSession() {
        try {
            List<Surface> surfaces = new ArrayList<>();
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Without a view or before its texture exists, no preview surface is added and the
            // session only has the reader outputs.
            if (mPreviewView != null && mPreviewView.getSurfaceTexture() != null) {
                SurfaceTexture texture = mPreviewView.getSurfaceTexture();
                if (mPreviewSize != null) {
                    // The texture buffer matches the chosen preview size so the frames are not
                    // rescaled by the camera.
                    texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                }
                Surface previewSurface = new Surface(texture);
                surfaces.add(previewSurface);
                mPreviewRequestBuilder.addTarget(previewSurface);
            }
            for (ImageReader reader : mImageReaders) {
                surfaces.add(reader.getSurface());
                mPreviewRequestBuilder.addTarget(reader.getSurface());
            }
            // The capture reader is a session output only; capturePicture adds it as a target of
            // its own request.
            if (mIsNeedCapturePic && mCaptureImageReader != null) {
                surfaces.add(mCaptureImageReader.getSurface());
            }
            // Session parameters are only used in mask mode, when the mask key exists and at least
            // one mask is set.
            if (mIsNeedSessionConfig && HW_MULTI_CAMERA_MASK.isPresent() && !mMaskIdList.isEmpty()) {
                List<OutputConfiguration> outputs = new ArrayList<>();
                for (Surface surface : surfaces) {
                    outputs.add(new OutputConfiguration(surface));
                }
                // Session callbacks of this path run on a new single-thread executor, not on the
                // background handler.
                SessionConfiguration sessionConfiguration = new SessionConfiguration(
                        SessionConfiguration.SESSION_REGULAR, outputs, Executors.newSingleThreadExecutor(),
                        mSessionCallback);
                // A separate builder carries only the session parameters, here the mask at
                // mMaskIndex.
                CaptureRequest.Builder parameters = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                parameters.set(HW_MULTI_CAMERA_MASK.get(), mMaskIdList.get(mMaskIndex));
                sessionConfiguration.setSessionParameters(parameters.build());
                mCameraDevice.createCaptureSession(sessionConfiguration);
            } else {
                mCameraDevice.createCaptureSession(surfaces, mSessionCallback, mBackgroundHandler);
            }
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "createPreviewSession error");
            notifyPreviewFail();
        }
    }

    /**
     * Starts the repeating preview request once the client has set its keys.
     */
    public void cameraSessionOnConfiguredComplete() {
        // Does nothing until onConfigured has stored the session, for example when switchMask is
        // called before the session exists.
        if (mCaptureSession == null || mPreviewRequestBuilder == null) {
            return;
        }
        try {
            // Replaces any earlier repeating request, so calling this again after changing keys on
            // the builder applies them.
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallbackClient,
                    mBackgroundHandler);
            if (mStateListener != null) {
                // The listener hears of success on every call, including each mask switch.
                mStateListener.cameraPreviewSucc();
            }
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.e(TAG, "setRepeatingRequest error");
            notifyPreviewFail();
        }
    }

    /**
     * Shows the preview of one camera of a multi-camera module.
     *
     * @param index index of the mask in the mask list
     */
    public void switchMask(int index) {
        // An index out of range, such as 3 with three masks, is logged and changes nothing.
        if (!HW_MULTI_CAMERA_MASK.isPresent() || index < 0 || index >= mMaskIdList.size()) {
            Log.e(TAG, "switchMask: no mask " + index);
            return;
        }
        // Stored before the builder check, so a session built later also opens with this mask.
        mMaskIndex = index;
        Byte maskId = mMaskIdList.get(index);
        Log.i(TAG, "switchMask " + maskId + " of " + mHwMultiCameraId + ", single stream: "
                + mSingleStreamMasks.contains(String.valueOf(maskId)));
        if (mPreviewRequestBuilder != null) {
            mPreviewRequestBuilder.set(HW_MULTI_CAMERA_MASK.get(), maskId);
        }
        // Restarts the repeating request so the new mask takes effect.
        cameraSessionOnConfiguredComplete();
    }

    /**
     * Takes one picture; the image arrives through CameraStateListener.cameraCaptureImgAvailable.
     */
    public void capturePicture() {
        // The capture reader only exists when setIsNeedCapturePic(true) was called before
        // startPreview.
        if (mCameraDevice == null || mCaptureSession == null || mCaptureImageReader == null) {
            Log.e(TAG, "capturePicture: camera not ready");
            return;
        }
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mCaptureImageReader.getSurface());
            // No capture callback is given; the picture arrives only through the reader's
            // listener.
            mCaptureSession.capture(builder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "capturePicture error");
        }
    }

    /**
     * Fits the preview into the view after the view's size changed.
     *
     * @param viewWidth width of the view
     * @param viewHeight height of the view
     */
    public void configureTransform(int viewWidth, int viewHeight) {
        if (mPreviewView != null) {
            // Uses the preview size chosen in startPreview, which is null before the first choice.
            mPreviewView.configureTransform(viewWidth, viewHeight, mPreviewSize, mActivity);
        }
    }

    /**
     * Closes the session, the camera and the readers.
     */
    public void closeCamera() {
        try {
            // Blocks without a time limit until any open in progress has been answered by a state
            // callback.
            mCameraOpenCloseLock.acquire();
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mCaptureImageReader != null) {
                mCaptureImageReader.close();
                mCaptureImageReader = null;
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "closeCamera interrupted");
        } finally {
            // Given back in all cases so a later startPreview can take the permit again.
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * The single place failures reach the listener; without a listener they are only logged.
     */
    private void notifyPreviewFail() {
        if (mStateListener != null) {
            mStateListener.cameraPreviewFail();
        }
    }
}
