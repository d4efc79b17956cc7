/*
 * Connects an attached DetectionUi to the detection engine for the self-detection scene.
 * loadDetectItem first prepares the environment (log directory, saved system states, repair and
 * fault maps), then looks up the requested type in a table of init methods; each method fills the
 * shared mDetectionList and registers its test items, and a non-empty list is handed to the UI.
 * startDetection and startDetections give the engine a new DetectionCallBack, which forwards each
 * item's result to the UI and, on finish, may save a result XML, asks the UI to upload, formats
 * the results and delivers them. attachDetectUi must be called before loading or detecting,
 * because those paths call mUi directly.
 */
package com.huawei.hwdetectrepair.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.detectrepair.detectionengine.DetectionManager;
import com.huawei.hwdetectrepair.R;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.Constants;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaver;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.RepairIdMap;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfDetectResult;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.SelfResultSaver;
import com.huawei.hwdetectrepair.detectrepairlib.common.DetectionListenerInterface;
import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;
import com.huawei.hwdetectrepair.records.DetectionRecord;
import com.huawei.hwdetectrepair.taskmanageradapter.DetectTaskManager;
import com.huawei.hwdetectrepair.taskmanageradapter.ParametersUtils;
import com.huawei.hwdetectrepair.trustlist.SelfDetectFilter;
import com.huawei.hwdetectrepair.trustlist.SelfDetectResultFilterHelper;
import com.huawei.hwdetectrepair.ui.DetectionUi;
import com.huawei.hwdetectrepair.utils.FaultMap;
import com.huawei.hwdetectrepair.utils.SelfDetectionTestItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Presenter for normal detection scene.<br>
 */
public class NormalPresenter implements DmPresenter {
    /**
     * Only the starting capacity for the lists built here; lists can grow past 10 entries.
     */
    private static final int LIST_SIZE = 10;

    /**
     * Type keys for the initDetectData table, several of which are also record tags for the items
     * they create.
     */
    private static final String COMMUNICATION = "communication";

    private static final String APP_CRASH = "AppCrash";

    private static final String SIM = "sim";

    private static final String NETWORK_SIGNAL = "networkSignal";

    private static final String CALL = "call";

    private static final String GPRS = "gprs";

    private static final String HARDWARE = "hardware";

    private static final String SYSTEM = "system";

    private static final String POWER = "power";

    /**
     * Handle type compared case-insensitively in onFinished; matching results are dropped when
     * super power save mode is on.
     */
    private static final String AUTO_REPAIR = "AutoRepair";

    private static final String TAG = "NormalPresenter";

    /**
     * Used as the label of single-record scenes and as the fault tree version passed to
     * setFaultTreeVersion.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Null until attachDetectUi runs; loadDetectItem, uploadDetectResult and every
     * DetectionCallBack result path call it without a null check.
     */
    private DetectionUi mUi;

    private Context mContext;

    private DetectionManager mDetectionManager;

    /**
     * Shared by all init methods; each one clears it before adding, so it holds only the latest
     * type's records. initHardwareData does not touch it, so a hardware load keeps whatever an
     * earlier load left, or nothing on a first load.
     */
    private List<DetectionRecord> mDetectionList = new ArrayList<>(LIST_SIZE);

    /**
     * The engine is a singleton, so every presenter instance drives the same DetectionManager; the
     * context is kept for resources, preferences and network checks.
     */
    public NormalPresenter(Context context) {
        mDetectionManager = DetectionManager.getInstance();
        this.mContext = context;
    }

    @Override
    public void attachDetectUi(DetectionUi ui) {
        this.mUi = ui;
    }

    /**
     * Stops the engine no matter which ui is passed; mUi is not cleared here.
     */
    @Override
    public void onDetectUiDestroyed(DetectionUi ui) {
        if (mDetectionManager != null) {
            mDetectionManager.stopDetect();
        }
    }

    /**
     * The five environment steps run on every call and for every type, including types the table
     * does not know.
     */
    @Override
    public void loadDetectItem(String type){
        ParametersUtils.getInstance().initLogFileDir(mContext);
        Utils.saveSystemStates(mContext);
        RepairIdMap.initRepairMap(mContext);
        FaultMap.loadRes(mContext);
        FaultMap.printFaultMap();
        initDetectData(type);
        // The UI is notified only when records exist; for an unknown type such as "foo" the table
        // lookup returns null, nothing is added, and on a first load no onItemsLoadComplete call
        // happens at all.
        if (!(mDetectionList.size() <= 0)){
            mUi.onItemsLoadComplete(mDetectionList);
        }
    }

