/*
 * Loads the list of calibration items a device needs during final test and hands it to one
 * registered CalibrationConfigureLoad listener. On the first request it creates the list, arms a
 * one-second delayed runnable on a main-looper handler, and runs the "Camera" fault tree with
 * mFaultTreeRuleValidator attached. That validator receives configuration strings keyed by fault
 * id and stores camera OTP settings or calibration settings; on calibration settings it cancels
 * the runnable and builds the list. Building asks the light sensor, fingerprint, TOF camera and
 * teton screen checks in turn, each adding at most one CalibrationInfo, and later requests reuse
 * the cached list.
 */
package com.huawei.detectrepair.detectionengine.calibrations;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.calibrations.fragment.fingerprint.MmiFingerprintTestHelper;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.lightsensor.LightSensorCalibrationUtil;
import com.huawei.detectrepair.detectionengine.calibrations.fragment.tetonscreen.TetonScreenUtil;
import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.detections.function.camera.CameraOtpConfig;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonSyntaxException;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.utils.FileUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.XmlInsertUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The calibration loader is an calibration item loader, which is responsible
 * for obtaining all required customized parameters of an calibrator.
 *
 */
public class CalibrationLoader {
    private static final String TAG = "CalibrationLoader";

    /**
     * Separator for product lists in configuration values; isSupportConfigProduct splits on it
     * with no trimming, so "A, B" yields " B", which does not match "B".
     */
    private static final String CONFIGURE_SPLIT = ",";

    /**
     * Fault tree name passed to both parseFaultTreeConfig and getNormalDetectionResult.
     */
    private static final String CALIBRATION_CONFIGURE_TREE_TAG = "Camera";

    /**
     * Minimum SDK level reported by Utils below which parseCamOtpConfig skips parsing and
     * mCamOtpConfig keeps its value.
     */
    private static final int OTP_SUPPORT_EMUI_VERSION = 24;
    /**
     * Only an initial capacity; parseCalibrationInfo can add up to four items and the list grows
     * as needed.
     */
    private static final int ARRAY_SIZE_OF_CALIBRATION_ITEMS = 3;
    /**
     * Replaced on every getAllCalibrationItem call, even with null, so only the latest caller is
     * notified.
     */
    private CalibrationConfigureLoad mLoaderListener;
    /**
     * Null until the first final-test request; afterwards the same list object is refilled in
     * place and handed to listeners.
     */
    private ArrayList<CalibrationInfo> mCalibrationItems;
    private Handler mLoaderHandler;
    /**
     * Calibration settings keyed by name; parseCalibrationConfig adds to it and never clears it,
     * so entries persist across deliveries and a repeated key is overwritten.
     */
    private HashMap<String, String> mFaultTreeConfigureMap = new HashMap<>(ARRAY_SIZE_OF_CALIBRATION_ITEMS);
    private Context mContext;
    /**
     * Null until an OTP configuration has been parsed successfully.
     */
    private CameraOtpConfig mCamOtpConfig;

    private static CalibrationLoader sCalibrationLoader;


    /**
     * Get the CalibrationLoader instance
     *
     * @return {@link CalibrationLoader}
     */
    public static synchronized CalibrationLoader getInstance() {
        // Lazy singleton; the method is synchronized so concurrent first calls create a single
        // instance.
        if (sCalibrationLoader == null) {
            sCalibrationLoader = new CalibrationLoader();
        }
        return sCalibrationLoader;
    }

    /**
     * Posted with a one-second delay by the first final-test request; it does nothing without a
     * listener and only builds and delivers the list while mCalibrationItems is null.
     */
    private Runnable mLoadCompleteRunnable = () -> {
        Log.i(TAG, "LoadCompleteRunnable is run");
        if (NullUtil.isNull(mLoaderListener)) {
            return;
        }

        if (NullUtil.isNull(mCalibrationItems)) {
            onCalibrationItemLoader();
        }
    };

    /**
     * Get the loaded calibration item with the given name
     *
     * @param itemName name of the calibration item
     * @return {@link CalibrationInfo}
     */
    public Optional<CalibrationInfo> getCalibrationInfo(final String itemName) {
        // Before the first final-test request nothing has been loaded, so every lookup is empty.
        if (NullUtil.isNull(mCalibrationItems)) {
            return Optional.empty();
        }

        // Returns the first item whose getName equals itemName; TextUtils.equals also treats two
        // nulls as equal.
        return mCalibrationItems.stream()
                .filter(configureInfo -> TextUtils.equals(configureInfo.getName(), itemName))
                .findFirst();
    }

