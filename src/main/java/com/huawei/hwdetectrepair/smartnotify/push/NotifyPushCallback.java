package com.huawei.hwdetectrepair.smartnotify.push;

/**
 * 消息推送的回调
 *
 */
public interface NotifyPushCallback {
    /**
     * 上传完成
     *
     */
    void onUploadComplete();

}
