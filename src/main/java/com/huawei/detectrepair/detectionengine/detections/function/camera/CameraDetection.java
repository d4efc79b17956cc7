/*
 * Runs one device camera through a fixed sequence: open a camera by id, start a preview on a
 * surface, take one JPEG picture, and return that picture turned upright. A caller gets the shared
 * instance from getInterface, then calls doOpenCamera, doStartPreview and doTakePicture in that
 * order. The JPEG callback decodes and rotates the picture, stores it and releases the camera.
 * getBitmapPickure stays empty until then, and releaseBitmap recycles the stored picture. All
 * these steps share the camera handle, the preview flag, the facing info and the stored picture as
 * instance state.
 */
package com.huawei.detectrepair.detectionengine.detections.function.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.FoldScreenUtils;

import java.io.IOException;
import java.util.Optional;

public class CameraDetection {
    private static final String TAG = "CameraDetection";

    private static final String RT_CAMERA_ANTIBANDING = "60hz";

    /**
     * Preview size used only when FoldScreenUtils.isFoldable() is true; other devices keep the
     * camera's default preview size.
     */
    private static final int FOLD_PREVIEW_SIZE_WIDTH = 1440;

    private static final int FOLD_PREVIEW_SIZE_HEIGHT = 1080;

    // camera facing
    private static final int CAMERA_TYPE_REAR = 0;

    // Rotation angle
    private static final int HORIZONTAL_ROTATE_DEGREES = 180;

    private static final int VERTICAL_ROTATE_DEGREES = 90;

    private static final int INVERTED_ROTATE_DEGREES = 270;

    private static final int FULL_ROTATE_DEGREES = 360;

    // Bitmap Width Height & 9
    private static final int SIZE_HALVE = 2;

    /**
     * Matrix.getValues fills a 3x3 grid, so value[2] and value[5] are the x and y translations.
     */
    private static final int MATRIX_VALUE_LENGTH = 9;

    /**
     * Created lazily by getInterface, so camera and picture state carry over between callers until
     * doStopCamera and releaseBitmap clear them.
     */
    private static CameraDetection sCameraDetection;
    private Camera mCamera;
    private Context mContext;
    private Parameters mParameters;
    /**
     * Refilled by checkCameraFacing on each open; its facing picks the orientation formula and the
     * picture rotation.
     */
    private CameraInfo mCameraInfo = new CameraInfo();
    private int mCameraId = 0;
    /**
     * Set by a successful doStartPreview and cleared when the camera stops or the JPEG arrives;
     * doTakePicture and updateHolder do nothing while it is false.
     */
    private boolean mIsPreviewing = false;
    private Bitmap mBitMap;
    /**
     * Set by the JPEG callback and cleared by doOpenCamera; getBitmapPickure reports a picture
     * only while it is true.
     */
    private boolean mIsBitmapCreated = false;

    private CameraDetection() {
    }

    private void setCameraId(int cameraId) {
        mCameraId = cameraId;
    }

