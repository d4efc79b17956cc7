/*
 * Runs fault tree analysis (FTA) for one module and writes the outcome into the detect result
 * saver chosen by the detect flag. parseDmdFta parses the module's fault tree config and stores
 * the input key and tree result in fields. It then calls saveFtaResult, which registers the tree
 * details under that key and turns each detection result into a ResultItem. Each ResultItem is
 * filed under one or more result item names found through the shared sModules table. The table is
 * keyed first by module name and then by tree id.
 */
package com.huawei.detectrepair.detectionengine.detections.function.dmd;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.utils.FtaUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.ModuleInfo;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.ParametersUtils;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.ResultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DsmFtaCheck {
    private static final String TAG = "DsmFtaCheck";
    private static final String INCLINED_BAR = "/";

    /**
     * Tree ids used as sModules keys; getModule falls back to these when the module name itself
     * has no entry.
     */
    private static final String AUDIO_SPK_VOICE_NOICE = "Audio_SpkVoiceNoice";
    private static final String AUDIO_SPK_PLAY_SILENCE = "Audio_SpkPlaySilence";
    private static final String AUDIO_MAIN_MIC_VOICE = "Audio_MainMICVoice";
    private static final String AUDIO_RCV_VOICE_SILENCE = "Audio_RcvVoiceSilence";
    private static final String AUDIO_AUDIO_MIC_RECORDING_ISSUE = "Audio_AUIDIO_MIC_RECORDING_ISSUE";
    /**
     * Module names passed in by callers: TP, Fingerprint and LCD are sModules keys, but Audio and
     * Camera are not, so their results are mapped only through each result's tree id.
     */
    public static final String TP = "TP";
    public static final String FINGERPRINT = "Fingerprint";
    public static final String LCD = "LCD";
    public static final String AUDIO = "Audio";
    public static final String CAMERA = "Camera";
    private static final int FTA_CONTAINER_INITIAL_CAPACITY = 10;

    private static final String CAMERA_FLASH_NOT_FLASH = "Camera_FlashNotFlash";
    private static final String CHARGE_NOT_CHARGING_BATTERY = "Charge_not_charging_battery";
    private static final String CHARGE_SOC_INACCURACY_BATTERY = "Charge_soc_inaccuracy_battery";
    private static final String CHARGE_BATTERY_CAPACITY_INACCURACY = "Charge_battery_capacity_inaccuracy";
    private static final String CHARGE_FAST_DIRECT_CHARGE_ISSUE = "Charge_fast_direct_charge_issue";
    private static final String CHARGE_CHARGING_PERCEPTION_ABNORMAL = "Charge_charging_perception_abnormal";
    private static final String CHARGE_CHARGING_INDICATION_ABNORMAL = "Charge_charging_indication_abnormal";
    private static final String CHARGE_SOC_INACCURATE = "Charge_soc_inaccurate";
    private static final String CHARGE_SLOW_CHARGING = "Charge_slow_charging";
    private static final String CHARGE_NOT_CHARGING = "Charge_not_charging";
    private static final String CHARGE_CONSUMPTION_FAULT = "Charge_consumption_fault";
    private static final String CHARGE_HOT_WITH_CHARGING = "Charge_hot_with_charging";
    private static final String CHARGE_NOT_CHARGING_CHG_EXP_AUX = "Charge_not_charging_chg_exp_aux";
    private static final String CHARGE_CHG_SLOW_CHG_EXP_AUX = "Charge_chg_slow_chg_exp_aux";
    private static final String CHARGE_NOT_CHG_BATT_EXP_FAIL = "Charge_not_chg_batt_exp_fail";
    private static final String CHARGE_NOT_CHG_CHG_APR_FAIL = "Charge_not_chg_chg_apr_fail";
    private static final String CHARGE_OTG_ABNORMAL = "Charge_otg_abnormal";
    private static final String CHARGE_CHARGE_CONSUMPTION_FAIL = "Charge_Charge_consumption_fail";
    private static final String CHARGE_BATTERY_TEMPERATURE_FAULT = "Charge_battery_temperature_fault";

    /**
     * Replaced on each parseDmdFta call by the list returned from the tree result, so this initial
     * list only matters for the first clear.
     */
    private List<DetectionNormalResult> mFtaResultList = new ArrayList<DetectionNormalResult>(
            FTA_CONTAINER_INITIAL_CAPACITY);
    private IncludeTreeInfoResult mIncludeTreeInfoResult;
    /**
     * Static and shared by every instance; each constructor re-puts the same pairs, so building
     * several checkers leaves its content unchanged.
     */
    private static Map<String, String> sModules = new HashMap<String, String>(FTA_CONTAINER_INITIAL_CAPACITY);
    /**
     * Handed to DetectResultSaverFactory on every save so all writes of one run go to the same
     * saver.
     */
    private int mDetectFlag;
    private String mInputKey;

    /**
     * The table is filled before any parse, since getModule reads it during saveFtaResult.
     */
    DsmFtaCheck(int detectFlag) {
        initModules();
        mDetectFlag = detectFlag;
    }

    /**
     * Each call replaces the previous module's key, tree result and result list, so one instance
     * can be reused for successive modules.
     */
    void parseDmdFta(Context context, String inputKey, String module) {
        Log.i(TAG, "Enter into Fta, module checking: " + module);
        if (context == null) {
            return;
        }
        // Must be stored before saveFtaResult runs, because checkFtaTreeDetails reads it to key
        // the fault tree details.
        mInputKey = inputKey;
        if (mFtaResultList != null) {
            mFtaResultList.clear();
        }

        // A fresh FaultTreeInstance per call: the config for the module is parsed first, and only
        // then are its normal detection results read back.
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(context);
        faultTreeInstance.parseFaultTreeConfig(module, FaultTreeInstance.FaultTreeType.DEFAULT);
        mIncludeTreeInfoResult = faultTreeInstance.getNormalDetectionResult(module);
        mFtaResultList = mIncludeTreeInfoResult.getDetectionNormalResults();
        // The tree result is also kept in mIncludeTreeInfoResult, where checkFtaTreeDetails picks
        // up the fault trees.
        saveFtaResult(context, module, mFtaResultList);
    }

    /**
     * Values are result item names; a value with a slash, such as
     * battery_health_status/charging_exception, names several items that each receive the result.
     */
    private void initModules() {
        sModules.put(TP, "tp");
        sModules.put(FINGERPRINT, "finger_print");
        sModules.put(LCD, "lcd_display");
        sModules.put(AUDIO_SPK_VOICE_NOICE, "speaker");
        sModules.put(AUDIO_SPK_PLAY_SILENCE, "speaker");
        sModules.put(AUDIO_MAIN_MIC_VOICE, "main_mic");
        sModules.put(AUDIO_RCV_VOICE_SILENCE, "receiver");
        sModules.put(AUDIO_AUDIO_MIC_RECORDING_ISSUE, "main_mic");
        sModules.put(CHARGE_NOT_CHARGING_BATTERY, "battery_health_status");
        sModules.put(CHARGE_SOC_INACCURACY_BATTERY, "battery_health_status");
        sModules.put(CHARGE_FAST_DIRECT_CHARGE_ISSUE, "charging_exception");
        sModules.put(CHARGE_CHARGING_PERCEPTION_ABNORMAL, "charging_exception");
        sModules.put(CHARGE_CHARGING_INDICATION_ABNORMAL, "charging_exception");
        sModules.put(CHARGE_SOC_INACCURATE, "charging_exception");
        sModules.put(CHARGE_SLOW_CHARGING, "charging_exception");
        sModules.put(CHARGE_NOT_CHARGING, "charging_exception");
        sModules.put(CAMERA_FLASH_NOT_FLASH, "flashlight");
        sModules.put(CHARGE_CONSUMPTION_FAULT, "consumption");
        sModules.put(CHARGE_HOT_WITH_CHARGING, "temperature/charging_exception");
        sModules.put(CHARGE_NOT_CHARGING_CHG_EXP_AUX, "charging_exception");
        sModules.put(CHARGE_CHG_SLOW_CHG_EXP_AUX, "charging_exception");
        sModules.put(CHARGE_BATTERY_CAPACITY_INACCURACY, "battery_health_status");
        sModules.put(CHARGE_NOT_CHG_BATT_EXP_FAIL, "battery_health_status/charging_exception");
        sModules.put(CHARGE_NOT_CHG_CHG_APR_FAIL, "charging_exception");
        sModules.put(CHARGE_OTG_ABNORMAL, "charging_exception");
        sModules.put(CHARGE_CHARGE_CONSUMPTION_FAIL, "consumption");
        sModules.put(CHARGE_BATTERY_TEMPERATURE_FAULT, "temperature");
    }

    /**
     * Fault tree details are stored only when an input key is set and the tree result carries
     * fault trees; otherwise nothing is added.
     */
    private void checkFtaTreeDetails() {
        if (!TextUtils.isEmpty(mInputKey) && mIncludeTreeInfoResult.getFaultTrees() != null) {
            Log.d(TAG, "FaultTree info size ==" + mIncludeTreeInfoResult.getFaultTrees()
                .getFaultTreeDetailsList().size());
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultTreeDetails(
                    mInputKey, mIncludeTreeInfoResult.getFaultTrees());
        }
    }

    /**
     * Tree details are saved before the null check, so they are recorded even when the result list
     * is null.
     */
    private void saveFtaResult(Context context, String module, List<DetectionNormalResult> ftaResultList) {
        String detectionResultTitle = null;
        checkFtaTreeDetails();
        if (NullUtil.isNull(ftaResultList)) {
            Log.w(TAG, "ftaResultList is null");
            return;
        }
        Log.i(TAG, "suggest list NO: " + ftaResultList.size());
        for (int i = 0, len = ftaResultList.size(); i < len; i++) {
            DetectionNormalResult itemFtaResult = ftaResultList.get(i);
            if (NullUtil.isNull(itemFtaResult)) {
                continue;
            }
            // The result's default id becomes the ResultItem title and the title saved in
            // ModuleInfo.
            detectionResultTitle = ftaResultList.get(i).getDefaultId();
            List<String> suggestionIds = ftaResultList.get(i).getSuggestionIds();
            List<String> repairIds = ftaResultList.get(i).getRepairIds();
            ResultItem resultItem = new ResultItem(detectionResultTitle);
            // Only the first suggestion id is kept as the advice id; an empty string is used when
            // NullUtil reports the list as null.
            resultItem.setAdviceId(NullUtil.isNull(suggestionIds) ? "" : suggestionIds.get(0));
            // Level is derived from the result and is later turned into a fail value through
            // FtaUtil.getFtaResult.
            int level = FtaUtil.getFtaLevel(itemFtaResult);
            resultItem.setLevel(level);
            int result;
            if (!NullUtil.isNull(repairIds)) {
                // Each repair id becomes a repair advice entry with an empty second argument.
                for (String id : repairIds) {
                    resultItem.addRepairAdvice(id, "");
                }
            }
            // Example: module Audio has no entry, so a tree id of Audio_MainMICVoice yields
            // main_mic; with module TP the module entry tp wins whatever the tree id.
            String moduleName = getModule(module, itemFtaResult.getTreeId());
            if (moduleName != null) {
                // Example: temperature/charging_exception splits into temperature and
                // charging_exception, and each name is processed on its own.
                String[] names = moduleName.split(INCLINED_BAR);
                for (String name : names) {
                    // Names missing from the result item array are skipped entirely: no
                    // ModuleInfo, result or fault item is written for them.
                    if (ParametersUtils.getResultItemArray().contains(name)) {
                        ModuleInfo.save(new ModuleInfo(null, name, detectionResultTitle));
                        result = DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).
                                getResultOfTestItem(name);
                        // results 1 and -3 keep their stored value; any other gets the FTA result
                        if (result != 1 && result != -3) {
                            // The fail value comes from the level computed above and replaces the
                            // stored times of fail for this item.
                            int value = FtaUtil.getFtaResult(level);
                            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                    .setTimesOfFailItem(name, value);
                            ModuleInfo.save(new ModuleInfo(null, name, detectionResultTitle));
                        }
                        // The fault item is added for every accepted name, whether or not the
                        // stored result was overwritten.
                        DetectResultSaverFactory.getDetectResultSaver(mDetectFlag)
                                .addFaultItem(name, resultItem);
                    }
                }
            }
        }
    }

    /**
     * The module name is looked up first, and the tree id is used only when that lookup gives
     * nothing; null means no result item receives the result.
     */
    private String getModule(String module, String treeId) {
        String moduleName = null;
        if (module != null) {
            moduleName = sModules.get(module);
        }
        if (moduleName == null && treeId != null) {
            moduleName = sModules.get(treeId);
        }
        return moduleName;
    }
}