    /**
     * Builds a lookup table from type key to init method; the Consumer's argument is never read,
     * it only triggers the call. "system" yields both the "performance" and "LogDiagnostic"
     * records, while those two keys alone yield just one record each.
     */
    private void initDetectData(String type) {
        Map<String ,Consumer <Object>> items = new HashMap<>();
        items.put(SYSTEM,value -> initSystemData());
        items.put(COMMUNICATION,value -> initCommunicationData());
        items.put(SIM,value -> initSimData());
        items.put("app_message",value -> initAppMsgData());
        items.put(NETWORK_SIGNAL,value -> initNetworkSignalData());
        items.put(CALL,value -> initCallData());
        items.put(GPRS,value -> initGprsData());
        items.put(POWER,value -> initPowerData());
        items.put("PictureLost",value -> initPictureLossData());
        items.put(HARDWARE,value -> initHardwareData());
        items.put("AudioVolumeChange",value -> initAudioVolumeChangeItemsData());
        items.put(APP_CRASH,value -> initAppCrashData());
        items.put("ContactDetection",value -> initContactData());
        items.put("SMSDetection",value -> initSmsData());
        items.put("finger_touch",value -> initTouchData());
        items.put("LogDiagnostic",value -> initStabilityData());
        items.put("performance",value -> initJankDetectionData());
        Consumer<Object> consumer = items.get(type);
        if (consumer != null){
            consumer.accept(type);
        }
    }

