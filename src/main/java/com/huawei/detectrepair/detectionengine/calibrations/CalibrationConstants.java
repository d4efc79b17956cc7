/*
 * Holds the constants shared by the calibration code: item names that double as CalibrationInfo
 * names, CalibrationResultSaver lookup keys and JSON keys; extra and config keys; sysfs node
 * paths; and millimetre geometry values. The class has a private constructor and only static final
 * fields.
 */
package com.huawei.detectrepair.detectionengine.calibrations;

/**
 * 校准静态常量
 *
 */
public class CalibrationConstants {
    /**
     * Calibration fragment
     */
    public static final String CAL_FINGERPRINT = "cal_fingerprint";
    /**
     * These names are the values CalibrationActivity switches on to pick a fragment and the keys
     * of the CalibrationAllResult JSON; cal_camera_otp has no fragment, so the activity skips it
     * when it appears.
     */
    public static final String CAL_CAMERA_TOF = "cal_camera_tof";
    public static final String CAL_LIGHT_SENSOR = "cal_light_sensor";
    public static final String CAL_TETON_SCREEN = "cal_teton_screen";
    public static final String CAL_CAMERA_OTP = "cal_camera_otp";
    /**
     * Flag strings; CalibrationActivity treats a Front or Back extra equal to "1" as supported and
     * writes "0" to turn a side off.
     */
    public static final String CONFIGURE_SUPPORT_STR = "1";
    public static final String CONFIGURE_UNSUPPORT_STR = "0";
    public static final float MM_RADIUS_INDENTER = 10;
    /**
     * Millimetres per inch; dividing a dpi value by it gives pixels per millimetre, e.g. 400 /
     * 25.4 ≈ 15.75 px/mm.
     */
    public static final float UNIT_INCHES_TO_MM = 25.4f;

    private CalibrationConstants() {

    }

    public static final float MM_WIDTH_STRIPE = 0.2f;

    /**
     * 判断 Fingerprint show calibration button
     */
    public static final String KEY_FP_SUPPORT_CALIBRATE = "support_fp_calibrate";

    /**
     * 判断add Fingerprint calibration button
     */
    public static final String KEY_FP_CALIBRATE_ADD_DETECT = "support_new_fp_calibrate";

    public static final String KEY_FP_STRIPED_PIXEL_ROUNDING = "striped_pixel_rounding";

    /**
     * 指纹校准结果
     */
    public static final String KEY_FP_CALIBRATION_RESULT = "cal_fingerprint_result";
    public static final String KEY_FP_CALIBRATION_FAULT = "cal_fingerprint_fault";
    public static final String KEY_FP_CALIBRATION_ADVICE = "cal_fingerprint_advice";
    /**
     * Product types
     */
    public static final String PRODUCT_TYPE_APDS9253 = "1";
    public static final String PRODUCT_TYPE_AMS3701 = "2";
    public static final String PRODUCT_TYPE_STK32670 = "3";
    /**
     * 维修站 校准xml定义的修复建议和错误码 Constant key default
     */
    public static final String LIGHT_CALIBRATION_RESULT_FAULT = "light_calibration_result_fault";
    public static final String LIGHT_CALIBRATION_RESULT_ADVICE = "light_calibration_result_advice";
    /**
     * Absolute sysfs path; NODE2 is a second node for the same calibration.
     */
    public static final String LIGHT_CALIBRATE_NODE = "/sys/class/sensors/als_sensor/als_calibrate_after_sale";
    /**
     * 维修站校准多路接口兼容
     */
    public static final String LIGHT_CALIBRATE_NODE2 = "/sys/class/sensors/als1_sensor/als_calibrate_after_sale";

    /**
     * tp 维修建议与错误码
     */
    public static final String TETON_SCREEN_CALIBRATION_RESULT_FAULT = "teton_screen_calibration_result_fault";
    public static final String TETON_SCREEN_CALIBRATION_RESULT_ADVICE = "teton_screen_calibration_result_advice";

    /**
     * 维修站 tof校准的文件
     */
    public static final String TOF_SUPPORT_CONFIGURE_FILE = "odm/etc/camera/ITOF/ITOFRepair.xml";
    /**
     * Extra keys on the TOF CalibrationInfo, also passed as the TOF fragment's argument keys.
     */
    public static final String TOF_SUPPORT_CONFIGURE_FRONT = "Front";
    public static final String TOF_SUPPORT_CONFIGURE_BACK = "Back";
    /**
     * 相机OTP校准维修站xml解析
     */
    public static final String KEY_OTP_CALIBRATION_POSITION = "cameraOTP_";
    /**
     * Extra key whose value is read as a JSON object mapping camera position to result.
     */
    public static final String KEY_OTP_CALIBRATION_RESULT = "cal_otp_result";
}
