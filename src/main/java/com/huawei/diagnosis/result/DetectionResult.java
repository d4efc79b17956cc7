package com.huawei.diagnosis.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of one detection task, including counts, free text, plugin identity and the repair
 * advices it produced. The setters store any value without checking it.
 */
public class DetectionResult {

    /**
     * The string fields start as empty strings, not null, so readers get null only if a setter was
     * given null.
     */
    private String mTaskName = "";

    private String mStatus = "";

    /**
     * Both counts start at 0. Nothing here requires the fail count to stay at or below the test
     * count.
     */
    private int mTestTimes = 0;

    private int mFailTimes = 0;

    private String mExtraString = "";

    /**
     * Created empty in the constructor. The getter returns this same list, so callers add advices
     * to it directly.
     */
    private List<RepairAdvice> mRepairAdvices;

    private String mPluginName = "";

    private String mPluginVersion = "";

    /**
     * Only the list's starting capacity; it places no limit on how many advices can be added.
     */
    private static final int LIST_INI_SIZE = 10;

    /**
     * constructor of DetectionResult
     */
    public DetectionResult() {
        // Pre-sizing only avoids early regrowth; the list begins with zero entries.
        mRepairAdvices = new ArrayList<>(LIST_INI_SIZE);
    }

    /**
     * get TaskName
     *
     * @return String
     */
    public String getTaskName() {
        return mTaskName;
    }

    /**
     * set TaskName
     *
     * @param taskName taskName    void
     */
    public void setTaskName(String taskName) {
        this.mTaskName = taskName;
    }

    /**
     * get Status
     *
     * @return String
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * set Status
     *
     * @param status status     void
     */
    public void setStatus(String status) {
        this.mStatus = status;
    }

    /**
     * get TestTimes
     *
     * @return int
     */
    public int getTestTimes() {
        return mTestTimes;
    }

    /**
     * set TestTimes
     *
     * @param testTimes testTimes    void
     */
    public void setTestTimes(int testTimes) {
        this.mTestTimes = testTimes;
    }

    /**
     * get FailTimes
     *
     * @return int
     */
    public int getFailTimes() {
        return mFailTimes;
    }

    /**
     * set FailTimes
     *
     * @param failTimes failTimes    void
     */
    public void setFailTimes(int failTimes) {
        this.mFailTimes = failTimes;
    }

    /**
     * get ExtraString
     *
     * @return String
     */
    public String getExtraString() {
        return mExtraString;
    }

    /**
     * set ExtraString
     *
     * @param extraString extraString    void
     */
    public void setExtraString(String extraString) {
        this.mExtraString = extraString;
    }

    /**
     * get RepairAdvices
     *
     * @return List RepairAdvices
     */
    public List<RepairAdvice> getRepairAdvices() {
        return mRepairAdvices;
    }

    /**
     * set RepairAdvices
     *
     * @param repairAdvices repairAdvices    void
     */
    public void setRepairAdvices(List<RepairAdvice> repairAdvices) {
        // Replaces the list reference without copying it, so later changes to the passed list are
        // visible here. A null argument leaves the result with no list.
        this.mRepairAdvices = repairAdvices;
    }

    /**
     * get PluginName
     *
     * @return String
     */
    public String getPluginName() {
        return mPluginName;
    }

    /**
     * set PluginName
     *
     * @param pluginName pluginName    void
     */
    public void setPluginName(String pluginName) {
        this.mPluginName = pluginName;
    }

    /**
     * get PluginVersion
     *
     * @return String
     */
    public String getPluginVersion() {
        return mPluginVersion;
    }

    /**
     * set PluginVersion
     *
     * @param pluginVersion pluginVersion    void
     */
    public void setPluginVersion(String pluginVersion) {
        this.mPluginVersion = pluginVersion;
    }

    /**
     * RepairAdvice
     */
    public static class RepairAdvice {

        /**
         * Each advice pairs a fault with suggested advice, each carrying an id, content and extra
         * parameter, plus a repair id and result. All of these start as empty strings.
         */
        private String mFaultId = "";

        private String mFaultContent = "";

        private String mFaultExtraParam = "";

        private String mAdviceId = "";

        private String mAdviceContent = "";

        private String mAdviceExtraParam = "";

        /**
         * The repair id and result live on each advice, separate from the RepairResult type.
         */
        private String mRepairId = "";

        private String mRepairResult = "";

        /**
         * The level defaults to 0, and setLevel accepts any int, including negative values.
         */
        private int mLevel = 0;

        /**
         * get FaultId
         *
         * @return String
         */
        public String getFaultId() {
            return mFaultId;
        }

        /**
         * get FaultContent
         *
         * @return String
         */
        public String getFaultContent() {
            return mFaultContent;
        }

        /**
         * get FaultExtraParam
         *
         * @return String
         */
        public String getFaultExtraParam() {
            return mFaultExtraParam;
        }

        /**
         * get AdviceId
         *
         * @return String
         */
        public String getAdviceId() {
            return mAdviceId;
        }

        /**
         * get AdviceContent
         *
         * @return String
         */
        public String getAdviceContent() {
            return mAdviceContent;
        }

        /**
         * get AdviceExtraParam
         *
         * @return String
         */
        public String getAdviceExtraParam() {
            return mAdviceExtraParam;
        }

        /**
         * set FaultId
         *
         * @param faultId faultId    void
         */
        public void setFaultId(String faultId) {
            this.mFaultId = faultId;
        }

        /**
         * set FaultContent
         *
         * @param faultContent faultContent    void
         */
        public void setFaultContent(String faultContent) {
            this.mFaultContent = faultContent;
        }

        /**
         * set FaultExtraParam
         *
         * @param faultExtraParam faultExtraParam    void
         */
        public void setFaultExtraParam(String faultExtraParam) {
            this.mFaultExtraParam = faultExtraParam;
        }

        /**
         * set AdviceId
         *
         * @param adviceId adviceId    void
         */
        public void setAdviceId(String adviceId) {
            this.mAdviceId = adviceId;
        }

        /**
         * set AdviceContent
         *
         * @param adviceContent adviceContent    void
         */
        public void setAdviceContent(String adviceContent) {
            this.mAdviceContent = adviceContent;
        }

        /**
         * set AdviceExtraParam
         *
         * @param adviceExtraParam adviceExtraParam    void
         */
        public void setAdviceExtraParam(String adviceExtraParam) {
            this.mAdviceExtraParam = adviceExtraParam;
        }

        /**
         * set RepairId
         *
         * @param repairId repairId    void
         */
        public void setRepairId(String repairId) {
            this.mRepairId = repairId;
        }

        /**
         * set RepairResult
         *
         * @param repairResult repairResult    void
         */
        public void setRepairResult(String repairResult) {
            this.mRepairResult = repairResult;
        }

        /**
         * set Level
         *
         * @param level level    void
         */
        public void setLevel(int level) {
            this.mLevel = level;
        }

        /**
         * get RepairId
         *
         * @return String
         */
        public String getRepairId() {
            return mRepairId;
        }

        /**
         * get RepairResult
         *
         * @return String
         */
        public String getRepairResult() {
            return mRepairResult;
        }

        /**
         * get Level
         *
         * @return int
         */
        public int getLevel() {
            return mLevel;
        }
    }
}
