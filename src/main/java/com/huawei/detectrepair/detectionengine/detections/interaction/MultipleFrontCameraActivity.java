/*
 * Runs an interactive check of the device's front cameras, one camera at a time, asking the user
 * after each preview whether an image appeared. The mask ids, camera type names, single-stream
 * masks and mode flag come from the launching intent. In mask mode one logical multi-camera is
 * opened and each mask id is applied in turn. In physical-id mode each physical id is opened as
 * its own camera. Each configured session schedules a result dialog, its buttons advance
 * mMaskIdIndex and start the next item, and finishDetect records a fault and ends the activity
 * once the list is exhausted or the camera fails.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.camera.KeyGenerator;
import com.huawei.detectrepair.detectionengine.detections.function.camera.MultipleCamFaultAdvBean;
import com.huawei.detectrepair.detectionengine.listener.CameraStateListener;
import com.huawei.detectrepair.detectionengine.manager.MultipleCameraManager;
import com.huawei.detectrepair.detectionengine.view.CameraPreviewView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Interactive check of the front cameras of a multi-camera module, one mask or physical id at a time.
 *
 */
public class MultipleFrontCameraActivity extends CombineBaseActivity {
    private static final String TAG = "MultipleFrontCameraActivity";

    private static final String MULTI_CAMERA_MASK = "com.huawei.capture.metadata.multiCameraMask";

    /**
     * Built once from the vendor metadata name; switchMaskId only tests whether the key exists
     * before switching masks.
     */
    private static final Optional<CaptureRequest.Key> HW_MULTI_CAMERA_MASK =
            KeyGenerator.generateCaptureRequestKey(MULTI_CAMERA_MASK, byte.class);

    private static final int INIT_SIZE = 10;

    private static final int MASK_PARAMETER_MAP_SIZE = 4;

    private static final long DIALOG_DELAYED_TIME = 1500L;

    private static final String FRONT_CAMERA_MODULE_NAME = "front_camera";

    /**
     * Mask ids from the intent, in test order; mMaskIdIndex walks this list in mask mode.
     */
    private List<Byte> mMaskIdList = new ArrayList<>(INIT_SIZE);

    /**
     * Camera type names aligned by position with the mask list or the physical id list, used to
     * find fault advice and dialog titles.
     */
    private List<String> mCameraTypeList = new ArrayList<>(INIT_SIZE);

    private List<String> mSingleStreamMask = new ArrayList<>(MASK_PARAMETER_MAP_SIZE);

    /**
     * Position of the camera under test in the active list; only the dialog buttons advance it,
     * and finishing is triggered once it reaches the list size.
     */
    private int mMaskIdIndex = 0;

    private CameraPreviewView mTextureView;

    private MultipleCameraManager mCameraManager;

    private boolean mIsCameraFail = false;

    private boolean mIsFinish = false;

    private CaptureRequest.Builder mPreviewRequestBuilder;

    /**
     * Chosen from the intent; picks physical-id mode over mask mode and also tells the manager
     * whether it must configure the session itself.
     */
    private boolean isUsePhysicalId = false;

    // key is mask id, value is camera type
    private Map<Byte, String> mMaskParameter = new HashMap<>(MASK_PARAMETER_MAP_SIZE);

    /**
     * Filled from the manager in onResume; only read in physical-id mode.
     */
    private List<String> mPhysicalIdList = new ArrayList<>(MASK_PARAMETER_MAP_SIZE);

    /**
     * Receives camera events from the manager; disconnects and preview failures record a fault and
     * end the check at once.
     */
    private CameraStateListener mCameraStateListener = new CameraStateListener() {
        @Override
        public void cameraPreviewDisconnected() {
            Log.e(TAG, "cameraPreviewDisconnected");
            saveCameraFailResult();
            finishDetect();
        }

        @Override
        public void cameraPreviewFail() {
            Log.e(TAG, "cameraPreviewFail");
            saveCameraFailResult();
            finishDetect();
        }

        @Override
        public void cameraPreviewSucc() {
            Log.i(TAG, "cameraPreviewSucc");
        }

        @Override
        public void cameraSessionOnConfigured(CaptureRequest.Builder previewRequestBuilder) {
            Log.i(TAG, "cameraSessionOnConfigured");
            // Kept as the last session's request builder; the newest session always replaces it.
            mPreviewRequestBuilder = previewRequestBuilder;
            // Mask mode applies the current mask right away, while physical-id mode completes the
            // session and waits for the user's answer.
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
     * onCreate
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsSuitBorder = false;
        if (getIntent() != null) {
            byte[] maskArray = getIntent().getByteArrayExtra("MaskId");
            setMaskIdList(maskArray);
            String[] cameraTypeArray = getIntent().getStringArrayExtra("CameraTypeName");
            // getStringArrayListExtra yields null when the extra is absent, and that null replaces
            // the empty default list.
            mSingleStreamMask = getIntent().getStringArrayListExtra("CameraSingleStream");
            isUsePhysicalId = getIntent().getBooleanExtra("usePhysical", false);
            setCameraTypeList(cameraTypeArray);
            setParameterMap();
        }
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
    }

    /**
     * Copies the bytes in order; a null array leaves the list empty, so mask mode finishes on its
     * first switch.
     */
    private void setMaskIdList(byte[] maskIdArray) {
        if (maskIdArray == null) {
            Log.e(TAG, "maskIdArray null error");
            return;
        }
        for (int maskIdIndex = 0; maskIdIndex < maskIdArray.length; maskIdIndex++) {
            mMaskIdList.add(maskIdArray[maskIdIndex]);
        }
    }

    private void setCameraTypeList(String[] cameraTypeArray) {
        if (cameraTypeArray == null) {
            Log.e(TAG, "cameraTypeArray null error");
            return;
        }
        for (int typeIndex = 0; typeIndex < cameraTypeArray.length; typeIndex++) {
            mCameraTypeList.add(cameraTypeArray[typeIndex]);
        }
    }

    /**
     * getModuleName
     *
     * @return FRONT_CAMERA_MODULE_NAME
     */
    @Override
    String getModuleName() {
        return FRONT_CAMERA_MODULE_NAME;
    }

    @Override
    protected int getDetectItemList() {
        return 1;
    }

    /**
     * getActionBarTitle
     *
     * @return R.string.dt_mmi_start_check
     */
    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_start_check;
    }

