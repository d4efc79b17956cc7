package com.huawei.hwdetectrepair.remotelog.callback;

/**
 * 网络响应结果回调
 */
public interface WebCallback {
    /**
     * 网络响应回调
     *
     * @param returnCode 返回码
     */
    void onServerResponse(String returnCode);
}
