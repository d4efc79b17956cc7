/*
 * Decides whether a smashed-screen warranty is allowed by default, and leaves the answer in a flag
 * that isAllowWarranty reads after startCheck. startCheck first checks the SDK level and the chip
 * type. On the matching chip it refuses if the charger fault tree reports a charge-cycle-cleared
 * fault, and otherwise allows at once when isStart is set. Failing that, it runs a drop check
 * through a validator hooked into the sensor fault tree. That callback parses the drop config into
 * period, height and material fields, fetches drop events for that period, and keeps only drops
 * matching the material at or above the height. Warranty is allowed when no such drop remains.
 */
package com.huawei.detectrepair.detectionengine.detections.function.smashscreen;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.detectrepair.detectionengine.detections.function.lcd.LcdDropBean;
import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.Utils;
import com.huawei.hwdetectrepair.commonlibrary.fat.DetectionNormalResult;
import com.huawei.hwdetectrepair.commonlibrary.fat.InterfaceRuleValidatorWithFaultId;
import com.huawei.hwdetectrepair.commonlibrary.fat.model.IncludeTreeInfoResult;
import com.huawei.hwdetectrepair.commonlibrary.faulttree.FaultTreeInstance;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.Event;
import com.huawei.hwdetectrepair.commonlibrary.history.database.hiview.ObtainEvent;
import com.huawei.hwdetectrepair.commonlibrary.utils.DateUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;
import com.huawei.hwdetectrepair.commonlibrary.utils.PlatformUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏破保修项默认值类
 *
 */
public class SmashScreenWarrantyDetection {
    private static final String TAG = "SmashScreenWarrantyDetection";

    private static final int LIST_INIT_SIZE = 10;

    private static final String SPLIT_COMMA = ",";

    private static final String FAULT_TREE_TAG_SENSOR = "Sensor";
    private static final String FAULT_TREE_TAG_CHARGER = "Charger";

    /**
     * Fault id that blocks warranty when the charger fault tree reports it.
     */
    private static final String FAULT_ID_CHARGE_CYCLE_CLEARED = "820001090";
    /**
     * Only callbacks for this sensor fault id trigger the drop-config parse and event check.
     */
    private static final String FAULT_ID_SENSOR_DROP = "842005001";

    private static final String JSON_KEY_PRODUCT = "product";
    private static final String JSON_KEY_PERIOD = "period";
    private static final String JSON_KEY_HEIGHT = "height";
    private static final String JSON_KEY_MATERIAL = "material";
    private static final String JSON_VALUE_DEFAULT = "default";

    /**
     * Event id queried from the event history for recorded drops.
     */
    private static final int EVENT_ID_DROPED = 936005000;

    private Context mContext;
    /**
     * Starts false and is set only by startCheck and the drop check, so a new instance reports no
     * warranty until a check grants it.
     */
    private boolean mIsAllowWarranty = false;

    private String mDropPeriodStr;  // 故障树配置的坠落期数
    private String mDropHeightStr;  // 故障树配置的坠落高度
    private String mDropMaterialStr;    // 故障树配置的坠落地面材质
    /**
     * Integer forms of the three config strings, filled by isFaultTreeDataAvailable; height and
     * material can also be set directly through the setters below.
     */
    private int mDropPeriodInt;
    private int mDropHeightInt;
    private int mDropMaterialInt;

