package com.huawei.hwdetectrepair.commonlibrary.connection.callback;

/**
 * 动作命令回调
 *
 */
public interface ActionCallback {
    /**
     * 动作命令执行结果状态
     *
     * @param actionResult 执行结果
     */
    void onResult(boolean actionResult);
}