    /**
     * Single-record pattern: one record tagged with the type, an empty label and 1 as the third
     * argument, then the scene's test items are registered and the fault tree version is set to
     * the empty string.
     */
    private void initPictureLossData(){
        mDetectionList.clear();
        DetectionRecord detectionItem = new DetectionRecord("PictureLost", EMPTY_STRING, 1);
        mDetectionList.add(detectionItem);
        SelfDetectionTestItem.initPictureLossItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    private void initAppCrashData(){
        mDetectionList.clear();
        DetectionRecord detectionItem = new DetectionRecord(APP_CRASH, EMPTY_STRING, 1);
        mDetectionList.add(detectionItem);
        SelfDetectionTestItem.initAppCrashItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * The touch scene uses the tag "tp" instead of its key "finger_touch", and instead of
     * registering test items it resets result saver 0 so that it expects only "tp".
     */
    private void initTouchData(){
        mDetectionList.clear();
        DetectionRecord detectionItem = new DetectionRecord("tp", EMPTY_STRING, 1);
        mDetectionList.add(detectionItem);
        DetectResultSaver resultSaver = DetectResultSaverFactory.getDetectResultSaver(0);
        List<String> list = Collections.singletonList("tp");
        resultSaver.resetResultSaver(list);
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * Intentionally empty; configuration comes from the per-type init methods instead.
     */
    @Override
    public void loadConfig() {

    }

    /**
     * Upload is delegated entirely to the UI; onFinished calls this before delivering the final
     * results.
     */
    @Override
    public void uploadDetectResult() {
        mUi.onUploadDetectionResult();
    }

    /**
     * A new callback per start, so each run's completion events go through their own listener.
     */
    @Override
    public void startDetection(String detectItem) {
        mDetectionManager.startSpecificDetection(detectItem, new DetectionCallBack());
    }

    @Override
    public void startDetections(List<String> modeName) {
        mDetectionManager.startDetections(modeName,new DetectionCallBack());
    }

    /**
     * Runs through DetectTaskManager with 0 and null as its last two arguments, so its results do
     * not arrive through DetectionCallBack.
     */
    @Override
    public void startInteractionDetection(String itemName, Activity mActivity) {
        DetectTaskManager.getInstance().startInteractionDetection(itemName, mActivity, 0,
                null);
    }

    /**
     * Intentionally empty; the presenter never requests configurations from a loader.
     */
    @Override
    public void onLoadConfigurationComplete(List<DetectionRecord> configurations) {

    }

    /**
     * Inner class so that engine events can reach the outer mUi and mContext; every callback
     * method runs the UI update on whatever thread the engine calls it on.
     */
    class DetectionCallBack implements DetectionListenerInterface {
        @Override
        public void onDetectionBegin(String itemName) {
            Log.d(TAG, "start detect: " + itemName);
        }

        @Override
        public void onDetectionComplete(String itemName, ResultRecord result) {
            Log.i(TAG, "detection " + itemName + " complete for result : " + result);
            uiUpdateDetectionResul(itemName, result);
        }

        /**
         * Steps in order: read saver 0's results, save them as XML when the network is up, ask the
         * UI to upload, format the results, then filter for power save mode and deliver them once.
         */
        @Override
        public void onFinished() {
            DetectResultSaver resultSaver = DetectResultSaverFactory
                    .getDetectResultSaver(0);
            List<SelfDetectResult> mSelfDetectionResult = new ArrayList<>(LIST_SIZE);
            // Only a SelfResultSaver supplies results; with any other saver the list stays empty
            // and the UI still receives a finish call.
            if (resultSaver instanceof SelfResultSaver) {
                SelfResultSaver selfResultSaver = (SelfResultSaver)resultSaver;
                mSelfDetectionResult = selfResultSaver.getSelfDetectionResult();
                // The XML file is written only when the network is connected. The pair holds the
                // stored "ddt_test_duration" preference value as the start and 0 as the end, for
                // example (120000, 0).
                if (Utils.isNetworkConnected(mContext)) {
                    final long startTime = Utils.getPreferenceLongValue(mContext, "current_preferences", "ddt_test_duration");
                    long endTime = 0L;
                    Pair<Long, Long> pair = new Pair<>(Long.valueOf(startTime), Long.valueOf(endTime));
                    String savePath =
                            com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils.getLogFileDir()
                            + Constants.SEPARATOR + "self_test_result.xml";
                    // The filter keeps only names that SelfDetectFilter reports as whitelisted, so
                    // other items are left out of the saved file.
                    selfResultSaver.saveResultXmlFile(savePath, pair, mContext,DetectResultSaver.DetectionType.SELF_DETECTION_TYPE,
                            name -> SelfDetectFilter.getInstance(mContext).isInWhitelist(name));
                }
            }

            // Upload is requested before formatting, so it does not wait for the formatted or
            // filtered list.
            uploadDetectResult();
            List<SelfDetectResult> selfDetectResultList = SelfDetectResultFilterHelper.getInstance()
                    .formatResult(mSelfDetectionResult);
            // The property defaults to false, so without it the full formatted list goes to the UI
            // and the method returns early.
            if (!SystemPropertiesEx.getBoolean("sys.super_power_save", false)) {
                finishDetect(selfDetectResultList);
                return;
            }
            // In super power save mode, results handled by auto repair are left out
            List<SelfDetectResult> powerSaveResultList = new ArrayList<>(LIST_SIZE);
            // Example: handle types "AutoRepair", "autorepair" and "Manual" leave only the
            // "Manual" item. A null or empty formatted list yields an empty list instead of null.
            if (selfDetectResultList != null && selfDetectResultList.size() > 0) {
                for (SelfDetectResult item : selfDetectResultList) {
                    if (!AUTO_REPAIR.equalsIgnoreCase(item.getHandleType())) {
                        powerSaveResultList.add(item);
                    }
                }
            }
            finishDetect(powerSaveResultList);
        }
    }

    /**
     * Thin forwarder so that the callback reaches the UI through one place.
     */
    private void uiUpdateDetectionResul(String detectName, ResultRecord result) {
        mUi.updateDetectionResult(detectName, result);
    }

    private void finishDetect(List<SelfDetectResult> resultList) {
        mUi.onDetectionFinish(resultList);
    }

    /**
     * Adds "performance" and then "LogDiagnostic" with localized labels; unlike most scenes it
     * does not reset the fault tree version.
     */
    private void initSystemData() {
        mDetectionList.clear();
        DetectionRecord detectionItemPerformance = new DetectionRecord("performance",
                mContext.getString(R.string.self_initial_performance), 1);
        DetectionRecord detectionItemLogDiagnostic = new DetectionRecord("LogDiagnostic",
                mContext.getString(R.string.self_initial_LogDiagnostic), 1);
        mDetectionList.add(detectionItemPerformance);
        mDetectionList.add(detectionItemLogDiagnostic);
        SelfDetectionTestItem.initSystemItems();
    }

    /**
     * The four records are added in SIM, signal, call, GPRS order, and the list keeps that order.
     */
    private void initCommunicationData() {
        mDetectionList.clear();
        DetectionRecord detectionItemSIM = new DetectionRecord(SIM,
                mContext.getString(R.string.self_initial_sim), 1);
        DetectionRecord detectionItemSignal = new DetectionRecord(NETWORK_SIGNAL,
                mContext.getString(R.string.self_initial_signal), 1);
        DetectionRecord detectionItemCall = new DetectionRecord(CALL,
                mContext.getString(R.string.self_initial_call), 1);
        DetectionRecord detectionItemGPRS = new DetectionRecord(GPRS,
                mContext.getString(R.string.self_initial_gprs), 1);
        mDetectionList.add(detectionItemSIM);
        mDetectionList.add(detectionItemSignal);
        mDetectionList.add(detectionItemCall);
        mDetectionList.add(detectionItemGPRS);
        SelfDetectionTestItem.initCommunicationItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * Four localized power records; like the system scene, it leaves the fault tree version
     * unchanged.
     */
    private void initPowerData() {
        mDetectionList.clear();
        DetectionRecord detectionItemConsumption = new DetectionRecord("consumption",
                mContext.getString(R.string.self_initial_consumption), 1);
        DetectionRecord detectionItemTemperature = new DetectionRecord("temperature",
                mContext.getString(R.string.self_initial_temperature), 1);
        DetectionRecord detectionItemBattery = new DetectionRecord("battery",
                mContext.getString(R.string.self_initial_battery), 1);
        DetectionRecord detectionItemCharge = new DetectionRecord("charging",
                mContext.getString(R.string.self_initial_charging), 1);
        mDetectionList.add(detectionItemConsumption);
        mDetectionList.add(detectionItemTemperature);
        mDetectionList.add(detectionItemBattery);
        mDetectionList.add(detectionItemCharge);
        SelfDetectionTestItem.initPowerItems();
    }

    /**
     * SIM checks in order state, abrasion, aging, file.
     */
    private void initSimData() {
        mDetectionList.clear();
        DetectionRecord detectionItemState = new DetectionRecord("simState",
                mContext.getString(R.string.sim_state_detect), 1);
        DetectionRecord detectionItemAbrasion = new DetectionRecord("simAbrasion",
                mContext.getString(R.string.sim_abrasion_detect), 1);
        DetectionRecord detectionItemAging = new DetectionRecord("simAging",
                mContext.getString(R.string.sim_ageing_detect), 1);
        DetectionRecord detectionItemOther = new DetectionRecord("simFile",
                mContext.getString(R.string.sim_file_detect), 1);
        mDetectionList.add(detectionItemState);
        mDetectionList.add(detectionItemAbrasion);
        mDetectionList.add(detectionItemAging);
        mDetectionList.add(detectionItemOther);
        SelfDetectionTestItem.initSimItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    private void initAppMsgData(){
        mDetectionList.clear();
        DetectionRecord detectionItem = new DetectionRecord("app_message", EMPTY_STRING, 1);
        mDetectionList.add(detectionItem);
        SelfDetectionTestItem.initAppMsgItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * Shares the "rfHardware" and "phoneSignal" tags with the call and GPRS scenes, so those tags
     * can appear in more than one scene.
     */
    private void initNetworkSignalData() {
        mDetectionList.clear();
        DetectionRecord detectionItemRfHardware = new DetectionRecord("rfHardware",
                mContext.getString(R.string.rf_detect), 1);
        DetectionRecord detectionItemPhoneSignal = new DetectionRecord("phoneSignal",
                mContext.getString(R.string.signal_detect), 1);
        DetectionRecord detectionItemApnConfig = new DetectionRecord("apnConfig",
                mContext.getString(R.string.apn_detect), 1);
        DetectionRecord detectionItemNETSet = new DetectionRecord("netSet",
                mContext.getString(R.string.network_settings_detect), 1);
        mDetectionList.add(detectionItemRfHardware);
        mDetectionList.add(detectionItemPhoneSignal);
        mDetectionList.add(detectionItemApnConfig);
        mDetectionList.add(detectionItemNETSet);
        SelfDetectionTestItem.initSignalItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * Five records; the first two tags match the network signal scene and the rest are
     * call-specific.
     */
    private void initCallData() {
        mDetectionList.clear();
        DetectionRecord detectionItemRfHardware = new DetectionRecord("rfHardware",
                mContext.getString(R.string.rf_detect), 1);
        DetectionRecord detectionItemPhoneSignal = new DetectionRecord("phoneSignal",
                mContext.getString(R.string.signal_detect), 1);
        DetectionRecord detectionItemPhoneCallSet = new DetectionRecord("callSet",
                mContext.getString(R.string.call_settings_detect), 1);
        DetectionRecord detectionItemRealtimeCall = new DetectionRecord("realtimeCall",
                mContext.getString(R.string.realtime_call_detect), 1);
        DetectionRecord detectionItemHistoryCall = new DetectionRecord("historyCall",
                mContext.getString(R.string.history_call_detect), 1);
        mDetectionList.add(detectionItemRfHardware);
        mDetectionList.add(detectionItemPhoneSignal);
        mDetectionList.add(detectionItemPhoneCallSet);
        mDetectionList.add(detectionItemRealtimeCall);
        mDetectionList.add(detectionItemHistoryCall);
        SelfDetectionTestItem.initCallItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * netSet is created fifth but added last, so the list order is rfHardware, phoneSignal,
     * apnConfig, networkConnect, appNetwork, backgroundNetwork, netSet.
     */
    private void initGprsData() {
        mDetectionList.clear();
        DetectionRecord detectionItemRfHardware = new DetectionRecord("rfHardware",
                mContext.getString(R.string.rf_detect), 1);
        DetectionRecord detectionItemPhoneSignal = new DetectionRecord("phoneSignal",
                mContext.getString(R.string.signal_detect), 1);
        DetectionRecord detectionItemApnConfig = new DetectionRecord("apnConfig",
                mContext.getString(R.string.apn_detect), 1);
        DetectionRecord detectionItemNetworkConnect = new DetectionRecord("networkConnect",
                mContext.getString(R.string.network_connect_detect), 1);
        DetectionRecord detectionItemNetSet = new DetectionRecord("netSet",
                mContext.getString(R.string.network_settings_detect), 1);
        DetectionRecord detectionItemAppNetwork = new DetectionRecord("appNetwork",
                mContext.getString(R.string.app_networking_detect), 1);
        DetectionRecord detectionItemBackgroundNetwork = new DetectionRecord("backgroundNetwork",
                mContext.getString(R.string.background_networking_detect), 1);
        mDetectionList.add(detectionItemRfHardware);
        mDetectionList.add(detectionItemPhoneSignal);
        mDetectionList.add(detectionItemApnConfig);
        mDetectionList.add(detectionItemNetworkConnect);
        mDetectionList.add(detectionItemAppNetwork);
        mDetectionList.add(detectionItemBackgroundNetwork);
        mDetectionList.add(detectionItemNetSet);
        SelfDetectionTestItem.initGprsItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * Contacts and SMS follow the single-record pattern with empty labels.
     */
    private void initContactData() {
        mDetectionList.clear();
        DetectionRecord detectionItem = new DetectionRecord("ContactDetection", EMPTY_STRING, 1);
        mDetectionList.add(detectionItem);
        SelfDetectionTestItem.initContactItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    private void initSmsData() {
        mDetectionList.clear();
        DetectionRecord detectionItem = new DetectionRecord("SMSDetection", EMPTY_STRING, 1);
        mDetectionList.add(detectionItem);
        SelfDetectionTestItem.initSmsItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * Uses the "LogDiagnostic" tag, the same tag the system scene gives its stability record.
     */
    private void initStabilityData() {
        mDetectionList.clear();
        DetectionRecord detectionItem = new DetectionRecord("LogDiagnostic", EMPTY_STRING, 1);
        mDetectionList.add(detectionItem);
        SelfDetectionTestItem.initStabilityItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * Uses the "performance" tag, matching the system scene's performance record.
     */
    private void initJankDetectionData() {
        mDetectionList.clear();
        DetectionRecord detectionItem = new DetectionRecord("performance", EMPTY_STRING, 1);
        mDetectionList.add(detectionItem);
        SelfDetectionTestItem.initJankDetectionItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }

    /**
     * Only fills the list; it registers no test items and leaves the fault tree version unchanged.
     */
    private void initAudioVolumeChangeItemsData() {
        mDetectionList.clear();
        DetectionRecord detectionItem = new DetectionRecord("AudioVolumeChange", EMPTY_STRING,
                1);
        mDetectionList.add(detectionItem);
    }

    /**
     * Registers hardware test items but adds no records, so loadDetectItem forwards the list left
     * by an earlier load, if any.
     */
    private void initHardwareData() {
        SelfDetectionTestItem.initHardwareItems();
        FaultTreeInstance.getInstance(mContext).setFaultTreeVersion(EMPTY_STRING);
    }
}
