/*
 * Gives every detection item a shared run cycle. The constructor looks up the task id in a static
 * table of categories and builds a fault tree instance only when the category it finds is
 * non-empty. performDetection parses that category's fault tree config, uses a running flag under
 * a private lock to turn away a second concurrent run, and turns the extra info string into a JSON
 * object. It then hands off to the subclass's performDetectionInner. Subclasses read the shared
 * protected fields and can map their outcomes to record status codes through the
 * setDetectResultStatus helpers.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionCommand;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract class of detect task.
 *
 */
public abstract class DetectionTask {
    private static final String TAG = "DetectionTask";
    private static final String WIFI_CATEGORY = "WIFI";
    private static final String BT_CATEGORY = "Bluetooth";
    private static final String GPS_CATEGORY = "GPS";
    private static final String BATTERY_CATEGORY = "Battery";
    private static final String STORAGE_CATEGORY = "Storage";
    private static final String SENSOR_CATEGORY = "Sensor";
    private static final String POWERTHERMAL_CATEGORY = "PowerThermal";
    private static final String RELIABILITY_CATEGORY = "Reliability";
    private static final String RELIABILITY_ENHANCED_CATEGORY = "Reliability-EnhancedDetection";
    private static final String PERFORMANCE_CATEGORY = "Performance";
    private static final String ECOM_CATEGORY = "ECOM";
    private static final String APPLICATION_CATEGORY = "Application";
    private static final String CHARGER_CATEGORY = "Charger";
    private static final String APP_SYSTEM_CATEGORY = "App-SystemUpdate";
    private static final String SECURITY_CATEGORY = "Security";
    private static final String NULL_CATEGORY = "";
    private static final String NFC_CATEGORY = "NFC";
    private static final String AUDIO_CATEGORY = "Audio";
    private static final String FINGERPRINT_CATEGORY = "Fingerprint";
    private static final String CAMERA_CATEGORY = "Camera";
    private static final String TP_CATEGORY = "TP";
    private static final String LCD_CATEGORY = "LCD";
    private static final String CHR_CATEGORY = "CHR";
    private static final String PICTURE_LOST = "PictureLost";

    private static final int INIT_MAP_SIZE = 45;
    /**
     * Maps a task id to its fault tree category. For example "light" yields "Sensor" and
     * "vibrator" yields the empty category, while an id missing from the table, such as "WIFI"
     * (keys are case sensitive), yields null; both of the last two cases leave the task without a
     * fault tree.
     */
    private static Map<String, String> sTaskTreeMap = new HashMap<String, String>(INIT_MAP_SIZE);

