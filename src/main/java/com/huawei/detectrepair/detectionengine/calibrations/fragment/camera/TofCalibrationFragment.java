/*
 * Runs a time-of-flight camera calibration in a full-screen dialog for the front side, the back
 * side or both, front first, and reports each side's outcome. Pressing the start button builds the
 * camera manager and creates vendor metadata keys for the repair mode, the repair result and the
 * depth preview sizes. It then opens the chosen camera with a DEPTH16 image reader and a capture
 * request that carries the repair-mode byte. Completed captures are checked for a non-zero repair
 * code, which is stored per side, and Handler messages drive the move to the next side or to the
 * result screen. A per-camera timeout message marks unanswered sides as system errors, and failing
 * codes are mapped to fault and advice ids and saved through CalibrationResultSaver before the
 * result view is shown.
 */
package com.huawei.detectrepair.detectionengine.calibrations.fragment.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationInfo;
import com.huawei.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.huawei.detectrepair.detectionengine.calibrations.MaskDialog;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.CalibrationBaseFragment;
import com.huawei.detectrepair.detectionengine.detections.function.camera.KeyGenerator;
import com.huawei.detectrepair.detectionengine.listener.CameraStateListener;
import com.huawei.detectrepair.detectionengine.manager.MultipleCameraManager;
import com.huawei.detectrepair.detectionengine.view.CameraPreviewView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * TOF标定实现.
 */
public class TofCalibrationFragment extends CalibrationBaseFragment {
    /**
     * 后置TOF结果，用于报告
     */
    public static final String RESULT_KEY_BACK_TOF_RESULT_FAULT = "rear_tof_result_fault";

    /**
     * Written only when the back side fails; a passing back side gets no advice entry.
     */
    public static final String RESULT_KEY_BACK_TOF_RESULT_ADVICE = "rear_tof_result_advice";

    /**
     * 前置TOF结果,用于报告
     */
    public static final String RESULT_KEY_FONT_TOF_RESULT_FAULT = "font_tof_result_fault";

    /**
     * Written only when the front side fails; a passing front side gets no advice entry.
     */
    public static final String RESULT_KEY_FONT_TOF_RESULT_ADVICE = "font_tof_result_advice";

    /**
     * Log tag, also used by the static CalibrationHandler.
     */
    private static final String TAG = "TofCalibrationFragment";

    /**
     * 标定项类型
     */
    private static final String TYPE_CAMERA_TOF = "cal_camera_tof";

    /**
     * 标定结果：通过
     */
    private static final int RESULT_PASS = 0;

    /**
     * 标定结果：失败
     */
    private static final int RESULT_FAIL = 1;

    /**
     * 后置
     */
    private static final String CAMERA_ID_BACK = "0";

    /**
     * 前置
     */
    private static final String CAMERA_ID_FRONT = "1";

    /**
     * 消息码：开启下一个TOF标定
     */
    private static final int MSG_NEXT_TOF_CALIBRATION = 101;

    /**
     * 消息码：测试完成
     */
    private static final int MSG_FINISH_DETECT = 102;

    /**
     * 消息码：展示标定报告
     */
    private static final int MSG_SHOW_CALIBRATION_RESULT = 103;

    /**
     * Byte written under the vendor repair-mode request key in cameraSessionOnConfigured, before
     * cameraSessionOnConfiguredComplete is called.
     */
    private static final byte OPERATION_ENTER_REPAIR = 3;

    /**
     * 厂家自定义的获取标定模式的键,用于设生产模式标定
     */
    private static final String COM_HUAWEI_CAPTURE_METADATA_HW_TOF_REPAIR_MODE = "com.huawei.capture.metadata.hwTofRepairMode";

    /**
     * 标定用的预览尺寸
     */
    private static final String COM_HUAWEI_DEVICE_CAPABILITIES_AVAILABLE_TOF_PREVIEW_DEPTH_SIZES = "com.huawei.device.capabilities.availableTofPreviewDepthSizes";

    /**
     * 厂家自定义的获取标定结果的键
     */
    private static final String COM_HUAWEI_CAPTURE_METADATA_TOF_SENSOR_ABNORMAL = "com.huawei.capture.metadata.tofSensorAbnormal";

    /**
     * 记录TOF问题的ID
     */
    private static final int TOF_FAULT_ID_FIRST = 818005004;

    /**
     * End of the fault id range: the 30 ids from TOF_FAULT_ID_FIRST up to this one pair with
     * result codes 3 to 32. It is also the fallback for any code outside that range.
     */
    private static final int TOF_FAULT_ID_LAST = 818005033;

