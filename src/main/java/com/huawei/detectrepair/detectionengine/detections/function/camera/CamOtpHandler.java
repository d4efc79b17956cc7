/*
 * Drives camera OTP calibration: it finds which physical cameras need OTP data written, obtains
 * that data by each camera's fuse ID, writes it through CamNativeUtil, and records a pass or fail
 * fault advice per camera plus a JSON summary. A camera needs writing when its native OTP status
 * is not valid, unsupported or an internal error, and some product codes restrict which positions
 * are checked. Data either comes from downloads inside tryDownloadOtp, with up to three attempts
 * per camera, or from a bundle handed to writeCameraOtpBundle. That method's outcomes go into
 * static lists that ftCameraOtpCheck reads later. getCameraCheckResult lists the cameras still
 * needing data with their fuse IDs and clears the static success list.
 */
package com.huawei.detectrepair.detectionengine.detections.function.camera;

import com.huawei.detectrepair.detectionengine.calibrations.CalibrationLoader;
import com.huawei.detectrepair.detectionengine.utils.CamNativeUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.connection.HisRequest;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CalibrationResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RemoteResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.CountryUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CamOtpHandler
 *
 */
public class CamOtpHandler {
    private static final String TAG = "CamOtpHandler";
    private static final int STATUS_OTP_VALID = 0;
    private static final int STATUS_INTERN_ERR = -1;
    private static final int STATUS_NOT_SUPPORT = 255;
    private static final int OPTYPE_OEMOTP = 0;
    private static final int FRONT_CAMERA_IDX = 1;
    private static final int OPTYPE_FUSEID = 1;
    private static final int DEFAULT_SIZE = 4;
    private static final int POSITION_STEP = 2;
    private static final int REAR_WIDE_POSITION = 2;
    private static final int RETRY_TIME = 3;
    private static final String SPECIAL_VALUE = "no data";
    private static final String EMPTY_RESULT = "{\"data\": []}";
    private static final String TELLER_PRODUCT = "TEL";
    private static final String[] GN_PRODUCT = {"GLA", "NCO"};
    private static final String KEY_DATA = "data";
    private static final String KEY_ID = "id";
    private static final String KEY_FUSEID = "fuseid";
    private static final String KEY_OTP = "otp";
    private static final String KEY_VALUE = "value";
    private static final String KEY_SHA256 = "sha256";
    /**
     * These are static, so results of writeCameraOtpBundle survive into ftCameraOtpCheck even when
     * it runs on another instance. sSuccessIds holds cameras written successfully, and sSpecialIds
     * holds those whose bundle entry was the no-data marker.
     */
    private static List<Integer> sSuccessIds = new ArrayList<>(DEFAULT_SIZE);
    private static List<Integer> sSpecialIds = new ArrayList<>(DEFAULT_SIZE);
    /**
     * Per-instance map from camera position, as a string, to PASS or FAIL, for example
     * {"1":"PASS","2":"FAIL"}. It is never cleared, so repeated saves on one instance accumulate
     * entries in the calibration extra.
     */
    private Map<String, String> mOtpInfos = new HashMap<>(DEFAULT_SIZE);

    /**
     * startCameraOtpCal
     *
     * @param resultName result name
     * @param saverType storage type
     */
    public void startCameraOtpCal(String resultName, int saverType) {
        if (NullUtil.isNull(resultName)) {
            return;
        }
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(saverType);
        List<Integer> toWriteIds = getNeedCalIds();
        // With nothing to write, no result at all is saved here, unlike ftCameraOtpCheck.
        if (toWriteIds.isEmpty()) {
            Log.i(TAG, "no need to do otp calibration");
            return;
        }
        tryDownloadOtp(saver, toWriteIds);
    }

