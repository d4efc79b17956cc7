package com.huawei.hwdetectrepair.fielddiagnosis.listener;

import com.huawei.hwdetectrepair.fielddiagnosis.ui.item.FieldDetectionItem;

import java.util.List;

/**
 * Load Item Task
 *
 */
public interface LoadDetectItemListener {
    /**
     * get detection item list
     *
     * @param fieldDetectionItemList fieldDetectionItemList
     */
    void onLoadItemComplete(List<FieldDetectionItem> fieldDetectionItemList);
}
