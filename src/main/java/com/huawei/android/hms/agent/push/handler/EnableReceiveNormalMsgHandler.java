package com.huawei.android.hms.agent.push.handler;

import com.huawei.android.hms.agent.common.ICallbackCode;

/**
 * 打开/关闭透传消息的结果回调接口
 */
public interface EnableReceiveNormalMsgHandler extends ICallbackCode{
}