    static {
        sTaskTreeMap.put("network_connection", NULL_CATEGORY);
        sTaskTreeMap.put("wifi", WIFI_CATEGORY);
        sTaskTreeMap.put("bluetooth", BT_CATEGORY);
        sTaskTreeMap.put("gps", GPS_CATEGORY);
        sTaskTreeMap.put("battery", BATTERY_CATEGORY);
        sTaskTreeMap.put("storage", STORAGE_CATEGORY);
        sTaskTreeMap.put("gravity", NULL_CATEGORY);
        sTaskTreeMap.put("proximity", SENSOR_CATEGORY);
        sTaskTreeMap.put("light", SENSOR_CATEGORY);
        sTaskTreeMap.put("temperature", POWERTHERMAL_CATEGORY);
        sTaskTreeMap.put("consumption", POWERTHERMAL_CATEGORY);
        sTaskTreeMap.put("LogDiagnostic", RELIABILITY_CATEGORY);
        sTaskTreeMap.put("reliability_enhanced", RELIABILITY_ENHANCED_CATEGORY);
        sTaskTreeMap.put("performance", PERFORMANCE_CATEGORY);
        sTaskTreeMap.put("communication", ECOM_CATEGORY);
        sTaskTreeMap.put("compass", SENSOR_CATEGORY);
        sTaskTreeMap.put("gyroscope", SENSOR_CATEGORY);
        sTaskTreeMap.put("ThirdPartyApp", APPLICATION_CATEGORY);
        sTaskTreeMap.put("AppCrash", APPLICATION_CATEGORY);
        sTaskTreeMap.put("WeChat_Performance", APPLICATION_CATEGORY);
        sTaskTreeMap.put("charging", CHARGER_CATEGORY);
        sTaskTreeMap.put("upgrade", APP_SYSTEM_CATEGORY);
        sTaskTreeMap.put("RootStatus", SECURITY_CATEGORY);
        sTaskTreeMap.put("dmd", NULL_CATEGORY);
        sTaskTreeMap.put("nfc_detection", NFC_CATEGORY);
        sTaskTreeMap.put("gprs", GPS_CATEGORY);
        sTaskTreeMap.put("networkSignal", CHR_CATEGORY);
        sTaskTreeMap.put("call", ECOM_CATEGORY);
        sTaskTreeMap.put("sim", CHR_CATEGORY);
        sTaskTreeMap.put("app_message", APPLICATION_CATEGORY);
        sTaskTreeMap.put("AutoAudio", AUDIO_CATEGORY);
        sTaskTreeMap.put("loud_speaker", AUDIO_CATEGORY);
        sTaskTreeMap.put("telephone_receiver", AUDIO_CATEGORY);
        sTaskTreeMap.put("micro_phone", AUDIO_CATEGORY);
        sTaskTreeMap.put("finger_touch", FINGERPRINT_CATEGORY);
        sTaskTreeMap.put("flash_light", NULL_CATEGORY);
        sTaskTreeMap.put("vibrator", NULL_CATEGORY);
        sTaskTreeMap.put("front_camera", CAMERA_CATEGORY);
        sTaskTreeMap.put("rear_camera", CAMERA_CATEGORY);
        sTaskTreeMap.put("finger_print", TP_CATEGORY);
        sTaskTreeMap.put("proximity_mmi", SENSOR_CATEGORY);
        sTaskTreeMap.put("light_mmi", SENSOR_CATEGORY);
        sTaskTreeMap.put("hall", NULL_CATEGORY);
        sTaskTreeMap.put("keyboard", NULL_CATEGORY);
        sTaskTreeMap.put("lcd_display", LCD_CATEGORY);
        sTaskTreeMap.put("nfc", NULL_CATEGORY);
        sTaskTreeMap.put("indicator_led", NULL_CATEGORY);
        sTaskTreeMap.put("gps_mmi", NULL_CATEGORY);
        sTaskTreeMap.put("AbroadDetection", APPLICATION_CATEGORY);
        sTaskTreeMap.put("LcdDropDetection",LCD_CATEGORY);
        sTaskTreeMap.put("SingleAppDetection",APPLICATION_CATEGORY);
        sTaskTreeMap.put("AutoPlayRingtones", APPLICATION_CATEGORY);
        sTaskTreeMap.put("earphone", AUDIO_CATEGORY);
        sTaskTreeMap.put("GalleryStart", APPLICATION_CATEGORY);
        sTaskTreeMap.put(PICTURE_LOST, APPLICATION_CATEGORY);
        sTaskTreeMap.put("AudioVolumeChange", APPLICATION_CATEGORY);
        sTaskTreeMap.put("ContactDetection", APPLICATION_CATEGORY);
        sTaskTreeMap.put("SMSDetection", APPLICATION_CATEGORY);
        sTaskTreeMap.put("Wechat_BlackScreen", APPLICATION_CATEGORY);
        sTaskTreeMap.put("battery_cover", NULL_CATEGORY);
        sTaskTreeMap.put("Application_InstallFailed",APPLICATION_CATEGORY);
        sTaskTreeMap.put("storage_aging",STORAGE_CATEGORY);
        sTaskTreeMap.put("communication_whitebox",ECOM_CATEGORY);
        sTaskTreeMap.put("audio_whitebox",ECOM_CATEGORY);
        sTaskTreeMap.put("BoardSN_Detection",NULL_CATEGORY);
        sTaskTreeMap.put("BatterySN_Detection",NULL_CATEGORY);
        sTaskTreeMap.put("ScreenSN_Detection",NULL_CATEGORY);
        sTaskTreeMap.put("bt_combined_diagnosis",NULL_CATEGORY);
        sTaskTreeMap.put("storage_space",STORAGE_CATEGORY);
    }

    /**
     * Zero-length array used only as the monitor for mIsRunning; performDetection and isRunning
     * read and write the flag only while holding it.
     */
    private final byte[] mLocks = new byte[0];
    protected int mDetectFlag;
    protected Context mContext;
    /**
     * Non-null only when the constructor found a non-empty category for the task id, so a subclass
     * that passes it on must allow for null otherwise.
     */
    protected FaultTreeInstance mFaultTreeInstance;
    /**
     * Rebuilt from mExtraInfo at the start of every performDetection run, so setExtraInfo has to
     * be called before that run for its value to reach the subclass.
     */
    protected JSONObject mExtraInfoJson;
    private String mExtraInfo;
    private String mTaskId;
    private boolean mIsRunning = false;
    /**
     * Set once from the task id in the constructor; a later setTaskId call does not change it or
     * the fault tree instance.
     */
    private String mTreeTag = null;

