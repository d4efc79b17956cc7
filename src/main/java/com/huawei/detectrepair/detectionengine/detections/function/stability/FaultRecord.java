/*
 * Holds one fault's settings, parsed from its user-defined JSON, and its scoring state.
 * initFaultRecord fills the fields from the JSON, then loads timestamps through FaultTimesList,
 * and for non-ANR types sets the count to the number of timestamps. Other callers later set the
 * result, type, repaired flag, upload flag and suggestion id. The nested AnrFaultInfo groups one
 * app's ANR timestamps under a key built from the fault id, package, version and front/background
 * value.
 */
package com.huawei.detectrepair.detectionengine.detections.function.stability;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.saveresult.parameter.items.FaultTreeNode;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the result of the detection of stability
 */
public class FaultRecord {
    private static final String TAG = "FaultRecord";
    private static final String EVENT_ID = "Eventid";
    private static final String ATTRIBUTE = "MICATTRIBUTE";
    private static final String CORRELATION = "CorrelationID";
    private static final String WEIGHT = "Weight";
    private static final String TYPE = "Type";
    private static final String PARAM = "Param";
    private static final String REMIND = "REMIND";
    private static final String EXCLUSION = "EXCLUSION";
    private static final String FAULT_THRESHOLD = "FAULTTHRESHOLD";
    private static final String ANR = "ANR";
    private static final String CORE_APP_ANR = "CoreAPP_ANR";
    private static final String COMMON_APP_ANR = "CommonApp_ANR";
    private static final int COLLECTION_INIT_SIZE = 20;
    private static final int IS_SHOULD_REMIND = 1;

    /**
     * Insertion-ordered per-ANR-app info; it is package-visible and can be replaced wholesale
     * through setAnrFaultInfoMap.
     */
    Map<String, AnrFaultInfo> mAnrFaultInfoMap = new LinkedHashMap<>(COLLECTION_INIT_SIZE);

    private String mFaultId;
    private String mSuggestionId;
    private List<String> mRepairIds;
    private double mResult;
    private String mCorrelationId;
    private double mWeight;
    /**
     * Starts at 1 and is replaced by the timestamp count only for non-ANR records whose lookup
     * returns a list.
     */
    private int mFaultTimes;
    private int mEventId;
    /**
     * Starts as "0"; the value "-1" makes isHardwareFault true and changes how
     * DetectAlgorithmResult sorts and picks records.
     */
    private String mAttribute;
    private boolean mIsRepairedFlag;
    private String mEventType;
    private boolean mIsContinuity = false;
    private boolean mIsUpload = false;
    /**
     * Defaults to 1 when the JSON has no FAULTTHRESHOLD key.
     */
    private int mFaultThreshold = 1;
    private List<FaultTreeNode> mFaultTreeNodeList;
    private String mIsRemind;
    private String mExclusion;
    private String mCompareName;
    private int mFaultType;
    private boolean mIsHardwareFromDb;

    /**
     * initFaultRecord replaces this list with the one from FaultTimesList, which can be null, so
     * users of getTimeList must allow for null.
     */
    private List<Long> mTimeStampList = new ArrayList<>(COLLECTION_INIT_SIZE);

    /**
     * create a fault record
     *
     * @param faultId
     *            String
     */
    public FaultRecord(String faultId) {
        this.mFaultId = faultId;
        mResult = 0.0;
        mFaultTimes = 1;
        mAttribute = "0";
        mIsRepairedFlag = false;
        mEventType = "";
    }

    /**
     * return event id
     *
     * @return int
     */
    public int getEventId() {
        return mEventId;
    }

    /**
     * set event id
     *
     * @param eventId
     *            int
     */
    public void setEventId(int eventId) {
        this.mEventId = eventId;
    }

    /**
     * return faultTimes
     *
     * @return int
     */
    public int getCount() {
        return mFaultTimes;
    }

    /**
     * set faultTimes
     *
     * @param faultTimes
     *            int
     */
    public void setCount(int faultTimes) {
        this.mFaultTimes = faultTimes;
    }

    /**
     * return result
     *
     * @return double
     */
    public double getResult() {
        return mResult;
    }

    /**
     * set result
     *
     * @param mResult
     *            double
     */
    public void setResult(double mResult) {
        this.mResult = mResult;
    }

    public void setHardwareFromDb(boolean fromDb) {
        mIsHardwareFromDb = fromDb;
    }

    public boolean isHardwareFromDb() {
        return mIsHardwareFromDb;
    }

    public String getAttribute() {
        return mAttribute;
    }

    public void setAttribute(String attribute) {
        this.mAttribute = attribute;
    }

    public void setFaultType(int faultType) {
        mFaultType = faultType;
    }

    public int getFaultType() {
        return mFaultType;
    }

