/*
 * Walks the user through the rear cameras one at a time, showing a live preview of each and asking
 * whether an image appeared. It works either by switching the multi-camera mask on one logical
 * camera or by reopening the camera with each physical id, depending on the launch intent. Camera
 * callbacks drive the flow: a configured session leads to a result dialog after a delay, and each
 * answer advances mMaskIdIndex and opens the next camera or mask until the list runs out. Any "no
 * image" answer, preview failure or disconnect records a fault, and finishDetect sets the activity
 * result once.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.TextureView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.camera.KeyGenerator;
import com.huawei.detectrepair.detectionengine.detections.function.camera.MultipleCamFaultAdvBean;
import com.huawei.detectrepair.detectionengine.listener.CameraStateListener;
import com.huawei.detectrepair.detectionengine.manager.MultipleCameraManager;
import com.huawei.detectrepair.detectionengine.view.CameraPreviewView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Manual check of the rear cameras, one mask or physical camera at a time.
 */
public class MultipleRearCameraActivity extends CombineBaseActivity {
    private static final long DIALOG_DELAYED_TIME = 1500;
    private static final long PREVIEW_FAIL_DELAYED_TIME = 200;
    private static final int INIT_SIZE = 10;
    private static final int PREVIEW_FAIL_MESSAGE = 1;
    private static final int MASK_PARAMETER_MAP_SIZE = 4;

    private static final String MULTI_CAMERA_MASK = "com.huawei.capture.metadata.multiCameraMask";
    private static final String REAR_CAMERA_MODULE_NAME = "rear_camera";
    private static final String TAG = "MultipleCameraDetectActivity";

    /**
     * Built from the vendor metadata name with a byte value type; when the Optional is empty, the
     * mask path cannot switch cameras and switchMaskId treats the run as failed.
     */
    private static final Optional<CaptureRequest.Key> HW_MULTI_CAMERA_MASK = KeyGenerator.generateCaptureRequestKey(
            MULTI_CAMERA_MASK, byte.class);

    private MultipleCameraManager mCameraManager;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CameraPreviewView mTextureView;
    /**
     * Mask ids come from the intent in order; mMaskIdIndex walks this list in mask mode and the
     * physical id list in physical mode.
     */
    private List<Byte> mMaskIdList = new ArrayList<>(INIT_SIZE);
    private List<String> mCameraTypeList = new ArrayList<>(INIT_SIZE);
    private List<String> mSingleStreamMask = new ArrayList<>(MASK_PARAMETER_MAP_SIZE);
    private List<String> mPhysicalIdList = new ArrayList<>(MASK_PARAMETER_MAP_SIZE);
    /**
     * Current step, shared by both modes; it also indexes mCameraTypeList for dialog titles and
     * fault lookup, and is the dialog id passed to showDialog.
     */
    private int mMaskIdIndex = 0;
    /**
     * Set by saveCameraFailResult and read once by finishDetect to pick the failing result.
     */
    private boolean mIsCameraFail = false;
    /**
     * Guards finishDetect and saveCameraFailResult so that late callbacks after the first finish
     * record nothing more.
     */
    private boolean mIsFinish = false;
    private boolean isUsePhysicalId = false;
    /**
     * Maps mask id to camera type name by position, built in setParameterMap.
     */
    private Map<Byte, String> mMaskParameter = new HashMap<>(MASK_PARAMETER_MAP_SIZE);
    /**
     * Created with no looper argument, so it posts to the thread that constructs the activity.
     */
    private CameraHandler mCameraHandler = new CameraHandler();
    private CameraStateListener mCameraStateListener = new CameraStateListener() {
        @Override
        public void cameraPreviewFail() {
            Log.e(TAG, "cameraPreviewFail");
            // The failure is only acted on after 200 ms. If cameraPreviewSucc arrives within that
            // window (say at 100 ms), the message is removed and the check continues; otherwise
            // CameraHandler records a fault and ends the run.
            mCameraHandler.sendEmptyMessageDelayed(PREVIEW_FAIL_MESSAGE, PREVIEW_FAIL_DELAYED_TIME);
        }

        @Override
        public void cameraPreviewDisconnected() {
            Log.e(TAG, "cameraPreviewDisconnected");
            // A disconnect ends the whole check at once, with no grace delay.
            saveCameraFailResult();
            finishDetect();
        }

        @Override
        public void cameraPreviewSucc() {
            Log.i(TAG, "cameraPreviewSucc");
            if (mCameraHandler.hasMessages(PREVIEW_FAIL_MESSAGE)) {
                mCameraHandler.removeMessages(PREVIEW_FAIL_MESSAGE);
            }
        }

        @Override
        public void cameraSessionOnConfigured(CaptureRequest.Builder mPreviewRequestBuilder) {
            Log.i(TAG, "cameraSessionOnConfigured");
            // The outer field is assigned explicitly because the parameter shadows it.
            MultipleRearCameraActivity.this.mPreviewRequestBuilder = mPreviewRequestBuilder;
            // In mask mode each configured session leads to the next mask switch; in physical mode
            // the camera is already the right one, so only the dialog is scheduled.
            if (!isUsePhysicalId) {
                switchMaskId();
            } else {
                mCameraManager.cameraSessionOnConfiguredComplete();
                delayShowResultDialog();
            }
        }

        @Override
        public void cameraCaptureImgAvailable(ImageReader imageReader) {
            Log.i(TAG, "cameraCaptureImgAvailable");
        }
    };

