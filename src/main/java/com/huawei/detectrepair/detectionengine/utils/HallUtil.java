/*
 * Decides whether the device supports a Hall sensor and records a not-applicable result when it
 * does not. A sensor of type 65538 must exist first. Then the product name must contain an entry
 * from a model list, or the small-window system property must have four comma-separated values.
 * The model list is static and is filled once by an anonymous fault-tree validator while the
 * "Sensor" fault tree is evaluated. The sensor manager is also cached in a static field.
 */
package com.huawei.detectrepair.detectionengine.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util of Hall sensor
 */
public class HallUtil {
    private static final String TAG = "HallUtil";

    public static final String MODEL_NAME_STR = "modelName";
    private static final String SMALLWINDOW = "ro.config.huawei_smallwindow";
    private static final String COMMA = ",";
    private static final int SENSOR_TYPE_HALL = 65538;
    private static final int COVER_WINDOW_LENGTH = 4;
    /**
     * This list is filled only by the validator callback below and is never cleared. If the
     * configuration yields no entry, it stays empty and the fault tree is evaluated again on every
     * isSupportHall call.
     */
    private static List<String> sSupportModelList = new ArrayList<>();
    private static SensorManager sSensorManager;
    /**
     * The validator is used only to collect data. For the one fault id shown, it reads modelName
     * from the rule JSON and appends it to sSupportModelList. It returns false in every case, and
     * a JSON error just skips that entry.
     */
    private static InterfaceRuleValidator sFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String json, String faultId, String faultInfo) {
            if ("845010011".equals(faultId)) {
                try {
                    JSONObject constraintFile = new JSONObject(json);
                    String modelName = constraintFile.getString(MODEL_NAME_STR);
                    sSupportModelList.add(modelName);
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException = " + e.getMessage());
                }
            }
            return false;
        }

        @Override
        public boolean validateFault(String json) {
            return false;
        }
    };

    private HallUtil() {
    }

    /**
     * get Hall sensor manager
     *
     * @param context Context
     * @return SensorManager
     */
    public static SensorManager getHallSensorManager(Context context) {
        // The lookup is cached after the first success. A failed lookup leaves the field null, so
        // the next call tries again.
        if (sSensorManager == null) {
            sSensorManager = Utils.safeTypeConvert(
               context.getSystemService(Context.SENSOR_SERVICE), SensorManager.class)
               .orElse(null);
        }
        return sSensorManager;
    }

    /**
     * Determine whether Hall sensor is supported
     *
     * @param context Context
     * @return boolean whether Hall supported
     */
    public static boolean isSupportHall(Context context) {
        SensorManager sensorManager = getHallSensorManager(context);
        if (sensorManager == null) {
            Log.e(TAG, "Can not get SENSOR_SERVICE");
            return false;
        }

        List<Sensor> sensorList = sensorManager.getSensorList(SENSOR_TYPE_HALL);
        if (NullUtil.isNull(sensorList)) {
            Log.i(TAG, "Hall components are not supported");
            return false;
        }
        if (sSupportModelList.size() == 0) {
            FaultTreeInstance treeInstance = new FaultTreeInstance(context);
            treeInstance.parseFaultTreeConfig("Sensor", FaultTreeInstance.FaultTreeType.DEFAULT);
            // The validator must be set before getNormalDetectionResult, because only that
            // evaluation triggers the callback that fills the model list.
            treeInstance.setInterfaceRuleValidator(sFaultTreeRuleValidator);
            treeInstance.getNormalDetectionResult("Sensor");
            Log.i(TAG, "hall sensor detect supportModelList = " + sSupportModelList);
        }
        String modelName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
        Log.i(TAG, "modelName = " + modelName);
        // Each entry may hold several comma-separated names, matched as substrings of the
        // uppercased product name. Only the product name is uppercased, so entries must already be
        // uppercase to match. For example, entry "AB,CD" matches product name "XCD-1" through
        // "CD".
        for (String model : sSupportModelList) {
            String[] modelArray = model == null ? new String[0] : model.split(COMMA);
            for (String str : modelArray) {
                if (modelName.toUpperCase(Locale.getDefault()).contains(str)) {
                    return true;
                }
            }
        }

        // This is the fallback when no model matched. A value such as "a,b,c,d" passes, while
        // "a,b,c" fails. The split drops trailing empty strings, so "1,2,3," yields three parts
        // and fails.
        String coverWindow = SystemPropertiesEx.get(SMALLWINDOW, "");
        if (!TextUtils.isEmpty(coverWindow) &&
           coverWindow.split(COMMA).length == COVER_WINDOW_LENGTH) {
            return true;
        }
        Log.i(TAG, "smart cover window length is error");
        return false;
    }

    /**
     * 不支持Hall，更新结果集以及测试项结果
     *
     * @param slotId int
     */
    public static void saveResultNa(int slotId) {
        // Marks the "hall" test item with result -1 for this slot. It then adds the fixed fault
        // advice codes at level 3 to the same slot's saver.
        DetectResultSaverFactory.getDetectResultSaver(slotId)
           .updateResultOfTestItem("hall",
              -1);
        DetectResultSaverFactory.getDetectResultSaver(slotId)
           .addFaultAdvice("hall",
              "845009001",
              "545009001",
              3);
    }
}
