package com.huawei.android.hms.agent.common;

/**
 * agent使用此回调接口返回结果 <br/>
 */
public interface ICallbackResult<R> {
    /**
     * agent的回调结果
     * 
     * @param rtnCode 结果码
     * @param data 结果数据
     */
    void onResult(int rtnCode, R data);
}
