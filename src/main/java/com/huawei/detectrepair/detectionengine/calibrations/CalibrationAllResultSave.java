/*
 * Builds the final calibration summary. Each add method reads one item's raw result from the
 * shared CalibrationResultSaver and, only when it recognizes the value, writes PASS, FAIL or a
 * composite string into a CalibrationAllResult; anything else leaves "NA". The resulting JSON
 * string is logged and passed to the result saver that DetectResultSaverFactory returns for
 * argument 2.
 */
package com.huawei.detectrepair.detectionengine.calibrations;

import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Calibration all result save.
 *
 */
public class CalibrationAllResultSave {
    private static final String TAG = "CalibrationAllResultSave";
    /**
     * Goes between the front and back TOF entries and after every OTP entry.
     */
    private static final String SEMICOLON = ";";

    private CalibrationAllResultSave() {
    }

    /**
     * add Calibration result
     */
    public static void addCalibrationResult() {
        CalibrationAllResult allResult = new CalibrationAllResult();
        addFingerCalResult(allResult);
        addCameraCalResult(allResult);
        addLightCalResult(allResult);
        addTetonScreenCalResult(allResult);
        addCameraOtpCalResult(allResult);
        Log.i(TAG, "allResult:" + allResult.toString());
        DetectResultSaverFactory.getDetectResultSaver(2).addCalibrationAllResult(allResult.toString());
    }

    /**
     * Parses the value as an int: 0 gives PASS and 1 gives FAIL. Any other number, non-numeric
     * text or an empty value leaves "NA".
     */
    private static void addFingerCalResult(CalibrationAllResult allResult) {
        String fingerprintResult = CalibrationResultSaver.getInstance()
                .getExtra(CalibrationConstants.CAL_FINGERPRINT, CalibrationConstants.KEY_FP_CALIBRATION_RESULT);
        if (!TextUtils.isEmpty(fingerprintResult)) {
            try {
                int result = Integer.parseInt(fingerprintResult);
                if (result == 0) {
                    allResult.setFingerprintResult(CalibrationAllResult.RESULT_PASS);
                }
                if (result == 1) {
                    allResult.setFingerprintResult(CalibrationAllResult.RESULT_FAIL);
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "int parse exception");
            }
        }
    }

    /**
     * A side counts as passed only when its stored value equals the item name "cal_camera_tof".
     * Example: front "cal_camera_tof" and back "x" give
     * "font_tof_result_fault:PASS;rear_tof_result_fault:FAIL". With only the back value present
     * there is no leading semicolon: "rear_tof_result_fault:FAIL".
     */
    private static void addCameraCalResult(CalibrationAllResult allResult) {
        String frontResultTof = CalibrationResultSaver.getInstance()
                .getExtra(CalibrationConstants.CAL_CAMERA_TOF, "font_tof_result_fault");
        String backResultTof = CalibrationResultSaver.getInstance()
                .getExtra(CalibrationConstants.CAL_CAMERA_TOF, "rear_tof_result_fault");
        boolean isValidFrontResult = !TextUtils.isEmpty(frontResultTof);
        boolean isValidBackResult = !TextUtils.isEmpty(backResultTof);
        boolean isFrontCalResultPass = TextUtils.equals(frontResultTof, CalibrationConstants.CAL_CAMERA_TOF);
        boolean isBackCalResultPass = TextUtils.equals(backResultTof, CalibrationConstants.CAL_CAMERA_TOF);
        StringBuilder resultTofStringBuilder = new StringBuilder();
        if (isValidFrontResult) {
            tofResultAppend(true, isFrontCalResultPass, resultTofStringBuilder);
        }
        // The separator is added only when a front entry exists, so a front entry with no back
        // entry ends in ";".
        if (!TextUtils.isEmpty(resultTofStringBuilder.toString())) {
            resultTofStringBuilder.append(SEMICOLON);
        }
        if (isValidBackResult) {
            tofResultAppend(false, isBackCalResultPass, resultTofStringBuilder);
        }
        if (!TextUtils.isEmpty(resultTofStringBuilder.toString())) {
            allResult.setCameraTofResult(resultTofStringBuilder.toString());
        }
    }

