package com.huawei.hwdetectrepair.commonlibrary.connection;

import com.huawei.diagnosis.connection.NetError;

/**
 * HttpCallBack
 */
public interface HttpCallBack {
    /**
     * 成功
     *
     * @param response 联网返回内容
     */
    void succ(String response);

    /**
     * 失败
     *
     * @param error 联网错误码
     */
    void fail(NetError error);
}
