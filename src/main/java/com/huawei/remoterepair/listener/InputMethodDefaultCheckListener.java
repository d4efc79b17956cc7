/*
 * Handles a check toggle for the default input method by storing the new state in InputMethodUtil
 * and then passing the displayed items to initInputMethodRepairData.
 */
package com.huawei.remoterepair.listener;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repairutil.InputMethodUtil;

import java.util.List;

/**
 * 项目名称：RemoteRepair
 * 类名称：InputMethodDefaultCheckListener
 */

public class InputMethodDefaultCheckListener implements RepairItemCheckListener {
    @Override
    public void onChecked(Context context, List<RemoteRepairData> displayedItems, boolean status) {
        // A null context or a null or empty list leaves the stored selection unchanged.
        if (context == null || displayedItems == null || displayedItems.size() == 0) {
            return;
        }
        InputMethodUtil.setDefaultMethodSelected(status);
        InputMethodUtil.initInputMethodRepairData(context, displayedItems);
    }
}
