/*
 * Holds a remote field string fixed at construction and an optional list of associated item names,
 * which stays null until setAssociatedItems is called.
 */
package com.huawei.diagnosis.pluginsdk;

import java.util.List;

/*
 * 修复诊断数据
 *
 */

public class RepairDiagnosisData {
    private String mRemoteField;
    private List<String> mAssociatedItems;

    public RepairDiagnosisData(String remoteField) {
        this.mRemoteField = remoteField;
    }

    public String getRemoteField() {
        return mRemoteField;
    }

    public List<String> getAssociatedItems() {
        return mAssociatedItems;
    }

    public void setAssociatedItems(List<String> associatedItems) {
        this.mAssociatedItems = associatedItems;
    }
}
