package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import java.util.List;
import java.util.Map;

/**
 * Performancecommon 性能子项
 */
public class Performancecommon {

    private String mName;

    private String mPlatform;

    private String mType;

    /**
     * Keyed by parameter id, which Logic.getParam_ID refers to. Commonpart also writes into it by
     * each Param's own key.
     */
    private Map<String, Param> mSystemParaMap;

    /**
     * Keyed by threshold id. Every threshold.id in a matching ThresholdItem must already be
     * present here.
     */
    private Map<String, Param> mThreshldMap;

    private List<ThresholdItem> mThreshldItemList;

    private List<hiviewdataitem> mHiviewDataList;


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }


    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public Map<String, Param> getSystemparamap() {
        return mSystemParaMap;
    }

    public void setSystemparamap(Map<String, Param> systemparamap) {
        this.mSystemParaMap = systemparamap;
    }

    public Map<String, Param> getThreshldmmap() {
        return mThreshldMap;
    }

    public void setThreshldmmap(Map<String, Param> threshldmmap) {
        this.mThreshldMap = threshldmmap;
    }

    public List<ThresholdItem> getThreshlditemlist() {
        return mThreshldItemList;
    }

    public void setThreshlditemlist(List<ThresholdItem> threshlditemlist) {
        this.mThreshldItemList = threshlditemlist;
    }

    public List<hiviewdataitem> getHiviewdataList() {
        return mHiviewDataList;
    }

    public void setHiviewdataList(List<hiviewdataitem> hiviewdataList) {
        this.mHiviewDataList = hiviewdataList;
    }


    /**
     * A set of threshold values applied only when all its conditions match the system parameters.
     */
    public static class ThresholdItem {

        /**
         * type 阈值项类型
         * conditiontype 阈值项条件的类型
         */
        private String type;
        private String conditiontype;
        private List<Logic> conditionlist;
        private List<threshold> thresholdlist;


        public void setConditiontype(String conditiontype) {
            this.conditiontype = conditiontype;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }


        public List<Logic> getConditionlist() {
            return conditionlist;
        }

        public void setConditionlist(List<Logic> conditionlist) {
            this.conditionlist = conditionlist;
        }

        public List<threshold> getThresholdlist() {
            return thresholdlist;
        }

        public void setThresholdlist(List<threshold> thresholdlist) {
            this.thresholdlist = thresholdlist;
        }
    }


    /**
     * One data item; its alarm ids link it to the minimum and maximum threshold, and its
     * parameters sit in parammap.
     */
    public static class hiviewdataitem {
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

        public String getAlarmID_min() {
            return AlarmID_min;
        }

        public void setAlarmID_min(String alarmID_min) {
            AlarmID_min = alarmID_min;
        }

        public String getAlarmID_max() {
            return AlarmID_max;
        }

        public void setAlarmID_max(String alarmID_max) {
            AlarmID_max = alarmID_max;
        }

        private String AlarmID_min; // 关联的最小门限值
        private String AlarmID_max; // 关联的最大门限值

        // 参数map
        private Map<String, Param> parammap;

        public Map<String, Param> getParammap() {
            return parammap;
        }

        public void setParammap(Map<String, Param> parammap) {
            this.parammap = parammap;
        }
    }


    /**
     * A threshold id and value, copied into the threshold map when its ThresholdItem matches.
     */
    public static class threshold {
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
