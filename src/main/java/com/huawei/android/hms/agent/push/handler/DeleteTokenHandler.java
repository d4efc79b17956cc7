package com.huawei.android.hms.agent.push.handler;

import com.huawei.android.hms.agent.common.ICallbackCode;

/**
 * 删除token的结果回调接口
 */
public interface DeleteTokenHandler extends ICallbackCode{
}