    /**
     * Init data and ui.
     *
     * @param savedInstanceState saved Instance State
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras are read ahead of super.onCreate, because initView uses
        // isUsePhysicalId and mSingleStreamMask when it builds the camera manager.
        mIsSuitBorder = false;
        if (getIntent() != null) {
            byte[] maskIdArray = getIntent().getByteArrayExtra("MaskId");
            isUsePhysicalId = getIntent().getBooleanExtra("usePhysical", false);
            setMaskIdList(maskIdArray);
            String[] cameraTypeArray = getIntent().getStringArrayExtra("CameraTypeName");
            mSingleStreamMask = getIntent().getStringArrayListExtra("CameraSingleStream");
            setCameraTypeList(cameraTypeArray);
            setParameterMap();
        }
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * A null array leaves the list empty, so in mask mode switchMaskId finishes right away with a
     * passing result.
     */
    private void setMaskIdList(byte[] maskIdArray) {
        if (maskIdArray == null) {
            Log.e(TAG, "maskIdArray null error");
            return;
        }
        for (int i = 0; i < maskIdArray.length; i++) {
            mMaskIdList.add(maskIdArray[i]);
        }
    }

    private void setCameraTypeList(String[] cameraTypeArray) {
        if (cameraTypeArray == null) {
            Log.e(TAG, "cameraTypeArray null error");
            return;
        }
        for (int i = 0; i < cameraTypeArray.length; i++) {
            mCameraTypeList.add(cameraTypeArray[i]);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.dt_multiple_camera_detect);
        mTextureView = findViewById(R.id.textureView_multiple_camera);
        mCameraManager = new MultipleCameraManager(this, mTextureView, mCameraStateListener);
        // Session setup is requested only in mask mode, matching the branch in
        // cameraSessionOnConfigured.
        mCameraManager.isNeedSessionConfig(!isUsePhysicalId);
        mCameraManager.setSingleStreamMasks(mSingleStreamMask);
        mCameraManager.initMultiCamFaultBeanMap();
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_start_check;
    }

    @Override
    protected int getDetectItemList() {
        // Reports a single detect item for this check.
        return 1;
    }