    /**
     * ftCameraOtpCheck
     *
     * @param resultName result name
     * @param saverType storage type
     */
    public void ftCameraOtpCheck(String resultName, int saverType) {
        if (NullUtil.isNull(resultName)) {
            return;
        }
        // The check runs only when the device's country and product appear in an enabled config
        // group. Otherwise nothing is saved.
        if (!checkIfEnabled()) {
            return;
        }
        List<Integer> toWriteIds = getNeedCalIds();
        DetectResultSaver saver = DetectResultSaverFactory.getDetectResultSaver(saverType);
        if (toWriteIds.isEmpty()) {
            // Nothing left to write counts as success: cameras recorded by an earlier
            // writeCameraOtpBundle call are reported as passed, with no failures.
            saveResult(saver, sSuccessIds, toWriteIds);
            return;
        }
        // Side detection flag 5 downloads the data here. Any other flag relies on data already
        // written through writeCameraOtpBundle, so cameras still needing data fail, except special
        // ones, which are left out of the report entirely.
        if (Utils.getSideDetectionFlag() != 5) {
            toWriteIds.removeIf(cameraId -> sSpecialIds.contains(cameraId));
            saveResult(saver, sSuccessIds, toWriteIds);
        } else {
            tryDownloadOtp(saver, toWriteIds);
        }
    }

    private List<Integer> getNeedCalIds() {
        List<Integer> needWriteId = new ArrayList<>(DEFAULT_SIZE);
        List<Integer> physicalCameraIds = CamNativeUtil.getCameraPositionIds();
        boolean product = TELLER_PRODUCT.equals(Utils.getProductNameShort());
        boolean isGn = Arrays.asList(GN_PRODUCT).contains(Utils.getProductNameShort());
        for (int position : physicalCameraIds) {
            // && binds tighter than ||, so this reads (TEL and position != 1) or (GLA/NCO and
            // position == 2). On TEL only the camera at position 1 is checked, and on GLA or NCO
            // position 2 is skipped.
            if (product && position != FRONT_CAMERA_IDX || isGn && position == REAR_WIDE_POSITION) {
                continue;
            }
            int status = CamNativeUtil.getCameraStatus(position, OPTYPE_OEMOTP);
            Log.i(TAG, "position: " + position + " | status: " + status);
            // Status 0 (already valid), 255 (unsupported) and -1 (internal error) mean there is
            // nothing to write. A position repeated in the native list is added only once.
            if (status == STATUS_NOT_SUPPORT || status == STATUS_OTP_VALID || status == STATUS_INTERN_ERR
                    || needWriteId.contains(position)) {
                continue;
            }
            needWriteId.add(position);
        }
        return needWriteId;
    }

    private void saveResult(DetectResultSaver saver, List<Integer> successIds, List<Integer> failIds) {
        // A remote saver gets neither fault advice nor the calibration extra, and mOtpInfos is
        // left unchanged.
        if (saver instanceof RemoteResultSaver) {
            Log.i(TAG, "no need to save result for remote detect");
            return;
        }
        successIds.forEach(positionId -> saveFatAdv(positionId, true, saver));
        failIds.forEach(positionId -> saveFatAdv(positionId, false, saver));

        // The summary covers every id this instance has saved so far, not only the two lists
        // passed in.
        CalibrationResultSaver.getInstance()
                .addExtra("cal_camera_otp", "cal_otp_result",
                        new JSONObject(mOtpInfos).toString());
    }

    private void saveFatAdv(int id, boolean pass, DetectResultSaver saver) {
        String result = pass ? "PASS" : "FAIL";
        // The PASS/FAIL entry is stored before the advice lookup, so a camera with no matching
        // advice item still appears in the summary.
        mOtpInfos.put(String.valueOf(id), result);
        Optional<MultiCamOtpFaultAdv.Item> faultAdvOp = MultiCamOtpFaultAdv.getItem(id, pass);
        MultiCamOtpFaultAdv.Item faultAdv = faultAdvOp.orElse(null);
        if (NullUtil.isNull(faultAdv)) {
            Log.w(TAG, "found no faultAdv for: " + id);
            return;
        }
        // Even positions are rear cameras and odd positions are front cameras: position 2 gives 2
        // % 2 = 0, so rear_camera, and position 1 gives front_camera. Passes use level 3 and
        // failures level 1.
        saver.addFaultAdvice(isRearCam(id) ? "rear_camera" : "front_camera",
                faultAdv.getFaultId(), faultAdv.getAdvId(), pass ? 3 : 1);
    }

