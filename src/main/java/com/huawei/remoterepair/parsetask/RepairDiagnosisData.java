/*
 * Holds one diagnosis entry: the remote field fixed at construction, plus an associated-item list
 * and a fault ID that stay null until their setters run.
 */
package com.huawei.remoterepair.parsetask;

import java.util.List;

/**
 * 项目名称：RemoteRepair
 * 类名称：RepairDiagnosisData
 */

public class RepairDiagnosisData {
    private String mRemoteField;
    private List<String> mAssociatedItems;
    private String mFaultId;

    public RepairDiagnosisData(String remoteField) {
        mRemoteField = remoteField;
    }

    public String getRemoteField() {
        return mRemoteField;
    }

    public List<String> getAssociatedItems() {
        return mAssociatedItems;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through
     * getAssociatedItems.
     */
    public void setAssociatedItems(List<String> items) {
        mAssociatedItems = items;
    }

    public String getFaultId() {
        return mFaultId;
    }

    public void setFaultId(String faultId) {
        mFaultId = faultId;
    }
}