    /**
     * May be null: set only when the OTP fault delivered parsable JSON on a high enough SDK level.
     */
    public CameraOtpConfig getCamOtpConfig() {
        return mCamOtpConfig;
    }

    /**
     * Get all the parsed calibration items
     *
     * @param context  {@link Context}
     * @param callback {@link CalibrationConfigureLoad}
     */
    public synchronized void getAllCalibrationItem(final Context context, final CalibrationConfigureLoad callback) {
        // Stored before the null check, so a null callback also clears the previous listener.
        mLoaderListener = callback;
        mContext = context;
        if (callback == null) {
            return;
        }

        // Outside final test no calibration is offered: the listener gets a fresh empty list at
        // once on this thread and nothing is cached.
        if (!DetectHelper.isFinalTest()) {
            mLoaderListener.onLoadComplete(new ArrayList<>(5));
            return;
        }

        // First request: create the shared list and handler, arm the delayed runnable, then run
        // the fault tree that delivers configuration.
        if (mCalibrationItems == null) {
            mCalibrationItems = new ArrayList<>(5);
            mLoaderHandler = new Handler(context.getMainLooper());
            // Armed before fillAllCalibrationItem so removeLoaderHandlerCallback in the validator
            // can cancel it when configuration arrives.
            mLoaderHandler.postDelayed(mLoadCompleteRunnable, 1000);
            fillAllCalibrationItem(context);
        } else {
            // Later requests deliver the cached list asynchronously on the main looper; it may
            // still be empty if configuration has not arrived.
            mLoaderHandler.post(() -> {
                mLoaderListener.onLoadComplete(mCalibrationItems);
            });
        }
    }

    /**
     * Cancels the pending delayed runnable so it does not run once calibration configuration has
     * been handled.
     */
    private synchronized void removeLoaderHandlerCallback() {
        if (mLoaderHandler != null && mLoadCompleteRunnable != null) {
            mLoaderHandler.removeCallbacks(mLoadCompleteRunnable);
        }
    }

    private void onCalibrationItemLoader() {
        Log.i(TAG, "calibration item load complete");

        // Final-test check repeated here because this also runs from the validator and the
        // runnable.
        if (DetectHelper.isFinalTest()) {
            // Rebuilds from the whole configuration map collected so far, not only the latest
            // delivery.
            ArrayList<CalibrationInfo> items = parseCalibrationInfo(mFaultTreeConfigureMap);
            if (mCalibrationItems != null && !NullUtil.isNull(items)) {
                // Cleared and refilled in place rather than replaced, so a list already handed to
                // a listener sees the new items.
                mCalibrationItems.clear();
                mCalibrationItems.addAll(items);
            }
        }

        if (!NullUtil.isNull(mLoaderListener)) {
            // Substitutes a new empty list so the listener never receives null.
            mLoaderListener.onLoadComplete(mCalibrationItems == null ? new ArrayList<>(5) : mCalibrationItems);
        }
    }

    private void fillAllCalibrationItem(final Context context) {
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(context);
        faultTreeInstance.parseFaultTreeConfig(CALIBRATION_CONFIGURE_TREE_TAG,
                FaultTreeInstance.FaultTreeType.DEFAULT);
        // Order matters: parse the tree, attach the validator, evaluate, then detach, so the
        // validator is attached only while getNormalDetectionResult runs.
        faultTreeInstance.setInterfaceRuleValidator(mFaultTreeRuleValidator);
        faultTreeInstance.getNormalDetectionResult(CALIBRATION_CONFIGURE_TREE_TAG);
        faultTreeInstance.setInterfaceRuleValidator(null);
    }