    /**
     * initView
     */
    @Override
    protected void initView() {
        setContentView(R.layout.dt_multiple_camera_detect);
        mTextureView = findViewById(R.id.textureView_multiple_camera);
        mCameraManager = new MultipleCameraManager(this, mTextureView, mCameraStateListener);
        mCameraManager.isNeedSessionConfig(!isUsePhysicalId);
        mCameraManager.setSingleStreamMasks(mSingleStreamMask);
        mCameraManager.initMultiCamFaultBeanMap();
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
        // The logical front multi-camera id is looked up on every resume and is also what makes
        // the physical id list available.
        String cameraId = mCameraManager.getMultiCameraId(this, CameraCharacteristics.LENS_FACING_FRONT);
        mPhysicalIdList = mCameraManager.getPhysicalIdList();
        // Physical-id mode opens the current physical id. Mask mode opens the logical
        // multi-camera id and hands the masks to the manager.
        if (isUsePhysicalId) {
            // Reopens the physical id at the current index, so a resume after a pause returns to
            // the camera that was under test.
            mCameraManager.setCameraId(mPhysicalIdList.get(mMaskIdIndex));
        } else {
            mCameraManager.setCameraId(cameraId);
            mCameraManager.setHwMultiCameraId(cameraId);
            mCameraManager.setMaskIdList(mMaskIdList);
        }
        if (mTextureView.isAvailable()) {
            mCameraManager.startPreview();
        } else {
            // Preview can only start once the surface exists, so it is deferred to this callback
            // when the view is not ready yet.
            TextureView.SurfaceTextureListener tureiew = new TextureView.SurfaceTextureListener() {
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
            mTextureView.setSurfaceTextureListener(tureiew);
        }
    }

    /**
     * onKeyDown
     *
     * @param keyCode keyCode
     * @param event event
     * @return true for the back key, which is consumed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the check cannot be left without answering each dialog.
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
        return initResultDialog();
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void saveDdtResultSaver() {
    }

    private void showResultDialog() {
        if (isFinishing() || isDestroyed()) {
            Log.i(TAG, "the activity is finish");
            return;
        }
        // The index doubles as the dialog id, and Activity caches dialogs per id, so
        // onCreateDialog builds a new dialog with that camera's title once for each index.
        showDialog(mMaskIdIndex);
    }

    private AlertDialog initResultDialog() {
        // Both answers advance to the next camera; only "no image" records a fault for the current
        // one before the index moves.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.dt_mmi_manual_camera_finish)
                .setPositiveButton(R.string.dt_mmi_camera_image, (dialog, which) -> {
            mMaskIdIndex++;
            starPreview();
        }).setNegativeButton(R.string.dt_mmi_camera_noimage, (dialog, which) -> {
            saveCameraFailResult();
            mMaskIdIndex++;
            starPreview();
        }).setCancelable(false);
        setDialogTitle(builder);
        AlertDialog dialog = builder.create();
        interceptDialogKeyEvent(dialog);
        return dialog;
    }

    private void setDialogTitle(AlertDialog.Builder builder) {
        // No title is set when the type list is shorter than the index; for example, masks [1,2,4]
        // with types [A,B] give no title for the third camera.
        if (NullUtil.isNull(mCameraTypeList) || mMaskIdIndex >= mCameraTypeList.size()) {
            return;
        }
        String cameraType;
        if (isUsePhysicalId) {
            cameraType = mCameraTypeList.get(mMaskIdIndex);
        } else {
            Byte masId = mMaskIdList.get(mMaskIdIndex);
            // In mask mode the title comes from the mask-to-type map, and an unmapped mask looks
            // up an empty type name, which normally finds no bean.
            cameraType = mMaskParameter.containsKey(masId) ? mMaskParameter.get(masId) : "";
        }

        HashMap<String, MultipleCamFaultAdvBean> cameraFaultBeanMap = mCameraManager.getMultiCamFaultBeanMap();
        if (NullUtil.isNull(cameraFaultBeanMap)) {
            return;
        }

        MultipleCamFaultAdvBean multipleCamFaultAdvBean = cameraFaultBeanMap.get(cameraType);
        if (NullUtil.isNull(multipleCamFaultAdvBean)) {
            return;
        }
        String titleStr = multipleCamFaultAdvBean.getDiaglogTitle();
        if (NullUtil.isNull(titleStr)) {
            return;
        }
        builder.setTitle(titleStr);
    }

    private void saveCameraFailResult() {
        // After finishing, late camera callbacks cannot add more faults.
        if (mIsFinish) {
            Log.e(TAG, "saveCameraFailResult, mIsFinish is already true");
            return;
        }
        // The fail flag is set before the lookups, so the overall result is failure even when no
        // fault advice can be found for this camera.
        mIsCameraFail = true;
        if (mMaskIdIndex < 0 || mMaskIdIndex >= mCameraTypeList.size()) {
            Log.e(TAG, "mMaskIdIndex IndexOutOfBoundsException");
            return;
        }

        // The type is taken by position from the type list in both modes, not from the mask map.
        String cameraType = mCameraTypeList.get(mMaskIdIndex);
        HashMap<String, MultipleCamFaultAdvBean> cameraFaultBeanMap = mCameraManager.getMultiCamFaultBeanMap();
        if (NullUtil.isNull(cameraFaultBeanMap)) {
            return;
        }

        MultipleCamFaultAdvBean multipleCamFaultAdvBean = cameraFaultBeanMap.get(cameraType);
        if (NullUtil.isNull(multipleCamFaultAdvBean)) {
            return;
        }
        // Adds one fault and advice entry under the front camera module, using the ids held by the
        // bean for that camera type.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(FRONT_CAMERA_MODULE_NAME, multipleCamFaultAdvBean.getFrontFaultId(),
                        multipleCamFaultAdvBean.getFrontAdvId(), 1);
    }

    /**
     * Determine whether it is a fault
     *
     * @return true 代表故障
     */
    private boolean isTofFaultResult() {
        // A fault is reported only when the product name, upper-cased in the default locale,
        // starts with the given prefix; an empty name counts as no fault.
        String productName = Utils.getRoProductName();
        if (TextUtils.isEmpty(productName)) {
            Log.e(TAG, "productName null error");
            return false;
        }
        return productName.toUpperCase(Locale.getDefault()).startsWith("LIO");
    }

    private void switchMaskId() {
        // Running past the last mask ends the check; whether it passes depends on faults recorded
        // so far.
        if (mMaskIdIndex >= mMaskIdList.size()) {
            finishDetect();
            return;
        }
        byte maskId = mMaskIdList.get(mMaskIdIndex);
        if (HW_MULTI_CAMERA_MASK.isPresent()) {
            // The manager receives the index, not the byte, and holds the mask list it was given
            // in onResume.
            mCameraManager.switchMask(mMaskIdIndex);
            delayShowResultDialog();
        } else {
            // Without the vendor key, masks cannot be applied, so the whole check is marked failed
            // and ends.
            Log.e(TAG, "HW_MULTI_CAMERA_MASK null error");
            saveCameraFailResult();
            finishDetect();
        }
    }

    private void delayShowResultDialog() {
        // Posts on the main looper so the dialog is shown on the UI thread about 1.5 s after the
        // preview starts, giving the user time to look at it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultDialog();
            }
        }, DIALOG_DELAYED_TIME);
    }

    private void finishDetect() {
        // Returns early on a repeat call so the result is saved and set only once, even if a
        // failure callback and the end of the list both arrive.
        if (mIsFinish) {
            Log.i(TAG, "finishDetect, mIsFinish is already true");
            return;
        }
        mIsFinish = true;
        if (mIsCameraFail) {
            // A failed run marks the test item with result 1 and returns result code 3, while a
            // clean run returns 2.
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .updateResultOfTestItem(FRONT_CAMERA_MODULE_NAME, 1);
            setResult(3);
        } else {
            setResult(2);
        }
        finish();
    }

    /**
     * Pairs masks and types by position and stops at the shorter list; a repeated mask id keeps
     * the type of its last occurrence.
     */
    private void setParameterMap() {
        for (int maskIndex = 0; maskIndex < mMaskIdList.size(); maskIndex++) {
            Byte masId = mMaskIdList.get(maskIndex);
            if (maskIndex >= mCameraTypeList.size()) {
                break;
            }
            String frontFaultId = mCameraTypeList.get(maskIndex);
            mMaskParameter.put(masId, frontFaultId);
        }
    }

    private void starPreview() {
        if (isUsePhysicalId) {
            // After the last physical id the check ends; otherwise the current camera is closed
            // before the next id is opened, and its session callback schedules the next dialog.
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
}
