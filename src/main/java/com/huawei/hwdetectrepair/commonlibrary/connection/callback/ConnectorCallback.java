package com.huawei.hwdetectrepair.commonlibrary.connection.callback;

/**
 * HttpConnector返回结果回调
 *
 */
public interface ConnectorCallback {
    /**
     * 连接响应回调
     *
     * @param responseXml 返回ContentXml
     */
    void onServerResponse(String responseXml);
}