    private static void tofResultAppend(boolean isFront, boolean isPass, StringBuilder resultStringBuilder) {
        resultStringBuilder.append(isFront ? "font_tof_result_fault" : "rear_tof_result_fault")
                .append(":")
                .append(isPass ? CalibrationAllResult.RESULT_PASS : CalibrationAllResult.RESULT_FAIL);
    }

    /**
     * One fixed code maps to PASS and another to FAIL; any other value, including none, leaves
     * "NA".
     */
    private static void addLightCalResult(CalibrationAllResult allResult) {
        String lightCalibrationResult = CalibrationResultSaver.getInstance()
                .getExtra(CalibrationConstants.CAL_LIGHT_SENSOR, CalibrationConstants.LIGHT_CALIBRATION_RESULT_FAULT);
        if (TextUtils.equals(lightCalibrationResult, "845005009")) {
            allResult.setLightSensorResult(CalibrationAllResult.RESULT_PASS);
        }
        if (TextUtils.equals(lightCalibrationResult, "845005010")) {
            allResult.setLightSensorResult(CalibrationAllResult.RESULT_FAIL);
        }
    }

    /**
     * Same scheme as the light sensor, with its own pair of codes.
     */
    private static void addTetonScreenCalResult(CalibrationAllResult allResult) {
        String tetonScreenCalResult = CalibrationResultSaver.getInstance()
                .getExtra(CalibrationConstants.CAL_TETON_SCREEN,
                        CalibrationConstants.TETON_SCREEN_CALIBRATION_RESULT_FAULT);
        if (TextUtils.equals(tetonScreenCalResult, "822002004")) {
            allResult.setTetonScreenResult(CalibrationAllResult.RESULT_PASS);
        }
        if (TextUtils.equals(tetonScreenCalResult, "822002005")) {
            allResult.setTetonScreenResult(CalibrationAllResult.RESULT_FAIL);
        }
    }

    /**
     * 增加camera otp 的校准结果
     * method：
     * 1.get the extra by item name "cal_camera_otp"
     * 2.parse the json string to jsonObject
     * 3.get the position and result by jsonObject.keys() and jsonObject.getString(key)
     * ps:
     * 1.if no extra found, return;
     * 2.each entry is appended as cameraOTP_position:result
     *
     * @param allResult result need to add
     */
    private static void addCameraOtpCalResult(CalibrationAllResult allResult) {
        String otpCalInfos = CalibrationResultSaver.getInstance()
                .getExtra(CalibrationConstants.CAL_CAMERA_OTP, CalibrationConstants.KEY_OTP_CALIBRATION_RESULT);
        Log.i(TAG, "otpCalInfos is " + otpCalInfos);
        if (TextUtils.isEmpty(otpCalInfos)) {
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(otpCalInfos);
            Iterator<String> iterator = jsonData.keys();
            String cameraPosition;
            String otpResult;
            StringBuilder otpResultStringBuilder = new StringBuilder();
            // A semicolon follows every key, even one whose value is empty. For example,
            // {"front":"PASS","rear":""} gives "cameraOTP_front:PASS;;" (in JSONObject's key
            // order).
            while (iterator.hasNext()) {
                cameraPosition = iterator.next();
                otpResult = jsonData.getString(cameraPosition);
                if (!TextUtils.isEmpty(otpResult)) {
                    otpResultAppend(cameraPosition, otpResult, otpResultStringBuilder);
                }
                otpResultStringBuilder.append(SEMICOLON);
            }
            // An empty JSON object leaves the builder empty and the field "NA". The field is set
            // only after the whole loop, so a JSONException partway through also leaves "NA".
            if (!TextUtils.isEmpty(otpResultStringBuilder.toString())) {
                allResult.setCameraOtpResult(otpResultStringBuilder.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse calibration configure error");
        }
    }

    private static void otpResultAppend(String cameraPosition, String otpResult, StringBuilder resultStringBuilder) {
        resultStringBuilder.append(CalibrationConstants.KEY_OTP_CALIBRATION_POSITION)
                .append(cameraPosition)
                .append(":")
                .append(otpResult);
    }
}