    /**
     * set whether the fault has been repaired
     *
     * @param flag
     *            flag
     */
    public void setRepairedFlag(boolean flag) {
        mIsRepairedFlag = flag;
    }

    /**
     * @param advIds
     *            List
     */
    public void setSuggestionId(List<String> advIds) {
        // Type 0 ignores the list and picks one of two fixed ids by the repaired flag, so
        // setRepairedFlag must be called first.
        if (mFaultType == 0) {
            if (mIsRepairedFlag) {
                mSuggestionId = "501000000";
            } else {
                mSuggestionId = "501000001";
            }
            return;
        }
        // A list that NullUtil reports as null leaves the previous suggestion id unchanged.
        if (NullUtil.isNull(advIds)) {
            Log.e(TAG, "setSuggestionId : advList is null");
            return;
        }
        // With two or more ids, types 1 and 2 take the first and types 3 to 5 take the second, so
        // type 4 with ["a","b"] gives "b". Other types leave the id unchanged, while a single-id
        // list always gives that id.
        if (advIds.size() > 1) {
            switch (mFaultType) {
                case 1:
                case 2:
                    mSuggestionId = advIds.get(0);
                    break;
                case 3:
                case 4:
                case 5:
                    mSuggestionId = advIds.get(1);
                    break;
                default:
                    Log.i(TAG, "nothing be cased");
                    break;
            }
        } else {
            mSuggestionId = advIds.get(0);
        }
    }

    /**
     * @param advId
     *            advId
     */
    public void setSuggestionId(String advId) {
        mSuggestionId = advId;
    }

    public String getCorrelationModule() {
        return mCorrelationId;
    }

    public double getWeight() {
        return mWeight;
    }

    public List<Long> getTimeList() {
        return mTimeStampList;
    }

    /**
     * set Time List
     *
     * @param list
     *            List
     */
    public void setTimeList(List<Long> list) {
        this.mTimeStampList = list;
    }

    public String getFaultId() {
        return mFaultId;
    }

    /**
     * set fault id
     *
     * @param faultId
     *            faultId
     */
    public void setFaultId(String faultId) {
        this.mFaultId = faultId;
    }

    /**
     * @return the solution id
     */
    public String getSuggestionId() {
        return mSuggestionId;
    }

    public List<String> getRepairId() {
        return mRepairIds;
    }

    public void setRepairId(List<String> repairIds) {
        this.mRepairIds = repairIds;
    }

    /**
     * @param userDefined
     *            get from fta result
     * @param context
     *            Context
     */
    public void initFaultRecord(String userDefined, Context context) {
        // Empty input keeps the constructor defaults: event id 0, attribute "0", count 1, and an
        // empty timestamp list.
        if (TextUtils.isEmpty(userDefined)) {
            Log.e(TAG, "userDefined is empty or null!");
            return;
        }
        // When parsing fails partway, fields already read keep their new values, and timestamps
        // are not loaded.
        if (!parseUserDefined(userDefined)) {
            Log.e(TAG, "parseUserDefined fail!");
            return;
        }
        FaultTimesList faultTimesList = new FaultTimesList(context);
        // The timestamp lookup is given this record before the query, and it is queried by the
        // parsed event id and Param value.
        faultTimesList.setFaultRecord(this);
        mTimeStampList = faultTimesList.getFaultTimesList(mEventId, mCompareName);
        // ANR types keep their count as it was, and so does a null list.
        if (mTimeStampList != null && !isAnr()) {
            mFaultTimes = mTimeStampList.size();
        }
    }