    private boolean isRearCam(int positionId) {
        return positionId % POSITION_STEP == 0;
    }

    /**
     * getCameraCheckResult
     *
     * @return String
     */
    public String getCameraCheckResult() {
        // Clears the shared success list so a later ftCameraOtpCheck does not report successes
        // from an earlier bundle.
        sSuccessIds.clear();
        List<Integer> idList = getNeedCalIds();
        if (idList.isEmpty()) {
            Log.i(TAG, "empty id list");
            return EMPTY_RESULT;
        }
        JSONObject jObj = new JSONObject();
        JSONArray jAry = new JSONArray();
        try {
            for (Integer positionId : idList) {
                JSONObject jItem = new JSONObject();
                jItem.put(KEY_ID, positionId);
                Optional<String> sn = CamNativeUtil.getCameraSn(positionId, OPTYPE_FUSEID);
                // With no fuse ID, put receives null, which in org.json removes the key, so the
                // item carries only its id.
                jItem.put(KEY_FUSEID, sn.orElse(null));
                jAry.put(jItem);
            }
            jObj.put(KEY_DATA, jAry);
        } catch (JSONException e) {
            Log.e(TAG, "json exception: ");
            return EMPTY_RESULT;
        }
        return jObj.toString();
    }

    /**
     * writeCameraOtpBundle
     *
     * @param otpBundle opt bundle
     * @return boolean
     */
    public boolean writeCameraOtpBundle(String otpBundle) {
        JSONArray jAry;
        try {
            // The expected input is {"data":[{"id":..,"sha256":..,"otp":..}]}. A malformed top
            // level returns false before the shared lists are cleared.
            JSONObject jObj = new JSONObject(otpBundle);
            jAry = jObj.getJSONArray(KEY_DATA);
        } catch (JSONException e) {
            Log.e(TAG, "parse otpBundle array failed");
            return false;
        }
        sSuccessIds.clear();
        sSpecialIds.clear();
        // A bad item or a failed write marks the whole call as failed, but the loop still
        // processes the remaining cameras. An empty data array returns true.
        boolean isFail = false;
        for (int i = 0; i < jAry.length(); ++i) {
            try {
                JSONObject jObj = jAry.getJSONObject(i);
                int id = jObj.getInt(KEY_ID);
                String sha256 = jObj.getString(KEY_SHA256);
                String otp = jObj.getString(KEY_OTP);
                // Cameras marked with the no-data value are recorded as special but not written,
                // and they do not count as failures.
                if (otp.equals(SPECIAL_VALUE)) {
                    sSpecialIds.add(id);
                    Log.i(TAG, "this camera " + id + " is special");
                    continue;
                }
                if (CamNativeUtil.writeCameraOeminfo(id, OPTYPE_OEMOTP, otp, sha256) == STATUS_OTP_VALID) {
                    sSuccessIds.add(id);
                } else {
                    Log.e(TAG, "writeCameraOeminfo for " + id + " failed");
                    isFail = true;
                }
            } catch (JSONException e) {
                Log.e(TAG, "parse otpBundle array item failed");
                isFail = true;
            }
        }
        return !isFail;
    }

