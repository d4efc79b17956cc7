package com.huawei.hwdetectrepair.ui;

import com.huawei.hwdetectrepair.detectrepairlib.common.ResultRecord;

import java.util.List;

/**
 * Host of the detection list. Model names are the keys for isRemove, getCheckDetectStatus and
 * onQuickDetectionFragmentResult.
 */
public interface MyListViewListener {

    /**
     * 返回自动检测任务列表.
     *
     * @return List 自动检测任务序列
     */
    List<String> genericAutoTaskList();

    /**
     * 返回检测记录总数.
     *
     * @return int 检测记录总数
     */
    int getDetectionCount();

    /**
     * 重置状态.
     */
    void resetState();

    /**
     * 设置检测项状态.
     */
    void setItemStatus();

    /**
     * 设置检测开始时间.
     *
     * @param time 开始时间
     */
    void setStartTime(String time);

    /**
     * startManualTask.
     */
    void startManualTask();

    /**
     * 返回已检测记录数.
     *
     * @return int 已检测记录数
     */

    int getFinishCount();

    /**
     * hide bottom menu.
     */
    void hideMenu();

    /**
     * 该检测项是否被手动去除.
     *
     * @param model 需查询项名
     * @return 是否去除
     */
    boolean isRemove(String model);

    /**
     * 获取检测项状态.
     *
     * @param model 检测项名
     * @return 检测项状态值
     */
    int getCheckDetectStatus(String model);

    /**
     * show result.
     *
     * @param model 检测项名
     * @param res 该检测项结果
     */
    void onQuickDetectionFragmentResult(String model, ResultRecord res);

    /**
     * 获取最后检测项名.
     *
     * @return 最后检测项名
     */
    String getLastAutoTaskId();
}
