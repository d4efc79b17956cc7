/*
 * Reports a manual repair by returning "manual". The exception is when the attached ManualRepair
 * exists and says it is unsupported; then it returns the unsupport JSON built with the code from
 * getUnSupportType.
 */
package com.huawei.remoterepair.repair;

import android.content.Context;

import com.huawei.remoterepair.parsetask.RemoteRepairData;
import com.huawei.remoterepair.repair.manual.ManualRepair;
import com.huawei.remoterepair.repair.preprocess.SuperSavePreProcessor;
import com.huawei.remoterepair.repairutil.RepairResultToJsonUtil;

/**
 * 手动修复任务
 */
public class ManualRepairTask extends RepairTask {
    public ManualRepairTask(Context context, RemoteRepairData data) {
        super(context, data);
        mPreProcessor = new SuperSavePreProcessor(data, context);
    }

    @Override
    protected String performRepairTaskResult() {
        ManualRepair manualRepair = mData.getManualRepair();
        // A null ManualRepair counts as supported and also yields "manual".
        if (manualRepair != null && !manualRepair.isSupport()) {
            return concatenateResultToJson("unsupport", getUnSupportType());
        }
        return "manual";
    }

    /**
     * 将设置执行结果设置成符合要求的json格式
     *
     * @param fail 执行的结果取值为"fail", "unsupport"
     * @param type 异常的提示枚举类
     * @return 修复项 修复结果 返回给app的json格式的字符串，表示修复或检测结果
     */
    private String concatenateResultToJson(String fail, String type) {
        return RepairResultToJsonUtil.writeFailOrUnsupportResultToJson(fail, type);
    }

    /**
     * 当修复失败时，添加问题描述
     *
     * @return 问题描述的枚举类常量
     */
    String getUnSupportType() {
        // Fixed code used for every unsupported manual repair.
        return "199207000";
    }
}