    /**
     * 记录TOF解决建议的ID
     */
    private static final int TOF_ADVICE_ID_FIRST = 518005004;

    /**
     * End of the advice id range: the 30 ids pair with result codes 3 to 32, and this id is the
     * fallback for any other code.
     */
    private static final int TOF_ADVICE_ID_LAST = 518005033;

    /**
     * Number inserted into the placeholder of the start hint string in initView.
     */
    private static final int TOF_CALIBRATION_DISTANCE = 20;

    /**
     * 消息码：标定超时（15s）
     */
    private static final int MSG_FINISH_OUT_TIME = 104;

    /**
     * 错误码映射表的初始容量
     */
    private static final int INIT_SIZE = 30;

    /**
     * 调用矫正接口返回码
     */
    private static final int TOF_RESULT_CODE_SYSTEM_ERROR = 1000;

    /**
     * TOF错误码(3 - 32)
     */
    private static final int TOF_RESULT_CODE_ERROR_START = 3;

    /**
     * TOF矫正码的结果是成功
     */
    private static final int TOF_REPAIR_REPORT_SUCCESS = 2;

    /**
     * TOF矫正码的结果是无需矫正
     */
    private static final int TOF_REPAIR_REPORT_NOT_NEED = 1;

    /**
     * Initial value of both per-side codes. A capture result of 0 is never stored, so a side stays
     * 0 only while nothing was recorded for it, and getResultByCode counts 0 as a pass.
     */
    private static final int TOF_REPAIR_REPORT_UNKNOWN = 0;

    /**
     * Each size in the vendor depth-size array takes two ints, width then height.
     */
    private static final int INT_IMAGE_SIZE_LENGTH = 2;

    /**
     * Maximum number of images the depth ImageReader holds at once. The listener closes each
     * acquired frame right away, which keeps acquired frames below this limit.
     */
    private static final int DEPTH_MAX_IMAGES = 2;

    /**
     * Maps result code strings to fault id strings; filled by the static block and read through
     * getFaultIdByCode.
     */
    private static final HashMap<String, String> TOF_ERROR_CODE_FAULT_ID_MAP = new HashMap<>(INIT_SIZE);

    /**
     * Maps result code strings to advice id strings; filled by the static block and read through
     * getAdviceIdByCode.
     */
    private static final HashMap<String, String> TOF_ERROR_CODE_ADVICE_ID_MAP = new HashMap<>(INIT_SIZE);

    // 3-32错误码
    static {
        // Walks both ranges in step: code 3 maps to 818005004, code 4 to 818005005, and so on up
        // to code 32 mapped to 818005033. The advice loop pairs the same codes with the 518005004
        // to 518005033 ids.
        int itemCode = TOF_RESULT_CODE_ERROR_START;
        for (int i = TOF_FAULT_ID_FIRST; i <= TOF_FAULT_ID_LAST; i++) {
            TOF_ERROR_CODE_FAULT_ID_MAP.put(String.valueOf(itemCode), String.valueOf(i));
            itemCode++;
        }
        itemCode = TOF_RESULT_CODE_ERROR_START;
        for (int i = TOF_ADVICE_ID_FIRST; i <= TOF_ADVICE_ID_LAST; i++) {
            TOF_ERROR_CODE_ADVICE_ID_MAP.put(String.valueOf(itemCode), String.valueOf(i));
            itemCode++;
        }
    }

    /**
     * 对于同时有后置和前置要标定的：前置需要先标定
     */
    private boolean mIsFrontNeedCalibration = false;

    /**
     * Repair code for the front side. It stays 0 until a non-zero capture result or
     * TOF_RESULT_CODE_SYSTEM_ERROR is stored.
     */
    private int mFrontTofResultCode = TOF_REPAIR_REPORT_UNKNOWN;

    /**
     * True when the "Back" argument equals "1". It also decides which side runs last, since the
     * back side, when needed, runs after the front.
     */
    private boolean mIsBackNeedCalibration = false;

    private int mBackTofResultCode = TOF_REPAIR_REPORT_UNKNOWN;

    /**
     * Replaced on each initCalibration call; all timeout, step, result and finish messages go
     * through it.
     */
    private CalibrationHandler mCalibrationHandler;

    /**
     * 设置厂家自定义的设置进入标定模式的键
     */
    private CaptureRequest.Key<Byte> mTagTofRepairMode = null;

    /**
     * 获取Tof矫正结果的key
     */
    private CaptureResult.Key<Integer> mTagTofRepairResult = null;

