package com.huawei.diagnosis.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of one repair task, with its counts, plugin identity and per-step repair items. The
 * values are stored as given, without checks.
 */
public class RepairResult {

    private String mTaskName = "";

    private String mStatus = "";

    /**
     * Both counters start at 0, and no relation between them is enforced.
     */
    private int mRepairTimes = 0;

    private int mFailTimes = 0;

    /**
     * Set to an empty list in the constructor. getRepairItems returns this live list, and
     * setRepairItems stores the given reference without copying it.
     */
    private List<RepairItem> mRepairItems;

    private String mPluginName = "";

    private String mPluginVersion = "";

    /**
     * Only the starting capacity of the item list, not a maximum.
     */
    private static final int LIST_INI_SIZE = 10;

    /**
     * constructor of RepairResult
     */
    public RepairResult() {
        mRepairItems = new ArrayList<>(LIST_INI_SIZE);
    }

    /**
     * get RepairTimes
     *
     * @return int
     */
    public int getRepairTimes() {
        return mRepairTimes;
    }

    /**
     * set RepairTimes
     *
     * @param repairTimes repairTimes    void
     */
    public void setRepairTimes(int repairTimes) {
        this.mRepairTimes = repairTimes;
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
     * @param status status    void
     */
    public void setStatus(String status) {
        this.mStatus = status;
    }

    /**
     * get RepairItems
     *
     * @return List RepairItems
     */
    public List<RepairItem> getRepairItems() {
        return mRepairItems;
    }

    /**
     * set RepairItems
     *
     * @param repairItems repairItems     void
     */
    public void setRepairItems(List<RepairItem> repairItems) {
        this.mRepairItems = repairItems;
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
     * RepairItem
     */
    public static class RepairItem {

        /**
         * All item fields default to empty strings. The error number is kept as text, not as an
         * int.
         */
        private String mRepairId = "";

        private String mRepairDescription = "";

        private String mRepairResult = "";

        private String mErrorNo = "";

        /**
         * get RepairDescription
         *
         * @return String
         */
        public String getRepairDescription() {
            return mRepairDescription;
        }

        /**
         * set RepairDescription
         *
         * @param repairDescription repairDescription    void
         */
        public void setRepairDescription(String repairDescription) {
            this.mRepairDescription = repairDescription;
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
         * set RepairId
         *
         * @param repairId repairId    void
         */
        public void setRepairId(String repairId) {
            this.mRepairId = repairId;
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
         * set RepairResult
         *
         * @param repairResult repairResult    void
         */
        public void setRepairResult(String repairResult) {
            this.mRepairResult = repairResult;
        }

        /**
         * get ErrorNo
         *
         * @return String
         */
        public String getErrorNo() {
            return mErrorNo;
        }

        /**
         * set ErrorNo
         *
         * @param errorNo errorNo    void
         */
        public void setErrorNo(String errorNo) {
            this.mErrorNo = errorNo;
        }
    }
}