    private DetectionCommand mCommand;

    /**
     * Construction.
     *
     * @param context Context.
     * @param taskId item name.
     * @param detectFlag detect flag.
     */
    public DetectionTask(final Context context, String taskId, int detectFlag) {
        this.mContext = context;
        mTaskId = taskId;
        this.mDetectFlag = detectFlag;
        // A null id keeps the tag null, and the empty check below treats that the same as an
        // unmapped id.
        if (taskId != null) {
            mTreeTag = sTaskTreeMap.get(taskId);
        }
        if (!TextUtils.isEmpty(mTreeTag)) {
            mFaultTreeInstance = new FaultTreeInstance(this.mContext);
        }
    }

    public void setExtraInfo(String extraInfo) {
        this.mExtraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return this.mExtraInfo;
    }

    /**
     * Needs mFaultTreeInstance to exist, which is why its only caller first checks that mTreeTag
     * is non-empty; any flag other than 3 uses the default tree type.
     */
    private void parseFaultTreeConfig() {
        // detect flag 3 selects the notify fault tree
        if (mDetectFlag == 3) {
            mFaultTreeInstance.parseFaultTreeConfig(mTreeTag, FaultTreeInstance.FaultTreeType.NOTIFY);
        } else {
            mFaultTreeInstance.parseFaultTreeConfig(mTreeTag, FaultTreeInstance.FaultTreeType.DEFAULT);
        }
    }

    /**
     * Perform the detection of this kind of item,
     *
     * @return Result record.
     */
    public Optional<ResultRecord> performDetection() {
        // The config is reparsed on every call and before the running check, so each run works
        // from a freshly parsed tree for its category.
        if (!TextUtils.isEmpty(mTreeTag)) {
            parseFaultTreeConfig();
        }
        // The check and the set happen under one lock, so two threads cannot both get through; the
        // second caller gets an empty Optional instead of a parallel run.
        synchronized (mLocks) {
            if (mIsRunning) {
                Log.i(TAG, getClass().getSimpleName() + " has already been scheduled");
                return Optional.empty();
            }
            mIsRunning = true;
        }
        // Parsed after the flag is set, and jsonToObject never returns null, so
        // performDetectionInner always sees a JSON object.
        mExtraInfoJson = jsonToObject();
        ResultRecord record = performDetectionInner();
        // Clearing the flag after the subclass returns lets the same task instance be run again
        // later.
        synchronized (mLocks) {
            mIsRunning = false;
        }
        // A null record from the subclass also becomes an empty Optional, so the return value
        // alone does not tell it apart from the already-running case.
        return Optional.ofNullable(record);
    }

    /**
     * Starts from an empty object and replaces it only when parsing succeeds, so an empty string
     * gives {} with no log, while a malformed string such as "{" logs an error and also gives {}.
     */
    private JSONObject jsonToObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mExtraInfo)) {
                jsonObject = new JSONObject(mExtraInfo);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse extra error");
        }
        return jsonObject;
    }

    /**
     * Perform the detection of this kind of item,
     * @return Result record.
     */
    protected abstract ResultRecord performDetectionInner();

    /**
     * Reads under the same lock that performDetection uses, so callers see the value most recently
     * written there.
     */
    public boolean isRunning() {
        synchronized (mLocks) {
            return mIsRunning;
        }
    }

    public String getTaskId() {
        return mTaskId;
    }

    public void setTaskId(String taskId) {
        mTaskId = taskId;
    }

    /**
     * Maps a boolean outcome to a record status: true sets status 2 and false sets status 3.
     */
    protected void setDetectResultStatus (boolean result, ResultRecord resultRecord) {
        if (result) {
            resultRecord.setStatus(2);
        } else {
            resultRecord.setStatus(3);
        }
    }

    /**
     * Maps a numeric outcome to a record status: -1 passes through as -1, 1 becomes 3, and every
     * other value, for example 0 or 2, becomes 2.
     */
    protected void setDetectResultStatus(int resultStatus, ResultRecord resultRecord) {
        switch (resultStatus) {
            case -1:
                resultRecord.setStatus(-1);
                break;

            case 1:
                resultRecord.setStatus(3);
                break;

            default:
                resultRecord.setStatus(2);
                break;
        }
    }

    public void setCommand(DetectionCommand command) {
        this.mCommand = command;
    }

    public DetectionCommand getCommand() {
        return mCommand;
    }
}