    public SmashScreenWarrantyDetection(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 保修状态默认值检测入口方法
     *
     * @param broken  是否坏板信息，非HISI平台上为0时允许保修
     * @param isStart 为true时直接允许保修，不进行坠落检测
     */
    public void startCheck(int broken, boolean isStart) {
        Log.i(TAG, "startCheck");
        // Below SDK level 19 nothing is checked and the flag keeps its current value.
        if (Utils.getEmuiSdkInt() < 19) {
            Log.e(TAG, "startCheck: emui version is not supported");
            return;
        }

        // On any other chip type the result rests only on broken: 0 gives true, any other value
        // such as 1 gives false.
        if (!"HISI".equals(PlatformUtils.getChipType())) {
            mIsAllowWarranty = broken == 0;
            Log.e(TAG, "startCheck: platform is not supported");
            return;
        }

        boolean isChargeCycleCleardExisted = isChargeCycleCleardEventExisted();
        Log.i(TAG, "startCheck: isChargeCycleCleardExisted= " + isChargeCycleCleardExisted);

        // A cleared charge cycle ends the check before the isStart shortcut, so it blocks warranty
        // even when isStart is true.
        if (isChargeCycleCleardExisted) {
            return;
        }

        if (isStart) {
            mIsAllowWarranty = true;
            return;
        }

        // Reached only when isStart is false; any grant now comes from the drop callback.
        doDropCheck();
    }

    /**
     * Builds a charger fault tree in NOTIFY mode and scans its normal results for the
     * cleared-charge-cycle id; a null result, a null list or no match gives false, and null
     * entries are skipped.
     */
    private boolean isChargeCycleCleardEventExisted() {
        Log.i(TAG, "isChargeCycleCleardEventExisted");
        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(mContext);
        faultTreeInstance.parseFaultTreeConfig(FAULT_TREE_TAG_CHARGER, FaultTreeInstance.FaultTreeType.NOTIFY);

        IncludeTreeInfoResult infoResult = faultTreeInstance.getNormalDetectionResult(FAULT_TREE_TAG_CHARGER);
        if (NullUtil.isNull(infoResult)) {
            Log.i(TAG, "isChargeCycleCleardEventExisted: infoResult is null");
            return false;
        }

        List<DetectionNormalResult> resultList = infoResult.getDetectionNormalResults();
        if (NullUtil.isNull(resultList)) {
            Log.i(TAG, "isChargeCycleCleardEventExisted: resultList is null");
            return false;
        }

        for (DetectionNormalResult normalResult : resultList) {
            if (normalResult == null) {
                continue;
            }

            String faultId = normalResult.getDefaultId();
            Log.i(TAG, "isChargeCycleCleardEventExisted: faultId= " + faultId);

            if (FAULT_ID_CHARGE_CYCLE_CLEARED.equals(faultId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both validateFault overloads return false for every input; the useful work is the side
     * effect of checkFaultTreeAndFaultEvent on this object's fields.
     */
    private void doDropCheck() {
        InterfaceRuleValidatorWithFaultId interfaceRuleValidatorWithFaultId = new InterfaceRuleValidatorWithFaultId() {
            @Override
            public boolean validateFault(String resultJson, String faultId, String defaultId) {
                Log.i(TAG, "doDropCheck, validateFault");

                if (TextUtils.equals(faultId, FAULT_ID_SENSOR_DROP)) {
                    checkFaultTreeAndFaultEvent(resultJson);
                }

                return false;
            }

            @Override
            public boolean validateFault(String resultJson) {
                return false;
            }
        };

        FaultTreeInstance faultTreeInstance = new FaultTreeInstance(mContext);
        faultTreeInstance.parseFaultTreeConfig(FAULT_TREE_TAG_SENSOR, FaultTreeInstance.FaultTreeType.NOTIFY);

        // The validator is attached just for the getNormalDetectionResult call and set back to
        // null right after it.
        faultTreeInstance.setInterfaceRuleValidator(interfaceRuleValidatorWithFaultId);
        faultTreeInstance.getNormalDetectionResult(FAULT_TREE_TAG_SENSOR);
        faultTreeInstance.setInterfaceRuleValidator(null);
    }

    /**
     * Runs in a fixed order: parse config, convert it to ints, then examine events. A JSON error
     * or a non-numeric value stops the check and leaves the flag untouched.
     */
    private void checkFaultTreeAndFaultEvent(String resultJson) {
        Log.i(TAG, "checkFaultTreeAndFaultEvent");

        try {
            getFaultTreeData(resultJson);
        } catch (JSONException exception) {
            Log.e(TAG, "getFaultTreeData JSONException");
            return;
        }

        if (!isFaultTreeDataAvailable()) {
            Log.e(TAG, "isFaultTreeDataAvailable is false");
            return;
        }

        checkDropEventData();
    }

    /**
     * The JSON is an array of entries, each with a comma-separated product list. The first entry
     * listing this device wins and stops the loop. An entry with no product or with "default" is
     * kept as a fallback. For example, with [{"product":"default",…},{"product":"A,B",…}], device
     * B takes the second entry and device C the default. An empty string leaves the fields as they
     * were.
     */
    private void getFaultTreeData(String jsonStr) throws JSONException {
        Log.i(TAG, "getFaultTreeData");
        if (TextUtils.isEmpty(jsonStr)) {
            Log.e(TAG, "getFaultTreeData: jsonStr is empty");
            return;
        }

        JSONObject defaultJsonObject = null;
        JSONArray rootJsonArray = new JSONArray(jsonStr);
        int jsonCount = rootJsonArray.length();
        boolean isProductNameConfiged = false;

        for (int i = 0; i < jsonCount && !isProductNameConfiged; i++) {
            JSONObject childJsonObject = rootJsonArray.getJSONObject(i);
            String productStrs = childJsonObject.optString(JSON_KEY_PRODUCT);
            if (NullUtil.isNull(productStrs) || productStrs.equalsIgnoreCase(JSON_VALUE_DEFAULT)) {
                defaultJsonObject = childJsonObject;
                continue;
            }

            // Names are split on commas without trimming, so "A, B" yields " B".
            String[] productNames = productStrs.split(SPLIT_COMMA);
            if (NullUtil.isNull(productNames)) {
                continue;
            }

            for (String productName : productNames) {
                if (Utils.isProductByRoName(productName)) {
                    isProductNameConfiged = true;
                    Log.i(TAG, "getFaultTreeData: isProductNameConfiged is true");
                    parseDropData(childJsonObject);
                    break;
                }
            }
        }

        // The default entry is used only when no product-specific entry matched.
        if (!isProductNameConfiged && defaultJsonObject != null) {
            Log.i(TAG, "getFaultTreeData: isProductNameConfiged is false");
            parseDropData(defaultJsonObject);
        }
    }

    /**
     * optString gives an empty string for a missing key, which later fails the integer parse.
     */
    private void parseDropData(JSONObject jsonObject) {
        Log.i(TAG, "parseDropData");
        if (jsonObject == null) {
            return;
        }

        mDropPeriodStr = jsonObject.optString(JSON_KEY_PERIOD);//坠落期数
        mDropHeightStr = jsonObject.optString(JSON_KEY_HEIGHT);//坠落高度
        mDropMaterialStr = jsonObject.optString(JSON_KEY_MATERIAL);//坠落材质
    }

    /**
     * All three values must parse. Fields assigned before a failure keep their new value; for
     * example, period "3" with height "x" sets mDropPeriodInt to 3 and then returns false.
     */
    private boolean isFaultTreeDataAvailable() {
        Log.i(TAG, "isFaultTreeDataAvailable");
        try {
            mDropPeriodInt = Integer.parseInt(mDropPeriodStr);
            mDropHeightInt = Integer.parseInt(mDropHeightStr);
            mDropMaterialInt = Integer.parseInt(mDropMaterialStr);
            return true;
        } catch (NumberFormatException exception) {
            Log.e(TAG, "isFaultTreeDataAvailable: NumberFormatException");
            return false;
        }
    }

    /**
     * Warranty is granted only when NullUtil.isNull holds for the event list, either as fetched or
     * after non-qualifying drops are removed. If any qualifying drop remains, the flag is left as
     * it was.
     */
    private void checkDropEventData() {
        Log.i(TAG, "checkDropEventData");
        ArrayList<LcdDropBean> smashScreenDropList = getFaultEventFromHiview(); // 从HiView获取的屏破事件队列
        if (NullUtil.isNull(smashScreenDropList)) {
            Log.i(TAG, "checkDropEventData: smashScreenDropList is null");
            mIsAllowWarranty = true;
            return;
        }

        // 与故障树配置的坠落高度和材质做对比，删除不满足条件的屏破数据元素
        cleanInvalidData(smashScreenDropList);

        if (NullUtil.isNull(smashScreenDropList)) {
            Log.i(TAG, "checkDropEventData: smashScreenDropList is null after cleanInvalidData");
            mIsAllowWarranty = true;
        }
    }

    /**
     * Turns each drop event within mDropPeriodInt into an LcdDropBean built from the event's
     * parameter JSON and its occurrence time. Events without parameters, or whose time raises
     * NumberFormatException, are skipped. The returned list is never null.
     */
    private ArrayList<LcdDropBean> getFaultEventFromHiview() {
        Log.i(TAG, "getFaultEventFromHiview: mDropPeriodInt= " + mDropPeriodInt);
        // 初始化list
        ArrayList<LcdDropBean> dropBeanList = new ArrayList<>(LIST_INIT_SIZE);
        List<Event> eventList = ObtainEvent.getEventListAll(mContext, EVENT_ID_DROPED, mDropPeriodInt);
        if (NullUtil.isNull(eventList)) {
            Log.i(TAG, "getFaultEventFromHiview: eventList is null");
            return dropBeanList;
        }

        JSONObject paramJson;
        long occurTimeLong; // 故障的发生时间
        for (Event event : eventList) {
            // getParamJson returns an Optional, which is cast to JSONObject here.
            paramJson = (JSONObject) event.getParamJson().orElse(null);
            if (paramJson == null) {
                Log.e(TAG, "getFaultEventFromHiview: jsonObject is null");
                continue;
            }

            try {
                // The occurrence time must follow the "yyyy-MM-dd HH:mm:ss" pattern to become a
                // long.
                occurTimeLong = DateUtil.dateStr2Lng(event.getOccurrenceTime(), "yyyy-MM-dd HH:mm:ss");
                LcdDropBean dropBean = new LcdDropBean(paramJson, "", occurTimeLong);
                dropBeanList.add(dropBean);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getFaultEventFromHiview: NumberFormatException");
            }
        }

        Log.i(TAG, "getFaultEventFromHiview: dropBeanList size= " + dropBeanList.size());

        return dropBeanList;
    }

    /**
    * 与故障树配置的坠落高度和材质做对比，删除不满足条件的屏破数据元素
     */
    public void cleanInvalidData(List<LcdDropBean> dropBeanList) {
        Log.i(TAG, "cleanInvalidData:");
        if (NullUtil.isNull(dropBeanList)) {
            Log.e(TAG, "cleanInvalidData: list is null");
            return;
        }

        int drMaterial;
        int drHeight;
        List<LcdDropBean> invalidDropBeanList = new ArrayList<>(LIST_INIT_SIZE);
        for (LcdDropBean dropBean : dropBeanList) {
            drMaterial = dropBean.getMaterial();
            drHeight = dropBean.getHeight();

            if (!((drMaterial == mDropMaterialInt) && (drHeight >= mDropHeightInt))) {
                invalidDropBeanList.add(dropBean);
            }
        }
        // Removal is deferred until after the loop, because removing inside a for-each over the
        // same list throws ConcurrentModificationException.
        dropBeanList.removeAll(invalidDropBeanList);
    }

    public boolean isAllowWarranty() {
        return mIsAllowWarranty;
    }

    /**
     * Lets callers set the thresholds for cleanInvalidData without parsing a fault tree.
     */
    public void setDropHeightInt(int dropHeightInt) {
        mDropHeightInt = dropHeightInt;
    }

    public void setDropMaterialInt(int drMaterial) {
        mDropMaterialInt = drMaterial;
    }
}
