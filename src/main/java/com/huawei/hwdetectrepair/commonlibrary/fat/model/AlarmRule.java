/*
 * Describes an alarm-based rule as a list of AlarmItem entries and reports its rule type through
 * ALARM_RULE. Each AlarmItem keeps its lower and upper alarm id bounds as strings and converts
 * them to int only when read, through parseAlarmIdToInt, so a bad bound shows up as 0 when it is
 * read rather than when it is set. Items also carry three TimeSet values, a Param map, a list of
 * OrLogic conditions, a result flag and a detect begin flag, all held as plain fields with
 * setters.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.List;
import java.util.Map;

/**
 * The Alarm rule class
 */
public class AlarmRule extends Rule {
    private static final String ALARM_RULE = "AlarmRule";
    private List<AlarmItem> mAlarms;

    public List<AlarmItem> getAlarms() {
        return this.mAlarms;
    }

    public void setAlarms(List<AlarmItem> alarms) {
        this.mAlarms = alarms;
    }

    @Override
    public String getRuleType() {
        return ALARM_RULE;
    }

    /**
     * Alarm item class
     */
    public static class AlarmItem {
        private static final String EMPTY_STRING = "";
        private static final String TAG = "AlarmItem";
        /**
         * Starts false and changes only through setResult; nothing in this class computes it.
         */
        private boolean mIsResult = false;
        private String mType;
        private String mAlarmIdMin;
        private String mAlarmIdMax;
        private TimeSet mDailyTime;
        private TimeSet mDurationTime;
        private TimeSet mLatestTime;
        private Map<String, Param> mParamMap;
        private List<OrLogic> mConditionList;
        /**
         * Defaults to "1" until setDetectBeginFlag replaces it.
         */
        private String mDetectBeginFlag = "1";

        public String getType() {
            return this.mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        /**
         * Parses the stored lower bound again on every call, so a later setAlarmIdMin takes effect
         * at once; see parseAlarmIdToInt for the 0 fallback.
         */
        public int getAlarmIdMin() {
            return parseAlarmIdToInt(mAlarmIdMin);
        }

        public boolean getResult() {
            return this.mIsResult;
        }

        public void setResult(boolean result) {
            this.mIsResult = result;
        }

        public void setAlarmIdMin(String alarmIdMin) {
            this.mAlarmIdMin = alarmIdMin;
        }

        public int getAlarmIdMax() {
            return parseAlarmIdToInt(mAlarmIdMax);
        }

        public void setAlarmIdMax(String alarmIdMax) {
            this.mAlarmIdMax = alarmIdMax;
        }

        public TimeSet getDurationTime() {
            return this.mDurationTime;
        }

        public void setDurationTime(TimeSet durationTime) {
            this.mDurationTime = durationTime;
        }

        public TimeSet getDailyTime() {
            return this.mDailyTime;
        }

        public void setDailyTime(TimeSet dailyTime) {
            this.mDailyTime = dailyTime;
        }

        public TimeSet getLatestTime() {
            return this.mLatestTime;
        }

        public void setLatestTime(TimeSet latestTime) {
            this.mLatestTime = latestTime;
        }

        public Map<String, Param> getParamMap() {
            return this.mParamMap;
        }

        public void setParamMap(Map<String, Param> paramMap) {
            this.mParamMap = paramMap;
        }

        public List<OrLogic> getConditionList() {
            return this.mConditionList;
        }

        public void setConditionList(List<OrLogic> conditionList) {
            this.mConditionList = conditionList;
        }

        public String getDetectBeginFlag() {
            return this.mDetectBeginFlag;
        }

        public void setDetectBeginFlag(String detectBeginFlag) {
            this.mDetectBeginFlag = detectBeginFlag;
        }

        /**
         * Returns 0 without parsing when the id equals EMPTY_STRING. It also returns 0 after
         * logging when Integer.parseInt throws, which covers a null id and text such as "12a". A
         * valid id such as "1001" gives 1001. Because 0 is both the fallback and a legal parse
         * result, a caller cannot tell an unparseable bound from an id of "0".
         */
        private int parseAlarmIdToInt(String alarmId) {
            int returnValue = 0;
            try {
                if (EMPTY_STRING.equals(alarmId)) {
                    return returnValue;
                }
                returnValue = Integer.parseInt(alarmId);
            } catch (NumberFormatException e) {
                Log.e(TAG, alarmId + "is not a number");
            }
            return returnValue;
        }
    }
}