    /**
     * Cameras without a fuse ID, and those whose data is the no-data marker, end up in neither
     * list, so they are not reported at all.
     */
    private void tryDownloadOtp(DetectResultSaver saver, List<Integer> toWriteIds) {
        List<Integer> success = new ArrayList<>(DEFAULT_SIZE);
        List<Integer> fail = new ArrayList<>(DEFAULT_SIZE);
        for (Integer id : toWriteIds) {
            Optional<String> sn = CamNativeUtil.getCameraSn(id, OPTYPE_FUSEID);
            String fuseId = sn.orElse(null);
            if (NullUtil.isNull(fuseId)) {
                continue;
            }
            int exeTime = 0;
            boolean success_download_otp = false;
            String otpBundle = null;
            // At most RETRY_TIME (3) requests are made per camera. A reply that NullUtil treats as
            // null triggers another attempt, and three such replies fail the camera.
            while (exeTime < RETRY_TIME && !success_download_otp) {
                otpBundle = HisRequest.downloadOtp(fuseId);
                if (!NullUtil.isNull(otpBundle)) {
                    success_download_otp = true;
                    break;
                }
                Log.e(TAG, "otp bundle null");
                ++exeTime;
            }
            if (!success_download_otp) {
                Log.e(TAG, "download otp failed(retry 3 times)");
                fail.add(id);
                continue;
            }
            // Only the first element of the bundle's data array is used. An empty array or bad
            // JSON fails the camera.
            Optional<JSONObject> otpValue = parseOtpBundle(otpBundle);
            if (!otpValue.isPresent()) {
                fail.add(id);
                continue;
            }
            if (isSpecialData(otpValue.get())) {
                Log.i(TAG, "this camera " + id + " is special");
                continue;
            }
            if (!writeCameraOemInfo(id, otpValue.get())) {
                Log.e(TAG, "writeCameraOemInfo failed");
                fail.add(id);
                continue;
            }
            success.add(id);
        }
        saveResult(saver, success, fail);
    }

    private Optional<JSONObject> parseOtpBundle(String otpBundle) {
        JSONArray jAry;
        try {
            JSONObject jObj = new JSONObject(otpBundle);
            jAry = jObj.getJSONArray(KEY_DATA);
            if (jAry.length() == 0) {
                return Optional.empty();
            }
            return Optional.of(jAry.getJSONObject(0));
        } catch (JSONException e) {
            Log.e(TAG, "JSONException : parseOtpBundle");
            return Optional.empty();
        }
    }

    /**
     * A missing value key is logged and treated as not special. writeCameraOemInfo then fails on
     * the same key, so the camera is recorded as failed.
     */
    private boolean isSpecialData(JSONObject otpValue) {
        try {
            String otpData = otpValue.getString(KEY_VALUE);
            return otpData.equals(SPECIAL_VALUE);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException : isSpecialData");
        }
        return false;
    }

    /**
     * The downloaded form keeps the OTP under value, whereas a bundle given to
     * writeCameraOtpBundle keeps it under otp.
     */
    private boolean writeCameraOemInfo(int id, JSONObject otpValue) {
        try {
            String sha256 = otpValue.getString(KEY_SHA256);
            if (CamNativeUtil.writeCameraOeminfo(id, OPTYPE_OEMOTP, otpValue.getString(KEY_VALUE),
                    sha256) != STATUS_OTP_VALID) {
                Log.e(TAG, "writeCameraOemInfo fail");
                return false;
            }
        } catch (JSONException | NoSuchElementException e) {
            Log.e(TAG, "JSONException or NoSuchElementException");
            return false;
        }
        Log.i(TAG, "camera oeminfo otp write for " + id + " success");
        return true;
    }

    /**
     * Enabled when at least one group that is itself enabled lists both the short country code and
     * the short product name. A missing country code, config or group list disables the check.
     */
    private boolean checkIfEnabled() {
        Optional<String> countryCode = CountryUtils.getCountryCodeShort(BaseApplication.getAppContext());
        if (!countryCode.isPresent()) {
            Log.e(TAG, "country is null");
            return false;
        }
        CameraOtpConfig camOtpConfig = CalibrationLoader.getInstance().getCamOtpConfig();
        if (NullUtil.isNull(camOtpConfig) || NullUtil.isNull(camOtpConfig.getCountryGroups())) {
            Log.e(TAG, "config is null");
            return false;
        }
        String country = countryCode.get();
        boolean enabled = camOtpConfig.getCountryGroups().stream()
                .filter(countryGroup -> countryGroup.getCountries().contains(country))
                .filter(CameraOtpConfig.Item::isEnabled)
                .anyMatch(countryGroup ->
                        countryGroup.getProducts().contains(Utils.getProductNameShort()));
        Log.i(TAG, "enabled: " + enabled);
        return enabled;
    }
}
