/*
 * Runs the cloud contacts error detection through the asynchronous task hook. It then reports
 * completion as successful, whatever the detection found.
 */
package com.huawei.detectrepair.detectionengine.task;

import android.content.Context;

import com.huawei.detectrepair.detectionengine.detections.function.contact.CloudContactsErrorDetection;

/**
 * 功能描述<br>
 *      云联系人异常检测
 */
public class CloudContactsErrorDetectionTask extends AsyncDetectionTask {


    /**
     * CloudContactsErrorDetectionTask 构造方法
     *
     * @param context    上下文
     * @param moduleName 模块名称
     * @param detectFlag 检测类型
     */
    public CloudContactsErrorDetectionTask(Context context, String moduleName, int detectFlag) {
        super(context, moduleName, detectFlag);
    }

    @Override
    protected void asyncPerformDetection() {
        CloudContactsErrorDetection cloudContactsErrorDetection = new CloudContactsErrorDetection(mContext, mDetectFlag);
        cloudContactsErrorDetection.startDetection();
        // This is called only after startDetection returns, and it always passes true.
        onTestComplete(true);
    }
}
