/*
 * Drives a one-shot check of the camera whose id arrives in the "CameraId" extra. It runs either
 * automatically in DDT mode or interactively, where the user judges the photo. Preview starts once
 * the TextureView surface exists, and the first completed preview frame triggers one still
 * capture: at once in DDT mode, or after an on-screen countdown otherwise. Capture, watchdog and
 * photo steps run as messages on mHandler, while mCameraState, mIsStartPreviewAutoFocus and
 * mResult carry progress between the camera callbacks. Every outcome goes through historyDetect,
 * which may add a fault from camera event history before testFinish turns mResult into a state; a
 * second, weakly bound handler receives that lookup or its timeout.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.camera.CameraDmdCheck;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.concurrency.DetectTaskExecutor;
import com.huawei.detectrepair.detectionengine.detections.function.camera.CamOtpHandler;
import com.huawei.detectrepair.detectionengine.listener.CameraStateListener;
import com.huawei.detectrepair.detectionengine.manager.MultipleCameraManager;
import com.huawei.detectrepair.detectionengine.view.CameraPreviewView;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.history.model.CameraEventInfo;
import com.huawei.hwdetectrepair.commonlibrary.history.provide.HistoryProvide;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.BorderUiUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Camera test
 *
 */
public class CameraCheckActivity extends CombineBaseActivity implements Handler.Callback,
    GestureDetector.OnGestureListener {
    private static final String TAG = "CameraCheckActivity";

    /**
     * storage direction
     */
    private static final String FILE_DIR = ParametersUtils.getLogFileDir() + File.separator + "Pictures";

    /**
     * value range: 0
     */
    private static final String CAMERA_TYPE_REAR = "0";

    /**
     * value range: 1
     */
    private static final String CAMERA_TYPE_FRONT = "1";

    /**
     * vertical direction rotation angle
     */
    private static final int VERTICAL_ROTATE_DEGREES = 90;

    /**
     * Inverse direction rotation angle
     */
    private static final int INVERTED_ROTATE_DEGREES = 270;

    /**
     * result choice list dialogue
     */
    private static final int LIST_DIALOG = 1;

    /**
     * common prompt dialogue
     */
    private static final int COMMON_DIALOG = 2;

    /**
     * Show the taken picture
     */
    private static final int MSG_UPDATE_PIC_VIEW = 1;

    /**
     * Take a photo
     */
    private static final int MSG_TAKE_PIC_TEST = 13;

    /**
     * Preview started
     */
    private static final int MSG_PREVIEW_START = 2;

    /**
     * Take a photo completed
     */
    private static final int MSG_TAKE_PIC_FINISH = 19;

    /**
     * Surface changed
     */
    private static final int MSG_SURFACE_CHANGE = 0;

    /**
     * Camera init
     */
    private static final int IDLE = 0;

    /**
     * Preview stop
     */
    private static final int PREVIEW_STOPPED = 1;

    /**
     * Take picture in progress
     */
    private static final int SNAPSHOT_IN_PROGRESS = 2;

    /**
     * Camera status key value
     */
    private static final String CAMERA_PREVIEW_STATE = "cameraState";

    /**
     * Test blocked
     */
    private static final int MSG_TEST_BLOCK = 15;

    /**
     * dump and anr count number
     */
    private static final int CAMERA_EVENT_MAX = 5;

    /**
     * value range: 9
     */
    private static final int MATRIX_VALUE_LENGTH = 9;

    /**
     * value range: 2
     */
    private static final int SIZE_HALVE = 2;

    /**
     * Camera Dialog Theme
     */
    private static final String IDENTIFIER = "androidhwext:style/Theme.Emui.Dialog.Alert";

    /**
     * Normal result
     */
    private static final int RESULT_NORMAL = 0;

    /**
     * value range: 1
     */
    private static final int RESULT_AF_FAIL = 1;

    /**
     * value range: 2
     */
    private static final int RESULT_AWB_FAIL = 2;

    /**
     * value range: 3
     */
    private static final int RESULT_OIS_FAIL = 3;

    /**
     * value range: 4
     */
    private static final int RESULT_IMG_FAIL = 4;

    /**
     * value range: 5
     */
    private static final int RESULT_PAUSE_CODE = 5;

    /**
     * Result code handed to setResult when the check passes, in onDetectSucc.
     */
    private static final int RESULT_SUCCESS_CODE = 2;

    /**
     * Result code handed to setResult on failure; onDetectFail adds the fault code and the last
     * camera state to the intent.
     */
    private static final int RESULT_FAIL_CODE = 3;

    /**
     * empty string
     */
    private static final String EMPTY_STRING = "";

    /**
     * history result received
     */
    private static final int MSG_GET_HISTORY_RESULT = 21;

    /**
     * Test finished
     */
    private static final int MSG_TEST_FINISH = 20;
    /**
     * Preview surface. It is looked up as ddtTextureView in DDT layout and as nonDdtTextureView
     * otherwise, and showTakePicCountDown checks that id so it does nothing in DDT layout.
     */
    private CameraPreviewView mTextureView;
    /**
     * In interactive mode this shows the captured photo once the preview is hidden; in DDT mode it
     * is the focus indicator with a fixed drawable.
     */
    private ImageView mPicView;
    /**
     * Outcome code read by testFinish: -1 means not tested, 0 passes and any other value fails.
     * saveCameraEventResult can turn a 0 into -3.
     */
    private int mResult = -1;
    /**
     * Created only by initDdtView or initSelfDefetctView after the texture view is found; it stays
     * null when setup stopped early, so every use checks it.
     */
    private MultipleCameraManager mCameraManager;
    /**
     * Built with this activity as its callback on the thread that constructs the activity.
     * Capture, block, finish and photo messages therefore run one at a time in handleMessage.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Rotated interactive photo, shown by updatePicViewByHandler and recycled by releaseBitmap
     * when the test ends.
     */
    private Bitmap mBitMap;
    /**
     * Becomes NO_DATA when savePicture rejects the rear capture data; isCameraStatusOk then
     * reports failure for the rear camera.
     */
    private CameraStatus mRearCameraStatus = CameraStatus.NORMAL;
    /**
     * Front camera counterpart of mRearCameraStatus, set by onDdtPictureTaken for any id other
     * than "0".
     */
    private CameraStatus mFrontCameraStatus = CameraStatus.NORMAL;
    /**
     * Result code taken from mResultMap for the tapped row. It stays 0 (normal) if the user
     * confirms the preselected first row without tapping.
     */
    private int mCurrentChooseResult = 0;
    /**
     * Set by doForceFailed so that a MSG_TEST_BLOCK still queued or already dispatched records no
     * block fault afterwards.
     */
    private boolean isDoForceFailed = false;
    /**
     * Maps a row of the choice dialog to a RESULT_* code. setResultMap fills it again each time
     * because the list has one row fewer without autofocus.
     */
    private SparseIntArray mResultMap = new SparseIntArray();
    /**
     * Delivers the history lookup result and its timeout to the activity through a weak reference.
     */
    private CameraCheckHandler mCameraCheckHandler = new CameraCheckHandler(this);

    /**
     * Intercept logic filtering Modle
     */
    private String[] supportedProducts = {"MHA", "LON", "VICTORIA"};
    /**
     * Created lazily on the first interactive capture to play the shutter sound, and released in
     * onDestroy.
     */
    private MediaActionSound mMediaActionSound;

    /**
     * Prefix that getFactoryDate puts before a single-digit month so every month has two
     * characters.
     */
    private static final String FACTORY_DATE_MONTH_PRE = "0";
    /**
     * A month character found in this string gets the zero prefix; "0" itself is not in it, so a
     * month of "0" yields an empty date.
     */
    private static final String FACTORY_DATE_MONTH_NUM = "123456789";
    /**
     * Month letter that getFactoryDate maps to FACTORY_DATE_MONTH_OCT.
     */
    private static final String FACTORY_DATE_MONTH_A = "A";
    private static final String FACTORY_DATE_MONTH_B = "B";
    private static final String FACTORY_DATE_MONTH_C = "C";
    private static final String FACTORY_DATE_MONTH_OCT = "10";
    private static final String FACTORY_DATE_MONTH_NOV = "12";
    private static final String FACTORY_DATE_MONTH_DEC = "11";
    /**
     * isNeedIntercept continues only when the derived year-plus-month string sorts
     * lexicographically before this value.
     */
    private static final String INTERCEPT_DATE = "1722";
    /**
     * Vendor text that isNeedIntercept searches for in the sensor information file.
     */
    private static final String INTERCEPT_VENTOR_GUANGBAO = "LITEON";
    /**
     * Capture progress. It is PREVIEW_STOPPED until the first preview frame completes, IDLE while
     * the photo is awaited, and SNAPSHOT_IN_PROGRESS once image data arrives; onBlockByHandler
     * picks its fault from it and onDetectFail reports it.
     */
    private int mCameraState = PREVIEW_STOPPED;
    /**
     * Camera id from the intent. isRearCamera and isFrontCamera compare it with "0" and "1", and
     * DDT mode rejects any other value.
     */
    private String mCameraIdStr = "";
    /**
     * Set only when the preview reports success. It decides whether the countdown ends in a
     * capture or in the result dialog without a photo, and whether the choice dialog appears.
     */
    private boolean mIsStartPreviewAutoFocus = false;
    /**
     * Preview frames keep completing, so this flag lets only the first completed frame schedule
     * the capture.
     */
    private boolean mIsPictureCaptured = false;
    /**
     * onFinish can run twice, once called from onTick and once from the timer itself; this flag
     * makes the second call return.
     */
    private boolean mIsTimerFinished = false;
    /**
     * Screen reader state read in onCreate; when on, the countdown text takes focus and each
     * number is announced.
     */
    private boolean mIsReaderMode = false;
    /**
     * Countdown before the interactive capture; cancelled and cleared in onDestroy.
     */
    private CountDownTimer mTimer;

    private static final int THREE = 3;
    private static final int FOUR = 4;
    /**
     * Characters 5 to 7 of the serial form the date part, which is split after its first two
     * characters into year and month.
     */
    private static final int SUBSTRING_INDEX_TWO = 2;
    private static final int SUBSTRING_INDEX_FIVE = 5;
    private static final int SUBSTRING_INDEX_EIGHT = 8;
    /**
     * Rows after the first, always-normal row of the choice dialog.
     */
    private static final int PUT_INDEX_ONE = 1;
    private static final int PUT_INDEX_TWO = 2;
    private static final int PUT_INDEX_THREE = 3;
    private static final int PUT_INDEX_FOUR = 4;

    /**
     * Receives open, preview, session and capture events from MultipleCameraManager and turns them
     * into flags, fault records or the next step.
     */
    private CameraStateListener mCameraStateListener = new CameraStateListener() {
        @Override
        public void cameraPreviewFail() {
            Log.e(TAG, "mCameraStateListener-cameraPreviewFail");
            // A failed preview clears the flag, so the countdown ends in the result dialog rather
            // than a capture.
            mIsStartPreviewAutoFocus = false;
            onOpenCameraError();
        }

        @Override
        public void cameraPreviewDisconnected() {
            Log.e(TAG, "mCameraStateListener-cameraPreviewDisconnected");
            // A disconnect is handled exactly like a preview failure.
            mIsStartPreviewAutoFocus = false;
            onOpenCameraError();
        }

        @Override
        public void cameraPreviewSucc() {
            Log.i(TAG, "mCameraStateListener-cameraPreviewSucc");
            mIsStartPreviewAutoFocus = true;
        }

        @Override
        public void cameraSessionOnConfigured(CaptureRequest.Builder previewBuilder) {
            Log.i(TAG, "mCameraStateListener-cameraSessionOnConfigured");
            // Reports session-configured completion back to the manager when the manager exists.
            if (mCameraManager != null) {
                mCameraManager.cameraSessionOnConfiguredComplete();
            }
        }

        @Override
        public void cameraCaptureImgAvailable(ImageReader imageReader) {
            Log.i(TAG, "mCameraStateListener-cameraCaptureImgAvailable");
            // Image data has arrived, so a later block records neither a preview nor a capture
            // fault.
            mCameraState = SNAPSHOT_IN_PROGRESS;
            // In DDT mode the 5000 ms capture watchdog armed by onTakePicByHandler is cancelled
            // because the capture answered.
            if (isTestFromDdt()) {
                mHandler.removeMessages(MSG_TEST_BLOCK);
            }
            onCameraImageAvailable(imageReader);
        }
    };

    /**
     * Repeating preview callback; its first completed frame proves the preview works and triggers
     * the photo.
     */
    private CameraCaptureSession.CaptureCallback mPreviewCaptureCallback
        = new CameraCaptureSession.CaptureCallback() {
        /**
         * Called when a preview capture completes; the first completion starts taking the picture.
         *
         * @param session
         *            Capture session
         * @param request
         *            The capture request
         * @param result
         *            The capture result
         */
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
            TotalCaptureResult result) {
            Log.i(TAG, "mPreviewCaptureCallback-onCaptureCompleted: mIsPictureCaptured= " + mIsPictureCaptured);
            if (mIsPictureCaptured) {
                return;
            }
            // The flag is set before scheduling so later frames return at the guard. IDLE tells
            // onBlockByHandler that preview worked but capture has not yet delivered.
            mIsPictureCaptured = true;
            mCameraState = IDLE;

            if (isTestFromDdt()) {
                // Swaps the 5000 ms preview watchdog for a capture request one second later.
                mHandler.removeMessages(MSG_TEST_BLOCK);
                mHandler.sendEmptyMessageDelayed(MSG_TAKE_PIC_TEST, 1000);
            } else {
                // The countdown builds and changes views, so it is posted to the UI thread.
                runOnUiThread(() -> showTakePicCountDown());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: ");
        mIsSuitBorder = false;
        mIsReaderMode = ScreenReaderUtil.getScreenReaderMode(this);
        // A malformed extras bundle throws BadParcelableException. It is logged and mCameraIdStr
        // keeps its empty default, which matches neither camera id.
        if (getIntent() != null) {
            try {
                mCameraIdStr = getIntent().getStringExtra("CameraId");
                Log.i(TAG, "onCreate: mCameraIdStr= " + mCameraIdStr);
            } catch (BadParcelableException e) {
                Log.e(TAG, "The BadParcelable is Illegal");
            }
        }
        // The camera id is read first, so it is already set while super.onCreate runs.
        super.onCreate(savedInstanceState);
        BorderUiUtils.setActionBarPadding(this);
        // Passes the detect flag and whether the id is "1"; this depends on mCameraIdStr set
        // above.
        CameraDmdCheck.getInstance(getApplicationContext()).checkCameraDmd(mDetectFlag, isFrontCamera());
    }

    /**
     * Camera title data acquisition
     *
     * @return title name ID
     */
    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_start_check;
    }

    /**
     * Camera detection item data acquisition
     *
     * @return detection item
     */
    @Override
    String getModuleName() {
        // Only "0" counts as rear, so any other id, including an empty one, is reported as
        // front_camera.
        return isRearCamera() ? "rear_camera" : "front_camera";
    }

    private void showTakePicCountDown() {
        Log.i(TAG, "showTakePicCountDown: ");
        // Only the interactive layout uses nonDdtTextureView, so in DDT layout no countdown is
        // shown.
        if (mTextureView.getId() != R.id.nonDdtTextureView) {
            Log.e(TAG, "mTextureView view id error");
            return;
        }
        RelativeLayout rlRoot = findViewById(R.id.rl_camera_check_self_root);
        // The overlay fills the root layout on top of the preview and is hidden again in onFinish.
        View countDownLayout = View.inflate(this, R.layout.dt_camera_count_down_layout, null);
        TextView tvCountDown = countDownLayout.findViewById(R.id.tv_take_pic_count_down);
        countDownLayout.setLayoutParams(new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlRoot.addView(countDownLayout);
        if (mIsReaderMode) {
            tvCountDown.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
        // 4000 ms in total with a tick every 1000 ms. For example, 2500 ms left shows "2".
        mTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i(TAG, "CountDownTimer-onTick: millisUntilFinished= " + millisUntilFinished);
                // Integer division floors the remaining time. Once fewer than 1000 ms remain the
                // tick is 0 and onFinish is called here, without waiting for the timer's own
                // finish.
                long tick = millisUntilFinished / 1000L;
                if (tick <= 0L) {
                    this.onFinish();
                }
                // The number is formatted for the current locale before it is shown and, in reader
                // mode, announced.
                tvCountDown.setText(NumberFormat.getInstance().format(tick));
                tvCountDown.setVisibility(View.VISIBLE);
                if (mIsReaderMode) {
                    ScreenReaderUtil.setViewAnnounce(tvCountDown, NumberFormat.getInstance().format(tick));
                }
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "CountDownTimer-onFinish: ");
                if (mIsTimerFinished) {
                    return;
                }
                mIsTimerFinished = true;
                countDownLayout.setVisibility(View.GONE);
                // Without a successful preview there is nothing to capture, so the picture view is
                // shown at once and the user still answers the result dialog.
                if (mIsStartPreviewAutoFocus) {
                    mHandler.sendEmptyMessage(MSG_TAKE_PIC_TEST);
                } else {
                    mHandler.sendEmptyMessage(MSG_UPDATE_PIC_VIEW);
                }
            }
        };
        mTimer.start();
    }

    /**
     * Results display dialog box, do not support sub-thread calls
     */
    private void showResultDialog() {
        Log.i(TAG, "showResultDialog: ");
        // showDialog builds the dialog through onCreateDialog with COMMON_DIALOG.
        showDialog(COMMON_DIALOG);
    }

    private Optional<AlertDialog> initResultDialog() {
        Log.i(TAG, "initResultDialog: ");
        // A finishing or destroyed activity gets no dialog, and onCreateDialog then returns null.
        if (isFinishing() || isDestroyed()) {
            Log.i(TAG, "the activity is finish");
            return Optional.empty();
        }

        AlertDialog resultDialog = new AlertDialog.Builder(this)
            .setMessage(R.string.dt_mmi_manual_camera_finish)
            .setPositiveButton(R.string.dt_mmi_camera_image, (dialog, which) -> {
                // "Image seen" passes with state 2 directly, without the history check in
                // historyDetect.
                mResult = RESULT_NORMAL;
                setState(2);
            })
            .setNegativeButton(R.string.dt_mmi_camera_noimage, (dialog, which) -> {
                // "No image" records image fault advice and sets mFaultCode so onDetectFail can
                // put it in the result intent, then sets state 3.
                mResult = RESULT_AF_FAIL;
                String prefName = isRearCamera() ? "rear_camera" : "front_camera";
                Log.i(TAG, "cameraPrefs:" + prefName);
                String advice = "818002001";
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(prefName, advice, "518002001",
                    1);
                mFaultCode = "818002001";
                setState(3);
            })
            .setCancelable(false)
            .create();
        return Optional.of(resultDialog);
    }

    private Optional<Bitmap> getBitmap() {
        Log.i(TAG, "getBitmap: ");
        // A bitmap no wider than the screen is returned as is. For example, a 3000×4000 bitmap on
        // a 1080 px wide screen is scaled to 1080 × (4000*1080/3000) = 1080 × 1440, keeping its
        // aspect ratio.
        if (!NullUtil.isNull(mBitMap)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;

            if (mBitMap.getWidth() <= widthPixels) {
                return Optional.of(mBitMap);
            } else {
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(mBitMap, widthPixels,
                    mBitMap.getHeight() * widthPixels / mBitMap.getWidth(), true);
                return Optional.of(scaleBitmap);
            }
        }
        Log.i(TAG, "getBitmap is null");
        return Optional.empty();
    }

    private void updatePicViewByHandler() {
        Log.i(TAG, "updatePicView: ");
        // The preview is hidden so the photo view takes its place.
        mTextureView.setVisibility(View.GONE);
        mPicView.setVisibility(View.VISIBLE);
        Bitmap bitmap = getBitmap().orElse(null);
        // When preview failed there is no bitmap; the empty view is still shown and the dialog
        // still asks for the verdict.
        if (!NullUtil.isNull(bitmap)) {
            mPicView.setImageBitmap(bitmap);
        }
        showResultDialog();
    }

    private void onBlockByHandler() {
        Log.i(TAG, "CameraTest BLOCK!");
        // The preview never completed a frame, so a preview fault is recorded for the camera under
        // test.
        if (mCameraState == PREVIEW_STOPPED) {
            if (isRearCamera()) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("rear_camera", "818001002", "518001002", 1);
                ModuleInfo.save(new ModuleInfo(null, "rear_camera", "PREVIEW_FAIL"));
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("front_camera", "818001002", "518001002", 1);
                ModuleInfo.save(new ModuleInfo(null, "front_camera", "PREVIEW_FAIL"));
            }
        }
        // The preview ran but no image data arrived, so a capture fault is recorded.
        if (mCameraState == IDLE) {
            if (isRearCamera()) {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("rear_camera", "818002001", "518002001", 1);
                ModuleInfo.save(new ModuleInfo(null, "rear_camera", "CAPTURE_FAIL"));
            } else {
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                    .addFaultAdvice("front_camera", "818002001", "518002001", 1);
                ModuleInfo.save(new ModuleInfo(null, "front_camera", "CAPTURE_FAIL"));
            }
        }
        // In SNAPSHOT_IN_PROGRESS no fault advice is added, but the result is still a failure.
        mResult = RESULT_AF_FAIL;
        historyDetect();
    }

    private void onTakePicByHandler() {
        Log.i(TAG, "onTakePicByHandler");
        if (isTestFromDdt()) {
            // In DDT mode the capture gets a 5000 ms watchdog. If no preview frame ever completed,
            // the block fires at once and no capture is attempted.
            if (mCameraState == IDLE || mCameraState == SNAPSHOT_IN_PROGRESS) {
                mHandler.sendEmptyMessageDelayed(MSG_TEST_BLOCK, 5000);
            } else {
                mHandler.sendEmptyMessage(MSG_TEST_BLOCK);
                return;
            }
        }
        if (mCameraManager == null) {
            Log.e(TAG, "onTakePicByHandler, mCameraManager is null");
            return;
        }
        // The photo comes back through cameraCaptureImgAvailable on the state listener.
        mCameraManager.capturePicture();
    }

    private boolean isCameraStatusOk() {
        Log.i(TAG, "isCameraStatusOk: ");
        // Despite its name, the method returns true when the selected camera's status is not
        // NORMAL, meaning its capture data was missing. An id other than "0" or "1" always gives
        // false.
        boolean cameraResourcesNotFound = isFrontCamera() && mFrontCameraStatus != CameraStatus.NORMAL;
        boolean cameraResourcesCorrupted = isRearCamera() && mRearCameraStatus != CameraStatus.NORMAL;
        return cameraResourcesNotFound || cameraResourcesCorrupted;
    }

    private void onTakePicFinishedByHandler() {
        Log.i(TAG, "onTakePicFinishedByHandler: ");
        // Missing capture data fails the test without a dialog.
        if (isCameraStatusOk()) {
            mResult = RESULT_AF_FAIL;
            historyDetect();
        } else if (mIsStartPreviewAutoFocus) {
            if (isRearCamera()) {
                // Rear camera only: the intercept flag is stored as an extra before the user
                // grades the photo.
                saveRearCameraSesult();
            }
            if (!isFinishing()) {
                showDialog(LIST_DIALOG);
            }
        } else {
            // The preview never succeeded, so the test ends as not tested.
            mResult = -1;
            historyDetect();
        }
    }

    private void saveRearCameraSesult() {
        Log.i(TAG, "saveRearCameraSesult: ");
        // The extra for rear_camera is "true" only when every isNeedIntercept condition holds, and
        // "false" otherwise.
        if (isNeedIntercept()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addExtraStr("rear_camera", "true");
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addExtraStr("rear_camera", "false");
        }
    }

    /**
     * Call back after the handle message is received
     * <p>
     * When the callback method returns true, the message will be completely consumed and will not be passed back to
     * the object handle (). At this time, there is a callback registered handle on the object, and the callback
     * processing must be performed in order of priority
     *
     * @param msg
     *            The message received by the current message processing module, handleMessage will process this
     *            message, it contains the content of the data.
     * @return True if no further processing is required, false otherwise.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.i(TAG, "message received : " + msg.what);
        switch (msg.what) {
            case MSG_UPDATE_PIC_VIEW:
                updatePicViewByHandler();
                break;
            case MSG_TAKE_PIC_TEST:
                onTakePicByHandler();
                break;
            case MSG_TEST_BLOCK:
                // After doForceFailed the result is already final, so a late block is ignored.
                if (!isDoForceFailed) {
                    onBlockByHandler();
                }
                break;
            case MSG_TAKE_PIC_FINISH:
                onTakePicFinishedByHandler();
                break;
            default:
                Log.i(TAG, "nothing be cased");
                break;
        }
        // Returning false also lets Handler.handleMessage run, which does nothing for a plain
        // Handler.
        return false;
    }

    /**
     * Resume called when the system is restored, running
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // Both are null when initView stopped early (bad id, missing camera or missing view). In
        // that case no preview starts and the test has already been concluded.
        if (mCameraManager == null || mTextureView == null) {
            Log.e(TAG, "onResume: mCameraManager or mTextureView is null");
            return;
        }
        // The background thread must run before any camera work. The id, capture flag and preview
        // callback are set before the preview starts so the first frame reaches
        // mPreviewCaptureCallback.
        mCameraManager.startBackgroundThread();
        mCameraManager.setCameraId(mCameraIdStr);
        mCameraManager.setIsNeedCapturePic(true);
        mCameraManager.setCaptureCallbackClient(mPreviewCaptureCallback);
        // An existing surface will not report itself available again, so the preview starts here.
        if (mTextureView.isAvailable()) {
            Log.i(TAG, "onResume: mTextureView is available, startPreview");
            startCameraPreview();
        } else {
            TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    Log.i(TAG, "onSurfaceTextureAvailable: startPreview");
                    startCameraPreview();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                    // Keeps the preview transform in step with the new surface size.
                    mCameraManager.configureTransform(width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            };
            mTextureView.setSurfaceTextureListener(listener);
        }
    }

    private void startCameraPreview() {
        if (mCameraManager == null) {
            Log.e(TAG, "startCameraPreview: mCameraManager is null");
            return;
        }
        mCameraManager.startPreview();
        if (isTestFromDdt()) {
            // Preview watchdog: if no frame completes within 5000 ms, the block message finds
            // PREVIEW_STOPPED and records a preview fault.
            mHandler.sendEmptyMessageDelayed(MSG_TEST_BLOCK, 5000);
        }
    }

    /**
     * Suspend called when the system is paused, not running
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");
        if (mCameraManager != null) {
            // The camera and background thread are released even when no preview frame has
            // completed, since the camera may already be open.
            mCameraManager.closeCamera();
            mCameraManager.stopBackgroundThread();
            mCameraState = PREVIEW_STOPPED;
        }
        // Leaving the screen ends the test with the pause code; a later resume never restarts it.
        setResult(RESULT_PAUSE_CODE);
        finish();
    }

    /**
     * Method rewrite, processing keyboard events
     *
     * @param keyCode
     *            Keystroke id, identification that corresponds to any key
     * @param event
     *            The object that encapsulates information about key events, including key operations and details
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown: ");
        // The back key is swallowed so the check can only be left by answering it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy: ");
        if (!NullUtil.isNull(mMediaActionSound)) {
            mMediaActionSound.release();
        }

        // Drops the pending history timeout and result messages so they cannot call testFinish
        // after destroy.
        if (mCameraCheckHandler != null) {
            mCameraCheckHandler.removeCallbacksAndMessages(null);
        }

        if (mTimer != null) {
            // Cancelling stops further ticks and the finish callback from posting messages.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged: HwFoldScreenManagerEx.isFoldable= " + HwFoldScreenManagerEx.isFoldable());
        // Only foldable devices lay out again, since their display mode changes the preview size;
        // others keep the first layout.
        if (!(HwFoldScreenManagerEx.isFoldable() && mTextureView != null)) {
            return;
        }
        setTextureViewLayout();
    }

    /**
     * The detection is ready
     */
    @Override
    protected void onDetectReady() {
        Log.i(TAG, "onDetectReady: ");
    }

    /**
     * The detection success
     */
    @Override
    protected void onDetectSucc() {
        Log.i(TAG, "onDetectSucc: ");
        // The photo is recycled before finishing because this activity no longer shows it.
        setResult(RESULT_SUCCESS_CODE);
        releaseBitmap();
        finish();
    }

    /**
     * Test failed
     */
    @Override
    protected void onDetectFail() {
        Log.i(TAG, "onDetectFail: ");
        Intent intent = new Intent();
        intent.putExtra("faultCode", mFaultCode);
        intent.putExtra("cameraState", mCameraState);
        setResult(RESULT_FAIL_CODE, intent);
        releaseBitmap();
        finish();
    }

    /**
     * Save the calibration result to DDT
     */
    @Override
    protected void saveDdtResultSaver() {
        Log.i(TAG, "saveDDTResultSaver");
        // Runs first so a stored calibration fault can turn mResult into a failure before
        // handleFtaResult sees it.
        addCalibrationFault();
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        // handleFtaResult may replace mResult, and the value it returns is what gets stored.
        mResult = CameraDmdCheck.getInstance(getApplicationContext()).handleFtaResult(mResult);
        Log.i(TAG, "saveDDTResultSaver mResult=" + mResult);
        if (isFrontCamera()) {
            detectResultSaver.updateResultOfTestItem("front_camera", mResult);
            // In final test the front camera also gets an OTP check on a pool thread, after its
            // result has been stored.
            if (DetectHelper.isFinalTest()) {
                DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
                    CamOtpHandler camOtpHandler = new CamOtpHandler();
                    camOtpHandler.ftCameraOtpCheck("front_camera", mDetectFlag);
                });
            }
        } else if (isRearCamera()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .updateResultOfTestItem("rear_camera", mResult);
        } else {
            Log.e(TAG, "save Result on error camera id:" + mCameraIdStr);
        }
    }

    private void addCalibrationFault() {
        Log.i(TAG, "addCalibrationFault: ");
        DetectResultSaver saverFactory = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag);
        CalibrationResultSaver instance = CalibrationResultSaver.getInstance();
        String moduleName = "cal_camera_tof";
        String frontTofFaultCode = instance.getExtra(moduleName, "font_tof_result_fault");
        // A fault extra that is empty or equal to the module name itself is not counted. Otherwise
        // the front result fails and the stored advice is added.
        if (isFrontCamera() && (!TextUtils.isEmpty(frontTofFaultCode)) && (!TextUtils.equals(frontTofFaultCode,
            moduleName))) {
            mResult = RESULT_AF_FAIL;
            String frontTofAdvice = instance.getExtra(moduleName, "font_tof_result_advice");
            saverFactory.addFaultAdvice("front_camera", frontTofFaultCode, frontTofAdvice,
                1);
        }
        String rearTofFaultCode = instance.getExtra(moduleName, "rear_tof_result_fault");
        // Same rule for the rear camera with the rear extras.
        if (isRearCamera() && (!TextUtils.isEmpty(rearTofFaultCode)) && (!TextUtils.equals(rearTofFaultCode,
            moduleName))) {
            mResult = RESULT_AF_FAIL;
            String rearTofAdvice = instance.getExtra(moduleName, "rear_tof_result_advice");
            saverFactory.addFaultAdvice("rear_camera", rearTofFaultCode, rearTofAdvice,
                1);
        }
    }

    /**
     * Detection item of this activity
     *
     * @return detection item
     */
    @Override
    protected int getDetectItemList() {
        return 1;
    }

    /**
     * UI init
     */
    @Override
    protected void initView() {
        Log.i(TAG, "initView: isTestFromDdt= " + isTestFromDdt());
        if (isTestFromDdt()) {
            // DDT mode accepts only "0" or "1". Any other id is reported as not tested, and no
            // layout is set.
            if (!(TextUtils.equals(mCameraIdStr, CAMERA_TYPE_REAR) || TextUtils.equals(mCameraIdStr,
                CAMERA_TYPE_FRONT))) {
                setState(-1);
                return;
            }
            // Missing hardware ends the test through historyDetect without opening the camera.
            if (isCameraInfoAbnormal()) {
                historyDetect();
                return;
            }
            setContentView(R.layout.dt_camera_takepicture);
            initDdtView();
        } else {
            // Interactive mode skips the id and hardware checks and relies on the camera callbacks
            // to report failures.
            setContentView(R.layout.dt_camera_check);
            initSelfDefetctView();
        }
    }

    /**
     * check if camera features are missing or the camera does not exist
     *
     * @return true if the camera is unsupported or missing, otherwise return false
     */
    private boolean isCameraInfoAbnormal() {
        Log.i(TAG, "isCameraInfoAbnormal: ");
        // The front camera must have FEATURE_CAMERA_FRONT; any other id is checked against
        // FEATURE_CAMERA.
        String cameraFeatureId = isFrontCamera() ? PackageManager.FEATURE_CAMERA_FRONT : PackageManager.FEATURE_CAMERA;
        if (getPackageManager() == null) {
            mResult = -1;
            return true;
        }
        // An undeclared camera feature counts as not tested (-1), not as a fault.
        if (!getPackageManager().hasSystemFeature(cameraFeatureId)) {
            mResult = -1;
            return true;
        }
        // The feature is declared but the camera service cannot describe this id, so it is
        // recorded as a missing camera with fault advice.
        if (!isCameraFacingCheckOk()) {
            saveNotExistResult();
            return true;
        }
        return false;
    }

    private void saveNotExistResult() {
        Log.i(TAG, "saveNotExistResult: ");
        mResult = RESULT_AF_FAIL;
        String cameraPerfName = isRearCamera() ? "rear_camera" : "front_camera";
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultAdvice(cameraPerfName, "818001001", "518001001", 1);
        ModuleInfo.save(new ModuleInfo(null, cameraPerfName, "NOT_EXISTS"));
    }

    /**
     * switch-type initialization, using NonDDT mode
     */
    private void initSelfDefetctView() {
        mTextureView = findViewById(R.id.nonDdtTextureView);
        if (mTextureView == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_SURFACEVIEW_NULL");
            return;
        }
        mPicView = findViewById(R.id.mPic);
        // Layout is sized before the manager is created with this view.
        setTextureViewLayout();
        mTextureView.setIsFullScreen(true);
        mCameraManager = new MultipleCameraManager(this, mTextureView, mCameraStateListener);
    }

    private void setTextureViewLayout() {
        Log.i(TAG, "setTextureViewLayout: ");
        if (mTextureView == null) {
            Log.e(TAG, "mTextureView is null");
            return;
        }
        ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        Log.i(TAG, "setTextureViewLayout: displayMetrics.widthPixels= " + metrics.widthPixels
            + " displayMetrics.heightPixels=" + metrics.heightPixels);
        // On foldables the preview is 3:4. In display mode 1 it takes the full height, so a 2480
        // px height gives 1860 px width; otherwise a 1080 px width gives 1440 px height. Other
        // devices fill the whole screen.
        if (HwFoldScreenManagerEx.isFoldable()) {
            final int displayMode = HwFoldScreenManagerEx.getDisplayMode();
            if (displayMode == 1) {
                params.height = metrics.heightPixels;
                params.width = metrics.heightPixels * 3 / 4;
            } else {
                params.width = metrics.widthPixels;
                params.height = metrics.widthPixels * 4 / 3;
            }
        } else {
            params.width = metrics.widthPixels;
            params.height = metrics.heightPixels;
        }
        Log.i(TAG, "setTextureViewLayout: the width is " + params.width + "; the height is " + params.height);
        mTextureView.setLayoutParams(params);
    }

    /**
     * Check if is the rear camera
     *
     * @return BOOL
     */
    private boolean isRearCamera() {
        return CAMERA_TYPE_REAR.equals(mCameraIdStr);
    }

    /**
     * Check if is the front camera
     *
     * @return BOOL
     */
    private boolean isFrontCamera() {
        return CAMERA_TYPE_FRONT.equals(mCameraIdStr);
    }

    private boolean isCameraFacingCheckOk() {
        Log.i(TAG, "enter into checkCameraFacing ");
        CameraCharacteristics cameraCharacteristics = null;
        CameraManager cameraManager = Utils.safeTypeConvert(getSystemService(Context.CAMERA_SERVICE),
            CameraManager.class).orElse(null);
        // No camera service counts the same as an unknown camera.
        if (cameraManager == null) {
            Log.e(TAG, "isCameraFacingCheckOk: cameraManager is null");
            return false;
        }

        // An unknown id or an access error leaves the characteristics null, which reports the
        // camera as missing.
        try {
            cameraCharacteristics = cameraManager.getCameraCharacteristics(mCameraIdStr);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "isCameraFacingCheckOk: IllegalArgumentException");
        } catch (CameraAccessException e) {
            Log.e(TAG, "isCameraFacingCheckOk: CameraAccessException");
        }

        return cameraCharacteristics != null;
    }

    /**
     * Check the history and complete this test
     */
    private void historyDetect() {
        Log.i(TAG, "historyDetect: ");
        // Every outcome passes through the history check before testFinish turns mResult into a
        // state.
        getCameraEvent();
    }

    /**
     * Results callback configuration
     *
     * @param result
     *            The result of the test: -1 not tested, 0 passed, any other value failed
     */
    private void testFinish(int result) {
        Log.i(TAG, "testFinish: ");
        // -1 maps to state -1, 0 to state 2, and every other value, including -3 and 1, to state
        // 3.
        if (result == -1) {
            setState(-1);
            return;
        }
        int state = (result == 0) ? 2 : 3;
        setState(state);
    }

    /**
     * Initialize the handle and variables of the activity
     */
    private void initDdtView() {
        Log.i(TAG, "initDdtView: ");
        // A missing context, handler or preview view ends the test as not tested before any camera
        // work.
        if (mContext == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_CONTEXT_NULL");
            mResult = -1;
            historyDetect();
            return;
        }

        if (mHandler == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_HANDLER_NULL");
            mResult = -1;
            historyDetect();
            return;
        }

        mPicView = (ImageView) findViewById(R.id.focus_indicator);
        // Without the indicator view the test goes on; only the preview view is required.
        if (mPicView == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_IMAGEVIEW_NULL");
        } else {
            mPicView.setBackgroundDrawable(getResources().getDrawable(R.drawable.view_finder_lock_landscape_green));
        }

        mTextureView = findViewById(R.id.ddtTextureView);
        if (mTextureView == null) {
            Log.e(TAG, "ERROR CODE : CAMERA_SURFACEVIEW_NULL");
            mResult = -1;
            historyDetect();
            return;
        }
        setTextureViewLayout();

        // Full-screen mode and the manager are set up only after the layout params have been
        // applied.
        mTextureView.setIsFullScreen(true);
        mCameraManager = new MultipleCameraManager(this, mTextureView, mCameraStateListener);
    }

    private boolean supportCameraAutoFocus() {
        // No manager means no autofocus, so the choice list leaves out the autofocus row.
        if (mCameraManager == null) {
            return false;
        } else {
            return mCameraManager.isAutoFocusModeSupported();
        }
    }

    /**
     * Check the given picture data; nothing is written
     *
     * @param fileName
     *            file name
     * @param data
     *            picture data
     * @return False if the picture data is null
     */
    public boolean savePicture(String fileName, byte[] data) {
        Log.i(TAG, "picture's name");
        // The method only checks that data is present; a false return marks the camera as NO_DATA
        // in onDdtPictureTaken.
        if (data == null) {
            Log.e(TAG, "jpegCallback data is null");
            return false;
        }
        return true;
    }

    /**
     * Dialog callback function
     *
     * @param id
     *            Dialog id
     * @return Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case LIST_DIALOG:
                return initCameraDialog();

            case COMMON_DIALOG:
                Optional<AlertDialog> resultDialog = initResultDialog();
                // An empty Optional gives null, so no result dialog appears for a finishing
                // activity.
                return resultDialog.orElse(null);

            default:
                break;
        }
        return null;
    }

    private void setResultMap(boolean hasAutoFocus) {
        Log.i(TAG, "setResultMap: ");
        // Row 0 is always the normal result.
        mResultMap.put(0, RESULT_NORMAL);
        // With autofocus, rows 1 to 4 map to AF, AWB, OIS and IMG faults. Without it the AF row is
        // missing, so row 1 maps to AWB (2) and row 3 to IMG (4).
        if (hasAutoFocus) {
            mResultMap.put(PUT_INDEX_ONE, RESULT_AF_FAIL);
            mResultMap.put(PUT_INDEX_TWO, RESULT_AWB_FAIL);
            mResultMap.put(PUT_INDEX_THREE, RESULT_OIS_FAIL);
            mResultMap.put(PUT_INDEX_FOUR, RESULT_IMG_FAIL);
        } else {
            mResultMap.put(PUT_INDEX_ONE, RESULT_AWB_FAIL);
            mResultMap.put(PUT_INDEX_TWO, RESULT_OIS_FAIL);
            mResultMap.put(PUT_INDEX_THREE, RESULT_IMG_FAIL);
        }
    }

    private AlertDialog initCameraDialog() {
        Log.i(TAG, "initCameraDialog: ");
        int item;
        if (supportCameraAutoFocus()) {
            item = R.array.dt_mmi_camera_hasAutoFocus;
            setResultMap(true);
        } else {
            item = R.array.dt_mmi_camera_noAutoFocus;
            setResultMap(false);
        }

        // The dialog theme is looked up by name at run time; if it is not found the identifier is
        // 0 and the builder uses its default theme.
        final int identifier = mContext.getResources().getIdentifier(IDENTIFIER, null, null);
        final AlertDialog cameraDialog = new AlertDialog.Builder(this, identifier)
            .setTitle(R.string.dt_mmi_camera_check)
            .setSingleChoiceItems(item, 0, (dialog, which) -> mCurrentChooseResult = mResultMap.get(which))
            .setPositiveButton(R.string.dt_mmi_alert_dialog_confirm, (dialog, which) -> setChooseResult())
            .create();
        interceptDialogKeyEvent(cameraDialog);
        return cameraDialog;
    }

    private void setChooseResult() {
        Log.i(TAG, "setChooseResult: ");
        String prefName = isFrontCamera() ? "front_camera" : "rear_camera";
        String tag = "";
        Log.i(TAG, "current result tag is " + mCurrentChooseResult);
        // Every failure choice sets mResult to 1; only the fault code pair and the module tag
        // differ.
        if (mCurrentChooseResult == RESULT_AF_FAIL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(prefName, "818002004", "518002004", 1);
            tag = "AF_FAIL";
            mResult = RESULT_AF_FAIL;
        } else if (mCurrentChooseResult == RESULT_AWB_FAIL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(prefName, "818002003", "518002003", 1);
            tag = "AWB_FAIL";
            mResult = RESULT_AF_FAIL;
        } else if (mCurrentChooseResult == RESULT_OIS_FAIL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(prefName, "818002002", "518002002", 1);
            tag = "OIS_FAIL";
            mResult = RESULT_AF_FAIL;
        } else if (mCurrentChooseResult == RESULT_IMG_FAIL) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice(prefName, "818002001", "518002001", 1);
            tag = "IMG_FAIL";
            mResult = RESULT_AF_FAIL;
        } else {
            Log.e(TAG, "not information be saved");
            mResult = RESULT_NORMAL;
        }

        // A module tag is saved only for a failure choice.
        if (!tag.isEmpty()) {
            ModuleInfo.save(new ModuleInfo(null, prefName, tag));
        }
        historyDetect();
    }

    private void getCameraEvent()  {
        Log.i(TAG, "getCameraEvent: ");
        // Final test skips the history lookup and concludes at once.
        if (DetectHelper.isFinalTest()) {
            testFinish(mResult);
            return;
        }
        // Timeout: if the lookup has not reported within 5000 ms, MSG_TEST_FINISH concludes with
        // the current mResult.
        mCameraCheckHandler.sendEmptyMessageDelayed(MSG_TEST_FINISH, 5000);
        CameraEventInfo cameraEventInfo = new CameraEventInfo();
        // The history query runs on a pool thread. It then cancels the timeout and posts the
        // filled info to the handler, which applies it on the handler's thread.
        DetectTaskExecutor.THREAD_POOL_EXECUTOR.execute(() -> {
            HistoryProvide.setCameraInfo(mContext, 7, cameraEventInfo);
            if (mCameraCheckHandler != null) {
                if (mCameraCheckHandler.hasMessages(MSG_TEST_FINISH)) {
                    mCameraCheckHandler.removeMessages(MSG_TEST_FINISH);
                }
                mCameraCheckHandler.sendMessage(mCameraCheckHandler.obtainMessage(MSG_GET_HISTORY_RESULT,
                    cameraEventInfo));
            }
        });
    }

    private void getCameraEventResult(CameraEventInfo cameraEventInfo) {
        Log.i(TAG, "getCameraEventResult: ");
        if (cameraEventInfo == null) {
            return;
        }
        String cameraName = isFrontCamera() ? "front_camera" : "rear_camera";
        List<String> errorCount = new ArrayList<>(CAMERA_EVENT_MAX);
        // ANR and dump counts are added up. For example, 3 ANRs and 2 dumps give 5, which reaches
        // CAMERA_EVENT_MAX and is saved as "5".
        int count = cameraEventInfo.getErrAnrCount() + cameraEventInfo.getErrDumpCount();
        if (count >= CAMERA_EVENT_MAX) {
            errorCount.add(String.valueOf(count));
            saveCameraEventResult(cameraName, errorCount);
        } else {
            Log.i(TAG, "cameraErrEvent count is less than 5");
        }
    }

    private void saveCameraEventResult(String cameraName, List<String> count) {
        Log.i(TAG, "saveCameraEventResult: ");
        // A pass becomes -3 so testFinish reports failure; an existing failure or -1 is left
        // unchanged.
        if (mResult == 0) {
            mResult = -3;
        }
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(cameraName, "818001004", "518001004",
            2);
        // The event count is attached as description data to the same fault code added just above.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
            .addFaultDescExtra(cameraName, "818001004", count, 2);
    }

    private boolean isNeedIntercept() {
        Log.i(TAG, "isNeedIntercept: ");
        boolean needIntercept = false;
        // All three conditions must hold: a listed product, an early enough factory date and the
        // vendor text in the sensor file.
        String modle = Utils.getProductNameToLower();
        if (NullUtil.isNull(modle) || !isDeviceSupported(modle)) {
            return needIntercept;
        }

        String date = getFactoryDate();
        if (NullUtil.isNull(date) || date.compareTo(INTERCEPT_DATE) >= 0) {
            return needIntercept;
        }

        // The sensor description is read from a fixed device path and searched for the vendor
        // text.
        String sensorMsg = Utils.readFileByChars("/data/camera/hisi_sensor0");
        if (!NullUtil.isNull(sensorMsg) && sensorMsg.contains(INTERCEPT_VENTOR_GUANGBAO)) {
            needIntercept = true;
        }

        return needIntercept;
    }

    private boolean isDeviceSupported(String modle) {
        Log.i(TAG, "isDeviceSupported: ");
        boolean result = false;
        for (String product : supportedProducts) {
            // Case-insensitive substring match against each listed product; the first match ends
            // the loop.
            if (modle.toLowerCase(Locale.getDefault()).contains(product.toLowerCase(Locale.getDefault()))) {
                result = true;
                break;
            }
        }

        return result;
    }

    private String getFactoryDate() {
        Log.i(TAG, "getFactoryDate: ");
        String productSN = CommonUtils.getPropSn();
        // A serial shorter than 16 characters gives an empty date.
        if (NullUtil.isNull(productSN) || productSN.length() < 16) {
            return "";
        }

        try {
            // Example: characters 5 to 7 equal to "17A" give year "17" and month "A". The month
            // becomes "10", so the result is "1710"; "175" gives "1705".
            String date = productSN.substring(SUBSTRING_INDEX_FIVE, SUBSTRING_INDEX_EIGHT);
            String year = date.substring(0, SUBSTRING_INDEX_TWO);
            String month = date.substring(SUBSTRING_INDEX_TWO);
            Log.i(TAG, "date: " + date + ", year:" + year + ", month: " + month);
            // Letters A, B and C become "10", "11" and "12"; any other letter, or "0", makes the
            // date empty.
            if (FACTORY_DATE_MONTH_A.equalsIgnoreCase(month)) {
                month = FACTORY_DATE_MONTH_OCT;
            } else if (FACTORY_DATE_MONTH_B.equalsIgnoreCase(month)) {
                month = FACTORY_DATE_MONTH_DEC;
            } else if (FACTORY_DATE_MONTH_C.equalsIgnoreCase(month)) {
                month = FACTORY_DATE_MONTH_NOV;
            } else if (FACTORY_DATE_MONTH_NUM.contains(month)) {
                month = FACTORY_DATE_MONTH_PRE + month;
            } else {
                return "";
            }

            date = year + month;
            Log.i(TAG, "date: " + date);
            return date;
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "productSN substring error");
            return "";
        }
    }

    /**
     * Implement test failure logic
     */
    @Override
    protected void doForceFailed() {
        Log.i(TAG, "doForceFailed: ");
        if (mHandler != null) {
            // Pending timer messages are dropped so none can run after the forced result.
            mHandler.removeMessages(MSG_SURFACE_CHANGE);
            mHandler.removeMessages(MSG_PREVIEW_START);
            mHandler.removeMessages(MSG_TEST_BLOCK);
        }
        mResult = RESULT_AF_FAIL;
        isDoForceFailed = true;
        // The failure is stored before onDetectFail finishes the activity.
        saveDdtResultSaver();
        onDetectFail();
    }

    private void onDdtPictureTaken(byte[] data) {
        Log.i(TAG, "onDdtPictureTaken: ");
        String fileName;
        if (isRearCamera()) {
            fileName = FILE_DIR + File.separator + "rear_" + mCameraIdStr + ".jpg";
        } else {
            fileName = FILE_DIR + File.separator + "front_" + mCameraIdStr + ".jpg";
        }
        // The run is counted for the item before the capture data is checked.
        if (isRearCamera()) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfTestItem("rear_camera");
        } else {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateTimesOfTestItem("front_camera");
        }
        Log.i(TAG, "onDdtPictureTaken current number " + mCameraIdStr);
        // Rejected data marks the camera under test as NO_DATA, and onTakePicFinishedByHandler
        // then fails the test.
        if (!savePicture(fileName, data)) {
            if (isRearCamera()) {
                mRearCameraStatus = CameraStatus.NO_DATA;
            } else {
                mFrontCameraStatus = CameraStatus.NO_DATA;
            }
        }
        // Posting the finish message moves result handling onto mHandler's thread.
        mHandler.sendEmptyMessage(MSG_TAKE_PIC_FINISH);
    }

    private void onNonDdtPictureTaken(byte[] data) {
        Log.i(TAG, "onNonDdtPictureTaken: ");
        // Null data or bytes BitmapFactory cannot decode end here without posting any message.
        if (NullUtil.isNull(data)) {
            Log.e(TAG, "onNonDdtPictureTaken: data is null");
            return;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (NullUtil.isNull(bmp)) {
            Log.e(TAG, "onNonDdtPictureTaken: bmp is null");
            return;
        }
        // The rear photo is turned 90 degrees and the front photo 270 degrees, which swaps its
        // width and height.
        if (isRearCamera()) {
            mBitMap = rotationBitmap(bmp, VERTICAL_ROTATE_DEGREES);
        } else {
            mBitMap = rotationBitmap(bmp, INVERTED_ROTATE_DEGREES);
        }

        // The camera is closed once the photo is in memory, before the photo view is shown.
        if (mCameraManager != null) {
            mCameraManager.closeCamera();
        }
        mHandler.sendEmptyMessage(MSG_UPDATE_PIC_VIEW);
    }

    private void onOpenCameraError() {
        Log.i(TAG, "onOpenCameraError: ");
        // Interactive mode still runs the countdown. Because the preview flag is false, its finish
        // shows the result dialog without a photo.
        if (!isTestFromDdt()) {
            Log.i(TAG, "onOpenCameraError: is not ddt test");
            runOnUiThread(this::showTakePicCountDown);
            return;
        }
        // In DDT mode both an open failure and a preview failure are saved, along with fault
        // advice for the camera under test.
        if (isRearCamera()) {
            ModuleInfo.save(new ModuleInfo(null, "rear_camera", "OPEN_FAIL"));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("rear_camera", "818001002", "518001002", 1);
            ModuleInfo.save(new ModuleInfo(null, "rear_camera", "PREVIEW_FAIL"));
        } else {
            ModuleInfo.save(new ModuleInfo(null, "front_camera", "OPEN_FAIL"));
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                .addFaultAdvice("front_camera", "818001002", "518001002", 1);
            ModuleInfo.save(new ModuleInfo(null, "front_camera", "PREVIEW_FAIL"));
        }
        mResult = RESULT_AF_FAIL;
        historyDetect();
    }

    /**
     * Picture rotation
     *
     * @param bitmap
     *            rotation picture
     * @param orientationDegree
     *            rotation angle
     * @return rotation picture
     */
    private Bitmap rotationBitmap(Bitmap bitmap, int orientationDegree) {
        Log.i(TAG, "rotationBitmap: ");
        Matrix matrix = new Matrix();
        // The rotation is about the bitmap centre, which leaves the result partly outside the
        // swapped-size canvas until the translation below moves it back.
        matrix.setRotate(orientationDegree, (float) bitmap.getWidth() / SIZE_HALVE,
            (float) bitmap.getHeight() / SIZE_HALVE);
        float[] values = new float[MATRIX_VALUE_LENGTH];
        matrix.getValues(values);
        float x1;
        float y1;
        // Example for a 4000×3000 bitmap at 90 degrees: values[2] is 3500 and values[5] is -500,
        // so the translation is (-500, 500). Point (0,0) then lands at (3000,0) and (4000,3000) at
        // (0,4000), filling a 3000×4000 canvas.
        if (orientationDegree == VERTICAL_ROTATE_DEGREES) {
            x1 = bitmap.getHeight() - values[2];
            y1 = -values[5];
        } else {
            x1 = bitmap.getHeight() - values[5] + 0;
            y1 = 0 + values[2];
        }
        matrix.postTranslate(x1, y1);
        // The canvas is height by width of the source. RGB_565 drops alpha and uses two bytes per
        // pixel.
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getWidth(), Bitmap.Config.RGB_565);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawBitmap(bitmap, matrix, paint);
        return canvasBitmap;
    }

    /**
     * Recycle the picture loaded when App is running
     */
    private void releaseBitmap() {
        if (mBitMap != null) {
            // A bitmap that is already recycled is only dropped, and the field is cleared either
            // way so it is never recycled twice.
            if (!mBitMap.isRecycled()) {
                mBitMap.recycle();
            }
            mBitMap = null;
        }
    }

    private void onCameraImageAvailable(ImageReader imageReader) {
        // Only the newest image is taken; older queued images are dropped by the reader.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            Log.e(TAG, "onImageAvailable: image is null ");
            return;
        }

        byte[] data = null;

        try {
            // Plane 0 holds the encoded bytes, which are copied out because the buffer belongs to
            // the image.
            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
            data =  new byte[byteBuffer.remaining()];
            byteBuffer.get(data);
        } catch (IllegalStateException e) {
            Log.e(TAG, "onImageAvailable: buffer get bytes error");
        }

        // Closing before processing returns the image to the reader; the copied array stays
        // usable.
        image.close();

        if (data == null) {
            Log.e(TAG, "onImageAvailable: bytes is null ");
            return;
        }

        // DDT mode only checks and counts the data, while interactive mode plays the shutter sound
        // and shows the decoded photo.
        if (isTestFromDdt()) {
            onDdtPictureTaken(data);
        } else {
            if (NullUtil.isNull(mMediaActionSound)) {
                mMediaActionSound = new MediaActionSound();
            }
            mMediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
            onNonDdtPictureTaken(data);
        }
    }

    /**
     * Gesture callbacks have no behaviour here and consume no events.
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * The base class detection hooks are empty; onResume and the camera callbacks drive the test
     * instead.
     */
    @Override
    protected void startDetect() {
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected void onDetectDoing() {
    }

    /**
     * Enumeration for whether the camera is in normal or not
     */
    private enum CameraStatus {
        /**
         * NORMAL is the starting value for both cameras.
         */
        NORMAL,
        NO_DATA,
    }

    /**
     * CameraCheckActivity inner handler, holding the activity through a weak reference to avoid leaking it
     */
    private static class CameraCheckHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued;
         * messages then return early.
         */
        private WeakReference<CameraCheckActivity> mReference;

        private CameraCheckHandler(CameraCheckActivity activt) {
            mReference = new WeakReference<>(activt);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already be gone, in which case the message is ignored.
            CameraCheckActivity activity = mReference.get();
            if (activity == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_HISTORY_RESULT:
                    // Any history fault is applied to mResult before testFinish reads it, and a
                    // message without CameraEventInfo still concludes the test.
                    if (msg.obj instanceof CameraEventInfo) {
                        activity.getCameraEventResult((CameraEventInfo) msg.obj);
                    }
                    activity.testFinish(activity.mResult);
                    break;
                case MSG_TEST_FINISH:
                    // The history lookup timed out, so the test concludes without its result.
                    activity.testFinish(activity.mResult);
                    break;
                default:
                    break;
            }
        }
    }
}
