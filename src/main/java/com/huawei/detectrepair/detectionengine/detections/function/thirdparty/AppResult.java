/*
 * Holds one app detection result. The fault id, advice id and level are fixed at construction, and
 * the repair id and repair parameters are set afterwards. Two string lists collect fault and
 * advice extras, dropping values that NullUtil reports as null. The getters return the live lists,
 * so a caller that edits a returned list changes this result.
 */
package com.huawei.detectrepair.detectionengine.detections.function.thirdparty;

import com.huawei.hwdetectrepair.commonlibrary.saveresult.entity.RepairParam;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * App detection result class.
 *
 */
public class AppResult {
    private static final int LIST_INIT_SIZE = 10;
    private String mFaultId;
    private String mAdviceId;
    private int mLevel;
    private String mRepairId;
    private RepairParam mRepairParam;
    /**
     * Both extras lists start empty and are never reassigned, so their getters never return null.
     */
    private List<String> mFaultExtras = new ArrayList<>(LIST_INIT_SIZE);
    private List<String> mAdviceExtras = new ArrayList<>(LIST_INIT_SIZE);

    public AppResult(String faultId, String adviceId, int level) {
        this.mFaultId = faultId;
        this.mAdviceId = adviceId;
        this.mLevel = level;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public String getAdviceId() {
        return mAdviceId;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getRepairId() {
        return mRepairId;
    }

    public void setRepairId(String repairId) {
        this.mRepairId = repairId;
    }

    public List<String> getFaultExtras() {
        return mFaultExtras;
    }

    /**
     * add fault item in extras
     *
     * @param fault Passing a fault object.
     */
    public void addFaultExtra(String fault) {
        // A value that NullUtil treats as null is silently dropped rather than stored.
        if (!NullUtil.isNull(fault)) {
            mFaultExtras.add(fault);
        }
    }

    public List<String> getAdviceExtras() {
        return mAdviceExtras;
    }

    /**
     * add advice item in extras
     *
     * @param advice advice information.
     */
    public void addAdviceExtra(String advice) {
        if (!NullUtil.isNull(advice)) {
            mAdviceExtras.add(advice);
        }
    }

    /**
     * add advice list in extras
     *
     * @param adviceList advice list information.
     */
    public void addAdviceList(List<String> adviceList) {
        // Adds the whole list at once; only the list itself is checked, so null elements inside it
        // are still added.
        if (!NullUtil.isNull(adviceList)) {
            mAdviceExtras.addAll(adviceList);
        }
    }

    /**
     * Package-private, so only code in this package can read or replace the repair parameters.
     */
    RepairParam getRepairParam() {
        return mRepairParam;
    }

    void setRepairParam(RepairParam repairParam) {
        this.mRepairParam = repairParam;
    }

}
