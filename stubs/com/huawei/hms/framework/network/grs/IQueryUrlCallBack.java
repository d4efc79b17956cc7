package com.huawei.hms.framework.network.grs;

/**
 * Stand-in for the route service (GRS) SDK's answer to an asynchronous query of a service URL.
 */
public interface IQueryUrlCallBack {
    void onCallBackSuccess(String url);

    void onCallBackFail(int code);
}