    /**
     * Copies each top-level JSON key and its string value into mFaultTreeConfigureMap, skipping
     * empty values; e.g. {"cal_camera_tof":"A,B","x":""} adds only cal_camera_tof. On a parse
     * error, entries already copied remain.
     */
    private void parseCalibrationConfig(final String confGson) {
        try {
            JSONObject jsonObject = new JSONObject(confGson);
            Iterator<String> calibrationPropertys = jsonObject.keys();
            while (calibrationPropertys.hasNext()) {
                String configureName = calibrationPropertys.next();
                String configureParam = jsonObject.getString(configureName);
                if (TextUtils.isEmpty(configureParam)) {
                    continue;
                }

                mFaultTreeConfigureMap.put(configureName, configureParam);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse calibration configure error");
        }
    }

    private void parseCamOtpConfig(String camOtpGson) {
        if (Utils.getEmuiSdkInt() < OTP_SUPPORT_EMUI_VERSION) {
            Log.e(TAG, "parseCamOtpConfig low level");
            return;
        }
        try {
            Gson gson = new Gson();
            // Overwrites any earlier configuration; a JSON syntax error is logged and the previous
            // value is kept.
            mCamOtpConfig = gson.fromJson(camOtpGson, CameraOtpConfig.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "parse otp config json error");
        }
    }

    private ArrayList<CalibrationInfo> parseCalibrationInfo(final HashMap<String, String> calibrationMap) {
        // Items are appended in a fixed order: light sensor, fingerprint, TOF camera, teton
        // screen; each check decides independently.
        ArrayList<CalibrationInfo> calibrationInfos = new ArrayList<>(ARRAY_SIZE_OF_CALIBRATION_ITEMS);
        // parse the sensor calibration information
        Optional<CalibrationInfo> lightSensorCalibrationInfo = getLightSensorCalibrationInfo(
                calibrationMap.get("cal_light_sensor"));
        lightSensorCalibrationInfo.ifPresent(calibrationInfo -> calibrationInfos.add(calibrationInfo));
        // parse the fingerprint calibration information
        Optional<CalibrationInfo> fingerprintCalibrationInfo = getFingerprintCalibrationInfo(
                calibrationMap.get("cal_fingerprint"));
        fingerprintCalibrationInfo.ifPresent(calibrationInfo -> calibrationInfos.add(calibrationInfo));
        // parse the camera calibration information
        Optional<CalibrationInfo> tofCalibrationInfo = getTofCalibrationInfo(
                calibrationMap.get("cal_camera_tof"));
        tofCalibrationInfo.ifPresent(calibrationInfo -> calibrationInfos.add(calibrationInfo));
        // Needs no configuration value; only the device support check decides.
        Optional<CalibrationInfo> tetonScreenInfo = getTetonScreenCalibrationInfo();
        tetonScreenInfo.ifPresent(calibrationInfo -> calibrationInfos.add(calibrationInfo));
        return calibrationInfos;
    }

    private Optional<CalibrationInfo> getTetonScreenCalibrationInfo() {
        CalibrationInfo tetonCalibrationInfo = new CalibrationInfo();
        tetonCalibrationInfo.setCalibrationName("cal_teton_screen");
        if (!TetonScreenUtil.isSupportTetonScreen()) {
            return Optional.empty();
        }
        return Optional.of(tetonCalibrationInfo);
    }

    private Optional<CalibrationInfo> getLightSensorCalibrationInfo(String configValue) {
        CalibrationInfo lightSensorCalibrationInfo = new CalibrationInfo();
        lightSensorCalibrationInfo.setCalibrationName("cal_light_sensor");

        // Included only when LightSensorCalibrationUtil reports calibration is needed; the item
        // carries no extras.
        if (!LightSensorCalibrationUtil.isNeedLightCalibration()) {
            return Optional.empty();
        }

        return Optional.of(lightSensorCalibrationInfo);
    }

    private Optional<CalibrationInfo> getFingerprintCalibrationInfo(String configValue) {
        // The device-reported result is computed first and is returned by every early exit below,
        // so with no configuration string the node alone decides.
        Optional<CalibrationInfo> testFingerPrintInfo = getFingerprintCalibrationInfo();
        if (TextUtils.isEmpty(configValue)) {
            return testFingerPrintInfo;
        }

        String productShortName = Utils.getProductNameShort();
        // The no-argument variant stores the product short name itself in support_fp_calibrate, so
        // for a non-empty name such as "X", isSupportConfigProduct("X","X") is true and the
        // device-based item wins over the JSON.
        if (testFingerPrintInfo.isPresent()) {
            String supportFprCalibrate = testFingerPrintInfo.get().getExtra(
                    "support_fp_calibrate");
            if (isSupportConfigProduct(supportFprCalibrate, productShortName))
                return testFingerPrintInfo;
        }

        String supportFpCalibrate;
        String fpCalibrateRounding;
        String fpNewCalibrate;
        // getString throws when any of the three keys is missing, so all must be present;
        // otherwise the device-based result, possibly empty, is returned.
        try {
            JSONObject jsonObject = new JSONObject(configValue);
            supportFpCalibrate = jsonObject.getString(
                    "support_fp_calibrate");
            fpNewCalibrate = jsonObject.getString(
                    "support_new_fp_calibrate");
            fpCalibrateRounding = jsonObject.getString(
                    "striped_pixel_rounding");
        } catch (JSONException e) {
            Log.e(TAG, "fingerprint configure error:" + configValue);
            return testFingerPrintInfo;
        }

        // The product must appear in the comma-separated support_fp_calibrate list; e.g. "A,B"
        // with product "B" passes.
        if (!isSupportConfigProduct(supportFpCalibrate, productShortName)) {
            return testFingerPrintInfo;
        }

        CalibrationInfo fingerprintCalibrationInfo = new CalibrationInfo();
        fingerprintCalibrationInfo.setCalibrationName("cal_fingerprint");
        // Keeps the whole raw JSON string under cal_fingerprint alongside the individual values.
        fingerprintCalibrationInfo.putExtra("cal_fingerprint", configValue);
        fingerprintCalibrationInfo.putExtra(
                "support_fp_calibrate", supportFpCalibrate);
        // Optional extras are added only when non-empty.
        if (!TextUtils.isEmpty(fpNewCalibrate)) {
            fingerprintCalibrationInfo.putExtra(
                    "support_new_fp_calibrate", fpNewCalibrate);
        }
        if (!TextUtils.isEmpty(fpCalibrateRounding)) {
            fingerprintCalibrationInfo.putExtra(
                    "striped_pixel_rounding", fpCalibrateRounding);
        }
        return Optional.of(fingerprintCalibrationInfo);
    }

    /**
     * True when productName equals one element of the comma-separated list exactly; empty or null
     * inputs give false. E.g. ("P1,P2", "P2") is true, ("P1,P2", "P") is false.
     */
    private boolean isSupportConfigProduct(String keyMapValue, String productName) {
        if (TextUtils.isEmpty(keyMapValue) || TextUtils.isEmpty(productName)) {
            return false;
        }

        String[] specificationArray = keyMapValue.split(CONFIGURE_SPLIT);
        for (String item : specificationArray) {
            if (TextUtils.equals(item, productName)) {
                return true;
            }
        }
        return false;
    }

    private Optional<CalibrationInfo> getFingerprintCalibrationInfo() {
        // A node value of 1 or 2 enables fingerprint calibration and 2 also adds
        // striped_pixel_rounding; any other value, e.g. 0 or 3, yields empty.
        int calibrationValue = MmiFingerprintTestHelper.getCalibrationType(mContext);
        Log.i(TAG, "get fingerprint calibration node:" + calibrationValue);
        if (calibrationValue <= 0 || calibrationValue > 2) {
            return Optional.empty();
        }
        String productShortName = Utils.getProductNameShort();
        CalibrationInfo fingerprintCalibrationInfo = new CalibrationInfo();
        fingerprintCalibrationInfo.setCalibrationName("cal_fingerprint");
        // Every extra holds the product short name instead of configuration, which makes the
        // support check in the JSON path match this product.
        fingerprintCalibrationInfo.putExtra("cal_fingerprint", productShortName);
        fingerprintCalibrationInfo.putExtra(
                "support_fp_calibrate", productShortName);
        fingerprintCalibrationInfo.putExtra(
                "support_new_fp_calibrate", productShortName);
        if (calibrationValue == 2) {
            fingerprintCalibrationInfo.putExtra(
                    "striped_pixel_rounding", productShortName);
        }
        return Optional.of(fingerprintCalibrationInfo);
    }

    private boolean isSpecialTofProduct(String value) {
        return isSupportConfigProduct(value, Utils.getProductNameShort());
    }

    private Optional<CalibrationInfo> getTofCalibrationInfo(String configValue) {
        CalibrationInfo tofCalibrationInfo = new CalibrationInfo();
        tofCalibrationInfo.setCalibrationName("cal_camera_tof");
        // The XML result is read first; when it flags either side, the product list in configValue
        // is not consulted.
        Map<String, String> backAndFrontRepair = parseTofRepairXml();

        boolean isSpecialProduct = isSpecialTofProduct(configValue);
        // Only when the XML gives nothing and the product is listed in configValue are both Front
        // and Back enabled; a null configValue never matches.
        if (backAndFrontRepair.size() <= 0 && isSpecialProduct) {
            Log.i(TAG, "getTofCalibrationInfo isSpecialProduct");
            tofCalibrationInfo.putExtra("Front", "1");
            tofCalibrationInfo.putExtra("Back", "1");
            return Optional.of(tofCalibrationInfo);
        }

        if (TextUtils.equals(backAndFrontRepair.get("Front"), "1")) {
            tofCalibrationInfo.putExtra("Front", "1");
        }

        if (TextUtils.equals(backAndFrontRepair.get("Back"), "1")) {
            tofCalibrationInfo.putExtra("Back", "1");
        }

        // Empty when neither side is flagged, e.g. XML whose Front and Back values are not "1".
        if (!TextUtils.equals(tofCalibrationInfo.getExtra("Back"), "1")
                && !TextUtils.equals(tofCalibrationInfo.getExtra(
                "Front"), "1")) {
            return Optional.empty();
        }

        return Optional.of(tofCalibrationInfo);
    }

    private Map<String, String> parseTofRepairXml() {
        HashMap<String, String> tofMap = new HashMap<>();
        // A file that is not testable gives an empty map, leaving the product list to decide in
        // getTofCalibrationInfo.
        if (!Utils.isFileTestable("odm/etc/camera/ITOF/ITOFRepair.xml")) {
            return tofMap;
        }
        File tofRepairXml = new File("odm/etc/camera/ITOF/ITOFRepair.xml");
        XmlPullParser parser = XmlInsertUtils.newPullParser();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(tofRepairXml);
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only a Front or Back start tag whose first attribute value is "1" sets its
                // entry; e.g. <Front enable="1"/> sets Front, any other first value leaves it
                // unset.
                if (eventType == XmlPullParser.START_TAG
                        && TextUtils.equals("Front", parser.getName())
                        && TextUtils.equals(parser.getAttributeValue(0), "1")) {
                    tofMap.put("Front", "1");
                } else if (eventType == XmlPullParser.START_TAG
                        && TextUtils.equals("Back", parser.getName())
                        && TextUtils.equals(parser.getAttributeValue(0), "1")) {
                    tofMap.put("Back", "1");
                } else {
                    Log.e(TAG, "unknown eventType");
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "parserITOFRepairXml XmlPullParserException");
        } catch (SecurityException ses) {
            Log.e(TAG, "parserITOFRepairXml SecurityException");
        } catch (IOException e) {
            Log.e(TAG, "parserITOFRepairXml IOException");
        } finally {
            // Closes the stream on every path; whatever was collected before an error is still
            // returned.
            FileUtil.closeStream(inputStream);
        }
        return tofMap;
    }