    /**
     * 用于标定使用的预览尺寸
     */
    private CameraCharacteristics.Key<Integer[]> mHwTofPreviewDepthSizes;

    /**
     * Created in startTofCalibration, so it is null before the start button is pressed; onPause
     * and MSG_FINISH_DETECT check for that.
     */
    private MultipleCameraManager mCameraManager;

    /**
     * 预览控件
     */
    private CameraPreviewView mTextureView;

    /**
     * 用于展示 tip 的视图
     */
    private TextView mTipTextView;

    /**
     * Dialog content inflated in onClick; startTofCalibration looks up the preview view inside it.
     */
    private View mDetectContainer;

    /**
     * Non-cancelable full-screen dialog that hosts the preview; it is dismissed when the result
     * view is shown.
     */
    private MaskDialog mTofCalibrationDialog;

    /**
     * Side currently being calibrated, "1" for front or "0" for back. The capture callback and the
     * handler both read it to choose the next step.
     */
    private String mCameraId = null;

    /**
     * 是否在处理回调结果
     */
    private boolean mIsHandleResult = true;

    /**
     * Raw "Front" argument. The default "0" leaves the side out, and a bundle without the key
     * yields null, which also leaves the side out.
     */
    private String mFrontData = CAMERA_ID_BACK;

    /**
     * Raw "Back" argument, read and interpreted the same way as mFrontData.
     */
    private String mBackData = CAMERA_ID_BACK;

    /**
     * Used only when the preview surface is not ready at start. It then makes the same two calls
     * that startCalibrationPreview makes directly.
     */
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            mCameraManager.setCaptureCallbackClient(mCaptureCallback);
            mCameraManager.startPreview();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Passes the new size on so the manager can adjust the preview transform.
            mCameraManager.configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Camera callbacks from MultipleCameraManager. Only session configuration acts; the others
     * just log.
     */
    private CameraStateListener mCameraStateListener = new CameraStateListener() {
        @Override
        public void cameraPreviewFail() {
            Log.i(TAG, "cameraPreviewFail");
        }

        @Override
        public void cameraPreviewDisconnected() {
            Log.i(TAG, "cameraPreviewDisconnected");
        }

        @Override
        public void cameraPreviewSucc() {
            Log.i(TAG, "cameraPreviewSucc");
        }

        @Override
        public void cameraSessionOnConfigured(CaptureRequest.Builder requestBuilder) {
            Log.i(TAG, "cameraSessionOnConfigured , set repair flag");
            try {
                // The builder must accept the vendor key. If it is rejected, the test is finished
                // and cameraSessionOnConfiguredComplete is not called.
                requestBuilder.set(mTagTofRepairMode, OPERATION_ENTER_REPAIR);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "set repair tag error");
                finishTest();
                return;
            }
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Hands control back to the manager once the repair mode and continuous autofocus are
            // set on the request.
            mCameraManager.cameraSessionOnConfiguredComplete();
        }