    private boolean parseUserDefined(String userDefined) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(userDefined);
            // Each key is optional and a missing one keeps its default; a value that cannot be
            // read as the requested type throws JSONException, which makes the whole parse return
            // false.
            if (jsonObject.has(EVENT_ID)) {
                this.mEventId = jsonObject.getInt(EVENT_ID);
            }
            if (jsonObject.has(ATTRIBUTE)) {
                this.mAttribute = jsonObject.getString(ATTRIBUTE);
            }
            if (jsonObject.has(WEIGHT)) {
                this.mWeight = jsonObject.getDouble(WEIGHT);
            }
            if (jsonObject.has(PARAM)) {
                this.mCompareName = jsonObject.getString(PARAM);
            }
            if (jsonObject.has(CORRELATION)) {
                this.mCorrelationId = jsonObject.getString(CORRELATION);
            }
            if (jsonObject.has(REMIND)) {
                this.mIsRemind = jsonObject.getString(REMIND);
            }
            if (jsonObject.has(EXCLUSION)) {
                this.mExclusion = jsonObject.getString(EXCLUSION);
            }
            if (jsonObject.has(TYPE)) {
                this.mEventType = jsonObject.getString(TYPE);
            }
            if (jsonObject.has(FAULT_THRESHOLD)) {
                mFaultThreshold = jsonObject.getInt(FAULT_THRESHOLD);
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "json error.");
            return false;
        }
        return true;
    }

    public boolean isContinuity() {
        return mIsContinuity;
    }

    public void setContinuity(boolean continuity) {
        this.mIsContinuity = continuity;
    }

    public String getEventType() {
        return mEventType;
    }

    public int getFaultThreshold() {
        return mFaultThreshold;
    }

    public boolean isAnr() {
        // Matches, ignoring case, any of three ANR type names; a Type that NullUtil reports as
        // null is not ANR.
        if (NullUtil.isNull(mEventType)) {
            return false;
        }
        return mEventType.equalsIgnoreCase(ANR) || mEventType.equalsIgnoreCase(CORE_APP_ANR) || mEventType.equalsIgnoreCase(COMMON_APP_ANR);
    }

    public boolean isUpload() {
        return mIsUpload;
    }

    public void setUpload(boolean isUpload) {
        this.mIsUpload = isUpload;
    }

    public Map<String, AnrFaultInfo> getAnrFaultRecordMap() {
        return mAnrFaultInfoMap;
    }

    public void setAnrFaultInfoMap(Map<String, AnrFaultInfo> map) {
        this.mAnrFaultInfoMap = map;
    }

    public AnrFaultInfo getAnrFaultInfoInstance() {
        return new AnrFaultInfo(mFaultId);
    }

    /**
     * True only when REMIND parses to exactly 1; a missing or non-numeric value gives false.
     */
    public boolean isRemind() {
        if (NullUtil.isNull(mIsRemind)) {
            return false;
        }

        try {
            return Integer.parseInt(mIsRemind) == IS_SHOULD_REMIND;
        } catch (NumberFormatException numberFormatException) {
            Log.e(TAG, "int parse exception");
            return false;
        }
    }

    /**
     * Needs setFaultTreeNodeList to be called first when EXCLUSION is set; it returns true if any
     * node name equals the EXCLUSION value.
     */
    public boolean isHasExclusionRule() {
        if (NullUtil.isNull(mExclusion)) {
            return false;
        }
        boolean isContain = false;
        for (FaultTreeNode node : mFaultTreeNodeList) {
            if (mExclusion.equals(node.getName())) {
                isContain = true;
            }
        }
        return isContain;
    }

    /**
     * Hardware means either flagged from the database or attribute "-1"; calling this after
     * setAttribute(null) throws.
     */
    public boolean isHardwareFault() {
        return mIsHardwareFromDb || mAttribute.equals("-1");
    }

    public void setFaultTreeNodeList(List<FaultTreeNode> list) {
        this.mFaultTreeNodeList = list;
    }

    /**
     * One app's ANR occurrences for a fault; getKey separates apps by fault, package, version and
     * front/background value.
     */
    static class AnrFaultInfo {
        private List<Long> mAnrTimeStampList = new ArrayList<>(COLLECTION_INIT_SIZE);
        private String mFaultIdOfAnr;
        private String mPackageName;
        private String mVersionName;
        private String mFrontBg;
        private String mReason;

        AnrFaultInfo(String faultId) {
            mFaultIdOfAnr = faultId;
        }

        public String getmFaultIdOfAnr() {
            return mFaultIdOfAnr;
        }

        public String getReason() {
            return mReason;
        }

        public void setReason(String reason) {
            this.mReason = reason;
        }

        public void setPackageName(String packageName) {
            this.mPackageName = packageName;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public String getVersionName() {
            return mVersionName;
        }

        public void setVersionName(String versionName) {
            this.mVersionName = versionName;
        }

        public String getFrontBgApp() {
            return mFrontBg;
        }

        public void setFrontBgApp(String frontBg) {
            this.mFrontBg = frontBg;
        }

        public List<Long> getTimeList() {
            return mAnrTimeStampList;
        }

        public void setTimeList(List<Long> list) {
            this.mAnrTimeStampList = list;
        }

        public void addTime(long time) {
            mAnrTimeStampList.add(time);
        }

        /**
         * Counts as effective only when package, version and front/background value are all
         * present.
         */
        public boolean isEffectiveApp() {
            return !NullUtil.isNull(mPackageName) && !NullUtil.isNull(mVersionName) && !NullUtil.isNull(mFrontBg);
        }

        public boolean isHaveFrontBg() {
            return !NullUtil.isNull(mFrontBg);
        }

        /**
         * Joins the four fields with "-", so fault "F", package "p", version "1" and value "fg"
         * give "F-p-1-fg"; a null field appears as the text "null".
         */
        public String getKey() {
            StringBuffer stringBuffer = new StringBuffer(COLLECTION_INIT_SIZE);
            stringBuffer.append(mFaultIdOfAnr).append("-").append(mPackageName).append("-").append(mVersionName)
                    .append("-").append(mFrontBg);
            return stringBuffer.toString();
        }
    }
}
