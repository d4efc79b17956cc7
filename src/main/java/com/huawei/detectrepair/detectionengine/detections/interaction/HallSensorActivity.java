/*
 * Runs a manual hall sensor check that passes when the sensor reports an expected value. The
 * expected value is either one fixed value or, for products matched in the "Sensor" fault tree
 * config, a separate value for each configured hall. hasFeature parses that config through
 * mFaultTreeRuleValidator, which can fill mCurrentHallList with the expected value per hall and
 * mFaultConfigList with fault and advice ids per function. An empty mCurrentHallList selects
 * single-sensor mode in every method. startDetect registers this activity as a sensor listener,
 * onSensorChanged tracks progress and sets state 2 when done, stopDetect unregisters, and
 * saveDdtResultSaver maps the final state to a stored result and fault advice.
 */
package com.huawei.detectrepair.detectionengine.detections.interaction;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.detectrepair.detectionengine.R;
import com.huawei.detectrepair.detectionengine.detections.interaction.model.HallConfigBean;
import com.huawei.detectrepair.detectionengine.detections.interaction.model.HallFaultBean;
import com.huawei.detectrepair.detectionengine.utils.HallUtil;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidator;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.DetectResultSaverFactory;
import com.huawei.hwdetectrepair.commonlibrary.utils.LanguageUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.SystemOriginalState;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hall sensor manual detection.
 */
public class HallSensorActivity extends SensorStyleBaseActivity implements SensorEventListener {
    private static final String TAG = "HallSensorActivity";
    private static final int HALL_SWITCH_OFF = 0;
    private static final int HALL_SWITCH_ON = 1;
    private static final String SENSOR_LIST_STR = "sensorList";
    private static final String FUNCTION_STR = "function";
    private static final String FAULT_ID_STR = "faultId";
    private static final String ADV_ID_STR = "advId";
    private static final String NORMAL_VALUE_STR = "normalValue";
    private static final String CURRENT_STR = "current";
    private static final String TOTAL_STR = "total";
    /**
     * Sensor type passed to getDefaultSensor in startDetect.
     */
    private static final int SENSOR_TYPE_HALL = 65538;
    /**
     * Reading expected in single-sensor mode. BigDecimal compareTo ignores scale, so a reading
     * that converts to 1.0 also matches.
     */
    private static final BigDecimal PASS_VALUE = new BigDecimal(1);
    private SensorManager mSensorManager;
    private Sensor mHallSensor;
    /**
     * True only when startDetect, in single-sensor mode, found the hall setting on and switched it
     * off. stopDetect uses it to decide whether to broadcast a restore.
     */
    private boolean mIsHallSettingOn;
    /**
     * Function-to-id mappings filled by parseMappingJson. setAdvIdAndFaultId looks up each
     * undetected hall's function here.
     */
    private List<HallFaultBean> mFaultConfigList = new ArrayList<>();
    /**
     * Expected reading and detected flag for each hall of the current product, refilled in
     * hasFeature. An empty list means single-sensor mode.
     */
    private List<HallConfigBean> mCurrentHallList = new ArrayList<>();

    @Override
    protected int getActionBarTitle() {
        return R.string.dt_mmi_hallsensor;
    }

    @Override
    String getModuleName() {
        return "hall";
    }

    @Override
    protected void initDdtResultSaver() {
    }

    @Override
    protected boolean hasFeature() {
        // Without hall support, state -1 makes saveDdtResultSaver store result -1 with its fixed
        // fault advice.
        if (false == HallUtil.isSupportHall(mContext)) {
            setState(-1);
            return false;
        }
        // Cleared before parsing, so a repeated hasFeature call does not append the same halls
        // twice.
        mCurrentHallList.clear();
        FaultTreeInstance instance = new FaultTreeInstance(mContext);
        instance.parseFaultTreeConfig("Sensor", FaultTreeInstance.FaultTreeType.DEFAULT);
        // The validator is attached before getNormalDetectionResult runs, so callbacks made during
        // that run can fill both lists through parseModelJson and parseMappingJson.
        instance.setInterfaceRuleValidator(mFaultTreeRuleValidator);
        instance.getNormalDetectionResult("Sensor");
        return true;
    }

