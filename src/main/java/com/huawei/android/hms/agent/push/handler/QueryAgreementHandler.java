package com.huawei.android.hms.agent.push.handler;

import com.huawei.android.hms.agent.common.ICallbackCode;

/**
 * 查询协议的结果回调接口
 */
public interface QueryAgreementHandler extends ICallbackCode{
}