    /**
     * Used as a hook to receive configuration: it dispatches on the numeric faultId and hands
     * assertCondition, which the parsers read as JSON, to the matching parser.
     */
    private InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(final String assertCondition, final String faultId,
                                     final String faultIdList) {
            // Empty or non-numeric ids are logged and ignored.
            if (TextUtils.isEmpty(faultId)) {
                Log.e(TAG, "validateFault faultId null error");
                return false;
            }

            int id;
            try {
                id = Integer.parseInt(faultId);
            } catch (NumberFormatException errorParseValue) {
                Log.e(TAG, "parse faultId failed");
                return false;
            }

            Log.i(TAG, "InterfaceRuleValidator validateFault");
            switch (id) {
                // fault carrying the camera OTP configuration
                case 818006003:
                    parseCamOtpConfig(assertCondition);
                    break;
                // fault carrying the calibration configuration
                case 818005070:
                    // Cancel the delayed runnable first, then merge the new settings, then rebuild
                    // and notify.
                    removeLoaderHandlerCallback();
                    parseCalibrationConfig(assertCondition);
                    onCalibrationItemLoader();
                    break;
                default:
                    break;
            }

            // Returns false for every input; only the side effects above matter.
            return false;
        }

        @Override
        public boolean validateFault(final String assertCondition) {
            // The single-argument variant has no side effects and reports false.
            return false;
        }
    };
}