    @Override
    protected void saveDdtResultSaver() {
        // State 2 stores result 0, state 3 stores result 1 plus advice for undetected halls, and
        // state -1 stores result -1 with a fixed advice. Any other state stores nothing here.
        switch (mState) {
            case -1:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    getModuleName(), -1);
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(getModuleName(),
                    "845009001", "545009001", 3);
                break;
            case 2:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    getModuleName(), 0);
                break;
            case 3:
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).updateResultOfTestItem(
                    getModuleName(), 1);
                setAdvIdAndFaultId();
                break;
            default:
                Log.i(TAG, "mState : nothing be cased !");
        }
    }

    @Override
    protected void onDetectReady() {
        // Single-sensor mode shows the single hall image and prompt. Multi mode shows the multi
        // image and progress as detected out of total halls, for example 0 of 2 before any
        // reading.
        if (mCurrentHallList.size() == 0) {
            setSensorContent(R.drawable.img_hall_sensor, R.string.dt_mmi_manual_hall_start);
        } else {
            setSensorContent(R.drawable.img_multi_hall_sensor, R.string.dt_mmi_manual_hall_start2);
            Map<String, Integer> map = calProgressing();
            String watchPositionStr = getString(R.string.dt_mmi_manual_hall_detecting, map.get(CURRENT_STR),
                map.get(TOTAL_STR));
            mSensorNotice.setText(watchPositionStr);
            // Two languages get an extra 10 px top padding, one on the title and the other on the
            // notice.
            String language = LanguageUtil.getLanguage().toLowerCase(Locale.getDefault());
            if (language.equals("th_cn")) {
                mSensorTitle.setPadding(0, 10, 0, 0);
            }
            if (language.equals("bo_cn")) {
                mSensorNotice.setPadding(0, 10, 0, 0);
            }
        }
        // The third button labelled here is the one onClick turns into state 3.
        setSensorButtonThirdText(R.string.dt_mmi_hall_error);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The user reports an error, giving state 3. That state records result 1 and fault advice
        // for every hall not yet detected.
        if (viewId == R.id.fourbt_button3) {
            setState(3);
            return;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void startDetect() {
        // The hall setting is read and switched off only in single-sensor mode. In multi mode
        // nothing is changed and mIsHallSettingOn keeps its earlier value.
        if (mCurrentHallList.size() == 0) {
            int installOrientation = SystemOriginalState.getHallState(mContext);
            mIsHallSettingOn = installOrientation == HALL_SWITCH_ON;
            // Turn off hall switch
            if (mIsHallSettingOn) {
                SystemOriginalState.setHallState(this, HALL_SWITCH_OFF);
            }
        }
        mSensorManager = HallUtil.getHallSensorManager(mContext);
        // Without a sensor manager the check cannot run, so state -1 records the no-support
        // result.
        if (null == mSensorManager) {
            Log.e(TAG, "Can not get SENSOR_SERVICE");
            setState(-1);
            return;
        }
        mHallSensor = mSensorManager.getDefaultSensor(SENSOR_TYPE_HALL);
        mSensorManager.registerListener(this, mHallSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void stopDetect() {
        // Nulled after unregistering, so a later stopDetect call skips this block.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        // A restore is only requested when startDetect had turned the setting off.
        if (mIsHallSettingOn) {
            Intent intent = new Intent("restoreHallAction");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (null == event) {
            Log.e(TAG, "event null error");
            return;
        }
        if (null == event.sensor) {
            Log.e(TAG, "event sensor null error");
            return;
        }
        // Only the event's first value is used. new BigDecimal(double) keeps the exact binary
        // value of the float, so a reading of 1.0f becomes exactly 1.
        BigDecimal eventVal = new BigDecimal(event.values[0]);
        Log.i(TAG, "eventVal = " + eventVal);
        // In multi mode, every hall whose expected value equals this reading is marked detected,
        // and the check passes once all halls are marked.
        if (mCurrentHallList.size() != 0) {
            boolean isBothDetected = true;
            Iterator iterator = mCurrentHallList.iterator();
            while (iterator.hasNext()) {
                HallConfigBean currentHall = (HallConfigBean) iterator.next();
                if (currentHall.getNormalValue().compareTo(eventVal) == 0) {
                    currentHall.setIsDetected(true);
                }
                // isBothDetected stays true only while every hall visited so far is detected. Once
                // false it stays false, but the loop still visits the rest so later halls can be
                // marked. Example: with expected values 1 and 2, a reading of 1 marks the first
                // hall, the second is undetected, and progress shows 1 of 2. A later reading of 2
                // marks the second in the same pass, so the flag stays true and state 2 is set.
                if (isBothDetected && currentHall.getIsDetected()) {
                    continue;
                }
                isBothDetected = false;
            }
            Map<String, Integer> map = calProgressing();
            String watchPositionStr = getString(R.string.dt_mmi_manual_hall_detecting, map.get(CURRENT_STR),
                map.get(TOTAL_STR));
            mSensorNotice.setText(watchPositionStr);
            if (isBothDetected) {
                setState(2);
            }
        } else if (PASS_VALUE.compareTo(eventVal) == 0) {
            setState(2);
        }
    }

    /**
     * Called by the fault tree instance with a fault's config data and ids. Only the two fault ids
     * below can return true, and any JSON error returns false.
     */
    private InterfaceRuleValidator mFaultTreeRuleValidator = new InterfaceRuleValidatorWithFaultId() {
        @Override
        public boolean validateFault(String currentData, String faultId, String advId) {
            try {
                // The model config returns true only if the upper-cased product name contains
                // modelName, after filling mCurrentHallList.
                if ("845010011".equals(faultId)) {
                    String productName = Utils.getRoProductName().toUpperCase(Locale.getDefault());
                    return parseModelJson(currentData, productName);
                } else if ("845010012".equals(faultId)) {
                    return parseMappingJson(currentData);
                } else {
                    return false;
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException = " + e.getMessage());
                return false;
            }
        }

        @Override
        public boolean validateFault(String currentFault) {
            return false;
        }
    };

    private boolean parseMappingJson(String currentData) throws JSONException {
        // Expects a JSON array of objects, each with advId, faultId and function. Non-object
        // entries are skipped. A missing key throws, leaving the entries added before it in the
        // list.
        JSONArray items = new JSONArray(currentData);
        int i;
        for (i = 0; i < items.length(); i++) {
            HallFaultBean bean = new HallFaultBean();
            Object itemObject = items.get(i);
            if (itemObject instanceof JSONObject) {
                JSONObject item = (JSONObject) items.get(i);
                bean.setAdvId(item.getString(ADV_ID_STR));
                bean.setFaultId(item.getString(FAULT_ID_STR));
                bean.setFunction(item.getString(FUNCTION_STR));
                mFaultConfigList.add(bean);
            }
        }
        return true;
    }

    private boolean parseModelJson(String currentData, String productName) throws JSONException {
        // Expects an object with modelName and sensorList. Each object in sensorList gives a
        // function and a normalValue string parsed as BigDecimal, so a non-numeric normalValue
        // throws NumberFormatException.
        JSONObject products = new JSONObject(currentData);
        String modelName = products.getString("modelName");
        // A substring check, so for example modelName "XY" matches product name "XY-100". A
        // non-matching product leaves mCurrentHallList empty.
        if (!productName.toUpperCase(Locale.getDefault()).contains(modelName)) {
            return false;
        }
        JSONArray items = products.getJSONArray(SENSOR_LIST_STR);
        for (int j = 0; j < items.length(); j++) {
            Object itemObject = items.get(j);
            if (itemObject instanceof JSONObject) {
                JSONObject item = (JSONObject) items.get(j);
                HallConfigBean bean = new HallConfigBean();
                bean.setFunction(item.getString(FUNCTION_STR));
                bean.setNormalValue(new BigDecimal(item.getString(NORMAL_VALUE_STR)));
                mCurrentHallList.add(bean);
            }
        }
        return true;
    }

    /**
     * Counts detected halls for the progress text. With three halls of which one is detected, the
     * map holds current 1 and total 3.
     */
    private Map<String, Integer> calProgressing() {
        Map<String, Integer> map = new HashMap<>();
        map.put(TOTAL_STR, mCurrentHallList.size());
        map.put(CURRENT_STR, 0);
        for (HallConfigBean bean : mCurrentHallList) {
            if (bean.getIsDetected()) {
                map.put(CURRENT_STR, map.get(CURRENT_STR) + 1);
            }
        }
        return map;
    }

    private void setAdvIdAndFaultId() {
        // Single-sensor mode adds one fixed advice entry.
        if (mCurrentHallList.size() == 0) {
            DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(getModuleName(),
                "845009002", "545009002", 1);
        } else {
            // Each undetected hall gets its own advice entry, and detected halls are skipped.
            for (HallConfigBean bean : mCurrentHallList) {
                if (bean.getIsDetected()) {
                    continue;
                }
                // Both ids come from the first mapping whose function equals the hall's function.
                // Without a match, the fixed default ids are used, so a hall with no mapping still
                // records an advice entry.
                String advId = mFaultConfigList.stream()
                                   .filter(config -> bean.getFunction().equals(config.getFunction()))
                                   .findFirst()
                                   .map(HallFaultBean::getAdvId)
                                   .orElse("545009002");
                String faultId = mFaultConfigList.stream()
                                     .filter(config -> bean.getFunction().equals(config.getFunction()))
                                     .findFirst()
                                     .map(HallFaultBean::getFaultId)
                                     .orElse("845009002");
                DetectResultSaverFactory.getDetectResultSaver(mDetectFlag).addFaultAdvice(getModuleName(),
                    faultId, advId, 1);
            }
        }
    }
}
