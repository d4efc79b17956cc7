/*
 * Holds the process-wide static state of a detection run and builds the ordered queue of test
 * action names that the run walks through. initHwdetectrepairItemQueue empties sTestItems, queues
 * the fill-APK check, then runs five private builders in a fixed order. Each builder reads boolean
 * switches from TestParameters, and later builders check what earlier ones queued, so reordering
 * them changes the queue. Mode, flag, detect-class and Wi-Fi AP setters store plain static fields
 * that the matching predicates read back. The window helpers set or clear bits in the reflective
 * hwFlags field of a window's layout params.
 */
package com.huawei.detectrepair.detectionengine.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.app.StatusBarManagerEx;
import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.function.audio.audiotest.AudioUtils;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DdtResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.FieldResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.utils.CompatUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.TestParameters;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectHelper {
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_GESTURE_ISOLATED = 512;
    public static final int FLAG_KEYEVENT_PASS_TO_USER = 0x08000000;
    /**
     * This is bit 31 of an int, so as an int it is negative. addHwWindowFlag ORs it in when
     * isSingle is true, and clearHwWindowFlag's 0x7fffffff mask removes it.
     */
    public static final int FLAG_KEYEVENT_PASS_TO_USER_HOME = 0x80000000;
    public static final String SYSTEM = "system";
    private static final int TEMP_RESULT_HASHMAP_SIZE = 10;
    /**
     * Values stored in sTestFlag. isFinalTest treats both 1 and 3 as final tests, while 0 and 2
     * are the free modes.
     */
    public static final int FLAG_FINAL_TEST = 1;
    public static final int FLAG_NFF_TEST = 0;
    public static final int TEST_FINISH_FLAG = 1;
    public static final int FLAG_FREE_MODE = 0;
    public static final int FLAG_BOX_FREE_MODE = 2;
    public static final int FLAG_BOX_FINAL_TEST = 3;
    /**
     * Values stored in sDetectMode. Each has its own predicate, and any other int makes all three
     * predicates false.
     */
    public static final int DETECT_MODE_QUICK_DETECTION = 1;
    public static final int DETECT_MODE_DEFAULT = 0;
    /**
     * restoreOriginalState writes this value back to the persisted "index_test_item" preference.
     */
    public static final int INIT_INDEX_TEST_ITEM = 0;
    public static final int DETECT_MODE_REMOTE_DETECTION = 2;
    /**
     * Cheap substring prefilter used by isPenDetection before it scans PEN_DETECTION_LIST.
     */
    private static final String PEN_FLAG = "pen";
    private static final String TAG = "DetectHelper";
    /**
     * Initial capacity only, not a limit: sTestItems grows past 64 entries if more are queued.
     */
    private static final int TEST_ITEMS_HASHMAP_SIZE = 64;
    /**
     * Exact-match set for isSingleManualSelfDetect, filled by an instance initializer of an
     * anonymous ArrayList subclass. It also holds "pen_detection", which PEN_DETECTION_LIST lacks.
     */
    private static ArrayList<String> mSingleManualSelfDetection = new ArrayList<String>() {
        {
            add("PictureLocation");
            add("GalleryDelete");
            add("PictureDamaged");
            add("pen_bluetooth");
            add("pen_charging");
            add("pen_write");
            add("pen_touch");
            add("pen_accelerate");
            add("pen_front");
            add("pen_press");
            add("pen_detection");
        }
    };
    /**
     * Matched by substring in isPenDetection. "pen_detection" is not listed here, so
     * isPenDetection("pen_detection") passes the "pen" prefilter but still returns false.
     */
    private static final List<String> PEN_DETECTION_LIST = new ArrayList<String>() {
        {
            add("pen_charging");
            add("pen_write");
            add("pen_touch");
            add("pen_accelerate");
            add("pen_front");
            add("pen_press");
            add("pen_bluetooth");
        }
    };
    /**
     * Run queue of action names, where list position is run order. getLastTestIndex reports size
     * minus one, so anything that appends after the queue is built moves the last index.
     */
    private static List<String> sTestItems = new ArrayList<>(TEST_ITEMS_HASHMAP_SIZE);
    private static boolean sIsSystemNormal = true;
    /**
     * Starts true and is cleared only by setAdapterArrayResult on a failed item. No method here
     * sets it back to true, so one failure keeps gethwdetectrepairResult false from then on.
     */
    private static boolean sIsTestResultPass = true;
    private static String sWifiApInfo = "";
    private static Map<String, String> sTempResultMap = new HashMap<>(TEMP_RESULT_HASHMAP_SIZE);
    /**
     * Starts in free mode. setTestFlag mirrors every change into Utils.
     */
    private static int sTestFlag = FLAG_FREE_MODE;
    /**
     * Null until setDetectClass is called. isSystemDetectClass calls equals on the constant, so a
     * null value gives false rather than an exception.
     */
    private static String sDetectClass;
    private static int sDetectMode = DETECT_MODE_DEFAULT;

    /**
     * Only static members, so no instances are made.
     */
    private DetectHelper() {
    }

    /**
     * Case-sensitive exact lookup in mSingleManualSelfDetection. A null or empty name is logged
     * and gives false.
     */
    public static boolean isSingleManualSelfDetect(String detectClass) {
        if (TextUtils.isEmpty(detectClass)) {
            Log.e(TAG, "detectClass is null");
            return false;
        }
        return mSingleManualSelfDetection.contains(detectClass);
    }

    /**
     * detectList must not be null, since isEmpty is called on it directly. The result is true only
     * for two or more entries, one of them "AudioVolumeChange": ["AudioVolumeChange"] gives false,
     * ["AudioVolumeChange", "X"] gives true.
     */
    public static boolean isSelfDetectMixDetect(List<String> detectList) {
        if (detectList.isEmpty()) {
            Log.e(TAG, "detectList is null");
            return false;
        }
        if (detectList.size() <= 1) {
            return false;
        }
        return detectList.contains("AudioVolumeChange");
    }

    /**
     * Stored without range checks, so an unknown value such as 5 makes
     * isQuickIntelligentDetection, isRemoteDetection and isDefaultDetectMode all false.
     */
    public static void setDetectMode(int detectMode) {
        DetectHelper.sDetectMode = detectMode;
    }

    public static boolean isQuickIntelligentDetection() {
        return sDetectMode == DETECT_MODE_QUICK_DETECTION;
    }

    public static boolean isRemoteDetection() {
        return sDetectMode == DETECT_MODE_REMOTE_DETECTION;
    }

    public static boolean isDefaultDetectMode() {
        return sDetectMode == DETECT_MODE_DEFAULT;
    }

    public static void setDetectClass(String detectClass) {
        DetectHelper.sDetectClass = detectClass;
    }

    /**
     * Every non-empty class except "AudioVolumeChange" needs a restart. Null or empty gives false.
     */
    public static boolean isNeedRestartDetect(String detectClass) {
        if (TextUtils.isEmpty(detectClass)) {
            Log.e(TAG, "detect class is null");
            return false;
        }
        return !"AudioVolumeChange".equals(detectClass);
    }

    public static boolean isSystemDetectClass() {
        return SYSTEM.equals(DetectHelper.sDetectClass);
    }

    public static int getTestFlag() {
        return sTestFlag;
    }

    /**
     * The static field is set first, then the same value is passed on to Utils.setFinalTestFlag.
     */
    public static void setTestFlag(int testFlag) {
        DetectHelper.sTestFlag = testFlag;
        Utils.setFinalTestFlag(testFlag);
    }

    /**
     * For example, flag 3 (box final) gives true and flag 2 (box free) gives false.
     */
    public static boolean isFinalTest() {
        return (sTestFlag == FLAG_FINAL_TEST) || (sTestFlag == FLAG_BOX_FINAL_TEST);
    }

    /**
     * Asks the factory for saver 2. Only a FieldResultSaver can answer, so any other type, or null
     * (for which instanceof is false), gives false.
     */
    public static boolean isFinalTestAllPass() {
        DetectResultSaver detectResultSaver = DetectResultSaverFactory.
                getDetectResultSaver(2);
        FieldResultSaver fieldResultSaver = null;
        if (detectResultSaver instanceof FieldResultSaver) {
            fieldResultSaver = (FieldResultSaver) detectResultSaver;
        }
        if (fieldResultSaver == null) {
            return false;
        }
        return fieldResultSaver.isFinalTestAllPass();
    }

    public static void resetTestMode() {
        setTestFlag(FLAG_FREE_MODE);
    }

    /**
     * Initialize every item
     *
     * @param isNeed true means this item needs to be tested, false means the opposite
     * @param name   item name
     */
    public static void initEveryItem(boolean isNeed, String name) {
        // Appends without a duplicate check. Callers that must avoid repeats test
        // sTestItems.contains themselves.
        if (isNeed) {
            sTestItems.add(name);
        }
    }

    /**
     * When isNeed is true, the prerequisite ajustSelf is appended first if needTest allows it,
     * then name, so the prerequisite runs earlier. Example: speaker switch on with BSD_CHECK_TEST
     * absent appends BSD_CHECK_TEST, then mmi.SPEAKER_TEST.
     */
    private static void initEveryItem(boolean isNeed, boolean needTest, String name, String ajustSelf) {
        if (isNeed) {
            initEveryItem(needTest, ajustSelf);
            sTestItems.add(name);
        }
    }

    /**
     * Clearing first lets repeated calls rebuild the queue rather than grow it. FILL_APK_CHECK is
     * always index 0, and the builder order below decides both placement and which dedup checks
     * see earlier items.
     */
    public static void initHwdetectrepairItemQueue() {
        sTestItems.clear();
        sTestItems.add("com.huawei.hwdetectrepair.FILL_APK_CHECK");
        initItemList();
        initItemListLcd();
        initItemListCamera();
        initItemListOthers();
        initItemListMmi();
        Log.i(TAG, "size of test items list is : " + sTestItems.size());
        for (int i = 0; i < sTestItems.size(); i++) {
            Log.i(TAG, "hwdetectrepairQueue item " + i + " : " + sTestItems.get(i));
        }
    }

    /**
     * The value is size minus one: after initHwdetectrepairItemQueue it is at least 0, since
     * FILL_APK_CHECK is always queued, and an empty list gives -1, the same as the null branch.
     */
    public static int getLastTestIndex() {
        int index;
        if (sTestItems != null) {
            index = sTestItems.size() - 1;
            Log.i(TAG, "--> The final index of test_item list : " + index);
        } else {
            index = -1;
            Log.e(TAG, "ERROR CODE : DDT_TEST_LIST_NULL");
        }
        return index;
    }

    protected static boolean getTotalSystemState() {
        Log.i(TAG, "total system's state : " + sIsSystemNormal);
        return sIsSystemNormal;
    }

    public static boolean gethwdetectrepairResult() {
        Log.i(TAG, "total test result : " + sIsTestResultPass);
        return sIsTestResultPass;
    }

    /**
     * Walks the keys of saver mFlag's result map in its iteration order, fetching the saver from
     * the factory again for each lookup. Code 1 gives a line like "Name <fail label> : 2 / 3
     * <extra>" and clears sIsTestResultPass. Codes -1 and -3 give the not-applicable text, and
     * every other code counts as a pass.
     */
    public static ArrayList<String> setAdapterArrayResult(Context mContext, int mFlag) {
        ArrayList<String> testResult = new ArrayList<>();
        for (String itemName : DetectResultSaverFactory.getDetectResultSaver(mFlag).getDdtResult().keySet()) {
            int result = DetectResultSaverFactory.getDetectResultSaver(mFlag).getResultOfTestItem(itemName);
            DdtResult finalResult = DetectResultSaverFactory.getDetectResultSaver(mFlag).
                    getDdtResult().get(itemName);
            // 1 means failed, -1 and -3 mean not applicable
            if (result == 1) {
                // finalResult comes from the same map whose key is being iterated, and is
                // dereferenced here for fail and test counts.
                testResult.add(itemName + " " + mContext.getString(R.string.test_fail_times) + " : "
                        + finalResult.getFailTimes() + " / " + finalResult.getTestTimes() + " " + finalResult.getExtraStr());
                sIsTestResultPass = false;
            } else if ((result == -1) || (result == -3)) {
                testResult.add(itemName + ":" + mContext.getString(R.string.test_na_this));
            } else {
                testResult.add(itemName + ":" + mContext.getString(R.string.test_pass_this));
            }
        }
        return testResult;
    }

    /**
     * Saves system states before auto brightness is switched off, so the snapshot holds the state
     * from before this method changed anything. restoreOriginalState is the counterpart.
     */
    public static void initSystemState(Context context) {
        Log.i(TAG, "be about to init system's state");
        Utils.saveSystemStates(context);
        if (Utils.isAutoBrightness(context.getContentResolver())) {
            Utils.stopAutoBrightness(context.getContentResolver());
        }
    }

    /**
     * Writes INIT_INDEX_TEST_ITEM (0) to "index_test_item" in the "current_preferences" store,
     * then hands the restore to Utils.
     */
    public static void restoreOriginalState(Context context) {
        Log.i(TAG, "be about to restore system's state");
        Utils.setPreferenceValue(context, "current_preferences", "index_test_item", INIT_INDEX_TEST_ITEM);
        Utils.restoreSystemStates(context);
    }

    /**
     * On a device without StatusBarManagerEx or its disable method, the linkage errors are caught
     * and only logged, so the caller keeps going with the status bar unchanged.
     */
    public static void setStatusBarStatus(Context context, int statusBarStatus) {
        try {
            StatusBarManagerEx statusBar = new StatusBarManagerEx();
            statusBar.disable(context, statusBarStatus);
        } catch (NoClassDefFoundError | NoSuchMethodError | IllegalArgumentException e) {
            Log.e(TAG, "statusbarmanager disable error or IllegalArgumentException");
        }
    }

    /* *
     * add hwflag to disable keys
     * @param param window
     */
    public static void addHwWindowFlag(Window param) {
        addHwWindowFlag(param, true);
    }

    /* *
     * add hwflag to disable keys
     * @param window window
     * @param isSingle whether the home key flag is set as well
     */
    public static void addHwWindowFlag(Window window, boolean isSingle) {
        // setAttributes at the end runs even when reflection fails, so in that case the window
        // gets its own params back.
        WindowManager.LayoutParams params = window.getAttributes();
        try {
            Log.i(TAG, "Class.forName");
            Class clz = params.getClass();
            Log.i(TAG, "clz.getField");
            // A public field lookup: if the platform's LayoutParams has no hwFlags,
            // NoSuchFieldException is logged and no flag is changed.
            Field field = clz.getField("hwFlags");
            // The current value is unboxed and 0x200 is ORed in. Example: starting from 0 with
            // isSingle true, the result is 0x80000200.
            int hwFlags = (Integer) field.get(params) | 0x200;
            if (isSingle) {
                hwFlags = hwFlags | DetectHelper.FLAG_KEYEVENT_PASS_TO_USER_HOME;
            }
            // The cutout-mode constant is looked up by name. When it exists, its static value is
            // read with getInt(null) and applied before hwFlags is written back.
            Field layoutAlwaysField = CompatUtils.getField(WindowManager.LayoutParams.class,
                    "LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS")
                    .orElse(null);
            if (layoutAlwaysField != null) {
                params.layoutInDisplayCutoutMode = layoutAlwaysField.getInt(null);
            }
            // This comes after the cutout change, so if set throws, the cutout mode is already
            // updated while hwFlags is not.
            field.set(params, hwFlags);
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "IllegalAccessException");
        }
        window.setAttributes(params);
    }

    /* *
     * clear hwflag to open keys
     * @param param window
     */
    public static void clearHwWindowFlag(Window param) {
        WindowManager.LayoutParams params = param.getAttributes();
        try {
            Log.i(TAG, "Class.forName");
            Class clz = params.getClass();
            Log.i(TAG, "clz.getField");
            Field field = clz.getField("hwFlags");
            // A value that is not an Integer falls back to 0, so the mask below then writes 0.
            int hwFlags = field.get(params) instanceof Integer ? (int) field.get(params) : 0;
            // 0x7fffffff : bits ~ DetectHelper.FLAG_KEYEVENT_PASS_TO_USER_HOME
            hwFlags = hwFlags & 0x7fffffff;
            // Only the top bit is removed. For example, 0x80000200 becomes 0x00000200, so the
            // 0x200 bit set by addHwWindowFlag stays.
            field.set(params, hwFlags);
        } catch (NoSuchFieldException e) {
            Log.i(TAG, "NoSuchFieldException");
        } catch (IllegalArgumentException e) {
            Log.i(TAG, "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.i(TAG, "IllegalAccessException");
        }
        param.setAttributes(params);
    }

    public static String getWifiApInfo() {
        return sWifiApInfo;
    }

    public static void setWifiApInfo(String info) {
        DetectHelper.sWifiApInfo = info;
    }

    /**
     * is pen Detection class or not
     *
     * @param detectClass detection class
     * @return true is pen detection, false is not
     */
    public static boolean isPenDetection(String detectClass) {
        // A two-stage substring test. "com.x.pen_write_case" contains "pen" and then "pen_write",
        // so it gives true, while "open_camera" passes the prefilter and matches no list entry, so
        // it gives false.
        if (TextUtils.isEmpty(detectClass)) {
            Log.e(TAG, "isPenDetection detectClass is null");
            return false;
        }
        if (!detectClass.contains(PEN_FLAG)) {
            return false;
        }
        for (String penItem : PEN_DETECTION_LIST) {
            if (detectClass.contains(penItem)) {
                return true;
            }
        }
        return false;
    }

    private static void initItemList() {
        boolean isIncluded;
        // Any one of these six switches puts the flight-mode and instrument-current pair in the
        // queue.
        boolean IncludesPowerPhase1 = TestParameters.getItemValueBool("coulombTestSwitch")
                || TestParameters.getItemValueBool("pmuTestSwitch")
                || TestParameters.getItemValueBool("lcdBacklightTestSwitch");
        boolean IncludesPowerPhase2 = TestParameters.getItemValueBool("vibratorTestSwitch")
                || TestParameters.getItemValueBool("flashLightTestSwitch")
                || TestParameters.getItemValueBool("chargingTestSwitch");
        boolean includePower = IncludesPowerPhase1 || IncludesPowerPhase2;
        boolean includeCurrent = TestParameters.getItemValueBool("batteryTestSwitch")
                || TestParameters.getItemValueBool("chargeMonitorSwitch");
        // These five checks are queued in this fixed order, each only when its own switch is on.
        initEveryItem(TestParameters.getItemValueBool("consumptionCheckSwitch"),
                "com.huawei.hwdetectrepair.CONSUMPTION_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("temperatureCheckSwitch"),
                "com.huawei.hwdetectrepair.TEMPERATURE_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("stabilityCheckSwitch"),
                "com.huawei.hwdetectrepair.STABILITY_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("jankCheckSwitch"),
                "com.huawei.hwdetectrepair.JANK_CHECK_TEST");
        initEveryItem(TestParameters.getItemValueBool("bsdCheckSwitch"),
                "com.huawei.hwdetectrepair.BSD_CHECK_TEST");
        isIncluded = includePower;
        // When a power switch is on, this appends TURN_ON_FLIGHTMODE, unless it is already queued,
        // and then INSTRUMENTS_CURRENT_TEST.
        initEveryItem(isIncluded, !sTestItems.contains("com.huawei.hwdetectrepair.TURN_ON_FLIGHTMODE"),
                "com.huawei.hwdetectrepair.INSTRUMENTS_CURRENT_TEST",
                "com.huawei.hwdetectrepair.TURN_ON_FLIGHTMODE");
        // Battery or charge-monitor switches queue INSTRUMENTS_CURRENT_TEST only if the power step
        // did not, so it appears at most once.
        initEveryItem(includeCurrent
                && !sTestItems.contains("com.huawei.hwdetectrepair.INSTRUMENTS_CURRENT_TEST"),
                "com.huawei.hwdetectrepair.INSTRUMENTS_CURRENT_TEST");
        initEveryItem(TestParameters.getItemValueBool("tpTestSwitch")
                || TestParameters.getItemValueBool("MMITPTestSwitch")
                || TestParameters.getItemValueBool("faketpTestSwitch"),
                "com.huawei.hwdetectrepair.LCD_TP_TEST");
    }

    /**
     * The LCD text switches take priority: LCD_TP_TEST is ensured and the method returns before
     * the sensor check. The sensor item is also skipped whenever LCD_TP_TEST is queued. Example:
     * tpTestSwitch and gyroscopeSensorTestSwitch both on queues only LCD_TP_TEST.
     */
    private static void initItemListLcd() {
        boolean needRtcXsensorData;
        boolean xSensor = TestParameters.getItemValueBool("rtcTestSwitch")
                || TestParameters.getItemValueBool("gravitySensorTestSwitch")
                || TestParameters.getItemValueBool("compassSensorTestSwitch");

        boolean xSensorLightProx = TestParameters.getItemValueBool("environmentLightSensorTestSwitch")
                || TestParameters.getItemValueBool("approachSensorTestSwitch");

        boolean xSensorGyroHall = TestParameters.getItemValueBool("gyroscopeSensorTestSwitch")
                || TestParameters.getItemValueBool("hallSensorTestSwitch");

        boolean lcdText = TestParameters.getItemValueBool("lcdVspTestSwitch")
                || TestParameters.getItemValueBool("lcdGramTestSwitch");
        if (lcdText) {
            if (!sTestItems.contains("com.huawei.hwdetectrepair.LCD_TP_TEST")) {
                sTestItems.add("com.huawei.hwdetectrepair.LCD_TP_TEST");
            }
            return;
        }
        needRtcXsensorData = xSensor || xSensorLightProx || xSensorGyroHall;
        if (needRtcXsensorData && !sTestItems.contains("com.huawei.hwdetectrepair.LCD_TP_TEST")) {
            sTestItems.add("com.huawei.hwdetectrepair.RTC_I2C_XSENSOR_TEST");
        }
    }

    private static void initItemListCamera() {
        boolean frontCamera = TestParameters.getItemValueBool("frontCameraTestSwitch");
        boolean rearCamera = TestParameters.getItemValueBool("rearCameraTestSwitch");
        boolean cameraItem = rearCamera || frontCamera;

        boolean testRearCamera = TestParameters.getItemValueBool("rearCameraAWBTestSwitch")
                || TestParameters.getItemValueBool("rearCameraOisTestSwitch");
        boolean btWifiGps = TestParameters.getItemValueBool("btTestSwitch")
                || TestParameters.getItemValueBool("wifiTestSwitch")
                || TestParameters.getItemValueBool("gpsTestSwitch");

        boolean nfcFmCpu = TestParameters.getItemValueBool("nfcTestSwitch")
                || TestParameters.getItemValueBool("fmTestSwitch")
                || TestParameters.getItemValueBool("cpuTestSwitch");
        boolean ddrEmmcOtg = TestParameters.getItemValueBool("ddrTestSwitch")
                || TestParameters.getItemValueBool("emmcTestSwitch")
                || TestParameters.getItemValueBool("otgTestSwitch");

        boolean hdmiHeadset = TestParameters.getItemValueBool("hdmiTestSwitch")
                || TestParameters.getItemValueBool("headsetTestSwitch");

        boolean cameraGroup = cameraItem || testRearCamera;
        boolean btWifiGroup = btWifiGps || nfcFmCpu;
        boolean otherGroup = ddrEmmcOtg || hdmiHeadset;
        // The camera group wins and returns early. With rearCameraTestSwitch and wifiTestSwitch
        // both on, only CAMERA_TEST is queued and BT_WIFI_GPS_CPU_DDR_EMMC_TEST is not.
        if (cameraGroup) {
            sTestItems.add("com.huawei.hwdetectrepair.CAMERA_TEST");
            return;
        }
        if (btWifiGroup || otherGroup) {
            sTestItems.add("com.huawei.hwdetectrepair.BT_WIFI_GPS_CPU_DDR_EMMC_TEST");
        }
    }

    private static void initItemListOthers() {
        boolean callSignalPacket = TestParameters.getItemValueBool("callTestSwitch")
                || TestParameters.getItemValueBool("signalTestSwitch")
                || TestParameters.getItemValueBool("packetTestSwitch");

        boolean simSubSimSd = TestParameters.getItemValueBool("simTestSwitch")
                || TestParameters.getItemValueBool("subSimTestSwitch")
                || TestParameters.getItemValueBool("sdTestSwitch");
        // TURN_OFF_FLIGHTMODE is placed ahead of SD_SIM_TEST, and added only once even though the
        // PA branch below may ask for it too.
        if (callSignalPacket || simSubSimSd) {
            if (!sTestItems.contains("com.huawei.hwdetectrepair.TURN_OFF_FLIGHTMODE")) {
                sTestItems.add("com.huawei.hwdetectrepair.TURN_OFF_FLIGHTMODE");
            }
            sTestItems.add("com.huawei.hwdetectrepair.SD_SIM_TEST");
        }
        if (TestParameters.getItemValueBool("modemPaTestSwitch")
                || TestParameters.getItemValueBool("wifiFemTestSwitch")) {
            // When isHisi is false, both switches are written back as false in TestParameters, a
            // side effect that later readers of those switches see. No PA item is queued.
            if (!CommonUtils.isHisi()) {
                TestParameters.setItemValueBool("modemPaTestSwitch", false);
                TestParameters.setItemValueBool("wifiFemTestSwitch", false);
            } else {
                if (!sTestItems.contains("com.huawei.hwdetectrepair.TURN_OFF_FLIGHTMODE")) {
                    sTestItems.add("com.huawei.hwdetectrepair.TURN_OFF_FLIGHTMODE");
                }
                // Same TURN_OFF_FLIGHTMODE dedup as above, so when both branches fire the queue
                // holds it once, followed by SD_SIM_TEST and then PA_WIFIFEM_FUNCTION_TEST.
                sTestItems.add("com.huawei.hwdetectrepair.PA_WIFIFEM_FUNCTION_TEST");
            }
        }
    }

    private static void initItemListMmi() {
        // The MMI items are queued in this order after all other builders, so they run last.
        initEveryItem(TestParameters.getItemValueBool("MMIKeypadTestSwitch"),
                "com.huawei.hwdetectrepair.mmi.KEY_TEST");

        // The speaker, receiver and mic items share BSD_CHECK_TEST as a prerequisite, and only the
        // first of them that is switched on adds it. If bsdCheckSwitch already queued it in
        // initItemList, none of them adds it.
        initEveryItem(TestParameters.getItemValueBool("MMISpeakerTestSwitch"),
                !sTestItems.contains("com.huawei.hwdetectrepair.BSD_CHECK_TEST"),
                "com.huawei.hwdetectrepair.mmi.SPEAKER_TEST",
                "com.huawei.hwdetectrepair.BSD_CHECK_TEST");
        // RECEIVER_TEST is queued only when the receiver exists. BSD_CHECK_TEST is added ahead of
        // it only if no earlier step queued it.
        initEveryItem(TestParameters.getItemValueBool("MMIReceiverTestSwitch") && AudioUtils.isReceiverExists(),
                !sTestItems.contains("com.huawei.hwdetectrepair.BSD_CHECK_TEST"),
                "com.huawei.hwdetectrepair.mmi.RECEIVER_TEST",
                "com.huawei.hwdetectrepair.BSD_CHECK_TEST");

        boolean includeMmiMic = TestParameters.getItemValueBool("MMIMicLoopTestSwitch")
                || TestParameters.getItemValueBool("MMISubMicLoopTestSwitch");
        initEveryItem(includeMmiMic,
                !sTestItems.contains("com.huawei.hwdetectrepair.BSD_CHECK_TEST"),
                "com.huawei.hwdetectrepair.mmi.MIC_LOOP_TEST",
                "com.huawei.hwdetectrepair.BSD_CHECK_TEST");

        boolean includeMmiMic2 = TestParameters.getItemValueBool("MMIMicLoop2TestSwitch")
                || TestParameters.getItemValueBool("MMISubMicLoop2TestSwitch");
        // The second mic-loop switches reuse the MIC_LOOP_TEST action rather than their own, added
        // only when it is not queued yet. This path does not add BSD_CHECK_TEST.
        if (includeMmiMic2 && !sTestItems.contains("com.huawei.hwdetectrepair.mmi.MIC_LOOP_TEST")) {
            sTestItems.add("com.huawei.hwdetectrepair.mmi.MIC_LOOP_TEST");
        }
        initEveryItem(TestParameters.getItemValueBool("MMILCDBackLightTestSwitch"),
                "com.huawei.hwdetectrepair.mmi.LCDBACKLIGHT_TEST");
        initEveryItem(TestParameters.getItemValueBool("MMILCDDisplayTestSwitch"),
                "com.huawei.hwdetectrepair.mmi.LCDDISPLAY_TEST");
        initEveryItem(TestParameters.getItemValueBool("MMIFlashLightTestSwitch"),
                "com.huawei.hwdetectrepair.mmi.FLASHLIGHT_TEST");
        // If TURN_ON_FLIGHTMODE was queued but nothing turned flight mode off, TURN_OFF_FLIGHTMODE
        // goes here, after the flashlight item and before the vibrator item.
        initEveryItem(sTestItems.contains("com.huawei.hwdetectrepair.TURN_ON_FLIGHTMODE")
                        && !sTestItems.contains("com.huawei.hwdetectrepair.TURN_OFF_FLIGHTMODE"),
                "com.huawei.hwdetectrepair.TURN_OFF_FLIGHTMODE");
        initEveryItem(TestParameters.getItemValueBool("MMIVibratorTestSwitch"),
                "com.huawei.hwdetectrepair.mmi.VIBRATOR_TEST");
        initEveryItem(TestParameters.getItemValueBool("fingerPrintSensorTestSwitch"),
                "com.huawei.hwdetectrepair.mmi.FINGERPRINT_TEST");
        initEveryItem(TestParameters.getItemValueBool("MMITPTestSwitch"),
                "com.huawei.hwdetectrepair.mmi.FINGER_TOUCH_TEST");
        initEveryItem(TestParameters.getItemValueBool("batteryCoverTestSwitch"),
                "com.huawei.hwdetectrepair.mmi.BT_BATTERY_COVER_TEST");
    }
}
