/*
 * Holds parsed repair description items and returns the resolution suggestions for an item id. It
 * returns null when NullUtil flags the list or id, or when no item matches.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultItem;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.util.List;

public class FatRepairDes {
    private List<FaultItem> mFaultItemList;

    public void setFaultItemsList(List<FaultItem> faultItems) {
        this.mFaultItemList = faultItems;
    }

    public List<String> getRepairDes(String faultItemId) {
        List<String> description = null;
        if (NullUtil.isNull(mFaultItemList) || NullUtil.isNull(faultItemId)) {
            return null;
        }

        // The scan does not stop at the first match, so when ids repeat the last matching item
        // wins.
        for (FaultItem item : mFaultItemList) {
            if (item != null && faultItemId.equals(item.getFaultItemId())) {
                description = item.getResolutionSuggestions();
            }
        }
        return description;
    }
}
