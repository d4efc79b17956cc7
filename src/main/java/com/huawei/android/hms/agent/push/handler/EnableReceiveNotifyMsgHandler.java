package com.huawei.android.hms.agent.push.handler;

import com.huawei.android.hms.agent.common.ICallbackCode;

/**
 * 打开/关闭通知栏消息的结果回调接口
 */
public interface EnableReceiveNotifyMsgHandler extends ICallbackCode{
}
