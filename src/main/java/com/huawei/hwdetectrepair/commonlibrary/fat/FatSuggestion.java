/*
 * Holds the parsed fault items for one fault and looks them up by id, returning either the whole
 * item or only its resolution suggestions.
 */
package com.huawei.hwdetectrepair.commonlibrary.fat;

import com.huawei.hwdetectrepair.commonlibrary.fat.model.FaultItem;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * FatSuggestion
 */
public class FatSuggestion {
    private List<FaultItem> mFaultItems;

    /**
     * set value
     *
     * @param faultItems List of FaultItem
     */
    public void setFaultItemsList(List<FaultItem> faultItems) {
        mFaultItems = faultItems;
    }

    /**
     * get FaultItem by fault Item Id
     *
     * @param faultItemId Id of fault item
     * @return Optional Object of FaultItem
     */
    public Optional<FaultItem> getFaultItemById(String faultItemId) {
        // Linear scan that returns the first item whose id matches; a null id matches nothing and
        // gives an empty Optional. The item list must have been set before this is called.
        for (FaultItem faultItem : mFaultItems) {
            if (faultItemId != null && faultItemId.equals(faultItem.getFaultItemId())) {
                return Optional.of(faultItem);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns an empty list for a null id, the suggestions of the last matching item when several
     * share the id, and null when none matches.
     */
    public List<String> getResolutionSuggestion(String faultItemId) {
        if (faultItemId == null) {
            return Collections.emptyList();
        }
        List<String> suggestion = null;
        for (FaultItem faultItem : mFaultItems) {
            if (faultItemId.equals(faultItem.getFaultItemId())) {
                suggestion = faultItem.getResolutionSuggestions();
            }
        }
        return suggestion;
    }

}
