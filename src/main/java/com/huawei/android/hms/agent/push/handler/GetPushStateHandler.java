package com.huawei.android.hms.agent.push.handler;

import com.huawei.android.hms.agent.common.ICallbackCode;

/**
 * 获取push状态的结果回调接口
 */
public interface GetPushStateHandler extends ICallbackCode{
}