    /**
     * Moves a running preview to a new surface; if attaching fails, the camera is released and
     * must be opened again.
     */
    public void updateHolder(SurfaceHolder holder) {
        if (holder == null) {
            return;
        }
        if (!mIsPreviewing) {
            Log.i(TAG, "prviewing has been done, no need update holder");
            return;
        }
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e(TAG, "ERROR CODE : CAMERA_SET_PREVIEW_DISPLAY_HOLDER_EXCEPTION");
                doStopCamera();
            }
        }
    }

    /**
     * Returns the singleton instance
     *
     * @return Camera interface
     */
    public static synchronized CameraDetection getInterface() {
        if (sCameraDetection == null) {
            sCameraDetection = new CameraDetection();
        }
        return sCameraDetection;
    }

    /**
     * open camera
     *
     * @param callback callback
     * @param cameraId cameraId
     */
    public void doOpenCamera(CamOpenOverCallBack callback, int cameraId) {
        if (cameraId < 0 || callback == null) {
            return;
        }
        setCameraId(cameraId);
        // Reset before opening so that getBitmapPickure no longer reports a picture from an
        // earlier session.
        mIsBitmapCreated = false;
        checkCameraFacing();
        Log.i(TAG, "Camera open .");
        try {
            // If open throws, mCamera keeps its previous value and cameraHasOpened is not called,
            // so the callback is the only sign of success.
            mCamera = Camera.open(cameraId);
            callback.cameraHasOpened();
        } catch (RuntimeException e) {
            Log.i(TAG, "Camera open failed");
        }
    }

    /**
     * doStartPreview
     *
     * @param holder SurfaceHolder
     * @param activity activity
     * @return Whether the startup is successful
     */
    public boolean doStartPreview(SurfaceHolder holder, Activity activity) {
        if (holder == null) {
            return false;
        }

        // no preview without an activity
        if (activity == null) {
            return false;
        }
        if (mCamera == null) {
            return false;
        }
        // A call while previewing stops the preview and clears mIsPreviewing, then the preview is
        // set up and started again below.
        if (mIsPreviewing) {
            mCamera.stopPreview();
            mIsPreviewing = false;
        }

        // set parameters, such as FlashMode, AntiBanding, PictureFormat
        mParameters = mCamera.getParameters();
        mParameters.setAntibanding(RT_CAMERA_ANTIBANDING);
        mParameters.setPictureFormat(ImageFormat.JPEG);
        // Closed flash
        mParameters.setFlashMode(Parameters.FLASH_MODE_OFF);
        if (FoldScreenUtils.isFoldable()) {
            mParameters.setPreviewSize(FOLD_PREVIEW_SIZE_WIDTH, FOLD_PREVIEW_SIZE_HEIGHT);
        }

        // match the preview orientation to the display rotation
        setCameraDisplayOrientation(activity, mCameraInfo, mCamera);
        mCamera.setParameters(mParameters);
        if (holder != null) {
            setPreviewDisplay(holder);
        }
        // setPreviewDisplay releases the camera and nulls mCamera when attaching the surface
        // fails, so this check stops startPreview on a released camera.
        if (mCamera == null) {
            return false;
        }

        // start preview
        mCamera.startPreview();
        mIsPreviewing = true;
        return true;
    }

    /**
     * stop camera
     */
    public void doStopCamera() {
        // Does nothing when no camera is held, so a second call after release has no effect.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            // end preview
            mCamera.stopPreview();
            mIsPreviewing = false;
            // release camera
            try {
                mCamera.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera release error");
            }
            // Cleared even when release throws, so the instance never keeps a handle that has
            // already gone through release.
            mCamera = null;
        }
    }

    /**
     * Display orientation
     *
     * @param activity activity
     * @param cameraInfo CameraInfo
     * @param camera Camera
     */
    private void setCameraDisplayOrientation(Activity activity, CameraInfo cameraInfo,
            Camera camera) {
        int degrees = getDisplayRotation(activity);
        int result;
        // Front previews are mirrored, so the angle is negated: with orientation 270 and display
        // rotation 0 this gives (360 - 270) % 360 = 90. For rear cameras, orientation 90 with
        // rotation 90 gives (90 - 90 + 360) % 360 = 0.
        if (isFrontCamera()) {
            result = (FULL_ROTATE_DEGREES - (cameraInfo.orientation + degrees)
                    % FULL_ROTATE_DEGREES) % FULL_ROTATE_DEGREES;
        } else {
            result = (cameraInfo.orientation - degrees + FULL_ROTATE_DEGREES)
                    % FULL_ROTATE_DEGREES;
        }
        Log.i(TAG, "setDisplayOrientation = " + result);
        camera.setDisplayOrientation(result);
    }

    /**
     * take picture
     *
     * @param cameraContext cameraContext
     */
    public void doTakePicture(Context cameraContext) {
        if (!mIsPreviewing) {
            return;
        }
        if (mCamera == null || cameraContext == null) {
            return;
        }
        try {
            mContext = cameraContext;
            // Returns at once; the picture arrives later through mJpegCallback, and a failure to
            // start the capture is only logged.
            mCamera.takePicture(mShutterCallback, mPictureCallback, mJpegCallback);
        } catch (RuntimeException e) {
            Log.e(TAG, "takePicture failed");
        }

    }

    /**
     * Polled after doTakePicture. Once a picture exists, each call returns the same bitmap until
     * doOpenCamera resets the flag, or empty after releaseBitmap. Each such call also makes sure
     * the camera is released.
     */
    public Optional<Bitmap> getBitmapPickure() {
        if (mIsBitmapCreated) {
            doStopCamera();
            return Optional.ofNullable(mBitMap);
        }
        return Optional.empty();
    }

    private Bitmap rotationBitmap(Bitmap origin, int degrees) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Rotating about the centre leaves the image hanging off the canvas; the translation below
        // moves it into a bitmap with width and height swapped.
        matrix.setRotate(degrees, (float) width / SIZE_HALVE, (float) height / SIZE_HALVE);
        float[] value = new float[MATRIX_VALUE_LENGTH];
        matrix.getValues(value);
        float translateY = 0.0f;
        float translateX = 0.0f;
        // Total shift becomes (height, 0): a 4x2 image rotated 90 about (2,1) has translation
        // (3,-1); adding (2-3, 1) gives (2,0), so corner (0,2) lands at (0,0) in a 2x4 bitmap.
        if (degrees == VERTICAL_ROTATE_DEGREES) {
            translateX = origin.getHeight() - value[2];
            translateY = translateY - value[5];
        } else {
            // Laid out for 270, the only other value passed: the same 4x2 image has translation
            // (1,3); adding (2-3, 1) gives (0,4), so corner (4,0) lands at (0,0).
            translateX = origin.getHeight() - value[5];
            translateY += value[2];
        }
        matrix.postTranslate(translateX, translateY);

        Bitmap newBitmap = Bitmap.createBitmap(origin.getHeight(), origin.getWidth(), Config.RGB_565);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(origin, matrix, paint);
        return newBitmap;
    }

    /**
     * Any bitmap obtained earlier from getBitmapPickure is this same object and must not be drawn
     * after this call.
     */
    public void releaseBitmap() {
        if (mBitMap != null) {
            if (!mBitMap.isRecycled()) {
                mBitMap.recycle();
            }
            mBitMap = null;
        }
    }


    /**
     * shutter callback
     */
    private ShutterCallback mShutterCallback = new ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /**
     * picture callback
     */
    private PictureCallback mPictureCallback = new PictureCallback() {
        // Raw data is ignored; this callback and the shutter callback are empty, so all handling
        // is in the JPEG callback.
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    /**
     * save picture
     */
    private PictureCallback mJpegCallback = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "mJpegCallback: onPictureTaken...");
            if (data == null) {
                return;
            }

            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap rotateBitmap;
            // Rear pictures turn 90 degrees and every other facing 270, regardless of the display
            // rotation used for the preview.
            if (isRearCamera()) {
                rotateBitmap = rotationBitmap(bm, VERTICAL_ROTATE_DEGREES);
            } else {
                rotateBitmap = rotationBitmap(bm, INVERTED_ROTATE_DEGREES);
            }
            mBitMap = rotateBitmap;
            // The platform stops the preview after taking a picture, so the flag is cleared.
            // mIsBitmapCreated is set only after mBitMap holds the picture, because
            // getBitmapPickure polls that flag.
            mIsPreviewing = false;
            mIsBitmapCreated = true;
            // Releasing here means another picture needs a new doOpenCamera and doStartPreview.
            doStopCamera();
        }
    };

    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            Log.e(TAG, "ERROR CODE : CAMERA_SET_PREVIEW_DISPLAY_HOLDER_EXCEPTION");
            doStopCamera();
        }
    }

    private void checkCameraFacing() {
        Log.i(TAG, "enter into checkCameraFacing ");
        try {
            // On failure mCameraInfo keeps the previous camera's values, so the facing checks then
            // describe that camera.
            Camera.getCameraInfo(mCameraId, mCameraInfo);
            Log.i(TAG, "mCameraid: " + mCameraId + "/" + "mCameraInfo.facing: "
                    + mCameraInfo.facing);
        } catch (RuntimeException e) {
            Log.i(TAG, "checkCameraFacing exception");
        }
    }

    /**
     * Returns 0 when the window manager or display is missing, and for any unknown rotation value.
     */
    private int getDisplayRotation(Activity activity) {
        Log.i(TAG, "get display rotation");
        int rotation = 0;
        if (activity == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_ACTIVITY_NULL");
            return rotation;
        }

        if (activity.getWindowManager() == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_WINDOWMANAGER_NULL");
            return rotation;
        }

        if (activity.getWindowManager().getDefaultDisplay() == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_DISPLAY_NULL");
            return rotation;
        }

        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = VERTICAL_ROTATE_DEGREES;
                break;
            case Surface.ROTATION_180:
                rotation = HORIZONTAL_ROTATE_DEGREES;
                break;
            case Surface.ROTATION_270:
                rotation = INVERTED_ROTATE_DEGREES;
                break;
            default:
                break;
        }
        return rotation;
    }

    private boolean isRearCamera() {
        return mCameraInfo.facing == CAMERA_TYPE_REAR;
    }

    private boolean isFrontCamera() {
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * callBack
     */
    public interface CamOpenOverCallBack {
        /**
         * cameraHasOpened
         */
        void cameraHasOpened();
    }
}
