package com.huawei.android.hms.agent.push.handler;

import com.huawei.android.hms.agent.common.ICallbackCode;

/**
 * 获取token的结果回调接口
 */
public interface GetTokenHandler extends ICallbackCode{
}
