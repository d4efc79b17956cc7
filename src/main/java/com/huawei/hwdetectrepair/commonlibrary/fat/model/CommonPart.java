/*
 * Stores the combined common parts and uses the performance parts to pick device-specific
 * thresholds. isPerformanceSetThreshold first writes the given CPU name, RAM size, resolution and
 * battery design into the system Param objects of every PerformanceCommon. It then tests each
 * threshold item's conditions against those values and copies the thresholds of matching items
 * into that part's threshold map. getThresholdValue and getSystemValue read these mutated Param
 * values back by part name, so their results reflect the last isPerformanceSetThreshold call.
 * getDefDbCommonPart and isHasThresholdCommonPart only look entries up by name.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The common part class.
 */
public class CommonPart {
    private static final String TAG = "CommonPart";
    /**
     * Condition types handled by isSetForThresholdItem; a condition with any other type is treated
     * as passed.
     */
    private static final String LOGIC_TYPE_EQ = "eq";
    private static final String LOGIC_TYPE_IN = "in";
    /**
     * Param keys whose values updatePerformanceCommon replaces with the device values; Params with
     * other keys keep their values.
     */
    private static final String CPU_NAME = "CPU_NAME";
    private static final String RAM_SIZE = "RAM_SIZE";
    private static final String RESOLUTION = "RESOLUTION";
    private static final String BATTERY_DESIGN = "BATTFULL_DESIGN";
    private static final String FLAVOR = "";
    private CombineCommonPart mCombineCommon;

    public CombineCommonPart getCombineCommon() {
        return this.mCombineCommon;
    }

    public void setCombineCommon(CombineCommonPart mCombineCommon) {
        this.mCombineCommon = mCombineCommon;
    }

    /**
     * Returns false at once if any argument is null, and false for an empty list. Otherwise every
     * PerformanceCommon is updated and evaluated, but only the outcome for the last one is
     * returned, so outcomes [true, false] give false. mCombineCommon and its threshold list must
     * be non-null here.
     */
    public boolean isPerformanceSetThreshold(String cpuName, String ramSize, String resolution,
            String batteryDesign) {
        boolean isSetValue = false;
        if (cpuName == null || ramSize == null || resolution == null || batteryDesign == null) {
            return isSetValue;
        }
        for (PerformanceCommon thresholdHiviewCommon : this.mCombineCommon.getThresholdHiviewList()) {
            updatePerformanceCommon(thresholdHiviewCommon, cpuName, ramSize, resolution,
                    batteryDesign);
            // the result of the last common part decides the return value
            isSetValue = isHandleThresholdItemList(thresholdHiviewCommon);
        }
        return isSetValue;
    }

