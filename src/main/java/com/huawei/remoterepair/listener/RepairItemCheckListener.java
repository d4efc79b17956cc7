package com.huawei.remoterepair.listener;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;

import java.util.List;

/**
 * 项目名称：RemoteRepair
 * 类名称：RepairItemCheckListener
 */

public interface RepairItemCheckListener {
    /**
     * 配置选中状态
     *
     * @param context 界面
     * @param displayedItems 显示的项
     * @param status 状态
     */
    void onChecked(Context context, List<RemoteRepairData> displayedItems, boolean status);
}
