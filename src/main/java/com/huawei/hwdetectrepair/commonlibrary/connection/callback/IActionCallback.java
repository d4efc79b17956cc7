package com.huawei.hwdetectrepair.commonlibrary.connection.callback;

/**
 * call back interface for the result of an action
 *
 */
public interface IActionCallback {
    /**
     * call back function
     *
     * @param isSuccess whether the action succeeded
     */
    void onResult(boolean isSuccess);
}
