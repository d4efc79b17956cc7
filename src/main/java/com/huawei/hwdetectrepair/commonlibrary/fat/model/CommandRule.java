/*
 * Describes a command rule and reports its type through COMMAND_RULE. It names a common part by
 * domain and name, holds a map of query return parameters, and points to an analysis method and a
 * reference definition database. AnalysisMethod wraps one SqlItem, and the SqlItem carries the SQL
 * script text, a check time, OR-logic conditions and two lists of parameter ids. ReferenceDefDb
 * stores its definition number as a string and parses it only on read, through getDefDbNum. All of
 * these are plain holders whose fields are filled through setters and read by other code.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat.model;

import com.huawei.hwdetectrepair.commonlibrary.Log;

import java.util.List;
import java.util.Map;

/**
 * The Command rule entity class.
 */
public class CommandRule extends Rule {
    private static final String COMMAND_RULE = "CommandRule";
    /**
     * Stored as plain strings, with no validation here.
     */
    private String mCommonPartDomain;
    private String mCommonPartName;
    /**
     * Keyed by string and held by reference, so changes a caller makes to the map are seen through
     * this rule.
     */
    private Map<String, Param> mQueryReturnParamMap;
    private AnalysisMethod mMethod;
    private ReferenceDefDb mReferenceDefDb;

    public String getCommonPartDomain() {
        return this.mCommonPartDomain;
    }

    public void setCommonPartDomain(String commonPartDomain) {
        this.mCommonPartDomain = commonPartDomain;
    }

    public String getCommonPartName() {
        return this.mCommonPartName;
    }

    public void setCommonPartName(String commonPartName) {
        this.mCommonPartName = commonPartName;
    }

    public Map<String, Param> getQueryReturnParamMap() {
        return this.mQueryReturnParamMap;
    }

    public void setQueryReturnParamMap(Map<String, Param> queryReturnParamMap) {
        this.mQueryReturnParamMap = queryReturnParamMap;
    }

    public AnalysisMethod getMethod() {
        return this.mMethod;
    }

    public void setMethod(AnalysisMethod method) {
        this.mMethod = method;
    }

    public ReferenceDefDb getReferenceDefDb() {
        return this.mReferenceDefDb;
    }

    /**
     * Reference definition database class
     */
    public static class ReferenceDefDb {
        private static final String TAG = "ReferenceDefDb";
        private String mType;
        private String mDefDbDomain;
        private String mDffDbName;
        private String mDefDbNum;

        public String getType() {
            return this.mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public String getDefDbDomain() {
            return this.mDefDbDomain;
        }

        public void setDefDbDomain(String defDbDomain) {
            this.mDefDbDomain = defDbDomain;
        }

        public String getDffDbName() {
            return this.mDffDbName;
        }

        public void setDffDbName(String dffDbName) {
            this.mDffDbName = dffDbName;
        }

        /**
         * Returns Integer.MAX_VALUE after logging when the stored text is null or not an integer.
         * For example, "5" gives 5 while "five" gives Integer.MAX_VALUE. A caller comparing
         * against this value sees the largest int instead of an error.
         */
        public int getDefDbNum() {
            int returnValue = Integer.MAX_VALUE;
            try {
                returnValue = Integer.parseInt(this.mDefDbNum);
            } catch (NumberFormatException e) {
                Log.e(TAG, returnValue + "is illegal!");
            }
            return returnValue;
        }

        public void setDefDbNum(String defDbNum) {
            this.mDefDbNum = defDbNum;
        }
    }

    public void setReferenceDefDb(ReferenceDefDb referenceDefDb) {
        this.mReferenceDefDb = referenceDefDb;
    }

    @Override
    public String getRuleType() {
        return COMMAND_RULE;
    }

    /**
     * Analysis method class
     */
    public static class AnalysisMethod {
        private String mType;
        private SqlItem mSqlItem;

        public String getType() {
            return this.mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public SqlItem getSqlItem() {
            return this.mSqlItem;
        }

        public void setSqlItem(SqlItem sqlItem) {
            this.mSqlItem = sqlItem;
        }
    }

    /**
     * Sql item class
     */
    public static class SqlItem {
        private String mType;
        private String mSqlScript;
        private TimeSet mCheckTime;
        /**
         * Defaults to "1" until setDetectBeginFlag replaces it, the same default as in
         * AlarmRule.AlarmItem.
         */
        private String mDetectBeginFlag = "1";
        private List<OrLogic> mConditionList;
        /**
         * Both id lists are held by reference and stay null until their setters are called.
         */
        private List<String> mNorTimeParamIdList;
        private List<String> mNormalizeParamIdList;

        public String getType() {
            return this.mType;
        }

        public void setType(String type) {
            this.mType = type;
        }

        public String getSqlScript() {
            return this.mSqlScript;
        }

        public void setSqlScript(String sqlScript) {
            this.mSqlScript = sqlScript;
        }

        public TimeSet getCheckTime() {
            return this.mCheckTime;
        }

        public void setCheckTime(TimeSet checkTime) {
            this.mCheckTime = checkTime;
        }

        public String getDetectBeginFlag() {
            return this.mDetectBeginFlag;
        }

        public void setDetectBeginFlag(String detectBeginFlag) {
            this.mDetectBeginFlag = detectBeginFlag;
        }

        public List<OrLogic> getConditionList() {
            return this.mConditionList;
        }

        public void setConditionList(List<OrLogic> conditionList) {
            this.mConditionList = conditionList;
        }

        public List<String> getNorTimeParamIdList() {
            return this.mNorTimeParamIdList;
        }

        public void setNorTimeParamIdList(List<String> norTimeParamIdList) {
            this.mNorTimeParamIdList = norTimeParamIdList;
        }

        public List<String> getNormalizeParamIdList() {
            return this.mNormalizeParamIdList;
        }

        public void setNormalizeParamIdList(List<String> normalizeParamIdList) {
            this.mNormalizeParamIdList = normalizeParamIdList;
        }
    }
}
