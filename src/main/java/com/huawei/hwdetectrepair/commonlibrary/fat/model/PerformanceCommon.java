/*
 * Models one performance sub-item: a name, platform and type, two string-keyed Param maps, a list
 * of threshold items and a list of data items. The nested classes hold the parts. ThresholdItem
 * keeps a list of Logic conditions next to a list of Threshold id/value pairs. HiviewDataItem
 * keeps its alarm id bounds as raw strings that are parsed to int each time they are read.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;
import java.util.Map;

/**
 * Performancecommon 性能子项
 */
public class PerformanceCommon {

    private String mName;

    private String mPlatform;

    private String mType;

    private Map<String, Param> mSystemParaMap;

    private Map<String, Param> mThreshldMap;

    private List<ThresholdItem> mThreshldItemList;

    private List<HiviewDataItem> mHiviewDataList;


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }


    /**
     * The platform is write-only here; no getter exposes it.
     */
    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public Map<String, Param> getSystemParamMap() {
        return mSystemParaMap;
    }

    public void setSystemParamMap(Map<String, Param> systemParamMap) {
        this.mSystemParaMap = systemParamMap;
    }

    public Map<String, Param> getThresholdMap() {
        return mThreshldMap;
    }

    public void setThresholdMap(Map<String, Param> thresholdMap) {
        this.mThreshldMap = thresholdMap;
    }

    public List<ThresholdItem> getThresholdItemList() {
        return mThreshldItemList;
    }

    public void setThresholdItemList(List<ThresholdItem> thresholdItemList) {
        this.mThreshldItemList = thresholdItemList;
    }

    public List<HiviewDataItem> getHiviewDataList() {
        return mHiviewDataList;
    }

    public void setHiviewDataList(List<HiviewDataItem> hiviewDataList) {
        this.mHiviewDataList = hiviewDataList;
    }


    /**
     * One threshold entry: a type, a list of Logic conditions with the type of those conditions,
     * and a list of Threshold id/value pairs.
     */
    public static class ThresholdItem {

        /**
         * type 阈值项类型
         * conditiontype 阈值项条件的类型
         */
        private String type;
        private String conditiontype;
        private List<Logic> conditionlist;
        private List<Threshold> thresholdlist;


        /**
         * Only the setter exists for conditiontype, so the stored value cannot be read back
         * through this class.
         */
        public void setConditionType(String conditiontype) {
            this.conditiontype = conditiontype;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }


        public List<Logic> getConditionList() {
            return conditionlist;
        }

        public void setConditionList(List<Logic> conditionlist) {
            this.conditionlist = conditionlist;
        }

        public List<Threshold> getThresholdList() {
            return thresholdlist;
        }

        public void setThresholdList(List<Threshold> thresholdlist) {
            this.thresholdlist = thresholdlist;
        }
    }


    /**
     * Stores alarm id bounds as text and converts them on each getter call, so a bad value turns
     * into 0 when read rather than failing when set.
     */
    public static class HiviewDataItem {
        /**
         * type 数据项导入的解析方式
         */
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getAlarmIdMin() {
            return parseAlarmId(AlarmID_min);
        }

        public void setAlarmIdMin(String alarmID_min) {
            AlarmID_min = alarmID_min;
        }

        public int getAlarmIdMax() {
            return parseAlarmId(AlarmID_max);
        }

        public void setAlarmIdMax(String alarmID_max) {
            AlarmID_max = alarmID_max;
        }

        /**
         * An empty or non-numeric id reads as 0.
         */
        private static int parseAlarmId(String alarmId) {
            // Null, empty, non-numeric and out-of-int-range input all give 0, and surrounding
            // whitespace is trimmed first, e.g. " 42 " gives 42 and "4x" gives 0. A
            // whitespace-only string passes the isEmpty check, trims to empty and also ends at 0
            // through the exception.
            try {
                return alarmId == null || alarmId.isEmpty() ? 0 : Integer.parseInt(alarmId.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Raw text for both bounds; nothing here checks that min is not greater than max.
         */
        private String AlarmID_min; // 关联的最小门限值
        private String AlarmID_max; // 关联的最大门限值

        // 参数map
        private Map<String, Param> parammap;

        public Map<String, Param> getParamMap() {
            return parammap;
        }

        public void setParamMap(Map<String, Param> parammap) {
            this.parammap = parammap;
        }
    }


    /**
     * Pairs a condition id with its threshold value, both kept as strings, so any numeric
     * conversion happens where they are used.
     */
    public static class Threshold {
        // 阈值条件对应的id
        private String id;
        // 阈值值
        private String value;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }


}
