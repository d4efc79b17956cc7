/*
 * Checks the rear cameras, or the front ones when a subclass overrides isFrontCamera, by launching
 * CameraCheckActivity for a result. initDdtResultSaver decides whether a multi-camera step must
 * follow. onActivityResult either evaluates the common result at once, or stores it and starts the
 * multi-camera activity. When that activity returns, mIsMultipleCameraSucc is set and the stored
 * common result is evaluated. The evaluation sets mCurrentResult and the state, and
 * saveDdtResultSaver writes the result only for detect flag 1.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.os.BadParcelableException;
import android.view.View;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.camera.CameraDmdCheck;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.camera.MaskCameraBean;
import com.huawei.detectrepair.detectionengine.manager.MultipleCameraManager;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.ScreenReaderUtil;

import java.util.ArrayList;
import java.util.List;

public class RearCameraActivity extends CommonStyleBaseActivity {
    private static final String TAG = "RearCameraActivity";
    private static final int STRING_INDEX_TOW = 2;
    private static final int STRING_INDEX_THREE = 3;
    /**
     * Request codes let onActivityResult tell which child activity returned: 0 for the common
     * check, 1 for the multi-camera check.
     */
    private static final int COMMON_CAMERA_RESULT_CODE = 0;
    private static final int MULTIPLE_CAMERA_RESULT_CODE = 1;
    private static final String CAMERA_TREE = "Camera";
    private static final String FAULT_CODE = "faultCode";
    private static final String CAMERA_PREVIEW_STATE = "cameraState";
    /**
     * Value of the "cameraState" extra that makes the multi-camera step be skipped, even when it
     * is needed.
     */
    private static final int PREVIEW_STOPPED = 1;
    private static final String REAR_CAMERA_ID = "0";
    private static final String FRONT_CAMERA_ID = "1";
    /**
     * Starts true, so when no multi-camera step runs, a passing common result counts as a pass.
     */
    private boolean mIsMultipleCameraSucc = true;
    private boolean mIsNeedMultipleRearCamera = false;
    private List<MaskCameraBean> mMaskCameraBeanList;
    private List<String> mSingleStreamConfig;
    private List<String> mPhysicalCameraNameList;
    /**
     * These hold the common check's result while the multi-camera activity runs.
     * checkResultCodeFromMultiple and startMultipleRearCamera evaluate them later.
     */
    private int mCommonResultCode;
    private Intent mCommonIntentData;
    private static final int INIT_SIZE = 10;

    public RearCameraActivity() {
        mMaskCameraBeanList = new ArrayList<>(INIT_SIZE);
        mSingleStreamConfig = new ArrayList<>(INIT_SIZE);
        mPhysicalCameraNameList = new ArrayList<>(INIT_SIZE);
    }

    @Override
    protected int getAppbarPatternTextId() {
        return R.string.dt_mmi_manual_initial_rearcamera;
    }

    @Override
    protected void initView() {
        super.initView();
        // In DDT runs the screen stays hidden; the check is launched from initExtra, and
        // startDetect skips launching it for DDT.
        if (isTestFromDdt()) {
            getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
        setNeedPressInProgressStart(true);
    }

    @Override
    protected void initExtra() {
        // DDT and quick intelligent detection launch the camera check as soon as the extras are
        // handled.
        if (isTestFromDdt() || isQuickIntelligentDetection()) {
            startToCameraCheckActivity();
        }
        CameraDmdCheck.getInstance(this).runFaultTree(isFrontCamera());
    }

    /**
     * Tells whether this screen checks the front cameras; the front twin overrides it.
     *
     * @return false for the rear cameras
     */
    protected boolean isFrontCamera() {
        return false;
    }

    private void startToCameraCheckActivity() {
        Intent intent = new Intent(RearCameraActivity.this, CameraCheckActivity.class);
        // Camera id "1" selects the front camera and "0" the rear. The detect flag is passed on to
        // the child.
        intent.putExtra("CameraId", isFrontCamera() ? FRONT_CAMERA_ID : REAR_CAMERA_ID);
        intent.putExtra("detctFlag", mDetectFlag);
        // When no activity resolves, or the start throws, the failure is only logged and no result
        // comes back.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, COMMON_CAMERA_RESULT_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "can not start next act");
            }
        } else {
            Log.i(TAG, "no this act");
        }
    }

    @Override
    protected void initDdtResultSaver() {
        mIsNeedMultipleRearCamera = checkNeedMultipleRearCamera();
    }

    @Override
    protected void saveDdtResultSaver() {
        // Only flag 1 saves, under the interaction key of getModuleName(). A failing result (1) adds the fault
        // advice before the status update.
        if (mDetectFlag != 1) {
            return;
        }
        // mCurrentResult is 1 when checkResultCodeFromCommon recorded a failure.
        if (mCurrentResult == 1) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(
                    getModuleName(),
                    "818001003",
                    "518002002", 1);
        }
        // The stored status is CameraDmdCheck.handleFtaResult applied to mCurrentResult, not
        // mCurrentResult itself.
        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(getModuleName(),
                CameraDmdCheck.getInstance(getApplicationContext()).handleFtaResult(mCurrentResult),
                true);
        saveXmlResult();
    }

    @Override
    protected void startDetect() {
        if (!isTestFromDdt()) {
            startToCameraCheckActivity();
        }
    }

    @Override
    protected void stopDetect() {
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_manual_initial_rearcamera;
    }

    @Override
    protected void changeToReadyViewImp() {
        if (!isTestFromDdt()) {
            setText(mTitleTextView, this.getString(R.string.dt_mmi_manual_camera_start_new_2));
            setImageRes(R.drawable.dt_mmi_camera_rear);
            setBottomArea(0);
        }
    }

    @Override
    protected void setResultButtonContent() {
    }

    @Override
    protected void changeToDetectingViewImp() {
    }

    @Override
    protected void changeToDetectSuccImp() {
        if (!isTestFromDdt()) {
            setImageRes(R.drawable.dt_ic_noproplem);
            setBottomArea(1);
            setHorizontalButton(0, 0, R.string.dt_mmi_tryagain1, 0);
            setText(0, R.string.dt_mmi_remarks);
            setResult(0);
        }
    }

    @Override
    protected void changeToDetectFailImp() {
        if (!isTestFromDdt()) {
            setImageRes(R.drawable.dt_ic_caveat);
            setBottomArea(1);
            setHorizontalButton(0, 0,
                    R.string.dt_mmi_tryagain1, R.string.dt_mmi_more_services);
            setText(0, R.string.dt_mmi_remarks);
            setAdvice(String.format(getString(R.string.dt_mmi_manual_fail_rearcamera),
                    Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3)));
            setResult(1);
        }
    }

    @Override
    protected void onDetectDoing() {
    }

    @Override
    protected boolean isStartImmediately() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode);
        // For flags other than 1, result code -1 or -3 from either child ends the screen with
        // state -1, before the request code is looked at.
        if ((mDetectFlag != 1) && (resultCode == -1
                || resultCode == -3)) {
            setState(-1);
            finish();
            return;
        }
        if (requestCode == COMMON_CAMERA_RESULT_CODE) {
            boolean isPreviewStopped = false;
            // data can be null. A stopped preview sends the result straight to evaluation, even
            // when multiple cameras are needed.
            if (!NullUtil.isNull(data) && data.getIntExtra(CAMERA_PREVIEW_STATE, 0) == PREVIEW_STOPPED) {
                isPreviewStopped = true;
            }
            // For example, when multiple cameras are needed and the preview kept running,
            // resultCode and data are stored and the multi-camera activity starts. Its result
            // returns here with request code 1.
            if (!mIsNeedMultipleRearCamera || isPreviewStopped) {
                checkResultCodeFromCommon(resultCode, data);
            } else {
                mCommonResultCode = resultCode;
                mCommonIntentData = data;
                startMultipleRearCamera();
            }
        }
        if (requestCode == MULTIPLE_CAMERA_RESULT_CODE) {
            checkResultCodeFromMultiple(resultCode);
        }
        // With a screen reader on in default detect mode, the circle frame is left out of
        // accessibility.
        if (ScreenReaderUtil.getScreenReaderMode(mContext) && DetectHelper.isDefaultDetectMode()) {
            mCircleFrame.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    private void checkResultCodeFromMultiple(int resultCode) {
        // Code 2 sets success and code 3 sets failure. Any other code keeps the previous value,
        // and the stored common result is still evaluated.
        switch (resultCode) {
            case 2:
                mIsMultipleCameraSucc = true;
                break;
            case 3:
                mIsMultipleCameraSucc = false;
                break;
            default:
                Log.i(TAG, "checkResultCodeFromMultiple resultCode : " + resultCode);
                break;
        }
        checkResultCodeFromCommon(mCommonResultCode, mCommonIntentData);
    }

    private void checkResultCodeFromCommon(int resultCode, Intent data) {
        // Code 0 or 2 passes unless the multi-camera step failed; for example, common 0 with multi
        // 3 gives mCurrentResult 1 and state 3. Code 1 or 3 fails and takes the fault code from
        // the "faultCode" extra. Code 5 gives state 3 for DDT and state 0 otherwise. Code -1 sets
        // state -1 only for DDT.
        switch (resultCode) {
            case -1:
                if (isTestFromDdt()) {
                    setState(-1);
                }
                break;
            case 0:
            case 2:
                if (!mIsMultipleCameraSucc) {
                    mCurrentResult = 1;
                    setState(3);
                } else {
                    mCurrentResult = 0;
                    setState(2);
                }
                break;
            case 1:
            case 3:
                mCurrentResult = 1;
                if (data != null) {
                    try {
                        mFaultCode = data.getStringExtra(FAULT_CODE);
                    } catch (BadParcelableException e) {
                        Log.i(TAG, "The BadParcelable is Illegal");
                    }
                }
                setState(3);
                break;
            case 5:
                if (isTestFromDdt()) {
                    setState(3);
                } else {
                    setState(0);
                }
                break;
            default:
                Log.i(TAG, "unrecognized resultCode : " + resultCode);
                break;
        }
    }

    @Override
    String getModuleName() {
        // Flag 1 uses the interaction key, the same name PermissionUngrantActivity switches to
        // under flag 1.
        return mDetectFlag == 1 ? "rear_camera_interaction" : "rear_camera";
    }

    private boolean checkNeedMultipleRearCamera() {
        // Self tests never run the multi-camera step.
        if (isTestFromSelf()) {
            return false;
        }
        CameraDmdCheck cameraDmdCheck = CameraDmdCheck.getInstance(this);
        // The three lists from the constructor are replaced by CameraDmdCheck's lists.
        mMaskCameraBeanList = cameraDmdCheck.getMaskCameraBeanList();
        mSingleStreamConfig = cameraDmdCheck.getSingleStreamConfig();
        mPhysicalCameraNameList = cameraDmdCheck.getPhysicalCameraName();
        Log.i(TAG, "maskCameraBeanList size:" + mMaskCameraBeanList.size());
        Log.i(TAG, "mPhysicalCameraName size = " + mPhysicalCameraNameList.size());
        // With physical camera names, the step is needed only when their count equals the number
        // of physical ids MultipleCameraManager finds for this lens facing. For example, 3 names
        // and 3 ids give true, while 3 names and 2 ids give false.
        if (!NullUtil.isNull(mPhysicalCameraNameList)) {
            MultipleCameraManager multipleCameraManager =
                    new MultipleCameraManager(RearCameraActivity.this, null, null);
            multipleCameraManager.getMultiCameraId(getApplicationContext(), isFrontCamera()
                    ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK);
            List<String> physicalIdList = multipleCameraManager.getPhysicalIdList();
            if (NullUtil.isNull(physicalIdList)) {
                Log.e(TAG, "physicalIdList is null");
                return false;
            }
            return mPhysicalCameraNameList.size() == physicalIdList.size();
        } else {
            // In this branch the physical list counts as empty under NullUtil.isNull, so the
            // result depends on the mask list.
            return !NullUtil.isNull(mMaskCameraBeanList) || !NullUtil.isNull(mPhysicalCameraNameList);
        }
    }

    private void startMultipleRearCamera() {
        // With neither list filled, the stored common result is evaluated at once and no child
        // activity starts.
        if (NullUtil.isNull(mMaskCameraBeanList) && NullUtil.isNull(mPhysicalCameraNameList)) {
            checkResultCodeFromCommon(mCommonResultCode, mCommonIntentData);
            return;
        }
        int maskCameraBeanListSize = mMaskCameraBeanList.size();
        byte[] maskIds = new byte[maskCameraBeanListSize];
        String[] cameraNames = new String[maskCameraBeanListSize];
        // maskIds and cameraNames are built index by index from the same bean. Byte.parseByte
        // throws NumberFormatException for ids that are not numeric or lie outside -128..127.
        for (int i = 0; i < maskCameraBeanListSize; i++) {
            MaskCameraBean bean = mMaskCameraBeanList.get(i);
            byte maskId = Byte.parseByte(bean.getMaskId());
            String name = bean.getName();
            maskIds[i] = maskId;
            cameraNames[i] = name;
        }
        Intent intent = new Intent();
        intent.setClass(RearCameraActivity.this,
                isFrontCamera() ? MultipleFrontCameraActivity.class : MultipleRearCameraActivity.class);
        // Physical camera names take precedence over the mask camera names
        if (!NullUtil.isNull(mPhysicalCameraNameList)) {
            // The physical name array can differ in length from maskIds. "usePhysical" is added
            // only in this case.
            cameraNames = mPhysicalCameraNameList.toArray(new String[0]);
            intent.putExtra("usePhysical", true);
        }
        intent.putExtra("detctFlag", mDetectFlag);
        intent.putExtra("MaskId", maskIds);
        intent.putExtra("CameraTypeName", cameraNames);
        // putStringArrayListExtra needs an ArrayList, so any other List type is not passed.
        if (mSingleStreamConfig instanceof ArrayList) {
            intent.putStringArrayListExtra("CameraSingleStream", (ArrayList<String>) mSingleStreamConfig);
        }
        // When the launch fails, no request code 1 result arrives, so the stored common result
        // stays unevaluated.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                startActivityForResult(intent, MULTIPLE_CAMERA_RESULT_CODE);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "startMultipleRearCamera activity error");
            }
        } else {
            Log.e(TAG, "no startMultipleRearCamera activity");
        }
    }
}
