package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultItem;

import java.util.List;

/**
 * fault event description
 */
public class EventDescription {
    private List<FaultItem> mFaultItems;

    /**
     * set fault event description
     * @param faultItems fault event description
     */
    public void setFaultItemsList(List<FaultItem> faultItems) {
        this.mFaultItems = faultItems;
    }

    /**
     * get event description
     * @param faultItemId event id
     * @return event description
     */
    public List<String> getDescription(String faultItemId) {
        // Stays null when faultItemId is null or no item matches. The loop does not stop early, so
        // with duplicate ids the last matching item wins.
        List<String> description = null;
        for (FaultItem item : mFaultItems) {
            if (faultItemId != null && faultItemId.equals(item.getFaultItemId())) {
                description = item.getResolutionSuggestions();
            }
        }
        return description;
    }
}
