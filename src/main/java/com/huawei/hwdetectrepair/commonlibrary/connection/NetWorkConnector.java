package com.huawei.hwdetectrepair.commonlibrary.connection;

import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * NetWorkConnector
 */
public interface NetWorkConnector {
    /**
     * 联网同步上传数据
     *
     * @param relativeUrl 目标url
     * @param filePathList 要上传的文件路径
     * @param callback 联网回调函数
     * @throws SocketTimeoutException 连接超时异常
     */
    void syncUpload(String relativeUrl, Map<String, String> filePathList, HttpCallBack callback)
            throws SocketTimeoutException;

    /**
     * 联网同步上传Json数据
     *
     * @param relativeUrl 目标url
     * @param filePathList 要上传的文件路径
     * @param jsonData 上传的Json字符串
     * @param callback 联网回调函数
     * @throws SocketTimeoutException 连接超时异常
     */
    void syncUpload(String relativeUrl, Map<String, String> filePathList, String jsonData, HttpCallBack callback)
            throws SocketTimeoutException;

    /**
     * sync fault tree
     *
     * @param csn device sn
     * @param treeName tree name
     * @param versionCode versionCode in jar
     * @param callback request call back
     * @throws SocketTimeoutException exception
     */
    void syncFaultTree(String csn, String treeName, String versionCode, HttpCallBack callback)
            throws SocketTimeoutException;
}