    @Override
    String getModuleName() {
        return REAR_CAMERA_MODULE_NAME;
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraManager.startBackgroundThread();
        // The logical id is looked up on every resume and, in mask mode, is used as both the
        // camera to open and the multi-camera id.
        String multiCameraId = mCameraManager.getMultiCameraId(this, CameraCharacteristics.LENS_FACING_BACK);
        // The physical id list is refreshed from the manager here and is later indexed by
        // mMaskIdIndex in starPreview.
        mPhysicalIdList = mCameraManager.getPhysicalIdList();
        if (isUsePhysicalId) {
            // Physical mode opens the current physical id and needs at least one.
            mCameraManager.setCameraId(mPhysicalIdList.get(mMaskIdIndex));
        } else {
            mCameraManager.setCameraId(multiCameraId);
            mCameraManager.setHwMultiCameraId(multiCameraId);
            mCameraManager.setMaskIdList(mMaskIdList);
        }
        // If the surface already exists, preview starts now; otherwise it starts once the surface
        // becomes available.
        if (mTextureView.isAvailable()) {
            mCameraManager.startPreview();
        } else {
            TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    mCameraManager.startPreview();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    mCameraManager.configureTransform(width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };
            mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed here, so they never close this activity; the dialog answers
        // and camera callbacks drive the check instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // The camera is closed before its background thread is stopped. onResume reopens both.
        mCameraManager.closeCamera();
        mCameraManager.stopBackgroundThread();
        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The activity caches dialogs by id, and showDialog passes mMaskIdIndex as the id, so each
        // step gets its own dialog whose title is fixed when it is first created.
        return initResultDialog();
    }

    private void showResultDialog() {
        // The dialog is posted after a delay, so the activity may already be finishing; showing a
        // dialog then is skipped.
        if (!isFinishing() && !isDestroyed()) {
            showDialog(mMaskIdIndex);
        } else {
            Log.i(TAG, "the activity is finish");
        }
    }

    private AlertDialog initResultDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.dt_mmi_manual_camera_finish)
                .setPositiveButton(R.string.dt_mmi_camera_image,
                        (dialog, which) -> {
                            // Both answers move to the next camera; only the negative one also
                            // records a fault before advancing.
                            mMaskIdIndex++;
                            starPreview();
                        })
                .setNegativeButton(R.string.dt_mmi_camera_noimage,
                        (dialog, which) -> {
                            saveCameraFailResult();
                            mMaskIdIndex++;
                            starPreview();
                        })
                .setCancelable(false);
        setDialogTitle(builder);
        AlertDialog dialog = builder.create();
        interceptDialogKeyEvent(dialog);
        return dialog;
    }

    private void setDialogTitle(AlertDialog.Builder builder) {
        // The title is set only when the index falls inside the type list. In mask mode the type
        // comes from mMaskParameter, and "" is used when the mask has no mapping, which then finds
        // no bean and leaves the dialog untitled.
        if (!NullUtil.isNull(mCameraTypeList) && mMaskIdIndex < mCameraTypeList.size()) {
            String cameraType;
            if (isUsePhysicalId) {
                cameraType = mCameraTypeList.get(mMaskIdIndex);
            } else {
                Byte maskId = mMaskIdList.get(mMaskIdIndex);
                cameraType = mMaskParameter.containsKey(maskId) ? mMaskParameter.get(maskId) : "";
            }
            HashMap<String, MultipleCamFaultAdvBean> multiCamFaultBeanMap = mCameraManager.getMultiCamFaultBeanMap();
            if (NullUtil.isNull(multiCamFaultBeanMap)) {
                return;
            }
            MultipleCamFaultAdvBean multipleCamFaultAdvBean = multiCamFaultBeanMap.get(cameraType);
            if (NullUtil.isNull(multipleCamFaultAdvBean)) {
                return;
            }
            String diaglogTitle = multipleCamFaultAdvBean.getDiaglogTitle();
            if (NullUtil.isNull(diaglogTitle)) {
                return;
            }
            builder.setTitle(diaglogTitle);
        }
    }

    /**
     * After the first finish, any later failure is ignored so the saved result stays as it was.
     */
    private void saveCameraFailResult() {
        if (mIsFinish) {
            Log.e(TAG, "saveCameraFailResult, mIsFinish is already true");
            return;
        }
        // The flag is set before any lookup, so the run is reported as failed even when no fault
        // bean matches the camera type.
        mIsCameraFail = true;
        if (mMaskIdIndex >= 0 && mMaskIdIndex < mCameraTypeList.size()) {
            String cameraType = mCameraTypeList.get(mMaskIdIndex);
            HashMap<String, MultipleCamFaultAdvBean> multiCamFaultBeanMap = mCameraManager.getMultiCamFaultBeanMap();
            if (NullUtil.isNull(multiCamFaultBeanMap)) {
                return;
            }
            MultipleCamFaultAdvBean multipleCamFaultAdvBean = multiCamFaultBeanMap.get(cameraType);
            if (NullUtil.isNull(multipleCamFaultAdvBean)) {
                return;
            }
            // Adds one fault and advice entry for the current camera type under the rear camera
            // module.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                    addFaultAdvice(REAR_CAMERA_MODULE_NAME, multipleCamFaultAdvBean.getRearFaultId(),
                            multipleCamFaultAdvBean.getRearAdvId(), 1);
        } else {
            Log.e(TAG, "mMaskIdIndex IndexOutOfBoundsException");
        }
    }

    private void switchMaskId() {
        // Past the last mask means every mask has been answered, so the check ends.
        if (mMaskIdIndex >= mMaskIdList.size()) {
            finishDetect();
            return;
        }
        byte maskId = mMaskIdList.get(mMaskIdIndex);
        if (HW_MULTI_CAMERA_MASK.isPresent()) {
            // The manager gets the index, not the byte, and the dialog follows 1.5 s later to let
            // the new mask's preview appear.
            mCameraManager.switchMask(mMaskIdIndex);
            delayShowResultDialog();
        } else {
            Log.e(TAG, "HW_MULTI_CAMERA_MASK null error");
            saveCameraFailResult();
            finishDetect();
        }
    }

    private void delayShowResultDialog() {
        // Posted on a new main-looper handler, not mCameraHandler, so finishDetect's removal of
        // failure messages does not cancel it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultDialog();
            }
        }, DIALOG_DELAYED_TIME);
    }

    private void finishDetect() {
        if (mIsFinish) {
            Log.i(TAG, "finishDetect, mIsFinish is already true");
            return;
        }
        // The flag is set before the result is chosen, so a second call returns early; result 3
        // goes with a recorded failure and 2 otherwise.
        mIsFinish = true;
        if (mIsCameraFail) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(REAR_CAMERA_MODULE_NAME,
                    1);
            setResult(3);
        } else {
            setResult(2);
        }
        // A pending preview-failure message is dropped so it cannot add a fault after the result
        // has been set.
        if (mCameraHandler.hasMessages(PREVIEW_FAIL_MESSAGE)) {
            mCameraHandler.removeMessages(PREVIEW_FAIL_MESSAGE);
        }
        finish();
    }

    private void setParameterMap() {
        // Pairs the lists by position and stops at the shorter one. For masks [a, b, c] and types
        // [X, Y] the map is a→X and b→Y, and c stays unmapped. A repeated mask id keeps its last
        // type.
        for (int index = 0; index < mMaskIdList.size(); index++) {
            Byte maskIdKey = mMaskIdList.get(index);
            if (index >= mCameraTypeList.size()) {
                break;
            }
            String cameraTypeValue = mCameraTypeList.get(index);
            mMaskParameter.put(maskIdKey, cameraTypeValue);
        }
    }

    /**
     * Called after each answer with mMaskIdIndex already advanced.
     */
    private void starPreview() {
        if (isUsePhysicalId) {
            // In physical mode the camera is closed and reopened on the next id; the new session's
            // configured callback then schedules that camera's dialog.
            if (mMaskIdIndex >= mPhysicalIdList.size()) {
                finishDetect();
                return;
            }
            mCameraManager.closeCamera();
            mCameraManager.setCameraId(mPhysicalIdList.get(mMaskIdIndex));
            mCameraManager.startPreview();
        } else {
            switchMaskId();
        }
    }

    private class CameraHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only PREVIEW_FAIL_MESSAGE does anything; it records the failure and ends the check,
            // matching the disconnect path.
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case PREVIEW_FAIL_MESSAGE:
                    saveCameraFailResult();
                    finishDetect();
                    break;
                default:
                    break;
            }
        }
    }
}
