/*
 * Holds one summary string per calibration type, each starting as "NA", and turns them into a JSON
 * object keyed by the CalibrationConstants item names. The setters store values as given;
 * CalibrationAllResultSave fills the object and saves its toString output.
 */
package com.huawei.detectrepair.detectionengine.calibrations;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有校准项目的结果
 *
 */
public class CalibrationAllResult {
    /**
     * Values set for fingerprint, light sensor and teton screen; the TOF and OTP fields hold
     * composite strings built from these instead.
     */
    public static final String RESULT_PASS = "PASS";
    public static final String RESULT_FAIL = "FAIL";
    private static final String TAG = "CalibrationAllResult";
    /**
     * Remains for every item whose result was never recognized.
     */
    private static final String RESULT_NA = "NA";

    private String mFingerprintResult = RESULT_NA;
    private String mCameraTofResult = RESULT_NA;
    private String mLightSensorResult = RESULT_NA;
    private String mTetonScreenResult = RESULT_NA;
    private String mCameraOtpResult = RESULT_NA;

    public void setFingerprintResult(String fingerprintResult) {
        mFingerprintResult = fingerprintResult;
    }

    public void setCameraTofResult(String cameraTofResult) {
        mCameraTofResult = cameraTofResult;
    }

    public void setLightSensorResult(String lightSensorResult) {
        mLightSensorResult = lightSensorResult;
    }

    public void setTetonScreenResult(String tetonScreenResult) {
        mTetonScreenResult = tetonScreenResult;
    }

    /**
     * 设置camera otp的校准结果
     *
     * @param cameraOtpResult camera otp校准结果
     */
    public void setCameraOtpResult(String cameraOtpResult) {
        mCameraOtpResult = cameraOtpResult;
    }

    /**
     * to json string
     *
     * @return string
     */
    @Override
    public String toString() {
        // Example output: {"cal_fingerprint":"PASS","cal_camera_tof":"NA",...}; the key order is
        // up to JSONObject. If a put throws, keys already added are still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CalibrationConstants.CAL_FINGERPRINT, mFingerprintResult);
            jsonObject.put(CalibrationConstants.CAL_CAMERA_TOF, mCameraTofResult);
            jsonObject.put(CalibrationConstants.CAL_LIGHT_SENSOR, mLightSensorResult);
            jsonObject.put(CalibrationConstants.CAL_TETON_SCREEN, mTetonScreenResult);
            jsonObject.put(CalibrationConstants.CAL_CAMERA_OTP, mCameraOtpResult);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException error");
        }
        return jsonObject.toString();
    }
}
