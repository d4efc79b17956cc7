package com.huawei.hwdetectrepair.commonlibrary.connection.callback;

/**
 * HttpConnector返回结果回调
 *
 */
public interface ConnectorCallbackOffline {
    /**
     * 连接响应回调
     *
     * @param responseXml 返回ContentXml
     * @param desigenId   designId
     */
    void onServerResponse(String responseXml, String desigenId);
}
