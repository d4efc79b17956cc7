/*
 * Builds, on a pool thread, the ordered list of field detection items to show, then reports it to
 * a listener. Under a lock on the loader, the list is built only while it is empty. A build fills
 * a task-name-to-title map and a task-name-to-switch-names map, then walks the ordered task list
 * from CommonUtils. It keeps RootStatus, plus each task that has at least one switch that
 * ParametersUtils reports OK. A charging task can be raised to type 1 and moved next to
 * RootStatus. The listener receives the loader's own list object, and later loads that find it
 * non-empty hand back the same items.
 */
package com.huawei.hwdetectrepair.fielddiagnosis.ui.item;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.common.DetectHelper;
import com.huawei.detectrepair.detectionengine.utils.ChargingUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.base.BaseApplication;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.CommonUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.TaskItem;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.DevicesInfoUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;
import com.huawei.hwdetectrepair.commonlibrary.utils.ThreadPoolManager;
import com.huawei.hwdetectrepair.fielddiagnosis.R;
import com.huawei.hwdetectrepair.fielddiagnosis.listener.LoadDetectItemListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldDetectionLoader {
    /**
     * Initial capacities only; both maps end up holding more entries than this and grow as needed.
     */
    private static final int PARAMETER_MAP_SIZE = 36;
    private static final int NAME_MAP_SIZE = 35;
    /**
     * Task type string that gives an item type 1; any other task type gives 0.
     */
    private static final String MMI_RESK_TYPE = "mmi";
    private static final String TAG = "FieldDetectionLoader";
    private static final int LIST_SIZE = 10;
    /**
     * Kept across loads: it is built once, reused while non-empty, and passed to the listener as
     * is.
     */
    private List<FieldDetectionItem> mDetectionItems;
    /**
     * Task name to the preference switch names whose OK state lets that task into the list. A task
     * with no entry here is skipped, except RootStatus.
     */
    private Map<String, String[]> mParameterMap;
    /**
     * Task name to the displayed title; a task without an entry gets a null title.
     */
    private Map<String, String> mNameMap;
    private Context mAppContext;
    /**
     * May be null, in which case the list is still built but nobody is told.
     */
    private LoadDetectItemListener mListener;

    /**
     * FieldDetectionLoader
     *
     * @param listener notified when the detection items are loaded
     */
    public FieldDetectionLoader(LoadDetectItemListener listener) {
        mDetectionItems = new ArrayList<>(LIST_SIZE);
        // Resources and preferences are read through the application context, not through a
        // caller's context.
        mAppContext = BaseApplication.getAppContext();
        this.mListener = listener;
    }

    /**
     * Each call queues a separate run. Concurrent runs take turns on the lock, and a later one
     * finds the list filled and skips the build.
     */
    public void startLoadConfigurations() {
        // Returns at once; the build and the listener call happen later on a pool thread.
        ThreadPoolManager.getInstance().execute(new DetectionLoaderRunnable());
    }

    private void startLoadConfigurationInner() {
        // The build is done under the lock, but the listener call below runs after the lock is
        // released.
        startLoadConfigurationInnerLocked();
        if (mListener != null) {
            // Runs on the pool thread, not on the thread that called startLoadConfigurations.
            mListener.onLoadItemComplete(genericRecords());
        }
    }

    private void startLoadConfigurationInnerLocked() {
        synchronized (this) {
            // An empty list means it is not built yet, or a build found no enabled tasks; in the
            // latter case the next call builds again.
            if (mDetectionItems.isEmpty()) {
                // Runs before handleAtFirstPeriod, so its isItemValueOk checks come after the
                // preferences are loaded.
                ParametersUtils.loadSharedPreferences(mAppContext);
                handleAtFirstPeriod();
            }
        }
    }

    private void handleAtFirstPeriod() {
        // Both maps are created before either fill method runs, because setParameterMap also
        // writes a title into mNameMap.
        mParameterMap = new HashMap<>(PARAMETER_MAP_SIZE);
        mNameMap = new HashMap<>(NAME_MAP_SIZE);
        setParameterMap();
        setNameMap();
        boolean chargingToIso = false;
        mDetectionItems.clear();
        // The produced list follows this task order, apart from the charging move done at the end.
        List<TaskItem> taskItems = CommonUtils.loadOrderedItem(mAppContext);
        boolean isValueOk = false;
        for (TaskItem taskItem : taskItems) {
            // The type is a local variable for each task, so a raise to 1 below affects only the
            // charging item added in the same pass.
            int type = MMI_RESK_TYPE.equals(taskItem.getTaskType()) ? 1 : 0;
            // RootStatus is added without any switch check.
            if ("RootStatus".equals(taskItem.getTaskName())) {
                FieldDetectionItem rootItems = new FieldDetectionItem(taskItem.getTaskName(),
                        mNameMap.get(taskItem.getTaskName()),
                        FieldDetectionItem.STAT_IDLE, type);
                mDetectionItems.add(rootItems);
            } else {
                String[] stringArray = mParameterMap.get(taskItem.getTaskName());
                if (stringArray != null && stringArray.length != 0) {
                    // This first pass only decides the charging raise. If any of the task's
                    // switches is OK and the charging conditions hold, the type becomes 1 and the
                    // reorder at the end is enabled. For other tasks, this pass has no effect.
                    for (String name : stringArray) {
                        isValueOk = ParametersUtils.isItemValueOk(name);
                        if (isValueOk
                                && "charging".equals(taskItem.getTaskName())
                                && ChargingUtil.isSupportChargingMmiDetect(mAppContext)
                                && Utils.getSideDetectionFlag() == 6) {
                            type = 1;
                            chargingToIso = true;
                        }
                    }
                    // The second pass adds at most one item per task. For network_connection with
                    // simTestSwitch not OK and subSimTestSwitch OK, the second name adds the item
                    // and the loop stops.
                    for (String name : stringArray) {
                        if (ParametersUtils.isItemValueOk(name)) {
                            FieldDetectionItem item = new FieldDetectionItem(taskItem.getTaskName(),
                                    mNameMap.get(taskItem.getTaskName()),
                                    FieldDetectionItem.STAT_IDLE, type);
                            mDetectionItems.add(item);
                            break;
                        }
                    }
                }
            }
        }
        // chargingToIso stays true once any charging task was raised, since it is declared outside
        // the task loop.
        adjustItemOrder(chargingToIso);
        Log.i(TAG, "size of test items list is : " + mDetectionItems.size());
        // Called once per build, after the item list is final.
        DetectHelper.initHwdetectrepairItemQueue();
    }

    private void adjustItemOrder(boolean isChargingToIso) {
        // Runs only when a charging item was raised to type 1 in this build.
        if (!isChargingToIso) {
            return;
        }

        // -1 marks RootStatus as not found, which leaves the order unchanged.
        int positionRootStatus = -1;
        for (FieldDetectionItem item : mDetectionItems) {
            if ("RootStatus".equals(item.getDetectName())) {
                positionRootStatus = mDetectionItems.indexOf(item);
                break;
            }
        }
        if (positionRootStatus == -1) {
            return;
        }

        FieldDetectionItem itemCharging = null;
        for (FieldDetectionItem item : mDetectionItems) {
            if ("charging".equals(item.getDetectName())) {
                itemCharging = item;
                break;
            }
        }
        if (itemCharging == null) {
            return;
        }

        // Removal happens after the index is taken. With [A, RootStatus, B, charging], the index
        // is 1, and inserting there gives [A, charging, RootStatus, B]. If charging came first, as
        // in [charging, A, RootStatus], the index is 2. Removal shifts RootStatus to 1, and
        // charging lands after it: [A, RootStatus, charging].
        mDetectionItems.remove(itemCharging);
        mDetectionItems.add(positionRootStatus, itemCharging);
    }

    /**
     * Every title is read from app resources at build time, so titles follow the locale in effect
     * when the list is first built.
     */
    private void setNameMap() {
        mNameMap.put("finger_print",
            getNameString(R.string.field_initial_fingerprint));
        mNameMap.put("keyboard",
            getNameString(R.string.field_initial_keyboard));
        mNameMap.put("nfc",
            getNameString(R.string.field_initial_nfc));
        mNameMap.put("flash_light",
            getNameString(R.string.field_initial_flash));
        mNameMap.put("front_camera",
            getNameString(R.string.field_initial_frontcamera));
        mNameMap.put("rear_camera",
            getNameString(R.string.field_initial_rearcamera));
        mNameMap.put("AutoAudio",
            getNameString(R.string.field_initial_audio));
        mNameMap.put("loud_speaker",
            getNameString(R.string.field_initial_speaker));
        mNameMap.put("ultra_sound",
            getNameString(R.string.dt_mmi_manual_mic_ultra_sound_list_title));
        mNameMap.put("telephone_receiver",
            getNameString(R.string.field_initial_receiver));
        mNameMap.put("micro_phone",
            getNameString(R.string.field_initial_main_vice));
        mNameMap.put("lcd_display",
            getNameString(R.string.field_initial_microphone));
        mNameMap.put("vibrator",
            getNameString(R.string.field_initial_vibrator));
        mNameMap.put("finger_touch",
            getNameString(R.string.field_title_touch_screen));
        mNameMap.put("special_finger_touch",
            getNameString(R.string.field_title_touch_screen));
        mNameMap.put("light_mmi",
            getNameString(R.string.field_initial_ambientlight));
        mNameMap.put("indicator_led",
            getNameString(R.string.field_initial_indicator_lcd));
        mNameMap.put("RootStatus",
            getNameString(R.string.field_initial_roor));
        mNameMap.put("upgrade",
                getNameString(R.string.field_initial_update_test));
        mNameMap.put("communication",
            getNameString(R.string.field_initial_communications));
        mNameMap.put("networkOfCall",
                getNameString(R.string.dt_networkcall_title));
        mNameMap.put("network_connection",
                getNameString(R.string.field_initial_sim));
        mNameMap.put("storage",
                getNameString(R.string.field_initial_storage_new));

        mNameMap.put("performance",
                getNameString(R.string.field_initial_Jank));
        mNameMap.put("LogDiagnostic",
                getNameString(R.string.field_initial_Stability));
        mNameMap.put("ThirdPartyApp",
                getNameString(R.string.field_initial_wechat_test));
        mNameMap.put("AppCrash",
                getNameString(R.string.field_initial_app_crash_test));
        // The wifi title resource is looked up by name through Utils.getString, picking one of two
        // names from Utils.isOreoVersionChina, instead of by a compiled id.
        mNameMap.put("wifi", mAppContext.getResources().getString(
                Utils.getString(Utils.isOreoVersionChina()
                        ? "field_initial_wifi_test_o" : "field_initial_wifi_test")));
        mNameMap.put("bluetooth",
                getNameString(R.string.field_initial_bluetooth));
        mNameMap.put("gps",
                getNameString(R.string.field_initial_gps));
        mNameMap.put("charging",
                getNameString(R.string.field_initial_charging));
        mNameMap.put("battery",
                getNameString(R.string.field_initial_battery));
        mNameMap.put("consumption",
                getNameString(R.string.field_initial_consumption));
        mNameMap.put("temperature",
                getNameString(R.string.field_initial_temperature));
        mNameMap.put("compass",
                getNameString(R.string.field_initial_compass));
        mNameMap.put("gyroscope",
                getNameString(R.string.field_initial_gyro));
        mNameMap.put("gravity",
                getNameString(R.string.field_initial_gravity));
        mNameMap.put("hall",
                getNameString(R.string.field_initial_hall));
        mNameMap.put("Security_chip_test",
                getNameString(R.string.dt_mmi_security_chip_title));

        mNameMap.put("KnownFault",
                getNameString(R.string.field_initial_known_fault));
        mNameMap.put("PictureLost",
                getNameString(R.string.field_initial_picture_lose));
        mNameMap.put("ContactDetection",
                getNameString(R.string.field_initial_contact_test));
        mNameMap.put("LcdDropDetection",
                getNameString(R.string.dt_mmi_drop_title));
        mNameMap.put("callAudio",
                getNameString(R.string.dt_mmi_call_voice_title));
        mNameMap.put("AbroadDetection",
                getNameString(R.string.field_initial_abroad));
        setNameMapSecond();
    }

    private void setNameMapSecond() {
        mNameMap.put("SingleAppDetection",
                getNameString(R.string.field_initial_single_app));
        mNameMap.put("Application_InstallFailed",
                getNameString(R.string.field_app_install_failed));
        mNameMap.put("battery_cover",
                getNameString(R.string.dt_mmi_bt_battery_cover_title));
        mNameMap.put("EsimTest",
                getNameString(R.string.dt_mmi_esim_title));
        mNameMap.put("SMSDetection",
                getNameString(R.string.field_initial_sms_test));
        mNameMap.put("earphone",
                getNameString(R.string.dt_mmi_headset_detection));
        // The proximity_mmi title depends on Utils.isUltrasoundLightSupport, while its switch
        // stays approachSensorTestSwitch either way.
        if (Utils.isUltrasoundLightSupport(mAppContext)) {
            mNameMap.put("proximity_mmi",
                    getNameString(R.string.field_initial_proximity_sensor));
        } else {
            mNameMap.put("proximity_mmi",
                    getNameString(R.string.field_initial_closetolight));
        }
        mNameMap.put("storage_aging",
                getNameString(R.string.dt_mmi_storage_aging_detection));
        mNameMap.put("storage_space",
                getNameString(R.string.dt_mmi_storage_space_detection));
        mNameMap.put("tp_capacitance",
                getNameString(R.string.dt_mmi_tp_capacitance_detection));
        mNameMap.put("communication_whitebox",
                getNameString(R.string.communication_whitebox));
        mNameMap.put("audio_whitebox",
                getNameString(R.string.audio_whitebox));
        mNameMap.put("bt_combined_diagnosis",
                getNameString(R.string.earphone_connect));
        mNameMap.put("BoardSN_Detection",
            getNameString(R.string.board_sn_detection));
        mNameMap.put("BatterySN_Detection",
            getNameString(R.string.battery_sn_detection));
        mNameMap.put("ScreenSN_Detection",
            getNameString(R.string.screen_sn_detection));

        mNameMap.put("security_check",
                getNameString(R.string.health_report_security_check));
        mNameMap.put("image_sticking",
                getNameString(R.string.field_initial_image_sticking));
        mNameMap.put("shaft_fpc",
                getNameString(R.string.field_initial_shaft_fpc));
        mNameMap.put("pen_detection",
                getNameString(R.string.dt_mmi_pen_detection));
        mNameMap.put("reliability_enhanced",
                getNameString(R.string.field_initial_ram_update));
    }


    /**
     * Resources.getString throws Resources.NotFoundException when the id has no string resource.
     */
    private String getNameString(int nameId) {
        return mAppContext.getResources().getString(nameId);
    }

    /**
     * A task with several switch names enters the list when any one of them is OK.
     */
    private void setParameterMap() {
        mParameterMap.put("finger_print",
            new String[]{"fingerPrintSensorTestSwitch"});
        mParameterMap.put("keyboard",
            new String[]{"MMIKeypadTestSwitch"});
        mParameterMap.put("nfc",
            new String[]{"nfcTestSwitch"});
        mParameterMap.put("flash_light",
            new String[]{"MMIFlashLightTestSwitch"});
        mParameterMap.put("rear_camera",
            new String[]{"rearCameraTestSwitch"});
        mParameterMap.put("loud_speaker",
            new String[]{"MMISpeakerTestSwitch"});
        mParameterMap.put("ultra_sound",
            new String[]{"ultraSoundTestSwitch"});
        mParameterMap.put("telephone_receiver",
            new String[]{"MMIReceiverTestSwitch"});
        // Four microphone switches; any single OK switch is enough to list micro_phone.
        mParameterMap.put("micro_phone",
            new String[]{"MMIMicLoopTestSwitch",
                    "MMIMicLoop2TestSwitch",
                    "MMISubMicLoopTestSwitch",
                    "MMISubMicLoop2TestSwitch"});
        mParameterMap.put("lcd_display",
            new String[]{"MMILCDDisplayTestSwitch"});
        mParameterMap.put("finger_touch",
            new String[]{"MMITPTestSwitch"});
        mParameterMap.put("special_finger_touch",
            new String[]{"specialFingerTouchTestSwitch"});
        mParameterMap.put("pen_detection",
                new String[]{"PenDetectionSwitch"});

        // front_camera gets no entry on devices that DevicesInfoUtils marks as not needing it, so
        // the build skips that task there.
        if (!DevicesInfoUtils.isUnnecessaryTestFrontCamera()) {
            mParameterMap.put("front_camera",
                    new String[] {"frontCameraTestSwitch"});
        }
        mParameterMap.put("vibrator",
            new String[]{"MMIVibratorTestSwitch"});
        mParameterMap.put("battery_cover",
            new String[]{"batteryCoverTestSwitch"});
        mParameterMap.put("proximity_mmi",
            new String[]{"approachSensorTestSwitch"});
        mParameterMap.put("light_mmi",
            new String[]{"environmentLightSensorTestSwitch"});
        // This title entry is written while the parameter map is being filled; it works only
        // because handleAtFirstPeriod creates mNameMap beforehand.
        mNameMap.put("Wechat_BlackScreen",
                getNameString(R.string.field_wechat_black_screen));
        setParameterMapSecond();
    }

    private void setParameterMapSecond() {
        mParameterMap.put("indicator_led",
            new String[]{"MMILedTestSwitch"});
        mParameterMap.put("upgrade",
                new String[]{"updateCheckSwitch"});
        mParameterMap.put("communication",
            new String[]{"callTestSwitch"});
        mParameterMap.put("networkOfCall",
                new String[]{"networkOfCallTestSwitch"});
        // network_connection is listed when either SIM switch is OK.
        mParameterMap.put("network_connection",
                new String[]{"simTestSwitch", "subSimTestSwitch"});
        mParameterMap.put("storage",
                new String[]{"sdTestSwitch"});

        mParameterMap.put("performance",
                new String[]{"jankCheckSwitch"});
        mParameterMap.put("LogDiagnostic",
                new String[]{"stabilityCheckSwitch"});
        mParameterMap.put("ThirdPartyApp",
                new String[]{"thirdPartyAppCheckSwitch"});
        mParameterMap.put("AppCrash",
                new String[]{"AppCrashCheckSwitch"});
        mParameterMap.put("wifi",
                new String[]{"wifiTestSwitch"});
        mParameterMap.put("bluetooth",
                new String[]{"btTestSwitch"});
        mParameterMap.put("gps",
                new String[]{"gpsTestSwitch"});
        // chargeMonitorSwitch both gates the charging item and is the switch that the raise check
        // in handleAtFirstPeriod reads.
        mParameterMap.put("charging",
                new String[]{"chargeMonitorSwitch"});
        mParameterMap.put("battery",
                new String[]{"batteryTestSwitch"});
        mParameterMap.put("consumption",
                new String[]{"consumptionCheckSwitch"});
        mParameterMap.put("temperature",
                new String[]{"temperatureCheckSwitch"});
        mParameterMap.put("compass",
                new String[]{"compassSensorTestSwitch"});
        mParameterMap.put("gyroscope",
                new String[]{"gyroscopeSensorTestSwitch"});
        mParameterMap.put("gravity",
                new String[]{"gravitySensorTestSwitch"});
        mParameterMap.put("hall",
                new String[]{"hallSensorTestSwitch"});
        mParameterMap.put("Security_chip_test",
                new String[]{"pcbaChipTestSwitch"});

        mParameterMap.put("KnownFault",
                new String[]{"KnownFaultCheckSwitch"});
        mParameterMap.put("PictureLost",
                new String[]{"PictureLostCheckSwitch"});
        mParameterMap.put("ContactDetection",
                new String[]{"contactFemTestSwitch"});
        mParameterMap.put("LcdDropDetection",
                new String[]{"lcdDropCheckSwitch"});
        mParameterMap.put("callAudio",
                new String[]{"callAudioTestSwitch"});
        mParameterMap.put("AbroadDetection",
                new String[]{"abroadUseCheckSwitch"});
        mParameterMap.put("SingleAppDetection",
                new String[]{"SingleAppCheckSwitch"});
        mParameterMap.put("EsimTest",
                new String[]{"esimCardTestSwitch"});
        mParameterMap.put("SMSDetection",
                new String[]{"SMSCheckSwitch"});
        mParameterMap.put("earphone",
                new String[]{"MMIHeadsetMicTestSwitch"});
        mParameterMap.put("Wechat_BlackScreen",
                new String[]{"WechatBlackScreenTestSwitch"});
        mParameterMap.put("Application_InstallFailed",
                new String[]{"ApplicationInstallFailedTestSwitch"});
        // These tasks use their own task name as the switch name.
        mParameterMap.put("storage_aging",
                new String[]{"storage_aging"});
        mParameterMap.put("storage_space",
                new String[]{"storage_space"});
        mParameterMap.put("tp_capacitance",
                new String[]{"tp_capacitance"});

        mParameterMap.put("communication_whitebox",
                new String[]{"communication_whitebox"});
        mParameterMap.put("audio_whitebox",
                new String[]{"audio_whitebox"});
        mParameterMap.put("BoardSN_Detection",
                new String[]{ "BoardSN_Detection" });
        mParameterMap.put("BatterySN_Detection",
                new String[]{ "BatterySN_Detection" });
        mParameterMap.put("ScreenSN_Detection",
                new String[]{ "ScreenSN_Detection" });
        mParameterMap.put("security_check",
                new String[]{ "security_check" });

        setParameterMapThird();
    }

    private void setParameterMapThird() {
        // Without an entry here, image_sticking is skipped during the build even when it is in the
        // task order.
        if (DevicesInfoUtils.isDevicesNeedImageStickingTest()) {
            mParameterMap.put("image_sticking",
                    new String[]{"imageStickingTestSwitch"});
        }
        if (!PlatformUtils.isTablet() && !DetectHelper.isFinalTest()) {
            // AutoAudio reuses the microphone, speaker and receiver switches, so in the task order
            // it is listed whenever any of them is OK. That holds unless the device is a tablet or
            // DetectHelper.isFinalTest is true, in which case it has no entry and is skipped.
            mParameterMap.put("AutoAudio", new String[]{
                    "MMIMicLoopTestSwitch",
                    "MMISubMicLoopTestSwitch",
                    "MMIMicLoop2TestSwitch",
                    "MMISubMicLoop2TestSwitch",
                    "MMISpeakerTestSwitch",
                    "MMIReceiverTestSwitch"});
        }

        mParameterMap.put("shaft_fpc",
                new String[]{"ShaftFpcTestSwitch"});
        mParameterMap.put("bt_combined_diagnosis",
                new String[]{"bt_combined_diagnosis"});
        mParameterMap.put("reliability_enhanced",
                new String[]{"reliabilityEnhancedCheckSwitch"});
    }

    /**
     * Returns the loader's own list rather than a copy, so changes made through it, such as
     * setDetectStatus on its items, are shared with the loader.
     */
    private List<FieldDetectionItem> genericRecords() {
        return mDetectionItems;
    }

    /**
     * An inner class, so the queued task works on this loader's list, maps and listener.
     */
    private class DetectionLoaderRunnable implements Runnable {
        @Override
        public void run() {
            startLoadConfigurationInner();
        }
    }
}