    private void updatePerformanceCommon(PerformanceCommon thresholdHiviewCommon, String cpuName,
            String ramSize, String resolution, String batteryDesign) {
        // A part with no system params is left untouched here but is still evaluated afterwards by
        // isHandleThresholdItemList.
        Map<String, Param> mapParams = thresholdHiviewCommon.getSystemParamMap();
        if (mapParams == null) {
            return;
        }
        for (Map.Entry<String, Param> param : mapParams.entrySet()) {
            Param value = param.getValue();
            String table = value.getKey();
            // Matches on the Param's own key, not on the map entry key; a null key would make the
            // String switch throw NullPointerException.
            switch (table) {
                case CPU_NAME:
                    value.setValue(cpuName);
                    break;
                case RAM_SIZE:
                    value.setValue(ramSize);
                    break;
                case RESOLUTION:
                    value.setValue(resolution);
                    break;
                case BATTERY_DESIGN:
                    value.setValue(batteryDesign);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null item list counts as set and returns true, while an empty list returns false. Items
     * with no condition list are skipped. isSetValue is passed through each call, so once one item
     * matches the result stays true. A later matching item overwrites any thresholds with the same
     * ids.
     */
    private boolean isHandleThresholdItemList(PerformanceCommon thresholdHiviewCommon) {
        List<PerformanceCommon.ThresholdItem> thresholdItemList =
                thresholdHiviewCommon.getThresholdItemList();
        if (thresholdItemList == null) {
            return true;
        }
        boolean isSetValue = false;
        for (PerformanceCommon.ThresholdItem thresholdItem : thresholdItemList) {
            List<Logic> logicList = thresholdItem.getConditionList();
            if (logicList == null) {
                continue;
            }
            isSetValue = isSetForThresholdItem(thresholdItem, logicList, thresholdHiviewCommon,
                    isSetValue);
        }
        return isSetValue;
    }

    /**
     * Walks the conditions in order and stops at the first one that fails, which leaves i below
     * the size. Only when every condition passes, so that i equals the size, are the item's
     * thresholds written into the threshold map and true returned; otherwise the incoming
     * isSetValue comes back unchanged. With two conditions where the second fails, i ends at 1 and
     * nothing is copied. An empty condition list always matches.
     */
    private boolean isSetForThresholdItem(PerformanceCommon.ThresholdItem thresholdItem,
            List<Logic> logicList, PerformanceCommon thresholdHiviewCommon, boolean isSetValue) {
        int i = 0;
        for (int length = logicList.size(); i < length; length = length) {
            Logic logic = logicList.get(i);
            if (LOGIC_TYPE_EQ.equals(logic.getLogic())) {
                String paramId = logic.getParamId();
                String value = logic.getValue();
                // Each condition's paramId must exist in the system map and its value must be
                // non-null, or this line throws NullPointerException.
                Param param = thresholdHiviewCommon.getSystemParamMap().get(paramId);
                if (!value.equals(param.getValue())) {
                    break;
                }
            }
            if (LOGIC_TYPE_IN.equals(logic.getLogic())) {
                String paramId = logic.getParamId();
                String value = thresholdHiviewCommon.getSystemParamMap().get(paramId).getValue();
                List<String> setList = logic.getSetList();
                if (!isCheckSet(value, setList)) {
                    break;
                }
            }
            i++;
        }
        if (i == logicList.size()) {
            List<PerformanceCommon.Threshold> thresholdList = thresholdItem.getThresholdList();
            for (PerformanceCommon.Threshold threshold : thresholdList) {
                String thresholdId = threshold.getId();
                // Each threshold id must already have a Param in the threshold map; the value is
                // written into that existing Param.
                Param param = thresholdHiviewCommon.getThresholdMap().get(thresholdId);
                param.setValue(threshold.getValue());
            }
            isSetValue = true;
        }
        return isSetValue;
    }

    /**
     * Uses the first PerformanceCommon whose name matches. Returns an empty string for null
     * arguments or when no part matches. The id must exist in the matching part's threshold map.
     */
    public String getThresholdValue(String thresHoldId, String thresHoldName) {
        if (thresHoldId == null || thresHoldName == null) {
            return "";
        }
        String returnValue;
        PerformanceCommon performanceCommon = null;
        List<PerformanceCommon> thresholdHiviewList = this.mCombineCommon.getThresholdHiviewList();
        for (PerformanceCommon thresholdHiview : thresholdHiviewList) {
            if (thresHoldName.equals(thresholdHiview.getName())) {
                performanceCommon = thresholdHiview;
                break;
            }
        }
        if (performanceCommon != null) {
            returnValue = performanceCommon.getThresholdMap().get(thresHoldId).getValue();
        } else {
            returnValue = "";
        }
        return returnValue;
    }

    /**
     * Same lookup as getThresholdValue, but reads the system param map, which holds the values
     * written by updatePerformanceCommon.
     */
    public String getSystemValue(String systemId, String thresholdName) {
        if (systemId == null || thresholdName == null) {
            return "";
        }
        String returnValue;
        PerformanceCommon performanceCommon = null;
        List<PerformanceCommon> thresholdHiviewList = this.mCombineCommon.getThresholdHiviewList();
        for (PerformanceCommon thresholdCommon : thresholdHiviewList) {
            if (thresholdName.equals(thresholdCommon.getName())) {
                performanceCommon = thresholdCommon;
                break;
            }
        }
        if (performanceCommon != null) {
            returnValue = performanceCommon.getSystemParamMap().get(systemId).getValue();
        } else {
            returnValue = "";
        }
        return returnValue;
    }

    /**
     * Returns false for a null list; otherwise returns true if any element equals systemValue, so
     * "b" against [a, b] gives true. Elements must be non-null.
     */
    private boolean isCheckSet(String systemValue, List<String> valueList) {
        boolean isCheckResult = false;
        if (valueList == null) {
            return isCheckResult;
        }
        for (String value : valueList) {
            if (value.equals(systemValue)) {
                isCheckResult = true;
            }
        }
        return isCheckResult;
    }

    /**
     * mCombineCommon is read before the null checks, so it must be non-null even when the name is
     * null.
     */
    public boolean isHasThresholdCommonPart(String thresHoldName) {
        boolean hasResult = false;
        List<PerformanceCommon> thresholdHiviewList = this.mCombineCommon.getThresholdHiviewList();
        if (thresHoldName == null) {
            return false;
        }
        if (thresholdHiviewList == null) {
            return false;
        }
        for (PerformanceCommon thresholdCommon : thresholdHiviewList) {
            if (thresHoldName.equals(thresholdCommon.getName())) {
                return true;
            }
        }
        return hasResult;
    }

    /**
     * Returns empty for a null name, a missing combined part or a missing list. Null entries are
     * skipped, and the first entry whose name matches is returned.
     */
    public Optional<DefDbTableCommon> getDefDbCommonPart(String defDbCommonName) {
        if (defDbCommonName == null) {
            return Optional.empty();
        }
        if (this.mCombineCommon == null) {
            return Optional.empty();
        }
        List<DefDbTableCommon> dbTableCommonList =
                this.mCombineCommon.getDefDbTableCommonList();
        if (dbTableCommonList == null) {
            return Optional.empty();
        }
        Iterator<DefDbTableCommon> dbTableCommonIterator = dbTableCommonList.iterator();
        DefDbTableCommon dbTableCommon = null;
        while (dbTableCommonIterator.hasNext()) {
            DefDbTableCommon target = dbTableCommonIterator.next();
            if (target != null) {
            } else {
                continue;
            }
            String name = target.getName();
            if (defDbCommonName.equals(name)) {
                dbTableCommon = target;
                break;
            }
        }
        return Optional.ofNullable(dbTableCommon);
    }

    /**
     * Holds the threshold common parts and the database table common parts
     */
    public static class CombineCommonPart {
        private List<PerformanceCommon> mThresholdHiviewList;
        private List<DefDbTableCommon> mDefDbTableCommonList;

        public List<PerformanceCommon> getThresholdHiviewList() {
            return this.mThresholdHiviewList;
        }

        public void setThresholdHiviewList(List<PerformanceCommon> thresholdHiviewList) {
            this.mThresholdHiviewList = thresholdHiviewList;
        }

        public List<DefDbTableCommon> getDefDbTableCommonList() {
            return this.mDefDbTableCommonList;
        }

        public void setDefDbTableCommonList(List<DefDbTableCommon> dbTableCommonList) {
            this.mDefDbTableCommonList = dbTableCommonList;
        }
    }
}