        @Override
        public void cameraCaptureImgAvailable(ImageReader reader) {
            Log.i(TAG, "cameraCaptureImgAvailable");
        }
    };

    /**
     * Depth frames are not inspected. Each one is acquired and closed at once so the reader, which
     * holds at most DEPTH_MAX_IMAGES, can keep delivering new frames.
     */
    private final ImageReader.OnImageAvailableListener mOnDepthImageAvailableListener = (ImageReader reader) -> {
        Image image = reader.acquireNextImage();
        image.close();
    };

    /**
     * 相机抓拍回调
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Every completed frame is passed on; the repair result is read from the frame's
            // metadata, not from the depth images.
            processTofCaptureTotalResult(result);
        }
    };

    /**
     * Builds the depth output for the current camera. It returns empty when the size key, the
     * manager, the characteristics or the stream configuration map is missing.
     */
    private Optional<ImageReader> getDepthImageReader() {
        if (mHwTofPreviewDepthSizes == null) {
            Log.e(TAG, "camera outputs depth size is null");
            return Optional.empty();
        }
        if (NullUtil.isNull(mCameraManager)) {
            return Optional.empty();
        }
        Optional<CameraCharacteristics> optional = mCameraManager.getCameraCharacteristics();
        if (!optional.isPresent()) {
            return Optional.empty();
        }
        CameraCharacteristics cameraCharacteristics = optional.get();
        if (NullUtil.isNull(cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP))) {
            return Optional.empty();
        }
        // Vendor array of width/height pairs; formatDepthImageSize turns it into sizes sorted
        // widest first.
        Integer[] integers = cameraCharacteristics.get(mHwTofPreviewDepthSizes);

        List<CameraPreviewSize> cameraPreviewSizes = formatDepthImageSize(integers);
        if (NullUtil.isNull(cameraPreviewSizes)) {
            return Optional.empty();
        }
        // Uses the first, widest size in DEPTH16 format; for example, [320, 240, 640, 480] gives
        // 640x480.
        ImageReader reader = ImageReader.newInstance(cameraPreviewSizes.get(0).getWidth(), cameraPreviewSizes.get(0).getHeight(), ImageFormat.DEPTH16, DEPTH_MAX_IMAGES);
        // Frames are delivered on the manager's background handler.
        reader.setOnImageAvailableListener(mOnDepthImageAvailableListener, mCameraManager.getBackgroundHandler());
        return Optional.of(reader);
    }

    // 接收到tof相机抓拍的结果
    private void processTofCaptureTotalResult(TotalCaptureResult result) {
        // Reads the vendor repair result from one frame. A missing key, an unsupported key or a
        // zero value leaves all state unchanged, and the next frame is checked.
        Integer res = null;
        try {
            res = result.get(mTagTofRepairResult);
        } catch (UnsupportedOperationException e) {
            Log.e(TAG, "can't get tof repair result");
        }
        if (res == null) {
            Log.e(TAG, "onCaptureCompleted: result is null");
            return;
        }
        // A zero result simply waits for a later frame. Only a non-zero result cancels the 15 s
        // timeout.
        if (res == 0) {
            return;
        }
        // A non-zero code ends this camera's run. The timeout is dropped first, then
        // mIsHandleResult lets only the first such frame through, and later frames of the same run
        // return here.
        mCalibrationHandler.removeMessages(MSG_FINISH_OUT_TIME);
        if (!mIsHandleResult) {
            return;
        }
        mIsHandleResult = false;
        // The camera is closed as soon as a result is accepted, before the follow-up message is
        // posted one second later.
        mCameraManager.closeCamera();
        Log.i(TAG, "repair result:" + mCameraId + " " + res);
        // Stores the code for the side being run. For example, running front then back with codes
        // 5 and 2 gives mFrontTofResultCode 5 and mBackTofResultCode 2.
        if (TextUtils.equals(mCameraId, CAMERA_ID_BACK)) {
            mBackTofResultCode = res;
        } else {
            mFrontTofResultCode = res;
        }

        // The last side is back when the back is needed, otherwise front. With both sides, the
        // front result takes the else branch and MSG_NEXT_TOF_CALIBRATION switches to the back;
        // the back result then matches here and shows the result screen after one second.
        if (TextUtils.equals(mCameraId, mIsBackNeedCalibration ? CAMERA_ID_BACK : CAMERA_ID_FRONT)) {
            mCalibrationHandler.sendEmptyMessageDelayed(MSG_SHOW_CALIBRATION_RESULT, 1000L);
        } else {
            // Re-armed so that the next side's first non-zero result is handled.
            mIsHandleResult = true;
            mCalibrationHandler.sendEmptyMessageDelayed(MSG_NEXT_TOF_CALIBRATION, 1000L);
        }
    }

    /**
     * Code strings outside 3 to 32, such as "1000" for a system error, fall back to the last fault
     * id, 818005033.
     */
    private String getFaultIdByCode(String code) {
        if (!TOF_ERROR_CODE_FAULT_ID_MAP.containsKey(code)) {
            return String.valueOf(TOF_FAULT_ID_LAST);
        }
        return TOF_ERROR_CODE_FAULT_ID_MAP.get(code);
    }

    /**
     * Code strings outside 3 to 32 fall back to the last advice id, 518005033.
     */
    private String getAdviceIdByCode(String code) {
        if (!TOF_ERROR_CODE_ADVICE_ID_MAP.containsKey(code)) {
            return String.valueOf(TOF_ADVICE_ID_LAST);
        }
        return TOF_ERROR_CODE_ADVICE_ID_MAP.get(code);
    }

    /**
     * Writes a record under TYPE_CAMERA_TOF for each side whose flag is set. A failing side gets
     * its fault and advice ids; a passing side gets TYPE_CAMERA_TOF as its fault value and no
     * advice entry.
     */
    private void saveTofCalibrationResult() {
        CalibrationResultSaver instance = CalibrationResultSaver.getInstance();
        if (mIsBackNeedCalibration) {
            // 后置要标定
            if (getResultByCode(mBackTofResultCode) == RESULT_FAIL) {
                // 后置失败
                instance.addExtra(TYPE_CAMERA_TOF, RESULT_KEY_BACK_TOF_RESULT_FAULT, getFaultIdByCode(String.valueOf(mBackTofResultCode)));
                instance.addExtra(TYPE_CAMERA_TOF, RESULT_KEY_BACK_TOF_RESULT_ADVICE, getAdviceIdByCode(String.valueOf(mBackTofResultCode)));
            } else {
                instance.addExtra(TYPE_CAMERA_TOF, RESULT_KEY_BACK_TOF_RESULT_FAULT, TYPE_CAMERA_TOF);
            }
        }
        if (mIsFrontNeedCalibration) {
            // 前置要标定
            if (getResultByCode(mFrontTofResultCode) == RESULT_FAIL) {
                // 前置失败
                instance.addExtra(TYPE_CAMERA_TOF, RESULT_KEY_FONT_TOF_RESULT_FAULT, getFaultIdByCode(String.valueOf(mFrontTofResultCode)));
                instance.addExtra(TYPE_CAMERA_TOF, RESULT_KEY_FONT_TOF_RESULT_ADVICE, getAdviceIdByCode(String.valueOf(mFrontTofResultCode)));
            } else {
                instance.addExtra(TYPE_CAMERA_TOF, RESULT_KEY_FONT_TOF_RESULT_FAULT, TYPE_CAMERA_TOF);
            }
        }
    }

    /**
     * Reached only through MSG_SHOW_CALIBRATION_RESULT; the results are saved before the view is
     * updated.
     */
    private void handleCalibrationResult() {
        // 将结果保存到日志
        saveTofCalibrationResult();
        // 显示标定结果的View
        showCalibrationResultView();
    }

    private void showCalibrationResultView() {
        // Closes the calibration dialog before the result view is updated; a null dialog is
        // skipped.
        if (!NullUtil.isNull(mTofCalibrationDialog) && mTofCalibrationDialog.isShowing()) {
            mTofCalibrationDialog.dismiss();
        }

        // Both codes are mapped even if a side was not run. A side left at 0 counts as a pass, so
        // it does not make the overall result a failure.
        int frontResult = getResultByCode(mFrontTofResultCode);
        int backResult = getResultByCode(mBackTofResultCode);

        // One failing side is enough for the fail screen; for example, front 5 and back 2 shows
        // failure.
        if (frontResult == RESULT_FAIL || backResult == RESULT_FAIL) {
            // 失败
            mCalibrationViewHelper.showFailResult();
        } else {
            // 成功
            mCalibrationViewHelper.showSuccessResult();
        }
        // 去掉重新标定按钮
        mCalibrationViewHelper.setViewVisibility(mCalibrationViewHelper.getFirstResultBtn(), View.INVISIBLE);

        // 是否前置后置都标定
        if (mIsBackNeedCalibration && mIsFrontNeedCalibration) {
            // With both sides, the front text goes in the first slot and the back text in the
            // second.
            mCalibrationViewHelper.setResultDetail(getResultDisplayContent(CAMERA_ID_FRONT, frontResult), getResultDisplayContent(CAMERA_ID_BACK, backResult));
        } else {
            // With one side, only that side's text is shown and the second slot is empty.
            String result = mIsFrontNeedCalibration ? getResultDisplayContent(CAMERA_ID_FRONT, frontResult) : getResultDisplayContent(CAMERA_ID_BACK, backResult);
            mCalibrationViewHelper.setResultDetail(result, "");
        }

    }

    /**
     * Any id other than "1" gets the back-side strings.
     */
    private String getResultDisplayContent(String id, int result) {
        if (TextUtils.equals(id, CAMERA_ID_FRONT)) {
            return mActivity.getString(result == RESULT_FAIL ? R.string.camera_tof_calibration_front_fail : R.string.camera_tof_calibration_front_succ);
        } else {
            return mActivity.getString(result == RESULT_FAIL ? R.string.camera_tof_calibration_back_fail : R.string.camera_tof_calibration_back_succ);
        }
    }

    @Override
    protected View getInitView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_tof_calibration, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the side selection; the need flags are derived from these strings only when the
        // start button is pressed.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mFrontData = bundle.getString("Front");
            mBackData = bundle.getString("Back");
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Sets up the start screen only; calibration begins from onClick.
        mActivity.setActionBarTitle(mActivity.getString(R.string.camera_tof_calibration_title), true);
        mCalibrationViewHelper.setTopIllustration(R.drawable.calibration_camera_tof_start);
        mCalibrationViewHelper.setHintText(mActivity.getString(R.string.camera_tof_calibration_start, TOF_CALIBRATION_DISTANCE));
    }

    // 开启动tof标定
    private void startTofCalibration() {
        // Looks up the preview inside the dialog content, so mDetectContainer must already be
        // inflated, as onClick does.
        mTextureView = mDetectContainer.findViewById(R.id.camera_preview_surface_view);
        mCameraManager = new MultipleCameraManager(mActivity, mTextureView, mCameraStateListener);
        // The background thread starts before any camera work; onPause and MSG_FINISH_DETECT stop
        // it.
        mCameraManager.startBackgroundThread();
        // Nothing else runs unless the loader has an entry for TYPE_CAMERA_TOF.
        Optional<CalibrationInfo> optionalCalibrationInfo = CalibrationLoader.getInstance().getCalibrationInfo(TYPE_CAMERA_TOF);
        if (optionalCalibrationInfo.isPresent()) {
            CalibrationInfo calibrationInfo = optionalCalibrationInfo.get();
            // A side is needed when its argument is "1".
            mIsBackNeedCalibration = TextUtils.equals(mBackData, CAMERA_ID_FRONT);
            mIsFrontNeedCalibration = TextUtils.equals(mFrontData, CAMERA_ID_FRONT);
            // 初始化标定
            if (!initCalibration()) {
                // When the vendor keys cannot be created, both sides are marked as system errors
                // and the result screen is posted, which then reports failure.
                mFrontTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
                mBackTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
                mCalibrationHandler.sendEmptyMessage(MSG_SHOW_CALIBRATION_RESULT);
                Log.e(TAG, "init calibration fail");
                return;
            }
            // initCalibration runs again here and builds a new handler. On failure, only codes
            // still at 0 become system errors.
            if (!initCalibration()) {
                handleCalibrationError();
                Log.e(TAG, "init calibration fail");
                return;
            }
            // If no side is selected, the test ends without opening a camera.
            if (!mIsFrontNeedCalibration && !mIsBackNeedCalibration) {
                finishTest();
                return;
            }
            // 先前置后后置
            mCameraId = mIsFrontNeedCalibration ? CAMERA_ID_FRONT : CAMERA_ID_BACK;
            startCalibrationPreview(mCameraId);
        }
    }

    /**
     * Turns every code still at 0 into TOF_RESULT_CODE_SYSTEM_ERROR and keeps codes already
     * received; for example, front 2 and back 0 become 2 and 1000, so the back side shows as
     * failed.
     */
    private void handleCalibrationError() {
        mFrontTofResultCode = mFrontTofResultCode == TOF_REPAIR_REPORT_UNKNOWN ? TOF_RESULT_CODE_SYSTEM_ERROR : mFrontTofResultCode;
        mBackTofResultCode = mBackTofResultCode == TOF_REPAIR_REPORT_UNKNOWN ? TOF_RESULT_CODE_SYSTEM_ERROR : mBackTofResultCode;
        mCalibrationHandler.sendEmptyMessage(MSG_SHOW_CALIBRATION_RESULT);
    }

    /**
     * Posts a message instead of tearing down here, so the teardown runs from the handler after
     * the current call returns.
     */
    private void finishTest() {
        mCalibrationHandler.sendEmptyMessage(MSG_FINISH_DETECT);
    }

    /**
     * Starts one side's run: sets the camera id, attaches a depth reader, and starts the preview
     * now or once the surface is ready.
     */
    private void startCalibrationPreview(String id) {
        // The 15 s timeout is armed before the camera is opened. A non-zero capture result or
        // MSG_FINISH_DETECT removes it.
        mCalibrationHandler.sendEmptyMessageDelayed(MSG_FINISH_OUT_TIME, 15000L);
        // The id is set first; the depth reader is then built from the manager's characteristics.
        mCameraManager.setCameraId(id);
        List<ImageReader> imageReaders = new ArrayList<>();
        Optional<ImageReader> imageReaderOptional = getDepthImageReader();
        if (imageReaderOptional.isPresent()) {
            imageReaders.add(imageReaderOptional.get());
            mCameraManager.setImageReader(imageReaders);
            Log.i(TAG, "start to calibrate:" + id + " " + mTextureView.isAvailable() + imageReaders.size());
            setTipViewText(TextUtils.equals(id, CAMERA_ID_BACK) ? mActivity.getString(R.string.camera_tof_calibration_back_tip) : mActivity.getString(R.string.camera_tof_calibration_front_tip));
            // If the texture already has a surface, the preview starts now; otherwise
            // onSurfaceTextureAvailable starts it.
            if (mTextureView.isAvailable()) {
                mCameraManager.setCaptureCallbackClient(mCaptureCallback);
                mCameraManager.startPreview();
            } else {
                mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            }
            return;
        }
        // Without a depth reader, the side is recorded as a system error using mCameraId, which
        // callers set to id beforehand. The flow then moves on as if a result had arrived.
        if (TextUtils.equals(mCameraId, CAMERA_ID_FRONT)) {
            mFrontTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
        } else {
            mBackTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
        }
        mCalibrationHandler.sendEmptyMessage(MSG_NEXT_TOF_CALIBRATION);
    }

    /**
     * Returns false when the repair-mode or repair-result key cannot be created, and true only
     * when the depth-size key is also created. The handler is built before these checks, so
     * callers can post messages either way.
     */
    private boolean initCalibration() {
        // 初始化Handler
        mCalibrationHandler = new CalibrationHandler(this);

        // 设置厂家自定义的设置进入标定模式的键
        Optional<CaptureRequest.Key> requestOptional = KeyGenerator.generateCaptureRequestKey(COM_HUAWEI_CAPTURE_METADATA_HW_TOF_REPAIR_MODE, byte.class);
        if (!requestOptional.isPresent()) {
            Log.e(TAG, "create tof repair tag error");
            return false;
        }
        mTagTofRepairMode = requestOptional.get();
        // 获取Tof矫正结果的key
        Optional<CaptureResult.Key> keyOptional = KeyGenerator.generateCaptureResultKey(COM_HUAWEI_CAPTURE_METADATA_TOF_SENSOR_ABNORMAL, Integer.class);
        if (!keyOptional.isPresent()) {
            Log.e(TAG, "create repair result tag error");
            return false;
        }
        mTagTofRepairResult = keyOptional.get();
        Optional<CameraCharacteristics.Key> characteristicsOptional = KeyGenerator.generateCharacteristicsKey(COM_HUAWEI_DEVICE_CAPABILITIES_AVAILABLE_TOF_PREVIEW_DEPTH_SIZES, Integer[].class);
        // Unlike the other two keys, a missing size key does not return early; it shows up only in
        // the return value.
        characteristicsOptional.ifPresent(key -> mHwTofPreviewDepthSizes = key);
        return mHwTofPreviewDepthSizes != null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pre_first) {
            // Builds a non-cancelable full-screen dialog around the preview layout, then starts
            // calibration, which needs mDetectContainer and mTipTextView set here.
            mTofCalibrationDialog = new MaskDialog(mActivity, R.style.emui_full_screen_dialog);
            mDetectContainer = View.inflate(mActivity, R.layout.tof_calibration_layout, null);
            mTofCalibrationDialog.setContentView(mDetectContainer);
            mTofCalibrationDialog.setCancelable(false);
            mTofCalibrationDialog.show();
            mTipTextView = mDetectContainer.findViewById(R.id.camera_tip_txt);
            startTofCalibration();
            mCalibrationViewHelper.showFailResult();
        } else if (id == R.id.btn_result_second) {
            // The second result button ends the test.
            finishTest();
        } else {
            Log.i(TAG, "unknown view id");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mCameraManager exists only after the start button is pressed. Pausing releases the
        // camera and stops the background thread.
        if (!NullUtil.isNull(mCameraManager)) {
            mCameraManager.closeCamera();
            mCameraManager.stopBackgroundThread();
        }
    }

    /**
     * The tip view is null until the dialog content is inflated in onClick.
     */
    private void setTipViewText(CharSequence text) {
        if (NullUtil.isNull(mTipTextView)) {
            return;
        }
        mTipTextView.setText(text);
    }

    /**
     * Turns a flat width/height array into sizes sorted by width, largest first. Null or
     * odd-length input gives an empty list, and pairs with a non-positive value are dropped, so
     * [640, 480, 0, 240] yields only 640x480.
     */
    private List<CameraPreviewSize> formatDepthImageSize(Integer[] integers) {
        List<CameraPreviewSize> cameraPreviewSizes = new ArrayList<>();
        Log.i(TAG, "formatDepthImageSize:" + Arrays.toString(integers));
        if (NullUtil.isNull(integers) || integers.length % INT_IMAGE_SIZE_LENGTH != 0) {
            Log.e(TAG, "formatDepthImageSize data error");
            return cameraPreviewSizes;
        }
        int width = 0;
        for (int i = 0; i < integers.length; i++) {
            if (i % INT_IMAGE_SIZE_LENGTH == 0) {
                // Even indexes hold widths, which are kept until the following odd index supplies
                // the height.
                width = integers[i];
            } else {
                CameraPreviewSize size = new CameraPreviewSize(width, integers[i]);
                if (width > 0 && integers[i] > 0) {
                    cameraPreviewSizes.add(size);
                }
            }
        }
        // Sorts descending by width; the subtraction cannot overflow because only positive widths
        // are kept.
        Collections.sort(cameraPreviewSizes, (CameraPreviewSize f, CameraPreviewSize s) -> s.getWidth() - f.getWidth());
        return cameraPreviewSizes;
    }

    /**
     * 根据结果返回具体的结果字段
     */
    private int getResultByCode(int code) {
        // Codes 0, 1 and 2 pass; anything else, including 3 to 32 and
        // TOF_RESULT_CODE_SYSTEM_ERROR, fails.
        switch (code) {
            case TOF_REPAIR_REPORT_UNKNOWN:
                return RESULT_PASS;
            case TOF_REPAIR_REPORT_NOT_NEED:
                return RESULT_PASS;
            case TOF_REPAIR_REPORT_SUCCESS:
                return RESULT_PASS;
            default:
                return RESULT_FAIL;
        }
    }

    /**
     * Drives the calibration steps on the looper of the thread that created it. It holds the
     * fragment weakly, so messages that arrive after the fragment is collected are logged and
     * dropped.
     */
    private static class CalibrationHandler extends Handler {
        private WeakReference<TofCalibrationFragment> mReference;

        private CalibrationHandler(TofCalibrationFragment fragment) {
            mReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TofCalibrationFragment fragment = mReference.get();
            if (fragment == null) {
                Log.e(TAG, "CalibrationHandler WeakReference null");
                return;
            }
            switch (msg.what) {
                case MSG_NEXT_TOF_CALIBRATION:
                    // Moves from front to back only when the back is needed and the front just
                    // ran; in every other case the result screen follows.
                    if (fragment.mIsBackNeedCalibration && TextUtils.equals(fragment.mCameraId, CAMERA_ID_FRONT)) {
                        fragment.mCameraId = CAMERA_ID_BACK;
                        fragment.startCalibrationPreview(fragment.mCameraId);
                    } else {
                        sendEmptyMessage(MSG_SHOW_CALIBRATION_RESULT);
                    }
                    break;
                case MSG_FINISH_DETECT:
                    // Drops repeated finish requests and any pending timeout before tearing down
                    // the camera.
                    removeMessages(MSG_FINISH_DETECT);
                    removeMessages(MSG_FINISH_OUT_TIME);
                    Log.i(TAG, "test finish");
                    if (fragment.mCameraManager != null) {
                        fragment.mCameraManager.closeCamera();
                        fragment.mCameraManager.stopBackgroundThread();
                    }
                    fragment.finishTestItem(TYPE_CAMERA_TOF);
                    break;
                case MSG_SHOW_CALIBRATION_RESULT:
                    fragment.handleCalibrationResult();
                    break;
                case MSG_FINISH_OUT_TIME:
                    // If the front camera times out while the back is still pending, the front
                    // is reported as an error unless a result already arrived.
                    // The flow then moves on after 1 s. A timeout on the last camera reports all
                    // unanswered sides as errors.
                    if (CAMERA_ID_FRONT.equals(fragment.mCameraId)) {
                        if (fragment.mIsBackNeedCalibration) {
                            if (fragment.mFrontTofResultCode == TOF_REPAIR_REPORT_UNKNOWN) {
                                fragment.mFrontTofResultCode = TOF_RESULT_CODE_SYSTEM_ERROR;
                            }
                            // A non-zero result removes this message, so reaching here means the
                            // front camera is still open without a result. It is closed before the
                            // back side starts.
                            fragment.mCameraManager.closeCamera();
                            fragment.mCalibrationHandler.sendEmptyMessageDelayed(MSG_NEXT_TOF_CALIBRATION, 1000L);
                        } else {
                            fragment.handleCalibrationError();
                        }
                    } else if (CAMERA_ID_BACK.equals(fragment.mCameraId)) {
                        fragment.handleCalibrationError();
                    } else {
                        // Any other id, including null, is logged and handled like a timeout on
                        // the last side.
                        Log.e(TAG, "camera id error :" + fragment.mCameraId);
                        fragment.handleCalibrationError();
                    }
                    break;
                default:
                    // Unknown message codes are only logged.
                    Log.e(TAG, "handleMessage: " + msg.what);
                    break;
            }
        }
    }
}
